/*
 * Drives a home-screen widget that shows up to three recently opened micro apps. Each app is
 * stored as JSON under the preference keys micro_app_obj_pref_1 to _3. saveLastOpened rotates
 * those slots and redraws, and updateWidget reads the slots back into RemoteViews with a launch
 * intent for each tile. onUpdate and the custom refresh broadcast first check for a stored login
 * and a usable network; if either is missing they redraw straight from the slots. Otherwise they
 * POST to the pending-approvals endpoint, and the success and error callbacks both end in the same
 * redraw from the slots. onUpdate also enqueues the shared periodic work.
 */
package com.cysaro.dronalite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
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
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.CategoryVOForMicroAppWidget;
import com.cysaro.mondelezphil.R;
import com.google.gson.Gson;

import app.db.DBManager;
import app.notification.FileUtils;
import dhq__.prefs.PrefsHelper;
import app.notification.AppState;
import androidx.core.app.TaskStackBuilder;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import com.android.volley.Response;
import app.category.LowPriorityStringRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WidgetMicroApps extends AppWidgetProvider {


    /**
     * Filled in by onReceive and onUpdate for the current call only; userId holds the device id,
     * not a user id.
     */
    public String userId, authToken, channelId;
    public String requestTag = "widget_request";
    /**
     * Endpoint that fetchAndUpdateWidgets posts channel_id and user_email to.
     */
    public String pendingApprovalsUrl = "https://workflow.platform.example/homescreen/pendingapprovals";

    /**
     * Returns "" if any step of the lookup chain throws, because the exception is logged and
     * swallowed; the getChannelId result is discarded.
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
     * The response argument is ignored; the redraw uses only the stored preference slots.
     */
    private void refreshWidgetsWithKey(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,String response) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * With ExistingPeriodicWorkPolicy.KEEP, an already enqueued work with the same tag is left in
     * place, so calling this on every onUpdate does not restart the 16-minute period.
     */
    public static void schedulePeriodicWork(Context context,String tag) {
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(WidgetWorker.class, 16, TimeUnit.MINUTES)
                .build();

        // Enqueue the periodic work request
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
    }
    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
     */
    public final Bitmap decodeBase64Bitmap(String base64String) {
        byte[] decodedString = Base64.decode(base64String.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }


    /**
     * Keeps the micro app just opened as the first of the three the widget shows (the same app
     * further down moves up, the third drops out) and redraws the widgets placed.
     */
    public static void saveLastOpened(Context context, CategoryVO category) {
        CategoryVOForMicroAppWidget opened = new CategoryVOForMicroAppWidget();
        opened.setCategoryId(category.getCategoryId());
        opened.setCategoryName(category.getName());
        // The icon is embedded only when the image file exists; otherwise categoryIcon stays unset
        // and updateWidget leaves that slot's image as it is in the layout.
        if (category.getImage_path() != null && new File(category.getImage_path()).exists()) {
            opened.setCategoryIcon(Base64.encodeToString(FileUtils.readFile(category.getImage_path()), Base64.DEFAULT));
        }
        Gson gson = new Gson();
        ArrayList<String> apps = new ArrayList<>();
        apps.add(gson.toJson(opened));
        // Collects the old slots in order and skips the one with the opened app's id, stopping at
        // three entries; with slots A, B, C, opening B gives B, A, C and opening D gives D, A, B.
        // The opened app's category id must not be null, since equals is called on it.
        for (int i = 1; i <= 3 && apps.size() < 3; i++) {
            String app = PrefsHelper.get("micro_app_obj_pref_" + i, null);
            if (app != null && !opened.getCategoryId().equals(gson.fromJson(app, CategoryVOForMicroAppWidget.class).getCategoryId())) {
                apps.add(app);
            }
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Only as many slots as were collected are written; a slot number beyond apps.size() keeps
        // its previous value.
        for (int i = 0; i < apps.size(); i++) {
            editor.putString("micro_app_obj_pref_" + (i + 1), apps.get(i));
        }
        editor.apply();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The method is static, so a throwaway provider instance does the redraw for every placed
        // widget of this provider.
        new WidgetMicroApps().updateWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetMicroApps.class)));
    }

    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With an empty id array nothing is drawn.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * The request code is the slot's number, so each tile keeps its own PendingIntent instead of
     * overwriting one shared with the other two slots.
     */
    public void bindMicroApp1Click(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId, Class clsToOpen, String id) {
        // Action and extras tell the opened activity which micro app was tapped;
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance by clearing the activities above it.
        Intent clickIntent;
        clickIntent = new Intent(context, clsToOpen);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickIntent.setAction("shortcut_open_microapp");
        clickIntent.putExtra("shortcut_app_id", id);
        clickIntent.putExtra("shortcut_click", true);
        TaskStackBuilder pendingIntentBuilder = TaskStackBuilder.create(context);
        // Puts the parent activities declared for clsToOpen behind the launched one, so Back leads
        // through them rather than straight out.
        pendingIntentBuilder.addParentStack(clsToOpen);
        pendingIntentBuilder.addNextIntent(clickIntent);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a slot re-bound to a different app opens the new one; FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = pendingIntentBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_micro_app_1, pendingIntent);

        // Pushes the whole RemoteViews as built so far; each bind call in updateWidget repeats
        // this, and the last push carries every change.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * Same as bindMicroApp1Click but for slot 2: request code 2 and view ll_micro_app_2.
     */
    public void bindMicroApp2Click(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId, Class clsToOpen, String id) {

        Intent clickIntent;
        clickIntent = new Intent(context, clsToOpen);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickIntent.setAction("shortcut_open_microapp");
        clickIntent.putExtra("shortcut_app_id", id);
        clickIntent.putExtra("shortcut_click", true);
        TaskStackBuilder pendingIntentBuilder = TaskStackBuilder.create(context);
        pendingIntentBuilder.addParentStack(clsToOpen);
        pendingIntentBuilder.addNextIntent(clickIntent);
        PendingIntent pendingIntent = pendingIntentBuilder.getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_micro_app_2, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * Same as bindMicroApp1Click but for slot 3: request code 3 and view ll_micro_app_3.
     */
    public void bindMicroApp3Click(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId, Class clsToOpen, String id) {
        Intent clickIntent;
        clickIntent = new Intent(context, clsToOpen);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickIntent.setAction("shortcut_open_microapp");
        clickIntent.putExtra("shortcut_app_id", id);
        clickIntent.putExtra("shortcut_click", true);
        TaskStackBuilder pendingIntentBuilder = TaskStackBuilder.create(context);
        pendingIntentBuilder.addParentStack(clsToOpen);
        pendingIntentBuilder.addNextIntent(clickIntent);
        PendingIntent pendingIntent = pendingIntentBuilder.getPendingIntent(3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_micro_app_3, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public void bindRefreshClick(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {

        Intent broadcastIntent;
        // An explicit broadcast back to this provider, handled in onReceive under the custom
        // action.
        broadcastIntent = new Intent(context, WidgetMicroApps.class);
        broadcastIntent.setAction("ACTION_BROADCAST_WIDGET");
        broadcastIntent.putExtra("from", "refresh");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The whole widget root rl_main is the refresh target, while the tiles inside it carry
        // their own launch intents.
        views.setOnClickPendingIntent(R.id.rl_main, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    public final void fetchAndUpdateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // getParams runs when Volley builds the request body, so channel id and email are read at
        // send time, not when the request is queued.
        LowPriorityStringRequest stringRequest = new LowPriorityStringRequest(Request.Method.POST, pendingApprovalsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        refreshWidgetsWithKey(context, appWidgetManager, appWidgetIds, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.logByLevel("e", Utils.TAG, "Error: " + error.getMessage());
                // A failed request still redraws from the stored slots, so the widget is never
                // left unrefreshed.
                updateWidgets(context, appWidgetManager, appWidgetIds);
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

        // The tag lets requests queued here be cancelled as a group through the queue.
        ApplicationController.getInstance().addToRequestQueue(stringRequest, requestTag);
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A fresh RemoteViews starts from the layout's defaults each time, so a slot with no
        // stored entry shows whatever the layout defines.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_micro_apps);

        Gson gson = new Gson();
        String micro_app_1_data = PrefsHelper.get("micro_app_obj_pref_1", null);
        String micro_app_2_data = PrefsHelper.get("micro_app_obj_pref_2", null);
        String micro_app_3_data = PrefsHelper.get("micro_app_obj_pref_3", null);

        // With no slot stored at all, only the "no recent apps" panel is shown and no click
        // intents are bound.
        if (micro_app_1_data == null && micro_app_2_data == null && micro_app_3_data == null) {
            views.setViewVisibility(R.id.ll_no_recent_apps, View.VISIBLE);
            views.setViewVisibility(R.id.rl_main_apps, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } else {
            views.setViewVisibility(R.id.ll_no_recent_apps, View.GONE);
            views.setViewVisibility(R.id.rl_main_apps, View.VISIBLE);

            if (PrefsHelper.get("micro_app_obj_pref_1", null) != null) {
                CategoryVOForMicroAppWidget categoryVO = gson.fromJson(PrefsHelper.get("micro_app_obj_pref_1", null), CategoryVOForMicroAppWidget.class);
                String app_id = "";
                // A blank category id becomes an empty app_id, which still gets bound as the
                // tile's extra.
                if (!TextUtils.isEmpty(categoryVO.getCategoryId())) {
                    app_id = categoryVO.getCategoryId();
                }
                if (!TextUtils.isEmpty(categoryVO.getCategoryName())) {
                    views.setTextViewText(R.id.tv_micro_app_1, categoryVO.getCategoryName());
                }
                if (!TextUtils.isEmpty(categoryVO.getCategoryIcon())) {
                    views.setImageViewBitmap(R.id.iv_micro_app_1, decodeBase64Bitmap(categoryVO.getCategoryIcon()));
                }
                // The refresh binding is set again for each filled slot; repeating it is harmless
                // because the request code and intent are the same each time.
                bindRefreshClick(context, views, appWidgetManager, appWidgetId);
                bindMicroApp1Click(context, views, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, app_id);
            }

            if (PrefsHelper.get("micro_app_obj_pref_2", null) != null) {
                CategoryVOForMicroAppWidget categoryVO = gson.fromJson(PrefsHelper.get("micro_app_obj_pref_2", null), CategoryVOForMicroAppWidget.class);
                String app_id = "";
                if (!TextUtils.isEmpty(categoryVO.getCategoryId())) {
                    app_id = categoryVO.getCategoryId();
                }
                if (!TextUtils.isEmpty(categoryVO.getCategoryName())) {
                    views.setTextViewText(R.id.tv_micro_app_2, categoryVO.getCategoryName());
                }
                if (!TextUtils.isEmpty(categoryVO.getCategoryIcon())) {
                    views.setImageViewBitmap(R.id.iv_micro_app_2, decodeBase64Bitmap(categoryVO.getCategoryIcon()));
                }
                bindRefreshClick(context, views, appWidgetManager, appWidgetId);
                bindMicroApp2Click(context, views, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, app_id);
            }

            if (PrefsHelper.get("micro_app_obj_pref_3", null) != null) {
                CategoryVOForMicroAppWidget categoryVO = gson.fromJson(PrefsHelper.get("micro_app_obj_pref_3", null), CategoryVOForMicroAppWidget.class);
                String app_id = "";
                if (!TextUtils.isEmpty(categoryVO.getCategoryId())) {
                    app_id = categoryVO.getCategoryId();
                }
                if (!TextUtils.isEmpty(categoryVO.getCategoryName())) {
                    views.setTextViewText(R.id.tv_micro_app_3, categoryVO.getCategoryName());
                }
                if (!TextUtils.isEmpty(categoryVO.getCategoryIcon())) {
                    views.setImageViewBitmap(R.id.iv_micro_app_3, decodeBase64Bitmap(categoryVO.getCategoryIcon()));
                }
                bindRefreshClick(context, views, appWidgetManager, appWidgetId);
                bindMicroApp3Click(context, views, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, app_id);
            }

        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts, which call onUpdate for updates; the block
        // below reacts only to the custom refresh action.
        super.onReceive(context, intent);
        if ("ACTION_BROADCAST_WIDGET".equals(intent.getAction())) {
            // The toast appears only when the extra says "refresh"; the same action without it
            // refreshes silently.
            if (intent.hasExtra("from") && (intent.getExtras().getString("from").equalsIgnoreCase("refresh"))) {
                Toast.makeText(context, "Refreshing, Please wait", Toast.LENGTH_SHORT).show();
            }

            ComponentName thisWidget = new ComponentName(context,
                    WidgetMicroApps.class);
            AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = widgetMgr.getAppWidgetIds(thisWidget);

            userId = AppState.getInstance().getDeviceId(context);
            authToken = DBManager.getInstance().getUserIdByDevice(userId);
            channelId = DBManager.getInstance().getChannelId(userId, context);
            // No stored login or channel, or no usable network, means no request: the widgets are
            // redrawn locally and the method returns.
            if (authToken == null || authToken.length() <= 0 || channelId == null) {
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(context, widgetMgr, appWidgetId);
                }
                return;
            }
            if (!Utils.isNetworkUsable(context)) {
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(context, widgetMgr, appWidgetId);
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
        if (authToken == null || authToken.length() <= 0 || channelId == null) {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        } else if (!Utils.isNetworkUsable(context)) {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        } else {
            fetchAndUpdateWidgets(context, appWidgetManager, appWidgetIds);
        }

        // WidgetStatusApp enqueues the same WidgetWorker under this same unique name, so with KEEP
        // whichever provider enqueues first owns the schedule.
        String constUniqueWorkName = "status_app_widget_work";
        schedulePeriodicWork(context,constUniqueWorkName);
    }


}
