/*
 * An AsyncTask that posts a "longContentJson" request for one content item in the background.
 * Then, on the main thread, it either shows and stores the reply through the activity or falls
 * back to the activity's downloads copy. doInBackground returns "offline", null or the server
 * text, and onPostExecute branches on those outcomes.
 */
package dhq__.tasks;

import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.mondelezphil.R;

import org.json.JSONObject;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.NotificationHelper;

/**
 * Loads the full ("long") content of the item open on the audio/detail screen: on a reply it shows
 * and caches it, starts its up-next fetch and resumes a pending download; without one it falls back
 * to the saved copy.
 */
public class ContentLoadTask extends AsyncTask<Void, Void, String> {
    public CMSDetailAudioActivity activity;
    public String type;
    public String uid;
    public String channelId;

    public ContentLoadTask(CMSDetailAudioActivity activity, String type, String uid, String channelId) {
        this.activity = activity;
        this.type = type;
        this.uid = uid;
        this.channelId = channelId;
    }

    @Override
    public String doInBackground(Void... voids) {
        // Returns without making a request; onPostExecute treats "offline" like a failed call.
        if (!Utils.isNetworkUsable(activity)) {
            return "offline";
        }
        try {
            JSONObject data = new JSONObject();
            data.put("uid", uid);
            data.put("channel_id", channelId);
            data.put("cid", AppState.getInstance().getBaseUrl());
            JSONObject request = new JSONObject();
            request.put("type", "longContentJson");
            request.put("data", data);
            return activity.contentParser.postRequest(request.toString(), "GetCategoryContent.aspx", 276);
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "ContentLoadTask");
        }
        // null marks an exception, which onPostExecute handles the same way as offline.
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        try {
            activity.progressDotsLayout.setVisibility(View.GONE);
            if (result == null || result.equalsIgnoreCase("offline") || result.equalsIgnoreCase("timedout")) {
                // The error message is shown only when the downloads copy cannot be loaded either;
                // "timedout" picks the timeout text, and null or "offline" picks the connectivity
                // text.
                if (!activity.loadFromDownloadsDb()) {
                    String message = "timedout".equalsIgnoreCase(result)
                            ? activity.getResources().getString(R.string.connection_timeout_exception)
                            : activity.getResources().getString(R.string.no_connectivity);
                    NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), message, 11, 0, false, "");
                }
                return;
            }
            activity.cachedData = activity.parseDataVo(activity.parseJsonOrNull(result));
            // An empty cid means the reply held no usable content, so the saved copy is tried
            // instead and its result is ignored.
            if (activity.cachedData.getCid().length() > 0) {
                activity.bindContentToViews();
                AppInitializer.initialize(activity);
                String cid = activity.cachedData.getCid();
                // Items already in saveToDownloads get their stored long JSON updated; all other
                // items go only to the temporary cache.
                if (DBManager.getInstance().rowExists(cid, "saveToDownloads", "_cid")) {
                    DBManager.getInstance().updateLongJson(cid, activity.cachedData);
                } else {
                    DBManager.getInstance().cacheTempLongJson(cid, activity.cachedData);
                }
                activity.loadUpNext(activity.cachedData);
                activity.resumeDownloadIfNeeded();
                activity.fnProcessOnLongJsonResponse(type);
            } else {
                activity.loadFromDownloadsDb();
            }
        } catch (Exception e) {
            // Any exception from the steps above is only logged, so the remaining steps in the
            // branch are skipped and no message is shown.
            Utils.logException(e, "onPostExecute", "ContentLoadTask");
        }
    }
}
