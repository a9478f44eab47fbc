// Stand-in for the ad SDK's full-screen ad (an ad service is not rebuilt here): a placeholder in the
// container for the given time, or until the back key.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.shenqi.sdk.listener.FullScreenListener;

public class SQFullScreen {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private final FullScreenListener listener;
    private final Runnable timeUp = this::dismiss;
    private View ad;

    public SQFullScreen(Activity activity, ViewGroup container, String adId, FullScreenListener listener, long millis) {
        this.container = container;
        this.listener = listener;
        main.post(() -> {
            if (!Ads.valid(adId)) {
                listener.onFullScreenAdFailed("no full-screen ad: no ad id");
                return;
            }
            ad = Ads.placeholder(activity, Ads.FULL_SCREEN);
            container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onFullScreenAdShow();
            main.postDelayed(timeUp, millis);
        });
    }

    private void dismiss() {
        container.removeView(ad);
        ad = null;
        listener.onFullScreenAdDismiss();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (ad != null) {
            main.removeCallbacks(timeUp);
            dismiss();
        }
        return true;
    }

    public void onDestory() {
        main.removeCallbacksAndMessages(null);
    }
}
