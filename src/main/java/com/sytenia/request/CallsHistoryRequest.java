/*
 * Fetches the saved account's call history from the call-history endpoint, newest calls first. The
 * range runs from a fixed starting month up to the current day and month. The same twenty-one form
 * fields are built three ways: as a NameValuePair list for the base request, as a GET link with
 * URL-encoded values, and as a UTF-8 POST body. The three field lists must be kept in step by
 * hand. Login, password and UI language are read from the controller's settings on every call, and
 * the clock is read each time, so two calls can differ.
 */
package com.sytenia.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sytenia.core.ICore;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class CallsHistoryRequest extends AbstractRequest {

	public static final String API = "https://customer.voip.example/call-history_lite.php";
	/**
	 * Passed to the base constructor and written into every result under "req_code", so the
	 * receiver can tell this answer from those of the other requests.
	 */
	public static final int REQUEST_CODE = 7;

	public CallsHistoryRequest(Context context,
			RequestController controller,
			Handler handler) {
		super(context, controller, handler, REQUEST_CODE);
	}

	@Override
	protected List<NameValuePair> getParams() {
		// Settings are read at call time, so a login saved after construction is used by the next
		// request.
		ICore settings = mController.getSettings();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("done", "submit_log"));
		params.add(new BasicNameValuePair("pr_login", settings.getSavedLogin()));
		params.add(new BasicNameValuePair("pr_password", settings.getSavedPassword()));
		params.add(new BasicNameValuePair("submit", "LOGIN"));
		params.add(new BasicNameValuePair("ui_language", settings.getUiLanguage()));
		params.add(new BasicNameValuePair("s", "1"));
		params.add(new BasicNameValuePair("t", "0"));
		params.add(new BasicNameValuePair("current_page", "0"));
		params.add(new BasicNameValuePair("order", "starttime"));
		params.add(new BasicNameValuePair("sens", "DESC"));
		params.add(new BasicNameValuePair("posted", "1"));
		params.add(new BasicNameValuePair("fromday", "true"));
		params.add(new BasicNameValuePair("fromstatsday_sday", "1"));
		params.add(new BasicNameValuePair("fromstatsmonth_sday", "2011-12"));
		params.add(new BasicNameValuePair("today", "true"));
		params.add(new BasicNameValuePair("tostatsday_sday", toDay()));
		params.add(new BasicNameValuePair("tostatsmonth_sday", toMonth()));
		params.add(new BasicNameValuePair("phonenumbertype", "1"));
		params.add(new BasicNameValuePair("resulttype", "min"));
		params.add(new BasicNameValuePair("terminatecauseid", "ALL"));
		params.add(new BasicNameValuePair("choose_calltype", "-1"));
		return params;
	}

	public String getLink() {
		StringBuilder builder = new StringBuilder();

		ICore settings = mController.getSettings();
		String pr_login = settings.getSavedLogin();
		String pr_pass = settings.getSavedPassword();
		String ui_lang = settings.getUiLanguage();

		// Same keys, values and order as getParams; a field changed there must be changed here and
		// in getPostData too.
		String[][] array = new String[][] {
				{ "done", "submit_log" },
				{ "pr_login", pr_login },
				{ "pr_password", pr_pass },
				{ "submit", "LOGIN" },
				{ "ui_language", ui_lang },
				{ "s", "1" },
				{ "t", "0" },
				{ "current_page", "0" },
				{ "order", "starttime" },
				{ "sens", "DESC" },
				{ "posted", "1" },
				{ "fromday", "true" },
				{ "fromstatsday_sday", "1" },
				{ "fromstatsmonth_sday", "2011-12" },
				{ "today", "true" },
				{ "tostatsday_sday", toDay() },
				{ "tostatsmonth_sday", toMonth() },
				{ "phonenumbertype", "1" },
				{ "resulttype", "min" },
				{ "terminatecauseid", "ALL" },
				{ "choose_calltype", "-1" }, };

		builder.append(API);
		builder.append('?');

		int size = array.length;
		// Keys are appended raw and only values are encoded, so a password "a b&c" becomes
		// "a+b%26c". '&' goes only between pairs, so 21 pairs give 20 separators and no trailing
		// '&'.
		for (int i = 0; i < size; ++i) {
			builder.append(array[i][0]);
			builder.append('=');
			builder.append(encode(array[i][1]));
			if (i < size - 1) builder.append('&');
		}

		String result = builder.toString();
		// the link carries the credentials, so only the endpoint is logged
		debug.log("getLink():" + API);
		return result;
	}

	public byte[] getPostData() {
		ICore settings = mController.getSettings();
		String pr_login = settings.getSavedLogin();
		String pr_pass = settings.getSavedPassword();
		String ui_lang = settings.getUiLanguage();

		String[][] array = new String[][] {
				{ "done", "submit_log" },
				{ "pr_login", pr_login },
				{ "pr_password", pr_pass },
				{ "submit", "LOGIN" },
				{ "ui_language", ui_lang },
				{ "s", "1" },
				{ "t", "0" },
				{ "current_page", "0" },
				{ "order", "starttime" },
				{ "sens", "DESC" },
				{ "posted", "1" },
				{ "fromday", "true" },
				{ "fromstatsday_sday", "1" },
				{ "fromstatsmonth_sday", "2011-12" },
				{ "today", "true" },
				{ "tostatsday_sday", toDay() },
				{ "tostatsmonth_sday", toMonth() },
				{ "phonenumbertype", "1" },
				{ "resulttype", "min" },
				{ "terminatecauseid", "ALL" },
				{ "choose_calltype", "-1" }, };

		StringBuilder builder = new StringBuilder();
		int size = array.length;
		// Same loop as getLink but with no endpoint or '?' prefix, giving only the form body.
		for (int i = 0; i < size; ++i) {
			builder.append(array[i][0]);
			builder.append('=');
			builder.append(encode(array[i][1]));
			if (i < size - 1) builder.append('&');
		}
		debug.log("getPostData()");
		// Values are already percent-escaped by encode, so the string is pure ASCII and the UTF-8
		// bytes match its characters one to one.
		return EncodingUtils
		.getBytes(builder.toString(), "UTF-8");
	}

	// the history runs up to today
	private static String toDay() {
		// Pattern "d" has no leading zero: the 5th gives "5" and the 21st gives "21". Locale.US
		// keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat("d", Locale.US).format(new Date());
	}

	private static String toMonth() {
		// Gives a four-digit year, a dash and a two-digit month, the same shape as the fixed start
		// month.
		return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
	}

	/**
	 * UTF-8 is a charset every JVM must support, so the catch only turns the checked exception
	 * into an unchecked one. A null value, such as an unset login, makes URLEncoder throw
	 * NullPointerException.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Storage handleAnswer(HttpSimpleClient client, String answer) {
		debug.log("handleAnswer():answer:" + answer);
		// If the client does not report OK, or the body is empty, the Storage holds only req_code
		// and req_error and no TEXT.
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
