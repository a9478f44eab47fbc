/*
 * Checks the engine's start and the native side of its script bridge: state and error messages,
 * the reply to the game's message, lifecycle forwarding and back-key exit, and the analytics
 * sessions. Tests read what happened from ShadowLog by tag through log(), which AdsTest also
 * imports together with running(). Every callback under test arrives on the main looper, so tests
 * idle it before checking.
 */
package com.dorderio.catIsBeautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game in the engine, its messages, the lifecycle and the analytics. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    static List<String> log(String tag) {
        // log returns only the message text for one tag, in logging order, until ShadowLog is
        // cleared.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The game started and running on a device with OpenGL ES 2.0, its log cleared. */
    static ActivityController<MainActivity> running() {
        Phone.declareGlEs2();
        ActivityController<MainActivity> game = Phone.launch().setup();
        Phone.idle(0);
        // The start-up messages are cleared here, so callers see only what their own calls log.
        ShadowLog.clear();
        return game;
    }

    @Test
    public void startsTheEngineWithTheSplashUntilItRuns() {
        Phone.declareGlEs2();
        // Only create runs, so the splash is still over the engine's view when the checks before
        // the first idle are made.
        MainActivity game = Phone.launch().create().get();
        EgretNativeAndroid engine = Phone.engine(game);
        FrameLayout root = engine.getRootFrameLayout();
        assertEquals(root, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(30, engine.config.fpsLogTime);
        // Child 0 of the root is the splash image, which must have a drawable set.
        assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());

        Phone.idle(0);
        assertEquals(List.of("stateEngineStarted", "Native get onState message: {\"state\":\"starting\"}",
                "stateEngineRunning", "Native get onState message: {\"state\":\"running\"}"),
                log("MainActivity").subList(0, 4));
        // Once the running state arrives the splash is gone and the root is empty.
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void aDeviceWithoutOpenGlEs2StartsNothing() {
        // declareGlEs2 is not called, so the device reports no OpenGL ES 2.0 support and the app
        // only shows the toast.
        MainActivity game = Phone.launch().setup().get();
        Phone.idle(0);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Phone.engine(game).getRootFrameLayout().getChildCount());
        assertTrue(log("MainActivity").isEmpty());
        assertTrue(log("debug_init").isEmpty());
    }

    @Test
    public void logsEachEngineErrorAndMessagesThatAreNotJson() {
        EgretNativeAndroid engine = Phone.engine(running().get());
        engine.jsCall("@onError", "{\"error\":\"load\"}");
        engine.jsCall("@onError", "{\"error\":\"start\"}");
        engine.jsCall("@onError", "{\"error\":\"stopRunning\"}");
        engine.jsCall("@onError", "not json");
        engine.jsCall("@onState", "{state");
        // The expected log pairs each error code's name with the raw message. Invalid JSON to
        // onError logs only the parse failure, while invalid JSON to onState logs the failure line
        // and then the raw message.
        assertEquals(List.of("errorIndexLoadFailed", "Native get onError message: {\"error\":\"load\"}",
                "errorJSLoadFailed", "Native get onError message: {\"error\":\"start\"}",
                "errorJSCorrupted", "Native get onError message: {\"error\":\"stopRunning\"}",
                "onError message failed to analyze",
                " onState message failed to analyze", "Native get onState message: {state"), log("MainActivity"));
    }

    @Test
    public void answersTheGamesMessage() {
        Phone.engine(running().get()).jsCall("sendToNative", "hello");
        assertEquals(List.of("sendToJS: Native get message: hello"), log("EgretNativeAndroid"));
    }

    @Test
    public void pausesResumesAndExitsTheEngine() {
        ActivityController<MainActivity> game = running();
        // Pause and resume are expected to reach the engine, each logged with the game URL.
        game.pause().resume();
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String url = "https://tool.egret-labs.org/Weiduan/game/index.html";
        assertEquals(List.of("pause " + url, "resume " + url, "exitGame " + url), log("EgretNativeAndroid"));
        // The back key's down event only asks the engine to exit. The activity finishes on the up
        // event.
        assertFalse(game.get().isFinishing());
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void startsAndEndsAnAnalyticsSessionForEachActivity() {
        Phone.declareGlEs2();
        ActivityController<MainActivity> game = Phone.launch().setup();
        // Robolectric's clock moves with the idle, so the session logged at pause is 1500–1599 ms,
        // which the regex accepts.
        Phone.idle(1500);
        game.pause();
        assertTrue(log("UMConfigure").get(0).endsWith("deviceType=1"));
        assertEquals(1, log("MobclickAgent").size());
        assertTrue(log("MobclickAgent").get(0).matches("MainActivity session 15\\d\\d ms, page mode AUTO"));

        // The stub keys sessions by the activity's simple class name, so the ad screen gets its
        // own entry.
        Phone.start(new Intent(Phone.app(), FullScreenActivity.class)).setup().pause();
        assertTrue(log("MobclickAgent").get(1).startsWith("FullScreenActivity session "));
    }
}
