/*
 * Exercises the path of an incoming SMS from the SMS_DELIVER broadcast through MyReceiverSms to
 * MyServiceSms. The receiver joins the parts of a message, stores it only when this app is the
 * default SMS app, plays the notification sound and starts the service with the address and body.
 * The service posts notification 1119 for known contacts and shows a pop-up window. The pop-up can
 * expand to a reply field, send a reply that is stored on an OK result or reported by a toast on
 * failure, and close, which stops the service. Each pop-up test builds the service from the exact
 * intent the receiver asked for.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrarex.imessengeros10pro.recevicer.MyReceiverSms;
import com.zalrarex.imessengeros10pro.service.MyServiceSms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncomingSmsTest extends HostTest {
    private static final String ANN = "+15551234";
    /**
     * A whole number of seconds, so the PDU's time stamp, which has second resolution, carries it
     * exactly.
     */
    private static final long SENT_AT = 1_700_000_000_000L;

    /** Android delivers an SMS to the default SMS app; returns the service start it asked for. */
    private Intent deliver(String from, String... parts) {
        // The PDUs are built as the radio hands them on, and idle() lets the receiver run before
        // the started service is read back.
        app.sendBroadcast(smsIntent(Telephony.Sms.Intents.SMS_DELIVER_ACTION, pdus(from, SENT_AT, parts)));
        idle();
        return shadowOf(app).getNextStartedService();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<View> overlays() {
        // Windows added through the WindowManager, which is where the pop-up lives.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The service started as Android starts it, with the pop-up allowed (no list on screen). */
    private ServiceController<MyServiceSms> popUp(String from, String body) {
        app.getSharedPreferences(MainActivity.PREFERENCES, 0).edit().putBoolean(MainActivity.KEY_ACTIVITY_ON_RUN, false).apply();
        // Create, then startCommand with flags 0 and start id 1, as Android starts a service; the
        // intent is the one the receiver asked for.
        return Robolectric.buildService(MyServiceSms.class, deliver(from, body)).create().startCommand(0, 1);
    }

    @Test
    public void deliveredSmsIsJoinedStoredAndHandedToServiceWithSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer created, so the test can check that the sound
        // was started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent service = deliver(ANN, "first part, ", "second part");
        assertEquals(MyServiceSms.class.getName(), service.getComponent().getClassName());
        assertEquals(ANN, service.getStringExtra(MyReceiverSms.KEY_ADD));
        assertEquals("first part, second part", service.getStringExtra(MyReceiverSms.KEY_CONTENT));
        // The two parts, sent with a concatenation header, are stored once as one joined inbox row
        // (type 1) that is unread.
        assertEquals("[1|" + ANN + "|first part, second part|0]", smsRows(null).toString());
        // The stored date equals SENT_AT rather than the time of receipt, so it comes from the
        // PDU's time stamp.
        assertEquals(1, smsRows("date=" + SENT_AT).size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void deliveredSmsIsNotStoredWhenAnotherAppIsDefault() {
        setDefaultSmsApp(false);
        // When another app is the default, the service still gets the body, but no provider row is
        // written.
        Intent service = deliver(ANN, "hello");
        assertEquals("hello", service.getStringExtra(MyReceiverSms.KEY_CONTENT));
        assertEquals(0, smsRows(null).size());
    }

    @Test
    public void contactGetsNotificationAndPopUpThatLeavesAfterTenSeconds() {
        addContact("Ann", ANN, null);
        ServiceController<MyServiceSms> controller = popUp(ANN, "see you");
        // Id 1119 is the notification the service posts; its title is the contact's name, and its
        // tap opens MainActivity.
        Notification shown = shadowOf(notifications()).getNotification(1119);
        assertEquals("Ann", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("see you", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        View popUp = overlays().get(0);
        assertEquals("Ann", ((TextView) popUp.findViewById(R.id.tvTitleResent)).getText());
        assertEquals("see you", ((TextView) popUp.findViewById(R.id.tvContentResent)).getText());
        assertEquals(R.drawable.no_contact, shadowOf(((android.widget.ImageView) popUp.findViewById(R.id.imReSent)).getDrawable()).getCreatedFromResId());

        // After ten seconds of main-looper time, the pop-up removes itself and the service stops
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, overlays().size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // The next sender's notification opens the list with that sender's name.
        addContact("Bob", "+15555678", null);
        popUp("+15555678", "hi");
        // The second sender's notification reuses id 1119, so it replaces the first, and its
        // intent carries Bob's name.
        Notification next = shadowOf(notifications()).getNotification(1119);
        assertEquals("Bob", shadowOf(next.contentIntent).getSavedIntent().getStringExtra(MainActivity.KEY_NAME_NEW_SMS));
    }

    @Test
    public void strangerGetsNoNotificationAndNoPopUpWhileListRuns() {
        // Started without clearing KEY_ACTIVITY_ON_RUN, so the service shows neither a
        // notification nor a pop-up.
        Robolectric.buildService(MyServiceSms.class, deliver("+15550000", "hello")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(0, overlays().size());
        // With the flag false, a stranger still gets a pop-up titled with the bare number, and
        // imClose removes it and stops the service.
        ServiceController<MyServiceSms> controller = popUp("+15550000", "hello");
        assertEquals("+15550000", ((TextView) overlays().get(0).findViewById(R.id.tvTitleResent)).getText());
        overlays().get(0).findViewById(R.id.imClose).performClick();
        assertEquals(0, overlays().size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void tapExpandsReplyAndSendStoresReplyOnOk() throws Exception {
        addContact("Ann", ANN, null);
        ServiceController<MyServiceSms> controller = popUp(ANN, "lunch?");
        View popUp = overlays().get(0);
        // The first tap opens the reply area, cancels notification 1119 and marks the message
        // read. The second tap closes the area, and the third opens it again for typing.
        popUp.performClick();
        assertEquals(View.VISIBLE, popUp.findViewById(R.id.rlResent).getVisibility());
        assertNull(shadowOf(notifications()).getNotification(1119));
        assertEquals("[1|" + ANN + "|lunch?|1]", smsRows(null).toString());
        popUp.performClick();
        assertEquals(View.GONE, popUp.findViewById(R.id.rlResent).getVisibility());
        popUp.performClick();

        ((EditText) popUp.findViewById(R.id.edtResent)).setText("yes");
        popUp.findViewById(R.id.tvSendResent).performClick();
        assertEquals(ANN, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The pop-up leaves as soon as the reply is handed to SmsManager, while storing waits for
        // the sent result.
        assertEquals(0, overlays().size());
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        idle();
        assertEquals("2|" + ANN + "|yes|1", smsRows("type=2").get(0));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void failedReplyShowsToast() throws Exception {
        ServiceController<MyServiceSms> controller = popUp(ANN, "lunch?");
        View popUp = overlays().get(0);
        popUp.performClick();
        ((EditText) popUp.findViewById(R.id.edtResent)).setText(NON_GSM_100);
        popUp.findViewById(R.id.tvSendResent).performClick();
        // The 100 non-GSM letters make a multipart send, and one failing part is enough for the
        // toast.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(NON_GSM_100, String.join("", sent.getParts()));
        sent.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        idle();
        assertEquals("Sent SMS fail...", ShadowToast.getTextOfLatestToast());
        // No sent row is stored, and the service still stops itself after the failure.
        assertEquals(0, smsRows("type=2").size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
