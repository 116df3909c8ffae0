/*
 * Screen for writing a new SMS. It turns the typed recipient field into phone numbers, loads the
 * history of a single recipient's conversation, sends the typed text to each recipient in turn,
 * and shows incoming texts from that one recipient as they arrive. Contacts arrive asynchronously
 * in readContactOk and history in readContentOk. Sending is a chain: the Send click sends to
 * numberSend index 0, and each successful sent broadcast sends to the next index held in pos.
 * numberSend is rebuilt only when the address field loses focus, so that must happen before Send
 * has recipients.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;
import com.zalrarex.imessengeros10pro.adapter.AdapterContact;
import com.zalrarex.imessengeros10pro.adapter.AdapterListContent;
import com.zalrarex.imessengeros10pro.readsmscontact.AsynctackReadSmsById;
import com.zalrarex.imessengeros10pro.readsmscontact.AsyntackReadContact;
import com.zalrarex.imessengeros10pro.readsmscontact.ContactReadOk;
import com.zalrarex.imessengeros10pro.readsmscontact.ReadSms;
import com.zalrarex.imessengeros10pro.readsmscontact.ReadSmsContent;
import com.zalrarex.imessengeros10pro.row.ItemContact;
import com.zalrarex.imessengeros10pro.row.ItemSms;
import com.zalrarex.imessengeros10pro.row.RowContent;
import com.zalrarex.imessengeros10pro.theme.ThemeIos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ActivityNewSms extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener , ContactReadOk , ReadSmsContent{
    /**
     * Action of the sent-status PendingIntent built in sendSms; the receiver matches on it to
     * update the last row.
     */
    public static final String KEY_SEND_OK = "key_send_ok";
    private ThemeIos themeIos;
    private EditText edtAddress , edtContent;
    /**
     * Conversation summaries passed in by the caller; updateListView searches them by number or
     * name to find a thread id.
     */
    private ArrayList<ItemSms> arrSms;
    private ArrayList<ItemContact> arrContact;
    /**
     * Mirrors the adapter's current filtered subset, so onItemClick positions index into this
     * list, not into arrContact.
     */
    private ArrayList<ItemContact> arrFilter;
    private AdapterContact adapterContact;
    private ListView lvContact;
    private ListView lvContent;
    /**
     * Rows backing lvContent; the receiver always updates the send state of the last row,
     * whichever message it belongs to.
     */
    private ArrayList<RowContent> arrContent;
    private AdapterListContent adapterListContent;
    private DraggerView draggerView;
    /**
     * Start x of a swipe that began near the right edge; only meaningful while flagChangeListView
     * is true.
     */
    private int posX;
    private boolean flagChangeListView;
    /**
     * Recipient numbers in the order typed, duplicates kept; pos is the index sendSms uses next
     * and content the text kept for the chained sends.
     */
    private ArrayList<String> numberSend;
    private int pos;
    private String content;
    private Handler handler;

    /**
     * One receiver is registered twice in onCreate, once for the sent-status action and once for
     * incoming SMS.
     */
    BroadcastReceiver myReceiverSms = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null && intent.getAction().equals(KEY_SEND_OK)){
                // getResultCode carries the outcome SmsManager reported for the send; anything
                // other than RESULT_OK marks the last row with state 2.
                switch (getResultCode()){
                    case RESULT_OK:

                        // sendSms has already advanced pos, so this tests whether a recipient
                        // remains. With two recipients: Send uses index 0 and pos becomes 1; the
                        // first OK sends to index 1 and pos becomes 2; the second OK stops the
                        // chain.
                        if (pos < numberSend.size()){
                            sendSms(content);
                        }
                        arrContent.get(arrContent.size()-1).setSendState(0);
                        adapterListContent.notifyDataSetChanged();

                        break;


                    default:
                        arrContent.get(arrContent.size()-1).setSendState(2);
                        adapterListContent.notifyDataSetChanged();
                        break;
                }
            }
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs = null;

                String body = "";
                if (bundle != null) {
                    //---retrieve the SMS message received---
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {

                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String str = msgs[i].getOriginatingAddress();
                        body = msgs[i].getDisplayMessageBody();

                        // Live display applies only to a one-recipient conversation;
                        // PhoneNumberUtils.compare matches numbers despite formatting differences.
                        if (numberSend.size() == 1 &&  PhoneNumberUtils.compare(numberSend.get(0), str)) {
                            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.cancel(1119);
                            // The previous last row is set to state 0 before the incoming row is
                            // appended, so the pending state of a sent row does not stay on
                            // screen.
                            if (!arrContent.isEmpty()){
                                arrContent.get(arrContent.size()-1).setSendState(0);
                            }
                            arrContent.add(new RowContent(0,body,System.currentTimeMillis(), false,0,0,false));
                            adapterListContent.notifyDataSetChanged();
                            lvContent.setSelection(arrContent.size()-1);
                            // Marking as read is delayed, presumably so the provider has stored
                            // the message first; this runnable reads numberSend.get(0) if the
                            // recipients have not been cleared meanwhile.
                            handler.postDelayed(runnable,400);
                        }
                    }
                }
            }
        }
    };

    /**
     * Marks the first recipient's messages read. removeCallbacks drops any still-pending posts of
     * this runnable, so the several posts made for a multipart message run it once.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ReadSms readSms = new ReadSms(ActivityNewSms.this,null);
            if (!numberSend.isEmpty()) readSms.markMessageRead(numberSend.get(0));
            handler.removeCallbacks(this);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero transitions turn off the window animation on entry; onPause does the same on exit.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView inflates views; AppThemeLight is the
        // default when none is stored.
        SharedPreferences preferences = getSharedPreferences("preferences",MODE_PRIVATE);
        int theme = preferences.getInt("key_theme",R.style.AppThemeLight);
        setTheme(theme);
        setContentView(R.layout.activity_new_sms);
        // A single space is the stored value meaning no custom photo; the photo overlay is shown
        // only for the custom theme with a stored path, at the saved alpha or 0.3.
        String path = preferences.getString("key_uri_photo"," ");
        findViewById(R.id.viewCustom).setVisibility(View.GONE);
        if (theme == R.style.AppThemeCustom && !path.equals(" ")){
            Glide.with(this).load(Uri.parse(path)).into((ImageView)findViewById(R.id.imCustomNew));
            findViewById(R.id.viewCustom).setVisibility(View.VISIBLE);
            findViewById(R.id.viewCustom).setAlpha(preferences.getFloat("key_alpha",0.3f));
        } else if (theme == R.style.AppThemeCustomPing){
            ((ImageView)findViewById(R.id.imCustomNew)).setImageResource(R.drawable.gradien_ping);
        } else if (theme == R.style.AppThemeCustomBlue){
            ((ImageView)findViewById(R.id.imCustomNew)).setImageResource(R.drawable.gradien_blue);
        } else if (theme == R.style.AppThemeCustomOrange){
            ((ImageView)findViewById(R.id.imCustomNew)).setImageResource(R.drawable.gradien_oranger);
        } else if (theme == R.style.AppThemeCustomYellow){
            ((ImageView)findViewById(R.id.imCustomNew)).setImageResource(R.drawable.gradien_yellow);
        }
        // Runs after setContentView because it looks up the dragger view.
        configIntents();
        themeIos = new ThemeIos(this);
        arrSms = new ArrayList<>();
        Intent intent = getIntent();
        if (intent!=null){
            // The caller's conversation list is copied into arrSms for lookups by updateListView.
            arrSms.addAll((Collection<? extends ItemSms>) intent.getSerializableExtra("key_arr_sms"));
        }
        arrContact = new ArrayList<>();
        arrFilter = new ArrayList<>();
        arrContent = new ArrayList<>();
        numberSend = new ArrayList<>();
        // Contacts load in the background; until readContactOk runs, names typed in the address
        // field resolve to no number.
        AsyntackReadContact asyntackReadContact = new AsyntackReadContact(this,this);
        asyntackReadContact.execute();
        // initView needs themeIos for fonts and arrContent for the list adapter, so both are
        // created first.
        initView();

        handler = new Handler();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The permission arguments limit senders: only holders of BROADCAST_SMS can deliver
        // SMS_RECEIVED here, and only holders of SEND_SMS the sent status. The single unregister
        // in onDestroy removes both registrations.
        registerReceiver(myReceiverSms,mIntentFilter,android.Manifest.permission.BROADCAST_SMS,null);
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction(KEY_SEND_OK);
        registerReceiver(myReceiverSms,sendFilter,android.Manifest.permission.SEND_SMS,null);
    }

    private void initView(){
        TextView tvTitle = (TextView)findViewById(R.id.tvTitleNew);
        tvTitle.setTypeface(themeIos.fontTextIosBold());
        TextView tvTo = (TextView)findViewById(R.id.tvTo);
        tvTo.setTypeface(themeIos.fontTextIos());
        TextView tvCancel = (TextView)findViewById(R.id.tvCancel);
        tvCancel.setTypeface(themeIos.fontTextIos());
        tvCancel.setOnClickListener(this);
        TextView tvSend = (TextView)findViewById(R.id.tvSend);
        tvSend.setTypeface(themeIos.fontTextIos());
        tvSend.setOnClickListener(this);

        ImageView imCamera = (ImageView)findViewById(R.id.imCamera);
        imCamera.setOnClickListener(this);

        final ImageView imAdd = (ImageView)findViewById(R.id.imAddContact);
        imAdd.setOnClickListener(this);

        edtAddress = (EditText) findViewById(R.id.edtAddContact);
        edtAddress.setTypeface(themeIos.fontTextIos());
        edtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = "";
                if (lvContact.getVisibility() == View.GONE){
                    lvContact.setVisibility(View.VISIBLE);
                }
                if (s.toString().lastIndexOf(",") > 0){
                    str = s.toString().substring(s.toString().lastIndexOf(","));
                    adapterContact.getFilter().filter(str.replace(",",""));
                } else {
                    adapterContact.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus ) {
                // Gaining focus brings back the add button and hides history while recipients are
                // edited.
                if (hasFocus){

                    imAdd.startAnimation(AnimationUtils.loadAnimation(ActivityNewSms.this, android.R.anim.fade_in));
                    imAdd.setVisibility(View.VISIBLE);
                    lvContent.setVisibility(View.GONE);
                } else {
                    // On losing focus a non-empty field gets a trailing comma and is parsed into
                    // numberSend. setText here fires the watcher, which shows the contact list
                    // again, so it is hidden further down.
                    if (!edtAddress.getText().toString().isEmpty()){
                        String str = edtAddress.getText().toString();
                        if (!str.substring(str.length()-1).equals(",")){
                            str += ",";
                            edtAddress.setText(str);
                        }
                        numberSend.clear();
                        int start = 0;
                        int end = 0;
                        // Splits on commas and skips empty segments. For "Anna,+15550100," the
                        // segment "Anna" is looked up by exact contact name and "+15550100" is
                        // added as typed; a name with no matching contact adds nothing.
                        for (int i = 0; i < str.length(); i++){
                            if (str.substring(i, i + 1).equals(",")){
                                end = i;
                                String strChild = str.substring(start,end);
                                if (strChild.isEmpty()){
                                    start = i + 1;
                                    continue;
                                }
                                // a raw phone number is used as is, otherwise it is looked up as a contact name
                                if (strChild.substring(0,1).equals("+") && TextUtils.isDigitsOnly(strChild.substring(1))
                                        || TextUtils.isDigitsOnly(strChild)){
                                    numberSend.add(strChild);
                                } else {
                                    for (ItemContact item : arrContact){
                                        if (strChild.equals(item.getName())){
                                            numberSend.add(item.getNum());
                                            break;
                                        }
                                    }
                                }
                                start = i + 1;
                            }
                        }

                        imAdd.startAnimation(AnimationUtils.loadAnimation(ActivityNewSms.this, android.R.anim.fade_out));
                        imAdd.setVisibility(View.GONE);
                        lvContact.setVisibility(View.GONE);
                        lvContent.setVisibility(View.VISIBLE);
                        // Loads history when the parsed field holds a single recipient, or clears
                        // it otherwise.
                        updateListView();
                    }
                }
            }
        });

        edtContent = (EditText)findViewById(R.id.edtContent);
        edtContent.setTypeface(themeIos.fontTextIos());
        edtContent.requestFocus();

        lvContent = (ListView)findViewById(R.id.lvContent);
        adapterListContent = new AdapterListContent(this,R.layout.item_sms_me,arrContent);
        lvContent.setAdapter(adapterListContent);

        lvContact = (ListView)findViewById(R.id.lvContact);
        // Overrides filtered so arrFilter always matches what lvContact is showing.
        adapterContact = new AdapterContact(this, R.layout.item_contact, arrContact) {
            @Override
            public void filtered(ArrayList<ItemContact> arrContactFilter) {
                super.filtered(arrContactFilter);
                arrFilter.clear();
                arrFilter.addAll(arrContactFilter);
            }
        };

        lvContact.setAdapter(adapterContact);
        lvContact.setVisibility(View.GONE);
        lvContact.setOnItemClickListener(this);

        // A drag that starts in the right tenth of the screen shifts every row by half the
        // leftward distance. With a start at x=1000 on a 1080-pixel screen (threshold 972) and a
        // move to 940, the margin is 30, applied only if above 0 and at most text_date_move.
        // Lifting the finger resets it to 0. Returning false leaves normal scrolling to the list.
        lvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if (event.getX() > getResources().getDisplayMetrics().widthPixels * 0.9){
                            posX = (int) event.getX();
                            flagChangeListView = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (flagChangeListView){
                            flagChangeListView = false;
                            for (RowContent item : arrContent){
                                item.setMarginLayout(0);
                            }
                            adapterListContent.notifyDataSetChanged();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (flagChangeListView){
                            final int margin = (int)((posX-event.getX())/2);
                            if (margin <= getResources().getDimension(R.dimen.text_date_move) && margin > 0){
                                for (RowContent item : arrContent){
                                    item.setMarginLayout(margin);
                                }
                                adapterListContent.notifyDataSetChanged();
                            }
                        }
                        break;
                }

                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = edtAddress.getText().toString();
        if ( str.lastIndexOf(",") > 0 ){
            str = str.substring(0,str.lastIndexOf(",")) + "," + arrFilter.get(position).getName() + ",";
            edtAddress.setText(str);
            edtAddress.setSelection(edtAddress.length());
        } else {
            edtAddress.setText(arrFilter.get(position).getName() + ",");
            edtAddress.setSelection(edtAddress.length());

        }
    }

    private void showContact(){
        lvContent.setVisibility(View.GONE);
        lvContact.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the history shown for the address field; onResume and the focus handler call it.
     */
    public void updateListView(){
        String str = edtAddress.getText().toString();
        if (!str.isEmpty()){
            // History is loaded only when there is exactly one comma and it is last, meaning a
            // single recipient, as the focus handler leaves it; the length-1 cut then removes
            // that trailing comma.
            if (str.endsWith(",") && str.indexOf(",") == str.lastIndexOf(",")){
                str = str.substring(0,str.length()-1);
                arrContent.clear();
                // Takes the first conversation that matches. A number is compared with
                // PhoneNumberUtils and the field is rewritten to the conversation's name when it
                // has one; any other text must equal the name exactly. The thread's messages then
                // load in the background into readContentOk.
                for (int i = 0; i < arrSms.size(); i++){

                    if (str.substring(0,1).equals("+") && TextUtils.isDigitsOnly(str.substring(1))
                            || TextUtils.isDigitsOnly(str)){
                        if (PhoneNumberUtils.compare(str,arrSms.get(i).getNumber())){
                            if (arrSms.get(i).getName()!=null){
                                edtAddress.setText(arrSms.get(i).getName() + ",");
                            }
                            lvContact.setVisibility(View.GONE);
                            AsynctackReadSmsById asynctackReadSmsById = new AsynctackReadSmsById(this,this);
                            asynctackReadSmsById.execute(arrSms.get(i).getThread_id());
                            break;
                        }
                    } else {
                        if (str.equals(arrSms.get(i).getName())){
                            lvContact.setVisibility(View.GONE);
                            AsynctackReadSmsById asynctackReadSmsById = new AsynctackReadSmsById(this,this);
                            asynctackReadSmsById.execute(arrSms.get(i).getThread_id());
                            break;
                        }
                    }
                }
            } else {
                // With several recipients or no trailing comma, no history is shown.
                arrContent.clear();
                adapterListContent.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancel:
                onBackPressed();
                break;
            case R.id.imAddContact:
                showContact();
                break;
            case R.id.imCamera:
                // Finds the app that handles image capture and opens that app's launcher entry
                // rather than asking for a photo back. Any exception, including a null
                // ResolveInfo, is printed and ignored.
                Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    PackageManager pm = getPackageManager();
                    ResolveInfo mInfo = pm.resolveActivity(i, 0);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(mInfo.activityInfo.packageName, mInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(intent);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.tvSend:
                // An empty address field does nothing. Otherwise both parsed recipients and
                // non-empty text are needed, or a "Fail" toast is shown.
                String address = edtAddress.getText().toString();
                if (!address.isEmpty()){
                    content = edtContent.getText().toString();
                    pos = 0;
                    if (numberSend.size() > 0  && !content.isEmpty()){
                        // Starts the chain at pos 0; the receiver sends to the remaining
                        // recipients as each send succeeds.
                        sendSms(content);
                        // With no history, an extra row with empty text and its last flag set goes
                        // in before the sent message.
                        if (arrContent.size() == 0 ){
                            arrContent.add(new RowContent(0,"",System.currentTimeMillis(),false,0,0,true));
                        }
                        // The new row starts with send state 1 until the receiver sets 0 on
                        // success or 2 on failure.
                        arrContent.add(new RowContent(0,content,System.currentTimeMillis(),true,1,0,false));
                        adapterListContent.notifyDataSetChanged();
                        lvContent.setSelection(arrContent.size()-1);
                        edtContent.setText("");
                    } else {
                        Toast.makeText(this,"Fail",Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    /**
     * Sends content to numberSend[pos], records it in the sent folder and advances pos. pos must
     * be below numberSend.size() on entry.
     */
    private void sendSms(String content){
        SmsManager smsMgr = SmsManager.getDefault();
        Intent sentIntent = new Intent(KEY_SEND_OK);

        // Request code 0 and flags 0 mean every call gets the same broadcast PendingIntent for
        // this action.
        PendingIntent sentPI = PendingIntent.getBroadcast(this,0,sentIntent,0);
        // divideMessage decides whether the text fits one SMS for its encoding. Every part shares
        // one sent intent, so a multipart message fires several broadcasts, and each success
        // advances the recipient chain.
        ArrayList<String> messageList = smsMgr.divideMessage(content);
        if (messageList.size() == 1){
            smsMgr.sendTextMessage(numberSend.get(pos), null, content, sentPI, null);

        } else {
            ArrayList<PendingIntent> sendList = new ArrayList<>();
            for (int i = 0; i < messageList.size(); i++) {
                sendList.add(sentPI);
            }

            smsMgr.sendMultipartTextMessage(numberSend.get(pos), null, messageList, sendList, null);

        }
        ContentValues values = new ContentValues();
        values.put("address", numberSend.get(pos));//phone number to send
        values.put("body", content);//message to send
        getContentResolver().insert(Uri.parse("content://sms/sent"), values); //put it in sent folder
        pos++;
    }

    /**
     * The dragger view comes from the layout; sliding is turned off, and its position comes from
     * the "drag_position" extra.
     */
    private void configIntents() {
        draggerView = (DraggerView) findViewById(R.id.dragger_view_new);
        draggerView.setSlideEnabled(false);
        draggerView.setDraggerPosition((DraggerPosition) getIntent().getSerializableExtra("drag_position"));
    }

    @Override
    public void readContentOk(ArrayList<RowContent> arrContent) {
        ArrayList<RowContent> list = new ArrayList<>(arrContent);
        Collections.reverse(list);
        this.arrContent.addAll(list);
        adapterListContent.notifyDataSetChanged();
        lvContent.setSelection(list.size()-1);
    }

    @Override
    public void readContactOk(ArrayList<ItemContact> arrContact) {
        this.arrContact.addAll(arrContact);
        arrFilter.addAll(arrContact);
        adapterContact.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0,0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!edtAddress.getText().toString().isEmpty()){
            updateListView();
        }
    }

    @Override
    public void onBackPressed() {
        draggerView.closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiverSms);
    }
}
