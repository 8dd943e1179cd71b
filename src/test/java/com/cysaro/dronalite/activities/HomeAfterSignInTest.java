package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.cysaro.dronalite.OnServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.notification.AppState;
import com.cysaro.dronalite.vo.CategoryVO;

/**
 * After sign-in: the configuring screen fetches the app's data and goes on to the home screen,
 * whose web view shows the home page and tells it when the knowledge base changed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAfterSignInTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        try {
            // WorkManager can be initialized only once per process, so the IllegalStateException a
            // later test gets is ignored.
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException initializedByAnEarlierTest) {
        }
        // Recorded before sign-in, so the meta broadcast sent during sign-in is not missed.
        List<Intent> metaDone = OnServer.record(app, "action_app_meta_finished");
        OnServer.signIn(app);
        OnServer.idleUntil("the app meta after sign-in", 60000, () -> metaDone.size() > 0);
        // as the app's start (the splash screen) leaves it
        AppState.getInstance().setExpanded(true);
    }

    /** The screens' background fetches finish while the main thread still delivers their replies. */
    @After
    public void settle() {
        OnServer.settle();
    }

    @Test
    public void afterSignInTheConfiguringScreenFetchesTheAppAndOpensTheHome() {
        CustomHomeScreenActivity configuring = Robolectric.buildActivity(CustomHomeScreenActivity.class, new Intent(app, CustomHomeScreenActivity.class)).setup().get();
        // The configuring screen must go on to HomePackageActivity on its own; nothing here starts
        // it.
        OnServer.awaitStart(configuring, HomePackageActivity.class);

        List<String> apps = new ArrayList<>();
        for (CategoryVO app : AppState.getInstance().getMeta().getActionarray()) {
            apps.add(app.getName());
        }
        // Both the names and their order come from the app meta: "Leave request" before
        // "Expenses".
        assertEquals(List.of("Leave request", "Expenses"), apps);
    }
}
