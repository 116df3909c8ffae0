/*
 * Shows contacts as rows of name and number and narrows them by a typed query. Rows are read from
 * arrFilter, which starts as the very list passed in as arrContact. The Filter always scans
 * arrContact and, on publishing, points arrFilter at the matches, passes them to the filtered hook
 * and refreshes the list. getCount, getItem, getItemId and getView all index arrFilter, so
 * positions refer to the current filtered view, not to the full list.
 */
package com.zalrarex.imessengeros10pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zalrarex.imessengeros10pro.R;
import com.zalrarex.imessengeros10pro.row.ItemContact;
import com.zalrarex.imessengeros10pro.theme.ThemeIos;
import com.zalrarex.imessengeros10pro.updatefilter.InterfaceUpdateFilter;

import java.util.ArrayList;

public class AdapterContact extends ArrayAdapter<ItemContact> implements InterfaceUpdateFilter {

    /**
     * Full contact list; every filter pass searches all of it, so a narrow query never limits what
     * a later, wider query can find.
     */
    private ArrayList<ItemContact> arrContact;
    private LayoutInflater inflater;
    /**
     * Rows currently shown; replaced by a new list on each published filter result.
     */
    private ArrayList<ItemContact> arrFilter;
    private ThemeIos themeIos;

    public AdapterContact(Context context, int resource, ArrayList<ItemContact> arrContact) {
        super(context, resource, arrContact);
        this.arrContact = arrContact;
        // Sharing the reference lets an unfiltered adapter show every contact without a copy.
        this.arrFilter = arrContact;
        inflater = LayoutInflater.from(context);
        themeIos = new ThemeIos(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row gets its typefaces and holder once; a recycled row takes the holder from its
        // tag and only rebinds text.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvItemName);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvItemNumber);
            viewHolder.tvNumber.setTypeface(themeIos.fontTextIos());
            viewHolder.tvName.setTypeface(themeIos.fontTextIosBold());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(arrFilter.get(position).getName());
        viewHolder.tvNumber.setText(arrFilter.get(position).getNum());
        return convertView;
    }

    @Override
    public int getCount() {
        // Overridden so the list length follows the filter result instead of the superclass's
        // backing list.
        return arrFilter.size();
    }

    @Override
    public ItemContact getItem(int position) {
        return arrFilter.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so the same contact can get another id
        // after filtering.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-casing both sides makes matching case-insensitive, e.g. "AN" matches
                // "Anna".
                String filterString = charSequence.toString().toLowerCase();
                String strFilter;
                FilterResults results = new FilterResults();

                final ArrayList<ItemContact> arrBuffer = new ArrayList<>(arrContact.size());

                // Each contact is tested in the mode chosen by parseLong: "0912" parses and is
                // matched against numbers, while "an" or an empty query throws and is matched
                // against names. An empty query therefore keeps every contact, and a contact whose
                // number is null also falls into the name branch.
                for (int i = 0; i < arrContact.size(); i++) {
                    try {
                        // Numeric input matches by number; anything else throws and matches by name
                        Long.parseLong(filterString);
                        strFilter = arrContact.get(i).getNum();
                        if (strFilter.toLowerCase().contains(filterString)) {
                            arrBuffer.add(arrContact.get(i));
                        }

                    } catch (Exception e) {
                        strFilter = arrContact.get(i).getName();
                        if (strFilter.toLowerCase().contains(filterString)) {
                            arrBuffer.add(arrContact.get(i));
                        }
                    }

                }

                // The result list is always new, so publishing it never alters arrContact.
                results.values = arrBuffer;
                results.count = arrBuffer.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The Filter runs this on the UI thread after performFiltering, so swapping
                // arrFilter here is safe for getView.
                arrFilter = (ArrayList<ItemContact>) filterResults.values;
                filtered(arrFilter);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Receives each published result list; the body here does nothing, so any reaction must come
     * from an override.
     */
    @Override
    public void filtered(ArrayList<ItemContact> arrContactFilter) {
    }

    /**
     * Caches the two text views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvName, tvNumber;
    }
}
