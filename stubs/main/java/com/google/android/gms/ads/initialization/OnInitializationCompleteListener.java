// Stand-in for the Google Mobile Ads SDK, which no registry here serves: hears that initialization completed.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
