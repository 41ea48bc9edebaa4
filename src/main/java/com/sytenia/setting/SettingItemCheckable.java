/*
 * A row for a settings list that shows a title, an optional confirmation marker and a check icon,
 * and stores its own checked flag so a list in single-choice mode can drive it through Checkable.
 * setChecked stores the flag and shows or hides the icon to match, and toggle flips the flag
 * through that same method.
 */
package com.sytenia.setting;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

public class SettingItemCheckable extends AbstractView implements Checkable {
	private boolean mChecked = false;

	public SettingItemCheckable(Context context) {
		super(context);
	}

	public void clear() {
		setText(R.id.compound_text, "");
	}

	public void set(String title) {
		clear();
		setText(R.id.compound_text, title);
	}

	public void setConfirmed(boolean confirmed) {
		View check_btn = getView(R.id.compound_text2, View.class);
		// GONE takes the marker out of the layout entirely when the number is not confirmed.
		check_btn.setVisibility(confirmed ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		// INVISIBLE rather than GONE keeps the icon's space, so checking or unchecking a row does
		// not shift its text.
		getView(R.id.compound_icon_checked, ImageView.class).setVisibility(
				mChecked ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int layout() {
		return R.layout.compound_item_choice;
	}

}
