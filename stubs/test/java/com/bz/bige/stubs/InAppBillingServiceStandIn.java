// Stand-in for Google Play's in-app billing service (version 3), registered by the host with
// Robolectric. It keeps the owned purchases and answers setup, queries, buy intents and consumes
// from them. Its purchase screen answers unpaid (a cancel) unless a test's own call to payWith
// gives it a key to sign purchase data with.
package com.bz.bige.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {
    static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // token -> sku, data, signature
    private PrivateKey signer;

    /** A test's own call: the purchase screen answers paid, signing with this key. */
    public void payWith(PrivateKey key) {
        signer = key;
    }

    /** Records a paid purchase of the SKU, signed with the payWith key, as owned. */
    public String[] addOwned(String sku, String developerPayload) throws Exception {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(signer);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        String[] purchase = {sku, data, Base64.getEncoder().encodeToString(s.sign())};
        owned.put(token, purchase);
        return purchase;
    }

    public boolean owns(String sku) {
        for (String[] p : owned.values()) {
            if (p[0].equals(sku)) return true;
        }
        return false;
    }

    /** The purchase screen that the activity last started gives its result back to the activity. */
    public void finishPurchaseScreen(Activity activity) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Intent result = new Intent();
        if (signer == null) {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
            shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, result);
            return;
        }
        String[] purchase = addOwned(buy.getStringExtra("sku"), buy.getStringExtra("developerPayload"));
        result.putExtra("RESPONSE_CODE", OK);
        result.putExtra("INAPP_PURCHASE_DATA", purchase[1]);
        result.putExtra("INAPP_DATA_SIGNATURE", purchase[2]);
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (String[] p : owned.values()) {
            skus.add(p[0]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
