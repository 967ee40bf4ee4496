// Billing stand-in (the billing library is not rebuilt): the callback of one IAP request.
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPurchaseListener {
    void onPurchase(IAPResult result, Purchase purchase);
}
