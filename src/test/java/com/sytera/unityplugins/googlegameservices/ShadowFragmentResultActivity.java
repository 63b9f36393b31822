package com.sytera.unityplugins.googlegameservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Records what a fragment starts for result through an IntentSender, which Robolectric's
 * ShadowActivity does not see, and hands the result back to that fragment as Android would.
 */
@Implements(Activity.class)
public class ShadowFragmentResultActivity extends ShadowActivity {
    private String who;
    private int requestCode;
    private Intent started;

    @Implementation
    protected void startIntentSenderForResultInner(IntentSender sender, String who, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, Bundle options) {
        this.who = who;
        this.requestCode = requestCode;
        this.started = shadowOf(((RoboIntentSender) sender).getPendingIntent()).getSavedIntent();
    }

    /** The intent that a fragment started through an IntentSender since the last call, or null. */
    public Intent takeStartedFromFragment() {
        Intent intent = started;
        started = null;
        return intent;
    }

    public int getRequestCodeFromFragment() {
        return requestCode;
    }

    public void returnResultToFragment(int resultCode) {
        ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "dispatchActivityResult",
                ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, null),
                ClassParameter.from(String.class, "result"));
    }
}
