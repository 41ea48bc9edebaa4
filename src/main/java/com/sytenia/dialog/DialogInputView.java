/*
 * Names the one-field dialog layout and reads the current text of its edit1 field as a string when
 * called.
 */
package com.sytenia.dialog;

import android.content.Context;
import android.widget.EditText;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

public class DialogInputView extends AbstractView {

	public DialogInputView(Context context) {
		super(context);
	}

	@Override
	protected int layout() {
		return R.layout.dialog_input_1_view;
	}

	public String getText1() {
		return getView(R.id.edit1, EditText.class).getText().toString();
	}

}
