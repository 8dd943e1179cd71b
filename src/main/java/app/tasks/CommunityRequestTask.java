/*
 * Sends one community action (comment, like, bookmark or bookmark listing) to the server and
 * returns the raw reply to a Cordova callback. doInBackground wraps the action name and a data
 * object in {"type", "data"}. The data object holds the device's channel id, the user id and
 * values taken by position from args. It posts this when the network is usable and otherwise
 * returns "offline". onPostExecute runs on the UI thread: it saves successful bookmark and like
 * changes to the local database, then calls callback.success with the reply. Any parse or save
 * failure calls callback.error(-1) instead.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.category.CategoryManager;
import app.db.DBManager;
import app.notification.AppState;

public class CommunityRequestTask extends AsyncTask<Void, Void, String> {
    public final Context context;
    public final String action;
    public final JSONArray args;
    public final CallbackContext callback;

    /**
     * args is read by position: index 0 is sent as the cid for every action except getMyBookmark,
     * and index 1 carries the comment text or the new status; the two bookmark-listing actions
     * also read indexes 0 and 1 as bookmark id and count.
     */
    public CommunityRequestTask(String action, JSONArray args, Context context, CallbackContext callback) {
        this.action = action;
        this.args = args;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void... params) {
        String response = null;
        String inputJson = null;
        try {
            JSONObject parentJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            parentJson.put("type", action);
            DBManager dbManager = DBManager.getInstance();
            AppState appState = AppState.getInstance();
            // The device id is looked up through the given context for the channel and through the
            // application context for the user id.
            dataJson.put("channel_id", dbManager.getChannelId(appState.getDeviceId(context), context));
            dataJson.put("uid", dbManager.getUserIdByDevice(appState.getDeviceId(context.getApplicationContext())));
            // no cid in case of getting the user's bookmarks
            if (!action.equals("getMyBookmark")) {
                dataJson.put("cid", args.get(0));
            }
            // Actions not named here send only channel_id, uid and cid. Example: setLike with args
            // ["123","1"] sends data {channel_id, uid, cid:"123", like_status:"1"}.
            switch (action) {
                case "addComment":
                    dataJson.put("user_comment", args.get(1));
                    break;
                case "getAllUserBookmarks":
                case "getMyBookmark":
                    // optInt returns 0 for a missing or non-numeric index, so an empty args array
                    // sends bookmark_id 0 and bookmark_count 0 instead of throwing.
                    dataJson.put("bookmark_id", args.optInt(0));
                    dataJson.put("bookmark_count", args.optInt(1));
                    break;
                case "setBookmark":
                    dataJson.put("bookmark_status", args.get(1));
                    break;
                case "setLike":
                    dataJson.put("like_status", args.get(1));
                    break;
            }
            parentJson.put("data", dataJson);
            inputJson = parentJson.toString();
        } catch (JSONException e) {
            Utils.logException(e, "doInBackground", "CommunityRequestAsyncTask");
        }
        try {
            if (Utils.isNetworkUsable(context)) {
                // based on type of operation, url changes
                String url;
                // Only getMyBookmark is sent to contentaction.aspx; every other action goes to
                // Community.aspx.
                if (action.equals("getMyBookmark")) {
                    url = "contentaction.aspx";
                } else {
                    url = "Community.aspx";
                }
                response = new CategoryManager(context).postRequest(inputJson, url, 276);
            } else {
                response = "offline";
            }
        } catch (JSONException e) {
            Utils.logException(e, "doInBackground", "CommunityRequestAsyncTask");
        }
        return response;
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // An "offline" reply, or any other text that is not a JSON object, makes this
            // constructor throw, so the callback gets error(-1) instead of success.
            JSONObject json = new JSONObject(response);
            String successStatus = json.optString("success");
            // Store bookmark / like information in local database (in case of success)
            if (successStatus.equals("1")) {
                if (action.equals("setBookmark")) {
                    // The status arrives as a string in args; Integer.parseInt throws on
                    // non-numeric text, which also ends in callback.error.
                    int status = Integer.parseInt(args.getString(1));
                    DBManager dbManager = DBManager.getInstance();
                    dbManager.saveBookmark(args.getString(0), status);
                } else if (action.equals("setLike")) {
                    int likeStatus = Integer.parseInt(args.getString(1));
                    int likeCount = Integer.parseInt(json.getString("like_count"));
                    DBManager dbManager = DBManager.getInstance();
                    // The like count comes from the server reply rather than from args, so the
                    // stored count matches what the server reported.
                    dbManager.saveBookmark(args.getString(0), likeStatus, likeCount);
                }
            }
            callback.success(response);
        } catch (Exception e) {
            callback.error(-1);
            Utils.logException(e, "onPostExecute", "CommunityRequestAsyncTask");
        }
    }
}
