package com.sytenia.ia;

/**
 * Stand-in for the in-app billing helper's purchase: the store's receipt (JSON) and its signature.
 */
public class Purchase {
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
