/*
 * Places one outgoing SIP audio call through Android's SIP stack to the number passed in the
 * launching intent, and shows its progress on a SipView. onCreate reads the intent extras and gets
 * the system services. onStart checks RECORD_AUDIO and then USE_SIP, asking for whichever is
 * missing. Once both are granted, initializeManager opens a local profile from the saved login,
 * initiateCall dials, and a CallPriceSipRequest runs in parallel; its reply reaches
 * onRequestComplete. Call listener callbacks post all view work through runOnUiThread; an
 * established call starts a one-second timer, and ended or busy stops it and finishes after a
 * delay. The proximity sensor blocks touches and dims the screen, and onDestroy hangs up, closes
 * the profile and releases audio effects.
 */
package com.sytenia.sip;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.net.sip.SipAudioCall;
import android.net.sip.SipErrorCode;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.sytenia.R;
import com.sytenia.contact.model.ContactInfo;
import com.sytenia.contact.model.ContactModel;
import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;
import com.sytenia.dialog.DialogModel;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;
import com.sytenia.phone.PhoneUtils;
import com.sytenia.request.AbstractRequest;
import com.sytenia.request.CallPriceSipRequest;
import com.sytenia.utils.Utils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class SipActivity extends Activity implements SipController,AbstractRequest.RequestController, ContactModel.ContactByPhoneLoader.ContactByPhoneLoaderListener {

	/**
	 * Used as the domain for both the local profile and the callee profile built in initiateCall.
	 */
	public static final String DOMAIN = "sip.example";
	/**
	 * Intent extra with the number used for the callee URI and the price request; if it is empty,
	 * onCreate finishes with ERROR_CODE_BAD_PHONE.
	 */
	public final static String DEST_PHONE_FOR_REQUEST = "destination_phone_request";
	/**
	 * Intent extra with the number as displayed, used for the on-screen number and the contact
	 * lookup.
	 */
	public  final static String DEST_PHONE_AS_YOU_TYPE = "destination_phone_asyoutype";
	/**
	 * Action of the broadcast PendingIntent handed to SipManager.open.
	 */
	public static final String INC_CALL_ACTION = "Sytenia.INCOMING_CALL";
	private String mPhone = null;
	private String mPhoneAYT = null;
	private String mPhoneName = null;
	private DialogModel dialogModel;
	private SensorManager mSensorManager;
	private Sensor mProximity;
	public SipManager mSipManager = null;
	public SipProfile mSipProfile = null;
	public SipAudioCall mSipAudioCall = null;
	public IncomingCallReceiver mIncomingCallReceiver;
	/**
	 * Holds the last ERROR_CODE_* value passed to setErrorCode before finishing.
	 */
	private int mErrorCode = 0;
	private CoreSettings mCoreSettings = null;
	Handler mHandler;
	/**
	 * isDBG is overridden to return true for this logger.
	 */
	Debug debug = new Debug(this) {
		@Override
		protected boolean isDBG() {
			return true;
		}
	};
	/**
	 * Set by the proximity listener; while true, dispatchTouchEvent consumes every touch.
	 */
	private boolean mDisplayBlocked = false;
	SipView mView;
	//audio effects applied during a call
	boolean isAecAvailable = false;
	boolean isAgcAvailable = false;
	boolean isNsAvailable = false;
	AcousticEchoCanceler aec = null;
	AutomaticGainControl agc = null;
	NoiseSuppressor ns = null;
	/**
	 * Cached SDK level; the audio effect methods run only when it is JELLY_BEAN or higher.
	 */
	int API = Build.VERSION.SDK_INT;

	/** Error codes reported by this activity
	 */
	public static final int ERROR_CODE_OK = 0;
	public static final int ERROR_CODE_BAD_LOCAL_PROFILE = 1;
	public static final int ERROR_CODE_BAD_REGISTRATION = 2;
	public static final int ERROR_CODE_BAD_AUTH_PARAMS = 3;
	public static final int ERROR_CODE_BAD_PHONE = 4;
	/**
	 * Request codes that onRequestPermissionsResult uses to tell the two permission prompts apart.
	 */
	private static final int REQUEST_USE_SIP = 0;
	private static final int REQUEST_RECORD_AUDIO = 1;

	@Override public boolean dispatchTouchEvent(MotionEvent ev){
		// When blocked, the event is reported as handled without reaching any view; otherwise
		// normal dispatch runs.
		return isDisplayBlocked() ? isDisplayBlocked(): super.dispatchTouchEvent(ev);}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mView = new SipView(this);
		setContentView(mView);
		// The three call buttons stay disabled until onCallEstablished enables them.
		mView.enable3Butons(false);
		mCoreSettings = CoreSettings.getInstance(this);
		Intent i = getIntent();
		mPhone = i.getStringExtra(DEST_PHONE_FOR_REQUEST);
		mPhoneAYT = i.getStringExtra(DEST_PHONE_AS_YOU_TYPE);
		debug.log("phone="+mPhone);
		debug.log("phoneAYT="+mPhoneAYT);
		mHandler = new Handler(); 
		dialogModel = new DialogModel(this); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// finish() does not return from onCreate, so the sensor and audio manager setup below
		// still runs; onDestroy's cleanup checks each call, profile and effect for null.
		if(TextUtils.isEmpty(mPhone)){
			setErrorCode(ERROR_CODE_BAD_PHONE);
			finish();
		}
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}

	void searchCalleeName(){
		// Separators are stripped before the lookup; the result comes back in onContactByPhone
		// through mHandler.
		String normalizedNumber = PhoneNumberUtils.stripSeparators(mPhoneAYT);
		new ContactModel.ContactByPhoneLoader(this, normalizedNumber, this,
				mHandler).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// RECORD_AUDIO is checked first, then USE_SIP; a missing one is requested, and the flow
		// resumes in onRequestPermissionsResult.
		if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED){
			if (checkSelfPermission(Manifest.permission.USE_SIP)
					== PackageManager.PERMISSION_GRANTED){
				initializeManager();
				// The price request runs while the call is being set up; its reply is handled in
				// onRequestComplete.
				new CallPriceSipRequest(this, this, mHandler, mPhone).start();
			} else {
				Log.w("SIP", "requestPermissions");
				requestPermissions(new String[]{Manifest.permission.USE_SIP}, REQUEST_USE_SIP);
			}
		} else {
			requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		// If either permission is denied, neither branch runs, so no profile is opened and no call
		// is placed.
		if(requestCode == REQUEST_USE_SIP && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			initializeManager();
			new CallPriceSipRequest(this, this, mHandler, mPhone).start();
		}
		// After audio is granted, USE_SIP is checked next, the same way as in onStart.
		if(requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			if (checkSelfPermission(Manifest.permission.USE_SIP)
					== PackageManager.PERMISSION_GRANTED){
				initializeManager();
				new CallPriceSipRequest(this, this, mHandler, mPhone).start();
			} else {
				Log.w("SIP", "requestPermissions");
				requestPermissions(new String[]{Manifest.permission.USE_SIP}, REQUEST_USE_SIP);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground always ends this activity, so onDestroy then hangs up any call.
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the call, closes the local profile, stops the timer and releases the effects; each
		// step checks its own state, so this also works when no call was made.
		closeCall();
		closeLocalProfile();
		stopCountTime();
		releaseAudioEffects();
		mAudioManager =null;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The proximity listener is registered only while the activity is resumed; onPause removes
		// it.
		mSensorManager.registerListener(mSensorEventListener, mProximity,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(mSensorEventListener);
	}

	public void initializeManager() {
		updateStatus(getString(R.string.calling));
		// The manager is created once and reused if initializeManager runs again.
		if(mSipManager == null)
		{
			mSipManager = SipManager.newInstance(this);
		}
		initializeLocalProfile();
	}
	public void initializeLocalProfile() {
		if (mSipManager == null) {
			return;
		}
		// A profile that is already open is closed before a new one is built.
		if (mSipProfile != null) {
			closeLocalProfile();
		}
		
		String username = mCoreSettings.getSavedLogin();
		String password = mCoreSettings.getSavedPassword();

		// An empty login or password finishes the activity with ERROR_CODE_BAD_AUTH_PARAMS and no
		// call is tried.
		if (username.length() == 0 || password.length() == 0) {
			setErrorCode(ERROR_CODE_BAD_AUTH_PARAMS);
			finish();
			return;
		}
		// Check for connection availability
		if(!HttpSimpleClient.isNetwork(this)){
			// With no network, an error dialog for DATA_CONNECTION_LOST is shown; its button
			// finishes the activity.
			showDialogError(SipErrorCode.DATA_CONNECTION_LOST);
			return;
		}
		try {
			SipProfile.Builder builder = new SipProfile.Builder(username, DOMAIN);
			builder.setPassword(password);
			List <String> phones = mCoreSettings.getPhones();
			int i = mCoreSettings.getPhoneIndex();
			int size = phones.size();
			// The display name is set only when the saved index is inside the list; for example,
			// with two phones and index 2 it is skipped.
			if (size>0&&(i>=0&&i<size))builder.setDisplayName(PhoneUtils.trimPlus(phones.get(i)));
			mSipProfile = builder.build();
			Intent intent = new Intent();
			intent.setAction(INC_CALL_ACTION);
			PendingIntent pi = PendingIntent.
					getBroadcast(this, 0, intent, Intent.FILL_IN_DATA);
			// The profile is opened with no registration listener, and isOpened is checked right
			// after; if it is not open, the session-conflict dialog is shown instead of dialing.
			mSipManager.open(mSipProfile, pi, null);
			debug.log("mSipManager"+mSipManager.isOpened(mSipProfile.getUriString()));
			if(!mSipManager.isOpened(mSipProfile.getUriString())){showDialogBadSip(); return;}
			initiateCall();
		} catch (ParseException pe) {
			pe.printStackTrace();
			showDialogBadSip();
		} catch (SipException se) {
			se.printStackTrace();
			showDialogBadSip();
		}
	}
	/**
	 * errorCode is translated through mSipErrorsMap before it is passed to the dialog; a code that
	 * is not in the map passes null.
	 */
	private void showDialogError(int errorCode){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Any button closes the activity.
				finish();}};
		Dialog d = dialogModel.getErrorDialog(mSipErrorsMap.get(errorCode), listener);
		d.show();
	}
	private void showDialogBadSip(){
		DialogInterface.OnClickListener listeners[] = new DialogInterface.OnClickListener[1];
		listeners[0] = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				finish();}};
		Dialog d = dialogModel.getButtonDialog("Error", "Maybe you already have a SIP session in another application, close all SIP applications and processes and try again", new String[]{"Yes"}, false, listeners);
		d.show();
	}
	public void initiateCall() {
		// Shows the typed number first; onContactByPhone may later replace it with the contact's
		// name.
		updatePhone(mPhoneAYT);
		searchCalleeName();
		try {
			SipAudioCall.Listener listener = new SipAudioCall.Listener() {
				// Starts audio, unmutes if the call came up muted, routes sound to the earpiece,
				// then turns on any available voice effects.
				public void onCallEstablished(SipAudioCall call) {
					call.startAudio();
					if (call.isMuted()) {
						call.toggleMute();
					}
					call.setSpeakerMode(false);
					applyAudioEffects();
					runOnUiThread(new Runnable() {
						@Override public void run() {
							// Resets the status text; the timer replaces it with mm:ss after its
							// first tick.
							updateStatus(getString(R.string.calling));
							startCountTime();
							// enable 3 buttons when a call is established
							mView.enable3Butons(true);
						}});
				}
				public void onCallEnded(SipAudioCall call) {
					debug.log("onCallEnded(SipAudioCall call)");
					releaseAudioEffects();
					runOnUiThread(new Runnable() {
						@Override public void run() {
							updateStatus(getString(R.string.call_ended));
							// disable 3 buttons when a call is ended
							mView.enable3Butons(false);
							stopCountTime();
							// The activity closes one second later through finishWithDelay, which
							// also swallows Back during that time.
							finishWithDelay(1000);
						}});
				}
				public void onCallBusy(SipAudioCall call) {
					debug.log("onCallBusy(SipAudioCall call)");
					releaseAudioEffects();
					runOnUiThread(new Runnable() {
						@Override public void run() {
							updateStatus("Busy.");
							// disable 3 buttons when a call is ended
							mView.enable3Butons(false);
							stopCountTime();
							finishWithDelay(1000);
						}});
				}
				// Errors neither stop the timer nor finish the activity by themselves; the error
				// dialog's button does the finishing.
				public void onError(SipAudioCall call, final int errorCode, final String errorMessage) {
					Log.w("SIP", "SipAudioCall Error: " + errorMessage);
					debug.log("onError(SipAudioCall call, int errorCode, String errorMessage)");
					runOnUiThread(new Runnable() {
						@Override public void run() {
							showDialogError(errorCode);	}});
				}
			};
			// Builds the callee profile from mPhone in DOMAIN; a ParseException here is caught
			// below and shows the session-conflict dialog.
			SipProfile profile = new SipProfile.Builder(mPhone, DOMAIN).build();
			// Check for connection availability
			if(!HttpSimpleClient.isNetwork(this)){
				showDialogError(SipErrorCode.DATA_CONNECTION_LOST);
				return;
			}
			// The call times out after 30 seconds.
			mSipAudioCall = mSipManager.makeAudioCall(mSipProfile.getUriString(),
					profile.getUriString(), listener, 30);
		} catch (Exception e) {
			e.printStackTrace();
			showDialogBadSip();
		}
	}
	//count time
	long mTimeCallStart = -1;
	final long TIME_INTERVAL = 1000;
	boolean mStopTimer = false;
	/**
	 * Each tick is posted on mHandler every TIME_INTERVAL ms. The clock starts at the first tick,
	 * so the first text shown is 00:00. For example, 125 s later timePassed is 125, mins is 2 and
	 * secs is 5, shown as 02:05. mStopTimer is never set back to false, so calling this after
	 * stopCountTime does nothing.
	 */
	void startCountTime(){
		if(!mStopTimer){
			Runnable updateTime = new Runnable() {
				@Override public void run() {
					if(!mStopTimer){
						if(mTimeCallStart == -1)mTimeCallStart = System.currentTimeMillis();
						long currentTime = System.currentTimeMillis();
						long timePassed = (currentTime - mTimeCallStart) / 1000;
						long mins = timePassed / 60;
						long secs = timePassed % 60;
						debug.log(String.format("mTimeCallStart%d, curTime%d, timePassed%d, mins%d, secs%d", mTimeCallStart, currentTime, timePassed, mins, secs));
						updateStatus(String.format("%02d:%02d", mins, secs));
						if(!mStopTimer)
							mHandler.postDelayed(this, TIME_INTERVAL);
					}
				}
			};
			mHandler.postDelayed(updateTime, TIME_INTERVAL);}
	}
	void stopCountTime(){
		mStopTimer = true;
	}
	/**
	 * Maps keypad labels to DTMF codes: digits to 0–9, "*" to 10 and "#" to 11.
	 */
	final HashMap<String,Integer> keyMap = new HashMap<String,Integer>(){{
		put("0",0); put("1",1); put("2",2); put("3",3); put("4",4); put("5",5); put("6",6); put("7",7); put("8",8); put("9",9); put("*",10); put("#",11); }};
	@Override
	public void onMicOn() {debug.log("onMicOn");
	// toggleMute flips the state, so it is called only when the current state differs from the one
	// wanted.
	if(isCall() && mSipAudioCall.isMuted()){
		mSipAudioCall.toggleMute();}
	}
	@Override
	public void onMicOff() {
		debug.log("onMicOff");
		if(isCall() && !mSipAudioCall.isMuted())
			mSipAudioCall.toggleMute();
	}
	@Override
	public void onDialerOn() {
		debug.log("onDialerOn");
		mView.setDialerVisibility(true);
	}
	@Override
	public void onDialerOff() {
		// Only logs; hiding the dialer is done in onDialerClose.
		debug.log("onDialerOff");
	}
	@Override
	public void onSpeakerOn() {
		debug.log("onSpeakerOn");
		if(isCall())
			mSipAudioCall.setSpeakerMode(true);
	}
	@Override
	public void onSpeakerOff() {
		debug.log("onSpeakerOff");
		if(isCall())
			mSipAudioCall.setSpeakerMode(false);
	}
	@Override
	public void onAbort() {
		debug.log("onAbort");
		// Hangs up only a call in progress, then finishes after one second whether or not a call
		// existed.
		if (mSipAudioCall != null) {
			if (mSipAudioCall.isInCall()) {
				try {
					mSipAudioCall.endCall();
				} catch (SipException se) {
					se.printStackTrace();}
			}
		}
		stopCountTime();
		finishWithDelay(1000);
	}
	@Override
	public void onDialerKey(String key) {
		debug.log("onDialerKey "+key);
		// An unknown key throws even when there is no call; valid keys are sent only during a
		// call.
		if(!keyMap.containsKey(key))
			throw new IllegalArgumentException("Illegal dtmf key"+key);
		if(isCall())
			mSipAudioCall.sendDtmf(keyMap.get(key));
	}
	@Override
	public void onDialerClose() {
		debug.log("onDialerClose");
		mView.setDialerVisibility(false);
		mView.checkDialerCButton();
	}
	/**
	 * Can be called from any thread because the view change is posted to the UI thread; null or
	 * empty text is ignored.
	 */
	public void updateStatus(final String status) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if(!TextUtils.isEmpty(status))
					mView.setInfo(status);
			}
		});
	}
	void updatePhone(final String phone) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if(!TextUtils.isEmpty(phone))
					mView.setNumber(phone);
			}
		});
	}
	void closeCall() {
		// Ends a call in progress, then always closes the call object.
		if (mSipAudioCall != null) {
			if (mSipAudioCall.isInCall()) {
				try {
					mSipAudioCall.endCall();
				} catch (SipException se) {
					se.printStackTrace();}
			}
			mSipAudioCall.close();
		}
	}void unregReceiver(){
		if (mIncomingCallReceiver != null)unregisterReceiver(mIncomingCallReceiver);
	}
	public void closeLocalProfile() {
		// Does nothing if the manager was never created, for example when onCreate finished early.
		if (mSipManager == null) {return;}
		try {
			if (mSipProfile != null) {
				mSipManager.close(mSipProfile.getUriString());}
		} catch (Exception ee) {
			ee.printStackTrace();}
	}final Runnable delayedFinisher = new Runnable() {
		// A single instance that finishWithDelay posts on the view.
		@Override public void run() { 
			debug.log("before finish");
			finish();
			debug.log("after finish");
		}
	};
	/**
	 * On the UI thread, disables abort, shows the ending status, marks the delayed finish so Back
	 * is ignored, then finishes after delay ms.
	 */
	void finishWithDelay(final int delay) {
		debug.log("finishWithDelay(int delay)");
		debug.log("mDisplayBlocked"+mDisplayBlocked);
		runOnUiThread(new Runnable() {
			@Override public void run() { 
				mView.disableAbortButton();
				updateStatus(getString(R.string.call_ending));
				isFinishWithDelay = true;
				mView.postDelayed(delayedFinisher, delay);
			}
		});
	}
	/**
	 * Once true it is never cleared, so Back stays ignored until the activity closes.
	 */
	private volatile boolean isFinishWithDelay = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		debug.log("event"+event);
		// Back is consumed during a delayed finish; the volume keys adjust volume through
		// mAudioManager with the system volume UI and are always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			if(isFinishWithDelay)
				return true;
			else
				return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);}
	}

	/**
	 * True only while a call object exists and is in a call; it guards the mute, speaker and DTMF
	 * actions.
	 */
	boolean isCall() {return mSipAudioCall != null && mSipAudioCall.isInCall();}

	/**
	 * Maps a SipErrorCode value, or ERROR_CODE_OK, to the ERROR_CODE_* value that showDialogError
	 * passes to the error dialog.
	 */
	final HashMap<Integer, Integer> mSipErrorsMap = new HashMap<Integer, Integer>() {{
		put(SipErrorCode.CLIENT_ERROR, ERROR_CODE_BAD_AUTH_PARAMS);
		put(SipErrorCode.CROSS_DOMAIN_AUTHENTICATION, ERROR_CODE_BAD_AUTH_PARAMS);
		put(SipErrorCode.DATA_CONNECTION_LOST, ERROR_CODE_BAD_LOCAL_PROFILE);
		put(SipErrorCode.INVALID_CREDENTIALS, ERROR_CODE_BAD_PHONE);
		put(SipErrorCode.INVALID_REMOTE_URI, ERROR_CODE_BAD_PHONE);
		put(SipErrorCode.IN_PROGRESS, ERROR_CODE_BAD_AUTH_PARAMS);
		put(ERROR_CODE_OK, ERROR_CODE_OK);
		put(SipErrorCode.PEER_NOT_REACHABLE, ERROR_CODE_BAD_REGISTRATION);
		put(SipErrorCode.SERVER_ERROR, ERROR_CODE_BAD_AUTH_PARAMS);
		put(SipErrorCode.SERVER_UNREACHABLE, ERROR_CODE_BAD_AUTH_PARAMS);
		put(SipErrorCode.SOCKET_ERROR, ERROR_CODE_BAD_AUTH_PARAMS);
		put(SipErrorCode.TIME_OUT, ERROR_CODE_BAD_REGISTRATION);		
		put(SipErrorCode.TRANSACTION_TERMINTED, ERROR_CODE_BAD_REGISTRATION);
	}};
	private int getErrorCode() {return mErrorCode;}
	private void setErrorCode(int errorCode) {mErrorCode = errorCode;}
	///////////////////////////////////////////////////////////////////////////////////
	@Override public void onRequestComplete(Storage result) {
		debug.log(result);		
		// Missing fields read as -1, and a missing TEXT reads as an empty string.
		int req_code = result.getInt("req_code", -1);
		int req_error = result.getInt("req_error", -1);
		String t = result.getString("TEXT","");
		String[] fields = t.split(";");
		// Any request error is ignored; a price reply whose text contains "Error" is ignored too.
		if(req_error!=HttpSimpleClient.ErrorCode.OK){
			return;	} else {
				if(req_code == CallPriceSipRequest.REQUEST_CODE&&!t.contains("Error")){					
					String sip_string = " ("+getString(R.string.voip)+")";
					String tmp = getString(R.string.cost_min_navailable_time_to_talk_min);
					// The greedy pattern removes everything from the first "(" to the last ")";
					// for example, "a (x) b (y) c" becomes "a  c".
					tmp = tmp.replaceAll("\\(.*\\)", "");
					// Needs at least five ';'-separated fields: fields[3] is put at the front of
					// the format string, and fields[4] and fields[2] fill its placeholders in that
					// order.
					String fmt_string = String.format(fields[3]+sip_string+"\n"+tmp, fields[4], fields[2]);
					mView.showCostPanelWithText(fmt_string);
				}			
			}
	}

	@Override
	public void onPreExecute(Storage result) {
	}

	@Override
	public void onTextMessage(String t) {
	}

	@Override
	public ICore getSettings() {
		return mCoreSettings;
	}
	@Override
	public void onContactByPhone(ContactInfo contact) {
		// A null contact leaves the displayed number in place.
		boolean found = contact != null;
		if(found) {
			mPhoneName = contact.toComplexName();
			updatePhone(mPhoneName);
		}
	}
	SensorEventListener mSensorEventListener = new SensorEventListener(){
		@Override public void onSensorChanged(SensorEvent event){
			// values[0] is the proximity distance; below 5 the screen is blocked and dimmed, and
			// at 5 or above it is restored.
			float distance = event.values[0];
			debug.log(String.format("distance=%f", distance));
			if (distance < 5){
				blockAndDim(true);
			}else{
				blockAndDim(false);
			}
		}

		@Override public void onAccuracyChanged(Sensor sensor,
				int accuracy){}
	};
	private AudioManager mAudioManager = null;

	private boolean isDisplayBlocked(){return mDisplayBlocked;}

	private void setDisplayBlocked(boolean blocked){mDisplayBlocked = blocked;}
	private void setWindowDimAmount(Float dimAmount){
		// The dim amount must be between 0 and 1.
		Utils.asssert(0. <= dimAmount && dimAmount <= 1.);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.dimAmount = dimAmount;
		// A dim of 0 restores full brightness (1); any other dim sets brightness to 0.01. For
		// example, blocking gives dim 1.0 and brightness 0.01.
		layoutParams.screenBrightness = dimAmount == 0 ? 1 : 0.01f;
		getWindow().setAttributes(layoutParams);}

	private void blockAndDim(boolean block){
		setDisplayBlocked(block);
		setWindowDimAmount(block ? 1.f : 0.f);
	}
	void applyAudioEffects(){
		// Each effect is enabled only if the device reports it available and create returns
		// non-null.
		if(API>=Build.VERSION_CODES.JELLY_BEAN) {
			//setting up audio effects for aec
			isAecAvailable = AcousticEchoCanceler.isAvailable();
			if (isAecAvailable) {
				aec = AcousticEchoCanceler.create(AudioSource.VOICE_COMMUNICATION);
				if (aec != null) {
					aec.setEnabled(true);
				}
			}
			isAgcAvailable = AutomaticGainControl.isAvailable();
			if (isAgcAvailable) {
				agc = AutomaticGainControl.create(AudioSource.VOICE_COMMUNICATION);
				if (agc != null) {
					agc.setEnabled(true);
				}
			}
			isNsAvailable = NoiseSuppressor.isAvailable();
			if (isNsAvailable) {
				ns = NoiseSuppressor.create(AudioSource.VOICE_COMMUNICATION);
				if (ns != null) {
					ns.setEnabled(true);
				}
			}
		}
	}
	/**
	 * Disables, releases and clears each effect, so later calls from onCallEnded, onCallBusy or
	 * onDestroy skip effects already released.
	 */
	void releaseAudioEffects(){
		if(API>=Build.VERSION_CODES.JELLY_BEAN) {
			//Release all resources used by AEC effect
			if (aec != null) {
				if (aec.getEnabled()) {
					aec.setEnabled(false);
				}
				aec.release();
				aec = null;
			}
			//Release all resources used by the gain control
			if (agc != null) {
				if (agc.getEnabled()) {
					agc.setEnabled(false);
				}
				agc.release();
				agc = null;
			}
			//Release all resources used by Noise Suppressor
			if (ns != null) {
				if (ns.getEnabled()) {
					ns.setEnabled(false);
				}
				ns.release();
				ns = null;
			}
		}
	}
}
