/*
 * Opens the SQLite file that holds the call history and creates its single table, whose column
 * names the constants expose so other classes can build queries and content values. Raising the
 * schema version drops and recreates the table, discarding every stored row.
 */
package com.sytenia.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class HistoryDbHelper extends SQLiteOpenHelper implements BaseColumns {
    public static final String TABLE_NAME = "history";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String TS = "ts";
    public static final String COUNT = "count";
    /**
     * The constant named BY maps to the media column, which stores the media int passed to
     * HistoryHelper.addHistoryEntry.
     */
    public static final String BY = "media";

    // the schema's version: an update of the app keeps the calls
    private static final int DB_VERSION = 1;

    public HistoryDbHelper(Context context) {
        super(context, "history.db" , null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id column is the BaseColumns._ID that HistoryHelper uses to update or delete one
        // row, and ts holds epoch milliseconds.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, ts INTEGER, count INTEGER, media INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    // a database whose version followed the app's versionCode has the same table
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
