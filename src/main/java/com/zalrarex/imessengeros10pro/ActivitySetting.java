/*
 * Shows the settings screen inside a draggable panel whose drag position comes from the launching
 * intent, and runs two ads: an interstitial kept loaded in the background and a muted native
 * express ad that is revealed once it loads. onCreate must call setContentView before
 * configIntents and initView, because both look up views in that layout. Tapping the theme row
 * opens the theme screen and, if an interstitial is ready, shows it. The info row opens a web page
 * in an outside app. Back returns RESULT_OK with a boolean extra to the caller and finishes.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.zalrarex.imessengeros10pro.theme.TextViewIOS;

/**
 * setting activity
 */

public class ActivitySetting extends Activity implements View.OnClickListener {
    /**
     * The listener below reloads this ad after each close or failed load, so the theme row usually
     * finds one ready.
     */
    private InterstitialAd mInterstitialAd;

    private NativeExpressAdView mAdsNativeExpressAdView;

    private VideoController mVideoController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // config intent animation of activity
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        configIntents();
        initView();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Starting a new load right after a close lets the next theme tap show an ad
                // without waiting.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load also starts a new request, so loading continues until one
                // succeeds.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        mAdsNativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adsNativeExpressAdView);
        // The controller handles the video part of the native ad; its end callback only calls the
        // default.
        mVideoController = mAdsNativeExpressAdView.getVideoController();

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdsNativeExpressAdView.loadAd(adRequest);

        // Set the ad options object.
        mAdsNativeExpressAdView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());

        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // show the native ad once it has loaded
        mAdsNativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view is shown only here, so if no ad loads it keeps the visibility given by
                // the layout.
                mAdsNativeExpressAdView.setVisibility(View.VISIBLE);
            }
        });
    }


    private void initView() {
        TextViewIOS tvTheme = (TextViewIOS) findViewById(R.id.tvTheme);
        TextViewIOS tvBubble = (TextViewIOS) findViewById(R.id.tvBubble);
        TextViewIOS tvFont = (TextViewIOS) findViewById(R.id.tvFont);
        TextViewIOS tvSound = (TextViewIOS) findViewById(R.id.tvSound);

        tvBubble.setOnClickListener(this);
        tvTheme.setOnClickListener(this);
        tvFont.setOnClickListener(this);
        tvSound.setOnClickListener(this);
        // onClick chooses what each tap does by checking the view id.
        findViewById(R.id.tv_info).setOnClickListener(this);
    }

    private void configIntents() {
        DraggerView draggerView = (DraggerView) findViewById(R.id.dragger_view_setting);
        // The extra is cast to DraggerPosition, so the launching activity must put one under this
        // key; it sets the panel's drag position.
        draggerView.setDraggerPosition((DraggerPosition) getIntent().getSerializableExtra("drag_position"));
    }

    /***
     * config animation of activity
     */
    @Override
    protected void onPause() {
        // Passing zero for both animations turns off the transition as this screen leaves,
        // matching the call in onCreate.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /***
     * onClick items
     */
    @Override
    public void onClick( final View v) {
        switch (v.getId()) {
            case R.id.tvTheme:

                final Intent intentTheme = new Intent(ActivitySetting.this, ActivityTheme.class);
                // The theme screen is started before the interstitial check, so it opens whether
                // or not an ad is ready.
                startActivity(intentTheme);

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                break;

            case R.id.tv_info:

                privacyPolicy("https://privacy-policy.example");
                break;
        }

    }



    private void privacyPolicy(String url) {
        // The ACTION_VIEW intent lets the system choose an app for the address, and startActivity
        // throws ActivityNotFoundException if no app can handle it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /***
     * when back pressed, send result OK.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The caller reads key_result as true from the returned intent; finish is called after
        // setResult so the result goes back as this screen closes.
        returnIntent.putExtra("key_result", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
