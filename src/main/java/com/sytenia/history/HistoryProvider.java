/*
 * Stores history rows in one SQLite table and exposes them as a content provider. onCreate opens
 * the writable database through HistoryDbHelper. Query, insert, delete and update then all run
 * against that single table without reading the URI's path, and they pass the caller's selection
 * straight through. Successful writes call notifyChange, and query sets a notification URI, so
 * cursors it returns can learn of changes.
 */
package com.sytenia.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class HistoryProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.sytenia.history.historyprovider/contact");
    public static final int URI_CODE = 1;
    public static final int URI_CODE_ID = 2;
    public static final String DB_HISTORY = "history.db";

    private static HashMap<String, String> mHistoryMap;
    private SQLiteDatabase db;
    private static final UriMatcher mUriMatcher;
    static{
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI("com.samples.dbcontacts.contactprovider", "history", URI_CODE);
        mUriMatcher.addURI("com.samples.dbcontacts.contactprovider", "history/#", URI_CODE_ID);

        mHistoryMap = new HashMap<String, String>();
        mHistoryMap.put(HistoryDbHelper._ID, HistoryDbHelper._ID);
        mHistoryMap.put(HistoryDbHelper.NAME, HistoryDbHelper.NAME);
        mHistoryMap.put(HistoryDbHelper.PHONE, HistoryDbHelper.PHONE);
        mHistoryMap.put(HistoryDbHelper.TS, HistoryDbHelper.TS);
        mHistoryMap.put(HistoryDbHelper.COUNT, HistoryDbHelper.COUNT);
        mHistoryMap.put(HistoryDbHelper.BY, HistoryDbHelper.BY);
    }

    @Override
    public boolean onCreate() {
        HistoryDbHelper dbHelper = new HistoryDbHelper(getContext());
        db = dbHelper.getWritableDatabase();
        // Reports success only when a database handle was obtained. Every other method uses db
        // directly.
        return (db == null)? false:true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Если сортировка не задана то сортируем по ts
        String orderBy = TextUtils.isEmpty(sortOrder) ? HistoryDbHelper.TS : sortOrder;

        // Projection, selection and arguments pass through unchanged, and the default order is
        // ascending.
        Cursor c = db.query(HistoryDbHelper.TABLE_NAME, projection, selection, selectionArgs, null, null, orderBy);
        c.setNotificationUri(getContext().getContentResolver(), uri); // устанавливает наблюдение за изменениями по uri
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = new ContentValues(initialValues);
        // NAME is the null-column hack, so an empty value set still inserts a row with NAME null.
        // A failed insert returns -1, which the check below turns into an exception.
        long rowId = db.insert(HistoryDbHelper.TABLE_NAME, HistoryDbHelper.NAME, values);
        if (rowId > 0) {
            // For example, row id 7 gives CONTENT_URI followed by /7.
            Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);// после insert() нужно сообщ. что данные поменялись
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row. Observers of uri are notified even when the count is
        // zero.
        int mCount = db.delete(HistoryDbHelper.TABLE_NAME, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return mCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // As in delete, a null selection updates all rows, and the change is announced even if no
        // row matched.
        int mCount = db.update(HistoryDbHelper.TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null); // после update() нужно сообщ. что данные поменялись
        return mCount;
    }

    public String getDbName() {
        return DB_HISTORY;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
