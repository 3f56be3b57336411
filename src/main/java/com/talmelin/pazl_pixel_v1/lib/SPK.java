/*
 * Key names for the app's single preferences file SP_KEY: SplashActivity writes the app, ad and
 * more-apps entries, and BaseActivity reads them back.
 */
package com.talmelin.pazl_pixel_v1.lib;

public interface SPK {
    // Имя основного ключа SP
    String SP_KEY = "share key";

    String SP_SETKA = "setka";
    String SP_PIX_KEY = "pix_key_";

    String SP_APP_NAME = "app name_";
    String SP_APP_BG = "bg activity";

    // ad
    String SP_AD_KEY = "ad key";
    String SP_AD_BANNER = "ad banner";
    String SP_AD_INTERSTITIAL = "ad inter";
    String SP_AD_VIDEO = "ad vidio";
    String SP_MORE_APP = "more app items";

    // total
    String SP_TOTAL_POURING = "SP_TOTAL_POURING";
}
