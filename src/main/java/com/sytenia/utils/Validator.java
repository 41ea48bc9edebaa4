/*
 * Email checks built on Android's Patterns.EMAIL_ADDRESS; email rejects null or empty input before
 * matching.
 */
package com.sytenia.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Validator {

	public static boolean email(String email) {
		if (TextUtils.isEmpty(email))
			return false;
		return isValidEmail(email);
	}
	
	public static final boolean isValidEmail(CharSequence email) {
		if (email == null) {
			return false;
		}
		// matches() requires the whole string to fit the pattern, not just a part of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
