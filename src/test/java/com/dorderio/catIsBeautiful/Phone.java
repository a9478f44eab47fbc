package com.dorderio.catIsBeautiful;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Plays the phone's part for the start and the tests: the device, the launcher and the user. */
class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void declareGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // The major version sits in the high 16 bits, so 0x20000 declares OpenGL ES 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Starts the launcher activity that the manifest names, as the phone's launcher does. */
    static ActivityController<MainActivity> launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            // The caller's T is not checked against the class. A missing class fails the test with
            // an AssertionError.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void grant() {
        // The instance is built only to read its permissions list. It is not run through any
        // lifecycle.
        shadowOf(app()).grantPermissions(new MainActivity().permissions);
    }

    /** The user answers the activity's last permission request, for all that it asked. */
    static void answer(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // The permissions are granted before the callback, so checks made inside it see the
            // user's answer.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The engine that MainActivity started: the game's script reaches the app through its jsCall. */
    static EgretNativeAndroid engine(MainActivity activity) {
        try {
            // Reads the private field by name, so renaming egretNative breaks every test. Before
            // create() it may still be null.
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField("egretNative");
            field.setAccessible(true);
            return (EgretNativeAndroid) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
