/*
 * Passes every IPreference call unchanged to an inner implementation. That is either a
 * PreferencesDefault built from a Context or an implementation the caller supplies.
 */
package com.sytenia.preferences;

import android.content.Context;

public class PreferencesManager implements IPreference {
	private final IPreference mImplementation;
	
	public PreferencesManager(Context aContext) {
		mImplementation = new PreferencesDefault(aContext);
	}

	/**
	 * The argument is not checked; a null implementation fails with NullPointerException on the
	 * first call.
	 */
	public PreferencesManager(IPreference aImplementation) {
		mImplementation = aImplementation;
	}

	@Override
	public void put(String aKey, String value) {
		mImplementation.put(aKey, value);
		
	}


	@Override
	public String get(String aKey) {
		return mImplementation.get(aKey);
	}


	@Override
	public void putStringArray(String aKey, String[] aArray) {
		mImplementation.putStringArray(aKey, aArray);
	}


	@Override
	public String[] getStringArray(String aKey) {
		return mImplementation.getStringArray(aKey);
	}


	@Override
	public boolean is(String aKey) {
		return mImplementation.is(aKey);
	}

	@Override
	public void drop() {
		mImplementation.drop();
	}

}
