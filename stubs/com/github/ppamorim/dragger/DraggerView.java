// Stand-in for the dragger library (not served by a registry): the frame of a screen that slides
// in from an edge; closing it finishes its activity.
package com.github.ppamorim.dragger;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DraggerView extends FrameLayout {
    public DraggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDraggerPosition(DraggerPosition draggerPosition) {
    }

    public void setSlideEnabled(boolean slideEnabled) {
    }

    public void closeActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) ((Activity) context).finish();
    }
}
