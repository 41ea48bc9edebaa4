/*
 * Reuses the checkable row with a layout that adds a placeholder frame, into which a header layout
 * can be inflated by resource id. addTitle clears the frame before inflating, so it holds at most
 * one header, and removeTitle empties it. clear and set only pass through to the parent.
 */
package com.sytenia.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.sytenia.R;

public class SettingItemCheckableTitled extends SettingItemCheckable {
	public SettingItemCheckableTitled(Context context) {
		super(context);
	}

	public void addTitle(int res) {
		FrameLayout root = getView(R.id.compound_title_placeholder,
				FrameLayout.class);
		if (root.getChildCount() > 0)
			root.removeAllViews();
		// With a null parent, the inflated root's layout attributes are not applied, and the frame
		// gives the header default layout params.
		root.addView(LayoutInflater.from(getContext())
				.inflate(res, null));
	}

	public void removeTitle() {
		FrameLayout root = getView(R.id.compound_title_placeholder,
				FrameLayout.class);
		if (root.getChildCount() > 0)
			root.removeAllViews();
	}

	@Override
	public void clear() {
		super.clear();
	}

	@Override
	public void set(String title) {
		super.set(title);
	}

	@Override
	protected int layout() {
		return R.layout.compound_item_choice_titled;
	}
}
