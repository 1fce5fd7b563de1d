package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * Base class for a store integration. It holds the app and GL view for subclasses and keeps an
 * initialization flag that starts true and changes only through setInitedStoreKit. Subclasses
 * supply the lifecycle hooks, setup, the availability check and purchase requests.
 */
public abstract class bzStoreKitManager {
    public String receiptCheckURL = "";

    protected BigeMain mAppMain = null;
    protected GLSurfaceView mGLview = null;

    /**
     * isInitedStoreKit returns true until some caller sets this to false.
     */
    private boolean mIsInitedStorekit = true;

    public bzStoreKitManager(BigeMain appMain, GLSurfaceView view) {
        mAppMain = appMain;
        mGLview = view;

    }

    public boolean isInitedStoreKit()
    {
        return mIsInitedStorekit;
    }

    public void setInitedStoreKit(boolean inited)
    {
        mIsInitedStorekit = inited;
    }

    public abstract void onStart();

    public abstract void onDestroy();

    public abstract void onStop();

    public void onResume()
    {
    }

    public void startStoreKit()
    {

    }

    public abstract void initStoreKit();

    public abstract boolean isCanUseStore();

    public abstract boolean requestPurchase(String requestProductId);

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
