/*
 * Runs the home screen as a Cordova web view that loads a page bundled in the app's assets, with
 * an optional banner fragment shown in a frame above it. onCreate loads stored metadata into the
 * shared AppState, sends launch extras (notification, shortcut, search, universal link) to other
 * screens or to the page, builds the web view, and last registers a local broadcast receiver that
 * turns app events into JavaScript document events or category refreshes. The activity also serves
 * as the Cordova host. It keeps the plugin that most recently asked for an activity result or a
 * permission and passes the outcome back to it, and it forwards its own lifecycle callbacks to the
 * web view. The web view is created only in initWebView, so the lifecycle methods that use it
 * depend on that call having run.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.autostart.AutoStartHelper;
import app.autostart.AutoStartManager;
import app.category.CategoryManager;
import app.cloudant.CloudantManager;
import androidx.core.content.ContextCompat;
import app.constants.AppConstants;
import app.db.AppInitializer;
import app.db.DBManager;
import app.listener.FileDownloadListener;
import app.ui.fragments.BannerFragment;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.SoftInputAdjuster;
import app.notification.StatusBars;
import app.notification.UserAgents;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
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
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CordovaInterface so plugins inside the page can reach activity services through it,
 * FileDownloadListener for package download callbacks, and CordovaPageHandler for page load events
 * and messages.
 */
public class HomePackageActivity extends AbstractAppPauseActivity implements CordovaInterface, FileDownloadListener, CordovaPageHandler {

    @BindView(R.id.homeContainerLayout)
    public View homeContainerLayout;
    @BindView(R.id.webviewLayout)
    public RelativeLayout webviewLayout;
    @BindView(R.id.homeFrame)
    public FrameLayout homeFrame;
    @BindView(R.id.banner_progress_bar)
    public RelativeLayout bannerProgressBar;
    @BindView(R.id.status_bar_gradient_view)
    public RelativeLayout statusBarGradientView;

    public CordovaWebViewEngine webViewEngine;
    public CordovaWebViewImpl webView;
    public ActionReceiver actionReceiver;
    /**
     * Cached pool returned to plugins by getThreadPool. Threads are created on demand and idle
     * ones are reused.
     */
    public final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Single slot for the plugin that receives activity and permission results. Each new request
     * overwrites it, so only the most recent requester is called back.
     */
    public CordovaPlugin activityResultPlugin = null;
    /**
     * Gets the AppendUserAgent entry in initWebView before the engine is created from it.
     */
    public CordovaPreferences preferences = new CordovaPreferences();
    /**
     * Reopened on every onResume and passed to the shared pause/resume handling.
     */
    public SharedPreferences pauseResumePrefs;
    /**
     * Created in onCreate, registered in onResume, unregistered in onPause and cleared in
     * onDestroy, so its registration follows the foreground period.
     */
    public SoftInputAdjuster lifecycleHelper;

    /**
     * Receives the local broadcasts listed in registerActionReceiver. The filter also lists
     * homescreen_not_refreshed and action_lock_account, which have no case here and so pass
     * through the switch with no effect.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A switch on a null String throws NullPointerException, so an intent without an
                // action lands in the outer catch and is only logged.
                switch (action) {

                    case "profileImageUpdate":
                        webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');");
                        break;
                    case "finish_all_activities_close_app":
                        // Any sender can close this screen by broadcasting the close-app action.
                        finish();
                        break;
                    case "action_hit_knowledgebase_task_finished":
                        try {
                            if (webView != null) {
                                webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.kbupdate', '');");
                            }
                            // After the page is told that the knowledge base changed, categories
                            // are fetched again so the native category state matches.
                            CategoryManager cm = new CategoryManager(HomePackageActivity.this);
                            cm.fetchCategories(HomePackageActivity.this);
                            break;
                        }
                        catch(Exception ex){
                            Utils.logException(ex,"MyReceiver->action_hit_knowledgebase_task_finished","HomePackageActivity");
                        }
                        break;
                    case "action_app_meta_finished" :
                        try {
                            if (webView != null)
                                webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.metaupdate', '');");
                        }
                        catch(Exception ex){
                            Utils.logException(ex,"MyReceiver->action_app_meta_finished","HomePackageActivity");
                        }
                        break;
                    case "actioncouchdbhitcompleted" :
                        try {
                            CloudantSyncWorker.restartIfNotRunning(getApplicationContext(),null);
                        }
                        catch(Exception ex){
                            Utils.logException(ex,"recievecouchdbcompletedcall","ActionButtonWebview");
                        }
                        break;
                    case "actionmicroappinstallcompleted": {
                        try {
                            if (webView != null) {
                                // The app id comes from a nested Bundle stored under the key
                                // "bundle". If that bundle is missing, the resulting exception is
                                // logged by the inner catch.
                                Bundle b = intent.getExtras().getBundle("bundle");
                                String cid = b.getString("actionmicroappinstallcompletedcid");

                                // Builds the event payload as a one-element array, for example cid
                                // "42" becomes [{"app_id":"42"}], which is sent to the page as the
                                // event data.
                                JSONArray arr = new JSONArray();
                                JSONObject o = new JSONObject();
                                o.put("app_id", cid);
                                arr.put(o);

                                Utils.sendWebEvent("dronahq.app.microAppInstalled",arr.toString(),webView);
                            }
                            break;
                        }
                        catch(Exception ex){
                            Utils.logException(ex,"MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED","HomePackageActivity");
                        }
                    }

                }
            } catch (Exception ex) {
                Utils.logException(ex, "onReceive", "MyReceiver");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup steps share one try block, so the first failure logs and skips the rest of the
        // block, while web view creation below still runs.
        try {
            AppInitializer.initialize(this);
            Utils.onScreenCreated();
            setContentView(R.layout.activity_home_package);
            ButterKnife.bind(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Left-to-right gradient between the two home status colours, with a zero corner
                // radius so it fills the strip edge to edge. Below Lollipop the strip is hidden.
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{
                                ContextCompat.getColor(this, R.color.home_status_color_1),
                                ContextCompat.getColor(this, R.color.home_status_color_2)});
                gd.setCornerRadius(0f);
                applyStatusGradient(this, statusBarGradientView, gd);
                StatusBars.setLightStatusBar(this);
            } else {
                statusBarGradientView.setVisibility(View.GONE);
            }
            lifecycleHelper = new SoftInputAdjuster(this);
            NotificationHelper.checkNotificationEnabled(this);

            // Loads metadata from the database into the shared AppState. appVO is read here for
            // the status-app check on notification launches.
            AppState.getInstance().setMeta(DBManager.getInstance().getMetaData());
            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();

            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            // Phones are locked to portrait, while tablets, as set by the isTablet resource, keep
            // free rotation.
            if (!isTablet)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            //Handle Notification Intent
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
                // getString with a default returns "" when the key is absent. A notification
                // without a cid therefore fails the equals("0") test and goes to
                // handleNotificationIntent. A cid of "0" instead passes action_data (when
                // is_action is set) or hidden_payload to setUrlParamOne.
                if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    // open Status activity
                    if (appVO.isShowStatusApp()) {
                        Utils.openStatusViewScreen(HomePackageActivity.this, getIntent().getExtras(), false);
                    } else {
                        Toast.makeText(HomePackageActivity.this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                    }
                } else if (getIntent().getExtras().getString("cid", "") != null && !getIntent().getExtras().getString("cid", "").equals("0")) {
                    handleNotificationIntent(getIntent());
                } else if (getIntent().getExtras().getString("cid", "") != null && getIntent().getExtras().getString("cid", "").equals("0")) {
                    if (getIntent().getExtras().getBoolean("is_action", false)) {
                        setUrlParamOne((getIntent().getExtras().getString("action_data", "")).toString());
                    } else if (getIntent().getExtras().getBoolean("notificationPage", false) && getIntent().getExtras().getString("hidden_payload", "") != "") {
                        setUrlParamOne((getIntent().getExtras().getString("hidden_payload")).toString());
                    }
                }
            }



            // The action_offline broadcast is posted on the main thread 2000 ms later, after the
            // category calls below have started.
            CategoryManager cm =new CategoryManager(HomePackageActivity.this);
            Handler offlineHandler = new Handler();
            offlineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.sendLocalBroadcast("action_offline",getApplicationContext(),null);
                }
            },2000);
            cm.reloadState(this,false);
            cm.startNativeFetch(this);
            cm.fetchCategories(this);


            // The receiver is created here but registered only at the end of onCreate, after the
            // web view exists. Broadcasts sent before that point are not received.
            actionReceiver = new ActionReceiver();
            Utils.setupPushChannels(this);


            // Opens the auto-start settings at most once for the listed brands (compared in lower
            // case). The flag is stored only when the settings are opened, so on other brands this
            // check repeats on every create.
            if (!AutoStartHelper.isAutoStartChecked(HomePackageActivity.this)) {
                String manufacturer = android.os.Build.BRAND;
                manufacturer = manufacturer.toLowerCase();
                if (manufacturer.equals("asus") || manufacturer.equals("xiaomi") || manufacturer.equals("letv") || manufacturer.equals("honor") || manufacturer.equals("oppo") || manufacturer.equals("vivo") ||  manufacturer.equals("nokia")) {
                    AutoStartManager.getInstance().openAutoStartSettings(HomePackageActivity.this);
                    AutoStartHelper.setAutoStartShown(HomePackageActivity.this,AutoStartHelper.prefKey,true);
                }
            }
        }
        catch(Exception ex){
            Utils.logException(ex,"onCreate","HomePackageActivity");
        }

        // Initialize ui
        try {
            // Kept in its own try so a failure during the setup above does not stop the page from
            // being built.
            initWebView();
        }
        catch(Exception ex){
            Utils.logException(ex,"onCreateInitUI","HomePackageActivity");
        }

        // These launch routes run outside any try block and use the intent the activity was
        // started with.
        String action  = getIntent().getAction();
        // display microApp
        if(action!=null && action.equals("shortcut_open_microapp")){
            handleShortcutIntent(getIntent());
        }

        //Handle Request For Local Search
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromGoogleSearch", false)) {
            handleGoogleSearchIntent(getIntent());
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
            Utils.openUniversalLink(HomePackageActivity.this, getIntent().getExtras().getString("universalLink", ""));
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("openContentFromUniversalLink", false)) {
            Utils.openContentFromKey(HomePackageActivity.this, getIntent().getExtras().getString("openContentKeyFromUniversalLink", ""));
        }

        boolean fromSignIn = getIntent().getBooleanExtra("fromSignIn", false);

        // Utils.isInitialized works as a one-shot flag. It is cleared before the banner is shown,
        // so later creates skip this branch until something sets it again. Both branches store
        // fromGrid, and only the non-grid branch adds fromSignIn.
        if (Utils.isInitialized) {
            Utils.isInitialized = false;
            Bundle args = new Bundle();
            if (getIntent().getBooleanExtra("fromGrid", false)) {
                args.putBoolean("fromGrid", getIntent().getBooleanExtra("fromGrid", false));
            }else {
                args.putBoolean("fromGrid", getIntent().getBooleanExtra("fromGrid", false));
                args.putBoolean("fromSignIn", getIntent().getBooleanExtra("fromSignIn", false));
            }
            args.putString("url", getIntent().getStringExtra("url"));
            showBannerFragment(args);
        } else if (fromSignIn && Utils.isNetworkUsable(HomePackageActivity.this)) {
            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
            String bannerUrl = null;
            if (appVO != null) {
                bannerUrl = appVO.getBannerUrl();
            }
            if (bannerUrl != null && !bannerUrl.equals("") && !bannerUrl.equalsIgnoreCase("NA") &&
                    !bannerUrl.equalsIgnoreCase("null")) {
                Bundle args = new Bundle();
                args.putBoolean("fromGrid", false);
                args.putString("url", bannerUrl);
                showBannerFragment(args);
            }

        }

        registerActionReceiver();

    }

    /**
     * Priority 1 is set on the filter. Any registration failure is swallowed, so the activity
     * still runs but receives none of these actions.
     */
    private void registerActionReceiver(){
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_hit_knowledgebase_task_finished");
            intentFilter.addAction("homescreen_not_refreshed");
            intentFilter.addAction("action_lock_account");
            intentFilter.addAction("action_app_meta_finished");
            intentFilter.addAction("profileImageUpdate");
            intentFilter.addAction("actioncouchdbhitcompleted");
            intentFilter.addAction("actionmicroappinstallcompleted");
            Utils.registerLocalReceiver(HomePackageActivity.this,intentFilter,actionReceiver);
        }
        catch(Exception ex){

        }
    }

    /**
     * Order matters here. The user-agent preference is set before createEngine reads the
     * preferences, Config.init loads the plugin entries that init needs, and the view is attached
     * to the layout only after the start page is requested.
     */
    public final void initWebView(){
        int statusColor = Utils.getStatusBarColor(HomePackageActivity.this);
        // A colour of 0 means none was provided, and the gradient strip is left unchanged.
        if(statusColor!=0)
            Utils.applyStatusBarGradientColor(HomePackageActivity.this,statusBarGradientView,statusColor);
        applyStatusBarColor();
        preferences.set("AppendUserAgent", UserAgents.getUserAgent(HomePackageActivity.this));
        String className = SystemWebViewEngine.class.getCanonicalName();
        webViewEngine =CordovaWebViewImpl.createEngine(this, preferences);
        webView = new CordovaWebViewImpl(webViewEngine);
        // Fixed view id 100 for the web view's root view.
        webView.getView().setId(100);
        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Config.init(HomePackageActivity.this);
        if (!webView.isInitialized()) {
            webView.init(HomePackageActivity.this, Config.getPluginEntries(), Config.getPreferences());
        }
        webView.loadUrl("file:///android_asset/dhqhome/index.html");
        webviewLayout.addView(webView.getView());
    }

    /**
     * Makes the frame visible and adds the fragment under the tag "Banner" with a back-stack
     * entry. onBackPressed looks for that tag and pops the entry.
     */
    public void showBannerFragment(Bundle data) {
        homeFrame.setVisibility(View.VISIBLE);
        Fragment bannerFragment = new BannerFragment();
        bannerFragment.setArguments(data);
        getFragmentManager().beginTransaction().add(R.id.homeFrame, bannerFragment, "Banner").addToBackStack(null).commit();

    }

    /**
     * Hides the frame and runs the web view through a full lifecycle cycle in resumeWebView so the
     * page behaves as if it had just returned to the foreground.
     */
    public void hideBannerFrame() {
        homeFrame.setVisibility(View.GONE);
        resumeWebView(webView);
    }

    @Override
    public void onDestroy() {
        // Removes the notification flag from the stored intent so that intent no longer reads as a
        // notification launch.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false))
            getIntent().removeExtra("notificationPage");
        Utils.unregisterLocalReceiver(HomePackageActivity.this,actionReceiver);
        if (webView != null) {
            webView.handleDestroy();
        }
        lifecycleHelper.clear();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action  = intent.getAction();
        // display microApp
        if(action!=null && action.equals("shortcut_open_microapp")){
            handleShortcutIntent(intent);
        }

        if(intent!=null && intent.getExtras()!=null && intent.getExtras().getBoolean("notificationPage",false)){

            if (intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                AppState.getInstance().setMeta(DBManager.getInstance().getMetaData());
                if(AppState.getInstance().getMeta().getApplicationVO().isShowStatusApp()){
                    Utils.openStatusViewScreen(HomePackageActivity.this,intent.getExtras(),false);
                }else{
                    Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                }

            } else if (intent.getExtras().getString("cid", "") != null && !intent.getExtras().getString("cid", "").equals("0")) {
                handleNotificationIntent(intent);
            }else if (intent.getExtras().getString("cid", "") != null && intent.getExtras().getString("cid", "").equals("0")) {
                if (intent.getExtras().getBoolean("is_action", false)) {
                    setUrlParamOne(intent.getExtras().getString("action_data", "").toString());
                }else if(intent.getExtras().getBoolean("notificationPage",false) && intent.getExtras().getString("hidden_payload","") !="") {
                    setUrlParamOne(intent.getExtras().getString("hidden_payload").toString());
                }
            }
        }
    }

    /**
     * Interface Implementations
     */
    @Override
    public void onPageLoadStarted(String url) {
        Utils.logByLevel("e", "HomePackageActivity", "Load Started");
    }

    @Override
    public void onPageLoadFinished(String url) {
        // After each load, text selection and the long-press callout are disabled and any current
        // selection is cleared. The banner progress bar is hidden after the first load finishes.
        webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
        webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
        webView.sendJavascript("window.getSelection().removeAllRanges();");
        bannerProgressBar.setVisibility(View.GONE);
        Utils.logByLevel("e", "HomePackageActivity", "Load Stopped");
    }

    @Override
    public void onPageLoadError(String url, int errorCode) {

    }

    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onFileDownloadCancel() {

    }

    @Override
    public void onFileDownloadComplete(Integer cid, Context context, String msg) {
        // Only cid 100 is handled, and msg is passed on as the package id. For example, cid 100
        // with msg "55" broadcasts Action_Start_Unzip_Package with cid "55". Other ids are
        // ignored.
        if (cid == 100) {
            Utils.handleDownloadComplete(getContext(), cid, msg);
            Bundle data = new Bundle();
            data.putString("cid", msg);
            Utils.sendLocalBroadcast("Action_Start_Unzip_Package", HomePackageActivity.this, data);
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public androidx.appcompat.app.AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Messages from the web view are passed to the shared CordovaPageHandler forwarding.
        return CordovaPageHandler.forward(this, id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        // Stores the plugin so that a later onActivityResult reaches it.
        this.activityResultPlugin = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        // The plugin is recorded before the launch so the result can be sent back to it in
        // onActivityResult.
        this.activityResultPlugin = plugin;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Below Android M, permissions are granted at install time, so this returns true without
        // checking.
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            int result = 0;
            result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) return false;
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logByLevel("e", "ActionButton", "Request Permission");
        // Records the plugin so onRequestPermissionsResult can give it the grant results for this
        // request code.
        this.activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(HomePackageActivity.this, new String[]{permission}, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logByLevel("e", "ActionButton", "Request Permission");
        // Same as the single-permission request, with the whole array passed to the system dialog
        // at once.
        this.activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(HomePackageActivity.this, permissions, requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webView != null) {
            // Fires the page's 'resume' document event on every start, then lets Cordova run the
            // plugin start callbacks.
            webView.loadUrl("javascript:cordova.fireDocumentEvent('resume');");
            webView.handleStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.initializeTracker();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        // The cached registration and device ids are emptied on every resume.
        Utils.savedRegId = "";
        Utils.savedDeviceId = "";
        lifecycleHelper.register();
        Utils.handlePauseResume(this, pauseResumePrefs);

        // Called without a null check, so it depends on initWebView having created the web view.
        webView.handleResume(true);
        Utils.logByLevel("i", "HOMEPACKAGE LOGGER", "HOMEPACKAGE LOGGER: onResume called in HomePackageActivity");
        // A null plugin id is set each time the home screen comes to the foreground.
        CloudantManager.getInstance(getApplicationContext()).setPluginId(null);
    }

    @Override
    public void onPause() {
        // Shared pause handling runs first, then the soft-input helper is unregistered, and only
        // after that is the web view paused with keepRunning false.
        Utils.handleActivityPause(this);
        lifecycleHelper.unregister();
        webView.handlePause(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.handleStop();
    }

    /**
     * Runs pause, stop, start and resume in sequence so the page and its plugins see a full return
     * to the foreground. A null web view is ignored.
     */
    public final void resumeWebView(CordovaWebView webView){
        if(webView!=null){
            webView.handlePause(false);
            webView.handleStop();
            webView.handleStart();
            webView.handleResume(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Results go only to the plugin stored by the last requestPermission(s) call. Its
            // exceptions are logged and do not stop the super call.
            if (activityResultPlugin != null) {
                Utils.logByLevel("d", "ActionButton", "We have a callback to send this result to");
                activityResultPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            Utils.logException(ex, "onRequestPermissionsResult", "ActionButtonWebview");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Set before super, so it is already true while super and the plugin callback run.
        AppConstants.fromActivityResult = true;
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultPlugin != null) {
            try {
                activityResultPlugin.onActivityResult(requestCode, resultCode, intent);
            } catch (Exception ex) {
                Utils.logException(ex, "onActivityResult", "HomePackageActivity");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a banner present, super pops its back-stack entry and the frame is hidden. Without
        // one, the activity finishes, and on Jelly Bean and later finishAffinity also closes the
        // activities below it in this task, using a slide-out animation.
        Fragment fragment = getFragmentManager().findFragmentByTag("Banner");
        if (fragment != null) {
            super.onBackPressed();
            hideBannerFrame();
        } else {
            super.onBackPressed();
            finish();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    public void hideStatusBar() {
        // The window flag hides the status bar. The action bar and gradient strip are hidden as
        // well, and hasPendingFlag is set to true until showStatusBar clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Remember that you should never show the action bar if the
        // status bar is hidden, so hide that too if necessary.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        statusBarGradientView.setVisibility(View.GONE);

        hasPendingFlag = true;
    }

    public void showStatusBar() {
        // Clears fullscreen and shows the gradient strip. The stable fullscreen layout flags keep
        // content drawn behind the status bar, so the strip sits under it.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarGradientView.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.show();
        hasPendingFlag = false;
    }

    public final void handleNotificationIntent(Intent notificationData) {
        // Resets the user id and the refreshing state in AppState, marks the app paused, and
        // prepares the inbox list screen. CLEAR_TOP and REORDER_TO_FRONT reuse any existing
        // instance of that screen.
        AppState.getInstance().setUserId("");
        AppState.getInstance().setPaused(true);
        AppState.getInstance().setRefreshing(false);
        Intent listIntent = new Intent(getApplicationContext(),ListActivity.class);
        listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        listIntent.putExtra("isInbox",true);
        if(notificationData!=null && notificationData.getExtras()!=null && notificationData.getExtras().getBoolean("notificationPage",false)){
            Utils.putNotificationExtras(this,listIntent,notificationData.getExtras());
        }
        // Any redirect other than goToHome opens the inbox list. A goToHome redirect with a hidden
        // payload passes that payload to the page instead.
        if(!notificationData.getExtras().getString("redirectTo", "").equals("goToHome")){
            Utils.startActivitySafely(HomePackageActivity.this,listIntent,false);
        }else if (notificationData.getExtras().getBoolean("notificationPage", false) && notificationData.getExtras().getString("hidden_payload","") !="") {
            setUrlParamOne((notificationData.getExtras().getString("hidden_payload")).toString());
        }

        // After routing, the notification flag is removed, pending notifications are marked
        // clicked and the app badge is cleared.
        notificationData.removeExtra("notificationPage");

        DBManager.getInstance().markPendingInboxNotificationsClicked();
        DBManager.getInstance().markPendingNotificationsClicked();

        NotificationHelper.clearAppBadge(HomePackageActivity.this);
        try {
            if(notificationData.getExtras().getBoolean("notificationPage",false)){
                AppState.getInstance().setPaused(true);
                String mid = notificationData.getExtras().getString("cid");
                if(mid!=null && !mid.equals("") && !mid.isEmpty()){
                    Intent intent = new Intent(HomePackageActivity.this,NotificationActivity.class);
                    if(notificationData!=null && notificationData.getExtras()!=null){
                        Utils.putNotificationExtras(this,intent,notificationData.getExtras());
                        intent.putExtra("fromDownloads", notificationData.getExtras().getBoolean("fromDownloads", false));
                    }
                    startActivityForResult(intent,2001);

                }

                DBManager.getInstance().deleteAllPendingInboxNotifications();
                notificationData.removeExtra("notificationPage");
            }
        }catch (Exception ex){
            Utils.logException(ex,"onCreate","ListActivity");
        }
    }

    public final void handleGoogleSearchIntent(Intent queryData){
        // An empty query does nothing. Exactly one matching category opens that micro app
        // directly, while zero or several matches open the search screen with the query.
        String query = queryData.getExtras().getString("query", "");
        if (!query.isEmpty()) {
            ArrayList<CategoryVO> results = Utils.getActionCategories(AppState.getInstance().getMeta(), query);
            if (results.size() == 1) {
                CategoryVO cVo = results.get(0);
                Utils.openMicroAppShortcut(HomePackageActivity.this,cVo);
            } else {
                Intent newIntent = new Intent(HomePackageActivity.this, SearchAppsActivity.class);
                newIntent.putExtra("query", query);
                startActivity(newIntent);
            }
        }
    }

    public final void handleShortcutIntent(Intent intent) {
        String action  = intent.getAction();
        // display microApp
        if(action!=null && action.equals("shortcut_open_microapp")) {
            // The app id from the shortcut is looked up in the current metadata, and the matching
            // category is opened as a micro app.
            String appID = intent.getStringExtra("shortcut_app_id");
            CategoryVO cat = Utils.findCategoryInMeta(AppState.getInstance().getMeta(),appID);
            Utils.openMicroAppShortcut(this,cat);
        }
    }

    public void resetStatusBarColor() {
        // Restores the default home gradient. The status bar is shown first so the strip is
        // visible, then the light status bar style and the bottom bar colour are applied again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            ContextCompat.getColor(this, R.color.home_status_color_1),
                            ContextCompat.getColor(this, R.color.home_status_color_2)});
            gd.setCornerRadius(0f);
            showStatusBar();
            applyStatusGradient(this, statusBarGradientView, gd);
            StatusBars.setLightStatusBar(this);
        } else {
            statusBarGradientView.setVisibility(View.GONE);
        }
        applyStatusBarColor();
    }

    public void setStatusBarGradient(GradientDrawable gd) {
        // Does nothing when the view or the drawable is null. setBackground needs API 16 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (statusBarGradientView != null && gd!=null) {
                statusBarGradientView.setBackground(gd);
            }
        }
    }

    public final void applyStatusBarColor() {
        // Turns the black colour resource into a hex string and applies it as the bottom bar
        // colour.
        String statusHexColor = StatusBars.colorToHex(HomePackageActivity.this, R.color.color_black,false);
        Utils.applyBottomBarColor(this, statusHexColor);
    }
}
