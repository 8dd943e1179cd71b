package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.FormBuilderPagesActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.QuizPagesActivity;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelezphil.R;
import com.edmodo.cropper.CropImageView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.category.CategoryManager;
import app.db.DBManager;
import app.download.DownloadManager;
import app.download.queue.ConfigStore;
import app.listener.FileDownloadListener;
import app.notification.AppState;
import app.notification.FileUtils;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import okhttp3.MediaType;
import pl.droidsonroids.gif.GifImageView;

/**
 * The app's static helpers: logging, local broadcasts, network state, server calls with the app's
 * headers and tokens, downloads and uploads, files and their encryption at rest, dates, sizes,
 * device facts, content lists and preferences, the top bar's style, event tracking, opening
 * content by type and signing out.
 */
public class Utils {

    public static final String TAG = "Utils";
    /** Base of the app's server API; every endpoint name the callers pass is resolved against it. */
    private static final String API_BASE = "https://api.service.example/interface/v3/";
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /** Timeout of a server call, in milliseconds. */
    private static final int REQUEST_TIMEOUT = 30000;
    /**
     * Preferences file for the pause/resume state: isAppInBackground, backgroundTime, pauseTime
     * and lastActivity. logOutUser clears it.
     */
    private static final String PAUSE_PREFS = "pause_resume_info_Pref";

    /** Content types, by the upper-cased type string of a DataVO. */
    public enum TypeEnumaration {
        /**
         * openContent matches these with valueOf on the upper-cased type, so a type string must
         * equal one of these names exactly. Any other type makes openContent show the "not
         * available" toast.
         */
        TEXT, S, FORM, Q, AUDIO, V, IG, P, PDF, NOTIFICATION, N, ARTICLE, EMBED
    }

    /** Key of the current micro-app (category key, see buildCategoryKey). */
    public static String savedRegId;
    /** Environment of the current micro-app. */
    public static String savedDeviceId;
    public static String savedSessionKey;
    /**
     * saveMetaData, updateMetaCache and initAppState keep this in step with AppState's meta.
     * logOutUser resets it to an empty MetaVO.
     */
    public static MetaVO appMeta = new MetaVO();
    public static ArrayList<CategoryVO> categoryList = new ArrayList<>();
    public static boolean isInitialized;
    public static boolean isFetchInProgress;
    public static boolean mpinPending;
    public static boolean biometricEnabled;
    public static boolean isMpinScreenShown;
    public static boolean allowBackPress;
    public static boolean openHomeOnClose;
    public static boolean launchingChangePasscode;
    public static boolean commentsOpened;
    public static int retryCount;
    public static int currentOpenCount;

    private static ApplicationController applicationController;
    /** Class name of the resumed activity (handlePauseResume sets it, handleActivityPause clears it). */
    private static String currentActivityName;
    /** When the current screen session started (initializeTracker), in milliseconds. */
    private static long sessionStart = System.currentTimeMillis();

    // ------------------------------------------------------------------ logging

    public static void logByLevel(String level, String tag, String message) {
        // A null message logs as "null" and a null tag as TAG. A level other than e, w, i or v,
        // null included, logs as debug.
        String msg = String.valueOf(message);
        String t = tag == null ? TAG : tag;
        if ("e".equalsIgnoreCase(level)) {
            Log.e(t, msg);
        } else if ("w".equalsIgnoreCase(level)) {
            Log.w(t, msg);
        } else if ("i".equalsIgnoreCase(level)) {
            Log.i(t, msg);
        } else if ("v".equalsIgnoreCase(level)) {
            Log.v(t, msg);
        } else {
            Log.d(t, msg);
        }
    }

    public static void logException(Exception e, String method, String className) {
        // An empty or null class name logs under TAG.
        Log.e(TextUtils.isEmpty(className) ? TAG : className, "Exception in " + method, e);
    }

    /**
     * Logs an error with its code and sends it to the server's bug log, in the background.
     */
    public static void logExceptionDetails(int code, String message, String deviceId, Context context, Exception e) {
        // The error is always logged on the device. The server copy is sent only when a network is
        // connected, and from a background thread.
        Log.e(TAG, code + ": " + message, e);
        if (context == null || !isNetworkUsable(context)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("error_code", code);
            data.put("error_message", message);
            data.put("device_id", deviceId);
            data.put("os", getOsName());
            data.put("os_version", getAndroidVersion());
            data.put("device_model", getDeviceModel());
            JSONObject request = new JSONObject();
            request.put("type", "logError");
            request.put("data", data);
            // If this endpoint's send fails, the hit is not kept for later (see postOrKeep).
            postInBackground(context, request.toString(), "logbugfeedback.aspx", code);
        } catch (Exception ex) {
            Log.e(TAG, "logExceptionDetails", ex);
        }
    }

    // ------------------------------------------------------------------ broadcasts

    /** Sends a local broadcast; the bundle travels under the extra "bundle". */
    public static void sendLocalBroadcast(String action, Context context, Bundle bundle) {
        // Local broadcasts reach only receivers in this process that registered through
        // LocalBroadcastManager.
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerLocalReceiver(Context context, IntentFilter filter, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        // A failure, such as a receiver that was never registered, is logged, not thrown.
        try {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            logException(e, "unregisterLocalReceiver", TAG);
        }
    }

    /** Fails a Cordova call with the app's "offline" / error reply. */
    public static void sendCallbackError(Context context, CallbackContext callbackContext) {
        try {
            JSONObject error = new JSONObject();
            // "success" is the string "0". "error" is "offline" when no network is connected, else
            // "error", so the web side can tell the two apart.
            error.put("success", "0");
            error.put("error", isNetworkUsable(context) ? "error" : "offline");
            callbackContext.error(error);
        } catch (JSONException e) {
            logException(e, "sendCallbackError", TAG);
        }
    }

    /** Fires a document event with its data in a Cordova web view. */
    public static void sendWebEvent(String event, Object data, CordovaWebView webView) {
        if (webView == null) {
            return;
        }
        // Null data sends an empty object. A string that does not start with { or [ is quoted as a
        // JSON string so the script stays valid. A string that does start with one is inserted as
        // it is, so it must be valid JSON. Other objects go in through toString, which for
        // JSONObject and JSONArray is their JSON.
        String arg = data == null ? "{}" : data.toString();
        if (data instanceof String && !(arg.startsWith("{") || arg.startsWith("["))) {
            arg = JSONObject.quote(arg);
        }
        // The page reads the value under the event's "data" property.
        webView.loadUrl("javascript:cordova.fireDocumentEvent('" + event + "', {\"data\":" + arg + "});");
    }

    // ------------------------------------------------------------------ network state

    public static boolean isNetworkUsable(Context context) {
        try {
            // This only tells whether a network is connected, not whether the server answers. Any
            // failure counts as no network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            logException(e, "isNetworkUsable", TAG);
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ------------------------------------------------------------------ server calls

    /** The full URL of an endpoint name such as "Community.aspx"; full URLs stay as they are. */
    private static String apiUrl(String endpoint) {
        // Null comes back as null, and a full http or https URL is used as it is, so callers may
        // pass either form.
        if (endpoint == null || endpoint.startsWith("http://") || endpoint.startsWith("https://")) {
            return endpoint;
        }
        return API_BASE + endpoint;
    }

    /** The Authorization value the app sends with its token for the current device. */
    private static String bearerAuth(Context context) {
        try {
            // The token belongs to the current device id. No token, or any failure, gives "", and
            // the request then goes without an Authorization header.
            String token = DBManager.getInstance().getAccessToken(AppState.getInstance().getDeviceId(context));
            if (token == null) {
                return "";
            }
            // NO_WRAP keeps the encoding on one line, because a header value cannot hold a line
            // break. The token is sent Base64-encoded, not as stored.
            return "Bearer " + android.util.Base64.encodeToString(token.getBytes(), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            logException(e, "bearerAuth", TAG);
            return "";
        }
    }

    /**
     * Posts a JSON body to the URL through the app's request queue and waits for the reply.
     * Returns the reply, or "offline" without a network, "timedout" when the server did not answer
     * in time, "wrongsettings" when the request failed.
     */
    public static String sendRequest(String body, String url, int requestType, Context context, String deviceId, final String auth) {
        // The network check needs a context. With a null context the request is tried anyway and
        // goes with an empty User-Agent.
        if (context != null && !isNetworkUsable(context)) {
            return "offline";
        }
        // Body and user agent are fixed before queuing because the request's callbacks run later
        // on Volley's threads. A null body posts zero bytes.
        final byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        final String userAgent = context == null ? "" : app.notification.UserAgents.getUserAgent(context);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(url), future, future) {
            @Override
            public byte[] getBody() {
                return bytes;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                // An empty auth value sends no Authorization header at all.
                if (!TextUtils.isEmpty(auth)) {
                    headers.put("Authorization", auth);
                }
                headers.put("User-Agent", userAgent);
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The reply is read as UTF-8 whatever charset the response declares. StringRequest
                // would otherwise fall back to ISO-8859-1 when none is given.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // This blocks the calling thread until a reply or a timeout, so it must not run on the
        // main thread.
        return waitFor(request, future);
    }

    /** Runs a request on the app's queue and waits for its reply (see sendRequest). */
    private static <T> String waitFor(Request<T> request, RequestFuture<T> future) {
        // 30 s socket timeout, no retries and a backoff multiplier of 1. A retry would send the
        // same POST to the server a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, 0, 1f));
        // Replies are never served from, or kept in, Volley's cache.
        request.setShouldCache(false);
        // Lets cancel() on the future cancel the queued request as well.
        future.setRequest(request);
        ApplicationController.getInstance().addToRequestQueue(request);
        try {
            // The wait is 5 s longer than the socket timeout, so Volley's own TimeoutError
            // normally arrives first. Either way the caller gets "timedout".
            T reply = future.get(REQUEST_TIMEOUT + 5000L, TimeUnit.MILLISECONDS);
            return reply == null ? null : reply.toString();
        } catch (TimeoutException e) {
            return "timedout";
        } catch (ExecutionException e) {
            if (e.getCause() instanceof TimeoutError) {
                return "timedout";
            }
            if (e.getCause() instanceof NoConnectionError) {
                // the server cannot be reached: the callers' offline path
                return "offline";
            }
            // Any other failure, such as an HTTP error status or a parse error, is logged and
            // reported as "wrongsettings".
            logByLevel("e", TAG, "request failed: " + e.getCause());
            return "wrongsettings";
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller's thread still sees it.
            Thread.currentThread().interrupt();
            return "timedout";
        }
    }

    /** Posts to an endpoint with the stored access token. */
    private static String postWithToken(Context context, String body, String endpoint, int requestType) {
        String deviceId = AppState.getInstance().getDeviceId(context);
        // sendRequest runs apiUrl again. An already resolved URL passes through unchanged, so
        // resolving twice does no harm.
        return sendRequest(body, apiUrl(endpoint), requestType, context, deviceId, bearerAuth(context));
    }

    /** Posts to an endpoint in the background; an unsent hit is kept for later (savePendingHit). */
    private static void postInBackground(final Context context, final String body, final String endpoint, final int requestType) {
        // Each call gets a plain thread of its own. The caller never learns the reply; a failed
        // hit is only kept for later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postOrKeep(context, body, endpoint, requestType);
            }
        }).start();
    }

    /** Posts to an endpoint and returns the reply; an unsent hit is kept for later (savePendingHit). */
    private static String postOrKeep(Context context, String body, String endpoint, int requestType) {
        String reply = postWithToken(context, body, endpoint, requestType);
        // Only "offline" and "timedout" are kept. "wrongsettings" (the server answered with an
        // error) and a null reply are not retried.
        if ("offline".equals(reply) || "timedout".equals(reply)) {
            // Hits to these two endpoints are never kept. A failed deferred-hits post therefore
            // does not come back as a new pending hit, and a bug report is sent at most once.
            if (!"DeferredHits.aspx".equalsIgnoreCase(endpoint) && !"logbugfeedback.aspx".equalsIgnoreCase(endpoint)) {
                savePendingHit(body, endpoint, context);
            }
        }
        return reply;
    }

    /** Posts with the app's client credentials (Basic), for calls made before a token exists. */
    public static String fetchResponseWithDefaultHeader(String body, String url, int requestType, Context context, String deviceId) {
        String clientIdClientSecret = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
        // The credentials go Base64-encoded on one line (NO_WRAP) after "Basic ".
        String auth = "Basic " + android.util.Base64.encodeToString(clientIdClientSecret.getBytes(), android.util.Base64.NO_WRAP);
        return sendRequest(body, url, requestType, context, deviceId, auth);
    }

    /** The {"type":type,"data":data} envelope the server reads. */
    private static String buildTypedJson(String type, Object data) {
        try {
            JSONObject request = new JSONObject();
            request.put("type", type);
            // A string that looks like a JSON object or array is parsed, so the server gets nested
            // JSON rather than a quoted string. Other strings stay strings.
            if (data instanceof String) {
                String s = ((String) data).trim();
                if (s.startsWith("{")) {
                    data = new JSONObject(s);
                } else if (s.startsWith("[")) {
                    data = new JSONArray(s);
                }
            }
            request.put("data", data);
            return request.toString();
        } catch (JSONException e) {
            // A malformed JSON string gives null, which sendRequest posts as an empty body.
            logException(e, "buildTypedJson", TAG);
            return null;
        }
    }

    /** uid, channel_id and cid of the signed-in user for a content item. */
    public static JSONObject buildShortJson(Context context, String cid) {
        // In org.json, put with a null value removes the key. A null cid, or an unknown user or
        // channel, therefore leaves that key out.
        JSONObject data = new JSONObject();
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            data.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
            data.put("channel_id", DBManager.getInstance().getChannelId(deviceId, context));
            data.put("cid", cid);
        } catch (JSONException e) {
            logException(e, "buildShortJson", TAG);
        }
        return data;
    }

    /** Data of a "saveToDb" download record: the item and its size in the given unit. */
    public static String buildSaveToDbJson(Context context, String cid, String unit) {
        JSONObject data = buildShortJson(context, cid);
        try {
            data.put("unit", unit);
            // The date is formatted in the device's default locale and time zone.
            data.put("download_date", formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            data.put("device_id", AppState.getInstance().getDeviceId(context));
        } catch (JSONException e) {
            logException(e, "buildSaveToDbJson", TAG);
        }
        return data.toString();
    }

    /** Data of a "downloadContentDelete" record. */
    public static String buildDownloadContentDeleteJson(Context context, String cid) {
        JSONObject data = buildShortJson(context, cid);
        try {
            data.put("device_id", AppState.getInstance().getDeviceId(context));
        } catch (JSONException e) {
            logException(e, "buildDownloadContentDeleteJson", TAG);
        }
        return data.toString();
    }

    /** Body of a social sign-in: the provider's token and this device. */
    public static String buildLoginJson(Context context, String token) {
        try {
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("device_id", AppState.getInstance().getDeviceId(context));
            data.put("os", getOsName());
            data.put("os_version", getAndroidVersion());
            data.put("device_model", getDeviceModel());
            data.put("appversion", context.getResources().getString(R.string.version_name));
            return data.toString();
        } catch (JSONException e) {
            logException(e, "buildLoginJson", TAG);
            return null;
        }
    }

    /** uid, channel id and device of the signed-in user, for the user and migration calls. */
    public static JSONObject buildAppInfoJson(Context context) {
        JSONObject data = new JSONObject();
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            data.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
            data.put("channel_id", DBManager.getInstance().getChannelId(deviceId, context));
            data.put("device_id", deviceId);
            data.put("appversion", context.getResources().getString(R.string.version_name));
        } catch (JSONException e) {
            logException(e, "buildAppInfoJson", TAG);
        }
        return data;
    }

    /**
     * Posts {"type":type,"data":json} to the endpoint in the background (a save for offline, its
     * delete, pending submissions); an extra value, when given, goes along as "url". The server's
     * answer goes to the screens as action_save_, action_Delete_ or action_Pending_Submission_
     * (un)successfull, with the item's cid as "cidToDelete" and the extra as "urlToDownload".
     */
    public static void startDownloadTask(Context context, String type, String json, String endpoint, int requestType) {
        startDownloadTask(context, type, json, endpoint, requestType, null);
    }

    public static void startDownloadTask(final Context context, String type, String json, final String endpoint, final int requestType, String extra) {
        // The extra goes into the envelope as "url" only when it is non-empty. The bundle carries
        // it either way, null included.
        String body = buildTypedJson(type, json);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject o = new JSONObject(body);
                o.put("url", extra);
                body = o.toString();
            } catch (JSONException e) {
                logException(e, "startDownloadTask", TAG);
            }
        }
        // saveToDb and downloadContentDelete have their own pair of actions. Every other type is
        // reported as a pending submission.
        final String[] actions = "saveToDb".equals(type) ? new String[]{"action_save_successfull", "action_save_unsuccessfull"}
                : "downloadContentDelete".equals(type) ? new String[]{"action_Delete_successfull", "action_Delete_unsuccessfull"}
                : new String[]{"action_Pending_Submission_Successfull", "action_Pending_Submission_UnSuccessfull"};
        final Bundle bundle = new Bundle();
        bundle.putString("urlToDownload", extra);
        try {
            // When json has no "cid" key, cidToDelete is "". When json is not a JSON object,
            // cidToDelete is not set and the error is logged.
            bundle.putString("cidToDelete", new JSONObject(json).optString("cid"));
        } catch (JSONException e) {
            logException(e, "startDownloadTask", TAG);
        }
        final String request = body;
        // THREAD_POOL_EXECUTOR lets these tasks run alongside each other, instead of one after
        // another on AsyncTask's serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // This goes through postOrKeep, so an offline or timed-out save is kept as a
                // pending hit even though the screens are told it failed.
                return postOrKeep(context, request, endpoint, requestType);
            }

            @Override
            protected void onPostExecute(String reply) {
                boolean done = false;
                try {
                    // Only a JSON object reply with success "1" counts as done. The failure words
                    // and any non-JSON reply send the unsuccessful action.
                    done = reply != null && reply.trim().startsWith("{") && "1".equals(new JSONObject(reply).optString("success"));
                } catch (JSONException e) {
                    logException(e, "startDownloadTask", TAG);
                }
                sendLocalBroadcast(actions[done ? 0 : 1], context, bundle);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends a community action (bookmark and the like) for an item and saves the item's new state
     * once the server accepts it; list screens are told to refresh the row at listPosition.
     */
    public static void sendBookmarkRequest(final DataVO data, final Context context, final String json, final String endpoint,
                                           final int requestType, final int listPosition) {
        // Here json is the whole {"type","data"} envelope. The bookmark_status inside its data is
        // the value that gets saved.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return postWithToken(context, json, endpoint, requestType);
            }

            @Override
            protected void onPostExecute(String reply) {
                try {
                    // Any failure word shows the no-internet toast and skips the refresh
                    // broadcast.
                    if (reply == null || reply.equals("offline") || reply.equals("timedout") || reply.equals("wrongsettings")) {
                        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject o = new JSONObject(reply);
                    // The bookmark is saved only when the server answers success "1" and the
                    // request carried a bookmark_status. Other actions only refresh.
                    if ("1".equals(o.optString("success")) && data != null) {
                        JSONObject request = new JSONObject(json);
                        JSONObject d = request.optJSONObject("data");
                        if (d != null && d.has("bookmark_status")) {
                            DBManager.getInstance().saveBookmark(data.getCid(), d.optInt("bookmark_status"));
                        }
                    }
                    // The list is told to refresh for every reply that parses, successful or not,
                    // with the raw reply and the row. A non-JSON reply ends in the catch, with no
                    // refresh.
                    Bundle b = new Bundle();
                    b.putString("response", reply);
                    b.putInt("position", listPosition);
                    sendLocalBroadcast("refresh_view", context, b);
                } catch (Exception e) {
                    logException(e, "sendBookmarkRequest", TAG);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Likes or unlikes an item, then saves the server's like count and tells the screens. */
    public static void sendLikeRequest(final Context context, final String cid, final String uid, final String channelId,
                                       final String likeStatus, final String type) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("uid", uid);
                    data.put("channel_id", channelId);
                    data.put("cid", cid);
                    data.put("like_status", likeStatus);
                    return postWithToken(context, buildTypedJson(type, data), "Community.aspx", 276);
                } catch (JSONException e) {
                    logException(e, "sendLikeRequest", TAG);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String reply) {
                try {
                    // Only a JSON object reply is read. The failure words leave the stored like
                    // state unchanged.
                    if (reply == null || !reply.trim().startsWith("{")) {
                        return;
                    }
                    JSONObject o = new JSONObject(reply);
                    if ("1".equals(o.optString("success"))) {
                        // A reply without like_count stores 0 likes.
                        int count = o.optInt("like_count", 0);
                        // likeStatus must be a whole number. Otherwise parseInt throws, the catch
                        // logs it and nothing is saved.
                        updateLikes(context, cid, Integer.parseInt(likeStatus), count);
                    }
                } catch (Exception e) {
                    logException(e, "sendLikeRequest", TAG);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Saves an item's like state and count and tells the screens ("likes_update"). */
    public static void updateLikes(Context context, String cid, int liked, int likeCount) {
        DBManager.getInstance().saveBookmark(cid, liked, likeCount);
        DataVO current = AppState.getInstance().getCurrentData();
        // The open item is updated in memory too, so its screen shows the new count without
        // reloading.
        if (current != null && cid != null && cid.equals(current.getCid())) {
            current.setLikes(likeCount);
        }
        Bundle b = new Bundle();
        b.putString("cid", cid);
        b.putInt("like_status", liked);
        b.putInt("like_count", likeCount);
        sendLocalBroadcast("likes_update", context, b);
    }

    /** Sends a tracking event built by EventTracker (or any typed JSON) to the server. */
    public static void startLoadTask(Context context, String eventJson) {
        // A null event is dropped.
        if (eventJson == null) {
            return;
        }
        postInBackground(context, eventJson, "ContentAccessed.aspx", 276);
    }

    /**
     * Reports that a screen or category was opened ({"type":event,"data":{...,"cat_id","act_id"}}).
     */
    public static void startContentTask(Context context, String event, String cid, String endpoint, int requestType,
                                        String categoryId, String actionId) {
        JSONObject data = buildShortJson(context, cid);
        try {
            data.put("cat_id", categoryId);
            data.put("act_id", actionId);
            data.put("accessed_on", formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        } catch (JSONException e) {
            logException(e, "startContentTask", TAG);
        }
        postInBackground(context, buildTypedJson(event, data), endpoint, requestType);
    }

    /** Reports the time spent in a micro-app. */
    public static void sendTimeSpent(Context context, long timeSpent, String categoryId, CategoryVO category, String from) {
        JSONObject data = buildShortJson(context, null);
        try {
            data.put("cat_id", categoryId);
            // Time is sent in whole seconds, truncated: 90 500 ms gives "90".
            data.put("time_spent", "" + TimeUnit.MILLISECONDS.toSeconds(timeSpent));
            data.put("from", from);
            if (category != null) {
                data.put("cat_name", category.getName());
            }
        } catch (JSONException e) {
            logException(e, "sendTimeSpent", TAG);
        }
        postInBackground(context, buildTypedJson("timeSpent", data), "ContentAccessed.aspx", 9078);
    }

    /** Keeps a hit that could not be sent; the deferred-hits call sends it later. */
    public static void savePendingHit(String body, String endpoint, Context context) {
        try {
            // All pending hits share one PendingAccessVO in AppState, which is created on first
            // use.
            PendingAccessVO pending = AppState.getInstance().getPendingAccess();
            if (pending == null) {
                pending = new PendingAccessVO();
                AppState.getInstance().setPendingAccess(pending);
            }
            // The key pairs the endpoint with the time of the miss in milliseconds, e.g.
            // "Community.aspx|<ms>".
            String key = endpoint + "|" + System.currentTimeMillis();
            pending.getMap().put(key, body);
            DBManager.getInstance().insertPendingAccess(key, pending);
        } catch (Exception e) {
            logException(e, "savePendingHit", TAG);
        }
    }

    /** Reply of a content call as a list: the reply's "content" array, or the reply itself. */
    public static JSONArray fetchContentList(String request, Context context, String url) {
        return fetchContentArray("getContent", request, context, url);
    }

    /** The items changed since the last fetch, as fetchContentList gives them. */
    public static JSONArray fetchContentUpdates(String request, Context context, String url) {
        return fetchContentArray("getUpdates", request, context, url);
    }

    private static JSONArray fetchContentArray(String type, String request, Context context, String url) {
        String reply = postWithToken(context, buildTypedJson(type, request), url, 273);
        // The raw reply is saved before parsing, failure words included ("offline", "timedout"). A
        // null reply is saved as "n/a".
        PreferenceHolder.save(context, reply);
        try {
            if (reply == null) {
                return null;
            }
            String r = reply.trim();
            // A bare array is the list. An object gives its "content" array, or null when it has
            // none. Anything else, a failure word included, gives null.
            if (r.startsWith("[")) {
                return new JSONArray(r);
            }
            if (r.startsWith("{")) {
                JSONObject o = new JSONObject(r);
                return o.optJSONArray("content");
            }
        } catch (JSONException e) {
            logException(e, "fetchContentArray", TAG);
        }
        return null;
    }

    /** Keeps the last raw reply under "response" in the default preferences (CategoryManager reads it). */
    private static final class PreferenceHolder {
        static void save(Context context, String reply) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("response", reply == null ? "n/a" : reply).apply();
        }
    }

    /** Fetches the modules (flash messages) for the home screen; "offline" without a network. */
    public static String fetchContent(String request, Context context, Boolean silent) {
        if (!isNetworkUsable(context)) {
            return "offline";
        }
        return postWithToken(context, buildTypedJson("getModule", request), "ContentInbox.aspx", 273);
    }

    /**
     * Looks the user up by this device and channel. Returns the reply, or "offline", "timedout",
     * "wrongsettings", or "activitydestroyed" when the screen went away meanwhile.
     */
    public static String getUserUid(String json, Context context, boolean withToken) {
        if (!isNetworkUsable(context)) {
            return "offline";
        }
        String deviceId = AppState.getInstance().getDeviceId(context);
        String body = buildTypedJson("getUserUid", json);
        String reply = withToken
                ? sendRequest(body, apiUrl("UserAccount.aspx"), 9066, context, deviceId, bearerAuth(context))
                : fetchResponseWithDefaultHeader(body, apiUrl("UserAccount.aspx"), 9066, context, deviceId);
        // This is checked after the blocking call. A screen that finished while waiting gets
        // "activitydestroyed" instead of a reply it can no longer show.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return "activitydestroyed";
        }
        return reply;
    }

    /**
     * Signs in. With an e-mail, by e-mail and password (getuserauth.aspx) to the channel set on the
     * meta's user (the password screen sets it); without one, the
     * password holds a social provider's login JSON (LoginViaOAuth.aspx). The server's reply, or
     * null when there is none.
     */
    public static String getJsonOrNull(Context context, String email, String deviceId, String password) {
        try {
            String reply;
            if (TextUtils.isEmpty(email)) {
                // Without an e-mail, the password argument is the provider's login JSON and is
                // posted as it is.
                reply = new CategoryManager(context).postRequest(password, "LoginViaOAuth.aspx", 9065);
            } else {
                JSONObject body = new JSONObject();
                body.put("grant_type", "password");
                body.put("username", email);
                body.put("password", password);
                body.put("device_id", deviceId);
                // This needs the meta's user to be set. Without it the call fails inside the try
                // and null comes back.
                body.put("channel_name", AppState.getInstance().getMeta().getUserVO().getChannel());
                reply = new CategoryManager(context).postRequest(body.toString(), "getuserauth.aspx", 9065);
            }
            // An empty reply counts as none.
            return TextUtils.isEmpty(reply) ? null : reply;
        } catch (Exception e) {
            logException(e, "getJsonOrNull", TAG);
            return null;
        }
    }

    /**
     * Completes a sign-in: makes the user current, registers the push token and reloads the app's
     * meta. Returns the uid.
     */
    public static String updateUserSession(String uid, String deviceId, Context context, boolean force, boolean registerPush) {
        try {
            AppState.getInstance().setUserId(uid);
            AppState.getInstance().setRegistered(false);
            CategoryManager manager = new CategoryManager(context);
            // The push token is registered only when asked for and when one is known.
            if (registerPush && !TextUtils.isEmpty(AppState.getInstance().getPushToken())) {
                JSONObject push = buildShortJson(context, null);
                push.put("push_token", AppState.getInstance().getPushToken());
                push.put("device_id", deviceId);
                manager.registerPushToken(push.toString(), context, deviceId);
            }
            manager.reloadState(context, force);
        } catch (Exception e) {
            logException(e, "updateUserSession", TAG);
        }
        // The uid is returned even when a step above failed.
        return uid;
    }

    /**
     * Signs in with a social provider's token: the sign-in task posts the login JSON
     * (getJsonOrNull with no e-mail) and then stores the user and tokens as for an e-mail sign-in.
     */
    public static void performSocialLogin(Context context, String email, String loginJson, GifImageView progress) {
        new app.tasks.RegisterViaTask(context, email, loginJson, progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads a file with its form fields (multipart) and returns the server's reply, or
     * "offline" / "timedout" / "wrongsettings".
     */
    public static String uploadFile(String url, Context context, final File file, final String extension, final String kind,
                                    final JSONObject fields) {
        if (!isNetworkUsable(context)) {
            return "offline";
        }
        // BROWSER_COMPATIBLE writes each part with only its Content-Disposition header, as
        // browsers do.
        final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.addPart("file", new FileBody(file));
            entity.addPart("ext", new StringBody(extension == null ? "" : extension));
            entity.addPart("type", new StringBody(kind == null ? "" : kind));
            // Without fields, the signed-in user's uid and channel are sent with no cid.
            entity.addPart("data", new StringBody(fields == null ? buildShortJson(context, null).toString() : fields.toString()));
        } catch (IOException e) {
            logException(e, "uploadFile", TAG);
            return "wrongsettings";
        }
        return sendMultipart(context, url, entity, 9091);
    }

    /**
     * Uploads one chunk of a file: the bytes with the upload's key, the offset they start at, the
     * content type and the file extension. Returns the server's reply ("1" or JSON), or the
     * failure words of sendRequest.
     */
    public static String uploadChunk(String url, int requestType, Context context, byte[] chunk, String key, String offset,
                                     String type, String extension) {
        if (!isNetworkUsable(context)) {
            return "offline";
        }
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // The chunk's part is named key.extension, e.g. "ab12.mp4". The key and the offset
            // travel as fields of their own.
            entity.addPart("file", new ByteArrayBody(chunk, key + "." + extension));
            entity.addPart("key", new StringBody(key));
            entity.addPart("offset", new StringBody(offset));
            entity.addPart("type", new StringBody(type == null ? "" : type));
            entity.addPart("ext", new StringBody(extension == null ? "" : extension));
        } catch (IOException e) {
            logException(e, "uploadChunk", TAG);
            return "wrongsettings";
        }
        return sendMultipart(context, url, entity, requestType);
    }

    private static String sendMultipart(Context context, String url, final MultipartEntity entity, final int requestType) {
        // The token is read once, on the calling thread, before the request is queued.
        final String auth = bearerAuth(context);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(url), future, future) {
            @Override
            public byte[] getBody() {
                // The multipart body is rendered into memory each time Volley asks for it. A write
                // failure sends whatever was written so far.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    entity.writeTo(out);
                } catch (IOException e) {
                    logException(e, "sendMultipart", TAG);
                }
                return out.toByteArray();
            }

            @Override
            public String getBodyContentType() {
                // The content type comes from the entity, so its boundary matches the one written
                // into the body.
                return entity.getContentType().getValue();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                if (!TextUtils.isEmpty(auth)) {
                    headers.put("Authorization", auth);
                }
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        return waitFor(request, future);
    }

    /** Uploads the user's profile image (UserProfileImgUpload.aspx) and keeps a local copy. */
    public static void saveProfileImage(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(createFolder(context, "/dhq/Images/Profile"), getFileNameWithoutExtension(url) + ".png");
                byte[] bytes = fetchBytes(url);
                if (bytes != null) {
                    FileUtils.writeFileBytes(target.getAbsolutePath(), bytes, true);
                    sendLocalBroadcast("profile_image_updated", context, null);
                }
            }
        }).start();
    }

    /** GETs a URL through the app's request queue; null on any failure. */
    private static byte[] fetchBytes(String url) {
        final RequestFuture<byte[]> future = RequestFuture.newFuture();
        // Volley's Request is abstract: parsing returns the raw bytes and delivery hands them to
        // the future. The future also serves as the error listener.
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, url, future) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                future.onResponse(response);
            }
        };
        // Same timeout and no-retry policy as the POSTs, but unlike them this GET may be cached by
        // Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, 0, 1f));
        future.setRequest(request);
        ApplicationController.getInstance().addToRequestQueue(request);
        try {
            // Any failure, HTTP errors and timeouts included, gives null.
            return future.get(REQUEST_TIMEOUT + 5000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            logByLevel("e", TAG, "download failed: " + url + " " + e);
            return null;
        }
    }

    /** Downloads an image into the file (unless it is there) and shows it in the view. */
    public static void downloadImage(final String url, final Context context, final File file, final ImageView view) {
        // This returns early only when the cached file decodes and a view is given. In every other
        // case the URL is fetched again and the file overwritten.
        if (file != null && file.exists()) {
            Bitmap b = decodeFileBitmap(file);
            if (b != null && view != null) {
                view.setImageBitmap(b);
                return;
            }
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                byte[] bytes = fetchBytes(url);
                if (bytes == null) {
                    return null;
                }
                if (file != null) {
                    // Parent folders are created first so the write does not fail on a new cache
                    // path.
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    FileUtils.writeFileBytes(file.getAbsolutePath(), bytes, true);
                }
                // The image is decoded from the fetched bytes, not from the written file, so a
                // failed write still shows it.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Loads an image into the cropper, from a local path or a URL. */
    public static void loadCroppedImage(final String url, final Activity activity, final CropImageView view, final Object unused,
                                        final int width, final int height, final ProgressBar progress) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // A local path, with or without a file: scheme, is read directly. Otherwise the
                // string is fetched as a URL.
                File local = new File(FileUtils.stripFileScheme(url));
                if (local.exists()) {
                    return decodeFileBitmap(local);
                }
                byte[] bytes = fetchBytes(url);
                return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (bitmap != null) {
                    // The crop frame is locked to width:height only when both are positive, e.g.
                    // 16 and 9 give a 16:9 frame.
                    if (width > 0 && height > 0) {
                        view.setAspectRatio(width, height);
                        view.setFixedAspectRatio(true);
                    }
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ------------------------------------------------------------------ downloads

    /** Queues a content download (video, audio, pdf, category zip) with the app's download manager. */
    public static void queueVideoDownload(String url, String key, DataVO data, Context context, FileDownloadListener listener,
                                          int priority) {
        if (data == null) {
            // a micro-app package: its download row is made here (content screens make their own)
            DBManager.getInstance().insertVideoDownloading(key, "-1", "true", url);
        }
        // The key's last stored percentage goes to the download manager along with the request.
        int percent = DBManager.getInstance().getDownloadPercentage(key);
        new DownloadManager(context).queueDownload(listener, key, percent, url, data, priority);
        ConfigStore.getInstance().startDownloading();
    }

    /** Target file of a download: the subdirectory of the app's storage, created when missing. */
    public static File getDownloadFile(String subDir, Context context, String name) {
        File dir = createFolder(context, subDir);
        return new File(dir, name);
    }

    /** Adds the queued download or upload task stored under the key as an observer. */
    public static void addNamedObserver(Observable observable, String key) {
        // Queued tasks are looked up before active ones. A key found in neither, or a task that is
        // not an Observer, adds nothing.
        Object task = ConfigStore.getInstance().pendingTasks.get(key);
        if (task == null) {
            task = AppState.getInstance().getTracker().getActiveTasks().get(key);
        }
        if (task instanceof Observer) {
            observable.addObserver((Observer) task);
        }
    }

    /** A download finished: the item's record and the screens are told. */
    public static void handleDownloadComplete(Context context, Integer statusCode, String key) {
        DBManager.getInstance().updateDownloadProgress(key, String.valueOf(statusCode), "complete");
        Bundle b = new Bundle();
        b.putString("cid", key);
        // A null status is sent as 0.
        b.putInt("status", statusCode == null ? 0 : statusCode);
        sendLocalBroadcast("Update_DownloadMAnager", context, b);
    }

    /**
     * Saves a notice about a content item (for example low storage) in the notifications table, and
     * shows it unless it was shown before.
     */
    public static void saveNotice(String key, int code, String message, boolean alreadyShown, int clicked) {
        try {
            // This uses the application context, so it works without a screen.
            Context context = ApplicationController.getAppContext();
            com.cysaro.dronalite.vo.NotificationsVO vo = new com.cysaro.dronalite.vo.NotificationsVO();
            // The code serves as the stored notice's id, and the key is kept as its description.
            vo.setId(String.valueOf(code));
            vo.setDesc(key);
            DBManager.getInstance().insertNotification(vo, true);
            if (!alreadyShown) {
                NotificationHelper.handleNotification(context, context.getString(R.string.systemmessage), message, code, 0, false, key);
            }
        } catch (Exception e) {
            logException(e, "saveNotice", TAG);
        }
    }

    /** A downloaded category zip: it is unpacked into the micro-app's folder and the screens are told. */
    public static void processCategoryZip(Context context, int statusCode, String key) {
        try {
            File zip = getDownloadFile("/dhq/ZIPS", context, key + ".zip");
            // A missing zip is skipped, but the screens are still told, with the given status.
            if (zip.exists()) {
                File target = createFolder(context, "/dhq/MicroApps/" + key);
                unzipFile(zip.getAbsolutePath(), target.getAbsolutePath());
            }
            Bundle b = new Bundle();
            b.putString("key", key);
            b.putInt("status", statusCode);
            sendLocalBroadcast("action_microapp_install_completed", context, b);
        } catch (Exception e) {
            logException(e, "processCategoryZip", TAG);
        }
    }

    // ------------------------------------------------------------------ files

    /** The app's storage root. */
    private static File baseDir(Context context) {
        // A null context falls back to the application context, so these helpers can run without
        // one.
        Context c = context != null ? context : ApplicationController.getAppContext();
        return c.getFilesDir();
    }

    /** A folder under the app's storage, created when missing. */
    public static File createFolder(Context context, String subFolder) {
        // File(parent, child) treats a child starting with "/" as relative, so "/dhq/ZIPS" lands
        // under the app's files folder.
        File dir = new File(baseDir(context), subFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void prepareDirectory(String subFolder) {
        createFolder(null, subFolder);
    }

    public static File getDatabaseFile(Context context, String name) {
        return context.getDatabasePath(name);
    }

    /** Deletes a file or a whole directory; true when nothing is left. */
    public static boolean deleteFileOrDirectory(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // Children are deleted first because File.delete fails on a directory that still has
        // entries. The result reflects the top entry only.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrDirectory(child);
                }
            }
        }
        return file.delete();
    }

    /** Deletes a database file with its journal files. */
    public static boolean deleteDatabaseFile(File file) {
        // The -journal, -wal and -shm files SQLite keeps beside a database are removed first, so
        // none is left next to a later database of the same name.
        new File(file.getPath() + "-journal").delete();
        new File(file.getPath() + "-wal").delete();
        new File(file.getPath() + "-shm").delete();
        return deleteFileOrDirectory(file);
    }

    public static boolean copyDirectory(File source, File target) {
        return FileUtils.copyDirectory(source.getAbsolutePath(), target.getAbsolutePath());
    }

    /** Moves a directory (copies, then deletes the source). */
    public static boolean moveDirectory(File source, File target) {
        // renameTo fails across file systems. The tree is then copied, and the source is removed
        // only after a complete copy.
        if (source.renameTo(target)) {
            return true;
        }
        boolean copied = copyDirectory(source, target);
        if (copied) {
            deleteFileOrDirectory(source);
        }
        return copied;
    }

    /** Deletes a content item's downloaded files (all files whose names start with its cid). */
    public static void deleteContentFiles(File dir, boolean recursive, String cid) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (recursive) {
                    deleteContentFiles(f, true, cid);
                }
            } else if (f.getName().startsWith(cid + ".") || f.getName().equals(cid)) {
                f.delete();
            }
        }
    }

    /** Deletes the downloaded files of items no longer in the user's downloads. */
    public static void deleteUnlistedDownloads(ArrayList<DataVO> items) {
        if (items == null) {
            return;
        }
        // Each listed item triggers a walk of the whole /dhq tree, and its saved-download record
        // is removed too.
        File root = new File(baseDir(null), "/dhq");
        for (DataVO item : items) {
            deleteContentFiles(root, true, item.getCid());
            DBManager.getInstance().deleteSaveToDownloads(item.getCid());
        }
    }

    /** Deletes the zips and folders of micro-apps that are no longer in the meta. */
    public static void deleteZipsOfDeletedCategories(ArrayList<CategoryVO> oldList, ArrayList<CategoryVO> newList, Context context) {
        if (oldList == null) {
            return;
        }
        for (CategoryVO old : oldList) {
            // Categories are matched by id. A null new list removes every old micro-app.
            if (newList == null || indexOfCategory(newList, old) < 0) {
                // Only the production key (no environment suffix) is removed here.
                deleteFileOrDirectory(new File(baseDir(context), "/dhq/MicroApps/" + buildCategoryKey(old.getCategoryId(), "")));
                deleteContentFiles(new File(baseDir(context), "/dhq/ZIPS"), false, buildCategoryKey(old.getCategoryId(), ""));
            }
        }
    }

    /** Shortens the app's log file to its last 512 KB when it grew beyond 1 MB. */
    public static void trimLogFileIfLarge(Context context) {
        File log = new File(baseDir(context), "/dhq/log.txt");
        // Below 1 MiB (1 048 576 bytes) nothing happens. Above it the last 512 KiB are kept: a 1.5
        // MiB log keeps its final 524 288 bytes.
        if (!log.exists() || log.length() < 1024 * 1024) {
            return;
        }
        try {
            byte[] all = FileUtils.readFile(log.getAbsolutePath());
            int keep = 512 * 1024;
            byte[] tail = new byte[keep];
            // The size check guarantees all.length is at least keep when readFile returns the
            // whole file, so the copy stays in bounds.
            System.arraycopy(all, all.length - keep, tail, 0, keep);
            FileUtils.writeFileBytes(log.getAbsolutePath(), tail, true);
        } catch (Exception e) {
            logException(e, "trimLogFileIfLarge", TAG);
        }
    }

    /** Unpacks a zip into the directory; entries that would land outside it are skipped. */
    public static boolean unzipFile(String zipPath, String targetDir) {
        File target = new File(targetDir);
        target.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            // The root ends with a separator, so an entry resolving to /x/app2/f does not pass as
            // inside /x/app. Canonical paths also resolve "../" in entry names.
            String root = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // An entry that names the target itself, or anything outside it, is skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created for every file, because a zip need not list a directory
                // entry before the files in it.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // ZipInputStream.read stops at the end of the current entry, so each file gets
                    // only its own bytes.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            // True once every entry was read, skipped ones included.
            return true;
        } catch (IOException e) {
            logException(e, "unzipFile", TAG);
            return false;
        }
    }

    /** True when the file's SHA-1 (hex) is the expected one. */
    public static boolean verifySha1Checksum(String expected, File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lower-case hex digits per byte. The expected value is trimmed and compared
                // ignoring case.
                hex.append(String.format("%02x", b));
            }
            // A null expected value gives false, after the file was read. An unreadable file gives
            // false as well.
            return expected != null && expected.trim().equalsIgnoreCase(hex.toString());
        } catch (Exception e) {
            logException(e, "verifySha1Checksum", TAG);
            return false;
        }
    }

    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** File name of a path or URL without its folder and extension ("a/b/logo.png" gives "logo"). */
    public static String getFileNameWithoutExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        // The query is cut first, so "a/logo.png?v=2" gives "logo". A name whose only dot comes
        // first, such as ".nomedia", stays whole.
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Local copy of an image of the given name under the app's images folder. */
    public static String getLocalImagePath(String name) {
        return new File(baseDir(null), "/dhq/Images/" + name + ".png").getAbsolutePath();
    }

    /** The file path behind a content URI (or the path of a file URI). */
    public static String getPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A URI without a scheme is taken as a plain file path.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Providers without a _data column throw here, and the catch falls back to the
                // URI's path.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            logException(e, "getPathFromUri", TAG);
        }
        return uri.getPath();
    }

    /** Deletes the app's cached files (images, thumbnails, temporary files). */
    public static void clearCache(Context context) {
        deleteFileOrDirectory(context.getCacheDir());
        // The list-image folder is created again, empty, so writers that expect it still find it.
        deleteFileOrDirectory(new File(baseDir(context), "/dhq/Images/ListImages"));
        createFolder(context, "/dhq/Images/ListImages");
    }

    /**
     * Encrypts or decrypts a file in place (AES-CTR: the same call turns one form into the other).
     * With wholeFile false only the first 4 KB are converted, enough to make a large media file
     * unreadable.
     */
    public static void encryptOrDecryptFile(File file, boolean keepCopy, boolean wholeFile, boolean logResult) {
        if (file == null || !file.exists()) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The backup is copied before any byte changes.
            if (keepCopy) {
                FileUtils.copyFile(file.getAbsolutePath(), file.getAbsolutePath() + ".bak", true);
            }
            // CTR XORs the data with a key stream, so encrypting and decrypting are the same
            // operation.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // The key is the first 16 bytes of SHA-256 of the package name (AES-128). Under
            // another package name, files converted earlier do not convert back.
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(ApplicationController.getAppContext().getPackageName().getBytes(StandardCharsets.UTF_8));
            // Every call starts the key stream at file offset 0 with the same IV. A file must
            // therefore be converted back with the same wholeFile value: converting a 4
            // KB-converted file whole scrambles everything past 4 KB.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            // With wholeFile false, a 10 000-byte file has only bytes 0–4095 converted. A file
            // under 4 KB is converted whole either way.
            long limit = wholeFile ? raf.length() : Math.min(4096, raf.length());
            byte[] buffer = new byte[8192];
            long pos = 0;
            while (pos < limit) {
                // Chunks go through one cipher in file order, so the key-stream position always
                // equals the file offset.
                int n = (int) Math.min(buffer.length, limit - pos);
                raf.seek(pos);
                raf.readFully(buffer, 0, n);
                // For CTR, update returns as many bytes as it was given, so the write covers
                // exactly the bytes that were read.
                byte[] out = cipher.update(buffer, 0, n);
                raf.seek(pos);
                raf.write(out);
                pos += n;
            }
            if (logResult) {
                logByLevel("d", TAG, "converted " + file.getName() + " (" + limit + " bytes)");
            }
        } catch (Exception e) {
            logException(e, "encryptOrDecryptFile", TAG);
        }
    }

    // ------------------------------------------------------------------ bitmaps

    public static Bitmap decodeFileBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            // BitmapFactory returns null for data it cannot decode.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // On out-of-memory the decode is retried at a quarter of each side, which is 1/16 of
            // the pixels.
            options.inSampleSize = 4;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
    }

    /** The first image that decodes in a folder. */
    public static Bitmap getBitmapFromDirectory(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            // Files are tried in listFiles order, which is unspecified. Files that do not decode
            // are skipped.
            Bitmap b = decodeFileBitmap(f);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Non-positive target sizes return the input unchanged.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales a picked image down to at most 1024 px on its longer side. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Example: 4000×3000 scales by 0.256 to 1024×768. Images of 1024 px or less come back as
        // they are.
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= 1024) {
            return bitmap;
        }
        float scale = 1024f / max;
        return scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    /** A blurred copy (box blur of a downscaled copy), for backgrounds. */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The blur runs at 1/8 size, at least 1×1 (800×600 becomes 100×75), and the result is
        // scaled back up, which widens the blur.
        int w = Math.max(1, bitmap.getWidth() / 8), h = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // With radius 2, each pixel averages a window of up to 5×5.
        int r = 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int dy = -r; dy <= r; dy++) {
                    for (int dx = -r; dx <= r; dx++) {
                        int xx = x + dx, yy = y + dy;
                        // Pixels outside the image are left out and n counts only the pixels
                        // taken, so edges average fewer. n is never 0, because the pixel itself is
                        // always inside.
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                            continue;
                        }
                        int c = px[yy * w + xx];
                        a += Color.alpha(c);
                        rr += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                }
                out[y * w + x] = Color.argb(a / n, rr / n, g / n, b / n);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(out, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    // ------------------------------------------------------------------ text, dates, sizes

    /** Turns \\uXXXX escapes (as the server sends titles) into their characters. */
    public static String decodeUnicodeEscapes(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // Needs four characters after the backslash-u pair, read as hex: 00e9 gives é. An
            // escape with bad hex digits, or one cut short at the end of the text, is copied as it
            // is.
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                try {
                    out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    public static String getTrimmedText(EditText editText) {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    public static boolean isYes(Object flag) {
        // "1" must match exactly, while yes, y and true ignore case. Null and anything else give
        // false.
        String value = flag == null ? null : String.valueOf(flag);
        return value != null && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y") || value.equals("1")
                || value.equalsIgnoreCase("true"));
    }

    public static String formatDate(Date date, String pattern) {
        // This uses the device's default locale and time zone, so month names and digits in values
        // sent to the server follow the device's settings.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Milliseconds of a server date ("yyyy-MM-dd HH:mm:ss", or a number of ms); 0 when unreadable. */
    public static long parseTimestamp(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // A plain number is taken as milliseconds before any date pattern is tried.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException ignored) {
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy HH:mm:ss"};
        for (String p : patterns) {
            try {
                // Dates are parsed in the device's time zone. Locale.US keeps the parse
                // independent of the device language.
                return new SimpleDateFormat(p, Locale.US).parse(value.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        // 0 means unreadable, so callers cannot tell it apart from the epoch itself.
        return 0;
    }

    /** Milliseconds since the date; the default when the date can't be read. */
    public static long getElapsedMillis(Context context, String date, long defaultValue) {
        long t = parseTimestamp(date);
        return t == 0 ? defaultValue : System.currentTimeMillis() - t;
    }

    /** Milliseconds from the first date to the second. */
    public static long getDateDifferenceMillis(String from, String to, Context context) {
        return parseTimestamp(to) - parseTimestamp(from);
    }

    /** "just now", "5 min ago", "3 h ago", "2 days ago", or the date itself when older than a week. */
    public static String getTimeAgo(Context context, String date) {
        long t = parseTimestamp(date);
        if (t == 0) {
            return date == null ? "" : date;
        }
        // Units truncate: 90 minutes shows "1 h ago" and 47 hours "1 day ago". A date in the
        // future gives a negative difference and shows "just now".
        long diff = System.currentTimeMillis() - t;
        if (diff < TimeUnit.MINUTES.toMillis(1)) {
            return "just now";
        } else if (diff < TimeUnit.HOURS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toMinutes(diff) + " min ago";
        } else if (diff < TimeUnit.DAYS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toHours(diff) + " h ago";
        } else if (diff < TimeUnit.DAYS.toMillis(7)) {
            long d = TimeUnit.MILLISECONDS.toDays(diff);
            return d + (d == 1 ? " day ago" : " days ago");
        }
        // Seven days or more shows the date itself, formatted in the device locale.
        return formatDate(new Date(t), "dd MMM yyyy");
    }

    public static int currentTimeMillisInt() {
        // The time modulo Integer.MAX_VALUE keeps the value in int range. It restarts from 0 about
        // every 24.86 days, so it is not unique over longer spans.
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    /** The device's time zone offset as "+05:30". */
    public static String getTimeZone() {
        // The offset includes any daylight saving in force now. The sign is written separately:
        // -210 minutes gives "-03:30", 330 gives "+05:30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /** The device's time zone offset in minutes, as text ("330"). */
    public static String getTimeZoneMinutes() {
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
    }

    public static long getStartTime() {
        return sessionStart;
    }

    public static long getElapsedTime() {
        return System.currentTimeMillis() - sessionStart;
    }

    /** A duration in ms as "mm:ss" (or "h:mm:ss"). */
    public static String formatTime(long millis) {
        // Sub-second remainders are dropped: 65 400 ms gives "01:05" and 3 725 000 ms gives
        // "1:02:05".
        long s = millis / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static boolean isLeapYear() {
        return new GregorianCalendar().isLeapYear(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static long bytesToMegabytes(long bytes) {
        // Truncates, so 20.9 MiB gives 20.
        return bytes / (1024L * 1024L);
    }

    public static String formatMemorySize(long bytes) {
        if (bytes >= 1024L * 1024L * 1024L) {
            // Binary units with two decimals: 1536 bytes gives "1.50 KB".
            return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024f * 1024f));
        } else if (bytes >= 1024L * 1024L) {
            return String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024f));
        } else if (bytes >= 1024L) {
            return String.format(Locale.US, "%.2f KB", bytes / 1024f);
        }
        return bytes + " B";
    }

    /** True when the advertised version is higher than the installed one ("8.2.31" over "8.2.30"). */
    public static boolean isUpdateRequired(String available, String installed) {
        // Parts compare as numbers, so "8.10" is above "8.9". A missing part counts as 0, so "8.2"
        // equals "8.2.0".
        String[] a = available.trim().split("\\."), b = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseIntOr(a[i], 0) : 0, y = i < b.length ? parseIntOr(b[i], 0) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parseIntOr(String s, int d) {
        try {
            // Non-digits are removed first: "31b" gives 31, "-5" gives 5, "a1b2" gives 12. A
            // string with no digits gives the default.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return d;
        }
    }

    // ------------------------------------------------------------------ micro-apps and categories

    /** Key of a micro-app and its environment ("cat" + id + env, e.g. "cat12_beta"). */
    public static String buildCategoryKey(String categoryId, String env) {
        // A null environment counts as production: ("12", null) gives "cat12".
        return "cat" + categoryId + (env == null ? "" : env);
    }

    /** Makes the app's environment ready for a micro-app: its folders exist. */
    public static void prepareEnvironment() {
        createFolder(null, "/dhq/ZIPS");
        createFolder(null, "/dhq/MicroApps");
    }

    /** The details of a category in an environment ("" production, "_beta", "_dev"); the category itself when it has none. */
    public static CategoryVO resolveDetailsVO(CategoryVO category, String env) {
        if (category == null) {
            return null;
        }
        CategoryVO details = null;
        // Any environment other than _beta and _dev, null included, uses the production details.
        if ("_beta".equals(env)) {
            details = category.getBetaDetailsVO();
        } else if ("_dev".equals(env)) {
            details = category.getDevDetailsVO();
        } else {
            details = category.getProdDetailsVO();
        }
        return details != null ? details : category;
    }

    /** The environment name of a suffix: "" is "prod", "_beta" is "beta", "_dev" is "dev". */
    public static String mapSuffixToEnvironment(String suffix) {
        if (suffix == null || suffix.isEmpty()) {
            return "prod";
        }
        // Other suffixes come back without a leading underscore, or as they are when they have
        // none.
        return suffix.startsWith("_") ? suffix.substring(1) : suffix;
    }

    /** Zip version of the environment details when there are any, else of the category. */
    public static String getCurrentZipVersion(CategoryVO category, CategoryVO details) {
        if (details != null && !TextUtils.isEmpty(details.getZipVersionCode())) {
            return details.getZipVersionCode();
        }
        return category == null ? "" : category.getZipVersionCode();
    }

    /** Folder name the zip of that version unpacks to. */
    public static String getZipDirectoryName(CategoryVO category, CategoryVO details) {
        return "v" + getCurrentZipVersion(category, details);
    }

    /** Folder a micro-app's downloaded zip of a version is unpacked into (the zip itself stays "/dhq/ZIPS/<key>.zip"). */
    public static String zipPath(Context context, String categoryId, String zipVersion, String env) {
        return new File(baseDir(context), "/dhq/MicroApps/" + buildCategoryKey(categoryId, env) + "/" + zipVersion).getAbsolutePath();
    }

    /** Folder a micro-app's zip of a version is unpacked into. */
    public static String getExtractedDir(Context context, String categoryId, String zipDirectoryName, String env) {
        return new File(baseDir(context), "/dhq/MicroApps/" + buildCategoryKey(categoryId, env) + "/" + zipDirectoryName).getAbsolutePath();
    }

    /** Folder of a micro-app unpacked without a version folder (older installs). */
    public static String getLegacyExtractedDir(Context context, String categoryId, String env) {
        return new File(baseDir(context), "/dhq/MicroApps/" + buildCategoryKey(categoryId, env)).getAbsolutePath();
    }

    /** True when a micro-app's package was downloaded and is on the device. */
    public static boolean isLocalPackagePresent(Context context, String key) {
        return new File(createFolder(context, "/dhq/ZIPS"), key + ".zip").exists();
    }

    /** Stops a micro-app's package download that is still running. */
    public static void deleteIfDownloading(String key) {
        if (ConfigStore.getInstance().isQueued(key)) {
            ConfigStore.getInstance().finishDownload(key);
        }
    }

    /** Saves the app's meta as it is now (after a micro-app was updated). */
    public static void updateMetaCache(Context context, MetaVO meta) {
        // AppState, the static appMeta and the database are all updated, so readers of any copy
        // see the same meta.
        AppState.getInstance().setMeta(meta);
        appMeta = meta;
        DBManager.getInstance().updateMetaData(meta);
    }

    public static void saveMetaData(Context context, MetaVO meta) {
        // Inserts a new database row where updateMetaCache updates the existing one. The in-memory
        // copies are set the same way.
        AppState.getInstance().setMeta(meta);
        appMeta = meta;
        DBManager.getInstance().insertMetaData(meta);
    }

    /** The category (micro-app or action button) of that id in the meta, with its children searched; null when absent. */
    public static CategoryVO findCategoryInMeta(MetaVO meta, String categoryId) {
        if (meta == null || categoryId == null) {
            return null;
        }
        CategoryVO found = findCategory(meta.getCategoryarray(), categoryId);
        // Micro-apps are searched before action buttons, and the first match wins.
        return found != null ? found : findCategory(meta.getActionarray(), categoryId);
    }

    private static CategoryVO findCategory(List<CategoryVO> list, String categoryId) {
        if (list == null) {
            return null;
        }
        for (CategoryVO c : list) {
            // The search is depth first: a category is checked before its children.
            if (categoryId.equals(c.getCategoryId())) {
                return c;
            }
            CategoryVO child = findCategory(c.getCategoryarray(), categoryId);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The micro-apps (action buttons) whose names contain the query, ignoring case. */
    public static ArrayList<CategoryVO> getActionCategories(MetaVO meta, String query) {
        ArrayList<CategoryVO> results = new ArrayList<>();
        if (meta == null || meta.getActionarray() == null) {
            return results;
        }
        String q = query == null ? "" : query.toLowerCase(Locale.getDefault());
        for (CategoryVO c : meta.getActionarray()) {
            // Hidden items are left out. An empty or null query matches every item that has a
            // name.
            if (c.getName() != null && c.getName().toLowerCase(Locale.getDefault()).contains(q) && !isYes(c.getIsHidden())) {
                results.add(c);
            }
        }
        return results;
    }

    /** Position of the category (by id) in the list, -1 when absent. */
    public static int indexOfCategory(ArrayList<CategoryVO> list, CategoryVO category) {
        if (list == null || category == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategoryId() != null && list.get(i).getCategoryId().equals(category.getCategoryId())) {
                return i;
            }
        }
        return -1;
    }

    /** Orders categories by their display index (as the server numbers them), in place. */
    public static ArrayList<CategoryVO> sortCategories(ArrayList<CategoryVO> categories) {
        if (categories == null) {
            return null;
        }
        // Missing or unreadable indexes sort as 1000, after numbered ones. The sort is stable, so
        // ties keep their order. parseIntOr strips minus signs, so "-3" sorts as 3.
        Collections.sort(categories, (a, b) -> Integer.compare(parseIntOr(a.getDisplayIndex(), 1000),
                parseIntOr(b.getDisplayIndex(), 1000)));
        return categories;
    }

    /** Renumbers the display index of sorted categories 0, 1, 2, ... */
    public static ArrayList<CategoryVO> normalizeCategories(ArrayList<CategoryVO> categories) {
        if (categories == null) {
            return null;
        }
        for (int i = 0; i < categories.size(); i++) {
            // Run this after sortCategories so the new numbers follow the sorted order.
            categories.get(i).setDisplayIndex(String.valueOf(i));
        }
        return categories;
    }

    /** The category of the micro-app shown by this screen, or null. */
    public static CategoryVO getCurrentCategory(Activity activity) {
        if (activity instanceof ActionButtonWebview) {
            return ((ActionButtonWebview) activity).category;
        }
        return null;
    }

    /** Screenshot and watermark settings of the current micro-app (its environment details). */
    public static CategoryVO getCategoryInfo(CategoryVO category) {
        // savedDeviceId holds the current micro-app's environment suffix here.
        return category == null ? null : resolveDetailsVO(category, savedDeviceId);
    }

    /** True when screenshots taken in the micro-app are logged with their image. */
    public static boolean isScreenshotEnabled(Object categoryInfo) {
        return categoryInfo instanceof CategoryVO && ((CategoryVO) categoryInfo).isScreenshotImageLoggingEnabled();
    }

    /** True when screenshots taken in the micro-app are logged (without their image: the watermark case). */
    public static boolean isWatermarkEnabled(Object categoryInfo) {
        return categoryInfo instanceof CategoryVO && ((CategoryVO) categoryInfo).isScreenshotLoggingEnabled();
    }

    /** True when the screen shows a micro-app that forbids screenshots: the window is then made secure. */
    public static boolean isSecureScreenEnabled(Activity activity) {
        CategoryVO info = getCategoryInfo(getCurrentCategory(activity));
        return info != null && info.isDisableScreenshot();
    }

    /** A micro-app's orientation on a tablet, from its settings. */
    public static void applyTabletLayout(Context context, CategoryVO category) {
        if (!(context instanceof Activity) || category == null) {
            return;
        }
        Activity activity = (Activity) context;
        boolean portrait = isYes(category.getIsTabletPortrait());
        boolean landscape = isYes(category.getIsTabletLandscape());
        // When both or neither are set, the device decides the orientation.
        if (portrait && !landscape) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (landscape && !portrait) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /** The extras the micro-app screen reads: its category, how it opens, local or not. */
    public static void addActionExtras(Intent intent, String categoryId, int screenType, boolean isLocalView) {
        intent.putExtra("catId", categoryId);
        intent.putExtra("actionbuttonscreentype", screenType);
        intent.putExtra("isLocalView", isLocalView);
    }

    /** Opens a micro-app from a shortcut or a search result. */
    public static void openMicroAppShortcut(Activity activity, CategoryVO category) {
        if (category == null) {
            Toast.makeText(activity, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        startMicroApp(activity, new Intent(activity, ActionButtonWebview.class), category);
    }

    /** Starts the micro-app screen for a category. */
    public static void startMicroApp(Activity activity, Intent intent, CategoryVO category) {
        // A category whose description is "localview", in any case, opens as a local view. Its
        // designation is the URL the screen loads.
        addActionExtras(intent, category.getCategoryId(), 2, "localview".equalsIgnoreCase(category.getDescription()));
        intent.putExtra("title", category.getName());
        intent.putExtra("url", category.getDesignation());
        intent.putExtra("folderCategoryId", "");
        startActivitySafely(activity, intent, false);
    }

    /** Opens a category's page (a micro-app view of another category) from inside a micro-app. */
    public static void openCategoryView(Activity activity, CategoryVO found, CategoryVO category, boolean isLocalView,
                                        String parentCategoryId, String categoryId, String url) {
        Intent intent = new Intent(activity, ActionButtonWebview.class);
        // Screen type 3 for a local view, 1 otherwise.
        addActionExtras(intent, categoryId, isLocalView ? 3 : 1, isLocalView);
        intent.putExtra("folderCategoryId", parentCategoryId);
        intent.putExtra("url", url);
        // The title is the found category's name, else the given category's name, else empty.
        intent.putExtra("title", found != null ? found.getName() : category != null ? category.getName() : "");
        startActivitySafely(activity, intent, false);
    }

    /** Opens a micro-app from a notification, with the notification's id. */
    public static void openActionButtonScreen(Context context, Class<?> screen, String appId, Object notiId, Intent source) {
        Intent intent = new Intent(context, screen);
        if (source != null && source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        // These are set after the copied extras, so they win over same-named extras from the
        // source intent.
        addActionExtras(intent, appId, 2, false);
        intent.putExtra("noti_id", String.valueOf(notiId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent, false);
    }

    /** Opens the status micro-app. */
    public static void openStatusViewScreen(Activity activity, Bundle extras, boolean clearTop) {
        Intent intent = new Intent(activity, ActionButtonWebview.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        addActionExtras(intent, extras == null ? null : extras.getString("catId"), 5, false);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivitySafely(activity, intent, false);
    }

    /** Opens a micro-app from a universal link ("...?appid=12&env=_beta"). */
    public static void openUniversalLink(Activity activity, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Uri uri = Uri.parse(link);
        String appId = uri.getQueryParameter("appid");
        CategoryVO category = findCategoryInMeta(AppState.getInstance().getMeta(), appId);
        // An app id the meta does not know opens the link in the browser instead.
        if (category == null) {
            openInBrowser(link, activity);
            return;
        }
        Intent intent = new Intent(activity, ActionButtonWebview.class);
        intent.putExtra("universalLink", link);
        // The query goes along as it is ("appid=12&env=_beta"), or empty when there is none.
        intent.putExtra("deepLinkingData", uri.getQuery() == null ? "" : uri.getQuery());
        startMicroApp(activity, intent, category);
    }

    /** Opens a content item from a universal link's key (its cid). */
    public static void openContentFromKey(Activity activity, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Only loaded content is searched, not the database.
        DataVO data = getDataVOById(key, false);
        if (data == null) {
            Toast.makeText(activity, R.string.file_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        saveCidInfo(activity, activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), key, "", -1, null);
        openContent(null, data, -1, activity, true);
    }

    /** Opens the content a launch intent names ("cid"), from the home micro-app. */
    public static void handleLaunchIntent(Activity activity, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            openContentFromKey(activity, intent.getExtras().getString("cid", ""));
        }
    }

    /** Copies a notification's routing extras onto the intent of the next screen. */
    public static void putNotificationExtras(Context context, Intent intent, Bundle extras) {
        if (extras == null) {
            return;
        }
        intent.putExtras(extras);
        // These are set after the copy, so cid defaults to "0" and redirectTo to "" when the
        // extras lack them.
        intent.putExtra("notificationPage", true);
        intent.putExtra("cid", extras.getString("cid", "0"));
        intent.putExtra("redirectTo", extras.getString("redirectTo", ""));
    }

    /** Adds the notification id to a URL's query. */
    public static String appendNotiId(String url, String notificationId) {
        if (TextUtils.isEmpty(notificationId) || url == null) {
            return url;
        }
        // Example: "page?a=1" gives "page?a=1&noti_id=7". The id is URL-encoded.
        return url + (url.contains("?") ? "&" : "?") + "noti_id=" + Uri.encode(notificationId);
    }

    /** The URL with the signed-in user's uid and channel filled in where it asks for them. */
    public static String prepareUrl(String url, Context context) {
        if (url == null) {
            return null;
        }
        String deviceId = AppState.getInstance().getDeviceId(context);
        String uid = DBManager.getInstance().getUserIdByDevice(deviceId);
        String channel = DBManager.getInstance().getChannelId(deviceId, context);
        // Unknown values become empty, so the placeholders never reach the server.
        return url.replace("{uid}", uid == null ? "" : uid).replace("{channel_id}", channel == null ? "" : channel)
                .replace("{device_id}", deviceId == null ? "" : deviceId);
    }

    public static void openInBrowser(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            logException(e, "openInBrowser", TAG);
        }
    }

    /** Intent that shares a text, for the chooser. */
    public static Intent createShareIntent(Context context, String packageName, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(share, context.getString(R.string.share));
    }

    public static void showDialog(Activity activity, int content, int positive, int title, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(activity).title(title).content(content).positiveText(positive).onPositive(callback).show();
    }

    // ------------------------------------------------------------------ content lists

    public static boolean containsCid(List<DataVO> list, String cid) {
        if (list == null || cid == null) {
            return false;
        }
        for (DataVO vo : list) {
            if (cid.equals(vo.getCid())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsInboxId(List<DataVO> list, String inboxId) {
        if (list == null || inboxId == null) {
            return false;
        }
        for (DataVO vo : list) {
            if (inboxId.equals(vo.getInbox_id())) {
                return true;
            }
        }
        return false;
    }

    /** The item of that cid from the loaded content (and, with searchDb, from the database); null when absent. */
    public static DataVO getDataVOById(String cid, boolean searchDb) {
        if (cid == null) {
            return null;
        }
        AppState state = AppState.getInstance();
        if (state.getContent() != null) {
            // Loaded content is searched first, then the current list, then the database when
            // searchDb is set.
            for (DataVO vo : state.getContent().getMap()) {
                if (cid.equals(vo.getCid())) {
                    return vo;
                }
            }
        }
        if (state.getDataList() != null) {
            for (DataVO vo : state.getDataList()) {
                if (cid.equals(vo.getCid())) {
                    return vo;
                }
            }
        }
        return searchDb ? DBManager.getInstance().getDataByCid(cid) : null;
    }

    /** Puts a migrated item in place of the one with its old cid (loaded content and database). */
    public static void replaceOldCidData(DataVO data) {
        String oldCid = AppState.getInstance().getAuthToken();
        String newCid = AppState.getInstance().getPushToken();
        if (TextUtils.isEmpty(oldCid) || TextUtils.isEmpty(newCid)) {
            oldCid = data.getCid();
            newCid = data.getCid();
        }
        if (AppState.getInstance().getContent() != null) {
            LinkedList<DataVO> map = AppState.getInstance().getContent().getMap();
            for (int i = 0; i < map.size(); i++) {
                if (oldCid.equals(map.get(i).getCid())) {
                    map.set(i, data);
                }
            }
        }
        DBManager.getInstance().updateDataCidAndArray(oldCid, newCid, data);
        DBManager.getInstance().updateVideoDownloadingcid(oldCid, newCid);
    }

    /** A DataVO from the JSON text it was stored as. */
    public static DataVO parseDataVO(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new flexjson.JSONDeserializer<DataVO>().use(null, DataVO.class).deserialize(json);
        } catch (Exception e) {
            logException(e, "parseDataVO", TAG);
            return null;
        }
    }

    /** Cache key of an image URL (the file name without extension, which is what the image cache files are named after). */
    public static String getCacheKey(String url) {
        return getFileNameWithoutExtension(url);
    }

    /** Fetches and caches the thumbnail of a slide deck's slide. */
    public static void addSlideThumb(Context context, SlidesVO slide, DataVO data, int size, Object loader) {
        if (slide == null || TextUtils.isEmpty(slide.getSlideImageUrl())) {
            return;
        }
        downloadImage(slide.getSlideImageUrl(), context,
                new File(createFolder(context, "/dhq/Images/ListImages"), getCacheKey(slide.getSlideImageUrl()) + ".png"), null);
    }

    /** Fetches and caches the thumbnail of a gallery image. */
    public static void addImageThumb(Context context, GalleryImagesVO image, DataVO data, int size, Object loader) {
        if (image == null || TextUtils.isEmpty(image.getImage_thumb_url())) {
            return;
        }
        downloadImage(image.getImage_thumb_url(), context,
                new File(createFolder(context, "/dhq/Images/ListImages"), getCacheKey(image.getImage_thumb_url()) + ".png"), null);
    }

    /** The app's settings from the "app_meta" object of a meta reply. */
    public static AppVO parseAppVo(JSONObject json, Context context, MetaVO meta) {
        // A reply without app_meta keeps the current settings.
        JSONObject appMetaJson = json.optJSONObject("app_meta");
        AppVO app = meta != null && meta.getApplicationVO() != null ? meta.getApplicationVO() : new AppVO();
        if (appMetaJson == null) {
            return app;
        }
        try {
            // A failed parse keeps the meta's existing settings, or a new AppVO when the meta has
            // none.
            AppVO parsed = new flexjson.JSONDeserializer<AppVO>().use(null, AppVO.class).deserialize(appMetaJson.toString());
            return parsed != null ? parsed : app;
        } catch (Exception e) {
            logException(e, "parseAppVo", TAG);
            return app;
        }
    }

    /** How many rows and columns of items of that size fit on the screen: {rows, cols}, at least 1 each. */
    public static ArrayList<Integer> getPageNumbers(int screenWidth, int screenHeight, int itemWidth, int itemHeight) {
        ArrayList<Integer> sizes = new ArrayList<>();
        // Example: a 1080×1920 screen with 300×400 items gives 4 rows and 3 columns. A
        // non-positive item size counts as 1 row or column.
        sizes.add(Math.max(1, itemHeight <= 0 ? 1 : screenHeight / itemHeight));
        sizes.add(Math.max(1, itemWidth <= 0 ? 1 : screenWidth / itemWidth));
        return sizes;
    }

    /**
     * Remembers the item to open (cid, perishable info, list position, user) in the "cidInfoPref"
     * preferences the detail screens read, and the list it belongs to.
     */
    public static void saveCidInfo(Context context, SharedPreferences prefs, String cid, String perishInfo, int position,
                                   List<DataVO> list) {
        String deviceId = AppState.getInstance().getDeviceId(context);
        prefs.edit()
                .putString("cid", cid)
                .putString("perishInfo", perishInfo)
                .putInt("position", position)
                .putString("uid", DBManager.getInstance().getUserIdByDevice(deviceId))
                .putBoolean("search", true)
                .apply();
        AppState.getInstance().setBaseUrl(cid);
        if (list != null) {
            // The list is copied, so later changes to the caller's list do not reach the stored
            // one.
            AppState.getInstance().setDataList(new LinkedList<>(list));
        }
    }

    /**
     * Opens an item in the screen for its type. With notStored, the item is saved first so the
     * screen, which loads it by cid, finds it.
     */
    public static void openContent(View view, DataVO data, int position, Context context, boolean notStored) {
        openContent(view, data, position, context, notStored, false);
    }

    public static void openContent(View view, DataVO data, int position, Context context, boolean notStored, boolean finishCaller) {
        if (data == null || context == null) {
            return;
        }
        try {
            // The item is saved before the screen starts because the screen loads it by cid.
            if (notStored) {
                DBManager.getInstance().saveData(data);
            }
            AppState.getInstance().setCurrentData(data);
            AppState.getInstance().setSelectedData(data);
            Class<?> screen;
            // TEXT, AUDIO, ARTICLE, EMBED, NOTIFICATION and N all open the detail/audio screen. A
            // type missing from the enum throws here and ends in the toast below.
            switch (TypeEnumaration.valueOf(data.getType().toUpperCase(Locale.US))) {
                case PDF:
                    screen = PdfViewerScreen.class;
                    break;
                case IG:
                    screen = ImageGalleryActivity.class;
                    break;
                case P:
                    screen = SlideDeckPagesActivity.class;
                    break;
                case FORM:
                    screen = FormBuilderPagesActivity.class;
                    break;
                case S:
                case Q:
                    screen = QuizPagesActivity.class;
                    break;
                case V:
                    screen = VideoScreenActivity.class;
                    break;
                default:
                    screen = CMSDetailAudioActivity.class;
                    break;
            }
            Intent intent = new Intent(context, screen);
            intent.putExtra("cid", data.getCid());
            intent.putExtra("position", position);
            intent.putExtra("search", true);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivitySafely(context, intent, false);
            if (finishCaller && context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (IllegalArgumentException e) {
            logException(e, "openContent", TAG);
            Toast.makeText(context, R.string.file_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /** The last thumbnail processThumbnail made, until trackCacheFile stores it. */
    private static Bitmap lastThumbnail;

    /** Stores the last processed thumbnail in the cache file (when it is not there yet). */
    public static void trackCacheFile(Context context, File file) {
        // The thumbnail is taken and cleared at once, so each one is written at most once. Calls
        // pair by order only: another processThumbnail between the two would store that other
        // image under this file.
        Bitmap thumb = lastThumbnail;
        lastThumbnail = null;
        // An existing file is not overwritten, and the pending thumbnail is dropped anyway.
        if (thumb == null || file == null || file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value; 100 is only passed through.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            logException(e, "trackCacheFile", TAG);
        }
    }

    /** A cached image file that does not decode is removed, so it is fetched again. */
    public static boolean checkImageFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Testing a file this way decodes the full image.
        if (decodeFileBitmap(file) == null) {
            file.delete();
            return false;
        }
        return true;
    }

    /** Shrinks a thumbnail to the list's size (at most 256 px on its longer side). */
    public static Bitmap processThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Thumbnails of 256 px or less are kept as they are. Larger ones shrink: 1024×512 becomes
        // 256×128.
        if (max <= 256) {
            lastThumbnail = bitmap;
            return bitmap;
        }
        float scale = 256f / max;
        lastThumbnail = scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
        return lastThumbnail;
    }

    // ------------------------------------------------------------------ screen and style

    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The density bucket's name: "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi" or "xxxhdpi". */
    public static String getDensityName(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // The thresholds are 120, 160, 240, 320 and 480 dpi. 420 dpi reports "xxhdpi"; anything
        // above 480 reports "xxxhdpi".
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static boolean isTabletDevice(Context context) {
        // Large and extra-large screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True when the user turned dark mode on in the app's settings. */
    public static boolean isDarkModeEnabled(Context context) {
        return isDarkModeEnabled(context.getSharedPreferences("enable_dark_mode_pref", Context.MODE_PRIVATE));
    }

    public static boolean isDarkModeEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("enable_dark_mode", false);
    }

    public static void setDarkModeEnabled(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean("enable_dark_mode", enabled).apply();
        AppState.getInstance().setDarkMode(enabled);
    }

    /** A colour from the meta ("#RRGGBB", "RRGGBB" or "AARRGGBB"); 0 when none or unreadable. */
    private static int parseColor(String value) {
        // The meta may hold "NA" or "null" to mean no colour.
        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("NA") || value.equalsIgnoreCase("null")) {
            return 0;
        }
        try {
            // Accepts 6 or 8 hex digits, with or without "#". 0, which is also fully transparent
            // black, means none, so a meta colour of "00000000" counts as unset.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The app's status bar colour from the meta; 0 when none is set. */
    public static int getStatusBarColor(Activity activity) {
        try {
            return parseColor(AppState.getInstance().getMeta().getApplicationVO().getStatusbarColor());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Paints the status bar and the gradient view under it in the colour. */
    public static void applyStatusBarGradientColor(Context context, View gradientView, int color) {
        if (gradientView != null) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{color, adjustAlpha(color, 0.6f)});
            gradientView.setBackground(drawable);
        }
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            // The window must draw system bar backgrounds for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    private static int adjustAlpha(int color, float factor) {
        // Example: an alpha of 255 × 0.6 gives 153.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Paints the navigation (bottom) bar in a hex colour ("FF000000" or "000000"). */
    public static void applyBottomBarColor(Activity activity, String hexColor) {
        // An unreadable colour gives 0, which makes the navigation bar transparent.
        int color = parseColor(hexColor);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    /** Pushes a view down by a top padding (the notch height). */
    public static void applyTopPadding(Context context, View view, int top) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** Height of the display cutout (notch) at the top, or of the status bar without one. */
    public static int getCutoutHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets are null until the view is attached. In that case, and below Android 9,
            // the status bar height is used.
            android.view.WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                return insets.getDisplayCutout().getSafeInsetTop();
            }
        }
        return StatusBars.getStatusBarHeight(activity);
    }

    /** Gives a screen's top bar the app's header colour (from the meta) and its status bar colour. */
    public static void applyTopBarStyle(RelativeLayout topBar, Activity activity) {
        try {
            AppVO app = AppState.getInstance().getMeta().getApplicationVO();
            int header = parseColor(app.getHeaderColor());
            // Colour 0 from parseColor means none, and the layout's own colours stay.
            if (topBar != null && header != 0) {
                topBar.setBackgroundColor(header);
            }
            int status = parseColor(app.getStatusbarColor());
            if (status != 0) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(status);
            }
            StatusBars.setStatusBarStyle(activity, app.getStatusbarStyle());
        } catch (Exception e) {
            logException(e, "applyTopBarStyle", TAG);
        }
    }

    // ------------------------------------------------------------------ device facts

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The Android version, e.g. "10". */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Device facts the server records with a user: os, version, model, time zone. */
    public static String getDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("os", getOsName());
            info.put("os_version", getAndroidVersion());
            info.put("device_model", getDeviceModel());
            info.put("timezone", getTimeZone());
            return info.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static long getAvailableInternalMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static long getAvailableExternalMemory() {
        if (!isExternalStorageAvailable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when there is room for downloads (more than 20 MB free). */
    public static boolean isStorageAvailable() {
        // Needs more than 20 whole MiB of free internal storage. 20.9 MiB still counts as 20 and
        // fails.
        return bytesToMegabytes(getAvailableInternalMemory()) > 20;
    }

    public static boolean hasStorageAccess(Context context) {
        // From Android 10 no permission is needed. Before that, write access must have been
        // granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Battery level in percent. */
    public static int getBatteryLevel(Context context) {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 of scale 50 gives 90. Missing values give -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /** True when the device looks rooted (test keys, or an su binary on the usual paths). */
    public static boolean isDeviceRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Class name of the app's launcher activity, or null. */
    public static String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        // The first launcher activity of this package is taken.
        return infos == null || infos.isEmpty() ? null : infos.get(0).activityInfo.name;
    }

    /** The app's page in the store. */
    public static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // From Android 8 only the app's own services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Class name of the app's activity in front (the last one resumed and not paused), or "". */
    public static String getTopActivityName(Context context) {
        return currentActivityName == null ? "" : currentActivityName;
    }

    /** True while one of the app's screens is started. */
    public static boolean isAppInForeground(Context context) {
        return ApplicationController.getInstance().getActivityCount() > 0;
    }

    public static Context getAppContext() {
        return ApplicationController.getAppContext();
    }

    public static void setApplicationController(ApplicationController controller) {
        applicationController = controller;
    }

    /** Starts an activity; a failure (no such screen) is logged, not thrown. With finish, the caller closes. */
    public static void startActivitySafely(Context context, Intent intent, boolean finish) {
        try {
            // Starting an activity from a non-activity context needs a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // With finish set, the caller closes only when the start did not throw.
            if (finish && context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            logException(e, "startActivitySafely", TAG);
        }
    }

    // ------------------------------------------------------------------ preferences

    public static boolean isDownloadOnCellularEnabled(Context context, SharedPreferences prefs) {
        return prefs.getBoolean("download_on_cellular", false);
    }

    public static void setDownloadOnCellularEnabled(Context context, SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean("download_on_cellular", enabled).apply();
        applyCellularSetting(context, enabled);
    }

    /** Downloads over mobile data: queued downloads go on or wait for Wi-Fi. */
    public static void applyCellularSetting(Context context, boolean enabled) {
        // Turning the setting off stops nothing here. Queued downloads start when the setting is
        // on or Wi-Fi is connected.
        if (enabled || isWifiConnected(context)) {
            ConfigStore.getInstance().startDownloading();
        }
    }

    public static boolean isEmailNotificationEnabled(Context context, SharedPreferences prefs) {
        // Defaults to on.
        return prefs.getBoolean("email_notification", true);
    }

    /** Saves the e-mail notification choice and tells the server (UserAccount.aspx). */
    public static void setEmailNotificationEnabled(Context context, SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean("email_notification", enabled).apply();
        JSONObject data = buildShortJson(context, null);
        try {
            data.put("email_notification", enabled ? "1" : "0");
        } catch (JSONException e) {
            logException(e, "setEmailNotificationEnabled", TAG);
        }
        postInBackground(context, buildTypedJson("emailNotification", data), "UserAccount.aspx", 9066);
    }

    public static boolean isNotificationSoundEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("notification_sound", true);
    }

    public static void setNotificationSoundEnabled(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean("notification_sound", enabled).apply();
    }

    public static boolean isPushServiceEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("push_service", true);
    }

    public static void setPushServiceEnabled(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean("push_service", enabled).apply();
    }

    /** Starts receiving pushes (the messaging service is enabled). */
    public static void startPushService(Context context) {
        // DONT_KILL_APP keeps the running app alive while the component's state changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MyFirebaseMessagingService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /** Stops receiving pushes (the messaging service is disabled). */
    public static void stopPushService() {
        Context context = getAppContext();
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MyFirebaseMessagingService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /** Saves "do not show again" of the shortcut permission dialog. */
    public static void saveDoNotShowPreference(Context context, SharedPreferences prefs, boolean doNotShow) {
        prefs.edit().putBoolean("do_not_show_again", doNotShow).apply();
    }

    /** Deletes the decrypted PDFs older than 48 hours that the preferences list. */
    public static void syncPreferences(Context context, SharedPreferences deletePdfPrefs) {
        new app.tasks.ClearExpiredPdfTask(context, deletePdfPrefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Saves a new push token and registers it with the server. */
    public static void saveRegistrationId(Context context, String token) {
        AppState.getInstance().setPushToken(token);
        context.getSharedPreferences("gcm_pref", Context.MODE_PRIVATE).edit().putString("registration_id", token).apply();
        String deviceId = AppState.getInstance().getDeviceId(context);
        // The token is sent to the server only for a user signed in on this device. Otherwise it
        // is only stored.
        if (DBManager.getInstance().getUserIdByDevice(deviceId) != null) {
            new CategoryManager(context).fetchUrl(context, token);
        }
    }

    /** The notification channels the app posts on (Android 8 and later). */
    public static void setupPushChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = context.getString(R.string.app_name);
        // Two channels are created: the package name (high importance) and <package>.downloads
        // (low). Creating an existing channel again keeps its importance, so changing the values
        // here does not change channels already installed.
        manager.createNotificationChannel(new android.app.NotificationChannel(context.getPackageName(), name,
                android.app.NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new android.app.NotificationChannel(context.getPackageName() + ".downloads", name,
                android.app.NotificationManager.IMPORTANCE_LOW));
    }

    // ------------------------------------------------------------------ screen lifecycle

    /** A screen was created: the per-screen counters start over. */
    public static void onScreenCreated() {
        // The session time restarts with each new screen, as well as with each resume.
        retryCount = 0;
        isFetchInProgress = false;
        currentOpenCount++;
        sessionStart = System.currentTimeMillis();
    }

    /** A screen came to the front: its time starts now. */
    public static void initializeTracker() {
        sessionStart = System.currentTimeMillis();
        AppState.getInstance().setPaused(false);
    }

    /** A screen went away: when and which is recorded in the pause/resume preferences. */
    public static void handleActivityPause(Activity activity) {
        AppState.getInstance().setPaused(true);
        String name = activity.getClass().getName();
        // The name is cleared only when the paused screen is still the one on record, so a screen
        // resumed since then keeps its name.
        if (name.equals(currentActivityName)) {
            currentActivityName = null;
        }
        activity.getSharedPreferences(PAUSE_PREFS, Context.MODE_PRIVATE).edit()
                .putLong("pauseTime", System.currentTimeMillis())
                .putString("lastActivity", name)
                .apply();
    }

    /**
     * A screen resumed. When the app comes back from the background and the app asks for a PIN,
     * the PIN screen is shown first.
     */
    public static void handlePauseResume(Activity activity, SharedPreferences prefs) {
        currentActivityName = activity.getClass().getName();
        // The background flag is read before it is cleared; the order matters.
        boolean wasInBackground = prefs.getBoolean("isAppInBackground", false);
        setAppInBackground(activity, prefs, false);
        // No PIN screen is shown when returning from the passcode change, or when the resumed
        // screen is itself a PIN screen, so PIN screens never stack.
        if (wasInBackground && !launchingChangePasscode && needsPin(activity)
                && !(activity instanceof MPinActivityNew) && !(activity instanceof com.cysaro.dronalite.activities.MPinActivity)) {
            Intent intent = new Intent(activity, MPinActivityNew.class);
            intent.putExtra("fromBackground", true);
            startActivitySafely(activity, intent, false);
        }
    }

    /** The PIN screen resumed from the background: no second PIN screen; in change mode the passcode change goes on. */
    public static void handleBackgroundResume(Activity activity, SharedPreferences prefs, boolean changeMode) {
        currentActivityName = activity.getClass().getName();
        setAppInBackground(activity, prefs, false);
        launchingChangePasscode = changeMode;
    }

    private static boolean needsPin(Context context) {
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            String pin = DBManager.getInstance().getMpinFromDB(deviceId);
            // A PIN is needed only when the meta turns it on and a PIN is stored. A missing meta
            // counts as not needed.
            return AppState.getInstance().getMeta().getApplicationVO().isMpinEnabled() && !TextUtils.isEmpty(pin);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setAppInBackground(Context context, SharedPreferences prefs, boolean inBackground) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean("isAppInBackground", inBackground);
        if (inBackground) {
            // The time is stored only on entering the background.
            editor.putLong("backgroundTime", System.currentTimeMillis());
        }
        editor.apply();
    }

    /** The whole app left the foreground. */
    public static void onAppSentToBackground(Context context) {
        currentActivityName = null;
        AppState.getInstance().setPaused(true);
        setAppInBackground(context, context.getSharedPreferences(PAUSE_PREFS, Context.MODE_PRIVATE), true);
    }

    /** Clears the routing extras a screen has handled, so they are not handled again. */
    public static void clearIntentState(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        String[] keys = {"notificationPage", "cid", "redirectTo", "shortcut_click", "shortcut_app_id", "universalLink",
                "loadUniversalLinkInWebView", "openContentFromUniversalLink", "openContentKeyFromUniversalLink", "activitytolaunch"};
        for (String key : keys) {
            intent.removeExtra(key);
        }
        mpinPending = false;
    }

    /** The home screen starts: the loaded meta becomes the app's current one. */
    public static void initAppState(Activity activity) {
        appMeta = AppState.getInstance().getMeta();
        AppState.getInstance().onActivityChanged(activity);
    }

    /** Play services connected: an update check when the app comes from the background. */
    public static void onGoogleApiClientConnected(Activity activity) {
        // A missing flag counts as background. The check therefore also runs on a fresh start and
        // after sign-out has cleared these preferences.
        if (activity.getSharedPreferences(PAUSE_PREFS, Context.MODE_PRIVATE).getBoolean("isAppInBackground", true)) {
            checkForUpdates(activity);
        }
    }

    /** Fetches the app's meta again, which brings licence and upgrade notices with it. */
    public static void checkForUpdates(Activity activity) {
        if (isNetworkUsable(activity)) {
            new CategoryManager(activity).reloadState(activity, true);
        }
    }

    /** Upload tasks pause when the settings screen says the network may no longer be used. */
    public static void addSessionObserver(Observable settingsScreen) {
        settingsScreen.addObserver(AppState.getInstance().getTracker());
    }

    // ------------------------------------------------------------------ session

    /** 1 while the stored access token is still valid, else 0. */
    public static int getSyncStatus(Context context) {
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            long expiresIn = DBManager.getInstance().getExpiresIn(deviceId);
            // savedAt is read in GMT in the standard date format, and expiresIn is in seconds. A
            // token saved at 10:00 GMT with 3600 expires at 11:00.
            String savedAt = DBManager.getInstance().getTokenSavedAt(deviceId);
            SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format), Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            long saved = format.parse(savedAt).getTime();
            return System.currentTimeMillis() < saved + expiresIn * 1000L ? 1 : 0;
        } catch (Exception e) {
            // Any missing or unreadable value counts as expired.
            return 0;
        }
    }

    /** After signing in: the user counts as signed in and the app's meta is fetched for them. */
    public static void refreshSessionState(Context context) {
        FileUtils.setUserSignedIn(context, true);
        AppState.getInstance().setRegistered(false);
        new CategoryManager(context).reloadState(context, true);
    }

    /** Days the app may be used without reaching the server before the user must sign in again. */
    private static final int OFFLINE_LIMIT_DAYS = 30;

    /** Records this opening as online or offline; past the offline limit the user is signed out. */
    public static void checkOfflineLimitExpired(Activity activity) {
        try {
            boolean online = isNetworkUsable(activity);
            // Every opening is recorded first, online or not.
            DBManager.getInstance().updateOfflineAccessCheck(activity, 1, online);
            if (online) {
                return;
            }
            String[] data = DBManager.getInstance().getOfflineCheckData(1);
            // Without a recorded online time, nothing is enforced.
            if (data == null || data.length == 0 || TextUtils.isEmpty(data[0])) {
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat(activity.getResources().getString(R.string.standard_date_format), Locale.US);
            long lastOnline = format.parse(data[0]).getTime();
            // More than 30 days (2 592 000 000 ms) since the last online opening signs the user
            // out.
            if (System.currentTimeMillis() - lastOnline > TimeUnit.DAYS.toMillis(OFFLINE_LIMIT_DAYS)) {
                NotificationHelper.handleNotification(activity, activity.getString(R.string.systemmessage),
                        activity.getString(R.string.no_connectivity), 11, 0, false, "");
                logOutUser(activity, true);
            }
        } catch (Exception e) {
            logException(e, "checkOfflineLimitExpired", TAG);
        }
    }

    /**
     * Signs the user out: their data is deleted, the app forgets the session and starts over at
     * the splash screen. With sessionExpired, the user is told why.
     */
    public static void logOutUser(Context context, boolean sessionExpired) {
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            String userId = DBManager.getInstance().getUserIdByDevice(deviceId);
            // Open screens are told to close before the user's data is deleted.
            sendLocalBroadcast("finish_all_activities_close_app", context, null);
            DBManager.getInstance().deleteAllData(context, userId);
            FileUtils.setUserSignedIn(context, false);
            StatusBars.resetSession();
            AppState.getInstance().resetMeta();
            AppState.getInstance().setUserId(null);
            appMeta = new MetaVO();
            categoryList = new ArrayList<>();
            isInitialized = false;
            context.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE).edit().clear().apply();
            // Clearing the pause preferences also makes the next update check run, since
            // isAppInBackground defaults to true there.
            context.getSharedPreferences(PAUSE_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
            if (sessionExpired) {
                // With sessionExpired set, this must run on a thread with a Looper, such as the
                // main thread. Otherwise the toast throws before the splash screen starts.
                Toast.makeText(context, R.string.logout_message, Toast.LENGTH_LONG).show();
            }
            Intent intent = new Intent(context, SplashScreenActivityNew.class);
            // CLEAR_TASK takes effect only together with NEW_TASK, and the splash screen then
            // becomes the only screen in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            logException(e, "logOutUser", TAG);
        }
    }

    /** A notification arrived for a signed-out user: they are asked to sign in. */
    public static void showSignInRequired(Context context) {
        NotificationHelper.handleNotification(context, context.getString(R.string.app_name),
                context.getString(R.string.signInText), 11, 0, false, "");
    }

    /** Asks for the home-screen shortcut permission, unless the user chose not to be asked again. */
    public static void showHomePackageDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE);
        // The dialog needs a FragmentActivity; other contexts show nothing.
        if (prefs.getBoolean("do_not_show_again", false) || !(context instanceof androidx.fragment.app.FragmentActivity)) {
            return;
        }
        app.ui.fragments.ShortcutPermissionDialog.newInstance()
                .show(((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager(), "shortcut_permission");
    }

    /** Shows a category's name and description. */
    public static void showCategoryDetails(CategoryVO category, Context context) {
        if (category == null) {
            return;
        }
        new MaterialDialog.Builder(context).title(decodeUnicodeEscapes(category.getName()))
                .content(decodeUnicodeEscapes(category.getDescription() == null ? "" : category.getDescription()))
                .positiveText(R.string.ok).show();
    }
}
