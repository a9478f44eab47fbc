// Stand-in for the ad SDK's interstitial video (an ad service is not rebuilt here).
package com.shenqi.sqsdk;

import android.app.Activity;

import com.shenqi.sdk.listener.InterstitialListener;

public class SQInterstitialVideo extends Interstitial {

    public SQInterstitialVideo(Activity activity, String adId, InterstitialListener listener) {
        super(adId, Ads.INTERSTITIAL_VIDEO, listener);
    }

    public void loadInterstitialVideoAd() {
        load();
    }

    public boolean isInterstitialVideoAdReady() {
        return isReady();
    }

    public void showInterstitialVideoAd(Activity activity) {
        show(activity);
    }
}
