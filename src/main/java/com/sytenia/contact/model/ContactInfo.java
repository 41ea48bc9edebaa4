/*
 * Holds one contact's id, names, and index-aligned lists of phone numbers and type labels, and
 * builds the name used for display, toString and sorting. Both addPhone variants normalize a
 * number by turning keypad letters into digits and stripping separators, skip empty numbers, and
 * append exactly one type per stored number.
 */
package com.sytenia.contact.model;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.sytenia.debug.Debug;

import java.util.ArrayList;

public class ContactInfo implements Comparable<ContactInfo> {
    
    public final String NAME_DEFAULT = "No name";    
    public final String EMPTY = "";
    public final int UNDEF = -1;
    public final String NAME_SEPARATOR = " ";
    
    public long id = UNDEF;
    
    public String displayName = EMPTY;
    public String firstName = EMPTY;
    public String lastName = EMPTY;
    
    public final ArrayList<String> phoneNumbers = new ArrayList<String>();
    public final ArrayList<String> phoneTypes = new ArrayList<String>();
    
    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return false;
        }
    };
    
    public ContactInfo() {}

    /**
     * Prefers "first last", then displayName, then NAME_DEFAULT. Example: "Ann" and "Lee" give
     * "Ann Lee"; a null first name with "Lee" gives "Lee"; both null with an empty displayName
     * give "No name".
     */
    public String toComplexName() {
        final StringBuilder sb = new StringBuilder(EMPTY);
        final String fName = firstName;
        if ((fName != null) && (fName != EMPTY) && (fName.length() > 0)) sb.append(firstName);
        // The separator follows only a non-empty first name, so a lone last name gets no leading
        // space.
        if (sb.length() > 0 && (fName != null && fName.length() > 0)) sb.append(NAME_SEPARATOR);
        final String lName = lastName;
        if ((lName != null) && (lName != EMPTY)) sb.append(lastName);
        if (sb.length() == 0) sb.append(displayName);
        if (sb.length() == 0) sb.append(NAME_DEFAULT);
        return sb.toString();
    }
    
    public void addPhone(String number) {
        if (!TextUtils.isEmpty(number)) {
            final String formattedNum 
                = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(number));
            phoneNumbers.add(formattedNum);
            // fill phone type
            phoneTypes.add(EMPTY);
        }
    }
    
    public void addPhone(String type, String number) {
        debug.log(String.format("type:%s, num:%s", type, number));
        if (TextUtils.isEmpty(number)) return; // a type without a number would pair with the next number
        final String formattedNum 
        = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(number));
        phoneNumbers.add(formattedNum);
        // A null or empty type is stored as EMPTY, so this method never puts null into phoneTypes.
        if (TextUtils.isEmpty(type)) {
            debug.log("empty type");
            phoneTypes.add(EMPTY);
        } else {
            phoneTypes.add(type);    
        }        
    }
    
    @Override
    public String toString() {
        return toComplexName();
    }

    /**
     * Case-sensitive String order of the built names; two different contacts with the same name
     * compare as 0.
     */
    @Override
    public int compareTo(ContactInfo another) {
        return toComplexName().compareTo(another.toComplexName());
    }

}
