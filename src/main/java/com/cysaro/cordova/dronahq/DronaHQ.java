/*
 * Serves the web pages' JavaScript calls by action name. execute records the calling web view,
 * then answers at once, hands the callback to a task, GpsLocator or ThermalPrinter, or parks it
 * until an Android result arrives. Parked callbacks live in the three location lists and in
 * pairCallback and imageCallback; onRequestPermissionResult and onActivityResult drain them, which
 * is why execute registers the plugin with setActivityResultCallback before such a result can
 * return. Because lastWebView is static, sendSyncEvent on any instance reaches the page that
 * called most recently, until that view is destroyed.
 */
package com.cysaro.cordova.dronahq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.AboutUsActivity_New;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.FavouriteAppsActivity;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;

import app.adapters.CategoryListAdapter;
import app.db.DBManager;
import app.notification.GpsLocator;
import app.tasks.CommunityRequestTask;
import app.tasks.RefreshTokenTask;

import java.util.ArrayList;

import offline.sync.OfflineSyncManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.thermalprinter.ThermalPrinter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's main Cordova plugin: community actions, the access token, location and the thermal
 * printer for the pages, the home page's categories, micro-apps and screens, and the sync events
 * sent back to them. The action names are the names the called classes use.
 */
public class DronaHQ extends CordovaPlugin {
    public static final String TAG = "DronaHQ";
    public static final int IMAGE_CODE = 116;
    public static boolean isGetLocationInProgress = false;
    /**
     * Set when a last-location call has to wait for permission, and cleared when the permission
     * result arrives.
     */
    public static boolean isGetLastLocationInProgress = false;
    /**
     * True between an ensureGpsEnabled call and sendGpsResult; onActivityResult ignores the
     * settings result unless this flag is set.
     */
    public static boolean isGPSPopupInProgress = false;
    public static boolean isPrinting = false;
    /**
     * Callers waiting for the GPS settings answer; each one is answered once and then the list is
     * cleared.
     */
    private ArrayList<CallbackContext> arrCallbackContextGPS = new ArrayList<>();
    /**
     * Callers waiting for the location permission answer, kept in two lists so that, once granted,
     * each gets the fetch it asked for.
     */
    private ArrayList<CallbackContext> arrCallbackContextLocation = new ArrayList<>();
    private ArrayList<CallbackContext> arrCallbackContextLastLocation = new ArrayList<>();
    // The web view that called this plugin last; sync events go to its page.
    private static CordovaWebView lastWebView;
    /**
     * Created by connectThermalPrinter and replaced after a scan result; the other printer actions
     * report an error until it exists.
     */
    private ThermalPrinter thermalPrinter;
    /**
     * Each field holds one waiting caller; a new call replaces the one already held.
     */
    private CallbackContext pairCallback, imageCallback;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Utils.logByLevel("e", "DronaHQ called from Javascript:", action);
        // Recorded before dispatch, so even an unknown action changes where sync events go.
        lastWebView = webView;
        Activity activity = cordova.getActivity();
        switch (action) {
            case "getHomeItems":
                callbackContext.success(homeItems());
                return true;
            case "openCategory": {
                // Opened as the grid and the app list open it.
                final CategoryVO category = Utils.findCategoryInMeta(DBManager.getInstance().getMetaData(), args.optString(0));
                if (category == null) {
                    callbackContext.error("No such category or micro-app");
                    return true;
                }
                // Opened on the UI thread through a new adapter with an empty list. Success is
                // sent right after scheduling, not after the screen opens.
                activity.runOnUiThread(() -> new CategoryListAdapter(activity, new ArrayList<>()).openCategory(category));
                callbackContext.success();
                return true;
            }
            case "openHomeScreen":
                // The screens of the grid's side menu, opened by the menu's own code.
                final String screen = args.optString(0);
                // An unknown screen name matches no case and does nothing, yet success is still
                // reported.
                activity.runOnUiThread(() -> {
                    switch (screen) {
                        case "settings":
                            GridActivity.startScreen(activity, SettingsActivity_New.class, null);
                            break;
                        case "profile":
                            GridActivity.gotoNextScreen(activity);
                            break;
                        case "about":
                            GridActivity.startScreen(activity, AboutUsActivity_New.class, null);
                            break;
                        case "favourites":
                            GridActivity.startScreen(activity, FavouriteAppsActivity.class, null);
                            break;
                        case "bookmarks":
                            GridActivity.openBookmarks(activity);
                            break;
                        case "signout":
                            GridActivity.showLogoutDialog(activity);
                            break;
                    }
                });
                callbackContext.success();
                return true;
            case "addComment":
            case "getAllUserBookmarks":
            case "getMyBookmark":
            case "setBookmark":
            case "setLike":
                // CommunityRequestTask receives the action name and the callback and answers the
                // page itself.
                new CommunityRequestTask(action, args, activity, callbackContext).execute();
                return true;
            case "refreshToken":
                new RefreshTokenTask(activity, callbackContext, true, false).execute();
                return true;
            case "offlineSync": {
                // The page's request, kept with the micro-app's id; OfflineSyncManager sends it now
                // when online, else when the micro-app opens online again. Its id answers.
                JSONObject request = args.getJSONObject(0);
                OfflineSyncVO vo = new OfflineSyncVO();
                // A request without url throws JSONException out of execute before anything is
                // stored.
                vo.setRemoteUrl(request.getString("url"));
                vo.setRequestMethod(request.optString("method"));
                vo.setRequestData(request.optString("data"));
                vo.setRequestHeaders(request.optString("header"));
                vo.setUploadImagePath(request.optString("upload_image_path"));
                vo.setRequestTimeout(request.optLong("timeout"));
                vo.setGroupId(request.optString("group_id"));
                vo.setOrderIndex(request.optInt("order_index"));
                vo.setTimeToLive(request.optLong("ttl"));
                // The micro-app id is the category ActionButtonWebview opened last, not a value
                // sent by the page.
                vo.setMicroAppId(ActionButtonWebview.lastOpenedCategoryId);
                vo.setEnvironmentType(Utils.savedDeviceId);
                vo.setRequestTime(System.currentTimeMillis());
                // The row is inserted before onMicroAppUpdated runs, so the manager can find it,
                // and the page receives the insert result as request_id before any sending
                // happens.
                callbackContext.success(new JSONObject().put("request_id", DBManager.getInstance().insertOfflineSync(vo)));
                OfflineSyncManager.getInstance().onMicroAppUpdated(activity, vo.getMicroAppId());
                return true;
            }
            case "reportGpsStatus":
                GpsLocator.reportGpsStatus(activity, callbackContext);
                return true;
            case "ensureGpsEnabled":
                // The answer, from GpsLocator or from the settings popup, goes to every caller waiting.
                arrCallbackContextGPS.add(callbackContext);
                isGPSPopupInProgress = true;
                // Registered so that the popup's result reaches onActivityResult.
                cordova.setActivityResultCallback(this);
                new GpsLocator(activity).ensureGpsEnabled(this::sendGpsResult);
                return true;
            case "fetchLocation":
            case "fetchLastLocation": {
                GpsLocator locator = new GpsLocator(activity, callbackContext);
                if (!locator.hasLocationPermission()) {
                    // Computed before this caller is added, so it is true only when an earlier
                    // call of either kind is already waiting. For example, a first fetchLocation
                    // without permission finds both lists empty and goes on to the fetch; a
                    // fetchLastLocation that arrives before the answer finds one waiting, is
                    // queued and returns, and both are answered in onRequestPermissionResult.
                    boolean waiting = !arrCallbackContextLocation.isEmpty() || !arrCallbackContextLastLocation.isEmpty();
                    if (action.equals("fetchLocation")) {
                        arrCallbackContextLocation.add(callbackContext);
                    } else {
                        isGetLastLocationInProgress = true;
                        arrCallbackContextLastLocation.add(callbackContext);
                    }
                    // The permission request already waiting answers this caller too.
                    if (waiting) {
                        return true;
                    }
                    // After registering, control falls through to the same fetch call that the
                    // permitted path uses.
                    cordova.setActivityResultCallback(this);
                }
                if (action.equals("fetchLocation")) {
                    locator.fetchLocation();
                } else {
                    locator.fetchLastLocation();
                }
                return true;
            }
            case "connectThermalPrinter":
                // Each connect call replaces any printer object already held.
                thermalPrinter = new ThermalPrinter(activity, callbackContext);
                return true;
            case "scanAndPair":
            case "printWithThermalPrinter":
            case "unPairThermalPrinter":
                if (thermalPrinter == null) {
                    callbackContext.error("Call connectThermalPrinter first");
                } else if (action.equals("scanAndPair")) {
                    pairCallback = callbackContext;
                    // Registered so the scan's result comes back to the pairing branch of
                    // onActivityResult.
                    cordova.setActivityResultCallback(this);
                    thermalPrinter.scanAndPair(activity);
                } else if (action.equals("printWithThermalPrinter")) {
                    thermalPrinter.printWithThermalPrinter(activity, args.getJSONArray(0), callbackContext);
                } else {
                    thermalPrinter.unPairThermalPrinter(callbackContext);
                }
                return true;
            case "processOnActivityResultForImage":
                imageCallback = callbackContext;
                // The pick result is handled in onActivityResult under IMAGE_CODE, which answers
                // imageCallback.
                cordova.startActivityForResult(this, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE_CODE);
                return true;
        }
        // Returning false tells Cordova that the action is unknown.
        return false;
    }

    /**
     * The signed-in user's categories and micro-apps that the grid shows (those not hidden, in
     * display order) and whether bookmarks are offered (the side menu's rule).
     */
    private JSONObject homeItems() throws JSONException {
        // Categories come first, then micro-apps, each kept only when its hidden flag is 0;
        // sortCategories then orders the combined list, so both kinds mix in one display order.
        MetaVO meta = DBManager.getInstance().getMetaData();
        ArrayList<CategoryVO> shown = new ArrayList<>();
        for (CategoryVO category : meta.getCategoryarray()) {
            if (category.getIsHidden() == 0) {
                shown.add(category);
            }
        }
        for (CategoryVO app : meta.getActionarray()) {
            if (app.getIsHidden() == 0) {
                shown.add(app);
            }
        }
        JSONArray items = new JSONArray();
        for (CategoryVO category : Utils.sortCategories(shown)) {
            // Names have their unicode escapes decoded before they are sent to the page.
            items.put(new JSONObject().put("id", category.getCategoryId()).put("name", Utils.decodeUnicodeEscapes(category.getName()))
                    .put("type", category.getType()).put("description", category.getDescription()));
        }
        return new JSONObject().put("items", items).put("allowSocial", meta.getApplicationVO().isAllowSocial());
    }

    /**
     * Tells every caller waiting on the GPS settings popup whether GPS is on now.
     */
    private void sendGpsResult(boolean isGPSEnable) {
        // Cleared before answering, so a later settings result is ignored by onActivityResult.
        isGPSPopupInProgress = false;
        for (CallbackContext callback : arrCallbackContextGPS) {
            if (isGPSEnable) {
                callback.success("GPS is enabled");
            } else {
                // Error code 2 means GPS is off; code 1, used for a denied permission, comes from
                // the same locationError helper.
                callback.error(locationError(2, "GPS is disabled"));
            }
        }
        arrCallbackContextGPS.clear();
    }

    /**
     * Builds the {error_code, error_message} object used for each location failure in this class.
     */
    private JSONObject locationError(int code, String message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("error_code", code);
            obj.put("error_message", message);
        } catch (JSONException e) {
            Utils.logException(e, "locationError", TAG);
        }
        return obj;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are left alone.
        if (requestCode != GpsLocator.permissionRequestCode) {
            return;
        }
        isGetLocationInProgress = false;
        // Counts as granted only when at least one result is present and every result is
        // PERMISSION_GRANTED; an empty array, as a cancelled request gives, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        for (CallbackContext callback : arrCallbackContextLocation) {
            if (granted) {
                // After a grant, each waiting caller gets its own GpsLocator and fetch.
                new GpsLocator(cordova.getActivity(), callback).fetchLocation();
            } else {
                callback.error(locationError(1, "Location permission denied"));
            }
        }
        // Both lists are cleared after answering, so the next call finds nothing waiting and makes
        // a new request.
        arrCallbackContextLocation.clear();
        isGetLastLocationInProgress = false;
        for (CallbackContext callback : arrCallbackContextLastLocation) {
            if (granted) {
                new GpsLocator(cordova.getActivity(), callback).fetchLastLocation();
            } else {
                callback.error(locationError(1, "Location permission denied"));
            }
        }
        arrCallbackContextLastLocation.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_OK counts as GPS on, and any other result as GPS off; a result with this request
        // code is handled only while a popup is pending.
        if (requestCode == 1001 && isGPSPopupInProgress) {
            // The answer to the GPS settings popup that GpsLocator opened.
            sendGpsResult(resultCode == Activity.RESULT_OK);
        } else if (requestCode == 115 && pairCallback != null) {
            // Back from the printer scan: a new printer object reports the pairing.
            thermalPrinter = new ThermalPrinter(cordova.getActivity(), pairCallback);
            // Cleared so that later results with this code are ignored.
            pairCallback = null;
        } else if (requestCode == IMAGE_CODE && imageCallback != null) {
            // A cancelled pick or a missing intent answers the caller with an error.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                ThermalPrinter.Companion.processOnActivityResultForImage(cordova.getActivity(), intent, imageCallback);
            } else {
                imageCallback.error("No image selected");
            }
            imageCallback = null;
        }
    }

    /**
     * Fires "dronahq.sync.<type><status>" (for example dronahq.sync.uploadcomplete) with data in
     * the page that used the plugin last. Any instance can send it, so callers outside the web view
     * just make one.
     */
    public void sendSyncEvent(String type, String status, String data) {
        // Copied into a local so that the posted runnable keeps its view even if onDestroy clears
        // the field; when no page has called yet, the event is dropped.
        final CordovaWebView view = lastWebView;
        if (view != null) {
            view.getView().post(() -> ActionButtonWebview.sendEventToWebview("dronahq.sync." + type + status, data, view));
        }
    }

    @Override
    public void onDestroy() {
        // Cleared only when this instance's view is the one recorded, so destroying another plugin
        // instance does not drop a different page as the target.
        if (lastWebView == webView) {
            lastWebView = null;
        }
    }
}
