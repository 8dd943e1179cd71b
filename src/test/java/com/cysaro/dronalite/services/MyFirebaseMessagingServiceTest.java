package com.cysaro.dronalite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.FileUtils;
import app.tasks.RegisterViaTask;
import stubserver.StubServer;

/**
 * Push messages and token refreshes as Firebase hands them to the app's messaging service, for a
 * user signed in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyFirebaseMessagingServiceTest.KeepWork.class)
public class MyFirebaseMessagingServiceTest {

    /** Robolectric's JobScheduler drops the work of an enqueue; this keeps it, to run it as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeepWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    StubServer server;
    Application app;
    MyFirebaseMessagingService service;

    @Before
    public void signIn() throws Exception {
        server = new StubServer(Paths.get("stubs/server/data.json"));
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));
        app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(app);
        // the sign-in task's work, off the main thread as its requests' replies come through the main looper
        Thread signIn = new Thread(() -> new RegisterViaTask(app, "demo.user@example.com", "demo-pass-1").doInBackground());
        signIn.start();
        waitFor(() -> !signIn.isAlive());
        assertTrue(FileUtils.isUserSignedIn(app));
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("app.server.url");
        KeepWork.work.clear();
    }

    @Test
    public void pushIsShownAndStored() {
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("title", "Quarterly review").addData("payload", "The slides are up").addData("cid", "12")
                .build());

        assertEquals(1, KeepWork.work.size());
        Robolectric.buildService(NotificationInvokerService.class).create().get().onHandleWork(KeepWork.work.get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);

        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Quarterly review", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The slides are up", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, DBManager.getInstance().countPendingNotifications());
    }

    @Test
    public void refreshedTokenIsRegisteredWithTheServer() {
        service.onNewToken("token-2");

        String deviceId = AppState.getInstance().getDeviceId(app);
        waitFor(() -> "token-2".equals(DBManager.getInstance().getRegistrationId(deviceId)));
    }

    /** Runs the main looper until the background tasks have done their part (at most 10 s). */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
