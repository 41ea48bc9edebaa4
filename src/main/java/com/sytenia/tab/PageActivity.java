/*
 * Hosts five tabs in a TabHost, each built from the entries at the same index in four parallel
 * arrays: title, dark icon, light icon and content Intent. onCreate fills the intents before
 * createTabs reads them, and onNewIntent clears and rebuilds every tab. A static reference to the
 * running instance lets other code switch tabs. The two settings shortcuts write an index under
 * KEY_SETTINGS_INDEX in Facade storage and then switch to tab 4, the settings tab.
 */
package com.sytenia.tab;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.application.Facade;
import com.sytenia.balance.BalanceActivity;
import com.sytenia.contact.ContactActivity;
import com.sytenia.core.CoreSettings;
import com.sytenia.debug.Debug;
import com.sytenia.dialer.DialerActivity;
import com.sytenia.history.HistoryActivity;
import com.sytenia.setting.SettingView;
import com.sytenia.setting.SettingsActivity;
import com.sytenia.utils.Utils;
import com.sytenia.view.Backgroung;

public final class PageActivity extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
	 * newer instance created before the old one is destroyed keeps its reference.
	 */
	public static TabActivity mActivityRef;
	
	public void onTabChanged(String tabId) {
		debug.log("onTabChanded" + tabId);
	}
	
	/**
	 * sTitles, iconsDark, iconsLight and mIntents must have the same length. createTabs loops over
	 * sTitles.length, so a title added without a matching icon pair and intent throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] sTitles = {
		R.string.dialpad,
		R.string.contacts,
		R.string.call_log,
		R.string.balance,
		R.string.settings,
	};

	private static final int[] iconsDark = {
		R.drawable.tab_icon_dialer_dark,
		R.drawable.tab_icon_contact_dark,
		R.drawable.tab_icon_history_dark,
		R.drawable.tab_icon_balance_dark,
		R.drawable.tab_icon_settings_dark,
	};
	
	private static final int[] iconsLight = {
		R.drawable.tab_icon_dialer_light,
		R.drawable.tab_icon_contact_light,
		R.drawable.tab_icon_history_light,
		R.drawable.tab_icon_balance_light,
		R.drawable.tab_icon_settings_light,
	};
	
	/**
	 * Static and shared by all instances. Each onCreate overwrites every entry with intents bound
	 * to the new instance.
	 */
	private static final Intent[] mIntents = new Intent[5];
	

	private TabHost mTabHost;
	
	private Debug debug = new Debug(this) {
		protected boolean isDBG() {
			return true;
		}
	};
	
	private void initIntents() {
		mIntents[0] = new Intent(this, DialerActivity.class);
		mIntents[1] = new Intent(this, ContactActivity.class);
		mIntents[2] = new Intent(this, HistoryActivity.class);
		mIntents[3] = new Intent(this, BalanceActivity.class);
		mIntents[4] = new Intent(this, SettingsActivity.class);
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityRef = this;
		
		// Must run before createTabs, which passes mIntents[i] as each tab's content.
		initIntents();
		setContentView(R.layout.tab_bar);
		mTabHost = getTabHost();
		createTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActivityRef == this) {
			mActivityRef = null;
		}
		CoreSettings.getInstance(PageActivity.this).setRegisterLater(false);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the new intent instead of the one that created the
		// activity.
		this.setIntent(intent);
		// recreate the tabs from scratch
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		createTabs();
	};
	
	private void createTabs() {
		int size = sTitles.length;
		for (int i = 0; i < size; i++) {
			// The icon pair is passed as {dark, light}, which setupTab treats as normal and
			// pressed. For example, i = 1 gives the contacts title, tab_icon_contact_dark,
			// tab_icon_contact_light and ContactActivity.
			setupTab(PageActivity.this, i, getString(sTitles[i]), new int[] {iconsDark[i], iconsLight[i]}, mIntents[i]);
		}
		
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(0);
	}
	
	/**
	 * Embedded TabHost setup.
	 * @param context Instance
	 * @param tab Id
	 * @param title Title
	 * @param images Icon resources, normal and pressed
	 * @param intent Content intent
	 */
	private void setupTab(Context context, final int tab, final String title,final int[] images, final Intent intent) {
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated without a parent because the TabHost attaches the indicator itself.
		final View tabIndicator = layoutInflater.inflate(R.layout.tab, null);

		final ImageView image = (ImageView) tabIndicator.findViewById(R.id.tabsImage);
		final TextView text = (TextView) tabIndicator.findViewById(R.id.tabsText);
		
		Backgroung.setResource(image, images[0], images[1]);
		text.setText(title);
		
		// The tag is the index as a string, for example "3" for the balance tab. That tag is what
		// onTabChanged receives.
		final TabHost.TabSpec spec = mTabHost.newTabSpec(String.valueOf(tab)).setIndicator(tabIndicator).setContent(intent);
		mTabHost.addTab(spec);
	}
	
	public void changeCurrentTab(final int tab) {
		debug.log("changeCurrentTab" + tab);
		// An out-of-range index such as 5 throws a RuntimeException before the TabHost is touched.
		Utils.asssert(tab >= 0 && tab < mIntents.length);
		mTabHost.setCurrentTab(tab);
	}
	
	public static final String KEY_SETTINGS_INDEX = "key_settings_index";
	public void changeCurrentTabInitMethods() {
		debug.log("changeCurrentTabInitMethods");
		// The index is written before switching to tab 4, which is settings in sTitles.
		Facade.getInstance(this).getStorage().putInt(KEY_SETTINGS_INDEX, SettingView.INDEX_INITS);
		changeCurrentTab(4);
	}
	
	public void changeCurrentTabNumbers() {
		debug.log("changeCurrentTabInitMethods");
		Facade.getInstance(this).getStorage().putInt(KEY_SETTINGS_INDEX, SettingView.INDEX_NUMBERS);
		changeCurrentTab(4);
	}
}
