/*
 * Supplies the speaker toggle, whose name "speaker" is what SipView's listener matches to call
 * onSpeakerOn or onSpeakerOff.
 */
package com.sytenia.sip;

import android.content.Context;
import android.util.AttributeSet;

import com.sytenia.R;

public class SpeakerButton extends CompoundButton {

	public static final String NAME = "speaker";

	public SpeakerButton(Context context) {
		super(context);
	}

	public SpeakerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpeakerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Two background drawables, two icon drawables and two empty strings, in one static array
	 * shared by every instance through getRes.
	 */
	static final Object[] mObjects = new Object[] {
			R.drawable.sip_bg_right_1,
			R.drawable.sip_bg_right_2, 
			
			R.drawable.sip_icon_speaker_1,
			R.drawable.sip_icon_speaker_2,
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
