/*
 * Shows a bundled bug report HTML page in a Cordova web view. It also provides the report details
 * and an optional screenshot to callers as a JSON string. startReport packs the report fields into
 * intent extras. getBugReportJson later reads them back, and getImageData turns the file at
 * filePath into a base64 PNG data URL. Lifecycle callbacks forward to the web view's handle
 * methods, and the status bar methods switch between a two-color gradient strip and full screen.
 * Plugins get no runtime permissions from this host: hasPermission always returns false and the
 * request methods do nothing.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import androidx.core.content.ContextCompat;
import app.notification.FileUtils;
import app.notification.StatusBars;
import app.notification.UserAgents;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class BugReportWebviewActivity extends AbstractAppPauseActivity implements CordovaInterface, CordovaPageHandler {
    public CordovaWebViewImpl webView;
    public CordovaPreferences cordovaPrefs = new CordovaPreferences();
    public ExecutorService threadPool = Executors.newCachedThreadPool();
    public CordovaPlugin activityResultPlugin;
    public RelativeLayout webviewLayout;
    public RelativeLayout statusBarView;
    public SharedPreferences prefs;

    /**
     * filePath must be non-null, because length() is called on it; an empty path leaves the
     * "filePath" extra out, so the report later has no imageData.
     */
    public static void startReport(Context context, String bugType, String testTitle, String testDesc, String filePath,
                                   String sourceType, String iconId, String pluginEvn, String pluginVersion) {
        Intent intent = new Intent(context, BugReportWebviewActivity.class);
        intent.putExtra("bug", bugType);
        intent.putExtra("TestTitle", testTitle);
        intent.putExtra("TestDesc", testDesc);
        if (filePath.length() > 0) {
            intent.putExtra("filePath", filePath);
        }
        intent.putExtra("source_type", sourceType);
        intent.putExtra("icon_id", iconId);
        intent.putExtra("plugin_evn", pluginEvn);
        intent.putExtra("plugin_version", pluginVersion);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report_webview);

        statusBarView = findViewById(R.id.status_bar_gradient_view);
        int statusBarColor = Utils.getStatusBarColor(this);
        // A color of 0 skips the configured gradient. On Lollipop and newer, the two-color
        // resource gradient below is still applied, and on older versions the strip is hidden.
        if (statusBarColor != 0) {
            //Apply status_bar gradient
            Utils.applyStatusBarGradientColor(this, statusBarView, statusBarColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{ContextCompat.getColor(this, R.color.home_status_color_1),
                            ContextCompat.getColor(this, R.color.home_status_color_2)});
            gradient.setCornerRadius(0f);
            applyStatusGradient(this, statusBarView, gradient);
            StatusBars.setLightStatusBar(this);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        webviewLayout = findViewById(R.id.webviewLayout);
        // The user agent suffix is set before createEngine reads cordovaPrefs, so the engine is
        // built with it.
        cordovaPrefs.set("AppendUserAgent", UserAgents.getUserAgent(this));
        String webViewClassName = SystemWebViewEngine.class.getCanonicalName();
        CordovaWebViewEngine engine = CordovaWebViewImpl.createEngine(this, cordovaPrefs);
        // Return view to render webview.
        webView = new CordovaWebViewImpl(engine);
        webView.getView().setId(100);
        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Config.init must run before webView.init, which takes its plugin entries and preferences
        // from Config.
        Config.init(this);

        if (!webView.isInitialized()) {
            webView.init(
                    this,
                    Config.getPluginEntries(),
                    Config.getPreferences());
        }
        webView.loadUrl("file:///android_asset/bugscreen/index.html");
        webviewLayout.addView(webView.getView());

    }

    /**
     * Returns null without the extra. With it, the file bytes are base64-encoded behind a fixed
     * image/png prefix, whatever the file actually contains.
     */
    public String getImageData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("filePath")) {
                String filePath = getIntent().getStringExtra("filePath");
                byte[] bytes = FileUtils.readFile(filePath);
                return "data:image/png;base64," + Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        }
        return null;
    }

    public String getBugReportJson() {
        // With no intent the result is "{}". A missing string extra or a null image puts a null
        // value, which org.json treats as removing the key, so for example a report without
        // filePath has no "imageData" key. After a JSONException, the fields filled so far are
        // still returned.
        JSONObject jsonObject = new JSONObject();
        if (getIntent() != null) {
            Intent intent = getIntent();
            try {
                jsonObject.put("type", intent.getStringExtra("bug"));
                jsonObject.put("title", intent.getStringExtra("TestTitle"));
                jsonObject.put("description", intent.getStringExtra("TestDesc"));
                jsonObject.put("imageData", getImageData());
                jsonObject.put("source_type", intent.getStringExtra("source_type"));
                jsonObject.put("icon_id", intent.getStringExtra("icon_id"));
                jsonObject.put("plugin_evn", intent.getStringExtra("plugin_evn"));
                jsonObject.put("plugin_version", intent.getStringExtra("plugin_version"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle step is passed to the web view so Cordova and its plugins follow the
        // activity's start, stop, pause, resume and destroy.
        webView.handleStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.handleStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.handleDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.handleActivityPause(this);
        // Unlike BannerScreen, super.onPause runs before the pause handler here.
        webView.handlePause(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(BugReportWebviewActivity.this,prefs);
        webView.handleResume(true);
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return CordovaPageHandler.forward(this, id, data);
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
    public boolean hasPermission(String permission) {
        // Always false, and the two request methods below are empty, so a plugin asking for a
        // permission gets no grant and no callback from this activity.
        return false;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
    }

    @Override
    public void onPageLoadStarted(String pageUrl) {


    }

    @Override
    public void onPageLoadFinished(String pageUrl) {

    }

    @Override
    public void onPageLoadError(String failingUrl, int errorCode) {

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultPlugin = plugin;
    }

    public void setStatusBarGradient(GradientDrawable gradient) {
        // The call is ignored below API 16, before statusBarView is found, or for a null gradient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (statusBarView != null) {
                if (gradient != null) {
                    statusBarView.setBackground(gradient);
                }
            }
        }
    }

    public void resetStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{ContextCompat.getColor(this, R.color.home_status_color_1),
                            ContextCompat.getColor(this, R.color.home_status_color_2)});
            gradient.setCornerRadius(0f);
            // showStatusBar runs first, so the strip is visible again and full screen is cleared
            // before the default gradient is reapplied.
            showStatusBar();
            applyStatusGradient(this, statusBarView, gradient);
            StatusBars.setLightStatusBar(this);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
    }

    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();

        // Hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        statusBarView.setVisibility(View.GONE);
        // hasPendingFlag is an inherited field that this method sets and showStatusBar clears.
        hasPendingFlag = true;
    }

    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        statusBarView.setVisibility(View.VISIBLE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(realMetrics);
            getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE keeps content laid out beneath the visible
            // status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        hasPendingFlag = false;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Unlike BannerScreen, this does not touch a pending flag, and onActivityResult lets
        // plugin exceptions propagate instead of logging them.
        this.activityResultPlugin = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultPlugin != null) {
            activityResultPlugin.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
