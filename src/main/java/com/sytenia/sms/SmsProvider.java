/*
 * Publishes an SQLite table named "sms" through a content provider with two URI families, sms rows
 * and dialogs. The static UriMatcher turns each incoming URI into a match code, and query, insert,
 * update and delete switch on that code, throwing SQLException for codes they do not handle. Each
 * operation opens the writable database from the helper built in onCreate, then sends or registers
 * change notifications. Plain sms requests go through SQLiteDatabase's query, insert, update and
 * delete helpers. Dialog requests run raw SQL and ignore the caller's projection, selection and
 * sort order.
 */
package com.sytenia.sms;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class SmsProvider extends ContentProvider {

    static final String DIR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.";
    static final String AUTHORITY = "com.sytenia.sms.smsprovider";

    static final String TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.";

    /**
     * MIME type that getType returns for the list URI, giving
     * "vnd.android.cursor.dir/vnd.com.sytenia.sms.smsprovider.sms".
     */
    static final String CONTENT_TYPE_SMS = "vnd.android.cursor.dir/vnd."
            + AUTHORITY + "."
            + "sms";

    static final String CONTENT_TYPE_ITEM_SMS = "vnd.android.cursor.item/vnd."
            + AUTHORITY + "."
            + "sms";

    private SmsDbHelper dbHelper;
    /**
     * Reassigned from the helper at the start of every operation, so it only ever holds the handle
     * opened by the latest call.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Only the helper is built here, and the database itself is opened later, inside each
        // operation.
        dbHelper = new SmsDbHelper(getContext());
        return true;
    }

    public static final String PATH_SMS = "sms";

    public static final Uri CONTENT_URI_SMS =
            Uri.parse(String.format("content://%s/%s", AUTHORITY, PATH_SMS));

    /**
     * dialogs
     */

    public static final String PATH_DIALOGS = "dialogs";

    public static final Uri CONTENT_URI_DIALOGS =
            Uri.parse(String.format("content://%s/%s", AUTHORITY, PATH_DIALOGS));

    private static final int M_SMS = 1;
    private static final int M_SMS_ID = 2;
    private static final int M_DIALOG = 3;
    private static final int M_DIALOG_ID = 4;

    /**
     * Any URI that matches no registered pattern yields NO_MATCH, and every operation's switch
     * rejects that code.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, PATH_SMS, M_SMS);
        // "#" matches digits only, so sms/abc gives NO_MATCH instead of M_SMS_ID.
        uriMatcher.addURI(AUTHORITY, PATH_SMS + "/#", M_SMS_ID);
        uriMatcher.addURI(AUTHORITY, PATH_DIALOGS, M_DIALOG);
        uriMatcher.addURI(AUTHORITY, PATH_DIALOGS + "/#", M_DIALOG_ID);
    }

    public static Cursor getAllLastSmsFromUniquePhones(Context context) {
        return null;
    }

    public static Cursor getAllSmsFromPhoneAsSmsId(Context context, int id) {
        return null;
    }

    /**
     * Implement the Uri query handler.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Notification URI for the cursor, which the dialog branches switch to
        // CONTENT_URI_DIALOGS.
        Uri baseUri = CONTENT_URI_SMS;

        switch (uriMatcher.match(uri)) {
            case M_SMS_ID:
                // The single-row form keeps the caller's sortOrder as given, and only the list
                // form gets the c_when DESC default.
                selection = mergeByUriAndSelection(uri, selection);
                break;
            case M_SMS:
                sortOrder = sortOrderForQuery(sortOrder);
                break;
            case M_DIALOG:
                db = dbHelper.getWritableDatabase();
                baseUri = CONTENT_URI_DIALOGS;
                // Returns each row whose c_when equals the newest c_when found in any c_name
                // group.
                String q = String.format(
                        "select * from %s where %s in(select max(%s) from %s group by %s)", "sms",
                        "c_when", "c_when", "sms", "c_name");
                Cursor c1 = db.rawQuery(q, null);
                c1.setNotificationUri(getContext().getContentResolver(), baseUri);
                return c1;
            case M_DIALOG_ID:
                db = dbHelper.getWritableDatabase();
                // The digits are an sms row _id, and the query returns every row that shares that
                // row's c_phone.
                String ph = uri.getLastPathSegment();
                baseUri = CONTENT_URI_DIALOGS;
                String q2 = String.format(
                        "select * from %s where %s in(select %s from %s where %s = %s)", "sms",
                        "c_phone", "c_phone", "sms", "_id", ph);
                Cursor c2 = db.rawQuery(q2, null);
                c2.setNotificationUri(getContext().getContentResolver(), baseUri);
                return c2;
            default:
                throw new SQLException("Bad uri:" + uri);
        }

        // run query
        db = dbHelper.getWritableDatabase();
        Cursor c = db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), baseUri);

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case M_SMS:
                break;
            default:
                throw new SQLException("ContentProvider.insert(): Bad uri:" + uri);
        }
        // db.insert returns -1 when the row is not stored, in which case the returned Uri ends in
        // "/-1".
        long rowId = -1;
        Uri insertUri = CONTENT_URI_SMS;
        db = dbHelper.getWritableDatabase();
        rowId = db.insert("sms", null, values);

        insertUri = ContentUris.withAppendedId(insertUri, rowId);
        getContext().getContentResolver().notifyChange(insertUri, null);
        return insertUri;

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case M_SMS_ID:
                selection = mergeByUriAndSelection(uri, selection);
                break;
            case M_SMS:
                break;
            default:
                throw new SQLException("ContentProvider.update(): Bad uri:" + uri);
        }

        db = dbHelper.getWritableDatabase();
        int count = db.delete("sms", selection, selectionArgs);

        // Notifies on the request URI as given, which is either the whole table or one row.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case M_SMS_ID:
                selection = mergeByUriAndSelection(uri, selection);
                break;
            case M_SMS:
                break;
            default:
                throw new SQLException("ContentProvider.update(): Bad uri:" + uri);
        }
        db = dbHelper.getWritableDatabase();
        int count = db.update("sms", values, selection, selectionArgs);

        // send notify
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Dialog URIs fall through to null, as do unmatched ones.
        switch (uriMatcher.match(uri)) {
            case M_SMS:
                return CONTENT_TYPE_SMS;
            case M_SMS_ID:
                return CONTENT_TYPE_ITEM_SMS;
        }
        return null;
    }

    /**
     * Appends the id from the URI, so sms/7 with selection "c_name = ?" gives "c_name = ? AND _id
     * = 7", and with a null or empty selection gives "_id = 7".
     */
    private static String mergeByUriAndSelection(Uri uri, String selection) {
        String where = "_id = " + uri.getLastPathSegment();
        if (!TextUtils.isEmpty(selection)) {
            where = selection + " AND " + where;
        }
        return where;
    }

    private static String sortOrderForQuery(String s) {
        // A null or empty order becomes newest first by c_when, while any other value passes
        // through unchanged.
        String sortOrder = TextUtils.isEmpty(s) ? "c_when DESC" : s;
        return sortOrder;
    }

}
