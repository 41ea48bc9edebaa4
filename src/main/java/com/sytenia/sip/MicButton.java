/*
 * A toggle named "mic"; its two looks use the left background and mic icon drawables, with empty
 * labels.
 */
package com.sytenia.sip;

import android.content.Context;
import android.util.AttributeSet;

import com.sytenia.R;

public class MicButton extends CompoundButton {

	public static final String NAME = "mic";

	public MicButton(Context context) {
		super(context);
	}

	public MicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Static, so it exists before the CompoundButton constructor calls getRes.
	 */
	static final Object[] mObjects = new Object[] {
			R.drawable.sip_bg_left_1,
			R.drawable.sip_bg_left_2,

			R.drawable.sip_icon_mic_1,
			R.drawable.sip_icon_mic_2,
			"",
			"" };

	@Override
	public Object[] getRes() {
		return mObjects;
	}

	@Override
	public String getName() {
		return NAME;
	}

}
