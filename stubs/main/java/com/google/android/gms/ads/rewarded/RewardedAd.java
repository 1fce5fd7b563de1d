// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain rewarded-ad
// network. A load answers on the main looper, loaded for an ad unit id and failed for an empty
// one; show shows the ad, grants this network's reward and dismisses the ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    static final String REWARD_TYPE = "coins";
    static final int REWARD_AMOUNT = 10;
    private FullScreenContentCallback mCallback = new FullScreenContentCallback() {};

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
                } else {
                    callback.onAdLoaded(new RewardedAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        mCallback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem() {
            public String getType() { return REWARD_TYPE; }
            public int getAmount() { return REWARD_AMOUNT; }
        });
        mCallback.onAdDismissedFullScreenContent();
    }
}
