/*
 * Starts a local server whose first user has an account_lock entry, signs that user in, then
 * launches the app from its launcher screen. The splash screen is expected to start
 * HomePackageActivity, which must show the lock dialog with the server's message. The server and
 * the system property that points the app at it live for the whole class, and are removed
 * afterwards.
 */
package com.cysaro.dronalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.mondelezphil.R;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

/** A signed-in user whose account the server has locked: the app, started again, shows the lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountLockTest {
    /**
     * The same text is written into the server data and expected in the dialog, so the two can't
     * drift apart.
     */
    static final String LOCK_MESSAGE = "Your account is locked. Ask your administrator to unlock it.";
    static StubServer server;

    /** The stand-in with the demo user's account locked in its data. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Reads the shared server data, so only the lock differs from the other tests.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject lock = new JsonObject();
        lock.addProperty("lock_msg", LOCK_MESSAGE);
        lock.addProperty("info_url", "https://www.example.com/account-locked");
        // The lock is attached to the first user in the data, the one signIn uses.
        data.getAsJsonArray("users").get(0).getAsJsonObject().add("account_lock", lock);
        // The changed data goes to a temporary file, so the shared data file is left untouched.
        Path file = Files.createTempFile("locked", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server = new StubServer(file);
        // The port start(0) returns is built into the URL the app reads from this property.
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps later classes in the same JVM from reaching a stopped
        // server.
        System.clearProperty("app.server.url");
    }

    @Test
    public void aLockedUserStartingTheAppSeesTheLock() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up Firebase's init provider, which the launch path expects to have run.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        try {
            // WorkManager can be initialized only once per process, so the exception from an
            // earlier test is ignored.
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException initializedByAnEarlierTest) {
        }
        // Signing in before the splash starts makes the splash take the signed-in path.
        OnServer.freshApp(app);
        OnServer.signIn(app);

        SplashScreenActivityNew splash = Robolectric.buildActivity(SplashScreenActivityNew.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // awaitStart gives back the intent the splash used to start HomePackageActivity, and the
        // home screen is built from that same intent.
        HomePackageActivity home = Robolectric.buildActivity(HomePackageActivity.class,
                OnServer.awaitStart(splash, HomePackageActivity.class)).setup().get();
        OnServer.idleUntil("the lock dialog", OnServer.WAIT,
                () -> home.getSupportFragmentManager().findFragmentByTag("account_lock_dialog") != null);

        DialogFragment lock = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("account_lock_dialog");
        assertNotNull(lock.getDialog());
        // The dialog text must be exactly the server's lock_msg.
        assertEquals(LOCK_MESSAGE, ((TextView) lock.getDialog().findViewById(R.id.textViewAccLock)).getText().toString());
        OnServer.settle();
    }
}
