/*
 * Exercises the forgot-password screen with two addresses: OnServer.EMAIL, which the server
 * accepts, and an unknown one, which it refuses. Each test builds the screen from an intent and
 * taps the reset section through submit. It waits for the MessageDialog and checks its text, then
 * taps whichever of the dialog's two buttons is visible. Last, it checks whether the activity is
 * finishing.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.MessageDialog;

/** Asking for a new password from the sign-in screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Before
    public void freshInstall() {
        // Runs before every test, so each one starts from the app as freshly installed.
        OnServer.freshApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aKnownAddressGetsTheMailAndOkClosesTheScreen() {
        ForgotPasswordActivity forgot = open(OnServer.EMAIL);
        MessageDialog shown = submit(forgot);

        // A known address gets the sent message, and tapping its button finishes the screen.
        assertEquals(forgot.getString(R.string.password_sentl), shown.messageText.getText().toString());
        visibleButton(shown).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void anUnknownAddressIsRefusedAndTheFormComesBack() {
        ForgotPasswordActivity forgot = open("nobody@example.com");
        MessageDialog shown = submit(forgot);

        // A refused address gets the invalid-email message, and the reset section stays visible
        // for another try.
        assertEquals(forgot.getString(R.string.invalid_email), shown.messageText.getText().toString());
        assertEquals(View.VISIBLE, forgot.resetButtonSection.getVisibility());
        visibleButton(shown).performClick();
        // Here the tap only closes the dialog; the activity keeps running.
        assertTrue(!forgot.isFinishing() && !shown.isShowing());
    }

    private static ForgotPasswordActivity open(String email) {
        // The screen takes the address from the extras, and the same value is given both as the
        // one to use and as the one to show.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)
                .putExtra("app_name", "Demo App").putExtra("email_id", email).putExtra("email_to_show", email);
        return Robolectric.buildActivity(ForgotPasswordActivity.class, start).setup().get();
    }

    private static MessageDialog submit(ForgotPasswordActivity forgot) {
        forgot.resetButtonSection.performClick();
        // Waits for a MessageDialog in particular, so a dialog of another type shown first does
        // not end the wait.
        OnServer.idleUntil("the reply", 60000, () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    private static View visibleButton(MessageDialog dialog) {
        // Returns the first visible one, positiveButton before okButton; if neither is visible,
        // the test fails with an AssertionError.
        for (View button : new View[]{dialog.positiveButton, dialog.okButton}) {
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        throw new AssertionError("the message has no button to tap");
    }
}
