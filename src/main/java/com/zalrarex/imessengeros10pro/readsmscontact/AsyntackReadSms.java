/*
 * Runs ReadSms.getFirstSms in the background; ReadSms calls back into this task with batches of
 * conversation previews, which are forwarded to UpdateArrSms.readOk.
 */
package com.zalrarex.imessengeros10pro.readsmscontact;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrarex.imessengeros10pro.row.ItemSms;

import java.util.ArrayList;

public class AsyntackReadSms extends AsyncTask<Void, ArrayList<ItemSms>,Void> {
    private ReadSms readSms;
    private UpdateArrSms updateArrSms;
    public AsyntackReadSms(Context context , UpdateArrSms updateArrSms) {
        // Passing this task lets ReadSms push each batch through onProgressUpdate.
        readSms = new ReadSms(context,this);
        this.updateArrSms = updateArrSms;
    }

    @Override
    protected Void doInBackground(Void... params) {
        readSms.getFirstSms();
        return null;
    }

    @Override
    protected void onProgressUpdate(ArrayList<ItemSms>... values) {
        super.onProgressUpdate(values);
        updateArrSms.readOk(values[0]);
    }
}
