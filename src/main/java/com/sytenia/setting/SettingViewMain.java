/*
 * Builds the main settings screen: a list of four fixed rows plus a separate about button, each
 * reporting a choice to SettingsController.onSettingClick. Rows come from two parallel arrays of
 * icons and labels, packed into bundles with "pic" and "text" keys for SettingsAdapterNext. The
 * static applyListViewLook styling is shared with the calling-method screen.
 */
package com.sytenia.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

import java.util.ArrayList;
import java.util.List;

public class SettingViewMain extends AbstractView implements
		AdapterView.OnItemClickListener {
	/**
	 * Pixel height of the transparent gap between list rows.
	 */
	public static final int LIST_DEVIDER_HEIGHT = 4;
	private final ListView mList;
	private final View mAboutButton;
	private final SettingsAdapterNext mAdapter;
	/**
	 * icons and labels are parallel: entry i of each describes row i, and that row position is
	 * what onItemClick sends to the controller.
	 */
	private static final int[] icons = {
		R.drawable.setting_icon_numbers,
		R.drawable.setting_icon_cost,
		R.drawable.setting_icon_calls,
		R.drawable.setting_icon_method,
	};
	private static final int[] labels = {
		R.string.your_phone_numbers,
		R.string.call_rates,
		R.string.call_log,
		R.string.calling_method
	};

	public SettingViewMain(Context context) {
		super(context);

		mList = getView(android.R.id.list, ListView.class);
		// set about button
		mAboutButton = getView(R.id.about_button, View.class);
		// The icon and text views are looked up on the whole screen and fill in the about button's
		// compound content.
		getView(R.id.compound_icon, ImageView.class).setImageResource(
				R.drawable.setting_icon_about);
		getView(R.id.compound_text, TextView.class).setText(R.string.about);
		mAboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getController(SettingsController.class).onSettingClick(
						SettingView.INDEX_ABOUT);
			}
		});
		List<Bundle> items = new ArrayList<Bundle>();
		// The bound of 4 indexes both arrays, so each needs at least four entries or building the
		// rows throws.
		for (int i = 0; i < 4; i++) {
			Bundle data = new Bundle();
			data.putInt("pic", icons[i]);
			data.putString("text", context.getString(labels[i]));
			items.add(data);
		}
		mAdapter = new SettingsAdapterNext(getContext());
		// Set adapter
		mList.setAdapter(mAdapter);
		// Set click listener
		mList.setOnItemClickListener(this);
		applyListViewLook(mList);
		mAdapter.refresh(items);
	}

	/**
	 * Makes the cache hint, background, divider and selector transparent, so rows are separated
	 * only by a blank LIST_DEVIDER_HEIGHT gap.
	 */
	public static void applyListViewLook(ListView list) {
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setBackgroundColor(Color.TRANSPARENT);
		list.setDivider(new ColorDrawable(Color.TRANSPARENT));
		list.setDividerHeight(LIST_DEVIDER_HEIGHT);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected int layout() {
		return R.layout.settings_main;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 3 follow the labels order, e.g. 3 is the calling method; the about button
		// sends SettingView.INDEX_ABOUT instead.
		getController(SettingsController.class).onSettingClick(position);
	}
}
