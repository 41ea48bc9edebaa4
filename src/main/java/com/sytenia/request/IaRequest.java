/*
 * Sends an in-app purchase's receipt and signature, together with the saved login, password and
 * device identifiers, as form parameters to a fixed endpoint, and wraps the reply in a Storage.
 * The inherited request flow takes the body from getParams and the address from getApi. It then
 * hands the HTTP client and raw answer to handleAnswer.
 */
package com.sytenia.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sytenia.core.ICore;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.ia.Purchase;
import com.sytenia.model.Storage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IaRequest extends AbstractRequest {

	public static final String API = "https://customer.voip.example/check_receipt_android.php";
	/**
	 * Written as "req_code" into every result, marking it as coming from this request.
	 */
	public static final int REQUEST_CODE = 11;

	public static String KEY_PURCHASE = "purchase";

	private final Purchase mPurchase;

	public IaRequest(Context context, RequestController controller,	Handler handler, Purchase purchase) {
		super(context, controller, handler, REQUEST_CODE);
		mPurchase = purchase;
	}

	@Override
	protected List<NameValuePair> getParams() {
		ICore settings = mController.getSettings();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair ("ui_language","english"));
		params.add(new BasicNameValuePair ("done","submit_log"));
		params.add(new BasicNameValuePair ("mac", settings.getSavedMacAddress()));
		params.add(new BasicNameValuePair ("udid", settings.getSavedUid()));
		params.add(new BasicNameValuePair ("submit","LOGIN"));
		params.add(new BasicNameValuePair ("pr_login", settings.getSavedLogin()));
		params.add(new BasicNameValuePair ("pr_password", settings.getSavedPassword()));
		// Receipt and signature come straight from the purchase held since construction.
		params.add(new BasicNameValuePair ("receipt", mPurchase.getOriginalJson()));
		params.add(new BasicNameValuePair ("signature", mPurchase.getSignature()));
		return params;
	}

	@Override
	protected Storage handleAnswer(HttpSimpleClient client, String answer) {
		debug.log("handleAnswer():answer:" + answer);
		int error = client.getErrorCode();

		Storage result = new Storage();
		result.putInt("req_code", REQUEST_CODE);
		result.putInt("req_error", error);
		// The purchase goes back with every result, including failed ones.
		result.putObject(KEY_PURCHASE, mPurchase);
		// "TEXT" is set only when the client's error code is 0 and the answer is non-empty.
		// Otherwise the result holds only the code, error and purchase.
		if (error == 0 && !TextUtils.isEmpty(answer)){
			result.putString("TEXT", answer);
		}

		return result;
	}

	@Override
	protected String getApi() {
		return API;
	}

}
