/*
 * Keeps subscription state in the private preferences file subs_settings: the active flag, SKU id,
 * purchase token, renewal flag, expiry in milliseconds and a first-launch flag. Each method opens
 * the file itself and saves with commit, so values are written by the time a save returns. Readers
 * fall back to false, 0 or null when a key is absent, and to true for the first-launch flag.
 */
package com.talmelin.pazl_pixel_v1.lib.subscription;

import android.content.Context;
import android.content.SharedPreferences;

public class SubscriptionSettings {
    private static final String SETTINGS_NAME = "subs_settings";
    private static final String SUBSCRIPTION = "subscription";
    private static final String SUBS_ID = "subs_id";
    private static final String SUBS_TOKEN = "subs_token";
    private static final String SUBS_RENEW = "subs_renew";
    private static final String SUBS_EXPIRE = "subs_expire";
    private static final String FIRST_LAUNCH = "first_launch";

    /**
     * Local flag only, written by saveSubsInfo, saveSubscription and saveSubscriptionsToken.
     */
    public static boolean isSubscriptionActive(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SUBSCRIPTION, false);
    }

    /**
     * Stores the three server-derived values in one commit so they change together.
     */
    public static void saveSubsInfo(Context context, boolean isRenew, long expireTimeMillis, boolean isActive) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SUBS_RENEW, isRenew);
        editor.putLong(SUBS_EXPIRE, expireTimeMillis);
        editor.putBoolean(SUBSCRIPTION, isActive);
        editor.commit();
    }

    public static long getSubsExpire(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when never saved, which compares as already expired against the current time.
        return sp.getLong(SUBS_EXPIRE, 0);
    }

    public static boolean getSubsRenewing(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SUBS_RENEW, false);
    }

    public static void saveSubscription(Context context, boolean isActive) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SUBSCRIPTION, isActive);
        editor.commit();
    }

    public static String getSubscriptionId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return sp.getString(SUBS_ID, null);
    }

    /**
     * Saving a token also marks the subscription active before any server check. Each call
     * replaces the previous id and token, so only one subscription is tracked at a time.
     */
    public static void saveSubscriptionsToken(Context context, String skuId, String token) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SUBS_ID, skuId);
        editor.putString(SUBS_TOKEN, token);
        editor.putBoolean(SUBSCRIPTION, true);
        editor.commit();
    }

    public static String getSubscriptionToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return sp.getString(SUBS_TOKEN, null);
    }

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first launch until saveFirstLaunch
        // stores false.
        return sp.getBoolean(FIRST_LAUNCH, true);
    }

    public static void saveFirstLaunch(Context context, boolean isFirstLaunch) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FIRST_LAUNCH, isFirstLaunch);
        editor.commit();
    }
}
