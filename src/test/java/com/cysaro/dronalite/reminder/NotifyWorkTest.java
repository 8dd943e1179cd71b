/*
 * Tests the reminder path from the DHQReminder plugin to NotifyWork. addReminder is called twice
 * with the same arguments: the first answer carries success 0 and the second error_code 1. After
 * that, WorkManager must hold exactly one enqueued unique work, named from the last opened
 * category id and the reminder id. That work's stored input is read back on another thread and
 * given to a NotifyWork built directly. Its doWork must succeed and post one notification carrying
 * the reminder's title and text.
 */
package com.cysaro.dronalite.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.cysaro.cordova.dronahq.DHQReminder;
import com.cysaro.dronalite.activities.ActionButtonWebview;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.AppInitializer;

/**
 * A micro app adds a reminder through the DHQReminder plugin; the work it queues later shows the
 * reminder as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyWorkTest {

    /**
     * Filled by the callback on whatever thread the plugin answers from; the blocking poll in call
     * takes each answer in order.
     */
    final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

    @Test
    public void anAddedReminderIsQueuedOnceAndNotifiesWithItsText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // initialize throws IllegalStateException once WorkManager is set up in this process,
            // so a repeat run keeps the existing instance.
            WorkManager.initialize(context, new Configuration.Builder().build());
        } catch (IllegalStateException initializedByAnEarlierTest) {
        }
        AppInitializer.initialize(context);
        // The category id becomes the first part of the unique work name "cat1_r1" checked below.
        ActionButtonWebview.lastOpenedCategoryId = "cat1";
        DHQReminder plugin = new DHQReminder();
        plugin.privateInitialize("DHQReminder",
                new CordovaInterfaceImpl(Robolectric.buildActivity(AppCompatActivity.class).get()), null, null);
        // The time is one hour ahead, in local time without a zone, so the reminder is queued for
        // later rather than being due at once.
        String inAnHour = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600_000));
        // The id "r1" forms the work name, and "Stand-up" and "Daily meeting" are the title and
        // text expected on the notification.
        JSONArray args = new JSONArray(new Object[]{"r1", "Stand-up", "Daily meeting", inAnHour, "0", "payload", 0});

        assertEquals(0, call(plugin, args).getInt("success"));
        // The second identical add answers with error_code 1, and the queue check below confirms
        // no second work was added.
        assertEquals(1, call(plugin, args).getInt("error_code"));

        // getWorkInfosForUniqueWork returns a future, and this get waits at most 5 seconds for it.
        List<WorkInfo> queued = WorkManager.getInstance(context).getWorkInfosForUniqueWork("cat1_r1").get(5, TimeUnit.SECONDS);
        assertEquals(1, queued.size());
        assertEquals(WorkInfo.State.ENQUEUED, queued.get(0).getState());

        Data input = inputOf(context, queued.get(0).getId());
        // The parameters are built by hand from the queued input, with no tags, run attempt 1, a
        // direct executor and null services. doWork then runs on the test thread instead of
        // waiting for WorkManager to schedule it.
        ListenableWorker.Result result = new NotifyWork(context, new WorkerParameters(UUID.randomUUID(), input,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null)).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Stand-up", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Daily meeting", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Runs addReminder with a callback that puts each result into results. It waits up to 10
     * seconds for the answer, fails if none arrives, and parses the answer's message as JSON.
     */
    JSONObject call(DHQReminder plugin, JSONArray args) throws Exception {
        plugin.execute("addReminder", args, new CallbackContext("cb", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        });
        PluginResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("the plugin did not answer", result);
        return new JSONObject(result.getMessage());
    }

    /** The queued work's input, read off the main thread as WorkManager's database requires. */
    static Data inputOf(Context context, UUID workId) throws Exception {
        AtomicReference<Data> input = new AtomicReference<>();
        Thread reader = new Thread(() -> input.set(((WorkManagerImpl) WorkManager.getInstance(context))
                .getWorkDatabase().workSpecDao().getWorkSpec(workId.toString()).input));
        reader.start();
        // join makes the test wait for the read, and makes the value the reader set visible to
        // this thread before get.
        reader.join();
        return input.get();
    }
}
