package com.bz.bige;

/**
 * The engine's native core. Each call reaches the core's library; the callers run them on the GL
 * thread where the core needs it.
 */
public class bigeJNI {
    static {
        System.loadLibrary("bige");
    }

    public static native void nativeOnSurfaceChanged(int width, int height);
    public static native void nativeOnDrawFrame();

    public static native void nativeOnMessageBoxOk(int id);
    public static native void nativeOnMessageBoxCancel(int id);

    public static native void nativeOnPurchaseStateChange(int state, String itemId, int quantity);
    public static native void nativeOnPurchaseError(String itemId, int quantity, String msg, String receipt, int errorCode, int errorCode2);

    public static native void nativeOnVideoCompleted(String placementId, boolean isSkipped);
    public static native void nativeOnAdmobVideoCompleted(String rewardType, int rewardAmount);
    public static native void nativeOnAdmobVideoClosed();
}
