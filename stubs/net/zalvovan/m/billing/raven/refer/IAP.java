// Billing stand-in (the billing library is not rebuilt): a store where nothing is paid; each request answers its listener at once.
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

/** The request methods return 0: the request was taken and its listener has been answered. */
public class IAP {
    /** What the Play Store broadcasts when purchases change outside the app, as a redeemed promo code. */
    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private static final IAPResult SUCCESS = new IAPResult(0, "Success");
    private static final IAPResult NOT_PAID = new IAPResult(7, "Not paid: this store takes no payment.");

    private static Context promoContext;
    private static BroadcastReceiver promoReceiver;

    public static void setUseNmsLog(boolean used) {
    }

    public static void setUseSkuAlert(boolean used) {
    }

    /** Any named store is known; a missing or empty name is not. */
    public static boolean createIAP(String storeType) {
        return storeType != null && !storeType.isEmpty();
    }

    public static int skuList(SkuData skuData, OnSkuListener listener) {
        listener.onSkuList(SUCCESS, Collections.<IAPSku>emptyList());
        return 0;
    }

    public static void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener) {
        listener.onSkuListCustom(SUCCESS, Collections.<IAPSkuCustom>emptyList());
    }

    public static int getRemainTransactions(OnGetRemainTransactionsListener listener) {
        listener.onGetRemainTransactions(SUCCESS, Collections.emptyList());
        return 0;
    }

    public static int purchase(PurchaseData purchaseData, OnPurchaseListener listener) {
        listener.onPurchase(NOT_PAID, null);
        return 0;
    }

    public static int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) {
        listener.onConsumeItems(NOT_PAID);
        return 0;
    }

    public static int antiFraud(TransactionData transactionData, OnFraudListener listener) {
        listener.onFraud(SUCCESS);
        return 0;
    }

    public static int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener) {
        listener.onReplaceSubscription(NOT_PAID, null);
        return 0;
    }

    /**
     * Passes each PURCHASES_UPDATED broadcast to listener, in place of any listener registered
     * before. It needs Unity's current activity and fails without one.
     */
    public static boolean registerGooglePromoListener(final OnIabBroadcastListener listener) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return false;
        }
        unregisterGooglePromoListener();
        promoContext = activity.getApplicationContext();
        promoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.receivedBroadcast();
            }
        };
        promoContext.registerReceiver(promoReceiver, new IntentFilter(PURCHASES_UPDATED));
        return true;
    }

    /** Returns false when no listener was registered. */
    public static boolean unregisterGooglePromoListener() {
        if (promoReceiver == null) {
            return false;
        }
        promoContext.unregisterReceiver(promoReceiver);
        promoReceiver = null;
        return true;
    }
}
