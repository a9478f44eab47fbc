// Stand-in for the ad SDK's listener (an ad service is not rebuilt here).
package com.shenqi.sdk.listener;

public interface FullScreenListener {
    void onFullScreenAdShow();

    void onFullScreenAdFailed(String msg);

    void onFullScreenAdDismiss();
}
