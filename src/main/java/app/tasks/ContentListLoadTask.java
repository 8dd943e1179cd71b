/*
 * Loads the first page of list content for ListActivity in one of two modes, picked by
 * AppState.isInbox(). Category mode posts a shortContentJson request to GetCategoryContent.aspx
 * and appends the parsed items to activity.filterResults. Inbox mode posts to ContentInbox.aspx
 * and appends to activity.searchResults. Both paths write deviceId, screenName, displayLimit and
 * totalResultCount straight onto the activity. doInBackground returns a status string: the raw
 * reply, "offline", "timedout", a made-up {"resp":"4"} for an empty list, or null after an error.
 * onPostExecute uses that string to set the status text, bind the adapter, animate the status bar
 * and remove the list footer, then rebuilds the menu.
 */
package app.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.CollapseAnimation;
import app.db.DBManager;
import app.notification.AppState;
import pl.droidsonroids.gif.GifImageView;

public class ContentListLoadTask extends AsyncTask<String, Void, String> {
    /**
     * Holds the reply from postRequest, which is replaced by the made-up {"resp":"4"} when the
     * server returns an empty list.
     */
    public String response;
    public ListActivity activity;
    /**
     * The animated progress indicator that onPreExecute shows and onPostExecute hides;
     * onPostExecute null-checks it before every use.
     */
    public GifImageView progressView;

    public ContentListLoadTask(ListActivity activity) {
        this.activity = activity;
        // Looked up once, so the task must be built after the activity's layout holding
        // R.id.thumbnailprogress has been set.
        progressView = (GifImageView) activity.findViewById(R.id.thumbnailprogress);
    }

    @Override
    public String doInBackground(String... strings) {
        // Written on the worker thread for later use by the activity; deviceId is reused below for
        // each uid lookup.
        activity.deviceId = AppState.getInstance().getDeviceId(activity);
        activity.screenName = DBManager.getInstance().getUserIdByDevice(activity.deviceId);
        try {
            // Category mode runs inside this block and returns from it; inbox mode runs only when
            // isInbox() is true.
            if (!AppState.getInstance().isInbox()) {
                JSONObject parentJson = new JSONObject();
                JSONObject dataJson = new JSONObject();
                parentJson.put("type", "shortContentJson");
                dataJson.put("cat_id", ListActivity.categoryId);
                dataJson.put("uid", DBManager.getInstance().getUserIdByDevice(activity.deviceId));
                dataJson.put("channel_id", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(activity.getApplicationContext()), activity.getApplicationContext()));
                // Always asks for the first page, start index 0 and ten items, which matches the
                // display cap of 10 applied below.
                dataJson.put("start_index", "0");
                dataJson.put("expected_size", "10");
                // filter_type sends the current locale filter and search_text sends the activity's
                // search query.
                dataJson.put("filter_type", AppState.getInstance().getLocale());
                dataJson.put("search_text", activity.searchQuery);
                parentJson.put("data", dataJson);
                String input = parentJson.toString();
                if (Utils.isNetworkUsable(activity)) {
                    String url = "GetCategoryContent.aspx";
                    this.response = activity.categoryManager.postRequest(input, url, 276);
                    // postRequest reports failure as null or as the strings "offline" or
                    // "timedout"; these skip parsing and go back unchanged for onPostExecute to
                    // handle.
                    if (this.response != null && !this.response.equals("offline") && !this.response.equals("timedout")) {
                        JSONObject json = new JSONObject(this.response);
                        try {
                            // The parsed value is not kept; this only logs when total_result_count
                            // is missing or not an integer.
                            Integer.parseInt(json.optString("total_result_count"));
                        }
                        catch (NumberFormatException e) {
                            Utils.logException(e, "doInBackground", "GetFilteredContents");
                        }
                        if (json.has("module_content")) {
                            JSONObject contentJson = null;
                            JSONArray listArray = json.optJSONArray("module_content");
                            if (listArray != null) {
                                if (listArray.length() > 0) {
                                    // Each item is parsed against the shared content map in
                                    // AppState, and items already in filterResults (found by
                                    // contains, so by DataVO equality) are skipped, so the list
                                    // holds no duplicates.
                                    for (int i = 0; i < listArray.length(); ++i) {
                                        contentJson = (JSONObject) listArray.get(i);
                                        String newCid = contentJson.optString("cid");
                                        DataVO content = activity.categoryManager.parseContent(AppState.getInstance().getContent().getMap(), contentJson, newCid, false, true, false, "", "");
                                        if (activity.filterResults.contains(content)) continue;
                                        activity.filterResults.add(content);
                                    }
                                } else {
                                    // An empty module_content array becomes a made-up {"resp":"4"}
                                    // reply with totalResultCount -1, so onPostExecute takes its
                                    // resp branch and shows the no-content text.
                                    this.response = "{\"resp\":\"4\"}";
                                    activity.totalResultCount = -1;
                                }
                            }
                        }
                        // displayLimit is capped at 10 and counts the whole accumulated list: 25
                        // results give 10, 7 results give 7.
                        if (activity.filterResults.size() >= 10) {
                            activity.displayLimit = 10;
                        } else {
                            activity.displayLimit = activity.filterResults.size();
                            Utils.logByLevel("d", "limit to show=", activity.displayLimit + "");
                        }
                    }
                } else {
                    this.response = "offline";
                }
                return this.response;
            }
            // inbox mode: load the content inbox instead of the category content
            JSONObject json = new JSONObject();
            String channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(activity.getApplicationContext()), activity.getApplicationContext());
            json.put("inbox_id", "0");
            json.put("uid", DBManager.getInstance().getUserIdByDevice(activity.deviceId));
            json.put("channel_id", channelId);
            json.put("inbox_count", "15");
            json.put("filter_type", AppState.getInstance().getLocale());
            json.put("search_text", "");
            String input = json.toString();
            if (Utils.isNetworkUsable(activity)) {
                String url = "ContentInbox.aspx";
                this.response = activity.categoryManager.postRequest(input, url, 276);
                // The same three failure results as in category mode are returned before any JSON
                // parsing.
                if (this.response == null || this.response.equals("offline") || this.response.equals("timedout")) return this.response;
                JSONObject responseJson = new JSONObject(this.response);
                try {
                    if (responseJson.has("moduleInbox")) {
                        JSONObject contentJson = null;
                        JSONArray listArray = responseJson.optJSONArray("moduleInbox");
                        if (listArray != null) {
                            if (listArray.length() > 0) {
                                for (int i = 0; i < listArray.length(); ++i) {
                                    // Inbox entries wrap their content in a content_json object;
                                    // here duplicates are found by cid through Utils.containsCid
                                    // rather than by equality.
                                    contentJson = ((JSONObject) listArray.get(i)).optJSONObject("content_json");
                                    String newCid = contentJson.optString("cid");
                                    DataVO updateVo = activity.categoryManager.parseContent(AppState.getInstance().getContent().getMap(), contentJson, newCid, false, true, false, "", "");
                                    if (Utils.containsCid(activity.searchResults, updateVo.getCid())) continue;
                                    activity.searchResults.add(updateVo);
                                }
                            } else {
                                activity.getResources().getString(R.string.no_content);
                                // Same empty-list handling as in category mode: a made-up resp 4
                                // and totalResultCount -1.
                                this.response = "{\"resp\":\"4\"}";
                                activity.totalResultCount = -1;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Utils.logException(e, "doInBackground", "GetFilteredContents");
                }
                // Uses the same cap of 10 even though 15 items were requested, so 15 results give
                // displayLimit 10 and 4 results give 4.
                if (activity.searchResults.size() >= 10) {
                    activity.displayLimit = 10;
                } else {
                    activity.displayLimit = activity.searchResults.size();
                    Utils.logByLevel("d", "limit to show=", activity.displayLimit + "");
                }
            } else {
                this.response = "offline";
            }
            return this.response;
        }
        catch (Exception e) {
            Utils.logExceptionDetails(9078, "Error GetFilteredContents in ListActivity: Community.aspx" + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);
            return null;
        }
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // Branches on the same isInbox flag as doInBackground, because each branch reads a
            // different result list and different message strings.
            if (!AppState.getInstance().isInbox()) {
                activity.updateFilterText(AppState.getInstance().getLocale());
                if (response == null) {
                    activity.contentStats.setText(activity.getResources().getString(R.string.no_filtered_content_available));
                } else {
                    // json stays null for null, "offline" and "timedout" replies; the checks
                    // further down use that to tell network failures from server replies.
                    JSONObject json = null;
                    if (response.equals("offline")) {
                        activity.contentStats.setText(activity.getResources().getString(R.string.you_are_offline));
                    } else if (response.equals("timedout")) {
                        activity.contentStats.setText(activity.getResources().getString(R.string.connection_timeout_exception));
                    } else {
                        try {
                            json = new JSONObject(response);
                        }
                        catch (Exception e) {
                            Utils.logException(e, "onPostExecute", "GetFilteredContents");
                        }
                        // A reply without resp is treated as a normal content page; the adapter is
                        // bound only when at least one result exists.
                        if (!json.has("resp")) {
                            if (activity.filterResults.size() > 0) {
                                activity.filterText.setVisibility(View.VISIBLE);
                                if (this.progressView != null && this.progressView.getVisibility() == View.VISIBLE) {
                                    this.progressView.setVisibility(View.GONE);
                                }
                                // The status bar is hidden only while it still shows the
                                // no-content text, so an offline or timeout message set earlier
                                // stays visible.
                                if (activity.contentStats.getVisibility() == View.VISIBLE && activity.contentStats.getText().equals(activity.getResources().getString(R.string.no_filtered_content_available))) {
                                    activity.contentStats.setVisibility(View.GONE);
                                }
                                activity.setSearchAdapter(activity.filterResults, false);
                            }
                            Utils.logByLevel("d", "size of mainVo list", "=" + activity.displayItems.size());
                            // Marked as loaded for any reply without resp, including one that
                            // produced no results.
                            ListActivity.listLoaded = true;
                        } else {
                            String respCode = json.optString("resp");
                            // resp 0 or 1 means the server could not be reached; any other code,
                            // such as the made-up 4 for an empty list, shows the no-content text
                            // and still binds the adapter with whatever filterResults holds.
                            if (respCode.equals("0") || json.optString("resp").equals("1")) {
                                activity.contentStats.setText(activity.getResources().getString(R.string.server_unreachable));
                            } else {
                                activity.contentStats.setText(activity.getResources().getString(R.string.no_filtered_content_available));
                                activity.setSearchAdapter(activity.filterResults, false);
                            }
                        }
                    }
                    // Each failure or resp reply expands the status bar over 1000 ms to show its
                    // message and clears the locale filter. Because && binds tighter than ||, the
                    // last test reads "json is non-null and has resp".
                    if (response == null || response.equals("offline") || response.equals("timedout") || json != null && json.has("resp")) {
                        CollapseAnimation collapseAnimation = new CollapseAnimation(activity.contentStats, 1000, CollapseAnimation.EXPAND);
                        AppState.getInstance().setLocale("");
                        collapseAnimation.setStartHeight(activity.contentStats.getHeight());
                        activity.contentStats.startAnimation(collapseAnimation);
                        activity.filterText.setVisibility(View.VISIBLE);
                        if (this.progressView != null && this.progressView.getVisibility() == View.VISIBLE) {
                            this.progressView.setVisibility(View.GONE);
                        }
                    }
                    // When all fetched results fit within displayLimit (for example 7 results with
                    // limit 7) the list footer is removed; the status bar collapses over 500 ms
                    // only for a normal content reply while it is visible.
                    if (response != null && activity.filterResults.size() <= activity.displayLimit) {
                        if (activity.contentStats.getVisibility() == View.VISIBLE && !response.equals("offline") && !response.equals("timedout") && json != null && !json.has("resp")) {
                            CollapseAnimation collapseAnimation = new CollapseAnimation(activity.contentStats, 500, CollapseAnimation.COLLAPSE);
                            collapseAnimation.setStartHeight(activity.contentStats.getHeight());
                            activity.contentStats.startAnimation(collapseAnimation);
                        }
                        activity.mainListView.removeFooterView(activity.footerView);
                    }
                }
            } else {
                // The inbox version of the same flow, using searchResults and the search message
                // strings; its own catch means a failure here still reaches addMenuLayout.
                try {
                    JSONObject json = null;
                    if (response == null) {
                        activity.contentStats.setText(activity.getResources().getString(R.string.no_searchContent_available));
                    } else {
                        if (response.equals("offline")) {
                            activity.contentStats.setText(activity.getResources().getString(R.string.you_are_offline));
                        } else if (response.equals("timedout")) {
                            activity.contentStats.setText(activity.getResources().getString(R.string.connection_timeout_exception));
                        } else {
                            try {
                                json = new JSONObject(response);
                            }
                            catch (Exception e) {
                                Utils.logException(e, "onPostExecute", "GetFilteredContents");
                            }
                            // As in category mode, a reply without resp is a content page and the
                            // adapter is bound only for a non-empty list.
                            if (!json.has("resp")) {
                                if (activity.searchResults.size() > 0) {
                                    if (this.progressView != null && this.progressView.getVisibility() == View.VISIBLE) {
                                        this.progressView.setVisibility(View.GONE);
                                    }
                                    if (activity.contentStats.getVisibility() == View.VISIBLE && activity.contentStats.getText().equals(activity.getResources().getString(R.string.no_searchContent_available))) {
                                        activity.contentStats.setVisibility(View.GONE);
                                    }
                                    activity.setSearchAdapter(activity.searchResults, false);
                                }
                                Utils.logByLevel("d", "size of mainVo list", "=" + activity.displayItems.size());
                                ListActivity.listLoaded = true;
                            } else {
                                String respCode = json.optString("resp");
                                // Same resp mapping as in category mode: 0 or 1 means unreachable,
                                // and any other code means no content.
                                if (respCode.equals("0") || json.optString("resp").equals("1")) {
                                    activity.contentStats.setText(activity.getResources().getString(R.string.server_unreachable));
                                } else {
                                    activity.contentStats.setText(activity.getResources().getString(R.string.no_searchContent_available));
                                    activity.setSearchAdapter(activity.searchResults, false);
                                }
                            }
                        }
                        // A null response cannot reach this point, because the outer check handles
                        // it; unlike category mode, this hides filterText instead of showing it.
                        if (response.equals("offline") || response.equals("timedout") || json != null && json.has("resp")) {
                            CollapseAnimation collapseAnimation = new CollapseAnimation(activity.contentStats, 1000, CollapseAnimation.EXPAND);
                            AppState.getInstance().setLocale("");
                            collapseAnimation.setStartHeight(activity.contentStats.getHeight());
                            activity.contentStats.startAnimation(collapseAnimation);
                            activity.filterText.setVisibility(View.GONE);
                            if (this.progressView != null && this.progressView.getVisibility() == View.VISIBLE) {
                                this.progressView.setVisibility(View.GONE);
                            }
                        }
                        // Same footer removal and 500 ms collapse rule as in category mode,
                        // applied to searchResults.
                        if (activity.searchResults.size() <= activity.displayLimit) {
                            if (activity.contentStats.getVisibility() == View.VISIBLE && !response.equals("offline") && !response.equals("timedout") && json != null && !json.has("resp")) {
                                CollapseAnimation collapseAnimation = new CollapseAnimation(activity.contentStats, 500, CollapseAnimation.COLLAPSE);
                                collapseAnimation.setStartHeight(activity.contentStats.getHeight());
                                activity.contentStats.startAnimation(collapseAnimation);
                            }
                            activity.mainListView.removeFooterView(activity.footerView);
                        }
                    }
                }
                catch (Exception e) {
                    Utils.logExceptionDetails(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);
                }
            }
            // Reached after both branches; the inbox branch catches its own errors, so only an
            // exception in the category branch skips the menu rebuild.
            activity.addMenuLayout();
        }
        catch (Exception e) {
            Utils.logExceptionDetails(9078, "Error PostExecute GetFilteredContents in ListActivity: Community.aspx" + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            // Before loading, the new-content banner is hidden with a zoom-out animation and the
            // progress indicator is shown; onPostExecute hides the indicator again.
            if (activity.newContentSection.getVisibility() == View.VISIBLE) {
                activity.newContentSection.setVisibility(View.GONE);
                activity.newContentSection.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
            }
            this.progressView.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            Utils.logException(e, "onPreExecute", "GetFilteredContents");
        }
    }
}
