/*
 * Submits the saved e-mail address to the password-reset endpoint along with the UI language; no
 * login or password is sent. The answer is wrapped like the other requests: request code 5 and the
 * client error code always, and the reply text only on OK with a non-empty body.
 */
package com.sytenia.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sytenia.core.ICore;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgetPassRequest extends AbstractRequest {

	public static final String API = "https://customer.voip.example/forgotpassword.php";
	public static final int REQUEST_CODE = 5;

	public ForgetPassRequest(Context context,
			RequestController controller,
			Handler handler) {
		super(context, controller, handler, REQUEST_CODE);
	}

	@Override
	protected List<NameValuePair> getParams() {
		ICore settings = mController.getSettings();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "email"));
		params.add(new BasicNameValuePair("ui_language", settings.getUiLanguage()));
		params.add(new BasicNameValuePair("done", "submit_log"));
		// The address is read from settings when the parameters are built, so it must be saved
		// before the request runs; nothing here checks that it is present.
		params.add(new BasicNameValuePair("pr_email", settings.getSavedEmail()));
		params.add(new BasicNameValuePair("submit", "SUBMIT"));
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
