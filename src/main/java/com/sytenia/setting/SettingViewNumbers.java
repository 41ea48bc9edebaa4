/*
 * Lists the user's phone numbers in a single-choice ListView, one row per number taken from the
 * SettingsController. A tap selects a number through the controller, a long press asks the
 * controller to remove one, and the add button asks it to add one. refreshPhones rebuilds the
 * rows, checks the stored phone index again and shows the confirm button only when the selected
 * number is unconfirmed. It runs at the end of the constructor and again in onResume.
 */
package com.sytenia.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

import java.util.ArrayList;
import java.util.List;

public class SettingViewNumbers extends AbstractView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final SettingsController mController = getController(SettingsController.class);
	private final ListView mList = getView(android.R.id.list, ListView.class);
	private final View mAddButton = getView(R.id.button_add_number, View.class);
	private final View mConfirmButton;
	private final SettingsAdapterCheckable mAdapter;

	public SettingViewNumbers(Context context) {
		super(context);
		// set click listener
		mAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getController(SettingsController.class).onAddNewPhoneClick();
			}
		});

		// set confirmation button
		mConfirmButton = getView(R.id.button_confirm_number, View.class);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getController(SettingsController.class).showDialogHaveToConfirmPhone();
			}
		});
		
		mAdapter = new SettingsAdapterCheckable(getContext());
		// Set adapter
		mList.setAdapter(mAdapter);
		// Set click listener
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
		// This check comes before single-choice mode is set and before the adapter has rows, and
		// refreshPhones at the end of the constructor applies it again.
		mList.setItemChecked(getController(SettingsController.class).getPhoneIndex(), true);
		mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		SettingViewMain.applyListViewLook(mList);

		refreshPhones();
	}

	public void refreshPhones() {
		int phone_index = getController(SettingsController.class).getPhoneIndex();
		// refresh adapter
		List<Bundle> phones = getPhones();
		mAdapter.refresh(phones);
		// Reapplies the selection after the adapter is refilled, using the index read before the
		// refresh.
		mList.setItemChecked(phone_index, true);
		refreshConfirmedButton();
	}
	
	private void refreshConfirmedButton() {
		SettingsController controller = getController(SettingsController.class);
		// Starts true, so with no selected phone (index -1) the confirm button stays hidden. For
		// example, index 2 with an unconfirmed third number shows the button.
		boolean confirmed = true;
		int phone_index = controller.getPhoneIndex();
		if (phone_index > -1)
			confirmed = controller.isPhoneConfirmed(controller.getPhones()[phone_index]);
		mConfirmButton.setVisibility(confirmed ? View.INVISIBLE : View.VISIBLE);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mController.onPhoneClick(position);
		// The controller records the new selection first, so the button is recomputed for the
		// number just tapped.
		refreshConfirmedButton();
	}

	private List<Bundle> getPhones() {
		// fill phones
		String[] numbers = mController.getPhones();
		List<Bundle> phones = new ArrayList<Bundle>();
		for (int i = 0; i < numbers.length; i++) {
			// Each row is a Bundle holding the number under "text" and its confirmed status under
			// "confirmed".
			Bundle data = new Bundle();
			data.putString("text", numbers[i]);
			data.putBoolean("confirmed", mController.isPhoneConfirmed(numbers[i]));
			phones.add(data);
		}
		return phones;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mController.onRemovePhoneClick(position);
		// Returning true consumes the long press, so it does not also count as a click.
		return true;
	}

	@Override
	protected int layout() {
		return R.layout.settings_numbers;
	}

	public void onResume() {
		// Rebuilds the list from the controller's current numbers each time the screen resumes.
		refreshPhones();
	}
}
