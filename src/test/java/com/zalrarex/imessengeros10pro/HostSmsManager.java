package com.zalrarex.imessengeros10pro;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/** Host part: the phone splits a long text as its radio would; Robolectric's SmsManager refuses. */
@Implements(SmsManager.class)
public class HostSmsManager extends ShadowSmsManager {
    /**
     * 200 GSM letters split into 153 and 47, since each part gives up room to its concatenation
     * header.
     */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        return SmsMessage.fragmentText(text);
    }
}
