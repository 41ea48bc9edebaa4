/*
 * Binds the call screen layout to a SipController. The three toggle buttons and the abort button
 * forward user actions to the controller. Package methods let the controller set the number and
 * info text, show or hide the cost panel and dialer, and enable or disable the buttons. The cost
 * panel's shown state is kept in a flag separate from the panel's view visibility.
 */
package com.sytenia.sip;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.debug.Debug;
import com.sytenia.utils.Utils;
import com.sytenia.view.AbstractView;

public class SipView extends AbstractView {
	/**
	 * Index 0 is the mic button, 1 the dialer and 2 the speaker, and checkDialerCButton relies on
	 * index 1.
	 */
	CompoundButton micDialerSpeaker[] = new CompoundButton[3];
	SipController mController;
	private boolean mCostPanelShown = false;

	Debug debug = new Debug(this) {
		protected boolean isDBG() {
			return true;
		}
	};

	/**
	 * One listener serves all three buttons and routes by the name each button reports; a name
	 * matching none of the branches is ignored.
	 */
	CompoundButton.CompoundButtonListener mCompoundButtonListener = new CompoundButton.CompoundButtonListener() {

		@Override
		public void onStateChanged(boolean isChecked, String name) {
			if ("mic".equals(name)) {
				// For the mic the mapping runs opposite to the other two: a checked button calls
				// onMicOff and an unchecked one calls onMicOn.
				if (isChecked)
					mController.onMicOff();
				else
					mController.onMicOn();
			} else if ("dialer".equals(name)) {
				if (isChecked)
					mController.onDialerOn();
				else
					mController.onDialerOff();
			} else if (SpeakerButton.NAME.equals(name)) {
				if (isChecked)
					mController.onSpeakerOn();
				else
					mController.onSpeakerOff();
			}
		}

	};

	public SipView(Context context) {
		super(context);
		micDialerSpeaker[0] = getView(R.id.sip_mic, CompoundButton.class);
		micDialerSpeaker[1] = getView(R.id.sip_dialer, CompoundButton.class);
		micDialerSpeaker[2] = getView(R.id.sip_speaker, CompoundButton.class);
		for (CompoundButton o : micDialerSpeaker) {
			o.setCompoundButtonListener(mCompoundButtonListener);
		}
		getView(R.id.sip_abort, Button.class).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mController.onAbort();
			}
		});
		 // The controller is looked up after the listeners are installed, which works because they
		 // read mController only when an event arrives.
		 mController = getController(SipController.class);
	}

	public void setController(SipController controller) {
		// A null controller is rejected, since every listener calls straight into mController.
		Utils.asssert(controller != null);
		mController = controller;
	}

	@Override
	protected int layout() {
		return R.layout.sip;
	}

	void setNumber(String number) {
		setText(R.id.sip_phone, number);
	}

	void setInfo(String info) {
		setText(R.id.sip_time, info);
	}

	CharSequence getNumber() {
		return getText(R.id.sip_phone);
	}

	CharSequence getTime() {
		return getText(R.id.sip_time);
	}

	void showCostPanelWithText(String costText) {
		// Null and "" both count as empty, so the panel is hidden and its text cleared, yet the
		// flag is still set to true, meaning isCostPanelShown reflects this call rather than
		// visibility.
		final boolean isTextEmpty = TextUtils.isEmpty(costText);
		getView(R.id.sip_cost_panel, View.class).setVisibility(isTextEmpty ? View.GONE : View.VISIBLE);
		getView(R.id.sip_cost_text, TextView.class).setText(isTextEmpty ? "" : costText);
		setCostPanelShown(true);
	}

	void hideCostPanel() {
		getView(R.id.sip_cost_panel, View.class).setVisibility(View.GONE);
		setCostPanelShown(false);
	}

	boolean isCostPanelShown() {
		return mCostPanelShown;
	}

	void setCostPanelShown(boolean costPanelShown) {
		this.mCostPanelShown = costPanelShown;
	}

	void setDialerVisibility(boolean visible) {
		getView(SipDialerView.ID, SipDialerView.class).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void checkDialerCButton() {
		micDialerSpeaker[1].check();
	}

	/**
	 * Only the mic, dialer and speaker buttons change; the abort button is handled by
	 * disableAbortButton.
	 */
	public void enable3Butons(boolean enable) {
		for (CompoundButton c : micDialerSpeaker) {
			c.setButtonEnabled(enable);
		}
	}

	public void disableAbortButton() {
		Button v = getView(R.id.sip_abort, Button.class);
		v.setBackgroundResource(R.drawable.gray_button_bg);
		// The click listener is swapped for a no-op instead of disabling the view, and nothing
		// here restores the onAbort listener.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clicks are ignored while abort is disabled
			}
		});
	}

}
