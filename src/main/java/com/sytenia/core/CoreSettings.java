/*
 * Keeps the app's per-device settings in a PreferencesManager and serves the settings, contact and
 * facade interfaces from one process-wide instance made by getInstance. Phone numbers are stored
 * as a string array with a separate selected index, and per-number confirmation flags as
 * "phone,flag" strings that are cached in a map after the first read. Several getters read one
 * preference key and fall back to a default when it is absent. Device facts (Android ID, Wi-Fi MAC
 * address, SIM state, locale country) come from system services instead. sendSms sends text to a
 * fixed gateway number and reports the outcome to a RequestController through a broadcast receiver
 * that removes itself after one report.
 */
package com.sytenia.core;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sytenia.R;
import com.sytenia.application.Facade;
import com.sytenia.application.IFacade;
import com.sytenia.contact.model.ContactInfo;
import com.sytenia.contact.model.ContactModel;
import com.sytenia.contact.model.IContactModel;
import com.sytenia.debug.Debug;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.AESencrp;
import com.sytenia.model.Storage;
import com.sytenia.preferences.PreferencesManager;
import com.sytenia.request.AbstractRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreSettings implements ICore, IContactModel, IFacade {

    /**
     * Destination number for every message sendSms sends.
     */
    public static final String SMS_GATE = "+447700900123";
    private static final String SEP = ",";
    private static CoreSettings INSTANCE = null;
    public static final int ERROR_CODE_SMS_SEND_OK = 0;
    public static final int ERROR_CODE_SMS_SEND_NOK = 111;
    public static final int ERROR_CODE_SMS_DELIVERY_OK = 0;
    public static final int ERROR_CODE_SMS_DELIVERY_NOK = 112;
    public static final int REQUEST_CODE_SMS = 10;
    public static final int METHOD_INDEX_DEFAULT = 0;
    public static final String PHONES = "phones";
    public static final String CONFIRMED = "confirmed";
    public static final String RUSSIAN = "russian";
    public static final String FRENCH = "french";
    public static final String SPANISH = "spanish";
    public static final String GERMAN = "german";
    public static final String CHINESE = "chinese";
    public static final String ENGLISH = "english";
    public static final String RU = "ru";
    public static final String FR = "fr";
    public static final String ES = "es";
    public static final String DE = "de";
    public static final String KEY_PREV_BALANCE = "prev_balance";
    public static final String CN = "cn";
    public static final String GB = "gb";
    /**
     * COUNTRY_NAMES and COUNTRY_CODES are parallel arrays: the name at index i belongs to the code
     * at index i, and getUiLanguage relies on that pairing.
     */
    public static final String[] COUNTRY_NAMES = {RUSSIAN, FRENCH, SPANISH, GERMAN, CHINESE, ENGLISH};
    public static final String[] COUNTRY_CODES = {RU, FR, ES, DE, CN, GB};
    public static final String KEY_REGISTERED = "registered";
    public static final String KEY_REG_LATER = "reg_later";
    /**
     * Points at the last name, ENGLISH, which getUiLanguage returns when the locale country
     * matches no code.
     */
    public static final int COUNTRY_NAME_DEF_INDEX = COUNTRY_NAMES.length - 1;
    public static final String PHONE_INDEX = "phone_index";
    public static final String METHODS = "methods";
    public static final String METHOD_INDEX = "method_index";
    /**
     * Static, so it holds the locale country read when the single instance was built and does not
     * follow later locale changes.
     */
    private static String countryCode;

    private final Context mContext;
    private final PreferencesManager mPreferences;
    /**
     * isDBG is forced to true, so every debug.log call in this class is active, including the ones
     * that print phone numbers and the password argument.
     */
    Debug debug = new Debug(this){
        @Override
        protected boolean isDBG() {
            return true;
        }
    };
    /**
     * In-memory cache of the CONFIRMED preference. It is filled lazily by getPhoneConfirmed and
     * kept up to date by setPhoneConfirmed, which also writes it back.
     */
    private final Map<String , Boolean> phoneToConfirmed = new HashMap<String, Boolean>();

    private CoreSettings(Context context) {
        mContext = context;
        mPreferences = new PreferencesManager(context);
        countryCode = mContext.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Only the first caller's context is kept. Later contexts are ignored, and getStorage casts
     * that first context to Activity.
     */
    public static synchronized CoreSettings getInstance(Context context) {
        if(INSTANCE == null) {
            INSTANCE = new CoreSettings(context);
        }
        return INSTANCE;
    }


    @Override
    public List<String> getPhones() {
        // Blank entries are dropped, so every index used by the phone methods counts positions in
        // this filtered list, not in the raw stored array.
        String[] phones = mPreferences.getStringArray(PHONES);
        List<String> result = new ArrayList<String>();
        for(String num: phones) {
            if(!TextUtils.isEmpty(num)){
                result.add(num);
            }
        }
        debug.log("getPhones():" + result);
        return result;
    }

    /**
     * Copies the list into an array of the same size for putStringArray. A null list throws
     * NullPointerException.
     */
    private String[] toArray(List<String> list) {
        if(list == null) {
            throw new NullPointerException();
        }
        int size = list.size();
        String[] result = new String[size];
        for(int i=0; i < size; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    @Override
    public void addPhone(String number) {
        debug.log("addPhone():" + number);
        if(TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException();
        }
        // A number already in the list is not stored twice; it only becomes the selected one. With
        // [A, B], addPhone(B) sets index 1 and writes nothing, while addPhone(C) stores [A, B, C]
        // and sets index 2.
        List<String> list = getPhones();
        for(int i=0; i< list.size();i++) {
            if(list.get(i).equals(number)) {
                setPhoneIndex(i);
                return;
            }
        }
        list.add(number);
        String[] arr = toArray(list);
        mPreferences.putStringArray(PHONES, arr);
        setPhoneIndex(list.size() - 1);
    }

    @Override
    public boolean removePhone(int index) {
        debug.log(String.format("removePhone(%d)", index));
        List<String> list = getPhones();
        try {
            // An out-of-range index throws inside the try, so nothing is written and false is
            // returned.
            list.remove(index);
            String[] arr = toArray(list);
            mPreferences.putStringArray(PHONES, arr);
            return true;
        } catch (Exception e) {
            debug.log(e);
            return false;
        }
    }

    @Override
    public int getPhoneIndex() {
        // With no phones, the default index from the interface is kept. With phones but no stored
        // value, 0 is used. A stored non-numeric value makes parseInt throw NumberFormatException.
        int index = PHONE_DEF_INDEX;
        int size = getPhones().size();
        if(size> 0) {
            String value = mPreferences.get(PHONE_INDEX);
            if(!TextUtils.isEmpty(value)) {
                index = Integer.parseInt(value);
            } else {
                index = 0;
            }
        }
        debug.log("getPhoneIndex():" + index);
        return index;
    }

    @Override
    public void setPhoneIndex(int index) {
        debug.log("setPhoneIndex():" + index);
        mPreferences.put(PHONE_INDEX, Integer.toString(index));
    }

    @Override
    public Map<String, Boolean> getPhoneConfirmed() {
        // The map is loaded from preferences only while it is empty, so if nothing has been
        // confirmed yet the stored array is re-read on every call.
        if (phoneToConfirmed.size() == 0) {
            String[] phoneConfirmedArray = mPreferences.getStringArray(CONFIRMED);
            debug.log("CONFIRMED:" + mPreferences.get(CONFIRMED));
            debug.log("CONFIRMED ARR:" + Arrays.toString(phoneConfirmedArray));
            for (String item : phoneConfirmedArray) {
                // Each item has the form "phone,flag". For example, "+100,true" maps "+100" to
                // true. An item with no comma has no data[1] and throws
                // ArrayIndexOutOfBoundsException.
                String data[] = item.split(SEP);
                String phone = data[0];
                phoneToConfirmed.put(phone, Boolean.parseBoolean(data[1]));
            }
        }
        return phoneToConfirmed;
    }

    @Override
    public void setPhoneConfirmed(String phone, boolean confirmed) {
        // Updates the shared cache first, then rewrites the whole CONFIRMED array from it, one
        // "phone,flag" string per entry, in HashMap iteration order.
        Map<String,Boolean> phoneConfirmed =  getPhoneConfirmed();
        phoneConfirmed.put(phone, confirmed);
        List<String> list = new ArrayList<String>();
        for(Map.Entry<String, Boolean> item: phoneConfirmed.entrySet()) {
            list.add(item.getKey() + SEP + item.getValue());
        }
        mPreferences.putStringArray(CONFIRMED, list.toArray(new String[list.size()]));
    }

    @Override
    public List<String> getMethodNames() {
        String[] values = mContext.getResources().getStringArray(R.array.init_method_types);
        // Arrays.asList returns a fixed-size list backed by the resource array, so callers cannot
        // add or remove names.
        List<String> result = Arrays.asList(values);
        debug.log("getMethodNames():" + result.toString());
        return result;
    }

    @Override
    public void setMethodIndex(int index) {
        debug.log("setMethodIndex():" + index);
        mPreferences.put(METHOD_INDEX, Integer.toString(index));
    }

    @Override
    public int getMethodIndex() {
        String value = mPreferences.get(METHOD_INDEX);
        int index = METHOD_INDEX_DEFAULT;
        // The stored value is parsed only when the preferences report the key as present.
        // Otherwise the method index stays METHOD_INDEX_DEFAULT (0).
        if(mPreferences.is(METHOD_INDEX)) {
            index = Integer.parseInt(value);
        }
        debug.log("getMethodIndex():" + index);
        return index;
    }

    @Override
    public String getUiLanguage() {
        Configuration configuration = mContext.getResources().getConfiguration();
        // Matches on the locale's country, not its language. A country "DE" becomes "de", matches
        // index 3 and gives "german", while "US" matches nothing and gives "english".
        String locale = configuration.locale.getCountry().toLowerCase();
        int index = -1;
        int len = COUNTRY_CODES.length;
        for (int i = 0; i < len; i++) {
            if (COUNTRY_CODES[i].equalsIgnoreCase(locale)) {
                index = i;
            }
        }
        String result = index != -1 ? COUNTRY_NAMES[index] : COUNTRY_NAMES[COUNTRY_NAME_DEF_INDEX];
        debug.log("getUiLanguage():" + result);
        return result;
    }

    @Override
    public String getSavedUid() {
        ContentResolver contentResolver = mContext.getContentResolver();
        // Reads the system Android ID rather than anything this class saved.
        String uid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        debug.log("getSavedUid():" + uid);
        return uid;
    }

    @Override
    public String getSavedEmail() {
        String email = mPreferences.get(EMAIL);
        debug.log("getSavedEmail():" + email);
        return email;
    }

    @Override
    public String getSavedMacAddress() {
        WifiManager manager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        // Describes whatever Wi-Fi connection is current when the method is called.
        WifiInfo connectionInfo = manager.getConnectionInfo();
        String address = connectionInfo.getMacAddress();
        debug.log("getSavedMacAddress():" + address);
        return address;
    }

    @Override
    public String getSavedLogin() {
        String login = mPreferences.get(PR_LOGIN);
        debug.log("getSavedLogin():" + login);
        return login;
    }

    @Override
    public String getSavedPassword() {
        String password = mPreferences.get(PR_PASSWORD);
        debug.log("getSavedPassword()");
        return password;
    }

    @Override
    public String getCriptedPass(String pass) {
        debug.log(String.format("getCriptedPass(%s)", pass));
        // The saved password is passed to AESencrp.encrypt as its second argument together with
        // pass. Any exception, from test() or encrypt, leaves the result as the empty string.
        String params = getSavedPassword();
        String result = "";
        try {
            AESencrp.test();
            result = AESencrp.encrypt(pass, params);
        } catch (Exception e) {
            debug.log("AES FAILED");
        }
        debug.log("getCriptedPass():" + result);
        return result;
    }

    @Override
    public void saveParam(String name, String param) {
        debug.log(String.format("saveParam(%s)", name));
        // Values go through clean first, so null is stored as "" and newlines and outer spaces are
        // removed.
        mPreferences.put(name, clean(param));
    }

    @Override
    public boolean isParam(String param) {
        boolean result = mPreferences.is(param);
        debug.log(String.format("isParam(%s):%b", param, result));
        return result;
    }

    @Override
    public boolean isRegistered() {
        boolean result = false;
        // Absent means not registered; a stored value counts as true only if it is "true",
        // ignoring case.
        if(mPreferences.is(KEY_REGISTERED)) {
            result = Boolean.parseBoolean(mPreferences.get(KEY_REGISTERED));
        }
        debug.log("isRegistered():" + result);
        return result;
    }

    @Override
    public void setRegistered(boolean registered) {
        debug.log(String.format("setRegistered(%b)", registered));
        mPreferences.put(KEY_REGISTERED, Boolean.toString(registered));
    }

    @Override
    public String getPhone() {
        // An index of -1 or lower gives the empty string. An index at or past the end of the phone
        // list throws a RuntimeException whose message is the current list.
        int index = getPhoneIndex();
        String result = "";
        if(index > -1) {
            if(index >= getPhones().size()) {
                throw new RuntimeException(getPhones().toString());
            }
            result = getPhones().get(index);
        }
        debug.log("getPhone():" + result);
        return result;
    }

    @Override
    public String getPayId() {
        String result = mPreferences.get(PAY_CARD_ID);
        debug.log(String.format("getPayId():" + result));
        return result;
    }

    @Override
    public Storage getStorage() {
        // The contact list is read once and kept in the facade storage under "contact_list". Later
        // calls reuse it.
        Activity activity = (Activity) mContext;
        Facade facade = Facade.getInstance(activity);
        Storage storage = facade.getStorage();
        boolean exists = storage.containsKey("contact_list") && storage.getObject("contact_list", List.class) != null;
        if(!exists) {
            // On Android 6.0 and later, without READ_CONTACTS, the storage comes back without a
            // contact list and nothing is cached, so the next call tries again.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return storage;
            }
            List<ContactInfo> list = new ContactModel(mContext).getList();
            storage.putObject("contact_list", list);
        }
        return storage;
    }

    @Override
    public void setRegisterLater(boolean flag) {
        debug.log(String.format("setRegisterLater(%b):", flag));
        mPreferences.put(KEY_REG_LATER, Boolean.toString(flag));
    }

    @Override
    public boolean getRegisterLater() {
        boolean result = false;
        // Same rule as isRegistered: absent or anything other than "true" reads as false.
        if(mPreferences.is(KEY_REG_LATER)) {
            result = Boolean.parseBoolean(mPreferences.get(KEY_REG_LATER));
        }
        debug.log("getRegisterLater:" + result);
        return result;
    }

    @Override
    public float getPrevBalance() {
        float result = 0;
        // Absent gives 0. A stored value that is not a float makes parseFloat throw
        // NumberFormatException.
        if (mPreferences.is(KEY_PREV_BALANCE)) {
            result = Float.parseFloat(mPreferences.get(KEY_PREV_BALANCE));
        }
        debug.log("getPrevBalance:" + result);
        return result;
    }

    @Override
    public boolean isGsmReady(Context appContext) {
        TelephonyManager tManager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // True only in the READY SIM state. Absent, locked or unknown SIMs all give false.
        return tManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public boolean isInetReady(Context appContext) {
        return HttpSimpleClient.isNetwork(appContext);
    }

    @Override
    public void sendSms(String text, final AbstractRequest.RequestController controller) {
        debug.log(String.format("sendSms(%s, RequestController)", text));
        // The null check comes before the empty-text check, so a null controller always throws,
        // while empty text returns without any callback and without showing the wait dialog.
        if(controller == null) {
            throw new NullPointerException();
        }
        if(TextUtils.isEmpty(text)) {
            return;
        }
        // Both receivers are registered before sending, so they already exist when either report
        // arrives.
        controller.onTextMessage("show_wait_dialog");
        // ---sent SMS sent broadcast receiver---
        mContext.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // For the sent report, RESULT_OK produces req_error ERROR_CODE_SMS_SEND_OK. Any
                // other code, including the one fired from the catch below, produces
                // ERROR_CODE_SMS_SEND_NOK. "TEXT" holds a title and a message joined by ';'.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Storage storage = new Storage();
                        storage.putInt("req_code", REQUEST_CODE_SMS);
                        storage.putInt("req_error", ERROR_CODE_SMS_SEND_OK);
                        storage.putString("TEXT", mContext.getString(R.string.sytenia) + ";" + mContext.getString(R.string.call_initialization_done_please_wait_for_the_incoming_call));
                        controller.onRequestComplete(storage);
                        break;
                    default:
                        storage = new Storage();
                        storage.putInt("req_code", REQUEST_CODE_SMS);
                        storage.putInt("req_error", ERROR_CODE_SMS_SEND_NOK);
                        storage.putString("TEXT", "Error;" + mContext.getString(R.string.error_sending_sms));
                        controller.onRequestComplete(storage);
                        break;

                }
                // Each receiver unregisters itself after its first broadcast, so each call to
                // sendSms gets one completion callback.
                mContext.unregisterReceiver(this);
            }
        }, new IntentFilter("SMS_SENT_ACTION"));

        // ---sent SMS delivered broadcast receiver---
        mContext.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // The delivery report is not passed to the controller; it only removes this
                // receiver.
                mContext.unregisterReceiver(this);
            }
        }, new IntentFilter("SMS_DELIVERED_ACTION"));

        // Both PendingIntents use request code 0 with flags 0, and each is matched by its action
        // string to the receiver registered above.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
                new Intent("SMS_SENT_ACTION"), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0,
                new Intent("SMS_DELIVERED_ACTION"), 0);

        SmsManager smsManager = SmsManager.getDefault();
        try {
            // Uses the default SmsManager with no service-centre address, so the system default is
            // used.
            smsManager.sendTextMessage(SMS_GATE, null, text, sentPI, deliveredPI);
        } catch (Exception e) {
            debug.log(e.toString());
            // no report will come: the receivers hear of the failure as of a send that failed
            try {
                // Passing RESULT_ERROR_GENERIC_FAILURE makes getResultCode in the sent receiver
                // fall into its default branch, so the controller receives
                // ERROR_CODE_SMS_SEND_NOK.
                sentPI.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
                deliveredPI.send();
            } catch (PendingIntent.CanceledException ce) {
                debug.log(ce.toString());
            }
        }
    }

    @Override
    public String getCountryCode() {
        debug.log("getCountryCode():" + countryCode);
        return countryCode;
    }

    @Override
    public ContactInfo contactByPhone(String phoneNumber) {
        return null;
    }

    @Override
    public void removeParam(String param) {
        if(TextUtils.isEmpty(param)) {
            throw new IllegalArgumentException();
        }
        // The key is overwritten with an empty string rather than deleted.
        mPreferences.put(param, "");
    }

    public static String clean(String param) {
        if(param==null) {
            return "";
        }
        // Removes every newline and then trims the outer whitespace. For example, " ab\nc "
        // becomes "abc".
        return param.replaceAll("\n", "").trim();
    }

    @Override
    public void dropParams() {
        mPreferences.drop();
    }

    @Override
    public List<ContactInfo> getList() {
        return null;
    }
}
