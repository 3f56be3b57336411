/*
 * Startup screen base: a subclass fills the app and ad resource ids and a more-apps list in
 * init(). onCreate then saves all of them to shared preferences and starts the Mobile Ads SDK with
 * the stored key. After a 100 ms background pause it opens ActivityCategory and finishes. The
 * saved ints are resource ids that BaseActivity.getSpString turns back into strings, so the commit
 * has to come before any such read.
 */
package com.talmelin.pazl_pixel_v1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.talmelin.pazl_pixel_v1.lib.BaseActivity;
import com.talmelin.pazl_pixel_v1.lib.SPK;
import com.talmelin.pazl_pixel_v1.lib.dto.MoreAppItem;
import com.talmelin.pazl_pixel_v1.ux.ActivityCategory;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public abstract class SplashActivity extends BaseActivity{

    /**
     * These resource ids stay 0 until init() calls the setters, and app_name must end up non-zero
     * or runAct throws.
     */
    private int app_name = 0;
    private int app_bg = 0;
    private int ad_key = 0;
    private int ad_banner = 0;

    private int ad_interstitial = 0;
    private int ad_video = 0;

    private List<MoreAppItem> moreAppItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is created before init() so that addMoreApp calls made there have a list to
        // append to.
        moreAppItems = new ArrayList<>();

        init();

        Gson gson = new Gson();


        SharedPreferences.Editor ed = getSharedPreferences(SPK.SP_KEY, MODE_PRIVATE).edit();
        ed.putInt(SPK.SP_APP_NAME, app_name);
        ed.putInt(SPK.SP_APP_BG, app_bg);

        ed.putInt(SPK.SP_AD_KEY, ad_key);
        ed.putInt(SPK.SP_AD_BANNER, ad_banner);
        ed.putInt(SPK.SP_AD_INTERSTITIAL, ad_interstitial);
        ed.putInt(SPK.SP_AD_VIDEO, ad_video);

        // The whole list is stored as one JSON string, and with no addMoreApp calls it becomes an
        // empty JSON array.
        ed.putString(SPK.SP_MORE_APP,gson.toJson(moreAppItems));

        // commit() writes synchronously, so the getSpString call just below already sees the ad
        // key id through the base class's preferences.
        ed.commit();

        try{
            // A missing ad key id reads as 0, which is not a valid resource id, so the lookup
            // throws and startup logs the fact instead of crashing.
            MobileAds.initialize(this, getSpString(SPK.SP_AD_KEY));
        }catch (Exception e){
            Log.d("lol", "No AD Key");
            e.printStackTrace();
        }

        splashSleep();
    }

    private void splashSleep(){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The pause runs off the main thread, and onPostExecute then calls runAct back
                    // on the main thread, where starting an activity is allowed.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                runAct();
            }

        }.execute();
    }


    private void runAct(){
        // A subclass whose init() never calls setApp_name with a non-zero id stops here instead of
        // opening the category screen.
        if (app_name == 0) throw new RuntimeException("App is crashed");
        startActivity(new Intent(this, ActivityCategory.class));
        finish();
    }

    public abstract void init();

    public void setApp_name(int app_name) {
        this.app_name = app_name;
    }

    public void setApp_bg(int app_bg) {
        this.app_bg = app_bg;
    }

    public void setAd_key(int ad_key) {
        this.ad_key = ad_key;
    }

    public void setAd_bn(int ad_bn) {
        this.ad_banner = ad_bn;
    }

    public void setAd_in(int ad_in) {
        this.ad_interstitial = ad_in;
    }

    public void setAd_video(int ad_video) {
        this.ad_video = ad_video;
    }

    /**
     * Each call appends one entry, and only entries added during init() get saved, because the
     * list is serialized once right after it.
     */
    public void addMoreApp(int appName, int appIco, int appUrl){
        moreAppItems.add(new MoreAppItem(appName, appIco, appUrl));
    }
}
