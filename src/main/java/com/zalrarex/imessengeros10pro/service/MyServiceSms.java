/*
 * Shows an incoming SMS as an overlay at the top of the screen and as a status-bar notification,
 * and lets the user reply from the overlay. onStartCommand looks up the sender, posts the
 * notification, and adds the overlay only when the shared "key_activity_on_run" flag is false,
 * then sets it true; close() stores false again and stops the service. Tapping the overlay opens a
 * reply box, and sending goes through SmsManager. The sent-status broadcast, matched by a
 * per-instance token, then records the reply or shows a failure toast before the service closes.
 */
package com.zalrarex.imessengeros10pro.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.imessengeros10pro.MainActivity;
import com.zalrarex.imessengeros10pro.R;
import com.zalrarex.imessengeros10pro.readsmscontact.ReadSms;
import com.zalrarex.imessengeros10pro.theme.ThemeIos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class MyServiceSms extends Service implements View.OnClickListener {

    private WindowManager manager;
    private View mView;
    private WindowManager.LayoutParams params;
    private SharedPreferences preferences;
    private Handler handler;
    private NotificationManager mNotificationManager;
    private TextView tvTitle, tvContent;
    private ImageView imResent;
    private RelativeLayout rlResent;
    private EditText edtResent;
    /**
     * Serves both as the broadcast action and as the extra key that carries sendToken.
     */
    private static final String KEY_SEND_OK = "key_send_ok_service";
    /**
     * address is set only by onStartCommand and content only by the send button; the sent-status
     * receiver writes both into the sent box.
     */
    private String address, content;
    /**
     * Random for each service instance; a sent-status broadcast is acted on only when its extra
     * equals this value.
     */
    private String sendToken;
    public MyServiceSms() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The overlay view is inflated once per service instance and reused; onStartCommand adds
        // it to the window manager and the dismiss paths remove it.
        mView = ((LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_expandable, null);
        mView.setOnClickListener(this);
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_SYSTEM_ERROR puts the view in a system-level window drawn above other apps, which
        // requires the overlay-window permission.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // collapsed overlay: not focusable, lets touches outside pass through
        params.flags = 1000;

        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        initView();
        sendToken = UUID.randomUUID().toString();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(KEY_SEND_OK);
        // Stays registered for the whole service lifetime and is unregistered in onDestroy.
        registerReceiver(broadcastReceiver, mIntentFilter);
        handler = new Handler();
    }

    /**
     * Looks up the overlay's child views once and routes the close icon and send label to onClick;
     * the overlay itself is wired in onCreate.
     */
    private void initView() {
        ThemeIos themeIos = new ThemeIos(MyServiceSms.this);
        ImageView imClose = (ImageView) mView.findViewById(R.id.imClose);
        imClose.setOnClickListener(this);
        imResent = (ImageView) mView.findViewById(R.id.imReSent);
        tvTitle = (TextView) mView.findViewById(R.id.tvTitleResent);
        tvContent = (TextView) mView.findViewById(R.id.tvContentResent);
        rlResent = (RelativeLayout) mView.findViewById(R.id.rlResent);
        edtResent = (EditText) mView.findViewById(R.id.edtResent);
        TextView tvResent = (TextView) mView.findViewById(R.id.tvSendResent);
        tvResent.setOnClickListener(this);
        tvResent.setTypeface(themeIos.fontTextIos());
        tvTitle.setTypeface(themeIos.fontTextIosBold());
        tvContent.setTypeface(themeIos.fontTextIos());
        edtResent.setTypeface(themeIos.fontTextIos());
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, in which case nothing is shown.
        if(intent!=null){
            String name ="";
            String address = intent.getStringExtra("key_add");
            String content = intent.getStringExtra("key_content");
            // If PhoneLookup returns no row, name stays empty, photo stays null and no
            // notification is posted.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
            Cursor c = getContentResolver().query(lookupUri, projection, null, null, null);
            String photo = null;
            if(c.moveToFirst()){
                name = c.getString(0);
                photo = c.getString(1);
                initNoti(name, content, photo);
            }
            c.close();
            preferences = getSharedPreferences("preferences", MODE_PRIVATE);
            // Defaults to true, so the overlay stays hidden until false has been stored for this
            // key, as close() does.
            boolean activityOnRunning = preferences.getBoolean("key_activity_on_run", true);
            if(!activityOnRunning){
                // Only this branch sets the address field that the reply and the mark-read call
                // use.
                this.address = address;
                // With no matching contact the title falls back to the number, so an unknown
                // sender shows its address.
                if(!name.isEmpty()){
                    tvTitle.setText(name);
                }else {
                    tvTitle.setText(address);
                }
                tvContent.setText(content);
                if (photo!=null){
                    imResent.setImageURI(Uri.parse(photo));
                }else {
                    imResent.setImageResource(R.drawable.no_contact);
                }
                manager.addView(mView, params);
                SharedPreferences.Editor editor = preferences.edit();
                // Storing true means a second SMS arriving while the overlay is attached skips
                // addView instead of adding mView twice.
                editor.putBoolean("key_activity_on_run", true);
                editor.apply();
                // Auto-dismisses after 10 seconds unless a tap on the overlay cancels it first.
                handler.postDelayed(runnable, 10000);
            }
        }
        return START_STICKY;
    }

    /**
     * Builds an inbox-style notification with the contact photo as large icon, falling back to the
     * no_contact drawable when the photo is null or cannot be read.
     */
    private void initNoti(String title, String content, String photo){
        Bitmap bitmap;
        if(photo!=null){
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(photo));
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_contact);
            }
        }else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_contact);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.message)
                .setLargeIcon(bitmap)
                .setContentText(content);
        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        inboxStyle.addLine(content);
        mBuilder.setStyle(inboxStyle);
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity with extras flagging a new SMS and naming
        // the sender.
        resultIntent.putExtra("key_new_sms_result", true);
        resultIntent.putExtra("key_name_new_sms", title);
        // Request code 0 with FLAG_UPDATE_CURRENT means later notifications reuse the existing
        // PendingIntent with this sender's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 1119, each new message replaces the previous notification, and onClick
        // cancels by the same id.
        mNotificationManager.notify(1119, mBuilder.build());
    }
    /**
     * Timeout path: removes the overlay and stops the service; removeCallbacks drops any other
     * pending run of this runnable.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            manager.removeView(mView);
            close();
            handler.removeCallbacks(this);
        }
    };

    /**
     * Handles three sources: a tap on the overlay toggles the reply area, the send label sends,
     * and the close icon dismisses.
     */
    @Override
    public void onClick(View v) {
        if(v==mView){
            if(rlResent.getVisibility() == View.GONE){
                // Expanding cancels the 10-second auto-dismiss, so the overlay stays until the
                // user sends or closes.
                handler.removeCallbacks(runnable);
                rlResent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.expandable_show));
                rlResent.setVisibility(View.VISIBLE);
                // Focus and the soft keyboard are requested 300 ms after the reply area is made
                // visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edtResent.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtResent, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);

                // Replaces the collapsed flags with FLAG_WATCH_OUTSIDE_TOUCH and
                // FLAG_KEEP_SCREEN_ON, so the window can take focus for the EditText and keeps the
                // screen on while expanded.
                params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                manager.updateViewLayout(mView, params);

                try {
                    // mNotificationManager is still null when no contact matched and no
                    // notification was posted; the catch covers that case.
                    mNotificationManager.cancel(1119);
                }catch (NullPointerException ignore){

                }
            }else {
                rlResent.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                rlResent.setVisibility(View.GONE);
                // Collapsing restores the collapsed flags but does not re-post the auto-dismiss
                // runnable.
                params.flags = 1000;
                manager.updateViewLayout(mView, params);
            }
            ReadSms readSms = new ReadSms(this, null);
            // Runs on every tap of the overlay, whether it expands or collapses, passing the
            // sender address to ReadSms.markMessageRead.
            readSms.markMessageRead(address);
        }else {
            switch (v.getId()){
                case R.id.tvSendResent:
                    content = edtResent.getText().toString();
                    // Empty text sends nothing and leaves the overlay up; otherwise the overlay is
                    // removed now, and close() waits for the sent-status broadcast.
                    if(!content.isEmpty()){
                        sendSms(content, address);
                        manager.removeView(mView);
                    }
                    break;
                case R.id.imClose:
                    manager.removeView(mView);
                    close();
                    break;
            }
        }
    }
    /**
     * Stores false for key_activity_on_run so the next incoming SMS can show the overlay, then
     * stops the service; it relies on preferences having been assigned in onStartCommand.
     */
    private void close(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_activity_on_run", false);
        editor.apply();
        stopSelf();
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose token differs from this instance's are ignored.
            if(intent != null && sendToken != null && sendToken.equals(intent.getStringExtra(KEY_SEND_OK))){
                switch (getResultCode()){
                    case Activity.RESULT_OK:
                        ContentValues values = new ContentValues();
                        values.put("address", address);
                        values.put("body", content);
                        // On success the reply is written to the sent box with its address and
                        // body fields.
                        getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                        break;
                    default:
                        Toast.makeText(context, "Sent SMS fail...", Toast.LENGTH_LONG).show();
                        break;
                }
                // Runs after both success and failure, so the service stops once any result for
                // this token arrives.
                close();
            }
        }
    };
    /**
     * Sends content to phone with a sent-status PendingIntent that carries this instance's token
     * back to broadcastReceiver.
     */
    private void sendSms(String content, String phone){
        SmsManager smsMgr = SmsManager.getDefault();
        Intent sentIntent = new Intent(KEY_SEND_OK);
        // Restricting the intent to this package keeps the sent-status broadcast inside the app.
        sentIntent.setPackage(getPackageName());
        sentIntent.putExtra(KEY_SEND_OK, sendToken);
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // divideMessage decides whether the text fits one SMS for its encoding. Longer text is
        // split by SmsManager, and the one sent PendingIntent is listed for the parts.
        ArrayList<String> messageList = smsMgr.divideMessage(content);
        if(messageList.size() == 1){
            smsMgr.sendTextMessage(phone, null, content, sentPI, null);
        }else {
            ArrayList<PendingIntent> sendList = new ArrayList<>();
            // sendList holds only sentPI, so it is shorter than messageList whenever the text is
            // split into parts.
            sendList.add(sentPI);
            smsMgr.sendMultipartTextMessage(phone, null, messageList, sendList, null);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and drops any pending auto-dismiss, so it cannot run after the
        // service is destroyed.
        unregisterReceiver(broadcastReceiver);
        handler.removeCallbacks(runnable);
        super.onDestroy();

    }
}
