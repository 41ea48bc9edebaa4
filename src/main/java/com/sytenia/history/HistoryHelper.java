/*
 * Reads and writes call-history rows through a content resolver at HistoryProvider.CONTENT_URI,
 * never opening the database directly. getCursor gives the list order, newest ts first, and
 * removeAt and HistoryView both treat a list position as an index into that same ordering.
 * addHistoryEntry either bumps the count and timestamp of an existing row for a phone or inserts a
 * new one, off the calling thread. Callers own the cursor returned by getCursor and must close it.
 */
package com.sytenia.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sytenia.contact.model.ContactInfo;
import com.sytenia.contact.model.ContactModel;
import com.sytenia.phone.PhoneUtils;

public class HistoryHelper {

    /**
     * Returns rows sorted by ts descending, so position 0 is the most recent call; the cursor may
     * be null if the resolver cannot reach the provider.
     */
    public static Cursor getCursor(Context context) {
        final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                HistoryDbHelper.NAME,
                HistoryDbHelper.PHONE,
                HistoryDbHelper.COUNT,
                HistoryDbHelper.TS,
                HistoryDbHelper.BY
        };

        String sortField = HistoryDbHelper.TS;
        String sortOrder = String.format("%s DESC", sortField);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(HistoryProvider.CONTENT_URI, PROJECTION,
                HistoryDbHelper.TS, null, sortOrder);
        return cursor;
    }

    public static String getLastCall(Context context) {
        final String[] PROJECTION = new String[]{
                BaseColumns._ID,
                HistoryDbHelper.NAME,
                HistoryDbHelper.PHONE,
                HistoryDbHelper.COUNT,
                HistoryDbHelper.TS,
                HistoryDbHelper.BY
        };
        String sortField = HistoryDbHelper.TS;
        // Appending LIMIT 1 to the sort clause makes the query return at most the newest row.
        String sortOrder = String.format("%s DESC LIMIT 1", sortField);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(HistoryProvider.CONTENT_URI, PROJECTION,
                HistoryDbHelper.TS, null, sortOrder);
        // Stays "" when the cursor is null or empty, so callers get an empty string rather than
        // null when there is no history.
        String phone = "";
        if (cursor != null && cursor.moveToFirst()) {
            phone = cursor.getString(cursor.getColumnIndexOrThrow(HistoryDbHelper.PHONE));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return phone;
    }

    public static void addHistoryEntry(final Context context, final String phone, final int media) {
        // A null or empty phone returns before any background work starts.
        if (TextUtils.isEmpty(phone)) return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                Cursor cursor = null;
                try {
                    ContactInfo info = new ContactModel(context).contactByPhone(phone);
                    // The display name falls back to the raw phone when no contact matches.
                    String name = (info != null) ? info.toComplexName() : phone;

                    final String[] PROJECTION = new String[]{
                            BaseColumns._ID,
                            HistoryDbHelper.NAME,
                            HistoryDbHelper.PHONE,
                            HistoryDbHelper.COUNT,
                            HistoryDbHelper.TS,
                            HistoryDbHelper.BY
                    };
                    // match entries whose phone ends with the same digits
                    String where = HistoryDbHelper.PHONE + " LIKE ?";
                    // The leading % lets LIKE match any stored phone that ends with the suffix
                    // PhoneUtils returns, whatever precedes it.
                    String[] whereArgs = new String[]{"%" + PhoneUtils.endOfPhoneWithSeparators(phone, 11)};
                    ContentResolver resolver = context.getContentResolver();
                    cursor = resolver.query(HistoryProvider.CONTENT_URI, PROJECTION, where, whereArgs, null);
                    // With no sort order, if several rows match, only the first one the provider
                    // returns is updated; its name and media are left unchanged.
                    if (cursor.moveToFirst()) {
                        int count = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryDbHelper.COUNT));
                        int oid = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                        ContentValues values = new ContentValues(2);
                        // The count is sent as text, for example 3 becomes "4", and the INTEGER
                        // column's affinity stores it back as a number.
                        values.put(HistoryDbHelper.COUNT, Integer.toString(count + 1));
                        values.put(HistoryDbHelper.TS, ts());
                        resolver.update(HistoryProvider.CONTENT_URI, values,
                                BaseColumns._ID + " = " + Integer.toString(oid), null);
                    } else {
                        ContentValues values = new ContentValues(5);
                        values.put(HistoryDbHelper.NAME, name);
                        values.put(HistoryDbHelper.PHONE, phone);
                        values.put(HistoryDbHelper.TS, ts());
                        values.put(HistoryDbHelper.COUNT, "1");
                        values.put(HistoryDbHelper.BY, Integer.toString(media));
                        resolver.insert(HistoryProvider.CONTENT_URI, values);
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.execute();
    }

    /**
     * The position counts rows in getCursor's newest-first order; an out-of-range position makes
     * moveToPosition fail and nothing is deleted.
     */
    public static void removeAt(Context context, int position) {
        Cursor cursor = getCursor(context);
        if (cursor.moveToPosition(position)) {
            try {
                int oid = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(HistoryProvider.CONTENT_URI, BaseColumns._ID + " = " + oid, null);
                cursor.requery();
            } catch (Exception e) {
            }
        }
        cursor.close();
    }

    public static void removeAll(Context context) {
        Cursor cursor = getCursor(context);
        // The delete runs only when at least one row exists; the selection "1" is true for every
        // row, so all of them go.
        if (cursor.moveToFirst()) {
            try {
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(HistoryProvider.CONTENT_URI, "1", null);
                cursor.requery();
            } catch (Exception e) {
            }
        }
        cursor.close();
    }

    /**
     * Epoch milliseconds, the unit stored in ts and used for the newest-first sort.
     */
    private static long ts() {
        return System.currentTimeMillis();
    }
}
