/*
 * TextView whose typeface is always the asset fonts/bold-font.ttf, applied by setType from every
 * constructor once the superclass has set up the view.
 */
package com.zalrarex.imessengeros10pro.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewSetting extends TextView {


    public TextViewSetting(Context context) {
        super(context);
        this.setType(context);
    }

    public TextViewSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setType(context);
    }

    public TextViewSetting(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.setType(context);

    }

    /**
     * Runs after super, so it overrides any typeface a style or XML attribute set during
     * construction.
     */
    private void setType(Context context) {
        this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/bold-font.ttf"));
    }
}
