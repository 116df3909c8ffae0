/*
 * Drives the conversation screen, ActivityContent, after opening it by a tap on the list. The
 * screen is checked for thread order, day separators and bubble shapes, and for sending, where a
 * row is stored only after an OK result. It is also checked for incoming messages from the open
 * address, long-press copy, delete and paste, the contact card and the camera button. The helpers
 * open() and openAnn() seed the providers and reach the screen the way a user does. rows() renders
 * each adapter position into a short string, so whole threads compare in one assertEquals.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationTest extends HostTest {
    private static final String ANN = "+15551234";
    /**
     * Both times are fixed once per test instance, so every seeded date and expected separator in
     * one test uses the same clock.
     */
    private final long now = System.currentTimeMillis();
    private final long yesterday = now - 86_400_000L;

    /** Launches the list and taps its first row, as a user opens a conversation. */
    private ActivityContent open() {
        MainActivity main = launch().get();
        // Takes the launch's queued started activity, if any, off the queue, so follow() reads the
        // one the row tap starts.
        shadowOf(main).getNextStartedActivity();
        ListView list = main.findViewById(R.id.lvSms);
        // The list is newest first, so position 0 opens the thread with the latest message.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return follow(main, ActivityContent.class).get();
    }

    private ActivityContent openAnn() {
        addContact("Ann", ANN, null);
        // Four messages yesterday and two now give two day groups. Within a group, consecutive
        // messages from the same side form a run: y1 stands alone, y2, y2b and y3 are a sent run
        // (top, center, botton), and t1 and t2 are an incoming run (top, botton).
        addSms("inbox", ANN, "y1", yesterday - 3000, 1);
        addSms("sent", ANN, "y2", yesterday - 2000, 1);
        addSms("sent", ANN, "y2b", yesterday - 1500, 1);
        addSms("sent", ANN, "y3", yesterday - 1000, 1);
        addSms("inbox", ANN, "t1", now - 1000, 1);
        addSms("inbox", ANN, "t2", now - 500, 1);
        return open();
    }

    /** Each row the adapter draws: the separator label, or the body with its bubble shape. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView gets a null convertView at each position, so every row is freshly inflated and
        // no recycled state leaks between positions.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            TextView me = view.findViewById(R.id.tvSmsMe);
            TextView you = view.findViewById(R.id.tvSmsYou);
            // Separator rows have no tvSmsMe, so they are rendered as their bracketed date label.
            if (me == null) {
                rows.add("[" + ((TextView) view.findViewById(R.id.tvDateContent)).getText() + "]");
            } else {
                // Only one side's bubble carries text, and that side's background names the shape.
                // For example, "shape_sms_me_top" becomes "me_top".
                TextView bubble = me.getText().length() > 0 ? me : you;
                String shape = list.getResources().getResourceEntryName(shadowOf(bubble.getBackground()).getCreatedFromResId());
                // A "/load" or "/error" style suffix is added only while imSmsLoad exists and is
                // VISIBLE, so a finished send shows the bare shape.
                String state = view.findViewById(R.id.imSmsLoad) == null || view.findViewById(R.id.imSmsLoad).getVisibility() != View.VISIBLE ? ""
                        : "/" + list.getResources().getResourceEntryName(shadowOf(((android.widget.ImageView) view.findViewById(R.id.imSmsLoad)).getDrawable()).getCreatedFromResId());
                rows.add(bubble.getText() + ":" + shape.replace("shape_sms_", "") + state);
            }
        }
        return rows;
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private void send(Activity screen, int input, int button, String text) {
        ((EditText) screen.findViewById(input)).setText(text);
        screen.findViewById(button).performClick();
        // Runs the main-looper work the click posted before the test reads the results.
        idle();
    }

    @Test
    public void readsThreadOldestFirstWithDaySeparatorsAndShapes() {
        ActivityContent content = openAnn();
        assertEquals("Ann", ((TextView) content.findViewById(R.id.tvTitleContent)).getText());
        assertEquals("A", ((TextView) content.findViewById(R.id.imTitleContentNoPhoto)).getText());
        String time = android.text.format.DateFormat.format("hh:mm aaa", now - 1000).toString();
        // Two separators and six messages make eight rows. Yesterday's group is labelled
        // "yesterday", and today's group is labelled with the time of its first message.
        assertEquals("[[yesterday], y1:you_alone, y2:me_top, y2b:me_center, y3:me_botton, [" + time + "], t1:you_top, t2:you_botton]",
                rows(content.findViewById(R.id.lvContentContent)).toString());
    }

    @Test
    public void sendShowsPendingThenStoresOnOkOrShowsErrorOnFailure() throws Exception {
        ActivityContent content = openAnn();
        ListView list = content.findViewById(R.id.lvContentContent);
        // Another installed app, without the SMS permission, broadcasts a send result: it is not taken.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The package must be installed for createPackageContext to give a context that sends as
        // that other app.
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0)
                .sendOrderedBroadcast(new Intent("key_send_ok"), null, null, null, Activity.RESULT_OK, null, null);
        idle();
        // There are still three sent rows, y2, y2b and y3, so the foreign "key_send_ok" result
        // stored nothing.
        assertEquals(3, smsRows("type=2").size());
        send(content, R.id.edtContentContent, R.id.tvSendContent, "hello");
        assertEquals(ANN, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", sms().getLastSentTextMessageParams().getText());
        // Index 8 follows the eight seeded rows. "hello" comes after the incoming t2, so it is a
        // lone me bubble, marked with the load image until its result arrives.
        assertEquals("hello:me_alone/load", rows(list).get(8));
        PendingIntent sent = sms().getLastSentTextMessageParams().getSentIntent();
        sms().clearLastSentTextMessageParams();
        // The first send still awaits its result, and this second send does not reach SmsManager.
        send(content, R.id.edtContentContent, R.id.tvSendContent, "too soon");
        assertNull(sms().getLastSentTextMessageParams());

        // Delivering the captured sent PendingIntent with RESULT_OK clears the load mark and
        // stores the message as sent (type 2) and read.
        sent.send(content, Activity.RESULT_OK, null);
        idle();
        assertEquals("hello:me_alone", rows(list).get(8));
        assertEquals("2|" + ANN + "|hello|1", smsRows("type=2 AND body='hello'").get(0));

        // Empty input sends nothing.
        send(content, R.id.edtContentContent, R.id.tvSendContent, "");
        assertNull(sms().getLastSentTextMessageParams());
        // 200 GSM letters exceed one part, so HostSmsManager's divideMessage splits them into two
        // and the multipart path is used.
        String longText = new String(new char[200]).replace('\0', 'x');
        send(content, R.id.edtContentContent, R.id.tvSendContent, longText);
        assertEquals(2, sms().getLastSentMultipartTextMessageParams().getParts().size());
        // A failure on the first part's sent intent marks the row with the error image and stores
        // nothing. The row is me_botton because it follows "hello" on the same side.
        sms().getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(content, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        idle();
        assertEquals(longText + ":me_botton/error", rows(list).get(9));
        assertEquals(0, smsRows("body='" + longText + "'").size());
        // 100 letters outside the GSM alphabet need two 70-letter parts, and the parts must join
        // back to the exact text.
        send(content, R.id.edtContentContent, R.id.tvSendContent, NON_GSM_100);
        assertEquals(NON_GSM_100, String.join("", sms().getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void incomingFromThisAddressIsAppendedAndMarkedRead() {
        ActivityContent content = openAnn();
        ListView list = content.findViewById(R.id.lvContentContent);
        // A message from another address is stored and broadcast, but the open thread keeps its
        // eight rows.
        addSms("inbox", "+15550000", "other", now, 0);
        content.sendBroadcast(received("+15550000", "other"));
        idle();
        assertEquals(8, list.getAdapter().getCount());

        addSms("inbox", ANN, "new one", now, 0);
        content.sendBroadcast(received(ANN, "new one"));
        idle();
        // Ann's new message follows t2 on the incoming side, so it ends that run as you_botton.
        assertEquals("new one:you_botton", rows(list).get(8));
        // Right after arrival the row is still unread. Only after 600 ms of main-looper time is it
        // read, while the other address's message stays unread.
        assertEquals("1|" + ANN + "|new one|0", smsRows("body='new one'").get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("1|" + ANN + "|new one|1", smsRows("body='new one'").get(0));
        assertEquals("1|+15550000|other|0", smsRows("body='other'").get(0));
    }

    @Test
    public void longPressDeletesOrCopiesAndInputPastes() {
        ActivityContent content = openAnn();
        ListView list = content.findViewById(R.id.lvContentContent);
        // Position 2 is y2: position 0 is the "yesterday" separator and position 1 is y1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertEquals(View.VISIBLE, content.findViewById(R.id.llDelCopy).getVisibility());
        content.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("y2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        content.findViewById(R.id.tvDel).performClick();
        assertEquals(0, smsRows("body='y2'").size());
        // With y2 deleted, the sent run starts at y2b, so its shape moves from center to top.
        assertEquals("y2b:me_top", rows(list).get(2));

        EditText input = content.findViewById(R.id.edtContentContent);
        input.setText("ab");
        // The cursor sits between "a" and "b", so the paste lands there. The cursor then ends
        // after the pasted text, at 1 + 2 = 3.
        input.setSelection(1);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "XY"));
        input.performLongClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.tvPaste).getVisibility());
        content.findViewById(R.id.tvPaste).performClick();
        assertEquals("aXYb", input.getText().toString());
        assertEquals(3, input.getSelectionEnd());
    }

    @Test
    public void contactCardShowsDetailsAndCalls() {
        // No contact holds this number, so the title, card and photo fall back to the number, "No
        // name" and no_contact.
        addSms("inbox", "+15550000", "hi", now, 1);
        ActivityContent content = open();
        assertEquals("+15550000", ((TextView) content.findViewById(R.id.tvTitleContent)).getText());
        content.findViewById(R.id.tvContactContent).performClick();
        ActivityContact contact = follow(content, ActivityContact.class).get();
        assertEquals("No name", ((TextView) contact.findViewById(R.id.tvNameContact)).getText());
        assertEquals("+15550000", ((TextView) contact.findViewById(R.id.tvPhoneContact)).getText());
        assertEquals(R.drawable.no_contact, shadowOf(((android.widget.ImageView) contact.findViewById(R.id.imContact)).getDrawable()).getCreatedFromResId());
        contact.findViewById(R.id.imCall).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The "+" is percent-encoded in the tel URI, hence "%2B".
        assertEquals("tel:%2B15550000", call.getDataString());

        // Robolectric now makes startActivity fail when nothing resolves the intent, and the app
        // answers a failed call with the toast.
        shadowOf(app).checkActivities(true);
        contact.findViewById(R.id.imCall).performClick();
        assertEquals("Call fail...", ShadowToast.getTextOfLatestToast());
        contact.findViewById(R.id.tvSmsContact).performClick();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void cameraStartsCameraAppWhenOneResolves() {
        addSms("inbox", "+15550000", "hi", now, 1);
        ActivityContent content = open();
        content.findViewById(R.id.imCameraContent).performClick();
        // While nothing resolves the image-capture intent, the button starts nothing.
        assertNull(shadowOf(content).getNextStartedActivity());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Main";
        // Once a camera activity resolves, the button starts that app's component by an
        // ACTION_MAIN intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        content.findViewById(R.id.imCameraContent).performClick();
        Intent started = shadowOf(content).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.example.camera.Main", started.getComponent().getClassName());
    }
}
