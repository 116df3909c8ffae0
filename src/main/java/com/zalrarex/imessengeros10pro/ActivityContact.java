/*
 * Shows one contact's photo, name and phone number on a themed screen that closes through a
 * dragger. onCreate applies the saved theme and background and copies the name, phone and photo
 * extras into fields. configIntents then sets the drag direction, and initView fills the views
 * from those fields. Tapping the name line closes the screen, and the call icon dials the stored
 * number.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;
import com.zalrarex.imessengeros10pro.theme.ThemeIos;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityContact extends Activity implements View.OnClickListener {

    /**
     * These are filled from the launching intent in onCreate and may stay null; initView supplies
     * fallbacks for the name and the photo.
     */
    private String name, phone, photo;
    private DraggerView draggerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero animations here and in onPause mean opening and leaving play no window transition.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        int theme = preferences.getInt("key_theme", R.style.AppThemeLight);
        // The theme must be set before setContentView so the inflated layout uses it.
        setTheme(theme);

        setContentView(R.layout.activity_contact);

        // set background
        String uri = preferences.getString("key_uri_photo", " ");
        // The overlay starts hidden. Only the custom theme with a saved photo shows it, at the
        // saved alpha or 0.3. A single space is the default that means no photo was saved, so the
        // gradient themes keep the overlay hidden.
        findViewById(R.id.viewCustom).setVisibility(View.GONE);
        if(theme == R.style.AppThemeCustom && !uri.equals(" ")){
            Glide.with(this).load(Uri.parse(uri)).into((ImageView) findViewById(R.id.imCustomContact));
            findViewById(R.id.viewCustom).setVisibility(View.VISIBLE);
            findViewById(R.id.viewCustom).setAlpha(preferences.getFloat("key_alpha", 0.3f));
        }else if(theme == R.style.AppThemeCustomPing){
            ((ImageView) findViewById(R.id.imCustomContact)).setImageResource(R.drawable.gradien_ping);
        }else if(theme == R.style.AppThemeCustomBlue){
            ((ImageView) findViewById(R.id.imCustomContact)).setImageResource(R.drawable.gradien_blue);
        }else if(theme == R.style.AppThemeCustomOrange){
            ((ImageView) findViewById(R.id.imCustomContact)).setImageResource(R.drawable.gradien_oranger);
        }else if(theme == R.style.AppThemeCustomYellow){
            ((ImageView) findViewById(R.id.imCustomContact)).setImageResource(R.drawable.gradien_yellow);
        }

        Intent intent = getIntent();
        if(intent != null){
            name = intent.getStringExtra("key_name");
            phone = intent.getStringExtra("key_phone");
            photo = intent.getStringExtra("key_photo");
        }

        configIntents();
        initView();
    }

    private void initView(){
        // font
        ThemeIos themeIos = new ThemeIos(this);

        // name
        TextView tvName = (TextView) findViewById(R.id.tvNameContact);
        tvName.setTypeface(themeIos.fontTextIosBold());

        TextView tvPhone = (TextView) findViewById(R.id.tvPhoneContact);
        tvPhone.setTypeface(themeIos.fontTextIos());

        TextView tvSms = (TextView) findViewById(R.id.tvSmsContact);
        tvSms.setTypeface(themeIos.fontTextIos());
        // Tapping the name line closes the screen the same way Back does.
        tvSms.setOnClickListener(this);

        // photo
        CircleImageView view = (CircleImageView) findViewById(R.id.imContact);
        // With no photo extra a placeholder is shown, and both name lines fall back to the text No
        // name.
        if(photo!=null){
            view.setImageURI(Uri.parse(photo));
        }else{
            view.setImageResource(R.drawable.no_contact);
        }

        if (name != null){
            tvName.setText(name);
            tvSms.setText(name);
        }else{
            tvName.setText("No name");
            tvSms.setText("No name");
        }

        tvPhone.setText(phone);

        // image call to call
        ImageView imCall = (ImageView) findViewById(R.id.imCall);
        imCall.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvSmsContact:
                onBackPressed();
                break;
            case R.id.imCall:
                try {
                    // A null phone makes isEmpty throw, and a refused call, such as a
                    // SecurityException without call permission, also ends in the toast. An empty
                    // number does nothing. Uri.encode keeps characters such as # intact in the
                    // tel: URI.
                    if(!phone.isEmpty()){
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phone)));
                        startActivity(intent);
                    }
                }catch (Exception e){
                    Toast.makeText(this, "Call fail...", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void configIntents(){
        draggerView = (DraggerView) findViewById(R.id.dragger_view_contact);
        // The direction comes from the caller's drag_position extra; ActivityContent sends RIGHT.
        draggerView.setDraggerPosition((DraggerPosition) getIntent().getSerializableExtra("drag_position"));
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0,0);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the dragger, so it closes the activity instead of the default finish.
        draggerView.closeActivity();
    }
}
