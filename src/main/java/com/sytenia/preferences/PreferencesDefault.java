/*
 * Stores string preferences in the app's SharedPreferences file, named after the package and
 * opened in private mode. Each write is committed synchronously. An array is joined into a single
 * string with ";" and split back on read.
 */
package com.sytenia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesDefault implements IPreference {

	public static final String DEF_VAL = "";
	public static final String ARRAY_DELIMETER = ";";
	public static final int PRIVACY_MODE = Context.MODE_PRIVATE;
	public final SharedPreferences mRead;
	public final SharedPreferences.Editor mEditor;

	@Override
	public void put(String aKey, String aValue) {
		mEditor.putString(aKey, aValue);
		mEditor.commit();
	}
	
	@Override
	public String get(String aKey) {
		return mRead.getString(aKey, DEF_VAL);
	}

	@Override
	public void putStringArray(String aKey, String[] aArray) {
		if(TextUtils.isEmpty(aKey) || aArray == null) {
			throw new IllegalArgumentException();
		}
		
		StringBuilder array = new StringBuilder();
		
		// The delimiter goes only between elements, so {"a","b"} is stored as "a;b". An element
		// that contains ";" reads back as several elements. An empty array is stored as "" and
		// reads back as an empty array.
		int lastPos = aArray.length - 1;
		for(int cnt=0; cnt<aArray.length; cnt++) {
			
			array.append(aArray[cnt]);
			
			if(cnt != lastPos) {
				array.append(ARRAY_DELIMETER);
			}
		}
		
		put(aKey, array.toString());
	}

	@Override
	public String[] getStringArray(String aKey) {
		String array = get(aKey);
		// String.split drops trailing empty strings, so {"a",""} is stored as "a;" and reads back
		// as {"a"}.
		return TextUtils.isEmpty(array) ? new String[0] : array.split(ARRAY_DELIMETER);
	}

	@Override
	public boolean is(String aKey) {
		// A key whose stored value is "" counts as absent, the same as a missing key.
		return !mRead.getString(aKey, DEF_VAL).equals(DEF_VAL);
	}

	@Override
	public void drop() {
		mEditor.clear().commit();
	}

	public PreferencesDefault(Context aContext) {
		mRead = aContext.getSharedPreferences(aContext.getPackageName(), PRIVACY_MODE);
		// One editor is created here and reused by every later put and drop.
		mEditor = mRead.edit();
	}
}
