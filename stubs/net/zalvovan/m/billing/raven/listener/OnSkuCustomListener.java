// Billing stand-in (the billing library is not rebuilt): the callback of one IAP request.
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnSkuCustomListener {
    void onSkuListCustom(IAPResult result, List<IAPSkuCustom> iapSkuList);
}
