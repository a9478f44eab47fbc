// Stand-in for the ad SDK's start (an ad service is not rebuilt here).
package com.shenqi.sqsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.shenqi.sdk.listener.IInitListener;

public class SQInit {

    public static void Init(Context context, String appId, IInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Ads.valid(appId)) {
                listener.onInit(0, "init success: " + appId);
            } else {
                listener.onInit(1, "init failed: no app id");
            }
        });
    }
}
