package android.net.sip;

/**
 * Stand-in for Android's SIP exception (android.net.sip is not in the SDK jar used here).
 */
public class SipException extends Exception {

    public SipException(String message) {
        super(message);
    }
}
