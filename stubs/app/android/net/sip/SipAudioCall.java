/*
 * Imitates an audio call without any network: it reports itself established once the main looper
 * runs.
 */
package android.net.sip;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Android's SIP audio call: it is established on the main looper after it is
 * made, keeps its mute and speaker state, and ends when asked.
 */
public class SipAudioCall {

    public static class Listener {
        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }

        public void onCallBusy(SipAudioCall call) {
        }

        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        }
    }

    private final Listener mListener;
    private boolean mInCall = false;
    private boolean mMuted = false;
    private boolean mSpeakerMode = false;
    private final StringBuilder mDtmf = new StringBuilder();

    SipAudioCall(Listener listener) {
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mInCall = true;
                mListener.onCallEstablished(SipAudioCall.this);
            }
        });
    }

    /**
     * Plays no audio, unlike Android's SipAudioCall.
     */
    public void startAudio() {
    }

    public boolean isInCall() {
        return mInCall;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void toggleMute() {
        mMuted = !mMuted;
    }

    public void setSpeakerMode(boolean speakerMode) {
        mSpeakerMode = speakerMode;
    }

    public void sendDtmf(int code) {
        mDtmf.append("0123456789*#".charAt(code));
    }

    public void endCall() throws SipException {
        mInCall = false;
        mListener.onCallEnded(this);
    }

    public void close() {
        mInCall = false;
    }
}
