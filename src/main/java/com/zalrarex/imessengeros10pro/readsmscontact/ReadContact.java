/*
 * Queries the contacts provider for each phone entry's display name and number and returns them as
 * ItemContact objects, with hyphens and spaces removed from the numbers.
 */
package com.zalrarex.imessengeros10pro.readsmscontact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.zalrarex.imessengeros10pro.row.ItemContact;

import java.util.ArrayList;

public class ReadContact {
    /**
     * The order fixes the cursor indexes: 0 is the display name and 1 is the number.
     */
    private static final String[] COL = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};
    private Context mContext;

    public ReadContact(Context mContext) {
        this.mContext = mContext;
    }
    public ArrayList<ItemContact>  arrContact(){
        ArrayList<ItemContact> arrContact = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,COL,null,null,null);
        while(cursor.moveToNext()){
            // For example, "12-34 56" becomes "123456".
            String number = cursor.getString(1).replace("-","").replace(" ","");
            arrContact.add(new ItemContact(cursor.getString(0),number));
        }
        cursor.close();
        return arrContact;
    }
}
