/*
 * Checks whether a mobile or Wi-Fi network is connected, downloads images, and posts UTF-8 form
 * data to a server, keeping the outcome in errorCode. Both loadBitmap and getContent first call
 * isNetwork and return null or an empty string when it is false. getContent then posts to
 * serverUrl(funcName), reads the body through ResponseHandling and turns the HTTP status into an
 * ErrorCode value. Failures return null or an empty string instead of throwing, so callers read
 * getErrorCode afterwards to learn why.
 */
package com.sytenia.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.sytenia.debug.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpSimpleClient {
	/**
	 * Logging through debug.log is on for every instance, because isDBG returns true.
	 */
	Debug debug = new Debug(this) {
		@Override
		protected boolean isDBG() {
			return true;
		}
	};

	private final int TIMEOUT_CONN_MILLISEC = 15000;
	private final int TIMEOUT_READ_MILLISEC = 15000;
	/**
	 * Holds one of the ErrorCode values and starts at OK. getContent writes it on every path, but
	 * loadBitmap writes it only when there is no network.
	 */
	private int errorCode = 0;
	private final String EMPTY_STRING = "";

	private final Context context;

	public HttpSimpleClient(Context context) {
		this.context = context;
	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network is connected. A null context throws
	 * before any lookup.
	 */
	public static boolean isNetwork(Context context) {
		if (context == null)
			throw new NullPointerException();

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isGPRS = isConnected(cm, ConnectivityManager.TYPE_MOBILE);
		boolean isWiFi = isConnected(cm, ConnectivityManager.TYPE_WIFI);
		if (!isGPRS && !isWiFi)
			return false;
		else
			return true;
	}

	// a device without a mobile radio or without Wi-Fi has no network info of that type
	private static boolean isConnected(ConnectivityManager cm, int type) {
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	public Bitmap loadBitmap(String url) {
		if (!isNetwork(context)) {
			errorCode = ErrorCode.NO_NETWORK;
			debug.log("HttpSimpleClient.loadBitmap():errorCode = ErrorCode.NO_NETWORK");
			return null;
		}

		try {
			URL url1 = new URL(url);
			// The URL content is cast to InputStream. Any other content type, or any I/O failure,
			// falls to the catch below and yields null.
			InputStream in = (InputStream) url1.getContent();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				return bitmap;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			debug.log("HttpSimpleClient.loadBitmap():Exception:" + e.toString());
			return null;
		}
	}


	/**
	 * Posts the pairs as a UTF-8 form to funcName, which is used as the whole URL. Returns the
	 * body text, or an empty string with errorCode set to say why.
	 */
	public String getContent(String funcName, List<NameValuePair> nameValuePairs) {
		if (TextUtils.isEmpty(funcName) || nameValuePairs == null)
			throw new IllegalArgumentException();

		if (!isNetwork(context)) {
			errorCode = ErrorCode.NO_NETWORK;
			return EMPTY_STRING;
		}

		HttpClient httpClient = new DefaultHttpClient();

		// Both the connect and the socket-read timeouts are 15000 ms.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_CONN_MILLISEC);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_READ_MILLISEC);
		HttpPost httpPost = new HttpPost(serverUrl(funcName));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			int httpStatusCode = response.getStatusLine().getStatusCode();
			if (httpStatusCode == HttpStatus.SC_OK) {
				String content = ResponseHandling(response.getEntity());
				// A 200 response with no body or an empty body still counts as
				// SERVICE_UNAVAILABLE.
				if (content != null && content.length() > 0) {
					errorCode = ErrorCode.OK;
					return content;
				}
				errorCode = ErrorCode.SERVICE_UNAVAILABLE;
			} else {
				// A 408 status maps to LOW_CONNECTION. A 503 or any other status maps to
				// SERVICE_UNAVAILABLE, and the other statuses are also logged.
				switch (httpStatusCode) {
					case HttpStatus.SC_REQUEST_TIMEOUT:
						errorCode = ErrorCode.LOW_CONNECTION;
						break;
					case HttpStatus.SC_SERVICE_UNAVAILABLE:
						errorCode = ErrorCode.SERVICE_UNAVAILABLE;
						break;
					default:
						errorCode = ErrorCode.SERVICE_UNAVAILABLE;
						Log.e("TEXTA", "ERROR HttpStatus = " + httpStatusCode);
						break;
				}
			}
		} catch (Exception e) {
			errorCode = ErrorCode.SERVICE_UNAVAILABLE;
		} finally {
			// Runs on success, error and exception alike, releasing the connections of this
			// per-call client.
			httpClient.getConnectionManager().shutdown();
		}

		return EMPTY_STRING;
	}

	// The system property sytenia.server (e.g. http://127.0.0.1:8080), when set, replaces the scheme and host of the URL.
	private static String serverUrl(String url) {
		String server = System.getProperty("sytenia.server");
		return TextUtils.isEmpty(server) ? url : server + URI.create(url).getRawPath();
	}

	/**
	 * Reads the whole entity as UTF-8 lines and ends each line with '\n', so a body of "a\r\nb"
	 * gives "a\nb\n". A null entity sets SERVICE_UNAVAILABLE and returns an empty string. The
	 * stream is closed even if reading throws, and the exception then reaches getContent's catch.
	 */
	private String ResponseHandling(HttpEntity entity) throws IllegalStateException, IOException {
		InputStream is = null;
		if (entity != null) {
			try {
				is = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 4096);
				StringBuilder sb = new StringBuilder("");
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
				return sb.toString();
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} else {
			errorCode = ErrorCode.SERVICE_UNAVAILABLE;
			return EMPTY_STRING;
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Values stored in errorCode and returned by getErrorCode.
	 */
	public static class ErrorCode {
		public static final int OK = 0;
		public static final int NO_NETWORK = 1;
		public static final int LOW_CONNECTION = 2;
		public static final int SERVICE_UNAVAILABLE = 3;
		public static final int UNKNOWN = 4;
	}
}
