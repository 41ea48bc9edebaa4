/*
 * Callbacks for switching mic, dialer and speaker on or off, aborting, and dialer key input.
 */
package com.sytenia.sip;

public interface SipController {
	void onMicOn();
	void onMicOff();
	void onDialerOn();
	void onDialerOff();
	void onSpeakerOn();
	void onSpeakerOff();
	void onAbort();
	void onDialerKey(String key);
	void onDialerClose();
}
