// Billing stand-in (the billing library is not rebuilt): a store where nothing is paid, whose products come from
// catalogue.json beside this class; each request answers its listener at once.
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request methods return 0: the request was taken and its listener has been answered. Until
 * createIAP has succeeded every request answers NOT_INITIALISED.
 */
public class IAP {
    /** What the Play Store broadcasts when purchases change outside the app, as a redeemed promo code. */
    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private static final IAPResult SUCCESS = new IAPResult(0, "Success");
    private static final IAPResult NOT_INITIALISED = new IAPResult(6, "Not initialised: createIAP has not succeeded for this store.");
    private static final IAPResult NOT_PAID = new IAPResult(7, "Not paid: this store takes no payment.");

    /** catalogue.json: each store type's products, as arrays of objects with IAPSku's fields. */
    private static JSONObject catalogue;
    /** The store of the last createIAP, or null when it failed or none was made. */
    private static String store;

    private static Context promoContext;
    private static BroadcastReceiver promoReceiver;

    public static void setUseNmsLog(boolean used) {
    }

    public static void setUseSkuAlert(boolean used) {
    }

    /** Keeps storeType when the catalogue lists it; any other store fails and leaves none kept. */
    public static boolean createIAP(String storeType) {
        store = storeType != null && catalogue().has(storeType) ? storeType : null;
        return store != null;
    }

    public static int skuList(SkuData skuData, OnSkuListener listener) {
        JSONArray products = products(skuData);
        if (products == null) {
            listener.onSkuList(NOT_INITIALISED, null);
            return 0;
        }
        List<IAPSku> skus = new ArrayList<IAPSku>();
        for (int i = 0; i < products.length(); i++) {
            skus.add(new Product(products.optJSONObject(i)));
        }
        listener.onSkuList(SUCCESS, skus);
        return 0;
    }

    /** Lists the store's products whose productId skuData names, in the catalogue's order. */
    public static void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener) {
        JSONArray products = products(skuData);
        if (products == null) {
            listener.onSkuListCustom(NOT_INITIALISED, null);
            return;
        }
        List<IAPSkuCustom> skus = new ArrayList<IAPSkuCustom>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (skuData.productIds.contains(product.optString("productId"))) {
                skus.add(new IAPSkuCustom(product));
            }
        }
        listener.onSkuListCustom(SUCCESS, skus);
    }

    public static int getRemainTransactions(OnGetRemainTransactionsListener listener) {
        listener.onGetRemainTransactions(created(SUCCESS), Collections.<Purchase>emptyList());
        return 0;
    }

    public static int purchase(PurchaseData purchaseData, OnPurchaseListener listener) {
        listener.onPurchase(created(NOT_PAID), null);
        return 0;
    }

    public static int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) {
        listener.onConsumeItems(created(NOT_PAID));
        return 0;
    }

    public static int antiFraud(TransactionData transactionData, OnFraudListener listener) {
        listener.onFraud(created(SUCCESS));
        return 0;
    }

    public static int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener) {
        listener.onReplaceSubscription(created(NOT_PAID), null);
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

    /** result once createIAP has succeeded, NOT_INITIALISED before. */
    private static IAPResult created(IAPResult result) {
        return store == null ? NOT_INITIALISED : result;
    }

    /**
     * The kept store's products when skuData names that store or none; null when it names another
     * store or none is kept.
     */
    private static JSONArray products(SkuData skuData) {
        String storeType = TextUtils.isEmpty(skuData.storeType) ? store : skuData.storeType;
        return store != null && store.equals(storeType) ? catalogue().optJSONArray(store) : null;
    }

    private static JSONObject catalogue() {
        if (catalogue == null) {
            try {
                InputStream in = IAP.class.getResourceAsStream("catalogue.json");
                try {
                    catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new IllegalStateException("catalogue.json beside IAP does not load", e);
            }
        }
        return catalogue;
    }

    /** A catalogue product, read field by field. */
    private static class Product implements IAPSku {
        private final JSONObject fields;

        Product(JSONObject fields) {
            this.fields = fields;
        }

        public String getItemId() {
            return fields.optString("itemId");
        }

        public String getProductId() {
            return fields.optString("productId");
        }

        public double getAmount() {
            return fields.optDouble("amount");
        }

        public String getCurrencyCd() {
            return fields.optString("currencyCd");
        }

        public String getCurrencySymbol() {
            return fields.optString("currencySymbol");
        }

        public String getDispAmount() {
            return fields.optString("dispAmount");
        }

        public String getDispName() {
            return fields.optString("dispName");
        }

        public String getDispNote() {
            return fields.optString("dispNote");
        }

        public String getImgUrl() {
            return fields.optString("imgUrl");
        }

        public int getDsntRate() {
            return fields.optInt("dsntRate");
        }

        public String getSource() {
            return fields.optString("source");
        }
    }
}
