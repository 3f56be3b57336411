/*
 * Checks the stored subscription with the Google Play Developer API and writes its renewal flag,
 * expiry time and active state back through SubscriptionSettings. getSubscriptionsInfo starts a
 * background task that reads the saved SKU id and purchase token, fetches the SubscriptionPurchase
 * and compares its expiry with the device clock. API clients are built on first use from a
 * service-account JSON asset and kept per package name in androidPublishers, so once one is built
 * it is reused. Any failure along this path is only printed, and the stored settings keep their
 * previous values.
 */
package com.talmelin.pazl_pixel_v1.lib.subscription;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.AndroidPublisherScopes;
import com.google.api.services.androidpublisher.model.ProductPurchase;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class GooglePurchaseService {
    /**
     * Cache of built clients keyed by package name. Only getPublisher fills it, and nothing here
     * removes entries.
     */
    private final Map<String, AndroidPublisher> androidPublishers = new HashMap<>();
    private Context mContext;

    GooglePurchaseService(Context context) {
        mContext = context;
    }

    void getSubscriptionsInfo() {
        // Each call starts a new task and returns at once. The result reaches callers only through
        // the values SubscriptionSettings stores, not through a return value.
        new GetSubsAsync(mContext).execute();
    }

    private class GetSubsAsync extends AsyncTask<Void,Void,Void> {
        private Context context;
        GetSubsAsync(Context context) {
            this.context = context;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Uses the app's own package name with the id and token written earlier by
                // SubscriptionSettings.saveSubscriptionsToken.
                SubscriptionPurchase sub = getSubscription(
                        context.getPackageName(),
                        SubscriptionSettings.getSubscriptionId(context),
                        SubscriptionSettings.getSubscriptionToken(context));
                boolean autoRenew = sub.getAutoRenewing();
                long expireTime = sub.getExpiryTimeMillis();
                // Active means the expiry is still in the future. For example, an expiry one
                // minute ago stores false and an expiry one day ahead stores true; both branches
                // also store the renewal flag and the expiry.
                if (expireTime < System.currentTimeMillis()) {
                    SubscriptionSettings.saveSubsInfo(context, autoRenew, expireTime, false);
                } else {
                    SubscriptionSettings.saveSubsInfo(context, autoRenew, expireTime, true);
                }
            } catch (Exception e) {
                // Every exception from credential loading, client building or the HTTP call ends
                // here.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the asset google_auth_settings.json into a buffer sized by available() and decodes it
     * as UTF-8. Returns null on IOException, and getPublisher then skips building a client.
     */
    private String readCredentialsJson() {
        try {
            AssetManager am = mContext.getAssets();
            InputStream is = am.open("google_auth_settings.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * On the first call for a package, this parses the credential JSON and scopes it to
     * ANDROIDPUBLISHER. It then builds a client with a NetHttpTransport and the default Jackson
     * factory and caches it. If the credentials could not be read, nothing is cached and null is
     * returned, so a later call tries the asset again.
     */
    private AndroidPublisher getPublisher(String packageName) throws Exception {

        // Create AndroidPublisher if not already created.
        if (!androidPublishers.containsKey(packageName)) {
            String json = readCredentialsJson();
            if (json != null) {
                // The string is encoded back to bytes because GoogleCredential.fromStream takes an
                // InputStream.
                byte[] credentialsJsonBytes = json.getBytes(Charset.forName("UTF-8"));
                InputStream credentialsStream = new ByteArrayInputStream(credentialsJsonBytes);
                NetHttpTransport httpTransport = new NetHttpTransport();
                GoogleCredential credential = GoogleCredential.fromStream(credentialsStream)
                        .createScoped(Collections.singleton(AndroidPublisherScopes.ANDROIDPUBLISHER));
                AndroidPublisher publisher = new AndroidPublisher.Builder(
                        httpTransport, JacksonFactory.getDefaultInstance(), credential).build();
                androidPublishers.put(packageName, publisher);
            }
        }
        return androidPublishers.get(packageName);
    }

    // Get a ProductPurchase for a given packageName, subscriptionId, and token
    private ProductPurchase getPurchase(String packageName, String subscriptionId, String token)
            throws Exception {

        // Get a configured AndroidPublisher that we can use to make the request.
        AndroidPublisher publisher = getPublisher(packageName);
        AndroidPublisher.Purchases purchases = publisher.purchases();
        AndroidPublisher.Purchases.Products products = purchases.products();
        // Uses the one-time product endpoint rather than the subscription endpoint used below,
        // with the same package, id and token arguments.
        AndroidPublisher.Purchases.Products.Get request = products.get(packageName, subscriptionId, token);

        // Use the Google Play Developer API to get the response.
        return request.execute();
    }

    // Get a SubscriptionPurchase for a given packageName, subscriptionId, and token
    private SubscriptionPurchase getSubscription(String packageName, String subscriptionId, String token)
            throws Exception {

        // Get a configured AndroidPublisher that we can use to make the request.
        AndroidPublisher publisher = getPublisher(packageName);
        AndroidPublisher.Purchases purchases = publisher.purchases();
        AndroidPublisher.Purchases.Subscriptions subscriptions = purchases.subscriptions();
        // execute performs a blocking HTTP request, which is why this method is reached only from
        // the background task.
        AndroidPublisher.Purchases.Subscriptions.Get request = subscriptions.get(packageName, subscriptionId, token);

        // Use the Google Play Developer API to get the response.
        return request.execute();

    }
}
