/*
 * Drives the compose screen opened from the conversation list: contact suggestions while typing,
 * parsing of the To field when it loses focus, sending, and the thread shown for one recipient.
 * Each test seeds the same contacts and thread through openCompose, then checks the views, what
 * the SmsManager shadow recorded and the stored SMS rows. With several recipients, the next
 * message goes out only once the previous one's sent PendingIntent is fired with success.
 */
package com.zalrarex.imessengeros10pro;

import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewMessageTest extends HostTest {
    private static final String ANN = "+15551234";
    /**
     * Taken once per test, so all seeded dates are relative to one moment.
     */
    private final long now = System.currentTimeMillis();
    private ActivityController<ActivityNewSms> compose;
    private ActivityNewSms screen;
    private EditText to;

    /** Contacts Ann and Bob, a thread with Ann, and the compose screen opened from the list. */
    private void openCompose() {
        addContact("Ann", ANN, null);
        addContact("Bob", "+1555-5678", null);
        addSms("sent", ANN, "earlier", now - 60_000, 1);
        addSms("inbox", ANN, "reply", now - 30_000, 1);
        MainActivity main = launch().get();
        // Drops the activity started on launch, so the next pending start is the one the click
        // makes.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.imNewSms).performClick();
        compose = follow(main, ActivityNewSms.class);
        screen = compose.get();
        to = screen.findViewById(R.id.edtAddContact);
        to.requestFocus();
    }

    /** Types into the To field and waits for the filter's answer, which comes from its own thread. */
    private List<String> suggest(String text) throws InterruptedException {
        ListView list = screen.findViewById(R.id.lvContact);
        to.setText(text);
        to.setSelection(text.length());
        // About half a second in 20 ms steps, idling the main looper each time so the filter's
        // result reaches the list once its thread is done.
        for (int wait = 0; wait < 25; wait++) {
            Thread.sleep(20);
            idle();
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.tvItemName)).getText().toString());
        }
        return shown;
    }

    /**
     * Moving focus to the message field makes the To field lose it, which is when typed text
     * becomes recipients.
     */
    private void leaveTo() {
        screen.findViewById(R.id.edtContent).requestFocus();
        idle();
    }

    private int bubbles() {
        return ((ListView) screen.findViewById(R.id.lvContent)).getAdapter().getCount();
    }

    private void send(String text) {
        ((EditText) screen.findViewById(R.id.edtContent)).setText(text);
        screen.findViewById(R.id.tvSend).performClick();
        idle();
    }

    @Test
    public void suggestPickAndSendToEachRecipientInTurn() throws Exception {
        openCompose();
        assertEquals("[Ann]", suggest("an").toString());
        ListView suggestions = screen.findViewById(R.id.lvContact);
        suggestions.performItemClick(null, 0, 0);
        assertEquals("Ann,", to.getText().toString());
        leaveTo();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lvContent).getVisibility());
        assertEquals(3, bubbles());

        to.requestFocus();
        to.setText("Ann,+15550000,");
        leaveTo();
        assertEquals(0, bubbles());
        // Only the first recipient, Ann, is sent to at once, and one row is stored.
        send("hi all");
        assertEquals(ANN, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        assertEquals(1, smsRows("body='hi all'").size());
        // Success on the first sent intent sends to the next recipient; both rows read type 2, the
        // sent type of Android's Telephony.Sms.
        sent.send(screen, android.app.Activity.RESULT_OK, null);
        idle();
        assertEquals("+15550000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("[2|" + ANN + "|hi all|1, 2|+15550000|hi all|1]", smsRows("body='hi all'").toString());
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // A failure sends nothing more, and the row at index 1 shows the error icon.
        sent.send(screen, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        idle();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        View bubble = ((ListView) screen.findViewById(R.id.lvContent)).getAdapter().getView(1, null, null);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.imSmsLoad).getVisibility());
        assertEquals(R.drawable.error, shadowOf(((android.widget.ImageView) bubble.findViewById(R.id.imSmsLoad)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void replyFromSingleRecipientIsAppendedAndRead() {
        openCompose();
        to.setText("Ann,");
        leaveTo();
        addSms("inbox", ANN, "answer", now, 0);
        // The row is stored before the broadcast; the sender's number without "+" still reaches
        // Ann's open thread, and after 400 ms on the main looper the reply's last field reads 1.
        screen.sendBroadcast(received("15551234", "answer"));
        idle();
        assertEquals(4, bubbles());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("1|" + ANN + "|answer|1", smsRows("body='answer'").get(0));
    }

    @Test
    public void filterMatchesNamesIgnoringCaseNumbersByDigitsAndNobodyOtherwise() throws Exception {
        addContact("Cy", "+4915112345678", null);
        openCompose();
        // Names match ignoring case.
        assertEquals("[Ann]", suggest("AN").toString());
        // Only text after the last comma is filtered: 5556 is in Bob's digits 15555678 once the
        // hyphen is skipped, not in Ann's; "555" is in Ann's and Bob's numbers but not Cy's.
        assertEquals("[Bob]", suggest("Ann,5556").toString());
        assertEquals("[Ann, Bob]", suggest("555").toString());
        assertEquals("[]", suggest("zed").toString());
        assertEquals("[Cy]", suggest("4915112345678").toString());
    }

    @Test
    public void recipientsParseNumbersAndKnownNamesAndFailWithoutEither() {
        openCompose();
        // A number still being typed, with no comma yet, stays as it is when the screen comes back.
        to.setText("5");
        compose.pause().resume();
        assertEquals("5", to.getText().toString());
        // An unknown name and an empty entry leave no recipient: sending gives a "Fail" toast and
        // nothing goes out.
        to.setText("Zed,,");
        leaveTo();
        send("text");
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        to.requestFocus();
        to.setText("Bob,15550000");
        leaveTo();
        // Leaving the field closes the last entry with a comma; an empty message is then not sent.
        assertEquals("Bob,15550000,", to.getText().toString());
        send("");
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        send("text");
        // The first recipient, Bob, is sent to with his number's hyphen removed.
        assertEquals("+15555678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        send(NON_GSM_100);
        // NON_GSM_100 goes out through the multipart call, and its parts joined give it back.
        assertEquals(NON_GSM_100, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void addShowsContactsAndCancelCloses() {
        openCompose();
        to.setText(ANN + ",");
        leaveTo();
        // Typing Ann's number and leaving the field puts her name in its place and opens her
        // thread.
        assertEquals("Ann,", to.getText().toString());
        assertEquals(3, bubbles());
        screen.findViewById(R.id.imAddContact).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lvContact).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lvContent).getVisibility());
        screen.findViewById(R.id.tvCancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
