/*
 * Tests the newer settings screen for a signed-in user. A toggle switched on in one instance must
 * read as checked in a later, separate instance. The reset-password row must start
 * ResetPasswordActivity. The server runs for the whole class, while app state is reset and the
 * user signed in inside the test.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cysaro.dronalite.OnServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen of a signed-in user: a toggle is kept across visits, a row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityNewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Test
    public void aToggleIsKeptAndResetPasswordOpensItsScreen() {
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        OnServer.signIn(RuntimeEnvironment.getApplication());

        ActivityController<SettingsActivity_New> first = Robolectric.buildActivity(SettingsActivity_New.class).setup();
        // The toggle starts unchecked on a fresh install, so the later checked state can only come
        // from the click.
        assertEquals(false, first.get().audio_video_togglebutton.isChecked());
        first.get().audio_video_togglebutton.performClick();
        // Pausing, stopping and destroying the first instance means the second can only learn the
        // toggle's state from what was stored, not from a live view.
        first.pause().stop().destroy();

        SettingsActivity_New settings = Robolectric.buildActivity(SettingsActivity_New.class).setup().get();
        assertTrue("download over mobile data stays on", settings.audio_video_togglebutton.isChecked());

        settings.resetPassword.performClick();
        // getNextStartedActivity hands back the intent the click queued; Robolectric does not
        // actually launch it.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
    }
}
