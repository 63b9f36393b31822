/*
 * Drives the plug-in as a Unity game would, printing each outcome: sign-in through the sign-in
 * screen, achievements and a score, the service's screens, then sign-out. The sign-in screen
 * starts from the service's fragment through an IntentSender, which ShadowFragmentResultActivity
 * records and answers; the other screens start from the activity and are read from Robolectric's
 * own record.
 */
package com.sytera.unityplugins.googlegameservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** Plays the Unity game's part: the calls a game makes on the plug-in, with what they lead to printed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFragmentResultActivity.class)
public class AVGoogleGameServiceExample {
    @Test
    public void playTheGame() {
        // Sends Android log output to the console beside the printed results.
        ShadowLog.stream = System.out;
        // UnityPlayer.currentActivity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast holds because @Config installs ShadowFragmentResultActivity as the activity
        // shadow.
        ShadowFragmentResultActivity host = (ShadowFragmentResultActivity) shadowOf(activity);

        AVGoogleGameService service = AVGoogleGameService.getInstance(activity);
        // Runs the tasks the client stub posts, since it answers connect calls later on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isSignedIn: " + service.isSignedIn());

        service.signIn();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signInScreen = host.takeStartedFromFragment();
        System.out.println("sign-in screen started: " + signInScreen + ", request code " + host.getRequestCodeFromFragment());

        // The player signs in on that screen, and Android hands its result to the fragment.
        GoogleApiClient.signInPlayer("example-player");
        // RESULT_OK goes to the fragment under the request code it used; with the player now
        // signed in, the service ends signed in once the looper runs.
        host.returnResultToFragment(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isSignedIn: " + service.isSignedIn());

        service.unlockAchievement("achievement_first_win");
        service.incrementAchievement("achievement_collector", 5);
        // The float score reaches the stub truncated, as 1234.
        service.updateLeaderboard("leaderboard_high_scores", 1234.7f);
        System.out.println("service received: unlocked " + Games.Achievements.unlocked
                + ", steps " + Games.Achievements.steps + ", scores " + Games.Leaderboards.scores);

        service.showAchievements();
        printStartedScreen(activity);
        service.showLeaderboard("leaderboard_high_scores");
        printStartedScreen(activity);
        service.showLeaderboards();
        printStartedScreen(activity);

        service.signOut();
        System.out.println("isSignedIn: " + service.isSignedIn());
    }

    private static void printStartedScreen(Activity activity) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("screen started: " + screen.intent + " " + screen.intent.getExtras() + ", request code " + screen.requestCode);
    }
}
