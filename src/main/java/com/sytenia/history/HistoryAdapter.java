/*
 * Binds each cursor row to a list item. newView inflates history_item, and bindView fills its
 * three text views with the name, the phone and a formatted timestamp, showing nulls as empty
 * text.
 */
package com.sytenia.history;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sytenia.R;

import java.text.SimpleDateFormat;

public class HistoryAdapter extends CursorAdapter {

    public HistoryAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.history_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must carry name, phone and ts columns. A missing column gives index -1, and
        // the read fails.
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String ts = tsToString(cursor.getLong(cursor.getColumnIndex("ts")));
        TextView tv0 = (TextView) view.findViewById(android.R.id.text1);
        TextView tv1 = (TextView) view.findViewById(android.R.id.text2);
        TextView tv2 = (TextView) view.findViewById(R.id.text3);
        tv0.setText(getString(name));
        tv1.setText(getString(phone));
        tv2.setText(getString(ts));
    }

    public static String tsToString(long ts) {
        // A new formatter is built on each call, using the default locale and time zone. The ts
        // value is read as epoch milliseconds and printed as a month abbreviation, a two-digit day
        // and 24-hour time.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd HH:mm");
        return format.format(ts);
    }

    private static String getString(String s) {
        return s == null ? "" : s;
    }
}
