/*
 * Loads the open item's long content for the content screen. doInBackground posts a
 * longContentJson request to GetCategoryContent.aspx with the given uid and channel id. On the UI
 * thread, onPostExecute hides the progress dots and then either renders the parsed item or falls
 * back to the database copy. A successful parse sets activity.loadedDataVO, and the display,
 * download-state, caching and up-next steps that follow all read it, so they run after it in that
 * order. The type passed in is used only by handlePdfResponse.
 */
package app.tasks;

import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.mondelezphil.R;

import org.json.JSONObject;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.NotificationHelper;

/**
 * Loads the full ("long") content of the item open on the content screen: on a reply it shows and
 * caches it and fetches its up-next item; without one it falls back to the stored copy.
 */
public class FetchTask extends AsyncTask<Void, Void, String> {
    public VideoScreenActivity activity;
    public String type;
    public String uid;
    public String channelId;

    public FetchTask(VideoScreenActivity activity, String type, String uid, String channelId) {
        this.activity = activity;
        this.type = type;
        this.uid = uid;
        this.channelId = channelId;
    }

    @Override
    public String doInBackground(Void... voids) {
        if (!Utils.isNetworkUsable(activity)) {
            return "offline";
        }
        try {
            JSONObject data = new JSONObject();
            data.put("uid", uid);
            data.put("channel_id", channelId);
            // The cid field carries whatever AppState.getBaseUrl returns, not a value held by this
            // task.
            data.put("cid", AppState.getInstance().getBaseUrl());
            JSONObject request = new JSONObject();
            request.put("type", "longContentJson");
            request.put("data", data);
            return activity.contentParser.postRequest(request.toString(), "GetCategoryContent.aspx", 276);
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "FetchTask");
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        try {
            // The dots are hidden before any branch, so they go away on failures as well as on
            // success.
            activity.vsnProgressDotsLayout.setVisibility(View.GONE);
            if (result == null || result.equalsIgnoreCase("offline") || result.equalsIgnoreCase("timedout")) {
                // The stored copy is tried first; a message is shown only when loadDataFromDb
                // returns false.
                if (!activity.loadDataFromDb()) {
                    // "timedout" gets the timeout text, while null and "offline" both get the
                    // no-connectivity text.
                    String message = "timedout".equalsIgnoreCase(result)
                            ? activity.getResources().getString(R.string.connection_timeout_exception)
                            : activity.getResources().getString(R.string.no_connectivity);
                    NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), message, 11, 0, false, "");
                }
                return;
            }
            activity.loadedDataVO = activity.parseDataVO(activity.parseJson(result));
            // A parsed item with an empty cid counts as an unusable reply, and the database copy
            // is loaded with no message.
            if (activity.loadedDataVO.getCid().length() > 0) {
                activity.displayContent();
                activity.checkSavedDownloadState();
                AppInitializer.initialize(activity);
                String cid = activity.loadedDataVO.getCid();
                // An item already in saveToDownloads has its stored long JSON updated; any other
                // item goes to the temporary cache instead, so a downloaded copy stays current
                // without making new items into downloads.
                if (DBManager.getInstance().rowExists(cid, "saveToDownloads", "_cid")) {
                    DBManager.getInstance().updateLongJson(cid, activity.loadedDataVO);
                } else {
                    DBManager.getInstance().cacheTempLongJson(cid, activity.loadedDataVO);
                }
                activity.fetchUpNextContent(activity.loadedDataVO);
                activity.handlePdfResponse(type);
            } else {
                activity.loadDataFromDb();
            }
        } catch (Exception e) {
            Utils.logException(e, "onPostExecute", "FetchTask");
        }
    }
}
