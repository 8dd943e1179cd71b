package com.cysaro.dronalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.mondelezphil.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.db.DBManager;
import app.notification.AppState;
import app.tasks.RegisterViaTask;

/** The launcher for a signed-in user, with the Firebase app set up from the app's own settings, its licence check, and a link shared to it. */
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
        // The Firebase app must carry the application id from the app's own google_app_id
        // resource.
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getApplicationId());
        OnServer.freshApp(app);
        OnServer.signIn(app);

        Activity splash = Robolectric.buildActivity(SplashScreenActivityNew.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Only the start of the home screen is checked. Its intent is not used.
        OnServer.awaitStart(splash, HomePackageActivity.class);
        // the splash's app meta request is still out; left in flight, it would hold a background task past this test
        OnServer.settle();
    }

    @Test
    public void anExpiredLicenceStopsBeforeHome() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        OnServer.freshApp(app);
        // a user of a channel whose licence date has passed signs in; the server's answer is kept for the next start
        new RegisterViaTask(app, "lapsed.user@example.com", "demo-pass-6").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        String deviceId = AppState.getInstance().getDeviceId(app);
        OnServer.idleUntil("the access token", OnServer.WAIT, () -> DBManager.getInstance().getAccessToken(deviceId) != null);
        OnServer.settle();

        Activity splash = Robolectric.buildActivity(SplashScreenActivityNew.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Built in the same form as the entries collected below: class name, then the "title"
        // extra.
        String expired = DialogThemeActivity.class.getName() + ": " + app.getString(R.string.msgbox_title_account_expired);
        List<String> started = new ArrayList<>();
        OnServer.idleUntil("the licence notice", OnServer.WAIT, () -> {
            Intent next;
            // Every started screen is kept, since the notice may come after others. The list also
            // serves as the message of the last assertion.
            while ((next = shadowOf(splash).getNextStartedActivity()) != null) {
                started.add(next.getComponent().getClassName() + ": " + next.getStringExtra("title"));
            }
            return started.contains(expired);
        });
        OnServer.settle();
        // The splash must finish itself instead of going on.
        assertTrue(splash.isFinishing());
        // No home screen may have been started at any point.
        assertFalse(started.toString(), started.stream().anyMatch(s -> s.startsWith(HomePackageActivity.class.getName())));
    }

    @Test
    public void aSharedLinkGoesToTheFeedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        OnServer.signIn(app);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Worth a read https://news.example/a-story");
        // The manifest routes a plain-text share to the splash screen.
        assertEquals(SplashScreenActivityNew.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        // shared again, the same link is already in the feed
        for (String toast : new String[]{"Shared your gum successfully", "Already shared your gum"}) {
            // Each pass builds a new splash from the same share. The toasts are expected in this
            // order, so the first pass must succeed before the second sees a duplicate.
            Activity splash = Robolectric.buildActivity(SplashScreenActivityNew.class, send).setup().get();
            // The splash finishes at once. The toast only shows after the server answers.
            assertTrue(splash.isFinishing());
            OnServer.idleUntil(toast, OnServer.WAIT, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
