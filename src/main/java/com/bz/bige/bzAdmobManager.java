package com.bz.bige;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;

/**
 * Loads and shows rewarded ads on the UI thread. Two maps keyed by ad unit id hold the loaded ad
 * object and a loaded flag.
 */
public class bzAdmobManager {
    static final String TAG = "bzAdmobManager";
    private GLSurfaceView mGLview;
    private BigeMain mAppMain;
    private String mAdmobAppId;
    private String mAdmobAdUnitId;
    private HashMap<String, RewardedAd> mapRewardedAd = new HashMap<String, RewardedAd>();
    private HashMap<String, Boolean> mapIsLoadedAd = new HashMap<String, Boolean>();

    public void onResume()
    {
    }
    public void onPause()
    {
    }
    private void setRewardedAd(String key, RewardedAd rewardedAd) {
        mapRewardedAd.put( key, rewardedAd );
    }

    private RewardedAd getRewardedAd(String key) {
        return mapRewardedAd.get( key );
    }

    /**
     * An ad unit that has never been loaded reads as false. The null check avoids unboxing a
     * missing Boolean.
     */
    private boolean getRewardedAdIsLoaded( String key ) {
        if( mapIsLoadedAd.get( key ) == null )
            return false;
        return mapIsLoadedAd.get( key );
    }

    private void setRewardedAdIsLoaded( String key, boolean isloaded ) {
        mapIsLoadedAd.put( key, isloaded );
    }

    public bzAdmobManager(BigeMain appMain, GLSurfaceView view, String admobAppId, String admobAdUnitId) {
        mAppMain = appMain;
        mGLview = view;
        mAdmobAppId = admobAppId;
        mAdmobAdUnitId = admobAdUnitId;

        // Initialization runs asynchronously and its callback does nothing, so a load can be
        // requested before it finishes.
        MobileAds.initialize(mAppMain, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * These fields keep the latest call's arguments. The UI-thread runnable and the load callbacks
     * use the call's own arguments, so each result is stored under the unit that was requested.
     */
    boolean _forceReload = false;
    private String _adUnitId;
    private void loadRewardedVideoAd(boolean forceReload, String adUnitId) {
        _forceReload = forceReload;
        _adUnitId = adUnitId;
        mAppMain.runOnUiThread(new Runnable() {
            public void run() {
                // Without a forced reload, an existing ad object for this unit is kept and no new
                // request is sent.
                if( forceReload == false )
                {
                    // RewardedAd 객체가 있으면 이전에 불러왔던 것으로 다시 불러오지 않도록 한다.
                    // RewardedAd 객체가 1개만 있도록 하기위해 끝나고 나서는 null다시 할당해주어야 함.
                    RewardedAd ra = getRewardedAd( adUnitId );
                    if( ra != null )
                        return;
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load( mAppMain, adUnitId, adRequest, new RewardedAdLoadCallback()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        // Handle the error.
                        Log.d(TAG, loadAdError.getMessage());
                        // On failure both the object and the flag are cleared, so
                        // isCanShowAdmobAds returns false for this unit.
                        setRewardedAd( adUnitId, null );
                        setRewardedAdIsLoaded(adUnitId, false);
                    }

                    @Override
                    public void onAdLoaded( RewardedAd rewardedAd )
                    {
                        setRewardedAd( adUnitId, rewardedAd );
                        setRewardedAdIsLoaded(adUnitId, true);
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError)
                            {
                            }

                            // On dismiss the ad object and the loaded flag of the unit it was loaded
                            // for are cleared, so the next non-forced load fetches a fresh one.
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                // Called when ad is dismissed.
                                Log.d( TAG, "Ad was dismissed." );
                                // RewardedAd 객체의 reference 끊음. 새 객체로 loading해야한다.
                                setRewardedAd( adUnitId, null );
                                setRewardedAdIsLoaded( adUnitId, false );
                                bigeJNI.nativeOnAdmobVideoClosed();
                            }
                        } );
                    }
                } );
            }
        } );
    }

    /**
     * This reads only the flag, which the load callbacks set and a dismiss clears.
     */
    boolean isCanShowAdmobAds( String adUnitId ) {
        return getRewardedAdIsLoaded( adUnitId );
    }

    String _adUnitId_show;
    void showAdmobAds( String adUnitId ) {
        _adUnitId_show = adUnitId;
        mAppMain.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                RewardedAd ra = getRewardedAd( adUnitId );
                // With no ad object for this unit nothing is shown and no native callback fires.
                if( ra == null )
                    return;
                ra.show(mAppMain, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem)
                    {
                        // The reward type and amount go to native exactly as the ad network
                        // reports them.
                        // RewardItem안에서 reward amount, reward type만 줄 수 있다. 약속에 따라 처리한다.
                        bigeJNI.nativeOnAdmobVideoCompleted( rewardItem.getType(), rewardItem.getAmount() );
                    }
                } );
            }
        } );
    }

    /**
     * 광고를 로딩한다.
     * @param prepare = true면 이미 불러온 광고가 있어도 다시 로딩한다.
     */
    void admobLoadRequest( boolean prepare, String adUnitId )
    {
        // prepare is passed through as forceReload.
        loadRewardedVideoAd( prepare, adUnitId );
    }
}
