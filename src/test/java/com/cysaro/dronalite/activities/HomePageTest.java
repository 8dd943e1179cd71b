/*
 * Runs each test against its own StubServer, built from a copy of the stub data file with two
 * micro-apps added and, optionally, a banner URL in the app meta. The app finds that server
 * through the app.server.url system property. signInThroughTheScreens walks the password,
 * configuring and home screens in turn. call runs actions on the home web view's DronaHQ plugin
 * and waits for each answer. After each test, background work is settled, the server is stopped
 * and the property is cleared.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.dialog.MessageDialog;
import app.notification.AppState;
import app.ui.fragments.BannerFragment;
import stubserver.StubServer;

/**
 * The home screen a user reaches by signing in through the screens: its page lists the user's
 * categories and micro-apps and opens them and the side menu's screens through the DronaHQ plugin;
 * an app meta's banner is shown over it right after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /** A folder "Team tools" (40) holding "Timesheet" (41), and a packaged micro-app "Leave app" (33). */
    static final String[] MORE_APPS = {
            "{\"ab_id\":\"40\",\"title\":\"Team tools\",\"action\":\"folderview\",\"action_display_index\":\"3\",\"folder_data\":{\"icons\":["
                    + "{\"type\":\"ACTION\",\"data\":{\"ab_id\":\"41\",\"title\":\"Timesheet\",\"action\":\"webview\",\"action_display_index\":\"1\","
                    + "\"action_modify_date\":\"2026-12-01 10:00:00\",\"is_hidden\":0}}]}}",
            "{\"ab_id\":\"33\",\"title\":\"Leave app\",\"action\":\"localview\",\"action_display_index\":\"4\","
                    + "\"action_url\":\"https://api.service.example/packages/leave.zip\"}"};

    /**
     * Set by signInThroughTheScreens, which each test here calls before the teardown stops it.
     */
    StubServer server;
    Application app;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        try {
            // WorkManager can be initialized only once per process, so the IllegalStateException
            // from an earlier test's setup is ignored.
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException initializedByAnEarlierTest) {
        }
    }

    @After
    public void stopServer() {
        // Settles first, so fetches still running finish before the server they talk to goes away.
        OnServer.settle();
        server.stop();
        // Cleared so a later test does not reach this test's stopped server.
        System.clearProperty("app.server.url");
    }

    @Test
    public void thePageListsTheUsersCategoriesAndAppsAndOpensThemAndTheMenusScreens() throws Exception {
        HomePackageActivity home = signInThroughTheScreens(null);

        // getHomeItems answers with a JSON object whose items array gives each entry's type and
        // name, in order.
        JSONObject listed = new JSONObject(call(home, "getHomeItems", "").getMessage());
        List<String> names = new ArrayList<>();
        JSONArray items = listed.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            names.add(items.getJSONObject(i).getString("type") + " " + items.getJSONObject(i).getString("name"));
        }
        // Categories and action buttons share one list; the folder and the packaged app added by
        // this test come last.
        assertEquals(List.of("category News", "action_button Leave request", "category Shared by people", "action_button Expenses",
                "action_button Team tools", "action_button Leave app"), names);

        // openCategory picks the screen by the id's kind: category 11 opens ListActivity, folder
        // 40 opens the category dialog, and localview app 33 opens the web view screen with its
        // package URL and isLocalView set.
        call(home, "openCategory", "11");
        assertEquals("11", OnServer.awaitStart(home, ListActivity.class).getStringExtra("categoryid"));
        call(home, "openCategory", "40");
        assertEquals("40", OnServer.awaitStart(home, CategoryDialogThemeActivity.class).getStringExtra("catid"));
        call(home, "openCategory", "33");
        Intent leave = OnServer.awaitStart(home, ActionButtonWebview.class);
        assertEquals("33", leave.getStringExtra("catId"));
        assertTrue(leave.getBooleanExtra("isLocalView", false));
        assertEquals("https://api.service.example/packages/leave.zip", leave.getStringExtra("url"));

        // Each side-menu key paired with the activity it must start; the key also serves as the
        // assertion message.
        String[][] screens = {{"settings", SettingsActivity_New.class.getName()}, {"profile", UserDetailsActivity.class.getName()},
                {"about", AboutUsActivity_New.class.getName()}, {"favourites", FavouriteAppsActivity.class.getName()},
                {"bookmarks", ListActivity.class.getName()}};
        for (String[] screen : screens) {
            call(home, "openHomeScreen", screen[0]);
            assertEquals(screen[0], screen[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The bookmarks entry, opened last in the loop, leaves AppState's user id as bookmarked.
        assertEquals("bookmarked", AppState.getInstance().getUserId());
        // Sign-out starts no screen; it asks for confirmation in a MessageDialog instead.
        call(home, "openHomeScreen", "signout");
        MessageDialog question = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.confirm_logout), question.messageText.getText().toString());
    }

    @Test
    public void theAppMetasBannerIsShownRightAfterSignIn() throws Exception {
        // The uid placeholder in the banner URL is replaced with the signed-in user's id, 501
        // here.
        HomePackageActivity home = signInThroughTheScreens("https://news.service.example/welcome?uid={uid}");

        // The banner is a fragment tagged Banner on the framework fragment manager, shown in
        // homeFrame.
        BannerFragment banner = (BannerFragment) home.getFragmentManager().findFragmentByTag("Banner");
        assertEquals(View.VISIBLE, home.homeFrame.getVisibility());
        assertEquals("https://news.service.example/welcome?uid=501", shadowOf((WebView) banner.webView.getView()).getLastLoadedUrl());
    }

    /**
     * The server with the folder and the packaged micro-app added and that banner URL (or none) in
     * its app meta; the user signs in on the password screen, the configuring screen fetches the app
     * and the home screen it opens is started.
     */
    HomePackageActivity signInThroughTheScreens(String bannerUrl) throws Exception {
        // A fresh temp folder per call holds the edited copy, so the shared stub file is never
        // changed.
        Path dir = Files.createTempDirectory("home");
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
        for (String more : MORE_APPS) {
            // Each added app starts as a deep copy of the first served micro-app, so it has all of
            // that entry's fields; the MORE_APPS fields then replace or add keys.
            JsonObject added = data.getAsJsonArray("micro_apps").get(0).getAsJsonObject().deepCopy();
            JsonObject fields = JsonParser.parseString(more).getAsJsonObject();
            for (String key : fields.keySet()) {
                added.add(key, fields.get(key));
            }
            data.getAsJsonArray("micro_apps").add(added);
        }
        if (bannerUrl != null) {
            data.getAsJsonObject("app_meta").addProperty("bannerUrl", bannerUrl);
        }
        // The edited data is written out because the server is built from a file path.
        Files.writeString(dir.resolve("data.json"), data.toString());
        server = new StubServer(dir.resolve("data.json"));
        // The port returned by start goes into the base URL the app reads from this property.
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));

        Intent start = new Intent(app, PasswordActivity.class).putExtra("email", OnServer.EMAIL);
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, start).setup().get();
        password.passwordEditText.setText(OnServer.PASSWORD);
        // A successful sign-in starts the configuring screen, and its intent is reused to build
        // that screen.
        password.signInButton.performClick();
        Intent configure = OnServer.awaitStart(password, CustomHomeScreenActivity.class);
        // as the app's start (the splash screen) leaves it
        AppState.getInstance().setExpanded(true);
        CustomHomeScreenActivity configuring = Robolectric.buildActivity(CustomHomeScreenActivity.class, configure).setup().get();
        // The configuring screen fetches the app data and then starts the home screen, which is
        // built from that intent and returned.
        Intent open = OnServer.awaitStart(configuring, HomePackageActivity.class);
        return Robolectric.buildActivity(HomePackageActivity.class, open).setup().get();
    }

    /** Calls a DronaHQ action the way the home page's bridge does and waits for its answer. */
    static PluginResult call(HomePackageActivity home, String action, String arg) throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        PluginResult[] answer = new PluginResult[1];
        // Only sendPluginResult is overridden, so every result the plugin sends is captured,
        // whatever its status.
        CallbackContext callback = new CallbackContext("DronaHQ" + action, home.webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = result;
            }
        };
        // Runs the action on the plugin registered as DronaHQ, with the single argument wrapped in
        // a JSON array.
        home.webView.getPluginManager().getPlugin("DronaHQ").execute(action, new JSONArray().put(arg), callback);
        OnServer.idleUntil("DronaHQ." + action, OnServer.WAIT, () -> answer[0] != null);
        // Any status other than OK fails the test, with the action name as the message.
        assertEquals(action, PluginResult.Status.OK.ordinal(), answer[0].getStatus());
        return answer[0];
    }
}
