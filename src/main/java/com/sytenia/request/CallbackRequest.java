/*
 * Starts a callback to a destination number by a route chosen at construction. start() dispatches
 * on the init type. The internet route runs the inherited start(), and getParams and handleAnswer
 * supply the form and result bundle for that HTTP exchange. The SMS route instead opens a
 * messaging app with a prefilled message to CoreSettings.SMS_GATE, or, without GSM, reports a stub
 * result straight to the controller.
 */
package com.sytenia.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;
import com.sytenia.phone.PhoneUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CallbackRequest extends AbstractRequest {

	public static final int REQUEST_CODE = 2;
	public static final String API = "https://customer.sytenia.com/callback.1.2.php";

	public static final int INIT_AUTO = 0;
	public static final int INIT_INET = 1;
	public static final int INIT_SMS = 2;
	public static final int INIT_SIP = 3;
	/**
	 * Code and error pair used only for the no-GSM result of the SMS route, so it can be told
	 * apart from an HTTP reply tagged with REQUEST_CODE.
	 */
	public static final int REQUEST_CODE_NO_GSM_STUB = 12;
	public static final int REQUEST_ERROR_NO_GSM = 127;

	private final String mDestPhone;
	private final int mInitType;

	public CallbackRequest(Context context, RequestController controller,
			Handler handler, String destPhone, int initType) {
		super(context, controller, handler, REQUEST_CODE);
		notNullOrThrow(destPhone);
		mDestPhone = destPhone;
		mInitType = initType;
	}

	@Override
	public void start() {
		// Only INIT_INET calls the inherited start(); INIT_SMS takes the SMS path instead.
		switch (mInitType) {
		case INIT_AUTO:
			break;
		case INIT_INET:
			onInet();
			break;
		case INIT_SMS:
			onSms();
			break;
		case INIT_SIP:
			onSip();
			break;
		default:
			break;
		}
	}

	private void onInet() {
		debug.log("onInet()");
		super.start();
	}

	private void onSms() {
		debug.log("onSms()");
		ICore settings = mController.getSettings();
		final boolean isGsmReady = settings.isGsmReady(mContext);
		if (isGsmReady) {
			// Builds an 18-digit token from 9 fixed digits followed by 9 from nextInt(10), each 0
			// to 9. The same token goes to getCriptedPass and is also appended as the message's
			// last field.
			SecureRandom rnd = new SecureRandom();
			StringBuilder sbRnd = new StringBuilder();
			sbRnd.append("426457435");
			for (int i = 0; i < 9; i++) {
				sbRnd.append(rnd.nextInt(10));
			}
			String phone = PhoneUtils.trimPlus(settings.getPhone());
			// The five fields are space-separated in this order: login, getCriptedPass result for
			// the token, own phone via trimPlus, destination, token.
			String body = String.format("%s %s %s %s %s",
					settings.getSavedLogin(),
					settings.getCriptedPass(sbRnd.toString()), phone,
					mDestPhone, sbRnd.toString());
			debug.log("body: " + body);
			Uri uri = Uri.parse("smsto:" + CoreSettings.SMS_GATE);
			// ACTION_SENDTO with an smsto: URI opens a messaging app with the body prefilled. The
			// user sends it, and no result bundle follows on this branch.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
			smsIntent.putExtra("sms_body", body);
			mContext.startActivity(smsIntent);
		} else {
			// Without GSM, the controller receives the stub result immediately instead of a server
			// reply.
			Storage storage = new Storage();
			storage.putInt(REQUEST_CODE_KEY, REQUEST_CODE_NO_GSM_STUB);
			storage.putInt(REQUEST_ERROR_KEY, REQUEST_ERROR_NO_GSM);
			mController.onRequestComplete(storage);
		}
	}

	private void onSip() {
		debug.log("onSip()");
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
		if (!TextUtils.isEmpty(phone)) {
			String phoneStr = PhoneUtils.trimPlus(phone);
			nvList.add(new BasicNameValuePair("called", phoneStr));
		}
		// Here the destination goes in "calling", and "callback" is set to 1.
		nvList.add(new BasicNameValuePair("calling", mDestPhone));
		nvList.add(new BasicNameValuePair("callback", "1"));
		return nvList;
	}

	@Override
	protected Storage handleAnswer(HttpSimpleClient httpClient, String answer) {
		debug.log("handleAnswer():answer:" + answer);
		int errorCode = httpClient.getErrorCode();
		Storage storage = new Storage();
		storage.putInt(REQUEST_CODE_KEY, REQUEST_CODE);
		storage.putInt(REQUEST_ERROR_KEY, errorCode);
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
