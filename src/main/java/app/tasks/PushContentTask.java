/*
 * Fetches one content item for the audio detail screen and, when the reply carries one, makes it
 * the up-next item. doInBackground builds a short JSON from requestData and posts it to
 * contentaction.aspx through the activity's contentParser, or returns "offline" when there is no
 * network. onPostExecute ignores the "offline" and "timedout" strings and replies carrying resp.
 * For a reply with content_json, it parses the object into a DataVO, stores it on the activity and
 * in AppState, and asks the activity to bind it.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.vo.DataVO;

import org.json.JSONObject;

import app.notification.AppState;

public class PushContentTask extends AsyncTask<Void, Void, String> {

    public CMSDetailAudioActivity activity;
    public String requestData = "";
    public Context context;

    /**
     * requestData is passed to Utils.buildShortJson when the request is built; the activity
     * supplies the parser used both to send and to parse.
     */
    public PushContentTask(CMSDetailAudioActivity activity, Context context, String requestData) {
        this.activity = activity;
        this.context = context;
        this.requestData = requestData;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(Void... params) {
        String response = null;
        // The nested checks leave the reply as it was, so the method returns exactly what
        // postRequest gave, or null if building or sending threw.
        if (Utils.isNetworkUsable(context)) {
            try {
                String url = "contentaction.aspx";
                response = activity.contentParser.postRequest(Utils.buildShortJson(context, requestData).toString(), url, 9065);
                if (response == null || response.equals("offline") || response.equals("timedout")) {
                    if (response != null && response.equals("offline")) {
                        response = "offline";
                    } else if (response != null && response.equals("timedout")) {
                        response = "timedout";
                    }
                    return response;
                } else {
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        } else {
            return "offline";
        }
    }

    @Override
    public void onPostExecute(String response) {
        try {
            // Network failures end here with no UI change; a null reply also changes nothing
            // because of the check below.
            if (response != null && (response.equals("offline") || response.equals("timedout"))) {
                return;
            }
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("resp")) {
                        String respCode = json.optString("resp");
                    } else if (json.has("content_json")) {
                        // content pushed by a notification becomes the next item to show
                        JSONObject jsonObj = json.getJSONObject("content_json");
                        // Parsed against the shared content map in AppState, with the cid taken
                        // from the content object itself, or an empty string when the object has
                        // none.
                        DataVO newcontent = activity.contentParser.parseContent(AppState.getInstance().getContent().getMap(), jsonObj, jsonObj.optString("cid"), false, true, false, "", "Push_Notification_Content_Showing");
                        // upNextData is set first because the same object is then stored as the
                        // selected data in AppState before bindUpNextContent is called.
                        activity.upNextData = newcontent;
                        AppState.getInstance().setSelectedData(activity.upNextData);
                        activity.bindUpNextContent();

                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
