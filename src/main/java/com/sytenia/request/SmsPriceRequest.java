/*
 * Asks the SMS endpoint what sending a message would cost. It posts the destination, the text and
 * the fixed umid "check_rate" with the saved credentials and UI language. It shares its endpoint
 * with SmsSendRequest and differs from it in that fixed umid and in passing the sender phone
 * without E.164 formatting. The reply comes back as raw TEXT under request code 18.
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

public class SmsPriceRequest extends AbstractRequest {

	public static final String API = "https://customer.voip.example/sms_send.php";
	public static final int REQUEST_CODE = 18;

	private final String mDestPhone;
	private final String mMsgText;

	public SmsPriceRequest(Context context,
			RequestController controller, Handler handler, String destPhone, String msgText) {
		super(context, controller, handler, REQUEST_CODE);
		// Null or empty inputs become "", so the to and text fields are always sent.
		mDestPhone = TextUtils.isEmpty(destPhone) ? "" : destPhone;
		mMsgText = TextUtils.isEmpty(msgText) ? "" : msgText;
	}

	@Override
	protected List<NameValuePair> getParams() {
		ICore settings = mController.getSettings();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String phone = settings.getPhone();
		// With no saved phone the senderid field is left out entirely rather than sent blank.
		if (!TextUtils.isEmpty(phone)) {
			// The saved phone goes through trimPlus only, without the country-code formatting that
			// SmsSendRequest applies.
			phone = PhoneUtils.trimPlus(phone);
			params.add(new BasicNameValuePair("senderid", phone));
		}
		params.add(new BasicNameValuePair("to", PhoneUtils.trimPlus(mDestPhone)));
		params.add(new BasicNameValuePair("text", mMsgText));
		params.add(new BasicNameValuePair("umid", "check_rate"));
		params.add(new BasicNameValuePair("pr_login", settings.getSavedLogin()));
		params.add(new BasicNameValuePair("pr_password", settings.getSavedPassword()));
		params.add(new BasicNameValuePair("ui_language", settings.getUiLanguage()));
		params.add(new BasicNameValuePair("done", "submit_log"));
		params.add(new BasicNameValuePair("submit", "LOGIN"));

		return params;
	}

	@Override
	protected Storage handleAnswer(HttpSimpleClient client, String answer) {
		debug.log("handleAnswer():answer:" + answer);
		int error = client.getErrorCode();

		Storage result = new Storage();
		result.putInt("req_code", REQUEST_CODE);
		result.putInt("req_error", error);
		if (error == HttpSimpleClient.ErrorCode.OK && !TextUtils.isEmpty(answer)){
			result.putString("TEXT", answer);

		}
		return result;
	}

	@Override
	protected String getApi() {
		return API;
	}

}
