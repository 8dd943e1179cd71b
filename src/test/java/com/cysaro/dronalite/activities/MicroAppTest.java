/*
 * Tests the micro-apps opened from the home grid, each against its own stub server built from the
 * shared data file. A packaged micro-app is served as a zip encrypted with JNCryptor, with the
 * checksum the app must find. The test then runs the download service, which Robolectric only
 * records, until the web view shows the unpacked index page, or until a wrong checksum brings up
 * the reinstall button. A native micro-app must be handed over through its URL scheme. Each test
 * gets its own server and system property, and @After clears both.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cysaro.dronalite.OnServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.category.CategoryManager;
import app.db.DBManager;
import app.notification.AppState;
import stubserver.StubServer;

/**
 * A micro-app from the home grid: its package is downloaded from the server, its checksum checked,
 * decrypted, unpacked and its index page opened in the micro-app's web view; a native micro-app is
 * handed to its app through its scheme.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroAppTest {

    /**
     * The expected contents of the unpacked index page, compared byte for byte after download,
     * decryption and unzip.
     */
    static final String PAGE = "<html><body>Leave app</body></html>";

    StubServer server;
    Application app;
    byte[] pkg;

    @Before
    public void freshApp() throws Exception {
        // The package is encrypted fresh before each test with the password string shown here. The
        // app must decrypt it with the same password to reach index.html.
        pkg = new AES256JNCryptor().encryptData(zip("index.html", PAGE), "ZIP_PACKAGE_PASSWORD".toCharArray());
        app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        try {
            // WorkManager can be initialized only once per process, so when an earlier test
            // already did it, the IllegalStateException is ignored.
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException initializedByAnEarlierTest) {
        }
    }

    @After
    public void stopServer() {
        OnServer.settle();
        server.stop();
        // The stub server picks a new port each test, so the property pointing the app at it is
        // removed along with the server.
        System.clearProperty("app.server.url");
    }

    @Test
    public void aPackagedMicroAppIsDownloadedUnpackedAndOpened() throws Exception {
        // The checksum given is the real package's SHA-1, so the download must pass the check.
        ActionButtonWebview screen = openMicroApp(sha1(pkg));
        OnServer.idleUntil("the micro-app's page", 60000, () -> {
            // Each poll first runs any download the app has started, then checks the web view.
            runDownloads();
            return screen.webView.getUrl() != null && screen.webView.getUrl().endsWith("index.html");
        });

        File index = new File(screen.webView.getUrl().substring("file://".length()));
        assertEquals(PAGE, Files.readString(index.toPath()));
        // The page must sit in the app's micro-app folder for id 33.
        assertTrue(index.getPath().contains("/dhq/MicroApps/cat33"));
    }

    @Test
    public void aPackageWithAnotherChecksumIsNotOpenedAndReinstallIsOffered() throws Exception {
        // The checksum belongs to bytes other than the package's, so the download must fail the
        // check.
        ActionButtonWebview screen = openMicroApp(sha1("another package".getBytes(StandardCharsets.UTF_8)));
        OnServer.idleUntil("the reinstall button", 60000, () -> {
            runDownloads();
            return screen.reinstallButton.getVisibility() == View.VISIBLE;
        });

        assertEquals(View.VISIBLE, screen.statusInfoText.getVisibility());
        assertFalse(new File(app.getFilesDir(), "dhq/MicroApps/cat33/1/index.html").exists());
        // On a checksum mismatch the app must neither unpack the package nor keep the downloaded
        // zip.
        assertFalse("the downloaded package is dropped", new File(app.getFilesDir(), "dhq/ZIPS/cat33.zip").exists());
    }

    @Test
    public void aNativeMicroAppIsStartedThroughItsSchemeWithTheUsersIdAndANonce() throws Exception {
        // A nativeview micro-app: action_url holds the scheme, "timesheet", and there is a store
        // link for Android.
        JsonObject timesheet = JsonParser.parseString("{\"ab_id\":\"34\",\"title\":\"Timesheet\",\"action\":\"nativeview\","
                + "\"action_url\":\"timesheet\",\"plugin_version\":{\"version_code\":\"1\","
                + "\"native_data\":{\"download_url\":{\"android\":\"https://store.example/timesheet\"}}}}").getAsJsonObject();
        signInWithMicroApp(timesheet);

        Intent open = new Intent(app, NativeAppConnect.class).putExtra("catId", "34").putExtra("schemeUrl", "timesheet")
                .putExtra("dronaToNative", true);
        NativeAppConnect screen = Robolectric.buildActivity(NativeAppConnect.class, open).setup().get();
        // Three seconds of main-looper time let the screen finish its work before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The expected nonce is the first ten characters of the access token stored for this
        // device's id, read after the screen ran.
        String token = DBManager.getInstance().getAccessToken(AppState.getInstance().getDeviceId(app));
        // 501 is the user id the expected URI must carry; nonce comes before uid in the query.
        assertEquals("timesheet://?nonce=" + token.substring(0, 10) + "&uid=501", started.getDataString());
        // Once it has handed over to the native app, the screen closes itself.
        assertTrue(screen.isFinishing());
    }

    /**
     * The server with one packaged micro-app (id 33, served beside its data) of that checksum; the
     * user signs in, the home screen's fetch brings the micro-app, and it is opened as the home grid
     * opens a local-view micro-app.
     */
    ActionButtonWebview openMicroApp(String checksum) throws Exception {
        // Micro-app 33 is a localview whose action_url is the package's path on the stub server,
        // with version 1 and the checksum given.
        JsonObject leave = new JsonObject();
        leave.addProperty("ab_id", "33");
        leave.addProperty("title", "Leave app");
        leave.addProperty("action", "localview");
        leave.addProperty("action_url", "https://api.service.example/packages/leave.zip");
        JsonObject version = new JsonObject();
        version.addProperty("version_code", "1");
        version.addProperty("package_checksum", checksum);
        leave.add("plugin_version", version);
        signInWithMicroApp(leave);

        // These extras mirror how the home grid opens a local-view micro-app; screen type 2 and
        // isLocalView choose the packaged path.
        Intent open = new Intent(app, ActionButtonWebview.class)
                .putExtra("title", "Leave app").putExtra("url", "https://api.service.example/packages/leave.zip")
                .putExtra("isOpenInBrowser", false).putExtra("isLocalView", true).putExtra("catId", "33")
                .putExtra("actionbuttonscreentype", 2);
        return Robolectric.buildActivity(ActionButtonWebview.class, open).setup().get();
    }

    /** The server's data with that micro-app added (its package beside it); sign-in and the home screen's fetch. */
    void signInWithMicroApp(JsonObject microApp) throws Exception {
        // A fresh temporary folder per call holds the package under packages/leave.zip, beside its
        // data.json, for the stub server to serve.
        Path dir = Files.createTempDirectory("microapp");
        Files.createDirectories(dir.resolve("packages"));
        Files.write(dir.resolve("packages/leave.zip"), pkg);
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
        JsonArray apps = data.getAsJsonArray("micro_apps");
        // The first micro-app in the shared data is used as a template. Keys given in microApp
        // replace its values, and all other keys keep the template's.
        JsonObject added = apps.get(0).getAsJsonObject().deepCopy();
        for (String key : microApp.keySet()) {
            added.add(key, microApp.get(key));
        }
        apps.add(added);
        Files.writeString(dir.resolve("data.json"), data.toString());
        server = new StubServer(dir.resolve("data.json"));
        // Port 0 is passed and the port returned goes into the URL, so each test's server needs no
        // fixed port.
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.start(0));

        // Each broadcast is recorded before the step that sends it, so a fast reply can't arrive
        // before the listener.
        List<Intent> metaDone = OnServer.record(app, "action_app_meta_finished");
        OnServer.signIn(app);
        OnServer.idleUntil("the app meta after sign-in", 60000, () -> metaDone.size() > 0);
        List<Intent> kbDone = OnServer.record(app, "action_knowledge_base_finished");
        // The app state is marked expanded before the native fetch starts.
        AppState.getInstance().setExpanded(true);
        new CategoryManager(app).startNativeFetch(app);
        // The micro-app is in the app's data only after the knowledge-base broadcast, so the
        // screen is opened after this.
        OnServer.idleUntil("the knowledge base", 60000, () -> kbDone.size() > 0);
    }

    /**
     * What Android does for a download: runs the download service the app starts (Robolectric only
     * records the start) and lets time pass so the downloader's callbacks reach the main thread.
     */
    void runDownloads() {
        // Only the next started service is taken on each call, and it is run only when it is the
        // downloader's main-process service.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && FileDownloadService.SharedMainProcessService.class.getName().equals(started.getComponent().getClassName())) {
            // The service is created and given one start command, startId 1, the way Android would
            // run a started service.
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started).create().startCommand(0, 1);
        }
        // 50 ms of looper time per call lets the downloader's callbacks run. The callers poll
        // until their condition holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Builds a zip in memory with a single UTF-8 entry, which is the package the stub server
     * serves once encrypted.
     */
    static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static String sha1(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            // Each digest byte becomes two lowercase hex digits, with negative bytes written
            // unsigned: -1 becomes "ff". The 20 bytes of SHA-1 give 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
