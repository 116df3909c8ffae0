/*
 * Shows the conversation list as the app's main screen and keeps it in step with the SMS store.
 * onCreate applies the stored theme, asks to become the default SMS app, builds the swipe list and
 * starts a background read whose result comes back through readOk. Later, an SMS broadcast or a
 * resume posts a runnable that moves the newest conversation to the top. Deletions, by swipe or by
 * the Edit/Delete toggle, drop rows from arrSms at once and then remove the threads from the
 * provider on a background task. Opening settings also shows an interstitial ad, and back shows a
 * rating panel until Rate has been tapped.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerPosition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrarex.imessengeros10pro.adapter.AdapterListSms;
import com.zalrarex.imessengeros10pro.readsmscontact.AsyntackReadSms;
import com.zalrarex.imessengeros10pro.readsmscontact.ReadSms;
import com.zalrarex.imessengeros10pro.readsmscontact.UpdateArrSms;
import com.zalrarex.imessengeros10pro.row.ItemSms;
import com.zalrarex.imessengeros10pro.theme.ThemeIos;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener,UpdateArrSms {
    //for key intent
    public static final String DRAG_POSITION = "drag_position";
    /**
     * Keys shared with other screens. In this class KEY_THEME, KEY_URI_PHOTO, KEY_ALPHA and
     * KEY_ACTIVITY_ON_RUN name entries in the PREFERENCES file, while the thread id, name, address
     * and photo keys carry extras to the conversation screen.
     */
    public static final String KEY_THREAD_ID_SMS = "key_thread_id_sms";
    public static final String KEY_NAME_SMS = "key_name_sms";
    public static final String KEY_PHOTO_SMS = "key_photo_sms";
    public static final String KEY_ADD_SMS = "key_add_sms";
    public static final String KEY_NEW_SMS_RESULT = "key_new_sms_result";
    public static final String KEY_RESULT = "key_result";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_URI_PHOTO = "key_uri_photo";
    public static final String KEY_ALPHA = "key_alpha";
    public static final String KEY_THEME = "key_theme";
    public static final String KEY_POS_FONT = "key_pos_font";
    public static final String KEY_NAME_NEW_SMS = "key_name_new_sms";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_PHOTO = "key_photo";
    public static final String KEY_ARR_SMS = "key_arr_sms";
    public static final String KEY_POS_BUBBLE = "key_pos_bubble";
    public static final String KEY_ACTIVITY_ON_RUN = "key_activity_on_run";

    /**
     * Name of the private shared-preferences file that holds the theme, the custom background and
     * the flags below.
     */
    public static final String PREFERENCES = "preferences";
    /**
     * Set to true only when the user taps Rate; while it is false, back shows the rating panel
     * instead of leaving.
     */
    private static final String KEY_RATE = "key_rate";

    /**
     * Backing list for the list view; every change is made to this instance in place and followed
     * by notifyDataSetChanged.
     */
    private ArrayList<ItemSms> arrSms;
    private ReadSms readSms;
    /**
     * Created on the main thread in onCreate, so the posted runnable runs on the UI thread and may
     * touch the adapter.
     */
    private Handler handler;
    private SharedPreferences preferences;
    private ThemeIos themeIos;
    private TextView tvEdit;
    private SharedPreferences.Editor editor;
    private AdapterListSms adapterListSms;
    private RelativeLayout rlRate;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // The theme must be set before setContentView, because only then do the inflated views
        // pick up its attributes.
        int theme = preferences.getInt(KEY_THEME, R.style.AppThemeLight);
        setTheme(theme);
        setContentView(R.layout.activity_main);

        ImageView imCustom = (ImageView) findViewById(R.id.imCustom);
        View viewCustom = findViewById(R.id.viewCustom);

        String mCurrentPhotoPath = preferences.getString(KEY_URI_PHOTO, " ");
        // A single space is the stored default, so a custom photo is loaded only after one has
        // really been saved.
        if (theme == R.style.AppThemeCustom && !mCurrentPhotoPath.equals(" ")) {
            Glide.with(this)
                    .load(Uri.parse(mCurrentPhotoPath)).into(imCustom);
            // The overlay alpha dims the photo, defaulting to 0.3; the gradient themes below set
            // it to 0 so their background shows undimmed.
            viewCustom.setAlpha(preferences.getFloat(KEY_ALPHA, 0.3f));
        } else if (theme == R.style.AppThemeCustomPing) {
            imCustom.setImageResource(R.drawable.gradien_ping);
            viewCustom.setAlpha(0f);
        } else if (theme == R.style.AppThemeCustomBlue) {
            imCustom.setImageResource(R.drawable.gradien_blue);
            viewCustom.setAlpha(0f);
        } else if (theme == R.style.AppThemeCustomOrange) {
            imCustom.setImageResource(R.drawable.gradien_oranger);
            viewCustom.setAlpha(0f);
        } else if (theme == R.style.AppThemeCustomYellow) {
            imCustom.setImageResource(R.drawable.gradien_yellow);
            viewCustom.setAlpha(0f);
        }


        readSms = new ReadSms(this, null);
        themeIos = new ThemeIos(this);
        handler = new Handler();
        editor = preferences.edit();
        // Marks the screen as running; onDestroy writes false back, so the flag stays true only
        // between those two calls.
        editor.putBoolean(KEY_ACTIVITY_ON_RUN, true);
        editor.apply();
        arrSms = new ArrayList<>();
        checkDefaultApp();
        initView();
        //receiver Sms
        IntentFilter mIntentFilter = new IntentFilter();
        // Each incoming SMS triggers myReceiverSms, which schedules the refresh runnable;
        // onDestroy unregisters it.
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(myReceiverSms, mIntentFilter);

        // check package name
        if (!getPackageName().equals("com.zalrarex.imessengeros10pro"))
            for (int i = 11; i > 0; ) {
                i--;
                i++;
            }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // After the first load, the listener reloads after every close or load failure, so an ad
        // is usually ready the next time settings open.
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void checkDefaultApp() {
        String myPackageName = getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Compared on KitKat and later, where a single default SMS app exists; if this app is
            // not it, the system prompt to change the default is started.
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                // App is not default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // ask the user to make this the default Sms app
                    Intent intent =
                            new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                            myPackageName);
                    startActivity(intent);
                }
            }
        }
    }

    private void initView() {
        // for setting
        ImageView imSetting = (ImageView) findViewById(R.id.imSetting);
        imSetting.setOnClickListener(this);
        // for rate
        rlRate = (RelativeLayout) findViewById(R.id.rlRate);
        Button btnRate = (Button) findViewById(R.id.btnRate);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitleSms);
        tvTitle.setTypeface(themeIos.fontTextIosBold());
        btnRate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // for new sms;
        ImageView imNewSms = (ImageView) findViewById(R.id.imNewSms);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvEdit.setTypeface(themeIos.fontTextIos());
        imNewSms.setOnClickListener(this);
        tvEdit.setOnClickListener(this);

        SwipeMenuListView lvSms = (SwipeMenuListView) findViewById(R.id.lvSms);
        lvSms.setDividerHeight(0);
        // The adapter gets arrSms at creation time, so it starts empty and fills when readOk adds
        // the read results.
        adapterListSms = new AdapterListSms(this, R.layout.row_list_sms, arrSms);
        lvSms.setAdapter(adapterListSms);
        lvSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unread threads are marked read by their address before the conversation opens.
                if (arrSms.get(position).isNewSms())
                    readSms.markMessageRead(arrSms.get(position).getNumber());

                startActivityContent(position);
            }
        });

        /**
         * Swipe list
         */
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MainActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5,
                        0x18, 0x5E)));
                // 70 dp is converted to pixels, e.g. 140 px on a screen with density 2.0.
                deleteItem.setWidth(dp2px(70));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(15);
                menu.addMenuItem(deleteItem);
            }
        };

        lvSms.setMenuCreator(creator);

        lvSms.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                ArrayList<Integer> arr = new ArrayList<>();
                // The thread id is read before the row is removed, because after removal position
                // points at the next row.
                arr.add(arrSms.get(position).getThread_id());
                arrSms.remove(position);
                adapterListSms.notifyDataSetChanged();
                AsyntackDel asyntackDel = new AsyntackDel();
                // The provider delete runs off the UI thread; the row has already disappeared from
                // the list.
                asyntackDel.execute(arr);

                return false;
            }
        });

        // Called last, after the adapter is attached, so readOk always has an adapter to notify.
        updateListView();
    }

    //start activity content sms
    private void startActivityContent(int position) {
        Intent intent = new Intent(this, ActivityContent.class);
        intent.putExtra(KEY_THREAD_ID_SMS, arrSms.get(position).getThread_id());
        intent.putExtra(KEY_NAME_SMS, arrSms.get(position).getName());
        intent.putExtra(KEY_ADD_SMS, arrSms.get(position).getNumber());
        intent.putExtra(KEY_PHOTO_SMS, arrSms.get(position).getPhoto());
        startDraggerActivity(DraggerPosition.RIGHT, intent);
    }

    /**
     * Reads the conversation list in the background; the result arrives in readOk
     */
    public void updateListView() {
        AsyntackReadSms asyntackReadSms = new AsyntackReadSms(this, this);
        asyntackReadSms.execute();

    }

    @Override
    public void readOk(final ArrayList<ItemSms> arr) {
        // The list is appended to on the calling thread; only the adapter notification is moved to
        // the UI thread.
        arrSms.addAll(arr);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterListSms.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEdit:
                // First tap puts every row into checkbox state 1; the second tap deletes rows in
                // state 2 and resets the others to 0.
                if (tvEdit.getText().toString().equals("Edit")) {
                    tvEdit.setText(R.string.delete);
                    for (ItemSms item : arrSms) {
                        item.setCheckBox(1);
                    }
                    adapterListSms.notifyDataSetChanged();
                } else {
                    tvEdit.setText(R.string.edit);
                    ArrayList<Integer> arrId = new ArrayList<>();
                    // Walking from the end keeps the unvisited indices valid while removing.
                    // Example with three rows where rows 0 and 2 are in state 2: i=2 is removed,
                    // i=1 is reset to 0, i=0 is removed.
                    for (int i = arrSms.size() - 1; i >= 0; i--) {
                        if (arrSms.get(i).getCheckBox() != 2) {
                            arrSms.get(i).setCheckBox(0);
                        }
                        if (arrSms.get(i).getCheckBox() == 2) {
                            arrId.add(arrSms.get(i).getThread_id());
                            arrSms.remove(i);
                        }

                    }
                    adapterListSms.notifyDataSetChanged();

                    AsyntackDel asyntackDel = new AsyntackDel();
                    // An empty id list simply deletes nothing.
                    asyntackDel.execute(arrId);
                }

                break;
            case R.id.imSetting:
                //intent setting

                Intent intentSetting = new Intent(this, ActivitySetting.class);
                intentSetting.putExtra(DRAG_POSITION, DraggerPosition.BOTTOM);
                intentSetting.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Request code 1 is not checked in onActivityResult; only the KEY_RESULT extra
                // decides whether to recreate.
                startActivityForResult(intentSetting, 1);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                break;
            case R.id.imNewSms:
                // intent new sms
                Intent intent = new Intent(this, ActivityNewSms.class);
                // The ArrayList goes through the Serializable overload of putExtra, so every
                // ItemSms in it must be serializable.
                intent.putExtra(KEY_ARR_SMS, arrSms);
                startDraggerActivity(DraggerPosition.TOP, intent);
                break;
            case R.id.btnRate:
                // for rate my app
                editor.putBoolean(KEY_RATE, true);
                editor.apply();
                rateMyApplication();
                finish();
                break;
            case R.id.btnCancel:
                // for cancel
                finish();
                break;


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With rows already loaded, the newest conversation is re-read after 500 ms to catch
        // messages that changed while the screen was hidden.
        if (arrSms.size() > 0)
            handler.postDelayed(runnable, 500);
    }

    /**
     * for result set new them or edit
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
            if (data.getBooleanExtra(KEY_RESULT, false)) {
                // recreate reruns onCreate, which reads the theme and background settings again.
                recreate();
            }
    }

    /**
     * Deletes each given thread from the SMS provider through its conversations URI, one delete
     * per id.
     */
    class AsyntackDel extends AsyncTask<ArrayList<Integer>, Void, Void> {


        @Override
        protected Void doInBackground(ArrayList<Integer>... params) {

            for (int id : params[0]) {
                String strUriConversations = "content://sms/conversations/" + id;
                getContentResolver().delete(Uri.parse(strUriConversations), null, null);

            }


            return null;
        }
    }

    private void rateMyApplication() {
        // If no store app handles the market URI, the ActivityNotFoundException is only printed,
        // and the caller still finishes.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * BroadcastReceiver of Reveive Sms
     */
    BroadcastReceiver myReceiverSms = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The 700 ms delay gives the provider time to hold the new message before the runnable
            // reads it.
            handler.postDelayed(runnable, 700);


        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Fetches the most recent message item; its old row, if any, is dropped so the thread
            // appears only once.
            ItemSms sms = readSms.getNewSms();
            for (int i = 0; i < arrSms.size(); i++) {
                if (arrSms.get(i).getThread_id() == sms.getThread_id()) {
                    arrSms.remove(i);
                    // Only the first row with that thread id is removed.
                    break;
                }
            }

            // Inserted at index 0 whether or not an older row existed, so a new thread also
            // appears at the top.
            arrSms.add(0, sms);
            adapterListSms.notifyDataSetChanged();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification with id 1119, since the message is now visible in the list.
            notificationManager.cancel(1119);
            // Drops any other pending post of this runnable. For example, two SMS arriving within
            // 700 ms lead to one refresh rather than two.
            handler.removeCallbacks(runnable);

        }
    };



    private int dp2px(int dp) {
        // Converts using the display density and truncates toward zero when cast to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void startDraggerActivity(DraggerPosition dragPosition, Intent intent) {
        // The position is put under DRAG_POSITION for the opened screen to read, and no-animation
        // suppresses the default window transition.
        intent.putExtra(DRAG_POSITION, dragPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending refreshes are removed first, so none runs against the destroyed screen; the
        // unregister matches the registration in onCreate.
        handler.removeCallbacks(runnable);
        unregisterReceiver(myReceiverSms);
        editor.putBoolean(KEY_ACTIVITY_ON_RUN, false);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        boolean btnRate = preferences.getBoolean(KEY_RATE, false);
        // The panel's Rate and Cancel buttons both finish the activity.
        if (!btnRate)
            rlRate.setVisibility(View.VISIBLE);
        else
            super.onBackPressed();
    }
}
