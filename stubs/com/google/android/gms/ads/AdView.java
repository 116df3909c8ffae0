// Plain stand-in for the ad SDK (an ad service, not rebuilt): no ad ever loads and nothing goes to a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
