// Stand-in for the Egret native runtime (a game engine, not rebuilt here): it renders nothing and
// fetches nothing; it reports its start to the app and carries messages between the app and the game.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    private final Context context;
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private String url;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        rootLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        this.url = url;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> jsCall("@onState", "{\"state\":\"starting\"}"));
        main.post(() -> jsCall("@onState", "{\"state\":\"running\"}"));
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        interfaces.put(name, iface);
    }

    public void callExternalInterface(String name, String message) {
        // Only logs here, while the real runtime passes the message to the game's script.
        Log.i(TAG, name + ": " + message);
    }

    public void pause() {
        Log.i(TAG, "pause " + url);
    }

    public void resume() {
        Log.i(TAG, "resume " + url);
    }

    public void exitGame() {
        Log.i(TAG, "exitGame " + url);
    }

    /** The game's side: its script calls the interface that the app registered under this name. */
    public void jsCall(String name, String message) {
        INativePlayer.INativeInterface iface = interfaces.get(name);
        if (iface != null) {
            iface.callback(message);
        }
    }
}
