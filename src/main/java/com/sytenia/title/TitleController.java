package com.sytenia.title;

public interface TitleController {
	/**
	 * Fire this method when the title button is pressed.
	 */
	public void onTitleButton();
	/**
	 * Fire this method when back pressed.
	 */
	public void onTitleBack();
}
