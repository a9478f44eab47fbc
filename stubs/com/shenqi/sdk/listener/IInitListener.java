// Stand-in for the ad SDK's listener (an ad service is not rebuilt here).
package com.shenqi.sdk.listener;

public interface IInitListener {
    void onInit(int result, String msg);
}
