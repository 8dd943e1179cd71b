/*
 * Runs a content fetch in the background for the current device's user and channel, stores the
 * first returned module as the shared content data, and then, on the UI thread, pushes a badge
 * count and that module to the web view and broadcasts that fetching finished. doInBackground
 * builds a JSON body from the device id, the channel and user that DBManager looks up, and two
 * string resources, and hands it to Utils.fetchContent. A ready flag in AppState makes one run
 * skip the fetch and clear the flag. The Boolean argument goes to fetchContent and, kept in
 * skipProcessing, also stops onPostExecute from touching the web view.
 */
package app.category;

import android.content.Context;
import android.os.AsyncTask;

import app.db.DBManager;
import app.notification.AppState;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContentFetchTask extends AsyncTask<Boolean, String, String> {

    public final CordovaWebView webView;
    /**
     * Starts empty, so a run that skips the fetch returns "" and onPostExecute ignores it.
     */
    public String responseBody = "";
    /**
     * Set only in the fetching branch, from params[0]; when true, onPostExecute does nothing with
     * the response.
     */
    public boolean skipProcessing;
    public Context context;

    public ContentFetchTask(Context context,CordovaWebView webView) {
        this.context = context;
        new CategoryManager(context);
        this.webView = webView;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(Boolean... params) {

        String result = null;
        try {


            // When the ready flag is set, this run only clears it and returns the empty
            // responseBody, so the next run is the one that fetches.
            if (AppState.getInstance().isReady()) {

                AppState.getInstance().setReady(false);

            } else {

                // params[0] must be present; calling with no arguments throws here, and the catch
                // below turns that into a null result.
                skipProcessing = params[0];
                String deviceId = AppState.getInstance().getDeviceId(context);
                String channelId = DBManager.getInstance().getChannelId(deviceId, context);
                String userId = DBManager.getInstance().getUserIdByDevice(deviceId);
                // A device with no stored user still sends "uid", as an empty string.
                if (userId == null) {
                    userId = "";
                }
                JSONObject postData = new JSONObject();
                postData.put("uid", userId).put("channel_id", channelId)
                        .put("app_name", context.getResources().getString(R.string.app_name))
                        .put("app_version",
                                context.getResources().getString(R.string.version_name));


                String pData = postData.toString();
                Utils.logByLevel("e", "GetContentTask", "Called");
                    // The reply is kept in responseBody before saving, so the same text is both
                    // stored in AppState and returned to onPostExecute.
                    result = Utils.fetchContent(pData, context, params[0]);
                    responseBody = result;
                    saveModuleContent(responseBody);


            }

            return responseBody;

        } catch (Exception e) {
            // Any failure while building or fetching returns null, which onPostExecute skips.
            System.out.println(e.toString());
            return null;
        }
    }

    @Override
    public void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

    }

    @Override
    public void onPostExecute(String response) {
        if (!skipProcessing) {
            // Null, empty and the marker "offline" (in any letter case) never reach
            // processResponse.
            if (response != null && !response.equalsIgnoreCase("") && !response.equalsIgnoreCase("offline")) {

                processResponse(response);

            }
        }
    }

    /**
     * Acts only when the reply has a "module" array; a reply without it sends nothing. Both
     * branches send the badge and the finished broadcast, while only a non-empty array also sends
     * its first entry to the showflash event. Parse errors are logged and nothing is sent.
     */
    public final void processResponse(String response) {
        try {

            JSONObject jsonobj = new JSONObject(response);

            if (jsonobj.has("module")) {
                JSONArray notificationArray = jsonobj
                        .getJSONArray("module");

                // Badge is pending inbox notifications plus returned modules, e.g. 3 pending and 2
                // modules send "5"; an empty array sends just the pending count.
                int totalBadgeCount = DBManager.getInstance()
                        .countPendingInboxNotifications()
                        + notificationArray.length();
                if (notificationArray.length() != 0) {

                    ActionButtonWebview
                            .sendEventToWebview("dronahq.app.getbadge",
                                    ""+totalBadgeCount, webView);

                    ActionButtonWebview
                            .sendEventToWebview("dronahq.app.showflash",
                                    (notificationArray.get(0)).toString(), webView);

                    Utils.sendLocalBroadcast("action_get_content_finished",
                            context, null);

                } else {

                    ActionButtonWebview
                            .sendEventToWebview("dronahq.app.getbadge",
                                    ""+totalBadgeCount, webView);

                    Utils.sendLocalBroadcast("action_get_content_finished",
                            context, null);

                }

            }

        } catch (Exception e) {
            Utils.logByLevel("e", "Error in get content", e.toString());

        }
    }

    // Stores the first module entry of the response as the current content data
    public final void saveModuleContent(String responseBody) {

        // The object starts blank and is stored whenever the first module parses, even when it has
        // no "content_json" or no usable cid, so the shared data can be replaced by an empty
        // DataVO.
        DataVO vo = new DataVO();
        if (responseBody != null && !responseBody.equalsIgnoreCase("offline")) {

            JSONObject postBody;

            try {
                postBody = new JSONObject(responseBody);

                if (postBody.has("module")) {
                    JSONArray notificationArray = postBody
                            .getJSONArray("module");

                    if (notificationArray.length() != 0) {

                            JSONObject jsonObject = notificationArray
                                    .getJSONObject(0);


                            //Getting the DataVo Object For preferred notification data
                            if (jsonObject.has("content_json")) {
                                // optJSONObject gives null when content_json is not an object; the
                                // next call then throws, and the outer catch skips setData,
                                // leaving the previous shared data in place.
                                JSONObject CID = jsonObject.optJSONObject("content_json");

                                    if (CID.has("cid")) {

                                        // A cid that is empty, "NA" or "null" (the last two in any
                                        // case) leaves cid, type, title, URL and the direct-link
                                        // flag unset.
                                        if (!CID.optString("cid").equals("")
                                                && !CID.optString("cid").equalsIgnoreCase("NA")
                                                && !CID.optString("cid").equalsIgnoreCase("null")) {

                                            vo.setCid(CID.optString("cid"));
                                            vo.setType(CID.optString("type"));
                                            vo.setTitle(CID.optString("title"));
                                            if (CID.has("source_url")) {
                                                vo.setContentUrl(CID.optString("source_url"));
                                            }
                                            if (CID.has("is_direct_link")) {

                                                // Values other than "0" and "1" leave the flag at
                                                // whatever DataVO starts with.
                                                if (CID.optString("is_direct_link").equals("0")) {
                                                    vo.setIs_direct_link(false);
                                                } else if (CID.optString("is_direct_link").equals(
                                                        "1")) {
                                                    vo.setIs_direct_link(true);
                                                }
                                            }

                                        }


                                        // Checked independently of the cid test above, so
                                        // notification data can be filled even when the cid was
                                        // rejected.
                                        if (CID.has("sub_type")) {

                                            vo.setTextSubtype(CID.optString("sub_type"));

                                            if (!vo.getTextSubtype().equals("null") && !vo.getTextSubtype().equals("")) {
                                                JSONObject notiData = CID.optJSONObject("noti_data");
                                                // noti_id must be an integer string; a non-numeric
                                                // value throws before any setter runs, and the outer
                                                // catch then skips setData.
                                                Integer noti_id = Integer.parseInt(notiData.optString("noti_id"));

                                                vo.setNotiId(notiData.optString("noti_id"));
                                                vo.setAppId(notiData.optString("app_id"));
                                                vo.setNotiTimeStamp(notiData.optString("noti_time_stamp"));
                                                vo.setNotiAppData(notiData.optString("app_data"));
                                                vo.setAppNotiTitle(notiData.optString("app_title"));

                                                // The row is inserted before the icon is read, so a
                                                // missing "app_icon" throws after the insert and the
                                                // data never reaches setData.
                                                DBManager.getInstance().insertAppNotification(noti_id, notiData.optString("app_id"), notiData.optString("app_data"), notiData.optString("noti_time_stamp"));
                                                JSONObject icon = notiData.optJSONObject("app_icon");
                                                // Picks the icon variant matching the stored value,
                                                // ignoring case; any value other than ldpi, mdpi or
                                                // hdpi uses the "xhdpi" entry.
                                                if (AppState.getInstance()
                                                        .getStoreUrl()
                                                        .equalsIgnoreCase("ldpi")) {

                                                    vo.setAppIcon(icon.optString("ldpi"));

                                                } else if (AppState.getInstance()
                                                        .getStoreUrl()
                                                        .equalsIgnoreCase("mdpi")) {

                                                    vo.setAppIcon(icon.optString("mdpi"));

                                                } else if (AppState.getInstance()
                                                        .getStoreUrl()
                                                        .equalsIgnoreCase("hdpi")) {

                                                    vo.setAppIcon(icon.optString("hdpi"));

                                                } else {

                                                    vo.setAppIcon(icon.optString("xhdpi"));

                                                }

                                            }

                                        }

                                    }
                            }

                            // Reached for every non-empty module array that parsed without an
                            // exception.
                            AppState.getInstance().setData(vo);
                    }

                }
            } catch (Exception e) {
            }


        }

    }


}
