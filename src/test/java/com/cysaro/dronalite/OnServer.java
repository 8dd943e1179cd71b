package com.cysaro.dronalite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;
import app.tasks.RegisterViaTask;
import stubserver.StubServer;

/**
 * For the tests of the server-backed jobs: the server stand-in on a loopback port with the app's
 * server setting pointing at it, a fresh app state per test, and a wait that keeps the main looper
 * running (the app's requests hand their replies over on it).
 */
public final class OnServer {
    public static final String EMAIL = "demo.user@example.com";
    public static final String PASSWORD = "demo-pass-1";
    /** How long a wait may take before it counts as failed (generous: on a loaded machine a fresh JVM loads and instruments classes slowly). */
    public static final long WAIT = 60000;

    public static StubServer server;

    private OnServer() {
    }

    public static void start() throws Exception {
        server = new StubServer(Paths.get("stubs/server/data.json"));
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));
    }

    public static void stop() {
        server.stop();
        System.clearProperty("app.server.url");
    }

    /** A fresh install: no app state kept from an earlier test, the database opened as the app opens it. */
    public static void freshApp(Context context) {
        AppState.instance = null;
        DBManager.instance = null;
        AppInitializer.initialize(context);
    }

    /** Runs the main looper until the condition holds; fails after the time. */
    public static void idleUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the app's background tasks (and the work they started) are done:
     * quiet on two checks in a row, as a task just handed to a waiting worker does not count as
     * active yet, and the looper's last run may start another.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        idleUntil("the background tasks", WAIT, () -> {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 2;
        });
    }

    /** Waits for the activity to start a screen of that class and returns its intent (other starts are passed over). */
    public static Intent awaitStart(Activity activity, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        idleUntil(screen.getSimpleName(), WAIT, () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Records the app's local broadcasts of those actions from now on. */
    public static List<Intent> record(Context context, String... actions) {
        List<Intent> heard = Collections.synchronizedList(new ArrayList<>());
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        return heard;
    }

    /** Signs the demo user in the way the password screen does (RegisterViaTask) and waits for the token. */
    public static String signIn(Context context) {
        // The device id first: on a fresh install the first caller makes it, and a task making it
        // at the same time would store the token under another id.
        String deviceId = AppState.getInstance().getDeviceId(context);
        new RegisterViaTask(context, EMAIL, PASSWORD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idleUntil("the access token", WAIT, () -> DBManager.getInstance().getAccessToken(deviceId) != null);
        settle();
        return DBManager.getInstance().getUserIdByDevice(deviceId);
    }
}
