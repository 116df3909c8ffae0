/*
 * Shows one SMS conversation and lets the user send, delete, copy and paste messages. onCreate
 * applies the saved theme and reads the thread id, name, address and photo from the intent. It
 * then builds the views and starts an async read of the thread, whose result arrives in
 * readContentOk. arrContent is the one list shared by the adapter, the touch handlers, the click
 * handlers and the receiver. A single receiver handles incoming SMS from this address and the
 * result of the one send in flight, which flagSend, content and rowSend track. A swipe from the
 * right edge shifts the non-date rows by a margin, and a long press opens a delete and copy popup
 * at the finger.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;
import com.zalrarex.imessengeros10pro.adapter.AdapterListContent;
import com.zalrarex.imessengeros10pro.readsmscontact.AsynctackReadSmsById;
import com.zalrarex.imessengeros10pro.readsmscontact.ReadSms;
import com.zalrarex.imessengeros10pro.readsmscontact.ReadSmsContent;
import com.zalrarex.imessengeros10pro.row.RowContent;
import com.zalrarex.imessengeros10pro.theme.ThemeIos;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityContent extends Activity implements View.OnClickListener, ReadSmsContent{

    /**
     * add is the peer address, used to send, to match incoming messages and to mark them read.
     * content holds the text of the send in flight until its result broadcast writes it to the
     * sent box.
     */
    private String name, photo, add, content;
    /**
     * This is -1 when the intent lacks the extra, and it is passed unchanged to the async reader.
     */
    private int threadId;
    private ListView lvContent;

    // animation date and time
    private boolean flagChangeListView;
    private int posX; // axis x of finger

    //adapter list view
    private AdapterListContent adapterListContent;

    // arr store content new and me
    private ArrayList<RowContent> arrContent;

    // del and copy
    private LinearLayout layoutDelCopy;
    /**
     * posLongClick is the row that Delete and Copy act on. x and y are the last ACTION_DOWN point
     * and are used to place the popup.
     */
    private int posLongClick, x, y;

    // edt content from me
    private EditText edtContent;

    // send state sms
    private boolean flagSend = true;

    // row of the sms in flight, which its send result marks
    private RowContent rowSend;

    // handler
    private Handler handler;

    // theme
    private ThemeIos themeIos;

    // draggerView
    private DraggerView draggerView;

    // tvPaste
    private TextView tvPaste;

    // Clipboard
    private ClipboardManager clipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        int theme = preferences.getInt("key_theme", R.style.AppThemeLight);
        // The theme must be applied before setContentView inflates the layout.
        setTheme(theme);

        setContentView(R.layout.activity_content);

        // set background
        String uri = preferences.getString("key_uri_photo", " ");
        // The overlay stays hidden unless the custom theme has a saved photo; a single space is
        // the default that means none was saved.
        findViewById(R.id.viewCustom).setVisibility(View.GONE);
        if(theme == R.style.AppThemeCustom && !uri.equals(" ")){
            Glide.with(this).load(Uri.parse(uri)).into((ImageView) findViewById(R.id.imCustomContent));
            findViewById(R.id.viewCustom).setVisibility(View.VISIBLE);
            findViewById(R.id.viewCustom).setAlpha(preferences.getFloat("key_alpha", 0.3f));
        }else if(theme == R.style.AppThemeCustomPing){
            ((ImageView) findViewById(R.id.imCustomContent)).setImageResource(R.drawable.gradien_ping);
        }else if(theme == R.style.AppThemeCustomBlue){
            ((ImageView) findViewById(R.id.imCustomContent)).setImageResource(R.drawable.gradien_blue);
        }else if(theme == R.style.AppThemeCustomOrange){
            ((ImageView) findViewById(R.id.imCustomContent)).setImageResource(R.drawable.gradien_oranger);
        }else if(theme == R.style.AppThemeCustomYellow){
            ((ImageView) findViewById(R.id.imCustomContent)).setImageResource(R.drawable.gradien_yellow);
        }

        // dragger view, sliding disabled
        draggerView = (DraggerView) findViewById(R.id.dragger_view_content);
        draggerView.setSlideEnabled(false);
        // configIntents uses draggerView, so it must run after the assignment above.
        configIntents();

        // init theme
        themeIos = new ThemeIos(this);

        // get info contact from intent
        Intent intent = getIntent();
        if(intent!=null){
            // This defaults to -1 when the extra is missing.
            threadId = intent.getIntExtra("key_thread_id_sms", -1);
            name = intent.getStringExtra("key_name_sms");
            add = intent.getStringExtra("key_add_sms");
            photo = intent.getStringExtra("key_photo_sms");
        }

        //init arr new
        arrContent = new ArrayList<>();

        // init view
        initView();

        //init handler
        handler = new Handler();

        // listen for incoming sms and send results
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Through this filter, only broadcasters holding BROADCAST_SMS reach the receiver; the
        // send-result filter below requires SEND_SMS of its sender. One receiver object serves
        // both filters, and the single unregisterReceiver in onDestroy removes both.
        registerReceiver(myReceiverSms, mIntentFilter, android.Manifest.permission.BROADCAST_SMS, null);
        IntentFilter sendIntentFilter = new IntentFilter();
        sendIntentFilter.addAction("key_send_ok");
        registerReceiver(myReceiverSms, sendIntentFilter, android.Manifest.permission.SEND_SMS, null);

        // Clipboard
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void initView(){
        // layout del and copy
        layoutDelCopy = (LinearLayout) findViewById(R.id.llDelCopy);
        TextView tvDel = (TextView) findViewById(R.id.tvDel);
        TextView tvCopy = (TextView) findViewById(R.id.tvCopy);
        tvCopy.setTypeface(themeIos.fontTextIos());
        tvDel.setTypeface(themeIos.fontTextIos());
        tvDel.setOnClickListener(this);
        tvCopy.setOnClickListener(this);

        // tv paste
        tvPaste = (TextView) findViewById(R.id.tvPaste);
        tvPaste.setTypeface(themeIos.fontTextIos());
        tvPaste.setOnClickListener(this);

        // back button
        LinearLayout layout = (LinearLayout) findViewById(R.id.tvBack);
        layout.setOnClickListener(this);

        TextView tvType = (TextView) findViewById(R.id.tvMessage);
        tvType.setTypeface(themeIos.fontTextIos());

        // im title (no photo and photo)
        TextView tvNoPhoto = (TextView) findViewById(R.id.imTitleContentNoPhoto);
        tvNoPhoto.setTypeface(themeIos.fontTextIosBold());

        CircleImageView imPhoto = (CircleImageView) findViewById(R.id.imTitleContent);

        // tvName or add
        TextView tvTitle = (TextView) findViewById(R.id.tvTitleContent);
        tvTitle.setTypeface(themeIos.fontTextIosBold());

        if(name != null){
            tvTitle.setText(name);
        }
        else if(add != null) tvTitle.setText(add);
        else tvTitle.setText("No");

        // set photo avatar
        if(photo != null){
            imPhoto.setImageURI(Uri.parse(photo));
            imPhoto.setVisibility(View.VISIBLE);
            tvNoPhoto.setVisibility(View.GONE);
        }
        else{
            if(name!=null){
                tvNoPhoto.setText(name.substring(0, 1));
                tvNoPhoto.setVisibility(View.VISIBLE);
                imPhoto.setVisibility(View.GONE);
            }else if(add!=null){
                tvNoPhoto.setText(add.substring(0, 1));
                tvNoPhoto.setVisibility(View.VISIBLE);
                imPhoto.setVisibility(View.GONE);
            }else{
                tvNoPhoto.setText("No");
                tvNoPhoto.setVisibility(View.VISIBLE);
                imPhoto.setVisibility(View.GONE);
            }
        }

        // tv contact
        TextView tvContact = (TextView)findViewById(R.id.tvContactContent);
        tvContact.setTypeface(themeIos.fontTextIos());
        tvContact.setOnClickListener(this);

        // camera
        ImageView imCamera = (ImageView) findViewById(R.id.imCameraContent);
        imCamera.setOnClickListener(this);

        // set handler edt content
        edtContent = (EditText) findViewById(R.id.edtContentContent);
        edtContent.setTypeface(themeIos.fontTextIos());
        // Each text change scrolls to the last row, so the newest message stays in view while
        // typing.
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lvContent.setSelection(arrContent.size()-1);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // A long press shows Paste only when the clipboard's first item has text. Returning true
        // consumes the press, so the field's own long-press handling does not run.
        edtContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData primaryClip = clipboard.getPrimaryClip();
                if(primaryClip != null && primaryClip.getItemCount() > 0
                        && primaryClip.getItemAt(0).getText() != null){
                    tvPaste.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        //tv send
        TextView tvSend = (TextView) findViewById(R.id.tvSendContent);
        tvSend.setTypeface(themeIos.fontTextIos());
        tvSend.setOnClickListener(this);

        // listview
        lvContent = (ListView) findViewById(R.id.lvContentContent);
        adapterListContent = new AdapterListContent(this, R.layout.item_sms_me, arrContent);
        lvContent.setAdapter(adapterListContent);
        lvContent.setSelection(arrContent.size()-1);
        lvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getX();
                        y = (int) event.getY();
                        // Any new touch dismisses an open popup or Paste button.
                        if(layoutDelCopy.getVisibility()==View.VISIBLE) layoutDelCopy.setVisibility(View.GONE);
                        if(tvPaste.getVisibility()==View.VISIBLE) tvPaste.setVisibility(View.GONE);

                        // get position of finger
                        if(event.getX()>getResources().getDisplayMetrics().widthPixels*0.9){
                            posX = (int) event.getX();
                            flagChangeListView = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, every non-date row goes back to a zero margin.
                        if(flagChangeListView){
                            flagChangeListView = false;
                            for (RowContent rowContent : arrContent)
                            {
                                if(!rowContent.isDateChange()) rowContent.setMarginLayout(0);
                            }
                            adapterListContent.notifyDataSetChanged();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(flagChangeListView){
                            // The margin is half the leftward distance: starting at 1000 and
                            // moving to 900 gives 50. Rows update only while 0 < margin ≤
                            // text_date_move, so moving back right of the start or past the limit
                            // keeps the last margin.
                            int margin = (int)((posX- event.getX())/2);

                            // rule move date and time
                            if(margin<=getResources().getDimension(R.dimen.text_date_move) && margin>0){
                                for (RowContent rowContent : arrContent)
                                {
                                    if(!rowContent.isDateChange())
                                        rowContent.setMarginLayout(margin);
                                }
                                adapterListContent.notifyDataSetChanged();
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the ListView, so scrolling and item long
                // clicks still happen.
                return false;
            }
        });
        lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                posLongClick = position;
                // Date-change rows get no popup, although the long press is still consumed.
                if(!arrContent.get(position).isDateChange()){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.width_del_copy), (int)getResources().getDimension(R.dimen.height_del_copy));

                    // place the popup to the right or left of the touch point
                    if(x <= getResources().getDisplayMetrics().widthPixels/2)
                        params.setMargins(x, y-30,0, 0);
                    else
                        params.setMargins(x - (int)getResources().getDimension(R.dimen.width_del_copy), y-30,0, 0);

                    layoutDelCopy.setLayoutParams(params);
                    layoutDelCopy.setVisibility(View.VISIBLE);
                    layoutDelCopy.startAnimation(AnimationUtils.loadAnimation(ActivityContent.this, android.R.anim.fade_in));
                }
                return true;
            }
        });

        // read content
        AsynctackReadSmsById asynctackReadSmsById = new AsynctackReadSmsById(this, this);
        // The thread is read asynchronously, and its rows come back through readContentOk.
        asynctackReadSmsById.execute(threadId);
    }

    BroadcastReceiver myReceiverSms = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                if(intent.getAction().equals("key_send_ok")){
                    // This is cleared whatever the outcome, so a failed send does not block the
                    // next one.
                    flagSend = true;
                    if(getResultCode() == RESULT_OK){
                        ContentValues values = new ContentValues();
                        values.put("address", add);
                        values.put("body", content);
                        // The saved body is the content field, which must still hold the sent
                        // text; nothing assigns it between sendSms and this broadcast.
                        getContentResolver().insert(Uri.parse("content://sms/sent"), values);

                        // set state send
                        rowSend.setSendState(0);
                    }else{
                        rowSend.setSendState(2);
                    }
                    adapterListContent.notifyDataSetChanged();
                }else if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
                    SmsMessage[] msg;
                    Bundle bdl = intent.getExtras();
                    if(bdl!=null){
                        Object[] pdus = (Object[])bdl.get("pdus");
                        msg = new SmsMessage[pdus.length];
                        for (int i=0; i<msg.length; i++){
                            msg[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                            // Each PDU becomes its own row only when its sender matches add.
                            // PhoneNumberUtils.compare tolerates formatting differences between
                            // the two numbers.
                            if(PhoneNumberUtils.compare(msg[i].getOriginatingAddress(), add)){
                                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // A matching part cancels notification 1119, is appended, scrolls
                                // the list to its end and schedules a read mark 600 ms later.
                                nm.cancel(1119);
                                arrContent.add(new RowContent(0, msg[i].getMessageBody(), msg[i].getTimestampMillis(), false, 0, 0, false));
                                adapterListContent.notifyDataSetChanged();
                                lvContent.setSelection(arrContent.size());

                                // set seen
                                handler.postDelayed(runnable, 600);
                            }
                        }
                    }
                }
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ReadSms readSms = new ReadSms(ActivityContent.this, null);
            readSms.markMessageRead(add);
            // Removing its own callbacks drops any further queued posts, so several parts arriving
            // within the delay are marked read once.
            handler.removeCallbacks(this);
        }
    };

    @Override
    public void readContentOk(ArrayList<RowContent> arrContent) {
        // The reader's list is copied before reversing, so the caller's list is not reordered. The
        // rows are appended to the shared list and the view scrolls to the last one.
        ArrayList<RowContent> rowContents = new ArrayList<>(arrContent);
        Collections.reverse(rowContents);
        this.arrContent.addAll(rowContents);
        adapterListContent.notifyDataSetChanged();
        lvContent.setSelection(this.arrContent.size()-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.tvContactContent:
                // open contact details
                Intent intent = new Intent(this, ActivityContact.class);
                intent.putExtra("key_name", name);
                intent.putExtra("key_photo", photo);
                intent.putExtra("key_phone", add);
                intent.putExtra("drag_position", DraggerPosition.RIGHT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

                break;
            case R.id.imCameraContent:
                // The capture intent only finds the default camera app, which is then launched as
                // a plain launcher activity, so no photo returns here. If nothing resolves, the
                // null ResolveInfo throws and the error is only logged.
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try
                {
                    ResolveInfo mInfo = getPackageManager().resolveActivity(i,0);
                    Intent cameraIntent=new Intent();
                    cameraIntent.setComponent(new ComponentName(mInfo.activityInfo.packageName, mInfo.activityInfo.name));
                    cameraIntent.setAction("android.intent.action.MAIN");
                    cameraIntent.addCategory("android.intent.category.LAUNCHER");
                    startActivity(cameraIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.tvSendContent:
                // get content edt and call method send; content keeps the text in flight until its result
                String typed = edtContent.getText().toString();
                // Nothing is sent for empty text, while a send is pending, or without an address.
                // The field is cleared only after sending starts.
                if(!typed.isEmpty() && flagSend && add!=null){
                    content = typed;
                    sendSms();
                    edtContent.setText("");
                }
                break;
            case R.id.tvDel:
                //delete sms on phone
                String uri = "content://sms/"+arrContent.get(posLongClick).getId();
                getContentResolver().delete(Uri.parse(uri), null, null);
                layoutDelCopy.setVisibility(View.GONE);
                arrContent.remove(posLongClick);
                adapterListContent.notifyDataSetChanged();
                break;
            case R.id.tvCopy:
                layoutDelCopy.setVisibility(View.GONE);
                ClipData clip = ClipData.newPlainText("copied", arrContent.get(posLongClick).getBody());
                clipboard.setPrimaryClip(clip);
                break;
            case R.id.tvPaste:
                tvPaste.setVisibility(View.GONE);
                // This local variable shadows the field, so pasting never touches the text of a
                // send in flight. The clip goes in at the selection end: "abcd" with selection end
                // 2 and clip "XY" becomes "abXYcd", with the cursor at 4.
                String content = edtContent.getText().toString();
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                String copy = item.getText().toString();
                int sel = edtContent.getSelectionEnd();
                String text = content.substring(0, sel) + copy+ content.substring(sel);
                edtContent.setText(text);
                edtContent.setSelection(copy.length()+sel);
                break;
        }
    }

    private void sendSms(){
        // send Sms and update adapter listview
        flagSend = false;
        SmsManager smsMgr = SmsManager.getDefault();
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("key_send_ok"),
                0);
        // divideMessage splits text longer than one SMS. A single part goes through
        // sendTextMessage; otherwise all parts are sent with a one-entry sent list.
        ArrayList<String> messageList = smsMgr.divideMessage(content);
        if(messageList.size() == 1){
            smsMgr.sendTextMessage(add, null, content, sentPI, null);
        }else{
            ArrayList<PendingIntent> sendList = new ArrayList<>();
            sendList.add(sentPI);
            smsMgr.sendMultipartTextMessage(add, null, messageList, sendList, null);
        }
        // The row is shown at once with state 1 and kept in rowSend, so the result broadcast can
        // update it.
        rowSend = new RowContent(0, content, System.currentTimeMillis(), true, 1, 0, false);
        arrContent.add(rowSend);
        adapterListContent.notifyDataSetChanged();
        lvContent.setSelection(arrContent.size()-1);
    }

    private void configIntents(){
        // The drag direction comes from the caller's drag_position extra.
        draggerView.setDraggerPosition((DraggerPosition) getIntent().getSerializableExtra("drag_position"));
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0,0);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the dragger, which closes the activity.
        draggerView.closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending read marks are dropped and both receiver filters are removed, so neither calls
        // into the destroyed activity.
        handler.removeCallbacks(runnable);
        unregisterReceiver(myReceiverSms);
    }
}
