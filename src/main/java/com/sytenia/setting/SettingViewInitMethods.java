/*
 * Shows the calling methods from SettingsController as a single-choice list and saves the tapped
 * row as the controller's init index. The constructor builds an adapter with per-method title
 * layouts, applies the shared list styling, checks the stored index, and then fills the rows from
 * getInits().
 */
package com.sytenia.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytenia.R;
import com.sytenia.dialer.DialerActivity;
import com.sytenia.view.AbstractView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingViewInitMethods extends AbstractView implements
		AdapterView.OnItemClickListener {
	private SettingsController mController;
	private final ListView mList;
	private final SettingsAdapterCheckableTitled mAdapter;

	public SettingViewInitMethods(Context context) {
		super(context);
		mController = getController(SettingsController.class);
		mList = getView(android.R.id.list, ListView.class);

		// Title layouts are keyed by the DialerActivity INIT_AUTO and INIT_SIP constants and
		// handed to the adapter.
		HashMap<Integer, Integer> titles = new HashMap<Integer, Integer>();
		titles.put(DialerActivity.INIT_AUTO, R.layout.settings_init_method_title_callback);
		titles.put(DialerActivity.INIT_SIP, R.layout.settings_init_method_title_sip);
		mAdapter = new SettingsAdapterCheckableTitled(getContext(), titles);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		SettingViewMain.applyListViewLook(mList);
		// Single choice mode must be set before the check below, because with the default
		// no-choice mode setItemChecked has no effect.
		mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mList.setItemChecked(getController(SettingsController.class).getInitIndex(), true);

		// refresh adapter
		List<Bundle> items = new ArrayList<Bundle>();
		String[] init_methods = mController.getInits();
		// Each method name becomes one row under "text", so a row position equals its index in
		// getInits().
		for (int i = 0; i < init_methods.length; i++) {
			Bundle data = new Bundle();
			data.putString("text", init_methods[i]);
			items.add(data);
		}
		mAdapter.refresh(items);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is stored directly as the init index, relying on the rows following
		// getInits() order.
		getController(SettingsController.class).setInitIndex(position);
	}

	@Override
	protected int layout() {
		return R.layout.settings_init_method;
	}
}
