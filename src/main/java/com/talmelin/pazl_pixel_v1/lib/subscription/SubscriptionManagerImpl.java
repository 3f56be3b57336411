/*
 * Drives Play Billing flows for the subscription SKUs and for the one-time product ADS_SKU, and
 * keeps the locally stored subscription state current. The constructor builds a BillingClient with
 * this object as its purchase listener and checks the stored state right away, which can start a
 * server refresh through GooglePurchaseService. Every billing action goes through
 * startServiceConnectionIfNeeded, which runs the action at once when the client is ready, or after
 * a successful connection. Subscription purchases and restores are saved through
 * SubscriptionSettings.saveSubscriptionsToken. ADS_SKU purchases are consumed and then reset a
 * counter in a separate preferences file.
 */
package com.talmelin.pazl_pixel_v1.lib.subscription;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.talmelin.pazl_pixel_v1.R;

import java.util.List;

public class SubscriptionManagerImpl implements SubscriptionManager {
    /**
     * Replaced on each subscription purchase flow. It may be null, so every callback site checks
     * it first.
     */
    private SubscriptionManager.BillingOverListener mOverListener = null;
    private static final String TAG = "SubscriptionManagerImpl";
    /**
     * Holds the flag passed to restorePurchases, because the runnable may run later, after the
     * billing connection completes.
     */
    private boolean isFirstLaunch = true;
    private GooglePurchaseService mPurchaseService = null;
    private Activity mActivity;

    private final BillingClient mBillingClient;

    public SubscriptionManagerImpl(final Activity activity, SubscriptionManager.BillingOverListener listener) {
        mOverListener = listener;
        mActivity = activity;

        // setListener(this) routes every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mPurchaseService = new GooglePurchaseService(mActivity);
        // Runs before any billing connection exists, so only stored values and the network check
        // are involved.
        checkSubscription();
    }


    /**
     * Reconciles the stored active flag with the stored expiry and, when online, asks the server
     * for fresh values. Nothing happens until a token has been saved.
     */
    private void checkSubscription() {
        String token = SubscriptionSettings.getSubscriptionToken(mActivity);
        if (token != null) {
            if (!SubscriptionSettings.isSubscriptionActive(mActivity)) {
                // Turns the flag back on when the expiry is still ahead; for example, a flag of
                // false with an expiry tomorrow becomes true.
                if (SubscriptionSettings.getSubsExpire(mActivity) > System.currentTimeMillis()) {
                    SubscriptionSettings.saveSubscription(mActivity, true);
                }
            }
            // Only a non-renewing subscription is switched off here once past expiry. Before any
            // server refresh, the renew flag reads false and the expiry reads 0, so a freshly
            // saved token is set inactive by this branch until saveSubsInfo stores real values.
            if (!SubscriptionSettings.getSubsRenewing(mActivity)) {
                // if subs doesn't renew(cancelled)
                if (SubscriptionSettings.getSubsExpire(mActivity) < System.currentTimeMillis()
                        && SubscriptionSettings.isSubscriptionActive(mActivity)) {
                    SubscriptionSettings.saveSubscription(mActivity, false);
                }
            }
            // The refresh is asynchronous, so this method returns before the server's answer is
            // stored.
            if (NetworkChecker.isNetworkAvailable(mActivity)) {
                mPurchaseService.getSubscriptionsInfo();
            }
        }
    }

    @Override
    public void restorePurchases(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
        // restore subs
        startServiceConnectionIfNeeded( new Runnable() {
            @Override
            public void run() {
                // Reads the field rather than the parameter; false shows a result toast, and true
                // keeps the restore silent.
                recoverEarlyPurchases(SubscriptionManagerImpl.this.isFirstLaunch);
            }
        });
    }

    @Override
    public void startPurchaseFlow(final String skuId, SubscriptionManager.BillingOverListener listener) {
        // The purchase result arrives later in onPurchasesUpdated, which reports through this
        // listener.
        mOverListener = listener;
        startServiceConnectionIfNeeded( new Runnable() {
            @Override
            public void run() {
                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setType(BillingClient.SkuType.SUBS)
                        .setSku(skuId)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code with a null list does not match this branch and falls through to the error
        // toast.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // user cancelled the flow, nothing to report
        } else {
            Toast.makeText(mActivity, "Sorry, some purchase error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }


    /**
     * Subscription SKUs save their token, which also marks the subscription active, and show a
     * toast. ADS_SKU is consumed instead, and any other SKU is ignored. onBillingOver fires for
     * every purchase either way.
     */
    private void handlePurchase(Purchase p) {
        if (p.getSku().equals(WEEK_SKU)) {
            SubscriptionSettings.saveSubscriptionsToken(mActivity, WEEK_SKU, p.getPurchaseToken());
            Toast.makeText(mActivity, R.string.subs_is_ready, Toast.LENGTH_SHORT).show();
        } else if (p.getSku().equals(MONTH_SKU)) {
            SubscriptionSettings.saveSubscriptionsToken(mActivity, MONTH_SKU, p.getPurchaseToken());
            Toast.makeText(mActivity, R.string.subs_is_ready, Toast.LENGTH_SHORT).show();
        } else if (p.getSku().equals(YEAR_SKU)) {
            SubscriptionSettings.saveSubscriptionsToken(mActivity, YEAR_SKU, p.getPurchaseToken());
            Toast.makeText(mActivity, R.string.subs_is_ready, Toast.LENGTH_SHORT).show();
        } else if (p.getSku().equals(FREE_5_DAY)) {
            SubscriptionSettings.saveSubscriptionsToken(mActivity, FREE_5_DAY, p.getPurchaseToken());
            Toast.makeText(mActivity, R.string.subs_is_ready, Toast.LENGTH_SHORT).show();
        } else if (p.getSku().equals(ADS_SKU)) {
            consume(p);
        }
        if (mOverListener != null) {
            mOverListener.onBillingOver();
        }
    }

    private void recoverEarlyPurchases(boolean isFirstLaunch) {
        // Each owned subscription overwrites the same stored id and token, so when there are
        // several, the last one in the list is kept.
        Purchase.PurchasesResult purchasesResponse = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = purchasesResponse.getPurchasesList();
        if (purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                SubscriptionSettings.saveSubscriptionsToken(mActivity, purchase.getSku(), purchase.getPurchaseToken());
                Log.d(TAG, "Save item: " + purchase.getSku());
            }
            if (!isFirstLaunch) {
                Toast.makeText(mActivity, R.string.toast_recovering_subs_ok, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!isFirstLaunch) {
                Toast.makeText(mActivity, R.string.toast_none_purchase, Toast.LENGTH_SHORT).show();
            }
        }
        // Re-evaluates the stored state after the tokens are saved; this can also start a server
        // refresh.
        checkSubscription();
    }

    /**
     * When setup returns a code other than OK, the action is dropped and only a warning is logged;
     * a service disconnect is also just logged.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        Log.i(TAG, "onBillingSetupFinished() response: " + billingResponseCode);
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        Log.w(TAG, "onBillingSetupFinished() error code: " + billingResponseCode);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.w(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }

    // Consumes the purchase and resets the pouring count once consumed
    private void consume(Purchase p) {
        // Only an OK consume response resets the counter and notifies the listener.
        mBillingClient.consumeAsync(p.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    resetTotalPouring();
                }
            }
        });
    }

    private void resetTotalPouring() {
        // Writes 500 under SP_TOTAL_POURING in the "share key" preferences, a different file from
        // SubscriptionSettings. commit writes synchronously.
        mActivity.getSharedPreferences("share key", Context.MODE_PRIVATE).edit()
                .putInt("SP_TOTAL_POURING", 500).commit();
        if (mOverListener != null) {
            mOverListener.billingIsOver();
        }
    }

    /**
     * In-app counterpart of the subscription restore: it consumes any owned ADS_SKU. It calls
     * billingIsOver straight away, whether or not anything was found and before any consume
     * response arrives.
     */
    private void recoverEarlyPurchases() {
        Purchase.PurchasesResult purchasesResponse = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResponse.getPurchasesList();
        if (purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(ADS_SKU)) {
                    consume(purchase);
                }
            }
        }
        if (mOverListener != null) {
            mOverListener.billingIsOver();
        }
    }

    /**
     * This overload without a flag restores one-time products instead of subscriptions.
     */
    public void restorePurchases() {
        startServiceConnectionIfNeeded( new Runnable() {
            @Override
            public void run() {
                recoverEarlyPurchases();
            }
        });
    }

    /**
     * Same flow as the subscription version but typed INAPP, and it leaves the current listener in
     * place.
     */
    public void startPurchaseFlow(final String skuId) {
        startServiceConnectionIfNeeded( new Runnable() {
            @Override
            public void run() {
                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSku(skuId)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        });
    }

}
