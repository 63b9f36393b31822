package com.sytera.unityplugins.googlegameservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in helpers. Resolutions are started from the fragment that getInstance added, so that
 * AVGoogleGameService receives their results through onActivityResult.
 */
class BaseGameUtils {
    private BaseGameUtils() {
    }

    /** Starts the resolution of a failed connection; true if it was started. */
    static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag("AVGoogleGameServices");
                fragment.startIntentSenderForResult(result.getResolution().getIntentSender(), requestCode, null, 0, 0, 0, null);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    static void showActivityResultError(Activity activity, int requestCode, int responseCode, int errorDescription) {
        showAlert(activity, activity.getString(errorDescription));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }
}
