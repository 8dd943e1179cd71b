/*
 * Drives a home-screen widget that shows the user's pending approvals. onUpdate and the custom
 * refresh broadcast check for a stored login and a usable network. With both present,
 * fetchAndUpdateWidgets POSTs to the pending-approvals endpoint and reads pending_count plus the
 * description and INPUTAT of the first approval. A status code then picks the layout: 0 shows a
 * count, 1 a single item, 2 a login prompt and 3 an error message. Each layout is bound to a
 * refresh broadcast and a launch of the splash activity. onUpdate also enqueues the periodic work
 * it shares with WidgetMicroApps.
 */
package com.cysaro.dronalite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
import app.notification.AppState;
import androidx.core.app.TaskStackBuilder;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import com.android.volley.Response;
import app.category.LowPriorityStringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetStatusApp extends AppWidgetProvider {

    /**
     * Filled in by onReceive and onUpdate for the current call; userId holds the device id.
     */
    public String userId, authToken, channelId;
    public String requestTag = "widget_request";
    public String pendingApprovalsUrl = "https://workflow.platform.example/homescreen/pendingapprovals";
    /**
     * Shown in the error layout when the request fails or its response cannot be parsed.
     */
    public String reloadErrorMessage = "Something went wrong!, Trying to reload the widget";

    /**
     * Returns "" if any lookup step throws; the getChannelId result is discarded.
     */
    public static String getUserEmail(Context mContext) {
        String deviceId = AppState.getInstance().getDeviceId(mContext);

        String emailid = "";
        try {
            emailid = AppState.getInstance().getMeta().getUserVO().getEmailID();
            DBManager.getInstance().getChannelId(deviceId, mContext);
        } catch (Exception e) {
            Utils.logException(e, "getUserEmail", "Some Error Occured while fetching email id");
        }
        return emailid;
    }


    /**
     * KEEP leaves an existing work with this name untouched, so repeated calls don't restart the
     * 16-minute period.
     */
    public static void schedulePeriodicWork(Context context, String tag) {
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(WidgetWorker.class, 16, TimeUnit.MINUTES)
                .build();

        // Enqueue the periodic work request
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
    }

    //pass status as integer 0 for count, 1 for single item, 2 for login required, 3 for error message
    public void updateWidgets(int status, Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String count, String message, String dateTime) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(status, context, appWidgetManager, appWidgetId, count, message, dateTime);
        }
    }

    /**
     * Only a logged-in launch carries the extras and task flags that route the activity to the
     * status screen; the login case opens it plainly.
     */
    public void setClickIntent(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId, Class clsToOpen, boolean userLoggedIn) {
        Intent clickIntent;
        clickIntent = new Intent(context, clsToOpen);
        if (userLoggedIn) {
            clickIntent.putExtra("notificationPage", true);
            clickIntent.putExtra("hidden_payload", "payload");
            clickIntent.putExtra("cid", "0");
            clickIntent.putExtra("redirectTo", "openStatusApp");
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        TaskStackBuilder pendingIntentBuilder = TaskStackBuilder.create(context);
        pendingIntentBuilder.addParentStack(clsToOpen);
        pendingIntentBuilder.addNextIntent(clickIntent);
        // FLAG_IMMUTABLE is required on Android 12 and later; FLAG_UPDATE_CURRENT replaces extras
        // if the request code matches an existing PendingIntent.
        PendingIntent pendingIntent = pendingIntentBuilder.getPendingIntent(Utils.currentTimeMillisInt(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_main, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    public void bindRefreshClick(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {

        Intent broadcastIntent;
        broadcastIntent = new Intent(context, WidgetStatusApp.class);
        broadcastIntent.setAction("ACTION_BROADCAST_WIDGET");
        broadcastIntent.putExtra("from", "refresh");

        // Request code 0 with the same explicit intent each time, so rebinding updates the one
        // refresh PendingIntent instead of creating more.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ic_refresh, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    public final void fetchAndUpdateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LowPriorityStringRequest stringRequest = new LowPriorityStringRequest(Request.Method.POST, pendingApprovalsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(Utils.TAG, response);
                            JSONObject jsonObject = new JSONObject(response);
                            // optString gives an empty string when the key is missing, and
                            // parseInt below then throws NumberFormatException, which the
                            // catch below handles.
                            String pendingCount = jsonObject.optString("pending_count");
                            JSONArray approvalDataArray = jsonObject.optJSONArray("approval_data");
                            String workflowDescription = "";
                            String inputDate = "";
                            if (approvalDataArray != null && approvalDataArray.length() > 0) {
                                // Only the first approval feeds the widget; any others in the
                                // array are ignored.
                                JSONObject firstApprovalData = approvalDataArray.optJSONObject(0); // Getting the first object
                                workflowDescription = firstApprovalData.optString("workflow_description");
                                JSONObject commonKeywords = firstApprovalData.optJSONObject("common_keywords");
                                if (commonKeywords != null) {
                                    inputDate = commonKeywords.optString("INPUTAT");
                                }
                            }

                            // Maps the count to a layout, for example "1" gives 1, "5" or "0"
                            // gives 0 and "-1" gives 3, while a non-numeric value throws into the
                            // catch below.
                            int statusPosition = 0;// with count
                            if (Integer.parseInt(pendingCount) == 1) {
                                statusPosition = 1;// single item
                            } else if (Integer.parseInt(pendingCount) < 0) {
                                statusPosition = 3;// error
                            }

                            updateWidgets(statusPosition, context, appWidgetManager, appWidgetIds, pendingCount, workflowDescription, inputDate);
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();

                            // The failure is also reported on screen before the error layout
                            // replaces the widget content.
                            Toast.makeText(context, "Error!" + e.toString(), Toast.LENGTH_SHORT).show();
                            updateWidgets(3, context, appWidgetManager, appWidgetIds, "NA", reloadErrorMessage, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.logByLevel("e", Utils.TAG, "Error: " + error.getMessage());
                // Network or server failures show the error layout with "NA" as the count.
                updateWidgets(3, context, appWidgetManager, appWidgetIds, "NA", reloadErrorMessage, "");
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("channel_id", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(context), context));
                params.put("user_email", getUserEmail(context));
                return params;
            }
        };

        ApplicationController.getInstance().addToRequestQueue(stringRequest, requestTag);
    }

    public void setLastUpdatedText(RemoteViews views) {
        Calendar currentTime = Calendar.getInstance();
        // Uses the device's default time zone and locale, for example "Last updated : 3:07 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        String formattedTime = sdf.format(currentTime.getTime());
        String updatedTime = "Last updated : " + formattedTime;
        views.setTextViewText(R.id.tv_last_updated, updatedTime);
    }

    /**
     * Any status other than 0, 1 or 2 falls into the error branch. Both bind calls push the views
     * with updateAppWidget, so every text must be set before them; setClickIntent's push is the
     * last one and carries the full state.
     */
    public final void updateWidget(int statusPosition, Context context, AppWidgetManager appWidgetManager, int appWidgetId, String count, String message, String dateTime) {
        RemoteViews views;
        if (statusPosition == 0) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_status_app);
            // Status 0 and the error branch share one layout, so the error panel is hidden here
            // explicitly.
            views.setViewVisibility(R.id.ll_error, View.GONE);
            views.setTextViewText(R.id.tv_count, count);
            setLastUpdatedText(views);
            bindRefreshClick(context, views, appWidgetManager, appWidgetId);
            setClickIntent(context, views, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, true);
        } else if (statusPosition == 1) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_single_item);
            // For a single pending item the label shows its workflow description instead of a
            // count.
            views.setTextViewText(R.id.tv_label, message);
            setLastUpdatedText(views);
            bindRefreshClick(context, views, appWidgetManager, appWidgetId);
            setClickIntent(context, views, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, true);
        } else if (statusPosition == 2) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_login);
            setLastUpdatedText(views);
            bindRefreshClick(context, views, appWidgetManager, appWidgetId);
            setClickIntent(context, views, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, false);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_status_app);
            views.setTextViewText(R.id.tv_count, count);
            views.setTextViewText(R.id.tv_error_label, message);
            views.setViewVisibility(R.id.ll_error, View.VISIBLE);
            setLastUpdatedText(views);
            bindRefreshClick(context, views, appWidgetManager, appWidgetId);
            setClickIntent(context, views, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, true);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate; this provider adds only the
        // custom refresh action.
        super.onReceive(context, intent);
        if ("ACTION_BROADCAST_WIDGET".equals(intent.getAction())) {
            // The toast appears only for the "refresh" extra; the same action without it refreshes
            // silently.
            if (intent.hasExtra("from") && (intent.getExtras().getString("from").equalsIgnoreCase("refresh"))) {
                Toast.makeText(context, "Refreshing, Please wait", Toast.LENGTH_SHORT).show();
            }

            ComponentName thisWidget = new ComponentName(context,
                    WidgetStatusApp.class);
            AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = widgetMgr.getAppWidgetIds(thisWidget);

            userId = AppState.getInstance().getDeviceId(context);
            authToken = DBManager.getInstance().getUserIdByDevice(userId);
            channelId = DBManager.getInstance().getChannelId(userId, context);
            // A missing login or channel shows the login layout; missing network shows the error
            // layout; only when both are present is the request sent.
            if (authToken == null || authToken.length() <= 0 || channelId == null) {
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(2, context, widgetMgr, appWidgetId, "0", "Not logged in", "");
                }
                return;
            }
            if (!Utils.isNetworkUsable(context)) {
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(3, context, widgetMgr, appWidgetId, "0", "No working internet, Please try again with active internet connection", "");
                }
                return;
            }

            fetchAndUpdateWidgets(context, widgetMgr, appWidgetIds);

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        userId = AppState.getInstance().getDeviceId(context);
        authToken = DBManager.getInstance().getUserIdByDevice(userId);
        channelId = DBManager.getInstance().getChannelId(userId, context);
        // Same decision as in onReceive: login layout, then offline error, then network fetch.
        if (authToken == null || authToken.length() <= 0 || channelId == null) {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(2, context, appWidgetManager, appWidgetId, "0", "Not logged in", "");
            }
        } else if (!Utils.isNetworkUsable(context)) {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(3, context, appWidgetManager, appWidgetId, "0", "No working internet, Please try again with active internet connection", "");
            }
        } else {
            fetchAndUpdateWidgets(context, appWidgetManager, appWidgetIds);
        }

        // WidgetMicroApps uses this same unique work name and worker, so whichever provider
        // enqueues first keeps the schedule under KEEP.
        String constUniqueWorkName = "status_app_widget_work";
        schedulePeriodicWork(context, constUniqueWorkName);
    }


}
