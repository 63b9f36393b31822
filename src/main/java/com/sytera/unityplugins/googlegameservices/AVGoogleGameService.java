/*
 * Connects game code to Google Play Games through one fragment that has no view. getInstance
 * creates it once, adds it to the activity and builds a GoogleApiClient with the fragment as its
 * connection and failure listener. Achievement and leaderboard writes start sign-in when not
 * connected and queue the call in pendingActions, which onConnected runs and then empties.
 * onConnectionFailed and onActivityResult share the sign-in flags to decide when a failure is
 * resolved, and the show methods do nothing unless already connected.
 */
package com.sytera.unityplugins.googlegameservices;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public class AVGoogleGameService extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static AVGoogleGameService instance;
    /**
     * Set only on the first getInstance call, so later calls passing another Activity still use
     * the first one.
     */
    private static Activity mActivity;
    private GoogleApiClient apiClient;
    /**
     * While true, onConnectionFailed ignores new failures; onActivityResult resets it when the
     * sign-in request returns.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets the first failure be resolved without a signIn call; cleared after that first attempt,
     * so later failures are resolved only when signIn has set mSignInClicked.
     */
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;
    /**
     * Calls made while disconnected, run in the order added on the next onConnected; if no
     * connection comes, they stay queued.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Request code that onActivityResult matches; results with any other code are ignored there.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * setup runs before commit so the returned instance has a client at once, even though the
     * fragment is attached only when the transaction runs.
     */
    public static AVGoogleGameService getInstance(Activity root) {
        Log.v("AVGoogleGameService", "AVGoogleGameService getInstance");
        if (instance == null) {
            mActivity = root;
            FragmentTransaction ft = root.getFragmentManager().beginTransaction();
            instance = new AVGoogleGameService();
            ft.add(instance, "AVGoogleGameServices");
            instance.setup();
            ft.commit();
        }
        return instance;
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // android.app.Fragment
    public void onPause() {
        super.onPause();
    }

    @Override // android.app.Fragment
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads mActivity, so getInstance must have set it; popups are placed over the activity's
     * content view.
     */
    private void setup() {
        Log.v("AVGoogleGameServices", "SETUP");
        this.apiClient = new GoogleApiClient.Builder(mActivity).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).setViewForPopups(mActivity.findViewById(android.R.id.content)).build();
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view keeps the fragment invisible; it exists to receive lifecycle and activity
        // results.
        return null;
    }

    public boolean isSignedIn() {
        return this.apiClient != null && this.apiClient.isConnected();
    }

    /**
     * With no client this only builds one and does not connect, so a later call is needed to sign
     * in.
     */
    public void signIn() {
        Log.v("AVGoogleGameServices", "ATTEMPTING SIGN IN");
        if (this.apiClient != null) {
            this.mSignInClicked = true;
            this.apiClient.connect(GoogleApiClient.SIGN_IN_MODE_REQUIRED);
        } else {
            setup();
        }
    }

    public void signOut() {
        if (this.apiClient != null) {
            this.apiClient.disconnect();
        }
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.v("AVGoogleGameServices", "onConnectionFailed() SIGN IN FAILED, reason: " + connectionResult);
        if (this.mResolvingConnectionFailure) {
            Log.d("AVGoogleGameServices", "onConnectionFailed() ignoring connection failure; already resolving.");
            return;
        }
        // Both flags are cleared before resolving, so a failure is resolved once per signIn call
        // or once at start-up.
        if (this.mSignInClicked || this.mAutoStartSignInflow) {
            Log.v("AVGoogleGameServices", "Attempting auto sign in resolve");
            this.mAutoStartSignInflow = false;
            this.mSignInClicked = false;
            // The returned value becomes the resolving flag that blocks further failure handling
            // until onActivityResult.
            this.mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(mActivity, this.apiClient, connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error));
            this.apiClient.connect();
        }
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        Log.v("AVGoogleGameServices", "onConnected() SIGN IN SUCCESSFUL");
        // Each queued call runs against the now-connected client; clearing afterwards stops them
        // from running again on a later reconnect.
        for (Runnable action : this.pendingActions) {
            action.run();
        }
        this.pendingActions.clear();
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
        Log.v("AVGoogleGameServices", "onConnectionSuspended() called. Trying to reconnect.");
        // Keeps the connection alive; queued actions run again only on the next onConnected.
        this.apiClient.connect();
    }

    @Override // android.app.Fragment
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (requestCode == RC_SIGN_IN) {
            Log.v("AVGoogleGameServices", "onActivityResult with requestCode == RC_SIGN_IN, responseCode=" + responseCode + ", intent=" + intent);
            this.mSignInClicked = false;
            this.mResolvingConnectionFailure = false;
            // On success, connect again so onConnected runs the queued actions; otherwise show an
            // error dialog and keep the queue.
            if (responseCode == Activity.RESULT_OK) {
                this.apiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(mActivity, requestCode, responseCode, R.string.signin_other_error);
            }
        }
    }

    /**
     * Writes go straight to the client when connected, or else are queued for onConnected, as in
     * the other two write methods.
     */
    public void unlockAchievement(String achievementId) {
        if (!isSignedIn()) {
            signIn();
        }
        // Connecting is asynchronous, so right after signIn this is usually false and the unlock
        // waits for onConnected.
        if (isSignedIn()) {
            Games.Achievements.unlock(this.apiClient, achievementId);
        } else {
            this.pendingActions.add(() -> Games.Achievements.unlock(this.apiClient, achievementId));
        }
    }

    public void incrementAchievement(String achievementId, int numSteps) {
        if (!isSignedIn()) {
            signIn();
        }
        if (isSignedIn()) {
            Games.Achievements.increment(this.apiClient, achievementId, numSteps);
        } else {
            this.pendingActions.add(() -> Games.Achievements.increment(this.apiClient, achievementId, numSteps));
        }
    }

    public void updateLeaderboard(String leaderboardId, float score) {
        if (!isSignedIn()) {
            signIn();
        }
        if (isSignedIn()) {
            // The cast drops the fraction, so a score of 12.9 is submitted as 12.
            Games.Leaderboards.submitScore(this.apiClient, leaderboardId, (long) score);
        } else {
            this.pendingActions.add(() -> Games.Leaderboards.submitScore(this.apiClient, leaderboardId, (long) score));
        }
    }

    public void showAchievements() {
        if (isSignedIn()) {
            // Request codes 1 and 0 differ from RC_SIGN_IN, so onActivityResult takes no action
            // when these screens close.
            startActivityForResult(Games.Achievements.getAchievementsIntent(this.apiClient), 1);
        }
    }

    public void showLeaderboard(String leaderboardId) {
        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(this.apiClient, leaderboardId), 0);
        }
    }

    public void showLeaderboards() {
        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(this.apiClient), 1);
        }
    }
}
