/*
 * Shows one contact handed over through shared storage and reports back to the caller. The contact
 * under CONTACT_INFO is read once, shown in ManView and then removed, and a phone click returns
 * the chosen number.
 */
package com.sytenia.contact.concrete;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytenia.contact.model.ContactInfo;
import com.sytenia.core.CoreSettings;
import com.sytenia.model.Storage;

public class ManActivity extends Activity implements ManController {

    public static final String CONTACT_INFO = "contact_info";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ManView v = new ManView(this);
        setContentView(v);
        
        final Storage s = CoreSettings.getInstance(this).getStorage();
        final ContactInfo contact = s.getObject(CONTACT_INFO, ContactInfo.class);
        if (contact != null) {
            v.set(contact);
            // The stored entry is removed after it is shown, so a later launch without a new entry
            // finishes at once.
            s.remove(CONTACT_INFO);
        } else {
            // With no stored contact there is nothing to show, so the activity ends at once with
            // code 801 and the unchanged intent.
            setResult(801, getIntent());
            finish();
        }
    }

    @Override
    public void onPhoneClick(String phone) {
        Intent intent = getIntent();
        intent.putExtra("key_phone", phone);
        setResult(800, intent);
        finish();
    }

}
