/*
 * Tests actions on the conversation list in MainActivity, with three threads from unnamed numbers
 * seeded 10 seconds apart. A tap opens ActivityContent and marks the thread read, while a swipe or
 * the edit mode's tick-and-delete removes threads from both the list and the provider. A new
 * message moves its thread to the top and clears the notification, and back, rating and settings
 * each lead to their own outcome. threeThreads() seeds the rows and launches the list. names()
 * reads the displayed numbers in list order.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerPosition;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListActionsTest extends HostTest {
    private final long now = System.currentTimeMillis();

    private MainActivity listOfThree() {
        // Newest first, the list reads +15550003, +15550002, +15550001, and only +15550002 is
        // unread.
        return threeThreads().get();
    }

    private ActivityController<MainActivity> threeThreads() {
        addSms("inbox", "+15550001", "one", now - 30_000, 1);
        addSms("inbox", "+15550002", "two", now - 20_000, 0);
        addSms("inbox", "+15550003", "three", now - 10_000, 1);
        ActivityController<MainActivity> controller = launch();
        // Takes the launch's queued started activity, if any, off the queue, so later checks see
        // only activities the test's actions start.
        shadowOf(controller.get()).getNextStartedActivity();
        return controller;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // No contacts are seeded, so each name field shows the number.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvNameSms)).getText().toString());
        }
        return names;
    }

    @Test
    public void tapOpensConversationAndMarksItRead() {
        ListView list = listOfThree().findViewById(R.id.lvSms);
        // Row 1 is +15550002. The tap marks its message read and passes the address, the thread id
        // the provider gave it (2) and a right drag position. It passes no name, because no
        // contact matches.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("[1|+15550001|one|1, 1|+15550002|two|1, 1|+15550003|three|1]", smsRows(null).toString());
        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ActivityContent.class.getName(), open.getComponent().getClassName());
        assertEquals("+15550002", open.getStringExtra(MainActivity.KEY_ADD_SMS));
        assertEquals(2, open.getIntExtra(MainActivity.KEY_THREAD_ID_SMS, -1));
        assertNull(open.getStringExtra(MainActivity.KEY_NAME_SMS));
        assertEquals(DraggerPosition.RIGHT, open.getSerializableExtra(MainActivity.DRAG_POSITION));
    }

    @Test
    public void swipeLeftThenDeleteRemovesThread() {
        ListView list = listOfThree().findViewById(R.id.lvSms);
        View row = list.getChildAt(0);
        // The drag runs through the middle of row 0. Moving 200 pixels left reveals the row's
        // second child, whose first view is the Delete button.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        View delete = ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        assertEquals("Delete", ((TextView) delete).getText());
        delete.performClick();
        idle();
        // Deleting row 0 removes the whole +15550003 thread. The other two threads and their two
        // provider rows remain.
        assertEquals("[+15550002, +15550001]", names(list).toString());
        assertEquals(0, smsRows("address='+15550003'").size());
        assertEquals(2, smsRows(null).size());
    }

    @Test
    public void editTickAndDeleteRemovesOnlyTicked() {
        MainActivity main = listOfThree();
        ListView list = main.findViewById(R.id.lvSms);
        TextView edit = main.findViewById(R.id.tvEdit);
        // The first tap enters edit mode, where the label reads Delete and each row shows its
        // cbDel box.
        edit.performClick();
        idle();
        assertEquals("Delete", edit.getText().toString());
        // Ticks rows 0 and 2, +15550003 and +15550001. The second tap on edit deletes only those
        // threads and leaves edit mode.
        list.getChildAt(0).findViewById(R.id.cbDel).performClick();
        list.getChildAt(2).findViewById(R.id.cbDel).performClick();
        edit.performClick();
        idle();
        assertEquals("Edit", edit.getText().toString());
        assertEquals("[+15550002]", names(list).toString());
        // The untouched thread keeps its unread state.
        assertEquals("[1|+15550002|two|0]", smsRows(null).toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cbDel).getVisibility());
    }

    @Test
    public void newSmsMovesThreadToTopOnce() {
        ActivityController<MainActivity> controller = threeThreads();
        ListView list = controller.get().findViewById(R.id.lvSms);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is placed under id 1119 so the test can see that the incoming message
        // clears it.
        nm.notify(1119, new android.app.Notification());
        addSms("inbox", "+15550001", "one again", now, 0);
        app.sendBroadcast(received("+15550001", "one again"));
        // 700 ms of main-looper time lets the broadcast's reload run. +15550001 then moves to the
        // top with its new body, and each thread still appears once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("[+15550001, +15550003, +15550002]", names(list).toString());
        assertEquals("one again", ((TextView) list.getChildAt(0).findViewById(R.id.tvContentSms)).getText());
        assertEquals(0, shadowOf(nm).size());

        addSms("inbox", "+15550002", "two again", now + 1, 0);
        // No broadcast this time: pause and resume alone reload the list, bringing +15550002's
        // newer row to the top.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[+15550002, +15550001, +15550003]", names(list).toString());
    }

    @Test
    public void backShowsRatePanelUntilRated() {
        MainActivity main = listOfThree();
        // The first back shows the rate panel instead of finishing.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRate).getVisibility());
        assertFalse(main.isFinishing());
        main.findViewById(R.id.btnRate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());
        assertTrue(main.isFinishing());

        // After the rate button, a fresh launch finishes on back without the panel, so the rated
        // state outlives the activity.
        MainActivity again = launch().get();
        again.onBackPressed();
        assertEquals(View.GONE, again.findViewById(R.id.rlRate).getVisibility());
        assertTrue(again.isFinishing());
    }

    @Test
    public void cancelOnRatePanelCloses() {
        MainActivity main = listOfThree();
        main.onBackPressed();
        // Cancel finishes the activity without rating, so a later back shows the panel again.
        main.findViewById(R.id.btnCancel).performClick();
        assertTrue(main.isFinishing());
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRate).getVisibility());
    }

    @Test
    public void settingsOpensThemesAndPrivacyAndBackRecreatesList() {
        MainActivity main = listOfThree();
        main.findViewById(R.id.imSetting).performClick();
        ActivitySetting setting = follow(main, ActivitySetting.class).get();
        setting.findViewById(R.id.tvBubble).performClick();
        // tvBubble starts nothing, tvTheme opens ActivityTheme, and tv_info opens the privacy
        // policy in a viewer.
        assertNull(shadowOf(setting).getNextStartedActivity());
        setting.findViewById(R.id.tvTheme).performClick();
        assertEquals(ActivityTheme.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.tv_info).performClick();
        Intent privacy = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy-policy.example", privacy.getDataString());

        // The theme is changed in the shared preferences before back is pressed, the state in
        // which the list is expected to rebuild.
        app.getSharedPreferences(MainActivity.PREFERENCES, 0).edit().putInt(MainActivity.KEY_THEME, R.style.AppThemeDark).apply();
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        Intent result = shadowOf(setting).getResultIntent();
        assertTrue(result.getBooleanExtra(MainActivity.KEY_RESULT, false));
        // Hands the settings result back to the list. Receiving KEY_RESULT true with RESULT_OK
        // makes the list recreate itself, which the test sees as destroyed or changing
        // configurations.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idle();
        assertTrue(main.isDestroyed() || main.isChangingConfigurations());
    }
}
