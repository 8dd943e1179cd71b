/*
 * Cordova plugin that answers JavaScript calls about a catalogue of micro apps: it reads app
 * details, lists and submits feedback, rates and favourites an app, pins home-screen shortcuts,
 * and files bug reports. execute stores the host activity and callback in fields and then switches
 * on the action name. Most actions build a JSON request body with a private helper and hand it,
 * together with the callback, to a CallWSRequest. getAppDetails records the chosen category in
 * BannerFragment, and the feedback, rating and favourite actions read that category back from
 * there. Failures inside the helpers are reported to JavaScript as the string "0" through
 * handleException.
 */
package com.cysaro.cordova.dronahq;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.BugReportWebviewActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CatalogueData;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.constants.AppConstants;
import app.notification.AppState;
import app.notification.FileUtils;
import app.db.DBManager;
import app.ui.fragments.BannerFragment;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import dhq__.network.CallWSRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DronaHQApp extends CordovaPlugin {
    public static final String TAG = "DronaHQApp";
    /**
     * Callback of the most recent execute call. The request-building helpers report their failures
     * through this field, so it always refers to whichever action is currently running.
     */
    private CallbackContext _callbackContext;
    /**
     * Host activity, refreshed on every execute. It serves as the Context for Glide, toasts,
     * shortcuts, broadcasts and requests, and is checked with instanceof to tell which screen is
     * in front.
     */
    private Context context;

    /**
     * Pins a home-screen shortcut that reopens the splash activity with the category id as an
     * extra. The icon is loaded through Glide as a 100x100 bitmap and the call waits for it, so
     * this method blocks the calling thread until the load finishes or fails. If the load fails,
     * thumb stays null and only a toast is shown. On Android O and later the pin request goes
     * through ShortcutManager; on older versions the legacy launcher install broadcast is sent
     * instead.
     */
    private void addIconToHomescreen(CategoryVO vo) {
        Bitmap thumb = null;
        try {
            GenericRequestBuilder requestBuilder = Glide.with(this.context).load(vo.getImageUrl()).asBitmap();
            requestBuilder.placeholder(R.drawable.notification_icon);
            // into(width, height) returns a future, and get() waits for the decoded bitmap. A
            // failed load surfaces as ExecutionException, which is caught here and leaves thumb
            // null.
            thumb = (Bitmap) requestBuilder.into(100, 100).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // The dialog is shown before the icon check, so it appears even when no shortcut ends up
        // being created.
        Utils.showHomePackageDialog(this.context);
        if (thumb != null) {
            String homeScreenName = vo.getName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // getSystemService(Class) can return null, which is why the result is
                    // null-checked before use.
                    shortcutManager = this.context.getSystemService(ShortcutManager.class);
                }
                // When the launcher cannot pin shortcuts, nothing is pinned and no message is
                // shown.
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    Icon icon = Icon.createWithBitmap(thumb);
                    Intent shortcutIntent = new Intent(context, SplashScreenActivityNew.class);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The action string and the two extras match the legacy branch below, so both
                    // kinds of shortcut start the splash activity with identical data.
                    shortcutIntent.setAction("shortcut_open_microapp");
                    shortcutIntent.putExtra("shortcut_app_id", vo.getCategoryId());
                    shortcutIntent.putExtra("shortcut_click", true);
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(this.context, vo.getCategoryId() + "icon").setIcon(icon).setIntent(shortcutIntent).setShortLabel(homeScreenName).build();
                    Intent pinnedShortcutCallbackIntent =
                            shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                    // FLAG_IMMUTABLE stops the receiving side from altering the wrapped intent.
                    // Request code 0 is used on every call.
                    PendingIntent successCallback = PendingIntent.getBroadcast(this.context, /* request code */ 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
                    shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
                }
            } else {
                // Older launchers install shortcuts through a broadcast
                Intent shortcutIntent = new Intent(this.context, SplashScreenActivityNew.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.setAction("shortcut_open_microapp");
                shortcutIntent.putExtra("shortcut_app_id", vo.getCategoryId());
                shortcutIntent.putExtra("shortcut_click", true);
                // The legacy install broadcast carries the launch intent, the label and the icon
                // as extras on an otherwise empty intent.
                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, homeScreenName);
                if (thumb != null) {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, thumb);
                } else {
                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this.context, R.drawable.appicon);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                }
                // Launchers that listen for this action create the shortcut themselves. No result
                // comes back to the app, which is why execute shows its own toast below Android O.
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                this.context.sendBroadcast(addIntent);
            }
        } else {
            // Reached only when the Glide load produced no bitmap; the message attributes that to
            // being offline.
            Toast.makeText(this.context, "Unable to add shortcut in offline mode", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds a CategoryVO by id. It first searches the action and category children of every entry
     * whose id equals directoryId, then falls back to the top-level list. For example, with iconId
     * "7" and directoryId "3", the children of entry "3" are searched for "7" before the top level
     * is. iconId must not be null, because equals is called on it. When nothing matches, a new
     * empty CategoryVO is returned instead of null.
     */
    private CategoryVO getAppCatVo(ArrayList<CategoryVO> arrayList, String iconId, String directoryId) {
        if (directoryId != null && !directoryId.isEmpty()) {
            ArrayList<CategoryVO> innerActionArray = new ArrayList<>();
            // If several entries share directoryId, the children of all of them are merged in list
            // order, actions before categories for each entry.
            for (int i = 0; i < arrayList.size(); i++) {
                if (directoryId.equals(arrayList.get(i).getCategoryId())) {
                    innerActionArray.addAll(arrayList.get(i).getActionarray());
                    innerActionArray.addAll(arrayList.get(i).getCategoryarray());
                }
            }
            // The first match wins, so a child found here shadows a top-level entry with the same
            // id.
            for (int i = 0; i < innerActionArray.size(); i++) {
                if (iconId.equals(innerActionArray.get(i).getCategoryId())) {
                    return innerActionArray.get(i);
                }
            }
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (iconId.equals(arrayList.get(i).getCategoryId())) {
                return arrayList.get(i);
            }
        }
        return new CategoryVO();
    }

    /**
     * Looks up the category by id in the app meta, makes it the current selection, and flattens
     * its details into the JSON object the web page shows.
     */
    private JSONObject getAppDetails(String id, String directoryId) {
        // Saves the id so that a later getAppDetails call with an empty id can fall back to it in
        // execute.
        CatalogueData.getInstance().setId(id);
        CategoryVO selectedCategory = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), id);
        // Stored before the JSON is built; the feedback, rating and favourite actions in execute
        // read this selection back.
        BannerFragment.setSelectedCategory(selectedCategory);

        JSONObject object = new JSONObject();
        try {
            // build the app details response
            object.put("app_name", selectedCategory.getName());
            object.put("app_image_url", selectedCategory.getImageUrl());
            object.put("app_description", selectedCategory.getPlugin_description());
            object.put("whats_new", selectedCategory.getWhats_new());
            object.put("new_version", selectedCategory.getZipVersionCode());
            object.put("package_size", selectedCategory.getZipSize());
            object.put("release_date", selectedCategory.getCat_modify_date());
            // Webview and nativeview entries report their own zip version as current. Otherwise
            // the first non-null of the prod, beta and dev details is used; if none exists, the
            // category's own fields are used. In each set, current_version is the old zip version
            // when isDownloadZip is true and the old version is non-empty; otherwise it is the zip
            // version. Example: prod with downloadZip true, old "1.2" and zip "1.3" gives current
            // "1.2" and new "1.3".
            if (selectedCategory.getDescription().equalsIgnoreCase("webview") || selectedCategory.getDescription().equalsIgnoreCase("nativeview")) {
                object.put("current_version", selectedCategory.getZipVersionCode());
            } else if (selectedCategory.getProdDetailsVO() != null) {
                if (selectedCategory.getProdDetailsVO().isDownloadZip()) {
                    if (selectedCategory.getProdDetailsVO().getOldZipVersionCode() != null && !selectedCategory.getProdDetailsVO().getOldZipVersionCode().isEmpty()) {
                        object.put("current_version", selectedCategory.getProdDetailsVO().getOldZipVersionCode());
                    } else {
                        object.put("current_version", selectedCategory.getProdDetailsVO().getZipVersionCode());
                    }
                } else {
                    object.put("current_version", selectedCategory.getProdDetailsVO().getZipVersionCode());
                }
                // JSONObject.put replaces existing keys, so these environment-specific values
                // overwrite the top-level new_version, package_size and release_date written
                // above.
                object.put("new_version", selectedCategory.getProdDetailsVO().getZipVersionCode());
                object.put("package_size", selectedCategory.getProdDetailsVO().getZipSize());
                object.put("release_date", selectedCategory.getProdDetailsVO().getCat_modify_date());
            } else if (selectedCategory.getBetaDetailsVO() != null) {
                if (selectedCategory.getBetaDetailsVO().isDownloadZip()) {
                    if (selectedCategory.getBetaDetailsVO().getOldZipVersionCode() != null && !selectedCategory.getBetaDetailsVO().getOldZipVersionCode().isEmpty()) {
                        object.put("current_version", selectedCategory.getBetaDetailsVO().getOldZipVersionCode());
                    } else {
                        object.put("current_version", selectedCategory.getBetaDetailsVO().getZipVersionCode());
                    }
                } else {
                    object.put("current_version", selectedCategory.getBetaDetailsVO().getZipVersionCode());
                }
                object.put("new_version", selectedCategory.getBetaDetailsVO().getZipVersionCode());
                object.put("package_size", selectedCategory.getBetaDetailsVO().getZipSize());
                object.put("release_date", selectedCategory.getBetaDetailsVO().getCat_modify_date());
            } else if (selectedCategory.getDevDetailsVO() != null) {
                if (selectedCategory.getDevDetailsVO().isDownloadZip()) {
                    if (selectedCategory.getDevDetailsVO().getOldZipVersionCode() != null && !selectedCategory.getDevDetailsVO().getOldZipVersionCode().isEmpty()) {
                        object.put("current_version", selectedCategory.getDevDetailsVO().getOldZipVersionCode());
                    } else {
                        object.put("current_version", selectedCategory.getDevDetailsVO().getZipVersionCode());
                    }
                } else {
                    object.put("current_version", selectedCategory.getDevDetailsVO().getZipVersionCode());
                }
                object.put("new_version", selectedCategory.getDevDetailsVO().getZipVersionCode());
                object.put("package_size", selectedCategory.getDevDetailsVO().getZipSize());
                object.put("release_date", selectedCategory.getDevDetailsVO().getCat_modify_date());
            } else {
                // With no environment details, only current_version is decided here; new_version,
                // package_size and release_date keep the top-level values.
                if (selectedCategory.isDownloadZip()) {
                    if (selectedCategory.getOldZipVersionCode() != null && !selectedCategory.getOldZipVersionCode().isEmpty()) {
                        object.put("current_version", selectedCategory.getOldZipVersionCode());
                    } else {
                        object.put("current_version", selectedCategory.getZipVersionCode());
                    }
                } else {
                    object.put("current_version", selectedCategory.getZipVersionCode());
                }
            }
            // These fields are written for every branch, after the version choice.
            object.put("support_phone", selectedCategory.getSupportPhone());
            object.put("support_email", selectedCategory.getSupportEmail());
            object.put("average_rating", selectedCategory.getAverageRating());
            object.put("total_rating", selectedCategory.getTotalRating());
            object.put("my_rating", selectedCategory.getMyRating());
            object.put("is_fav", selectedCategory.getMyFavorite());
        } catch (Exception e) {
            handleException(e, "getAppDetails", _callbackContext);
        }
        return object;
    }

    /**
     * Builds the request {"type":"getAppFeedback","data":{...}} for the given category. The uid is
     * resolved from the device id through DBManager. On failure the error goes through
     * handleException, and the text of whatever was added so far is returned, which may be "{}".
     */
    private String getAppFeedbackRequestJson(final Context _context, CategoryVO aAppCatVo, int mfbid, int count) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String android_id = AppState.getInstance().getDeviceId(_context);
            String uid = DBManager.getInstance().getUserIdByDevice(android_id);
            data.put("uid", uid);
            data.put("icon_id", aAppCatVo.getCategoryId());
            // Type names are compared case-insensitively: "action_button" becomes "a" and
            // "category" becomes "c". Any other type is passed through unchanged. When the type is
            // null, icon_type is left out.
            if (aAppCatVo.getType() != null) {
                if (aAppCatVo.getType().equalsIgnoreCase("action_button")) {
                    data.put("icon_type", "a");
                } else if (aAppCatVo.getType().equalsIgnoreCase("category")) {
                    data.put("icon_type", "c");
                } else {
                    data.put("icon_type", aAppCatVo.getType());
                }
            }
            // Both paging values come straight from the first two JavaScript arguments.
            data.put("max_feedback_id", mfbid);
            data.put("max_result_count", count);
            object.put("type", "getAppFeedback");
            object.put("data", data);
            Utils.logByLevel("e", "Json Onject", object.toString());
        } catch (Exception e) {
            handleException(e, "getAppFeedbackRequestJson", _callbackContext);
        }
        return object.toString();
    }

    /**
     * Builds the ratePluginApp request. Unlike the other builders, it sends uid and icon_id as
     * numbers, so a non-numeric value throws NumberFormatException, which handleException then
     * reports.
     */
    private String getRatePluginAppRequestJson(final Context _context, CategoryVO aAppCatVo, int rate) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String android_id = AppState.getInstance().getDeviceId(_context);
            String uid = DBManager.getInstance().getUserIdByDevice(android_id);
            data.put("uid", Integer.parseInt(uid));
            data.put("icon_id", Integer.parseInt(aAppCatVo.getCategoryId()));
            if (aAppCatVo.getType() != null) {
                if (aAppCatVo.getType().equalsIgnoreCase("action_button")) {
                    data.put("icon_type", "a");
                } else if (aAppCatVo.getType().equalsIgnoreCase("category")) {
                    data.put("icon_type", "c");
                } else {
                    data.put("icon_type", aAppCatVo.getType());
                }
            }
            // The version sent is the category's own zip version, not one of the environment
            // versions that getAppDetails may show.
            data.put("app_version", aAppCatVo.getZipVersionCode());
            // The rating goes out as a string; for example, 4 becomes "4".
            data.put("rating", String.valueOf(rate));
            object.put("type", "ratePluginApp");
            object.put("data", data);
            Utils.logByLevel("e", "Json Onject", object.toString());
        } catch (Exception e) {
            handleException(e, "getRatePluginAppRequestJson", _callbackContext);
        }
        return object.toString();
    }

    /**
     * Builds the setAppFeedback request, carrying the feedback text and feedback id given by
     * JavaScript along with the usual uid, icon and version fields.
     */
    private String getSetAppFeedbackRequestJson(final Context _context, CategoryVO aAppCatVo, String ftxt, int fid) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String android_id = AppState.getInstance().getDeviceId(_context);
            String uid = DBManager.getInstance().getUserIdByDevice(android_id);
            data.put("uid", uid);
            data.put("icon_id", aAppCatVo.getCategoryId());
            if (aAppCatVo.getType() != null) {
                if (aAppCatVo.getType().equalsIgnoreCase("action_button")) {
                    data.put("icon_type", "a");
                } else if (aAppCatVo.getType().equalsIgnoreCase("category")) {
                    data.put("icon_type", "c");
                } else {
                    data.put("icon_type", aAppCatVo.getType());
                }
            }
            data.put("app_version", aAppCatVo.getZipVersionCode());
            data.put("feedback_text", ftxt);
            data.put("feedback_id", fid);
            object.put("type", "setAppFeedback");
            object.put("data", data);
            Utils.logByLevel("e", "Json Onject", object.toString());
        } catch (Exception e) {
            handleException(e, "getSetAppFeedbackRequestJson", _callbackContext);
        }
        return object.toString();
    }

    /**
     * Builds the setFavIcon request. Status 1 places the icon in add_icons and status 0 places it
     * in remove_icons. Any other status sends both arrays empty. Both arrays are always present in
     * the data object.
     */
    private String getSetFavoriteRequestJson(final Context _context, CategoryVO aAppCatVo, int status) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String android_id = AppState.getInstance().getDeviceId(_context);
            String uid = DBManager.getInstance().getUserIdByDevice(android_id);
            data.put("uid", uid);
            JSONArray array_add = new JSONArray();
            JSONArray array_remove = new JSONArray();
            JSONObject object_temp = new JSONObject();
            // Entries in the icon arrays use the keys id and type rather than icon_id and
            // icon_type.
            object_temp.put("id", aAppCatVo.getCategoryId());
            if (aAppCatVo.getType() != null) {
                if (aAppCatVo.getType().equalsIgnoreCase("action_button")) {
                    object_temp.put("type", "a");
                } else if (aAppCatVo.getType().equalsIgnoreCase("category")) {
                    object_temp.put("type", "c");
                } else {
                    object_temp.put("type", aAppCatVo.getType());
                }
            }
            if (status == 1) {
                array_add.put(object_temp);
            } else if (status == 0) {
                array_remove.put(object_temp);
            }
            data.put("add_icons", array_add);
            data.put("remove_icons", array_remove);
            object.put("type", "setFavIcon");
            object.put("data", data);
            Utils.logByLevel("e", "Json Onject", object.toString());
        } catch (Exception e) {
            handleException(e, "getSetFavoriteRequestJson", _callbackContext);
        }
        return object.toString();
    }

    /**
     * Sends "0" as the error result and then logs the exception. The callback must not be null. A
     * Cordova callback takes only one final result, so whichever of error or success is sent first
     * is what JavaScript receives.
     */
    private void handleException(Exception e, String functionName, CallbackContext callbackContext) {
        callbackContext.error("0");
        Utils.logException(e, functionName, TAG + "-Cordova");
    }

    /**
     * Entry point for every JavaScript call to this plugin. Each case either answers the callback
     * directly or passes it to CallWSRequest together with the action name.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Utils.logByLevel("e", TAG + ":", action);
        // Refreshed on every call, because the helpers and the shortcut code read the activity
        // from this field rather than from a parameter.
        this.context = this.cordova.getActivity();
        _callbackContext = callbackContext;
        switch (action) {
            case "getAppDetails":
                try {
                    // optString returns "" for a missing index. An empty id therefore falls back
                    // to the id and folder saved in CatalogueData, so calling with no arguments
                    // repeats the previous lookup.
                    String id = args.optString(0);
                    String directoryId = args.optString(1);
                    if (id.isEmpty()) {
                        id = CatalogueData.getInstance().getId();
                        directoryId = CatalogueData.getInstance().getFolderId();
                    }
                    JSONObject object = getAppDetails(id, directoryId);
                    callbackContext.success(object);
                } catch (Exception e) {
                    handleException(e, "getAppDetails", callbackContext);
                }
                break;
            case "getAppFeedbackList":
                try {
                    // getInt throws JSONException when an argument is missing or not numeric; the
                    // catch below then answers "0".
                    int mfbid = args.getInt(0);
                    int count = args.getInt(1);
                    // This is the category stored by getAppDetails.
                    CategoryVO selectedCategory = BannerFragment.getSelectedCategory();
                    String jsonObject = getAppFeedbackRequestJson(this.context, selectedCategory, mfbid, count);
                    CallWSRequest aCallWSRequest = new CallWSRequest(this.context, callbackContext, selectedCategory, "getAppFeedbackList");
                    // The callback is not answered in this case; it was passed to CallWSRequest
                    // above.
                    aCallWSRequest.sendRequest(jsonObject, "https://api.example/interface/v3/AppCatalogue.aspx", "POST");
                } catch (Exception e) {
                    handleException(e, "getAppFeedbackList", callbackContext);
                }
                break;
            case "setAppFeedback":
                try {
                    String ftxt = args.getString(0);
                    int fid = args.getInt(1);
                    CategoryVO selectedCategory = BannerFragment.getSelectedCategory();
                    String jsonObject = getSetAppFeedbackRequestJson(this.context, selectedCategory, ftxt, fid);
                    CallWSRequest aCallWSRequest = new CallWSRequest(this.context, callbackContext, selectedCategory, "setAppFeedback");
                    aCallWSRequest.sendRequest(jsonObject, "https://api.example/interface/v3/AppCatalogue.aspx", "POST");
                } catch (Exception e) {
                    handleException(e, "setAppFeedback", callbackContext);
                }
                break;
            case "setAppRating":
                try {
                    int rate = args.getInt(0);
                    CategoryVO selectedCategory = BannerFragment.getSelectedCategory();
                    String jsonObject = getRatePluginAppRequestJson(this.context, selectedCategory, rate);
                    // The cached category's my_rating is updated before the request is sent.
                    selectedCategory.setMyRating(rate);
                    CallWSRequest aCallWSRequest = new CallWSRequest(this.context, callbackContext, selectedCategory, "setAppRating");
                    aCallWSRequest.sendRequest(jsonObject, "https://api.example/interface/v3/AppCatalogue.aspx", "POST");
                } catch (Exception e) {
                    handleException(e, "setAppRating", callbackContext);
                }
                break;
            case "setAppAsFav":
                try {
                    int status = args.getInt(0);
                    CategoryVO selectedCategory = BannerFragment.getSelectedCategory();
                    String jsonObject = getSetFavoriteRequestJson(this.context, selectedCategory, status);
                    // The cached favourite status is updated before the request is sent, in the
                    // same way as the rating.
                    selectedCategory.setMyFavorite(status);
                    CallWSRequest aCallWSRequest = new CallWSRequest(this.context, callbackContext, selectedCategory, "setAppAsFav");
                    aCallWSRequest.sendRequest(jsonObject, "https://api.example/interface/v3/AppCatalogue.aspx", "POST");
                } catch (Exception e) {
                    handleException(e, "setAppAsFav", callbackContext);
                }
                break;
            case "getEnvironmentDetails":
                // Answers with a fixed base address string without making any request.
                String responseString = "https://api.example/interface/v3/";
                callbackContext.success(responseString);
                break;
            case "addShortcutToHomeScreen":
                // This case has no try block, so a missing argument throws JSONException out of
                // execute, as the method signature allows.
                String caType = args.getString(0);
                CategoryVO vo = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), caType);
                // A category with a null or empty id is answered with the error "0", and no
                // shortcut is attempted.
                if (vo != null && vo.getCategoryId() != null && !vo.getCategoryId().isEmpty()) {
                    addIconToHomescreen(vo);
                    // Success is sent as soon as the pin request is made, before any user
                    // confirmation.
                    callbackContext.success();
                    // Below Android O the install broadcast gives no result, so a toast confirms
                    // the action here instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        String iconText = "Shortcut to " + vo.getName() + " added on Home screen.";
                        Toast.makeText(this.context, iconText, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    callbackContext.error("0");
                }
                break;
            // The braces scope this case's locals. The first four arguments are required and the
            // rest default to "". The payload gains device and app details. When the screenshot
            // decodes and is written to a file, it is uploaded with the payload; otherwise uid and
            // channel_id are added and the JSON alone is posted.
            case "submitBugFeedbackData": {
                String responseToBugReportPage = "";
                String bugType = args.getString(0);
                String bugTitle = args.getString(1);
                String bugDescription = args.getString(2);
                String bugScreenshot = args.getString(3);
                String pSource_type = args.optString(4);
                String pIcon_id = args.optString(5);
                String pPlugin_evn = args.optString(6);
                String pPlugin_version = args.optString(7);
                JSONObject payload = new JSONObject();
                payload.put("type", bugType);
                payload.put("title", bugTitle);
                payload.put("description", bugDescription);
                String android_id = AppState.getInstance().getDeviceId(this.context);
                String uid = DBManager.getInstance().getUserIdByDevice(android_id);
                // Free memory is the sum of available internal and external storage in megabytes;
                // for example, 1200 and 3000 give "4200".
                String mem = String.valueOf(Utils.bytesToMegabytes(Utils.getAvailableInternalMemory()) + Utils.bytesToMegabytes(Utils.getAvailableExternalMemory()));
                payload.put("device_model", Utils.getDeviceModel());
                payload.put("device_name", android.os.Build.DEVICE);
                payload.put("device_id", android_id);
                payload.put("device_type", "Android");
                payload.put("app_name", this.context.getResources().getString(R.string.app_name));
                payload.put("app_version", this.context.getResources().getString(R.string.version_name));
                payload.put("os_version", Utils.getAndroidVersion());
                payload.put("model", Utils.getDeviceModel() + " " + android.os.Build.MANUFACTURER);
                payload.put("free_memory", mem);
                // Reports the size of the dhq folder under the app base path, converted to
                // megabytes.
                payload.put("used_by_app", Utils.bytesToMegabytes(Utils.getFolderSize(new File(AppConstants.basePath + "/dhq"))));
                // The boolean is sent as 1 or 0.
                payload.put("is_rooted", Utils.isDeviceRooted(this.context) ? 1 : 0);
                payload.put("image_file_ext", "png");
                payload.put("source_type", pSource_type);
                payload.put("icon_id", pIcon_id);
                payload.put("plugin_evn", pPlugin_evn);
                payload.put("plugin_version", pPlugin_version);
                File screenshot = null;
                // A screenshot is attempted only for a non-empty string.
                if (bugScreenshot != null && bugScreenshot.length() > 0) {
                    byte[] b = null;
                    try {
                        // strip the PNG data URI prefix before decoding
                        if (bugScreenshot.startsWith("data:image/png;base64,") && bugScreenshot.length() > 22) {
                            bugScreenshot = bugScreenshot.substring(22);
                            b = Base64.decode(bugScreenshot, Base64.DEFAULT);
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "submitBugFeedbackData", TAG);
                    }
                    // The file name is fixed in the cache directory, so each report overwrites the
                    // previous file.
                    screenshot = new File(this.context.getCacheDir(), "screenshot");
                    String imagePath = screenshot.getAbsolutePath();
                    // If nothing was decoded or the write failed, the screenshot is dropped and
                    // the JSON-only path below is taken.
                    if (b == null || !FileUtils.writeFileBytes(imagePath, b, true)) {
                        screenshot = null;
                    }
                }
                if (screenshot != null) {
                    // The upload runs inline, and its response string is passed straight to the
                    // callback. uid and channel_id are added only in the other branch.
                    responseToBugReportPage = Utils.uploadFile("https://api.example/interface/v3/logbugfeedback.aspx", this.context, screenshot, "png", "image", payload);
                    callbackContext.success(responseToBugReportPage);
                    // The temporary file is removed once the upload has returned.
                    screenshot.delete();
                } else {
                    payload.put("uid", uid);
                    String channel_id = DBManager.getInstance().getChannelId(android_id, this.context);
                    payload.put("channel_id", channel_id);
                    responseToBugReportPage = payload.toString();
                    // An empty CategoryVO is passed because a bug report is not tied to a
                    // catalogue entry.
                    CallWSRequest aCallWSRequest = new CallWSRequest(this.context, callbackContext, new CategoryVO(), action);
                    aCallWSRequest.sendRequest(responseToBugReportPage, "https://api.example/interface/v3/logbugfeedback.aspx", "POST");
                }
                break;
            }
            case "openBugFeedbackScreen":
                try {
                    // The defaults (icon "0", empty version, source "c") apply unless the front
                    // activity is a pause activity with a current category. In that case the
                    // source becomes "p" and that category's id and version are used.
                    CategoryVO selectedBannerFromWebViewOrNativeView = null;
                    String iconId = "0";
                    String version = "";
                    String source_type = "c";
                    if (this.context instanceof AbstractAppPauseActivity) {
                        selectedBannerFromWebViewOrNativeView = Utils.getCurrentCategory((AbstractAppPauseActivity) this.context);
                        if (selectedBannerFromWebViewOrNativeView != null) {
                            iconId = selectedBannerFromWebViewOrNativeView.getCategoryId();
                            version = selectedBannerFromWebViewOrNativeView.getZipVersionCode();
                            source_type = "p";
                        }
                    }
                    String pType = args.getString(0);
                    String pTitle = args.getString(1);
                    String pDescription = args.getString(2);
                    // The report screen is always opened with an empty screenshot string.
                    String screenshot = "";
                    // The environment passed to the report screen is always "prod".
                    BugReportWebviewActivity.startReport(this.context, pType, pTitle, pDescription, screenshot, source_type, iconId, "prod", version);
                    callbackContext.success();
                } catch (Exception e) {
                    // Unlike the other cases, a failure here is only logged, and no error is sent
                    // to the callback.
                    Utils.logException(e, "execute", TAG);
                }
                break;
            case "getBugFeedbackScreenDetails":
                String response = "";
                // Only the bug-report screen can supply this JSON; from any other activity the
                // answer is an empty string.
                if (this.context instanceof BugReportWebviewActivity) {
                    response = ((BugReportWebviewActivity) this.context).getBugReportJson();
                }
                callbackContext.success(response);
                break;
            default:
                // Returning false makes Cordova report the action as invalid to JavaScript.
                return false;
        }
        return true;
    }
}
