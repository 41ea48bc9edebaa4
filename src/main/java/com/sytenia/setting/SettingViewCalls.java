/*
 * Shows call history in a WebView with JavaScript on, either from an HTML string through set or by
 * POSTing to a URL through postUrl. Link taps inside the page are caught and sent again as POST
 * requests, so the page stays in this view. An empty html or url hides the view and loads nothing.
 */
package com.sytenia.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytenia.R;
import com.sytenia.debug.Debug;
import com.sytenia.view.AbstractView;

import org.apache.http.util.EncodingUtils;

public class SettingViewCalls extends AbstractView {
	/**
	 * Logging is forced on for this class by making isDBG return true.
	 */
	Debug debug = new Debug(SettingViewCalls.this) {
		protected boolean isDBG() {
			return true;
		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	public SettingViewCalls(Context context) {
		super(context);
		final WebView web_calls = getView(R.id.web_calls, WebView.class);
		WebSettings settings = web_calls.getSettings();
		settings.setJavaScriptEnabled(true);
		web_calls.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Re-post the clicked link: the part before '?' is the target, the query is the body
				debug.log("shouldOverrideUrlLoading():url:" + url);
				try {
					// A link with no '?' gives a one-element split, so index 1 throws; the catch
					// then returns false and the WebView loads that link itself. Returning true
					// means the POST replaced the normal load.
					postUrl(url.split("\\?")[0], EncodingUtils.getBytes(url.split("\\?")[1], "BASE64"));
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	public void set(String html) {
		final WebView web_calls = getView(R.id.web_calls, WebView.class);
		if (!TextUtils.isEmpty(html)) {
			web_calls.setVisibility(View.VISIBLE);
			web_calls.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		} else {
			web_calls.setVisibility(View.INVISIBLE);
		}
	}
	
	public void postUrl(String url, byte[] postData) {
		final WebView web_calls = getView(R.id.web_calls, WebView.class);
		// TextUtils.isEmpty treats both null and an empty url as nothing to load, and the view is
		// hidden.
		if (!TextUtils.isEmpty(url)) {
			web_calls.setVisibility(View.VISIBLE);
			web_calls.postUrl(url, postData);
		} else {
			web_calls.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected int layout() {
		return R.layout.settings_calls;
	}
}
