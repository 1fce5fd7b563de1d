/*
 * Shows Unity Ads when one is ready, and reports each finished ad to native code as completed or
 * skipped.
 */
package com.bz.bige;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class bzUnityAdManager implements IUnityAdsListener
{
    BigeMain 		mAppMain;
	private boolean _isSkipped = false;
	private String _rewardItemKey;
	
	public bzUnityAdManager(BigeMain appMain) {
		mAppMain = appMain;
	    UnityAds.setDebugMode(false);
	}

	boolean isCanShowAd() {
		return UnityAds.isReady();
	}
	void showAd() {
	    if (UnityAds.isReady()) {
	    	UnityAds.show(mAppMain);
	    }
	}

	

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		// Every finish state other than COMPLETED, error included, is reported to native code as
		// skipped, together with the placement id.
		_isSkipped = true;
		if (finishState == UnityAds.FinishState.COMPLETED) {
			_isSkipped = false;
		}
	    _rewardItemKey = placementId;

		bigeJNI.nativeOnVideoCompleted(placementId,_isSkipped);
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		
	}

	@Override
	public void onUnityAdsStart(String placementId) {
	}
}
