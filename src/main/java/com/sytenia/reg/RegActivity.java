/*
 * Runs the screen for creating, restoring or recovering an account. The view's callbacks
 * (onViewClick*) check input, showing an error dialog when a check fails. Accepted input is
 * written into the shared settings object, and then one of three requests is started with this
 * activity as its controller. onPreExecute shows a waiting dialog. onRequestComplete closes it and
 * passes the response text, split on semicolons, to parseAnswer by request code. parseAnswer then
 * sets the registration flags and stored parameters through onRegister or onNotRegistered.
 */
package com.sytenia.reg;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sytenia.R;
import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;
import com.sytenia.dialog.DialogModel;
import com.sytenia.dialog.DialogModel.InputListener;
import com.sytenia.dialog.DialogModel.TwoInputListener;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;
import com.sytenia.phone.PhoneUtils;
import com.sytenia.request.AbstractRequest;
import com.sytenia.request.AccRestoreRequest;
import com.sytenia.request.ForgetPassRequest;
import com.sytenia.request.RegisterRequest;
import com.sytenia.utils.Validator;

public class RegActivity extends Activity implements RegController,
        AbstractRequest.RequestController {

    private DialogModel mDialogModel;
    private CoreSettings core;

    private Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new RegView(this));

        mDialogModel = new DialogModel(this);
        core = CoreSettings.getInstance(this);
        // Opening the screen clears both flags, so leaving without a choice counts as neither
        // registered nor "register later". onViewClickLater, onRegister and onNotRegistered set
        // them again.
        core.setRegistered(false);
        core.setRegisterLater(false);
    }

    @Override
    public void onViewClickNew(final String phone, final String email) {
        // The checks are tested in the order of the if-chain, so only the first failing one shows
        // its dialog: email, then stray characters or no E.164 form, then length, then an exact
        // E.164 match.
        boolean isValidEmail = Validator.email(email);
        boolean isDirtyPhone = PhoneUtils.isPhoneContainsTrash(phone);
        final String e164 = PhoneUtils.getFormattedE164(phone, core.getCountryCode());
        boolean isNotE164Convertable = (e164 == null);
        boolean isPhoneE164OK = TextUtils.isEmpty(phone) ? false : phone.equals(e164);
        // Length counts characters, including any '+'. Text of 7 characters is too short and 21 is
        // too long, so 8 through 20 passes; "+12345678901" has 12 and passes.
        boolean isPhoneTooLittle = !TextUtils.isEmpty(phone) && phone.length() >= 8 ? false : true;
        boolean isPhoneTooMuch = !TextUtils.isEmpty(phone) && phone.length() > 20? true : false;
        if (!isValidEmail) {
            dialogBadEmail();
        } else if (isDirtyPhone || isNotE164Convertable) {
            dialogBadPhone();
        } else if (isPhoneTooLittle) {
            dialogBadPhoneLen(true);
        } else if (isPhoneTooMuch) {
            dialogBadPhoneLen(false);
        } else if (isPhoneE164OK) {
            produceRegRequest(phone, email);
        } else {
            // Offer the E.164 form of the number; "no" keeps the number as entered
            final String[] msg = new String[2];
            msg[0] = getString(R.string.sytenia);
            msg[1] = String.format(getString(R.string.be_careful_nmaybe_your_phone_number_in_the_international_format_should_look_like), e164);

            String[] buttons = {getString(R.string.yes), getString(R.string.no)};

            // The listeners pair by index with buttons, so "yes" sends the E.164 form and "no"
            // sends the typed text.
            OnClickListener[] listeners = {new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    produceRegRequest(e164, email);
                }
            }, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    produceRegRequest(phone, email);
                }
            }};

            Dialog d = mDialogModel.getButtonDialog(msg[0], msg[1], buttons, false, listeners);
            d.show();
        }
    }
    
    public void dialogBadPhoneLen(boolean tooShort) {
        String title = getString(R.string.error);
        String msg = tooShort ? getString(R.string.please_enter_the_phone_number_in_valid_format_minimum_8_digits)
                                : getString(R.string.please_enter_the_phone_number_in_valid_format_maximum_20_digits);
        String[] mArgs = {title, msg
        };
        Dialog d = mDialogModel.getErrorDialog(mArgs);
        d.show();
    }

    public void dialogBadPhone() {
        String title = getString(R.string.error);
        String msg = getString(R.string.enter_your_mobile_phone_number_n_must_match_international_format_phone_structure_nexample_12345678901);
        String[] mArgs = {
            title, msg
        };
        Dialog d = mDialogModel.getErrorDialog(mArgs);
        d.show();
    }
    
    public void dialogBadEmail() {
        String title = getString(R.string.error);
        String msg = getString(R.string.enter_your_email_n_must_match_email_structure_nexample_name_domain_com);
        String[] mArgs = {
            title, msg
        };
        Dialog d = mDialogModel.getErrorDialog(mArgs);
        d.show();
    }

    /**
     * Clears earlier stored parameters and then stores the phone and email in the settings before
     * the request starts. The Handler is bound to the calling thread's looper, and the outcome
     * returns through onPreExecute and onRequestComplete.
     */
    private void produceRegRequest(String phone, String email) {
        ICore core = getSettings();
        core.dropParams();
        core.addPhone(phone);
        core.saveParam("email", email);
        new RegisterRequest(this, this, new Handler()).start();
    }

    /**
     * Marks registration as deferred and closes the screen without sending a request.
     */
    @Override
    public void onViewClickLater() {
        core.setRegistered(false);
        core.setRegisterLater(true);
        finish();
    }

    @Override
    public void onViewClickIHave() {
        // These button listeners only log; the login handling happens in the TwoInputListener
        // below.
        OnClickListener[] listeners = { new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                debug.log("On ok");
            }
        }, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                debug.log("On Cancel");
            }
        } };
        TwoInputListener l = new TwoInputListener() {

            @Override
            public void onTwoInput(String login, String password) {
                // An empty login or password shows an error and starts no restore request.
                if (TextUtils.isEmpty(login)
                        || TextUtils.isEmpty(password)) {
                    String[] mArgs = {
                        getString(R.string.error), getString(R.string.enter_your_login_and_password)
                    };
                    Dialog d = mDialogModel.getErrorDialog(mArgs);
                    d.show();
                } else {
                    onAfterDialogIHave(login, password);
                }
            }
        };
        mDialogModel.getLoginPasswordDialog(listeners, l).show();
    }

    @Override
    public void onViewClickIForgot() {
        // Both button listeners do nothing; a valid email from the input listener starts the
        // recovery request, and an invalid one shows an error.
        OnClickListener[] listeners = { new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        } };
        InputListener listener = new InputListener() {

            @Override
            public void onInput(String email) {
                debug.log(String.format("onInput(%s)", email));
                if (Validator.email(email)) {
                    onAfterDialogIForgot(email);
                } else {
                    String[] mArgs = {
                        getString(R.string.error), getString(R.string.enter_your_email_n_must_match_email_structure_nexample_name_domain_com)
                    };
                    Dialog d = mDialogModel.getErrorDialog(mArgs);
                    d.show();
                }
            }
        };
        mDialogModel.getEmailDialog(listeners, listener).show();
    }

    @Override
    public void onPreExecute(Storage mData) {
        // The waiting dialog stays up until onRequestComplete calls mDialogModel.dismiss.
        Dialog d = mDialogModel.getWaitingDialog();
        d.show();
    }

    /**
     * The three request-code checks are separate ifs rather than an else-if chain. Each branch
     * splits the response on ';' and reads its fields by position.
     */
    private void parseAnswer(int reqcode, String data) {
        if (reqcode == RegisterRequest.REQUEST_CODE) {
            // Success needs exactly four fields and the text "Account created". For "Account
            // created;77;user;pw", field 1 "77" is the pay card id, field 2 "user" the login and
            // field 3 "pw" the password.
            if (data.split(";").length == 4 && data.contains("Account created")) {
                String[]mData = data.split(";");
                String payCardID = mData[1];
                String login = mData[2];
                String password = mData[3];
                onRegister(payCardID, login, password);
                String[] mArgs = {
                    getString(R.string.sytenia), getString(R.string.congratulations_ncallbacker_account_created)
                };
                OnClickListener listener = new OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                Dialog d = mDialogModel.getInfoDialog(mArgs, listener);
                d.show();
            } else {
                // On failure the saved account state is cleared, and the response fields become
                // the error dialog's arguments as they stand.
                onNotRegistered();
                String[] mArgs = data.split(";");
                Dialog d = mDialogModel.getErrorDialog(mArgs);
                d.show();
            }
        }
        if (reqcode == AccRestoreRequest.REQUEST_CODE) {
            // Any response without "Error" counts as success. Field 2 holds the phone and field 3
            // the balance stored as prev_balance.
            if (!data.contains("Error")) {
                String[] mArgs = data.split(";");
                onRegister(core.getSavedLogin(), core.getSavedLogin(), core.getSavedPassword());
                core.saveParam("prev_balance", mArgs[3]);
                // The phone list is emptied first, so the restored number ends up as the only
                // entry. That number is the E.164 form when one can be made, otherwise the text as
                // received, and it is marked confirmed.
                core.saveParam("phones", "");
                String phone = mArgs[2];
                String current = PhoneUtils.getFormattedE164(phone, core.getCountryCode()) != null ? PhoneUtils.getFormattedE164(phone, core.getCountryCode()) : phone;
                core.addPhone(current);
                core.setPhoneConfirmed(current, true);
                String[] args = {
                    getString(R.string.sytenia), getString(R.string.congratulations_nyour_sytenia_s_account_has_been_restored)
                };
                OnClickListener listener = new OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                Dialog tmp = mDialogModel.getInfoDialog(args, listener);
                tmp.show();
            } else {
                String[] mArgs = data.split(";");
                onNotRegistered();
                String[] args = {
                    getString(R.string.error), String.format(mArgs[1],getString(R.string.enter_your_login_and_password))
                };
                Dialog tmp = mDialogModel.getErrorDialog(args);
                tmp.show();
            }
        }
        if (reqcode == ForgetPassRequest.REQUEST_CODE) {
            if (!data.contains("Error")) {
                String[] mArgs = data.split(";");
                // Field 0 is replaced with the app title string, and the remaining fields are
                // shown as the info dialog's content.
                mArgs[0] = getString(R.string.sytenia);
                Dialog d = mDialogModel.getInfoDialog(mArgs);
                d.show();
            } else {
                String[] mArgs = data.split(";");
                Dialog d = mDialogModel.getErrorDialog(mArgs);
                d.show();
            }
        }
    }

    @Override
    public void onRequestComplete(Storage mData) {
        mDialogModel.dismiss();
        debug.log(mData);
        // Missing keys fall back to -1 for the codes and "" for the text. Any req_error other than
        // OK shows an error dialog for that code and skips parsing. An OK response with empty text
        // splits into one field, so a registration answer falls to its failure branch.
        int reqCode = mData.getInt("req_code",-1);
        int err = mData.getInt("req_error",-1);
        String data = mData.getString("TEXT","");
        if (err != HttpSimpleClient.ErrorCode.OK) {
            Dialog d = mDialogModel.getErrorDialog(err);
            d.show();
        } else {
            parseAnswer(reqCode, data);
        }
    }

    @Override
    public void onTextMessage(String mData) {
        
    }

    @Override
    public ICore getSettings() {
        // Returns the same CoreSettings instance held in the core field, so both names reach the
        // same stored settings.
        return core;
    }

    @Override
    public void onRegister(String pay_card_id, String pr_login, String pr_password) {
        // Registration clears the "later" flag and stores the card id, login and password under
        // pay_card_id, pr_login and pr_password.
        getSettings().setRegistered(true);
        getSettings().setRegisterLater(false);
        core.saveParam("pay_card_id", pay_card_id);
        core.saveParam("pr_login", pr_login);
        core.saveParam("pr_password", pr_password);
    }

    @Override
    public void onNotRegistered() {
        // Clears both flags and removes the account, phone and email parameters, so the next
        // attempt starts without them.
        core.setRegistered(false);
        core.setRegisterLater(false);
        core.removeParam("pr_login");
        core.removeParam("pr_password");
        core.removeParam("pay_card_id");
        core.removeParam("phones");
        core.removeParam("email");
    }

    @Override
    public void onAfterDialogIHave(String login, String password) {
        // Stored parameters are dropped before the login and password are saved. On success,
        // parseAnswer reads them back with getSavedLogin and getSavedPassword.
        core.dropParams();
        core.saveParam("pr_login", login);
        core.saveParam("pr_password", password);
        new AccRestoreRequest(this, this, new Handler()).start();
    }

    @Override
    public void onAfterDialogIForgot(String email) {
        // Unlike the other two flows, this one does not call dropParams, so parameters stored
        // earlier stay alongside the email.
        core.saveParam("email", email);
        new ForgetPassRequest(this, this, new Handler()).start();
    }
}
