// Stand-in for the ad SDK's interstitial (an ad service is not rebuilt here).
package com.shenqi.sqsdk;

import android.app.Activity;

import com.shenqi.sdk.listener.InterstitialListener;

public class SQInterstitial extends Interstitial {

    public SQInterstitial(Activity activity, String adId, String videoAdId, InterstitialListener listener) {
        super(adId, Ads.INTERSTITIAL, listener);
    }

    public void loadInterstitialAd() {
        load();
    }

    public boolean isInterstitialAdReady() {
        return isReady();
    }

    public void showInterstitialAd(Activity activity) {
        show(activity);
    }
}
