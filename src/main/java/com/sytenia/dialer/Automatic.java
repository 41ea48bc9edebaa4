/*
 * Picks the call-initiation method and reports it through AutomaticListener. getMedia first
 * signals the start and then reads the stored method index from CoreSettings. Internet, SMS and
 * SIP settings are reported back at once. The automatic setting first checks for a network and
 * then sends a balance request. The inner request controller turns that request's result into the
 * final choice: internet when the request succeeded and SMS otherwise.
 */
package com.sytenia.dialer;

import android.content.Context;
import android.os.Handler;

import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.http.HttpSimpleClient;
import com.sytenia.model.Storage;
import com.sytenia.request.AbstractRequest;
import com.sytenia.request.BalanceRequest;

public class Automatic {
    public static final int NO_MEDIA = -1;
    private final AutomaticListener mAutomaticListener;
    private final Context mContext;
    private final Handler mHandler;
    private final AbstractRequest.RequestController mReqController;
    private final CoreSettings mCoreSettings;
    public Automatic(Context context, Handler handler, AutomaticListener mAutomaticListener){
        this.mContext = context;
        this.mHandler = handler;
        this.mAutomaticListener = mAutomaticListener;
        mCoreSettings = CoreSettings.getInstance(mContext);
        // Receives the outcome of the balance request started in getMedia, so it decides the
        // automatic choice only after the network round trip.
        mReqController = new AbstractRequest.RequestController() {
            @Override
            public void onPreExecute(Storage data) {
            }

            @Override
            public void onRequestComplete(Storage data) {
                // Missing keys default to -1, which matches neither the balance code nor OK, so an
                // incomplete result falls through to SMS.
                int reqCode = data.getInt("req_code", -1);
                int reqError = data.getInt("req_error", -1);
                // A successful balance check means the callback can go over the internet
                boolean callback = reqCode == BalanceRequest.REQUEST_CODE && reqError == HttpSimpleClient.ErrorCode.OK;
                if(callback) mAutomaticListener.onAutomaticDone(DialerActivity.INIT_INET);
                else mAutomaticListener.onAutomaticDone(DialerActivity.INIT_SMS);
            }

            @Override
            public ICore getSettings() {
                // Hands the shared CoreSettings instance to the request that asks for its
                // settings.
                return mCoreSettings;
            }

            @Override
            public void onTextMessage(String msg) {

            }
        };
    }
    public void getMedia() {
        mAutomaticListener.onAutomaticStart();
        // The index uses the DialerActivity INIT_* constants: 0 is automatic, 1 internet, 2 SMS, 3
        // SIP.
        int method = mCoreSettings.getMethodIndex();
        switch (method) {
            case DialerActivity.INIT_AUTO:
                // Without a network no request is made and SMS is chosen directly, so
                // onAutomaticDone runs in the same call as onAutomaticStart.
                if (HttpSimpleClient.isNetwork(mContext)) {
                    // The handler given to the constructor is passed to the request, which reports
                    // back through mReqController.
                    BalanceRequest request = new BalanceRequest(mContext, mReqController, mHandler);
                    request.start();
                } else {
                    mAutomaticListener.onAutomaticDone(DialerActivity.INIT_SMS);
                }
                break;
            case DialerActivity.INIT_INET:
                mAutomaticListener.onAutomaticDone(DialerActivity.INIT_INET);
                break;
            case DialerActivity.INIT_SMS:
                mAutomaticListener.onAutomaticDone(DialerActivity.INIT_SMS);
                break;
            case DialerActivity.INIT_SIP:
                mAutomaticListener.onAutomaticDone(DialerActivity.INIT_SIP);
                break;
            default:
                break;
        }
    }
    public interface AutomaticListener{
        void onAutomaticStart();
        void onAutomaticDone(int result);
    }
}
