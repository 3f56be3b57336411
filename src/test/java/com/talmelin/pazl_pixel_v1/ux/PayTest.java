/*
 * Starts ActivityPay and clicks its buttons, checking each one by its latest toast. The tests
 * cover a missing network, a store that holds nothing, and a store that holds a monthly
 * subscription. The last test also checks what is saved after a purchase, and that a new screen
 * restores it.
 */
package com.talmelin.pazl_pixel_v1.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talmelin.pazl_pixel_v1.AppTest;
import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionManager;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    /**
     * Resetting first means the toast that is read comes from this click alone.
     */
    private void click(ActivityPay pay, int id, String toast) {
        ShadowToast.reset();
        pay.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkEachButtonSaysSo() {
        ActivityPay pay = Robolectric.setupActivity(ActivityPay.class);
        // The network is removed after setup, so each button checks for it at click time.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.week_btn, R.id.month_btn, R.id.year_btn, R.id.member_btn}) {
            click(pay, id, "No network connection");
        }
    }

    @Test
    public void unpaidFlowsEndInThePurchaseErrorAndRestoreFindsNothing() {
        ActivityPay pay = Robolectric.setupActivity(ActivityPay.class);
        for (int id : new int[] {R.id.week_btn, R.id.month_btn, R.id.year_btn}) {
            click(pay, id, "Sorry, some purchase error");
        }
        // Restoring from an empty store reports nothing found and leaves no subscription active.
        click(pay, R.id.member_btn, "No purchases found");
        assertFalse(SubscriptionSettings.isSubscriptionActive(pay));

        pay.findViewById(R.id.top_bar_back).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aSubscriptionPurchaseIsSavedAndThenRestored() {
        // The store holds only the monthly purchase, so the weekly flow still fails.
        BillingClient.handOver(BillingClient.SkuType.SUBS, new Purchase(SubscriptionManager.MONTH_SKU, "month-token"));
        ActivityPay pay = Robolectric.setupActivity(ActivityPay.class);
        click(pay, R.id.week_btn, "Sorry, some purchase error");

        click(pay, R.id.month_btn, "Subscription is ready");
        assertTrue(SubscriptionSettings.isSubscriptionActive(pay));
        assertEquals(SubscriptionManager.MONTH_SKU, SubscriptionSettings.getSubscriptionId(pay));
        assertEquals("month-token", SubscriptionSettings.getSubscriptionToken(pay));
        // A successful purchase opens the category list and closes this screen.
        assertEquals(ActivityCategory.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());

        // A fresh screen finds the saved monthly purchase when restoring.
        click(Robolectric.setupActivity(ActivityPay.class), R.id.member_btn, "Purchases restored");
    }
}
