/*
 * Shows one contact: its name, a list of its phone numbers, and a photo loaded off the UI thread.
 * set writes the name, turns each phone into a Bundle holding type and number under the adapter's
 * keys, hands that list to the adapter, then starts photoLoader with the contact id. onItemClick
 * reads the number at the clicked position from the same list and passes it to the controller, so
 * set has to run before any row is clicked.
 */
package com.sytenia.contact.concrete;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytenia.R;
import com.sytenia.contact.model.ContactInfo;
import com.sytenia.setting.SettingViewMain;
import com.sytenia.view.AbstractView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ManView extends AbstractView 
                     implements AdapterView.OnItemClickListener {

    private final ListView mList;
    private final PhoneAdapter mAdapter;
    private final ManController mController;
    /**
     * Rebuilt on each set call and passed to the adapter in the same order, so a list position
     * indexes straight into it.
     */
    private ArrayList<Bundle> phoneEntries;

    public ManView(Context context) {
        super(context);
        
        mList = getListView();
        mAdapter = new PhoneAdapter(getContext());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        
        mController = getController(ManController.class);

        SettingViewMain.applyListViewLook(mList);
    }

    /**
     * Decodes the contact's photo on a worker thread and shows it on the UI thread; the bitmap
     * travels between the two steps through the bitmap field, since the result type is Void.
     */
    private AsyncTask<Long, Void, Void> photoLoader = new AsyncTask<Long, Void, Void>() {
        
        private Bitmap bitmap = null;
        
        @Override
        protected Void doInBackground(Long... params) {
            // Exactly one id is expected; any other argument count leaves bitmap null, so the
            // default picture is shown.
            if (params != null && params.length == 1) {
                final Uri person_uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, params[0]);
                final InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(), person_uri);             
                // decode
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                final Bitmap tmp = BitmapFactory.decodeStream(is, null, options);
                // Closed whether or not decoding succeeded; a close error is ignored because the
                // bitmap is already decoded.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (tmp != null) {
                    // Always 80x80 with filtering, so a non-square photo is stretched; the
                    // full-size decode is recycled at once to free its pixels.
                    bitmap = Bitmap.createScaledBitmap(tmp, 80, 80, true);
                    tmp.recycle();
                }                
            } else {
                bitmap = null;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            final ImageView photo = getView(R.id.contact_photo, ImageView.class);
            if (bitmap != null) {
                photo.setImageDrawable(new BitmapDrawable(bitmap));
            } else {
                // No photo, no stream or a failed decode all fall back to the stock contact
                // picture.
                photo.setImageResource(R.drawable.ic_contact_picture);
            }
            // gc
            bitmap = null;
        }
        
    };
    
    /**
     * Types and numbers are paired by index, which holds because ContactInfo.addPhone appends to
     * both lists together.
     */
    public void set(ContactInfo c) {
        setText(R.id.display_name, c.toComplexName());
        final int total = c.phoneNumbers.size();
        phoneEntries = new ArrayList<Bundle>();
        for (int i = 0; i < total; i++) {
            Bundle b = new Bundle();
            b.putString(PhoneAdapter.PHONE_TYPE, c.phoneTypes.get(i));
            b.putString(PhoneAdapter.PHONE_NUMBER, c.phoneNumbers.get(i));
            phoneEntries.add(b);
        }
        mAdapter.refresh(phoneEntries);
        photoLoader.execute(c.id);
    }

    @Override
    protected int layout() {
        return R.layout.contact_item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A missing number reaches the controller as an empty string, never null.
        String phone = emptyIfNull(phoneEntries.get(position).getString(PhoneAdapter.PHONE_NUMBER));
        mController.onPhoneClick(phone);
    }
    
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

}
