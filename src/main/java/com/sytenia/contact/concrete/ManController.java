/*
 * Callback for a chosen phone number, which ManActivity answers by finishing.
 */
package com.sytenia.contact.concrete;

public interface ManController {

    void onPhoneClick(String phone);

}
