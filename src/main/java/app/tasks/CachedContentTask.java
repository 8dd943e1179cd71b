/*
 * Refreshes the list screen's inbox through a background request and a merge on the UI thread.
 * doInBackground posts a request for the first inbox page, start "0" and size "10", to
 * ContentInbox.aspx. onPostExecute has the activity parse the reply into inboxItems, then merges
 * those entries into visibleItems, which backs the list adapter. Both methods work on the
 * activity's shared lists, and the adapter is created on first use and only notified after that.
 */
package app.tasks;

import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CmsListActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;

import app.adapters.CmsListAdapter;
import app.db.DBManager;
import app.notification.AppState;

/**
 * Brings the inbox on screen up to date when the list screen resumes: the first inbox page is
 * fetched again and items not shown yet are put at the top, without clearing the list.
 */
public class CachedContentTask extends AsyncTask<String, Void, String> {
    public CmsListActivity activity;
    public AppVO appVO;

    public CachedContentTask(CmsListActivity activity, AppVO appVO) {
        this.activity = activity;
        this.appVO = appVO;
    }

    @Override
    public String doInBackground(String... params) {
        // The "offline" result tells onPostExecute there is nothing to merge, so no request is
        // attempted without a usable network.
        if (!Utils.isNetworkUsable(activity)) {
            return "offline";
        }
        try {
            String deviceId = AppState.getInstance().getDeviceId(activity.getApplicationContext());
            String channelId = DBManager.getInstance().getChannelId(deviceId, activity.getApplicationContext());
            String uid = DBManager.getInstance().getUserIdByDevice(deviceId);
            return activity.categoryManager.postRequest(activity.putInboxUserJSON(channelId, "0", "10", uid).toString(), "ContentInbox.aspx", 276);
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "CachedContentTask");
        }
        // Reached only after an exception has been logged; null makes onPostExecute return without
        // touching the list.
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // On any of these failure results, visibleItems and the adapter stay exactly as they were.
        if (result == null || result.equalsIgnoreCase("offline") || result.equalsIgnoreCase("timedout")) {
            return;
        }
        try {
            // Cleared first so that processInboxResponse leaves only this reply's entries in
            // inboxItems.
            activity.inboxItems.clear();
            activity.processInboxResponse(result);
            // insertAt advances only when an item is added, so new entries keep the server's order
            // at the top. For example, with visible [A,B] and a reply of [C,A,D], C goes to index
            // 0, A is skipped as already shown, and D goes to index 1, giving [C,D,A,B].
            int insertAt = 0;
            for (DataVO item : activity.inboxItems) {
                if (!Utils.containsInboxId(activity.visibleItems, item.getInbox_id())) {
                    activity.visibleItems.add(insertAt++, item);
                }
            }
            // Without an adapter yet, one is built over visibleItems and attached; otherwise the
            // existing one is told that its list has changed.
            if (activity.getContentAdapter() == null) {
                activity.setContentAdapter(new CmsListAdapter(activity, activity, 0, activity.visibleItems, appVO));
                activity.contentRecyclerView.setAdapter(activity.getContentAdapter());
            } else {
                activity.getContentAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.logException(e, "onPostExecute", "CachedContentTask");
        }
    }
}
