// Stand-in for the ad SDK (an ad service is not rebuilt here): what its ads share. Each ad is a
// plain placeholder of one solid colour; an empty or null id gets the failure answer.
package com.shenqi.sqsdk;

import android.content.Context;
import android.view.View;

final class Ads {

    static final int BANNER = 0xFFF5A623;
    static final int FULL_SCREEN = 0xFF1E88E5;
    static final int INTERSTITIAL = 0xFF8E24AA;
    static final int INTERSTITIAL_VIDEO = 0xFFD81B60;
    static final int VIDEO = 0xFF43A047;

    static boolean valid(String id) {
        return id != null && !id.isEmpty();
    }

    static View placeholder(Context context, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        return view;
    }
}
