/*
 * Abstract debug base that keeps the owning object's simple class name; subclasses say whether
 * debugging is enabled.
 */
package com.sytenia.debug;

public abstract class Debug {

	final boolean DEFINE_LOG =false;

	final String LOG_NAME = "Electra";

	final String mClassName;

	public Debug(Object obj) {
		mClassName = obj.getClass().getSimpleName();
	}


	public void log (Object msg) {
	}
	protected abstract boolean isDBG();

}
