// Stand-in for the engine's native core: skips loading its library and records each native call
// with its arguments, in order, as "name[arg, ...]".
package com.bz.bige.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.bz.bige.bigeJNI", isInAndroidSdk = false)
public class ShadowBigeJNI {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    public static void reset() {
        calls.clear();
    }

    /**
     * Robolectric runs this in place of the class's static initializer, so nothing from it runs in
     * tests.
     */
    @Implementation protected static void __staticInitializer__() {}

    @Implementation protected static void nativeOnSurfaceChanged(int width, int height) { record("nativeOnSurfaceChanged", width, height); }
    @Implementation protected static void nativeOnDrawFrame() { record("nativeOnDrawFrame"); }
    @Implementation protected static void nativeOnMessageBoxOk(int id) { record("nativeOnMessageBoxOk", id); }
    @Implementation protected static void nativeOnMessageBoxCancel(int id) { record("nativeOnMessageBoxCancel", id); }
    @Implementation protected static void nativeOnPurchaseStateChange(int state, String itemId, int quantity) { record("nativeOnPurchaseStateChange", state, itemId, quantity); }
    @Implementation protected static void nativeOnPurchaseError(String itemId, int quantity, String msg, String receipt, int errorCode, int errorCode2) { record("nativeOnPurchaseError", itemId, quantity, msg, receipt, errorCode, errorCode2); }
    @Implementation protected static void nativeOnVideoCompleted(String placementId, boolean isSkipped) { record("nativeOnVideoCompleted", placementId, isSkipped); }
    @Implementation protected static void nativeOnAdmobVideoCompleted(String rewardType, int rewardAmount) { record("nativeOnAdmobVideoCompleted", rewardType, rewardAmount); }
    @Implementation protected static void nativeOnAdmobVideoClosed() { record("nativeOnAdmobVideoClosed"); }
}
