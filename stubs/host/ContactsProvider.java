// Host stand-in (the phone's contacts provider, part of Android, not of this app): authority
// "com.android.contacts". data/phones lists and takes phone rows (display_name, data1 the
// number, photo_uri); phone_lookup/<number> gives the rows whose number matches.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final String[] COLUMNS = {"display_name", "data1", "photo_uri"};
    private final List<ContentValues> phones = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection and sort order are ignored here, unlike Android's contacts provider, which applies
     * both.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        boolean lookup = "phone_lookup".equals(uri.getPathSegments().get(0));
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues phone : phones) {
            if (lookup && !PhoneNumberUtils.compare(phone.getAsString("data1"), uri.getLastPathSegment())) continue;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = phone.get(columns[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        phones.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(phones.size()));
    }

    /**
     * Update and delete change nothing and return 0 in this stub, whereas Android's contacts
     * provider changes matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
