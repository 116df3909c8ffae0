package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import host.ContactsProvider;
import host.SmsProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app: SMS and contacts providers, the default SMS app, the telephony
 * feature, the notification sound and SMS-DELIVER PDUs as the radio hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public abstract class HostTest {
    /**
     * Must match the manifest package. launch() finds the launcher intent by it, and the rate link
     * carries it.
     */
    public static final String PACKAGE = "com.zalrarex.imessengeros10pro";
    /** 100 letters outside the GSM alphabet, which fit 70 to a part: two parts. */
    protected static final String NON_GSM_100 = new String(new char[100]).replace('\0', '\u044f');
    protected Application app;

    @Before
    public void bootHost() throws ReflectiveOperationException {
        // Each test is a new start of the app, so Glide is built again and holds no load of a test before.
        java.lang.reflect.Field glide = com.bumptech.glide.Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        // PDU time stamps and expected row times are formatted in this zone. It must be set before
        // any of them is built.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        // Background work runs in line, so a step's results are there when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered before any launch, because the list reads SMS and contacts as it starts.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // This app is default unless a test says otherwise. Only then is a delivered SMS stored.
        setDefaultSmsApp(true);
        // The system, which sends SMS broadcasts, holds the permission their receivers ask for.
        shadowOf(app).grantPermissions(android.Manifest.permission.BROADCAST_SMS);
        // The device claims telephony, as a phone that sends SMS does.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * False names another package, so this app is not the default.
     */
    protected static void setDefaultSmsApp(boolean thisApp) {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(thisApp ? PACKAGE : "com.android.messaging");
    }

    /**
     * The box in the path sets the type: inbox rows read back as 1, sent rows as 2. Read is 0 or
     * 1.
     */
    protected Uri addSms(String box, String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        return app.getContentResolver().insert(Uri.parse("content://sms/" + box), values);
    }

    /**
     * A null photo leaves the contact showing the no-contact picture.
     */
    protected void addContact(String name, String number, String photo) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.PHOTO_URI, photo);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Rows of the SMS provider as "type|address|body|read", oldest first. */
    protected List<String> smsRows(String selection) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms/"),
                new String[]{"type", "address", "body", "read"}, selection, null, "date, _id");
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getInt(3));
        }
        cursor.close();
        return rows;
    }

    /** SMS-DELIVER PDUs (GSM 7-bit) of one message; several parts get a concatenation header. */
    protected static Object[] pdus(String from, long time, String... parts) {
        // Every part has the same start: first octet, sender, protocol and coding, time stamp.
        StringBuilder hex = new StringBuilder(parts.length > 1 ? "0044" : "0004");
        // The length octet counts digits only. The plus shows only in the type of address after
        // it.
        String digits = from.replace("+", "");
        hex.append(String.format("%02X", digits.length())).append(from.startsWith("+") ? "91" : "81");
        // An odd count is padded with F so every pair can be swapped. For example, 15551234
        // becomes 51552143.
        semiOctets(hex, digits.length() % 2 == 0 ? digits : digits + "F");
        // Zero protocol and zero coding mean the GSM 7-bit default alphabet, which packs the text
        // below.
        hex.append("0000");
        // Seven octets: six date and time pairs, then a zero zone that matches the UTC default.
        semiOctets(hex, android.text.format.DateFormat.format("yyMMddHHmmss", time).toString() + "00");
        byte[] start = hexBytes(hex.toString());
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Parts differ only in the last two bytes: the total and the 1-based number of this
            // part.
            byte[] header = parts.length > 1 ? new byte[]{0, 3, 7, (byte) parts.length, (byte) (i + 1)} : null;
            byte[] userData;
            try {
                // A letter outside the GSM alphabet fails here, so only GSM text can be delivered
                // this way.
                userData = GsmAlphabet.stringToGsm7BitPackedWithHeader(parts[i], header);
            } catch (com.android.internal.telephony.EncodeException e) {
                throw new IllegalArgumentException(e);
            }
            byte[] pdu = new byte[start.length + userData.length];
            System.arraycopy(start, 0, pdu, 0, start.length);
            System.arraycopy(userData, 0, pdu, start.length, userData.length);
            pdus[i] = pdu;
        }
        return pdus;
    }

    /** Appends the digits with each pair swapped, as PDUs carry numbers and time stamps. */
    private static void semiOctets(StringBuilder hex, String digits) {
        // Needs an even length. Both callers pad to one.
        for (int d = 0; d < digits.length(); d += 2) hex.append(digits.charAt(d + 1)).append(digits.charAt(d));
    }

    private static byte[] hexBytes(String hex) {
        // Two hex digits per byte. Every string built above has an even length.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    protected static Intent smsIntent(String action, Object[] pdus) {
        Intent intent = new Intent(action);
        intent.putExtra("pdus", pdus);
        // Tells the platform to parse the PDUs as GSM rather than CDMA.
        intent.putExtra("format", "3gpp");
        return intent;
    }

    protected static Intent received(String from, String body) {
        // Stamped with the current time, unlike a delivery with a fixed time.
        return smsIntent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, pdus(from, System.currentTimeMillis(), body));
    }

    protected static void touch(View view, int action, float x, float y) {
        // Down and event times are equal. Only the action and position matter to the view.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void idle() {
        // Runs every task due now on the main looper. Delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the manifest's launcher activity as the launcher does. */
    protected ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Lets work posted during start-up finish before the test looks.
        idle();
        return controller;
    }

    /** Starts the activity that the given one asked for, with its intent. */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Takes the request off the queue, so a second call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }
}
