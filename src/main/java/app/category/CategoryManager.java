package app.category;

import android.content.Context;
import android.os.AsyncTask;

import dhq__.callback.DataCallback;
import app.notification.AppState;
import app.category.AppMetaTask;
import app.tasks.RefreshTokenTask;
import app.category.ServerHitTask;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryManager extends Observable {

    public static Boolean FALSE_FLAG = Boolean.FALSE;
    public boolean categoriesChanged;
    public boolean contentChanged;
    public boolean categoriesChanged2;

    public String tag = CategoryManager.class.getSimpleName();

    public RefreshTokenTask listener = null;

    public boolean forceRefresh = false;

    public Context context;

    public CategoryManager(Context context) {
        this.context = context;
    }

    public void fetchCategories(Context context) {
        new ServerHitTask(this, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void startNativeFetch(Context context){
        if (AppState.getInstance().getShareToFeed()) {
            new AppMetaTask(this,context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    public void startNativeFetchWithFlag(Context context,boolean refreshCache){
        if (AppState.getInstance().getShareToFeed()) {
            new AppMetaTask(this,context,refreshCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    public void startNativeFetchWithFlags(Context context,boolean refreshCache,boolean backButton){
        if (AppState.getInstance().getShareToFeed()) {
            new AppMetaTask(this,context,refreshCache,backButton).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    public void fetchUserData(Context context){
        new UserInfoFetchTask(context,null).execute();
    }
    public void fetchCategoryData(Context context){
        new MigrationContentTask(context,null).execute();
    }

    public void fetchBetaData(Context context){
        new MyDownloadsTask(context,null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void fetchAppData(Context context){
        new MigrateUserTask(context,null).execute();
    }

    public void fetchUrl(Context context,String mobileDataType){
        new PushRegisterTask(context,mobileDataType).execute(mobileDataType);
    }


    public void loadData(Context context, boolean refresh, DataCallback dataCallback) {

        if(listener == null) {
            Utils.logByLevel("e","New Refresh Task","Starting new task");
            listener = new RefreshTokenTask(this, context, refresh);
        }
        if(listener.getStatus()!= AsyncTask.Status.RUNNING) {
            Utils.logByLevel("e","Old Refresh Task Done:","Starting new task");
            listener.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public void shareToFeed(Context context, ShareToFeedVO shareToFeedVO){
        new ShareToFeedTask(context,shareToFeedVO,null).execute("");
    }



    /**
     * Builds a fresh action button from actionObj, using categoryVoList (the previously stored
     * buttons at this level) to carry over seen, new content, download and cached image state. A
     * folder recurses into its icons with the stored children of the matching entry. Any exception
     * is logged and the partly filled button is still returned, never null.
     */
    public CategoryVO parseActionButton(JSONObject actionObj, ArrayList<CategoryVO> categoryVoList) {
        CategoryVO categoryVo = new CategoryVO();
        CategoryVO cat1 = new CategoryVO();

        try {
            boolean isCat = false;

            CategoryVO storedVo = null;
            // Matches by ab_id. The first stored entry with that id wins, so duplicate ids after
            // the first are ignored.
            for (CategoryVO tempCatVo : categoryVoList) {
                if (tempCatVo.getCategoryId().equals(actionObj.optString("ab_id"))) {
                    storedVo = tempCatVo;
                    break;
                }
            }

            if (storedVo != null) {
                isCat = false;

                // A stored folder is never returned as it is, because its children must be parsed
                // again so their flags and nested changes are recomputed.
                if (storedVo.getDescription().equals("folderview")) {
                    isCat = true;
                }

                // A differing modify date is enough to mark the list changed. The button is then
                // rebuilt from the JSON below.
                if (!storedVo.getCat_modify_date().equals(actionObj.optString("action_modify_date"))) {
                    categoriesChanged2 = true;
                } else if (actionObj.has("env_user_access")) {
                    if (fillCategory(storedVo, actionObj))
                        categoriesChanged2 = true;
                } else if (!isCat) {
                    // An unchanged stored button that is not a folder is reused as it is
                    return storedVo;
                }
            } else {
                // A button not found among the stored ones always counts as a change. The hidden
                // and native URL checks below can only set the same flag again.
                categoriesChanged2 = true;
                try {
                    boolean heIsHidden, nativeUrlBlank, invalidNativeEmpty;

                    heIsHidden = (actionObj.optInt("is_hidden") == 1);
                    nativeUrlBlank = true;
                    // For a nativeview action this chain assumes plugin_version, native_data and
                    // download_url are all present. A missing level throws, and the exception is
                    // logged by the inner catch.
                    if (actionObj.optString("action").equals("nativeview"))
                        nativeUrlBlank = actionObj.optJSONObject("plugin_version").optJSONObject(
                                "native_data").optJSONObject("download_url").optString("android")
                                .equalsIgnoreCase("");
                    invalidNativeEmpty = false;
                    if ((actionObj.optString("action").equalsIgnoreCase("nativeview")) && nativeUrlBlank)
                        invalidNativeEmpty = true;

                    if (!heIsHidden && !invalidNativeEmpty)
                        categoriesChanged2 = true;
                } catch (Exception exc2) {
                    Utils.logError(exc2, "parseActionButtonObject", "JsonServices");
                }
            }

            categoryVo.setType("action_button");
            categoryVo.setCategoryId(actionObj.optString("ab_id"));
            if (!actionObj.isNull("action"))
                categoryVo.setDescription(actionObj.optString("action"));

            // The icon is picked by the stored density bucket. Any value other than ldpi, mdpi or
            // hdpi falls back to xhdpi.
            if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("ldpi")) {
                categoryVo.setImageUrl(actionObj.optString("img_ldpi"));
            } else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("mdpi")) {
                categoryVo.setImageUrl(actionObj.optString("img_mdpi"));
            } else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("hdpi")) {
                categoryVo.setImageUrl(actionObj.optString("img_hdpi"));
            } else {
                categoryVo.setImageUrl(actionObj.optString("img_xhdpi"));
            }

            categoryVo.setName(actionObj.optString("title"));
            categoryVo.setDesignation(actionObj.optString("action_url"));
            // A missing or empty display index becomes "1000", so such buttons take that index
            // instead of an empty value.
            if (!"".equalsIgnoreCase(actionObj.optString("action_display_index"))) {
                categoryVo.setDisplayIndex(actionObj.optString("action_display_index"));
            } else {
                categoryVo.setDisplayIndex("1000");
            }
            categoryVo.setCat_modify_date(actionObj.optString("action_modify_date"));
            categoryVo.setSubType(actionObj.optString("sub_type"));
            if (!actionObj.isNull("plugin_desc"))
                categoryVo.setPlugin_description(actionObj.optString("plugin_desc"));
            // Without plugin_orientation every orientation is allowed. When it is present, only
            // the keys it contains are set.
            if (actionObj.has("plugin_orientation")) {
                JSONObject orientJsonObj;
                orientJsonObj = actionObj.optJSONObject("plugin_orientation");
                if (orientJsonObj.has("is_phone_landscape"))
                    categoryVo.setIsPhoneLandscape(orientJsonObj
                            .getInt("is_phone_landscape"));
                if (orientJsonObj.has("is_phone_portrait"))
                    categoryVo.setIsPhonePortrait(orientJsonObj
                            .getInt("is_phone_portrait"));
                if (orientJsonObj.has("is_tablet_landscape"))
                    categoryVo.setIsTabletLandscape(orientJsonObj
                            .getInt("is_tablet_landscape"));
                if (orientJsonObj.has("is_tablet_portrait"))
                    categoryVo.setIsTabletPortrait(orientJsonObj
                            .getInt("is_tablet_portrait"));
            } else {
                categoryVo.setIsPhoneLandscape(1);
                categoryVo.setIsPhonePortrait(1);
                categoryVo.setIsTabletLandscape(1);
                categoryVo.setIsTabletPortrait(1);
            }

            if (actionObj.has("my_fav")) {
                categoryVo.setMyFavorite(actionObj.optInt("my_fav"));
            }
            if (actionObj.has("is_hidden")) {
                categoryVo.setIsHidden(actionObj.optInt("is_hidden"));
            }
            // Visibility starts cleared. Only the nativeview check near the end hides a button.
            categoryVo.setHide(false);
            // The cached icon path is derived from the image URL's file name, so the same URL
            // always maps to the same png under the app's files directory.
            categoryVo.setImage_path(context.getFilesDir() + "/dhq/Images/"
					+ Utils.getFileNameWithoutExtension(categoryVo.getImageUrl()) +
					".png");

            if (actionObj.has("plugin_version")) {
                JSONObject pluginVersionObj = actionObj
                        .optJSONObject("plugin_version");
                if (pluginVersionObj.has("version_code") && !pluginVersionObj.isNull("version_code"))
                    categoryVo.setZipVersionCode(pluginVersionObj
                            .optString("version_code"));
                if (pluginVersionObj.has("version_type"))
                    categoryVo.setZipDownloadType(pluginVersionObj
                            .optString("version_type"));
                if (pluginVersionObj.has("web_url"))
                    categoryVo.setZipWebLink(pluginVersionObj
                            .optString("web_url"));
                if (pluginVersionObj.has("package_size"))
                    categoryVo.setZipSize(pluginVersionObj
                            .optInt("package_size"));
                if (pluginVersionObj.has("package_checksum"))
                    categoryVo.setPackage_checksum(pluginVersionObj
                            .optString("package_checksum"));
                if (pluginVersionObj.has("whats_new") && !pluginVersionObj.isNull("whats_new"))
                    categoryVo.setWhats_new(pluginVersionObj
                            .optString("whats_new"));
                if (pluginVersionObj.has("status_bar_visibility"))
                    categoryVo.setStatus_bar_visibility(""
                            + pluginVersionObj.optInt("status_bar_visibility"));
                if (pluginVersionObj.has("status_bar_color"))
                    categoryVo.setStatus_bar_color(pluginVersionObj.optString("status_bar_color"));
                if (pluginVersionObj.has("status_bar_text_visibility"))
                    categoryVo.setStatusBarTextVisibility(pluginVersionObj.optString("status_bar_text_visibility"));
                if (pluginVersionObj.has("status_bar_gradient_color"))
                    categoryVo.setStatusBarGradientColor(pluginVersionObj.optString("status_bar_gradient_color"));
                if (pluginVersionObj.has("status_bar_content_style"))
                    categoryVo.setStatusBarContentStyle(pluginVersionObj.optString("status_bar_content_style"));
                if(pluginVersionObj.has("android_bottombar_color")){
                    categoryVo.setBottomBarColor(pluginVersionObj.optString("android_bottombar_color"));
                }
                if(pluginVersionObj.has("disable_copy")){
                    categoryVo.setDisableCopy(pluginVersionObj.optBoolean("disable_copy"));
                }
                if(pluginVersionObj.has("disable_screenshot")){
                    categoryVo.setDisableScreenshot(pluginVersionObj.optBoolean("disable_screenshot"));
                }
                if (pluginVersionObj.has("support_phone") && !pluginVersionObj.isNull("support_phone"))
                    categoryVo.setSupportPhone(pluginVersionObj
                            .optString("support_phone"));
                if (pluginVersionObj.has("support_email") && !pluginVersionObj.isNull("support_email"))
                    categoryVo.setSupportEmail(pluginVersionObj
                            .optString("support_email"));
				if (pluginVersionObj.has("average_rating"))
					categoryVo.setAverageRating(pluginVersionObj
							.optDouble("average_rating"));
				if (pluginVersionObj.has("total_rating"))
					categoryVo.setTotalRating(pluginVersionObj
							.optInt("total_rating"));
				if (pluginVersionObj.has("my_rating"))
					categoryVo.setMyRating(pluginVersionObj.optInt("my_rating"));
				if (pluginVersionObj.has("open_code"))
					categoryVo.setOpenCode(pluginVersionObj.optString("open_code"));
				if (pluginVersionObj.has("native_data")) {
					JSONObject nativeDataObj = pluginVersionObj.optJSONObject("native_data");
					if (nativeDataObj.has("download_url")) {

                        JSONObject fileNamesObj = nativeDataObj.getJSONObject(
                                "download_url");

                        if (fileNamesObj.has("android"))
                            categoryVo.setNativeDownloadURL(fileNamesObj
                                    .optString("android"));
					}
					if (nativeDataObj.has("package_id")) {
						categoryVo.setPackageId(nativeDataObj
								.optString("package_id"));
					}
				}

                // screen_size is optional and may not be an object. A zero or missing width leaves
                // the existing value untouched.
                JSONObject screenJsonObj = pluginVersionObj.optJSONObject("screen_size");
                if (pluginVersionObj.has("screen_size") && screenJsonObj != null) {
                    if(screenJsonObj.optInt("min_width") != 0)
                        categoryVo.setMinWidth(screenJsonObj.optInt("min_width"));

                    if(screenJsonObj.optInt("max_width") != 0)
                        categoryVo.setMaxWidth(screenJsonObj.optInt("max_width"));

                    // optString never returns null, so only the has() check decides whether the
                    // minimum width message is set.
                    String msg = screenJsonObj.optString("min_width_msg");
                    if(screenJsonObj.has("min_width_msg") && msg != null)
                        categoryVo.setMinWidthMsg(screenJsonObj.optString("min_width_msg"));
                }

                if(pluginVersionObj.has("enable_screenshot_log"))
                    categoryVo.setScreenshotLoggingEnabled(pluginVersionObj.optBoolean("enable_screenshot_log"));
                if(pluginVersionObj.has("enable_screenshot_log_image"))
                    categoryVo.setScreenshotImageLoggingEnabled(pluginVersionObj.optBoolean("enable_screenshot_log_image"));
            }

            parseEnvUserAccess(categoryVo, actionObj);


            // The type was set to action_button above, so this block always runs. The stored list
            // is copied before it is searched.
            if (categoryVo.getType().equals("action_button")) {
                ArrayList<CategoryVO> offlineCategList = new ArrayList<CategoryVO>();
                for (int i = 0; i < categoryVoList.size(); i++) {
                    offlineCategList.add(categoryVoList.get(i));
                }

                // An empty stored list means nothing was known before. The button is downloaded in
                // full but, unlike the not-found case below, is not flagged as new.
                if (offlineCategList.size() > 0) {
                    boolean isDBCategExists = false;

                    for (int i = 0; i < offlineCategList.size(); i++) {

                        if (offlineCategList.get(i).getCategoryId().equals(categoryVo.getCategoryId())) {
                            isDBCategExists = true;

                            // The folder content date drives the new content badge. A changed date
                            // resets seen, and an equal date keeps the stored seen and new state.
                            if(categoryVo.getDescription().equalsIgnoreCase("folderview")) {
                                if (!categoryVo.getLast_add_content_date().equals(offlineCategList.get(i).getLast_add_content_date())) {
                                    categoryVo.setNewCatContent(true);
                                    contentChanged = true;
                                    categoryVo.setSeen(false);
                                } else {
                                    if (offlineCategList.get(i).isSeen()) {
                                        categoryVo.setNewCatContent(false);
                                        categoryVo.setSeen(true);
                                    } else {
                                        categoryVo.setNewCatContent(offlineCategList.get(i).isNewCatContent());
                                        categoryVo.setNewCategory(offlineCategList.get(i).isNewCategory());

                                        categoryVo.setSeen(false);
                                    }
                                }
                            }
                            // cat1 holds the stored match for the comparisons below. When no match
                            // exists it stays an empty CategoryVO, whose child lists are what
                            // nested parsing then compares against.
                            cat1 = offlineCategList.get(i);
                            categoryVo.setAppUninstalled(cat1.isAppUninstalled());
                            // Download state is copied for the button and for each of its prod,
                            // beta and dev details. The suffix keeps the beta and dev entries
                            // apart from the main one.
                            copyDownloadState(categoryVo, cat1, categoryVo.getCategoryId(), "");
                            copyDownloadState(categoryVo.getProdDetailsVO(), cat1.getProdDetailsVO(), categoryVo.getCategoryId(), "");
                            copyDownloadState(categoryVo.getBetaDetailsVO(), cat1.getBetaDetailsVO(), categoryVo.getCategoryId(), "_beta");
                            copyDownloadState(categoryVo.getDevDetailsVO(), cat1.getDevDetailsVO(), categoryVo.getCategoryId(), "_dev");

                            if(!categoryVo.getImageUrl().equalsIgnoreCase(offlineCategList.get(i).getImageUrl())){
                                // The icon changed: drop the cached image so it is downloaded again
                                try {
                                    File image = new File(categoryVo.getImage_path());
                                    if (image.exists()) {
                                        Utils.deleteFile(image);
                                    }
                                } catch (Exception e) {
                                    Utils.logError(e, "ParseActionObject", "JsonServices");
                                }
                                categoryVo.setDownloadImage(true);
                                categoriesChanged = true;
                            }else if(categoryVo.getImage_path().equalsIgnoreCase(offlineCategList.get(i).getImage_path())){
                                try {
                                    File file = new File(categoryVo.getImage_path());
                                    if(!file.exists() && !categoryVo.getImageUrl().equals("") && !categoryVo.getImageUrl().equalsIgnoreCase("NA")){
                                        categoryVo.setDownloadImage(true);
                                        categoriesChanged = true;
                                    }

                                }catch (Exception e){
                                    Utils.logError(e, "ParseActionObject", "JsonServices");
                                }
                            }
                            break;
                        }

                    }

                    // A stored match can still need a new zip. Each variant is checked, and any
                    // one of them sets contentChanged.
                    if (isDBCategExists) {
                        if(isZipUpdateNeeded(categoryVo,cat1)){
                            contentChanged = true;
                        }
                        if(isZipUpdateNeeded(categoryVo.getProdDetailsVO(),cat1.getProdDetailsVO()))
                            contentChanged = true;
                        if(isZipUpdateNeeded(categoryVo.getBetaDetailsVO(),cat1.getBetaDetailsVO()))
                            contentChanged = true;
                        if(isZipUpdateNeeded(categoryVo.getDevDetailsVO(),cat1.getDevDetailsVO()))
                            contentChanged = true;

                    } else {
                        // A button absent from a non-empty stored list is new. The icon and every
                        // zip variant are scheduled for download, with the install type taken from
                        // plugin_install_type.
                        categoryVo.setNewCategory(true);
                        categoryVo.setNewCatContent(false);
                        categoryVo.setSeen(false);
                        categoryVo.setDownloadImage(true);
                        categoryVo.setZipDownloadType(actionObj.optString("plugin_install_type"));
                        categoryVo.setDownloadZip(true);
                        markZipDownload(categoryVo.getProdDetailsVO());
                        markZipDownload(categoryVo.getBetaDetailsVO());
                        markZipDownload(categoryVo.getDevDetailsVO());
                    }


                } else {
                    categoryVo.setNewCategory(false);
                    categoryVo.setNewCatContent(false);
                    categoryVo.setSeen(false);
                    categoryVo.setDownloadImage(true);
                    categoryVo.setZipDownloadType(actionObj.optString("plugin_install_type"));
                    categoryVo.setDownloadZip(true);
                    markZipDownload(categoryVo.getProdDetailsVO());
                    markZipDownload(categoryVo.getBetaDetailsVO());
                    markZipDownload(categoryVo.getDevDetailsVO());
                }

                // A new button never also shows the new content badge.
                if(categoryVo.isNewCategory()){
                    categoryVo.setNewCatContent(false);
                }

                offlineCategList.clear();
                offlineCategList = null;
            }

            // Children are parsed against cat1's stored children, so nested new and seen state is
            // compared level by level. Hidden children are parsed but not attached.
            if (categoryVo.getDescription().equalsIgnoreCase("folderview")) {
                if (actionObj.has("folder_data")) {
                    JSONObject dataObj = actionObj
                            .optJSONObject("folder_data");

                    if (dataObj.has("icons")) {
                        JSONArray iconsArray = dataObj
                                .optJSONArray("icons");
                        CategoryVO categoryVo_temp = null;
                        ArrayList<CategoryVO> actionButtonList = new ArrayList<CategoryVO>();

                        for (int inum = 0; inum < iconsArray.length(); inum++) {
                            JSONObject iconObj = iconsArray
                                    .getJSONObject(inum);

                            String type = iconObj.optString("type");
                            JSONObject sub_data = iconObj
                                    .optJSONObject("data");
                            if (type.equalsIgnoreCase("CATEG")) {
                                CategoryVO categoryVo_cat = parseCategory(
                                        sub_data,
                                        cat1.getCategoryarray());
                                if(!categoryVo_cat.isHide())categoryVo.getCategoryarray().add(
                                        categoryVo_cat);
                            } else if (type
                                    .equalsIgnoreCase("ACTION")) {

                                categoryVo_temp = parseActionButton(
                                        sub_data, cat1.getActionarray());
                                // actionButtonList keeps every parsed action child, including
                                // hidden ones. This full list is what gets compared with the
                                // stored children when zips are deleted.
                                actionButtonList.add(categoryVo_temp);

                                if(!categoryVo_temp.isHide())categoryVo.getActionarray().add(categoryVo_temp);
                            }
                        }

                        // Zips of stored action children no longer present in the new icons are
                        // removed.
                        Utils.deleteZipsOfDeletedCategories(cat1.getActionarray(), actionButtonList, context);

                    }
                }

                    // A folder is marked as having new content when any child is new or has new content
                    for (int i = 0; i < categoryVo.getCategoryarray().size(); i++) {
                        // A new child and a child with new content both mark the folder unseen
                        // with new content. Child flags can only turn this on, never off.
                        if (categoryVo.getCategoryarray().get(i).isNewCatContent()) {
                            categoryVo.setNewCatContent(true);
                            categoryVo.setSeen(false);
                        } else if (categoryVo.getCategoryarray().get(i).isNewCategory()) {
                            categoryVo.setNewCatContent(true);
                            categoryVo.setSeen(false);
                        }
                    }

                    for (int i = 0; i < categoryVo.getActionarray().size(); i++) {
                        if (categoryVo.getActionarray().get(i).isNewCatContent()) {
                            categoryVo.setNewCatContent(true);
                            categoryVo.setSeen(false);
                        } else if (categoryVo.getActionarray().get(i).isNewCategory()) {
                            categoryVo.setNewCatContent(true);
                            categoryVo.setSeen(false);
                        }
                    }

            }
            // A nativeview button without an Android download URL is hidden. equals("") is
            // evaluated first, so a null URL would throw here and end in the outer catch.
            if(categoryVo.getDescription().equals("nativeview")){
                if(categoryVo.getNativeDownloadURL().equals("")||categoryVo.getNativeDownloadURL()==null){
                    categoryVo.setHide(true);
                }

            }
            // An internalview opening homescreen sets forceRefresh. Nothing in this method clears
            // it again.
            if(categoryVo.getDescription().equalsIgnoreCase("internalview") && categoryVo.getOpenCode().equalsIgnoreCase("homescreen")) {
                forceRefresh = true;
            }
        } catch (Exception exc) {
            Utils.logError(exc, "ParseActionObject", "JsonServices");
        }

        return categoryVo;
    }

}
