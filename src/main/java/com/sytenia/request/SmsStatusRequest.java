/*
 * Checks delivery of a sent SMS by its message id, sending only the umid field with no credentials
 * or language. On OK with a non-empty reply, the id is stored under MUID next to the text, so the
 * receiver can match the status to the message it asked about.
 */
package com.sytenia.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SmsStatusRequest extends AbstractRequest {

	public static final String API = "https://customer.voip.example/sms_delivery_check.php";
	public static final int REQUEST_CODE = 19;

	public static final String MUID = "muid";

	private final String mUmid;

	public SmsStatusRequest(Context context,
			RequestController controller, Handler handler, String umid) {
		super(context, controller, handler, REQUEST_CODE);
		// A null or empty id becomes "", so the request still carries a umid field.
		mUmid = TextUtils.isEmpty(umid) ? "" : umid;
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("umid", mUmid));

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
			// Done only on success, so a failed check carries no MUID entry and the receiver
			// cannot tell from the Storage which message it was for.
			result.putString(MUID, mUmid);
		}
		return result;
	}

	@Override
	protected String getApi() {
		return API;
	}

}
