// Stand-in for the ad SDK's banner (an ad service is not rebuilt here): a placeholder in the container.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.shenqi.sdk.listener.BannerListener;

public class SQBanner {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private View ad;

    public SQBanner(Activity activity, String appId, ViewGroup container, BannerListener listener) {
        this.container = container;
        main.post(() -> {
            if (!Ads.valid(appId)) {
                listener.onAdError("no banner: no app id");
                return;
            }
            ad = Ads.placeholder(activity, Ads.BANNER);
            int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
            container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, height);
            listener.onAdShow();
        });
    }

    public void onDestory() {
        main.removeCallbacksAndMessages(null);
        container.removeView(ad);
    }
}
