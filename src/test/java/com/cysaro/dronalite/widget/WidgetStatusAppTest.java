/*
 * Tests the pending-approvals widget through Robolectric's AppWidgetManager shadow. A stub server
 * built from a JSON data file is started before each test and stopped after it, and its address
 * reaches the app through the app.server.url system property. Signed out, the widget shows the
 * sign-in message and no count; signed in, its label is filled in later, so the test polls the
 * main looper until it appears.
 */
package com.cysaro.dronalite.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.cysaro.mondelezphil.R;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;
import stubserver.StubServer;

/** The pending-approvals home-screen widget, placed by the launcher (onUpdate). */
@RunWith(RobolectricTestRunner.class)
public class WidgetStatusAppTest {

    StubServer server;
    Context context;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Paths.get("stubs/server/data.json"));
        // Port 0 lets the system pick a free port; the port that start returns goes into the URL,
        // and the property is set before the app is initialized below.
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));
        context = RuntimeEnvironment.getApplication();
        try {
            // initialize throws IllegalStateException when WorkManager is already set up in the
            // process, so that case is ignored.
            WorkManager.initialize(context, new Configuration.Builder().build());
        } catch (IllegalStateException initializedByAnEarlierTest) {
        }
        AppInitializer.initialize(context);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that a later test does not reach a server that has stopped.
        System.clearProperty("app.server.url");
    }

    @Test
    public void signedOutTheWidgetAsksToSignIn() {
        View widget = widgets.getViewFor(widgets.createWidget(WidgetStatusApp.class, R.layout.widget_status_app));

        assertNull(widget.findViewById(R.id.tv_count));
        // The message is read from the root's second child, so a change in the layout's child
        // order breaks this check.
        assertEquals(context.getString(R.string.widget_login_message),
                ((TextView) ((ViewGroup) widget).getChildAt(1)).getText().toString());
    }

    @Test
    public void signedInTheWidgetShowsTheOnePendingApproval() throws Exception {
        String deviceId = AppState.getInstance().getDeviceId(context);
        // Stores a signed-in user for this device's id, so the widget is created for a signed-in
        // user.
        DBManager.getInstance().saveUserIdWithToken("user-1", deviceId, "reg", "auth", "chan", "true", "channel-1", "token", "refresh", 3600, "now");
        AppState.getInstance().getMeta().getUserVO().setEmailID("demo.user@example.com");

        int id = widgets.createWidget(WidgetStatusApp.class, R.layout.widget_status_app);
        TextView label = null;
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, and idles the main looper each
        // round so posted updates run; if the label never appears it stays null, and the assertion
        // below fails with a NullPointerException.
        for (int i = 0; i < 100 && label == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            label = widgets.getViewFor(id).findViewById(R.id.tv_label);
        }
        assertEquals("Leave request from Colleague", label.getText().toString());
    }
}
