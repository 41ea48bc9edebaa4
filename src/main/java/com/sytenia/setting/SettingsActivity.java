/*
 * Drives a settings screen: SettingView draws the pages and calls back into this activity through
 * SettingsController, which reads and writes the phone list, the selected phone, the call method
 * index and the per-phone confirmation flags in ICore. Server actions (call history, call price,
 * number confirmation) start request objects with this activity as their RequestController.
 * onPreExecute shows a waiting dialog, and onRequestComplete dismisses it and branches on the
 * request code. Number confirmation takes two steps: ConfirmNumberAddRequest for the selected
 * phone, then, on an "Ok" reply, a code dialog that sends ConfirmNumberCheckRequest. onCreate must
 * run before the other methods, since it builds the dialog model, core and view they all use.
 */
package com.sytenia.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sytenia.R;
import com.sytenia.application.Facade;
import com.sytenia.contact.ContactActivity;
import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;
import com.sytenia.dialer.DialerActivity;
import com.sytenia.dialog.DialogModel;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;
import com.sytenia.phone.PhoneUtils;
import com.sytenia.reg.AbstractRegActivity;
import com.sytenia.request.AbstractRequest;
import com.sytenia.request.CallPriceRequest_2_2;
import com.sytenia.request.CallPriceSipRequest_2_2;
import com.sytenia.request.CallsHistoryRequest;
import com.sytenia.request.ConfirmNumberAddRequest;
import com.sytenia.request.ConfirmNumberCheckRequest;

import java.util.List;
import java.util.Map;

public class SettingsActivity extends AbstractRegActivity implements SettingsController, AbstractRequest.RequestController
{

    /**
     * Settings store taken from CoreSettings.getInstance in onCreate; the SettingsController
     * getters and setters delegate to it.
     */
    private ICore core;

    private String mLastConfirmCode;

    /**
     * Phone whose confirmation request is in flight, set in onConfirmPhoneClick and read in
     * onRequestComplete, so a reply marks the phone that was selected when the request started.
     */
    private String mLastConfirmPhone;

    private DialogModel dialogModel;

    SettingView mView;

    /**
     * isDBG returning true keeps debug logging on for every call in this activity.
     */
    Debug debug = new Debug(this)
    {

        @Override
        protected boolean isDBG()
        {
            return true;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dialogModel = new DialogModel(this);
        core = CoreSettings.getInstance(this);
        mView = new SettingView(this);
        setContentView(mView);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mView.onResume();

        // A page index can be handed in through shared Storage. It is removed right after reading,
        // so later resumes don't jump to that page again. The -1 default means a missing or
        // negative value leaves the current page as it is.
        final Storage storage = Facade.getInstance(this).getStorage();
        if (storage.containsKey("key_settings_index"))
        {
            debug.log("KEY_SETTINGS_INIDEX");
            final int index = storage.getInt("key_settings_index", -1);
            storage.remove("key_settings_index");
            if (index > -1)
                mView.setActiveChild(index);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onSettingClick(final int index)
    {
        debug.log(String.format("onSettingClick(%d)", index));
        // When registerSanity() is false the method returns before switching pages, so no page
        // opens and no request starts.
        if (!registerSanity())
            return;

        mView.setActiveChild(index);

        if (SettingView.INDEX_CALLS == index)
        {
            // Opening the calls page fetches history; the reply is handled in the
            // CallsHistoryRequest branch of onRequestComplete.
            new CallsHistoryRequest(this, this, new Handler()).start();
        }
    }

    @Override
    public void onPhoneClick(final int index)
    {
        debug.log(String.format("onPhoneClick(%d)", index));
        core.setPhoneIndex(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event)
    {
        debug.log("event" + event);
        // Back on any inner page returns to the main page and consumes the key; only Back on the
        // main page reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mView.getActiveChild() != SettingView.INDEX_MAIN)
        {
            mView.setActiveChild(SettingView.INDEX_MAIN);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRemovePhoneDialogOk(final int index)
    {
        debug.log("onRemovePhoneDialogOk(): " + index);

        final List<String> phones = getSettings().getPhones();
        // PHONE_DEF_INDEX is treated as index 0, so the first phone then counts as the current
        // one.
        final int phoneIndex = getSettings().getPhoneIndex() != ICore.PHONE_DEF_INDEX ? getSettings().getPhoneIndex() : 0;
        final int len = phones.size();
        // An index outside the list is a caller error and throws rather than being ignored.
        if (index < 0 || index >= len)
            throw new IllegalStateException(String.format("onRemovePhoneClick(%d), len=%d", index, len));

        if (index != phoneIndex)
        {
            final boolean b = mCore.removePhone(index);
            debug.log(String.format("onRemovePhoneClick(%d): %b", index, b));
            // Removing an entry before the current phone shifts the list left, so the current
            // index is lowered to keep pointing at the same number. Example: phones [A,B,C],
            // current 2 (C); removing 0 gives [B,C], and the index becomes 1, still C.
            if (index < phoneIndex)
                mCore.setPhoneIndex(phoneIndex - 1);
            mView.refreshPhones();
        }
        else
        {
            // The current phone cannot be removed; an error dialog is shown instead.
            final String[] s = new String[] { getString(R.string.error),
                    getString(R.string.you_can_t_delete_current_phone_number) };
            dialogModel.getErrorDialog(s).show();
        }
    }

    @Override
    public void onRemovePhoneClick(final int phoneIndex)
    {
        debug.log("onRemovePhoneClick(): " + phoneIndex);
        // Title, question, and the yes and no labels for the button dialog below; only the first
        // listener acts, and the second closes the dialog without changes.
        final String[] s = new String[] { getString(R.string.sytenia), getString(R.string.remove) + "?",
                getString(R.string.yes), getString(R.string.no) };
        final DialogInterface.OnClickListener[] cl = new DialogInterface.OnClickListener[] {
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        onRemovePhoneDialogOk(phoneIndex);
                    }
                }, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {

                    }
                } };
        dialogModel.getButtonDialog(s[0], s[1], new String[] { s[2], s[3] }, true, cl).show();
    }

    @Override
    public void onAddNewPhoneClick()
    {
        debug.log("onAddNewPhoneClick()");
        if (!registerSanity())
            return;

        final DialogInterface.OnClickListener[] clickListeners = { new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface di, final int which)
            {

            }
        }, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface di, final int which)
            {

            }
        } };

        final DialogModel.InputListener inputListener = new DialogModel.InputListener()
        {

            @Override
            public void onInput(final String input)
            {
                debug.log(String.format("onInput(%s)", input));

                // The checks are applied in order: bad characters first, then under 8 characters,
                // then over 20, then an exact match with the E.164 form. Example: "123" fails the
                // length check and shows the minimum-8 message. Input equal to its E.164 form is
                // added directly.
                final boolean b0 = PhoneUtils.isPhoneContainsTrash(input);
                final String e164 = PhoneUtils.getFormattedE164(input, core.getCountryCode());
                final boolean b1 = !TextUtils.isEmpty(input) ? input.equals(e164) : false;
                final boolean b2 = TextUtils.isEmpty(input) || input.length() < 8;
                final boolean b3 = !TextUtils.isEmpty(input) && input.length() > 20;

                if (b0)
                    dialogBadPhone();
                else if (b2)
                    dialogBadPhoneLen(true);
                else if (b3)
                    dialogBadPhoneLen(false);
                else if (b1)
                    onAddNewPhoneDialogOk(input);
                else
                {
                    // When the input is valid but differs from its E.164 form, the user chooses:
                    // Yes adds the formatted e164 value, No adds the input as typed.
                    final String s = getString(R.string.be_careful_nmaybe_your_phone_number_in_the_international_format_should_look_like);
                    final String str = String.format(s, e164);
                    final String[] s1 = new String[] { getString(R.string.sytenia), str };
                    final String[] s2 = new String[] { getString(R.string.yes), getString(R.string.no) };
                    final DialogInterface.OnClickListener[] cl = new DialogInterface.OnClickListener[] {
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    onAddNewPhoneDialogOk(e164);
                                }
                            }, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    onAddNewPhoneDialogOk(input);
                                }
                            } };
                    dialogModel.getButtonDialog(s1[0], s1[1], s2, false, cl).show();
                }

            }
        };
        dialogModel.getPhoneDialog(clickListeners, inputListener).show();
    }

    /**
     * small selects the minimum-8-digit message, otherwise the maximum-20 one, matching the
     * thresholds checked in onInput.
     */
    public void dialogBadPhoneLen(final boolean small)
    {
        final String headine = getString(R.string.error);
        final String message = small ? getString(R.string.please_enter_the_phone_number_in_valid_format_minimum_8_digits)
                : getString(R.string.please_enter_the_phone_number_in_valid_format_maximum_20_digits);
        dialogModel.getErrorDialog(new String[] { headine, message }).show();
    }

    public void dialogBadPhone()
    {
        final String headine = getString(R.string.error);
        final String message = getString(R.string.please_enter_your_mobile_phone_number_in_the_international_format_n_example_for_usa_1xxxxxxxxxx_n_n_n);
        dialogModel.getErrorDialog(new String[] { headine, message }).show();
    }

    public void dialogBadCode()
    {
        final String headine = getString(R.string.error);
        final String message = getString(R.string.please_enter_correct_code);
        dialogModel.getErrorDialog(new String[] { headine, message }).show();
    }

    /*
     * ******************************************************************** SettingsController implementation
     * ******************************************************************** * * * * * * *
     */

    @Override
    public int getPhoneIndex()
    {
        return core.getPhoneIndex();
    }

    @Override
    public int getInitIndex()
    {
        return core.getMethodIndex();
    }

    @Override
    public void setPhoneIndex(final int index)
    {
        core.setPhoneIndex(index);
    }

    @Override
    public void setInitIndex(final int index)
    {
        core.setMethodIndex(index);
    }

    @Override
    public String[] getInits()
    {
        // Method names are copied into an array for the view; a null list throws in toArray.
        return toArray(core.getMethodNames());
    }

    @Override
    public String[] getPhones()
    {
        return toArray(core.getPhones());
    }

    /*
     * ******************************************************************** RequestController implementation
     * ******************************************************************** * * * * * * *
     */

    @Override
    public void onPreExecute(final Storage storage)
    {
        dialogModel.getWaitingDialog().show();
    }

    @Override
    public void onRequestComplete(final Storage storage)
    {
        dialogModel.dismiss();
        debug.log(storage);
        
        // Missing keys default to -1 for code and error and to "" for the text; the reply text is
        // split on ';' into the fields used by the price dialogs.
        final int code = storage.getInt("req_code", -1);
        final int error = storage.getInt("req_error", -1);
        final String data = storage.getString("TEXT", "");
        final String[] parsed = data.split(";");

        // Any transport error shows a dialog for that code and skips the branch for the request
        // code.
        if (error != HttpSimpleClient.ErrorCode.OK)
        {
            dialogModel.getErrorDialog(error).show();
            return;
        }

        if (code == CallsHistoryRequest.REQUEST_CODE)
        {
            // A fresh request is built only to get its post data and is never started; the view
            // loads the history page with that data.
            final CallsHistoryRequest request = new CallsHistoryRequest(this, this, new Handler());
            final String url = "https://customer.dialback.example/call-history_lite.php";
            mView.setHistoryContent(url, request.getPostData());
        }
        else if (code == CallPriceRequest_2_2.REQUEST_CODE)
        {
            // A reply containing "Error" is shown as an error dialog built from its ';'-separated
            // parts; otherwise the callback price dialog gets the parsed fields.
            if (!data.contains("Error"))
                DialerActivity.getCallbackPriceDialog(this, dialogModel, parsed).show();
            else
                dialogModel.getErrorDialog(data.split(";")).show();
        }
        else if (code == CallPriceSipRequest_2_2.REQUEST_CODE)
        {
            if (!data.contains("Error"))
                DialerActivity.getSipPriceDialog(this, dialogModel, parsed).show();
            else
                dialogModel.getErrorDialog(data.split(";")).show();
        }
        else if (code == ConfirmNumberAddRequest.REQUEST_CODE)
        {
            // "Ok" moves on to code entry. An "Error" reply that contains "Already" marks the
            // phone confirmed locally, and other errors are shown. A reply with neither word does
            // nothing.
            if (data.contains("Ok"))
            {
                onConfirmCodeClick();
            }
            else if (data.contains("Error"))
            {
                if (data.contains("Already"))
                {
                    setPhoneConfirmed(mLastConfirmPhone, true);
                    mView.refreshPhones();
                }
                else
                    dialogModel.getErrorDialog(data.split(";")).show();
            }
        }
        else if (code == ConfirmNumberCheckRequest.REQUEST_CODE)
        {
            // Any reply without "Error" counts as a correct code and marks mLastConfirmPhone
            // confirmed.
            if (!data.contains("Error"))
            {
                setPhoneConfirmed(mLastConfirmPhone, true);
                mView.refreshPhones();
            }
            else
                dialogModel.getErrorDialog(data.split(";")).show();
        }
    }

    /*
     * ******************************************************************** Private stuff
     * ******************************************************************** * * * * * * *
     */

    @Override
    public ICore getSettings()
    {
        return core;
    }

    private String[] toArray(final List<String> phones)
    {
        // Throws on a null list; otherwise copies the elements in list order, and an empty list
        // gives an empty array.
        if (phones == null)
            throw new NullPointerException();
        final int len = phones.size();
        final String[] res = new String[len];
        for (int i = 0; i < len; i++)
            res[i] = phones.get(i);
        return res;
    }

    /*
     * ******************************************************************** ACTION: Phone call cost
     * ******************************************************************** * * * * * * *
     */

    @Override
    public void onCallCostClick(final String rawPhone)
    {
        debug.log(String.format("onCallCostClick(%s)", rawPhone));
        if (!registerSanity())
            return;

        // The number is cleaned against the country code. An empty result shows the format error
        // and sends no request.
        final String phone = PhoneUtils.cleanPhone(rawPhone, mCore.getCountryCode());
        if (!TextUtils.isEmpty(phone))
        {
            // Method index INIT_SIP selects the SIP price request; any other method uses the
            // callback price request.
            if (mCore.getMethodIndex() != DialerActivity.INIT_SIP)
                new CallPriceRequest_2_2(this, this, new Handler(), phone).start();
            else
                new CallPriceSipRequest_2_2(this, this, new Handler(), phone).start();
        }
        else
        {
            final String headine = getString(R.string.error);
            final String message = getString(R.string.enter_your_mobile_phone_number_n_must_match_international_format_phone_structure_nexample_12345678901);
            dialogModel.getErrorDialog(new String[] { headine, message }).show();
        }
    }

    /*
     * ******************************************************************** ACTION: Contact book phone selection
     * ******************************************************************** * * * * * * *
     */

    @Override
    public void onContactClick()
    {
        // ContactActivity is told through key_from that Settings asked, and its result returns to
        // onActivityResult under REQUEST_ID.
        final Intent intent = new Intent(this, ContactActivity.class);
        intent.putExtra("key_from", REQUEST_FROM);
        startActivityForResult(intent, REQUEST_ID);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (REQUEST_ID == requestCode)
        {
            // Only result code 800 with a non-null intent and a non-empty key_phone fills the
            // call-cost field; other results are ignored.
            if (resultCode == 800 && data != null)
            {
                final String phone = data.getStringExtra("key_phone");
                if (!TextUtils.isEmpty(phone))
                    onContactPhone(phone);
            }
        }
    }

    @Override
    public void onContactPhone(final String phone)
    {
        debug.log(String.format("onContactPhone(%s)", phone));
        mView.setCallCostPhone(phone);
    }

    public static final String REQUEST_FROM = "Settings";

    public static final int REQUEST_ID = 222;

    /*
     * ******************************************************************** ACTION: SMS Pass
     * ******************************************************************** * * * * * * *
     */

    @Override
    public void onTextMessage(final String sms)
    {
    }

    @Override
    public void onAddNewPhoneDialogOk(final String inputE164)
    {
        // The number is stored as given and the phone list in the view is redrawn.
        getSettings().addPhone(inputE164);
        mView.refreshPhones();
    }

    @Override
    public void onConfirmPhoneClick()
    {
        // The currently selected phone is remembered for the reply, and its leading plus is
        // trimmed before sending.
        mLastConfirmPhone = getPhones()[getPhoneIndex()];
        final String phone = PhoneUtils.trimPlus(mLastConfirmPhone);
        new ConfirmNumberAddRequest(this, this, new Handler(), phone).start();
    }

    @Override
    public void onConfirmCodeClick()
    {
        if (!registerSanity())
            return;

        final DialogInterface.OnClickListener[] clickListeners = { new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface di, final int which)
            {

            }
        }, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface di, final int which)
            {

            }
        } };

        final DialogModel.InputListener inputListener = new DialogModel.InputListener()
        {

            @Override
            public void onInput(final String text)
            {
                debug.log(String.format("onInput(%s)", text));

                // An empty code shows an error and sends nothing; otherwise the code is checked
                // against the server.
                if (!TextUtils.isEmpty(text))
                {
                    mLastConfirmCode = text;
                    new ConfirmNumberCheckRequest(SettingsActivity.this, SettingsActivity.this, new Handler(), text)
                            .start();
                }
                else
                {
                    dialogBadCode();
                }
            }
        };

        dialogModel.getCodeDialog(clickListeners, inputListener).show();
    }

    @Override
    public boolean isPhoneConfirmed(final String phoneE164)
    {
        final Map<String, Boolean> map2 = mCore.getPhoneConfirmed();
        // A phone missing from the map counts as not confirmed; the containsKey check comes first,
        // so get is only unboxed for keys that are present.
        final boolean b = map2.containsKey(phoneE164) && map2.get(phoneE164) ? true : false;
        debug.log(String.format("isPhoneConfirmed(%s):%b, map=[%s]", phoneE164, b, map2.toString()));
        return b;
    }

    @Override
    public void setPhoneConfirmed(final String phoneE164, final boolean b)
    {
        mCore.setPhoneConfirmed(phoneE164, b);
    }

    @Override
    public void showDialogHaveToConfirmPhone()
    {
        // The dialog names the current phone. Yes starts the confirmation flow through
        // onConfirmPhoneClick, and No only closes the dialog.
        final String phoneE164 = mCore.getPhone();
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    onConfirmPhoneClick();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                }
            }
        };

        final String messageFormat = getString(R.string.confirmation_needed_for_);
        final String message = String.format(messageFormat, phoneE164);
        final String[] template = new String[] { getString(R.string.sytenia), message, getString(R.string.yes),
                getString(R.string.no) };
        dialogModel.getButtonDialog(template[0], template[1], new String[] { template[2], template[3] }, false, listener).show();
    }

}
