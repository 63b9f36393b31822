// Stand-in for the Play Games service (Google Play services): only the members the plug-in calls.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

/**
 * Client of the Play Games service. Connecting answers later on the main looper: connected when
 * the device has a signed-in player (see {@link #signInPlayer}), else failed with SIGN_IN_REQUIRED
 * and the sign-in screen as resolution.
 */
public class GoogleApiClient {
    /** Action of the sign-in screen that a failed connection offers as resolution. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    /** Sign-in mode of {@link #connect(int)} in which the player must sign in. */
    public static final int SIGN_IN_MODE_REQUIRED = 1;

    private static String signedInPlayer;

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = builder.callbacks;
        this.failedListener = builder.failedListener;
    }

    /** Plays the player on the sign-in screen: signs a player in on this device, or out with null. */
    public static void signInPlayer(String player) {
        signedInPlayer = player;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected meanwhile
                }
                connecting = false;
                if (signedInPlayer != null) {
                    connected = true;
                    callbacks.onConnected(null);
                } else {
                    Intent signIn = new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
                    PendingIntent resolution = PendingIntent.getActivity(context, 0, signIn, PendingIntent.FLAG_IMMUTABLE);
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
                }
            }
        });
    }

    public void connect(int signInMode) {
        connect();
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder setViewForPopups(View view) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
