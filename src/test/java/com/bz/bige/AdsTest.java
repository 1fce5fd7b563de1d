/*
 * Drives the AdMob and Unity ad managers through a started BigeMain, using BigeHost's doubles. The
 * tests check when an ad can be shown, which native calls a show makes, and how Unity's finish
 * states are reported.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.ads.UnityAds;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends BigeHost {
    @Test
    public void admobLoadsOnceShowsRewardsAndDropsTheAdOnClose() {
        BigeMain main = start();
        bzAdmobManager admob = main.getAdmobManager();
        String unit = main.getString(R.string.admob_ad_unit_id);
        // The load is posted to the main looper, so the ad cannot be shown until the looper runs.
        admob.admobLoadRequest(false, unit);
        assertFalse(admob.isCanShowAdmobAds(unit));
        idle();
        assertTrue(admob.isCanShowAdmobAds(unit));

        // While an ad is held, a plain request posts nothing; only the forced one below queues a
        // new load.
        admob.admobLoadRequest(false, unit);
        assertTrue("no new load while an ad is held", shadowOf(Looper.getMainLooper()).isIdle());
        admob.admobLoadRequest(true, unit);
        assertFalse("a forced load is sent", shadowOf(Looper.getMainLooper()).isIdle());
        idle();

        int before = calls().size();
        // One show reports the reward, then the close. The close drops the ad, so the second show
        // adds no calls and the count stays at before plus 2.
        admob.showAdmobAds(unit);
        assertEquals(Arrays.asList("nativeOnAdmobVideoCompleted[coins, 10]", "nativeOnAdmobVideoClosed[]"),
                calls().subList(before, calls().size()));
        admob.showAdmobAds(unit);
        assertEquals(before + 2, calls().size());
    }

    @Test
    public void admobFailedLoadCannotShowAndLeavesOtherUnitsLoaded() {
        BigeMain main = start();
        bzAdmobManager admob = main.getAdmobManager();
        String unit = main.getString(R.string.admob_ad_unit_id);
        admob.admobLoadRequest(false, unit);
        // Loading under the empty unit fails, and that failure leaves the real unit's ad loaded.
        admob.admobLoadRequest(false, "");
        idle();
        assertFalse(admob.isCanShowAdmobAds(""));
        assertTrue(admob.isCanShowAdmobAds(unit));
    }

    @Test
    public void unityAdsReportTheFinishState() {
        // The activity is only created and the looper has not run, so no ad is ready and showAd
        // reports nothing.
        bzUnityAdManager unity = Robolectric.buildActivity(BigeMain.class).create().get().getUnityAdManager();
        assertFalse(unity.isCanShowAd());
        int before = calls().size();
        unity.showAd();
        assertEquals(before, calls().size());

        idle();
        assertTrue(unity.isCanShowAd());
        unity.showAd();
        assertEquals("nativeOnVideoCompleted[rewardedVideo, false]", lastCall());
        // Calling the listener directly with SKIPPED reports isSkipped as true.
        unity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        assertEquals("nativeOnVideoCompleted[rewardedVideo, true]", lastCall());
    }
}
