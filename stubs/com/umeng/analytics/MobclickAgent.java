// Stand-in for the Umeng analytics SDK (its server can't be reached): it times each activity's
// session and logs what the SDK would send.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode { AUTO }

    private static PageMode pageMode;
    private static final Map<String, Long> sessionStarts = new HashMap<>();

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onResume(Context context) {
        sessionStarts.put(context.getClass().getSimpleName(), SystemClock.uptimeMillis());
    }

    public static void onPause(Context context) {
        String page = context.getClass().getSimpleName();
        Long start = sessionStarts.remove(page);
        if (start != null) {
            Log.i("MobclickAgent", page + " session " + (SystemClock.uptimeMillis() - start) + " ms, page mode " + pageMode);
        }
    }
}
