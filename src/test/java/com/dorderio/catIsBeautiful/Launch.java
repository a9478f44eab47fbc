/*
 * Replays one phone start by hand and prints each step between the app's log lines, as a readable
 * trace rather than a check. It launches the game, shows the splash before and after the first
 * idle, grants the permissions, and switches to the full-screen ad screen. After the ad's 5000 ms
 * it returns to the game. Each activity switch is sequenced in lifecycle order: the one leaving
 * pauses before the other resumes.
 */
package com.dorderio.catIsBeautiful;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as a phone does and prints its log: mvn -B -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Sending ShadowLog to standard output interleaves the app's log lines with the printed
        // steps.
        ShadowLog.stream = System.out;
        Phone.declareGlEs2();
        System.out.println("phone: launching the app");
        // Only create runs here, so the splash can be observed before the rest of the lifecycle
        // and the first idle.
        ActivityController<MainActivity> game = Phone.launch().create();
        FrameLayout engineView = Phone.engine(game.get()).getRootFrameLayout();
        System.out.println("phone: splash over the engine's view: " + (engineView.getChildCount() == 1));
        game.start().postCreate(null).resume().visible();
        Phone.idle(0);
        System.out.println("phone: splash over the engine's view: " + (engineView.getChildCount() == 1));
        System.out.println("phone: the user grants the permissions that the app asks for");
        Phone.answer(game.get(), true);
        Intent adScreen = shadowOf(game.get()).getNextStartedActivity();
        // The game is paused and stopped because the ad screen now covers it.
        game.pause().stop();
        System.out.println("phone: starting " + adScreen.getComponent().getShortClassName());
        ActivityController<FullScreenActivity> ad = Phone.<FullScreenActivity>start(adScreen).setup();
        // Idling 5000 ms lets the ad's timer fire, after which the screen starts MainActivity
        // again.
        Phone.idle(5000);
        Intent back = shadowOf(ad.get()).getNextStartedActivity();
        System.out.println("phone: back to the running " + back.getComponent().getShortClassName());
        ad.pause();
        // The running game receives the return intent through newIntent and restarts, and only
        // then is the ad screen stopped and destroyed.
        game.newIntent(back).restart().resume();
        ad.stop().destroy();
        Phone.idle(0);
    }
}
