/*
 * Binds phone entries to list rows. Each item is a Bundle whose PHONE_TYPE and PHONE_NUMBER
 * strings are written into a PhoneItem view.
 */
package com.sytenia.contact.concrete;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sytenia.view.AbstractAdapter;

public class PhoneAdapter extends AbstractAdapter {

    public static final String PHONE_TYPE = "type";
    public static final String PHONE_NUMBER = "number";
    
    public PhoneAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(int position) {
        return new PhoneItem(mContext);
    }

    @Override
    protected void bindView(int position, View view) {
        
        // Items must be Bundles, or this cast throws a ClassCastException.
        final Bundle item = (Bundle) getItem(position);
        // A missing key yields null, which becomes an empty string.
        final String type = emptyIfNull(item.getString(PHONE_TYPE));
        final String number = emptyIfNull(item.getString(PHONE_NUMBER));
        
        final PhoneItem v = (PhoneItem) view;
        // The row is cleared before both fields are written.
        v.clear();
        v.set(type, number);
    }
    
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

}
