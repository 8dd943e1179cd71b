/*
 * Hosts a Cordova web view that shows a banner page whose URL arrives in the launching intent,
 * above a skip or close button. onCreate sets the layout, status bar style and orientation, then
 * initViews reads the extras: a non-empty "url" builds and loads the web view, "fromGrid" switches
 * the screen to close mode and fills the static category, and "fromSignIn" steers navigateHome.
 * The showHomeOnBack flag decides whether skip and back lead to a home screen or only close this
 * screen. As the CordovaInterface, it keeps one activityResultPlugin field, and permission and
 * activity results go to whichever plugin last set it. A local receiver registered in onResume and
 * removed in onDestroy finishes the screen when the app-wide close action is broadcast.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import androidx.core.app.ActivityCompat;
import app.category.CategoryManager;
import app.constants.AppConstants;
import androidx.core.content.ContextCompat;
import app.db.AppInitializer;
import app.notification.AppState;
import app.notification.StatusBars;
import app.notification.UserAgents;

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

@Deprecated
public class BannerScreen extends AbstractAppPauseActivity implements  CordovaInterface, CordovaPageHandler {
    public BannerCloseReceiver closeReceiver;
    public String url;
    public TextView skipButton;
    public RelativeLayout webviewLayout, progressBar;
    public Typeface typeface;
    public static CategoryVO category;
    // Plugin to call when activity result is received
    public CordovaPlugin activityResultPlugin = null;
    public final ExecutorService threadPool = Executors.newCachedThreadPool();
    public boolean pluginPending = true;
    public boolean showHomeOnBack = true;
    public boolean fromSignIn;
    public CordovaWebViewEngine webViewEngine;
    public CordovaWebView webView;
    public CordovaPreferences cordovaPrefs = new CordovaPreferences();
    public SharedPreferences pauseResumePrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Utils.isInitialized = false;
            setContentView(R.layout.banner_popup_layout);
            AppState.getInstance().getMeta().getApplicationVO();
            StatusBars.applyStatusBarStyle(this);
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The receiver is created here so that onResume, which runs after onCreate, has an
            // instance to register.
            closeReceiver = new BannerCloseReceiver();
            new CategoryManager(this);
            initViews();
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "BannerScreen");
        }
    }

    public final void initViews() {
        skipButton = findViewById(R.id.skipButton);

        webviewLayout = findViewById(R.id.webviewLayout);
        progressBar = findViewById(R.id.banner_progress_bar);
        // category is static, so each new banner replaces the instance shared by every
        // BannerScreen and by any code reading BannerScreen.category.
        category = new CategoryVO();
        AppInitializer.initialize(this);
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        skipButton.setTypeface(typeface);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks the activity for finishing, so navigateHome can still start
                // the home activity from this context afterwards.
                if (showHomeOnBack) {
                    finish();
                    navigateHome();
                } else
                    finish();

            }
        });
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Both null and "" skip the whole web view block, so no page loads and
                // onPageLoadFinished never runs.
                if (getIntent().getExtras().getString("url") != null && !getIntent().getExtras().getString("url").equals("")) {
                    url = getIntent().getExtras().getString("url");
                    // URLs from the grid are loaded as given; any other URL first passes through
                    // Utils.prepareUrl.
                    if (!getIntent().getExtras().getBoolean("fromGrid"))
                        url = Utils.prepareUrl(url, this);
                    Utils.logByLevel("e", "Banner URL", url);


                    if (Utils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                        // The user agent suffix goes into cordovaPrefs before createEngine
                        // receives those preferences, so the engine is built with it.
                        cordovaPrefs.set("AppendUserAgent", UserAgents.getUserAgent(this));
                        String webViewClassName = SystemWebViewEngine.class.getCanonicalName();
                        webViewEngine = CordovaWebViewImpl.createEngine(this, cordovaPrefs);
                        // Return view to render webview.
                        webView = new CordovaWebViewImpl(webViewEngine);
                        // Fixed view id 100, the same id BugReportWebviewActivity gives its web
                        // view.
                        webView.getView().setId(100);
                        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // Config.init must run before webView.init, because init takes its plugin
                        // entries and preferences from Config.
                        Config.init(this);

                        if (!webView.isInitialized()) {
                            webView.init(
                                    this,
                                    Config.getPluginEntries(),
                                    Config.getPreferences());
                        }
                        webView.loadUrl(url);
                        // The view is attached after loadUrl; the page keeps loading in the
                        // background while progressBar stays visible until onPageLoadFinished
                        // hides it.
                        webviewLayout.addView(webView.getView());
                    }
                }
                // Grid mode sets the button to the close label and turns off showHomeOnBack, so
                // skip and back only finish this screen. It also copies app details into category;
                // missing extras become null for strings, 0 for ints and 0.0 for averageRating.
                if (getIntent().getExtras().getBoolean("fromGrid")) {
                    showHomeOnBack = false;
                    skipButton.setText(getResources().getString(R.string.close));
                    category.setCategoryId(getIntent().getExtras().getString("categoryId"));
                    category.setType(getIntent().getExtras().getString("categoryType"));
                    category.setName(getIntent().getExtras().getString("appName"));
                    category.setImageUrl(getIntent().getExtras().getString("appImageUrl"));
                    category.setPlugin_description(getIntent().getExtras().getString("appDescription"));
                    category.setWhats_new(getIntent().getExtras().getString("whatsNew"));
                    category.setZipVersionCode(getIntent().getExtras().getString("newVersion"));
                    category.setOldZipVersionCode(getIntent().getExtras().getString("currentVersion"));
                    category.setSupportEmail(getIntent().getExtras().getString("supportEmail"));
                    category.setSupportPhone(getIntent().getExtras().getString("supportPhone"));
                    category.setTotalRating(getIntent().getExtras().getInt("totalRating"));
                    category.setAverageRating(getIntent().getExtras().getDouble("averageRating"));
                    category.setMyRating(getIntent().getExtras().getInt("myRating"));
                    category.setMyFavorite(getIntent().getExtras().getInt("myFavorite"));
                    category.setDescription(getIntent().getExtras().getString("description"));
                }
                // getBoolean returns false when the extra is absent, so only an explicit true
                // sends navigateHome to the custom home screen.
                fromSignIn = getIntent().getExtras().getBoolean("fromSignIn");
            }
        }

    }

    public final void navigateHome() {
        Intent intent;
        // Example: with the custom-home setting off and fromSignIn false, HomePackageActivity is
        // started.
        if (StatusBars.getShowCustomHomeScreen(BannerScreen.this) || fromSignIn)
            intent = new Intent(this,
                    CustomHomeScreenActivity.class);
        else
            intent = new Intent(this,
                    HomePackageActivity.class);
        // NEW_TASK with CLEAR_TOP and SINGLE_TOP removes activities above an existing home
        // instance in its task and reuses that instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Utils.startActivitySafely(BannerScreen.this, intent, true);
    }


    @Override
    public void onBackPressed() {
        // On the home path navigateHome starts home and finishes this activity, as skip does.
        if (showHomeOnBack) {
            navigateHome();
        } else
            super.onBackPressed();
    }

    /**
     * Runs on every onResume; any failure while registering is ignored, and the screen then simply
     * does not react to the close broadcast.
     */
    private void registerCloseReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Priority 1 with the single action "finish_all_activities_close_app", the action
            // onReceive checks.
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this,intentFilter, closeReceiver);
        } catch (Exception e) {
        }
    }

    public class BannerCloseReceiver extends BroadcastReceiver {

        public BannerCloseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An intent with no action throws inside the try and is silently ignored.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.initializeTracker();
        registerCloseReceiver();
        // Same preference file name that BugReportWebviewActivity passes to
        // Utils.handlePauseResume.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(BannerScreen.this,pauseResumePrefs);
    }

    @Override
    public void onPause() {
        // The pause handler runs before super.onPause, so it sees the activity still in its
        // resumed state.
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onPageLoadStarted(String pageUrl) {
    }

    //Called when webview finished loading
    @Override
    public void onPageLoadFinished(String pageUrl) {
        // Each loaded page gets its long-press callout turned off and any text selection cleared,
        // and then the spinner is hidden.
        final String jsString = "document.documentElement.style.webkitTouchCallout='none';";
        webView.sendJavascript(jsString);

        final String jsStringSelection = "window.getSelection().removeAllRanges();";
        webView.sendJavascript(jsStringSelection);
        progressBar.setVisibility(View.GONE);
        Utils.logByLevel("e", "Banner Activity", "Load Stopped");
    }

    @Override
    public void onPageLoadError(String failingUrl, int errorCode) {

    }


    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultPlugin = plugin;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public androidx.appcompat.app.AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Called by a plugin to start an Activity for result.
     * The plugin is remembered so the result can be passed back to it.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Stores the plugin so onActivityResult can route the result back. pluginPending becomes
        // false only for a non-null plugin and is never set back to true in this class.
        this.activityResultPlugin = command;
        if (command != null) {
            this.pluginPending = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes permission results on to the plugin that is waiting for them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Goes to the plugin most recently stored by requestPermission(s),
            // startActivityForResult or setActivityResultCallback. A plugin exception is logged,
            // and super still receives the result.
            if (activityResultPlugin != null) {
                Utils.logByLevel("d", "ActionButton", "We have a callback to send this result to");
                activityResultPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
            }

        } catch (Exception e) {
            Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logByLevel("e", "ActionButton", "Request Permission");
        this.activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logByLevel("e", "ActionButton", "Request Permission");
        // Like requestPermissions, this stores the plugin so the result goes back to it.
        this.activityResultPlugin = plugin;
        String[] permissions = {permission};


        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Check for a permission
     */
    @Override
    public boolean hasPermission(String permission) {
        // Runtime permission checks exist only from API 23 (M); below that, permissions are
        // granted at install time, so the method returns true.
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            int result;

            result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            result = ContextCompat.checkSelfPermission(this, permission);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The shared flag is set on every result, even when no plugin is waiting.
        AppConstants.fromActivityResult = true;
        super.onActivityResult(requestCode, resultCode, intent);

        // activityResultPlugin is not cleared after delivery, so later results also go to this
        // plugin until another one replaces it.
        CordovaPlugin callback = activityResultPlugin;
        if (callback != null) {
            try {
                callback.onActivityResult(requestCode, resultCode, intent);
            } catch (Exception e) {
                Utils.logException(e, "onActivityResult", "BannerScreen");
            }

        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        return CordovaPageHandler.forward(this, id, data);
    }


    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * The four status bar hooks have no body here, unlike those in BugReportWebviewActivity.
     */
    public void setStatusBarGradient(GradientDrawable gradient) {

    }

    public void resetStatusBarColor() {

    }

    public void hideStatusBar() {

    }

    public void showStatusBar() {

    }
}
