/*
 * Sends one community request and handles its reply. doInBackground builds a {type, data} JSON
 * from the params, the dialog's channelId and the user id stored for this device, then posts it to
 * Community.aspx. On the UI thread, onPostExecute drops the reply for an addMode task. Otherwise
 * it routes likes_list to the activity and comments_list to showComments, which rebuilds the
 * dialog's comment list through commentsAdapter.
 */
package app.tasks;

import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.vo.LikesCommentsVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.DBManager;
import app.notification.AppState;

/**
 * Posts a Community.aspx request for the comments dialog: params are the post id, the type
 * ("getComments", "getLikes" or "addComment") and, for addComment, the comment text. Fetched
 * comments fill the dialog's list; fetched likes go to populateLikes.
 */
public class CommentsTask extends AsyncTask<String, Void, String> {
    public CommentsDialogThemeActivity activity;
    /**
     * When true, the reply is ignored in onPostExecute, so posting a comment leaves the shown list
     * unchanged. The one-argument constructor sets it to false.
     */
    public boolean addMode;

    public CommentsTask(CommentsDialogThemeActivity activity) {
        this(activity, false);
    }

    public CommentsTask(CommentsDialogThemeActivity activity, boolean addMode) {
        this.activity = activity;
        this.addMode = addMode;
    }

    @Override
    public String doInBackground(String... params) {
        if (!Utils.isNetworkUsable(activity)) {
            return "offline";
        }
        try {
            JSONObject data = new JSONObject();
            data.put("channel_id", activity.channelId);
            data.put("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(activity.getApplicationContext())));
            // params must hold at least two entries. With fewer, the index read throws, the
            // exception is logged, and the task yields null.
            data.put("cid", params[0]);
            // Only a three-entry params array carries comment text; with two entries, data has no
            // user_comment key.
            if (params.length == 3) {
                data.put("user_comment", params[2]);
            }
            JSONObject request = new JSONObject();
            request.put("type", params[1]);
            request.put("data", data);
            return activity.apiClient.postRequest(request.toString(), "Community.aspx", 276);
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "CommentsTask");
        }
        return null;
    }

    @Override
    public void onPostExecute(String response) {
        // Null, "offline" and every addMode reply stop here. Any other reply that is not JSON
        // fails in the JSONObject constructor and is only logged.
        if (response == null || response.equalsIgnoreCase("offline") || addMode) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // The two keys are checked independently, so a reply that carries both updates the
            // likes and the comments.
            if (json.has("likes_list")) {
                activity.populateLikes(json.getJSONArray("likes_list"));
            }
            if (json.has("comments_list")) {
                showComments(json.getJSONArray("comments_list"));
            }
        } catch (Exception e) {
            Utils.logException(e, "onPostExecute", "CommentsTask");
        }
    }

    // Each entry: comment_id, user_name, uid, user_profile_url, user_comment, comment_date.
    public final void showComments(JSONArray jsonArray) throws JSONException {
        // Cleared before the loop, so earlier entries in this list do not stay alongside the new
        // reply.
        activity.comments.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            LikesCommentsVO comment = new LikesCommentsVO();
            // optString returns an empty string for a missing key, so an entry with missing fields
            // still produces a comment instead of throwing.
            comment.setComment_id(item.optString("comment_id"));
            comment.setComment_by_user(item.optString("user_name"));
            comment.setUser_id(item.optString("uid"));
            comment.setUser_profile_url(item.optString("user_profile_url"));
            comment.setUser_comment(item.optString("user_comment"));
            comment.setComment_date(item.optString("comment_date"));
            activity.commentsAdapter.addComment(comment);
        }
        // With an empty array the adapter is not re-attached. Otherwise the selection is set to
        // comments.size(), the position just past the last entry, which aims the view at the end
        // of the list.
        if (activity.comments.size() > 0) {
            activity.commentsListView.setAdapter(activity.commentsAdapter);
            activity.commentsListView.setSelection(activity.comments.size());
        }
    }
}
