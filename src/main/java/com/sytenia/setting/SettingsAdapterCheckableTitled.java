/*
 * Builds list rows of SettingItemCheckableTitled from Bundle items, showing each item's text and,
 * at positions found in a position-to-title map, a title as well. getView does all the work itself
 * and creates a new row on every call, so newView and bindView are left empty.
 */
package com.sytenia.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sytenia.debug.Debug;
import com.sytenia.view.AbstractAdapter;

import java.util.HashMap;

public class SettingsAdapterCheckableTitled extends AbstractAdapter
{

    public static final String TEXT_KEY = "text";

    public static final String TEXT_EMPTY = "Empty";

    private final HashMap<Integer, Integer> mTitleMap;

    Debug debug = new Debug(this)
    {

        @Override
        protected boolean isDBG()
        {
            return true;
        }
    };

    public SettingsAdapterCheckableTitled(final Context context, final HashMap<Integer, Integer> titleMap)
    {
        super(context);
        // A null or empty map is replaced by a new empty one, so containsKey in getView never runs
        // on null.
        if (titleMap != null && titleMap.size() > 0)
            mTitleMap = titleMap;
        else
            mTitleMap = new HashMap<Integer, Integer>();

    }

    @Override
    protected View newView(final int position)
    {
        return null;
    }

    @Override
    protected void bindView(final int position, final View view)
    {
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final SettingItemCheckableTitled item = new SettingItemCheckableTitled(getContext());

        final Bundle b = (Bundle) getItem(position);
        String text = b.getString(TEXT_KEY);
        if (TextUtils.isEmpty(text))
            text = TEXT_EMPTY;

        item.set(text);

        // With a map of {0: t}, position 0 gets title t and every other position has its title
        // removed.
        if (mTitleMap.containsKey(position))
            item.addTitle(mTitleMap.get(position));
        else
            item.removeTitle();
        return item;
    }
}
