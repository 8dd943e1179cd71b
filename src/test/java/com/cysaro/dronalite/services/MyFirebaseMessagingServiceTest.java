/*
 * Drives the app's messaging service by calling its Firebase callbacks directly. Before each test
 * a user is signed in afresh against a server that is started once for the class. A push given to
 * onMessageReceived leads to one job enqueue; the KeepWork shadow keeps that work item's intent,
 * and each test passes it to NotificationInvokerService.onHandleWork itself, then idles until the
 * notification manager holds the notification. The tap test goes on through the launcher, home and
 * inbox activities, each built from the intent the one before it started, and the token test waits
 * until DBManager returns the new token.
 */
package com.cysaro.dronalite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NotificationActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

import app.db.DBManager;
import app.notification.AppState;
import app.notification.FileUtils;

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
        /**
         * Static so that the shadow and the test share it; signIn clears it before each test, or a
         * push from an earlier test would sit at index 0, where the tests read it.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            // The base shadow still receives the job, so the returned result is the one it gives
            // without this shadow.
            return super.enqueue(job, item);
        }
    }

    Application app;
    MyFirebaseMessagingService service;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before all tests, so every test in the class talks to the same running server;
        // stopServer shuts it down after the last one.
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        OnServer.signIn(app);
        // Fails here, rather than deep inside a test, if sign-in did not leave the user signed in.
        assertTrue(FileUtils.isUserSignedIn(app));
        KeepWork.work.clear();
        // The service is only created, not started; the tests call its callbacks as Firebase
        // would.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void pushIsShownAndStored() {
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("title", "Quarterly review").addData("payload", "The slides are up").addData("cid", "12")
                .build());

        // One push gives exactly one work item.
        assertEquals(1, KeepWork.work.size());
        // The test runs the kept work itself, on its own thread, in place of the system's job
        // scheduler.
        Robolectric.buildService(NotificationInvokerService.class).create().get().onHandleWork(KeepWork.work.get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after onHandleWork returns, so the test idles until the
        // manager holds one, with a limit of 60000.
        OnServer.idleUntil("the notification", 60000, () -> shadowOf(manager).size() == 1);

        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Quarterly review", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The slides are up", shown.extras.getString(Notification.EXTRA_TEXT));
        // Besides being shown, the push is stored as one pending notification.
        assertEquals(1, DBManager.getInstance().countPendingNotifications());
    }

    @Test
    public void aPushWithoutACategoryIsShown() {
        // The data has no "cid" entry.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("title", "Office closed").addData("payload", "The office is closed on Friday")
                .build());

        // Reads index 0 without checking the count; signIn cleared the list, so this is this
        // push's work.
        Robolectric.buildService(NotificationInvokerService.class).create().get().onHandleWork(KeepWork.work.get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        OnServer.idleUntil("the notification", OnServer.WAIT, () -> shadowOf(manager).size() == 1);
        assertEquals("Office closed", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aTappedContentPushOpensItsItem() {
        try {
            // initialize throws IllegalStateException when WorkManager is already set up in the
            // process, so that case is caught and ignored.
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException initializedByAnEarlierTest) {
        }
        // Android creates the manifest's providers as the app starts; Robolectric leaves that to the test
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The "cid" value must be carried through to the item screen, as the last assertion
        // checks.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("title", "New in News").addData("payload", "Welcome to the demo").addData("cid", "7001")
                .build());
        Robolectric.buildService(NotificationInvokerService.class).create().get().onHandleWork(KeepWork.work.get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        OnServer.idleUntil("the notification", OnServer.WAIT, () -> shadowOf(manager).size() == 1);

        // the tap: the notification's intent opens the launcher, which hands the push on to the inbox and its item
        Intent[] tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntents();
        // A notification's pending intent can hold several intents, and the last one is the
        // activity that is launched, so the launcher is built from it.
        Activity splash = Robolectric.buildActivity(SplashScreenActivityNew.class, tap[tap.length - 1]).setup().get();
        // Each activity is built from the intent the one before it started, so the chain follows
        // the app's own navigation rather than intents the test makes up.
        Activity home = Robolectric.buildActivity(HomePackageActivity.class, OnServer.awaitStart(splash, HomePackageActivity.class)).setup().get();
        Activity inbox = Robolectric.buildActivity(ListActivity.class, OnServer.awaitStart(home, ListActivity.class)).setup().get();
        // The inbox must start the item screen with the push's cid.
        assertEquals("7001", OnServer.awaitStart(inbox, NotificationActivity.class).getStringExtra("cid"));
        OnServer.settle();
    }

    @Test
    public void refreshedTokenIsRegisteredWithTheServer() {
        // The refreshed token is given to the service as Firebase would give it after a rotation.
        service.onNewToken("token-2");

        String deviceId = AppState.getInstance().getDeviceId(app);
        // The token counts as registered once DBManager returns it for this device's id; the test
        // idles until then, with a limit of 60000.
        OnServer.idleUntil("the registered token", 60000, () -> "token-2".equals(DBManager.getInstance().getRegistrationId(deviceId)));
    }
}
