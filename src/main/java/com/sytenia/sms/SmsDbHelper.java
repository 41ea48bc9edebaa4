/*
 * Creates and versions the local SQLite file that stores SMS rows in one table, and exports the
 * table and column names that other classes such as SmsAdaptor query by. SQLiteOpenHelper calls
 * onCreate the first time the database is opened, and onUpgrade or onDowngrade when the stored
 * version differs from DB_VERSION.
 */
package com.sytenia.sms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmsDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "sms.db";
	public static final String TABLE_SMS = "sms";
	public static final String C_PHONE = "c_phone";
	public static final String C_NAME = "c_name";
	public static final String C_TEXT = "c_text";
	public static final String C_WHEN = "c_when";
	public static final String C_MUID = "c_muid";
	public static final String C_ID = "_id";
	public static final String C_SENT = "c_sent";
	/**
	 * _id is the INTEGER PRIMARY KEY name that CursorAdapter requires; c_when holds the numeric
	 * timestamp SmsAdaptor formats with Utils.tsToString, and c_sent the status code it maps to a
	 * label.
	 */
	private static final String SQL_CREATE_TABLE_SMS = "create table " + TABLE_SMS + " ("
			+ C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", " + C_NAME + " text"
			+ ", " + C_PHONE + " text"
			+ ", " + C_WHEN + " INTEGER"
			+ ", " + C_TEXT + " text"
			+ ", " + C_MUID + " text"
			+ ", " + C_SENT + " INTEGER"
			+ ")";
	
	private static final String SQL_DROP_TABLE_SMS = "drop table " + TABLE_SMS;
	
	
	// the schema's version: an update of the app keeps the messages
	private static final int DB_VERSION = 1;

	public SmsDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_SMS);
			
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION takes this path, which deletes every stored message before recreating
		// the empty table.
		db.execSQL(SQL_DROP_TABLE_SMS);
		onCreate(db);
	}

	// a database whose version followed the app's versionCode has the same table
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
