package app.category;
import android.content.Context;
import android.preference.PreferenceManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;

import app.notification.AppState;
import app.data.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryManager extends Observable {

    public boolean categoriesChanged;
    public boolean contentChanged = false;
    public boolean categoriesChanged2;
    public Context context;

    /**
     * ops picks which details slot gets filled: "" for prod, "_beta" and "_dev" for the other two;
     * any other value leaves the category unchanged.
     */
    public final void assignDetails(CategoryVO category, JSONObject data, String ops) {
        switch (ops) {
            case "":
                category.setProdDetailsVO(parseCategoryDetails(data));
                break;
            case "_beta":
                category.setBetaDetailsVO(parseCategoryDetails(data));
                break;
            case "_dev":
                category.setDevDetailsVO(parseCategoryDetails(data));
                break;
            default:
                break;
        }
    }

    /**
     * Parses one category JSON object, reusing the matching entry from oldCategoryList when
     * possible. On any exception the error is logged and the partly filled new object is still
     * returned, never null.
     */
    public CategoryVO parseCategory(JSONObject catObj, final ArrayList<CategoryVO> oldCategoryList) {
        boolean isCategoryAvail = true;
        CategoryVO newcategoryVO = new CategoryVO();
        try {
            CategoryVO categoryVO = null;
            for (CategoryVO c : oldCategoryList) {
                if (c.getCategoryId().equals(catObj.optString("cat_id"))) {
                    categoryVO = c;
                    break;
                }
            }

            // An unchanged cat_modify_date returns the existing object as is, so its seen/new
            // flags and image state carry over untouched; anything else rebuilds the category from
            // JSON.
            if (categoryVO != null && categoryVO.getCat_modify_date().equals(catObj.optString("cat_modify_date"))) {
                return categoryVO;
            } else {
                // Reaching here means the category is new or its modify date changed;
                // isCategoryAvail stays false until a matching old entry is found below.
                isCategoryAvail = false;
                categoriesChanged2 = true;
            }


            newcategoryVO.setType("category");
            newcategoryVO.setCategoryId(catObj.optString("cat_id"));
            if (!catObj.isNull("cat_desc")) {
                newcategoryVO.setDescription(catObj.optString("cat_desc"));
            }
            newcategoryVO.setName(catObj.optString("cat_name"));
            newcategoryVO.setDisplayIndex(catObj.optString("cat_disp_order"));
            newcategoryVO.setCat_modify_date(catObj.optString("cat_modify_date"));
            newcategoryVO.setLast_add_content_date(catObj.optString("last_add_content_date"));

            if (catObj.has("my_fav")) {
                newcategoryVO.setMyFavorite(catObj.optInt("my_fav"));
            }

            if (catObj.has("is_hidden")) {
                newcategoryVO.setIsHidden(catObj.optInt("is_hidden"));
            }

            newcategoryVO.setDeleteCategory(false);

            // The image URL follows the store density: "ldpi", "mdpi" and "hdpi" map to their own
            // keys (mdpi reads img_mhdpi), and any other value falls back to img_xhdpi.
            if (AppState.getInstance().getStoreUrl().
                    equalsIgnoreCase("ldpi")) {
                newcategoryVO.setImageUrl(catObj.optString("img_ldpi"));

            } else if (AppState.getInstance().getStoreUrl().
                    equalsIgnoreCase("mdpi")) {
                newcategoryVO.setImageUrl(catObj.optString("img_mhdpi"));

            } else if (AppState.getInstance().getStoreUrl().
                    equalsIgnoreCase("hdpi")) {
                newcategoryVO.setImageUrl(catObj.optString("img_hdpi"));

            } else {
                newcategoryVO.setImageUrl(catObj.optString("img_xhdpi"));

            }

            // An empty cat_disp_order is replaced by "1000", overriding the value set earlier, so
            // such categories get a high sort value.
            if (!catObj.optString("cat_disp_order").
                    equalsIgnoreCase("")) {
                newcategoryVO.setDisplayIndex(catObj.optString("cat_disp_order"));

            } else {
                newcategoryVO.setDisplayIndex("1000");
            }

            newcategoryVO.setHide(false);
            // The local path is derived from the image URL, so two categories with the same image
            // file name share one path.
            newcategoryVO.setImage_path(context.getFilesDir() + "/dhq/Images/" + Utils.getFileNameFromUrl(newcategoryVO.getImageUrl())
                    + ".png");

            if (catObj.has("plugin_version")) {
                // Assumes plugin_version is an object; a non-object value makes obj null and the
                // resulting exception is caught by the outer handler, cutting parsing short.
                JSONObject obj = catObj.optJSONObject("plugin_version");

                if (obj.has("version_code") && !obj.isNull("version_code")) {
                    newcategoryVO.setZipVersionCode(obj.optString("version_code"));
                }
                if (obj.has("version_type")) {
                    newcategoryVO.setZipDownloadType(obj.optString("version_type"));
                }
                if (obj.has("web_url")) {
                    newcategoryVO.setZipWebLink(obj.optString("web_url"));
                }
                if (obj.has("package_size"))
                    newcategoryVO.setZipSize(obj.optInt("package_size"));
                if (obj.has("package_checksum")) {
                    newcategoryVO.setPackage_checksum(obj.optString("package_checksum"));
                }
                if (obj.has("whats_new") && !obj.isNull("whats_new")) {
                    newcategoryVO.setWhats_new(obj.optString("whats_new"));
                }
                if(obj.has("status_bar_visibility")){
                    newcategoryVO.setStatus_bar_visibility(obj.optInt("status_bar_visibility")+"");
                }
                if(obj.has("status_bar_color")){
                    newcategoryVO.setStatus_bar_color(obj.optString("status_bar_color"));
                }
                if(obj.has("status_bar_text_visibility")){
                    newcategoryVO.setStatusBarTextVisibility(obj.optString("status_bar_text_visibility"));
                }
                if(obj.has("status_bar_gradient_color")){
                    newcategoryVO.setStatusBarGradientColor(obj.optString("status_bar_gradient_color"));
                }
                if(obj.has("status_bar_content_style")){
                    newcategoryVO.setStatusBarContentStyle(obj.optString("status_bar_content_style"));
                }
                if(obj.has("android_bottombar_color")){
                    newcategoryVO.setBottomBarColor(obj.optString("android_bottombar_color"));
                }
                if (obj.has("disable_copy")) {
                    newcategoryVO.setDisableCopy(obj.optBoolean("disable_copy"));
                }
                if (obj.has("disable_screenshot")) {
                    newcategoryVO.setDisableScreenshot(obj.optBoolean("disable_screenshot"));
                }
                if (obj.has("support_phone") && !obj.isNull("support_phone")) {
                    newcategoryVO.setSupportPhone(obj.optString("support_phone"));
                }
                if (obj.has("support_email") && !obj.isNull("support_email")) {
                    newcategoryVO.setSupportEmail(obj.optString("support_email"));
                }
                if (obj.has("average_rating")){
                   newcategoryVO.setAverageRating(obj.optDouble("average_rating"));
                }
                if (obj.has("total_rating")){
                    newcategoryVO.setTotalRating(obj.optInt("total_rating"));
                }
                if (obj.has("my_rating")){
                    newcategoryVO.setMyRating(obj.optInt("my_rating"));
                }
                if (obj.has("open_code")){
                    newcategoryVO.setOpenCode(obj.optString("open_code"));
                }

                /*Native data binding start*/
                if (obj.has("native_data")) {
                    JSONObject nativeObj = obj.optJSONObject("native_data");
                    if (nativeObj.has("download_url")) {
                        // getJSONObject throws when download_url is not an object, which ends
                        // parsing through the outer catch.
                        JSONObject downloadObj = nativeObj.getJSONObject("download_url");
                        if (downloadObj.has("android")) {
                            newcategoryVO.setNativeDownloadURL(downloadObj.optString("android"));
                        }
                    }
                    if (nativeObj.has("package_id")) {
                        newcategoryVO.setPackageId(nativeObj.optString("package_id"));
                    }
                }
                JSONObject screenSizeObj = obj.optJSONObject("screen_size");


                if (obj.has("screen_size") && screenSizeObj != null) {
                    int minWidth = screenSizeObj.optInt("min_width");
                    // Zero is treated as "not given", so a width of 0 never overrides the object's
                    // default.
                    if (minWidth != 0) {
                        newcategoryVO.setMinWidth(minWidth);
                    }

                    int maxWidth = screenSizeObj.optInt("max_width");
                    if (maxWidth != 0) {
                        newcategoryVO.setMaxWidth(maxWidth);
                    }
                    String minWidthMsg = screenSizeObj.optString("min_width_msg");
                    if (screenSizeObj.has("min_width_msg") && minWidthMsg != null) {
                        newcategoryVO.setMinWidthMsg(minWidthMsg);
                    }
                }
                if (obj.has("enable_screenshot_log")) {
                    newcategoryVO.setScreenshotLoggingEnabled(obj.optBoolean("enable_screenshot_log"));
                }
                if (obj.has("enable_screenshot_log_image")){
                    newcategoryVO.setScreenshotImageLoggingEnabled(obj.optBoolean(
                            "enable_screenshot_log_image"));
                }

                /*Native data binding end*/
            }

            //The below code does preprocessing for setting the cat flags
            if (newcategoryVO.getType().equals("category")) {
                // Works on a copy of the old list so the loop below does not iterate the caller's
                // list directly.
                ArrayList<CategoryVO> mDataSetTypes1 = new ArrayList<>();

                for (int i = 0; i < oldCategoryList.size(); i++)
                    mDataSetTypes1.add(oldCategoryList.get(i));

                if (mDataSetTypes1.size() > 0) {
                    for (int y = 0; y < mDataSetTypes1.size(); y++) {
                        if (mDataSetTypes1.get(y).getCategoryId().equals(
                                newcategoryVO.getCategoryId())) {


                            // A changed last_add_content_date marks new content and clears seen;
                            // otherwise flags carry over, with an already seen category staying
                            // seen and not new.
                            if (!newcategoryVO.getLast_add_content_date().equals(
                                    mDataSetTypes1.get(y).getLast_add_content_date())) {
                                newcategoryVO.setNewCatContent(true);
                                contentChanged = true;
                                newcategoryVO.setSeen(false);

                            } else {
                                if (mDataSetTypes1.get(y).isSeen()) {
                                    newcategoryVO.setNewCatContent(false);
                                    newcategoryVO.setSeen(true);
                                } else {
                                    newcategoryVO.setNewCatContent(mDataSetTypes1.get(y)
                                            .isNewCatContent());
                                    newcategoryVO.setNewCategory(mDataSetTypes1.get(y)
                                            .isNewCategory());
                                    newcategoryVO.setSeen(false);
                                }
                            }

                            if (!newcategoryVO.getCat_modify_date().equals(mDataSetTypes1.get(y)
                                    .getCat_modify_date())) {
                                contentChanged = true;
                            }

                            // A changed image URL deletes the file at the new path and forces a
                            // download; a delete failure is only logged and the download is still
                            // requested.
                            if (!newcategoryVO.getImageUrl().
                                    equalsIgnoreCase(
                                            mDataSetTypes1.get(y).
                                                    getImageUrl())) {
                                try {
                                    File f = new File(newcategoryVO.getImage_path());
                                    if (f.exists()) {
                                        Utils.deleteFile(f);
                                    }
                                } catch (Exception e) {
                                    Utils.logException(e, "ParseCategortObject", "JsonServices");
                                }
                                newcategoryVO.setDownloadImage(true);
                                categoriesChanged = true;

                            } else {
                                // With the same URL and path, the image is re-downloaded only if
                                // the file is missing and the URL is neither empty nor "NA"
                                // (case-insensitive).
                                if (newcategoryVO.getImage_path().
                                        equalsIgnoreCase(
                                                mDataSetTypes1.get(y).
                                                        getImage_path())) {

                                    try {
                                        if (!(new File(newcategoryVO.
                                                getImage_path()).exists())) {
                                            if (!newcategoryVO
                                                    .getImageUrl().equals("") && !newcategoryVO
                                                    .getImageUrl().equalsIgnoreCase("NA")) {
                                                newcategoryVO.setDownloadImage(true);
                                                categoriesChanged = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Utils.logException(e, "ParseCategortObject", "JsonServices");
                                    }
                                }
                            }

                            isCategoryAvail = true;
                            break;
                        }
                    }

                    // No old entry had this id while the old list was not empty, so the category
                    // counts as newly added.
                    if (!isCategoryAvail) {

                        newcategoryVO.setNewCategory(true);
                        newcategoryVO.setNewCatContent(false);
                        newcategoryVO.setSeen(false);
                        newcategoryVO.setDownloadImage(true);

                    }
                } else {

                    // An empty old list means a first load: nothing is marked new and everything
                    // counts as seen, but every image is still downloaded.
                    newcategoryVO.setNewCategory(false);
                    newcategoryVO.setNewCatContent(false);
                    newcategoryVO.setSeen(true);
                    newcategoryVO.setDownloadImage(true);
                }

                // A new category never also shows the new-content flag.
                if (newcategoryVO.isNewCategory()) {
                    newcategoryVO.setNewCatContent(false);
                }

                mDataSetTypes1.clear();
            }
        } catch (Exception e) {
            Utils.logException(e, "ParseCategortObject", "JsonServices");
        }
        return newcategoryVO;
    }

    /**
     * Fetches the content list and, when BackGroundContentReciever.checkForUpdates is set, the
     * updates, parsing both into contentVO's map. Each step fails independently and only logs; the
     * same contentVO is always returned.
     */
    public ContentVO fetchContent(ContentVO contentVO, Context context, String url) {
        // Request body is {"uid":"1","channel_id":"2"} from buildTwoFieldJson's value-then-key
        // argument order.
        JSONObject request = buildTwoFieldJson("1", "2", "uid", "channel_id");
        try {
            if (Utils.isNetworkAvailable(context)) {
                try {
                    JSONArray array = Utils.fetchContentList(request.toString(), context, url);
                    if (array != null) {
                        parseContentData(contentVO.getMap(), array, context, false, false);
                    } else {
                        String response = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("response", "n/a");
                        // A null list logs the last stored "response" preference ("n/a" if absent)
                        // as server error 273.
                        Utils.logServerError(273, "RESP: " + response + " Error:" + response,
                                AppState.getInstance().getDeviceId(context), context, null);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
                try {
                    if (BackGroundContentReciever.checkForUpdates) {
                        JSONArray array = Utils.fetchContentUpdates(request.toString(), context, url);
                        if (array != null) {
                            parseContentData(contentVO.getMap(), array, context, false, true);
                        } else {
                            // A null update list still broadcasts action_update_finished so
                            // listeners waiting on the update are released.
                            Utils.sendLocalBroadcast("action_update_finished", context, null);
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            } else {
                try {
                    // Without network nothing is fetched; the short pause is the only work done.
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
        return contentVO;
    }

    public ContentVO loadCachedContent(Context context) {
        new ContentVO();
        // Restores the saved state before returning the cached content from the database.
        AppState.getInstance().setSavedState(DatabaseHelper.getInstance().loadSavedState());
        return DatabaseHelper.getInstance().getContentVO();
    }

    public JSONObject buildUidRequest(Context context) {
        JSONObject request = new JSONObject();
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            // The uid is looked up by device id, so both fields in the request refer to the same
            // device.
            request.put("uid", DatabaseHelper.getInstance().getUid(deviceId));
            request.put("device_id", deviceId);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return request;
    }

    public JSONObject buildRefreshTokenRequest(Context context) {
        JSONObject request = new JSONObject();
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            request.put("refresh_token", DatabaseHelper.getInstance().getRefreshToken(deviceId));
            request.put("device_id", deviceId);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return request;
    }

    /**
     * Values come before keys in the argument list; a JSONException is logged and the partly
     * filled object is returned.
     */
    public JSONObject buildThreeFieldJson(String value1, String value2, String value3, String key1, String key2, String key3) {
        JSONObject object = new JSONObject();
        try {
            object.put(key1, value1);
            object.put(key2, value2);
            object.put(key3, value3);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return object;
    }

    /**
     * Same value-then-key order as buildThreeFieldJson; errors are logged and the object is
     * returned anyway.
     */
    public JSONObject buildTwoFieldJson(String value1, String value2, String key1, String key2) {
        JSONObject object = new JSONObject();
        try {
            object.put(key1, value1);
            object.put(key2, value2);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return object;
    }
}
