/*
 * Callback reporting a clicked item position together with an integer state.
 */
package com.zalrarex.imessengeros10pro.adapter;

public interface ClickRecycle {
    void clickPos(int pos, int state);
}
