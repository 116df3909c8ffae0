/*
 * Reads every phone entry from the contacts provider on a background thread and delivers the list
 * to a ContactReadOk callback from onPostExecute, which runs on the main thread.
 */
package com.zalrarex.imessengeros10pro.readsmscontact;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrarex.imessengeros10pro.row.ItemContact;

import java.util.ArrayList;

public class AsyntackReadContact extends AsyncTask<Void, Void, ArrayList<ItemContact>> {
    private ReadContact readContact;
    private ContactReadOk contactReadOk;

    public AsyntackReadContact(Context mContext, ContactReadOk contactReadOk) {
        readContact = new ReadContact(mContext);
        this.contactReadOk = contactReadOk;
    }

    @Override
    protected ArrayList<ItemContact> doInBackground(Void... params) {
        // A contact with several numbers yields one entry per number.
        return readContact.arrContact();
    }

    @Override
    protected void onPostExecute(ArrayList<ItemContact> itemContacts) {
        super.onPostExecute(itemContacts);
        contactReadOk.readContactOk(itemContacts);
    }
}
