/*
 * Handles an incoming SMS broadcast: joins the message parts, stores the message in the inbox when
 * this app is the default SMS app, starts MyServiceSms with the sender and text, and plays the
 * default notification sound. On KitKat and later it reacts to SMS_DELIVER, on older versions to
 * SMS_RECEIVED; the older path never writes to the provider.
 */
package com.zalrarex.imessengeros10pro.recevicer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;

import com.zalrarex.imessengeros10pro.service.MyServiceSms;

public class MyReceiverSms extends BroadcastReceiver {
    /**
     * Extra keys under which MyServiceSms receives the sender address and the message text.
     */
    public static final String KEY_ADD = "key_add";
    public static final String KEY_CONTENT = "key_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] msgs = null;
        String body = "";
        String address = "";
        Bundle bundle = intent.getExtras();
        long date = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (intent.getAction().equals(Telephony.Sms.Intents.SMS_DELIVER_ACTION)) {
                if (bundle != null) {
                    boolean flagSaveSms = false;
                    String myPackageName = context.getPackageName();
                    // From KitKat on, only the default SMS app may write to the SMS provider, so
                    // the insert happens just in that case.
                    if (Telephony.Sms.getDefaultSmsPackage(context).equals(myPackageName)) {
                        flagSaveSms = true;
                    }
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    // A long message arrives as several PDUs: bodies are concatenated in order,
                    // while address and timestamp are overwritten, keeping the last part's values.
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        address = msgs[i].getOriginatingAddress();
                        body += msgs[i].getDisplayMessageBody();
                        date = msgs[i].getTimestampMillis();
                    }

                    if (flagSaveSms) {
                        ContentValues values = new ContentValues();
                        // Only address, body and date are set here; no other column is given a
                        // value.
                        values.put("address", address);
                        values.put("body", body);
                        values.put("date", date);
                        context.getContentResolver().insert(
                                Uri.parse("content://sms/inbox"), values);
                    }
                    Intent intentShowNotification = new Intent(context, MyServiceSms.class);
                    intentShowNotification.putExtra(KEY_ADD, address);
                    intentShowNotification.putExtra(KEY_CONTENT, body);
                    context.startService(intentShowNotification);
                }
            }
        } else {
            // This path checks the SMS_RECEIVED action by its string and does not record the
            // timestamp.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        address = msgs[i].getOriginatingAddress();
                        body += msgs[i].getDisplayMessageBody();
                    }
                    Intent intentShowNotification = new Intent(context, MyServiceSms.class);
                    intentShowNotification.putExtra(KEY_ADD, address);
                    intentShowNotification.putExtra(KEY_CONTENT, body);
                    context.startService(intentShowNotification);
                }
            }
        }


        // This sits outside both branches, so the sound plays for every broadcast this receiver
        // gets, even one whose action matched neither branch.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();


    }
}
