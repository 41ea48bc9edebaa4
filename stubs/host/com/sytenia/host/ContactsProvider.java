/*
 * Answers queries from static phone and name lists filled by add, plus a single empty photo row
 * for contact photo URIs.
 */
package com.sytenia.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: it serves the phones (Phone.CONTENT_URI) and the names (Data.CONTENT_URI) of the contacts
 * added to it, and each contact's photo as an empty picture (Robolectric can't decode a missing one).
 */
public class ContactsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";

    private static final List<Map<String, Object>> sPhones = new ArrayList<Map<String, Object>>();
    private static final List<Map<String, Object>> sNames = new ArrayList<Map<String, Object>>();

    public static void clear() {
        sPhones.clear();
        sNames.clear();
    }

    public static void add(long id, String givenName, String familyName, String... numbers) {
        for (String number : numbers) {
            Map<String, Object> phone = new HashMap<String, Object>();
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            sPhones.add(phone);
        }
        Map<String, Object> name = new HashMap<String, Object>();
        name.put(Data.CONTACT_ID, id);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, givenName);
        name.put(StructuredName.FAMILY_NAME, familyName);
        sNames.add(name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows;
        if (uri.equals(Phone.CONTENT_URI)) {
            rows = sPhones;
        } else if (uri.equals(Data.CONTENT_URI)) {
            rows = sNames;
        } else if (uri.getPathSegments().size() == 3 && Contacts.Photo.CONTENT_DIRECTORY.equals(uri.getLastPathSegment())) {
            MatrixCursor photo = new MatrixCursor(projection);
            photo.addRow(new Object[]{new byte[0]});
            return photo;
        } else {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Gives null here, and insert, delete and update change nothing, unlike the device provider.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
