/*
 * Renders a conversation as message bubbles and date separator rows. Each RowContent is classed as
 * a date row, an own message or the other side's message, and ListView keeps recycled views per
 * class, so getView can trust the holder it finds in a reused row. For a message, the rows at
 * position-1 and position+1 pick the bubble shape (alone, top, center or bottom), the send state
 * picks a spinner or error icon, and the row's margin decides whether its time label shows. Date
 * rows turn the gap between now and their date into a relative label through timeAgo.
 */
package com.zalrarex.imessengeros10pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.imessengeros10pro.R;
import com.zalrarex.imessengeros10pro.row.RowContent;
import com.zalrarex.imessengeros10pro.theme.ThemeIos;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AdapterListContent extends ArrayAdapter<RowContent> {

    private ArrayList<RowContent> arrContent;
    private LayoutInflater inflater;
    private ThemeIos themeIos;

    /**
     * View type ids must run from 0 to getViewTypeCount()-1 for ListView's recycle pool.
     */
    private static final int TYPE_ME = 0;
    private static final int TYPE_YOU = TYPE_ME + 1;
    private static final int TYPE_DATE = TYPE_YOU + 1;

    public AdapterListContent(Context context, int resource, ArrayList<RowContent> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        arrContent = objects;
        themeIos = new ThemeIos(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The date flag is checked first, so a date row is TYPE_DATE whatever isMySms returns.
        return arrContent.get(position).isDateChange() ? TYPE_DATE : arrContent.get(position).isMySms() ? TYPE_ME : TYPE_YOU;
    }

    @Override
    public int getViewTypeCount() {
        // Three types: own message, other side's message and date row.
        return TYPE_DATE + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return arrContent.size();
    }

    @Override
    public RowContent getItem(int position) {
        return arrContent.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With the type methods overridden, a recycled convertView only comes from rows of the
        // same type, so the holder fields match this row's layout.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            int type = getItemViewType(position);
            if (type == TYPE_ME) {
                convertView = inflater.inflate(R.layout.item_sms_me, parent, false);
                viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDateContent);
                viewHolder.tvDate.setTypeface(themeIos.fontTextIos());
                viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvSmsMe);
                viewHolder.tvContent.setTypeface(themeIos.fontTextIos());
                // Only own messages keep the send-state icon.
                viewHolder.imSendSms = (ImageView) convertView.findViewById(R.id.imSmsLoad);
            } else if (type == TYPE_YOU) {
                convertView = inflater.inflate(R.layout.item_sms_me, parent, false);
                viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDateContent);
                viewHolder.tvDate.setTypeface(themeIos.fontTextIos());
                viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
                // The other side's text is taken from tvSmsYou in the same inflated layout.
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvSmsYou);
                viewHolder.tvContent.setTypeface(themeIos.fontTextIos());
            } else {
                convertView = inflater.inflate(R.layout.item_date, parent, false);
                viewHolder.tvDateContent = (TextView) convertView.findViewById(R.id.tvDateContent);
                viewHolder.tvDateContent.setTypeface(themeIos.fontTextIos());
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A run of messages from one side is broken by a date row or by a message from the other
        // side; e.g. three own messages in a row get top, center and bottom, and a single own
        // message between date rows gets alone.
        if (!arrContent.get(position).isDateChange()) {
            int background = 0;
            if (arrContent.get(position).isMySms()) {
                // The previous row continues this side's run, so the bubble is center or bottom.
                if (arrContent.get(position - 1).isMySms() && !arrContent.get(position - 1).isDateChange()) {
                    // The last row in the list always ends a run.
                    if (arrContent.size() == position + 1) {
                        ///Sms me bottom
                        background = R.drawable.shape_sms_me_botton;
                    } else {
                        if (!arrContent.get(position + 1).isMySms() || arrContent.get(position + 1).isDateChange()) {
                            ///Sms me bottom
                            background = R.drawable.shape_sms_me_botton;
                        } else {
                            ///Sms center
                            background = R.drawable.shape_sms_me_center;
                        }
                    }
                } else {
                    // The previous row breaks the run, so this bubble starts one: alone if the
                    // next row also breaks it, top otherwise.
                    if (arrContent.size() == position + 1) {
                        ///Sms me alone
                        background = R.drawable.shape_sms_me_alone;
                    } else {
                        if (!arrContent.get(position + 1).isMySms() || arrContent.get(position + 1).isDateChange()) {
                            ///Sms me alone
                            background = R.drawable.shape_sms_me_alone;
                        } else {
                            ///Sms me top
                            background = R.drawable.shape_sms_me_top;
                        }
                    }
                }

                // Send state 0 hides the icon, 1 shows a spinning load icon and 2 shows the error
                // icon; the error case clears the spin so the icon stays still.
                switch (arrContent.get(position).getSendState()) {
                    case 0:
                        //Sms default
                        viewHolder.imSendSms.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.imSendSms.setVisibility(View.VISIBLE);
                        viewHolder.imSendSms.setImageResource(R.drawable.load);
                        // Pivots at half the view's own width and height spin the icon about its
                        // centre, one full turn per 1500 ms, repeated until cleared.
                        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setInterpolator(new LinearInterpolator());
                        rotateAnimation.setDuration(1500);
                        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
                        viewHolder.imSendSms.startAnimation(rotateAnimation);
                        break;
                    case 2:
                        //Show icon error
                        viewHolder.imSendSms.setVisibility(View.VISIBLE);
                        viewHolder.imSendSms.clearAnimation();
                        viewHolder.imSendSms.setImageResource(R.drawable.error);
                        break;
                }
            } else {
                // Mirror of the own-message rules, with a run broken by an own message or a date
                // row.
                if (!arrContent.get(position - 1).isMySms() && !arrContent.get(position - 1).isDateChange()) {
                    if (arrContent.size() == position + 1) {
                        ///Sms you bottom
                        background = R.drawable.shape_sms_you_botton;
                    } else {
                        if (arrContent.get(position + 1).isMySms() || arrContent.get(position + 1).isDateChange()) {
                            ///Sms you bottom
                            background = R.drawable.shape_sms_you_botton;
                        } else {
                            ///Sms center
                            background = R.drawable.shape_sms_you_center;
                        }
                    }
                } else {
                    if (arrContent.size() == position + 1) {
                        ///Sms you alone
                        background = R.drawable.shape_sms_you_alone;
                    } else {
                        if (arrContent.get(position + 1).isMySms() || arrContent.get(position + 1).isDateChange()) {
                            ///Sms you alone
                            background = R.drawable.shape_sms_you_alone;
                        } else {
                            ///Sms you top
                            background = R.drawable.shape_sms_you_top;
                        }
                    }
                }
            }

            // The time label shows only for margins of 20 or more: a margin of 0 hides it, 20
            // shows it.
            if (arrContent.get(position).getMarginLayout() < 20) {
                viewHolder.tvDate.setVisibility(View.GONE);
            } else {
                viewHolder.tvDate.setVisibility(View.VISIBLE);
            }

            // New params on every bind, because a recycled row may still carry another row's right
            // margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, arrContent.get(position).getMarginLayout(), 0);
            viewHolder.rlContent.setLayoutParams(layoutParams);

            viewHolder.tvContent.setBackgroundResource(background);
            viewHolder.tvContent.setText(arrContent.get(position).getBody());

            // In this pattern "dd/MM/yyyy" fills characters 0 to 9 and a space sits at 10, so
            // substring(11) keeps only "hh:mm aaa".
            DateFormat simple = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(arrContent.get(position).getDate());
            String dateNow = simple.format(cal.getTime());
            viewHolder.tvDate.setText(dateNow.substring(11));
        } else {
            // The difference is formatted as if it were a UTC date and, within its first month
            // ("01/1970"), its day of month is read as an age; a gap under a day gives day "01".
            long dateNum = System.currentTimeMillis() - arrContent.get(position).getDate();
            // Uses the same layout as the age string, so timeAgo can cut either the time (from 11)
            // or the date (0 to 10) out of it.
            String dateNow = android.text.format.DateFormat.format("dd/MM/yyyy hh:mm aaa",
                    new Date(arrContent.get(position).getDate())).toString();

            // In UTC the epoch falls at 00:00 on day 01, so a gap of 30 hours (one day and six
            // hours) formats with day "02" and month "01/1970"; a local zone offset could shift
            // that day.
            Calendar ago = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            ago.setTimeInMillis(dateNum);
            String dateAgo = android.text.format.DateFormat.format("dd/MM/yyyy hh:mm aaa", ago).toString();

            // A gap of 31 days or more, or a negative gap from a future date, leaves the first
            // month, passes "" and so gets the full date.
            viewHolder.tvDateContent.setText(timeAgo(dateAgo.substring(3, 10).equals("01/1970") ? dateAgo.substring(0, 2) : "", dateNow));
        }
        return convertView;
    }

    /**
     * Maps the UTC day field of the gap: "01" (under 24 hours) gives the time, "02" gives
     * "yesterday", "03" and "04" give 2 and 3 days before, anything else the date. These count
     * elapsed 24-hour spans, not calendar days.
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
     * Which fields are set depends on the row type: tvDateContent only for date rows, imSendSms
     * only for own messages.
     */
    class ViewHolder {
        ImageView imSendSms;
        TextView tvContent, tvDate, tvDateContent;
        RelativeLayout rlContent;
    }
}
