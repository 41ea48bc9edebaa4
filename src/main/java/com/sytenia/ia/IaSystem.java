/*
 * Runs the in-app purchase flow for topping up the balance. prepare starts helper setup; on
 * success the inventory is queried, and if any of the four top-up SKUs is owned, every purchase in
 * it is sent to the server through IaRequest; otherwise the system becomes ready. topup launches
 * the purchase flow only when ready, and a successful purchase is also sent to the server. Replies
 * arrive in onRequestComplete, which reports to the listener, consumes the purchase and counts
 * down outstanding requests, making the system ready again at zero. The activity must call prepare
 * once, forward its activity results to handleActivityResult, and call destroy when done.
 */
package com.sytenia.ia;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.sytenia.R;
import com.sytenia.core.CoreSettings;
import com.sytenia.core.ICore;
import com.sytenia.debug.Debug;
import com.sytenia.model.Storage;
import com.sytenia.preferences.PreferencesManager;
import com.sytenia.request.AbstractRequest;
import com.sytenia.request.IaRequest;

import java.util.ArrayList;
import java.util.List;

public class IaSystem implements AbstractRequest.RequestController {
	/**
	 * Request code given to launchPurchaseFlow; the activity result carrying it must be passed
	 * back through handleActivityResult.
	 */
	static final int RC_REQUEST = 10001;

	public static final String SKU_TOPUP_1 = "com.sytenia.topup1";
	public static final String SKU_TOPUP_3 = "com.sytenia.topup3";
	public static final String SKU_TOPUP_5 = "com.sytenia.topup5";
	public static final String SKU_TOPUP_10 = "com.sytenia.topup10";
	public static final int ERROR_CODE_OK = 0;
	public static final int ERROR_CODE_NOT_READY = 1;
	public static final int ERROR_CODE_FAIL_STARTED = 2;
	public static final int ERROR_CODE_FAIL_INVENTORIED = 3;
	public static final int ERROR_CODE_FAIL_CONSUMED = 4;
	public static final int ERROR_CODE_FAIL_PURCHASE = 5;

	static final String TAG = "IaSystem";
	static final String PREFERENCES_PENDING_SKUS = "iasystem_pending_skus";

	private final Activity mActivity;
	private final PreferencesManager mPreferences;
	private final ICore mSettings;
	private final IaSystemListener mController;
	private final Handler mHandler;

	private IabHelper mHelper;

	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/**
	 * Only ERROR_CODE_OK lets topup start a purchase; the failure codes record which stage (setup,
	 * inventory, consume) last went wrong.
	 */
	private int mErrorCode = ERROR_CODE_NOT_READY;

	Debug debug = new Debug(IaSystem.class) {
		@Override
		protected boolean isDBG() {
			return true;
		}
	};

	public interface IaSystemListener {
		void setWait(boolean wait);

		void alert(String message);

		void complain(String message);

		void updateUi();
	}

	public IaSystem(Activity activity, IaSystemListener iaSystemController, Handler handler) {
		mActivity = activity;
		mPreferences = new PreferencesManager(mActivity);
		mController = iaSystemController;
		mHandler = handler;
		mSettings = CoreSettings.getInstance(mActivity);
	}

	private boolean isAlreadyPrepared = false;
	/**
	 * Server requests still unanswered; askServer sets it to the number of purchases sent and
	 * onRequestComplete decrements it.
	 */
	private int mCountOfNotConsumedPurchases = 0;
	private synchronized void setCountOfNotConsumedPurchases(int count) {
		mCountOfNotConsumedPurchases = count;
	}
	private synchronized int getCountOfNotConsumedPurchases() {
		return mCountOfNotConsumedPurchases;
	}

	public void prepare() {
		// A second call throws a RuntimeException, so one instance runs setup only once.
		asssert(!isAlreadyPrepared);
		isAlreadyPrepared = true;

		mErrorCode = ERROR_CODE_NOT_READY;
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(onSetupFinListener);
	}
	
	public void topup(String sku){
		asssert(sku == SKU_TOPUP_1 || sku == SKU_TOPUP_3 || sku == SKU_TOPUP_5 || sku == SKU_TOPUP_10);
		// Not ready means setup, inventory or earlier server requests have not finished
		// successfully, so the user is alerted and the wait indicator cleared instead.
		if (mErrorCode == ERROR_CODE_OK) {
			mController.setWait(true);
			try {
				mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, onPurchaseFinListener);
			} catch (Exception e) {
			}
		} else {
			String message = mActivity.getString(R.string.the_appstore_is_not_available_from_sytenia_you_can_t_refill_your_balance_now_sorry_try_again_later);
			mController.setWait(false);
			mController.alert(message);
		}
	}
	
	/**
	 * Needs prepare to have run and destroy not yet, since it calls the helper directly.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void destroy() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	/**
	 * Returns true if the inventory holds at least one of the four top-up SKUs; other SKUs are not
	 * considered.
	 */
	private boolean hasPurchases(Inventory inv) {
		asssert(inv != null);

		String[] skus = { SKU_TOPUP_1, SKU_TOPUP_3, SKU_TOPUP_5, SKU_TOPUP_10 };
		boolean[] purchase = { inv.hasPurchase(skus[0]), inv.hasPurchase(skus[1]), inv.hasPurchase(skus[2]), inv.hasPurchase(skus[3]) };

		for (int i = 0; i < purchase.length; ++i)
			if (purchase[i])
				return true;

		return false;
	}

	/**
	 * Starts one IaRequest per purchase. With two purchases the count becomes 2, so only the
	 * second reply makes the system ready. An empty list starts nothing and leaves the count
	 * unchanged.
	 */
	private void askServer(List<Purchase> purchases) {
		asssert(purchases != null);

		if (purchases.size() > 0) {
			mCountOfNotConsumedPurchases = purchases.size();
			for (Purchase purchase : purchases) {
				new IaRequest(mActivity, this, mHandler, purchase).start();
			}
		}
	}

	/**
	 * Throws a RuntimeException, carrying the message when one is given.
	 */
	private void asssert(boolean condition, String message) {
		if (!condition) {
			throw (message == null) ? new RuntimeException() : new RuntimeException(message);
		}
	}

	private void asssert(boolean condition) {
		asssert(condition, null);
	}

	/**
	 * Copies the list into an array in the same order; a null list throws NullPointerException.
	 */
	private String[] toArray(List<String> skuList) {
		if (skuList == null)
			throw new NullPointerException();

		String[] result = new String[skuList.size()];
		for (int i = 0, size = skuList.size(); i < size; ++i) {
			result[i] = skuList.get(i);
		}

		return result;
	}

	IabHelper.QueryInventoryFinishedListener onInventoryFinListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isSuccess()) {
				if (hasPurchases(inventory)) {
					// Sends every purchase in the inventory, not only top-ups, so the system stays
					// not ready until all of them are answered.
					askServer(inventory.getAllPurchases());
				} else {
					mController.setWait(false);
					mErrorCode = ERROR_CODE_OK;
				}
			} else {
				mController.setWait(false);
				mErrorCode = ERROR_CODE_FAIL_INVENTORIED;
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener onPurchaseFinListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// The single purchase goes through the same server path as purchases found in the
			// inventory.
			if (result.isSuccess()) {
				List<Purchase> onePurchase = new ArrayList<Purchase>();
				onePurchase.add(purchase);
				askServer(onePurchase);
			} else {
				mController.setWait(false);
			}
		}
	};
	
	
	IabHelper.OnConsumeFinishedListener mConsumeFinListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// A failed consume marks the error code, which blocks topup until it is set back to
			// OK.
			if (!result.isSuccess())
			{
				mErrorCode = ERROR_CODE_FAIL_CONSUMED;
			}
		}
	};

	IabHelper.OnIabSetupFinishedListener onSetupFinListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			// Inventory can only be queried once setup has succeeded; the inventory callback
			// decides readiness.
			if (result.isSuccess()) {
				mHelper.queryInventoryAsync(onInventoryFinListener);
			} else {
				mController.setWait(false);
				mErrorCode = ERROR_CODE_FAIL_STARTED;
			}
		}
	};

	@Override
	public void onPreExecute(Storage responseBody) {
		mController.setWait(true);
	}

	@Override
	public synchronized void onRequestComplete(Storage responseBody)
	{
		debug.log(responseBody);
		// Missing keys default to -1, so a reply without req_code matches no case and is ignored.
		int reqCode = responseBody.getInt("req_code", -1);
		int reqError = responseBody.getInt("req_error", -1);
		String sResult = responseBody.getString("TEXT", "");
		// The reply text is split on semicolons: "OK;100" gives two fields and counts as success,
		// while "Error;reason" shows "reason" in the complaint.
		String[] result = sResult.split(";");

		switch (reqCode) {
			case 11: {
				
				if (reqError == 0 && result.length > 1) {
					if (!sResult.contains("Error")) {
						mController.setWait(false);

						String message = mActivity.getString(R.string.account_refilling_complete_now_you_can_do_much_more_calls_with_sytenia);
						mController.alert(message);

						mController.updateUi();
					}
					else
					{
						mController.setWait(false);
						String message = String.format(mActivity.getString(R.string.balance_refilling_error), result[1]);
						mController.complain(message);
					}
					// The purchase is consumed whether the server reported success or an error, so
					// it is not sent again on the next prepare.
					Purchase purchase = responseBody.getObject(IaRequest.KEY_PURCHASE, Purchase.class);
					mHelper.consumeAsync(purchase, mConsumeFinListener);
				} else {
					
					String message = mActivity.getString(R.string.balance_refilling_error_no_answer_from_server);
					mController.setWait(false);
					mController.complain(message);
				}
				// Decremented for every reply with code 11, including replies with no usable
				// answer; when it drops below 1, the wait indicator is cleared and purchases are
				// enabled again.
				int countOfNotConsumedPurchases = getCountOfNotConsumedPurchases() - 1;
				setCountOfNotConsumedPurchases(countOfNotConsumedPurchases);
				if (countOfNotConsumedPurchases < 1)
				{
					mController.setWait(false);
					mErrorCode = ERROR_CODE_OK;
				}
			}
			break;
		}
	}

	@Override
	public void onTextMessage(String message) {
	}

	@Override
	public ICore getSettings() {
		return mSettings;
	}

	@Override
	protected void finalize() throws Throwable {
		// Disposes the helper when the object is collected, in case destroy was never called.
		destroy();
	}
}
