package com.zalvovan.unity;

import static com.zalvovan.unity.NMGIAPUnityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;
import net.zalvovan.m.billing.raven.refer.PaidIAP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The nmg_iap_ calls over a store that a test shadow has made paid: what reaches Unity of its items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidIAP.class, instrumentedPackages = "net.zalvovan.m.billing.raven.refer")
public class NMGIAPUnityPaidTest {
    /** Each getter answers its own name (or a fixed number); a broken item throws from every getter. */
    private static <T> T item(Class<T> type, final boolean broken) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (broken) {
                    throw new IllegalStateException(method.getName());
                }
                Class<?> returns = method.getReturnType();
                return returns == long.class ? 123456789012L : returns == double.class ? 1.5 : returns == int.class ? 10 : method.getName();
            }
        }));
    }

    @Test
    public void purchaseSendsThePurchaseJson() throws JSONException {
        PaidIAP.answer(0, item(Purchase.class, false));
        assertEquals(0, NMGIAPUnity.nmg_iap_purchase("{}", 21));
        JSONObject purchase = new JSONObject(message(1, 21, 0).getString("purchase"));
        assertEquals("getProductId", purchase.getString("productId"));
        assertEquals(123456789012L, purchase.getLong("transactionId"));
    }

    /** Null and unreadable SKUs are left out; a failed answer sends no list. */
    @Test
    public void skuListKeepsReadableSkusOfASuccess() throws JSONException {
        PaidIAP.answer(0, item(IAPSku.class, false), null, item(IAPSku.class, true));
        NMGIAPUnity.nmg_iap_skuList("GP", 22);
        JSONArray skus = message(1, 22, 0).getJSONArray("skuList");
        assertEquals(1, skus.length());
        assertEquals("getItemId", skus.getJSONObject(0).getString("PRODUCT_NO"));
        assertEquals("getDispName", skus.getJSONObject(0).getString("PRODUCT_NAME"));
        assertEquals(10, skus.getJSONObject(0).getInt("DISCOUNT_RATE"));

        PaidIAP.answer(3, item(IAPSku.class, false));
        NMGIAPUnity.nmg_iap_skuList("GP", 23);
        assertTrue(message(2, 23, 3).isNull("skuList"));
    }

    /** The id goes as decimal text; null and unreadable purchases are left out; a failure sends no list. */
    @Test
    public void remainTransactionsKeepReadablePurchasesOfASuccess() throws JSONException {
        PaidIAP.answer(0, null, item(Purchase.class, true), item(Purchase.class, false));
        NMGIAPUnity.nmg_iap_getRemainTransactions(24);
        JSONArray purchases = message(1, 24, 0).getJSONArray("purchases");
        assertEquals(1, purchases.length());
        assertEquals("123456789012", purchases.getJSONObject(0).get("transactionId"));
        assertEquals("getTransactionIdOnMarket", purchases.getJSONObject(0).getString("marketTID"));

        PaidIAP.answer(3, item(Purchase.class, false));
        NMGIAPUnity.nmg_iap_getRemainTransactions(25);
        assertTrue(message(2, 25, 3).isNull("purchases"));
    }

    /** The custom list leaves out null items and is empty, not null, on failure. */
    @Test
    public void skuListCustomIsAlwaysAList() throws JSONException {
        PaidIAP.answer(0, new IAPSkuCustom(new JSONObject()), null);
        NMGIAPUnity.nmg_iap_skuListCustom("{}", 26);
        assertEquals(1, message(1, 26, 0).getJSONArray("skuList").length());

        PaidIAP.answer(3, new IAPSkuCustom(new JSONObject()));
        NMGIAPUnity.nmg_iap_skuListCustom("{}", 27);
        assertEquals(0, message(2, 27, 3).getJSONArray("skuList").length());
    }
}
