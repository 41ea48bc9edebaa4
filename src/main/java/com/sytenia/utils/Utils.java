package com.sytenia.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	
	/**
	 * Opens a mail chooser addressed to the given email.
	 * @param context Current Activity
	 * @param email Email to fire intent
	 */
	public static void sendEmail(final Activity context, final String email) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
		context.startActivity(Intent.createChooser(i, "Send mail"));
	}
	
	/**
	 * Opens the given URL.
	 * @param context Current Activity
	 * @param url URL to view
	 */
	public static void openUrl(final Activity context, final String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/**
	 * Indents the text of a TextView.
	 * @param line TextView to indent
	 */
	public static void redLineToTextView(final TextView line) {
		if (line == null) return;
		final String text = line.getText().toString();
		if (!TextUtils.isEmpty(text))
			line.setText("  " + text);
	}
	
	/**
	 * Verifies truth of state condition.
	 * @param condition Condition that must hold
	 */
	public static void asssert(boolean condition) {
		if (!condition) {
			throw new RuntimeException();
		}
	}
	
	public static String tsToString(long ts) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
		return sdf.format(ts);
	}
	
	public static String getFirstNotEmpty(String... value) {
		for (String val: value)
			if (!TextUtils.isEmpty(val))
				return val;
		return "";
	}
	
	/**
	 * MD5 hash.
	 * @param string Input string
	 * @return Converted data.
	 */
	public static final String md5(final String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		final StringBuffer hex = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			String s = Integer.toHexString(hash[i] & 0xFF);
			while (s.length() < 2)
				s = "0" + s;
			hex.append(s);
		}
		return hex.toString();
	}
	
	public static void hideKeyboard(final Activity activity) {
		asssert(activity != null);
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {}
		
	}
	
	public static String join(final String delim, final String... strings) {
		final StringBuilder sb = new StringBuilder();
		final List<String> nonEmptyStrings = new ArrayList<String>();
		for (String string : strings) {
			if (string == null || string.length() == 0) {
				continue;
			}
			nonEmptyStrings.add(string);
		}
		final int size = nonEmptyStrings.size();
		for (int i = 0; i < size; i++) {
			sb.append(nonEmptyStrings.get(i));
			if (i != size - 1) {
				sb.append(delim);
			}
		}
		return sb.toString();
	}
	
	public static String getString(String str, String def) {
		return (str == null) ? def : str;
	}
}
