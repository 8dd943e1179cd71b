/*
 * Runs the micro-app sync against PouchDB Server, started as a node child process on a free
 * loopback port. It is seeded with three documents: two for channel 1274, with plugin 31 and
 * plugin 0, and one for channel 9999. A copy of the stub server's data.json points couch_db at
 * that URL, so the app meta served after sign-in names it. The first test signs in, fetches the
 * knowledge base and opens the micro-app for category 31. It expects a pull broadcast, the sync
 * work back in ENQUEUED, one app document and one channel document through DronaHQStorage, and the
 * micro-app listed in the widget. The other tests check that stop() frees a worker blocked on a
 * silent CouchDB, and that each widget tile opens its own app.
 */
package com.cysaro.dronalite.cloudant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.widget.WidgetMicroApps;
import com.cysaro.mondelezphil.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.category.CategoryManager;
import app.cloudant.CloudantManager;
import app.notification.AppState;
import stubserver.StubServer;

/**
 * A micro-app opened after sign-in pulls its channel's documents from the CouchDB that the app
 * meta names (PouchDB Server from stubs/couchdb, in memory on a free loopback port) into the app's
 * store; the sync worker ends, and the page reads the documents through DronaHQStorage. The
 * micro-apps widget, empty before, lists the micro-app.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudantSyncWorkerTest {

    /**
     * The node child process; it is destroyed and awaited in stopServers.
     */
    Process couchDb;
    /**
     * Replaced in the slow-CouchDB test, so stopServers stops whichever instance is current.
     */
    StubServer server;
    Application app;

    @Before
    public void startServers() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port. The socket is closed at once so that
        // pouchdb-server can bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path dir = Files.createTempDirectory("couchdb");
        // The server keeps its databases in memory and runs in a temp directory. Its output goes
        // to out.log there, so nothing has to read the process's pipe.
        couchDb = new ProcessBuilder("node", new File("stubs/couchdb/node_modules/pouchdb-server/bin/pouchdb-server").getAbsolutePath(),
                "--in-memory", "--host", "127.0.0.1", "--port", String.valueOf(port))
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
        String couchUrl = "http://127.0.0.1:" + port;
        // request returns -1 while nothing listens, so the wait ends once a GET on the root
        // answers 200.
        OnServer.idleUntil("the CouchDB server", OnServer.WAIT, () -> request("GET", couchUrl, null) == 200);
        // A PUT on the bare path creates the microapp_data database. The next PUTs create
        // documents under fixed ids: two in channel 1274, with plugin_id 31 and 0, and one in
        // channel 9999 that no assertion should ever see.
        request("PUT", couchUrl + "/microapp_data", null);
        request("PUT", couchUrl + "/microapp_data/leave-policy", "{\"channel_id\":1274,\"sync\":true,\"plugin_id\":31,\"env\":\"prod\",\"title\":\"Leave policy\"}");
        request("PUT", couchUrl + "/microapp_data/office-notice", "{\"channel_id\":1274,\"sync\":true,\"plugin_id\":0,\"env\":\"prod\",\"title\":\"Office closed Friday\"}");
        request("PUT", couchUrl + "/microapp_data/other-channel", "{\"channel_id\":9999,\"sync\":true,\"plugin_id\":31,\"env\":\"prod\",\"title\":\"Not this channel\"}");

        // The stub data is copied with only couch_db.url changed. start(0) returns the port it
        // bound, which becomes app.server.url.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
        data.getAsJsonObject("couch_db").addProperty("url", couchUrl);
        Files.writeString(dir.resolve("data.json"), data.toString());
        server = new StubServer(dir.resolve("data.json"));
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));

        app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        // Nulling the shared instance drops the manager an earlier test left behind, which may
        // have pointed at another CouchDB.
        CloudantManager.instance = null;
        // as on a device: the network is validated (the worker needs a connection), and the host's
        // process is the app's own, where WorkManager runs work as it comes
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities go on the active network, which is the one the worker's connection
        // check sees.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        try {
            // WorkManager can be initialized once per process, and a later call throws
            // IllegalStateException. The default process name is set to the current process, so
            // work runs here.
            WorkManager.initialize(app, new androidx.work.Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        } catch (IllegalStateException initializedByAnEarlierRun) {
        }
    }

    @After
    public void stopServers() throws Exception {
        // settle is called while both servers still answer, before either is shut down.
        OnServer.settle();
        server.stop();
        System.clearProperty("app.server.url");
        couchDb.destroy();
        // Waiting up to 10 s for the node process to exit keeps it from overlapping the next
        // test's server.
        couchDb.waitFor(10, TimeUnit.SECONDS);
    }

    @Test
    public void anOpenedMicroAppPullsItsChannelsDocumentsItsPageReadsThemAndTheWidgetListsIt() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(WidgetMicroApps.class, R.layout.widget_micro_apps);
        // The widget is created before sign-in, so its empty-state section starts visible.
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.ll_no_recent_apps).getVisibility());

        // Recording starts before signIn, so a broadcast sent quickly is not missed.
        List<Intent> metaDone = OnServer.record(app, "action_app_meta_finished");
        OnServer.signIn(app);
        OnServer.idleUntil("the app meta after sign-in", OnServer.WAIT, () -> metaDone.size() > 0);
        List<Intent> kbDone = OnServer.record(app, "action_knowledge_base_finished");
        AppState.getInstance().setExpanded(true);
        // The knowledge-base fetch runs with the expanded flag set, and the test waits for its
        // finished broadcast before opening the micro-app.
        new CategoryManager(app).startNativeFetch(app);
        OnServer.idleUntil("the knowledge base", OnServer.WAIT, () -> kbDone.size() > 0);

        // Recorded before the screen is built, because opening the micro-app is what starts the
        // pull.
        List<Intent> pulled = OnServer.record(app, "currentmicroappdocumentupdated");
        // catId 31 matches plugin_id 31 of leave-policy. The title "Leave request" is what the
        // widget's first tile must show right after setup.
        Intent open = new Intent(app, ActionButtonWebview.class).putExtra("title", "Leave request").putExtra("url", "")
                .putExtra("catId", "31").putExtra("actionbuttonscreentype", 2);
        ActionButtonWebview screen = Robolectric.buildActivity(ActionButtonWebview.class, open).setup().get();
        assertEquals("Leave request", ((TextView) widgets.getViewFor(widget).findViewById(R.id.tv_micro_app_1)).getText().toString());
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.ll_no_recent_apps).getVisibility());

        OnServer.idleUntil("the micro-app's documents pulled", OnServer.WAIT, () -> pulled.size() > 0);
        // Once the unique sync work is back in ENQUEUED, its run counts as ended.
        OnServer.idleUntil("the sync worker to end", OnServer.WAIT, () -> syncWork() == WorkInfo.State.ENQUEUED);
        // changed_data holds a JSON array as a string, and its first element must be the plugin-31
        // document of channel 1274.
        assertEquals("Leave policy", new JSONArray(pulled.get(0).getBundleExtra("bundle").getString("changed_data")).getJSONObject(0).getString("title"));

        // Of the three seeded documents, only leave-policy (channel 1274, plugin 31) is an app
        // document for category 31. office-notice (channel 1274, plugin 0) is the channel
        // document. other-channel (channel 9999) is in neither, hence the two lengths of 1.
        JSONArray appDocs = new JSONArray(call(screen, "getAppDB").getMessage());
        assertEquals(1, appDocs.length());
        assertEquals("Leave policy", appDocs.getJSONObject(0).getString("title"));
        JSONArray channelDocs = new JSONArray(call(screen, "getChannelDB").getMessage());
        assertEquals(1, channelDocs.length());
        assertEquals("Office closed Friday", channelDocs.getJSONObject(0).getString("title"));
    }

    @Test
    public void aSyncWorkerStoppedWhileItsPullWaitsOnTheCouchDbLetsItsThreadGo() throws Exception {
        // the app meta names a CouchDB that takes the connection but has not answered yet
        try (ServerSocket slowCouchDb = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The stub server is restarted with data that names the silent port, so the app meta
            // after sign-in points the sync there.
            server.stop();
            JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
            data.getAsJsonObject("couch_db").addProperty("url", "http://127.0.0.1:" + slowCouchDb.getLocalPort());
            Path file = Files.createTempFile("data", ".json");
            Files.writeString(file, data.toString());
            server = new StubServer(file);
            System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));
            List<Intent> metaDone = OnServer.record(app, "action_app_meta_finished");
            OnServer.signIn(app);
            OnServer.idleUntil("the app meta after sign-in", OnServer.WAIT, () -> metaDone.size() > 0);

            // run as WorkManager runs it: doWork on a thread of its own, stop() when the work is
            // cancelled or its network constraint is lost
            CloudantSyncWorker worker = new CloudantSyncWorker(app, new WorkerParameters(UUID.randomUUID(), CloudantSyncWorker.buildInputData("31"),
                    Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 1, null, null, null, null, null));
            // doWork runs on a plain thread, as WorkManager would run it off the test thread.
            Thread work = new Thread(worker::doWork);
            work.start();
            // WAITING together with an active pull means the worker is parked inside doWork on the
            // pull, not still starting up.
            OnServer.idleUntil("the sync worker to wait on the pull", OnServer.WAIT,
                    () -> CloudantManager.getInstance(app).isPullActive() && work.getState() == Thread.State.WAITING);

            // stop() is what WorkManager calls on cancel or lost network. The join is bounded, so
            // a thread that never leaves fails the assertion instead of hanging the test.
            worker.stop();
            work.join(OnServer.WAIT);
            assertFalse(work.isAlive());
        }
    }

    /** A redraw that binds the three tiles within one millisecond: the clock that Utils reads is held still. */
    @Test
    @Config(instrumentedPackages = "com.cysaro.dronalite.Utils")
    public void eachMicroAppTileOfTheWidgetOpensItsOwnApp() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(WidgetMicroApps.class, R.layout.widget_micro_apps);
        // The apps are saved in the order 33, 32, 31, all at one clock reading. The expected "31
        // 32 33 " therefore puts the last saved on tile 1.
        for (String id : new String[]{"33", "32", "31"}) {
            CategoryVO opened = new CategoryVO();
            opened.setCategoryId(id);
            opened.setName("App " + id);
            WidgetMicroApps.saveLastOpened(app, opened);
        }

        String tapped = "";
        for (int tile : new int[]{R.id.ll_micro_app_1, R.id.ll_micro_app_2, R.id.ll_micro_app_3}) {
            widgets.getViewFor(widget).findViewById(tile).performClick();
            // Each click starts one activity, and getNextStartedActivity pops it, so every id read
            // comes from the tile just clicked.
            tapped += shadowOf(app).getNextStartedActivity().getStringExtra("shortcut_app_id") + " ";
        }
        assertEquals("31 32 33 ", tapped);
    }

    /**
     * Returns the state of the first WorkInfo under the unique sync name. Any failure is rethrown
     * as AssertionError, including an empty list at get(0) or an interrupted get(), so it fails
     * the wait instead of being swallowed.
     */
    static WorkInfo.State syncWork() {
        try {
            return WorkManager.getInstance().getWorkInfosForUniqueWork("cloudant_sync_job_tag").get().get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a DronaHQStorage action the way the page's bridge does and returns its answer. */
    static PluginResult call(ActionButtonWebview screen, String action) throws Exception {
        // The one-element array lets the anonymous callback hand its result out. answer[0] is read
        // right after execute returns, so the action must have answered by then.
        PluginResult[] answer = new PluginResult[1];
        CallbackContext callback = new CallbackContext("DronaHQStorage" + action, screen.webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = result;
            }
        };
        // The storage actions are called with no arguments, as an empty JSONArray.
        screen.webView.getPluginManager().getPlugin("DronaHQStorage").execute(action, new JSONArray(), callback);
        // The status is compared by ordinal, the form getStatus returns it in.
        assertEquals(PluginResult.Status.OK.ordinal(), answer[0].getStatus());
        return answer[0];
    }

    /**
     * Sends one request and returns the HTTP status, with an optional JSON body. Any exception,
     * such as a refused connection before the server listens, returns -1 instead of a status.
     */
    static int request(String method, String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (Exception notListeningYet) {
            return -1;
        }
    }
}
