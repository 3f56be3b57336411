// Stand-in for the Play billing client, a billing service that can't be had here (see README).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
