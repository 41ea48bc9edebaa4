/*
 * Shows one SMS conversation, or a form for a new message, and sends messages through server
 * requests while tracking whether each has been delivered. onCreate reads the mode and row id from
 * the intent and loads the contact name and phone from the provider row. It then builds the views,
 * and each onResume attaches a fresh message cursor and starts status polling. A send disables the
 * form, tags the request with a random hashed id and, on a successful reply, inserts a provider
 * row with c_sent 0 and that id in c_muid. SmsSentWorker gathers the ids of such pending rows,
 * asks the server for their status every ten seconds while resumed, and onRequestComplete writes
 * the answers back. The resumed flag gates both polling and response handling, and lastMd5 links a
 * send request to the row that is later inserted.
 */
package com.sytenia.sms;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sytenia.R;
import com.sytenia.contact.ContactActivity;
import com.sytenia.contact.model.ContactInfo;
import com.sytenia.contact.model.ContactModel;
import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;
import com.sytenia.dialog.DialogModel;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;
import com.sytenia.phone.PhoneUtils;
import com.sytenia.reg.AbstractRegActivity;
import com.sytenia.request.AbstractRequest;
import com.sytenia.request.SmsSendRequest;
import com.sytenia.request.SmsStatusRequest;
import com.sytenia.utils.Utils;
import com.sytenia.view.AbstractView;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class SmsMessagesActivity extends AbstractRegActivity
        implements AbstractRequest.RequestController, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Intent extra keys: ID carries the provider row id, and AS carries the mode, which must be
     * AS_NEW_MSG or AS_EXISTS_MSG.
     */
    public static final String ID = "id";
    public static final String AS = "as";
    /**
     * In the new-message mode the user types or picks a phone number; in the existing mode the
     * phone area is hidden and the stored phone of the row is used.
     */
    public static final int AS_NEW_MSG = 0;
    public static final int AS_EXISTS_MSG = 1;

    /**
     * Separator for the lists of ids and statuses that are joined into requests and split out of
     * responses, and for splitting error text.
     */
    private static final String SEP = ";";
    /**
     * Request code for the contact picker, whose result is only accepted with this code;
     * REQUEST_FROM is passed to it as the key_from extra.
     */
    public static final int REQUEST_ID = 333;
    public static final String REQUEST_FROM = "Sms";

    static final int SMS_MESSAGES = R.string.new_message;

    SmsAdaptor adapter;
    ListView listView;

    EditText etPhone, etSms;
    ImageButton btnContacs;
    Button btnSend;

    AbstractView aview;

    DialogModel dialogModel;

    /**
     * Used both as the SMS row id, when loading name and phone, and as the dialog id, when loading
     * the message list; it is -1 when the extra is absent.
     */
    Long mId;

    int as = -1;

    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    String mUserName, mUserPhone;
    /**
     * Id of the most recent send request; the success handler inserts the new row with this value,
     * so a later send overwrites it before the row is written.
     */
    String lastMd5 = "";
    /**
     * True only between onResume and onPause.
     */
    private boolean isActivityResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        as = getIntent().getIntExtra(AS, -1);
        // The mode extra is required; -1 means it was not supplied.
        Utils.asssert(as != -1);

        mId = getIntent().getLongExtra(ID, -1L);

        aview = new AbstractView(this, R.layout.sms_dialogs);
        dialogModel = new DialogModel(this);
        mHandler = new Handler();

        // Must run before prepareActionBar, because the title in the existing mode is mUserName,
        // and before any getUserPhone call reads mUserPhone.
        prepareDataFromCursor();

        prepareAreaVisibilityes();

        // listView must exist before onResume calls attachCursorToList, which sets its adapter.
        prepareListView();
        prepareActionBar();
        prepareControls();

        setContentView(aview);
    }

    private void prepareDataFromCursor() {
        Uri de = ContentUris.withAppendedId(SmsProvider.CONTENT_URI_SMS, mId);
        Cursor c = getContentResolver().query(de, null, null, null, null);
        // When no row matches, both fields stay null and are passed through Utils.getString with
        // an empty default before use.
        if (c.moveToFirst()) {
            mUserName = c.getString(c.getColumnIndexOrThrow("c_name"));
            mUserPhone = c.getString(c.getColumnIndexOrThrow("c_phone"));
        }
        mUserName = Utils.getString(mUserName, "");
        mUserPhone = Utils.getString(mUserPhone, "");
        c.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new adapter over a freshly queried cursor, so the list reflects
        // rows changed while paused.
        attachCursorToList();

        setActivityResumed(true);
        // The flag is set first, because runSmsSentWorker does nothing unless the activity is
        // resumed.
        runSmsSentWorker();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Once cleared, a pending scheduled run starts no worker and onRequestComplete ignores
        // responses, so polling stops until the next resume.
        setActivityResumed(false);
    }

    /**
     * Gets a value indicating whether activity is resumed.
     */
    private boolean isActivityResumed() {
        return isActivityResumed;
    }

    /**
     * Sets a value indicating whether activity is resumed.
     */
    private void setActivityResumed(boolean isActivityResumed) {
        this.isActivityResumed = isActivityResumed;
    }

    private void attachCursorToList() {
        if (adapter != null) adapter.changeCursor(null); // closes the cursor of the last resume
        adapter = new SmsAdaptor(this, getMsgsCursor(), SmsAdaptor.TYPE_MESSAGES);
        listView.setAdapter(adapter);
    }

    private Cursor getMsgsCursor() {
        Uri de = ContentUris.withAppendedId(SmsProvider.CONTENT_URI_DIALOGS, mId);
        return getContentResolver().query(de, null, null, null, null);
    }

    //----------------------------------------------------------------------------------------------

    private void prepareControls() {
        etPhone = aview.getView(R.id.sms_dial_id_et_phone, EditText.class);
        etSms = aview.getView(R.id.sms_dial_id_et_text, EditText.class);
        btnContacs = aview.getView(R.id.sms_dial_id_ib_contacts, ImageButton.class);
        btnSend = aview.getView(R.id.sms_dial_id_btn_send, Button.class);

        // The send button is enabled only when the phone formats to a non-empty E.164 number and
        // the message text is not empty.
        etPhone.addTextChangedListener(new TextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                PhoneUtils.cleanPhone(s.toString(), mCore.getCountryCode());
                btnSend.setEnabled(isDataReadyToSendSms());
            }
        });

        etSms.addTextChangedListener(new TextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                btnSend.setEnabled(isDataReadyToSendSms());
            }
        });

        btnContacs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClick();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDataReadyToSendSms()) {
                    sendSms();
                }
            }
        });
    }

    /**
     * Any other mode value leaves both areas as the layout defines them.
     */
    private void prepareAreaVisibilityes() {
        switch (as) {
            case AS_NEW_MSG:
                debug.log("prepareAreaVisibilityes+AS_NEW_MSG");
                aview.getView(R.id.sms_ll_phone_area, View.class).setVisibility(View.VISIBLE);
                aview.getView(R.id.sms_ll_type_area, View.class).setVisibility(View.VISIBLE);
                break;
            case AS_EXISTS_MSG:
                debug.log("prepareAreaVisibilityes+AS_EXISTS_MSG");
                aview.getView(R.id.sms_ll_phone_area, View.class).setVisibility(View.GONE);
                aview.getView(R.id.sms_ll_type_area, View.class).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void prepareListView() {
        listView = aview.getView(R.id.list, ListView.class);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void prepareActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        ab.setIcon(colorDrawable);
        ab.setTitle(getTitleText());
        ab.show();
    }

    private String getTitleText() {
        switch (as) {
            case AS_NEW_MSG:
                return getString(R.string.new_message);
            case AS_EXISTS_MSG:
                return mUserName;
            default:
                return "";
        }
    }

    //----------------------------------------------------------------------------------------------

    protected void sendSms() {
        // The form stays disabled until onRequestComplete re-enables it, so the button cannot
        // start a second send while one is in flight.
        enableFormsInput(false);

        // The request gets the E.164 form of the phone, but the stored row later keeps the
        // unformatted phone from getUserPhone.
        String phoneNumber = getPhoneForRequest(getUserPhone());
        String message = etSms.getText().toString().trim();
        // A fresh id per send; it is sent with the request and later stored as c_muid so status
        // replies can find the row.
        lastMd5 = doGenerateMd5FromRandom();
        new SmsSendRequest(this, this, new Handler(), phoneNumber, message, lastMd5).start();
    }

    private void enableFormsInput(boolean enable) {
        etPhone.setEnabled(enable);
        etSms.setEnabled(enable);
        btnContacs.setEnabled(enable);
        btnSend.setEnabled(enable);
    }

    protected void writeSmsToContentProvider() {
        debug.log("writeSmsToContentProvider()");
        // Phone and text are read on the UI thread before the background work starts, because the
        // views must not be touched from doInBackground.
        final String phone = getUserPhone();
        final String msgText = etSms.getText().toString();
        new AsyncTask<Void, Void, Uri>() {

            @Override
            protected Uri doInBackground(Void... params) {
                debug.log("doInBackground()");
                final ContactModel contactModel = new ContactModel(SmsMessagesActivity.this);
                final ContactInfo contactInfo = contactModel.contactByPhone(phone);
                // Without a matching contact the phone itself becomes the display name.
                final String contactName = contactInfo != null ? contactInfo.toComplexName() : phone;

                final ContentValues cv = new ContentValues();
                cv.put("c_name", contactName);
                cv.put("c_phone", phone);
                cv.put("c_text", msgText);
                cv.put("c_when", System.currentTimeMillis());
                // 0 marks the message as pending; the status poller only asks about rows with
                // c_sent 0 and a non-empty c_muid.
                cv.put("c_sent", 0);
                cv.put("c_muid", lastMd5);
                return getContentResolver().insert(SmsProvider.CONTENT_URI_SMS, cv);
            }

            @Override
            protected void onPostExecute(Uri uri) {
                // The text box is cleared even if the insert returned no uri.
                etSms.setText("");

                if (uri != null) {
                    long id = ContentUris.parseId(uri);
                    if (id > -1) {
                        switch (as) {
                            // A new message becomes an existing conversation: the activity reopens
                            // itself in the existing mode with the new row id and finishes this
                            // instance.
                            case AS_NEW_MSG:
                                SmsDialogsListActivity.newMsgIntent(SmsMessagesActivity.this, AS_EXISTS_MSG, id);
                                finish();
                                break;
                            case AS_EXISTS_MSG:
                                try {
                                    // Refreshes the list in place; if the cursor cannot be
                                    // requeried, the conversation is reopened the same way as for
                                    // a new message.
                                    adapter.getCursor().requery();
                                } catch (Exception e) {
                                    SmsDialogsListActivity.newMsgIntent(SmsMessagesActivity.this, AS_EXISTS_MSG, id);
                                    finish();
                                }
                                break;
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * @return text value of current user phone or if it's undefined returns empty string
     */
    private String getUserPhone() {
        String userPhone = "";
        switch (as) {
            case AS_NEW_MSG:
                userPhone = etPhone.getText().toString();
                break;
            case AS_EXISTS_MSG:
                userPhone = mUserPhone;
                break;
        }
        return userPhone;
    }

    protected boolean isDataReadyToSendSms() {
        // A phone that cannot be formatted to E.164 counts as empty, so the send stays blocked.
        boolean isPhoneEmpty = TextUtils.isEmpty(getPhoneForRequest(getUserPhone()));
        boolean hasSmsText = TextUtils.isEmpty(etSms.getText().toString()) ? false : true;
        return !isPhoneEmpty && hasSmsText;
    }

    //--------------------------------------------------------------------------------
    // picking a phone number from contacts
    public void onContactClick() {
        Intent i = new Intent(this, ContactActivity.class);
        i.putExtra("key_from", REQUEST_FROM);
        startActivityForResult(i, REQUEST_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 800 from the contact picker with a non-empty key_phone fills the
        // phone field.
        if (REQUEST_ID == requestCode && resultCode == 800 && data != null) {
            String phone = data.getStringExtra("key_phone");
            if (!TextUtils.isEmpty(phone)) {
                etPhone.setText(phone);
            }
        }
    }

    //---------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning false shows no options menu.
        menu.clear();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected = false;
        int id = item.getItemId();
        // The home/up button just closes the activity.
        if (id == android.R.id.home) {
            finish();
            isItemSelected = true;
        }
        return isItemSelected;
    }

    /**
     * Handles server responses to sms send and sms status requests.
     */
    @Override
    public void onRequestComplete(Storage data) {
        // The progress dialog is dismissed before the resumed check, so it is closed even when the
        // response is then ignored.
        dialogModel.dismiss();
        debug.log(data);
        int code = data.getInt("req_code", -1);
        int error = data.getInt("req_error", -1);
        String text = data.getString("TEXT", "").trim();
        // Error text may hold several messages separated by SEP; the array feeds the error dialog.
        String[] erros = text.split(SEP);

        // Responses that arrive while the activity is not resumed are dropped without any further
        // handling.
        if (!isActivityResumed()) return;

        // On a transport error only a send request shows an error dialog and re-enables the form;
        // a failed status poll is ignored and the already scheduled poll retries it.
        if (error != HttpSimpleClient.ErrorCode.OK) {
            if (code == SmsSendRequest.REQUEST_CODE) {
                dialogModel.getErrorDialog(error).show();
                enableFormsInput(true);
            }
            return;
        }

        // A reply with an OK transport code still counts as failed when its text contains "Error".
        boolean isError = text.contains("Error");

        if (code == SmsSendRequest.REQUEST_CODE) {
            if (!isError) {
                writeSmsToContentProvider();
                enableFormsInput(true);

                // starts SmsSentWorker
                runSmsSentWorker();
            } else {
                enableFormsInput(true);
                dialogModel.getErrorDialog(erros).show();
            }
        } else if (code == SmsStatusRequest.REQUEST_CODE && !isError) {
            // For a status request the text is a SEP-separated list of sent values, one for each
            // id in the muid string.
            String sents = text.trim();

            if (!TextUtils.isEmpty(sents)) {
                // Example: muid "a;b" with text "1;0" sets c_sent to 1 on the row whose c_muid is
                // a, while b stays 0 and is polled again.
                String md5s[] = data.getString("muid", "").split(SEP);
                int l1 = md5s.length;
                String _sents[] = sents.split(SEP);
                int l2 = _sents.length;
                Utils.asssert(l1 == l2);

                for (int i = 0; i < l1; ++i) {
                    try {
                        String md5 = md5s[i];
                        // A parse failure is caught for that entry alone, so the remaining entries
                        // are still applied.
                        int sent = Integer.parseInt(_sents[i]);
                        if (!TextUtils.isEmpty(md5)) {
                            ContentValues cv = new ContentValues();
                            cv.put("c_sent", sent);
                            String where = String.format("%s=?", "c_muid");
                            getContentResolver().update(SmsProvider.CONTENT_URI_SMS, cv, where,
                                    new String[]{md5});
                            // The list is requeried after each updated row so the new status shows
                            // at once.
                            adapter.getCursor().requery();
                        }
                    } catch (Exception e) {
                        debug.log(e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public ICore getSettings() {
        return mCore;
    }

    @Override
    public void onPreExecute(Storage data) {

    }

    @Override
    public void onTextMessage(String data) {

    }

    //--------------------------------------------------------------------------------
    // polling the delivery status of sent messages

    private Handler mHandler;
    /**
     * Posted on mHandler to re-enter runSmsSentWorker after the delay, which rechecks the resumed
     * flag.
     */
    private Runnable runSmsSentWorker = new Runnable() {
        @Override
        public void run() {
            runSmsSentWorker();
        }
    };

    private void runSmsSentWorker() {
        if (isActivityResumed()) {
            new SmsSentWorker().execute();
        }
    }

    private class SmsSentWorker extends AsyncTask<Void, String, Set<String>> {
        /**
         * Delay between status polls, in milliseconds.
         */
        private static final int DELAY = 10 * 1000; // 10 seconds

        /**
         * Runs off the UI thread and collects the ids of pending rows from the current dialog.
         */
        @Override
        protected Set<String> doInBackground(Void... params) {
            Set<String> set = new HashSet<String>();
            Cursor c = getMsgsCursor();
            boolean isFirst = c.moveToFirst();
            // isFirst lets the first row be read after moveToFirst; on an empty cursor both moves
            // return false and the loop ends without reading.
            while (isFirst || c.moveToNext()) {
                if (isFirst) isFirst = false; // for first iteration
                int sent = c.getInt(c.getColumnIndexOrThrow("c_sent"));
                boolean isRequested = sent == 0;
                String md5 = c.getString(c.getColumnIndexOrThrow("c_muid"));
                if (isRequested && !TextUtils.isEmpty(md5)) {
                    // If the activity pauses during the scan, no more ids are added, so the set
                    // may be partial or empty and polling then stops.
                    if (isActivityResumed()) {
                        set.add(md5); // adding list of md5
                    }
                }
            }
            c.close();
            return set;
        }

        @Override
        protected void onPostExecute(Set<String> set) {
            debug.log("onPostExecute()" + set);
            // Any pending run is removed first, so that at most one delayed poll stays queued even
            // though resume and each successful send also start workers.
            mHandler.removeCallbacks(runSmsSentWorker);
            int size = set.size();
            // Polling ends when nothing is pending or the activity is paused; onResume or a
            // successful send starts it again.
            if (size > 0 && isActivityResumed()) {
                // Ids are joined in HashSet order, for example {a, b} becomes "a;b".
                String md5 = Utils.join(SEP, set.toArray(new String[size]));
                new SmsStatusRequest(SmsMessagesActivity.this, SmsMessagesActivity.this,
                        mHandler, md5).start();
                mHandler.postDelayed(runSmsSentWorker, DELAY);
            }
        }
    }

    /**
     * Formats a phone to E.164 using the country code from mCore; callers treat an empty result as
     * no usable phone.
     */
    String getPhoneForRequest(String src) {
        return PhoneUtils.getFormattedE164(src, mCore.getCountryCode());
    }

    /**
     * Builds 14 random lowercase letters and hashes them with Utils.md5; the hash tags one send
     * request and its stored row.
     */
    private String doGenerateMd5FromRandom() {
        int size = 14;
        char[] chars = new char[size];
        Random r = new Random();
        for (int i = 0; i < size; i++)
            chars[i] = (char) (r.nextInt(26) + 'a');
        String src = String.valueOf(chars);
        String md5 = Utils.md5(src);
        debug.log("doGenerateMd5FromRandom():" + md5);
        return md5;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
        // Returning true consumes the long click, so no ordinary click is handled afterward.
        showDialogDeleteItem(id);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * strings[0] is the dialog title, strings[1] and strings[2] are the two choices, and
     * strings[3] is the cancel label. Choice 0 removes the pressed row and choice 1 removes the
     * whole conversation.
     */
    private void showDialogDeleteItem(final long id) {
        String[] strings = {getString(R.string.sytenia), getString(R.string.remove),
                getString(R.string.remove_all), getString(R.string.cancel)};

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        onClickRemove(id);
                        break;
                    case 1:
                        onClickRemove(null);
                        break;
                }
            }
        };

        dialogModel.getListDialog(strings[0], new String[]{strings[1], strings[2]},
                listener, strings[3]).show();
    }

    private void onClickRemove(Long id) {
        // A null id means delete every row whose c_phone equals the current user phone.
        boolean removeAll = id == null ? true : false;
        if (!removeAll) {
            try {
                getContentResolver().delete(SmsProvider.CONTENT_URI_SMS,
                        String.format("%s = %d", "_id", id), null);
                adapter.getCursor().requery();

                if (adapter.getCursor().getCount() == 0) {
                    finish();
                }
            } catch (Exception e) {
                debug.log(e.toString());
            }
        } else {
            try {
                getContentResolver().delete(SmsProvider.CONTENT_URI_SMS,
                        String.format("%s = ?", "c_phone"), new String[]{getUserPhone()});
                adapter.getCursor().requery();
            } catch (Exception e) {
            }

            finish();
        }
    }

    /**
     * Single-method callback that receives a Uri.
     */
    public interface CallbackUri {
        void onUri(Uri uri);
    }
}
