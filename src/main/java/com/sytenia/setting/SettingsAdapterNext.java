/*
 * Binds each Bundle item to a SettingItemNext row, passing the item's int picture value and its
 * text, with Empty substituted when the text is null or empty.
 */
package com.sytenia.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sytenia.view.AbstractAdapter;

public class SettingsAdapterNext extends AbstractAdapter
{
  public static final String TEXT_KEY  = "text";

  public static final String PIC       = "pic";

  public static final String TEXT_EMPTY = "Empty";

  public SettingsAdapterNext(final Context context)
  {
    super(context);
  }

  @Override
  protected View newView(final int position)
  {
    return new SettingItemNext(getContext());
  }

  @Override
  protected void bindView(final int position, final View view)
  {
    final Bundle b = (Bundle)getItem(position);
    // Bundle.getInt returns 0 when PIC is not set, so that 0 reaches set unchanged.
    final int pic = b.getInt(PIC);
    String text = b.getString(TEXT_KEY);
    if(TextUtils.isEmpty(text)) text = TEXT_EMPTY;
    final SettingItemNext v = (SettingItemNext)view;
    v.clear();
    v.set(pic, text);
  }
}
