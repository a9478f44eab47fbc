// Stand-in for the ad SDK (an ad service is not rebuilt here): what its two interstitials share.
package com.shenqi.sqsdk;

import com.shenqi.sdk.listener.InterstitialListener;

abstract class Interstitial extends DialogAd {

    private final InterstitialListener listener;

    Interstitial(String adId, int color, InterstitialListener listener) {
        super(adId, color);
        this.listener = listener;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    void onReady() {
        listener.onInterstitialAdReady();
    }

    void onFailed(String msg) {
        listener.onInterstitialAdFailed(msg);
    }

    void onShow() {
        listener.onInterstitialAdShow();
    }

    void onClose() {
        listener.onInterstitialAdClose();
    }
}
