/*
 * Reports whether the device currently has an active network, so a subscription refresh is
 * attempted only when one exists.
 */
package com.talmelin.pazl_pixel_v1.lib.subscription;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkChecker {
    private static final String TAG = "NetworkChecker";
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivityManager != null) {
            // Only checks that some network is active, not that a server can be reached.
            boolean isAvailable = connectivityManager.getActiveNetworkInfo() != null;
            Log.d(TAG, "Network available " + isAvailable);
            return isAvailable;
        }
        return false;
    }
}
