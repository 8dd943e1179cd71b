/*
 * Checks that a cancelled Google sign-in leaves the login screen usable. The test ticks the terms
 * box, taps the Google button, and takes the activity started for result. It feeds back
 * RESULT_CANCELED with no data, then expects the continue section visible again and the progress
 * bar gone.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cysaro.mondelezphil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Google sign-in on a device without Google Play services or an account. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Test
    public void aFailedGoogleSignInGivesTheFormBack() {
        DronaLoginActivity login = Robolectric.buildActivity(DronaLoginActivity.class).setup().get();
        login.termsCheckBox.setChecked(true);
        login.findViewById(R.id.sign_in_button).performClick();
        // The Google button must start a screen for result; its intent is needed to route the
        // reply back.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);

        // the sign-in screen comes back without an account
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // The result is handled on the main looper, so that looper is run before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.continueSection.getVisibility());
        assertEquals(View.GONE, login.progressBar.getVisibility());
    }
}
