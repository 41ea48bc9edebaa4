/*
 * Unlike Android's SipProfile, this keeps the password and display name but offers no
 * getPassword() or getDisplayName().
 */
package android.net.sip;

import java.text.ParseException;

/**
 * Stand-in for Android's SIP profile: a user at a domain, with its password and display name.
 */
public class SipProfile {

    private final String mUser;
    private final String mDomain;
    private String mPassword;
    private String mDisplayName;

    private SipProfile(String user, String domain) {
        mUser = user;
        mDomain = domain;
    }

    public String getUriString() {
        return "sip:" + mUser + "@" + mDomain;
    }

    public static class Builder {

        private final SipProfile mProfile;

        public Builder(String user, String domain) throws ParseException {
            if (user == null || user.length() == 0 || domain == null || domain.length() == 0) {
                throw new ParseException("sip:" + user + "@" + domain, 0);
            }
            mProfile = new SipProfile(user, domain);
        }

        public Builder setPassword(String password) {
            mProfile.mPassword = password;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mProfile.mDisplayName = displayName;
            return this;
        }

        public SipProfile build() {
            return mProfile;
        }
    }
}
