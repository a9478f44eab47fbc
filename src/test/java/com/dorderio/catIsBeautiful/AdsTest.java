/*
 * Drives the app's ad flows under Robolectric, with the stubbed ad SDK answering each call from
 * tasks posted to the main looper. Each test sets the permission state, starts MainActivity or
 * FullScreenActivity through Phone, and calls the game's bridge functions with jsCall. It then
 * idles the looper so the posted callbacks run, and checks the log, toasts, dialogs, started
 * intents and the views added to the content frame. Log and permission state come from the shared
 * GameTest and Phone helpers, so a test must set permissions before it launches.
 */
package com.dorderio.catIsBeautiful;

import static com.dorderio.catIsBeautiful.GameTest.log;
import static com.dorderio.catIsBeautiful.GameTest.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ads: their start after the permissions, the full-screen ad, the banner, the video, the interstitials, and freeing them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * These are the log lines for the three loaded dialog ads. Tests check them with containsAll,
     * so their order in the log does not matter.
     */
    private static final List<String> READY = List.of("insertAd ready!", "insertVideoAd ready!", "videoAd ready!");

    /** The activity that this one started last, or null (a permission request starts none of the app's). */
    private static String opened(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be read only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /**
     * In these tests child 0 of the content frame is the engine's root layout, and a banner frame,
     * when shown, is child 1.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void asksForThePermissionsThenLoadsTheAdsAndOpensTheFullScreenAd() {
        Phone.declareGlEs2();
        MainActivity game = Phone.launch().setup().get();
        // Every SDK start and load answers from a posted task, so nothing reports until the main
        // looper is idled.
        Phone.idle(0);
        assertEquals(101, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(game).getLastRequestedPermission().requestedPermissions.length);
        assertNull(opened(game));

        // answer grants the permissions and delivers the result, and the following idle runs the
        // three posted ad loads.
        Phone.answer(game, true);
        Phone.idle(0);
        assertTrue(log("MainActivity").containsAll(READY));
        assertEquals(FullScreenActivity.class.getName(), opened(game));
    }

    @Test
    public void withAllPermissionsLoadsTheAdsWithoutAsking() {
        // The permissions are granted before launch, so the activity finds them held and makes no
        // request.
        Phone.grant();
        Phone.declareGlEs2();
        MainActivity game = Phone.launch().setup().get();
        Phone.idle(0);
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertTrue(log("MainActivity").containsAll(READY));
        assertEquals(FullScreenActivity.class.getName(), opened(game));
    }

    @Test
    public void aRefusalThatMayBeExplainedLoadsNoAds() {
        // running() launches without a grant, so a permission request is pending for the refusal
        // below to answer.
        ActivityController<MainActivity> game = running();
        for (String permission : game.get().permissions) {
            // The rationale flag is set for every permission, which is the refusal case this test
            // expects to end with no ads.
            shadowOf(Phone.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Phone.answer(game.get(), false);
        Phone.idle(0);
        assertNull(opened(game.get()));
        // No video was loaded, so the game's video request gets the load-failure toast instead of
        // a dialog.
        Phone.engine(game.get()).jsCall("jsVideo", "");
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
        // noneMatch(READY::contains) fails if any log line equals one of the ready messages.
        assertTrue(log("MainActivity").stream().noneMatch(READY::contains));
    }

    private static ActivityController<FullScreenActivity> fullScreen() {
        // This starts the ad screen directly and runs it through setup. The single idle runs the
        // stub's posted show but not its delayed dismiss, which is still pending when the helper
        // returns.
        ActivityController<FullScreenActivity> ad =
                Phone.<FullScreenActivity>start(new Intent(Phone.app(), FullScreenActivity.class)).setup();
        Phone.idle(0);
        return ad;
    }

    @Test
    public void showsTheFullScreenAdForFiveSecondsThenGoesBackToTheGame() {
        Phone.grant();
        FullScreenActivity screen = fullScreen().get();
        // FLAG_FULLSCREEN is tested as one bit, so other window flags may also be set.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(screen.getActionBar());
        FrameLayout container = screen.findViewById(R.id.fullscreen_container);
        // The single child is the placeholder that SQFullScreen added on its posted task.
        assertEquals(1, container.getChildCount());
        // The test expects a 5000 ms display: 4900 ms leaves the ad up, and the next 100 ms fire
        // the stub's timer, which removes the view and reports the dismiss.
        Phone.idle(4900);
        assertNull(opened(screen));
        Phone.idle(100);
        assertEquals(0, container.getChildCount());
        assertEquals(MainActivity.class.getName(), opened(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedFullScreenAdStillGoesBackToTheGame() {
        Phone.grant();
        String id = MainActivity.fullScreenAdId;
        // An empty id makes the stub report a failure instead of showing the ad. The static field
        // is restored in finally so later tests see the real id.
        MainActivity.fullScreenAdId = "";
        try {
            FullScreenActivity screen = fullScreen().get();
            assertEquals(MainActivity.class.getName(), opened(screen));
            assertTrue(screen.isFinishing());
        } finally {
            MainActivity.fullScreenAdId = id;
        }
    }

    @Test
    public void theBackKeyClosesTheFullScreenAdAndClosingTheScreenFreesIt() {
        Phone.grant();
        FullScreenActivity screen = fullScreen().get();
        // A key other than back is not consumed. Back is consumed and returns to the game at once,
        // without waiting for the timer.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(MainActivity.class.getName(), opened(screen));

        ActivityController<FullScreenActivity> closed = fullScreen();
        // This second screen is destroyed before its timer fires. The test expects its destroy to
        // free the ad, so idling past 5000 ms starts nothing.
        closed.pause().stop().destroy();
        Phone.idle(5000);
        assertNull(opened(closed.get()));
    }

    @Test
    public void theFullScreenScreenAsksForMissingPermissions() {
        // No permissions were granted, so the ad screen makes its own request, and refusing it
        // with the rationale flags set sends the user back to the game.
        FullScreenActivity refused = fullScreen().get();
        for (String permission : refused.permissions) {
            shadowOf(Phone.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Phone.answer(refused, false);
        assertEquals(MainActivity.class.getName(), opened(refused));

        FullScreenActivity screen = fullScreen().get();
        // A fresh screen asks again with code 101 and adds its placeholder only after the grant
        // and an idle.
        assertEquals(101, shadowOf(screen).getLastRequestedPermission().requestCode);
        FrameLayout container = screen.findViewById(R.id.fullscreen_container);
        assertEquals(0, container.getChildCount());
        Phone.answer(screen, true);
        Phone.idle(0);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void showsTheBannerOnceAtTheBottom() {
        Phone.grant();
        MainActivity game = running().get();
        Phone.engine(game).jsCall("showBannerAd", "");
        // showBannerAd is called twice, and the child count below checks that only one banner
        // frame was added.
        Phone.engine(game).jsCall("showBannerAd", "");
        Phone.idle(0);
        assertEquals(2, content(game).getChildCount());
        FrameLayout banner = (FrameLayout) content(game).getChildAt(1);
        assertEquals(1, banner.getChildCount());
        Point size = new Point();
        game.getWindowManager().getDefaultDisplay().getSize(size);
        // The expected margin is the screen height minus the banner height (width × 0.88888888 /
        // 6.4, truncated) minus 5. For a 480×800 screen: 426.67 / 6.4 = 66.67 → 66, so the top is
        // 800 − 66 − 5 = 729.
        int top = size.y - (int) (size.x * 0.88888888 / 6.4) - 5;
        assertEquals(top, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).topMargin);
    }

    @Test
    public void showsNoBannerWithoutThePermissions() {
        MainActivity game = running().get();
        Phone.engine(game).jsCall("showBannerAd", "");
        Phone.idle(0);
        // Without the permissions the call adds nothing, so only the engine's root remains.
        assertEquals(1, content(game).getChildCount());
    }

    /** The game with its ads loaded, its log cleared. */
    private static ActivityController<MainActivity> withAds() {
        // The grant comes before running(), so the ads load without a request, and the log is
        // cleared after they load.
        Phone.grant();
        return running();
    }

    private static void close(Dialog dialog) {
        // Dismissing fires the stub's close callback, and the idle runs the ad reload that the
        // tests expect after a close.
        dialog.dismiss();
        Phone.idle(0);
    }

    @Test
    public void aVideoWatchedToItsEndRewardsAndOneClosedEarlyDoesNot() {
        EgretNativeAndroid engine = Phone.engine(withAds().get());
        engine.jsCall("jsVideo", "");
        // The 3000 ms idle equals SQVideo.PLAY_MILLIS, so play-complete fires before the close and
        // the game gets videoResult 1.
        Phone.idle(3000);
        close(ShadowDialog.getLatestDialog());
        assertEquals("获取成功", ShadowToast.getTextOfLatestToast());

        engine.jsCall("jsVideo", "");
        // The second video was reloaded by the idle in close(). Closing it after 2000 ms removes
        // the pending play-complete, so the result is 0.
        Phone.idle(2000);
        close(ShadowDialog.getLatestDialog());
        assertEquals("未能获得奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("videoResult: 1", "videoResult: 0"), log("EgretNativeAndroid"));
    }

    @Test
    public void aVideoNotReadyReloads() {
        EgretNativeAndroid engine = Phone.engine(withAds().get());
        engine.jsCall("jsVideo", "");
        // The first call uses up the only loaded video, and the second, made before any idle,
        // finds none ready.
        engine.jsCall("jsVideo", "");
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("videoResult: 0"), log("EgretNativeAndroid"));
        // The reload started by the failed request reports ready only once the looper runs.
        Phone.idle(0);
        assertTrue(log("MainActivity").contains("videoAd ready!"));
    }

    @Test
    public void showsTheInterstitialOrLoadsOneAndLoadsTheNextAfterItCloses() {
        EgretNativeAndroid engine = Phone.engine(withAds().get());
        engine.jsCall("showInsertAd", "");
        Phone.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first show used up the loaded ad, so this call loads another instead. The expected
        // log reads: show, ready from the reload, then close followed by one more ready from the
        // reload after the close.
        engine.jsCall("showInsertAd", "");
        Phone.idle(0);
        close(dialog);
        assertEquals(List.of("Native get msg:", "insertAd show!", "Native get msg:", "insertAd ready!",
                "insertAd close!", "insertAd ready!"), log("MainActivity"));
    }

    @Test
    public void showsTheInterstitialVideoAndLoadsTheNextAfterItCloses() {
        EgretNativeAndroid engine = Phone.engine(withAds().get());
        engine.jsCall("showInsertVideoAd", "");
        Phone.idle(0);
        // Closing the interstitial video logs its close and then a ready from the reload that
        // follows.
        close(ShadowDialog.getLatestDialog());
        assertEquals(List.of("Native get msg:", "insertVideoAd show!", "insertVideoAd close!", "insertVideoAd ready!"),
                log("MainActivity"));
    }

    @Test
    public void closingTheGameFreesItsAds() {
        ActivityController<MainActivity> game = withAds();
        Phone.engine(game.get()).jsCall("showBannerAd", "");
        Phone.engine(game.get()).jsCall("showInsertAd", "");
        Phone.idle(0);
        FrameLayout banner = (FrameLayout) content(game.get()).getChildAt(1);
        // The test expects destroy to dismiss the open interstitial dialog and remove the banner's
        // placeholder.
        game.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, banner.getChildCount());
    }
}
