/*
 * Checks themes through the app's shared preferences: picking one in the theme grid stores its
 * style, the grid marks the choice, and screens apply the stored theme, photo and alpha when they
 * are created. The first test walks from the main list through settings to the grid and back,
 * handing the settings result to the main screen by hand; the second covers the photo theme's
 * image pick and alpha bar; the third seeds the preferences and opens each screen.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThemeTest extends HostTest {

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences(MainActivity.PREFERENCES, 0);
    }

    /**
     * One character per grid cell, 'x' where the check mark is visible; for example
     * "..........x.." means the eleventh of 13 cells is chosen.
     */
    private static String marked(GridView grid) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            marks.append(grid.getAdapter().getView(i, null, grid).findViewById(R.id.imChoose).getVisibility() == View.VISIBLE ? 'x' : '.');
        }
        return marks.toString();
    }

    private static int stillLoading(ImageView[] previews) {
        int loading = 0;
        for (ImageView preview : previews) {
            loading += shadowOf(preview.getDrawable()).getCreatedFromResId() == R.drawable.loading ? 1 : 0;
        }
        return loading;
    }

    private static int imageOf(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chooseThemeStoreItAndComeBackInIt() {
        addSms("inbox", "+15550000", "hi", System.currentTimeMillis(), 1);
        ActivityController<MainActivity> list = launch();
        MainActivity main = list.get();
        main.findViewById(R.id.imSetting).performClick();
        ActivitySetting setting = follow(main, ActivitySetting.class).get();
        setting.findViewById(R.id.tvTheme).performClick();
        ActivityTheme themes = follow(setting, ActivityTheme.class).get();
        GridView grid = themes.findViewById(R.id.gvTheme);
        // With no stored theme, the first of the 13 cells is marked.
        assertEquals("x............", marked(grid));
        ImageView[] previews = new ImageView[grid.getAdapter().getCount()];
        for (int i = 0; i < previews.length; i++) {
            previews[i] = grid.getAdapter().getView(i, null, grid).findViewById(R.id.imTheme);
        }
        // Glide decodes the previews on its own threads and hands each to its view, replacing the placeholder.
        for (int wait = 0; wait < 50 && stillLoading(previews) > 0; wait++) {
            // Up to 50 waits of 100 ms, about five seconds, stopping early once no preview shows
            // the loading drawable.
            android.os.SystemClock.sleep(100);
            idle();
        }
        assertEquals(0, stillLoading(previews));

        // Cell 10 is the blue theme; choosing it stores its style id at once, moves the mark and
        // keeps the alpha bar hidden.
        grid.performItemClick(null, 10, 10);
        assertEquals(R.style.AppThemeCustomBlue, prefs().getInt(MainActivity.KEY_THEME, 0));
        assertEquals("..........x..", marked(grid));
        assertEquals(View.GONE, themes.findViewById(R.id.seeAlpha).getVisibility());

        themes.onBackPressed();
        setting.onBackPressed();
        // The settings screen was started for a result, so its result intent is handed to the main
        // screen here, as the framework would on finishing.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        idle();
        MainActivity again = list.get();
        // The result brings the main screen back as a new instance with the blue style, the blue
        // gradient and a fully transparent photo overlay.
        assertNotSame(main, again);
        assertEquals(R.style.AppThemeCustomBlue, again.getThemeResId());
        assertEquals(R.drawable.gradien_blue, imageOf(again, R.id.imCustom));
        assertEquals(0f, again.findViewById(R.id.viewCustom).getAlpha(), 0f);
    }

    @Test
    public void customThemePicksPhotoAndStoresAlphaOnRelease() {
        ActivityTheme themes = org.robolectric.Robolectric.buildActivity(ActivityTheme.class).setup().get();
        GridView grid = themes.findViewById(R.id.gvTheme);
        // Cell 2 is the photo theme: it stores AppThemeCustom, shows the alpha bar and overlay,
        // and asks for an image with ACTION_PICK.
        grid.performItemClick(null, 2, 2);
        assertEquals(R.style.AppThemeCustom, prefs().getInt(MainActivity.KEY_THEME, 0));
        assertEquals(View.VISIBLE, themes.findViewById(R.id.viewAlpha).getVisibility());
        SeekBar alpha = themes.findViewById(R.id.seeAlpha);
        assertEquals(View.VISIBLE, alpha.getVisibility());
        Intent pick = shadowOf(themes).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick stores nothing; a picked image stores its content URI as a string.
        shadowOf(themes).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(prefs().contains(MainActivity.KEY_URI_PHOTO));
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("content://media/external/images/media/7", prefs().getString(MainActivity.KEY_URI_PHOTO, null));

        // The raw ints are MeasureSpecs with mode bits 0, meaning UNSPECIFIED; layout then gives
        // the window 480 by 800 so the bar has a size to touch.
        themes.getWindow().getDecorView().measure(480, 800);
        themes.getWindow().getDecorView().layout(0, 0, 480, 800);
        float middle = alpha.getHeight() / 2f;
        // A press in the middle and a 1 px drag move the progress, but the alpha is stored only on
        // release, as progress / 100 (50 gives 0.5), which the overlay then takes.
        touch(alpha, MotionEvent.ACTION_DOWN, alpha.getWidth() / 2f, middle);
        touch(alpha, MotionEvent.ACTION_MOVE, alpha.getWidth() / 2f + 1, middle);
        assertFalse(prefs().contains(MainActivity.KEY_ALPHA));
        assertTrue(alpha.getProgress() > 0);
        touch(alpha, MotionEvent.ACTION_UP, alpha.getWidth() / 2f + 1, middle);
        assertEquals(alpha.getProgress() / 100f, prefs().getFloat(MainActivity.KEY_ALPHA, -1), 0f);
        assertEquals(alpha.getProgress() / 100f, themes.findViewById(R.id.viewAlpha).getAlpha(), 0f);
    }

    @Test
    public void screensApplyStoredCustomPhotoWithAlphaOrGradient() {
        prefs().edit().putInt(MainActivity.KEY_THEME, R.style.AppThemeCustom)
                .putString(MainActivity.KEY_URI_PHOTO, "content://media/external/images/media/7")
                .putFloat(MainActivity.KEY_ALPHA, 0.45f).apply();
        addSms("inbox", "+15550000", "hi", System.currentTimeMillis(), 1);
        MainActivity main = launch().get();
        // The stored alpha reaches the overlay of the main, thread and contact screens alike.
        assertEquals(0.45f, main.findViewById(R.id.viewCustom).getAlpha(), 0f);
        shadowOf(main).getNextStartedActivity();
        ((android.widget.ListView) main.findViewById(R.id.lvSms)).performItemClick(null, 0, 0);
        ActivityContent content = follow(main, ActivityContent.class).get();
        assertEquals(R.style.AppThemeCustom, content.getThemeResId());
        assertEquals(View.VISIBLE, content.findViewById(R.id.viewCustom).getVisibility());
        assertEquals(0.45f, content.findViewById(R.id.viewCustom).getAlpha(), 0f);
        content.findViewById(R.id.tvContactContent).performClick();
        ActivityContact contact = follow(content, ActivityContact.class).get();
        assertEquals(0.45f, contact.findViewById(R.id.viewCustom).getAlpha(), 0f);

        // Changed while the main screen stays open: the compose screen, created afterwards, takes
        // the yellow gradient theme and hides the photo overlay.
        prefs().edit().putInt(MainActivity.KEY_THEME, R.style.AppThemeCustomYellow).apply();
        main.findViewById(R.id.imNewSms).performClick();
        ActivityNewSms compose = follow(main, ActivityNewSms.class).get();
        assertEquals(R.style.AppThemeCustomYellow, compose.getThemeResId());
        assertEquals(R.drawable.gradien_yellow, imageOf(compose, R.id.imCustomNew));
        assertEquals(View.GONE, compose.findViewById(R.id.viewCustom).getVisibility());
    }
}
