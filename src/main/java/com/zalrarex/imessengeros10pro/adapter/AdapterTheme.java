/*
 * Shows theme previews, each a preview image with a mark on the chosen theme. A new row sizes its
 * preview to half the screen width and 1.778 times that in height, and Glide loads the preview
 * into it with a loading placeholder. Every bind reloads the image and shows or hides the mark
 * from isChoose.
 */
package com.zalrarex.imessengeros10pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalrarex.imessengeros10pro.R;
import com.zalrarex.imessengeros10pro.row.ItemTheme;

import java.util.ArrayList;

public class AdapterTheme extends ArrayAdapter<ItemTheme> {

    private Context context;

    public AdapterTheme(Context context, int resource, ArrayList<ItemTheme> arrTheme) {
        super(context, resource, arrTheme);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ItemTheme itemTheme = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
            // E.g. a 1080-pixel-wide screen gives a 540-pixel preview that is (int)(540 * 1.778) =
            // 960 pixels tall, close to a 9:16 portrait shape.
            int width = context.getResources().getDisplayMetrics().widthPixels / 2;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width * 1.778));
            viewHolder.imTheme = (ImageView) convertView.findViewById(R.id.imTheme);
            viewHolder.imTheme.setLayoutParams(layoutParams);
            viewHolder.imChoose = (ImageView) convertView.findViewById(R.id.imChoose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Loaded on every bind, so a recycled row never keeps the previous theme's image.
        Glide.with(context).load(Integer.valueOf(itemTheme.getImTheme())).placeholder(R.drawable.loading).into(viewHolder.imTheme);

        // Set both ways because a recycled row may still show another theme's mark.
        if (itemTheme.isChoose()) {
            viewHolder.imChoose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imChoose.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imTheme, imChoose;
    }
}
