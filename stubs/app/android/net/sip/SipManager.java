package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the device's SIP stack: the SIP server is not rebuilt here. It opens local
 * profiles and places calls that connect once the main looper runs.
 */
public class SipManager {

    private final Set<String> mOpened = new HashSet<String>();

    private SipManager() {
    }

    public static SipManager newInstance(Context context) {
        return new SipManager();
    }

    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
            SipRegistrationListener listener) throws SipException {
        mOpened.add(localProfile.getUriString());
    }

    public boolean isOpened(String localProfileUri) {
        return mOpened.contains(localProfileUri);
    }

    public void close(String localProfileUri) throws SipException {
        mOpened.remove(localProfileUri);
    }

    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
            SipAudioCall.Listener listener, int timeout) throws SipException {
        if (!isOpened(localProfileUri)) {
            throw new SipException("profile not opened: " + localProfileUri);
        }
        return new SipAudioCall(listener);
    }
}
