/*
 * Reruns the list screen's first page with AppState's locale as filter_type. onPreExecute hides
 * the new-content banner and shows the progress gif. doInBackground builds either a category
 * request or an inbox request, posts it, and parses the returned array into the activity's
 * filterResults or searchResults. onPostExecute then shows those results or a status message.
 * AppState.isInbox is read in both phases and selects the endpoint, the reply key, the result list
 * and the messages.
 */
package app.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CmsListActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.DBManager;
import app.notification.AppState;
import app.ui.CollapseAnimation;
import pl.droidsonroids.gif.GifImageView;

/**
 * Loads the first page of the list screen again with the chosen type filter (AppState locale):
 * category content into filterResults, or in inbox mode the content inbox into searchResults.
 */
public class FilterContentTask extends AsyncTask<String, Void, String> {
    /**
     * Holds the raw reply, or the made-up {"resp":"4"} for an empty page; doInBackground returns
     * it to onPostExecute.
     */
    public String response;
    public CmsListActivity activity;
    public GifImageView progressView;

    public FilterContentTask(CmsListActivity activity) {
        this.activity = activity;
        // Looked up once here; onPostExecute checks it for null before hiding it.
        progressView = (GifImageView) activity.findViewById(R.id.thumbnailprogress);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            // The banner is animated out only while it is visible, so a hidden banner is not
            // animated again.
            if (activity.newContentSection.getVisibility() == View.VISIBLE) {
                activity.newContentSection.setVisibility(View.GONE);
                activity.newContentSection.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
            }
            progressView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Utils.logException(e, "onPreExecute", "FilterContentTask");
        }
    }

    @Override
    public String doInBackground(String... strings) {
        // deviceId and userId are written onto the activity from the background thread, before the
        // network check, so they are refreshed even when offline.
        activity.deviceId = AppState.getInstance().getDeviceId(activity);
        activity.userId = DBManager.getInstance().getUserIdByDevice(activity.deviceId);
        try {
            String channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(activity.getApplicationContext()), activity.getApplicationContext());
            // Returns before any request is built, and onPostExecute shows the offline text for
            // it.
            if (!Utils.isNetworkUsable(activity)) {
                return "offline";
            }
            boolean inbox = AppState.getInstance().isInbox();
            JSONObject request;
            if (!inbox) {
                JSONObject data = new JSONObject();
                // categoryId is a static field of CmsListActivity, so the request targets
                // whichever category is held there.
                data.put("cat_id", CmsListActivity.categoryId);
                data.put("uid", activity.userId);
                data.put("channel_id", channelId);
                // Start 0 with size 10 asks for the first page of ten, together with the
                // activity's current search text.
                data.put("start_index", "0");
                data.put("expected_size", "10");
                data.put("filter_type", AppState.getInstance().getLocale());
                data.put("search_text", activity.searchText);
                request = new JSONObject();
                request.put("type", "shortContentJson");
                request.put("data", data);
            } else {
                request = new JSONObject();
                // The inbox request is flat rather than wrapped in type/data, asks for 15 entries
                // and always sends an empty search_text.
                request.put("inbox_id", "0");
                request.put("uid", activity.userId);
                request.put("channel_id", channelId);
                request.put("inbox_count", "15");
                request.put("filter_type", AppState.getInstance().getLocale());
                request.put("search_text", "");
            }
            response = activity.categoryManager.postRequest(request.toString(), inbox ? "ContentInbox.aspx" : "GetCategoryContent.aspx", 276);
            // Null and the two failure strings are returned unparsed, so onPostExecute can show
            // the matching message.
            if (response == null || response.equals("offline") || response.equals("timedout")) {
                return response;
            }
            JSONObject json = new JSONObject(response);
            // optJSONArray gives null for a missing key. In that case results stay untouched and
            // the reply passes on with no resp key.
            JSONArray listArray = json.optJSONArray(inbox ? "moduleInbox" : "module_content");
            // This aliases the activity's list, which is not cleared here: entries are appended,
            // and any cid already present is skipped.
            java.util.LinkedList<DataVO> results = inbox ? activity.searchResults : activity.filterResults;
            if (listArray != null) {
                if (listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); ++i) {
                        // In inbox mode each element wraps its content under content_json; in
                        // category mode the element itself is the content.
                        JSONObject contentJson = inbox ? listArray.getJSONObject(i).optJSONObject("content_json") : listArray.getJSONObject(i);
                        DataVO content = activity.categoryManager.parseContent(AppState.getInstance().getContent().getMap(), contentJson, contentJson.optString("cid"), false, true, false, "", "");
                        if (!Utils.containsCid(results, content.getCid())) {
                            results.add(content);
                        }
                    }
                } else {
                    // An empty page takes the no-content path.
                    response = "{\"resp\":\"4\"}";
                    activity.totalResultCount = -1;
                }
            }
            // displayLimit is capped at 10. With 14 results it becomes 10; with 3 results it
            // becomes 3.
            activity.displayLimit = Math.min(results.size(), 10);
            return response;
        } catch (Exception e) {
            // The null returned after logging makes onPostExecute show the no-content text.
            Utils.logExceptionDetails(9078, "Error FilterContentTask in CmsListActivity: " + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);
            return null;
        }
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // isInbox is read again here, so the list and the messages follow its value at this
            // point.
            boolean inbox = AppState.getInstance().isInbox();
            java.util.LinkedList<DataVO> results = inbox ? activity.searchResults : activity.filterResults;
            String noContent = activity.getResources().getString(inbox ? R.string.no_searchContent_available : R.string.no_filtered_content_available);
            // The filter label is refreshed only outside inbox mode.
            if (!inbox) {
                activity.setFilterText(AppState.getInstance().getLocale());
            }
            JSONObject json = null;
            if (response == null) {
                activity.contentStatsText.setText(noContent);
            } else if (response.equals("offline")) {
                activity.contentStatsText.setText(activity.getResources().getString(R.string.you_are_offline));
            } else if (response.equals("timedout")) {
                activity.contentStatsText.setText(activity.getResources().getString(R.string.connection_timeout_exception));
            } else {
                json = new JSONObject(response);
                // A reply without resp counts as results, but the adapter is changed only when the
                // list holds at least one entry.
                if (!json.has("resp")) {
                    if (results.size() > 0) {
                        activity.filterText.setVisibility(View.VISIBLE);
                        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                            progressView.setVisibility(View.GONE);
                        }
                        // The stats text is hidden only while it still shows this mode's
                        // no-content message, so other status text stays.
                        if (activity.contentStatsText.getVisibility() == View.VISIBLE && activity.contentStatsText.getText().equals(noContent)) {
                            activity.contentStatsText.setVisibility(View.GONE);
                        }
                        activity.setAfterSearchAdapter(results, false);
                    }
                } else {
                    // Codes "0" and "1" show server unreachable. Any other code, including the
                    // made-up "4" for an empty page, shows no-content and still hands the results
                    // to the adapter.
                    String respCode = json.optString("resp");
                    if (respCode.equals("0") || respCode.equals("1")) {
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.server_unreachable));
                    } else {
                        activity.contentStatsText.setText(noContent);
                        activity.setAfterSearchAdapter(results, false);
                    }
                }
            }
            // On any failure or resp reply the status text shows, the type filter is cleared and
            // the progress hides.
            if (response == null || response.equals("offline") || response.equals("timedout") || json != null && json.has("resp")) {
                // Expands from zero up to the stats text's current height, read just before the
                // start; if that height is 0, applyTransformation returns early and leaves the
                // height as it is.
                CollapseAnimation collapseAnimation = new CollapseAnimation(activity.contentStatsText, 1000, CollapseAnimation.EXPAND);
                AppState.getInstance().setLocale("");
                collapseAnimation.setStartHeight(activity.contentStatsText.getHeight());
                activity.contentStatsText.startAnimation(collapseAnimation);
                // In inbox mode the filter label is hidden on these paths.
                activity.filterText.setVisibility(inbox ? View.GONE : View.VISIBLE);
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            } else if (results.size() <= activity.displayLimit && activity.contentStatsText.getVisibility() == View.VISIBLE) {
                CollapseAnimation collapseAnimation = new CollapseAnimation(activity.contentStatsText, 500, CollapseAnimation.COLLAPSE);
                collapseAnimation.setStartHeight(activity.contentStatsText.getHeight());
                activity.contentStatsText.startAnimation(collapseAnimation);
            }
            // Runs on every path that gets past the parsing without an exception.
            activity.addMenuLayout();
        } catch (Exception e) {
            Utils.logExceptionDetails(9078, "Error PostExecute FilterContentTask in CmsListActivity: " + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);
        }
    }
}
