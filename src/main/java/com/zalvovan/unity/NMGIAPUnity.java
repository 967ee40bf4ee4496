/*
 * Exposes the in-app billing library IAP to Unity as static calls. Each call wraps an IAP request
 * and forwards its callback as an NMGMessage sent through NMGUnityPlayer.sendMessage. Each
 * listener converts the library's IAPResult into a Result (response code and message) and may add
 * a payload: lists of string-keyed maps, or purchase JSON serialized to text. The caller's handler
 * number is captured by each listener so the reply can be matched to the request. The int returned
 * by most methods is whatever IAP returns for that request. The promo handler is the one piece of
 * shared state, kept in a static field.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGIAPUnity {

    /**
     * Zalvovan Iap Unity Library Version
     */
    public static final String VERSION = "4.3.0.4300.1";

    private static final String TAG = NMGIAPUnity.class.getName();
	/**
	 * Handler number used for promo broadcasts. It is replaced on each registration call and read
	 * when a broadcast arrives, and it holds Integer.MAX_VALUE until one is registered.
	 */
	private static int promoHandler = Integer.MAX_VALUE;

	public static void nmg_iap_setUseNmsLog(boolean used) {
		Log.i(TAG, "nmg_iap_setUseNmsLog (used: " + used + ")");
		IAP.setUseNmsLog(used);
	}

	public static void nmg_iap_setUseSkuAlert(boolean used) {
		Log.i(TAG, "nmg_iap_setUseSkuAlert (used: " + used + ")");
		IAP.setUseSkuAlert(used);
	}

    /**
     * Reports the outcome twice: as the return value and as a message to handlerNum. A true from
     * IAP.createIAP sends code 0 and "Success", and a false sends code 1 and "Initialize Fail.".
     */
    public static boolean nmg_iap_createIAP(String storeType, final int handlerNum) {
		Log.i(TAG, "nmg_iap_createIAP (storeType: " + storeType + ")");
		boolean result = IAP.createIAP(storeType);
		if (result) {
			Result nmResult = new Result(0, "Success");
			NMGMessage message = new NMGMessage(handlerNum, nmResult);
			NMGUnityPlayer.sendMessage(message);
		} else {
			Result nmResult = new Result(1, "Initialize Fail.");
			NMGMessage message = new NMGMessage(handlerNum, nmResult);
			NMGUnityPlayer.sendMessage(message);
		}
        return result;
    }

    public static int nmg_iap_skuList(String storeType, final int handlerNum) {
		Log.i(TAG, "nmg_iap_skuList (storeType: " + storeType + ")");
		SkuData skuData = new SkuData(storeType);
        return IAP.skuList(skuData, new OnSkuListener() {
			@Override
			public void onSkuList(IAPResult result, List<IAPSku> skus) {
				Result nmResult = new Result(result.getResponse(), result.getMessage());
				List<Object> skuList = null;
				// skuList stays null unless the response succeeded and skus is non-null, so a
				// failed reply carries a null skuList rather than an empty one.
				if (nmResult.isSuccess() && skus != null) {
					skuList = new ArrayList<Object>();
					for (IAPSku sku: skus) {
						// Null entries are skipped. An exception while reading one sku prints its
						// stack trace and drops only that sku, so the sent list can be shorter
						// than skus.
						if(sku != null) {
							try {
								Map<String, Object> json = new HashMap<String, Object>();
								json.put("PRODUCT_NO", sku.getItemId());
								json.put("STORE_PRODUCT_NO", sku.getProductId());
								json.put("AMOUNT", sku.getAmount());
								json.put("CURRENCY_CD", sku.getCurrencyCd());
								json.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
								json.put("DISP_AMOUNT", sku.getDispAmount());
								json.put("PRODUCT_NAME", sku.getDispName());
								json.put("PRODUCT_NOTE", sku.getDispNote());
								json.put("IMG_URL", sku.getImgUrl());
								json.put("DISCOUNT_RATE", sku.getDsntRate());
								json.put("SOURCE", sku.getSource());
								skuList.add(json);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				NMGMessage message = new NMGMessage(handlerNum, nmResult);
				message.put("skuList", skuList);
				NMGUnityPlayer.sendMessage(message);
			}
		});
    }

    public static int nmg_iap_getRemainTransactions(final int handlerNum) {
		Log.i(TAG, "nmg_iap_getRemainTransactions");
        return IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {

			@Override
			public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
				Result nmResult = new Result(result.getResponse(), result.getMessage());
				JSONObject json = new JSONObject();
				List<Object> purchaseList = null;
				// Here success is read from the IAPResult itself rather than from the converted
				// Result. A failed response or a null list leaves purchases null in the reply.
				if (result.isSuccess() && purchases != null) {
					purchaseList = new ArrayList<Object>();
					for (int i = 0; i < purchases.size(); i++) {
						Purchase purchase = purchases.get(i);
						if(purchase != null) {
							try {
								Map<String, Object> p = new HashMap<String, Object>();
								// The transaction id is sent as decimal text rather than as a
								// number, so 1234567890123 becomes the string "1234567890123".
								p.put("transactionId", Long.toString(purchase.getTransactionId()));
								p.put("storeType", purchase.getStoreType());
								p.put("applicationId", purchase.getApplicationId());
								p.put("productId", purchase.getProductId());
								p.put("marketTID", purchase.getTransactionIdOnMarket());
								p.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());
								p.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());
								p.put("ipaddr", purchase.getIpaddr());
								p.put("purchaseData", purchase.getPurchaseData());
								p.put("signature", purchase.getSignature());
								p.put("receiptData", purchase.getReceipt());
								p.put("promoFlag", purchase.getPromoFlag());
								p.put("adid", purchase.getAdid());
								p.put("sdkVer", purchase.getSdkVersion());
								p.put("platformId", purchase.getPlatformId());
								p.put("nmDeviceKey", purchase.getNMDeviceKey());
								purchaseList.add(p);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				NMGMessage message = new NMGMessage(handlerNum, nmResult);
				message.put("purchases", purchaseList);
				NMGUnityPlayer.sendMessage(message);
			}
    	});
    }

    public static int nmg_iap_purchase(String serverResponse, final int handlerNum) {
		Log.i(TAG, "nmg_iap_purchase (serverResponse: " + serverResponse + ")");
		PurchaseData purchaseData = new PurchaseData(serverResponse);
        return IAP.purchase(purchaseData, new OnPurchaseListener() {	
			@Override
			public void onPurchase(IAPResult result, Purchase purchase) {
				Result nmResult = new Result(result.getResponse(), result.getMessage());
				NMGMessage message = new NMGMessage(handlerNum, nmResult);
				// The purchase key is added only on success with a non-null purchase. If
				// serializing it throws JSONException, the stack trace is printed and the reply
				// goes out with only the result.
				if (result.isSuccess() && purchase != null) {
					try {
						message.put("purchase", PurchaseImpl.getJSONObject(purchase).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				NMGUnityPlayer.sendMessage(message);
			}
		});
    }

    public static int nmg_iap_consumeItems(boolean isPurchase, String serverResponse, final int handlerNum) {
		Log.i(TAG, "nmg_iap_consumeItems (isPurchase: " + isPurchase + ", serverResponse: " + serverResponse + ")");
		// isPurchase and the serverResponse text are handed to ConsumeData unchanged, and the
		// reply carries only the result code and message.
		ConsumeData consumeData = new ConsumeData(isPurchase, serverResponse);
        return IAP.consumeItems(consumeData, new OnConsumeItemsListener() {	
			@Override
			public void onConsumeItems(IAPResult result) {
				Result nmResult = new Result(result.getResponse(), result.getMessage());
				NMGMessage message = new NMGMessage(handlerNum, nmResult);
				NMGUnityPlayer.sendMessage(message);
			}
		});
    }

    public static int nmg_iap_antiFraud(String storeType, final int handlerNum) {
		Log.i(TAG, "nmg_iap_antiFraud (storeType: " + storeType + ")");
		// The reply to the anti-fraud check carries no payload beyond the converted result.
		TransactionData transactionData = new TransactionData(storeType);
        return IAP.antiFraud(transactionData, new OnFraudListener() {	
			@Override
			public void onFraud(IAPResult result) {
				Result nmResult = new Result(result.getResponse(), result.getMessage());
				NMGMessage message = new NMGMessage(handlerNum, nmResult);
				NMGUnityPlayer.sendMessage(message);
			}
		});
    }

	public static int nmg_iap_replaceSubscription(String oldSubsItem, String newSubsItem, final int handlerNum) {
		Log.i(TAG, "nmg_iap_replaceSubscription (oldSubsItem: " + oldSubsItem + ", newSubsItem: " + newSubsItem + ")");
		return IAP.replaceSubscription(oldSubsItem, newSubsItem, new OnReplaceSubscriptionListener() {
			@Override
			public void onReplaceSubscription(IAPResult result, Purchase purchase) {
				Result nmResult = new Result(result.getResponse(), result.getMessage());
				NMGMessage message = new NMGMessage(handlerNum, nmResult);
				// Same rule as the purchase call: the serialized purchase is attached only on
				// success with a non-null purchase, and it is dropped if serializing fails.
				if (result.isSuccess() && purchase != null) {
					try {
						message.put("purchase", PurchaseImpl.getJSONObject(purchase).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	public static void nmg_iap_skuListCustom(String skuInfo, final int handlerNum) {
		Log.i(TAG, "nmg_iap_skuListCustom (skuInfo: " + skuInfo + ")");

		try {
			// SkuData.getObject parses skuInfo. If it throws JSONException, IAP.skuListCustom is
			// never called and no message is sent to handlerNum, so the caller gets no reply at
			// all.
			SkuData skuData = SkuData.getObject(skuInfo);

			IAP.skuListCustom(null, skuData, new OnSkuCustomListener() {
				@Override
				public void onSkuListCustom(IAPResult result, List<IAPSkuCustom> iapSkuList) {
					Result nmResult = new Result(result.getResponse(), result.getMessage());
					// Unlike skuList, this payload is always a JSONArray. It is left empty on
					// failure, on a null list, and for null entries or entries that fail to
					// serialize.
					JSONArray skuArray = new JSONArray();
					if (nmResult.isSuccess() && iapSkuList != null) {
						for (int i = 0; i < iapSkuList.size(); i++) {
							IAPSkuCustom data = iapSkuList.get(i);
							if (data != null) {
								try {
									skuArray.put(IAPSkuCustom.getJSONObject(data));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					NMGMessage message = new NMGMessage(handlerNum, nmResult);
					message.put("skuList", skuArray);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean nmg_iap_registerGooglePromoListener(int promoHandlerNum, final int handlerNum) {
		Log.i(TAG, "nmg_iap_registerGooglePromoListener");

		// Stored before the library call, so the handler changes even when registration fails.
		promoHandler = promoHandlerNum;

		OnIabBroadcastListener listener = new OnIabBroadcastListener() {
			@Override
			public void receivedBroadcast() {
				// The listener reads the static field when a broadcast arrives, not the value it
				// had at creation, so a later registration redirects broadcasts from listeners
				// made earlier. The message carries only the handler number, with no Result.
				NMGMessage message = new NMGMessage(promoHandler);
				NMGUnityPlayer.sendMessage(message);
			}
		};
		boolean result = IAP.registerGooglePromoListener(listener);
		// Failure is reported with code 65537 and "Fail", unlike createIAP, which uses 1.
		if (result) {
			Result nmResult = new Result(0, "Success");
			NMGMessage message = new NMGMessage(handlerNum, nmResult);
			NMGUnityPlayer.sendMessage(message);
		} else {
			Result nmResult = new Result(65537, "Fail");
			NMGMessage message = new NMGMessage(handlerNum, nmResult);
			NMGUnityPlayer.sendMessage(message);
		}
		return result;
	}

	public static boolean nmg_iap_unregisterGooglePromoListener() {
		Log.i(TAG, "nmg_iap_unregisterGooglePromoListener");

		// Only forwards to IAP, and promoHandler is left as it was.
		return IAP.unregisterGooglePromoListener();
	}
}
