/*
 * Builds Android dialogs on one Context: list pickers, non-cancelable waiting spinners, info and
 * error alerts, multi-button prompts, and dialogs with one or two text fields. Each builder method
 * creates a fresh AlertDialog or ProgressDialog and returns it unshown, so the caller decides when
 * to show it. List and waiting dialogs are also appended to mDialogList, and dismiss() closes
 * whichever of those are still showing and then empties the list. Where a method checks its
 * arguments, it does so before the builder is created, so bad input fails with an exception rather
 * than producing a half-built dialog. Input dialogs read the typed text when the positive button
 * is pressed, hand it to an InputListener or TwoInputListener, and then invoke the caller's
 * positive callback.
 */
package com.sytenia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.sytenia.R;
import com.sytenia.core.CoreSettings;
import com.sytenia.debug.Debug;
import com.sytenia.http.HttpSimpleClient.ErrorCode;
import com.sytenia.request.CallbackRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogModel {

    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    /**
     * Every dialog, string resource and input view in this class is created against this context,
     * so it must be one that can host windows for the dialogs to show.
     */
    private final Context mContext;

    /**
     * Holds only the dialogs made by the getListDialog and getWaitingDialog overloads; the other
     * builders return their dialogs without recording them, so dismiss() never reaches those.
     */
    private final List<Dialog> mDialogList;

    public DialogModel(Context context) {
        mContext = context;
        mDialogList = new ArrayList<Dialog>();
    }

    /**
     * The cancel label is required here and becomes a neutral button, so the user can close the
     * list by the button as well as by back or outside touch, which setCancelable(true) allows.
     */
    public Dialog getListDialog(String title, String[] items, android.content.DialogInterface.OnClickListener onClick,
            String cancelLabel) {
        // The title is not checked, since an empty or null title just leaves the dialog without a
        // title bar.
        if ((items == null) || (onClick == null) || (cancelLabel == null)) {
            throw new IllegalArgumentException("getListDialog() bad params");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        boolean emptyTitle = TextUtils.isEmpty(title);
        if (!emptyTitle) {
            builder.setTitle(title);
        }

        // The same listener receives every item tap, and its which argument is the index into
        // items, e.g. a tap on the third entry passes 2.
        builder.setItems(items, onClick);
        builder.setCancelable(true);

        // The listener can stay empty because an AlertDialog button press closes the dialog by
        // itself.
        android.content.DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // nothing to do
            }
        };
        builder.setNeutralButton(cancelLabel, cancelListener);

        Dialog listDialog = builder.create();
        // Adding at index size() appends, so the get(size() - 1) on the next line returns the
        // dialog just built.
        mDialogList.add(mDialogList.size(), listDialog);
        return mDialogList.get(mDialogList.size() - 1);
    }

    /**
     * The same as the overload above but without a cancel button, so the list is closed only by
     * picking an item or by cancelling.
     */
    public Dialog getListDialog(String title, String[] items, android.content.DialogInterface.OnClickListener onClick) {
        if ((items == null) || (onClick == null)) {
            throw new IllegalArgumentException("getListDialog() bad params");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        boolean emptyTitle = TextUtils.isEmpty(title);
        if (!emptyTitle) {
            builder.setTitle(title);
        }

        builder.setItems(items, onClick);
        builder.setCancelable(true);

        Dialog listDialog = builder.create();
        mDialogList.add(mDialogList.size(), listDialog);
        return mDialogList.get(mDialogList.size() - 1);
    }

    /**
     * The dialog cannot be cancelled, so it stays open until the caller dismisses it or calls
     * dismiss() on this model, which sees it because it is recorded in mDialogList.
     */
    public Dialog getWaitingDialog(String msgTxt) {
        if (msgTxt == null) {
            throw new IllegalArgumentException();
        }

        ProgressDialog waitingDialog = new ProgressDialog(mContext);
        waitingDialog.setMessage(msgTxt);
        waitingDialog.setCancelable(false);

        mDialogList.add(mDialogList.size(), waitingDialog);
        return mDialogList.get(mDialogList.size() - 1);
    }

    /**
     * Same as the overload above, with the message taken from the please_wait string resource
     * instead of the caller.
     */
    public Dialog getWaitingDialog() {
        String name = mContext.getString(R.string.please_wait);

        ProgressDialog waitingDialog = new ProgressDialog(mContext);
        waitingDialog.setMessage(name);
        waitingDialog.setCancelable(false);

        mDialogList.add(mDialogList.size(), waitingDialog);
        return mDialogList.get(mDialogList.size() - 1);
    }

    /**
     * Every argument except iscancelable must be non-null even though an empty title is allowed; a
     * null anywhere throws NullPointerException from notNullOrThrow.
     */
    public Dialog getInfoDialog(String title, String text, String yesLabel, boolean iscancelable,
            android.content.DialogInterface.OnClickListener callback) {
        notNullOrThrow(title, text, yesLabel, callback);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(iscancelable);
        builder.setPositiveButton(yesLabel, callback);
        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * Builds a cancelable alert whose only button uses the yes string and just closes the dialog;
     * the public array overload uses this to show its assembled text.
     */
    private Dialog getInfoDialog(String title, String text) {
        String yesLabel = mContext.getString(R.string.yes);
        notNullOrThrow(title, text);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * texts[0] is the title and every later non-empty entry becomes one message line, e.g.
     * {"Error", "a", "", "b"} gives the localized error title and the message "a\nb\n". Null
     * entries are skipped the same way as empty ones because TextUtils.isEmpty treats null as
     * empty.
     */
    public Dialog getInfoDialog(String[] texts) {
        // Fewer than two entries means there is no message line, so the call is refused; a null
        // array fails here with NullPointerException.
        if ((texts.length < 2)) {
            throw new IllegalArgumentException("Need more args");
        }

        // Passing the title through replaceErrByLocalErr turns a null title into "" so the private
        // getInfoDialog accepts it and simply omits the title.
        String title = replaceErrByLocalErr(texts[0]);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < texts.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                text.append(texts[i]).append('\n');
            }
        }

        return getInfoDialog(title, text.toString());
    }

    /**
     * Unlike the overload above, the title is not localized or null-mapped, so a null texts[0]
     * reaches the public getInfoDialog and throws NullPointerException there. The callback goes on
     * a yes-labelled button and the dialog is cancelable.
     */
    public Dialog getInfoDialog(String[] texts, android.content.DialogInterface.OnClickListener onClick) {
        if ((texts.length < 2)) {
            throw new IllegalArgumentException("Need more args");
        }

        String title = texts[0];
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < texts.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                text.append(texts[i]).append('\n');
            }
        }

        return getInfoDialog(title, text.toString(), mContext.getString(R.string.yes), true, onClick);
    }

    /**
     * Joins texts exactly as getInfoDialog(String[]) does, then shows them with a cancel-labelled
     * button that only closes the dialog.
     */
    public Dialog getErrorDialog(String[] texts) {
        if ((texts.length < 2)) {
            throw new IllegalArgumentException("Need more args");
        }

        String title = replaceErrByLocalErr(texts[0]);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < texts.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                text.append(texts[i]).append('\n');
            }
        }

        return getErrorDialog(title, text.toString());
    }

    /**
     * Maps null or empty text to "" and the literal word Error in any letter case to the localized
     * error string; any other text is returned unchanged, e.g. "ERROR" becomes the error resource
     * but "Error 5" stays as is.
     */
    private String replaceErrByLocalErr(String errText) {
        if (TextUtils.isEmpty(errText)) {
            return "";
        } else if ("Error".equalsIgnoreCase(errText)) {
            return mContext.getString(R.string.error);
        }
        return errText;
    }

    /**
     * The single button uses the cancel string and its listener is empty, because a button press
     * closes the dialog on its own.
     */
    private Dialog getErrorDialog(String title, String text) {
        String okLabel = mContext.getString(R.string.cancel);
        notNullOrThrow(title, text);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(true);
        android.content.DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        builder.setPositiveButton(okLabel, callback);

        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * The title always comes from the error string resource, so only the message is checked for
     * null.
     */
    public Dialog getErrorDialog(String text) {
        String title = mContext.getString(R.string.error);
        String okLabel = mContext.getString(R.string.cancel);
        notNullOrThrow(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(true);
        android.content.DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        };
        builder.setPositiveButton(okLabel, callback);

        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * A fresh map of error codes to localized messages is built on each call; several codes share
     * the connection message and both SMS codes share the SMS message.
     */
    public Dialog getErrorDialog(int errId) {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(ErrorCode.LOW_CONNECTION, mContext
                .getString(R.string.sytenia_connection_error_check_your_internet_connection_or_try_again_later));
        map.put(ErrorCode.NO_NETWORK, mContext.getString(R.string.connection_error_check_your_internet_connection));
        map.put(ErrorCode.SERVICE_UNAVAILABLE, mContext
                .getString(R.string.sytenia_connection_error_check_your_internet_connection_or_try_again_later));
        map.put(CallbackRequest.REQUEST_ERROR_NO_GSM, mContext.getString(R.string.error_sending_sms));
        map.put(CoreSettings.ERROR_CODE_SMS_SEND_NOK, mContext.getString(R.string.error_sending_sms));
        map.put(ErrorCode.UNKNOWN, mContext
                .getString(R.string.sytenia_connection_error_check_your_internet_connection_or_try_again_later));
        // An errId with no entry falls back to the ErrorCode.UNKNOWN message, so any int yields
        // text; notNullOrThrow below would fire only if a put stored a null string.
        String text = map.get(map.get(errId) != null ? errId : ErrorCode.UNKNOWN);

        String title = mContext.getString(R.string.error);
        String okLabel = mContext.getString(R.string.cancel);
        notNullOrThrow(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(true);
        android.content.DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        };
        builder.setPositiveButton(okLabel, callback);

        Dialog errorDialog = builder.create();
        return errorDialog;
    }

    /**
     * Same lookup as getErrorDialog(int), but the cancel-labelled button also forwards the click
     * to the caller's listener, which must be non-null.
     */
    public Dialog getErrorDialog(int errId, final android.content.DialogInterface.OnClickListener onClick) {
        notNullOrThrow(onClick);

        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(ErrorCode.LOW_CONNECTION, mContext
                .getString(R.string.sytenia_connection_error_check_your_internet_connection_or_try_again_later));
        map.put(ErrorCode.NO_NETWORK, mContext.getString(R.string.connection_error_check_your_internet_connection));
        map.put(ErrorCode.SERVICE_UNAVAILABLE, mContext
                .getString(R.string.sytenia_connection_error_check_your_internet_connection_or_try_again_later));
        map.put(CallbackRequest.REQUEST_ERROR_NO_GSM, mContext.getString(R.string.error_sending_sms));
        map.put(CoreSettings.ERROR_CODE_SMS_SEND_NOK, mContext.getString(R.string.error_sending_sms));
        map.put(ErrorCode.UNKNOWN, mContext
                .getString(R.string.sytenia_connection_error_check_your_internet_connection_or_try_again_later));
        String text = map.get(map.get(errId) != null ? errId : ErrorCode.UNKNOWN);

        String title = mContext.getString(R.string.error);
        String okLabel = mContext.getString(R.string.cancel);
        notNullOrThrow(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(true);
        // The wrapper passes the dialog and the which value straight through, so the caller sees
        // the same arguments as a direct listener.
        android.content.DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClick.onClick(dialog, which);
            }
        };
        builder.setPositiveButton(okLabel, callback);

        Dialog errorDialog = builder.create();
        return errorDialog;
    }

    /**
     * A cancelable alert whose one button, labelled by the caller, only closes the dialog; all
     * three strings must be non-null.
     */
    public Dialog getInfoDialog(String title, String text, String yesLabel) {
        notNullOrThrow(title, text, yesLabel);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(true);
        android.content.DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };
        builder.setPositiveButton(yesLabel, callback);

        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * Buttons map by position: index 0 becomes positive, 1 negative, 2 neutral. Entries past the
     * third are ignored, and an empty array gives a dialog with no buttons.
     */
    public Dialog getButtonDialog(String title, String text, String[] buttons, boolean iscancelable,
            android.content.DialogInterface.OnClickListener[] onClicks) {
        // The two arrays must match in length so each button label has its own listener; the
        // message lists every value to show which one failed.
        if ((text == null) || (buttons == null) || (onClicks == null) || (buttons.length != onClicks.length)) {
            throw new IllegalArgumentException(String
                    .format("text:%s, lables:%s, onClick:%s, lables.length:%d, onClick.length:%d", text, buttons,
                            onClicks, buttons == null ? null : buttons.length, onClicks == null ? null : onClicks.length));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(iscancelable);

        // The cascade of length tests means e.g. two labels set only the positive and negative
        // buttons.
        int lenth = buttons.length;
        if (lenth > 0) {
            builder.setPositiveButton(buttons[0], onClicks[0]);
        }
        if (lenth > 1) {
            builder.setNegativeButton(buttons[1], onClicks[1]);
        }
        if (lenth > 2) {
            builder.setNeutralButton(buttons[2], onClicks[2]);
        }

        Dialog buttonDialog = builder.create();
        return buttonDialog;
    }

    /**
     * One shared listener serves all buttons, so the caller tells them apart by the which
     * argument, for example DialogInterface.BUTTON_POSITIVE for buttons[0].
     */
    public Dialog getButtonDialog(String title, String text, String[] buttons, boolean iscancelable,
            android.content.DialogInterface.OnClickListener onClick) {
        if ((text == null) || (buttons == null) || (onClick == null)) {
            throw new IllegalArgumentException(String
                    .format("text:%s, lables:%s, onClick:%s, lables.length:%d", text, buttons, onClick,
                            buttons == null ? null : buttons.length));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(text);
        builder.setCancelable(iscancelable);

        int lenth = buttons.length;
        if (lenth > 0) {
            builder.setPositiveButton(buttons[0], onClick);
        }
        if (lenth > 1) {
            builder.setNegativeButton(buttons[1], onClick);
        }
        if (lenth > 2) {
            builder.setNeutralButton(buttons[2], onClick);
        }

        Dialog buttonDialog = builder.create();
        return buttonDialog;
    }

    /**
     * Both fields use the number input class and the second is also masked as a password; the
     * prompt goes in the first label and the second label is left blank, while the login and
     * password strings become the field hints.
     */
    public Dialog getLoginPasswordDialog(final android.content.DialogInterface.OnClickListener[] onClick,
            final TwoInputListener iListener) {
        return get2InputDialog(mContext.getString(R.string.sytenia),
                new String[]{mContext.getString(R.string.enter_your_login_and_password), ""},
                new String[]{mContext.getString(R.string.login), mContext.getString(R.string.password)}, true,
                new String[]{mContext.getString(R.string.yes), mContext.getString(R.string.cancel)}, onClick, iListener,
                new int[]{InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD});
    }

    /**
     * All three arrays must have exactly two entries: two labels, positive and negative button
     * texts, and the matching two callbacks.
     */
    public Dialog get2InputDialog(String header, final String[] texts, boolean isCancelable, String[] buttons,
            final android.content.DialogInterface.OnClickListener[] callbackOkCancel, final TwoInputListener iListener) {
        notNullOrThrow(header, texts, buttons, callbackOkCancel, iListener);
        // The length test runs after notNullOrThrow, so null arrays throw NullPointerException and
        // wrong lengths throw IllegalArgumentException.
        if ((texts.length != 2) || (buttons.length != 2) || (callbackOkCancel.length != 2)) {
            throw new IllegalArgumentException("Wrong array len");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(isCancelable);

        final DialogInput2View view = new DialogInput2View(mContext);

        // The text is read from the view at click time, not at build time, so the listener gets
        // what the user typed; it is called before callbackOkCancel[0], so that callback can rely
        // on the values already being delivered.
        android.content.DialogInterface.OnClickListener o = new android.content.DialogInterface.OnClickListener() {
            @Override public void onClick(android.content.DialogInterface dialog, int which) {
                String enteredText1 = view.getText1();
                String enteredText2 = view.getText2();
                iListener.onTwoInput(enteredText1, enteredText2);
                callbackOkCancel[0].onClick(dialog, which);
            }
        };
        builder.setPositiveButton(buttons[0], o);

        // The negative button gets the caller's callback directly, so cancelling never calls the
        // TwoInputListener.
        builder.setNegativeButton(buttons[1], callbackOkCancel[1]);

        if (!TextUtils.isEmpty(header)) {
            builder.setTitle(header);
        }
        view.setText(R.id.text1, texts[0]);
        view.setText(R.id.text2, texts[1]);

        builder.setView(view);

        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * Like the overload above but also sets per-field input types and hints; inputType is not part
     * of the null check, so a null array throws NullPointerException at its length test.
     */
    public Dialog get2InputDialog(String header, final String[] texts, final String[] hints, boolean isCancelable,
            String[] buttons, final android.content.DialogInterface.OnClickListener[] callbackOkCancel,
            final TwoInputListener iListener, int[] inputType) {
        notNullOrThrow(header, texts, buttons, callbackOkCancel, iListener, hints);
        // Each of the five arrays must hold exactly two entries, one per field or button.
        if ((texts.length != 2) || (buttons.length != 2) || (callbackOkCancel.length != 2) || (inputType.length != 2)
                || (hints.length != 2)) {
            throw new IllegalArgumentException("Wrong array len");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(isCancelable);

        final DialogInput2View view = new DialogInput2View(mContext);
        // Each lookup fetches the EditText again by id; edit1 takes index 0 of inputType and hints
        // and edit2 takes index 1.
        view.getView(R.id.edit1, EditText.class).setInputType(inputType[0]);
        view.getView(R.id.edit2, EditText.class).setInputType(inputType[1]);

        view.getView(R.id.edit1, EditText.class).setHint(hints[0]);
        view.getView(R.id.edit2, EditText.class).setHint(hints[1]);

        android.content.DialogInterface.OnClickListener o = new android.content.DialogInterface.OnClickListener() {
            @Override public void onClick(android.content.DialogInterface dialog, int which) {
                String enteredText1 = view.getText1();
                String enteredText2 = view.getText2();
                iListener.onTwoInput(enteredText1, enteredText2);
                callbackOkCancel[0].onClick(dialog, which);
            }
        };
        builder.setPositiveButton(buttons[0], o);

        builder.setNegativeButton(buttons[1], callbackOkCancel[1]);

        if (!TextUtils.isEmpty(header)) {
            builder.setTitle(header);
        }
        view.setText(R.id.text1, texts[0]);
        view.setText(R.id.text2, texts[1]);

        builder.setView(view);

        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * The single-field form of get2InputDialog: the positive button passes the typed text to
     * iListener and then to callbackOkCancel[0], while the negative button calls
     * callbackOkCancel[1] only.
     */
    public Dialog getInputDialog(String header, String text, boolean isCancelable, String[] buttons,
            final android.content.DialogInterface.OnClickListener[] callbackOkCancel, final InputListener iListener) {
        notNullOrThrow(header, text, buttons, callbackOkCancel, iListener);
        if ((buttons.length != 2) || (callbackOkCancel.length != 2)) {
            throw new IllegalArgumentException("Wrong array len");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(isCancelable);

        final DialogInputView view = new DialogInputView(mContext);

        android.content.DialogInterface.OnClickListener o = new android.content.DialogInterface.OnClickListener() {
            @Override public void onClick(android.content.DialogInterface dialog, int arg1) {
                String enteredText1 = view.getText1();
                iListener.onInput(enteredText1);
                callbackOkCancel[0].onClick(dialog, arg1);
            }
        };
        builder.setPositiveButton(buttons[0], o);

        builder.setNegativeButton(buttons[1], callbackOkCancel[1]);

        if (!TextUtils.isEmpty(header)) {
            builder.setTitle(header);
        }
        view.setText(R.id.text1, text);

        builder.setView(view);

        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * Both strings are trimmed before use, so leading or trailing whitespace in the resources does
     * not reach the label or the hint.
     */
    public Dialog getPhoneDialog(android.content.DialogInterface.OnClickListener[] onClick, InputListener listener) {
        String title = mContext.getString(R.string.add_new_phone_number);
        String text = mContext.getString(R.string.please_enter_your_mobile_phone_number_in_the_international_format_n_example_for_usa_1xxxxxxxxxx_n_n_n)
                .trim();
        String[] buttons = new String[]{mContext.getString(R.string.yes), mContext.getString(R.string.cancel)};
        return getInputDialog(title, text, mContext.getString(R.string.example_for_usa_1xxxxxxxxxx).trim(), true,
                buttons, onClick, listener, InputType.TYPE_CLASS_PHONE);
    }

    /**
     * The phone confirmation code is typed as a number; the caller's onClick array must hold
     * exactly the yes and cancel callbacks.
     */
    public Dialog getCodeDialog(android.content.DialogInterface.OnClickListener[] onClick, InputListener listener) {
        String title = mContext.getString(R.string.sytenia);
        String text = mContext.getString(R.string.to_confirm_phone_enter_code_received_by_sms);
        // A single space as hint, which keeps hint non-null when it is passed on to setHint.
        String hint = " ";
        String[] buttons = new String[]{mContext.getString(R.string.yes), mContext.getString(R.string.cancel)};
        return getInputDialog(title, text, hint, true, buttons, onClick, listener, InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * The email field uses the text class with the email-address variation, and the positive
     * button is labelled send.
     */
    public Dialog getEmailDialog(android.content.DialogInterface.OnClickListener[] onClick, InputListener listener) {
        String title = mContext.getString(R.string.sytenia);
        String text = mContext.getString(R.string.enter_your_email);
        String hint = mContext.getString(R.string.email);
        String[] buttons = new String[]{mContext.getString(R.string.send), mContext.getString(R.string.cancel)};
        return getInputDialog(title, text, hint, true, buttons, onClick, listener, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * Hint is not part of the null check and is passed on as given; inputType is applied to the
     * single edit1 field before the view is added to the dialog.
     */
    public Dialog getInputDialog(String header, String text, String hint, boolean isCancelable, String[] buttons,
            final android.content.DialogInterface.OnClickListener[] callbackOkCancel, final InputListener iListener,
            int inputType) {
        notNullOrThrow(header, text, buttons, callbackOkCancel, iListener);
        if ((buttons.length != 2) || (callbackOkCancel.length != 2)) {
            throw new IllegalArgumentException("Wrong array len");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(isCancelable);

        final DialogInputView view = new DialogInputView(mContext);
        // The field's input type and hint are set first, so they are already in place when the
        // dialog is shown.
        view.getView(R.id.edit1, EditText.class).setInputType(inputType);
        view.getView(R.id.edit1, EditText.class).setHint(hint);

        android.content.DialogInterface.OnClickListener o = new android.content.DialogInterface.OnClickListener() {
            @Override public void onClick(android.content.DialogInterface dialog, int arg1) {
                String enteredText1 = view.getText1();
                iListener.onInput(enteredText1);
                callbackOkCancel[0].onClick(dialog, arg1);
            }
        };
        builder.setPositiveButton(buttons[0], o);

        builder.setNegativeButton(buttons[1], callbackOkCancel[1]);

        if (!TextUtils.isEmpty(header)) {
            builder.setTitle(header);
        }
        view.setText(R.id.text1, text);

        builder.setView(view);

        Dialog infoDialog = builder.create();
        return infoDialog;
    }

    /**
     * Only dialogs still showing get dismissed; closed ones are just dropped. Clearing afterwards
     * lets the model be reused, as new list and waiting dialogs start a fresh list.
     */
    public void dismiss() {
        for (Dialog dialog : mDialogList) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Clearing after the loop, not inside it, avoids changing the list while iterating it.
        mDialogList.clear();
    }

    /**
     * A null array itself throws IllegalArgumentException while a null element throws
     * NullPointerException. A single null argument of a non-array type is wrapped into a
     * one-element array, so it reaches the element check.
     */
    public static void notNullOrThrow(Object... objs) {
        if (objs == null) {
            throw new IllegalArgumentException();
        }
        for (Object o : objs) {
            if (o == null) {
                throw new NullPointerException();
            }
        }
    }

    /**
     * Receives the text from the single field when the positive button is pressed, before the
     * positive callback runs.
     */
    public interface InputListener {
        void onInput(String text);
    }

    /**
     * Receives both field texts in layout order, first field then second, when the positive button
     * is pressed.
     */
    public interface TwoInputListener {
        void onTwoInput(String text1, String text2);
    }

}
