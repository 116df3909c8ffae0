/*
 * Checks two list rules: the SMS reader turns stored messages into one row per conversation,
 * newest first, handed over in batches, and the conversation list and a thread's date separators
 * both label a date by its age. Both tests seed messages through the inherited addSms helper and
 * read labels back through each adapter's own getView.
 */
package com.zalrarex.imessengeros10pro;

import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.imessengeros10pro.adapter.AdapterListContent;
import com.zalrarex.imessengeros10pro.adapter.AdapterListSms;
import com.zalrarex.imessengeros10pro.readsmscontact.AsyntackReadSms;
import com.zalrarex.imessengeros10pro.row.ItemSms;
import com.zalrarex.imessengeros10pro.row.RowContent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class ListRulesTest extends HostTest {

    @Test
    public void firstSmsGivesNewestRowPerThreadInGrowingBatches() {
        long now = System.currentTimeMillis();
        // Each of the 35 numbers gets an inbox message and a sent one 50,000 ms later, so every
        // thread's newest message is its "new i" and thread 34 is the newest overall.
        for (int i = 0; i < 35; i++) {
            addSms("inbox", "+1555000" + (100 + i), "old " + i, now - 100_000 + i, 1);
            addSms("sent", "+1555000" + (100 + i), "new " + i, now - 50_000 + i, 1);
        }
        List<Integer> batches = new ArrayList<>();
        List<ItemSms> rows = new ArrayList<>();
        new AsyntackReadSms(app, arrayList -> {
            batches.add(arrayList.size());
            rows.addAll(arrayList);
        }).execute();
        // The 35 rows arrive as 10, then 20, then the 5 left; checking right after execute()
        // relies on every batch having been delivered by then.
        assertEquals("[10, 20, 5]", batches.toString());
        assertEquals(35, rows.size());
        assertEquals("new 34", rows.get(0).getBody());
        assertEquals("+1555000134", rows.get(0).getNumber());
        assertEquals("new 0", rows.get(34).getBody());
    }

    @Test
    public void dateLabelsByAgeInListAndSeparators() {
        long day = 86_400_000L;
        long now = System.currentTimeMillis();
        // A minute, then just past one, two and three days (the extra second clears each
        // boundary), then 10, 31 and 366 days, which all get a full date.
        long[] dates = {now - 60_000, now - day - 1000, now - 2 * day - 1000, now - 3 * day - 1000, now - 10 * day,
                now - 31 * day - 1000, now - 366 * day - 1000};
        ArrayList<ItemSms> items = new ArrayList<>();
        ArrayList<RowContent> separators = new ArrayList<>();
        for (long date : dates) {
            items.add(new ItemSms(1, 1, "+15550000", null, "x", date, null, false, 0));
            separators.add(new RowContent(0, "", date, false, 0, 0, true));
        }
        ListView parent = new ListView(app);
        // The relative words are expected unchanged in both zones, while the full dates are
        // formatted after setDefault and so follow the zone.
        for (String zone : new String[]{"UTC", "America/New_York"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            AdapterListSms list = new AdapterListSms(app, R.layout.row_list_sms, items);
            AdapterListContent thread = new AdapterListContent(app, R.layout.item_sms_me, separators);
            List<String> listLabels = new ArrayList<>();
            List<String> separatorLabels = new ArrayList<>();
            for (int i = 0; i < dates.length; i++) {
                listLabels.add(((TextView) list.getView(i, null, parent).findViewById(R.id.tvDate)).getText().toString());
                separatorLabels.add(((TextView) thread.getView(i, null, parent).findViewById(R.id.tvDateContent)).getText().toString());
            }
            String expected = "[" + DateFormat.format("hh:mm aaa", dates[0]) + ", yesterday, 2 days before, 3 days before, "
                    + DateFormat.format("dd/MM/yyyy", dates[4]) + ", " + DateFormat.format("dd/MM/yyyy", dates[5]) + ", "
                    + DateFormat.format("dd/MM/yyyy", dates[6]) + "]";
            assertEquals(zone, expected, listLabels.toString());
            assertEquals(zone, expected, separatorLabels.toString());
        }
    }
}
