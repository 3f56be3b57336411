/*
 * Each test builds SubscriptionManagerImpl on a plain activity with no active network, writes
 * state through SubscriptionSettings and checks what the manager leaves behind. The first test
 * puts each stored combination of renewing, expiry and active through the check that a new manager
 * runs. The second feeds purchase updates straight to onPurchasesUpdated and counts the listener
 * calls.
 */
package com.talmelin.pazl_pixel_v1.lib.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talmelin.pazl_pixel_v1.AppTest;
import com.talmelin.pazl_pixel_v1.lib.SPK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class SubscriptionManagerImplTest extends AppTest {
    private Activity activity;
    private int billingIsOver;
    private int onBillingOver;

    @Before
    public void offline() {
        // A bare Activity is enough to host the manager and its toasts.
        activity = Robolectric.setupActivity(Activity.class);
        // no server check
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Stores the given state, lets the constructor of a new manager run its check and reads back
     * whether the subscription is active.
     */
    private boolean checked(boolean renewing, long expire, boolean active) {
        SubscriptionSettings.saveSubsInfo(activity, renewing, expire, active);
        new SubscriptionManagerImpl(activity, null);
        return SubscriptionSettings.isSubscriptionActive(activity);
    }

    @Test
    public void checkSubscriptionFollowsExpiryAndRenewal() {
        // One minute before and after now, so expiry falls clearly on one side.
        long past = System.currentTimeMillis() - 60000;
        long future = System.currentTimeMillis() + 60000;
        // without a purchase token nothing is checked
        assertTrue(checked(false, past, true));

        SubscriptionSettings.saveSubscriptionsToken(activity, SubscriptionManager.WEEK_SKU, "token");
        // Once a token exists, these assertions require: not renewing with a past expiry ends it,
        // renewing keeps a stored active one, a future expiry keeps it, and a past expiry that is
        // not stored active stays off.
        assertFalse("cancelled and expired", checked(false, past, true));
        assertTrue("renewing", checked(true, past, true));
        assertTrue("not yet expired", checked(false, future, false));
        assertFalse("expired", checked(true, past, false));
    }

    @Test
    public void eachSkuOfAPurchaseIsHandled() {
        SubscriptionManagerImpl manager = new SubscriptionManagerImpl(activity, new SubscriptionManager.BillingOverListener() {
            @Override
            public void billingIsOver() {
                billingIsOver++;
            }

            @Override
            public void onBillingOver() {
                onBillingOver++;
            }
        });
        String[] subscriptions = {SubscriptionManager.WEEK_SKU, SubscriptionManager.MONTH_SKU,
                SubscriptionManager.YEAR_SKU, SubscriptionManager.FREE_5_DAY};
        for (String sku : subscriptions) {
            // Each SKU starts inactive with no toast, so every assertion below comes from that
            // SKU's update alone.
            SubscriptionSettings.saveSubscription(activity, false);
            ShadowToast.reset();
            manager.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase(sku, sku + "-token")));
            assertEquals(sku, SubscriptionSettings.getSubscriptionId(activity));
            assertEquals(sku + "-token", SubscriptionSettings.getSubscriptionToken(activity));
            assertTrue(SubscriptionSettings.isSubscriptionActive(activity));
            assertEquals("Subscription is ready", ShadowToast.getTextOfLatestToast());
        }
        // One onBillingOver for each of the four subscription SKUs.
        assertEquals(4, onBillingOver);

        // a fills pack is consumed, not kept as a subscription
        Purchase fills = new Purchase(SubscriptionManager.ADS_SKU, "fills-token");
        // The pack is handed over under INAPP before the update, while emptyStore hands over none.
        BillingClient.handOver(BillingClient.SkuType.INAPP, fills);
        manager.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(fills));
        // The subscription id is still FREE_5_DAY, the last subscription saved, so the pack did
        // not replace it.
        assertEquals(500, sp().getInt(SPK.SP_TOTAL_POURING, 0));
        assertEquals(SubscriptionManager.FREE_5_DAY, SubscriptionSettings.getSubscriptionId(activity));
        // The pack causes the only billingIsOver call and also one more onBillingOver call.
        assertEquals(1, billingIsOver);
        assertEquals(5, onBillingOver);

        // a cancelled flow says nothing, any other answer is a purchase error
        ShadowToast.reset();
        // Error answers come with a null purchase list.
        manager.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        manager.onPurchasesUpdated(BillingClient.BillingResponse.BILLING_UNAVAILABLE, null);
        assertEquals("Sorry, some purchase error", ShadowToast.getTextOfLatestToast());
    }
}
