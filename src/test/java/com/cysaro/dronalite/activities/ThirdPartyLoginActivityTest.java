/*
 * Drives a sign-in through an outside identity provider against the stub server. Entering an
 * email, accepting the terms and continuing must start ThirdPartyLoginActivity with a login URL
 * and a callback URL as extras, and its web view must load the login URL. The test then acts as
 * the browser over HttpURLConnection: it fetches the form, posts the credentials without following
 * redirects, and hands the 302 Location to the web view client. After that it expects an access
 * token, user id 505, a preference flag and a home-screen start marked fromSignIn. A second test
 * checks that repeated pause and resume still start the home screen only once.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.Utils.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.DBManager;
import app.notification.AppState;

/** A channel that signs in at its identity provider: the callback URL's token signs the user in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves both tests; the first test calls freshApp itself, and the second does
        // not sign in.
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Test
    public void theCallbackUrlSignsTheUserIn() throws Exception {
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        DronaLoginActivity login = Robolectric.buildActivity(DronaLoginActivity.class).setup().get();
        login.emailField.setText("sso.user@example.com");
        login.termsCheckBox.setChecked(true);
        login.continueSection.performClick();
        Intent next = OnServer.awaitStart(login, ThirdPartyLoginActivity.class);
        ThirdPartyLoginActivity sso = Robolectric.buildActivity(ThirdPartyLoginActivity.class, next).setup().get();
        String loginUrl = next.getStringExtra("third_party_login_url");
        // The shadow web view records the URL it was told to load, and it must be exactly the
        // extra the login screen passed.
        assertEquals(loginUrl, shadowOf((WebView) sso.webView.getView()).getLastLoadedUrl());

        // the browser's part: the identity provider's page, its form posted, the redirect it answers with
        HttpURLConnection page = (HttpURLConnection) new URL(loginUrl).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<form"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(loginUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location can be read here. Following them
        // would request the callback from this client instead of handing it to the web view.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write("email=sso.user%40example.com&password=sso-pass-5".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        String callback = post.getHeaderField("Location");
        // The Location must start with the callback-URL extra; the rest of it carries what the
        // activity reads the sign-in from.
        assertTrue(callback.startsWith(next.getStringExtra("third_party_callback_url")));

        WebView view = (WebView) sso.webView.getView();
        // The shadow web view does not navigate, so onPageStarted is called directly with the
        // callback URL, as a real page load would call it.
        shadowOf(view).getWebViewClient().onPageStarted(view, callback, null);
        // The token and user id are stored per device id, so that id is read from AppState for the
        // same activity.
        String deviceId = AppState.getInstance().getDeviceId(sso);
        // The token arrives asynchronously; the wait polls the database row and is bounded by
        // OnServer.WAIT.
        OnServer.idleUntil("the access token", OnServer.WAIT, () -> DBManager.getInstance().getAccessToken(deviceId) != null);
        assertEquals("505", DBManager.getInstance().getUserIdByDevice(deviceId));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(sso).getBoolean("third_party_login_key", false));
        assertTrue(OnServer.awaitStart(sso, CustomHomeScreenActivity.class).getBooleanExtra("fromSignIn", false));
    }

    @Test
    public void afterPausesAndResumesTheSignInOpensTheHomeScreenOnce() {
        ActivityController<ThirdPartyLoginActivity> controller = Robolectric.buildActivity(ThirdPartyLoginActivity.class).setup();
        // Each resume could set up another listener for the broadcast. The count of 1 below
        // requires the screen to act once after both cycles.
        controller.pause().resume().pause().resume();
        ThirdPartyLoginActivity sso = controller.get();

        Utils.sendLocalBroadcast("action_app_meta_finished", sso, null);
        shadowOf(Looper.getMainLooper()).idle();
        int homeScreens = 0;
        // Each call pops one started Intent, so the loop drains them all. Only Intents whose
        // component is the home screen are counted, and those without a component are skipped.
        for (Intent started; (started = shadowOf(sso).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(CustomHomeScreenActivity.class.getName())) homeScreens++;
        }
        assertEquals(1, homeScreens);
    }
}
