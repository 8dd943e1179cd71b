/*
 * Hosts one micro app from the app metadata inside a Cordova web view. It either loads the app's
 * remote url or gets a local package ready and loads its index.html, where getting it ready means
 * downloading, checking the checksum, decrypting and unzipping. onCreate binds views, builds the
 * web view, reads intent extras into category, categoryId, url and screenType, then branches on
 * screenType to show the environment picker or call startMicroApp directly. startMicroApp decides
 * between loading an already extracted package, starting a download and running UnzipTask.
 * Download progress and completion come back through the FileDownloadListener callbacks and
 * LocalEventReceiver broadcasts. The static key fields and Utils.savedRegId/savedDeviceId carry
 * the running app's identity to other code, and the lifecycle methods forward pause, resume,
 * start, stop and destroy to the web view while also driving the clipboard guard, time tracking
 * and sync toggling.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.webkit.WebView;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.widget.WidgetMicroApps;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;
import com.ionicframework.cordova.webview.IonicWebViewEngine;

import app.ui.CollapseAnimation;
import app.sheets.SuccessBottomSheet;
import app.category.CategoryManager;
import app.category.StopWatch;
import app.cloudant.CloudantManager;
import app.constants.AppConstants;
import app.db.AppInitializer;
import app.db.DBManager;
import app.listener.FileDownloadListener;
import app.notification.AppState;
import app.notification.EventTracker;
import app.notification.FileUtils;
import app.notification.SoftInputAdjuster;
import app.notification.FetchTask;
import app.notification.StatusBars;
import app.notification.UserAgents;
import offline.sync.OfflineSyncManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionButtonWebview extends AbstractAppPauseActivity implements  View.OnClickListener, FileDownloadListener, CordovaInterface, CordovaPageHandler {
    public static final String TAG = ActionButtonWebview.class.getSimpleName();
    /**
     * Static so other code can see which app this screen shows. notificationId, when non-empty, is
     * appended to the url in loadUrl. currentCategoryKey is the bare category id set in
     * parseIntentExtras and compared with notification app ids. lastCategoryId is set in
     * startMicroApp and cleared in onStop, while lastOpenedCategoryId keeps its value across
     * stops.
     */
    public static String notificationId = "", currentCategoryKey="", lastCategoryId = "", lastOpenedCategoryId="";
    /**
     * Created in initViews before any layout lookup; onStart and onStop call it without a null
     * check, so initViews must have run in onCreate.
     */
    public CordovaWebViewImpl webView;
    @BindView(R.id.imgAppIcon)
    public ImageView appIcon;
    public RelativeLayout backSection,webViewLayout,skipLayout,aboutThisAppSection;
    @BindView(R.id.appSplashSection)
    public PercentRelativeLayout appSplashSection;
    public TextView topbarProgressPercentage,statusInfoText,categoryNameText,aboutThisAppButton,skipDownloadButton,notifyDownloadText,reinstallButton;
    @BindView(R.id.categoryImage)
    public ImageView categoryImage;
    @BindView(R.id.img_decoration_splash_1)
    public ImageView img_decoration_splash_1;
    public ImageView rotateDeviceImage,homeImage;

    @BindView(R.id.statusBarGradientView)
    public RelativeLayout statusBarGradientView;

    @BindView(R.id.tv_download_text)
    public TextView tvDownloadingText;
    public Typeface lightTypeface;
    public Typeface regularTypeface;
    @BindView(R.id.progressbarwebview)
    public ProgressBar progressbarwebview;
    @BindView(R.id.txtCategoryName2)
    public TextView txtCategoryName2;
    @BindView(R.id.pb_download)
    public ProgressBar pbDownload;
    @BindView(R.id.btnPrevious)
    public ImageButton btnPrevious;
    @BindView(R.id.btnNext)
    public ImageButton btnNext;
    @BindView(R.id.txtCloseApp)
    public TextView txtCloseApp;
    @BindView(R.id.tv_env_select_text)
    public TextView tvSelectEnvText;
    @BindView(R.id.llProdEnv)
    public LinearLayout llProdEnv;
    @BindView(R.id.tvProdText)
    public TextView tvProdText;
    @BindView(R.id.tvProdVersion)
    public TextView tvProdVersion;
    @BindView(R.id.llBetaEnv)
    public LinearLayout llBetaEnv;
    @BindView(R.id.tvBetaText)
    public TextView tvBetaText;
    @BindView(R.id.tvBetaVersion)
    public TextView tvBetaVersion;
    @BindView(R.id.llDevEnv)
    public LinearLayout llDevEnv;
    @BindView(R.id.tvDevText)
    public TextView tvDevText;
    @BindView(R.id.tvDevVersion)
    public TextView tvDevVersion;
    @BindView(R.id.run_app_text)
    public TextView runAppTV;
    @BindView(R.id.do_not_close_app)
    public TextView doNotCloseAppTexr;
    @BindView(R.id.zipDownloadProgressSection)
    public PercentRelativeLayout zipDownloadProgressSection;
    @BindView(R.id.rotateDeviceLyt)
    public LinearLayout rotateDeviceLayout;
    @BindView(R.id.tv_recommend_during_opt_install)
    public TextView tvRecommendDuringOptInstall;
    @BindView(R.id.tv_less_time_during_opt)
    public TextView tvLessTimeDuringOptInstall;
    @BindView(R.id.txt_upgrade)
    public TextView txtUpgrade;
    /**
     * The handler and runnable are created in onCreate and started by onPageLoadStarted to animate
     * progressbarwebview until the page finishes.
     */
    public Handler progressHandler;
    public Runnable progressRunnable;
    @BindView(R.id.progressBarSupport)
    public ProgressBar progressBarSupport;
    public AppVO appVo;
    @BindView(R.id.rlbottomSectionBottomBar)
    public LinearLayout bottomBarButtonContainer;
    /**
     * Guard that lets unzipPackageAndNotify do its work once per activity instance; only the
     * reinstall button sets it back to false.
     */
    public boolean unzipStarted;
    /**
     * Constructed late in onCreate, registered on every onResume and unregistered in onDestroy.
     */
    public LocalEventReceiver localEventReceiver;
    public SharedPreferences pauseResumePrefs;
    /**
     * Handed to Cordova plugins through getThreadPool for their background work.
     */
    public final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * finishOnResume is honoured only from the second resume onward, because onResume clears
     * firstResume right after checking it.
     */
    public boolean finishOnResume;
    public boolean firstResume;
    /**
     * The clipboard manager is only fetched when the category disables copying; copiedText holds
     * the clip captured in onPause, which the listener puts back.
     */
    public ClipboardManager clipboardManager;
    public ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    public String copiedText = "";

    public Context context;
    public boolean tncAccepted;
    public boolean isOpeningContent;
    /**
     * Taken from the "actionbuttonscreentype" extra; 0, the default, matches no case in onCreate's
     * switch, so nothing is started.
     */
    public int screenType;
    /**
     * True for two seconds after the first back press, which turns the next press into an exit.
     */
    public boolean backPressedOnce = false;
    /**
     * pendingUrl is filled by UnzipTask when this screen is not on top and loaded by onResume when
     * reloadOnResume is set.
     */
    public String pendingUrl;
    /**
     * Fake load progress from 0 upward, reset by onPageLoadStarted and advanced by
     * progressRunnable.
     */
    public int loadProgress=0;
    public String url = "";
    public String categoryId = "";
    public String parentCategoryId = "";
    public String folderCategoryId="";
    public Boolean pageLoaded = false;
    /**
     * Set when the screen was opened from a local zip notification; back and close then go to
     * HomePackageActivity instead of simply finishing.
     */
    public Boolean goHomeOnBack = false;
    public CategoryVO foundCategory = null;
    public CategoryVO category=new CategoryVO();
    /**
     * True when the extras ask for a local package (isLocalView), which sends startMicroApp down
     * the download and unzip path instead of loading url directly.
     */
    public boolean isLocalView=false;
    /**
     * The plugin that last asked for an activity result or a permission; onActivityResult and
     * onRequestPermissionsResult forward to it.
     */
    public CordovaPlugin activeCordovaPlugin = null;
    public boolean  defaultResultHandling = true;
    public DataVO notificationData = new DataVO();
    /**
     * Set by the back and close actions so sendTimeSpentEvent reports plain time spent instead of
     * a content watch event.
     */
    public boolean finishRequested = false;
    public boolean reloadOnResume = false;
    /**
     * Set through setPendingState; when true, onResume re-enables syncing with pendingValue as the
     * delay argument.
     */
    public boolean showUpdateOnResume;
    public int pendingValue;
    public long startTimeMillis = 0L;
    public CordovaPreferences cordovaPreferences = new CordovaPreferences();
    /**
     * The environment in use, "" for prod, "_beta" or "_dev"; it picks the details VO, checksum
     * and download key.
     */
    public String environmentSuffix = "";
    /**
     * Details VO of the chosen environment, set by the environment handlers or
     * initEnvironmentSelection, and read for zip version, directory name and what's-new text.
     */
    public CategoryVO selectedEnvVo = null;
    /**
     * True while several environments are offered and none is chosen; Action_Start_Unzip_Package
     * broadcasts are ignored until startMicroApp clears it.
     */
    public boolean multipleEnvs = false;
    /**
     * From the "initialDownload" extra; enables the staged status texts in showDownloadProgress
     * above 40 percent.
     */
    public boolean initialDownload = false;

    /**
     * Environment passed to the last startMicroApp call; the update checker builds the zip path
     * with it.
     */
    public String currentEnv = "";

    /**
     * Started in every onResume and stopped in sendTimeSpentEvent when time spent is reported.
     */
    public StopWatch actionTimer;
    /**
     * Keeps the update checker from stacking dialogs; set after show and cleared by either button.
     */
    public boolean updateDialogShowing = false;
    /**
     * True while the environment picker is visible; the update checker does nothing then.
     */
    public boolean envSelectionShown = false;

    /**
     * Registered on resume, unregistered on pause and cleared on destroy.
     */
    public SoftInputAdjuster pauseHelper;

    // Used for downloads started with a forced (non optional) install
    public FileDownloadListener forcedDownloadListener = new FileDownloadListener() {
        // Same as the activity's own completion handler, except that the unzip runs with
        // forcedUnzip true. UnzipTask then starts whenever this screen is on top, without
        // comparing the key to the saved one. In dark mode only the progress is hidden and no
        // unzip starts.
        @Override
        public void onFileDownloadComplete(Integer cookie, Context context, String key) {
            hideDownloadProgress();
            Utils.logByLevel("e", "Forced -> id OnDownload Finish:", categoryId);
            if (!AppState.getInstance().isDarkMode()) {
                try {
                    if (webView != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("actionmicroappinstallcompletedcid", categoryId);
                        JSONArray jsonArray = new JSONArray();
                        JSONObject child = new JSONObject();
                        child.put("app_id", categoryId);
                        jsonArray.put(child);
                        Utils.sendLocalBroadcast("actionmicroappinstallcompleted", ActionButtonWebview.this.context, bundle);
                        Utils.sendWebEvent("dronahq.app.microAppInstalled", jsonArray.toString(), webView);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED_TRIGGER", "ActionButtonWebview");
                }
                unzipPackageAndNotify(key, true, environmentSuffix);
            }
        }

        @Override
        public void onFileDownloadStarted() {
            Utils.logByLevel("e", "Action Button Webview", "Forced -> onFileDownload");
            showDownloadStarted();
        }

        @Override
        public void onFileDownloadCancel() {
        }
    };

    /**
     * Example: id "42" gives "cat42"; extractZipPackage strips these three characters off again
     * with substring(3).
     */
    public static String toCategoryKey(String id) {
        return "cat" + id;
    }

    // Returns the unclicked stored notifications of the current micro app and marks them clicked
    public static ArrayList<AppNotificationVO> getNotificationsForCurrentApp() {
        // markAppNotificationClicked runs even when currentCategoryKey is empty, and then an empty
        // list is returned.
        ArrayList<AppNotificationVO> notifications = new ArrayList<>();
        if (!currentCategoryKey.equals("")) {
            notifications = DBManager.getInstance().getUnclickedAppNotifications(currentCategoryKey);
        }
        DBManager.getInstance().markAppNotificationClicked(currentCategoryKey);
        return notifications;
    }

    /**
     * Returns the stored app data only when the notification belongs to the current app
     * (case-insensitive match) and marks just that row clicked; otherwise it returns "" and leaves
     * the row unmarked.
     */
    public static String getNotificationPayloadForCurrentApp(int notificationRowId) {
        String payload;
        if (DBManager.getInstance().getAppIdByNotification(notificationRowId).equalsIgnoreCase(currentCategoryKey)) {
            payload = DBManager.getInstance().getNotificationAppData(notificationRowId);
            DBManager.getInstance().markNotificationClicked(notificationRowId);
        } else {
            payload = "";
        }
        return payload;
    }

    /**
     * Fires a document event in the page by loading a javascript url with the name and data placed
     * between single quotes; a null view does nothing and load errors are only logged.
     */
    public static void sendEventToWebview(String eventName, String data, CordovaWebView view) {
        if (view != null) {
            try {
                view.loadUrl("javascript:cordova.fireDocumentEvent('" + eventName + "', '" + data + "');");
            } catch (Exception e) {
                Utils.logException(e, "SendEventToWebview", "ActionButtonWebview");
            }
        }
    }

    /**
     * Called on every onResume, so the receiver hears these actions only while the screen is in
     * front. "clear_cookies" is subscribed but falls through to no action in the receiver.
     * Failures are logged so resume goes on.
     */
    private void registerBroadcastReceivers() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("ACTION_MICRO_APP_UPDATE_CHECKER");
            filter.addAction("finish_all_activities_close_app");
            filter.addAction("action_progress_update");
            filter.addAction("Action_Start_Unzip_Package");
            filter.addAction("clear_cookies");
            filter.addAction("internetLost");
            filter.addAction("profileImageUpdate");
            filter.addAction("microAppSyncCompleted");
            filter.addAction("currentmicroappdocumentupdated");
            filter.addAction("channeldocumentupdated");
            filter.addAction("action_offline");
            Utils.registerLocalReceiver(this, filter, localEventReceiver);
        } catch (Exception e) {
            logException(e, "registerLocalBroadCastManager");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else so onStop and onResume can always use it.
        actionTimer = new StopWatch();
        setContentView(R.layout.action_button_layout);
        context=ActionButtonWebview.this;
        // Binding must follow setContentView and precede initViews, which uses bound views such as
        // categoryImage, btnNext and btnPrevious.
        ButterKnife.bind(this);
        try {
            Utils.prepareEnvironment();
            initViews();
            new CategoryManager(this);
            // appVo must be set before handleNotificationIntent, which reads isShowStatusApp from
            // it.
            this.appVo = AppState.getInstance().getMeta().getApplicationVO();
            handleNotificationIntent(getIntent());
            handleShortcutIntent(getIntent());
            // Fills screenType, categoryId, category and the url parameter that the switch below
            // depends on.
            parseIntentExtras();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GradientDrawable drawable = (GradientDrawable) getDrawable(R.drawable.splash_gradient);
                applyStatusGradient(this, statusBarGradientView, drawable);
            } else {
                statusBarGradientView.setVisibility(View.GONE);
            }
            pauseHelper = new SoftInputAdjuster(this);

            // Phones are held in portrait; tablets instead get the layout Utils.applyTabletLayout
            // chooses for the category.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                Utils.applyTabletLayout(context, category);
            }

            // Screen types: 1 and 3 load the "url" extra at once (1 also swaps the splash for the
            // small icon). 2 and 6 go through environment selection, 4 reopens an environment
            // already running with new deep link data, and 5 starts the status app. Any other
            // value starts nothing.
            switch (screenType) {

                case 1:
                    appSplashSection.setVisibility(View.GONE);
                    img_decoration_splash_1.setVisibility(View.GONE);
                    txtCategoryName2.setVisibility(View.GONE);
                    categoryImage.setVisibility(View.GONE);
                    appIcon.setVisibility(View.VISIBLE);
                    setupStatusBarGradient(true);
                    // Overrides any url from parseIntentExtras; the extras are assumed present,
                    // since a missing bundle throws here and lands in the catch.
                    url = getIntent().getExtras().getString("url");
                    startMicroApp(environmentSuffix, selectedEnvVo);
                    break;

                case 2:
                    if (category == null && categoryId == null)
                        finish();
                    initUiForCategory(category);
                    initEnvironmentSelection(categoryId);
                    break;

                case 3:
                    setupStatusBarGradient(true);
                    url = getIntent().getExtras().getString("url");
                    startMicroApp(environmentSuffix, selectedEnvVo);
                    break;

                case 4:
                    // Without this extra, case 4 leaves the screen idle.
                    if (getIntent().hasExtra("envOfAlreadyRunningMicroApp")) {
                        environmentSuffix = getIntent().getExtras().getString("envOfAlreadyRunningMicroApp");
                        setUrlParamOne(getIntent().getExtras().get("deepLinkingData").toString());
                        url = Utils.resolveDetailsVO(category, environmentSuffix).getDesignation();

                        initUiForCategory(category);
                        startMicroApp(environmentSuffix, category);
                    }

                    break;
                case 5:
                    handleStatusAppLaunch();
                    break;

                case 6:
                    initUiForCategory(category);
                    initEnvironmentSelection(categoryId);
                    break;

                default:
                    break;
            }

            AppInitializer.initialize(this);
            // Only constructed here; onResume registers it, so no broadcast is handled before the
            // first resume.
            localEventReceiver = new LocalEventReceiver();
            finishOnResume = false;
            firstResume = true;

            unzipStarted = false;

            progressHandler = new Handler();
            // Each tick adds 5 before the page has loaded and 10 after, reposting every 150 ms.
            // Example: starting at 0 with no finished load, it reaches 100 after 20 ticks (3 s),
            // posts once more, hits 105 and then hides the splash. Once pageLoaded is true, the
            // very next tick takes the else branch.
            progressRunnable = new Runnable() {

                @Override
                public void run() {
                    if (pageLoaded) {
                        loadProgress = loadProgress + 10;
                    } else {
                        loadProgress = loadProgress + 5;
                    }
                    progressbarwebview.setProgress(loadProgress);
                    // Screen types 3 and 5 stop after the first tick, so their splash hides right
                    // away.
                    if (loadProgress <= 100 && screenType != 3 && screenType != 5 && !pageLoaded) {
                        if (progressHandler != null) {
                            progressHandler.postDelayed(this, 150);
                        }
                    } else {
                        appSplashSection.setVisibility(View.GONE);
                        Utils.applyTabletLayout(context, category);
                    }
                }
            };


            // Opening from a local zip notification clears all pending zip notifications and makes
            // back go home.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                DBManager.getInstance().markPendingZipNotificationsClicked();
                goHomeOnBack = true;

            }

            // Universal link extras are handled after the main content is chosen, through Utils.
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                Utils.openUniversalLink(this,  getIntent().getExtras().getString("universalLink",""));
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("openContentFromUniversalLink", false)) {
                Utils.openContentFromKey(this,  getIntent().getExtras().getString("openContentKeyFromUniversalLink", ""));
            }

            // The clipboard manager is fetched only for categories that disable copying, so the
            // guards in onPause and onResume stay idle otherwise.
            if (category != null) {
                if (category.isDisableCopy()){
                clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                }
                // May replace the whole content view with an error screen when the device is
                // narrower than the category's minimum width.
                applyWidthConstraints(webViewLayout);
                String cid = category.getCategoryId();
                String catName = category.getName();
                OfflineSyncManager.getInstance().onMicroAppUpdated(context, cid);
                Utils.logByLevel("d","OFFLINE",catName);

            }

        } catch (Exception e) {
            logException(e, "onCreate");
        }
    }


    @Override
    public void onDestroy() {
        // The current key is saved to savedSessionKey before the shared keys are cleared. The
        // receiver is unregistered before super, and the web view is destroyed after it.
        Utils.savedSessionKey = Utils.savedRegId;
        Utils.savedRegId = "";
        Utils.savedDeviceId = "";
        Utils.unregisterLocalReceiver(this, localEventReceiver);
        pauseHelper.clear();
        super.onDestroy();
        if (webView != null) {
            webView.handleDestroy();
        }
    }

    @Override
    public void onPause() {
        // Stops the clipboard guard and remembers the first clip item as text, so the listener
        // added in onResume can restore it. A clip whose first item has no text throws, and that
        // is only logged.
        if (category != null) {
            if (category.isDisableCopy()) {
                if (clipboardManager != null) {
                    if (clipChangeListener != null) {
                        clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
                        if (clipboardManager.getPrimaryClip() != null) {
                            try {
                                copiedText = Objects.requireNonNull(clipboardManager.getPrimaryClip()).getItemAt(0).getText().toString();
                            } catch (Exception e) {
                                Utils.logException(e, "onPause", "ActionButtonWebview");
                            }
                        }
                    }
                }
            }
        }

        Utils.handleActivityPause(this);
        // Clearing savedRegId makes the comparisons against savedRegId + savedDeviceId fail while
        // paused, so broadcast-driven unzips wait for the screen to return.
        Utils.savedRegId = "";
        pauseHelper.unregister();
        super.onPause();
        if (this.webView != null) {
            this.webView.handlePause(false);
        }
        // Syncing is switched off on every pause; only resumeSyncService, reached via
        // setPendingState, turns it back on.
        CloudantManager.getInstance(getApplicationContext())
                .setEnabled(false);
    }


    @Override
    public void onResume() {
        // Restores the shared key that onPause cleared; savedDeviceId is left as set by
        // startMicroApp.
        Utils.savedRegId = toCategoryKey(categoryId);
        actionTimer.start();
        Utils.initializeTracker();
        SharedPreferences.Editor pauseResumeEditor;
        // Marks the app as foreground in the shared pause/resume preferences before
        // Utils.handlePauseResume reads them.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        pauseResumeEditor = pauseResumePrefs.edit();
        pauseResumeEditor.putBoolean("isAppInBackground", false);
        pauseResumeEditor.apply();
        Utils.handlePauseResume(this, pauseResumePrefs);
        registerBroadcastReceivers();
        pauseHelper.register();
        super.onResume();
        // Skipped on the first resume, so a flag set during creation finishes the screen only when
        // the user comes back to it.
        if (finishOnResume && !firstResume) {
            finish();
        }
        firstResume = false;
        if (this.webView != null) {
            // The page gets a resume event before Cordova's own resume handling.
            this.webView.loadUrl("javascript:cordova.fireDocumentEvent('resume');");
            this.webView.handleResume(true);
        }

        // Loads the index that UnzipTask prepared while another screen was on top.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadUrl(pendingUrl, true);
        }

        if (showUpdateOnResume) {
            resumeSyncService();
        }

        if (category != null) {
            if (category.isDisableCopy()) {
                if (clipboardManager != null) {
                    // Keeps the clipboard fixed at the text saved in onPause. Example: with
                    // copiedText "abc", copying "xyz" in the page fires this listener, which puts
                    // "abc" back. That write fires the listener again, and because the clip now
                    // equals "abc" it returns, ending the loop.
                    clipboardManager.addPrimaryClipChangedListener(clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                        @Override
                        public void onPrimaryClipChanged() {
                            String target = copiedText != null ? copiedText : "";
                            ClipData current = clipboardManager.getPrimaryClip();
                            if (current != null && current.getItemCount() > 0 && current.getItemAt(0).getText() != null
                                    && target.contentEquals(current.getItemAt(0).getText())) {
                                return;
                            }
                            if (copiedText != null) {
                                clipboardManager.setPrimaryClip(ClipData.newPlainText(copiedText, copiedText));
                            } else {
                                ClipData clip = ClipData.newPlainText("", "");
                                clipboardManager.setPrimaryClip(clip);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * startTimeMillis is the start time passed with the content watch event in sendTimeSpentEvent.
     */
    @Override
    public void onStart() {
        super.onStart();
        startTimeMillis = System.currentTimeMillis();
        this.webView.handleStart();
    }

    @Override
    public void onStop() {
        // Only lastCategoryId is cleared; lastOpenedCategoryId keeps pointing at this app.
        lastCategoryId = "";
        sendTimeSpentEvent();
        super.onStop();
        this.webView.handleStop();
    }

    /**
     * Passes the intent to the web view for plugins, then reruns the notification and shortcut
     * handling; parseIntentExtras is not rerun, so category and url stay as they were.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webView != null) {
            webView.onNewIntent(intent);
        }
        if (intent != null && intent.getExtras() != null) {
            handleNotificationIntent(intent);
            handleShortcutIntent(intent);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation only re-evaluates the rotate-device hint; the web content is not reloaded.
        adjustRotationLayout();
    }


    /**
     * Sends one of two reports. A screen opened for content that the user did not leave by back or
     * close (finishRequested false) queues a watch event for notificationData's cid with the
     * onStart time. Every other case sends the timer's elapsed seconds under "actionButton" and
     * stops the timer. Errors are logged only.
     */
    public final void sendTimeSpentEvent() {
        try {
            if (actionTimer != null) {
                if (isOpeningContent && !finishRequested) {
                    String key = notificationData.getCid();
                    Utils.startLoadTask(this, EventTracker.getInstance().buildWatchEvent(key, notificationData, 1, ActionButtonWebview.this, startTimeMillis));
                }
                else {
                    long timeSpent = actionTimer.getElapsedSeconds();
                    Utils.sendTimeSpent(context,timeSpent,categoryId, category, "actionButton");
                    actionTimer.stop();
                }
            }

        } catch (Exception e) {
            logException(e, "stopActionButtonTimer");
        }
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return CordovaPageHandler.forward(this, id, data);
    }

    /**
     * Runs extractZipPackage off the UI thread and loads the resulting index.html. A null result
     * shows the status text and the reinstall button. Only the action name "unzip" does any work.
     */
    public class UnzipTask extends AsyncTask<String, String, String> {
        public String actionName;

        public UnzipTask(Context context, String name) {
            Activity activity = (Activity) context;
            actionName = name;
        }


        @Override
        public String doInBackground(String... params) {
            // Returns the absolute index.html path or null; exceptions are logged and also yield
            // null.
            try {

                if (actionName.equalsIgnoreCase("unzip")) {
                    return extractZipPackage(params);
                }
            } catch (Exception e) {
                logException(e, "PerformAction-DoInBackground");

            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {

        }

        /**
         * A successful result is loaded only when this activity is on top; otherwise it is stored
         * in pendingUrl and onResume loads it. Either way, the splash and download sections are
         * hidden if the screen is on top.
         */
        @Override
        public void onPostExecute(String finalUrl) {
            if (finalUrl != null) {
                try {
                    if (actionName.equalsIgnoreCase("unzip")) {

                        String url = "file:///" + finalUrl;
                        if (Utils.getTopActivityName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
                            loadUrl(url, true);
                            statusInfoText.setVisibility(View.GONE);
                            reinstallButton.setVisibility(View.GONE);
                        } else {
                            reloadOnResume = true;
                            pendingUrl = url;
                        }
                    }
                } catch (Exception e) {
                    logException(e, "PerformAction-onPostExecute-Unzip");
                }

            } else {
                // Failure path: the splash comes back only when the terms were not accepted, and
                // the status text expands from its current height over 700 ms.
                if (!tncAccepted) {
                    appSplashSection.setVisibility(View.VISIBLE);
                }
                statusInfoText.setVisibility(View.VISIBLE);
                reinstallButton.setVisibility(View.VISIBLE);
                CollapseAnimation collapseAnimation = new CollapseAnimation(statusInfoText, 700, CollapseAnimation.EXPAND);
                collapseAnimation.setStartHeight(statusInfoText.getHeight());
                statusInfoText.startAnimation(collapseAnimation);
            }
            if (Utils.getTopActivityName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
                appSplashSection.setVisibility(View.GONE);
                zipDownloadProgressSection.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the splash during extraction, but only if this activity is in front.
         */
        @Override
        public void onPreExecute() {
            if (Utils.getTopActivityName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
                appSplashSection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Read by onResume: when showPendingStateOnResume is true, syncing restarts with pendingVal as
     * its delay argument.
     */
    public void setPendingState(boolean showPendingStateOnResume, int pendingVal){
        showUpdateOnResume = showPendingStateOnResume;
        pendingValue = pendingVal;
    }


    /**
     * Zero environments start prod with the category's own url. One environment starts it straight
     * away with its details VO. Two or more reveal a row per environment and wait for
     * prodEnvSelected, betaEnvSelected or devEnvSelected to call startMicroApp.
     */
    public final void initEnvironmentSelection(String categoryId) {
        ArrayList<String> envList = category.getEnvList();
        if (envList == null || envList.isEmpty()) {
            //MicroApp has only prod environment
            environmentSuffix = "";
            url = category.getDesignation();
            startMicroApp(environmentSuffix, selectedEnvVo);

        } else if (envList.size() == 1) {
            //MicroApp has only single environment
            environmentSuffix = envList.get(0);
            selectedEnvVo = Utils.resolveDetailsVO(category, environmentSuffix);
            url = selectedEnvVo.getDesignation();
            startMicroApp(environmentSuffix, selectedEnvVo);
        } else {
            //MicroApp has multiple environments
            multipleEnvs = true;
            for (int i = 0; i < envList.size(); i++) {
                showEnvSelectionUI(envList.get(i));
            }
        }
    }

    /**
     * Shows the row for "", "_beta" or "_dev" and its zip version; prod falls back to the
     * category's own version when it has no details VO. Any other value shows only the heading.
     */
    public final void showEnvSelectionUI(String env) {
        tvSelectEnvText.setVisibility(View.VISIBLE);
        envSelectionShown = true;
        try {
            switch(env){
                case "":
                    llProdEnv.setVisibility(View.VISIBLE);
                    if(category.getProdDetailsVO() != null){
                        tvProdVersion.setText(category.getProdDetailsVO().getZipVersionCode());
                    }else {
                        tvProdVersion.setText(category.getZipVersionCode());
                    }
                    break;
                case "_beta":
                    llBetaEnv.setVisibility(View.VISIBLE);
                    if(category.getBetaDetailsVO() != null){
                        tvBetaVersion.setText(category.getBetaDetailsVO().getZipVersionCode());
                    }
                    break;
                case "_dev":
                    llDevEnv.setVisibility(View.VISIBLE);
                    if(category.getDevDetailsVO() != null){
                        tvDevVersion.setText(category.getDevDetailsVO().getZipVersionCode());
                    }
                    break;

            }
        } catch (Exception e){
            Utils.logException(e,"showEnvSelectionUI","ActionButtonWebview");
        }

    }
    /**
     * Picker state is reset first, so broadcasts are accepted again. For a local package it sets
     * the shared keys, then decides whether to download, show an optional-upgrade prompt, unzip a
     * stored package or load an extracted index, and saves the metadata. For a remote app it loads
     * url when online or shows an offline message. It always ends by noting the last opened app.
     */
    public final void startMicroApp(final String env, final CategoryVO categoryVO) {
        envSelectionShown = false;
        currentEnv = env;
        multipleEnvs = false;
        hideEnvSelectionViews();


        // Without extras nothing starts and the picker stays hidden.
        if (getIntent() == null || getIntent().getExtras() == null)
            return;

        try {
            // These shared keys form the id that download and unzip broadcasts are checked
            // against, for example "cat42" + "_beta".
            Utils.savedRegId = toCategoryKey(categoryId);
            Utils.savedDeviceId = env;
            AppState.getInstance().setLanguage(env);
            AppConstants.setCurrentCid(Utils.buildCategoryKey(categoryId, env));

            if (isLocalView) {

                CategoryVO selectedEnvironmentVo = Utils.resolveDetailsVO(category, env);

                category.setAppUninstalled(false);

                // true means a forced install; "OPT" (any case) marks the update as optional, so
                // the user decides.
                boolean zipDownloadType = true;
                if (selectedEnvironmentVo != null && (selectedEnvironmentVo.getZipDownloadType() != null && selectedEnvironmentVo.getZipDownloadType().equalsIgnoreCase("OPT"))) {
                    zipDownloadType = false;
                }
                if (url != null && !url.equals("")) {
                    categoryNameText.setText(category.getName());

                    if (categoryImage.getVisibility() == View.VISIBLE) {
                        loadCategoryImage(categoryImage);
                    }

                    String zipVersionCode = Utils.getCurrentZipVersion(category,categoryVO);

                    String zipDirectoryName=Utils.getZipDirectoryName(category,categoryVO);

                    // zip is the versioned package directory from zipPath (its files are listed
                    // below), extracted the directory named after the zip directory name, and
                    // legacyExtracted the older per-environment directory.
                    File zip = new File(Utils.zipPath(this,categoryId,zipVersionCode,env));
                    File extracted = new File(Utils.getExtractedDir(this,categoryId,zipDirectoryName,env));
                    File legacyExtracted = new File(Utils.getLegacyExtractedDir(this,categoryId,env));

                    //Don't download the Zip, if it is already available.
                    if (zip.exists()) {
                        selectedEnvironmentVo.setDownloadZip(false);
                        Utils.logByLevel("e", "ActionButtonWebView->startMicroApp()", "Set DownloadZip to false ->" + categoryId + env);
                        if (zip.listFiles().length == 0) {
                            Utils.deleteFileOrDirectory(zip);
                            selectedEnvironmentVo.setDownloadZip(true);
                            Utils.logByLevel("e", "ActionButtonWebView->startMicroApp()", "Set DownloadZip to true ->" + categoryId + env);
                        }
                    }

                    // The progress section shows when a download is flagged or the DB reports this
                    // key as finished, and only while the network is usable.
                    boolean networkAvailable = Utils.isNetworkUsable(this);
                    if ((selectedEnvironmentVo.isDownloadZip() || DBManager.getInstance().isDownloadFinished(Utils.buildCategoryKey(categoryId, environmentSuffix))) && networkAvailable) {
                        appSplashSection.setVisibility(View.GONE);
                        zipDownloadProgressSection.setVisibility(View.VISIBLE);
                    }

                    // An update is flagged while an older version is already extracted. "OPT"
                    // shows the upgrade prompt with about and skip buttons (screen type 6 hides
                    // skip and shows the recommendation texts); otherwise the forced download
                    // deletes the old files and fetches the new ones.
                    if ((selectedEnvironmentVo.isDownloadZip()) && (extracted.exists() || legacyExtracted.exists())) {

                        if (selectedEnvironmentVo.getZipDownloadType() != null && selectedEnvironmentVo.getZipDownloadType().equals("OPT")) {

                            appSplashSection.setVisibility(View.GONE);
                            zipDownloadProgressSection.setVisibility(View.VISIBLE);
                            txtUpgrade.setTypeface(lightTypeface);
                            txtUpgrade.setVisibility(View.VISIBLE);
                            txtUpgrade.setTextSize(32);
                            pbDownload.setVisibility(View.INVISIBLE);
                            tvDownloadingText.setVisibility(View.GONE);
                            runAppTV.setVisibility(View.GONE);
                            doNotCloseAppTexr.setVisibility(View.GONE);
                            aboutThisAppSection.setVisibility(View.VISIBLE);
                            skipLayout.setVisibility(View.VISIBLE);
                            if (screenType == 6) {
                                tvRecommendDuringOptInstall.setVisibility(View.VISIBLE);
                                tvLessTimeDuringOptInstall.setVisibility(View.VISIBLE);
                                skipDownloadButton.setVisibility(View.GONE);
                            }

                        } else {
                            if (screenType == 6) {
                                tvDownloadingText.setText(R.string.installing_update);
                            }
                            appSplashSection.setVisibility(View.GONE);
                            zipDownloadProgressSection.setVisibility(View.VISIBLE);
                            downloadZipFile(zipDownloadType);
                        }
                    } else if (selectedEnvironmentVo.isDownloadZip()) {
                        appSplashSection.setVisibility(View.GONE);
                        zipDownloadProgressSection.setVisibility(View.VISIBLE);
                        downloadZipFile(zipDownloadType);
                    } else if (!DBManager.getInstance().isDownloadFinished(Utils.buildCategoryKey(categoryId, environmentSuffix))) {
                        if (!loadLocalIndexIfExists(zip, extracted, legacyExtracted)) {
                            String cid = Utils.buildCategoryKey(categoryId, environmentSuffix);
                            if (Utils.isLocalPackagePresent(context, cid)) {
                                String actionName = "unzip";
                                String[] params = {cid, ""};
                                new UnzipTask(this, actionName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                Utils.logByLevel("e", "ActionButonWebview -> startMicroApp", "Local Package Not Found, unzipping");
                            } else {

                                appSplashSection.setVisibility(View.GONE);
                                zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                downloadZipFile(zipDownloadType);
                                Utils.logByLevel("e", "ActionButonWebview -> startMicroApp", "Zip file not available but marked as complete in DB (Should never be reached), downloading it again");
                                appSplashSection.setVisibility(View.GONE);
                                zipDownloadProgressSection.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Utils.logByLevel("e", "ActionButonWebview -> startMicroApp", "Local Package Found and Available");
                        }

                    } else if (zip.exists()) {
                        Utils.logByLevel("e","ActionButtonWebView->startMicroApp()", "Downloading Is Progress, but already downloaded->" + categoryId + env );

                        zipDownloadProgressSection.setVisibility(View.GONE);
                        Utils.deleteIfDownloading(Utils.buildCategoryKey(categoryId,env));
                        loadLocalIndexIfExists(zip,extracted,legacyExtracted);
                    } else {
                        Utils.logByLevel("e","ActionButtonWebView->startMicroApp()", "Unknown State->" + categoryId + env );
                    }

                } else {
                    Toast.makeText(this, getResources().getString(R.string.download_url_not_available), Toast.LENGTH_SHORT).show();
                }
                // Saves flag changes made above, such as setAppUninstalled(false) and the download
                // flags, to the cached metadata.
                Utils.updateMetaCache(this.context,AppState.getInstance().getMeta());
            }
            else {
                // Remote
                if (url != null && !url.equals("")) {
                    // Online loads keep the top progress bar visible; offline shows the status
                    // text expanding over 700 ms and recolours the bars.
                    if (Utils.isNetworkUsable(this)) {
                        loadUrl(url, false);
                        statusInfoText.setVisibility(View.GONE);
                        reinstallButton.setVisibility(View.GONE);
                    } else {
                        statusInfoText.setVisibility(View.VISIBLE);
                        statusInfoText.setText(getResources().getString(R.string.you_are_offline));
                        appSplashSection.setVisibility(View.GONE);
                        zipDownloadProgressSection.setVisibility(View.GONE);
                        doNotCloseAppTexr.setText(getResources().getString(R.string.you_are_offline));
                        CollapseAnimation anim = new CollapseAnimation(statusInfoText, 700, CollapseAnimation.EXPAND);
                        anim.setStartHeight(statusInfoText.getHeight());
                        statusInfoText.startAnimation(anim);
                        applyStatusBarBottomColors();
                    }
                } else {

                    // A remote app without a url can only be closed: the single dialog button
                    // finishes the screen.
                    Utils.showDialog(this, R.string.app_not_available, R.string.ok, R.string.app_not_available_title, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            }

            CloudantSyncWorker.restartIfNotRunning(getApplicationContext(),categoryId);

            // lastOpenedCategoryId prefers the VO's own id, then the field categoryId, and is left
            // unchanged when both are empty.
            if(categoryVO!=null){
                lastCategoryId = categoryVO.getCategoryId();
                if(!TextUtils.isEmpty(categoryVO.getCategoryId())){
                    lastOpenedCategoryId=categoryVO.getCategoryId();
                }else if(!TextUtils.isEmpty(categoryId)) {
                    lastOpenedCategoryId = categoryId;
                }
            }else {
                if(!TextUtils.isEmpty(categoryId)) {
                    lastOpenedCategoryId = categoryId;
                }
            }
            WidgetMicroApps.saveLastOpened(this, category);

        } catch (Exception e) {
            Utils.logException(e,"Init","ActionButtonWebview");
        }
    }

    public final void hideEnvSelectionViews() {
        tvSelectEnvText.setVisibility(View.GONE);
        llProdEnv.setVisibility(View.GONE);
        llBetaEnv.setVisibility(View.GONE);
        llDevEnv.setVisibility(View.GONE);
    }

    /**
     * A forced install first deletes whichever extracted directory exists, the new one before the
     * legacy one, so the new version is unpacked fresh. Completion then goes to
     * forcedDownloadListener instead of this activity. Offline, no download is queued and only the
     * offline text is shown.
     */
    public final void downloadZipFile(boolean forcedInstall) {
        try {
            if (forcedInstall) {
                String zipDirectoryName = Utils.getZipDirectoryName(category, selectedEnvVo);
                File extracted = new File(Utils.getExtractedDir(this, categoryId, zipDirectoryName, environmentSuffix));
                File legacyExtracted = new File(Utils.getLegacyExtractedDir(this, categoryId, environmentSuffix));
                if (extracted.exists()) {
                    Utils.deleteFileOrDirectory(extracted);
                } else if (legacyExtracted.exists()) {
                    Utils.deleteFileOrDirectory(legacyExtracted);
                }
            }
            FileDownloadListener listener = forcedInstall ? forcedDownloadListener : this;
            progressbarwebview.setVisibility(View.VISIBLE);
            if (Utils.isNetworkUsable(this)) {
                Utils.queueVideoDownload(url, Utils.buildCategoryKey(categoryId, environmentSuffix), null, this, listener, 2);
                // A stored percentage other than -1 lets a resumed download show its progress at
                // once.
                if (DBManager.getInstance().getDownloadPercentage(Utils.buildCategoryKey(categoryId, environmentSuffix)) != -1) {
                    pbDownload.setProgress(DBManager.getInstance().getDownloadPercentage(Utils.buildCategoryKey(categoryId, environmentSuffix)));
                }
            } else {
                doNotCloseAppTexr.setText(getResources().getString(R.string.you_are_offline));
            }
        } catch (Exception e) {
            logException(e, "downloadZipFile");
        }
    }

    /**
     * Cordova preferences must be set before createEngine, which reads them, and Config.init must
     * run before webView.init. The web view is added to its container before the other views are
     * looked up. The back and forward buttons start disabled at 0.3 alpha until onPageLoadFinished
     * checks the history.
     */
    public final void initViews() {
        int customColor = Utils.getStatusBarColor(ActionButtonWebview.this);
        if (customColor != 0) {
            Utils.applyStatusBarGradientColor(context, statusBarGradientView, customColor);
        }
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");

        getWindowManager().getDefaultDisplay().getHeight();

        // The app's user agent suffix is appended to the web view's user agent.
        cordovaPreferences.set("AppendUserAgent", UserAgents.getUserAgent(this) );

         String ionic = IonicWebViewEngine.class.getCanonicalName();
        cordovaPreferences.set("webview", ionic);
        // Unzipped packages load as file URLs from the app's storage, which the engine allows only
        // in this mode.
        cordovaPreferences.set("AndroidInsecureFileModeEnabled", "true");
        CordovaWebViewEngine engine = CordovaWebViewImpl.createEngine(this, cordovaPreferences);

        webView = new CordovaWebViewImpl(engine);

        // The web view needs a fixed id so the framework can tell it apart; 100 is simply that id.
        webView.getView().setId(100);
        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Config.init(this);

        // Plugins come from the Config read just above; a web view that is already initialised is
        // left as is.
        if (!webView.isInitialized()) {
            webView.init(this, Config.getPluginEntries(),Config.getPreferences());
        }

        webViewLayout = (RelativeLayout) findViewById(R.id.crossWalkWebviewLayout);
        webViewLayout.addView(webView.getView());

        backSection = (RelativeLayout) findViewById(R.id.backSection);
        skipLayout = (RelativeLayout) findViewById(R.id.skipLayout);
        aboutThisAppSection = (RelativeLayout) findViewById(R.id.aboutThisAppLayout);
        statusInfoText = (TextView) findViewById(R.id.statusInfo);
        reinstallButton = (TextView) findViewById(R.id.btn_reinstall);
        topbarProgressPercentage = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
        categoryNameText = (TextView) findViewById(R.id.txtCategoryName);
        aboutThisAppButton = (TextView) findViewById(R.id.aboutThisAppButton);
        notifyDownloadText = (TextView) findViewById(R.id.notifyDownloadTextview);
        skipDownloadButton = (TextView) findViewById(R.id.skipDownloadButton);
        rotateDeviceImage = (ImageView) findViewById(R.id.rotate_device_image);
        homeImage = (ImageView) findViewById(R.id.imgHome);
        categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backSection.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        skipDownloadButton.setOnClickListener(this);
        aboutThisAppButton.setOnClickListener(this);
        reinstallButton.setOnClickListener(this);
        btnPrevious.setClickable(false);
        btnNext.setClickable(false);
        btnPrevious.setAlpha(0.3F);
        btnNext.setAlpha(0.3F);
    }

    /**
     * Uses the category passed in, not the field. A status_bar_visibility of "0" makes the window
     * full screen and hides the action bar and gradient strip. Plugin-type apps lose the back
     * section and bottom bar. Texts get their typefaces, and the splash shows the category name
     * and image.
     */
    public final void initUiForCategory(CategoryVO category){
        try {
            adjustRotationLayout();
            applyScreenshotFlag();
            if (category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                statusBarGradientView.setVisibility(View.GONE);
                hasPendingFlag = true;
            }

            if (category.getSubType().equalsIgnoreCase("plugin")) {
                backSection.setVisibility(View.GONE);
                progressBarSupport.setVisibility(View.GONE);
                bottomBarButtonContainer.setVisibility(View.GONE);
            }

            statusInfoText.setTypeface(lightTypeface);
            categoryNameText.setTypeface(lightTypeface);
            txtCategoryName2.setTypeface(lightTypeface);
            aboutThisAppButton.setTypeface(lightTypeface);
            notifyDownloadText.setTypeface(lightTypeface);
            skipDownloadButton.setTypeface(lightTypeface);
            txtCloseApp.setTypeface(regularTypeface);
            tvDownloadingText.setTypeface(lightTypeface);
            runAppTV.setTypeface(lightTypeface);
            doNotCloseAppTexr.setTypeface(lightTypeface);
            skipDownloadButton.setBackgroundResource(R.drawable.button_pressed);
            categoryNameText.setText(category.getName());
            categoryImage.setVisibility(View.VISIBLE);
            loadCategoryImage(categoryImage);

            appSplashSection.setVisibility(View.VISIBLE);
            txtCategoryName2.setText(category.getName());

            loadCategoryImage(appIcon);

        }catch (Exception ex){
            Utils.logException(ex,"Init","ActionButtonWebview");
        }
    }

    /**
     * FLAG_SECURE is set for a plugin category that disables screenshots, or else when the
     * app-wide setting disables them; the flag is never cleared here.
     */
    public final void applyScreenshotFlag() {
        try {
            if (category != null && category.getSubType().equalsIgnoreCase("plugin") && category.isDisableScreenshot()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else if (appVo != null && appVo.getScreenshotDisabled()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            Utils.logException(e, "checkForDisableScreenshot", TAG);
        }
    }

    /**
     * Returns at once without extras; otherwise every step sits in one try, so a failure leaves
     * later fields unset. Both local and remote paths resolve category the same way and set the
     * shared keys. The url parameter is then chosen from action data, then a notification's hidden
     * payload, then a universal link payload.
     */
    public final void parseIntentExtras() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        try {
            screenType = getIntent().getIntExtra("actionbuttonscreentype", 0);
        tncAccepted = getIntent().getBooleanExtra("tnc", false);
        if(getIntent().getExtras().getString("notid") != null){
            notificationId = getIntent().getExtras().getString("notid");
        }else {
            notificationId = "";
        }
        if (getIntent().getExtras().getBoolean("isLocalView", false)) {
            getIntent().getExtras().getBoolean("isOpenInBrowser", false);
            isLocalView = true;
            // Example: catId "7" with folderCategoryId "12" gives parentCategoryId "7", category =
            // the metadata entry found for "12", and categoryId = that entry's id; without a
            // folder id the entry for "7" is used directly.
            categoryId = getIntent().getExtras().getString("catId");

            if (getIntent().getExtras().getString("folderCategoryId") != null && !getIntent().getExtras().getString("folderCategoryId").equals("")) {
                folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
            }
            if (folderCategoryId != null && folderCategoryId.length() > 0) {
                parentCategoryId = categoryId;
                category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(),folderCategoryId);
                categoryId = category.getCategoryId();
            } else {
                category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(),categoryId);
            }

            // The bare id goes into currentCategoryKey and the "cat" form into savedRegId.
            currentCategoryKey = categoryId;
            Utils.savedRegId = toCategoryKey(currentCategoryKey);
            Utils.logByLevel("e", "Action Webview id:", categoryId);
        } else {
            isLocalView = false;
            categoryId = getIntent().getExtras().getString("catId");

            // Opening content keeps the notification's DataVO for the watch event sent in
            // sendTimeSpentEvent.
            isOpeningContent = getIntent().getExtras().getBoolean("is_opening_content", false);
            if (isOpeningContent) {
                notificationData = (DataVO) getIntent().getExtras().getSerializable("datavo");
                if (Utils.isTabletDevice(this)) {
                    homeImage.setImageResource(R.drawable.webview_footer_home);
                }else {
                    homeImage.setImageResource(R.drawable.webview_footer_home);
                }
            }
            if (getIntent().getExtras().getString("folderCategoryId") != null && !getIntent().getExtras().getString("folderCategoryId").equals("")) {
                folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
            }
            if (folderCategoryId != null && folderCategoryId.length() > 0) {
                parentCategoryId = categoryId;
                category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(),folderCategoryId);
                categoryId = category.getCategoryId();
            } else {
                category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(),categoryId);
            }

            Utils.savedRegId = toCategoryKey(categoryId);
            currentCategoryKey = categoryId;
            getIntent().getExtras().getBoolean("isOpenInBrowser", true);

            // A url ending in .pdf (any case) gets an online document viewer address put in front.
            // A url without a dot makes substring throw, which is logged and leaves url unchanged.
            try{
                String extension = url.substring(url.lastIndexOf("."), url.length());
                if(extension.equalsIgnoreCase(".pdf")){
                    url="http://docs.google.com/viewer?url=" + url;
                }
            }catch (Exception e){
                Utils.logException(e,"InitializeIntentExtras","ActionButtonWebview");
            }
        }

        if (getIntent().getExtras().getBoolean("is_action", false)) {

            setUrlParamOne(getIntent().getExtras().getString("action_data","").toString());

        } else if (getIntent().getExtras().getBoolean("notificationPage", false) && getIntent().getExtras().getString("hidden_payload", "") != "") {
            setUrlParamOne(getIntent().getExtras().getString("hidden_payload").toString());
        } else if (getIntent().getExtras().getString("universal_link_payload") != null) {
            setUrlParamOne(getIntent().getExtras().getString("universal_link_payload").toString());
        }

        // Absent extra gives false.
        initialDownload = getIntent().getExtras().getBoolean("initialDownload");
        } catch (Exception e){
            Utils.logException(e,"Init","ActionButtonWebview");
        }

    }

    /**
     * Paints the status bar strip with the two home colours from left to right and switches to
     * light status bar icons; false does nothing.
     */
    public final void setupStatusBarGradient(boolean enabled) {
        if (enabled) {
            GradientDrawable drawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{androidx.core.content.ContextCompat.getColor(ActionButtonWebview.this, R.color.home_status_color_1),
                              androidx.core.content.ContextCompat.getColor(ActionButtonWebview.this,R.color.home_status_color_2)});
            drawable.setCornerRadius(0f);
            applyStatusGradient(this, statusBarGradientView, drawable);
            StatusBars.setLightStatusBar(ActionButtonWebview.this);
        }
    }

    /**
     * Returns the index.html path of the current version, or null. If the versioned directory
     * exists, its index is used. Otherwise the downloaded archive is decrypted in place, unzipped
     * into that directory, and deleted only when an index.html came out of it.
     */
    public final String extractZipPackage(String[] params) throws IOException {
        Utils.logByLevel("e", "ActionButtonWebView -> zipAndExtract", "Zip Cat Id with Env = " + params[0]);
        // params[0] is "cat" + category id, optionally followed by "_" + environment
        String[] idParts = params[0].substring(3).split("_");
        String zipEnv = "";

        if (idParts.length > 1) {
            if (!idParts[1].equalsIgnoreCase("")) {
                zipEnv = "_" + idParts[1];
            }
        }
        String cid = idParts[0];
        // The downloaded archive is stored as <files>/dhq/ZIPS/<full key>.zip, for example
        // cat42_beta.zip.
        String path = new File(getFilesDir() + "/dhq/ZIPS").toString();
        File zipLocal, zipServer;
        String currentZipVersion = Utils.getCurrentZipVersion(category,selectedEnvVo);

        zipLocal = new File(Utils.zipPath(this,cid,currentZipVersion,zipEnv));

        if (!zipLocal.exists()) {
            zipServer = new File(path, params[0] + ".zip");
            if (zipServer.exists()) {
                // The archive is AES-256 encrypted with a fixed password and the plain bytes
                // overwrite the same file; a failure is logged and the unzip below still runs on
                // the file as it is.
                byte[] buffer = FileUtils.convertFileToByteArray(zipServer);

                try {
                    org.cryptonode.jncryptor.AES256JNCryptor aes = new org.cryptonode.jncryptor.AES256JNCryptor();
                    byte[] decryptedPayload = aes.decryptData(buffer, "ZIP_PACKAGE_PASSWORD".toCharArray());

                    FileOutputStream fos = new FileOutputStream(zipServer);
                    fos.write(decryptedPayload);
                    fos.close();
                } catch (Exception e) {
                    logException(e, "zipAndExtract");
                }

                Utils.unzipFile(zipServer.getAbsolutePath(), zipLocal.getCanonicalPath());
                File indexFile = new File(zipLocal.getAbsolutePath() + "/index.html");

                // Without an index.html the archive is kept and null is returned, which makes
                // UnzipTask show the reinstall button.
                if (indexFile.exists()) {
                    Utils.deleteFileOrDirectory(zipServer);
                    return indexFile.getAbsolutePath();
                }

            }
        } else {
            //Either the directory is empty or the zip file hasn't been deleted

            File indexFile = new File(zipLocal.getAbsolutePath() + "/index.html");

            if (indexFile.exists()) {
                return indexFile.getAbsolutePath();
            }
        }
        return null;

    }

    public final void logException(Exception e, String whichFunc) {
        Utils.logException(e,whichFunc,"ActionButtonWebview");
    }

    /**
     * Runs once per instance because of unzipStarted. The downloaded archive's SHA-1 is checked
     * when the chosen environment has a checksum. If it passes, the download row is updated, the
     * app entry in the metadata is marked as downloaded with its update alert set, and the
     * metadata is saved in the background. If it fails, the download count goes up and the archive
     * is deleted. UnzipTask then runs under the forced or unforced rules below.
     */
    public final void unzipPackageAndNotify(String cid, boolean forcedUnzip,String env) {
        if (!unzipStarted) {
            unzipStarted = true;

           File zipLocal = new File(getFilesDir() + "/dhq/ZIPS/"  + cid + ".zip");
            boolean isCheckSumValid = true;            // If zip File checksum is different, don't unzip package
            // A null checksum, for example an unknown environment, skips the check and counts as
            // valid.
            String cK = getZipChecksum( env);
            if (cK != null) {
                isCheckSumValid = Utils.verifySha1Checksum(cK, zipLocal);
            }
            if (isCheckSumValid) {
                if (DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid")) {
                    DBManager.getInstance().updateCidCascade(cid, "video_downloading_table", "_videocid");
                }
                // Lets download screens refresh after the download table changes.
                Utils.sendLocalBroadcast("Update_DownloadMAnager", this, null);
                int position = -1;

                ArrayList<CategoryVO> actionarray = AppState.getInstance().getMeta().getActionarray();

                // Looks for parentCategoryId among the top-level apps; foundCategory stays as it
                // was if nothing matches.
                for (int k = 0; k < actionarray.size(); k++) {
                    CategoryVO categoryVO = actionarray.get(k);
                    if (categoryVO.getCategoryId().equals(parentCategoryId)) {
                        position = k;
                        foundCategory=categoryVO;
                        break;
                    }
                }
                // A folder entry holds the app among its children, so the flag is set on the child
                // whose id equals categoryId; otherwise the top-level entry is used.
                if (foundCategory != null && foundCategory.getDescription().equalsIgnoreCase("folderview")) {

                    for (int i = 0; i < foundCategory.getActionarray().size(); i++) {
                        if (foundCategory.getActionarray().get(i).getCategoryId().equals(categoryId)) {
                            CategoryVO categoryVOz=foundCategory.getActionarray().get(i);
                            CategoryVO selectedVo=Utils.resolveDetailsVO(categoryVOz,environmentSuffix);
                            selectedVo.setDownloadZip(false);
                            // The update alert flag makes showWhatsNew present the release notes
                            // at the next load.
                            setUpdateAlertFlag(selectedVo,true);



                            if(position != -1) {
                                actionarray.set(position, foundCategory);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Saved on a separate thread to keep the database write
                                        // off the UI thread.
                                        DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());

                                    }
                                }).start();
                                AppState.getInstance().setRated(true);
                            }
                            Utils.logByLevel("e", "ActionButtonWebView->unzipPackageAndNotify()", "Set DownloadZip to false ->" + categoryId + environmentSuffix);
                            break;

                        }
                    }

                } else {
                    for (int i = 0; i < actionarray.size(); i++) {
                        if (actionarray.get(i).getCategoryId().equals(categoryId)) {
                            CategoryVO selectedCategoryVO = Utils.resolveDetailsVO(actionarray.get(i), environmentSuffix);
                            selectedCategoryVO.setDownloadZip(false);
                            setUpdateAlertFlag(selectedCategoryVO,true);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
                                }
                            }).start();
                            Utils.logByLevel("e", "ActionButtonWebView->unzipPackageAndNotify()", "Set DownloadZip to false ->" +categoryId +environmentSuffix);
                            break;
                        }
                    }
                }
            } else {
                Utils.logByLevel("e", "Cheksum is Different", Utils.savedRegId + Utils.savedDeviceId);
               CategoryVO selectedCategoryVO = Utils.resolveDetailsVO(category,env);
               selectedCategoryVO.setZip_download_count(selectedCategoryVO.getZip_download_count() + 1 );
               setUpdateAlertFlag(selectedCategoryVO,true);
               if (zipLocal.exists()) {
                   Utils.deleteFileOrDirectory(zipLocal);
               }

                if (DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid")) {
                    DBManager.getInstance().updateCidCascade(cid, "video_downloading_table", "_videocid");
                }
            }

            // UnzipTask reads only the key from the first slot.
            String[] params = {cid, ""};

            // Forced: unzip only when this activity is in front; otherwise nothing is unzipped
            // now.
            if (forcedUnzip) {
                if (Utils.getTopActivityName(this).equals(this.getClass().getName())) {
                    Utils.logByLevel("e", "is Forced:", Utils.savedRegId + Utils.savedDeviceId);

                    new UnzipTask(this, "unzip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
            } else {
                Utils.logByLevel("e", "Received id Finish:", Utils.savedRegId + Utils.savedDeviceId);

                // Unforced: unzip here when in front and the key equals savedRegId +
                // savedDeviceId, e.g. "cat42" + "_beta". Otherwise, with a valid checksum, it
                // unzips and also opens the category view through Utils.
                if (Utils.getTopActivityName(this).equals(this.getClass().getName()) &&
                    cid.equalsIgnoreCase(Utils.savedRegId + Utils.savedDeviceId)  ) {
                    new UnzipTask(this, "unzip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else if(isCheckSumValid) {
                    new UnzipTask(this, "unzip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                    Utils.openCategoryView(this, foundCategory, category, getIntent().getExtras().getBoolean("isLocalView"), parentCategoryId, categoryId, url);
                }
            }
        }
    }

    /**
     * Only plugin-type apps are checked. When both orientation flags for the device class (tablet
     * or phone) are 0, the rotate-device hint is shown; otherwise it is hidden.
     */
    public final void adjustRotationLayout() {
        if (category != null && category.getSubType().equalsIgnoreCase("plugin")) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                float dpi = this.getResources().getDisplayMetrics().density;
                if (!(category.getIsTabletLandscape() == 0 && category.getIsTabletPortrait() == 0)) {
                    rotateDeviceLayout.setVisibility(View.GONE);
                } else {
                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float dpi = this.getResources().getDisplayMetrics().density;
                }
                if (!(category.getIsPhonePortrait() == 0 && category.getIsPhoneLandscape() == 0)) {

                    rotateDeviceLayout.setVisibility(View.GONE);
                } else {
                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Loads the index of the version already extracted, new directory first and then legacy, so
     * skipping an optional upgrade runs the old version; no matching index loads nothing.
     */
    public void openOldZipPackage(String cid) {
        try {
            String zipDirectoryName = Utils.getZipDirectoryName(category, selectedEnvVo);
            File extracted = new File(Utils.getExtractedDir(this, cid, zipDirectoryName, environmentSuffix));
            File legacyExtracted = new File(Utils.getLegacyExtractedDir(this, cid, environmentSuffix));
            if (extracted.exists()) {
                File indexFile = new File(extracted.getAbsolutePath() + "/index.html");
                if (indexFile.exists()) {
                    loadUrl("file:///" + indexFile.getAbsolutePath(), true);
                }
            } else if (legacyExtracted.exists()) {
                File indexFile = new File(legacyExtracted.getAbsolutePath() + "/index.html");
                if (indexFile.exists()) {
                    loadUrl("file:///" + indexFile.getAbsolutePath(), true);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "openOldZipPackage", "ActionButtonWebview");
        }
    }


    /**
     * Exit takes two presses within 2000 ms: the first shows a toast, the second goes home or
     * finishes with the deep link result. finishRequested is set on every press, so a later stop
     * reports time spent even if the user stays.
     */
    @Override
    public void onBackPressed() {
        finishRequested = true;
        if (!backPressedOnce) {
            Toast.makeText(this, getApplicationContext().getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();
        } else {
            if (goHomeOnBack) {
                navigateToHome();
            } else {
                setDeepLinkResult();
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }

        }
        backPressedOnce = true;

        // Resets the double-press window after 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000L);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Upgrade-now action in the optional upgrade prompt: deletes the old extracted files
            // and starts a non-forced download, so completion goes through this activity's own
            // listener.
            case R.id.aboutThisAppButton: {
                pbDownload.setVisibility(View.VISIBLE);
                tvDownloadingText.setVisibility(View.VISIBLE);
                doNotCloseAppTexr.setVisibility(View.VISIBLE);
                runAppTV.setVisibility(View.VISIBLE);
                String zipDirectoryName = Utils.getZipDirectoryName(category, selectedEnvVo);
                File extracted = new File(Utils.getExtractedDir(this, categoryId, zipDirectoryName, environmentSuffix));
                File legacyExtracted = new File(Utils.getLegacyExtractedDir(this, categoryId, environmentSuffix));
                if (extracted.exists()) {
                    Utils.deleteFileOrDirectory(extracted);
                } else if (legacyExtracted.exists()) {
                    Utils.deleteFileOrDirectory(legacyExtracted);
                }
                downloadZipFile(false);
                aboutThisAppSection.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);
                txtUpgrade.setVisibility(View.GONE);
                break;
            }
            case R.id.backSection:
                finishRequested = true;
                finish();
                break;
            // Forward navigation uses the underlying WebView from the engine view; back uses
            // Cordova's history methods.
            case R.id.btnNext:
                if (((WebView) webView.getView()).canGoForward()) {
                    ((WebView) webView.getView()).goForward();
                }
                break;
            case R.id.btnPrevious:
                if (webView.canGoBack()) {
                    webView.backHistory();
                }
                break;
            // Reinstall removes the versioned directory and the archive (named by categoryId
            // without the environment suffix), allows a new unzip, flags a download, stores
            // progress -1 for categoryId and runs startMicroApp again. Errors are only logged.
            case R.id.btn_reinstall:
                try {
                    statusInfoText.setVisibility(View.GONE);
                    reinstallButton.setVisibility(View.GONE);
                    String zipVersionCode = Utils.getCurrentZipVersion(category, selectedEnvVo);
                    File zip = new File(Utils.zipPath(this, categoryId, zipVersionCode, environmentSuffix));
                    if (zip.exists()) {
                        Utils.deleteFileOrDirectory(zip);
                    }
                    File zipServer = new File(getFilesDir() + "/dhq/ZIPS/" + categoryId + ".zip");
                    if (zipServer.exists()) {
                        Utils.deleteFileOrDirectory(zipServer);
                    }
                    unzipStarted = false;
                    selectedEnvVo.setDownloadZip(true);
                    DBManager.getInstance().updateDownloadProgress(categoryId, "-1", "false");
                    startMicroApp(environmentSuffix, selectedEnvVo);
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
                break;
            case R.id.open_in_web_section:
                Utils.openInBrowser(url, this);
                break;
            // Skipping the optional upgrade shows the splash and opens the old extracted version.
            case R.id.skipDownloadButton:
                zipDownloadProgressSection.setVisibility(View.GONE);
                appSplashSection.setVisibility(View.VISIBLE);
                openOldZipPackage(categoryId);
                break;
            default:
                break;
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public final void loadUrl(String url, boolean hideDownloadView) {
        String urlString = "";
        try {

            // Runs before the load, so the what's-new sheet can appear over the loading page.
            showWhatsNew();

            Utils.logByLevel("e", "Action Url:", url);
            if (hideDownloadView) {
                progressbarwebview.setVisibility(View.GONE);
            } else {
                progressbarwebview.setVisibility(View.VISIBLE);
            }
            // A notification id replaces the usual preparation; the two are never both applied.
            if(!notificationId.equals("")){
                urlString = Utils.appendNotiId(url, notificationId);
            }else {
                urlString = Utils.prepareUrl(url, this);
            }

            if (Utils.getSdkVersion() >= 8) {
                if (!urlString.startsWith("http") && !urlString.startsWith("file")) {
                    urlString = "http://" + urlString;
                }
                if(!urlString.startsWith("http")) {
                    String basePath = urlString.replace("file://", "");
                    basePath = basePath.substring(0, basePath.lastIndexOf('/'));

                    // Pointing the Ionic engine's server at the package directory lets the page
                    // also be served from the local server.
                    if (webView.getEngine() instanceof IonicWebViewEngine) {
                        ((IonicWebViewEngine) webView.getEngine()).setServerBaseFilePath(basePath);
                        String encodedQuery = "";
                        if (urlString.contains("?")) {
                            encodedQuery = urlString.substring(urlString.indexOf("?"));
                        }
                        loadIndexWithScheme(basePath + "/index.html", encodedQuery, urlString);
                    }else {
                        webView.loadUrl(urlString);
                    }
                }else {
                    webView.loadUrl(urlString);

                }

                // The splash stays visible unless the terms were accepted, content is being opened
                // or this is the status app; screen types 3 and 5 hide it explicitly.
                if (!tncAccepted && !getIntent().getBooleanExtra("is_opening_content", false) && (screenType != 5)) {
                    appSplashSection.setVisibility(View.VISIBLE);
                } else if(screenType == 3 || screenType == 5) {
                    appSplashSection.setVisibility(View.GONE);
                }
                applyStatusBarBottomColors();
            }
        } catch (Exception e) {
            logException(e,"addWebView");
        }
    }

    // Loads the app through the local server when its index page asks for it, otherwise as a file url
    public final void loadIndexWithScheme(String indexPath, String query, String fileUrl) {
        if (!indexPath.startsWith("http")) {
            File indexFile = new File(indexPath.replace("file:///", ""));
            BufferedReader reader = null;
            FileWriter writer = null;
            try {
                reader = new BufferedReader(new FileReader(indexFile));
                boolean useLocalServer = false;
                String line = reader.readLine();
                // Reads the index line by line and the first marker found decides: the custom
                // scheme meta "yes" or a module script means the local server, and the meta "no"
                // means the file url. With no marker at all the file url is used.
                while (line != null) {
                    if (line.toLowerCase().contains("<meta name=\"custom-dronahq-scheme\" content=\"yes\">".toLowerCase())) {
                        useLocalServer = true;
                        break;
                    }
                    if (line.toLowerCase().contains("<meta name=\"custom-dronahq-scheme\" content=\"no\">".toLowerCase())) {
                        break;
                    }
                    if (line.toLowerCase().contains("type=\"module\"".toLowerCase())) {
                        useLocalServer = true;
                        break;
                    }
                    line = reader.readLine();
                }
                if (useLocalServer) {
                    webView.loadUrl("http://localhost/index.html" + query);
                } else {
                    webView.loadUrl(fileUrl);
                }
            } catch (IOException e) {
                e.printStackTrace();
                webView.loadUrl(fileUrl);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks the page loaded, which stops the progress runnable at its next tick. For copy-disabled
     * categories, text selection and the long-press callout are turned off with JavaScript. Each
     * arrow becomes clickable at full alpha when that history direction exists and greys out to
     * 0.3 otherwise.
     */
    @Override
    public void onPageLoadFinished(String url) {
        pageLoaded = true;
        if (category != null) {
            if (category.isDisableCopy()) {
                webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
                webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
                webView.sendJavascript("window.getSelection().removeAllRanges();");

            }
        }
        btnNext.setImageResource(R.drawable.right_arrow);
        btnPrevious.setImageResource(R.drawable.left_arrow);
        if(((WebView) this.webView.getView()).canGoForward()){
            btnNext.setClickable(true);
            btnNext.setAlpha(1.0F);
        }
        else{
            btnNext.setClickable(false);
            btnNext.setAlpha(0.3F);
        }
        if(this.webView.canGoBack()) {
            btnPrevious.setClickable(true);
            btnPrevious.setAlpha(1.0F);
        } else {
            btnPrevious.setClickable(false);
            btnPrevious.setAlpha(0.3F);
        }
        progressbarwebview.setVisibility(View.GONE);
    }

    /**
     * Every page start resets the fake progress and starts the runnable again.
     */
    @Override
    public void onPageLoadStarted(String url) {
        loadProgress = 0;
        progressbarwebview.setProgress(loadProgress);
        if (progressHandler != null) {
            progressHandler.post(progressRunnable);
        }
    }

    @Override
    public void onPageLoadError(String url, int cookie) {

    }

    @Override
    public void onFileDownloadStarted() {
        Utils.logByLevel("e", "Action Button Webview", "onFileDownload");

        showDownloadStarted();
    }

    /**
     * Passes a null cid, so reaching 100 here never unzips.
     */
    public void showDownloadStarted() {
        zipDownloadProgressSection.setVisibility(View.VISIBLE);
        showDownloadProgress(0,null);
    }

    /**
     * Shows the download and runs the status text in stages. Below 40 it says downloading, or
     * installing update on screen type 6. With initialDownload, 40-69 shows assets, 70-89 config
     * and 90 or more ready. Example: 55 without initialDownload keeps the downloading text. At 100
     * the section hides, the unzip starts when a cid is given, and the counters reset to 0.
     */
    public final void showDownloadProgress(int percentage,String cid) {
        Utils.logByLevel("e", "Progress: ", Integer.valueOf(percentage).toString());
        progressbarwebview.setProgress(percentage);
        progressbarwebview.setSecondaryProgress(0);
        progressbarwebview.setVisibility(View.VISIBLE);
        pbDownload.setVisibility(View.VISIBLE);
        tvDownloadingText.setVisibility(View.VISIBLE);
        runAppTV.setText(getResources().getString(R.string.runAppText));
        tvDownloadingText.setText(getResources().getString(R.string.downloading));
        notifyDownloadText.setVisibility(View.VISIBLE);

        // -1 means the percentage is unknown, so the bar and label keep their values.
        if(percentage != -1) {
            pbDownload.setProgress(percentage);
            topbarProgressPercentage.setText(percentage + "%");
        }

        if(percentage < 40){
            if (screenType == 6) {
                tvDownloadingText.setText(R.string.installing_update);
            } else {
                tvDownloadingText.setText(getResources().getString(R.string.downloading));
            }
        } else if (percentage >= 40 && percentage < 70 && initialDownload) {
            tvDownloadingText.setText(getResources().getString(R.string.assets_update));
        } else if (percentage >= 70 && percentage < 90 && initialDownload) {
            tvDownloadingText.setText(getResources().getString(R.string.config_update));
        } else if (percentage >= 90 && initialDownload) {
            tvDownloadingText.setText(getResources().getString(R.string.ready_update));
        }

        if (percentage == 100) {
            hideDownloadProgress();
            if(cid!=null){
                unzipPackageAndNotify(cid, true,environmentSuffix);
            }

            topbarProgressPercentage.setText("0%");
            pbDownload.setProgress(0);
        }
    }

    /**
     * Brings the splash back unless the terms were accepted, and hides the environment picker as
     * well as the download views.
     */
    public void hideDownloadProgress(){
        zipDownloadProgressSection.setVisibility(View.GONE);
        if(!tncAccepted){
            appSplashSection.setVisibility(View.VISIBLE);
        }
        progressbarwebview.setVisibility(View.GONE);
        topbarProgressPercentage.setVisibility(View.GONE);
        pbDownload.setVisibility(View.INVISIBLE);
        tvDownloadingText.setVisibility(View.GONE);
        hideEnvSelectionViews();
    }

    @Override
    public void onFileDownloadCancel() {

    }

    /**
     * Non-forced completion: announces the install to other screens and the page, then unzips with
     * forcedUnzip false, which needs a matching saved key. In dark mode the method returns right
     * after hiding progress, so no unzip runs.
     */
    @Override
    public void onFileDownloadComplete(Integer cookie, Context context, String key) {

        hideDownloadProgress();
        Utils.logByLevel("e", "id OnDownload Finish:",categoryId);

        if(AppState.getInstance().isDarkMode()){
            return;
        }

        try {
            if(webView!=null) {
                Bundle bundle = new Bundle();
                bundle.putString("actionmicroappinstallcompletedcid", categoryId);
                JSONArray jsonArray = new JSONArray();
                JSONObject child = new JSONObject();
                child.put("app_id", categoryId);
                jsonArray.put(child);
                Utils.sendLocalBroadcast("actionmicroappinstallcompleted", this.context, bundle);
                Utils.sendWebEvent("dronahq.app.microAppInstalled", jsonArray.toString(),webView);
            }

        }catch (Exception e){
            Utils.logException(e,"MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED_TRIGGER","ActionButtonWebview");
        }
        unzipPackageAndNotify(key, false,environmentSuffix);

    }


    /**
     * The three handlers set the environment suffix, its details VO and url, then start the app;
     * they rely on the category having details for that environment.
     */
    @OnClick
    public void prodEnvSelected() {
        environmentSuffix = "";
        selectedEnvVo = category.getProdDetailsVO();
        url = selectedEnvVo.getDesignation();
        startMicroApp(environmentSuffix, selectedEnvVo);
    }

    @OnClick
    public void betaEnvSelected() {
        environmentSuffix = "_beta";
        selectedEnvVo = category.getBetaDetailsVO();
        url = selectedEnvVo.getDesignation();
        startMicroApp(environmentSuffix, selectedEnvVo);
    }

    @OnClick
    public void devEnvSelected() {
        environmentSuffix = "_dev";
        selectedEnvVo = category.getDevDetailsVO();
        url = selectedEnvVo.getDesignation();
        startMicroApp(environmentSuffix, selectedEnvVo);
    }

    /**
     * Receives the local broadcasts registered in registerBroadcastReceivers. Actions that carry
     * data read it from a nested Bundle under "bundle"; for the cases that use it, a missing
     * bundle ends in the outer catch, which only logs.
     */
    public class LocalEventReceiver extends BroadcastReceiver {

        public LocalEventReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {



            try {
                String action = intent.getAction();
                Bundle bundle = null;
                if(intent.getExtras()!=null){
                   bundle =  intent.getExtras().getBundle("bundle");
                }

                switch (action) {
                    case "profileImageUpdate":
                        webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');");
                        break;
                    case "finish_all_activities_close_app":
                        finish();
                        break;
                    // Losing connection turns the download texts into offline messages and hides
                    // the progress bar.
                    case "internetLost":
                    case "action_offline":
                        tvDownloadingText.setText(getResources().getString(R.string.you_are_offline));
                        runAppTV.setText(getResources().getString(R.string.no_connectivity));
                        pbDownload.setVisibility(View.INVISIBLE);
                        doNotCloseAppTexr.setVisibility(View.INVISIBLE);
                        break;

                    // Progress is applied on the UI thread and only when the broadcast's cid
                    // equals this app's key with its environment.
                    case "action_progress_update":
                        final Bundle finalB = bundle;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String downloadContentCid = finalB.getString("downloadContentCid");
                                // only listen to this event when the download is for current activity
                                if (downloadContentCid.equalsIgnoreCase(Utils.buildCategoryKey(categoryId, environmentSuffix))) {
                                    int value = finalB.getInt("action_progress_update");
                                    showDownloadProgress(value,downloadContentCid);
                                }
                            }
                        });
                        break;
                    case "Action_Start_Unzip_Package":
                        String cid = bundle.getString("cid");
                        Utils.logByLevel("e", "Start_Unzip:", cid);

                        // Unzips only when this screen is in front, the cid equals savedRegId +
                        // savedDeviceId and no environment choice is pending.
                        if (Utils.getTopActivityName(getApplicationContext()).equals(ActionButtonWebview.this.getClass().getName())
                                && cid.equalsIgnoreCase(Utils.savedRegId + Utils.savedDeviceId) && !multipleEnvs) {
                            hideDownloadProgress();
                            if (StatusBars.getShowCustomHomeScreen(ActionButtonWebview.this.getApplicationContext())) {
                                DBManager.getInstance().saveOldHomescreenCatvo(category.catvoToString());
                            }
                            unzipPackageAndNotify(cid, true,environmentSuffix);
                        }
                        break;
                    case "microAppSyncCompleted":
                        String appId = bundle.getString("microAppId");
                        // Sync completion matches either the bare category id or the key with its
                        // environment.
                        if (webView!=null && appId!=null && (appId.equals(categoryId) || appId.equals(Utils.buildCategoryKey(categoryId,environmentSuffix)))) {
                            webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.sync.complete');");
                        }
                        break;
                    case "channeldocumentupdated":
                        String changed_channel_data = bundle.getString("changed_data");
                        Utils.logByLevel("e","Couchchannel",changed_channel_data);
                        Utils.sendWebEvent("dronahq.sync.channeldbchanged", changed_channel_data, webView);
                        break;
                    case "currentmicroappdocumentupdated":
                        String data = bundle.getString("changed_data");
                        Utils.logByLevel("e","Couchmicroapp",data);
                        Utils.sendWebEvent("dronahq.sync.microappdbchanged", data, webView);
                        break;
                    // Compares the running version with the version now in the metadata. If they
                    // differ and the new version's directory is missing or empty, an update dialog
                    // is offered, unless one is already showing. Errors here are logged with the
                    // key and environment.
                    case "ACTION_MICRO_APP_UPDATE_CHECKER":
                        if (!envSelectionShown) {
                            try {
                                String runningVersion = Utils.resolveDetailsVO(category, environmentSuffix).getZipVersionCode();
                                CategoryVO vo = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), categoryId);
                                String metaVersion = Utils.resolveDetailsVO(vo, environmentSuffix).getZipVersionCode();
                                File zipLocal = new File(Utils.zipPath(ActionButtonWebview.this,categoryId,metaVersion,currentEnv));
                                if (!Objects.equals(metaVersion, runningVersion) ){
                                   if (!zipLocal.exists()){
                                       if(!updateDialogShowing) {
                                           showUpdateDialog();
                                       }
                                   }else if(zipLocal.listFiles().length == 0){
                                       if(!updateDialogShowing) {
                                           showUpdateDialog();
                                       }
                                   }
                                }
                            } catch (Exception e) {
                                Utils.logByLevel("e","ActionButtonWebView->onReceive()", "ACTION_MICRO_APP_UPDATE_CHECKER ->" + categoryId + currentEnv);
                            }
                        }
                        break;
                    case "clear_cookies":
                    default:
                        break;
                }
            } catch (Exception e) {
                logException(e, "MyReceiver");
            }
        }
    }

    @Override
    public androidx.appcompat.app.AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Prod uses its details VO's checksum or, without one, the category's own. Beta and dev return
     * null when they have no details. Any other environment also returns null, which makes
     * unzipPackageAndNotify skip the check.
     */
    public final String getZipChecksum(String env) {
        String checkSum = null;
        try {
            switch (env) {

                case "":
                    checkSum = category.getProdDetailsVO() != null ? category.getProdDetailsVO().getPackage_checksum() : category.getPackage_checksum();
                    break;

                case "_beta":
                    checkSum = category.getBetaDetailsVO() != null ? category.getBetaDetailsVO().getPackage_checksum() : null;
                    break;

                case "_dev":
                    checkSum = category.getDevDetailsVO() != null ? category.getDevDetailsVO().getPackage_checksum() : null;
                    break;

            }

        } catch (Exception e) {
            Utils.logException(e,"getZipPackageCheckSumFromKB","");
        }

        return checkSum;
    }
    /**
     * Only the first directory that exists is tried, in the order versioned, extracted, legacy; if
     * it has no index.html the others are not tried and false is returned.
     */
    public final boolean loadLocalIndexIfExists(File zipFile, File extractedDir, File legacyDir) {
        if (zipFile.exists()) {
            File indexFile = new File(zipFile.getAbsolutePath() + "/index.html");
            if (indexFile.exists()) {
                loadUrl("file:///" + indexFile.getAbsolutePath(), true);
                return true;
            }

        } else if (extractedDir.exists()) {
            File indexFile = new File(extractedDir.getAbsolutePath() + "/index.html");
            if (indexFile.exists()) {
                loadUrl("file:///" + indexFile.getAbsolutePath(), true);
                return true;
            }
        } else {
            File indexFile = new File(legacyDir.getAbsolutePath() + "/index.html");
            if (indexFile.exists()) {
                loadUrl("file:///" + indexFile.getAbsolutePath(), true);
                return true;
            }
        }


        return false;
    }

    /**
     * A dialog the user cannot cancel. Yes reopens the app from the current metadata through the
     * shortcut path and finishes this screen; Later just closes the dialog.
     */
    public void showUpdateDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage("New Version of this App is Available. Do you want to Download and Open it now?");
        b.setTitle("New Update Available");
        b.setCancelable(false);
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                updateDialogShowing = false;
                CategoryVO vo = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), categoryId);
                Utils.openMicroAppShortcut(ActionButtonWebview.this, vo);
                finish();
            }
        });

        b.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                updateDialogShowing = false;
            }
        });

        b.show();
        updateDialogShowing = true;
    }
    public final void setUpdateAlertFlag(CategoryVO categoryVO, boolean updateAlertFlag) {
        if (categoryVO != null)
            categoryVO.setUpdateAlertFlag(updateAlertFlag);

    }

    /**
     * A width limit of 0 means no limit. Example: with a device 1600 px wide and maximum 1200, the
     * web view container is narrowed to 1200. With minimum 800 on a 720 px device, the whole
     * screen is replaced by the resolution error view with the category's message or a fallback
     * string.
     */
    public final void applyWidthConstraints(RelativeLayout rl) {
        DisplayMetrics displayMetrics = Utils.getDisplayMetrics(this);
        int deviceWidth = displayMetrics.widthPixels;
        if (category.getMaxWidth() != 0 && deviceWidth > (category.getMaxWidth())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            layoutParams.width = (category.getMaxWidth());
            rl.setLayoutParams(layoutParams);

        }
        if (category.getMinWidth() != 0 && deviceWidth < (category.getMinWidth())) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view_info = inflater.inflate(R.layout.screen_rsolution_error_screen, null, false);
            setContentView(view_info);
            TextView rs_btn = (TextView) view_info.findViewById(R.id.resolutionErrorTextView);
            if (category.getMinWidthMsg() != null && !category.getMinWidthMsg().isEmpty()) {
                rs_btn.setText(category.getMinWidthMsg());
            } else {
                rs_btn.setText(getResources().getString(R.string.cancel));
            }

        }
    }

    /**
     * A stored image file is decoded and scaled by 1.2, e.g. 200x100 to 240x120. Without the file,
     * Glide loads the image url with a placeholder and caches the source. A null image path leaves
     * the view unchanged.
     */
    public final void loadCategoryImage(ImageView imageView) {
        if (category.getImage_path() != null) {
            File image = new File(category.getImage_path());
            if (image.exists()) {
                Bitmap imageFileBitmap = Utils.decodeFileBitmap(image);
                imageFileBitmap = Utils.scaleBitmap(imageFileBitmap, (int) (imageFileBitmap.getWidth() * 1.2), (int) (imageFileBitmap.getHeight() * 1.2));
                imageView.setImageBitmap(imageFileBitmap);
            } else {
                com.bumptech.glide.DrawableTypeRequest<String> imageRequest = com.bumptech.glide.Glide.with(this).load(category.getImageUrl());
                imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                imageRequest.placeholder(R.drawable.categoryimage);
                imageRequest.into(imageView);
            }
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (updateDialogShowing) {
            showUpdateDialog();
        }
    }

    /**
     * With the status app enabled, category id "0" with a url starts that app normally; any other
     * id, or none, loads the bundled workflow status page. With it disabled, only the status text
     * is shown.
     */
    public final void handleStatusAppLaunch() {
        if (appVo.isShowStatusApp()) {
            if (this.categoryId != null && !TextUtils.isEmpty(this.categoryId)) {
                selectedEnvVo = Utils.resolveDetailsVO(category, environmentSuffix);
                url = selectedEnvVo.getDesignation();
                if (this.categoryId.equals("0") && !TextUtils.isEmpty(this.url)) {
                    initUiForCategory(category);
                    startMicroApp(environmentSuffix, category);
                } else {
                    loadWorkflowStatusApp();
                }
            } else {
                loadWorkflowStatusApp();
            }
        } else {
            statusInfoText.setVisibility(View.VISIBLE);

        }
    }



    /**
     * Picks the url parameter from action data, then a hidden payload, then deepLinkingData, hides
     * the navigation chrome and loads the status page bundled in the app's assets.
     */
    public final void loadWorkflowStatusApp() {
        statusInfoText.setVisibility(View.GONE);
        if (getIntent().getExtras().getBoolean("is_action", false)) {
            setUrlParamOne(getIntent().getExtras().getString("action_data","").toString());
        } else if (getIntent().getExtras().getBoolean("notificationPage", false) && getIntent().getExtras().getString("hidden_payload", "") != "") {
            setUrlParamOne(getIntent().getExtras().getString("hidden_payload").toString());
        } else {
            setUrlParamOne(getIntent().getExtras().get("deepLinkingData").toString());
        }
        backSection.setVisibility(View.GONE);
        bottomBarButtonContainer.setVisibility(View.GONE);
        loadUrl("file:///android_asset/workflowstatusapp/index.html", true);
    }


    /**
     * Expects an intent with extras. With a custom home screen enabled, or no preference saved
     * yet, a shortcut opens the chosen app directly; otherwise a start intent built by FetchTask
     * is launched with the same extras.
     */
    public final void handleShortcutIntent(Intent intent) {
        if(intent.getExtras().getBoolean("shortcut_click",false)){
            boolean containsPref = StatusBars.hasCustomHomeScreenPref(context);
            if(StatusBars.getShowCustomHomeScreen(context) || !containsPref)
            {
                String shortcutAppId = intent.getExtras().getString("shortcut_app_id");
                CategoryVO vo = Utils.findCategoryInMeta(AppState.getInstance().getMeta(),shortcutAppId);
                Utils.openMicroAppShortcut(this,vo);
            }
            else {
                boolean fromSignIn = intent.getExtras().getBoolean("fromSignIn",false);
                Intent newIntent = FetchTask.createStartIntent(this,intent.getExtras(),fromSignIn);
                Utils.startActivitySafely(this,newIntent,false);
            }
        }

    }
    /**
     * Handles notification taps in three ways. redirectTo "openStatusApp" starts the status app
     * when a hidden payload exists. A non-zero cid hands off to Utils.handleLaunchIntent when a
     * custom home screen is shown and the screen type is not 2. A cid of "0" only sets the url
     * parameter from the action data or hidden payload.
     */
    public final void handleNotificationIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("notificationPage", false)) {

            if ((intent.getExtras().getString("redirectTo", "").equals("openStatusApp"))) {

                if (appVo.isShowStatusApp() && !TextUtils.isEmpty(intent.getExtras().getString("hidden_payload", ""))) {
                    handleStatusAppLaunch();
                    setUrlParamOne(intent.getExtras().getString("hidden_payload"));
                }
            } else if ((intent.getExtras().getString("cid", "") != null && !intent.getExtras().getString("cid", "").equals("0"))) {
                int screenType = getIntent().getIntExtra("actionbuttonscreentype", 0);
                if(StatusBars.getShowCustomHomeScreen(context) && (screenType!= 2)) {
                    Utils.handleLaunchIntent(this, intent);
                }
            } else if ((intent.getExtras().getString("cid", "") != null && intent.getExtras().getString("cid", "").equals("0"))) {
                if (intent.getExtras().getBoolean("is_action", false)) {
                    setUrlParamOne(intent.getExtras().getString("action_data", ""));
                } else if (intent.getExtras().getBoolean("notificationPage", false) && intent.getExtras().getString("hidden_payload", "") != "") {
                    setUrlParamOne(intent.getExtras().getString("hidden_payload"));
                }
            }
        }

    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing home screen and drops the activities above
     * it; this screen then finishes with the slide-out animation.
     */
    public final void navigateToHome(){

        Intent intent = new Intent(this, HomePackageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppState.getInstance().setRefreshing(false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    /**
     * Close acts on a single tap, unlike back, and sets no deep link result before leaving.
     */
    @OnClick
    public void closeAppPresses(){
        if(goHomeOnBack) {
            navigateToHome();
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * Only on SDK 21 and up. A hidden status bar (visibility "0") makes the window full screen;
     * any other value shows the bar. The gradient colours are then worked out and applied,
     * followed by the bottom bar colour. Each of the two colour steps logs its own errors.
     */
    public final void applyStatusBarBottomColors(){
        if(Utils.getSdkVersion() >= 21 ) {
            if (category != null && category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getWindow().getDecorView();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }

                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                statusBarGradientView.setVisibility(View.GONE);
                hasPendingFlag = true;
            } else {
                showStatusBar();
            }

            if (category != null) {
                StatusBars.setStatusBarStyle(this, StatusBars.invertStatusBarStyle(category));
            } else {
                StatusBars.setStatusBarStyle(this, null);
            }

            // Both colours stay null when the category hides the status bar; parsing then throws,
            // the catch logs it, and the existing background is kept.
            String startColor = null;
            try {

                String endColor;
                if (category != null) {
                    boolean isPluginApp = category.getSubType().equalsIgnoreCase("plugin");
                    if (isPluginApp && category.getStatus_bar_color().isEmpty()) {
                        statusBarGradientView.setVisibility(View.GONE);
                    }

                    if (!category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                        // Plugin apps use their own colour and other apps the app-wide one, and a
                        // gradient colour replaces only the end. Example: "1A2B3C" becomes
                        // "FF1A2B3C", which Long.parseLong reads as 4279905084 and the int cast
                        // turns into the ARGB value -15062212, too large for Integer.parseInt.
                        startColor = "FF" + category.getStatus_bar_color();
                        endColor = "FF" + category.getStatus_bar_color();
                        if (!isPluginApp) {
                            endColor = "FF" + appVo.getStatusbarColor();
                            startColor = endColor;
                        }
                        if (category.getStatusBarGradientColor()!=null && !category.getStatusBarGradientColor().isEmpty()) {
                            endColor = "FF" + category.getStatusBarGradientColor();
                        }
                    } else {
                        endColor = startColor;
                    }
                } else {
                    // Without a category, status app screens (type 5) use opaque white and others
                    // use the app-wide status bar colour.
                    if(screenType==5) {
                        startColor = "FFFFFFFF";
                    }
                    else{
                        startColor = "FF" + appVo.getStatusbarColor();
                    }
                    endColor = startColor;
                }

                // Colors are ARGB hex strings without a leading '#'
                GradientDrawable shapeDrawable =
                        new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                                new int[]{(int) Long.parseLong(startColor, 16), (int) Long.parseLong(endColor, 16)});
                shapeDrawable.setCornerRadius(0f);
                setStatusBarGradient(shapeDrawable);

            } catch (Exception e) {
                Utils.logException(e, "initiateStatusBottomBarColor", "ActionButtonWebview");
            }
            try {
                if (category != null) {
                    // The bottom bar defaults to "000000", given without the alpha prefix that
                    // category colours get.
                    String bottomColor = "000000";
                    if (!category.getBottomBarColor().isEmpty()) {
                        bottomColor = "FF" + category.getBottomBarColor();
                    }
                    Utils.applyBottomBarColor(this,bottomColor);
                }
            } catch (Exception e) {
                Utils.logException(e, "initiateStatusBottomBarColor", "ActionButtonWebview");
            }

        }
    }


    /**
     * Later activity results go to this plugin.
     */
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activeCordovaPlugin = plugin;
    }

    /**
     * Remembers the calling plugin so onActivityResult can forward the result, and turns off
     * default result handling when a plugin is given.
     */
    @Override
    public void startActivityForResult (CordovaPlugin command, Intent intent, int requestCode) {
        this.activeCordovaPlugin = command;
        if (command != null) {
            this.defaultResultHandling = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets RESULT_OK with the callback data only when the second url parameter is non-empty;
     * otherwise the result is left alone.
     */
    public void setDeepLinkResult() {
        if (getUrlParamTwo() != null) {
            String deepLinkingDataForCallBack = getUrlParamTwo().toString();
            if (!deepLinkingDataForCallBack.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("deepLinkingDataForCallBack", deepLinkingDataForCallBack);
                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * Request 4000 returning OK passes its callback data to the page as a resume-with-data event.
     * The result is then forwarded to the plugin that started the request, whatever the code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppConstants.fromActivityResult = true;
        if (resultCode == RESULT_OK && requestCode == 4000) {
            JSONObject params = new JSONObject();
            try {
                params.put("data", data.getExtras().get("deepLinkingDataForCallBack"));
                Utils.sendWebEvent("dronahq.app.dronahqresumewithdata",params, this.webView);
            } catch (JSONException e) {
                Utils.logException(e, "onActivityResult", "ActionButtonWebView");
            }

        }

        CordovaPlugin callback = this.activeCordovaPlugin;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Remembers the requesting plugin so onRequestPermissionsResult can pass it the answer.
     */
    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logByLevel("e","ActionButton","Request Permission");
        this.activeCordovaPlugin = plugin;
        androidx.core.app.ActivityCompat.requestPermissions(ActionButtonWebview.this, permissions, requestCode);

    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logByLevel("e","ActionButton","Request Permission");
        this.activeCordovaPlugin = plugin;
        androidx.core.app.ActivityCompat.requestPermissions(ActionButtonWebview.this, new String[] { permission }, requestCode);

    }

    /**
     * Request 2004 is handled here with a granted dialog, or a rationale dialog when the storage
     * permission is refused and may be asked again. It is neither forwarded to a plugin nor passed
     * to super; every other code goes to the active plugin and then to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2004) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showPermissionDialog(R.string.permission_granted,R.string.write_permission_granted);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                showPermissionDialog(R.string.permission_required,R.string.write_permission_needed);

            }
        } else {

            try {
                // Send the permission results to the plugin which initiated the permission request
                CordovaPlugin callback = this.activeCordovaPlugin;
                if (callback != null) {
                    Utils.logByLevel("d","ActionButton","We have a callback to send this result to");
                    callback.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }catch (Exception ex){
                Utils.logException(ex,"onRequestPermissionsResult","ActionButtonWebview");
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * autoDismiss is off, so the positive button's callback has to dismiss the dialog itself.
     */
    public final void showPermissionDialog(int title, int message) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(this);
        b.title(title);
        b.content(message);
        b.autoDismiss(false);
        b.positiveText(R.string.ok);
        b.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        MaterialDialog dialog = b.build();

        dialog.show();
    }

    /**
     * Before API 23 permissions are granted at install, so true; afterwards 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    @Override
    public boolean hasPermission(String permission) {
        if (Utils.getSdkVersion() >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(ActionButtonWebview.this, permission) != 0) {
                return false;
            }
            return androidx.core.content.ContextCompat.checkSelfPermission(ActionButtonWebview.this, permission) == 0;
        }else {
            return true;
        }
    }

    /**
     * Undoes full screen: clears the flag, shows the gradient strip and action bar, and asks for a
     * stable layout that extends under the status bar.
     */
    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarGradientView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        hasPendingFlag = false;
    }

    /**
     * Full screen counterpart of showStatusBar: sets the flag, hides the action bar and gradient
     * strip, and sets the inherited hasPendingFlag.
     */
    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        statusBarGradientView.setVisibility(View.GONE);
        hasPendingFlag = true;
    }

    /**
     * Re-enables syncing, which onPause disabled, and restarts replication for the saved key with
     * pendingValue as its delay argument.
     */
    public void resumeSyncService() {
        CloudantManager.getInstance(getApplicationContext()).setEnabled(true);
        CloudantManager.getInstance(getApplicationContext()).restartReplicationDelayed(Utils.savedRegId, pendingValue);
    }

    /**
     * A null gradient hides the strip; on API 16 and up the drawable becomes its background.
     */
    public void setStatusBarGradient(GradientDrawable gradient) {
        if (gradient != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                statusBarGradientView.setBackground(gradient);
            }
        }else {
            statusBarGradientView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the main looper, so it can be called from any thread.
     */
    public void resetStatusBarColor() {

        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                applyStatusBarBottomColors();
            }
        });
    }

    /**
     * Shows the release notes once per update: only when the text is not blank and the alert flag
     * is set. The flag is then cleared and the metadata saved and reloaded on a background thread.
     * A null text throws and is logged.
     */
    public final void showWhatsNew(){
        try{
            if (selectedEnvVo != null) {
                String whatsNew = selectedEnvVo.getWhats_new();
                if (!whatsNew.trim().isEmpty() && selectedEnvVo.isUpdateAlertFlag()) {
                    showWhatsNewSheet(whatsNew);
                    setUpdateAlertFlag(selectedEnvVo, false);
                    new Thread(() -> {
                        DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
                        AppState.getInstance().setMeta(DBManager.getInstance().getMetaData());
                    }).start();
                }
            }
        }catch (Exception e){
            logException(e,"showWhatsNew");
        }
    }

    /**
     * Passes the text to the bottom sheet through its arguments under "whatsNewData".
     */
    public void showWhatsNewSheet(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("whatsNewData",data);
        SuccessBottomSheet sheetFragment = new SuccessBottomSheet();
        sheetFragment.setArguments(bundle);
        sheetFragment.show(getSupportFragmentManager(), "ModalBottomSheet");
    }
}
