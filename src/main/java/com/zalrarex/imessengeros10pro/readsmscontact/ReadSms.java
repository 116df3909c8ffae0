/*
 * Reads the SMS provider in three ways: one preview per conversation thread, the first row only,
 * and a thread's full message list with day separator rows; it can also mark a sender's unread
 * inbox messages as read. A contact name and photo URI are looked up for each address. Previews go
 * out in batches through the AsyntackReadSms given at construction, so getFirstSms needs a
 * non-null task while the other methods do not.
 */
package com.zalrarex.imessengeros10pro.readsmscontact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.zalrarex.imessengeros10pro.row.ItemSms;
import com.zalrarex.imessengeros10pro.row.RowContent;

import java.util.ArrayList;
import java.util.Date;

public class ReadSms {
    /**
     * Cursor reads below go by position in this array, e.g. 1 is thread_id, 5 is type and 6 is
     * read.
     */
    private final String[] COL = {"_id", "thread_id", "address", "date", "body", "type", "read"};
    private Context mContext;
    private AsyntackReadSms readTask;

    public ReadSms(Context mContext, AsyntackReadSms readTask) {
        this.mContext = mContext;
        this.readTask = readTask;
    }

    public void getFirstSms() {
        ArrayList<ItemSms> arrayList = new ArrayList<>();
        // arrBuffer keeps every thread already emitted, while arrayList holds only the current
        // batch and is cleared after each push.
        ArrayList<ItemSms> arrBuffer = new ArrayList<>();

        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/"), COL, null, null, null);
        int count = 0;
        int index = 1;
        while (cursor.moveToNext()) {
            int idThread = cursor.getInt(1);
            boolean flag = true;
            // Only the first row the cursor returns for a thread becomes its preview; later rows
            // of that thread are skipped by this linear scan.
            for (int i = 0; i < arrBuffer.size(); i++) {
                if (arrBuffer.get(i).getThread_id() == idThread) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                count++;
                int id = cursor.getInt(0);
                String add = cursor.getString(2);
                long date = cursor.getLong(3);
                String content = cursor.getString(4);
                String[] namePhoto = getNamePhoto(add);
                boolean newSms = false;
                // A read value of 0 marks the message as unread.
                if (cursor.getInt(6) == 0){
                    newSms = true;
                }
                arrayList.add(new ItemSms(idThread, id, add, namePhoto[1], content, date, namePhoto[0], newSms, 0));
                arrBuffer.add(new ItemSms(idThread, id, add, namePhoto[1], content, date, namePhoto[0], newSms, 0));
                // Batches grow: the first push follows 10 new threads, the next 20, then 30,
                // because count resets while index rises.
                if (count == index * 10) {
                    count = 0;
                    index++;
                    readTask.onProgressUpdate(arrayList);
                    arrayList.clear();
                }
            }
        }
        // Leftover previews are sent even when fewer than a full batch, as an empty list if none
        // remain.
        readTask.onProgressUpdate(arrayList);
        cursor.close();
    }

    /**
     * Builds an ItemSms from just the first row the provider returns, or returns null when there
     * are no messages.
     */
    public ItemSms getNewSms() {
        ItemSms sms = null;
        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/"), COL, null, null, null);
        if (cursor.moveToNext()) {
            int idThread = cursor.getInt(1);
            int id = cursor.getInt(0);
            String add = cursor.getString(2);
            long date = cursor.getLong(3);
            String content = cursor.getString(4);
            String[] namePhoto = getNamePhoto(add);
            boolean newSms = false;
            if (cursor.getInt(6) == 0){
                newSms = true;
            }
            sms = new ItemSms(idThread, id, add, namePhoto[1], content, date, namePhoto[0], newSms, 0);
        }
        cursor.close();
        return sms;
    }

    private String[] getNamePhoto(String number) {
        String[] data = new String[2];
        // Returns {display name, photo URI}; with several matches the last wins, and with no match
        // or a thrown query both stay null.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI
        };
        try {
            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            while (cursor.moveToNext()) {
                data[0] = cursor.getString(0);
                data[1] = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return data;
    }

    public ArrayList<RowContent> getContent(int threadId) {
        ArrayList<RowContent> rowContent = new ArrayList<>();
        Cursor smsCur = mContext.getContentResolver().query(Uri.parse("content://sms/"), COL, "thread_id=" + threadId, null, null);
        long date = 0;
        while (smsCur.moveToNext()) {
            int id = smsCur.getInt(0);
            String body = smsCur.getString(4);
            boolean mySms;
            String type = smsCur.getString(5);
            // In the SMS provider type 1 is the inbox; every other type is shown as the user's own
            // message.
            if (type.equals("1")) {
                mySms = false;
            } else {
                mySms = true;
            }
            // date is 0 only before the first row, so no separator precedes the first message.
            if (date != 0) {
                // Days are compared as MM/dd/yyyy strings. For example, messages at 23:59 and at
                // 00:01 on the next day get a separator between them, carrying the date of the
                // previous row's day.
                if (!convertLongToDate(date).equals(convertLongToDate(smsCur.getLong(3)))) {
                    rowContent.add(new RowContent(0, "", rowContent.get(rowContent.size() - 1).getDate(), false, 0, 0, true));
                }
            }
            date = smsCur.getLong(3);
            rowContent.add(new RowContent(id, body, date, mySms, 0, 0, false));
        }
        smsCur.close();
        // A separator also follows the last message; the emptiness check keeps get(size - 1) from
        // failing on an empty thread.
        if (!rowContent.isEmpty()) {
            rowContent.add(new RowContent(0, "", rowContent.get(rowContent.size() - 1).getDate(), false, 0, 0, true));
        }
        return rowContent;
    }

    private String convertLongToDate(long date) {
        return DateFormat.format("MM/dd/yyyy", new Date(date)).toString();
    }

    /**
     * Scans the whole inbox and sets read to true, by _id, on each unread message whose address
     * loosely matches number under PhoneNumberUtils.compare.
     */
    public void markMessageRead(String number) {
        Uri uri = Uri.parse("content://sms/inbox");
        String[] col = {"address", "_id", "read"};
        String smsMessageId;
        Cursor cursor = mContext.getContentResolver().query(uri, col, null, null, null);

        // Only mark messages from number...
        try {
            while (cursor.moveToNext()) {
                /**
                 * Checking if the number is same and message status is unread.
                 */
                if (PhoneNumberUtils.compare(cursor.getString(0), number)
                        && (cursor.getInt(2) == 0)) {

                    smsMessageId = cursor.getString(1);
                    ContentValues values = new ContentValues();
                    values.put("read", true);
                    mContext.getContentResolver().update(
                            Uri.parse("content://sms/inbox"), values,
                            "_id=" + smsMessageId, null);
                }
            }
            cursor.close();

        } catch (Exception e) {
            // A failed query or update stops the scan and only shows a toast; messages already
            // updated stay read.
            Toast.makeText(mContext, "Error in Read", Toast.LENGTH_LONG)
                    .show();
        }
    }
}
