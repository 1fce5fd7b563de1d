/*
 * Only one operation runs at a time. flagStartAsync records its name in mAsyncOperation and throws
 * if a name is already there, and flagEndAsync clears it. Inventory and consume calls go straight
 * to the bound service and report before they return, so startSetup's connection must have set
 * mService first. A purchase stays marked from launchPurchaseFlow until handleActivityResult sees
 * the matching request code, so the activity must forward its results here.
 */
package com.bz.bige.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of Google Play's in-app billing service, version 3. It binds the service, checks that
 * in-app items are supported, queries the owned purchases, starts the purchase screen and reads
 * its result, verifies each purchase's signature with the app's public key, and consumes
 * purchases. Each listener gets an IabResult, whose response 0 is success.
 */
public class IabHelper {
    /**
     * Codes from zero up are the billing service's own responses; the negative codes mark failures
     * that happen on this side of the call.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Sent with every service call as the billing API version.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * These keys name the entries of the bundles and intents the service returns.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an operation starts while a purchase screen or another operation is open. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private Context mContext;
    private String mSignatureBase64;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Name of the operation in progress, or null when none is; it also fills the busy exception's
     * message.
     */
    private String mAsyncOperation;
    /**
     * The request code of the open purchase screen, compared in handleActivityResult.
     */
    private int mRequestCode;
    /**
     * Set only while a purchase screen is open, and cleared before its listener is told.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so binding and unbinding use the same context whichever
        // activity built the helper.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /** Binds the billing service; the listener hears once it is bound and support is checked. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, mService stays null until the service connects again.
                mService = null;
            }
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks whether in-app items are supported; a remote failure becomes -1001, and
                    // the listener hears whatever code results.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing is not supported."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails no connection callback will come, so the listener is told at once
        // with code 3. The connection is dropped so disposeWhenFinished will not unbind it.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds the service. */
    public void disposeWhenFinished() {
        // Unbinds only when binding succeeded.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Reads the owned in-app purchases; those whose signature fails are left out. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any state changes when another operation is still marked.
        flagStartAsync("refresh inventory");
        Inventory inv = new Inventory();
        IabResult result;
        try {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            result = new IabResult(response, "Inventory refresh: " + response);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // The two lists are paired by index. A purchase whose signature fails is skipped
                // without changing the success result. A JSONException ends the loop, keeps the
                // purchases added so far and reports -1002.
                for (int i = 0; i < data.size(); i++) {
                    if (verifyPurchase(data.get(i), signatures.get(i))) {
                        inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                    }
                }
            }
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        // The mark is cleared before the listener runs, so the listener can start the next
        // operation, such as a consume.
        flagEndAsync();
        listener.onQueryInventoryFinished(result, inv);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        IabResult result;
        try {
            // The purchase is consumed by its token, and the service's response code is passed on
            // as is.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            result = new IabResult(response, "Consume of sku " + purchase.getSku() + ": " + response);
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
        flagEndAsync();
        listener.onConsumeFinished(purchase, result);
    }

    /**
     * Starts the purchase screen for the SKU, with extraData as the developer payload. Its result
     * comes back through handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // extraData travels to the service as the developer payload and comes back in the
            // purchase JSON.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // On success the request code and listener are saved before the screen starts. The
            // early return leaves the operation marked until handleActivityResult ends it.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item: " + response);
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        // On any failure the listener and the mark are cleared so another operation can start, and
        // the listener gets a null purchase.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /** Returns false when the result is not the purchase screen's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is claimed only when its code matches the saved one and a purchase is pending.
        // For example, code 1 against a pending 10001 returns false, and so does a second delivery
        // of 10001.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and the mark cleared before the callback, so the callback may
        // start a new purchase.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // Missing data or a missing code counts as 0. The resultCode check comes first, so a
        // cancelled screen reports -1005 even when it also carries an error code.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item: " + response);
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            try {
                // The purchase is parsed before the check so a failure can name its SKU; the
                // listener gets that purchase even when verification fails.
                purchase = new Purchase(purchaseData, dataSignature);
                if (verifyPurchase(purchaseData, dataSignature)) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } else {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Checks the purchase data's SHA1withRSA signature against the base64 X.509 public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded on every call. Any exception here, such as a bad key or bad
            // base64, counts as a failed check and is logged as an error.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
        } catch (Exception e) {
            Log.e(mDebugTag, "Signature check: " + e);
        }
        // The signed data is logged only when debug logging is on.
        if (mDebugLog) {
            Log.d(mDebugTag, "Purchase signature verification failed: " + signedData);
        }
        return false;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            // For example: Can't start consume while launchPurchaseFlow is in progress.
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
    }
}
