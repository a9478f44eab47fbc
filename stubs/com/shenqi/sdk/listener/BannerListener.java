// Stand-in for the ad SDK's listener (an ad service is not rebuilt here).
package com.shenqi.sdk.listener;

public interface BannerListener {
    void onAdShow();

    void onAdClick();

    void onAdError(String msg);

    void onAdClose();
}
