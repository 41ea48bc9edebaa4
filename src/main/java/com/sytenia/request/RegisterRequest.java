/*
 * Creates a new account by posting the saved uid, e-mail, MAC address and phone with fixed tariff,
 * credit and form_action fields. On success the semicolon-separated reply is split into pay id,
 * login and password. These are stored under the public KEY_ constants next to the raw TEXT, so
 * the receiver can read the new credentials from the Storage along with req_code 1 and req_error.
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

public class RegisterRequest extends AbstractRequest {

	public static final String API = "https://customer.voip.example/signup.php";
	public static final int REQUEST_CODE = 1;

	public static final String KEY_PAY_ID = "pay_id";
	public static final String KEY_LOGIN = "pr_login";
	public static final String KEY_PASSWORD = "pr_password";

	public RegisterRequest(Context context,
			RequestController controller,
			Handler handler) {
		super(context, controller, handler, REQUEST_CODE);
	}

	@Override
	protected List<NameValuePair> getParams() {
		ICore settings = mController.getSettings();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add (new BasicNameValuePair("ui_language",settings.getUiLanguage()));
		params.add (new BasicNameValuePair("tariff","3"));
		params.add (new BasicNameValuePair("form_action","add"));
		// The firstname field carries the saved uid, and the address field below carries the saved
		// MAC address.
		params.add (new BasicNameValuePair("firstname",settings.getSavedUid()));
		params.add (new BasicNameValuePair("credit","0"));
		params.add (new BasicNameValuePair("email", settings.getSavedEmail()));
		params.add (new BasicNameValuePair("address", settings.getSavedMacAddress()));
		params.add (new BasicNameValuePair("phone", settings.getPhone()));

		return params;
	}

	@Override
	protected Storage handleAnswer(HttpSimpleClient client, String answer) {
		// the answer carries the new login and password, so it is not logged
		debug.log("handleAnswer()");
		int error = client.getErrorCode();

		Storage result = new Storage();
		result.putInt("req_code", REQUEST_CODE);
		result.putInt("req_error", error);
		if (error == HttpSimpleClient.ErrorCode.OK && !TextUtils.isEmpty(answer)){
			if (!TextUtils.isEmpty(answer)){
				result.putString("TEXT", answer);
				// expected answer: <status>;<pay id>;<login>;<password>
				String[] splited = answer.split(";");
				// Only a reply of exactly four fields fills the keys: "s;12;u;p" gives pay id
				// "12", login "u" and password "p". Three or five fields leave only TEXT.
				// String.split drops trailing empty strings, so "s;12;u;" yields three fields and
				// no keys.
				if (splited.length == 4){
					result.putString(KEY_PAY_ID, answer.split(";")[1]);
					result.putString(KEY_LOGIN, answer.split(";")[2]);
					result.putString(KEY_PASSWORD, answer.split(";")[3]);
				}

			}
		}
		return result;
	}

	@Override
	protected String getApi() {
		return API;
	}

}
