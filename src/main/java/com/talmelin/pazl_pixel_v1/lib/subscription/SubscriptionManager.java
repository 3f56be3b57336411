/*
 * Contract for the billing component: shared product ids plus purchase, restore and teardown entry
 * points. Extending PurchasesUpdatedListener lets an implementation receive purchase results
 * directly.
 */
package com.talmelin.pazl_pixel_v1.lib.subscription;

import com.android.billingclient.api.PurchasesUpdatedListener;

public interface SubscriptionManager extends PurchasesUpdatedListener {
    String YEAR_SKU = "one_year_subs";
    String MONTH_SKU = "one_month_subs";
    String WEEK_SKU = "one_week_subs";
    String FREE_5_DAY = "one_free5_day";
    String ADS_SKU = "fill_300";

    /**
     * Completion callbacks to the caller; which one fires depends on the billing path taken.
     */
    interface BillingOverListener {
        void billingIsOver();
        void onBillingOver();
    }

    void onDestroy();
    void startPurchaseFlow(String skuId, SubscriptionManager.BillingOverListener listener);
    void restorePurchases(boolean isFirstLaunch);
}
