/*
 * Parses the server's knowledge-base JSON into trees of CategoryVO objects for categories and
 * action buttons, turns content JSON into DataVO items, binds those items onto reused list-row
 * holders, and runs the app's network calls as AsyncTask inner classes. Each parse compares fresh
 * JSON with the copy DBManager last saved. Unchanged entries are reused as they are. Changed ones
 * get new, seen, image-download and zip-download flags, and the outcome is gathered in
 * categoriesChanged, contentChanged and metaDataChanged, which parseKnowledgeBase turns into a
 * database write and local broadcasts. Every inner task except PushRegisterTask sends through
 * postRequest, which picks the Authorization header from the end point name. parseContent serves
 * content fetches, inbox items, migration and downloads, and its from argument decides whether an
 * item is cached, saved, replaced or recorded as a download.
 */
package app.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import app.category.CategoryManager.AppMetaTask;
import app.category.CategoryManager.ServerHitTask;
import app.cloudant.CloudantManager;
import app.db.DBManager;
import common.imageloader.ImageLoader;
import app.links.UrlClickSpan;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import app.notification.AlarmUtils;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.PlayerViews;
import app.notification.StatusBars;
import app.notification.StringUtils;
import app.tasks.RefreshTokenTask;
import app.tasks.UpdateTask;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.services.NotificationActionInvokerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationForContentVO;
import com.cysaro.dronalite.vo.NotificationForUserVO;
import com.cysaro.dronalite.vo.NotificationFromUserVO;
import com.cysaro.dronalite.vo.NotificationsFeedsVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.PerishableVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelezphil.R;
import dhq__.callback.DataCallback;
import app.constants.AppConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Observable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that manages app-category JSON services
 *
 * Binds list rows for each content kind onto a shared PlayerViews holder. Holders are reused, so
 * each bind sets visibility explicitly rather than relying on defaults; a view hidden by one bind
 * stays hidden until some later bind shows it again. The context field must be set before any bind
 * that reads resources or loads images, or those calls throw.
 *
 * Holds the change flags that parseKnowledgeBase sets, and binds list rows by content type.
 * Observers are not notified anywhere in this class.
 */
public class CategoryManager extends Observable {

    /**
     * Static, so it is shared by every instance. While true, the next parseKnowledgeBase that
     * handles a category or action_button array forces categoriesChanged and then sets it back to
     * false. The forcing therefore happens once per setting, not once per instance, and the
     * action_button block only sees it if the category block did not already clear it in the same
     * call.
     */
    public static Boolean FALSE_FLAG = Boolean.FALSE;
    /**
     * categoriesChanged and contentChanged are reset at the start of every parseKnowledgeBase
     * call. metaDataChanged is never reset here, so once it is set it stays true for the life
     * of the instance.
     */
    public boolean categoriesChanged;
    public boolean contentChanged;
    /**
     * parseActionButton and parseCategory set this whenever an entry is new or its modify date
     * differs from the stored one, and parseKnowledgeBase also sets it when both arrays arrive
     * present but empty. Only a true value lets parseKnowledgeBase write the meta to the database
     * and send its broadcasts.
     */
    public boolean metaDataChanged;

    /**
     * Used as the log tag by registerPushToken when the push registration reply carries a resp
     * code.
     */
    public String tag = CategoryManager.class.getSimpleName();

    /**
     * The RefreshTokenTask that loadData reuses. It is created on the first loadData call with
     * that call's context and refresh flag, and later calls reuse the same object rather than
     * building a new one.
     */
    public RefreshTokenTask listener = null;

    /**
     * Set by parseActionButton when an internalview button opens the homescreen. Nothing in this
     * class resets it, and parseKnowledgeBase hands its current value to
     * StatusBars.setShowCustomHomeScreen on every call.
     */
    public boolean forceRefresh = false;

    /**
     * Read for file paths, string and boolean resources, Glide requests and ImageLoader
     * construction. showProgress, hideProgress, finishWithError and bindImage cast it to Activity,
     * so those need an Activity context.
     */
    public Context context;

    /**
     * Stores the context only. The inner tasks build short-lived instances of this class with
     * their own context just to reach postRequest, registerPushToken or parseContent.
     */
    public CategoryManager(Context context) {
        this.context = context;
    }

    /**
     * Runs on the thread pool so the refresh can overlap other tasks; execute(), used by
     * fetchUserData and several others, would queue behind AsyncTask's serial executor.
     */
    public void fetchCategories(Context context) {
        new CategoryRefreshTask(this, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A KnowledgeBaseTask starts only while AppState reports the expanded state; otherwise the
     * call does nothing, and no broadcast or callback follows from here.
     */
    public void startNativeFetch(Context context){
        if (AppState.getInstance().isExpanded()) {
            new KnowledgeBaseTask(this,context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Same gate as startNativeFetch, with refreshCache handed to the task's constructor.
     */
    public void startNativeFetchWithFlag(Context context,boolean refreshCache){
        if (AppState.getInstance().isExpanded()) {
            new KnowledgeBaseTask(this,context,refreshCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Same gate again, also passing backButton to the task.
     */
    public void startNativeFetchWithFlags(Context context,boolean refreshCache,boolean backButton){
        if (AppState.getInstance().isExpanded()) {
            new KnowledgeBaseTask(this,context,refreshCache,backButton).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Runs UserInfoFetchTask on the serial executor. It posts app info to UserAccount.aspx and, on
     * a user_info reply, resets the meta and refills its user.
     */
    public void fetchUserData(Context context){
        new UserInfoFetchTask(context).execute();
    }
    /**
     * Runs MigrationContentTask, which posts to contentaction.aspx and hands each returned item to
     * parseContent for migration.
     */
    public void fetchCategoryData(Context context){
        new MigrationContentTask(context).execute();
    }

    /**
     * Runs MyDownloadsTask on the thread pool. It reloads the server's list of downloads and
     * records each item through parseContent.
     */
    public void fetchBetaData(Context context){
        new MyDownloadsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Runs MigrateUserTask, which copies the old local folder into the files directory and posts
     * to migrateuser.aspx.
     */
    public void fetchAppData(Context context){
        new MigrateUserTask(context).execute();
    }

    /**
     * The same string serves as the task's registrationId and its first parameter. doInBackground
     * sends params[0] as push_token and onPostExecute saves registrationId, so the value given
     * here is both sent and stored.
     */
    public void fetchUrl(Context context,String mobileDataType){
        new PushRegisterTask(context,mobileDataType).execute(mobileDataType);
    }


    /**
     * Keeps a single RefreshTokenTask in listener, built on the first call. Once it exists, the
     * refresh flag and context of later calls are not used. The task is started only when its
     * status is not RUNNING, so a call made while it runs does nothing.
     */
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

    /**
     * Runs ShareToFeedTask on the serial executor; the empty string parameter is not read by
     * doInBackground.
     */
    public void shareToFeed(Context context, ShareToFeedVO shareToFeedVO){
        new ShareToFeedTask(context,shareToFeedVO).execute("");
    }



    /**
     * Builds a CategoryVO for one action_button object, compared by ab_id with the stored list. A
     * stored button whose action_modify_date matches, that has no env_user_access and is not a
     * folderview is returned as it is. Every other case builds a fresh object from the JSON,
     * copies download and seen state from the stored match, and sets the change flags. A
     * folderview parses its icons recursively against the stored match's children. Any exception
     * is logged and the object built so far is returned, never null.
     */
    public CategoryVO parseActionButton(JSONObject actionObj, ArrayList<CategoryVO> categoryVoList) {
        CategoryVO categoryVo = new CategoryVO();
        CategoryVO storedMatch = new CategoryVO();

        try {
            boolean isCat = false;

            CategoryVO storedVo = null;
            // Linear search by ab_id. The first match wins, so a duplicate id in the stored list
            // resolves to its earliest entry.
            for (CategoryVO tempCatVo : categoryVoList) {
                if (tempCatVo.getCategoryId().equals(actionObj.optString("ab_id"))) {
                    storedVo = tempCatVo;
                    break;
                }
            }

            if (storedVo != null) {
                isCat = false;

                // isCat marks a stored folder. A folder is never returned early, because its
                // children must be parsed again to refresh their new and seen flags.
                if (storedVo.getDescription().equals("folderview")) {
                    isCat = true;
                }

                // A changed action_modify_date, for example stored "A" against "B" from the
                // server, marks the meta as changed and falls through to a full rebuild.
                if (!storedVo.getCat_modify_date().equals(actionObj.optString("action_modify_date"))) {
                    metaDataChanged = true;
                } else if (actionObj.has("env_user_access")) {
                    // With the date unchanged, fillCategory compares the env_user_access
                    // environments; a true result marks the meta changed. Either way the button is
                    // rebuilt from the JSON rather than returned.
                    if (fillCategory(storedVo, actionObj))
                        metaDataChanged = true;
                } else if (!isCat) {
                    // An unchanged stored button that is not a folder is reused as it is
                    return storedVo;
                }
            } else {
                // An ab_id not found in the stored list always counts as a meta change.
                metaDataChanged = true;
                try {
                    boolean heIsHidden, nativeUrlBlank, invalidNativeEmpty;

                    // is_hidden is 1 for a hidden button; optInt gives 0 when the key is absent,
                    // so a missing flag means visible.
                    heIsHidden = (actionObj.optInt("is_hidden") == 1);
                    nativeUrlBlank = true;
                    // Reads plugin_version.native_data.download_url.android. A missing level gives
                    // null and the chained call throws, which the inner catch logs before parsing
                    // goes on.
                    if (actionObj.optString("action").equals("nativeview"))
                        nativeUrlBlank = actionObj.optJSONObject("plugin_version").optJSONObject(
                                "native_data").optJSONObject("download_url").optString("android")
                                .equalsIgnoreCase("");
                    invalidNativeEmpty = false;
                    if ((actionObj.optString("action").equalsIgnoreCase("nativeview")) && nativeUrlBlank)
                        invalidNativeEmpty = true;

                    if (!heIsHidden && !invalidNativeEmpty)
                        metaDataChanged = true;
                } catch (Exception exc) {
                    Utils.logException(exc, "parseActionButtonObject", "JsonServices");
                }
            }

            // The type is fixed here and never changed afterwards, so the action_button block
            // further down runs for every button that gets that far.
            categoryVo.setType("action_button");
            categoryVo.setCategoryId(actionObj.optString("ab_id"));
            if (!actionObj.isNull("action"))
                categoryVo.setDescription(actionObj.optString("action"));

            // Picks the icon for the density that AppState reports. Any value other than ldpi,
            // mdpi or hdpi, including xhdpi and higher, uses img_xhdpi.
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
            // optString returns "" for a missing key too, so an absent index and an empty one both
            // take the default "1000".
            if (!"".equalsIgnoreCase(actionObj.optString("action_display_index"))) {
                categoryVo.setDisplayIndex(actionObj.optString("action_display_index"));
            } else {
                categoryVo.setDisplayIndex("1000");
            }
            categoryVo.setCat_modify_date(actionObj.optString("action_modify_date"));
            categoryVo.setSubType(actionObj.optString("sub_type"));
            if (!actionObj.isNull("plugin_desc"))
                categoryVo.setPlugin_description(actionObj.optString("plugin_desc"));
            // When plugin_orientation is absent, all four orientation flags become 1. When
            // present, only the keys it holds are set and the rest keep CategoryVO's defaults; a
            // non-object value leaves orientJsonObj null, and the has call throws into the outer
            // catch.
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
            // hide starts false and becomes true further down only for a nativeview that has no
            // Android download URL.
            categoryVo.setHide(false);
            // The cached icon lives under the app files directory, named from the image URL
            // without its extension plus ".png"; the same path is compared later to decide whether
            // the image must be downloaded again.
            categoryVo.setImage_path(context.getFilesDir() + "/dhq/Images/"
					+ Utils.getFileNameWithoutExtension(categoryVo.getImageUrl()) +
					".png");

            // Each plugin field is copied only when present, so absent keys keep CategoryVO's
            // defaults instead of being cleared. version_code, whats_new and the support fields
            // also skip an explicit JSON null, which optString would otherwise turn into the text
            // "null".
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
                // Stored as text by prefixing "", so a visibility of 1 becomes "1".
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
				// getJSONObject throws when download_url is present but not an object; that ends
				// the whole button through the outer catch.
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

                // optInt gives 0 for an absent or non-numeric width, and 0 is not stored, so 0
                // stands for no limit. The message is read only when screen_size is an object.
                JSONObject screenJsonObj = pluginVersionObj.optJSONObject("screen_size");
                if (pluginVersionObj.has("screen_size") && screenJsonObj != null) {
                    if(screenJsonObj.optInt("min_width") != 0)
                        categoryVo.setMinWidth(screenJsonObj.optInt("min_width"));

                    if(screenJsonObj.optInt("max_width") != 0)
                        categoryVo.setMaxWidth(screenJsonObj.optInt("max_width"));

                    String msg = screenJsonObj.optString("min_width_msg");
                    if(screenJsonObj.has("min_width_msg") && msg != null)
                        categoryVo.setMinWidthMsg(screenJsonObj.optString("min_width_msg"));
                }

                if(pluginVersionObj.has("enable_screenshot_log"))
                    categoryVo.setScreenshotLoggingEnabled(pluginVersionObj.optBoolean("enable_screenshot_log"));
                if(pluginVersionObj.has("enable_screenshot_log_image"))
                    categoryVo.setScreenshotImageLoggingEnabled(pluginVersionObj.optBoolean("enable_screenshot_log_image"));
            }

            // Fills the prod, beta and dev detail objects from env_user_access. copyDownloadState
            // and isZipUpdateNeeded below skip any environment that stays null.
            parseEnvUserAccess(categoryVo, actionObj);


            if (categoryVo.getType().equals("action_button")) {
                // A shallow copy: its entries are the stored objects themselves, so the flags read
                // from them are the stored flags.
                ArrayList<CategoryVO> offlineCategList = new ArrayList<CategoryVO>();
                for (int i = 0; i < categoryVoList.size(); i++) {
                    offlineCategList.add(categoryVoList.get(i));
                }

                if (offlineCategList.size() > 0) {
                    boolean isDBCategExists = false;

                    for (int i = 0; i < offlineCategList.size(); i++) {

                        // Matched by id again, now using the id on the rebuilt object.
                        if (offlineCategList.get(i).getCategoryId().equals(categoryVo.getCategoryId())) {
                            isDBCategExists = true;

                            // For a folderview, a last_add_content_date that differs from the
                            // stored one marks new content and unseen. With equal dates, a stored
                            // seen flag is kept, or, while still unseen, the stored new-content
                            // and new-category flags are carried over.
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
                            // storedMatch holds the stored match for the comparisons below. When no match
                            // exists it stays an empty CategoryVO, whose child lists are what
                            // nested parsing then compares against.
                            storedMatch = offlineCategList.get(i);
                            // Carries over the uninstalled flag and, for the button and for each
                            // environment, the download count, new-version flag and old version
                            // code, so a refresh does not lose local install state.
                            categoryVo.setAppUninstalled(storedMatch.isAppUninstalled());
                            copyDownloadState(categoryVo, storedMatch, categoryVo.getCategoryId(), "");
                            copyDownloadState(categoryVo.getProdDetailsVO(), storedMatch.getProdDetailsVO(), categoryVo.getCategoryId(), "");
                            copyDownloadState(categoryVo.getBetaDetailsVO(), storedMatch.getBetaDetailsVO(), categoryVo.getCategoryId(), "_beta");
                            copyDownloadState(categoryVo.getDevDetailsVO(), storedMatch.getDevDetailsVO(), categoryVo.getCategoryId(), "_dev");

                            if(!categoryVo.getImageUrl().equalsIgnoreCase(offlineCategList.get(i).getImageUrl())){
                                // The icon changed: drop the cached image so it is downloaded again
                                try {
                                    File image = new File(categoryVo.getImage_path());
                                    if (image.exists()) {
                                        Utils.deleteFileOrDirectory(image);
                                    }
                                } catch (Exception e) {
                                    Utils.logException(e, "ParseActionObject", "JsonServices");
                                }
                                categoryVo.setDownloadImage(true);
                                categoriesChanged = true;
                            }else if(categoryVo.getImage_path().equalsIgnoreCase(offlineCategList.get(i).getImage_path())){
                                // Same URL and same path: the image is scheduled again only when
                                // the file is gone and the URL is usable, that is neither "" nor
                                // "NA".
                                try {
                                    File file = new File(categoryVo.getImage_path());
                                    if(!file.exists() && !categoryVo.getImageUrl().equals("") && !categoryVo.getImageUrl().equalsIgnoreCase("NA")){
                                        categoryVo.setDownloadImage(true);
                                        categoriesChanged = true;
                                    }

                                }catch (Exception e){
                                    Utils.logException(e, "ParseActionObject", "JsonServices");
                                }
                            }
                            break;
                        }

                    }

                    // Any environment whose version code differs marks contentChanged.
                    // isZipUpdateNeeded also sets downloadZip and newVersion on the rebuilt
                    // object, for example stored version "3" against new "4".
                    if (isDBCategExists) {
                        if(isZipUpdateNeeded(categoryVo,storedMatch)){
                            contentChanged = true;
                        }
                        if(isZipUpdateNeeded(categoryVo.getProdDetailsVO(),storedMatch.getProdDetailsVO()))
                            contentChanged = true;
                        if(isZipUpdateNeeded(categoryVo.getBetaDetailsVO(),storedMatch.getBetaDetailsVO()))
                            contentChanged = true;
                        if(isZipUpdateNeeded(categoryVo.getDevDetailsVO(),storedMatch.getDevDetailsVO()))
                            contentChanged = true;

                    } else {
                        // Not in the stored list: a new button with its image and zip scheduled.
                        // plugin_install_type replaces any version_type read from plugin_version
                        // earlier.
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
                    // An empty stored list, as on a first load, marks nothing as new, so no new
                    // badges appear; every image and zip is still scheduled.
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

                // New and new-content are kept exclusive, so a new button never also shows new
                // content.
                if(categoryVo.isNewCategory()){
                    categoryVo.setNewCatContent(false);
                }

                // Clearing the shallow copy leaves categoryVoList and its entries untouched.
                offlineCategList.clear();
                offlineCategList = null;
            }

            // Children are parsed against storedMatch's stored children, so nested new and seen state is
            // compared level by level. Hidden children are parsed but not attached.
            if (categoryVo.getDescription().equalsIgnoreCase("folderview")) {
                if (actionObj.has("folder_data")) {
                    JSONObject dataObj = actionObj
                            .optJSONObject("folder_data");

                    // Each icon entry names its kind in type and carries its JSON in data.
                    if (dataObj.has("icons")) {
                        JSONArray iconsArray = dataObj
                                .optJSONArray("icons");
                        CategoryVO categoryVo_temp = null;
                        ArrayList<CategoryVO> actionButtonList = new ArrayList<CategoryVO>();

                        // getJSONObject throws on a non-object entry, which stops the folder's
                        // remaining icons through the outer catch.
                        for (int inum = 0; inum < iconsArray.length(); inum++) {
                            JSONObject iconObj = iconsArray
                                    .getJSONObject(inum);

                            String type = iconObj.optString("type");
                            JSONObject sub_data = iconObj
                                    .optJSONObject("data");
                            // CATEG icons go through parseCategory and ACTION icons recurse into
                            // this method, each against the matching child list of the stored
                            // match; other types are skipped. Hidden children are left out of the
                            // folder.
                            if (type.equalsIgnoreCase("CATEG")) {
                                CategoryVO categoryVo_cat = parseCategory(
                                        sub_data,
                                        storedMatch.getCategoryarray());
                                if(!categoryVo_cat.isHide())categoryVo.getCategoryarray().add(
                                        categoryVo_cat);
                            } else if (type
                                    .equalsIgnoreCase("ACTION")) {

                                categoryVo_temp = parseActionButton(
                                        sub_data, storedMatch.getActionarray());
                                // actionButtonList also includes hidden children; it is the new
                                // list that Utils.deleteZipsOfDeletedCategories receives alongside
                                // the stored children.
                                actionButtonList.add(categoryVo_temp);

                                if(!categoryVo_temp.isHide())categoryVo.getActionarray().add(categoryVo_temp);
                            }
                        }

                        Utils.deleteZipsOfDeletedCategories(storedMatch.getActionarray(), actionButtonList, context);

                    }
                }

                    // A folder is marked as having new content when any child is new or has new content
                    for (int i = 0; i < categoryVo.getCategoryarray().size(); i++) {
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
            // A nativeview without an Android download URL is hidden, and parseKnowledgeBase and
            // folder parsing leave hidden buttons out of the lists they attach.
            if(categoryVo.getDescription().equals("nativeview")){
                if(categoryVo.getNativeDownloadURL().equals("")||categoryVo.getNativeDownloadURL()==null){
                    categoryVo.setHide(true);
                }

            }
            // Any internalview button whose open_code is homescreen turns on forceRefresh for this
            // instance.
            if(categoryVo.getDescription().equalsIgnoreCase("internalview") && categoryVo.getOpenCode().equalsIgnoreCase("homescreen")) {
                forceRefresh = true;
            }
        } catch (Exception exc) {
            // The button built so far is still returned below, so callers always get an object
            // whose hide flag may still be false.
            Utils.logException(exc, "ParseActionObject", "JsonServices");
        }

        // A stored button reused unchanged returns early above; every other path ends here with
        // the rebuilt object.
        return categoryVo;
    }

    /**
     * Routes one env_user_access entry to the prod, beta or dev slot by its suffix. Any other
     * suffix, such as an unknown type that parseEnvUserAccess keeps as it is, is dropped. A later
     * entry of the same type replaces an earlier one.
     */
    public final void assignDetails(CategoryVO category, JSONObject data, String ops) {
        switch (ops) {
            case "":
                category.setProdDetailsVO(parseCategory(data));
                break;
            case "_beta":
                category.setBetaDetailsVO(parseCategory(data));
                break;
            case "_dev":
                category.setDevDetailsVO(parseCategory(data));
                break;
            default:
                break;
        }
    }

    /**
     * Plain-category counterpart of parseActionButton. A stored category with the same cat_id and
     * cat_modify_date is returned unchanged. Otherwise metaDataChanged is set and a new object is
     * built from the JSON, then its new, seen and image flags are worked out against the stored
     * entry. Exceptions are logged and the partly filled object is returned.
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

            // Reusing the stored object keeps its seen, new and image state exactly as stored,
            // without touching any change flag.
            if (categoryVO != null && categoryVO.getCat_modify_date().equals(catObj.optString("cat_modify_date"))) {
                return categoryVO;
            } else {
                isCategoryAvail = false;
                metaDataChanged = true;
            }


            // The type "category" is what the flag block below checks, so that block runs for
            // every category that gets this far.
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

            // Same density choice as for action buttons: ldpi, mdpi and hdpi pick their own key
            // and any other store value uses img_xhdpi.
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

            if (!catObj.optString("cat_disp_order").
                    equalsIgnoreCase("")) {
                newcategoryVO.setDisplayIndex(catObj.optString("cat_disp_order"));

            } else {
                newcategoryVO.setDisplayIndex("1000");
            }

            newcategoryVO.setHide(false);
            // Same image path rule as for action buttons; the path is compared with the stored one
            // below.
            newcategoryVO.setImage_path(context.getFilesDir() + "/dhq/Images/" + Utils.getFileNameWithoutExtension(newcategoryVO.getImageUrl())
                    + ".png");

            // Copied only when present, with the same null handling as in parseActionButton.
            if (catObj.has("plugin_version")) {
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
                // A shallow copy of the stored list, searched by cat_id below.
                ArrayList<CategoryVO> oldCategoriesCopy = new ArrayList<>();

                for (int i = 0; i < oldCategoryList.size(); i++)
                    oldCategoriesCopy.add(oldCategoryList.get(i));

                if (oldCategoriesCopy.size() > 0) {
                    for (int y = 0; y < oldCategoriesCopy.size(); y++) {
                        if (oldCategoriesCopy.get(y).getCategoryId().equals(
                                newcategoryVO.getCategoryId())) {


                            // A differing last_add_content_date means new content; with equal
                            // dates the stored seen flag wins, and an unseen entry carries its
                            // new-content and new-category flags over.
                            if (!newcategoryVO.getLast_add_content_date().equals(
                                    oldCategoriesCopy.get(y).getLast_add_content_date())) {
                                newcategoryVO.setNewCatContent(true);
                                contentChanged = true;
                                newcategoryVO.setSeen(false);

                            } else {
                                if (oldCategoriesCopy.get(y).isSeen()) {
                                    newcategoryVO.setNewCatContent(false);
                                    newcategoryVO.setSeen(true);
                                } else {
                                    newcategoryVO.setNewCatContent(oldCategoriesCopy.get(y)
                                            .isNewCatContent());
                                    newcategoryVO.setNewCategory(oldCategoriesCopy.get(y)
                                            .isNewCategory());
                                    newcategoryVO.setSeen(false);
                                }
                            }

                            // A stored entry that reaches this point has a different
                            // cat_modify_date, since equal dates returned early, so every changed
                            // category marks contentChanged here.
                            if (!newcategoryVO.getCat_modify_date().equals(oldCategoriesCopy.get(y)
                                    .getCat_modify_date())) {
                                contentChanged = true;
                            }

                            // A new image URL removes the cached file and schedules a download;
                            // the same URL with a missing file schedules one only when the URL is
                            // usable.
                            if (!newcategoryVO.getImageUrl().
                                    equalsIgnoreCase(
                                            oldCategoriesCopy.get(y).
                                                    getImageUrl())) {
                                try {
                                    File f = new File(newcategoryVO.getImage_path());
                                    if (f.exists()) {
                                        Utils.deleteFileOrDirectory(f);
                                    }
                                } catch (Exception e) {
                                    Utils.logException(e, "ParseCategortObject", "JsonServices");
                                }
                                newcategoryVO.setDownloadImage(true);
                                categoriesChanged = true;

                            } else {
                                if (newcategoryVO.getImage_path().
                                        equalsIgnoreCase(
                                                oldCategoriesCopy.get(y).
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

                    // No stored entry has this id, so it is a new category with its image to
                    // download.
                    if (!isCategoryAvail) {

                        newcategoryVO.setNewCategory(true);
                        newcategoryVO.setNewCatContent(false);
                        newcategoryVO.setSeen(false);
                        newcategoryVO.setDownloadImage(true);

                    }
                } else {

                    // Unlike action buttons, a category parsed against an empty stored list is
                    // marked seen, not new.
                    newcategoryVO.setNewCategory(false);
                    newcategoryVO.setNewCatContent(false);
                    newcategoryVO.setSeen(true);
                    newcategoryVO.setDownloadImage(true);
                }

                if (newcategoryVO.isNewCategory()) {
                    newcategoryVO.setNewCatContent(false);
                }

                oldCategoriesCopy.clear();
            }
        } catch (Exception e) {
            Utils.logException(e, "ParseCategortObject", "JsonServices");
        }
        return newcategoryVO;
    }

    /**
     * Fetches the content list and, when BackGroundContentReciever.checkForUpdates is set, the
     * update list, parsing both into contentVO's map. Each fetch has its own catch, so a failure
     * in the first still lets the update fetch run. Offline it only sleeps 100 ms and returns
     * contentVO untouched.
     */
    public ContentVO fetchContent(ContentVO contentVO, Context context, String url) {
        // Request body holds the current user's uid and channel_id, from buildTwoFieldJson's
        // value-then-key argument order.
        String deviceId = AppState.getInstance().getDeviceId(context);
        JSONObject request = buildTwoFieldJson(DBManager.getInstance().getUserIdByDevice(deviceId),
                DBManager.getInstance().getChannelId(deviceId, context), "uid", "channel_id");
        try {
            // Checks connectivity once; both fetches below assume it still holds.
            if (Utils.isNetworkUsable(context)) {
                try {
                    JSONArray array = Utils.fetchContentList(request.toString(), context, url);
                    if (array != null) {
                        parseContentList(contentVO.getMap(), array, context, false, false);
                    } else {
                        String response = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("response", "n/a");
                        Utils.logExceptionDetails(273, "RESP: " + response + " Error:" + response,
                                AppState.getInstance().getDeviceId(context), context, null);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
                try {
                    // A null update array broadcasts action_update_finished so listeners stop
                    // waiting.
                    if (BackGroundContentReciever.checkForUpdates) {
                        JSONArray array = Utils.fetchContentUpdates(request.toString(), context, url);
                        if (array != null) {
                            parseContentList(contentVO.getMap(), array, context, false, true);
                        } else {
                            Utils.sendLocalBroadcast("action_update_finished", context, null);
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            } else {
                try {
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

    /**
     * Refreshes AppState's pending access from the database before handing back the cached
     * content.
     */
    public ContentVO loadCachedContent(Context context) {
        new ContentVO();
        AppState.getInstance().setPendingAccess(DBManager.getInstance().getPendingAccess());
        return DBManager.getInstance().getCachedContent();
    }

    /**
     * Body for calls that need the user and device: uid looked up by device id plus the device id
     * itself. A JSONException is logged and the partly filled object is returned.
     */
    public JSONObject buildUidRequest(Context context) {
        JSONObject request = new JSONObject();
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            request.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
            request.put("device_id", deviceId);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return request;
    }

    /**
     * Body for a token refresh: the stored refresh token for this device and the device id.
     */
    public JSONObject buildRefreshTokenRequest(Context context) {
        JSONObject request = new JSONObject();
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            request.put("refresh_token", DBManager.getInstance().getRefreshToken(deviceId));
            request.put("device_id", deviceId);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return request;
    }

    /**
     * Values come before keys in the argument list. JSONObject.put removes the key when its value
     * is null and throws JSONException for a null key, which is logged and the object returned as
     * it stands.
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
     * Two-field form of buildThreeFieldJson with the same value-then-key order.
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

    /**
     * Fills the avatar strip of a row. Normal items show their recommenders; notification items
     * show the commenting user, the comment text and the notified users. At most two avatars are
     * drawn and the rest are counted: five users show the first two and "+3". When community mode
     * is off or the list is empty the whole layout is hidden.
     */
    public void bindUserAvatars(final Context context, final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width) {

        if (!categoryVO.isNotification()) {
            if (AppState.getInstance().isCommunityEnabled() && categoryVO.getRecommendedBYList().size() > 0) {

                holder.recommendUserLayout.setVisibility(View.VISIBLE);
                // Always true inside this branch. The second slot is hidden first and shown again
                // below only when a second user exists, so a reused holder drops a stale second
                // avatar.
                if (categoryVO.getRecommendedBYList().size() >= 1) {
                    holder.userImageSectionOne.getLayoutParams().width = m_image_width;
                    holder.userImageSectionOne.getLayoutParams().height = m_image_width;
                    m_image_loader.loadImage(holder.userImageOne, categoryVO.getRecommendedBYList().get(0).getRecomm_uid() +
                                    Utils.getFileNameWithoutExtension(categoryVO.getRecommendedBYList().get(0).getRecomm_user_profile_url()),
                            categoryVO.getRecommendedBYList().get(0).getRecomm_user_profile_url(),
                            0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                    holder.userImageOne.setAdjustViewBounds(true);
                    holder.userImageOne.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.userImageSectionTwo.setVisibility(View.GONE);
                }

                // A second user fills and shows the second slot, sized like the first.
                if (categoryVO.getRecommendedBYList().size() >= 2) {
                    holder.userImageSectionTwo.getLayoutParams().width = m_image_width;
                    holder.userImageSectionTwo.getLayoutParams().height = m_image_width;
                    m_image_loader.loadImage(holder.userImageTwo, categoryVO.getRecommendedBYList().get(1).getRecomm_uid() +
                                    Utils.getFileNameWithoutExtension(categoryVO.getRecommendedBYList().get(1).getRecomm_user_profile_url()),
                            categoryVO.getRecommendedBYList().get(1).getRecomm_user_profile_url(),
                            0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                    holder.userImageTwo.setAdjustViewBounds(true);
                    holder.userImageTwo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.userImageSectionTwo.setVisibility(View.VISIBLE);
                }

                // The count covers users beyond the two drawn: size 4 gives "+2".
                if (categoryVO.getRecommendedBYList().size() > 2) {
                    holder.recommendPlusCountLabel.setText("+" + (categoryVO.getRecommendedBYList().size() - 2));
                    holder.recommendPlusCountLabel.setVisibility(View.VISIBLE);
                }

                holder.recommendPlusCountLabel.setTypeface(ListActivity.sBoldFont);
                holder.commentText.setTypeface(ListActivity.regularFont);

            } else {
                holder.recommendUserLayout.setVisibility(View.GONE);
            }
        } else {
            if (AppState.getInstance().isCommunityEnabled() && categoryVO.getNotificationVo().getNotificationForUserVOList().size() > 0) {
                // 8 dp in pixels widens the commenter's avatar beyond the others and sets the
                // separator height.
                int padding = Utils.dpToPx(context, 8);
                holder.recommendUserLayout.setVisibility(View.VISIBLE);
                holder.recommendSeparator.setVisibility(View.GONE);
                holder.commentByUserLayout.setVisibility(View.VISIBLE);
                holder.separatorLine.getLayoutParams().height=padding;
                holder.recommendPlusCountLabel.setBackgroundColor(context.getResources().getColor(R.color.blue));
                holder.recommendIcon.setImageResource(R.drawable.comment_white);

                holder.commentByUserImageSection.getLayoutParams().width = m_image_width+padding;
                holder.commentByUserImageSection.getLayoutParams().height = m_image_width+padding;
                m_image_loader.loadImage(holder.commentByUserImage, categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserId() +
                                Utils.getFileNameWithoutExtension(categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl()),
                        categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl(),
                        0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                holder.commentByUserImage.setAdjustViewBounds(true);
                holder.commentByUserImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


                // The text reads name, " : " and the quoted message.
                SpannableString str = new SpannableString(categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserName()+ " : " + "\"" + categoryVO.getNotificationVo().getmNotificationMessage() + "\"");

                // Bolds only the name: the span runs from 0 to the name's length, so a four-letter
                // name bolds characters 0 to 4.
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, categoryVO.getNotificationVo().getmNotificationFromUserVO().getmUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.commentText.setText(str);

                if (categoryVO.getNotificationVo().getNotificationForUserVOList().size() >= 1) {
                    holder.userImageSectionOne.getLayoutParams().width = m_image_width;
                    holder.userImageSectionOne.getLayoutParams().height = m_image_width;
                    m_image_loader.loadImage(holder.userImageOne, categoryVO.getNotificationVo().getNotificationForUserVOList().get(0).getmUserId() +
                                    Utils.getFileNameWithoutExtension(categoryVO.getNotificationVo().getNotificationForUserVOList().get(0).getmUserProfileUrl()),
                            categoryVO.getNotificationVo().getNotificationForUserVOList().get(0).getmUserProfileUrl(),
                            0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                    holder.userImageOne.setAdjustViewBounds(true);
                    holder.userImageOne.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.userImageSectionTwo.setVisibility(View.GONE);
                }
                if (categoryVO.getNotificationVo().getNotificationForUserVOList().size() >= 2) {
                    holder.userImageSectionTwo.getLayoutParams().width = m_image_width;
                    holder.userImageSectionTwo.getLayoutParams().height = m_image_width;
                    m_image_loader.loadImage(holder.userImageTwo, categoryVO.getNotificationVo().getNotificationForUserVOList().get(1).getmUserId() +
                                    Utils.getFileNameWithoutExtension(categoryVO.getNotificationVo().getNotificationForUserVOList().get(1).getmUserProfileUrl()),
                            categoryVO.getNotificationVo().getNotificationForUserVOList().get(1).getmUserProfileUrl(),
                            0, 0, 0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");

                    holder.userImageTwo.setAdjustViewBounds(true);
                    holder.userImageTwo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.userImageSectionTwo.setVisibility(View.VISIBLE);
                }



                if (categoryVO.getNotificationVo().getNotificationForUserVOList().size() > 2) {
                    holder.recommendPlusCountLabel.setText("+" + (categoryVO.getNotificationVo().getNotificationForUserVOList().size() - 2));
                    holder.recommendPlusCountLabel.setVisibility(View.VISIBLE);
                }

                holder.recommendPlusCountLabel.setTypeface(ListActivity.sBoldFont);
                holder.commentText.setTypeface(ListActivity.regularFont);

            } else {
                holder.recommendUserLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds article and embed rows: title, counters, reading time and, when a thumbnail URL is
     * usable, a cover loaded through Glide and sized from the widths passed in. bindItemView
     * passes continueBarWidth, continueBarMargin and headerInset as m_image_width, m_image_height
     * and imgWidth_emnd.
     */
    public void bindArticle(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        // The complete article information will be displayed
        int width = 0;
        int height;

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.minsAgoLabel.setTypeface(ListActivity.lightFont);

        holder.minsReadOverlayLabel.setTypeface(ListActivity.lightFont);
        holder.thumbTitleLabel.setTypeface(ListActivity.sBoldFont);
        holder.thumbLinkLabel.setTypeface(ListActivity.lightFont);

        holder.adminMessageLabel.setText(title);
        holder.commentsCountLabel.setText("" + categoryVO.getComments());
        holder.likesCountLabel.setText("" + categoryVO.getLikes());
        holder.thumbTitleLabel.setText(title);

        holder.thumbLinkLabel.setText(categoryVO.getArticle_source());

        // A time of "5" gives "5" plus the min_read1 string and "1" uses min_read. "0" or a
        // negative leaves strMinRead empty, so both labels show "". A non-number such as "5-7"
        // shows the raw text followed by " mins read".
        if (categoryVO.getTime() != null && !categoryVO.getTime().equals("") && !categoryVO.getTime().equalsIgnoreCase("null")) {
            String strMinRead = "";
            try {
                int min = Integer.parseInt(categoryVO.getTime());
                if (min > 1) {
                    strMinRead = Integer.parseInt(categoryVO.getTime()) + context.getResources().getString(R.string.min_read1);
                } else if (min == 1) {
                    strMinRead = Integer.parseInt(categoryVO.getTime()) + context.getResources().getString(R.string.min_read);
                }
            } catch (NumberFormatException ex) {
                strMinRead = categoryVO.getTime() + " mins read";
            }
            holder.minsAgoLabel.setText(strMinRead);
            holder.minsReadOverlayLabel.setText(strMinRead);
        } else {
            holder.minsAgoLabel.setVisibility(View.GONE);
            holder.minsReadSection.setVisibility(View.GONE);
        }
        if (!categoryVO.getThumburl().equals("") && !categoryVO.getThumburl().equals("NA") && !categoryVO.getThumburl().equals("null")) {
            holder.notiAppIcon.setVisibility(View.GONE);
            if (holder.typeTagLabel != null) {
                holder.typeTagLabel.setVisibility(View.GONE);
            }
            holder.imageThumb.setVisibility(View.VISIBLE);

            // Thumbnail width is m_image_width minus m_image_height. Height is 4/16 of it on
            // tablets and 8/16 on phones: a width of 1080 minus 80 gives 1000, then 250 or 500.
            width = m_image_width - m_image_height;

            holder.bottomBar.getLayoutParams().width = width;
            // isTablet is a boolean resource, so the choice follows the resource qualifiers of the
            // device.
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                height = (width * 4) / 16;
            } else {
                height = (width * 8) / 16;
            }

            holder.bottomBar.getLayoutParams().height = height;
            holder.imageThumb.getLayoutParams().height = height;
        } else {
            height = 0;
            holder.notiAppIcon.setVisibility(View.GONE);
            if (holder.typeTagLabel != null) {
                holder.typeTagLabel.setVisibility(View.VISIBLE);
            }
            holder.imageThumb.setVisibility(View.GONE);

            holder.bottomBar.setVisibility(View.GONE);
        }

        // The header takes the full width minus the inset; the bottom layout takes half the width,
        // truncated, so 1080 gives 540.
        holder.headerSection.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.bottomLayout.getLayoutParams().width = (int) (m_image_width * 0.5);

        // The empty check runs before the null check, so a null admin message would throw before
        // the null check is reached. A real message replaces the title already set on adminMessageLabel.
        if (categoryVO.getAdmin_message().equalsIgnoreCase("") || categoryVO.getAdmin_message() == null || categoryVO.getAdmin_message().equalsIgnoreCase("null")) {
            holder.adminMessageLabel.setVisibility(View.GONE);
        } else {
            holder.adminMessageLabel.setText(categoryVO.getAdmin_message());
        }

        // This is the branch that loads the cover through Glide, with a placeholder shown
        // until the image arrives. The second-slot sizing uses the width and height computed
        // above.
        if (!categoryVO.getThumburl().equals("") && !categoryVO.getThumburl().equalsIgnoreCase("NA") && categoryVO.getThumburl() != null && !categoryVO.getThumburl().equalsIgnoreCase("null")) {
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.listImageOverlay.getLayoutParams().width = width;
            holder.listImageOverlay.getLayoutParams().height = height;

            holder.imageThumb.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.VISIBLE);

            // Glide shows the placeholder until the cover arrives, and a later load into the same
            // view replaces an earlier one.
            DrawableTypeRequest<String> loader = Glide.with(context).load(categoryVO.getThumburl());
            loader.placeholder(R.drawable.list_video_image_notloaded);
            loader.into(holder.coverImage);

            holder.coverImage.setAdjustViewBounds(true);
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.imageThumb.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.GONE);
            holder.listImageOverlay.setVisibility(View.GONE);

            holder.imageLayout.setVisibility(View.VISIBLE);
        }

        // Embedded content that is not a video shows no reading time
        if ((categoryVO.getSubType() == null || categoryVO.getSubType().length() <= 0 || !categoryVO.getSubType().equalsIgnoreCase("video"))
                && categoryVO.getType().equalsIgnoreCase("embed")) {
            holder.minsAgoLabel.setVisibility(View.GONE);
            holder.minsReadSection.setVisibility(View.GONE);
        }
    }

    /**
     * Binds audio rows: title, counters and a time of "n mins" or "1 min". The duration labels are
     * hidden, and touches on playButtonSection are consumed so neither the section nor the row
     * reacts to them. The seek bar gets a listener with empty callbacks.
     */
    public void bindAudioPlayer(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        holder.commentsCountLabel.setText("" + categoryVO.getComments());
        holder.likesCountLabel.setText("" + categoryVO.getLikes());

        holder.headerSection.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.bottomLayout.getLayoutParams().width = (int) (m_image_width * 0.5);

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.minsAgoLabel.setTypeface(ListActivity.lightFont);
        holder.thumbTitleLabel.setTypeface(ListActivity.sBoldFont);

        holder.thumbTitleLabel.setText(title);
        // The labels here use literal "mins" and "min" rather than string resources. Zero or a
        // negative time sets no text, so the label keeps what a previous bind left there.
        if (categoryVO.getTime() != null && !categoryVO.getTime().equals("") && !categoryVO.getTime().equalsIgnoreCase("null")) {
            try {
                int min = Integer.parseInt(categoryVO.getTime());
                if (min > 1) {
                    holder.minsAgoLabel.setText(Integer.parseInt(categoryVO.getTime()) + " " + "mins");
                } else if (min == 1) {
                    holder.minsAgoLabel.setText(Integer.parseInt(categoryVO.getTime()) + " " + "min");
                }
            } catch (NumberFormatException ex) {
                holder.minsAgoLabel.setText(categoryVO.getTime() + " " + "mins");
            }
        } else {
            holder.minsAgoLabel.setVisibility(View.GONE);
        }

        holder.bufferingLabel.setTypeface(ListActivity.lightFont);
        holder.progressLabel.setTypeface(ListActivity.lightFont);
        holder.totalDurationLabel.setTypeface(ListActivity.lightFont);

        // The duration text is the raw time value.
        holder.totalDurationLabel.setText("" + categoryVO.getTime());

        holder.progressLabel.setVisibility(View.GONE);
        holder.totalDurationLabel.setVisibility(View.GONE);

        // Swallow touches on the volume row
        holder.playButtonSection.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Replacing the listener drops any listener a previous bind left on this reused seek bar.
        holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

    }

    /**
     * Binds image-gallery rows. The gallery section spans the full display width, with height 4/16
     * of it on tablets and 9/16 on phones: a 1080 px display gives 270 or 607. Reading the display
     * casts context to Activity.
     */
    public void bindImage(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        holder.commentsCountLabel.setText("" + categoryVO.getComments());
        holder.likesCountLabel.setText("" + categoryVO.getLikes());

        holder.headerSection.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.bottomLayout.getLayoutParams().width = (int) (m_image_width * 0.5);

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.minsAgoLabel.setTypeface(ListActivity.lightFont);
        holder.thumbTitleLabel.setTypeface(ListActivity.sBoldFont);

        holder.thumbTitleLabel.setText(title);
        // The time value holds the image count here; "1" uses the singular img string and larger
        // values the plural image string.
        if (categoryVO.getTime() != null && !categoryVO.getTime().equals("") && !categoryVO.getTime().equalsIgnoreCase("null")) {
            try {
                int min = Integer.parseInt(categoryVO.getTime());
                if (min > 1) {
                    holder.minsAgoLabel.setText(Integer.parseInt(categoryVO.getTime()) + " " + context.getResources().getString(R.string.image));
                } else if (min == 1) {
                    holder.minsAgoLabel.setText(Integer.parseInt(categoryVO.getTime()) + " " + context.getResources().getString(R.string.img));
                }
            } catch (NumberFormatException ex) {
                holder.minsAgoLabel.setText(categoryVO.getTime() + " " + context.getResources().getString(R.string.image));
            }
        } else {
            holder.minsAgoLabel.setVisibility(View.GONE);
        }

        int width;

        // Sizing runs for any thumbnail other than "" or "NA", even when the cover below is not
        // loaded.
        if (!categoryVO.getThumburl().equals("") && !categoryVO.getThumburl().equals("NA")) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            width = display.getWidth();

            int height;
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                holder.imageGallerySection.getLayoutParams().width = width;
                height = (width * 4) / 16;
            } else {
                holder.imageGallerySection.getLayoutParams().width = width;
                height = (width * 9) / 16;
            }

            holder.imageGallerySection.getLayoutParams().height = height;
        }
        // Only a usable thumbnail shows the bottom bar and loads the cover; otherwise the bar is
        // hidden.
        if (!categoryVO.getThumburl().equals("") && !categoryVO.getThumburl().equalsIgnoreCase("NA") && categoryVO.getThumburl() != null && !categoryVO.getThumburl().equalsIgnoreCase("null")) {
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.VISIBLE);

            DrawableTypeRequest<String> loader = Glide.with(context).load(categoryVO.getThumburl());
            loader.placeholder(R.drawable.list_video_image_notloaded);
            loader.into(holder.coverImage);
            holder.coverImage.setAdjustViewBounds(true);
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the row into a title-only content notification. It hides reading time, links, the
     * bottom bar and the overlay, sets a light background on the image layout and gives the three
     * strips one fixed color.
     */
    public void bindContentNotification(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        String title = Utils.decodeUnicodeEscapes(categoryVO.getNotificationVo().getmNotificationForContentVO().getmContentTitle());

        holder.readUnreadLabel.setVisibility(View.GONE);
        holder.adminMessageLabel.setVisibility(View.GONE);
        holder.thumbLinkLabel.setVisibility(View.GONE);
        holder.minsAgoLabel.setVisibility(View.GONE);
        holder.minsReadSection.setVisibility(View.GONE);
        holder.bottomBar.setVisibility(View.GONE);
        holder.bottomLayout.setVisibility(View.GONE);
        holder.listImageOverlay.setVisibility(View.GONE);
        holder.thumbTitleLabel.setText(title);
        holder.thumbTitleLabel.setTypeface(ListActivity.sBoldFont);
        holder.thumbTitleLabel.setTextColor(Color.BLACK);
        holder.imageLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
        holder.imageLayout.setVisibility(View.VISIBLE);

        holder.headerSection.getLayoutParams().width = m_image_width - imgWidth_emnd;
        // The recommender layout gets the same width rule as a thumbnail: m_image_width minus
        // m_image_height.
        holder.recommendUserLayout.getLayoutParams().width = m_image_width - m_image_height;

        holder.bottomStripImage.setBackgroundColor(Color.parseColor("#04b368"));
        holder.middleStripImage.setBackgroundColor(Color.parseColor("#04b368"));
        holder.highlightBar.setBackgroundColor(Color.parseColor("#04b368"));
    }

    /**
     * bindItemView uses this for PDF items. Its time label shows audio_size, which parseContent
     * fills from pdf_size for PDFs.
     */
    public void bindAudioInfo(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        holder.commentsCountLabel.setText("" + categoryVO.getComments());
        holder.likesCountLabel.setText("" + categoryVO.getLikes());

        holder.headerSection.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.bottomLayout.getLayoutParams().width = (int) (m_image_width * 0.5);

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.minsAgoLabel.setTypeface(ListActivity.lightFont);
        holder.thumbTitleLabel.setTypeface(ListActivity.sBoldFont);

        holder.thumbTitleLabel.setText(title);

        // Shows the size text as it was stored, with no unit added.
        holder.minsAgoLabel.setText(categoryVO.getAudio_size());
    }

    /**
     * Decides whether an entry is shown on this device from supported_platform.android. For
     * {"mobile":"true","tablet":"false"} a phone gives true and a tablet gives false.
     * Boolean.parseBoolean accepts only "true", in any case, so other text counts as false. A
     * missing supported_platform or android object throws inside the try, and the catch turns that
     * into true.
     */
    public final boolean isEnabledForDevice(JSONObject json) {
        boolean enabled = false;
        try {
            JSONObject enabledMap = json.optJSONObject("android");
            // optString turns a JSON boolean into "true" or "false", so boolean and string values
            // both parse.
            boolean mobile = Boolean.parseBoolean(enabledMap.optString("mobile"));
            boolean tablet = Boolean.parseBoolean(enabledMap.optString("tablet"));
            boolean desktop = Boolean.parseBoolean(enabledMap.optString("desktop"));

            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

            // The device class comes from the isTablet resource; phones read mobile and tablets
            // read tablet.
            enabled = !isTablet ? mobile : tablet;
        } catch (Exception ex) {
            Utils.logException(ex, "", "");

            // Any failure leaves the entry enabled.
            enabled = true;
        }
        return enabled;
    }

    /**
     * Binds slide rows: counters, title, the first two slide titles and the slide count. A title
     * that is "" or "NA" hides its label. A slide list shorter than two throws inside the try and
     * is logged, leaving the remaining labels as a previous bind left them.
     */
    public void bindSlides(final PlayerViews holder, final DataVO categoryVO, ImageLoader m_image_loader, int m_image_width, int m_image_height, int imgWidth_emnd) {
        holder.commentsCountLabel.setText("" + categoryVO.getComments());
        holder.likesCountLabel.setText("" + categoryVO.getLikes());

        holder.headerSection.getLayoutParams().width = m_image_width - imgWidth_emnd;
        holder.bottomLayout.getLayoutParams().width = (int) (m_image_width * 0.5);

        String title = Utils.decodeUnicodeEscapes(categoryVO.getTitle());

        holder.minsAgoLabel.setTypeface(ListActivity.lightFont);
        holder.thumbTitleLabel.setTypeface(ListActivity.sBoldFont);

        holder.slideOneTitleLabel.setTypeface(ListActivity.lightFont);

        holder.slideTwoTitleLabel.setTypeface(ListActivity.lightFont);

        // Both titles are read in one try, so a failure on the first skips the second as well.
        try {
            if (!categoryVO.get_slideList().get(0).getSlideTitle().equals("") && !categoryVO.get_slideList().get(0).getSlideTitle().equalsIgnoreCase("NA"))
                holder.slideOneTitleLabel.setText(categoryVO.get_slideList().get(0).getSlideTitle());
            else
                holder.slideOneTitleLabel.setVisibility(View.GONE);

            if (!categoryVO.get_slideList().get(1).getSlideTitle().equals("") && !categoryVO.get_slideList().get(1).getSlideTitle().equalsIgnoreCase("NA"))
                holder.slideTwoTitleLabel.setText(categoryVO.get_slideList().get(1).getSlideTitle());
            else
                holder.slideTwoTitleLabel.setVisibility(View.GONE);

        } catch (Exception ex) {
            Utils.logException(ex, "", "");
        }

        holder.thumbTitleLabel.setText(title);
        if (categoryVO.getTime() != null && !categoryVO.getTime().equals("") && !categoryVO.getTime().equalsIgnoreCase("null")) {
            try {
                int min = Integer.parseInt(categoryVO.getTime());
                if (min > 1) {
                    holder.minsAgoLabel.setText(Integer.parseInt(categoryVO.getTime()) + " " + context.getResources().getString(R.string.slides));
                } else if (min == 1) {
                    holder.minsAgoLabel.setText(Integer.parseInt(categoryVO.getTime()) + " " + context.getResources().getString(R.string.slide));
                }
            } catch (NumberFormatException ex) {
                holder.minsAgoLabel.setText(categoryVO.getTime() + " " + context.getResources().getString(R.string.slides));
            }

            // The count label gets the raw time text even when parsing failed, and the unit is
            // always the plural slides string.
            holder.slideCountLabel.setText(categoryVO.getTime());
            holder.slideUnitLabel.setText(context.getResources().getString(R.string.slides));
        } else {
            holder.minsAgoLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Binds quiz rows. The time field holds the question count: "3" gives "3" plus the
     * no_of_question string and the plural label, "1" the singular, and a non-number falls back to
     * the plural. questionCountLabel shows the raw count.
     */
    public void bindQuizView(final PlayerViews holder, final DataVO data, ImageLoader imageLoader, int continueBarWidth, int continueBarMargin, int headerInset){
        holder.commentsCountLabel.setText("" + data.getComments());
        holder.likesCountLabel.setText("" + data.getLikes());
        holder.headerSection.getLayoutParams().width = continueBarWidth - headerInset;

        holder.bottomLayout.getLayoutParams().width = (int)(continueBarWidth*0.5);

        String title = Utils.decodeUnicodeEscapes(data.getTitle());

        holder.minsAgoLabel.setTypeface(ListActivity.regularFont);
        holder.thumbTitleLabel.setTypeface(ListActivity.mediumFont);

        holder.questionCountLabel.setTypeface(ListActivity.regularFont);
        holder.questionsLabel.setTypeface(ListActivity.regularFont);

        holder.thumbTitleLabel.setText(title);
        // A missing count hides the small label only; the count and unit labels keep their
        // previous text.
        if(data.getTime()!=null && !data.getTime().equals("") && !data.getTime().equalsIgnoreCase("null"))
        {
            holder.questionCountLabel.setText(data.getTime());
            try
            {
                int time= Integer.parseInt(data.getTime());
                if(time>1)
                {
                    holder.minsAgoLabel.setText(data.getTime()+" "+context.getResources().getString(R.string.no_of_question));
                    holder.questionsLabel.setText(context.getResources().getString(R.string.no_of_question));
                }
                else  if(time==1)
                {
                    holder.minsAgoLabel.setText(data.getTime()+" "+context.getResources().getString(R.string.single_question));
                    holder.questionsLabel.setText(context.getResources().getString(R.string.single_question));
                }
            }
            catch (NumberFormatException e)
            {
                holder.minsAgoLabel.setText(data.getTime()+" "+context.getResources().getString(R.string.no_of_question));
                holder.questionsLabel.setText(context.getResources().getString(R.string.no_of_question));
            }
        }
        else
        {
            holder.minsAgoLabel.setVisibility(View.GONE);
        }

    }

    /**
     * Binds form and survey rows; bindItemView sends the S and FORM constants here. The count is
     * shown like a quiz's question count.
     */
    public void bindFormView(final PlayerViews holder,  final DataVO data, ImageLoader imageLoader, int continueBarWidth, int continueBarMargin, int headerInset){

        // Any type other than "form", compared without case, gets the survey icon.
        if(data.getType().equalsIgnoreCase("form"))
            holder.notiAppIcon.setImageResource(R.drawable.ic_form_new);
        else
            holder.notiAppIcon.setImageResource(R.drawable.ic_survey_new);
        holder.commentsCountLabel.setText("" + data.getComments());
        holder.likesCountLabel.setText("" + data.getLikes());
        holder.headerSection.getLayoutParams().width = continueBarWidth - headerInset;

        holder.bottomLayout.getLayoutParams().width = (int)(continueBarWidth*0.5);

        String title = Utils.decodeUnicodeEscapes(data.getTitle());

        holder.minsAgoLabel.setTypeface(ListActivity.regularFont);
        holder.thumbTitleLabel.setTypeface(ListActivity.mediumFont);

        holder.thumbTitleLabel.setText(title);
        if(data.getTime()!=null && !data.getTime().equals("") && !data.getTime().equalsIgnoreCase("null"))
        {

            try
            {
                int time= Integer.parseInt(data.getTime());
                if(time>1)
                {
                    holder.minsAgoLabel.setText(data.getTime()+" "+context.getResources().getString(R.string.no_of_question));
                }
                else  if(time==1)
                {
                    holder.minsAgoLabel.setText(data.getTime()+" "+context.getResources().getString(R.string.single_question));
                }
            }
            catch (NumberFormatException e)
            {
                holder.minsAgoLabel.setText(data.getTime()+" "+context.getResources().getString(R.string.no_of_question));
            }
        }
        else
        {
            holder.minsAgoLabel.setVisibility(View.GONE);
        }

    }

    /**
     * Two layouts. Ordinary text puts the title in adminMessageLabel and turns its link spans into
     * UrlClickSpan. app_noti text uses thumbTitleLabel for the title, minsAgoLabel for the app's
     * notification title and Glide for the app icon. Glide takes the context parameter, while the
     * link spans take the context field.
     */
    public void bindTextView(final PlayerViews holder, final DataVO data, ImageLoader imageLoader, int continueBarWidth, int continueBarMargin, int headerInset, Context context) {

        holder.commentsCountLabel.setText("" + data.getComments());
        holder.likesCountLabel.setText("" + data.getLikes());

        holder.headerSection.getLayoutParams().width = continueBarWidth - headerInset;
        holder.bottomLayout.getLayoutParams().width = (int)(continueBarWidth*0.5);



        String title = Utils.decodeUnicodeEscapes(data.getTitle());


        // getTextSubtype is compared without a null check, so both branches expect a subtype
        // string.
        if(!data.getTextSubtype().equalsIgnoreCase("app_noti"))
        {

            holder.adminMessageLabel.setTypeface(ListActivity.mediumFont);

            if(!data.getTitle().equalsIgnoreCase("") && data.getTitle()!= null && !data.getTitle().equalsIgnoreCase("null"))
            {
                holder.adminMessageLabel.setText(title);
            }
            else
            {
                holder.adminMessageLabel.setVisibility(View.GONE);

            }

                // LinkMovementMethod makes spans in the label clickable; it is set before the
                // spans are swapped so the new ones respond.
                try {
                    holder.adminMessageLabel.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = holder.adminMessageLabel.getText();
                    if (text instanceof Spannable) {
                        int end = text.length();
                        Spannable sp = (Spannable) holder.adminMessageLabel.getText();
                        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        // clearSpans drops every span on the copy, styles included, before each
                        // link is added back as a UrlClickSpan over the same start and end.
                        style.clearSpans();
                        // replace each link span with one that opens the link in the app
                        for (URLSpan url : urls) {
                             // UrlClickSpan gets the field context, not the context passed to this
                             // method.
                             UrlClickSpan clickSpan = new UrlClickSpan(url.getURL(), this.context);

                            style.setSpan(clickSpan, sp.getSpanStart(url),
                                    sp.getSpanEnd(url),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.adminMessageLabel.setText(style);
                    }
                }
                catch(Exception e){
                    Utils.logException(e,"","");

                }


        }
        else if(data.getTextSubtype().equalsIgnoreCase("app_noti"))
        {

            // App notification rows drop the separator and show the app's own title and icon.
            holder.separatorLine.setVisibility(View.GONE);

            //bottom text view
            holder.minsAgoLabel.setTypeface(ListActivity.regularFont);


            holder.thumbTitleLabel.setTypeface(ListActivity.mediumFont);


            if(!data.getTitle().equalsIgnoreCase("") && data.getTitle()!=null && !data.getTitle().equalsIgnoreCase("null"))
            {
                holder.thumbTitleLabel.setText(title);
            }
            else
            {
                holder.thumbTitleLabel.setVisibility(View.GONE);
            }

            if(!data.getAppNotiTitle().equalsIgnoreCase("") && data.getAppNotiTitle()!=null && !data.getAppNotiTitle().equalsIgnoreCase("null"))
            {
                holder.minsAgoLabel.setText(data.getAppNotiTitle());
            }
            else
            {
                holder.minsAgoLabel.setVisibility(View.GONE);

            }


            // The icon loads only for a usable URL; otherwise the view keeps whatever image a
            // previous bind set.
            if(!data.getAppIcon().equals("") && !data.getAppIcon().equalsIgnoreCase("NA") && data.getAppIcon()!=null && (!data.getAppIcon().equalsIgnoreCase("null"))) {
                final DrawableTypeRequest<String> request = Glide.with(context).load(data.getAppIcon());
                request.placeholder(R.drawable.categoryimage);
                request.into(holder.notiAppIcon);
                holder.notiAppIcon.setAdjustViewBounds(true);
                holder.notiAppIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }


    }

    /**
     * Binds video rows. The seek row and thumbnail use continueBarWidth minus continueBarMargin,
     * with thumbnail height 8/16 of that on phones and 4/16 on tablets, so 1000 gives 500 or 250.
     * Binding also rewrites data's thumburl to high_thumb when usable, else low_thumb, so the
     * DataVO itself changes.
     */
    public void bindVideoView(final PlayerViews holder, final DataVO data, ImageLoader imageLoader, final int continueBarWidth, int continueBarMargin, final int headerInset){

        holder.commentsCountLabel.setText("" + data.getComments());
        holder.likesCountLabel.setText("" + data.getLikes());


        holder.headerSection.getLayoutParams().width = continueBarWidth - headerInset;
        // The seek row spans the same width as the thumbnail.
        holder.seekbarRow.getLayoutParams().width = (continueBarWidth - continueBarMargin);
        holder.bottomLayout.getLayoutParams().width = (int)(continueBarWidth*0.5);


        String title = Utils.decodeUnicodeEscapes(data.getTitle());

        holder.minsAgoLabel.setTypeface(ListActivity.regularFont);
        holder.thumbTitleLabel.setTypeface(ListActivity.mediumFont);
        holder.thumbTitleLabel.setText(title);
        if(data.getTime()!=null && !data.getTime().equals("") && !data.getTime().equalsIgnoreCase("null"))
        {

            try
            {
                int time = Integer.parseInt(data.getTime());
                // Both branches use the same mins string, so "1" shows "1" followed by the mins
                // text.
                if(time>1)
                {
                    holder.minsAgoLabel.setText(time+" "+context.getResources().getString(R.string.mins));
                }
                else  if(time==1)
                {
                    holder.minsAgoLabel.setText(time+" "+context.getResources().getString(R.string.mins));
                }
            }
            catch (NumberFormatException e)
            {
                holder.minsAgoLabel.setText(data.getTime()+" "+context.getResources().getString(R.string.mins));
            }
        }
        else
        {
            holder.minsAgoLabel.setVisibility(View.GONE);

        }

        holder.bufferingLabel.setTypeface(ListActivity.regularFont);
        holder.progressLabel.setTypeface(ListActivity.regularFont);
        holder.totalDurationLabel.setTypeface(ListActivity.regularFont);

        holder.totalDurationLabel.setText(""+data.getTime());

        // Sizing checks thumburl as parseContent left it, before the high or low choice below
        // replaces it.
        if(!data.getThumburl().equals("") && !data.getThumburl().equals("NA"))
        {
            holder.bottomBar.getLayoutParams().width = continueBarWidth - continueBarMargin;

            // Integer arithmetic: (1000 * 8) / 16 = 500 on phones and (1000 * 4) / 16 = 250 on
            // tablets.
            int  thumbnail_height = (continueBarWidth - continueBarMargin)*8/16;
            if(context.getResources().getBoolean(R.bool.isTablet))
                thumbnail_height =  (continueBarWidth - continueBarMargin)*4/16;

            holder.bottomBar.getLayoutParams().height = thumbnail_height;


            holder.imageThumb.getLayoutParams().height = thumbnail_height;

        }
        else
        {
            holder.bottomBar.setVisibility(View.GONE);
        }


        //check if high or low thumbnail available
        if(!data.getHigh_thumb().equals("") && !data.getHigh_thumb().equalsIgnoreCase("NA"))
        {
            // A usable high_thumb wins; otherwise low_thumb is used even when it is "" or "NA",
            // which the check below then rejects.
            data.setThumburl(data.getHigh_thumb());
        }
        else
        {
            data.setThumburl(data.getLow_thumb());
        }

        if(!data.getThumburl().equals("") && !data.getThumburl().equalsIgnoreCase("NA") && data.getThumburl()!=null && (!data.getThumburl().equalsIgnoreCase("null")))
        {
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.VISIBLE);

            final  DrawableTypeRequest<String> request = Glide.with(context).load(data.getThumburl());
            request.placeholder(R.drawable.list_video_image_notloaded);
            request.into(holder.coverImage);
            holder.coverImage.setAdjustViewBounds(true);
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else
        {
            holder.bottomBar.setVisibility(View.GONE);
        }



        // Touches on the play section are consumed, as in bindAudioPlayer.
        holder.playButtonSection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

            // The icon gets a click listener whose body is empty.
            holder.fullScreenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

    }

    /**
     * Applies a GetAppMeta reply. When app_meta is present it is parsed into the cached MetaVO;
     * the meta is saved, cached content is reloaded through the given manager, a stored MPIN is
     * cleared when the app no longer enables one, and action_app_meta_finished is broadcast.
     * "offline" skips all of it. A null result throws on equalsIgnoreCase and text that is not
     * JSON throws on parsing; both are logged and nothing is broadcast.
     */
    public  void attachTo(final String result, final CategoryManager categoryManager) {

        try {
            // AppMetaTask calls this from doInBackground, so the database work and the broadcast
            // run on the worker thread.
            if (!result.equalsIgnoreCase("offline")) {
                JSONObject json = new JSONObject(result);
                MetaVO metaVO = AppState.getInstance().getMeta();
                if (json.optJSONObject("app_meta") != null)
                    metaVO.setApplicationVO(Utils.parseAppVo(json, context, metaVO));
                DBManager.getInstance().updateMetaData(metaVO);
                AppState.getInstance().setContent(categoryManager.loadCachedContent(context));

                // When the app meta has MPIN disabled and one is stored for this device, "" is
                // written in its place.
                boolean mpinenabled = metaVO.getApplicationVO().isMpinEnabled();
                if (!mpinenabled) {
                    String mPin = DBManager.getInstance().getMpinFromDB(AppState.getInstance().getDeviceId(context));
                    if (mPin != null && !StringUtils.isEmpty(mPin)) {
                        DBManager.getInstance().updateMpin(AppState.getInstance().getDeviceId(context), "");

                    }
                }

                // Sent only when every step above succeeded.
                Utils.sendLocalBroadcast("action_app_meta_finished", context, null);
            }
        } catch (Exception e) {
            Utils.logException(e, "onPostExecute", context.getClass().getSimpleName());
        }
    }

    /**
     * Dispatches on the item's type. A notification item is bound as NOTIFICATION while
     * notification mode is on, whatever its own type. A type with no matching enum constant makes
     * valueOf throw, and the whole bind, avatars included, is skipped. bindUserAvatars runs after
     * every type bind that returns normally.
     */
    public void bindItemView(View view, DataVO data, String label, ImageLoader imageLoader, Context context, boolean enabled, PlayerViews holder, int continueBarWidth, int continueBarMargin, int headerInset, int iconWidth) {
        try {
            // Locale.ROOT keeps upper-casing locale-independent, so "article" becomes "ARTICLE"
            // even under a Turkish default locale, where i would otherwise become a dotted
            // capital.
            Utils.TypeEnumaration type = Utils.TypeEnumaration.valueOf(data.getType().toUpperCase(Locale.ROOT));
            // valueOf("NOTIFICATION") resolves the same constant as the NOTIFICATION case below.
            Utils.TypeEnumaration viewType = data.isNotification() && AppState.getInstance().isNotificationMode()
                    ? Utils.TypeEnumaration.valueOf("NOTIFICATION") : type;
            switch (viewType) {
                case TEXT:
                    bindTextView(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset, context);
                    break;
                case S:
                case FORM:
                    bindFormView(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    break;
                case Q:
                    bindQuizView(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    break;
                case AUDIO:
                    bindAudioPlayer(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    break;
                case V:
                    bindVideoView(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    break;
                case IG:
                    bindImage(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    break;
                case P:
                    bindSlides(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    break;
                case PDF:
                    bindAudioInfo(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    break;
                case N:
                case ARTICLE:
                    bindArticle(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    // Set after bindArticle, so it replaces the reading-time text that bindArticle
                    // put on the overlay label for the article cases.
                    holder.minsReadOverlayLabel.setText("Article");
                    break;
                case EMBED:
                    bindArticle(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    holder.minsReadOverlayLabel.setText("Embed");
                    break;
                case NOTIFICATION:
                    bindContentNotification(holder, data, imageLoader, continueBarWidth, continueBarMargin, headerInset);
                    holder.minsReadOverlayLabel.setText("Message");
                    break;
                default:
                    break;
            }
            // Avatars are bound for every type, including types that reach the empty default case.
            bindUserAvatars(context, holder, data, imageLoader, iconWidth);
        } catch (Exception e) {
            // an item that cannot be bound is left as it is
        }
    }

    /**
     * Outside notification mode it asks the list to refresh first. Then, when skipNotify is false,
     * the cid is not "0" and the stored download reaches 100: in notification mode an item not yet
     * in the data table goes to the head of contentList, and anything but a PDF raises a
     * download-complete notification with id 11. The same list instance is returned.
     */
    public LinkedList<DataVO> handleDownloadComplete(DataVO data, LinkedList<DataVO> contentList, boolean skipNotify) {
        if (!AppState.getInstance().isNotificationMode()) {
            Bundle bundle = new Bundle();
            bundle.putString("array_changed", "array_changed");
            Utils.sendLocalBroadcast("refresh_view", this.context, bundle);
        }
        try {
            // getDownloadPercentage is read from the database, so this branch follows the stored
            // progress, not any value on data.
            if (!skipNotify && !data.getCid().equalsIgnoreCase("0") && DBManager.getInstance().getDownloadPercentage(data.getCid()) == 100) {
                // Only an item missing from the data table is inserted, so repeated completions do
                // not add it twice through this path.
                if (AppState.getInstance().isNotificationMode() && !DBManager.getInstance().rowExists(data.getCid(), "data", "_cid")) {
                    contentList.add(0, data);
                    Bundle bundle = new Bundle();
                    bundle.putString("array_changed", "array_changed");
                    Utils.sendLocalBroadcast("refresh_view", this.context, bundle);
                }
                // PDFs complete without a notification.
                if (!data.getType().equalsIgnoreCase("pdf")) {
                    NotificationHelper.handleNotification(context, context.getResources().getString(R.string.download_complete),
                            data.getTitle() + " " + this.context.getResources().getString(R.string.find_in_my_downloads), 11,
                            0, true, "");
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
        return contentList;
    }

    /**
     * Runs UpdateTask on the serial executor with the given extras.
     */
    public void startUpdateTask(Context context, Bundle extras) {
        new UpdateTask(this, context, extras).execute();
    }

    
    /**
     * Returns true only when metaDataChanged is set. Only that path saves the meta data and
     * sends the follow-up broadcasts. A category or action entry that is not a JSONObject makes
     * the cast fail. A missing or malformed array throws JSONException to the caller.
     */
    public  boolean parseKnowledgeBase(JSONObject obj, Context context) throws JSONException {
        // Both flags start false on each call, while metaDataChanged keeps any earlier true, so
        // after one change every later call takes the save path below.
        categoriesChanged = false;
        contentChanged = false;
        boolean categoryEmpty = false;
        boolean actionEmpty = false;
        // Read without a null check: a reply without knowledge_base throws NullPointerException,
        // which is not a JSONException and reaches the caller unchecked.
        JSONObject kbJsObj = obj.optJSONObject("knowledge_base");

        // The list type is stored on the in-memory meta before any array is parsed.
        AppState.getInstance().getMeta().getApplicationVO().setCatListType(kbJsObj.optString("cat_list_type"));
        if (kbJsObj.has("category")) {
            ArrayList<CategoryVO> catArray = new ArrayList<>();
            JSONArray catJsonArray = kbJsObj.getJSONArray("category");
            // Present but empty counts as empty; an absent key leaves the flag false.
            categoryEmpty = catJsonArray.length() < 1 ? true : false;
            // Compared against the meta last saved in the database, not AppState's in-memory copy.
            MetaVO oldVO = DBManager.getInstance().getMetaData();
            for (int index = 0; index < catJsonArray.length(); index++) {
                JSONObject catJsonObj;
                catJsonObj = (JSONObject) catJsonArray.get(index);
                // A category without supported_platform is enabled, since isEnabledForDevice
                // returns true on its exception path.
                boolean isEnabledForDevice = isEnabledForDevice(catJsonObj.optJSONObject("supported_platform"));
                if (isEnabledForDevice) {
                    CategoryVO categoryVO = parseCategory(catJsonObj, oldVO.getCategoryarray());
                    if (!categoryVO.isHide())
                        catArray.add(categoryVO);
                }
            }
            // A count change, say 5 stored and 4 now, marks categoriesChanged. Equal counts with
            // different members rely on the flags set while parsing each entry.
            if (catArray.size() != oldVO.getCategoryarray().size())
                categoriesChanged = true;
            // Auto-unboxing reads the shared static; the first array that sees it true consumes
            // it.
            if (FALSE_FLAG) {
                categoriesChanged = true;
                FALSE_FLAG = false;
            }
            Utils.sortCategories(catArray);

            // AppState's meta and Utils.appMeta receive the same list instance.
            AppState.getInstance().getMeta().setCategoryarray(catArray);

            // The same sorted list is shared, so a later change to one shows in the other.
            Utils.appMeta.setCategoryarray(catArray);

        }
        if (kbJsObj.has("action_button")) {
            ArrayList<CategoryVO> catArray = new ArrayList<>();
            JSONArray catJsonArray = kbJsObj.getJSONArray("action_button");
            // Same present-but-empty rule as for categories.
            actionEmpty = catJsonArray.length() < 1 ? true : false;
            MetaVO oldVO = DBManager.getInstance().getMetaData();
            for (int index = 0; index < catJsonArray.length(); index++) {
                JSONObject catJsonObj = (JSONObject) catJsonArray.get(index);
                boolean isEnabledForDevice = isEnabledForDevice(catJsonObj.optJSONObject("supported_platform"));
                if (isEnabledForDevice) {
                    CategoryVO categoryVO = parseActionButton(catJsonObj, oldVO.getActionarray());
                    if (!categoryVO.isHide())
                        catArray.add(categoryVO);
                    // Utils.categoryList receives every device-enabled button, hidden ones
                    // included, and this method adds to it without clearing it.
                    Utils.categoryList.add(categoryVO);
                }
            }
            // Only visible buttons form the new list handed over, next to the stored buttons.
            Utils.deleteZipsOfDeletedCategories(oldVO.getActionarray(), catArray, context);
            if (catArray.size() != oldVO.getActionarray().size())
                categoriesChanged = true;
            if (FALSE_FLAG) {
                categoriesChanged = true;
                FALSE_FLAG = false;
            }
            Utils.sortCategories(catArray);
            AppState.getInstance().getMeta().setActionarray(catArray);
            Utils.appMeta.setActionarray(catArray);

        }


        // When both arrays are present and empty the meta counts as changed, so an emptied
        // knowledge base is still saved.
        if (actionEmpty && categoryEmpty) {
            metaDataChanged = true;

        }



        // Runs on every call, passing forceRefresh as set by this or an earlier parse.
        StatusBars.setShowCustomHomeScreen(context, forceRefresh);

        // Only this path writes the meta to the database. A change with categoriesChanged and at
        // least one category or button broadcasts action_download_images and forces
        // contentChanged, so action_update_Grid follows; otherwise action_update_finished is sent.
        if (metaDataChanged) {
            DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
            if ((categoriesChanged) && (AppState.getInstance().getMeta().getCategoryarray().size() > 0 || AppState.getInstance().getMeta().getActionarray().size() > 0)) {
                Utils.sendLocalBroadcast("action_download_images", context, null);
                contentChanged = true;
            } else {
                // Sent when nothing needs images, including a change that left both lists empty.
                Utils.sendLocalBroadcast("action_update_finished", context, null);
            }

            if (contentChanged) {
                Utils.sendLocalBroadcast("action_update_Grid", context, null);
            }
            return true;
        }

        // No change: nothing saved and nothing broadcast.
        return false;
    }


    /**
     * Only shows the bar; a false show does nothing, and hideProgress is the counterpart.
     * runOnUiThread needs an Activity context.
     */
    public final void showProgress(boolean show, final ProgressBar progressBar) {

            if (show) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            }
    }



    /**
     * Passes parsingRequired false, so the list is not cleared, with empty limit and offset.
     * Through loadCategory these become parseContent's fromCache false, contentSource "" and from
     * "", so every item takes the non-cache path: it is saved by DBManager.saveData and is not
     * added to contentList.
     */
    public  void parseContentList(LinkedList<DataVO> contentList, JSONArray jsonArray, Context context, boolean contentVisible, boolean fetchChildContent) throws JSONException {
        parseContentArray(contentList, jsonArray, context, contentVisible, fetchChildContent, false, "", "");
    }

    /**
     * Arguments map onto NotificationActionTask in order: notiId becomes notificationId, actionId
     * becomes notiId, requestId becomes actionId, contentId becomes userInput, groupAction becomes
     * finishActivity, showNotification becomes invokeService and stopService becomes
     * reportFailure.
     */
    public void submitNotificationAction(Context context, int notiId, String actionId, String requestId, String contentId, boolean groupAction, boolean showNotification, ProgressBar progressBar, boolean stopService) {
        Utils.logByLevel("d", "Notification Actions", "submitNotificationAction called");
        new NotificationActionTask(context, notiId, actionId, requestId, contentId, groupAction, showNotification, progressBar, stopService).execute();
    }

    /**
     * parsingRequired both clears the list first and reaches parseContent as fromCache, so a
     * cleared list is refilled through the cached path. limit and offset reach parseContent as
     * contentSource and from. An entry that is not a JSONObject fails the cast.
     */
    public  void parseContentArray(LinkedList<DataVO> contentList, JSONArray jsonArray, Context context, boolean contentVisible, boolean fetchChildContent, boolean parsingRequired, String limit, String offset) throws JSONException {
        if (parsingRequired) {
            contentList.clear();
        }
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObj;
            jsonObj = (JSONObject) jsonArray.get(index);
            if (jsonObj != null) {
                loadCategory(contentList, jsonObj, context, limit, offset, parsingRequired);
            }
        }
    }

	/**
	 * Turns one content JSON into a DataVO. Inbox and push items are unwrapped first: module_type
	 * CONTENT swaps es for content_json, and NOTI builds the notification objects instead. Other
	 * items get the common fields and a block chosen by their type. The last step depends on
	 * fromCache and from: cached items go into list with bookmark and favourite read from the
	 * inbox cache, others are saved, replaced for migration or recorded as downloads. Exceptions
	 * are logged and the partly filled vo returned.
	 */
	public DataVO parseContent(LinkedList<DataVO> list , JSONObject es,
			String cid, boolean fromCache, boolean ignore_in_db,
			boolean onLongPressMarkRead, String contentSource, String from)
			throws JSONException {
		DataVO vo = null;

		// vo exists before the try, so a failure at any point still returns an object.
		vo = new DataVO();
		try {
			// These three keys are read before any unwrapping, from the outer object.
			if (es!=null&&es.has("redirect_to")){
				vo.setNotificationRedirectTo(es.optString("redirect_to"));
			}
			if (es!=null&&es.has("hidden_payload")){
				vo.setHiddenPayload(es.optString("hidden_payload"));
			}
			if (es!=null&&es.has("action_data")){
				JSONArray jsonArray = es.optJSONArray("action_data");
				if(jsonArray!=null&&jsonArray.length()>0){
					vo.setNotificationActionDataJsonArray(jsonArray.toString());
				}
			}
			// set when an inbox notification arrives as a new link; such an item is not added to the inbox list
			boolean isAppUpgrade = false;
				
				// Only the inbox and push-display sources take this branch. modify_date is read
				// first and then replaced by pushDate when present.
				if (from.equalsIgnoreCase("ContentInbox.aspx") || from.equalsIgnoreCase("Push_Notification_Content_Showing")) {
					if(es.has("modify_date"))
						vo.setModify_date(es.optString("modify_date"));
					// A single-line if: only the setter is conditional.
					if (es.has("pushDate")) vo.setModify_date(es.optString("pushDate"));
					if(es.has("Inbox_id"))
						vo.setInbox_id(es.optString("Inbox_id")
							);
					String contentFrom="";
					if(es.has("content_from") ) {
						contentFrom = es.optString("content_from");
					}
					if(es.has("is_read")) {
						vo.setRead(es.optBoolean("is_read"));
					}
					// Each recommender becomes a RecommendedByVO in list order; bindUserAvatars
					// draws the first two.
					if(es.has("recomm_data")) {
						JSONArray ja = es.optJSONArray("recomm_data");

						for (int i = 0; i < ja.length(); i++) {
							JSONObject e = ja.getJSONObject(i);
							RecommendedByVO recommendedByVO = new RecommendedByVO();
							recommendedByVO.setRecomm_uid(e.optString("recomm_uid"));
							recommendedByVO.setRecomm_user_name(e.optString("recomm_user_name"));
							recommendedByVO.setRecomm_user_profile_url(e.optString("recomm_user_profile_url"));
							vo.getRecommendedBYList().add(recommendedByVO);
						}
					}
					
					// A static field overwritten by every inbox item parsed, so it ends up holding
					// the last one; optString gives "" when the key is absent.
					ListActivity.inboxId = (es.optString("Inbox_id"));
					
					// CONTENT unwraps to content_json; when that is missing es becomes null and
					// the common block below throws into the catch.
					if (es.optString("module_type") != null
							&& es.optString("module_type").equalsIgnoreCase(
									"CONTENT") ) {
						es = es.optJSONObject("content_json");
						
					} else if (es.optString("module_type") != null
							&& es.optString("module_type").equalsIgnoreCase(
									"NOTI")) {
						// Marks the item as a notification, so the common content block below is
						// skipped.
						vo.setNotification(true);
						if (es.has("noti_json")) {
								es = es.optJSONObject("noti_json");

								// A missing part gets an empty object, so bindUserAvatars and
								// bindContentNotification find non-null objects.
								NotificationForContentVO nfc = null;
								NotificationFromUserVO nfu = null;

								if (es.has("noti_for_content")) {
									final JSONObject noti_for_content = es
											.optJSONObject("noti_for_content");
									vo.setCid(noti_for_content.optString("cid"));
									vo.setTitle(noti_for_content.optString("content_title"));
									vo.setType(noti_for_content.optString("content_type"));
									nfc = new NotificationForContentVO(vo.getCid(), vo.getTitle(), vo.getType());
								} else {
									nfc = new NotificationForContentVO();
								}

								if (es.has("noti_from_user")) {
									final JSONObject noti_from_user = es.optJSONObject("noti_from_user");
									nfu = new NotificationFromUserVO(noti_from_user.optString("uid"), noti_from_user.optString("user_name"), noti_from_user.optString("user_profile_url"));
								} else {
									nfu = new NotificationFromUserVO();
								}

								// nfuser ends as the last user of noti_for_user, or an empty
								// object when there is none; the constructor below receives that
								// one user and the full list is set right after.
								NotificationForUserVO nfuser = new NotificationForUserVO();
								ArrayList<NotificationForUserVO> nfuserList = new ArrayList<NotificationForUserVO>();

								if (es.has("noti_for_user")) {
									final JSONArray noti_for_user_array = es.optJSONArray("noti_for_user");
									for (int i = 0; i < noti_for_user_array.length(); i++) {

										final JSONObject obj = noti_for_user_array.getJSONObject(i);
										nfuser = new NotificationForUserVO(obj.optString("uid"), obj.optString("user_name"), obj.optString("user_profile_url"));
										nfuserList.add(nfuser);
									}
								}

								final String noti_id = es.optString("noti_id");
								final String noti_date = es.optString("noti_date");
								final String noti_type = es.optString("noti_type");
								final String noti_message = es.optString("noti_message");

								// The notification strings default to "" when absent, as optString
								// does.
								NotificationsFeedsVO notificationsFeedsVO = new NotificationsFeedsVO(noti_id , noti_date , noti_type , noti_message, nfc, nfu, nfuser);
								notificationsFeedsVO.setNotificationForUserVOList(nfuserList);
								vo.setNotificationVo(notificationsFeedsVO);
							}
						if(contentFrom!=null && contentFrom.equalsIgnoreCase("NEW_LINK")) {
							isAppUpgrade = true;
						}
					}
				}

				// Everything from here to the end of the type blocks applies only to
				// non-notification items.
				if (!vo.isNotification()) {
					// Stores the caller's source tag, the same value as from.
					vo.setTotal_result_count(from);
					vo.setAdmin_message(es.optString("admin_message"));
					// Inbox items keep the modify_date chosen above, which may come from pushDate.
					if (!from.equalsIgnoreCase("ContentInbox.aspx")) {
						vo.setModify_date(es.optString("modify_date"));
					}
					vo.setFav(es.optBoolean("fav"));
					vo.setBookMarked(es.optBoolean("bookMarked"));
					// timeAgo comes from AppState's current data and the timestamp is the parse
					// time in milliseconds, not a time carried by the content.
					vo.setTimeAgo(AppState.getInstance().getCurrentData().getTimeAgo());
					vo.setTimeStampInMillSec(System.currentTimeMillis());
					try {
						// like_count wins over likes; optInt gives 0 when neither holds a number.
						if (es.has("like_count")) {
							vo.setLikes(es.optInt("like_count"));
						}else {
							vo.setLikes(es.optInt("likes"));
						}
						
					} catch (Exception e) {
						
						Utils.logException(e, "", "");
					}

					vo.setType(es.optString("type"));
					// A non-empty cid argument wins over the JSON's own cid; loadCategory passes
					// the JSON's cid, so the two agree there.
					if(!cid.equals(""))
					{
						vo.setCid(cid);
				}
				else
					{
						vo.setCid(es.optString("cid"));
					}
				// "1" or "true" sets true and only "0" sets false; "false" or any other text
				// leaves the default.
				if(es.has("can_recommend")) {
					String canRecommend = es.optString("can_recommend");
					if(canRecommend.equals("1") || canRecommend.equals("true")) {
						vo.setCan_recommend(true);
					} else if(canRecommend.equals("0")) {
						vo.setCan_recommend(false);
					}
				}
				if(es.has("can_comment")) {
					String canComment = es.optString("can_comment");
					if(canComment.equals("1") || canComment.equals("true")) {
						vo.setCan_comment(true);
					} else if(canComment.equals("0")) {
						vo.setCan_comment(false);
					}
				}

				// author wins over speaker when both are present.
				if (!es.has("author")) {
					vo.setSpeaker(es.optString("speaker"));
				} else {
					vo.setSpeaker(es.optString("author"));
				}
				vo.setCategory(es.optString("category"));
				vo.setTitle(es.optString("title"));

				// delete_on_perish defaults to true when absent. A perish value that is not an
				// object leaves perish null and throws into the catch.
				if(es.has("perish")) {
					final JSONObject perish = es.optJSONObject("perish");
						final PerishableVO perishableVO = new PerishableVO();
						perishableVO.setPerishOn(perish.optString("perish_on"));
						perishableVO.setPerishAfter(perish.optString("perish_after"));

						if(perish.has("delete_on_perish")){
							perishableVO.setDelete_on_perish(perish.optBoolean("delete_on_perish"));
						}else{
							perishableVO.setDelete_on_perish(true);
						}
						vo.setPerishableVO(perishableVO);
				}

				// info starts from description and is then replaced by info when that is usable;
				// "" and "NA" count as absent in both.
				if (es.optString("description") != null
						&& !es.optString("description").equals("")
						&& !es.optString("description").equalsIgnoreCase("NA")) {
					vo.setInfo(es.optString("description"));
					}
					// Same rule as description, applied afterwards, so info wins when both are
					// usable.
					if (!es.optString("info").equals("")
							&& !es.optString("info").equalsIgnoreCase(
									"NA")) {
						vo.setInfo(es.optString("info"));
					}
					
					// html_text is copied only when usable.
					if (es.optString("html_text") != null
							&& !es.optString("html_text").equals("")
							&& !es.optString("html_text").equalsIgnoreCase(
									"NA")) {
						vo.setHtml_text(es.optString("html_text"));
					}
					

					// length wins over time.
					if (!es.has("length")) {
						vo.setTime(es.optString("time"));
					} else {
						vo.setTime(es.optString("length"));
					}

					
					// A missing or non-numeric view throws NumberFormatException inside this small
					// try; it is logged and views keep their default.
					try {
						vo.setViews(Long.parseLong(es.optString("view")));
					} catch (Exception e) {
						
						Utils.logException(e, "", "");
					}
					try {
						if (es.has("comment_count")) {
							vo.setComments(es.optInt("comment_count"));
						}else {
							vo.setComments(es.optInt("comments"));
						}
					} catch (Exception e) {
						
						Utils.logException(e, "", "");
					}
					// The date is the parse day in the standard_date_format resource, not a server
					// value.
					vo.setDate(Utils.formatDate(new Date(), this.context.getResources().getString(R.string.standard_date_format)));
					ImageLoader imageLoader = null;
					// Type names are compared without case, so "V" takes this branch too.
					if (vo.getType().equalsIgnoreCase("v")) {

						// URLs come from the video_url object when present, otherwise from
						// top-level keys that use audioUrl rather than audio_url.
						JSONObject videonode = es
								.optJSONObject("video_url");
						if (videonode != null) {
							vo.setHigh_url(videonode.optString("high_url"));
							vo.setMed_url(videonode.optString("med_url"));
							vo.setLow_url(videonode.optString("low_url"));
							vo.setHigh_size(videonode
									.optString("high_size"));
							vo.setMed_size(videonode.optString("med_size"));
							vo.setLow_size(videonode.optString("low_size"));
							vo.setAudioUrl(videonode.optString("audio_url"));
							vo.setAudio_size(videonode.optString("audio_size"));
						}
						else{
							vo.setHigh_url(es.optString("high_url"));
							vo.setMed_url(es.optString("med_url"));
							vo.setLow_url(es.optString("low_url"));
							vo.setHigh_size(es.optString("high_size"));
							vo.setMed_size(es.optString("med_size"));
							vo.setLow_size(es.optString("low_size"));
							vo.setAudioUrl(es.optString("audioUrl"));
							vo.setAudio_size(es.optString("audio_size"));
						}

						// Thumbnail order: the thumbnail_url object (high, else low), then
						// top-level low_thumb, then top-level high_thumb, each usable value
						// replacing the last. Top-level high_thumb "h" and low_thumb "l" therefore
						// end as "h".
						JSONObject thumbnailNode = es
								.optJSONObject("thumbnail_url");
						if (thumbnailNode != null) {
							vo.setHigh_thumb(thumbnailNode.optString("high_thumb"));
							vo.setLow_thumb(thumbnailNode.optString("low_thumb"));
							if (!vo.getHigh_thumb().equals("")
									&& !vo.getHigh_thumb()
											.equalsIgnoreCase("NA")) {
								vo.setThumburl(vo.getHigh_thumb());
							} else {
								vo.setThumburl(vo.getLow_thumb());
							}
						}
						if(es.has("low_thumb")){
							String low_thumb = es.optString("low_thumb");
							if(!low_thumb.equals("") && !low_thumb.equalsIgnoreCase("NA")){
								vo.setThumburl(low_thumb);
							}
						}
						if(es.has("high_thumb")){
							String high_thumb = es.optString("high_thumb");
							if(!high_thumb.equals("") && !high_thumb.equalsIgnoreCase("NA")){
								vo.setThumburl(high_thumb);
							}
						}

						// thumburl is the last fallback, read when nothing above produced a URL or
						// the result is "NA" and the key exists.
						if (vo.getThumburl().equals("") || (vo.getThumburl().equalsIgnoreCase("NA")
								&& es.has("thumburl"))) {
							String thumburl = es.optString("thumburl");
							if(!thumburl.equals("") && !thumburl.equalsIgnoreCase("NA")){
								vo.setThumburl(thumburl);
							}
						}
						// With ignore_in_db false the thumbnail is preloaded into an off-screen
						// ImageThumbLayout. loadCategory and the migration and download tasks pass
						// true, so they skip it.
						if (!ignore_in_db) {
							imageLoader = new ImageLoader(this.context);
							ImageThumbLayout view = new ImageThumbLayout(
									this.context);
							view.setPath("");
							imageLoader.loadImage(view, cid,
									vo.getThumburl(), 0, 0,
									0,
									291, false, 0, true);
						}

					} else if (vo.getType().equalsIgnoreCase("pdf")) {
						// PDF URL and size reuse the audio fields, which bindAudioInfo shows.
						JSONObject pdfNode = es.optJSONObject("pdf_url");
						if (pdfNode != null) {
							vo.setAudioUrl(pdfNode.optString("pdf_url"));
							vo.setAudio_size(pdfNode.optString("pdf_size"));
						}
					} else if (vo.getType().equalsIgnoreCase("audio")) {

						// Audio reads the audio_url object first, else the top-level audioUrl and
						// audio_size keys.
						JSONObject audioNode = es
								.optJSONObject("audio_url");
						if (audioNode != null) {
							vo.setAudioUrl(audioNode.optString("audio_url"));
							vo.setAudio_size(audioNode.optString("audio_size"));
						}else{
							vo.setAudioUrl(es.optString("audioUrl"));
							vo.setAudio_size(es.optString("audio_size"));
						}
						// The audio URL also becomes the content URL.
						vo.setContentUrl(vo.getAudioUrl());
					} else if (vo.getType().equalsIgnoreCase("p")) {
						// slide_data is read first, else _slideList; each slide likewise reads
						// snake_case keys first and then camelCase ones.
						JSONArray slideList = null;
						if (es.has("slide_data")||es.has("_slideList")){
							if (es.has("slide_data"))
								slideList = es
									.getJSONArray("slide_data");
							else  {
								slideList = es.getJSONArray("_slideList");
							}
							if (slideList != null) {
								imageLoader = new ImageLoader(
										this.context);
								for (int j = 0; j < slideList.length(); j++) {
									JSONObject slide = (JSONObject) slideList
											.get(j);
									SlidesVO slideVo = new SlidesVO();
									// Each slide field is set only when one of its two keys
									// exists.
									if (slide.has("slide_title")) {
										slideVo.setSlideTitle(slide
											.optString("slide_title"));
									}else if (slide.has("slideTitle")) {
										slideVo.setSlideTitle(slide
												.optString("slideTitle"));
									}
									if (slide.has("slide_image_url")) {
										slideVo.setSlideImageUrl(slide
												.optString("slide_image_url"));
									}else if (slide.has("slideImageUrl")) {
										slideVo.setSlideImageUrl(slide
												.optString("slideImageUrl"));
									}
									// slide_text must also be usable, while slideText is copied as
									// it is.
									if (slide.has("slide_text")) {
										if (!slide.optString("slide_text").equals("") && !slide.optString("slide_text").equalsIgnoreCase("NA"))
											slideVo.setSlideText(slide
													.optString("slide_text"));
									}else if (slide.has("slideText")) {
										slideVo.setSlideText(slide
												.optString("slideText"));
									}
									// slide_html is copied only when usable.
									if (slide.has("slide_html") && !slide.optString("slide_html").equals("") && !slide.optString("slide_html").equalsIgnoreCase("NA")) {
										slideVo.setSlide_html(slide.optString("slide_html"));
									}
								// Slide ids join the content id and the position, so cid "12"
								// gives "12_0", "12_1" and so on.
								slideVo.setId(vo.getCid() + "_" + j);
								vo.get_slideList().add(slideVo);
								if (!ignore_in_db) {
									Utils.addSlideThumb(this.context,
											slideVo, vo,
											292,
											imageLoader);
								}
							 }
						  }
						}
						// A nested quiz is parsed recursively with ignore_in_db true and the same
						// list, fromCache and from; on the cached path the recursive call also
						// adds the quiz itself to list.
						if (es.has("quiz")){
							JSONObject quiz = es.optJSONObject("quiz");
							if (quiz != null && quiz.optString("cid") != null && quiz.optString("cid").length() > 0) {
								String quizStr = quiz.optString("cid");
								vo.setQuizVO(parseContent(list, quiz, quizStr,
										fromCache, true, false, contentSource,
										from));
							}
						}

					} else if (vo.getType().equalsIgnoreCase("q")
							|| vo.getType().equalsIgnoreCase("s")) {
						// The quiz_data and survey_data objects share the question layout;
						// quizList uses the field names of the stored objects.
						JSONObject questionObj = null;
						if (es.has("quiz_data") || es.has("quizList") || es.has("survey_data")) {
							// Stays -2 when attempt_count is "", "null" or "0".
							int attemptcount = -2;
							JSONArray questions = null;
							if(es.has("quiz_data")) {
								questionObj = es.optJSONObject("quiz_data");
							} else if(es.has("survey_data")) {
								questionObj = es.optJSONObject("survey_data");
							}
							if (questionObj != null) {
								if (vo.getType().equalsIgnoreCase("q")) {
									vo.setQuiz_mode(questionObj
											.optString("quiz_mode"));
									vo.setQuestion_mode(questionObj
											.optString("question_mode"));
									vo.setAttempt_count(questionObj
											.optString("attempt_count"));

									// Only a real count is parsed; text that is not a number
									// throws and ends parsing through the outer catch.
									if (questionObj
											.optString("attempt_count") != null
											&& !questionObj.optString(
													"attempt_count")
													.equals("null")
											&& !questionObj.optString(
													"attempt_count").equals("")
											&& !questionObj.optString(
													"attempt_count").equals("0")) {
										attemptcount = Integer
												.parseInt(questionObj
														.optString("attempt_count"));

									}
									// -1 from the database means no stored count, so the server
									// value is inserted. A stored count above the server value is
									// lowered: stored 5 and server 3 gives 3, while stored 2 stays
									// 2. Cached parses never write.
									int count = DBManager.getInstance()
											.getQuizAttemptCount(vo.getCid());
									if (count == -1 && !fromCache) {
										DBManager.getInstance()
												.insertQuizAttemptCount(cid,
														attemptcount);
									} else if (count > attemptcount
											&& !fromCache) {
										DBManager.getInstance()
												.updateQuizAttemptCount(cid,
														attemptcount);
									}
								}else if(vo.getType().equalsIgnoreCase("s")) {
									vo.setQuestion_mode(questionObj.optString("survey_mode"));
								}
								// Options keep their position as index; correct options are kept
								// as text only.
								questions = questionObj.optJSONArray("question");
								if (questions != null) {
									ImageLoader il = new ImageLoader(
											this.context);
									for (int i = 0; i < questions.length(); i++) {
										JSONObject question = (JSONObject) questions
												.get(i);
										QuizPagesVO quizPagesVO = new QuizPagesVO();
										quizPagesVO.setQuestion(question.optString("question_text"));
										quizPagesVO.setQnurl(question
												.optString("question_image_url"));
										quizPagesVO.setqType(question
												.optString("question_type"));
										quizPagesVO.setId(vo.getCid() + "_" + i);
										// An option entry that is not an array is skipped by the
										// null check.
										if (question.has("option")){
											JSONArray options = question.optJSONArray("option");
											if(options != null) {
												for (int k = 0; k < options
														.length(); k++) {
													OptionsVO optionsVO = new OptionsVO();
													optionsVO.set_O(options
															.optString(k));
													optionsVO.setIndex(k);
													quizPagesVO
															.getOptionList()
															.add(optionsVO);
												}
											}
										}
										// getJSONArray throws when correct_option is not an array.
										if(question.has("correct_option")) {
											JSONArray correctOptions = question
												.getJSONArray("correct_option");
											if(correctOptions!=null) {
												for (int r = 0; r < correctOptions
														.length(); r++) {
													OptionsVO optionsVO = new OptionsVO();
													optionsVO.set_O(correctOptions
															.optString(r));
													quizPagesVO
															.getCorrectOptionList()
															.add(optionsVO);
												}
											}
										}
										// The display index replaces any default, and the id is
										// set again with the same value.
										quizPagesVO.setIndex(question
												.optInt("question_display_index"));
										quizPagesVO.setId(vo.getCid() + "_" + i);
										vo.getQuizList().add(quizPagesVO);
									}
								}
							} else if(es.has("quizList")) {
								// questionObj is always null in this branch, so attempt_count is
								// parsed directly below; an empty or non-numeric value throws and
								// ends parsing through the outer catch.
								if(vo.getType().equalsIgnoreCase("q")) {
									vo.setQuiz_mode(es.optString("quiz_mode"));
									vo.setQuestion_mode(es
										.optString("question_mode"));
									vo.setAttempt_count(es
										.optString("attempt_count"));
									if (questionObj != null) {
										if (questionObj.optString(
												"attempt_count") != null
												&& !questionObj.optString(
														"attempt_count")
														.equals("null")
												&& !es.optString(
														"attempt_count")
														.equals("")
												&& !questionObj.optString(
														"attempt_count").equals(
														"0")) {
											attemptcount = Integer
													.parseInt(es
															.optString("attempt_count"));

										}
									} else {
										// Integer.parseInt on "" or "null" throws
										// NumberFormatException here.
										attemptcount = Integer
												.parseInt(es
														.optString("attempt_count"));
									}

									int count = DBManager.getInstance()
											.getQuizAttemptCount(vo.getCid());
									if (count == -1 && !fromCache) {
										DBManager.getInstance()
												.insertQuizAttemptCount(cid,
														attemptcount);
									} else if (count > attemptcount
											&& !fromCache) {
										DBManager.getInstance()
												.updateQuizAttemptCount(cid,
														attemptcount);
									}
								}
								else {
									vo.setQuestion_mode(es
											.optString("question_mode"));
								}
								// quizList questions use the field names of QuizPagesVO: question,
								// qnurl, qType, optionList and so on.
								questions = es.optJSONArray("quizList");
								if (questions != null) {
									for (int i = 0; i < questions.length(); i++) {
										JSONObject question = (JSONObject) questions
												.get(i);
										QuizPagesVO quizPagesVO = new QuizPagesVO();
										quizPagesVO.setQuestion(question.optString("question"));
										quizPagesVO.setQnurl(question.optString("qnurl"));
										quizPagesVO.setqType(question.optString("qType"));
										quizPagesVO.setId(vo.getCid() + "_" + i);
										if (question.has("optionList")) {
											JSONArray options = question.optJSONArray("optionList");
											if (options != null) {
												for (int k = 0; k < options.length(); k++) {
													OptionsVO optionsVO = new OptionsVO();
													try {
														// Each option is read through its text form, so both
														// nested objects and JSON text parse; a bad option
														// is logged and skipped.
														JSONObject jobj = new JSONObject(options.optString(k));
														optionsVO.set_O(jobj.optString("_O"));
														optionsVO.set_R(jobj.optString("_R"));
														optionsVO.setIndex(jobj.optInt("index"));
														quizPagesVO.getOptionList().add(optionsVO);
													} catch (Exception e) {
														Utils.logException(
																e,
																"enterShortDATAInContentVO",
																"JsonServices");
													}
												}
											}
										}
										if(question.has("correctOptionList")) {
											JSONArray correctOptions = question.getJSONArray("correctOptionList");
											if(correctOptions!=null) {
												for(int r=0;r<correctOptions.length();r++) {
													OptionsVO optionsVO = new OptionsVO();
													optionsVO.set_O(correctOptions.optString(r));
													quizPagesVO.getCorrectOptionList().add(optionsVO);
												}
											}
										}
										// getInt throws for an entry that is not an integer.
										if(question.has("anslist")) {
											JSONArray _anslist = question.getJSONArray("anslist");
											if(_anslist!=null) {
												for(int r=0;r<_anslist.length();r++) {
													quizPagesVO.getAnslist().add(_anslist.getInt(r));
												}
											}
										}
										// subAns is copied only when non-empty.
										if(question.has("subAns")) {
											if(!question.optString("subAns").equals("")){
												quizPagesVO.setSubAns(question.optString("subAns"));
											}
										}
										quizPagesVO.setIndex(question.optInt("index"));
										quizPagesVO.setId(vo.getCid()+"_"+i);
										vo.getQuizList().add(quizPagesVO);
									}
								}
							}
						}
					} else if (vo.getType().equalsIgnoreCase("e")){
						// Events take speaker from "from" and the time from "time".
						vo.setOptionalName(this.context.getResources().getString(R.string.event));
						vo.setSpeaker(es.optString("from"));
						vo.setTime(es.optString("time"));
					}
					else if (vo.getType().equalsIgnoreCase("n")){

						// Newsletter images may be objects or plain URLs.
						vo.setOptionalName(this.context.getResources().getString(R.string.newsletter));
						if (es.has("image_url")){
							JSONArray images = es.getJSONArray("image_url");
							if (images != null) {
								for (int i = 0; i < images.length(); i++) {
									GalleryImagesVO image = new GalleryImagesVO();
									try{
										// Text that parses as JSON supplies image_url; anything
										// else is taken as the URL itself.
										JSONObject jobj = new JSONObject(images.optString(i));
										image.setImage_url(jobj.optString("image_url"));
										vo.getImage_url().add(image);
									} catch (JSONException e){
										image.setImage_url(images.optString(i));
										vo.getImage_url().add(image);
									}
									// Only the first image sets the thumbnail, while thumburl is
									// still "".
									if(vo.getThumburl().equals("")) {
										vo.setThumburl(image.getImage_url());
									}
								}
							}
						}
					}


					else if (vo.getType().equalsIgnoreCase("ig")) {

						// Gallery images must be objects; a plain string fails the cast and ends
						// parsing through the outer catch.
						vo.setOptionalName(this.context.getResources().getString(R.string.image_gallery));
						if (es.has("image_url")){
						JSONArray images = es.getJSONArray("image_url");
						if (images != null) {
							imageLoader = new ImageLoader(this.context);
							for (int i = 0; i < images.length(); i++) {
								JSONObject image = (JSONObject) images.get(i);
								GalleryImagesVO imageVo = new GalleryImagesVO();
								// Each image keeps its display index as given, besides its
								// position.
								imageVo.setImage_disp_index(image.optString("image_display_index"));
								imageVo.setImage_caption(image
										.optString("image_caption"));
								imageVo.setImage_url(image.optString("image_url"));
								imageVo.setImage_id(image.optString("image_id"));
								imageVo.setImage_thumb_url(image.optString("image_thumb_url"));
								imageVo.setIndex(i);
	                            // The first image sets the thumbnail; the loop below then moves it
	                            // to the first usable URL.
	                            if(i == 0){
	                                vo.setThumburl(imageVo.getImage_url());
	                            }
								// Image ids join cid and position with a dot, so cid "42" gives
								// "42.0".
								imageVo.setId(vo.getCid() + "." + i);
								vo.getImage_url().add(imageVo);
								if (!ignore_in_db) {
									Utils.addImageThumb(this.context, imageVo, vo,
											292, imageLoader);
								}
							}
						} else {
							vo.setOptionalSubName(this.context.getResources().getString(R.string.image_gallery));
						}
						} else {
							vo.setOptionalSubName(this.context.getResources().getString(R.string.image_gallery));
						}

						// the first usable image becomes the thumbnail
						try {
							for (int i = 0; i < vo.getImage_url().size(); i++) {
								if (vo.getImage_url().get(i).getImage_url().equals("") || vo.getImage_url().get(i).getImage_url().equalsIgnoreCase("NA") || vo.getImage_url().get(i).getImage_url() == null){
									continue;
								}
								else {
									vo.setThumburl(vo.getImage_url().get(i).getImage_url());
									break;
								}
							}
						} catch (Exception e) {
							Utils.logException(e, "", "");
						}
						// This gallery preload runs whatever ignore_in_db says.
						imageLoader = new ImageLoader(this.context);
						ImageThumbLayout view = new ImageThumbLayout(
								this.context);
						view.setPath("");
						imageLoader.loadImage(view, cid,
								vo.getThumburl(), 0, 0,
								0,
								291, false, 0, true);
					} else if (vo.getType().equalsIgnoreCase("embed")) {
						// getString throws when embed_image_url or thumburl is missing, ending
						// parsing through the catch, so an embed needs an image URL.
						if (es.has("embed_data")) {
							JSONObject embed_data = es.optJSONObject("embed_data");
							vo.setThumburl(embed_data.getString("embed_image_url"));
							vo.setContentUrl(embed_data.optString("embed_source_url"));
							vo.setArticle_source(embed_data.optString("embed_provider"));
						}else{
							vo.setThumburl(es.getString("thumburl"));
							vo.setContentUrl(es.optString("contentUrl"));
							vo.setArticle_source(es.optString("article_source"));
						}
						if (!ignore_in_db) {
							ImageLoader il = new ImageLoader(this.context);
							ImageThumbLayout view = new ImageThumbLayout(this.context);
							view.setPath("");
							il.loadImage(view, cid, vo.getThumburl(), 0, 0,
									0,
									291, false, 0, true);
						}
					} else if (vo.getType().equalsIgnoreCase("article")) {
						// image_url entries may be objects or plain URLs, as for newsletters.
						if(es.has("image_url")){
							JSONArray image_url = es.optJSONArray("image_url");
							// An empty array falls back to the thumburl key.
							if(image_url != null && image_url.length() > 0){
								for(int i = 0; i < image_url.length(); i++){
									GalleryImagesVO item = new GalleryImagesVO();
									try{
									JSONObject image = new JSONObject(image_url.optString(i));
									item.setImage_url(image.optString("image_url"));
										vo.getImage_url().add(item);
									}
									catch (JSONException e){
										item.setImage_url(image_url.optString(i));
										vo.getImage_url().add(item);
									}
									if(vo.getThumburl().equals("")) {
										vo.setThumburl(item.getImage_url());
									}
								}
							} else {
								// A single-line if: only the setter is conditional.
								if(es.has("thumburl"))
									vo.setThumburl(es.optString("thumburl"));
							}
						}
						// source_url wins over contentUrl.
						if(es.has("source_url"))
							vo.setContentUrl(es.optString("source_url"));
						else
							vo.setContentUrl(es.optString("contentUrl"));

						// article_provider wins over article_source.
						if(es.has("article_provider"))
							vo.setArticle_source(es.optString("article_provider"));
						else
							vo.setArticle_source(es.optString("article_source"));
						if (!ignore_in_db) {
							ImageLoader il = new ImageLoader(this.context);
							ImageThumbLayout view = new ImageThumbLayout(this.context);
							view.setPath("");
							il.loadImage(view, cid, vo.getThumburl(), 0, 0,
									0,
									291, false, 0, true);
						}
					} else if (vo.getType().equalsIgnoreCase("text")) {
						// text_data's text also becomes the title.
						JSONObject textData = es.optJSONObject("text_data");
						if(textData != null){
							vo.setText(textData.optString("text"));
							vo.setText_from(textData.optString("text_from"));
							vo.setText_source(textData.optString("text_source"));
							vo.setTitle(vo.getText());
						}
						// sub_type is stored first; notification data is read only when it is
						// neither "" nor "null".
						if(es.has("sub_type")){
							vo.setTextSubtype(es.optString("sub_type"));

							// noti_id must be numeric: Integer.parseInt throws otherwise and the
							// app notification is not stored. A missing app_icon object throws at
							// the icon lookup below.
							if(!vo.getTextSubtype().equals("null") && !vo.getTextSubtype().equals("") && es.optJSONObject("noti_data") != null){
								JSONObject notiData = es.optJSONObject("noti_data");
								// The same id goes to the database as a number and onto the vo as
								// text.
								Integer notiId = Integer.parseInt(notiData.optString("noti_id"));
								vo.setNotiId(notiData.optString("noti_id"));
								vo.setAppId(notiData.optString("app_id"));
								vo.setNotiTimeStamp(notiData.optString("noti_time_stamp"));
								vo.setNotiAppData(notiData.optString("app_data"));
								vo.setAppNotiTitle(notiData.optString("app_title"));
								DBManager.getInstance().insertAppNotification(notiId, notiData.optString("app_id"), notiData.optString("app_data"),notiData.optString("noti_time_stamp"));

								// The icon follows the same density choice as categories, with
								// xhdpi for any other store value.
								JSONObject iconObj = notiData.optJSONObject("app_icon");
									if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("ldpi")){
										vo.setAppIcon(iconObj.optString("ldpi"));
									}else if(AppState.getInstance().getStoreUrl().equalsIgnoreCase("mdpi")){
										vo.setAppIcon(iconObj.optString("mdpi"));
									}else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("hdpi")){
										vo.setAppIcon(iconObj.optString("hdpi"));
									}else{
										vo.setAppIcon(iconObj.optString("xhdpi"));
									}

							}
						}
					}
					else if (vo.getType().equalsIgnoreCase("form")) {
						// Controls come from form_content.control_list or from a top-level
						// control_list. A form_content that is not an object leaves formcontent
						// null, and no controls are read.
						JSONObject formcontent=null;
						if(es.has("form_content") || es.has("control_list")){

							// form_content wins when both keys are present.
							if(es.has("form_content")) {
								if(es.optJSONObject("form_content") != null){
									formcontent = es.optJSONObject("form_content");
								}else{
									formcontent = null;
								}
							}else{
								formcontent = es;
							}
							if(formcontent!=null) {
								if(formcontent.has("control_list")) {
									JSONArray fbenxclArray = formcontent.optJSONArray("control_list");
									for (int k = 0; k < fbenxclArray.length(); k++) {
										JSONObject childcont = fbenxclArray.getJSONObject(k);
										FormBuilderVO formvo = new FormBuilderVO();
										formvo.setCid(childcont.optString("cid"));
										formvo.setType(childcont.optString("type"));
										formvo.setHeader(childcont.optString("header"));
										formvo.setPlace_holder(childcont.optString("place_holder"));
										formvo.setHelp_text(childcont.optString("help_text"));
										formvo.setTooltip_text(childcont.optString("tooltip_text"));
										// required defaults to true and include_other to false.
										formvo.setRequired(childcont.optBoolean("required", true));
										formvo.setInclude_other(childcont.optBoolean("include_other", false));
										formvo.setInclude_other_text(childcont.optString("include_other_text"));
										// Option entries may be objects with _O or plain text.
										if (childcont.has("option_list")) {
											JSONArray options = childcont.optJSONArray("option_list");
											for (int m = 0; m < options.length(); m++) {
												OptionsVO optionsVO = new OptionsVO();
												try {
													// Text that parses as an object supplies _O;
													// anything else is taken as the option itself.
													optionsVO.set_O(new JSONObject(options.get(m).toString()).optString("_O"));
												} catch (Exception e) {

													optionsVO.set_O(options.optString(m));
												}
												optionsVO.setIndex(m);
												formvo.getOption_list().add(optionsVO);
											}

											// Radio and checkbox controls with include_other get
											// an extra option holding include_other_text, or
											// "Others", unless the last option already equals one
											// of those. Its index is options.length(), one past
											// the last parsed option, so three options get the
											// extra one at index 3. The same happens for an empty
											// list and in the catch.
											try {
												if (formvo.getOption_list().size() > 0) {
													String LastOption = formvo.getOption_list().get(formvo.getOption_list().size() - 1).get_O();
													if (!LastOption.equals(formvo.getInclude_other_text()) && !LastOption.equals("Others")) {
														if (formvo.isInclude_other()) {
															if (formvo.getType().equalsIgnoreCase("radio") || formvo.getType().equalsIgnoreCase("checkbox")) {
																OptionsVO optionsVO = new OptionsVO();
																if (formvo.getInclude_other_text() != null && !formvo.getInclude_other_text().equals("") && !formvo.getInclude_other_text().equalsIgnoreCase("null")) {
																	optionsVO.set_O(formvo.getInclude_other_text());
																} else {
																	optionsVO.set_O("Others");
																}
																// The index counts JSON options, so it matches the
																// position only when every option above was added.
																optionsVO.setIndex(options.length());
																formvo.getOption_list().add(optionsVO);
															}
														}


													}
												} else {
													if (formvo.isInclude_other()) {
														if (formvo.getType().equalsIgnoreCase("radio") || formvo.getType().equalsIgnoreCase("checkbox")) {
															OptionsVO optionsVO = new OptionsVO();
															if (formvo.getInclude_other_text() != null && !formvo.getInclude_other_text().equals("") && !formvo.getInclude_other_text().equalsIgnoreCase("null")) {
																optionsVO.set_O(formvo.getInclude_other_text());
															} else {
																optionsVO.set_O("Others");
															}
															optionsVO.setIndex(options.length());
															formvo.getOption_list().add(optionsVO);
														}
													}
												}
											} catch (Exception e) {
												if (formvo.isInclude_other()) {
													if (formvo.getType().equalsIgnoreCase("radio") || formvo.getType().equalsIgnoreCase("checkbox")) {
														OptionsVO optionsVO = new OptionsVO();
														if (formvo.getInclude_other_text() != null && !formvo.getInclude_other_text().equals("") && !formvo.getInclude_other_text().equalsIgnoreCase("null")) {
															optionsVO.set_O(formvo.getInclude_other_text());
														} else {
															optionsVO.set_O("Others");
														}
														optionsVO.setIndex(options.length());
														formvo.getOption_list().add(optionsVO);
													}
												}

											}

										}

										// Checkbox controls take an array of indexes; any other
										// type takes a single index.
										if (childcont.has("selected_index")) {
											if (formvo.getType().equalsIgnoreCase("checkbox")) {
												JSONArray selectedIndexes = childcont.optJSONArray("selected_index");
												for (int m = 0; m < selectedIndexes.length(); m++) {
													formvo.getSelected_index().add(selectedIndexes.optInt(m));
												}
											} else {
												formvo.getSelected_index().add(childcont.optInt("selected_index"));
											}
										}

										// A row that is not an object leaves rowStr null and
										// throws.
										if (childcont.has("row")) {
											JSONArray rows = childcont.optJSONArray("row");
											for (int i = 0; i < rows.length(); i++) {
												JSONObject rowStr = rows.optJSONObject(i);
												GridRowVO rowVO = new GridRowVO();
												rowVO.setValue(rowStr.optString("value"));
												formvo.getRow().add(rowVO);
											}
										}

										// Grid columns go into the same option_list as options,
										// with indexes starting again at 0.
										if (childcont.has("column")) {
											JSONArray columnArray = childcont.optJSONArray("column");
											for (int z = 0; z < columnArray.length(); z++) {
												OptionsVO optionsVO = new OptionsVO();
												try {
													optionsVO.set_O(new JSONObject(columnArray.get(z).toString()).optString("_O"));
												} catch (Exception e) {

													optionsVO.set_O(columnArray.optString(z));
												}
												optionsVO.setIndex(z);
												formvo.getOption_list().add(optionsVO);
											}

										}


										vo.getControl_list().add(formvo);

									}
								}
							}
						}
						// thankyou_content wins over thankYouContentVo.
						if(es.has("thankyou_content") || es.has("thankYouContentVo")) {
							JSONObject thankyou =null;
							if(es.has("thankyou_content"))
								thankyou =es.optJSONObject("thankyou_content");
							else
								thankyou = es.optJSONObject("thankYouContentVo");
							if (thankyou != null) {
								vo.getThankYouContentVo().setTitle(thankyou.optString("title"));
								vo.getThankYouContentVo().setText(thankyou.optString("text"));
							}
						}
					}
				// These fields apply to every non-notification type.
				if(es.has("content_downloaddate"))
					vo.setContent_downloaddate(es.optString("content_downloaddate"));
				// "0" or "false" sets false and "1" or "true" sets true; other text leaves the
				// default.
				if(es.has("is_direct_link")){
					String isDirect = es.optString("is_direct_link");
					if(isDirect.equals("0") || isDirect.equals("false"))
						vo.setIs_direct_link(false);
					else if(isDirect.equals("1") || isDirect.equals("true"))
						vo.setIs_direct_link(true);
				}
				// Only sets true; any other value leaves the default.
				if(es.has("can_email")){
					String isAllowEmail = es.optString("can_email");
					if(isAllowEmail.equals("1") || isAllowEmail.equals("true"))
						vo.setCan_email(true);
				}
				// Stores the next content id when the key is present.
				if (es.has("next_cid")) {
					vo.setUpNextCid(es.optString("next_cid"));
				}

	}

			// Cached items go into the caller's list. Inbox items are appended unless they arrived
			// as NEW_LINK; other items are appended, after a remove when Utils.containsCid finds
			// the same cid.
			if (fromCache) {
				if (from.equals("ContentInbox.aspx")) {
					if (!isAppUpgrade) {
						list.add(vo);
					}
				} else {
					if (Utils.containsCid(list, vo.getCid())) {
						list.remove(vo);
						list.add(vo);
					} else {
						list.add(vo);
					}
				}
				// The bookmark and favourite flags from the inbox cache replace the ones parsed
				// from JSON.
				DataVO dataVO = DBManager.getInstance().getInboxCache(vo.getCid());
				boolean bmark = dataVO.isBookMarked();
				boolean fav = dataVO.isFav();
				vo.setBookMarked(bmark);
				vo.setFav(fav);
				return vo;
			} else {
			 // Migration items go to Utils.replaceOldCidData and are not saved as new.
			 // Push-display items are neither saved nor added; every other source is saved.
			 if(from.equals("Migration_Action_Received")) {
				Utils.replaceOldCidData(vo);
				return vo;
			} else if(!from.equals("Push_Notification_Content_Showing")) {
				// Items parsed from the server are saved whether or not they are shown.
				DBManager.getInstance().saveData(vo);
			}
			// Downloads from the server are recorded: a video under its med_url, an audio under
			// its audio URL, each first with "-1", then the content URL with "100". Items other
			// than PDFs are also added to the saved downloads.
			if( from.equals("my_download_called")) {
				if (vo.getType().equalsIgnoreCase("v")) {
					String _32kbps_cid_url = vo.getMed_url();
					// The download date text is turned into a timestamp by Utils.parseTimestamp.
					DBManager.getInstance().saveVideoDownloading(cid, "-1", "false", _32kbps_cid_url, Utils.parseTimestamp(vo.getContent_downloaddate()));

				}else if (vo.getType()
						.equalsIgnoreCase("audio")) { 
					String cid_urls = vo.getAudioUrl();
					DBManager.getInstance().saveVideoDownloading(cid, "-1", "false", cid_urls, Utils.parseTimestamp(vo.getContent_downloaddate()));
					
				}
				// Every download type also records its content URL.
				String download_url = vo.getContentUrl();
				DBManager.getInstance().saveVideoDownloading(cid, "100", "false", download_url,Utils.parseTimestamp(vo.getContent_downloaddate()));
				// PDFs are recorded without a saved-downloads entry.
				if (!vo.getType().equalsIgnoreCase("pdf")) {
					DBManager.getInstance().insertToSaveToDownloads(vo.getCid(), vo, 0L, 1L);
					return vo;
				}
			}
			return vo;
		}

		} catch (Exception e) {

			// The full exception goes to the remote log with this device id.
			Utils.logExceptionDetails(9087, "Error in enterShortDATAInContentVO (JsonServices)  VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this.context), context, e);
		}
		return vo;
	}

  /**
   * Used by NotificationActionTask with finishActivity and reportFailure, so it acts only for
   * actions that finish the screen. The toast shows only when reportFailure is false, and the
   * Activity always finishes. It is called from doInBackground: the toast is posted to the UI
   * thread while finish is called from the worker thread.
   */
  public final void finishWithError(boolean isDeletedCat, boolean isManualRefresh) {
    if (isDeletedCat) {
      if (!isManualRefresh) {
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(CategoryManager.this.context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
          }
        });
      }
      ((Activity) context).finish();
    }
  }

  /**
   * Hides the bar only when isDeletedCat is true, which NotificationActionTask passes as
   * finishActivity, matching showProgress.
   */
  public final void hideProgress(boolean isDeletedCat, final ProgressBar progressBar) {
    if (isDeletedCat) {
      ((Activity) context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
          }
        }
      });
    }
  }

  /**
   * Service to fetch app meta data on splash screen
   */
  public class AppMetaTask extends AsyncTask<Void, Void, String> {
    public Context context;
    public CategoryManager jsonService;

    /**
     * Uses its own CategoryManager for the request and for attachTo; force is not stored.
     */
    public AppMetaTask(Context a_context, boolean force) {
      this.context = a_context;
      jsonService = new CategoryManager(context);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(Void... params) {
      // Posts uid and device id to GetAppMeta.aspx. Offline it returns "offline" before attachTo.
      // Otherwise attachTo always runs with the raw response, which is still null if postRequest
      // threw or "" after a failed post.
      String response = null;
      if (Utils.isNetworkUsable(context)) {
        try {
          // A failed post gives "", which fails JSON parsing, and the catch logs it.
          response = jsonService.postRequest(buildUidRequest(context).toString(), "GetAppMeta.aspx", 9065);
          if (response != null && !response.equalsIgnoreCase("offline") && !response.equalsIgnoreCase("timedout")) {
            JSONObject responseObject = new JSONObject(response);
            StatusBars.resetSession();
            // The CouchDB that the micro-apps' data is pulled from comes with the meta
            JSONObject couchDbDetails = responseObject.optJSONObject("couch_db_details");
            if (couchDbDetails != null) {
              DBManager.getInstance().saveCouchDbDetails(couchDbDetails);
              Utils.sendLocalBroadcast("actioncouchdbhitcompleted", context, null);
            }
            JSONObject objAppMeta = responseObject.optJSONObject("app_meta");
            if(objAppMeta != null) {
              if(AppState.getInstance().getMeta() != null) {
                MetaVO metaVO = DBManager.getInstance().getMetaData();
                // The app meta is parsed again only when its modify_date differs from the stored
                // timestamp; then the saved meta is updated and the raw app meta and raw inbox
                // rows are replaced. Registration is marked whenever app_meta arrives and a meta
                // is loaded.
                if (!objAppMeta.optString("modify_date").equalsIgnoreCase(metaVO.getApplicationVO().getTimestamp())) {
                  AppVO appVO = Utils.parseAppVo(responseObject, context, metaVO);
                  //update the app meta
                  AppState.getInstance().getMeta().setApplicationVO(appVO);
                  //save the meta data to DB
                  DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
                  //delete the existing raw meta data
                  DBManager.getInstance().deleteRawAppMeta();
                  // The raw inbox is dropped with the raw meta whenever the app meta changes.
                  DBManager.getInstance().deleteRawInboxData();
                  //insert the raw app meta
                  DBManager.getInstance().insertRawAppMeta(responseObject);
                }
                //mark as registered
                AppState.getInstance().setRegistered(true);
              }
            }
              // resp "3" with sub_code AL saves the lock details and sends the lock action. Any
              // other sub_code starts a token refresh through a new manager's loadData, with
              // refreshRequired set.
              if (responseObject.has("resp") && responseObject.optString("resp").equalsIgnoreCase(String.valueOf(3))) {
                if(responseObject.optString("sub_code").equals("AL")) {
                  StatusBars.saveAccountLock(responseObject.optString("lock_msg"),responseObject.optString("info_url"),responseObject.optString("img_url"),responseObject.optString("action_button_text"));
                  StatusBars.sendLockAction(context);
                }else {
                  Utils.logByLevel("e","Token Expired","Hitting Refresh Task:jsonService");
                  // A new manager, so its listener is null and loadData builds a new
                  // RefreshTokenTask.
                  CategoryManager jsonService = new CategoryManager(context);
                  AppConstants.refreshRequired = true;
                  jsonService.loadData(context, false, null);
                }
            }
              // a licence expired (18) or a newer app version (286) is kept as the notice the splash's
              // licence check reads (on a start, and in the configuring screen after a sign-in); an
              // upgrade as type, version, link, message, deadline
              String notice = responseObject.optString("resp");
              if (notice.equals("18") || notice.equals("286")) {
                String[] upgrade = {responseObject.optString("upgrade_type"), responseObject.optString("upgrade_version"),
                    responseObject.optString("upgrade_link"), responseObject.optString("upgrade_message"), responseObject.optString("upgrade_deadline")};
                // The five upgrade fields are joined with "%91~" between them, so
                // ["a","b","c","d","e"] becomes "a%91~b%91~c%91~d%91~e".
                Utils.saveNotice(TextUtils.join("%91~", upgrade), Integer.parseInt(notice), "", true, 0);
              }
          }
          // Runs only when the request and the parsing above finished without an exception.
          DBManager.getInstance().updateLastOfflineDay(context,2);
        } catch (Exception e) {
          Utils.logExceptionDetails(9077,"Error in Hit App Meta SplashScreen: GetAppMeta.aspx  " + e.toString(),AppState.getInstance().getDeviceId(context),context,e);
        }
      } else {
        return "offline";
      }
      // attachTo parses the same response again to apply app_meta to AppState.
      attachTo(response, jsonService);
      return response;
    }

    @Override
    public void onPostExecute(String result) {
    }
  }

  /**
   * Register your device with android push and store token in database for push notification
   */
  public class PushRegisterTask extends AsyncTask<String, String, String> {
    public CategoryManager service;
    public Context context;
    public String registrationId;

    /**
     * The registration id is kept for onPostExecute, which stores it once the reply reports
     * success.
     */
    public PushRegisterTask(Context a_context, String registrationId) {
      service = new CategoryManager(a_context);
      this.context = a_context;
      this.registrationId = registrationId;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(String... params) {
      // param stays null offline or on any failure.
      String param = null;
      try {
        String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
        if(DBManager.getInstance().rowExists(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
          uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
          AppState.getInstance().setScreenName(uid);
        }

        JSONObject jsonObj = new JSONObject();
        JSONObject dataObj = new JSONObject();

        // The body wraps uid, device id and token under data, with push_type GCM.
        jsonObj.put("type","androidGCMPush");
        dataObj.put("uid",uid);
        dataObj.put("device_id",AppState.getInstance().getDeviceId(context));
        dataObj.put("push_token",params[0]);
        dataObj.put("push_type","GCM");

        jsonObj.put("data",dataObj);

        String request = jsonObj.toString();
        Utils.logByLevel("e", "Push Notification:", "Reguster Task Request Json" + request);

        if (Utils.isNetworkUsable(context)) {
          // registerPushToken gives null when the reply is timedout or wrongsettings; toString
          // then throws, the catch logs it and param stays null, so nothing is saved.
          param = service.registerPushToken(request, context, AppState.getInstance().getDeviceId(context)).toString();
          Utils.logByLevel("e", "Push Notification", "Response" + param);
        }
      } catch (Exception e) {
        Utils.logException(e,"","");
      }
      return param;
    }

    @Override
    public void onProgressUpdate(String... values) {
    }

    @Override
    public void onPostExecute(String result) {
      try {
        // Any reply text containing "success" stores registrationId in user_id_table for this
        // device.
        if (result != null && result.contains("success")) {
          DBManager.getInstance().updateColumn(AppState.getInstance().getDeviceId(context), registrationId, "user_id_table", "registration_id", "device_id");
        }
      } catch (Exception e) {
        Utils.logException(e,"onPostExecute","PushRegisterTask");
      }
    }
  }
  public class NotificationActionTask extends AsyncTask<Void, Void, Void> {
    public Context context;
    public int notificationId;
    public String notiId;
    public String actionId;
    public String userInput;
    public boolean finishActivity;
    public boolean invokeService;
    public ProgressBar progressBar;
    public boolean reportFailure;

    /**
     * userInput carries the contentId of submitNotificationAction; finishActivity, invokeService
     * and reportFailure carry groupAction, showNotification and stopService.
     */
    public NotificationActionTask(Context context,int notificationId, String notiId, String actionId, String userInput, boolean finishActivity, boolean invokeService, ProgressBar progressBar, boolean reportFailure){
      this.context = context;
      this.notificationId = notificationId;
      this.notiId = notiId;
      this.actionId = actionId;
      this.userInput = userInput;
      this.finishActivity = finishActivity;
      this.invokeService = invokeService;
      this.progressBar = progressBar;
      this.reportFailure = reportFailure;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      // Shows the bar only when this action finishes the screen.
      showProgress(finishActivity, progressBar);
    }

    @Override
    public Void doInBackground(Void... voids) {
      // The body sends the notification id, user, action and input under data with type
      // openedNotificationDetails.
      JSONObject jsonObj = new JSONObject();
      try {
        String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
        if(DBManager.getInstance().rowExists(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
          uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
          AppState.getInstance().setScreenName(uid);
        }

        jsonObj.put("type", "openedNotificationDetails");
        JSONObject dataObj = new JSONObject();
        dataObj.put("noti_id", notiId);
        dataObj.put("user_id", uid);
        dataObj.put("action_id", actionId);
        dataObj.put("user_input", userInput);
        jsonObj.put("data", dataObj);
      }catch (JSONException e){
        Utils.logException(e,"","");
      }
      CategoryManager jsonService = new CategoryManager(context);
      try {
        // The bar is hidden right after the post, before the reply is read.
        String response = jsonService.postRequest(jsonObj.toString(), "UserNotificationSubmit.aspx", 9099);
        hideProgress(finishActivity, progressBar);
        // "" from a failed post fails parsing and takes the JSONException path below.
        JSONObject jsonObject = new JSONObject(response);
        String strSuccess = jsonObject.optString("success");
        // Only success "1" dismisses the notification, when asked, and finishes the screen, when
        // asked.
        if(strSuccess.equals("1")) {
          if(invokeService) {
            NotificationActionInvokerService.dismissNotification(context,notificationId);
          }
          if(finishActivity) {
            ((Activity) context).finish();
          }
        }else {
          // Any other success value finishes the screen with the error toast rules of
          // finishWithError.
          finishWithError(finishActivity, reportFailure);
          Utils.logByLevel("e","Notification action","Something went wrong");
        }
      } catch(JSONException e) {
        hideProgress(finishActivity, progressBar);
        finishWithError(finishActivity, reportFailure);
        Utils.logByLevel("e","exception in notification action",e.getMessage());
      }
      return null;
    }
  }

  /**
   * Posts the body to the given end point in the background
   */
  public void fetchData(Context context, String body, String endPoint, boolean showPending, int code) {
    // code reaches postRequest as its request type through ServerHitTask's timeOut field.
    ServerHitTask hitTask = new ServerHitTask(context, body,endPoint, showPending, code);
    hitTask.execute("");
  }

  /**
   * Re-load app meta data unless already registered
   */
  public void reloadState(Context context, boolean force) {
    if (!AppState.getInstance().isRegistered()) {
      // force goes to AppMetaTask's constructor; the task runs on the thread pool.
      AppMetaTask appMetaTask = new AppMetaTask(context, force);
      appMetaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Parses a category from its JSON object, using its "cid" as the parent id
   */
  public final void loadCategory(LinkedList<DataVO> dvo, JSONObject jObj, Context context, String status, String userAccess, boolean isBgRefresh) throws JSONException {
    // status and userAccess become parseContent's contentSource and from, and isBgRefresh becomes
    // fromCache. ignore_in_db is true, so the thumbnail preloads that follow that flag are
    // skipped.
    parseContent(dvo, jObj, jObj.optString("cid"), isBgRefresh, true, false, status, userAccess);
  }

  /**
   * check if a new zip of the object is available from the meta data from the server
   */
  public final boolean isZipUpdateNeeded(CategoryVO daos, CategoryVO dvo) {
    // Compares version codes without case. On a difference, the old code recorded on the new
    // object is the stored old code when the stored zip was still pending download, else the
    // stored current code: stored "2" installed and new "3" gives old "2". A null dvo gives true
    // even when daos is null too; a null daos with dvo present gives false.
    boolean shouldUpdateZip = false;
    if (daos != null && dvo != null) {
      if (daos.getZipVersionCode().equalsIgnoreCase(dvo.getZipVersionCode())) {
        shouldUpdateZip = false;
      } else {
        Utils.logByLevel("e", "Download zip version", "version is different");
        if (dvo.isDownloadZip()) {
          daos.setOldZipVersionCode(dvo.getOldZipVersionCode());
        } else {
          daos.setOldZipVersionCode(dvo.getZipVersionCode());
        }
        // category "0" always takes the current version as the old one
        if (daos.getCategoryId().equals("0")) {
          daos.setOldZipVersionCode(dvo.getZipVersionCode());
        }
        shouldUpdateZip = true;
      }
    } else if (dvo == null) {
      shouldUpdateZip = true;
    }

    // The flags are set only on the new object, and only when it exists.
    if (shouldUpdateZip && daos != null) {
      daos.setDownloadZip(true);
      daos.setNewVersion(true);
    }

    return shouldUpdateZip;
  }

  /**
   * compares the modify dates of two category details: true when both dates match
   * or when only one of the details exists
   */
  public final boolean isCategoryModified(CategoryVO daos, CategoryVO dvo) {
    // Used by fillCategory, where a true result for any environment counts as a change.
    boolean modified = false;
    if (daos != null && dvo != null) {
      if (daos.getCat_modify_date().equalsIgnoreCase(dvo.getCat_modify_date())) {
        modified = true;
      }
    } else if (daos != null || dvo != null) {
      modified = true;
    }
    return modified;
  }

  /**
   * check for the category if it got changed during Refresh
   */
  public final boolean fillCategory(CategoryVO dvo, JSONObject categoryObj) {
    // Parses only the environment details from the JSON into a scratch object and compares them
    // with dvo's, without changing dvo.
    boolean catNameChanged = false, catModified = false;


    // newdvo holds only what parseEnvUserAccess puts on it.
    CategoryVO newdvo = new CategoryVO();
    // set category authorization meta for environment
    parseEnvUserAccess(newdvo, categoryObj);

    CategoryVO oldProd = dvo.getProdDetailsVO();
    CategoryVO oldBeta = dvo.getBetaDetailsVO();
    CategoryVO oldDev = dvo.getDevDetailsVO();

    CategoryVO curProd = newdvo.getProdDetailsVO();
    CategoryVO curBeta = newdvo.getBetaDetailsVO();
    CategoryVO curDev = newdvo.getDevDetailsVO();

    // compare category modify date of one of the environment available
    catModified = isCategoryModified(oldProd, curProd) || isCategoryModified(oldBeta, curBeta) || isCategoryModified(oldDev, curDev);
    // Stored prod date "A" against new "A" gives true. "A" against "B", with no beta or dev on
    // either side, gives false.
    catNameChanged = catModified;
    return catNameChanged;
  }

  /**
   * set environment code and user meta for the category and updates the category with the same code to categoryvo
   */
  public final void parseEnvUserAccess(CategoryVO dvo, JSONObject categoryObj) {
    if (categoryObj != null) {

      // Returns without touching dvo when the key is absent, so its env list and details keep
      // their earlier values.
      if (!categoryObj.has("env_user_access")) {
        return;
      }

      ArrayList<String> envList = new ArrayList<>();

      // A present value that is not an array gives null here, and the env list below ends up
      // empty.
      JSONArray zipObject = categoryObj.optJSONArray("env_user_access");

      if (zipObject != null) {
        // iterate through all environments
        for (int i = 0; i < zipObject.length(); i++) {
          JSONObject object = zipObject.optJSONObject(i);

          if (object != null) {
            // Types other than prod, beta and dev keep their raw name as suffix, which
            // assignDetails ignores, and are not added to envList.
            String type = object.optString("type");
            String envType = type;
            if (type.equalsIgnoreCase("prod")) {
              envList.add("");
              envType = "";
            } else if (type.equalsIgnoreCase("beta")) {
              envList.add("_beta");
              envType = "_beta";
            } else if (type.equalsIgnoreCase("dev")) {
              envList.add("_dev");
              envType = "_dev";
            }
            assignDetails(dvo, object, envType);
          }
        }
      }
      // The env list holds one suffix per recognised entry, so a repeated type appears twice.
      dvo.setEnvList(envList);


      // fall back to the category's own whats_new for prod
      if (dvo.getProdDetailsVO() != null) {
        String whatsNew = dvo.getProdDetailsVO().getWhats_new();
        if (whatsNew == null || whatsNew.length() == 0) {

          dvo.getProdDetailsVO().setWhats_new(dvo.getWhats_new());
        }
      }
    }
  }

  /**
   * Parses one env_user_access entry into a details object: action_url into designation,
   * version_code, modified_date, package_checksum, version_type and whats_new. A null entry gives
   * null, which leaves that environment absent.
   */
  public final CategoryVO parseCategory(JSONObject object) {
    CategoryVO obj = null;
    if (object != null) {
      obj = new CategoryVO();
      // Absent keys give "", so a details object never holds null strings for these fields.
      String designn = object.optString("action_url");
      String zipversion = object.optString("version_code");
      String catmodifydate = object.optString("modified_date");
      String package_checksum = object.optString("package_checksum");
      String zipDownloadType = object.optString("version_type");
      String whats_new = object.optString("whats_new");

      obj.setDesignation(designn);
      obj.setZipVersionCode(zipversion);
      obj.setCat_modify_date(catmodifydate);
      obj.setPackage_checksum(package_checksum);
      obj.setZipDownloadType(zipDownloadType);
      obj.setWhats_new(whats_new);
      if (object.has("package_size")) {
        obj.setZipSize(object.optInt("package_size"));
      }
    }
    return obj;
  }

  /**
   * Marks the zip for download, skipping an absent environment.
   */
  public final void markZipDownload(CategoryVO daos) {
    if (daos != null) {
      daos.setDownloadZip(true);
    }
  }

  /**
   * Copy the old download state of a category onto its refreshed copy
   */
  public final void copyDownloadState(CategoryVO daos, CategoryVO dvo, String environmentKey, String status) {
    // Same old-version rule as isZipUpdateNeeded: a stored object still pending download passes on
    // its old code, otherwise its current code becomes the old one.
    if (daos != null && dvo != null) {
      daos.setZip_download_count(dvo.getZip_download_count());
      daos.setNewVersion(dvo.isNewVersion());
      // The pending-download flag itself is carried over last, after the old code is chosen from
      // it.
      if (dvo.isDownloadZip()) {
        daos.setOldZipVersionCode(dvo.getOldZipVersionCode());
      } else {
        daos.setOldZipVersionCode(dvo.getZipVersionCode());
      }
      daos.setDownloadZip(dvo.isDownloadZip());
    }
  }

  /**
   * post the request to the server and return the response, or "" on failure
   */
  public String postRequest(String a_payload, String a_action, final int a_requestType) throws JSONException {
    String response = "";
    try {
      String device_id = AppState.getInstance().getDeviceId(context);
      // The URL joins a fixed service base with a_action.
      final String url = "https://api.service.example/interface/v3/" + a_action;
      String authValue = "";
      // LoginViaOAuth.aspx sends an empty value. The user-auth, migrate and forgot-password end
      // points send Basic with the Base64 of the client credentials. Every other end point sends
      // Bearer with the Base64 of this device's stored access token.
      switch (a_action) {
        case "LoginViaOAuth.aspx":
          authValue = "";
          break;
        case "getuserauth.aspx":
        case "migrateuser.aspx":
        case "forgotpassword.aspx":
          final String clientIdClientSecret = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
          // Base64.NO_WRAP keeps the value on one line, as an HTTP header needs.
          authValue = "Basic " + Base64.encodeToString(clientIdClientSecret.getBytes(), Base64.NO_WRAP);
          break;
        default:
          final String accessToken = DBManager.getInstance().getAccessToken(device_id);
          // Any exception, such as one while reading the token, is logged below and "" is
          // returned.
          authValue = "Bearer " + Base64.encodeToString(accessToken.getBytes(), Base64.NO_WRAP);
          break;
      }
      // Request type 9098 sends to a_action as given rather than to the base URL, with
      // CloudantManager's bearer token when it is non-empty, else authValue.
      if (a_requestType != 9098) {
        if(DBManager.getInstance().isSecurityEnabled(device_id))
          response = Utils.sendRequest(a_payload, url, a_requestType, context, device_id,authValue);
        else
          response = Utils.sendRequest(a_payload, url, a_requestType, context, device_id,authValue);
      }
      else {
        String bearerToken = CloudantManager.bearerToken();
        final String authBearer = !TextUtils.isEmpty(bearerToken) ? bearerToken : authValue;
        response = Utils.sendRequest(a_payload, a_action, a_requestType, context, device_id,authBearer);
      }
    } catch (Exception e) {
      Utils.logException(e,"getAccessedSuccess","JsonServices.java");
    }
    return response;
  }
  /**
   * returns the first image url of an image gallery content
   */
  public String getGalleryImageUrl(String content) {
    // Expects cont_type "ig" and content_json.image_url as an array of objects. Anything else,
    // including an empty array, where getJSONObject(0) throws, gives "".
    String imageUrl = "";
    try {
      JSONObject object = new JSONObject(content);
      if (object.has("cont_type") && object.getString("cont_type").equalsIgnoreCase("ig")) {
        if (object.has("content_json")) {
          JSONObject objectContent = object.getJSONObject("content_json");
          if (objectContent.has("image_url")) {
            JSONArray jsonArray = objectContent.getJSONArray("image_url");
            if (jsonArray != null) {
              JSONObject objectImage = jsonArray.getJSONObject(0);
              if (objectImage.has("image_url")) {
                imageUrl = objectImage.getString("image_url");
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Utils.logException(e,"getImageUrlForGalleryContent","Utils");
    }
    return imageUrl;
  }
  /**
   * Register your device with android push and store token in database for push notification
   */
  public JSONObject registerPushToken(String pushMessage, Context context, String device_id) throws JSONException {

    // Always sends Bearer with the Base64 of this device's stored access token.
    String authValue = "";
    String accessToken = DBManager.getInstance().getAccessToken(device_id);
    String encodeAccessTokenBase64 = "Bearer " + Base64.encodeToString(accessToken.getBytes(), Base64.NO_WRAP);
    authValue = encodeAccessTokenBase64;

    JSONObject responseAuthObj = null;
    boolean isNetworkUsable = Utils.isNetworkUsable(context);
    // Offline the method returns null without sending.
    if (isNetworkUsable) {
      final String url = "https://api.service.example/interface/v3/RegisterPushToken.aspx";
      String response = Utils.sendRequest(pushMessage, url, 279, context, device_id, authValue);

      // A reply that is not JSON, other than these two words, throws JSONException to the caller.
      if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings")) {
        responseAuthObj = new JSONObject(response);
        if (responseAuthObj.has("success")) {
          responseAuthObj.getString("success");
        } else {
          // resp codes are only logged: "3" for an unknown user, "2" for an empty post, anything
          // else as a server error.
          if (responseAuthObj.has("resp")) {
            Utils.logExceptionDetails(279, "URL AndroidPushNotification.aspx" + response, device_id, context, null);
            String respStatus = responseAuthObj.getString("resp");
            if (respStatus.equals("3")) {
              Utils.logByLevel("e", tag, "User Does Not Exist" + responseAuthObj);
            } else if (respStatus.equals("2")) {
              Utils.logByLevel("e", tag, "No values found in post" + responseAuthObj);
            } else {
              Utils.logByLevel("e", tag, "Internal Server Error" + responseAuthObj);
            }
          }
        }
      }
    }
    return responseAuthObj;
  }

	public class ShareToFeedTask extends AsyncTask<String, Void, String>
	{
		public Context context;
		public ShareToFeedVO feedVO;

		public ShareToFeedTask(Context context, ShareToFeedVO feedVO)
		{
			this.context = context;
			this.feedVO = feedVO;
		}

		@Override
		public void onPreExecute()
		{
			try
			{
				// A toast failure, such as from a context without a looper, is ignored.
				Toast.makeText(this.context, "Sharing your gum", Toast.LENGTH_LONG).show();
			}
			catch (Exception e) { }
		}

		@Override
		public String doInBackground(String... params)
		{
			String result = null;

			// Offline, a system notification is raised from the worker thread and null returned,
			// so onPostExecute shows nothing more.
			if (!Utils.isNetworkUsable(this.context))
			{
				NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
						this.context.getResources().getString(R.string.no_connectivity),
						25, 0, false, "");
				return result;
			}

			try
			{
				String deviceId = AppState.getInstance().getDeviceId(this.context);
				String channelId = DBManager.getInstance().getChannelId(deviceId, this.context);

				// The share body names the source URL and title with a fixed share_from value and
				// an empty admin message.
				JSONObject body = new JSONObject();
				body.put("type", "share2Feed");

				JSONObject data = new JSONObject();
				data.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
				data.put("channel_id", channelId);
				data.put("source_url", this.feedVO.getUrl());
				data.put("title", this.feedVO.getTitle());
				data.put("admin_message", "");
				data.put("share_from", "Android App");

				body.put("data", data);

				// A new manager posts with this task's context.
				result = new CategoryManager(this.context).postRequest(body.toString(),
						"Community.aspx", 9066);
			}
			catch (Exception e)
			{
				Utils.logException(e, "", "");
				return result;
			}

			// Transport failure words become null, so onPostExecute stays silent.
			if (result != null && (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings") ||
					result.equalsIgnoreCase("offline")))
			{
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result)
		{
			// activitydestroyed is also skipped.
			if (result != null && !result.equalsIgnoreCase("activitydestroyed"))
			{
				try
				{
					JSONObject response = new JSONObject(result);

					// success or feed_json both count as shared; resp "2" means already shared;
					// any other resp or reply shows the failure toast. Text that is not JSON, such
					// as "" from a failed post, is logged without a toast.
					if (response.has("success"))
					{
						Toast.makeText(this.context, "Shared your gum successfully", Toast.LENGTH_LONG).show();
					}
					else if (response.has("feed_json"))
					{
						Toast.makeText(this.context, "Shared your gum successfully", Toast.LENGTH_LONG).show();
					}
					else if (response.has("resp"))
					{
						String resp = response.optString("resp");

						if (resp.equals("2"))
						{
							Toast.makeText(this.context, "Already shared your gum", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(this.context, "Problem in sharing your gum", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this.context, "Problem in sharing your gum", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					Utils.logException(e, "", "");
				}
			}
		}
	}

	public class UserInfoFetchTask extends AsyncTask<Void, Void, String>
	{
		public Context context;

		public UserInfoFetchTask(Context context)
		{
			this.context = context;
			new CategoryManager(this.context);
		}

		@Override
		public void onPreExecute()
		{

		}

		@Override
		public String doInBackground(Void... voids)
		{
			String result = null;

			// offline and timedout pass through as words; any other reply is returned as it came.
			try
			{
				if (!Utils.isNetworkUsable(this.context)) return "offline";

				JSONObject body = Utils.buildAppInfoJson(this.context);
				// Posts through the outer manager, so the device id and token come from the outer
				// instance's context.
				result = CategoryManager.this.postRequest(body.toString(), "UserAccount.aspx", 9065);
			}
			catch (Exception e)
			{
				result = null;
				Utils.logException(e, "", "");
			}

			if (result != null && result.equals("offline"))
			{
				return "offline";
			}
			else if (result != null && result.equals("timedout"))
			{
				return "timedout";
			}
			return result;
		}

		@Override
		public void onPostExecute(String result)
		{
			try
			{
				// Connectivity and timeout each raise a system notification and stop.
				if (result != null && result.equals("offline"))
				{
					NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
							this.context.getResources().getString(R.string.no_connectivity),
							1, 0, false, "");
					return;
				}
				else if (result != null && result.equals("timedout"))
				{
					NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
							this.context.getResources().getString(R.string.connection_timeout_exception),
							1, 0, false, "");
					return;
				}

				// resp "0", "1" and "2" map to server error, invalid request and user not found; a
				// user_info reply sets up the user.
				if (result != null)
				{
					try
					{
						JSONObject respJson = new JSONObject(result);
						if (respJson.has("resp"))
						{
							String resp = respJson.optString("resp");
							if (resp.equalsIgnoreCase("0"))
							{
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										this.context.getResources().getString(R.string.server_exception),
										1, 0, false, "");

							}
							else if (resp.equalsIgnoreCase("1"))
							{
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										this.context.getResources().getString(R.string.invalid_request),
										1, 0, false, "");
							}
							else if (resp.equalsIgnoreCase("2"))
							{
								// An empty support email falls back to the default support string
								// appended to the message.
								String supportID = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
								String tempMessage = this.context.getResources().getString(R.string.user_not_found);
								if (supportID.isEmpty() || supportID.equals(""))
								{
									tempMessage += this.context.getResources().getString(R.string.default_support_id);
								}
								else
								{
									tempMessage += supportID;
								}
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										tempMessage,
										1, 0, false, "");
								// A missing user also resets the meta and broadcasts
								// migration_Not_done.
								AppState.getInstance().resetMeta();
								Utils.sendLocalBroadcast("migration_Not_done", this.context, null);
							}
						}
						else if (respJson.has("user_info"))
						{
							JSONObject user_info=respJson.optJSONObject("user_info");
							// resetMeta runs first, so the user fields below are written into a
							// fresh meta.
							AppState.getInstance().resetMeta();
							AppState.getInstance().getMeta().getUserVO().setUserId(user_info.optString("uid"));
							AppState.getInstance().getMeta().getUserVO().setName(user_info.optString("user_name"));
							AppState.getInstance().getMeta().getUserVO().setEmailID(user_info.optString("user_email"));
							AppState.getInstance().getMeta().getUserVO().setUser_group(user_info.optString("user_group"));
							AppState.getInstance().getMeta().getUserVO().setDesignation(user_info.optString("user_desig"));
							AppState.getInstance().getMeta().getUserVO().setUser_profile_image(user_info.optString("user_profile_image"));
							AppState.getInstance().getMeta().getUserVO().setUser_curr_country(user_info.optString("user_curr_country"));
							AppState.getInstance().getMeta().getUserVO().setUser_curr_city(user_info.optString("user_curr_city"));
							AppState.getInstance().getMeta().getUserVO().setUser_about(user_info.optString("user_about"));
							String channel_id=user_info.optString("channel_id");
							AppState.getInstance().getMeta().getUserVO().setChannel_id(channel_id);
							// The user is saved with the raw user_info text and channel id for
							// this device.
							DBManager.getInstance().saveUserId(AppState.getInstance().getMeta().getUserVO().getUserId(),
									AppState.getInstance().getDeviceId(this.context), "",
									user_info.toString(), "", "true",channel_id);
							AppState.getInstance().setScreenName(AppState.getInstance().getMeta().getUserVO().getUserId());
							DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
							// reloadState starts AppMetaTask only while AppState is not
							// registered.
							new CategoryManager(this.context).reloadState(this.context,false);
							// The session is updated last, after the meta is saved.
							Utils.updateUserSession(AppState.getInstance().getMeta().getUserVO().getUserId(), AppState.getInstance().getDeviceId(this.context), this.context, false, true);
						}
					}
					catch (Exception e)
					{
						Utils.logExceptionDetails(9085, "Error in PostExecute hitGetMigrateInfoTask JsonServices :UserAccount.aspx" + e.toString(), AppState.getInstance().getDeviceId(this.context), this.context, e);
						Utils.logException(e,"","");
					}
				}
			}
			catch (Exception e)
			{
				Utils.logException(e,"","");
			}
		}
	}

	public class MigrateUserTask extends AsyncTask<Void, Void, String>
	{
		public Context context;
		public File filesDir;
		public File sourceDir;
		public File targetDir;
		public boolean dirMigrated;

		public MigrateUserTask(Context context)
		{
			this.context = context;
			new CategoryManager(this.context);
		}

		@Override
		public String doInBackground(Void... voids)
		{
			// Offline it returns before the copy, leaving dirMigrated false, so onPostExecute does
			// nothing.
			String result = null;

			try
			{
				if (!Utils.isNetworkUsable(this.context)) return "offline";

				// Move the old external "dhq" folder into the app's private files directory
				this.filesDir = this.context.getFilesDir();
				this.sourceDir = new File(AppConstants.basePath + "/dhq");
				this.targetDir = new File(this.filesDir, "/dhq");

				// A missing source counts as migrated; otherwise the result of the copy decides.
				if (this.sourceDir.exists())
				{
					this.dirMigrated = Utils.copyDirectory(this.sourceDir, this.targetDir);
				}
				else
				{
					this.dirMigrated = true;
				}

				JSONObject body = Utils.buildAppInfoJson(this.context);
				// Posts app info through the outer manager with Basic authorization, as
				// postRequest chooses for migrateuser.aspx.
				result = CategoryManager.this.postRequest(body.toString(), "migrateuser.aspx", 9065);
			}
			catch (Exception e)
			{
				result = null;
				Utils.logException(e, "", "");
			}

			if (result != null && result.equals("offline"))
			{
				return "offline";
			}
			else if (result != null && result.equals("timedout"))
			{
				return "timedout";
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			String device_id = AppState.getInstance().getDeviceId(this.context);
			String uid = DBManager.getInstance().getUserIdByDevice(device_id);
			String channel_id = DBManager.getInstance().getChannelId(device_id, this.context);
			// Acts only when the copy succeeded and a reply exists; "offline" or "timedout" fail
			// JSON parsing and are logged.
			if (result != null && this.dirMigrated) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A resp key broadcasts migration_Not_done whatever its value.
					if (jsonObject.has("resp")) {
						jsonObject.optString("resp");
						Utils.sendLocalBroadcast("migration_Not_done", context, null);
					} else {
						// A token reply saves access and refresh tokens with expires_in and the
						// current timestamp for the user and device, then broadcasts
						// action_hit_migration_api_done.
						if (jsonObject.has("access_token")) {
							String access_token = jsonObject.optString("access_token");
							String refresh_token = jsonObject.optString("refresh_token");
							long expires_in = jsonObject.optInt("expires_in");
							String token_type = AlarmUtils.getCurrentTimestamp(context);
							DBManager.getInstance().saveUserIdWithToken(uid,
									AppState.getInstance().getDeviceId(this.context), "",
									result, "DRONA5_Team1274", "true",
									channel_id, access_token, refresh_token, expires_in,
									token_type);
							Utils.sendLocalBroadcast("action_hit_migration_api_done", this.context, null);
						}
					}
				} catch (Exception e) {
					Utils.logException(e, "onPostExecute", "HitMigrateUserTask");
				}
			}
		}
	}

	public class MigrationContentTask extends AsyncTask<Void, Void, String> {
		public Context context;
		public CategoryManager service;

		public MigrationContentTask(Context context) {
			this.context = context;
			this.service = new CategoryManager(this.context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public String doInBackground(Void... params) {
			// offline and timedout pass through as words, as in UserInfoFetchTask.
			String result = null;

			try {
				if (!Utils.isNetworkUsable(this.context)) return "offline";

				JSONObject body = Utils.buildAppInfoJson(this.context);

				// Posts through the outer manager, while parsing below uses this task's service.
				result = CategoryManager.this.postRequest(body.toString(), "contentaction.aspx", 9065);
			} catch (Exception e) {
				Utils.logException(e, "", "");
			}

			if (result != null && result.equals("offline")) {
				return "offline";
			} else if (result != null && result.equals("timedout")) {
				return "timedout";
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				if (result != null && result.equals("offline")) {
					NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
							this.context.getResources().getString(R.string.no_connectivity),
							1, 0, false, "");
				} else if (result != null && result.equals("timedout")) {
					NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
							this.context.getResources().getString(R.string.connection_timeout_exception),
							1, 0, false, "");
				} else if (result != null) {

					// Replies follow the same resp handling as UserInfoFetchTask, without the
					// reset.
					try {
						JSONObject respJson = new JSONObject(result);
						if (respJson.has("resp")) {
							String resp = respJson.optString("resp");

							if (resp.equalsIgnoreCase("0")) {
								NotificationHelper.handleNotification(
										this.context,
										this.context.getResources().getString(R.string.systemmessage),
										this.context.getResources().getString(R.string.server_exception),
										1, 0, false, "");

							} else if (resp.equalsIgnoreCase("1")) {
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										this.context.getResources().getString(R.string.invalid_request),
										1, 0, false, "");
							} else if (resp.equalsIgnoreCase("2")) {
								String supportID = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
								String tempMessage = this.context.getResources().getString(R.string.user_not_found);
								if (supportID.isEmpty() || supportID.equals("")) {
									tempMessage += this.context.getResources().getString(R.string.default_support_id);
								} else {
									tempMessage += supportID;
								}
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										tempMessage,
										1, 0, false, "");
							}
						} else if (respJson.has("content_list")) {
							// Each entry's content_json is parsed with from
							// "Migration_Action_Received", which hands the item to
							// Utils.replaceOldCidData instead of saving it.
							JSONArray content_list = respJson.optJSONArray("content_list");
							for (int i = 0; i < content_list.length(); i++) {
								JSONObject jsonObject = content_list.getJSONObject(i);
								JSONObject contentjson = jsonObject.getJSONObject("content_json");
								// old_cid and cid are written to AppState's auth and push token
								// slots for each entry just before its parse, so they hold the
								// current entry's ids.
								AppState.getInstance().setAuthToken(jsonObject.optString("old_cid"));
								AppState.getInstance().setPushToken(jsonObject.optString("cid"));
								service.parseContent(AppState.getInstance().getContent().getMap(), contentjson, contentjson.optString("cid"), false, true, false, "", "Migration_Action_Received");
							}
							// After every entry, the old data is deleted, migration is marked done
							// and the meta saved.
							DBManager.getInstance().deleteAllOldDataonMigration(this.context);
							AppState.getInstance().getMeta().setMigrationDone(true);
							DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
							Toast.makeText(this.context, "Migration Done Successfully", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Utils.logExceptionDetails(9085, "Error in PostExecute HitGetMigratedContentInfoTask JsonServices :UserAccount.aspx" + e.toString(), AppState.getInstance().getDeviceId(this.context), this.context, e);
						Utils.logException(e, "", "");
						Utils.logByLevel("d", "JsonServices", "Error in PostExecute HitGetMigratedContentInfoTask JsonServices :" + e.getMessage());
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "", "");
			}
			// Broadcast on every outcome, including offline, timeouts and errors.
			Utils.sendLocalBroadcast("migration_done_finish_splash", this.context,null);
		}
	}

	public class MyDownloadsTask extends AsyncTask<Void, Void, String> {

		public Context context;
		public CategoryManager service;

		public MyDownloadsTask(Context context) {
			this.context = context;
			this.service = new CategoryManager(this.context);
		}

		@Override
		public void onPreExecute() { }

		@Override
		public String doInBackground(Void... voids) {
			// result stays null offline.
			String result = null;

			try {
				if (Utils.isNetworkUsable(this.context)) {
					JSONObject body = new JSONObject();
					body.put("type", "getMydownloadContent");
					body.put("data", Utils.buildAppInfoJson(this.context));

					// The body wraps app info under data with type getMydownloadContent.
					result = CategoryManager.this.postRequest(body.toString(), "ContentDownload.aspx", 9065);

					// offline and timedout are skipped; "" from a failed post fails JSON parsing
					// and is logged.
					if (result != null && !result.equals("offline") && !result.equals("timedout")) {
						DataVO data = null;

						JSONObject respJson = new JSONObject(result);
						if (respJson.has("mydownlaodContent")) {
							JSONArray jsonArray = respJson.optJSONArray("mydownlaodContent");

							if (jsonArray != null) {
								ArrayList<String> tempCids = new ArrayList<>();

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject temp = jsonArray.optJSONObject(i);
									if (temp != null) {
										JSONObject contentjson = temp.optJSONObject("content_json");
										if (contentjson != null) {
											// The download date is copied into content_json so
											// parseContent can read it with the rest.
											contentjson.put("content_downloaddate", temp.optString("content_downloaddate"));
											// my_download_called records the item as a download;
											// ignore_in_db true skips the thumbnail preloads that
											// follow that flag.
											data = this.service.parseContent(AppState.getInstance().getContent().getMap(), contentjson, contentjson.optString("cid"), false, true, false, "", "my_download_called");
											// parseContent never returns null, so even a partly
											// parsed item adds its cid.
											tempCids.add(data.getCid());
										}
									}
								}

								// Drop local downloads the server no longer lists
								Utils.deleteUnlistedDownloads(DBManager.getInstance().loadDownloadsNotIn(this.context, tempCids));
								// Videos whose cid is not listed are removed as well.
								DBManager.getInstance().deleteStaleVideo(this.context, tempCids);
							}
						}
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "HitGetMyDownloadsTask", "Json Services");
			}

			return result;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				// Sent after every run, including offline and failures.
				Utils.sendLocalBroadcast("Update_DnldMngr_with_newcntnts", this.context, null);
			} catch (Exception e) {
				Utils.logException(e, "", "");
			}
		}
	}

	public class ServerHitTask extends AsyncTask<String, String, String> {
		public Context context;
		public String body;
		public String endPoint;
		public boolean showPending;
		/**
		 * Passed to postRequest as its request type.
		 */
		public int timeOut;

		public ServerHitTask(Context context, String body, String endPoint, boolean showPending, int timeOut) {
			this.context = context;
			this.body = body;
			this.endPoint = endPoint;
			this.showPending = showPending;
			this.timeOut = timeOut;
		}

		@Override
		public void onPreExecute() {
			// With showPending, the body's cid item is written back to the database and the list
			// refreshed before the post. A body that is not JSON leaves cid null and skips this;
			// optString gives "" for a missing cid, which is still looked up.
			if (this.showPending) {
				String cid = null;
				try {
					JSONObject json = new JSONObject(body);
					cid = json.optString("cid");
				} catch (JSONException e) {
					Utils.logException(e, "", "");
				}
				// The database write uses the lookup with true, and the refresh broadcast follows
				// the lookup with false.
				if (cid != null) {
					DataVO data = Utils.getDataVOById(cid, true);
					if (data != null) {
						DBManager.getInstance().updateDataArray(cid, data);
					}
					data = Utils.getDataVOById(cid, false);
					if (data != null) {
						Utils.sendLocalBroadcast("refresh_view", this.context, null);
					}
				}
			}
		}

		@Override
		public String doInBackground(String... rts) {
			String result = null;

			try {
				if (!Utils.isNetworkUsable(this.context)) {
					// Offline: keep the hit for a later retry, except deferred hits themselves
					if (endPoint.equalsIgnoreCase("UserAccount.aspx")) {
						Bundle b = new Bundle();
						b.putString("result", "error");
						Utils.sendLocalBroadcast("action_accounts_update", this.context, b);
					} else if (!endPoint.equalsIgnoreCase("DeferredHits.aspx")) {
						// Other end points are kept as pending hits for a later send.
						Utils.savePendingHit(this.body, this.endPoint, this.context);
					}
					return result;
				}

				// timeOut becomes the request type here.
				result = CategoryManager.this.postRequest(this.body, this.endPoint, this.timeOut);

				// UserAccount.aspx always reports success or error through action_accounts_update;
				// a null reply throws on contains, is logged, and sends no broadcast.
				if (endPoint.equalsIgnoreCase("UserAccount.aspx")) {
					Bundle b = new Bundle();
					if (result.contains("success")) {
						b.putString("result", "success");
					} else {
						b.putString("result", "error");
					}
					Utils.sendLocalBroadcast("action_accounts_update", this.context, b);
				} else if (result != null && (result.equalsIgnoreCase("timedout") ||
						result.equalsIgnoreCase("wrongsettings"))) {
					// Timed-out or wrongsettings hits are kept for a later send, except deferred
					// hits themselves, and null is returned.
					if (!this.endPoint.equalsIgnoreCase("DeferredHits.aspx")) {
						Utils.savePendingHit(this.body, this.endPoint, this.context);
					}
					return null;
				}
			} catch (Exception e) {
				Utils.logException(e, "", "");
			}

			return result;
		}

		@Override
		public void onProgressUpdate(String... id) { }

		@Override
		public void onPostExecute(String result) {
			// Only a DeferredHits.aspx reply with success clears the pending access from the
			// database and from AppState.
			if (this.endPoint.equalsIgnoreCase("DeferredHits.aspx") && result != null) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(result);
				} catch (JSONException e) {
					Utils.logException(e, "", "");
				}
				// Text that is not JSON leaves jsonObj null and nothing is cleared.
				if (jsonObj != null && jsonObj.has("success")) {
					DBManager.getInstance().deletePendingAccess();
					if (AppState.getInstance().pendingAccess != null) {
						AppState.getInstance().pendingAccess.getMap().clear();
						AppState.getInstance().setPendingAccess(null);
					}
				}
			}
		}
	}
}
