package com.cysaro.dronalite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.mondelezphil.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher for a signed-in user, with the Firebase app set up from the app's own settings. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityNewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Test
    public void signedInStartGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers as the app starts; Robolectric leaves that to the test
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getApplicationId());
        OnServer.freshApp(app);
        OnServer.signIn(app);

        Activity splash = Robolectric.buildActivity(SplashScreenActivityNew.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        OnServer.awaitStart(splash, HomePackageActivity.class);
    }
}
