/*
 * TextView that swaps its typeface for the font in asset file fonts/fontsan.otf, whether the view
 * is built in code or inflated from XML, because each of the three constructors calls setType
 * after the superclass constructor.
 */
package com.zalrarex.imessengeros10pro.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewIOS extends TextView {

    public TextViewIOS(Context context) {
        super(context);
        this.setType(context);
    }

    public TextViewIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setType(context);
    }

    public TextViewIOS(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
           this.setType(context);

    }

    /**
     * Reads the asset afresh for every instance and runs after super, so it replaces any typeface
     * set from XML attributes.
     */
    private void setType(Context context) {
        this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/fontsan.otf"));
    }
}
