/*
 * Refreshes the list screen's inbox through a background request and a merge on the UI thread.
 * doInBackground posts a first-page request, start "0" and size "10", built by the activity, to
 * ContentInbox.aspx. onPostExecute has the activity store the reply into inboxItems, then merges
 * new entries into displayItems, which backs mainListView's adapter. The adapter is created on
 * first use and only notified after that.
 */
package app.tasks;

import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;

import app.adapters.ListAdapter2;
import app.db.DBManager;
import app.notification.AppState;

/**
 * Brings the inbox on screen up to date when the list screen resumes: the first inbox page is
 * fetched again and items not shown yet are put at the top, without clearing the list.
 */
public class ResumeSyncTask extends AsyncTask<Void, Void, String> {
    public ListActivity activity;
    public AppVO appInfo;

    public ResumeSyncTask(ListActivity activity, AppVO appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override
    public String doInBackground(Void... voids) {
        // The "offline" result makes onPostExecute return at once, so no request is attempted
        // without a usable network.
        if (!Utils.isNetworkUsable(activity)) {
            return "offline";
        }
        try {
            String deviceId = AppState.getInstance().getDeviceId(activity.getApplicationContext());
            String channelId = DBManager.getInstance().getChannelId(deviceId, activity.getApplicationContext());
            String uid = DBManager.getInstance().getUserIdByDevice(deviceId);
            return activity.categoryManager.postRequest(activity.buildInboxRequest(channelId, "0", "10", uid).toString(), "ContentInbox.aspx", 276);
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "ResumeSyncTask");
        }
        // Reached only after an exception has been logged; null leaves the list untouched.
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // On any of these failure results, displayItems and the adapter stay as they were.
        if (result == null || result.equalsIgnoreCase("offline") || result.equalsIgnoreCase("timedout")) {
            return;
        }
        try {
            // Cleared first so that saveInboxResponse leaves only this reply's entries in
            // inboxItems.
            activity.inboxItems.clear();
            activity.saveInboxResponse(result);
            // insertAt advances only when an item is added, so new entries keep the server's order
            // at the top. For example, with shown [A,B] and a reply of [C,A,D], the result is
            // [C,D,A,B].
            int insertAt = 0;
            for (DataVO item : activity.inboxItems) {
                if (!Utils.containsInboxId(activity.displayItems, item.getInbox_id())) {
                    activity.displayItems.add(insertAt++, item);
                }
            }
            // Without an adapter yet, one is built over displayItems and attached to mainListView;
            // otherwise the existing one is notified.
            if (activity.getListAdapter() == null) {
                activity.setListAdapter(new ListAdapter2(activity, activity, 0, activity.displayItems, appInfo));
                activity.mainListView.setAdapter(activity.getListAdapter());
            } else {
                activity.getListAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.logException(e, "onPostExecute", "ResumeSyncTask");
        }
    }
}
