// Stand-in for Google Mobile Ads, an ad service that can't be had here (see README): its load answers
// ERROR_CODE_NO_FILL, so there is never an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.load(adListener);
    }

    public void show() {
    }
}
