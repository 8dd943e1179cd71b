package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DBManager;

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
        OnServer.idleUntil("the profile", 10000, () -> profile.designationField.getText().length() > 0);
        assertEquals("Demo User", profile.nameField.getText().toString());
        assertEquals(OnServer.EMAIL, profile.emailField.getText().toString());
        assertEquals("Tester", profile.designationField.getText().toString());

        profile.designationField.setText("Team lead");
        assertEquals(profile.getString(R.string.save), profile.submitButton.getText().toString());
        profile.submitButton.performClick();

        Intent shown = OnServer.awaitStart(profile, DialogThemeActivity.class);
        assertEquals(profile.getString(R.string.profile_update_successfull), shown.getStringExtra("description"));
        assertEquals("Team lead", DBManager.getInstance().getMetaData().getUserVO().getDesignation());
    }
}
