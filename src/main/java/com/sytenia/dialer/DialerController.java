/*
 * Contract for dialer actions, such as calls, empty calls, SMS, info and input clicks, and for
 * fetching core settings.
 */
package com.sytenia.dialer;

import com.sytenia.core.ICore;

public interface DialerController {
    void onCall(String phone);

    void onEmptyCall();

    void onSms();

    void onClickInfo(String phone);

    void onInputLongClick();

    void onInitMethodPicClick();

    ICore getCoreSettings();
}
