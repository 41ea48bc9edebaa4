/*
 * Gives the before-change and during-change TextWatcher callbacks empty bodies, so a subclass only
 * has to supply afterTextChanged.
 */
package com.sytenia.sms;

import android.text.TextWatcher;

/**
 * A TextWatcher whose subclasses only need afterTextChanged().
 */
public abstract class TextChangedWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
