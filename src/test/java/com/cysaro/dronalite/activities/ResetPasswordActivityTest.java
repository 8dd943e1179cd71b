/*
 * Tests the password-change screen through its three fields and its button. A correct current
 * password with matching new ones finishes the screen, and the success text arrives on a started
 * DialogThemeActivity. A wrong current password brings up a MessageDialog whose OK returns focus
 * to the current-password field. Mismatched new passwords show a dialog before any reset task
 * exists. Every test gets a new server and a fresh app state first, and the server is stopped
 * after it.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.MessageDialog;

/** Changing the password of the signed-in user from settings, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Before
    public void freshInstall() throws Exception {
        OnServer.start(); // a fresh server each time: one test changes the password
        // freshApp runs after the server starts, so each sign-in begins from cleared app state
        // rather than from the previous test's session.
        OnServer.freshApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        OnServer.stop();
    }

    @Test
    public void aNewPasswordIsSentAndTheScreenCloses() {
        OnServer.signIn(RuntimeEnvironment.getApplication());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.currentPasswordField.setText(OnServer.PASSWORD);
        reset.newPasswordField.setText("new-pass-9");
        reset.confirmPasswordField.setText("new-pass-9");
        reset.resetButton.performClick();
        // The screen finishing is the sign that the change was accepted; the wait gives up after
        // 60000 ms.
        OnServer.idleUntil("the change", 60000, reset::isFinishing);

        // Success is not a dialog on this screen: its text travels as the "description" extra of
        // the started DialogThemeActivity.
        Intent shown = OnServer.awaitStart(reset, DialogThemeActivity.class);
        assertEquals(reset.getString(R.string.password_changed), shown.getStringExtra("description"));
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndLeadsBackToIt() {
        OnServer.signIn(RuntimeEnvironment.getApplication());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.currentPasswordField.setText("not-the-password");
        reset.newPasswordField.setText("new-pass-9");
        reset.confirmPasswordField.setText("new-pass-9");
        reset.resetButton.performClick();
        // Unlike success, the refusal is an in-screen MessageDialog, so the wait polls
        // Robolectric's latest dialog.
        OnServer.idleUntil("the refusal", 60000, () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);

        MessageDialog shown = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(reset.getString(R.string.old_password_cannot_be_different), shown.messageText.getText().toString());
        shown.getOkButton().performClick();
        assertTrue(reset.currentPasswordField.hasFocus());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void mismatchedNewPasswordsAreStoppedBeforeSending() {
        // No sign-in here: the mismatch must be caught before any request, so no session is
        // needed.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.currentPasswordField.setText(OnServer.PASSWORD);
        reset.newPasswordField.setText("new-pass-9");
        reset.confirmPasswordField.setText("new-pass-8");
        reset.resetButton.performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A null resetTask shows the check stopped the flow before a task was created.
        assertEquals(null, reset.resetTask);
        assertFalse(reset.isFinishing());
    }
}
