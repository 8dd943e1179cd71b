package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

/** Changing the password of the signed-in user from settings, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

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
        OnServer.freshApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewPasswordIsSentAndTheScreenCloses() {
        OnServer.signIn(RuntimeEnvironment.getApplication());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.currentPasswordField.setText(OnServer.PASSWORD);
        reset.newPasswordField.setText("new-pass-9");
        reset.confirmPasswordField.setText("new-pass-9");
        reset.resetButton.performClick();
        OnServer.idleUntil("the change", 10000, reset::isFinishing);

        Intent shown = OnServer.awaitStart(reset, DialogThemeActivity.class);
        assertEquals(reset.getString(R.string.password_changed), shown.getStringExtra("description"));
    }

    @Test
    public void mismatchedNewPasswordsAreStoppedBeforeSending() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.currentPasswordField.setText(OnServer.PASSWORD);
        reset.newPasswordField.setText("new-pass-9");
        reset.confirmPasswordField.setText("new-pass-8");
        reset.resetButton.performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, reset.resetTask);
        assertFalse(reset.isFinishing());
    }
}
