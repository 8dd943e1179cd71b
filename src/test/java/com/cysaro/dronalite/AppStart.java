/*
 * Launches the app as a fresh install through the launcher intent, with a local server on a
 * loopback port. The splash screen is run through its lifecycle and the main looper is drained;
 * then the screen it started is built from that intent. That screen's visible texts are printed,
 * and it must be the sign-in screen. The activityClass and printTexts helpers are package-level,
 * so other tests in the package can use them.
 */
package com.cysaro.dronalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaro.dronalite.activities.DronaLoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * The start of the app, as Android would start it, with Robolectric as the host: the manifest's
 * Application and launcher activity through their lifecycle, with the server stand-in running on
 * a loopback port and the app's server setting pointing at it. Prints the screen the launcher
 * goes on to and what that screen shows. README: "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server serves the shared data file unchanged.
        server = new StubServer(Paths.get("stubs/server/data.json"));
        // The app reads this property for its server address, so it must be set before any
        // activity is built.
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later classes don't reach a stopped server.
        System.clearProperty("app.server.url");
    }

    @Test
    public void freshInstallGoesToSignIn() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivityNew.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs the splash's posted work, such as delayed navigation, so it has started its next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first screen the splash started is followed.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the launcher started no screen", next);
        // The next screen is built from the same intent, so it gets the splash's extras.
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Launcher went on to: " + screen.getClass().getName());
        System.out.println("Title: " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
        // A fresh install must land on the sign-in screen.
        assertEquals(DronaLoginActivity.class, screen.getClass());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An intent without a component would throw here, so only explicit intents can be
            // followed.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void printTexts(View view) {
        // A hidden view is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text if there is any, otherwise the hint, so empty input fields still
            // appear in the output.
            if (text.getText().length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText());
            else if (text.getHint() != null) System.out.println("  " + view.getClass().getSimpleName() + " (hint): " + text.getHint());
        }
        if (view instanceof ViewGroup) {
            // Walks the children depth-first, so the output follows the layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
