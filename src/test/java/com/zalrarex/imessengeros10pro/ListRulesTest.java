package com.zalrarex.imessengeros10pro;

import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.imessengeros10pro.adapter.AdapterListSms;
import com.zalrarex.imessengeros10pro.readsmscontact.AsyntackReadSms;
import com.zalrarex.imessengeros10pro.row.ItemSms;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ListRulesTest extends HostTest {

    @Test
    public void firstSmsGivesNewestRowPerThreadInGrowingBatches() {
        long now = System.currentTimeMillis();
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
        assertEquals("[10, 20, 5]", batches.toString());
        assertEquals(35, rows.size());
        assertEquals("new 34", rows.get(0).getBody());
        assertEquals("+1555000134", rows.get(0).getNumber());
        assertEquals("new 0", rows.get(34).getBody());
    }

    @Test
    public void dateLabelsByAge() {
        long day = 86_400_000L;
        long now = System.currentTimeMillis();
        long[] dates = {now - 60_000, now - day - 1000, now - 2 * day - 1000, now - 3 * day - 1000, now - 10 * day};
        ArrayList<ItemSms> items = new ArrayList<>();
        for (long date : dates) items.add(new ItemSms(1, 1, "+15550000", null, "x", date, null, false, 0));
        ListView parent = new ListView(app);
        AdapterListSms adapter = new AdapterListSms(app, R.layout.row_list_sms, items);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < dates.length; i++) {
            labels.add(((TextView) adapter.getView(i, null, parent).findViewById(R.id.tvDate)).getText().toString());
        }
        assertEquals("[" + android.text.format.DateFormat.format("hh:mm aaa", dates[0]) + ", yesterday, 2 days before, 3 days before, "
                + android.text.format.DateFormat.format("dd/MM/yyyy", dates[4]) + "]", labels.toString());
    }
}
