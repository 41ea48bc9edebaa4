/*
 * A toggle named "dialer"; its two looks use the middle background and dialer icon drawables, with
 * no label text.
 */
package com.sytenia.sip;

import android.content.Context;
import android.util.AttributeSet;

import com.sytenia.R;

public class DialerButton extends CompoundButton {

	public static final String NAME = "dialer";

	public DialerButton(Context context) {
		super(context);
	}

	public DialerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Static, so getRes can already return it when the CompoundButton constructor first draws the
	 * button.
	 */
	static final Object[] mObjects = new Object[] {
			R.drawable.sip_bg_middle_1,
			R.drawable.sip_bg_middle_2,

			R.drawable.sip_icon_dialer_1,
			R.drawable.sip_icon_dialer_2,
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
