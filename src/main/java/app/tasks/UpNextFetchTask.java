/*
 * Fetches one item's short content for the up-next card. doInBackground posts the JSON that
 * Utils.buildShortJson builds for the given cid to contentaction.aspx, checking the network with
 * the passed context but sending through the activity's contentParser. On the UI thread,
 * onPostExecute parses the reply's content_json into activity.upNextDataVO and then asks the
 * activity to render the card.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoScreenActivity;

import org.json.JSONObject;

import app.notification.AppState;

/**
 * Fetches the short content of the up-next item and shows it in the "you might like" card.
 */
public class UpNextFetchTask extends AsyncTask<Void, Void, String> {
    public Context context;
    public VideoScreenActivity activity;
    public String cid;

    public UpNextFetchTask(Context context, VideoScreenActivity activity, String cid) {
        this.context = context;
        this.activity = activity;
        this.cid = cid;
    }

    @Override
    public String doInBackground(Void... params) {
        // The "offline" result makes onPostExecute return, so no request is made without a usable
        // network.
        if (!Utils.isNetworkUsable(context)) {
            return "offline";
        }
        try {
            return activity.contentParser.postRequest(Utils.buildShortJson(context, cid).toString(), "contentaction.aspx", 9065);
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "UpNextFetchTask");
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // Failure results leave upNextDataVO and the card as they were.
        if (result == null || result.equals("offline") || result.equals("timedout")) {
            return;
        }
        try {
            JSONObject responseJSON = new JSONObject(result);
            // A reply without content_json is ignored with no message, so the card is not filled.
            if (responseJSON.has("content_json")) {
                JSONObject contentJSON = responseJSON.getJSONObject("content_json");
                // upNextDataVO is assigned before populateYouMightLike is called, so the new value
                // is in place when the card is populated.
                activity.upNextDataVO = activity.contentParser.parseContent(AppState.getInstance().getContent().getMap(), contentJSON, contentJSON.optString("cid"), false, true, false, "", "Push_Notification_Content_Showing");
                activity.populateYouMightLike();
            }
        } catch (Exception e) {
            Utils.logException(e, "onPostExecute", "UpNextFetchTask");
        }
    }
}
