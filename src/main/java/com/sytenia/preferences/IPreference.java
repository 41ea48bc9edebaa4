/*
 * Preference contract for string values and string arrays, plus a presence test and clearing every
 * entry.
 */
package com.sytenia.preferences;

public interface IPreference {

	void put(String aKey, String aValue);
	
	String get(String aKey);
	
	void putStringArray(String aKey, String[] aArray);
	
	String[] getStringArray(String aKey);
	
	boolean is(String aKey);
	
	void drop();
}
