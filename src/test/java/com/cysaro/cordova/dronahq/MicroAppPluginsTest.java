package com.cysaro.cordova.dronahq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.mazenrashed.printooth.Printooth;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.localnotification.notification.ClickActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.category.CategoryManager;
import app.db.DBManager;
import app.notification.AppState;
import offline.sync.OfflineSyncManager;

/**
 * The app's Cordova plugins as a micro-app's page calls them: the micro-app screen's web view
 * creates them from config.xml, and each action answers through its callback (DronaHQ's through the server).
 */
@RunWith(RobolectricTestRunner.class)
public class MicroAppPluginsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    /**
     * Stopping also clears the server URL property, so classes run later do not reach a closed
     * port.
     */
    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    /**
     * The micro-app screen opened before each test; call reaches the plugins through its webView's
     * plugin manager.
     */
    ActionButtonWebview screen;

    /** The user signs in, the home fetch brings the micro-apps, and "Leave request" (31) is opened. */
    @Before
    public void openMicroApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the AppState and DBManager singletons and reopens the database, so each test
        // starts like a fresh install.
        OnServer.freshApp(app);
        // WorkManager can be initialized only once per process; when an earlier test in this JVM
        // already did it, the IllegalStateException is ignored.
        try {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException initializedByAnEarlierTest) {
        }
        // The recorder is registered before sign-in so the meta-finished broadcast cannot go out
        // before anyone listens.
        List<Intent> metaDone = OnServer.record(app, "action_app_meta_finished");
        OnServer.signIn(app);
        OnServer.idleUntil("the app meta after sign-in", 60000, () -> metaDone.size() > 0);
        // Registered before startNativeFetch, for the same reason as the meta recorder.
        List<Intent> kbDone = OnServer.record(app, "action_knowledge_base_finished");
        AppState.getInstance().setExpanded(true);
        new CategoryManager(app).startNativeFetch(app);
        OnServer.idleUntil("the knowledge base", 60000, () -> kbDone.size() > 0);
        // catId 31 selects the micro-app that the knowledge base brought;
        // appDetailsDescribeTheMicroApp checks it is "Leave request".
        Intent open = new Intent(app, ActionButtonWebview.class).putExtra("title", "Leave request").putExtra("url", "")
                .putExtra("catId", "31").putExtra("actionbuttonscreentype", 2);
        // setup runs create, start and resume, so the web view and its plugin manager exist before
        // any test calls a plugin.
        screen = Robolectric.buildActivity(ActionButtonWebview.class, open).setup().get();
    }

    /** The screens' background fetches finish while the main thread still delivers their replies. */
    @After
    public void settle() {
        OnServer.settle();
    }

    @Test
    public void storageKeepsAValueForTheMicroApp() throws Exception {
        // getStatus returns an int, so the expected status is compared by its ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), call("DronaHQStorage", "set", "[\"greeting\",\"hello\"]").getStatus());
        PluginResult got = call("DronaHQStorage", "get", "[\"greeting\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), got.getStatus());
        assertEquals("hello", new JSONObject(got.getMessage()).getString("value"));
    }

    @Test
    public void aReminderAddedIsListedForTheMicroApp() throws Exception {
        // A local time one hour (3 600 000 ms) from now, so the reminder lies in the future.
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600_000));
        // Positional arguments: identifier, title, text, time, repetition "1", an empty string and
        // 0; the listing checks the first, second and fifth back.
        JSONArray args = new JSONArray().put("standup").put("Stand-up").put("Daily meeting").put(time).put("1").put("").put(0);
        assertEquals(PluginResult.Status.OK.ordinal(), call("DHQReminder", "addReminder", args.toString()).getStatus());

        PluginResult all = call("DHQReminder", "getAllReminders", "[]");
        JSONObject reminder = new JSONArray(all.getMessage()).getJSONObject(0);
        assertEquals("standup", reminder.getString("identifier"));
        assertEquals("Stand-up", reminder.getString("title"));
        assertEquals("1", reminder.getString("repetition"));
    }

    @Test
    public void aLikeFromThePageReachesTheServerAndItsCountComesBack() throws Exception {
        // The arguments are a content id and a like status; the plugin sends them to the server
        // and answers with the server's reply.
        PluginResult liked = call("DronaHQ", "setLike", "[\"7001\",\"1\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), liked.getStatus());
        // The message is a JSON string literal wrapping the reply text, so JSONTokener unwraps it
        // before it is parsed as an object.
        String reply = (String) new JSONTokener(liked.getMessage()).nextValue();
        assertEquals("1", new JSONObject(reply).getString("like_count"));
    }

    @Test
    public void appDetailsDescribeTheMicroApp() throws Exception {
        PluginResult details = call("DronaHQApp", "getAppDetails", "[\"31\",\"\"]");
        JSONObject app = new JSONObject(details.getMessage());
        assertEquals("Leave request", app.getString("app_name"));
        assertEquals("Ask for leave", app.getString("app_description"));
    }

    @Test
    public void aRequestQueuedOfflineIsSentWhenTheMicroAppOpensOnline() throws Exception {
        // Saves the current network info so the device can go back online later in the test.
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Reports Wi-Fi as disconnected, so the queued request stays unsent.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The token stored by sign-in, looked up under this device's id; the request carries it
        // Base64-encoded in a bearer header.
        String token = DBManager.getInstance().getAccessToken(AppState.getInstance().getDeviceId(screen));
        JSONObject like = new JSONObject().put("url", "https://api.service.example/interface/v3/Community.aspx").put("method", "POST")
                .put("data", "{\"type\":\"setLike\",\"data\":{\"cid\":\"7002\",\"like_status\":\"1\"}}")
                .put("header", new JSONObject().put("Authorization", "Bearer " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP)).toString());
        // offlineSync answers with the id of the stored queue row, which queued reads back from
        // the database.
        int id = new JSONObject(call("DronaHQ", "offlineSync", new JSONArray().put(like).toString()).getMessage()).getInt("request_id");
        // Waits until the sync manager is no longer busy; only then does the incomplete row show
        // that nothing was sent while offline.
        OnServer.idleUntil("the offline replay", 60000, () -> !OfflineSyncManager.getInstance().isBusy());
        assertFalse(queued(id).isComplete());

        // Restores the saved online network info before the screen opens again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Records the completion broadcast before the reopening that should send it.
        List<Intent> synced = OnServer.record(screen, "microAppSyncCompleted");
        // A second screen built from the same intent; opening it while online is what should send
        // the queue.
        Robolectric.buildActivity(ActionButtonWebview.class, screen.getIntent()).setup();
        OnServer.idleUntil("the queued request sent", 60000, () -> queued(id).isComplete() && synced.size() > 0);
        // The queue row keeps the server's response in a file; a like_count of 1 there shows the
        // like reached the server.
        assertEquals("1", new JSONObject(new String(Files.readAllBytes(Paths.get(queued(id).getResponsePath())))).getString("like_count"));
    }

    @Test
    public void aPrinterPairedAfterConnectingTakesTheNextJobToo() throws Exception {
        // Connects while no printer is paired, which is the situation under test.
        call("DronaHQ", "connectThermalPrinter", "[]");
        // The user pairs a printer after the page connected.
        Printooth.setPrinter("Counter printer", "00:11:22:33:44:55");
        // The finally block clears the paired printer and the static isPrinting flag, so a failing
        // assertion leaves no print state for later tests.
        try {
            String job = "[[{\"type\":\"text\",\"data\":\"Tea\"}]]";
            // The first job's answer is not checked; the second job must reach the newly paired
            // printer.
            call("DronaHQ", "printWithThermalPrinter", job);
            // The stand-in has no Bluetooth printer, so a job that reaches it fails to connect.
            String second = call("DronaHQ", "printWithThermalPrinter", job).getMessage();
            // The message also serves as the assertion text, so a failure shows what came back.
            assertTrue(second, second.contains("Failed to connect printer"));
        } finally {
            Printooth.removeCurrentPrinter();
            DronaHQ.isPrinting = false;
        }
    }

    @Test
    public void aLocalNotificationTappedOpensTheMicroApp() {
        // The notification options carry only id, title and text, with no category id; the screen
        // opened by the tap must still carry catId 31.
        Intent tap = new Intent(screen, ClickActivity.class).putExtra("NOTIFICATION_OPTIONS", "{\"id\":1,\"title\":\"Leave request\",\"text\":\"Approved\"}");
        Robolectric.buildActivity(ClickActivity.class, tap).create();
        // Activities started from ClickActivity are recorded on the application's shadow; the next
        // one is the screen the tap opened.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActionButtonWebview.class.getName(), opened.getComponent().getClassName());
        assertEquals("31", opened.getStringExtra("catId"));
    }

    /**
     * Reads the queue row with that id; get(0) throws if the row is missing, which fails the
     * calling wait or assertion.
     */
    static OfflineSyncVO queued(int id) {
        return DBManager.getInstance().getOfflineSyncRequests("id = ?", new String[]{String.valueOf(id)}).get(0);
    }

    /** Calls a plugin action the way the page's bridge does and waits for its answer. */
    PluginResult call(String service, String action, String args) throws Exception {
        // Looks the plugin up by the service name the web view registered for it.
        CordovaPlugin plugin = screen.webView.getPluginManager().getPlugin(service);
        // A one-element array, so the anonymous callback can store the result for this method to
        // read.
        PluginResult[] answer = new PluginResult[1];
        // Overriding sendPluginResult captures the answer instead of passing it to the page; the
        // callback id is the service and action names joined.
        CallbackContext callback = new CallbackContext(service + action, screen.webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = result;
            }
        };
        plugin.execute(action, new JSONArray(args), callback);
        // Pumps the main looper while waiting, because server-backed actions reply on it; with no
        // answer after 60 s the test fails.
        OnServer.idleUntil(service + "." + action, 60000, () -> answer[0] != null);
        return answer[0];
    }
}
