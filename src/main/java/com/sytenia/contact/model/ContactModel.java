/*
 * Reads contacts from the Android contacts provider and finds a contact by phone number. getList
 * queries every phone row, groups rows into one ContactInfo per contact id with a label from
 * getPhoneName, then reads structured-name rows to fill in first and last names, so a contact with
 * no phone is never returned. contactByPhone instead scans a contact list read from app storage
 * and matches numbers with PhoneUtils.isEqPhoneEnds. The two nested threads run one of these calls
 * off the caller's thread and post the result back through a Handler to a listener.
 */
package com.sytenia.contact.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.sytenia.core.CoreSettings;
import com.sytenia.debug.Debug;
import com.sytenia.model.Storage;
import com.sytenia.phone.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactModel implements IContactModel {
    
    /**
     * Same text as the fallback label that getPhoneName returns.
     */
    public static final String PHONE_DEF = "Mobile";
    /**
     * Storage key of the contact list that contactByPhone scans; this class only reads it.
     */
    public static final String STORAGE_KEY_CONTACT_LIST = "contact_list"; 
    
    private static final int REQUEST_READ_CONTACTS = 0;
    
    private Context mContext;
    
    /**
     * Field initializers run before this body, so mPhoneTypes already exists when initPhoneMap
     * fills it.
     */
    public ContactModel(Context ctx) {
        mContext = ctx;
        initPhoneMap();
    }
    
    private Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return false;
        }
    };
    
    // phone label map
    private Map<Integer, String> mPhoneTypes = new HashMap<Integer, String>();

    /**
     * Maps each listed Phone.TYPE_* constant to an English label; TYPE_CUSTOM is present only so
     * getPhoneName recognizes it, as its text is replaced by the row's own label.
     */
    private void initPhoneMap() {
        mPhoneTypes.put(Phone.TYPE_ASSISTANT, "Assistant");
        mPhoneTypes.put(Phone.TYPE_CALLBACK, "Callback");
        mPhoneTypes.put(Phone.TYPE_CAR, "Car");
        mPhoneTypes.put(Phone.TYPE_COMPANY_MAIN, "Company main");
        mPhoneTypes.put(Phone.TYPE_FAX_HOME, "Fax home");
        mPhoneTypes.put(Phone.TYPE_FAX_WORK, "Fax work");
        mPhoneTypes.put(Phone.TYPE_HOME, "Home");
        mPhoneTypes.put(Phone.TYPE_ISDN, "Isdn");
        mPhoneTypes.put(Phone.TYPE_MAIN, "Main");
        mPhoneTypes.put(Phone.TYPE_MMS, "Mms");
        mPhoneTypes.put(Phone.TYPE_MOBILE, "Mobile");
        mPhoneTypes.put(Phone.TYPE_OTHER, "Other");
        mPhoneTypes.put(Phone.TYPE_OTHER_FAX, "Fax");
        mPhoneTypes.put(Phone.TYPE_PAGER, "Pager");
        mPhoneTypes.put(Phone.TYPE_RADIO, "Radio");
        mPhoneTypes.put(Phone.TYPE_TELEX, "Telex");
        mPhoneTypes.put(Phone.TYPE_TTY_TDD, "Tdd");
        mPhoneTypes.put(Phone.TYPE_WORK, "Work");
        mPhoneTypes.put(Phone.TYPE_WORK_MOBILE, "Work Mobile");
        mPhoneTypes.put(Phone.TYPE_WORK_PAGER, "Work Pager");
        mPhoneTypes.put(Phone.TYPE_CUSTOM, "Custom");        
    }

    /**
     * Blocking: runs two provider queries on the calling thread, which is why ContactsLoader calls
     * it from a worker thread. Each phone row is grouped by a linear scan of the result so far, so
     * cost grows with contacts times phone rows.
     */
    @Override
    public List<ContactInfo> getList() {
        
        final List<ContactInfo> result = new ArrayList<ContactInfo>();
        
        // No selection and no sort order: every phone row of every contact, in whatever order the
        // provider returns.
        Cursor phones = mContext.getContentResolver().query(
                Phone.CONTENT_URI,
                new String[] { CommonDataKinds.Phone.CONTACT_ID,
                        CommonDataKinds.Phone.NUMBER,
                        CommonDataKinds.Phone.TYPE,
                        CommonDataKinds.Phone.LABEL },
                null,
                null,
                null);

        // Indexes are looked up once, before the loop, and reused for every row.
        final int CONTACT_ID = phones
                .getColumnIndexOrThrow(CommonDataKinds.Phone.CONTACT_ID);
        final int PHONE_NUMBER = phones
                .getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER);
        final int PHONE_TYPE = phones
                .getColumnIndexOrThrow(CommonDataKinds.Phone.TYPE);
        final int PHONE_LABEL = phones
                .getColumnIndexOrThrow(CommonDataKinds.Phone.LABEL);

        try {
            if (phones.moveToFirst()) {
                do {
                    int size = result.size();
                    long contact_id = phones.getInt(CONTACT_ID);
                    String phone_number = phones.getString(PHONE_NUMBER);
                    int phone_type = phones.getInt(PHONE_TYPE);
                    String phone_label = phones.getString(PHONE_LABEL);

                    boolean isFound = false;
                    // Looks for an existing entry with this id. Example: rows (7, Home), (9,
                    // Mobile), (7, Work) give two entries, id 7 holding Home and Work, id 9
                    // holding Mobile.
                    for (int i = 0; i < size; i++) {
                        if (result.get(i).id == contact_id) {
                            result.get(i).addPhone(getPhoneName(phone_type, phone_label), phone_number);
                            isFound = true;
                        }
                    }
                    // First row for this id: the entry is created with its id and first phone
                    // before being added.
                    if (!isFound) {
                        ContactInfo info = new ContactInfo();
                        info.id = contact_id;
                        info.addPhone(getPhoneName(phone_type, phone_label), phone_number);
                        result.add(info);
                    }

                } while (phones.moveToNext());

            }
        } catch (Exception e) {
            // A failure while reading rows is only passed to debug.log; contacts read so far are
            // kept and the name pass still runs.
            debug.log(e);
        } finally {
            // Closing on every path releases the cursor even after an exception.
            if (phones != null)
                phones.close();
        }

        // Second pass over data rows, restricted by a mimetype selection to structured names, to
        // fill given and family names.
        Cursor names = mContext.getContentResolver().query(Data.CONTENT_URI,
                new String[] { CommonDataKinds.Phone.CONTACT_ID,
                        CommonDataKinds.StructuredName.FAMILY_NAME,
                        CommonDataKinds.StructuredName.GIVEN_NAME },
                "mimetype = \"" + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "\"",
                null, null);

        final int NAME_CONTACT_ID = names
                .getColumnIndexOrThrow(CommonDataKinds.Phone.CONTACT_ID);
        final int NAME_FIRST_NAME = names
                .getColumnIndexOrThrow(CommonDataKinds.StructuredName.GIVEN_NAME);
        final int NAME_LAST_NAME = names
                .getColumnIndexOrThrow(CommonDataKinds.StructuredName.FAMILY_NAME);

        try {
            // Each name row overwrites the names of the entry with the same id, so with several
            // name rows the last one read wins; rows for contacts that had no phone match nothing.
            if (names.moveToFirst()) {
                do {
                    final int size = result.size();
                    for (int i = 0; i < size; i++) {
                        final int contactId = names.getInt(NAME_CONTACT_ID); 
                        if (result.get(i).id == contactId) {
                            // getString can give null for an empty column; toComplexName treats
                            // null names as absent.
                            result.get(i).firstName = names.getString(NAME_FIRST_NAME);
                            result.get(i).lastName = names.getString(NAME_LAST_NAME);
                        }
                    }
                } while (names.moveToNext());
            }
        } catch (Exception e) {
            debug.log(e);
        } finally {
            if (names != null)
                names.close();
        }
              
        return result;        
    }
    
    /**
     * Known non-custom types take their mapped label, TYPE_CUSTOM takes the row's LABEL, and
     * anything else gives "Mobile". Example: TYPE_WORK gives "Work"; TYPE_CUSTOM with "Gym" gives
     * "Gym"; TYPE_CUSTOM with a null label, or an unmapped type, gives "Mobile".
     */
    private String getPhoneName(int index, String label) {
        String result = "Mobile";
        if (mPhoneTypes.containsKey(index)) {
            if (index != Phone.TYPE_CUSTOM) {
                result = mPhoneTypes.get(index);
            } else {
                result = (label != null) ? label : "Mobile";
            }
        } else {
            result = "Mobile";
        }
        debug.log(String.format("index:%d, label:%s, result:%s", index, label, result));
        return result;
    }
    
    /**
     * Returns the first stored contact, in list order, with any number that
     * PhoneUtils.isEqPhoneEnds matches against phone; null for an empty or null phone or when
     * nothing matches.
     */
    @Override
    public ContactInfo contactByPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return null;

        final Storage s = CoreSettings.getInstance(mContext).getStorage();
        // Reads the list last saved in storage rather than querying the provider, so the answer
        // reflects that saved copy.
        final List<ContactInfo> l = s.getObject(
                STORAGE_KEY_CONTACT_LIST, List.class);

        final int count = l.size();
        
        for (int i = 0; i < count; i++) {
            final ContactInfo c = l.get(i);
            final int ccount = c.phoneNumbers.size();
            for (int ii = 0; ii < ccount; ii++) {
                final String cphone = c.phoneNumbers.get(ii);
                if (PhoneUtils.isEqPhoneEnds(phone, cphone)) return c;
            }
        }
        
        return null;
    }
    
    /**
     * Levenshtein edit distance with unit cost for insert, delete and replace, keeping only two
     * rows of the table so memory grows with lhs alone. Example: "kitten" and "sitting" give 3:
     * replace k with s, replace e with i, insert g.
     */
    private static int computeLevenshteinDistance(String lhs, String rhs) {                
        int len0 = lhs.length() + 1;                                                     
        int len1 = rhs.length() + 1;                                                     
                                                                                        
        // the array of distances                                                       
        int[] cost = new int[len0];                                                     
        // cost holds the previous row (rhs prefix of length j-1) and newcost the row being filled;
        // they swap after each j.
        int[] newcost = new int[len0];                                                  
                                                                                        
        // initial cost of skipping prefix in String lhs                                
        for (int i = 0; i < len0; i++) cost[i] = i;                                     
                                                                                        
        // dynamically computing the array of distances                                  
                                                                                        
        // transformation cost for each letter in rhs                                   
        for (int j = 1; j < len1; j++) {                                                
            // initial cost of skipping prefix in String rhs                            
            newcost[0] = j;                                                             
                                                                                        
            // transformation cost for each letter in lhs                               
            for(int i = 1; i < len0; i++) {                                             
                // matching current letters in both strings                             
                int match = (lhs.charAt(i - 1) == rhs.charAt(j - 1)) ? 0 : 1;             
                                                                                        
                // computing cost for each transformation                               
                int cost_replace = cost[i - 1] + match;                                     
                int cost_insert  = cost[i] + 1;                                             
                int cost_delete  = newcost[i - 1] + 1;                                      
                                                                                        
                // keep minimum cost                                                    
                newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace );   
            }                                                                           
                                                                                        
            // swap cost/newcost arrays                                                 
            int[] swap = cost; cost = newcost; newcost = swap;                          
        }                                                                               
                                                                                        
        // the distance is the cost for transforming all letters in both strings        
        return cost[len0 - 1];                                                          
    } 


    /**
     * Worker thread that builds its own ContactModel, runs getList, and posts the list to the
     * listener on the Handler's thread, so the callback can touch views when the Handler belongs
     * to the UI thread.
     */
    public static class ContactsLoader extends Thread {

        private final Context mContext;
        private final Handler mHandler;
        private final ContactsLoaderListener mListener;

        public interface ContactsLoaderListener {
            void onContactsLoaded(List<ContactInfo> contacts);
        }

        public ContactsLoader(Context ctx, ContactsLoaderListener l, Handler h) {
            mContext = ctx;
            mHandler = h;
            mListener = l;
        }

        @Override
        public void run() {
            // With no Runnable passed to the Thread constructor, super.run does nothing.
            super.run();
            final ContactModel model = new ContactModel(mContext);
            final List<ContactInfo> contacts = model.getList();
            // contacts is final so the posted Runnable can capture it; the listener runs later, on
            // the Handler's looper, not on this thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onContactsLoaded(contacts);
                }
            });
        }

    }

    /**
     * Same pattern for contactByPhone: the listener receives the match, or null when the phone is
     * empty or no stored contact matches.
     */
    public static class ContactByPhoneLoader extends Thread {

        private final Context mContext;
        private final Handler mHandler;
        private final ContactByPhoneLoaderListener mListener;
        private final String mPhone;

        public interface ContactByPhoneLoaderListener {
            void onContactByPhone(ContactInfo contact);
        }

        public ContactByPhoneLoader(Context ctx, String phone, ContactByPhoneLoaderListener l, Handler h) {
            mContext = ctx;
            mHandler = h;
            mListener = l;
            mPhone = phone;
        }

        @Override
        public void run() {
            super.run();
            final ContactModel model = new ContactModel(mContext);
            final ContactInfo c = model.contactByPhone(mPhone);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onContactByPhone(c);
                }
            });
        }

    }
    
}
