/*
 * Binds each Bundle item of the list to a SettingItemCheckable row: newView creates the row, and
 * bindView reads the item's text and confirmed flag and pushes them into that row.
 */
package com.sytenia.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sytenia.view.AbstractAdapter;

public class SettingsAdapterCheckable extends AbstractAdapter
{
    public static final String TEXT_KEY = "text";

    public static final String BOOLEAN_KEY_CONFIRMED = "confirmed";

    public static final String TEXT_EMPTY = "Empty";

    public SettingsAdapterCheckable(final Context context)
    {
        super(context);
    }

    @Override
    protected View newView(final int position)
    {
        return new SettingItemCheckable(getContext());
    }

    @Override
    protected void bindView(final int position, final View view)
    {
        final Bundle b = (Bundle) getItem(position);
        String text = b.getString(TEXT_KEY);
        // Bundle.getBoolean yields false when the key is absent, so an item without the flag shows
        // as unconfirmed.
        final Boolean confirmed = b.getBoolean(BOOLEAN_KEY_CONFIRMED);
        if (TextUtils.isEmpty(text))
            text = TEXT_EMPTY;
        final SettingItemCheckable v = (SettingItemCheckable) view;
        v.clear();
        v.set(text);
        v.setConfirmed(confirmed);
    }
}
