/*
 * Receives broadcasts but does nothing with them, because onReceive has an empty body.
 */
package com.sytenia.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IncomingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
