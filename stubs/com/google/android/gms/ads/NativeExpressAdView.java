// Plain stand-in for the ad SDK (an ad service, not rebuilt): no ad ever loads and nothing goes to a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends BaseAdView {
    private final VideoController videoController = new VideoController();

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setVideoOptions(VideoOptions videoOptions) {
    }
}
