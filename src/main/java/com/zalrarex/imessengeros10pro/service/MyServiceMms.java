/*
 * Broadcast receiver with an empty constructor whose onReceive throws
 * UnsupportedOperationException for every intent it gets.
 */
package com.zalrarex.imessengeros10pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyServiceMms extends BroadcastReceiver {
    public MyServiceMms() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
