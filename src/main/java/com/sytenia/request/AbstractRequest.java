/*
 * Runs one HTTP request on a worker thread and passes the parsed result back through a Handler.
 * Subclasses supply the endpoint, the parameters and the parsing of the answer. start() notifies
 * the controller, fetches on a new thread, logs the exchange and then posts onRequestComplete to
 * the handler's thread.
 */
package com.sytenia.request;

import android.content.Context;
import android.os.Handler;

import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class AbstractRequest {

	/**
	 * isDBG always returns true, so every debug.log call here is emitted.
	 */
	protected Debug debug = new Debug(this) {
		@Override
		protected boolean isDBG() {
			return true;
		};
	};

	// Input.
	protected final Context mContext;
	protected final RequestController mController;
	protected final Handler mHandler;
	protected final int mRequestCode;

	// Output.
	public static final String REQUEST_CODE_KEY = "req_code";
	public static final String REQUEST_ERROR_KEY = "req_error";
	public static final String KEY_TEXT = "TEXT";

	/**
	 * Called on the worker thread; the Storage it returns goes to onRequestComplete unchanged.
	 */
	protected abstract Storage handleAnswer(HttpSimpleClient httpClient,
			String answer);

	protected abstract String getApi();

	protected abstract List<NameValuePair> getParams();

	public AbstractRequest(Context context, RequestController controller,
			Handler handler, int requestCode) {
		// Throws NullPointerException if any of the three is null; requestCode is a primitive and
		// is not checked.
		notNullOrThrow(context, controller, handler);

		mContext = context;
		mController = controller;
		mHandler = handler;
		mRequestCode = requestCode;
	}

	public void start() {
		final Runnable fetchTask = new Runnable() {
			@Override
			public void run() {
				HttpSimpleClient httpClient = new HttpSimpleClient(mContext);
				String answer = httpClient.getContent(getApi(), getParams());
				final Storage storage = handleAnswer(httpClient, answer);
				// The password is left out of the logged parameters.
				List<NameValuePair> loggedParams = new ArrayList<NameValuePair>();
				// getParams() is called a second time here, so the logged list comes from a fresh
				// call rather than the one sent.
				for (NameValuePair pair : getParams()) {
					if (!"pr_password".equals(pair.getName())) {
						loggedParams.add(pair);
					}
				}
				debug.log(String.format("req_id:%d, params:%s", mRequestCode,
						loggedParams.toString()));
				debug.log("SERVER ANSWER ============>");
				debug.log(answer);
				debug.log("SERVER ANSWER <============");
				// Posting hands completion to the Handler's looper thread rather than the worker
				// thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mController.onRequestComplete(storage);
					}
				});
			}
		};

		// Runs on the caller's thread with null, before the worker thread starts.
		mController.onPreExecute(null);
		new Thread(fetchTask).start();
	}

	public static interface RequestController {
		void onPreExecute(Storage storage);

		void onTextMessage(String text);

		void onRequestComplete(Storage storage);

		ICore getSettings();
	}

	public static void notNullOrThrow(Object... objects) {
		// Only true when an explicit null array is passed, which gets IllegalArgumentException
		// instead of NullPointerException.
		if (objects == null) {
			throw new IllegalArgumentException();
		}
		for (Object obj : objects) {
			if (obj == null) {
				throw new NullPointerException();
			}
		}
	}
}
