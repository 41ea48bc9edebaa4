/*
 * Switches between two looks, each made of a background, an icon and a label taken from the
 * subclass's getRes array. An enabled tap flips the state and passes the new state and getName()
 * to the listener. Every constructor runs init, which attaches the click handler and draws the
 * unchecked look.
 */
package com.sytenia.sip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

/**
 * A two-state button of the call screen; a tap toggles it and reports the new state.
 */
public abstract class CompoundButton extends AbstractView implements View.OnClickListener {

	public interface CompoundButtonListener {
		void onStateChanged(boolean isChecked, String name);
	}

	private boolean mChecked = false;
	private CompoundButtonListener mListener;

	public CompoundButton(Context context) {
		super(context);
		init();
	}

	public CompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CompoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * @return background, background checked, icon, icon checked, text, text checked
	 */
	public abstract Object[] getRes();

	public abstract String getName();

	@Override
	protected int layout() {
		return R.layout.sip_compound_button;
	}

	/**
	 * Runs inside the superclass constructor, before subclass field initializers, so getRes must
	 * rely on static data, as DialerButton and MicButton do.
	 */
	private void init() {
		setOnClickListener(this);
		refresh();
	}

	private void refresh() {
		final Object[] res = getRes();
		// Index 0 or 1 picks from each pair, so a checked button uses res[1], res[3] and res[5].
		final int state = mChecked ? 1 : 0;
		setBackgroundResource((Integer) res[state]);
		setImageResource(R.id.compound_icon, (Integer) res[2 + state]);
		setText(R.id.compound_text, (String) res[4 + state]);
	}

	public void setCompoundButtonListener(CompoundButtonListener listener) {
		mListener = listener;
	}

	public void check() {
		mChecked = !mChecked;
		refresh();
	}

	public void setButtonEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		if (!isEnabled())
			return;
		check();
		if (mListener != null)
			mListener.onStateChanged(mChecked, getName());
	}
}
