/*
 * Implements a phone keypad screen: fifteen keypad views append characters, play DTMF tones,
 * delete, call or open messaging, and every edit of the input field passes through a TextWatcher
 * that reformats the number as the user types. Once at least eight stripped characters are
 * present, a contact lookup runs and its result fills the name line through onContactByPhone. User
 * actions that need more than display work (call, info, method icon, long press on the input) are
 * forwarded to the DialerController. The ToneGenerator is created in the constructor and must be
 * freed through onDestroy.
 */
package com.sytenia.dialer;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.contact.model.ContactInfo;
import com.sytenia.contact.model.ContactModel.ContactByPhoneLoader;
import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;
import com.sytenia.phone.PhoneUtils;
import com.sytenia.view.AbstractView;
import com.sytenia.view.Backgroung;

public class DialerView extends AbstractView implements OnClickListener, OnLongClickListener,
		ContactByPhoneLoader.ContactByPhoneLoaderListener {

	public static final int METHOD_CALLBACK = 0;
	public static final int METHOD_SIP = 1;

	/**
	 * Keypad characters indexed by position: 1 to 9 map to digits 1 to 9, 10 is '0', 11 '*', 12
	 * '#', 13 '+'; index 0 is never read.
	 */
	private static final String mChars = " 1234567890*#+";
	/**
	 * The icon and background arrays below are aligned with this one by index, so reordering one
	 * requires reordering all.
	 */
	private static final int[] resources = { R.id.dialer_0, R.id.dialer_1, R.id.dialer_2, R.id.dialer_3,
			R.id.dialer_4, R.id.dialer_5, R.id.dialer_6, R.id.dialer_7, R.id.dialer_8, R.id.dialer_9,
			R.id.dialer_star, R.id.dialer_sharp, R.id.dialer_people, R.id.dialer_back, R.id.dialer_call };
	private static final int[] icons_dark = { R.drawable.dialer_0_dark, R.drawable.dialer_1_dark,
			R.drawable.dialer_2_dark, R.drawable.dialer_3_dark, R.drawable.dialer_4_dark,
			R.drawable.dialer_5_dark, R.drawable.dialer_6_dark, R.drawable.dialer_7_dark, R.drawable.dialer_8_dark,
			R.drawable.dialer_9_dark, R.drawable.dialer_star_dark, R.drawable.dialer_sharp_dark, Integer.MIN_VALUE,
			R.drawable.dialer_backspace_dark, R.drawable.dialer_call };
	private static final int[] icons_light = { R.drawable.dialer_0_light, R.drawable.dialer_1_light,
			R.drawable.dialer_2_light, R.drawable.dialer_3_light, R.drawable.dialer_4_light,
			R.drawable.dialer_5_light, R.drawable.dialer_6_light, R.drawable.dialer_7_light,
			R.drawable.dialer_8_light, R.drawable.dialer_9_light, R.drawable.dialer_star_light,
			R.drawable.dialer_sharp_light, Integer.MIN_VALUE, R.drawable.dialer_backspace_light,
			R.drawable.dialer_call };

	private static final int[] buttons_bg_dark = { R.drawable.dialer_bg_white_gray_blue_3,
			R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3,
			R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3,
			R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3,
			R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3,
			R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3,
			R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_white_gray_blue_3,
			R.drawable.dialer_bg_white_gray_blue_3, R.drawable.dialer_bg_green_dark };
	private static final int[] buttons_bg_light = { R.drawable.dialer_bg_white_gray_blue_1,
			R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1,
			R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1,
			R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1,
			R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1,
			R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_1,
			R.drawable.dialer_bg_white_gray_blue_1, R.drawable.dialer_bg_white_gray_blue_2,
			R.drawable.dialer_bg_white_gray_blue_2, R.drawable.dialer_bg_green_light };

	private static final int TONE_DURATION_MSEC = 80;
	private static final int TONE_VOLUME = 85;

	private final TextView mInput;
	/**
	 * Set by a long press on 0 so that the click that follows the same press does not also append
	 * a '0'.
	 */
	private boolean isCross = false;
	private final TextView mName;
	private final ICore mCore;

	private final DialerController mController;

	Debug debug = new Debug(this) {

		@Override
		protected boolean isDBG() {
			return true;
		}
	};

	/**
	 * Stops any tone still sounding so rapid key presses do not overlap, then plays the new tone
	 * for 80 ms.
	 */
	public static void playDtfmTone(ToneGenerator toneGenerator, int key) {
		toneGenerator.stopTone();
		toneGenerator.startTone(key, TONE_DURATION_MSEC);
	}

	private final ToneGenerator mToneGenerator;
	private String mLastInput = "";

	private StringBuilder mTempBuilder = new StringBuilder();

	private static String getInputText(TextView input) {
		return input.getText().toString();
	}

	private static void setInputByBuffer(TextView input, StringBuilder buffer) {
		input.setText(buffer.toString());
	}

	/**
	 * Example: with at least 8 stripped characters, say "+15551234", the formatted text is shown,
	 * the info button appears and a lookup starts; its Handler is created on this thread so the
	 * result is delivered here. With fewer characters, or empty input, the info button and name
	 * line are hidden. If formatting returns null, the raw text is shown.
	 */
	private void onTextChanged(String n) {
		String number = PhoneNumberUtils.stripSeparators(n);
		String formated = PhoneUtils.getAsYouType(number, mCore.getCountryCode());
		if (formated == null) {
			formated = n;
		}
		boolean canCallback = number.length() >= 8;

		if (!TextUtils.isEmpty(n)) {
			// Setting the formatted text fires afterTextChanged again; the mLastInput check there
			// ends the chain once the text stops changing.
			mInput.setText(formated);
			if (canCallback) {
				setInfoVisibility(true);
				ContactByPhoneLoader loader = new ContactByPhoneLoader(getContext(), number, this, new Handler());
				loader.start();
			} else {
				setInfoVisibility(false);
				setNameVisibility(false);
			}
		} else {
			mInput.setText("");
			setInfoVisibility(false);
			setNameVisibility(false);
		}

		checkInitTypePic();
	}

	public void checkInitTypePic() {
		if (!TextUtils.isEmpty(mInput.getText().toString())) {// pic
																// visibility
			if (mCore.getMethodIndex() != DialerActivity.INIT_SIP)
				setInitMethodPic(METHOD_CALLBACK);
			else
				setInitMethodPic(METHOD_SIP);

		} else {
			hideMethodPic();
		}
	}

	/**
	 * A null phone is ignored; otherwise the text watcher formats it and may start a contact
	 * lookup.
	 */
	public void setExternalPhone(String phone) {
		if (phone != null) {
			mInput.setText(phone);
		}

	}

	/**
	 * Returns the text exactly as displayed, including formatting separators.
	 */
	public String getPhoneForHistory() {
		return getInputText(mInput);
	}

	public String getPhoneForRequest() {
		return PhoneUtils.cleanPhone(getInputText(mInput), mCore.getCountryCode());
	}

	public DialerView(final Context context) {
		super(context);

		// Buttons are wired before the controller is fetched because initButtons depends only on
		// the layout views.
		initButtons();
		mInput = getView(R.id.dialer_input, TextView.class);
		mName = getView(R.id.dialer_name, TextView.class);
		mController = getController(DialerController.class);

		// mCore must be set before the watcher is added, since onTextChanged reads the country
		// code and method index from it.
		mCore = mController.getCoreSettings();
		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				changeTextSize();
				String n = getInputText(mInput);
				if (!mLastInput.equals(n)) {
					mLastInput = n;
					DialerView.this.onTextChanged(n);
				}
			}
		});

		mInput.setOnLongClickListener(this);
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME);
	}

	/**
	 * A digits-only value with an optional leading '+' shrinks from 15 characters, anything else
	 * from 17. Examples: 16 digits gives 24 sp, 19 or more characters gives 18 sp, 14 digits stays
	 * at 32 sp.
	 */
	private void changeTextSize() {
		int stringLenght = mInput.getText().toString().length();
		final String init = mInput.getText().toString();
		int standardLenght;

		if (!init.matches("^\\+?\\d+$")) {
			standardLenght = 17;
		} else {
			standardLenght = 15;
		}
		if (stringLenght >= standardLenght) {
			int newTextSize;

			if (stringLenght >= standardLenght && stringLenght < 19) {
				newTextSize = 24;
			} else if (stringLenght >= 19) {
				newTextSize = 18;
			} else {
				newTextSize = 32;
			}

			mInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);

		} else {
			mInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		}
	}

	/**
	 * Every keypad view gets this class as click listener; all except dialer_people are treated as
	 * ImageViews and get scaled icons, and each gets a background from the light and dark arrays
	 * at the same index.
	 */
	private void initButtons() {
		for (int i = 0, n = resources.length; i < n; i++) {
			View button = getView(resources[i], View.class);

			button.setOnClickListener(this);
			if (resources[i] != R.id.dialer_people) {
				((ImageView) button).setScaleType(ScaleType.CENTER_CROP);
				Backgroung.setResource(((ImageView) button), icons_dark[i], icons_light[i]);
			}
			Backgroung.setBackground(button, buttons_bg_light[i], buttons_bg_dark[i]);

		}
		getView(R.id.dialer_0, View.class).setOnLongClickListener(this);
		getView(R.id.dialer_back, View.class).setOnLongClickListener(this);
		getView(R.id.dialer_info_button, ImageView.class).setOnClickListener(this);
		// The method icon uses its own listener, so processClick never sees its id.
		getView(R.id.dialer_method_button, ImageView.class).setOnClickListener(mOnInitMethodPicClick);
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.dialer_0:
			mInput.append(mChars.substring(13, 14));
			isCross = true;
			break;
		case R.id.dialer_back:

			mInput.setText("");
			mName.setText("");

			break;
		case R.id.dialer_input:
			mController.onInputLongClick();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		if (isCross && key == R.id.dialer_0) {
			isCross = false;
			return;
		}
		processClick(key);
		isCross = false;
	}

	private void processClick(int key) {
		switch (key) {
		case R.id.dialer_0:
			mInput.append(mChars.substring(10, 11));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_0);
			break;
		case R.id.dialer_1:
			mInput.append(mChars.substring(1, 2));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_1);
			break;
		case R.id.dialer_2:
			mInput.append(mChars.substring(2, 3));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_2);
			break;
		case R.id.dialer_3:
			mInput.append(mChars.substring(3, 4));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_3);
			break;
		case R.id.dialer_4:
			mInput.append(mChars.substring(4, 5));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_4);
			break;
		case R.id.dialer_5:
			mInput.append(mChars.substring(5, 6));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_5);
			break;
		case R.id.dialer_6:
			mInput.append(mChars.substring(6, 7));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_6);
			break;
		case R.id.dialer_7:
			mInput.append(mChars.substring(7, 8));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_7);
			break;
		case R.id.dialer_8:
			mInput.append(mChars.substring(8, 9));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_8);
			break;
		case R.id.dialer_9:
			mInput.append(mChars.substring(9, 10));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_9);
			break;
		case R.id.dialer_star:
			mInput.append(mChars.substring(11, 12));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_S);
			break;
		case R.id.dialer_sharp:
			mInput.append(mChars.substring(12, 13));
			playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_P);
			break;
		case R.id.dialer_back:
			// Separators are stripped before deleting, so the last real character is removed
			// rather than a formatting space or dash. Example: "+1 555-12" becomes "+15551", which
			// the watcher then reformats.
			String string = getInputText(mInput);

			mTempBuilder = new StringBuilder(PhoneNumberUtils.stripSeparators(string));
			int pos = mTempBuilder.toString().length() - 1;

			// On empty input nothing is deleted and no tone plays.
			if (mTempBuilder.toString().length() > 0) {
				mTempBuilder.deleteCharAt(pos);
				setInputByBuffer(mInput, mTempBuilder);
				playDtfmTone(mToneGenerator, ToneGenerator.TONE_DTMF_C);
				debug.log(String.format("mInputBuffer.deleteCharAt(%d)", pos));
			}

			break;
		case R.id.dialer_call:
			mController.onCall(getInputText(mInput));
			break;
		case R.id.dialer_people:
			mController.onSms();
			break;
		case R.id.dialer_info_button:
			String number = getInputText(mInput);
			// The info action is forwarded only when the input is not empty.
			if (!TextUtils.isEmpty(number))
				mController.onClickInfo(number);
			break;
		}
	}

	public void setName(String s) {
		// Null and empty names both clear the name line.
		if (!TextUtils.isEmpty(s)) {
			setText(R.id.dialer_name, s);
		} else {
			setText(R.id.dialer_name, "");
		}
	}

	public void setInfoVisibility(boolean visible) {
		getView(R.id.dialer_info_button, ImageView.class).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setNameVisibility(boolean visible) {
		getView(R.id.dialer_name, TextView.class).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected int layout() {
		return R.layout.dialer;
	}

	@Override
	public void onContactByPhone(ContactInfo data) {
		// A null result hides the name line and clears its text; otherwise the contact's complex
		// name is shown.
		String name = data != null ? data.toComplexName() : "";
		boolean haveName = data != null;
		setNameVisibility(haveName);
		setName(name);
	}

	public void onDestroy() {
		// Releases the tone generator's native resources; playDtfmTone must not be called after
		// this.
		mToneGenerator.release();
	}

	OnClickListener mOnInitMethodPicClick = new OnClickListener() {

		@Override
		public void onClick(View paramView) {
			debug.log("mOnInitMethodPicClick onClick()");
			mController.onInitMethodPicClick();
		}
	};

	/**
	 * Only METHOD_CALLBACK and METHOD_SIP are accepted; any other key throws
	 * IllegalArgumentException before the icon is made visible.
	 */
	public void setInitMethodPic(int key) {
		switch (key) {
		case METHOD_CALLBACK:
			setImageResource(R.id.dialer_method_button, R.drawable.sip_ic_callback);
			break;
		case METHOD_SIP:
			setImageResource(R.id.dialer_method_button, R.drawable.sip_ic_voip);
			break;

		default:
			throw new IllegalArgumentException();

		}
		getView(R.id.dialer_method_button, ImageView.class).setVisibility(View.VISIBLE);
	}

	public void hideMethodPic() {
		// INVISIBLE rather than GONE keeps the icon's space in the layout, unlike the info button
		// and name line, which use GONE.
		getView(R.id.dialer_method_button, ImageView.class).setVisibility(View.INVISIBLE);
	}

}
