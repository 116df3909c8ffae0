/*
 * Seeds a code message from an unknown number and a thread with Ann whose newest reply is unread,
 * launches the main screen as the launcher would, then prints its title and one line per row:
 * name, preview and date, starred where the row's new-message mark is visible.
 */
package com.zalrarex.imessengeros10pro;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Starts the app as the launcher does and prints the conversation list (see README). */
public class StartApp extends HostTest {

    @Test
    public void start() {
        long now = System.currentTimeMillis();
        addContact("Ann", "+15551234", null);
        addSms("inbox", "+15559999", "Your code is 1234", now - 2 * 86_400_000L, 1);
        addSms("sent", "+15551234", "See you at noon?", now - 86_400_000L, 1);
        addSms("inbox", "+15551234", "Yes, at noon", now - 600_000L, 0);

        MainActivity main = launch().get();
        System.out.println("== " + ((TextView) main.findViewById(R.id.tvTitleSms)).getText() + " ==");
        ListView list = main.findViewById(R.id.lvSms);
        // Only rows the ListView has laid out as children are printed, not every adapter row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println((row.findViewById(R.id.imNewSms).getVisibility() == View.VISIBLE ? "* " : "  ")
                    + ((TextView) row.findViewById(R.id.tvNameSms)).getText() + "  |  "
                    + ((TextView) row.findViewById(R.id.tvContentSms)).getText() + "  |  "
                    + ((TextView) row.findViewById(R.id.tvDate)).getText());
        }
    }
}
