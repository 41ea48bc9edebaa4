/*
 * Lists the contacts kept in shared core storage, sorted, and opens ManActivity for a tapped
 * contact, handing the contact over through storage. When ManActivity returns code 800 with data,
 * the result goes back to the caller if this screen was opened with a key_from extra. Otherwise
 * the phone is put into storage and the parent tab host switches to its first tab.
 */
package com.sytenia.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sytenia.contact.concrete.ManActivity;
import com.sytenia.contact.model.ContactInfo;
import com.sytenia.contact.model.ContactModel;
import com.sytenia.core.CoreSettings;
import com.sytenia.model.Storage;
import com.sytenia.tab.PageActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The contacts tab, and the phone picker of the settings and the SMS screens.
 */
public class ContactActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final int REQUEST_CODE = 444;

    private final List<ContactInfo> mContacts = new ArrayList<ContactInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When nothing is stored this gives null and the list stays empty; the raw List is taken
        // to hold ContactInfo items, which Collections.sort needs to be mutually comparable.
        final List<ContactInfo> loaded = CoreSettings.getInstance(this).getStorage()
                .getObject(ContactModel.STORAGE_KEY_CONTACT_LIST, List.class);
        if (loaded != null) {
            mContacts.addAll(loaded);
            Collections.sort(mContacts);
        }
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<ContactInfo>(this, android.R.layout.simple_list_item_1, mContacts));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped contact travels through shared storage rather than the intent, so ManActivity
        // has to read it from there.
        CoreSettings.getInstance(this).getStorage().putObject(ManActivity.CONTACT_INFO, mContacts.get(position));
        startActivityForResult(new Intent(this, ManActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != 800 || data == null) {
            return;
        }
        if (getIntent().hasExtra("key_from")) {
            setResult(800, data);
            finish();
        } else {
            final Storage s = CoreSettings.getInstance(this).getStorage();
            // The cast that follows requires this activity to be embedded in a PageActivity.
            s.putString("key_phone", data.getStringExtra("key_phone"));
            ((PageActivity) getParent()).getTabHost().setCurrentTab(0);
        }
    }
}
