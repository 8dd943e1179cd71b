/*
 * Starts a local stub server once for the class, signs the demo user in on a fresh app state, then
 * opens the about screen and checks that its description view is visible and holds the about text
 * the server returned during sign-in.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cysaro.dronalite.OnServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about screen shows the about text of the app's meta, as the server sent it at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityNewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Test
    public void showsTheAboutTextOfTheApp() {
        // freshApp runs first so the token and app meta from signIn land in newly created app
        // state and database singletons.
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        OnServer.signIn(RuntimeEnvironment.getApplication());

        AboutUsActivity_New about = Robolectric.buildActivity(AboutUsActivity_New.class).setup().get();
        assertEquals(View.VISIBLE, about.descriptionTV.getVisibility());
        assertEquals("Demo app content for local runs", about.descriptionTV.getText().toString());
    }
}
