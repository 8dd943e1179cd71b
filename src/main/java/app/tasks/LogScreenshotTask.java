/*
 * Logs a screenshot event to the server on a background thread. doInBackground fills a JSON object
 * with user, device and capture details. If screenshotPath names an existing file, it passes that
 * file, its extension and the JSON to Utils.uploadFile. Otherwise it falls back to postLog, which
 * adds uid and channel_id and posts the JSON through CategoryManager. The returned string,
 * "offline" when the network check fails or null after an exception, is only logged in
 * onPostExecute.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.category.CategoryManager;
import app.db.DBManager;
import app.notification.AppState;

public class LogScreenshotTask extends AsyncTask<Void, Void, String> {

    public Context context = null;
    public String captureType, currentPage, iconId, pluginVersion, screenType, screenshotPath = null;

    public LogScreenshotTask(Context context, String captureType, String currentPage, String iconId, String pluginVersion, String screenType, String screenshotPath) {
        this.context = context;
        this.captureType = captureType;
        this.currentPage = currentPage;
        this.iconId = iconId;
        this.pluginVersion = pluginVersion;
        this.screenType = screenType;
        this.screenshotPath = screenshotPath;
    }

    @Override
    public String doInBackground(Void... voids) {
        String result = null;
        JSONObject jsonObject = new JSONObject();
        try {
            if (Utils.isNetworkUsable(context)) {
                String devidceId = AppState.getInstance().getDeviceId(context);
                String userId = DBManager.getInstance().getUserIdByDevice(devidceId);
                jsonObject.put("userId", userId);
                jsonObject.put("deviceId", devidceId);
                jsonObject.put("capture_type", captureType);
                jsonObject.put("current_page", currentPage);
                jsonObject.put("iconId", iconId);
                jsonObject.put("plugin_version", pluginVersion);
                jsonObject.put("screen_type", screenType);
                jsonObject.put("device_type", "android");
                if (screenshotPath!=null && screenshotPath.length() > 0) {
                    File file = new File(screenshotPath);
                    if (file.exists()) {
                        // The extension is the text after the last dot, so "/pics/shot.png" gives
                        // "png". With no dot, lastIndexOf gives -1, substring starts at 0, and the
                        // whole path is passed as the extension.
                        String ext = screenshotPath.substring(screenshotPath.lastIndexOf(".") + 1, screenshotPath.length());
                        result = Utils.uploadFile("https://api.appserver.example/interface/v3/logscreenshot.aspx", context, file, ext, "screenshot", jsonObject);
                    } else {
                        // A path whose file no longer exists still sends the log record, only
                        // without the image.
                        result = postLog(jsonObject, userId, devidceId);
                    }
                } else {
                    result = postLog(jsonObject, userId, devidceId);
                }
            } else
                result = "offline";
        } catch (Exception ex) {
            Utils.logException(ex, "doInBackground", "LogScreenshotTask");
            result = null;
        }
        return result;
    }

    /**
     * Adds to the caller's object, so the posted JSON carries both userId and uid with the same
     * value, plus channel_id from DBManager. A JSONException goes back to doInBackground, whose
     * catch turns it into a null result.
     */
    public final String postLog(JSONObject jsonObject, String userId, String devidceId) throws JSONException {
        jsonObject.put("uid", userId);
        jsonObject.put("channel_id", DBManager.getInstance().getChannelId(devidceId, context));
        String postDataStr = jsonObject.toString();
        String loginUrl = "logscreenshot.aspx";
        CategoryManager apiClient = new CategoryManager(context);
        return apiClient.postRequest(postDataStr, loginUrl, 9096);
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null result, which the exception path produces, is logged with the text "offline".
        if (s != null) {
            Utils.logByLevel("e", "LogScreenshot response", s);
        } else
            Utils.logByLevel("e", "LogScreenshot response", "offline");
    }
}
