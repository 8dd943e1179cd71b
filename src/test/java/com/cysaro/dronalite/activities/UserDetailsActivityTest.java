/*
 * Tests the profile screen: loading the user's details, saving an edited designation and blocking
 * a blank name. The first test signs in, waits for the designation to arrive, edits it and
 * submits. Success arrives as a DialogThemeActivity description, and the new designation is then
 * read from the stored metadata. The second test skips sign-in, because the name check must run
 * before any task is created. OK on the resulting dialog must close it and return focus to the
 * name field.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.DBManager;
import app.dialog.MessageDialog;

/** The profile screen, opened from the home grid: the user's details come from the server and an edit is saved there. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Test
    public void theProfileIsShownAndAnEditIsSaved() {
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        OnServer.signIn(RuntimeEnvironment.getApplication());

        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class)).setup().get();
        // The designation is the field waited on, for up to 60000 ms; once it holds text, the name
        // and email are checked as well.
        OnServer.idleUntil("the profile", 60000, () -> profile.designationField.getText().length() > 0);
        assertEquals("Demo User", profile.nameField.getText().toString());
        assertEquals(OnServer.EMAIL, profile.emailField.getText().toString());
        assertEquals("Tester", profile.designationField.getText().toString());

        profile.designationField.setText("Team lead");
        // Before submitting, the button must read as the save action.
        assertEquals(profile.getString(R.string.save), profile.submitButton.getText().toString());
        profile.submitButton.performClick();

        Intent shown = OnServer.awaitStart(profile, DialogThemeActivity.class);
        assertEquals(profile.getString(R.string.profile_update_successfull), shown.getStringExtra("description"));
        // The saved value is checked in the metadata DBManager stores locally, so the local copy
        // is updated after a successful save.
        assertEquals("Team lead", DBManager.getInstance().getMetaData().getUserVO().getDesignation());
    }

    @Test
    public void aBlankNameIsNotSentAndOkLeadsBackToIt() {
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class)).setup().get();
        // Two spaces must count as blank, so the check is expected to ignore surrounding
        // whitespace.
        profile.nameField.setText("  ");
        profile.submitButton.performClick();

        // The dialog is read straight after the click, with no wait, so the check runs on the main
        // thread before anything is sent.
        MessageDialog shown = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.name_cannot_b_empty), shown.messageText.getText().toString());
        assertNull("nothing is sent", profile.profileUpdateTask);
        assertEquals(View.VISIBLE, shown.getOkButton().getVisibility());
        shown.getOkButton().performClick();
        assertFalse(shown.isShowing());
        // After OK, the cursor must be back in the field the user has to correct.
        assertTrue(profile.nameField.hasFocus());
    }
}
