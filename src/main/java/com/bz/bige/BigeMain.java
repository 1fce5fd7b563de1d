/*
 * Builds the GL view first and makes it the content, then creates the device, billing and ad
 * helpers around it. The lifecycle callbacks forward start, resume, pause, stop and destroy to the
 * helpers that take them. Activity results go to the billing manager first. The getters return the
 * instances built in onCreate and are null before it runs.
 */
package com.bz.bige;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.unity3d.ads.UnityAds;

/**
 * The engine's activity. It shows the GL view and holds the helpers that the native core calls.
 */
public class BigeMain extends Activity {
    private bigeGLSurfaceView mGLView;
    private bzOesRoot mOesRoot;
    private bzStoreKitManagerAndroid mStoreKitManager;
    private bzAdmobManager mAdmobManager;
    private bzUnityAdManager mUnityAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLView = new bigeGLSurfaceView(this);
        setContentView(mGLView);

        // Each helper is handed the view created above, so the view must exist before any of them
        // is built.
        mOesRoot = new bzOesRoot(this, mGLView);
        mStoreKitManager = new bzStoreKitManagerAndroid(this, mGLView);
        mAdmobManager = new bzAdmobManager(this, mGLView,
                getString(R.string.admob_app_id), getString(R.string.admob_ad_unit_id));
        mUnityAdManager = new bzUnityAdManager(this);
        // The Unity manager is passed as the Unity Ads listener, so its callbacks, such as
        // onUnityAdsFinish, report ad events.
        UnityAds.initialize(this, getString(R.string.unity_game_id), mUnityAdManager);
    }

    public bzOesRoot getOesRoot() {
        return mOesRoot;
    }
    public bzStoreKitManagerAndroid getStoreKitManager() {
        return mStoreKitManager;
    }
    public bzAdmobManager getAdmobManager() {
        return mAdmobManager;
    }
    public bzUnityAdManager getUnityAdManager() {
        return mUnityAdManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStoreKitManager.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A GLSurfaceView must be paused and resumed with its activity so its render thread stops
        // and restarts with it.
        mGLView.onResume();
        mStoreKitManager.onResume();
        mAdmobManager.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        mAdmobManager.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        mStoreKitManager.onStop();
    }
    @Override
    protected void onDestroy() {
        mStoreKitManager.onDestroy();
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store manager returns true only for the purchase screen's result; any other result
        // falls through to the default handling.
        if (!mStoreKitManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
