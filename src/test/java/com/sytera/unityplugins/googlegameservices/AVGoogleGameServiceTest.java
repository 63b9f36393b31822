/*
 * Checks the plug-in's service against the Play Games stubs under Robolectric: sign-in through the
 * resolution screen, sign-out, the alert on a cancelled sign-in, achievements and scores held
 * until signed in, the screens' intents and request codes, and the shared instance. setUp resets
 * every static the service and stubs keep, and runMainLooper plays Android running the tasks the
 * client stub posts.
 */
package com.sytera.unityplugins.googlegameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFragmentResultActivity.class)
public class AVGoogleGameServiceTest {
    private static final int RC_SIGN_IN = 9001;

    private Activity activity;
    private AVGoogleGameService service;

    @Before
    public void setUp() throws Exception {
        // Clears the private static singleton by reflection so getInstance builds a new service
        // and fragment for this test's activity.
        Field instance = AVGoogleGameService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The stubs' signed-in player and recorded calls are static and would otherwise carry over
        // from one test into the next.
        GoogleApiClient.signInPlayer(null);
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
        Games.Leaderboards.scores.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = AVGoogleGameService.getInstance(activity);
        runMainLooper();
    }

    /** Runs what is posted to the main looper, a bounded number of tasks so that a retry loop fails instead of hanging. */
    private static void runMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A loop that keeps reposting leaves the looper busy after twenty tasks, which the idle
        // assertions then catch.
        for (int i = 0; i < 20 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    private ShadowFragmentResultActivity host() {
        return (ShadowFragmentResultActivity) shadowOf(activity);
    }

    private IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void signInPlayer() {
        GoogleApiClient.signInPlayer("player");
        service.signIn();
        runMainLooper();
        assertTrue(service.isSignedIn());
    }

    @Test
    public void signInGoesThroughTheResolutionAndSignOutEndsIt() {
        service.signIn();
        runMainLooper();
        // With no player signed in, the stub fails with the sign-in screen as resolution, which
        // the service starts from its fragment under request code 9001.
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, host().takeStartedFromFragment().getAction());
        assertEquals(RC_SIGN_IN, host().getRequestCodeFromFragment());
        // Idle here means no further connect attempt was queued while the screen is open, so no
        // second screen follows.
        assertTrue("retried while the resolution is pending", shadowOf(Looper.getMainLooper()).isIdle());
        assertNull(host().takeStartedFromFragment());
        assertFalse(service.isSignedIn());

        GoogleApiClient.signInPlayer("player");
        host().returnResultToFragment(Activity.RESULT_OK);
        runMainLooper();
        assertTrue(service.isSignedIn());

        service.signOut();
        assertFalse(service.isSignedIn());
    }

    @Test
    public void cancelledSignInShowsErrorAndSignInStartsTheScreenAgain() {
        service.signIn();
        runMainLooper();
        assertNotNull(host().takeStartedFromFragment());
        // A cancelled screen makes the service show the signin_other_error text in an alert.
        host().returnResultToFragment(Activity.RESULT_CANCELED);
        assertEquals(activity.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        service.signIn();
        runMainLooper();
        assertNotNull(host().takeStartedFromFragment());
        // RESULT_OK with no player signed in still cannot connect, and the looper must drain
        // within the bound rather than keep reposting attempts.
        host().returnResultToFragment(Activity.RESULT_OK);
        runMainLooper();
        assertTrue("reconnects after each failure", shadowOf(Looper.getMainLooper()).isIdle());
        assertFalse(service.isSignedIn());
    }

    @Test
    public void achievementsAndScoresReachTheServiceOnceSignedIn() {
        // Sent while signed out, these reach the stubs only after the later sign-in, so the
        // service holds them until then.
        service.unlockAchievement("a");
        service.incrementAchievement("b", 3);
        service.updateLeaderboard("l", 12.9f);
        runMainLooper();
        assertTrue(Games.Achievements.unlocked.isEmpty());
        assertTrue(Games.Achievements.steps.isEmpty());
        assertTrue(Games.Leaderboards.scores.isEmpty());

        assertNotNull(host().takeStartedFromFragment());
        GoogleApiClient.signInPlayer("player");
        host().returnResultToFragment(Activity.RESULT_OK);
        runMainLooper();
        assertTrue(Games.Achievements.unlocked.contains("a"));
        assertEquals(Integer.valueOf(3), Games.Achievements.steps.get("b"));
        // 12.9f arrives as 12, the float truncated to a long.
        assertEquals(Long.valueOf(12), Games.Leaderboards.scores.get("l"));

        service.incrementAchievement("b", 3);
        service.updateLeaderboard("l", 20f);
        // Increments add up, 3 plus 3 giving 6, while a new score replaces the last one.
        assertEquals(Integer.valueOf(6), Games.Achievements.steps.get("b"));
        assertEquals(Long.valueOf(20), Games.Leaderboards.scores.get("l"));
    }

    @Test
    public void screensStartWithTheirIntentsAndRequestCodes() {
        service.showAchievements();
        service.showLeaderboard("l");
        service.showLeaderboards();
        // Signed out, none of the three screens starts; the stub's intent getters would throw on
        // an unconnected client.
        assertNull("started while signed out", nextScreen());

        signInPlayer();
        service.showAchievements();
        IntentForResult achievements = nextScreen();
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        // Achievements and all leaderboards use request code 1, a single leaderboard 0.
        assertEquals(1, achievements.requestCode);

        service.showLeaderboard("l");
        IntentForResult leaderboard = nextScreen();
        assertEquals(Games.ACTION_SHOW_LEADERBOARD, leaderboard.intent.getAction());
        assertEquals("l", leaderboard.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        assertEquals(0, leaderboard.requestCode);

        service.showLeaderboards();
        IntentForResult all = nextScreen();
        assertEquals(Games.ACTION_SHOW_ALL_LEADERBOARDS, all.intent.getAction());
        assertEquals(1, all.requestCode);
    }

    @Test
    public void getInstanceKeepsTheFirstInstanceAddedToTheFirstActivity() {
        // The service is the fragment getInstance adds under the tag BaseGameUtils looks up to
        // start resolutions.
        assertSame(service, activity.getFragmentManager().findFragmentByTag("AVGoogleGameServices"));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A later activity gets the same instance, still attached to the first activity.
        assertSame(service, AVGoogleGameService.getInstance(other));
    }
}
