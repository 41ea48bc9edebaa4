/*
 * An about screen whose email button asks a utility to compose a message to the fixed EMAIL
 * address. The SettingsActivity controller is passed to that utility on each click.
 */
package com.sytenia.setting;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.sytenia.R;
import com.sytenia.utils.Utils;
import com.sytenia.view.AbstractView;

public class SettingViewAbout extends AbstractView implements View.OnClickListener {
	public static final String EMAIL = "contact@app.example";

	public SettingViewAbout(Context context) {
		super(context);
		getView(R.id.email_us, Button.class).setOnClickListener(this);
	}

	@Override
	protected int layout() {
		return R.layout.about;
	}

	@Override
	public void onClick(View v) {
		Utils.sendEmail(getController(SettingsActivity.class), EMAIL);
	}
}
