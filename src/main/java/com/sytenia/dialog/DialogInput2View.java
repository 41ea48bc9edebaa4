/*
 * Names the two-field dialog layout and reads its edit1 and edit2 fields, converting each field's
 * current text to a string at call time.
 */
package com.sytenia.dialog;

import android.content.Context;
import android.widget.EditText;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

public class DialogInput2View extends AbstractView {

	public DialogInput2View(Context context) {
		super(context);
	}

	@Override
	protected int layout() {
		return R.layout.dialog_input_2_view;
	}

	public String getText1() {
		return getView(R.id.edit1, EditText.class).getText().toString();
	}

	/**
	 * Looked up again on every call, so it returns whatever is typed at that moment.
	 */
	public String getText2() {
		return getView(R.id.edit2, EditText.class).getText().toString();
	}

}
