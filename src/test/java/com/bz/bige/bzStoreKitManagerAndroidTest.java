package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bz.bige.billing.bzStoreKitManagerAndroid;

import java.net.URLDecoder;
import java.security.KeyPair;

import org.junit.Before;
import org.junit.Test;

public class bzStoreKitManagerAndroidTest extends BigeHost {
    private BigeMain main;
    private bzStoreKitManagerAndroid store;
    private KeyPair keys;

    @Before
    public void startMain() throws Exception {
        main = start();
        store = main.getStoreKitManager();
        keys = keyPair();
    }

    @Test
    public void initNeedsAPublicKeyThenConsumesOwnedRestorableItems() throws Exception {
        // initStoreKit refuses this placeholder key and throws, before anything is consumed.
        bzStoreKitManagerAndroid.setPublicyKey("CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE");
        assertThrows(RuntimeException.class, store::initStoreKit);

        // addOwned signs the purchase data with the payWith key, so the key has to be set before
        // either item is added.
        play.payWith(keys.getPrivate());
        play.addOwned("gem", "");
        play.addOwned("sword", "");
        // Only "gem" is listed as available, so init consumes it and leaves "sword" owned.
        store.addAvaiableSku("gem");
        assertFalse(store.isCanUseStore());
        initStore(store, keys);
        assertTrue(store.isCanUseStore());
        assertFalse(play.owns("gem"));
        assertTrue(play.owns("sword"));
    }

    @Test
    public void paidPurchaseIsConsumedAndItsReceiptRefusedByTheServer() throws Exception {
        // The server answers the receipt post with status 200 and the body "no".
        LocalHttpServer server = new LocalHttpServer().answer("/receipt", 200, "no");
        store.receiptCheckURL = server.url("/receipt");
        initStore(store, keys);
        play.payWith(keys.getPrivate());
        store.requestPurchase("gem");
        play.finishPurchaseScreen(main);
        idle();
        server.stop();

        // The purchase is consumed even though the server refused its receipt.
        assertFalse(play.owns("gem"));
        String body = server.lastBody;
        // The post carries the receipt, its signature, a numeric c, an empty user_id, the root's
        // UUID, "en" and sb=false, in that order.
        assertTrue(body, body.matches("receipt=[^&]+&sig=[^&]+&c=\\d+&user_id=&uuid="
                + main.getOesRoot().getUUID() + "&lang=en&sb=false"));
        assertTrue(URLDecoder.decode(body, "UTF-8").contains("\"productId\":\"gem\""));
        // The server's "no" is passed on in the message, with error code -1818.
        assertEquals("nativeOnPurchaseError[gem, 1, fail receip=no, , -1818, 0]", lastCall());
    }

    @Test
    public void purchasesWithAWrongSignatureOrPayloadAreNotConsumed() throws Exception {
        play.payWith(keys.getPrivate());
        // A newly made key pair does not match the signing key, so verification fails with -1003
        // and "gem" stays owned.
        initStore(store, keyPair());
        store.requestPurchase("gem");
        play.finishPurchaseScreen(main);
        idle();
        assertTrue(play.owns("gem"));
        assertEquals("nativeOnPurchaseError[gem, 1, r:Signature verification failed for sku gem, , -1003, 0]", lastCall());

        initStore(store, keys);
        store.requestPurchase("shield");
        // A second request while the screen is open changes the payload it expects.
        store.requestPurchase("shield");
        play.finishPurchaseScreen(main);
        idle();
        // The mismatched purchase stays owned, and the native error call still carries the text
        // "Success" with code 0.
        assertTrue(play.owns("shield"));
        assertEquals("nativeOnPurchaseError[shield, 1, r:Success, , 0, 0]", lastCall());
    }
}
