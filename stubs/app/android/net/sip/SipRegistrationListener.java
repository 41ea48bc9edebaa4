package android.net.sip;

/**
 * Stand-in for Android's SIP registration listener; the app passes none.
 */
public interface SipRegistrationListener {
}
