/*
 * Passes this app's name, ad string resources and background drawable to the shared splash
 * activity through its init hook.
 */
package com.talmelin.pixel.pixelarttapcolorbynumber;

import com.talmelin.pazl_pixel_v1.SplashActivity;

public class MainActivity extends SplashActivity {
    @Override
    public void init() {
        this.setApp_name(R.string.app_name);
        this.setAd_key(R.string.ad_key);
        this.setAd_bn(R.string.ad_bn);
        this.setAd_in(R.string.ad_int);
        this.setAd_video(R.string.ad_video);
        this.setApp_bg(R.drawable.bg_a);
    }
}
