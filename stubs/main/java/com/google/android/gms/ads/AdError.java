// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad's error.
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }
    public int getCode() { return mCode; }
    public String getMessage() { return mMessage; }
}
