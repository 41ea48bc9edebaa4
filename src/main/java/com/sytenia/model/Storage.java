/*
 * Keeps simple values (boolean, int, long, String, arbitrary objects) in memory in one HashMap,
 * keyed by strings. Each typed getter returns a caller-supplied default when the key is missing.
 * Every method that takes a key first rejects null or empty keys.
 */
package com.sytenia.model;

import java.util.HashMap;

/**
 * Получение и сохранения простых данных вида int,string,obj
 */
public final class Storage {

	private HashMap<String, Object> mInternal = new HashMap<String, Object>();
	
	/**
	 * Throws IllegalArgumentException for a null or empty key; a key made only of spaces passes.
	 */
	private void checkKey(String aKey) {
		if(aKey == null || aKey.length() == 0) {
			throw new IllegalArgumentException();
		}
	}
	
	public boolean containsKey(String aKey) {
		checkKey(aKey);
		return mInternal.containsKey(aKey);
	}
	
	public void remove(String aKey) {
		checkKey(aKey);
		mInternal.remove(aKey);
	}
	
	public void clear() {
		mInternal.clear();
	}
	
	public <T> T getObject(String aKey, Class<T> aClass) {
		checkKey(aKey);
		// Returns null when the key is absent. The cast is unchecked, so a value of another type
		// fails only where the caller assigns the result.
		return containsKey(aKey) ? (T) mInternal.get(aKey) : null;
	}
	
	public void putObject(String aKey, Object aValue) {
		checkKey(aKey);
		mInternal.put(aKey, aValue);
	}

	public boolean getBoolean(String aKey, boolean aDefaultValue) {
		checkKey(aKey);
		// Unboxing the stored value throws ClassCastException if another type was stored under
		// this key. It throws NullPointerException if null was stored through putObject, because
		// containsKey is then still true.
		return containsKey(aKey) ? (Boolean) mInternal.get(aKey) : aDefaultValue;
	}
	
	public void putBoolean(String aKey, boolean aValue) {
		checkKey(aKey);
		mInternal.put(aKey, aValue);
	}
	
	public int getInt(String aKey, int aDefaultValue) {
		checkKey(aKey);
		return containsKey(aKey) ? (Integer) mInternal.get(aKey) : aDefaultValue;
	}
	
	public void putInt(String aKey, int aValue) {
		checkKey(aKey);
		mInternal.put(aKey, aValue);
	}
	
	public long getLong(String aKey, long aDefaultValue) {
		checkKey(aKey);
		return containsKey(aKey) ? (Long) mInternal.get(aKey) : aDefaultValue;
	}
	
	public void putLong(String aKey, long aValue) {
		checkKey(aKey);
		mInternal.put(aKey, aValue);
	}

	public String getString(String aKey, String aDefaultValue) {
		checkKey(aKey);
		return containsKey(aKey) ? (String) mInternal.get(aKey) : aDefaultValue;
	}
	
	public void putString(String aKey, String aValue) {
		checkKey(aKey);
		mInternal.put(aKey, aValue);
	}
	
	@Override
	public String toString() {
		return mInternal.toString();
	}
}
