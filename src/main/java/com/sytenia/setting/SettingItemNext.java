/*
 * A settings row with an optional icon and a title. set clears both first so a reused row keeps no
 * stale icon, and a res of zero or less leaves the icon empty.
 */
package com.sytenia.setting;

import android.content.Context;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

public class SettingItemNext extends AbstractView {
	public SettingItemNext(Context context) {
		super(context);
	}

	public void clear() {
		setImageDrawable(R.id.compound_icon, null);
		setText(R.id.compound_text, "");
	}

	public void set(int res, String title) {
		clear();
		if (res > 0)
			setImageResource(R.id.compound_icon, res);
		setText(R.id.compound_text, title);
	}

	@Override
	protected int layout() {
		return R.layout.compound_item_next;
	}
}
