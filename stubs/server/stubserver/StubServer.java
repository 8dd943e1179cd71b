/*
 * Stand-in for the app's own server, which can't be had here. It answers the app's endpoints
 * (getuserauth.aspx, GetAppMeta.aspx, GetCategoryContent.aspx, Community.aspx, MultipartUpload.aspx,
 * UGC.aspx, ... under /interface/v3/, the workflow homescreen/pendingapprovals and the pinning
 * list pinning.json, micro-app packages under /packages/, content files under /media/, an EIdP channel's sign-in pages under /sso/) on a loopback port, taking the requests as the app builds them and answering
 * from the state it keeps in memory (see Store), which starts from a data file.
 *
 * Run: java stubserver.StubServer [port] [data file]   (defaults: 8080, stubs/server/data.json)
 * The app is pointed at it with the system property app.server.url=http://127.0.0.1:PORT.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/** The HTTP side: reads a request, checks its Authorization header and hands it to Store. */
public class StubServer {
    private final Store store;
    private final Path packages;
    private final Path media;
    private HttpServer server;

    public StubServer(Path dataFile) throws IOException {
        this.store = new Store(dataFile);
        this.packages = dataFile.toAbsolutePath().getParent().resolve("packages");
        this.media = dataFile.toAbsolutePath().getParent().resolve("media");
    }

    public Store getStore() {
        return store;
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one) and returns the port it listens on. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer s = new StubServer(data);
        int bound = s.start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + bound + " with " + data);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.contains("/sso/")) {
                sso(ex, path, body);
                return;
            }
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                if (path.contains("/uploads/")) {
                    byte[] file = store.uploadedFile(URLDecoder.decode(name, "UTF-8"));
                    send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                } else if (path.contains("/packages/") && java.nio.file.Files.isRegularFile(packages.resolve(name))) {
                    // micro-app packages: the files of the "packages" folder beside the data file
                    send(ex, 200, "application/octet-stream", java.nio.file.Files.readAllBytes(packages.resolve(name)));
                } else if (path.contains("/media/") && java.nio.file.Files.isRegularFile(media.resolve(name))) {
                    // content files (PDFs, videos, audio) the items name: the files of the "media" folder beside the data file
                    send(ex, 200, "application/octet-stream", java.nio.file.Files.readAllBytes(media.resolve(name)));
                } else if (name.equalsIgnoreCase("pinning.json")) {
                    sendJson(ex, store.pinningList());
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Caller caller = caller(ex.getRequestHeaders().getFirst("Authorization"));
            String base = baseUrl(ex);
            String lower = name.toLowerCase(Locale.ROOT);
            Object reply;
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                Multipart m = Multipart.parse(contentType, body);
                if (caller.uid == null) {
                    reply = Store.resp("3");
                } else if (lower.equals("multipartupload.aspx")) {
                    reply = store.uploadChunk(caller.uid, m);
                } else if (lower.equals("userprofileimgupload.aspx")) {
                    reply = store.profileImage(caller.uid, m, base);
                } else if (lower.equals("logscreenshot.aspx")) {
                    reply = store.logScreenshot(caller.uid, m);
                } else if (lower.equals("logbugfeedback.aspx")) {
                    reply = store.logFeedback(caller.uid, m);
                } else {
                    reply = Store.resp("0");
                }
            } else if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                reply = lower.equals("pendingapprovals") ? store.pendingApprovals(form) : Store.resp("0");
            } else {
                JsonElement json = parse(body);
                reply = dispatch(lower, caller, json, base);
            }
            if (reply instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(ex, (JsonElement) reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, Store.resp("0"));
        }
    }

    /**
     * An EIdP channel's identity provider (/sso/CHANNEL_ID/login): the sign-in page, and on a good
     * post a redirect to the channel's callback URL with the token; the callback URL shows a plain page.
     */
    private void sso(HttpExchange ex, String path, byte[] body) throws IOException {
        String[] parts = path.substring(path.indexOf("/sso/") + 5).split("/");
        String channelId = parts[0];
        String page;
        if (parts.length > 1 && parts[1].equals("login") && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String target = store.ssoSignIn(channelId, form(new String(body, StandardCharsets.UTF_8)), baseUrl(ex));
            if (target != null) {
                ex.getResponseHeaders().set("Location", target);
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            page = store.ssoPage(channelId, "Wrong e-mail or password");
        } else if (parts.length > 1 && parts[1].equals("login")) {
            page = store.ssoPage(channelId, "");
        } else {
            page = "<html><body>Signed in</body></html>";
        }
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Who sent a request: the app's client (Basic with its id and secret) and/or a user (Bearer with a live token). */
    static final class Caller {
        boolean client;
        boolean badClient;
        String uid;
    }

    private Caller caller(String authorization) {
        Caller c = new Caller();
        if (authorization == null) {
            return c;
        }
        try {
            if (authorization.startsWith("Basic ")) {
                String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                c.client = store.isClient(pair);
                c.badClient = !c.client;
            } else if (authorization.startsWith("Bearer ")) {
                String token = new String(Base64.getDecoder().decode(authorization.substring(7).trim()), StandardCharsets.UTF_8);
                c.uid = store.uidForAccessToken(token);
            }
        } catch (IllegalArgumentException e) {
            c.badClient = authorization.startsWith("Basic ");
        }
        return c;
    }

    private JsonElement dispatch(String endpoint, Caller caller, JsonElement json, String base) {
        JsonObject body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        switch (endpoint) {
            // calls made with the app's client credentials
            case "getuserauth.aspx":
            case "forgotpassword.aspx":
            case "refreshtoken.aspx":
            case "migrateuser.aspx":
                if (!caller.client) {
                    return Store.resp("100");
                }
                if (endpoint.equals("getuserauth.aspx")) return store.userAuth(body, base);
                if (endpoint.equals("forgotpassword.aspx")) return store.forgotPassword(body);
                if (endpoint.equals("refreshtoken.aspx")) return store.refreshToken(body);
                return store.migrateUser(body);
            case "loginviaoauth.aspx":
                return store.loginViaOAuth(body);
            case "useraccount.aspx":
                // looking a user up and signing up also work with the client's credentials
                if (caller.uid == null) {
                    if (caller.badClient) {
                        return Store.resp("100");
                    }
                    if (caller.client) {
                        return store.userAccountAsClient(body);
                    }
                    return Store.resp("3");
                }
                return store.userAccount(caller.uid, body);
            default:
                break;
        }
        if (caller.uid == null) {
            return Store.resp("3");
        }
        String uid = caller.uid;
        switch (endpoint) {
            case "getappmeta.aspx":
                return store.withChannelNotices(uid, store.appMeta(uid));
            case "getcategorycontent.aspx":
                return store.categoryContent(uid, body);
            case "contentinbox.aspx":
                return store.contentInbox(uid, body);
            case "contentaction.aspx":
                return store.contentAction(uid, body);
            case "community.aspx":
                return store.community(uid, body);
            case "contentaccessed.aspx":
            case "videoaccessed.aspx":
                return store.accessed(uid, endpoint, body);
            case "contentdownload.aspx":
                return store.contentDownload(uid, body);
            case "getstreamurl.aspx":
                return store.streamUrl(uid, body, base);
            case "ugc.aspx":
                return store.ugc(uid, body, base);
            case "deferredhits.aspx":
                return store.deferredHits(uid, json);
            case "registerpushtoken.aspx":
                return store.registerPushToken(uid, body);
            case "usernotificationsubmit.aspx":
                return store.notificationSubmit(uid, body);
            case "appcatalogue.aspx":
                return store.appCatalogue(uid, body);
            case "logbugfeedback.aspx":
                return store.logFeedback(uid, body);
            case "logscreenshot.aspx":
                return store.logScreenshot(uid, body);
            default:
                return Store.resp("0");
        }
    }

    private static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    private static JsonElement parse(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
