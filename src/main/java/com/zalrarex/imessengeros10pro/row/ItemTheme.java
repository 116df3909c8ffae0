/*
 * Holds two int theme values and a choose flag; only choose can change after construction, through
 * setChoose.
 */
package com.zalrarex.imessengeros10pro.row;

public class ItemTheme {
    private int imTheme;
    private int theme;
    private boolean choose;

    public ItemTheme(int imTheme, int theme, boolean choose) {
        this.imTheme = imTheme;
        this.theme = theme;
        this.choose = choose;
    }
    public void setChoose(boolean choose) {
        this.choose = choose;
    }
    public int getImTheme() {
        return imTheme;
    }

    public int getTheme() {
        return theme;
    }

    public boolean isChoose() {
        return choose;
    }
}
