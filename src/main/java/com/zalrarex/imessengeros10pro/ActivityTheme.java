/*
 * Lets the user pick one of thirteen fixed themes from a grid, saves the choice under key_theme in
 * a private preferences file, and marks it as chosen in the list. The custom theme also shows a
 * translucent overlay with a seek bar that sets the overlay's alpha, saved under key_alpha.
 * Choosing the custom theme also opens the gallery, and the URI of the picked image is saved under
 * key_uri_photo. onCreate opens the preferences first, because initData reads the saved theme and
 * initView reads the saved alpha. initData must run before initView, which hands the list to the
 * adapter. A banner ad is loaded last and shown once it arrives.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalrarex.imessengeros10pro.adapter.AdapterTheme;
import com.zalrarex.imessengeros10pro.row.ItemTheme;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * theme activity
 */
public class ActivityTheme extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the gallery pick; onActivityResult checks it to know that the result is the
     * chosen image.
     */
    private static final int PICK_IMAGE = 19;

    private AdapterTheme adapterTheme;
    private ArrayList<ItemTheme> arrTheme;
    private SharedPreferences preferences;
    /**
     * A single editor is kept for the life of the screen and reused by the seek bar and grid
     * clicks; apply writes each change in the background.
     */
    private SharedPreferences.Editor editor;
    private View viewAlpha;
    private DiscreteSeekBar seekAlpha;

    private AdView mAdView;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        editor = preferences.edit();

        initData();
        initView();

        initAds("ca-app-pub-0000000000000000/0000000000");
    }


    private void initAds(final String idBanner) {

        // Initialization runs before the banner request is built and loaded.
        MobileAds.initialize(getApplicationContext(), idBanner);
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                // The banner is shown only after a successful load; the other callbacks do
                // nothing.
                mAdView.setVisibility(View.VISIBLE);
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }
    private void initData() {
        arrTheme = new ArrayList<>();
        arrTheme.add(new ItemTheme(R.drawable.im_white, R.style.AppThemeLight, false));
        arrTheme.add(new ItemTheme(R.drawable.im_dark, R.style.AppThemeDark, false));
        arrTheme.add(new ItemTheme(R.drawable.im_cus, R.style.AppThemeCustom, false));
        arrTheme.add(new ItemTheme(R.drawable.im_pink, R.style.AppThemePink, false));
        arrTheme.add(new ItemTheme(R.drawable.im_blue, R.style.AppThemeBlue, false));
        arrTheme.add(new ItemTheme(R.drawable.im_purple, R.style.AppThemeDeep, false));
        arrTheme.add(new ItemTheme(R.drawable.im_gray, R.style.AppThemeGray, false));
        arrTheme.add(new ItemTheme(R.drawable.im_green, R.style.AppThemeGreen, false));
        arrTheme.add(new ItemTheme(R.drawable.im_teal, R.style.AppThemeTeal, false));
        arrTheme.add(new ItemTheme(R.drawable.im_gradien_pink, R.style.AppThemeCustomPing, false));
        arrTheme.add(new ItemTheme(R.drawable.im_gradien_blue, R.style.AppThemeCustomBlue, false));
        arrTheme.add(new ItemTheme(R.drawable.im_gradien_orange, R.style.AppThemeCustomOrange, false));
        arrTheme.add(new ItemTheme(R.drawable.im_gradien_yallow, R.style.AppThemeCustomYellow, false));

        for (ItemTheme itemTheme : arrTheme) {
            // The saved theme defaults to the light style, which is the first item, so on first
            // launch that item is chosen. The loop stops at the first match, and if the saved id
            // matches no item, nothing is chosen.
            if (itemTheme.getTheme() == preferences.getInt("key_theme", R.style.AppThemeLight)) {
                itemTheme.setChoose(true);
                break;
            }
        }
    }

    private void initView() {
        viewAlpha = findViewById(R.id.viewAlpha);
        // The overlay starts fully transparent and gets the saved alpha only when the custom theme
        // is active.
        viewAlpha.setAlpha(0f);
        seekAlpha = (DiscreteSeekBar) findViewById(R.id.seeAlpha);

        GridView gridView = (GridView) findViewById(R.id.gvTheme);
        adapterTheme = new AdapterTheme(this, R.layout.item_theme, arrTheme);
        gridView.setAdapter(adapterTheme);
        gridView.setOnItemClickListener(this);

        // The saved alpha becomes progress by multiplying by 100 and dropping the fraction, so 0.3
        // gives 30.
        seekAlpha.setProgress((int) (preferences.getFloat("key_alpha", 0f) * 100));
        seekAlpha.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Dividing by 100.0f maps progress to alpha while the user drags, so 45 gives
                // 0.45; nothing is saved at this step.
                viewAlpha.setAlpha(value / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Saved only when the drag ends, not on every step, from where the bar stands.
                editor.putFloat("key_alpha", seekBar.getProgress() / 100.0f);
                editor.apply();
            }
        });

        // Only the custom theme shows the overlay and seek bar when the screen opens.
        if (preferences.getInt("key_theme",R.style.AppThemeLight) == R.style.AppThemeCustom ) {
            viewAlpha.setVisibility(View.VISIBLE);
            // If no alpha was saved, this falls back to 0.3 and replaces the zero alpha set
            // earlier in this method.
            viewAlpha.setAlpha(preferences.getFloat("key_alpha", 0.3f));
            seekAlpha.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The theme is saved before the picker opens, so it stays custom even if the user cancels
        // the pick.
        editor.putInt("key_theme", arrTheme.get(position).getTheme());
        editor.apply();

        if (arrTheme.get(position).getTheme() == R.style.AppThemeCustom) {
            viewAlpha.setVisibility(View.VISIBLE);
            seekAlpha.setVisibility(View.VISIBLE);
            final Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            // The result comes back through onActivityResult, tagged with PICK_IMAGE.
            startActivityForResult(pickIntent, PICK_IMAGE);
        } else {
            viewAlpha.setVisibility(View.GONE);
            seekAlpha.setVisibility(View.GONE);
        }

        // Clearing every flag and then setting one keeps exactly one item chosen;
        // notifyDataSetChanged redraws the grid so the mark moves.
        for (ItemTheme itemTheme : arrTheme) {
            itemTheme.setChoose(false);
        }

        arrTheme.get(position).setChoose(true);
        adapterTheme.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the gallery request is stored; a cancel leaves any earlier
        // URI in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                SharedPreferences.Editor editor = preferences.edit();
                // getDataString stores the picked content URI as text under key_uri_photo.
                editor.putString("key_uri_photo", data.getDataString());
                editor.apply();
            }
        }
    }
}
