/*
 * Shows the splash layout and, on the first resume, either asks for permission to read contacts or
 * starts the contacts loader with this activity as its listener. The loaded list, or null when
 * permission is refused, is stored under "contact_list" in the core storage. onDone then opens
 * PageActivity after 1500 ms and finishes the splash.
 */
package com.sytenia.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.sytenia.R;
import com.sytenia.contact.model.ContactInfo;
import com.sytenia.contact.model.ContactModel;
import com.sytenia.core.CoreSettings;
import com.sytenia.debug.Debug;
import com.sytenia.tab.PageActivity;

import java.util.List;

public class SplashActivity extends Activity implements ContactModel.ContactsLoader.ContactsLoaderListener {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
	}
	
	Debug debug = new Debug(this) {
		@Override
		protected boolean isDBG() {
			return true;
		}
	};
	
	// the contacts are asked for once; the answer to the permission dialog resumes the splash again
	private boolean mStarted;

	@Override
	protected void onResume() {
		super.onResume();
		if (mStarted) {
			return;
		}
		// Set before the permission request, so the resume that follows the dialog returns early
		// instead of asking again or starting a second loader.
		mStarted = true;
		
		// Below API 23 the permission is granted at install and checkSelfPermission does not
		// exist, so the loader starts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
		} else {
			new ContactModel.ContactsLoader(this, this, new Handler()).start();
		}
	}

	private static final int REQUEST_READ_CONTACTS = 0;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_READ_CONTACTS) {
			// An empty grantResults array, as when the request is interrupted, counts as a
			// refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new ContactModel.ContactsLoader(this, this, new Handler()).start();
			} else {
				// Storing null overwrites any earlier list, so the next screen gets no contacts
				// rather than an old value.
				CoreSettings.getInstance(this).getStorage().putObject("contact_list", null);
				onDone();
			}
		}
	}

	private void onDone() {
		final Intent intent = intent();
		// The 1500 ms delay keeps the splash on screen. finish() removes it, so back from
		// PageActivity does not return here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
				finish();
			}
		}, 1500);
	}
	
	private Intent intent() {
		return new Intent(this, PageActivity.class);
	}

	@Override
	public void onContactsLoaded(List<ContactInfo> contactInfos) {
		CoreSettings.getInstance(this).getStorage().putObject("contact_list", contactInfos);
		onDone();
	}
	
	// Consumes every key, including back, while the splash is shown
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

}
