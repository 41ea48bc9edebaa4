/*
 * Hosts the settings screens in a ViewFlipper. The constructor builds the main menu and five
 * sub-screens, adds them at the positions named by the INDEX_ constants, loads four transition
 * animations and shows the main screen. setActiveChild switches screens and then picks the
 * animations for the next switch. The other public methods pass data and lifecycle calls on to the
 * calls, cost and numbers screens.
 */
package com.sytenia.setting;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

import java.util.ArrayList;
import java.util.List;

public class SettingView extends AbstractView {
	/**
	 * Each INDEX_ value is both an insertion position and a displayed-child index, so the values
	 * must stay 0 to 5 in the same order as the addView calls.
	 */
	public static final int INDEX_NUMBERS = 0;
	public static final int INDEX_COST = 1;
	public static final int INDEX_CALLS = 2;
	public static final int INDEX_INITS = 3;
	public static final int INDEX_ABOUT = 4;
	public static final int INDEX_MAIN = 5;

	/**
	 * Field initializers run after the superclass constructor and before the constructor body, so
	 * the flipper is found before any child is added to it.
	 */
	private final ViewFlipper mFlipper = getView(R.id.flipper,
			ViewFlipper.class);
	private final List<View> mFlipped = new ArrayList<View>();
	private final SettingViewNumbers mNumbers;
	private final SettingViewCost mCost;
	private final SettingViewCalls mCalls;
	private final SettingViewInitMethods mInits;
	private final SettingViewAbout mAbout;
	private final View mMain;

	private final Animation go_next_in;
	private final Animation go_next_out;
	private final Animation go_prev_in;
	private final Animation go_prev_out;

	public SettingView(Context context) {
		super(context);
		mMain = new SettingViewMain(context);
		mNumbers = new SettingViewNumbers(context);
		mCost = new SettingViewCost(context);
		mCalls = new SettingViewCalls(context);
		mInits = new SettingViewInitMethods(context);
		mAbout = new SettingViewAbout(context);

		// Each index equals the flipper's current child count, so the children end up in constant
		// order.
		mFlipper.addView(mNumbers, INDEX_NUMBERS);
		mFlipper.addView(mCost, INDEX_COST);
		mFlipper.addView(mCalls, INDEX_CALLS);
		mFlipper.addView(mInits, INDEX_INITS);
		mFlipper.addView(mAbout, INDEX_ABOUT);
		mFlipper.addView(mMain, INDEX_MAIN);

		go_next_in = AnimationUtils.loadAnimation(context, R.anim.go_next_in);
		go_next_out = AnimationUtils.loadAnimation(context, R.anim.go_next_out);
		go_prev_in = AnimationUtils.loadAnimation(context, R.anim.go_prev_in);
		go_prev_out = AnimationUtils.loadAnimation(context, R.anim.go_prev_out);

		setActiveChild(INDEX_MAIN);
	}

	/**
	 * The animations are set after switching, so they apply to the next transition. For example,
	 * setActiveChild(INDEX_COST) shows the cost screen with the forward pair that the earlier
	 * switch to main left in place, then loads the backward pair for the return to main.
	 */
	public void setActiveChild(int index) {
		mFlipper.setDisplayedChild(index);
		if (index == INDEX_MAIN) {
			mFlipper.setInAnimation(go_next_in);
			mFlipper.setOutAnimation(go_next_out);
		} else {
			mFlipper.setInAnimation(go_prev_in);
			mFlipper.setOutAnimation(go_prev_out);
		}
	}

	public int getActiveChild() {
		return mFlipper.getDisplayedChild();
	}

	public void setHistoryContent(String url, byte[] content) {
		mCalls.postUrl(url, content);
	}

	public void setCallCostPhone(String phone) {
		mCost.setPhone(phone);
	}

	public void refreshPhones() {
		mNumbers.refreshPhones();
	}

	public void onResume() {
		mNumbers.onResume();
	}

	/**
	 * The field counts as clean only when it holds zero characters; one typed digit makes this
	 * false.
	 */
	public boolean isCostFieldClean() {
		return mCost.getCharCount() == 0;
	}

	@Override
	protected int layout() {
		return R.layout.settings;
	}
}
