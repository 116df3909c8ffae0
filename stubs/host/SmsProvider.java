// Host stand-in (the phone's SMS provider, part of Android, not of this app): authority "sms",
// kept in SQLite. content://sms/, /inbox and /sent; a message joins the thread of earlier
// messages whose address PhoneNumberUtils.compare matches.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class SmsProvider extends ContentProvider {
    private static final int TYPE_INBOX = 1;
    private static final int TYPE_SENT = 2;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory database, so messages vanish when the process ends,
        // unlike Android's SMS store, which keeps them.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, date INTEGER, body TEXT, type INTEGER, read INTEGER)");
        return true;
    }

    /** The box a path names: "inbox" and "sent" narrow to their type, anything else means all. */
    private static String box(Uri uri) {
        return uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
    }

    private static String boxSelection(Uri uri, String selection) {
        String box = box(uri);
        String type = box.equals("inbox") ? "type=" + TYPE_INBOX : box.equals("sent") ? "type=" + TYPE_SENT : null;
        return DatabaseUtils.concatenateWhere(type, selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, boxSelection(uri, selection), selectionArgs, null, null,
                sortOrder != null ? sortOrder : "date DESC, _id DESC");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        boolean sent = box(uri).equals("sent");
        row.put("type", sent ? TYPE_SENT : TYPE_INBOX);
        if (!row.containsKey("date")) row.put("date", System.currentTimeMillis());
        if (sent || !row.containsKey("read")) row.put("read", sent ? 1 : 0);
        row.put("thread_id", threadOf(row.getAsString("address")));
        return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, row));
    }

    private long threadOf(String address) {
        long newest = 0;
        Cursor cursor = db.query(true, "sms", new String[]{"thread_id", "address"}, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (PhoneNumberUtils.compare(cursor.getString(1), address)) return cursor.getLong(0);
                newest = Math.max(newest, cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return newest + 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, boxSelection(uri, selection), selectionArgs);
    }

    /**
     * Selection is ignored here, so only the id or conversation thread in the path picks rows,
     * whereas Android's SMS provider also applies the selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && path.get(0).equals("conversations")) {
            return db.delete("sms", "thread_id=?", new String[]{path.get(1)});
        }
        return db.delete("sms", "_id=?", new String[]{path.get(0)});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
