// Stand-in for the Unity Ads SDK, which no registry here serves: a plain ad network with one
// placement. initialize keeps the listener and makes the SDK ready on the main looper; show plays
// the ad to its end through the listener.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }
    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    static final String PLACEMENT_ID = "rewardedVideo";
    private static IUnityAdsListener sListener;
    private static boolean sReady;

    public static void setDebugMode(boolean debugMode) {
    }

    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener listener) {
        sListener = listener;
        sReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                sReady = true;
                listener.onUnityAdsReady(PLACEMENT_ID);
            }
        });
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void show(Activity activity) {
        if (!sReady) {
            return;
        }
        sListener.onUnityAdsStart(PLACEMENT_ID);
        sListener.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
    }
}
