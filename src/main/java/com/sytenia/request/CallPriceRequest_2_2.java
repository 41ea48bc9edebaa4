/*
 * Builds the same call-price form as CallPriceRequest but posts it to its own endpoint and tags
 * results with request code 23. The fields are the saved credentials, UI language, the user's own
 * phone (plus-trimmed, when stored) and the destination given at construction. The reply becomes a
 * Storage bundle holding the request code, the client's error code and, on success, the answer
 * text.
 */
package com.sytenia.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sytenia.core.ICore;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;
import com.sytenia.phone.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CallPriceRequest_2_2 extends AbstractRequest {

	public static final int REQUEST_CODE = 23;
	public static final String API = "https://customer.sytenia.com/simulator_callback_lite.2.2.php";

	private final String mDestPhone;

	public CallPriceRequest_2_2(Context context, RequestController controller,
			Handler handler, String destPhone) {
		super(context, controller, handler, REQUEST_CODE);
		// Rejects a null destination up front, since it is always sent as "caller".
		notNullOrThrow(destPhone);
		mDestPhone = destPhone;
	}

	@Override
	protected List<NameValuePair> getParams() {
		ICore settings = mController.getSettings();
		List<NameValuePair> nvList = new ArrayList<NameValuePair>();
		nvList.add(new BasicNameValuePair("ui_language", settings
				.getUiLanguage()));
		nvList.add(new BasicNameValuePair("done", "submit_log"));
		nvList.add(new BasicNameValuePair("pr_login", settings.getSavedLogin()));
		nvList.add(new BasicNameValuePair("pr_password", settings
				.getSavedPassword()));
		nvList.add(new BasicNameValuePair("submit", "LOGIN"));
		final String phone = settings.getPhone();
		// An empty or missing own phone drops the "called" field entirely. Otherwise the number
		// passes through PhoneUtils.trimPlus before being sent.
		if (!TextUtils.isEmpty(phone)) {
			String phoneStr = PhoneUtils.trimPlus(phone);
			nvList.add(new BasicNameValuePair("called", phoneStr));
		}
		nvList.add(new BasicNameValuePair("caller", mDestPhone));

		return nvList;
	}

	@Override
	protected Storage handleAnswer(HttpSimpleClient httpClient, String answer) {
		debug.log("handleAnswer():answer:" + answer);
		int errorCode = httpClient.getErrorCode();
		Storage storage = new Storage();
		storage.putInt(REQUEST_CODE_KEY, REQUEST_CODE);
		storage.putInt(REQUEST_ERROR_KEY, errorCode);
		// Only an OK status with a non-empty answer stores KEY_TEXT. Otherwise the bundle carries
		// just the request code and error code.
		if (errorCode == HttpSimpleClient.ErrorCode.OK && !TextUtils.isEmpty(answer)) {
			storage.putString(KEY_TEXT, answer);
		}
		return storage;
	}

	@Override
	protected String getApi() {
		return API;
	}

}
