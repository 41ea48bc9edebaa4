/*
 * A call-cost screen where the user types a phone number or taps an icon to pick a contact. The
 * search button sends a non-empty number to the SettingsController. SettingView fills the field
 * through setPhone and checks whether it is empty through getCharCount.
 */
package com.sytenia.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.utils.Utils;
import com.sytenia.view.AbstractView;

public class SettingViewCost extends AbstractView implements View.OnClickListener {
	EditText mEditText;
	SettingsController mController;

	public SettingViewCost(Context context) {
		super(context);
		getView(R.id.button_search_direction, Button.class)
				.setOnClickListener(this);
		getView(R.id.image_put_number_or_select_from_list, ImageView.class)
				.setOnClickListener(this);
		mEditText = getView(R.id.edit_put_number_or_select_from_list,
				EditText.class);
		Utils.redLineToTextView(getView(R.id.text_put_number_or_select_from_list, TextView.class));
		// The controller is looked up once here and reused by every click.
		mController = getController(SettingsController.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_search_direction:
			String phone = mEditText.getText().toString();
			// A blank field sends nothing, so the search button does nothing until text is
			// entered.
			if (!TextUtils.isEmpty(phone))
				mController.onCallCostClick(phone);
			break;
		case R.id.image_put_number_or_select_from_list:
			mController.onContactClick();
			break;
		}
	}

	public void setPhone(String phone) {
		mEditText.setText(phone);
	}
	
	public int getCharCount() {
		// Counts typed characters, so "123" gives 3. SettingView.isCostFieldClean treats zero as
		// empty.
		return mEditText.getText().toString().length();
	}

	@Override
	protected int layout() {
		return R.layout.settings_cost;
	}

}
