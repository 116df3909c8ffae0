/*
 * Builds the rows of the conversation list: avatar or initial, contact name or number, last
 * message body, new-message marker, relative date and a delete checkbox. getView binds each
 * ItemSms from arrSms into a recycled row. The checkbox state is stored on the item (0 hidden, 1
 * shown unchecked, 2 shown checked); each row's click listener writes the new state back, and
 * later binds redraw the box from there.
 */
package com.zalrarex.imessengeros10pro.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.imessengeros10pro.R;
import com.zalrarex.imessengeros10pro.row.ItemSms;
import com.zalrarex.imessengeros10pro.theme.ThemeIos;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AdapterListSms extends ArrayAdapter<ItemSms> {

    private Context mContext;
    private ArrayList<ItemSms> arrSms;
    private ThemeIos themeIos;

    public AdapterListSms(final Context context, int resource, final ArrayList<ItemSms> arrSms) {
        super(context, resource, arrSms);
        this.arrSms = arrSms;
        this.mContext = context;
        themeIos = new ThemeIos(context);
    }

    @Override
    public int getCount() {
        return arrSms.size();
    }

    @Override
    public ItemSms getItem(int position) {
        return arrSms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The inflater is looked up only when a new row has to be built.
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.row_list_sms, parent, false);
            viewHolder.imNewSms = (ImageView) convertView.findViewById(R.id.imNewSms);
            viewHolder.imReadSms = (ImageView) convertView.findViewById(R.id.imReadSms);
            viewHolder.tvContentSms = (TextView) convertView.findViewById(R.id.tvContentSms);
            viewHolder.tvNameSms = (TextView) convertView.findViewById(R.id.tvNameSms);
            viewHolder.tvDateSms = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.imTitle = (CircleImageView) convertView.findViewById(R.id.imTitle);
            viewHolder.tvNoPhoto = (TextView) convertView.findViewById(R.id.tvNoPhoto);
            viewHolder.cbDel = (CheckBox) convertView.findViewById(R.id.cbDel);

            viewHolder.tvContentSms.setTypeface(themeIos.fontTextIos());
            viewHolder.tvNameSms.setTypeface(themeIos.fontTextIosBold());
            viewHolder.tvDateSms.setTypeface(themeIos.fontTextIos());
            viewHolder.tvNoPhoto.setTypeface(themeIos.fontTextIos());
            convertView.setTag(viewHolder);
        }

        // Read for fresh and recycled rows alike, since a fresh row has just stored its holder in
        // the tag.
        viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.tvContentSms.setText(arrSms.get(position).getBody());
        // The photo string is parsed as a URI and shown in the round image.
        if (arrSms.get(position).getPhoto() != null) {
            viewHolder.tvNoPhoto.setVisibility(View.GONE);
            viewHolder.imTitle.setVisibility(View.VISIBLE);
            viewHolder.imTitle.setImageURI(Uri.parse(arrSms.get(position).getPhoto()));
        } else {
            try {
                viewHolder.tvNoPhoto.setVisibility(View.VISIBLE);
                viewHolder.imTitle.setVisibility(View.GONE);
                // The placeholder shows the upper-cased first letter of the name, e.g. "anna"
                // gives "A", else the first character of the number, else "NO" when the number is
                // empty.
                String noTitle = "NO";
                if (arrSms.get(position).getName() != null) {
                    noTitle = arrSms.get(position).getName().substring(0, 1).toUpperCase();
                } else if (!arrSms.get(position).getNumber().isEmpty()) {
                    noTitle = arrSms.get(position).getNumber().substring(0, 1);
                }
                viewHolder.tvNoPhoto.setText(noTitle);
            } catch (NullPointerException e) {
                viewHolder.tvNoPhoto.setVisibility(View.GONE);
                viewHolder.imTitle.setVisibility(View.VISIBLE);
                viewHolder.imTitle.setImageResource(R.drawable.chat_group);
            }
        }

        // The number stands in for the name when no contact name is known.
        if (arrSms.get(position).getName() != null) {
            viewHolder.tvNameSms.setText(arrSms.get(position).getName());
        } else {
            viewHolder.tvNameSms.setText(arrSms.get(position).getNumber());
        }

        if (arrSms.get(position).isNewSms()) {
            viewHolder.imNewSms.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows with and without it
            // stay aligned.
            viewHolder.imNewSms.setVisibility(View.INVISIBLE);
        }

        DateFormat simple = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
        Calendar cal = Calendar.getInstance();
        // The age of the message in millis is formatted as a UTC date; within its first month it
        // reads "01/1970" and its day field gives the age in days plus one.
        long dateNum = cal.getTimeInMillis() - arrSms.get(position).getDate();
        cal.setTimeInMillis(dateNum);
        // The age is formatted in UTC so a zero age lands on day 01; the formatter then goes back
        // to the calendar's default zone for the real message time.
        simple.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateAgo = simple.format(cal.getTime());
        simple.setTimeZone(cal.getTimeZone());
        cal.setTimeInMillis(arrSms.get(position).getDate());
        String dateNow = simple.format(cal.getTime());
        // E.g. a 3-hour-old message gives day "01" and shows its time, a 50-hour-old one gives
        // "03" and shows "2 days before", and one 40 days old leaves "01/1970" and shows its date.
        if (dateAgo.substring(3, 10).equals("01/1970")) {
            viewHolder.tvDateSms.setText(timeAgo(dateAgo.substring(0, 2), dateNow));
        } else {
            viewHolder.tvDateSms.setText(dateNow.substring(0, 10));
        }

        // 0 hides the box; 1 and 2 show it unchecked or checked, so a recycled row never keeps
        // another item's tick.
        if (arrSms.get(position).getCheckBox() == 0) {
            viewHolder.cbDel.setVisibility(View.GONE);
        } else if (arrSms.get(position).getCheckBox() == 1) {
            viewHolder.cbDel.setVisibility(View.VISIBLE);
            viewHolder.cbDel.setChecked(false);
        } else {
            viewHolder.cbDel.setVisibility(View.VISIBLE);
            viewHolder.cbDel.setChecked(true);
        }

        // A new listener is set on every bind and captures this position, so a recycled box writes
        // to the item it now shows.
        viewHolder.cbDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    //checked
                    arrSms.get(position).setCheckBox(2);
                } else {
                    //unCheck
                    arrSms.get(position).setCheckBox(1);
                }
            }
        });


        return convertView;
    }

    /**
     * Same mapping as the conversation view: the age's day field counts elapsed 24-hour spans,
     * with "01" giving the time and anything past "04" the date.
     */
    private String timeAgo(String time, String now) {
        switch (time) {
            case "01":
                return now.substring(11);
            case "02":
                return "yesterday";
            case "03":
                return "2 days before";
            case "04":
                return "3 days before";
            default:
                return now.substring(0, 10);
        }
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView imNewSms, imReadSms;
        TextView tvContentSms, tvNameSms, tvDateSms, tvNoPhoto;
        CircleImageView imTitle;
        CheckBox cbDel;
    }
}
