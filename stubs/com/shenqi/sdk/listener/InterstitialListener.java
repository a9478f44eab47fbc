// Stand-in for the ad SDK's listener (an ad service is not rebuilt here).
package com.shenqi.sdk.listener;

public interface InterstitialListener {
    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdFailed(String msg);

    void onInterstitialAdClose();

    void onInterstitialAdReady();
}
