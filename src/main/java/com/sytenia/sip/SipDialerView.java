/*
 * A dialer keypad view that supplies the sip_dialer layout and wires twelve key images plus their
 * surrounding frame to one click listener, giving each key dark and light icons and backgrounds. A
 * key press goes through processClick, which sends that key's single character to
 * SipController.onDialerKey and then plays the matching DTMF tone on a ToneGenerator the view
 * owns. A tap on the frame calls onDialerClose instead. All three constructors run the same steps
 * in the same order: initButtons, controller lookup, tone generator creation, then setId.
 */
package com.sytenia.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sytenia.R;
import com.sytenia.debug.Debug;
import com.sytenia.utils.Utils;
import com.sytenia.view.AbstractView;
import com.sytenia.view.Backgroung;

public class SipDialerView extends AbstractView implements View.OnClickListener {
	public static final int ID = 1234567890;
	
	private final static int TONE_DURATION_MSEC = 80;
	private final static int TONE_VOLUME = 85;
	/**
	 * Index 0 is a space, so digits 1 to 9 sit at their own index, for example dialer_5 uses
	 * substring(5, 6), which is "5". The characters '0', '*' and '#' are at 10, 11 and 12.
	 */
	private final static String mChars = " 1234567890*#";  
	/**
	 * Key ids are ordered 0 to 9, then star, then sharp. The four drawable arrays below are
	 * parallel to this one by index, so all five must keep length 12 and the same order.
	 */
	private final static int resources[] = new int[] { R.id.dialer_0,
			R.id.dialer_1, R.id.dialer_2, R.id.dialer_3, R.id.dialer_4,
			R.id.dialer_5, R.id.dialer_6, R.id.dialer_7, R.id.dialer_8,
			R.id.dialer_9, R.id.dialer_star, R.id.dialer_sharp };
	
	private final static int icons_dark[] = new int[] { R.drawable.dialer_0_dark,
		R.drawable.dialer_1_dark, R.drawable.dialer_2_dark, R.drawable.dialer_3_dark, R.drawable.dialer_4_dark,
		R.drawable.dialer_5_dark, R.drawable.dialer_6_dark, R.drawable.dialer_7_dark, R.drawable.dialer_8_dark,
		R.drawable.dialer_9_dark, R.drawable.dialer_star_dark, R.drawable.dialer_sharp_dark};
	
	private final static int icons_light[] = new int[] { R.drawable.dialer_0_light,
		R.drawable.dialer_1_light, R.drawable.dialer_2_light, R.drawable.dialer_3_light, R.drawable.dialer_4_light,
		R.drawable.dialer_5_light, R.drawable.dialer_6_light, R.drawable.dialer_7_light, R.drawable.dialer_8_light,
		R.drawable.dialer_9_light, R.drawable.dialer_star_light, R.drawable.dialer_sharp_light};
	
	/**
	 * Every key gets the same background drawable in each theme.
	 */
	private final static int buttons_bg_dark[] = new int[] { R.drawable.dialer_bg_white_gray_blue_3,
		R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3,
		R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3,
		R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3};
	
	
	private final static int buttons_bg_light[] = new int[] { R.drawable.dialer_bg_white_gray_blue_1,
		R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1,
		R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1,
		R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1};
	
	private final SipController mController;
	private final ToneGenerator mToneGenerator;

	/**
	 * isDBG is overridden to return true.
	 */
	Debug debug = new Debug(this) {
		protected boolean isDBG() {
			return true;
		}
	};

	/**
	 * Casts each key view to ImageView, so every id in resources must be an ImageView in the
	 * layout, or the cast throws ClassCastException.
	 */
	private void initButtons() {
		for (int i = 0, n = SipDialerView.resources.length; i < n; ++i) {
			final View v = getView(resources[i], View.class);
			v.setOnClickListener(this);
			final ImageView iw = (ImageView) v;
			iw.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Backgroung.setResource(iw, icons_dark[i], icons_light[i]);
			Backgroung.setBackground(iw, buttons_bg_light[i], buttons_bg_dark[i]);
		}
		// The frame shares this listener, and processClick treats a click on it as a request to
		// close the dialer.
		getView(R.id.sip_dialer_frame, View.class).setOnClickListener(this);
	}

	public SipDialerView(Context context) {
		super(context);
		initButtons();
		mController = getController(SipController.class);
		// Tones play on the DTMF audio stream at volume 85 on ToneGenerator's 0 to 100 scale.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME);
		// Every instance gets the same fixed ID constant.
		setId(ID);
	}

	public SipDialerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initButtons();
		mController = getController(SipController.class);
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME);
		setId(ID);
	}

	public SipDialerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initButtons();
		mController = getController(SipController.class);
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME);
		setId(ID);
	}

	@Override
	protected int layout() {
		return R.layout.sip_dialer;
	}

	@Override
	public void onClick(View v) {
		processClick(v.getId());
	}
	
	/**
	 * stopTone first cuts off any tone still sounding, so quick presses start fresh instead of
	 * overlapping. Each tone then ends by itself after TONE_DURATION_MSEC, which is 80 ms.
	 */
	public static void playDtfmTone(ToneGenerator toneGenerator, int i) {
		toneGenerator.stopTone();
		toneGenerator.startTone(i, TONE_DURATION_MSEC);		
	}

	/**
	 * An id matching none of these cases is ignored. For each key, the character is sent to the
	 * controller before its tone starts.
	 */
	private void processClick(int id) {
		switch (id) {
			case R.id.dialer_0:
				// '0' is the last digit in mChars, at index 10, not index 0.
				passNumberToController(mChars.substring(10, 11));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_0);
				break;
			case R.id.dialer_1:
				passNumberToController(mChars.substring(1, 2));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_1);
				break;
			case R.id.dialer_2:
				passNumberToController(mChars.substring(2, 3));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_2);
				break;
			case R.id.dialer_3:
				passNumberToController(mChars.substring(3, 4));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_3);
				break;
			case R.id.dialer_4:
				passNumberToController(mChars.substring(4, 5));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_4);
				break;
			case R.id.dialer_5:
				passNumberToController(mChars.substring(5, 6));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_5);
				break;
			case R.id.dialer_6:
				passNumberToController(mChars.substring(6, 7));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_6);
				break;
			case R.id.dialer_7:
				passNumberToController(mChars.substring(7, 8));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_7);
				break;
			case R.id.dialer_8:
				passNumberToController(mChars.substring(8, 9));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_8);
				break;
			case R.id.dialer_9:
				passNumberToController(mChars.substring(9, 10));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_9);
				break;
			case R.id.dialer_star:
				// TONE_DTMF_S is the star tone, and below, TONE_DTMF_P is the pound (#) tone.
				passNumberToController(mChars.substring(11, 12));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_S);
				break;
			case R.id.dialer_sharp:
				passNumberToController(mChars.substring(12, 13));
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_P);
				break;
			case R.id.sip_dialer_frame:
				mController.onDialerClose();
				break;
		}
	}

	void passNumberToController(String number) {
		// Every caller passes a one-character substring, so this assertion holds for all keypad
		// input.
		Utils.asssert(!TextUtils.isEmpty(number));
		mController.onDialerKey(number);
	}

	@Override
	protected void finalize() throws Throwable {
		// Frees the tone generator's native resources, but only when the garbage collector
		// finalizes this view, not when the view is hidden.
		mToneGenerator.release();
	}
	
}
