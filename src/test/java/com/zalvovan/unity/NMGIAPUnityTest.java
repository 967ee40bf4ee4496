/*
 * Drives each nmg_iap_ bridge call against the IAP created as store "GP" before every test, then
 * reads what the bridge sent to Unity through TestPlatform.nmgMessages(). The message helper
 * checks how many messages were sent, then the handler number and result code of the newest one,
 * so each test asserts the whole message sequence in order. The catalogue calls are expected to
 * succeed, while consumeItems, purchase and replaceSubscription are expected to answer NOT_PAID.
 * The promo test needs a launched activity for its broadcasts and the main looper to deliver them.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestPlatform;

/** The nmg_iap_ calls over the billing stand-in, where nothing is paid; each test starts on its "GP" store. */
@RunWith(RobolectricTestRunner.class)
public class NMGIAPUnityTest {
    /**
     * These are the result codes the bridge reports when a request comes before a store exists and
     * when a request needs payment; the tests compare the bridge's numbers against them.
     */
    private static final int NOT_INITIALISED = 6;
    private static final int NOT_PAID = 7;

    @Before
    public void createStore() {
        // Every test starts from a created "GP" store, and the test fails here if creation fails;
        // later calls such as skuList read this store.
        assertTrue(IAP.createIAP("GP"));
    }

    /** The last of the count messages Unity heard, checked for its handler number and result code. */
    static JSONObject message(int count, int handlerNum, int code) throws JSONException {
        List<JSONObject> messages = TestPlatform.nmgMessages();
        // The size is compared first, with the list as the failure text, so a missing or extra
        // message shows what was actually sent; count is 1-based, so count 3 checks index 2.
        assertEquals(messages.toString(), count, messages.size());
        JSONObject message = messages.get(count - 1);
        assertEquals(handlerNum, message.getInt("handlerNum"));
        assertEquals(code, message.getJSONObject("result").getInt("code"));
        return message;
    }

    /** A store the catalogue lacks fails as an empty name does, and leaves requests uninitialised. */
    @Test
    public void createIAPReportsSuccessAndFailure() throws JSONException {
        assertTrue(NMGIAPUnity.nmg_iap_createIAP("GP", 1));
        assertEquals("Success", message(1, 1, 0).getJSONObject("result").getString("message"));
        // An empty store name fails with code 1, and the second message now carries handler 2.
        assertFalse(NMGIAPUnity.nmg_iap_createIAP("", 2));
        assertEquals("Initialize Fail.", message(2, 2, 1).getJSONObject("result").getString("message"));
        // The unknown "XX" store fails the same way, adding a third message with handler 2 and
        // code 1.
        assertFalse(NMGIAPUnity.nmg_iap_createIAP("XX", 2));
        message(3, 2, 1);
        // skuList still returns 0 after the failed creation; the failure arrives only in the
        // message, with NOT_INITIALISED and skuList set to JSON null.
        assertEquals(0, NMGIAPUnity.nmg_iap_skuList("XX", 3));
        assertTrue(message(4, 3, NOT_INITIALISED).isNull("skuList"));
    }

    @Test
    public void skuListSendsTheStoresProducts() throws JSONException {
        assertEquals(0, NMGIAPUnity.nmg_iap_skuList("GP", 3));
        // The "GP" catalogue holds three products; index 1 is the second one, checked field by
        // field under the upper-case keys skuList uses.
        JSONArray skus = message(1, 3, 0).getJSONArray("skuList");
        assertEquals(3, skus.length());
        JSONObject sku = skus.getJSONObject(1);
        assertEquals("1002", sku.getString("PRODUCT_NO"));
        assertEquals("gp_gems_330", sku.getString("STORE_PRODUCT_NO"));
        // A delta of 0 demands exactly the double 4.99 as parsed from the message.
        assertEquals(4.99, sku.getDouble("AMOUNT"), 0);
        assertEquals("USD", sku.getString("CURRENCY_CD"));
        assertEquals("330 Gems", sku.getString("PRODUCT_NAME"));
        assertEquals(10, sku.getInt("DISCOUNT_RATE"));
    }

    @Test
    public void getRemainTransactionsSendsNoPurchases() throws JSONException {
        assertEquals(0, NMGIAPUnity.nmg_iap_getRemainTransactions(4));
        // No purchase was made, so the purchases array is present but empty rather than missing.
        assertEquals(0, message(1, 4, 0).getJSONArray("purchases").length());
    }

    @Test
    public void consumeItemsFailsAsNotPaid() throws JSONException {
        // The call itself returns 0; the NOT_PAID outcome comes only through handler 5's message.
        assertEquals(0, NMGIAPUnity.nmg_iap_consumeItems(true, "{}", 5));
        message(1, 5, NOT_PAID);
    }

    @Test
    public void antiFraudPasses() throws JSONException {
        assertEquals(0, NMGIAPUnity.nmg_iap_antiFraud("GP", 6));
        message(1, 6, 0);
    }

    @Test
    public void purchaseFailsAsNotPaidWithoutPurchase() throws JSONException {
        assertEquals(0, NMGIAPUnity.nmg_iap_purchase("{}", 7));
        // The failure message leaves out the purchase key entirely.
        assertFalse(message(1, 7, NOT_PAID).has("purchase"));
    }

    /** Only the named products the store has are listed, in the catalogue's order. */
    @Test
    public void skuListCustomAnswersJsonAndIgnoresOtherText() throws JSONException {
        // Text that is not JSON gets no message at all, not even a failure, so the list stays
        // empty.
        NMGIAPUnity.nmg_iap_skuListCustom("not json", 8);
        assertTrue(TestPlatform.nmgMessages().isEmpty());
        // os_gems_60 is not among the "GP" products and is dropped; the other two come back in
        // catalogue order, gp_gems_60 before gp_pass_30, not in request order.
        NMGIAPUnity.nmg_iap_skuListCustom("{\"storeType\":\"GP\",\"productIds\":[\"gp_pass_30\",\"os_gems_60\",\"gp_gems_60\"]}", 9);
        JSONArray skus = message(1, 9, 0).getJSONArray("skuList");
        assertEquals(2, skus.length());
        assertEquals("gp_gems_60", skus.getJSONObject(0).getString("productId"));
        assertEquals("30-day pass", skus.getJSONObject(1).getString("dispName"));
    }

    @Test
    public void replaceSubscriptionAnswersItsHandlerAsNotPaid() throws JSONException {
        // replaceSubscription answers on the handler it was given, 10, with NOT_PAID and no
        // purchase.
        assertEquals(0, NMGIAPUnity.nmg_iap_replaceSubscription("old", "new", 10));
        assertFalse(message(1, 10, NOT_PAID).has("purchase"));
    }

    /** A broadcast carries only the promo handler number; after unregistering none reaches Unity. */
    @Test
    public void promoBroadcastReachesThePromoHandlerUntilUnregistered() throws JSONException {
        // broadcast() sends through UnityPlayer.currentActivity, so an activity is launched first.
        TestPlatform.launch();
        // 11 is the handler for later promo broadcasts, and 12 is the handler that hears the
        // registration result.
        assertTrue(NMGIAPUnity.nmg_iap_registerGooglePromoListener(11, 12));
        message(1, 12, 0);
        broadcast();
        // The broadcast is delivered asynchronously, so the test polls until a second message
        // appears instead of checking at once.
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return TestPlatform.nmgMessages().size() == 2;
            }
        }));
        JSONObject promo = TestPlatform.nmgMessages().get(1);
        assertEquals(11, promo.getInt("handlerNum"));
        // The promo message carries the promo handler number and no result object.
        assertFalse(promo.has("result"));

        assertTrue(NMGIAPUnity.nmg_iap_unregisterGooglePromoListener());
        broadcast();
        // Idling the main looper runs anything the second broadcast queued, so an unchanged count
        // of two proves nothing was delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TestPlatform.nmgMessages().size());
    }

    @Test
    public void promoRegistrationFailsWithoutActivity() throws JSONException {
        UnityPlayer.currentActivity = null;
        assertFalse(NMGIAPUnity.nmg_iap_registerGooglePromoListener(15, 16));
        // With no activity, registration reports code 65537 with the message "Fail" on handler 16.
        assertEquals("Fail", message(1, 16, 65537).getJSONObject("result").getString("message"));
    }

    /**
     * Sends the PURCHASES_UPDATED action through the current activity; with no activity set, this
     * throws NullPointerException.
     */
    private static void broadcast() {
        UnityPlayer.currentActivity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
    }
}
