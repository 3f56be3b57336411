/*
 * Shared activity base: onCreate opens the same preferences file that SplashActivity writes, and
 * the helpers read values back from it, open links, check subscription state and show a banner ad.
 * Int entries hold string resource ids, so getSpString turns a stored id into text, while
 * getSpStringSt and getSpIntegerSt return raw stored values. Subclasses must run super.onCreate
 * before using any helper, because sp is null until then.
 */
package com.talmelin.pazl_pixel_v1.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class BaseActivity extends AppCompatActivity {

    private SharedPreferences sp;

    public final String TEST_DEVICE_KEY = "CB494E7CE658C9E5EEBC44057B9C0452";

    private AdView mAdView;
    public final String TAG = "lol";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences(SPK.SP_KEY, MODE_PRIVATE);
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public String getSpString(String id){
        // The stored id is read with default 0, and getString rejects 0 with
        // Resources.NotFoundException, so the callers shown wrap this call in try.
        return getResources().getString(sp.getInt(id, 0));
    }

    public String getSpStringSt(String id){
        return sp.getString(id, "");
    }

    public Integer getSpIntegerSt(String id){
        // The value -99999 marks a missing key, so a stored -99999 also comes back as null, while
        // any other int is boxed and returned.
        int res = sp.getInt(id, -99999);

        return res == -99999? null : res;
    }

    public void log(String logString){
        Log.d(TAG, logString);
    }

    public void showLink(String url){
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url)));
    }

    public boolean isSubscription(){
        return SubscriptionSettings.isSubscriptionActive(this);
    }

    /**
     * Adds a banner AdView to layout using the banner id from preferences, and the layout is made
     * visible only once an ad has loaded.
     */
    public void showBanner(final FrameLayout layout){
        try {
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getSpString(SPK.SP_AD_BANNER));
            mAdView.setAdSize(AdSize.BANNER);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load only logs a name for the known error codes and leaves the
                    // layout's visibility unchanged.
                    if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                        log("ERROR_CODE_INTERNAL_ERROR");

                    else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
                        log("ERROR_CODE_INVALID_REQUEST");

                    else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                        log("ERROR_CODE_NETWORK_ERROR");

                    else if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                        log("ERROR_CODE_NO_FILL");

                    else
                        log("XZ error");
                }

                @Override
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
                }
            });

            layout.addView(mAdView);

            // TEST_DEVICE_KEY is registered as a test device, so that device receives test ads
            // instead of live ones.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE_KEY).build();
            mAdView.loadAd(adRequest);
        }catch (Exception e){
            // Any setup failure, such as a missing banner id, hides the layout.
            Log.d(TAG, "No init banner");
            layout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }


}
