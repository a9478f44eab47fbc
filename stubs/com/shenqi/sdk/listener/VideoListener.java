// Stand-in for the ad SDK's listener (an ad service is not rebuilt here).
package com.shenqi.sdk.listener;

public interface VideoListener {
    void onVideoAdReady();

    void onVideoAdFailed(String msg);

    void onVideoAdPlayFailed(String msg);

    void onVideoAdPlayComplete();

    void onVideoAdClose();
}
