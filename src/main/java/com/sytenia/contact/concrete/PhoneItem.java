/*
 * Row view for one phone entry, with type and number text fields from contact_item_phone, which
 * set fills and clear blanks.
 */
package com.sytenia.contact.concrete;

import android.content.Context;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

public class PhoneItem extends AbstractView {

    public PhoneItem(Context context) {
        super(context);
    }

    /**
     * A null argument is shown as empty text, so callers may pass missing values.
     */
    public void set(String type, String number) {
        getView(R.id.phone_type, TextView.class).setText(type == null ? "" : type);
        getView(R.id.phone_number, TextView.class).setText(number == null ? "" : number);
    }

    public void clear() {
        getView(R.id.phone_type, TextView.class).setText("");
        getView(R.id.phone_number, TextView.class).setText("");
    }
    
    @Override
    protected int layout() {
        return R.layout.contact_item_phone;
    }

}
