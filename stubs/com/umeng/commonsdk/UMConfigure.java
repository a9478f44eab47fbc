// Stand-in for the Umeng analytics SDK's set-up (its server can't be reached): it logs its settings.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + context.getPackageName() + " appKey=" + appKey + " channel=" + channel
                + " deviceType=" + deviceType);
    }
}
