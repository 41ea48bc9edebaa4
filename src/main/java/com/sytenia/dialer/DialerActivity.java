/*
 * Drives the dialer screen: placing calls, looking up call prices, opening SMS dialogs and pasting
 * numbers. A call goes through Automatic.getMedia. Its onAutomaticDone result starts an internet
 * callback request, asks before an SMS-based callback, or opens SipActivity. The activity is also
 * the RequestController for price and callback requests. onRequestComplete splits the reply's
 * "TEXT" on semicolons and picks a dialog by request code. One DialogModel is shared by every
 * flow: its waiting dialog is shown when work starts and dismissed when a result arrives. Tab
 * switches rely on the activity being hosted inside a PageActivity.
 */
package com.sytenia.dialer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.sytenia.R;
import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;
import com.sytenia.dialog.DialogModel;
import com.sytenia.history.HistoryHelper;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;
import com.sytenia.phone.PhoneUtils;
import com.sytenia.reg.AbstractRegActivity;
import com.sytenia.request.AbstractRequest;
import com.sytenia.request.CallPriceRequest_2_2;
import com.sytenia.request.CallPriceSipRequest_2_2;
import com.sytenia.request.CallbackRequest;
import com.sytenia.sip.SipActivity;
import com.sytenia.sms.SmsDialogsListActivity;
import com.sytenia.tab.PageActivity;

import java.util.Locale;

public class DialerActivity extends AbstractRegActivity implements DialerController,
        AbstractRequest.RequestController, Automatic.AutomaticListener {
    /**
     * Used both to start the SMS dialogs list and to recognise its result in onActivityResult.
     */
    public static final int REQUEST_CODE = 111;
    public static final String KEY_EXTRA_FROM_DIALER = "dialer";
    private DialerView view;
    /**
     * Messages that requests can send through onTextMessage to show or hide the waiting dialog.
     */
    public static final String SHOW_WAIT_DIALOG = "show_wait_dialog";
    public static final String HIDE_WAIT_DIALOG = "hide_wait_dialog";
    /**
     * Method indexes shared with Automatic and compared with the stored method index in
     * CoreSettings.
     */
    public static final int INIT_AUTO = 0;
    public static final int INIT_INET = 1;
    public static final int INIT_SMS = 2;
    public static final int INIT_SIP = 3;
    private Automatic mAutomatic;
    private DialogModel dialogModel;
    Debug debug = new Debug(this) {

        @Override
        protected boolean isDBG() {
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new DialerView(this);
        // The Handler is created on the thread running onCreate, and the activity itself listens
        // for the automatic result.
        mAutomatic = new Automatic(this, new Handler(), this);
        dialogModel = new DialogModel(this);
        initPhoneUtilsInstance();
        setContentView(view);
    }

    // Touches the phone formatter once so it is ready before the first input
    private static void initPhoneUtilsInstance() {
        // Locale.US gives the region code "US" for this warm-up call.
        String iso = Locale.US.getCountry();
        PhoneUtils.getAsYouType("+1234567890", iso);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A number handed over through shared storage is applied once and then removed, so a later
        // resume does not overwrite the user's input again.
        Storage s = CoreSettings.getInstance(this).getStorage();
        if (s.containsKey("key_phone")) {
            String phone = s.getString("key_phone", "");
            view.setExternalPhone(phone);
            s.remove("key_phone");
        }
        view.checkInitTypePic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        view.onDestroy();
    }

    @Override
    public void onCall(String number) {
        debug.log(String.format("(%s)", number));
        // Every user action here stops early when registerSanity() returns false.
        if (!registerSanity()) return;
        if (!TextUtils.isEmpty(number)) {
            mAutomatic.getMedia();
            // The history entry is written right after getMedia starts, before the asynchronous
            // method choice or callback has finished.
            HistoryHelper.addHistoryEntry(this, view.getPhoneForHistory(), 0);
        } else {
            onEmptyCall();
        }
    }

    @Override
    public void onSms() {
        if (!registerSanity()) return;
        String phone_sub = mCore.getPhone();
        debug.log(mCore.getPhoneConfirmed());
        // containsKey is checked first, so a phone absent from the map counts as unconfirmed
        // instead of unboxing a null from get.
        boolean confirmed = mCore.getPhoneConfirmed().containsKey(phone_sub)
                && mCore.getPhoneConfirmed().get(phone_sub);
        if (TextUtils.isEmpty(phone_sub) || !confirmed)
            showDialogHaveToConfirmPhone();
        else {
            Intent intent = new Intent(this, SmsDialogsListActivity.class);
            intent.putExtra("key_from", KEY_EXTRA_FROM_DIALER);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void showDialogHaveToConfirmPhone() {
        String phone = mCore.getPhone();
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    switchToPhones();
                }
            }
        };
        dialogModel.getButtonDialog(getString(R.string.sytenia), String.format(
                getString(R.string.confirmation_needed_for_), phone),
                new String[]{
                        getString(R.string.yes), getString(R.string.no)
                }, false, onClick)
                .show();
    }

    private void switchToPhones() {
        debug.log("swotchToPhones()");
        // The cast assumes this activity runs as a tab inside PageActivity.
        final PageActivity activity = (PageActivity) getParent();
        activity.changeCurrentTabNumbers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result Intent is ignored entirely, whatever the request and result codes are.
        if (data != null) {
            // 800: a phone was picked in the SMS dialogs list
            if (requestCode == REQUEST_CODE && resultCode == 800) {
                String phone = data.getStringExtra("key_phone");
                if (!TextUtils.isEmpty(phone)) {
                    debug.log("choose:" + phone);
                    view.setExternalPhone(phone);
                }
            }
        }
    }

    @Override
    public void onClickInfo(String phone) {
        debug.log(phone);
        if (!registerSanity()) return;
        if (!TextUtils.isEmpty(phone)) {
            // The SIP method gets its own price request. Both request types report back through
            // onRequestComplete under their own REQUEST_CODE.
            if (mCore.getMethodIndex() != INIT_SIP) {
                CallPriceRequest_2_2 request = new CallPriceRequest_2_2(this, this,
                        new Handler(), view.getPhoneForRequest());
                request.start();
            } else {
                CallPriceSipRequest_2_2 request = new CallPriceSipRequest_2_2(this, this, new Handler(), view.getPhoneForRequest());
                request.start();
            }
        }
    }

    @Override
    public void onPreExecute(Storage data) {
        // Paired with dialogModel.dismiss() at the start of onRequestComplete.
        dialogModel.getWaitingDialog().show();
    }

    @Override
    public void onRequestComplete(Storage data) {
        dialogModel.dismiss();
        debug.log(data);
        int reqCode = data.getInt("req_code", -1);
        int reqError = data.getInt("req_error", -1);
        String text = data.getString("TEXT", "");
        // The reply is a semicolon-separated record, so "a;b;c" gives ["a","b","c"]. Each branch
        // below reads fields by position.
        String[] compositeMessage = text.split(";");
        // A transport or HTTP error is handled before the request code is looked at, so no field
        // parsing happens on failure.
        if (reqError != HttpSimpleClient.ErrorCode.OK) {
            Dialog dlg = dialogModel.getErrorDialog(reqError);
            dlg.show();
        } else if (reqCode == CallPriceRequest_2_2.REQUEST_CODE) {
            // A reply containing "Error" is shown as an error dialog built from its split fields
            // instead of a price.
            if (!text.contains("Error"))
                getCallbackPriceDialog(this, dialogModel, compositeMessage).show();
            else
                dialogModel.getErrorDialog(text.split(";")).show();
        } else if (reqCode == CallPriceSipRequest_2_2.REQUEST_CODE) {
            if (!text.contains("Error"))
                getSipPriceDialog(this, dialogModel, compositeMessage).show();
            else
                dialogModel.getErrorDialog(text.split(";")).show();
        } else if (reqCode == CallbackRequest.REQUEST_CODE) {
            // The success dialog reads fields 1 to 5. Field 2 shows after a newline, fields 3, 4
            // and 5 (newlines stripped) fill the cost pattern, and field 1 is appended after
            // another newline.
            if (!text.contains("Error"))
                dialogModel.getInfoDialog(new String[]{
                        getString(R.string.sytenia),
                        getString(R.string.call_initialization_done_please_wait_for_the_incoming_call),
                        "\n", compositeMessage[2],
                        "\n",
                        String.format(getString(R.string.cost_min_navailable_time_to_talk_min),
                                compositeMessage[3], compositeMessage[4], compositeMessage[5].replaceAll("\n", ""), "\n" + compositeMessage[1])
                }).show();
            else {
                String error_ = "";
                // If the error reply has no second field, the index exception is caught and the
                // message is formatted with an empty string.
                try {
                    error_ = compositeMessage[1].replaceAll("\n", "");
                } catch (Exception e) {
                }
                dialogModel.getErrorDialog(new String[]{
                        getString(R.string.error),
                        String.format(getString(R.string.call_initialization_error), error_)}).show();
            }
        } else if (reqCode == CoreSettings.REQUEST_CODE_SMS) {
            // For the SMS request every field of the reply is passed to the info dialog as is.
            dialogModel.getInfoDialog(compositeMessage).show();
        }
    }

    /**
     * Trims the rate and prefixes the SMS label, so " 0.05 " becomes " <sms label>: $0.05". A null
     * rate leaves nothing after the dollar sign.
     */
    public static String getPatternSms(Context context, String rate) {
        return String.format(" %s: $%s", context.getString(R.string.sms), rate != null ? rate.trim() : "");
    }

    /**
     * Reads fields up to index 9, so the reply needs at least ten fields. Parenthesised text is
     * cut from the pattern before formatting, and the regex is greedy, so everything from the
     * first "(" to the last ")" goes.
     */
    public static Dialog getSipPriceDialog(Context context, DialogModel dialog,
                                           String[] compositeMessage) {
        String rateType = " (" + context.getString(R.string.voip) + ")";
        String patternApi = context.getString(R.string.cost_min_navailable_time_to_talk_min);
        String cost = compositeMessage[4];
        String limit = compositeMessage[2];
        String rate = compositeMessage[3];
        String currency = compositeMessage[8];
        String patternSms = DialerActivity.getPatternSms(context, compositeMessage[9]);
        return dialog.getInfoDialog(new String[]{
                rate + rateType,
                String.format(patternApi.replaceAll("\\(.*\\)", ""), cost, limit) + patternSms
        });
    }

    /**
     * Reads fields up to index 10, so the reply needs at least eleven fields. Here the
     * parenthesised text is removed after formatting, so any substituted values inside the
     * parentheses are removed with it.
     */
    public static Dialog getCallbackPriceDialog(Context context, DialogModel dialog, String[] compositeMessage) {
        String patternApi = context.getString(R.string.cost_min_navailable_time_to_talk_min);
        String cost = compositeMessage[5];
        String limit = compositeMessage[6];
        String currency = compositeMessage[7].replaceAll("\n", "");
        String webdelay = "\n" + compositeMessage[2];
        String rate = compositeMessage[3];
        String type = compositeMessage[9];
        String patternSms = DialerActivity.getPatternSms(context, compositeMessage[10]);
        return dialog.getInfoDialog(new String[]{
                rate + " (callback)",
                String.format(patternApi, cost, limit, currency, webdelay).replaceAll("\\(.*\\)", "") + patternSms
        });
    }

    @Override
    public ICore getSettings() {
        // Requests started with this activity as controller read their settings from the
        // superclass's mCore.
        return mCore;
    }

    @Override
    public void onTextMessage(String msg) {
        // Any text other than the two wait-dialog commands is ignored.
        if (!TextUtils.isEmpty(msg)) {
            if (SHOW_WAIT_DIALOG.equals(msg)) {
                dialogModel.getWaitingDialog().show();
            } else if (HIDE_WAIT_DIALOG.equals(msg)) {
                dialogModel.dismiss();
            }
        }
    }

    @Override
    public void onEmptyCall() {
        debug.log("onEmptyCall(");
        debug.log("onEmptyCall" + HistoryHelper.getLastCall(this));
        // Refills the input with the last called number. An empty history leaves the field
        // unchanged.
        String lastCall = HistoryHelper.getLastCall(this);
        if (!TextUtils.isEmpty(lastCall)) {
            view.setExternalPhone(lastCall);
        }
    }

    @Override
    public ICore getCoreSettings() {
        return mCore;
    }

    @Override
    public void onAutomaticStart() {
        dialogModel.getWaitingDialog().show();
    }

    @Override
    public void onAutomaticDone(int method) {
        // The waiting dialog shown by onAutomaticStart is closed before the chosen method acts.
        dialogModel.dismiss();
        switch (method) {
            case INIT_INET:
                // The internet callback starts immediately, and its result arrives in
                // onRequestComplete under CallbackRequest.REQUEST_CODE.
                CallbackRequest callbackRequest = new CallbackRequest(this, this,
                        new Handler(), view.getPhoneForRequest(), INIT_INET);
                callbackRequest.start();
                break;
            case INIT_SMS:
                // The SMS method needs confirmation first because the user's carrier may charge
                // for the message. Entries are title, two message lines and two button labels.
                String[] text = new String[]{
                        getString(R.string.sytenia),
                        getString(R.string.an_sms_will_be_sent_from_your_phone_to_call_the_subscriber),
                        getString(R.string.your_carrier_may_charge_for_this_sms_message),
                        getString(R.string.yes), getString(R.string.cancel)};
                // Listeners are listed in the same order as the two button labels: the first
                // starts the SMS callback, the second only logs.
                DialogInterface.OnClickListener[] listener = new DialogInterface.OnClickListener[]{
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CallbackRequest callbackRequest = new CallbackRequest(DialerActivity.this, DialerActivity.this,
                                        new Handler(), view.getPhoneForRequest(), INIT_SMS);
                                callbackRequest.start();
                            }
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        debug.log("Cancell Callback - dialog canceled");
                    }
                }
                };
                dialogModel.getButtonDialog(text[0], text[1] + "\n" + text[2], new String[]{
                        text[3], text[4]
                }, true, listener).show();
                break;
            case INIT_SIP:
                Intent intent = new Intent(getBaseContext(), SipActivity.class);
                // SipActivity receives both the request form and the as-you-type form of the
                // number.
                intent.putExtra("destination_phone_request", view.getPhoneForRequest());
                intent.putExtra("destination_phone_asyoutype", view.getPhoneForHistory());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInputLongClick() {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager.hasText()) {
            // The clipboard text is parsed as a phone number, and the paste item is offered only
            // when parsing gives a non-empty result.
            final String phone = PhoneUtils.stringToPhone(manager.getText().toString());
            if (!TextUtils.isEmpty(phone)) {
                String[] items = {getString(R.string.sytenia), getString(R.string.paste)};
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.setExternalPhone(phone);
                    }
                };
                dialogModel.getListDialog(items[0], new String[]{items[1]}, onClickListener).show();
            }
        }
    }

    @Override
    public void onInitMethodPicClick() {
        // Moves the hosting PageActivity to the init-methods tab, where the call method can be
        // changed.
        final PageActivity activity = (PageActivity) getParent();
        activity.changeCurrentTabInitMethods();
    }
}
