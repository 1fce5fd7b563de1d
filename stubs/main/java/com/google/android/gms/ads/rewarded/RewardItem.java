// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a rewarded ad's reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();
    int getAmount();
}
