// Stand-in for the ad SDK's rewarded video (an ad service is not rebuilt here): the video plays for a
// fixed time; closed before its end, it earns no reward.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.content.Context;

import com.shenqi.sdk.listener.VideoListener;

public class SQVideo extends DialogAd {

    static final long PLAY_MILLIS = 3000L;
    private final VideoListener listener;
    private final Runnable playComplete;

    public SQVideo(Context context, String adId, VideoListener listener) {
        super(adId, Ads.VIDEO);
        this.listener = listener;
        playComplete = listener::onVideoAdPlayComplete;
    }

    public void fetcgedVideo() {
        load();
    }

    public boolean isVideoReady() {
        return isReady();
    }

    public void playVideoAd(Activity activity) {
        show(activity);
        main.postDelayed(playComplete, PLAY_MILLIS);
    }

    void onReady() {
        listener.onVideoAdReady();
    }

    void onFailed(String msg) {
        listener.onVideoAdFailed(msg);
    }

    void onShow() {
    }

    void onClose() {
        main.removeCallbacks(playComplete);
        listener.onVideoAdClose();
    }
}
