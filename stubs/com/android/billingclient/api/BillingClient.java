// Stand-in for the Play billing client, a billing service that can't be had here (see README). It
// answers unpaid: it connects, every purchase flow ends with no purchase and queryPurchases finds
// nothing. Only a test's own call to handOver gives it purchases, which it then answers with.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, List<Purchase>> owned = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: from now on the store holds these purchases of that type, and no others. */
    public static void handOver(String skuType, Purchase... purchases) {
        owned.put(skuType, new ArrayList<>(Arrays.asList(purchases)));
    }

    private static List<Purchase> owned(String skuType) {
        List<Purchase> list = owned.get(skuType);
        return list == null ? new ArrayList<Purchase>() : list;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase p : owned(params.getSkuType())) {
            if (p.getSku().equals(params.getSku())) {
                listener.onPurchasesUpdated(BillingResponse.OK, Arrays.asList(p));
                return BillingResponse.OK;
            }
        }
        listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned(skuType)));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (List<Purchase> list : owned.values()) {
            for (Purchase p : list) {
                if (p.getPurchaseToken().equals(purchaseToken)) {
                    list.remove(p);
                    consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                    return;
                }
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
