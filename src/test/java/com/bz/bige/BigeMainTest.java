/*
 * Checks what BigeMain's start produces: the GL view placed in the content, the engine getting the
 * surface size and one frame, and each helper created. It also checks that an unpaid purchase
 * screen's result travels back through the activity to the native error call.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;

public class BigeMainTest extends BigeHost {
    @Test
    public void startsTheGLViewAndHandsOnItsManagers() {
        BigeMain main = start();

        ViewGroup content = main.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof bigeGLSurfaceView);
        assertSame(main, bigeGLSurfaceView.mContext);
        // The exact list shows that no other native call is made during start.
        assertEquals(Arrays.asList("nativeOnSurfaceChanged[" + content.getWidth() + ", " + content.getHeight() + "]",
                "nativeOnDrawFrame[]"), calls());
        assertNotNull(main.getOesRoot());
        assertNotNull(main.getStoreKitManager());
        assertNotNull(main.getAdmobManager());
        assertNotNull(main.getUnityAdManager());
    }

    /** The unpaid purchase screen's result comes back through BigeMain.onActivityResult. */
    @Test
    public void activityResultReachesTheStoreKitManager() throws Exception {
        BigeMain main = start();
        initStore(main.getStoreKitManager(), keyPair());
        main.getStoreKitManager().requestPurchase("gem");
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertTrue(buy.getStringExtra("developerPayload").startsWith("gem;"));
        // 10001 is the request code the store manager uses for the purchase screen.
        assertEquals(10001, shadowOf(main).getLastIntentSenderRequest().requestCode);

        // The double closes the screen without a purchase. That yields IabHelper's -1005 and "User
        // canceled." in the error call, with a quantity of 1.
        play.finishPurchaseScreen(main);
        idle();
        assertEquals("nativeOnPurchaseError[gem, 1, r:User canceled., , -1005, 0]", lastCall());
        // A request code that is not the purchase's is not claimed.
        assertFalse(main.getStoreKitManager().onActivityResult(1, Activity.RESULT_OK, new Intent()));
    }
}
