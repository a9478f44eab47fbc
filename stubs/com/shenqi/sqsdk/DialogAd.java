// Stand-in for the ad SDK (an ad service is not rebuilt here): what its interstitials and its video
// share. A load makes the ad ready; a show opens a plain dialog holding the placeholder and uses the
// ad up; the user closing the dialog closes the ad.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

abstract class DialogAd {

    final Handler main = new Handler(Looper.getMainLooper());
    private final String adId;
    private final int color;
    private boolean ready;
    private Dialog dialog;

    DialogAd(String adId, int color) {
        this.adId = adId;
        this.color = color;
    }

    void load() {
        main.post(() -> {
            if (Ads.valid(adId)) {
                ready = true;
                onReady();
            } else {
                onFailed("no ad: no ad id");
            }
        });
    }

    boolean isReady() {
        return ready;
    }

    void show(Activity activity) {
        ready = false;
        dialog = new Dialog(activity);
        dialog.setContentView(Ads.placeholder(activity, color));
        dialog.setOnDismissListener(d -> {
            dialog = null;
            onClose();
        });
        dialog.show();
        main.post(this::onShow);
    }

    public void onDestory() {
        main.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    abstract void onReady();

    abstract void onFailed(String msg);

    abstract void onShow();

    abstract void onClose();
}
