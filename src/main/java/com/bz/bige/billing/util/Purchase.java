/*
 * Keeps the raw JSON and its signature for verification, and reads four fields out of the JSON
 * once, in the constructor. optString and optLong give an empty string and 0 for missing fields,
 * so only JSON that cannot be parsed throws.
 */
package com.bz.bige.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play reports it: the purchase data JSON and its signature.
 */
public class Purchase {
    private String mOriginalJson;
    private String mSignature;
    private String mSku;
    private long mPurchaseTime;
    private String mDeveloperPayload;
    private String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        // This token is what IabHelper.consumeAsync sends when consuming the purchase.
        mToken = o.optString("purchaseToken");
    }
    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
