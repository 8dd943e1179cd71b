/*
 * Tests the sound switch and factory reset of the settings screen, with no server. Switching sound
 * off writes false to settings_table under this device's id, and a newly opened screen reads it
 * back as off. Confirming a factory reset turns the open switch, a new screen and the stored value
 * back on. A second test opens the screen in its first-run form and checks that the reset empties
 * the proxy address field.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.DBManager;
import app.dialog.MessageDialog;
import app.dialog.SettingsScreen;
import app.notification.AppState;

/** The settings screen keeps what the user switches, until a factory reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each call builds and sets up a new SettingsActivity, so the returned view reflects whatever
     * is stored at that moment.
     */
    static SettingsScreen open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get().settingsView;
    }

    static boolean storedSound() {
        // Reads the stored sound_settings value for the current device id straight from the
        // database, bypassing any screen.
        return DBManager.getInstance().getBooleanColumn(AppState.getInstance().getDeviceId(RuntimeEnvironment.getApplication()),
                "settings_table", "sound_settings", true);
    }

    @Test
    public void aSwitchedOffSoundStaysOffUntilAFactoryReset() {
        open();
        SettingsScreen settings = open();
        assertTrue(settings.soundToggle.isChecked());
        settings.soundToggle.performClick();
        assertFalse(storedSound());

        settings = open();
        assertFalse(settings.soundToggle.isChecked());

        // The reset only asks for confirmation; the positive button of the MessageDialog it shows
        // is what performs it.
        settings.resetFactoryButton.performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The screen already open must update its switch, and a new screen and the stored value
        // must agree with it.
        assertTrue(settings.soundToggle.isChecked());
        assertTrue(open().soundToggle.isChecked());
        assertTrue(storedSound());
    }

    @Test
    public void aFactoryResetFromTheFirstRunScreenClearsTheProxy() {
        // The "splashscreen" extra set to true opens the settings in the form used on first run.
        Intent firstRun = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("splashscreen", true);
        SettingsScreen settings = Robolectric.buildActivity(SettingsActivity.class, firstRun).setup().get().settingsView;
        settings.proxyAddressField.setText("proxy.example");

        settings.resetFactoryButton.performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertTrue(settings.proxyAddressField.getText().toString().isEmpty());
    }
}
