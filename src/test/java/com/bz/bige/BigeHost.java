/*
 * Before each test, the recorded native calls and GL doubles are cleared and a fresh
 * billing-service double is registered for every bindService of the application. The static
 * helpers start BigeMain and drain the main looper. They also read back the recorded native calls
 * and make an RSA key pair whose public half is given to the store manager.
 */
package com.bz.bige;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.stubs.BigeTestRunner;
import com.bz.bige.stubs.InAppBillingServiceStandIn;
import com.bz.bige.stubs.ShadowBigeJNI;
import com.bz.bige.stubs.ShadowGLImpl;
import com.bz.bige.stubs.ShadowGLUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests: fresh stand-ins, Play's billing service registered, BigeMain
 * started, the main looper run.
 */
@RunWith(BigeTestRunner.class)
public abstract class BigeHost {
    InAppBillingServiceStandIn play = new InAppBillingServiceStandIn();

    @Before
    public void resetStandIns() {
        ShadowBigeJNI.reset();
        ShadowGLImpl.reset();
        ShadowGLUtils.reset();
        // Every bind gets this double as its binder, with a null component name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, play);
    }

    static BigeMain start() {
        // setup() runs the activity through create, start and resume. The idle that follows runs
        // the work those steps posted, such as the surface and frame calls.
        BigeMain main = Robolectric.buildActivity(BigeMain.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> calls() {
        return ShadowBigeJNI.calls;
    }

    static String lastCall() {
        // Fails with an exception when no native call has been recorded.
        return calls().get(calls().size() - 1);
    }

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** Sets up the store kit manager with the public half of the keys, as the engine would. */
    static void initStore(bzStoreKitManagerAndroid store, KeyPair keys) {
        // The public key goes in as base64 of its X.509 encoding, which is the form
        // IabHelper.verifyPurchase decodes.
        bzStoreKitManagerAndroid.setPublicyKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        store.initStoreKit();
        idle();
    }
}
