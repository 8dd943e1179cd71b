/*
 * Hosts an Apache Cordova web view that opens a sign-in page named in the launching intent and
 * watches each page load for a callback URL, whose token it passes to the app's social sign-in.
 * onCreate runs init to build the layout, bindings and web view, then startLoginFlow, which either
 * loads the URL or shows the no-connection panel; the retry button runs the flow again. A local
 * broadcast receiver is registered in onResume and unregistered in onPause. As the
 * CordovaInterface, the activity keeps in activityResultPlugin the plugin that last started an
 * activity or asked for permissions, and forwards those results to it.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import androidx.core.app.ActivityCompat;
import app.constants.AppConstants;
import androidx.core.content.ContextCompat;
import app.notification.AppState;
import app.notification.FetchTask;
import app.notification.SoftInputAdjuster;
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

public class ThirdPartyLoginActivity extends AbstractAppPauseActivity implements CordovaInterface, View.OnClickListener, CordovaPageHandler {

    @BindView(R.id.tv_retry)
    public TextView tv_retry;
    @BindView(R.id.tv_error_message)
    public TextView tv_error_message;
    /**
     * Created in init, registered on each onResume through registerBroadcastReceiver and
     * unregistered on each onPause.
     */
    public ActionReceiver receiver;
    public CordovaWebView webView;
    public RelativeLayout progressBar;
    /**
     * Both start empty and are filled from intent extras in startLoginFlow; while callbackUrl is
     * empty or null, onPageLoadStarted never starts a sign-in.
     */
    public String loginUrl = "", callbackUrl = "";
    public TextView titleView;
    public Typeface typeface;
    public RelativeLayout closeSection;
    public MaterialDialog permissionDialog;
    public MaterialDialog.Builder permissionDialogBuilder;

    /**
     * Set to false only in startActivityForResult, and only when a plugin is passed.
     */
    public boolean pluginRequestIdle = true;
    /**
     * True while the no-connection panel is showing; onPageLoadFinished reads it so that a page
     * finishing after a connection error leaves the web view hidden.
     */
    public boolean hasNoConnection = false;
    @BindView(R.id.ll_no_connection)
    public LinearLayout ll_no_connection;
    @BindView(R.id.status_bar_gradient_view)
    public RelativeLayout statusBarGradientView;
    @BindView(R.id.rv_webViewHolder)
    public RelativeLayout webViewHolder;
    @BindView(R.id.topBar)
    public RelativeLayout signInHeaderView;
    @BindView(R.id.top_bar_seperator)
    public View topBarSeperator;
    public SoftInputAdjuster lifecycleHelper;

    /**
     * Static, so the value outlives this activity; it is overwritten only when the intent carries
     * a non-null channel_name, otherwise the previous value stays.
     */
    public static String channelName = "";

    /**
     * Filled in init before the engine is created from it, so the engine sees the appended user
     * agent.
     */
    public CordovaPreferences preferences = new CordovaPreferences();

    /**
     * The pool is created at construction, so getThreadPool returns it even before onCreate; a
     * cached pool adds threads as plugins need them.
     */
    public ThirdPartyLoginActivity() {
        threadPool = Executors.newCachedThreadPool();
    }

    /**
     * setContentView has to come before ButterKnife.bind, because binding looks the views up in
     * that content. init must run before startLoginFlow, which uses webView, progressBar and the
     * bound panels.
     */
    public final void init() {
        setContentView(R.layout.signup_using_third_party);
        ButterKnife.bind(this);
        // getDrawable(int) needs API 21, so on older devices the gradient strip is hidden rather
        // than painted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gradientDrawable = (GradientDrawable) getDrawable(R.drawable.splash_gradient);
            applyStatusGradient(this, statusBarGradientView, gradientDrawable);
        } else {
            statusBarGradientView.setVisibility(View.GONE);
        }
        lifecycleHelper = new SoftInputAdjuster(this);
        progressBar = (RelativeLayout) findViewById(R.id.thirdparty_progress_bar);
        preferences.set("AppendUserAgent", UserAgents.getUserAgent(this));
        String viewEngineClassName = SystemWebViewEngine.class.getCanonicalName();

        CordovaWebViewEngine engine = CordovaWebViewImpl.createEngine(this, preferences);
        webView = new CordovaWebViewImpl(engine);
        // A fixed id is given because the engine's view is built in code and has no layout id.
        webView.getView().setId(100);
        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Config.init must run before its plugin entries and preferences are passed to
        // webView.init, which is called only on an engine that is not yet initialised.
        Config.init(this);
        if (!webView.isInitialized()) {
            webView.init(this, Config.getPluginEntries(), Config.getPreferences());
        }
        webViewHolder.addView(webView.getView());
        titleView = (TextView) findViewById(com.cysaro.mondelezphil.R.id.title);
        closeSection = (RelativeLayout) findViewById(R.id.closeSection);
        receiver = new ActionReceiver();
        closeSection.setOnClickListener(this);
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        titleView.setTypeface(typeface);
        tv_retry.setBackgroundResource(R.drawable.button_pressed);
    }


    /**
     * Static wrapper that the retry button's delayed runnable calls.
     */
    public static void runStartLoginFlow(ThirdPartyLoginActivity thirdPartyLoginActivity) {
        thirdPartyLoginActivity.startLoginFlow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays true unless the intent has logout_user_key; in that case the logout dialog is
        // shown and the storage permission request is skipped. If setup throws first, the value is
        // still true, so the request still happens.
        boolean requestPermission = true;
        super.onCreate(savedInstanceState);
        try {
            // Phones are locked to portrait; tablets keep whatever orientation the manifest
            // allows.
            if(!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The sync manager instance has to exist before onPause and onResume call
            // CookieSyncManager.getInstance.
            CookieSyncManager.createInstance(getApplicationContext());
            init();
            StatusBars.applyStatusBarStyle(this);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(R.string.permission_required)
                    .content(R.string.phone_state_permission_content)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            ThirdPartyLoginActivity.this.finish();
                        }
                    });
            startLoginFlow();
            // Retry hides the panel and the web view and shows the spinner. It then posts the flow
            // to the main looper with a 10 ms delay, so the flow runs after these visibility
            // changes.
            tv_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ll_no_connection.setVisibility(View.GONE);
                    webViewHolder.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ThirdPartyLoginActivity.runStartLoginFlow(ThirdPartyLoginActivity.this);
                        }
                    }, 10);
                }
            });
            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                DronaLoginActivity.showInfoDialog(getResources().getString(R.string.logout), getResources().getString(R.string.logout_message), this);
                requestPermission = false;
            }
        } catch (Exception e) {
            Utils.logExceptionDetails(9083, "Error in ThirdPartyLoginActivity :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
        }
        // Runtime permissions apply from API 23. Request code 1999 is the one
        // onRequestPermissionsResult checks.
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M && requestPermission && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1999);
        }
    }

    /**
     * Without a usable network it shows the no-connection panel. With no extras it switches to
     * Theme_NoDisplay. Otherwise the web view holder is shown, and the page loads only when
     * signupusing equals webview case-insensitively, so WebView also loads; any other value leaves
     * the holder empty.
     */
    public final void startLoginFlow() {
        if (Utils.isNetworkUsable(this)) {
            if (getIntent().hasExtra("channel_name") && getIntent().getExtras().getString("channel_name") != null) {
                channelName = getIntent().getExtras().getString("channel_name");
            }

            if (getIntent().getExtras() != null) {
                showWebViewHolder();
                if (getIntent().getExtras().getString("signupusing").equalsIgnoreCase("webview")) {
                    loginUrl = this.getIntent().getExtras().getString("third_party_login_url");
                    callbackUrl = this.getIntent().getExtras().getString("third_party_callback_url");
                    loadUrlInWebView(loginUrl, callbackUrl);
                }
            } else {
                // nothing to show without extras, so the screen is left empty
                this.setTheme(android.R.style.Theme_NoDisplay);
            }
        } else {
            showNoConnection();
        }
    }

    /**
     * Clears hasNoConnection so that onPageLoadFinished will reveal the web view again.
     */
    public final void showWebViewHolder() {
        hasNoConnection = false;
        ll_no_connection.setVisibility(View.GONE);
        webViewHolder.setVisibility(View.VISIBLE);
    }

    /**
     * History and cache are cleared first, so a retry starts with no earlier page state. If that
     * cleanup fails, it is logged and the load still goes ahead. The holder is hidden until
     * onPageLoadFinished shows it.
     */
    public final void loadUrlInWebView(String loginUrl, String callbackUrl) {
        try {
            try {
                if (webView != null) {
                    webView.clearHistory();
                    webView.clearCache(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webView.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                }
            } catch (Exception ex) {

                Utils.logException(ex, "onStop", "ThirdPartyLoginActivity");
            }

            if (webView != null) {
                webViewHolder.setVisibility(View.GONE);
                // the callback URL is watched for in onPageLoadStarted
                webView.loadUrlIntoView(loginUrl, false);
            }
        } catch (Exception e) {
            Utils.logExceptionDetails(9083, "Error in loginUsingGoogleAccount ThirdPartyLoginActivity :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
        }
    }

    /**
     * Pauses cookie sync, the web view, the soft-input helper and the receiver, in the reverse of
     * what onResume starts.
     */
    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        webView.handlePause(false);
        lifecycleHelper.unregister();
        Utils.unregisterLocalReceiver(this, receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered again in onPause.
        registerBroadcastReceiver();
        CookieSyncManager.getInstance().startSync();
        webView.handleResume(true);
        lifecycleHelper.register();
    }


    /**
     * The web view is emptied and destroyed after super.onDestroy; the soft-input helper is
     * cleared last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.handleDestroy();
        }
        lifecycleHelper.clear();
    }

    /**
     * Passes new intents on to the web view so its plugins see them.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webView != null) {
            webView.onNewIntent(intent);
        }
    }

    /**
     * With closeAppOnBack, a broadcast asks every listening activity to finish; this one is still
     * resumed and registered, so its own receiver gets it too. Otherwise a slide-out animation is
     * set before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (AppConstants.closeAppOnBack) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
        } else {
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        super.onBackPressed();
    }

    /**
     * Only the close section is wired to this listener; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeSection:
                finish();
                break;
        }
    }

    /**
     * Listens for three local actions at priority 1. A registration failure is logged and not
     * rethrown, which leaves the activity without the receiver.
     */
    private void registerBroadcastReceiver() {
        try {
            IntentFilter actionFilter = new IntentFilter();
            actionFilter.setPriority(1);
            actionFilter.addAction("finish_all_activities_close_app");
            actionFilter.addAction("clear_cookies");
            actionFilter.addAction("action_app_meta_finished");
            Utils.registerLocalReceiver(this, actionFilter, receiver);
        } catch (Exception ex) {
            Utils.logException(ex, "registerLocalBroadCastManager", "ThirdPartyLoginActivity");
        }
    }

    /**
     * Sets hasNoConnection, hides the spinner and the web view, and shows the retry panel.
     */
    public final void showNoConnection() {
        hasNoConnection = true;
        progressBar.setVisibility(View.GONE);
        webViewHolder.setVisibility(View.GONE);
        ll_no_connection.setVisibility(View.VISIBLE);
    }

    /**
     * Inner class, so it can finish or start activities from this activity. A null action throws
     * inside the try and is only logged.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    ThirdPartyLoginActivity.this.finish();
                } else if (intent.getAction().equals("action_app_meta_finished")) {
                    // signed in through the callback URL: on to the start screen, as from the password screen
                    Bundle extras = new Bundle();
                    extras.putBoolean("isFromPassword", true);
                    // Starts the next screen with isFromPassword set, as if the user had signed in
                    // from the password screen.
                    Utils.startActivitySafely(ThirdPartyLoginActivity.this, FetchTask.createStartIntent(ThirdPartyLoginActivity.this, extras, true), true);
                } else if (intent.getAction().equals("clear_cookies")) {
                    Utils.logByLevel("e", "ActionWebviewButton", "Clear Cookies methos was called");
                }
            } catch (Exception ex) {
                Utils.logException(ex, "onReceive", "MyReceiver");
            }
        }
    }

    /**
     * Records the caller even when it is null, which clears any earlier callback, before the
     * activity is started.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultPlugin = command;

        if(command != null) {
            this.pluginRequestIdle = false;
        }

        super.startActivityForResult(intent, requestCode);
    }

    public CordovaPlugin activityResultPlugin;

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultPlugin = plugin;
    }

    /**
     * The plugin is kept after forwarding, so later results also go to it until it is replaced.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // forward the result to the plugin that started the activity, if any
        if (activityResultPlugin != null) {
            activityResultPlugin.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * The plugin callback runs first, and its failures are only logged. Only then are this
     * activity's own code-1999 results checked, and super is called last.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (activityResultPlugin != null) {
                Utils.logByLevel("d", "ActionButton", "We have a callback to send this result to");
                activityResultPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            Utils.logException(ex, "onRequestPermissionsResult", "ActionButtonWebview");
        }
        if (requestCode == 1999) {
            for (int i = 0; i < permissions.length; i++) {
                switch (permissions[i]) {
                    case Manifest.permission.CALL_PHONE:
                        // An empty grantResults, as in a cancelled request, counts as denied. The
                        // dialog appears only if permissionDialogBuilder has been set.
                        if (!(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                            if (permissionDialogBuilder != null) {
                                permissionDialog = permissionDialogBuilder.build();
                                permissionDialog.show();
                            }
                        }
                        break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The plugin is stored before the request, so onRequestPermissionsResult can forward the
     * answer to it.
     */
    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logByLevel("e", "ActionButton", "Request Permission");
        activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Checks whether a permission has been granted
     *
     * @param s      Permission to check for
     * @return boolean if the permission is granted true else false
     */
    @Override
    public boolean hasPermission(String s) {
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return ContextCompat.checkSelfPermission(this, s) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Single-permission form of requestPermissions; it also records the plugin for the callback.
     */
    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logByLevel("e", "ThirdPartyLoginActivity", "Request Permission");
        activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * A null drawable is ignored, and so is any call below API 16, where setBackground does not
     * exist.
     */
    public void setStatusBarGradient(GradientDrawable paint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && paint != null) {
            statusBarGradientView.setBackground(paint);
        }
    }

    public void resetStatusBarColor() {

    }

    /**
     * Turns on window fullscreen, hides the action bar and the gradient strip, and sets
     * hasPendingFlag; showStatusBar undoes each of these.
     */
    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View v = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        statusBarGradientView.setVisibility(View.GONE);
        hasPendingFlag = true;
    }

    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarGradientView.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            // LAYOUT_STABLE together with LAYOUT_FULLSCREEN keeps content laid out under the
            // status bar, so the gradient strip sits behind it.
            decorView
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.show();

        hasPendingFlag = false;
    }

    /**
     * Matching uses a prefix, so the callback URL with any path or query after it counts. For
     * example, callbackUrl followed by ?token=abc passes abc to buildLoginJson; without a token
     * parameter, getQueryParameter gives null.
     */
    @Override
    public void onPageLoadStarted(String url) {
        this.setTitle(getResources().getString(R.string.signInText));
        // The identity provider sends the browser to the channel's callback URL with a token: the
        // app's own social sign-in takes it from there.
        if (callbackUrl != null && !callbackUrl.isEmpty() && url != null && url.startsWith(callbackUrl)) {
            progressBar.setVisibility(View.VISIBLE);
            Utils.performSocialLogin(this, "", Utils.buildLoginJson(this, Uri.parse(url).getQueryParameter("token")), null);
        }
    }

    /**
     * Reveals the web view unless a connection error came first, then turns off text selection and
     * the long-press callout in the page. If any step throws, the spinner stays up and a sign-up
     * failure broadcast is sent.
     */
    @Override
    public void onPageLoadFinished(String url) {
        try{
            if(hasNoConnection){
                webViewHolder.setVisibility(View.GONE);
            } else{
                webViewHolder.setVisibility(View.VISIBLE);
            }
            webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
            webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
            webView.sendJavascript( "window.getSelection().removeAllRanges();");
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            Utils.sendLocalBroadcast("action_signup_unsuccessfull", this, null);
        }
    }

    /**
     * Only connect, timeout and host-lookup errors switch to the retry panel; other errors leave
     * the page as it is.
     */
    @Override
    public void onPageLoadError(String url, int error) {
        if(error == WebViewClient.ERROR_CONNECT || error == WebViewClient.ERROR_TIMEOUT || error == WebViewClient.ERROR_HOST_LOOKUP ){
            tv_error_message.setText(getString(R.string.no_internet_connectivity));
            showNoConnection();
        }
    }

    /**
     * Messages from the web view are handed to the CordovaPageHandler forwarding helper with this
     * activity as the handler.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return CordovaPageHandler.forward(this, id, data);
    }

    /**
     * Cordova plugins run background work on this pool.
     */
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public ExecutorService threadPool;

    public Context getContext() {
        return this;
    }

    /**
     * Returns the activity itself, as CordovaInterface expects.
     */
    public androidx.appcompat.app.AppCompatActivity getActivity() {
        return this;
    }
}
