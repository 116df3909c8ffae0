/*
 * Loads every message of one SMS thread off the main thread via ReadSms.getContent and hands the
 * rows, day separators included, to the ReadSmsContent callback on the main thread.
 */
package com.zalrarex.imessengeros10pro.readsmscontact;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrarex.imessengeros10pro.row.RowContent;

import java.util.ArrayList;

public class AsynctackReadSmsById extends AsyncTask<Integer, Void, ArrayList<RowContent>> {
    private ReadSms readSms;
    private ReadSmsContent readSmsContent;
    public AsynctackReadSmsById(Context mContext, ReadSmsContent readSmsContent) {
        // No progress task is given because getContent never reports progress.
        readSms = new ReadSms(mContext,null);
        this.readSmsContent = readSmsContent;
    }
    @Override
    protected ArrayList<RowContent> doInBackground(Integer... params) {

        return readSms.getContent(params[0]);
    }
    @Override
    protected void onPostExecute(ArrayList<RowContent> rowContents) {
        super.onPostExecute(rowContents);
        readSmsContent.readContentOk(rowContents);
    }
}
