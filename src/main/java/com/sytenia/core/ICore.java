/*
 * Declares the contract for a core component that keeps a list of phone numbers with their
 * confirmation flags, a selected phone and delivery-method index, saved account values and named
 * string parameters. It also covers connectivity checks and SMS sending. It holds only constants
 * and abstract methods, so any stored state lives in the implementations.
 */
package com.sytenia.core;

import android.content.Context;

import com.sytenia.request.AbstractRequest;

import java.util.List;
import java.util.Map;

public interface ICore {

    /**
     * Interface fields are implicitly public static final, so the omitted modifiers here and on
     * the two String keys change nothing. This value equals PHONE_DEF_INDEX, both -1, which can
     * never be a list index.
     */
    final int REMOVE_PHONES_ALL = -1;
    public final static int PHONE_DEF_INDEX = -1;
    public static final String PAY_CARD_ID = "pay_card_id";
    String PHONE = "phone";
    String UI_LANGUAGE = "ui_language";
    public static final String PR_PASSWORD = "pr_password";
    public static final String PR_LOGIN = "pr_login";
    public static final String FIRSTNAME = "firstname";
    public static final String ADDRESS = "address";
    public static final String EMAIL = "email";
    public static final String CALLED = "called";
    public static final String PR_EMAIL = "pr_email";
    /**
     * METHOD_DEF and METHOD_INET share the value 0, so the default method is the internet one. SMS
     * and VOIP follow as 1 and 2.
     */
    public static final int METHOD_DEF = 0;
    public static final int METHOD_INET = 0;
    public static final int METHOD_SMS = 1;
    public static final int METHOD_VOIP = 2;

    List<String> getPhones();
    void addPhone(String number);
    boolean removePhone(int index);
    int getPhoneIndex();
    void setPhoneIndex(int index);
    /**
     * Confirmation is keyed by the phone string rather than by its list index, as
     * setPhoneConfirmed shows.
     */
    Map<String, Boolean> getPhoneConfirmed();
    void setPhoneConfirmed(String phone, boolean confirmed);
    List<String> getMethodNames();
    int getMethodIndex();
    void setMethodIndex(int index);
    String getUiLanguage();
    String getSavedUid();
    String getSavedEmail();
    String getSavedMacAddress();
    String getSavedLogin();
    String getSavedPassword();
    String getCriptedPass(String numberB);
    void saveParam(String key, String value);
    boolean isParam(String key);
    boolean isRegistered();
    void setRegistered(boolean flag);
    String getPhone();
    String getPayId();
    void setRegisterLater(boolean flag);
    boolean getRegisterLater();
    float getPrevBalance();
    boolean isGsmReady(Context appContext);
    boolean isInetReady(Context appContext);
    void sendSms(String text, AbstractRequest.RequestController controller);
    String getCountryCode();
    void removeParam(String key);
    void dropParams();
}
