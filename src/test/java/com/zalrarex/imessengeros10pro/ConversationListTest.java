/*
 * Checks the conversation list against SMS and contact rows put into HostTest's providers. The
 * first test seeds three messages from two addresses, one of them a saved contact, and makes
 * another app the default. It then expects a request to become the default SMS app and one row per
 * address, newest first, each row showing the name or number, last body, time and unread mark. The
 * second test keeps HostTest's default, where this app already is the default, and expects no
 * request.
 */
package com.zalrarex.imessengeros10pro;

import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ConversationListTest extends HostTest {

    /**
     * Flattens a row to "name|body|time|unread or read" so one assertEquals checks the whole row;
     * it reads as unread only while imNewSms is VISIBLE.
     */
    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.tvNameSms)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tvContentSms)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tvDate)).getText() + "|"
                + (row.findViewById(R.id.imNewSms).getVisibility() == View.VISIBLE ? "unread" : "read");
    }

    @Test
    public void listShowsOneRowPerThreadNewestFirst() {
        long now = System.currentTimeMillis();
        addContact("Ann", "+15551234", null);
        addSms("inbox", "+15559999", "old from stranger", now - 3 * 3600_000L, 1);
        addSms("sent", "+15551234", "hello Ann", now - 2 * 3600_000L, 1);
        // Ann's newest message is unread (read 0), so her row shows this body and the unread mark,
        // although her earlier sent message is read.
        addSms("inbox", "+15551234", "hi back", now - 3600_000L, 0);
        setDefaultSmsApp(false);

        MainActivity main = launch().get();

        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        ListView list = main.findViewById(R.id.lvSms);
        assertEquals(2, list.getChildCount());
        // HostTest sets the zone to UTC, so this format gives the same text the app shows for the
        // newest message's date.
        String time = android.text.format.DateFormat.format("hh:mm aaa", now - 3600_000L).toString();
        assertEquals("Ann|hi back|" + time + "|unread", row(list.getChildAt(0)));
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.tvNoPhoto)).getText());
        assertEquals("+15559999|old from stranger|"
                + android.text.format.DateFormat.format("hh:mm aaa", now - 3 * 3600_000L) + "|read", row(list.getChildAt(1)));
    }

    @Test
    public void noRequestWhenAlreadyDefault() {
        MainActivity main = launch().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
