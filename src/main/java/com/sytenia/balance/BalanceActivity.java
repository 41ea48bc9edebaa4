/*
 * Shows the account balance, first from the value saved in core settings and then refreshed by a
 * BalanceRequest when the user is registered, and starts top-ups through IaSystem. Each top-up
 * button buys the SKU at the same index. IaSystem is prepared in onCreate, sees activity results
 * before the superclass and is destroyed in onDestroy. A successful balance reply has its fourth
 * semicolon field saved as the previous balance and shown again.
 */
package com.sytenia.balance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sytenia.R;
import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.dialog.DialogModel;
import com.sytenia.ia.IaSystem;
import com.sytenia.model.Storage;
import com.sytenia.reg.AbstractRegActivity;
import com.sytenia.request.AbstractRequest;
import com.sytenia.request.BalanceRequest;
import com.sytenia.view.AbstractView;

/**
 * The balance tab: the account's balance and its top-up through the app store.
 */
public class BalanceActivity extends AbstractRegActivity implements AbstractRequest.RequestController,
        IaSystem.IaSystemListener, View.OnClickListener {

    /**
     * Parallel to SKUS: the button at index i buys SKUS[i], so both arrays need the same length
     * and order.
     */
    private static final int[] BUTTONS = {R.id.balance_topup_1, R.id.balance_topup_3,
            R.id.balance_topup_5, R.id.balance_topup_10};
    private static final String[] SKUS = {IaSystem.SKU_TOPUP_1, IaSystem.SKU_TOPUP_3,
            IaSystem.SKU_TOPUP_5, IaSystem.SKU_TOPUP_10};

    private AbstractView mView;
    private DialogModel mDialogModel;
    private IaSystem mIaSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new AbstractView(this, R.layout.balance);
        mDialogModel = new DialogModel(this);
        for (int id : BUTTONS) {
            mView.getView(id, View.class).setOnClickListener(this);
        }
        setContentView(mView);
        mIaSystem = new IaSystem(this, this, new Handler());
        mIaSystem.prepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved balance appears at once; a server refresh is requested only for a registered
        // user.
        showBalance();
        if (isRegistered()) {
            updateUi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIaSystem.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that IaSystem does not handle, shown by a false return, go on to the superclass.
        if (!mIaSystem.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < BUTTONS.length; i++) {
            if (v.getId() == BUTTONS[i]) {
                mIaSystem.topup(SKUS[i]);
            }
        }
    }

    private void showBalance() {
        // Formats in the default locale with two decimals, so 3.456 shows as 3.46, with a comma as
        // the separator in some locales.
        mView.setText(R.id.balance_value, String.format("%.2f", mCore.getPrevBalance()));
    }

    @Override
    public void onPreExecute(Storage storage) {
        mDialogModel.getWaitingDialog().show();
    }

    @Override
    public void onRequestComplete(Storage storage) {
        mDialogModel.dismiss();
        // A storage without the error key counts as error -1, so it is never taken as success.
        final int error = storage.getInt(AbstractRequest.REQUEST_ERROR_KEY, -1);
        final String data = storage.getString(AbstractRequest.KEY_TEXT, "");
        if (error != 0) {
            mDialogModel.getErrorDialog(error).show();
        } else if (data.contains("Error")) {
            mDialogModel.getErrorDialog(data.split(";")).show();
        } else {
            // The reply needs at least four ';' fields, and the fourth is stored as the balance:
            // "Ok;100001;+44;12.50" saves "12.50".
            mCore.saveParam(CoreSettings.KEY_PREV_BALANCE, data.split(";")[3]);
            showBalance();
        }
    }

    @Override
    public void onTextMessage(String text) {
    }

    @Override
    public ICore getSettings() {
        return mCore;
    }

    @Override
    public void setWait(boolean wait) {
        if (wait) {
            mDialogModel.getWaitingDialog().show();
        } else {
            mDialogModel.dismiss();
        }
    }

    @Override
    public void alert(String message) {
        mDialogModel.getInfoDialog(new String[]{getString(R.string.sytenia), message}).show();
    }

    @Override
    public void complain(String message) {
        mDialogModel.getErrorDialog(new String[]{getString(R.string.error), message}).show();
    }

    @Override
    public void updateUi() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread.
        new BalanceRequest(this, this, new Handler()).start();
    }
}
