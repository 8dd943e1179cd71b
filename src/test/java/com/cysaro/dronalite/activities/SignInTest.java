/*
 * Tests sign-in across DronaLoginActivity, PasswordActivity, SelectChannelActivity and
 * CustomHomeScreenActivity, using the server OnServer starts once for the class. Each test begins
 * from a fresh app state. The email step starts PasswordActivity carrying the email and the app
 * name. signInWith then types a password, clicks sign in and waits for the spinner to hide. After
 * that, outcomes are read from started intents, the database and AppState. Refusals and connection
 * failures show up as a DialogThemeActivity with a "description" extra, with the sign-in button
 * enabled again.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.DBManager;
import app.notification.AppState;

/** Signing in through the sign-in screens against the server stand-in, and how they take a refusal or no network. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
        // Several tests store a user id, channel and token, and the refusal test asserts there is
        // no token, so each test needs cleared state to run in any order.
        OnServer.freshApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emailThenPasswordSignsInAndStoresUserAndToken() {
        DronaLoginActivity login = Robolectric.buildActivity(DronaLoginActivity.class).setup().get();
        login.emailField.setText(OnServer.EMAIL);
        login.termsCheckBox.setChecked(true);
        login.continueSection.performClick();
        Intent next = OnServer.awaitStart(login, PasswordActivity.class);
        assertEquals(OnServer.EMAIL, next.getStringExtra("email"));
        // The email step passes on the app name the server returned for this email along with the
        // email itself.
        assertEquals("Demo App", next.getStringExtra("app_name"));

        PasswordActivity password = signInWith(next, OnServer.PASSWORD);

        // The stored user id, channel and token are all keyed by the device id that AppState
        // supplies.
        String deviceId = AppState.getInstance().getDeviceId(password);
        assertEquals("501", DBManager.getInstance().getUserIdByDevice(deviceId));
        assertEquals("1274", DBManager.getInstance().getChannelId(deviceId, password));
        assertTrue(DBManager.getInstance().getAccessToken(deviceId).length() > 0);
        assertEquals("Demo User", AppState.getInstance().getMeta().getUserVO().getName());
        // A successful sign-in ends by starting CustomHomeScreenActivity with fromSignIn set to
        // true.
        assertTrue(OnServer.awaitStart(password, CustomHomeScreenActivity.class).getBooleanExtra("fromSignIn", false));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheButtonComesBack() {
        // Starting PasswordActivity directly with only an email extra skips the email step.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("email", OnServer.EMAIL);
        PasswordActivity password = signInWith(start, "not-the-password");

        Intent shown = OnServer.awaitStart(password, DialogThemeActivity.class);
        assertEquals(password.getString(R.string.invalid_credentials), shown.getStringExtra("description"));
        assertNull(DBManager.getInstance().getAccessToken(AppState.getInstance().getDeviceId(password)));
        assertTrue(password.signInButton.isEnabled());
    }

    @Test
    public void withoutNetworkTheEmailStepSaysSoAndGivesTheFormBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        DronaLoginActivity login = Robolectric.buildActivity(DronaLoginActivity.class).setup().get();
        login.emailField.setText(OnServer.EMAIL);
        login.termsCheckBox.setChecked(true);
        login.continueSection.performClick();
        OnServer.idleUntil("a message", OnServer.WAIT, () -> ShadowDialog.getLatestDialog() != null);

        // The dialog's message is found by gathering the text of all its views, so the test does
        // not depend on the dialog's type.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(login.getString(R.string.no_connectivity)));
        // The form is checked only after the main looper has run two seconds of posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(login.emailField.isEnabled());
        assertEquals("the spinner stops", View.GONE, login.progressBar.getVisibility());
        assertEquals("the continue button comes back", View.VISIBLE, login.continueSection.getVisibility());
    }

    @Test
    public void withTheServerUnreachableThePasswordStepTakesTheOfflinePath() throws Exception {
        // The current server URL is saved and restored in the finally block, so later tests in the
        // class reach the running server again.
        String server = System.getProperty("app.server.url");
        int closedPort;
        // Binding port 0 on loopback picks a free port; once try-with-resources closes the socket,
        // nothing listens there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("app.server.url", "http://127.0.0.1:" + closedPort);
        try {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("email", OnServer.EMAIL);
            PasswordActivity password = signInWith(start, OnServer.PASSWORD);

            Intent shown = OnServer.awaitStart(password, DialogThemeActivity.class);
            assertEquals(password.getString(R.string.no_connectivity), shown.getStringExtra("description"));
            assertTrue(password.signInButton.isEnabled());
        } finally {
            System.setProperty("app.server.url", server);
        }
    }

    @Test
    public void aFirstSignInToAnExpiredChannelStopsBeforeHome() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("email", "lapsed.user@example.com");
        PasswordActivity password = signInWith(start, "demo-pass-6");
        CustomHomeScreenActivity configuring = configure(OnServer.awaitStart(password, CustomHomeScreenActivity.class));

        // Each expected entry has the form "class name: title extra", matching how the loop below
        // records started activities.
        String expired = DialogThemeActivity.class.getName() + ": " + password.getString(R.string.msgbox_title_account_expired);
        List<String> started = new ArrayList<>();
        // Each poll drains every intent started so far into started, recording the component's
        // class name, or the action for an intent with no component, together with its title. The
        // wait ends once the expiry notice appears.
        OnServer.idleUntil("the licence notice", OnServer.WAIT, () -> {
            Intent next;
            while ((next = shadowOf(configuring).getNextStartedActivity()) != null) {
                started.add((next.getComponent() == null ? next.getAction() : next.getComponent().getClassName()) + ": " + next.getStringExtra("title"));
            }
            return started.contains(expired);
        });
        // Remaining work is allowed to run before checking that the screen finishes and that no
        // home or PIN screen was started.
        OnServer.settle();
        assertTrue(configuring.isFinishing());
        // Printing the list as the failure message shows every start that was seen.
        assertFalse(started.toString(), started.stream().anyMatch(s -> s.contains("HomePackageActivity") || s.contains("MPinActivity")));
    }

    @Test
    public void aUserInNoChannelJoinsTheOfferedOneAndGoesOnToTheHome() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("email", "no.channel@example.com");
        PasswordActivity password = signInWith(start, "demo-pass-7");
        // The offered-channel screen is built from the intent PasswordActivity started, so it
        // carries whatever extras that screen put on it.
        SelectChannelActivity offered = Robolectric.buildActivity(SelectChannelActivity.class, OnServer.awaitStart(password, SelectChannelActivity.class)).setup().get();
        offered.guestLoginButton.performClick();
        Intent next = OnServer.awaitStart(offered, CustomHomeScreenActivity.class);

        String deviceId = AppState.getInstance().getDeviceId(offered);
        assertEquals("507", DBManager.getInstance().getUserIdByDevice(deviceId));
        assertEquals("1274", DBManager.getInstance().getChannelId(deviceId, offered));
        assertTrue(DBManager.getInstance().getAccessToken(deviceId).length() > 0);
        // Continuing through configure must reach HomePackageActivity, confirming the new channel
        // lets the user in.
        OnServer.awaitStart(configure(next), HomePackageActivity.class);
        OnServer.settle();
    }

    @Test
    public void anEmptyInviteListLeavesTheSignInButtonWithNothingToSend() {
        // The invite data is built by hand with an empty channel_invites array, so no server
        // answer is involved.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectChannelActivity.class)
                .putExtra("channels", "{\"channel_invites\":[]}").putExtra("type", 9034)
                .putExtra("email", OnServer.EMAIL).putExtra("pass", OnServer.PASSWORD);
        SelectChannelActivity offered = Robolectric.buildActivity(SelectChannelActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, offered.createAccountButton.getVisibility());
        offered.createAccountButton.performClick();
        // With nothing to send, the click must leave the screen open instead of finishing it.
        assertFalse(offered.isFinishing());
    }

    /** The configuring screen a sign-in goes on to, in the state the app's start (the splash screen) leaves. */
    private static CustomHomeScreenActivity configure(Intent next) {
        // Set before the activity is built, so its setup already sees the expanded state.
        AppState.getInstance().setExpanded(true);
        return Robolectric.buildActivity(CustomHomeScreenActivity.class, next).setup().get();
    }

    /**
     * Builds PasswordActivity from start, enters secret and clicks sign in. It then waits up to
     * OnServer.WAIT for the progress bar to become GONE, which marks the end of the attempt
     * whether it succeeded or failed.
     */
    private static PasswordActivity signInWith(Intent start, String secret) {
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, start).setup().get();
        password.passwordEditText.setText(secret);
        password.signInButton.performClick();
        OnServer.idleUntil("the sign-in task", OnServer.WAIT, () -> password.progressBar.getVisibility() == View.GONE);
        return password;
    }

    /**
     * Collects, depth first, the text of every TextView under view, each followed by a newline;
     * views that show no text add nothing. For example, a dialog holding a title and a message
     * yields "title\nmessage\n".
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
