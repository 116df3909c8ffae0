/*
 * Holds a Context and hands out a regular and a bold typeface read from its assets, creating a new
 * Typeface on each call.
 */
package com.zalrarex.imessengeros10pro.theme;

import android.content.Context;
import android.graphics.Typeface;

public class ThemeIos {

    private Context context;

    public ThemeIos(Context context) {
        this.context = context;
    }

    public Typeface fontTextIos() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/theme_ios.otf");
    }
    public Typeface fontTextIosBold() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/bold.otf");
    }

}
