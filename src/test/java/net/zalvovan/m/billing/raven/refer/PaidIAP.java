/*
 * Replaces the IAP class's request methods with Robolectric shadow implementations that answer at
 * once, on the caller's thread, from static state that answer() sets. skuList, skuListCustom and
 * getRemainTransactions pass the stored result and item list to their listener, while purchase
 * passes only the first item, cast to Purchase. Every request reads this shared state, so a test
 * calls answer() before making requests.
 */
package net.zalvovan.m.billing.raven.refer;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: a Robolectric shadow of the billing stand-in's IAP for a store that has been paid.
 * Its requests answer with the response and items the test last gave to answer().
 */
@Implements(IAP.class)
public class PaidIAP {
    /**
     * Shared by all shadowed requests until the next answer() call replaces them.
     */
    private static IAPResult result;
    private static List<?> items;

    public static void answer(int response, Object... answerItems) {
        result = new IAPResult(response, "paid store answer " + response);
        items = Arrays.asList(answerItems);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> items() {
        return (List<T>) items;
    }

    @Implementation
    protected static int skuList(SkuData skuData, OnSkuListener listener) {
        listener.onSkuList(result, items());
        // The listener has already been called when 0 is returned, so the answer comes before the
        // return.
        return 0;
    }

    @Implementation
    protected static void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener) {
        listener.onSkuListCustom(result, items());
    }

    @Implementation
    protected static int getRemainTransactions(OnGetRemainTransactionsListener listener) {
        listener.onGetRemainTransactions(result, items());
        return 0;
    }

    @Implementation
    protected static int purchase(PurchaseData purchaseData, OnPurchaseListener listener) {
        // Only the first answered item is used, and it must be a Purchase or the cast throws
        // ClassCastException.
        listener.onPurchase(result, (Purchase) items.get(0));
        return 0;
    }
}
