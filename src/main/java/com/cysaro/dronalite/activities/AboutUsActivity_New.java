/*
 * Shows the app's about-us screen from the application meta data held in AppState, reloading that
 * data from the database when its category and action lists are both empty. Content beginning with
 * "http" is loaded into a WebView whose client sends tel: links to the dialer and recolors body
 * text for the theme; other content is shown as plain text. A local broadcast receiver registered
 * in onResume lets a "finish_all_activities_close_app" broadcast close the screen, and onDestroy
 * unregisters it. Pause and resume hand off to Utils with a shared preferences file and pause or
 * resume WebView timers.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.StatusBars;
import app.db.DBManager;

public class AboutUsActivity_New extends AbstractAppPauseActivity
        implements View.OnClickListener {

    public AppVO appVO;

    public WebView webview;

    public RelativeLayout backSection;

    public ImageView logoImage;
    public TextView categoryName, appName, descriptionTV, buildVersion;
    public Typeface semiBoldFont, mediumFont;

    public FinishReceiver finishReceiver;
    public SharedPreferences prefs;

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every step runs inside one try block, so a failure anywhere, including a missing view or
        // null meta data, stops setup at that point and only shows a short error toast, with the
        // activity left open as far as it got.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.about_us_activity__new);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The receiver is created here but registered only in onResume.
            finishReceiver = new FinishReceiver();
            StatusBars.applyStatusBarStyle(this);
            appVO = AppState.getInstance().getMeta().getApplicationVO();
            // The isTablet resource decides the lock: phones are fixed to portrait, tablets keep
            // the orientation the system chooses.
            if (!getResources().getBoolean(R.bool.isTablet)) { // portrait mode
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            backSection = (RelativeLayout) findViewById(R.id.back_section);
            categoryName = (TextView) findViewById(R.id.category_name);
            logoImage = (ImageView) findViewById(R.id.iv_logo);
            appName = (TextView) findViewById(R.id.app_name);
            buildVersion = (TextView) findViewById(R.id.build_version);
            descriptionTV = (TextView) findViewById(R.id.app_description_text);
            webview = (WebView) findViewById(R.id.webview_about_us);
            ImageView backImage = (ImageView) findViewById(R.id.back);
            Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
            Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
            semiBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
            Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
            Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
            mediumFont = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");


            // Meta data is reloaded from the database only when both the category and action lists
            // are empty, and appVO is then read again from the reloaded data.
            if (AppState.getInstance().getMeta().getCategoryarray().size() == 0 &&
                    AppState.getInstance().getMeta().getActionarray().size() == 0) {
                AppState.getInstance().setMeta(DBManager.getInstance().getMetaData());
                appVO = AppState.getInstance().getMeta().getApplicationVO();
            }


            String aboutUs = appVO.getAboutUs();

            appName.setText(getResources().getString(R.string.app_name));
            // Joins three resources with a space and a " v", giving text of the form "<built on>
            // <product> v<version>".
            buildVersion.setText(getResources().getString(R.string.AboutUs_Built_on) + " " + getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
            categoryName.setText(getResources().getString(R.string.aboutus));

            // An empty or null aboutUs leaves every view at its layout-defined visibility and
            // text.
            if (!TextUtils.isEmpty(aboutUs)) {
                // The prefix test is case-sensitive and also matches https, so a value starting
                // with "https" goes to the WebView, while "Welcome" or an uppercase "HTTP" value
                // is shown as text.
                if (aboutUs.startsWith("http")) {
                    descriptionTV.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                    logoImage.setVisibility(View.VISIBLE);
                    appName.setVisibility(View.VISIBLE);
                    webview.setWebViewClient(new AboutWebViewClient());
                    webview.setBackgroundColor(Color.TRANSPARENT);
                    // JavaScript must stay enabled for the javascript: URLs that onPageFinished
                    // loads to recolor the text.
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webview.getSettings().setUseWideViewPort(false);
                    webview.getSettings().setSupportZoom(false);
                    webview.loadUrl(aboutUs);
                } else {
                    descriptionTV.setVisibility(View.VISIBLE);
                    webview.setVisibility(View.GONE);
                    logoImage.setVisibility(View.VISIBLE);
                    appName.setVisibility(View.VISIBLE);
                    descriptionTV.setText(aboutUs);
                }
            }

            // This runs after the text was set, so for OEM builds only the visibility of the
            // built-on line changes.
            if (appVO.getOem()) {
                buildVersion.setVisibility(View.GONE);
            }

            categoryName.setTypeface(semiBoldFont);
            appName.setTypeface(semiBoldFont);
            descriptionTV.setTypeface(mediumFont);
            buildVersion.setTypeface(mediumFont);

            backSection.setOnClickListener(this);
        } catch (Exception e) {
            Toast.makeText(AboutUsActivity_New.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    public class AboutWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading tel: links itself and opens the dialer
            // with the number instead; every other URL returns false and loads in place.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(
                        Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each page load and sets the document body's text color by script, so the
            // page matches the light or dark theme.
            if (Utils.isDarkModeEnabled(AboutUsActivity_New.this)) {
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#CFCFCF\");");
            } else {
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#747885\");");
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the back section is handled; clicks from any other view fall through and do
        // nothing.
        switch (view.getId()) {

            case R.id.back_section:
                finish();
                break;
        }
    }

    /**
     * The action string must match the one FinishReceiver compares against; any registration error
     * is swallowed, leaving the screen without the close-all broadcast.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, finishReceiver);
        } catch (Exception e) {
        }
    }

    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An intent with no action throws here, and the exception is caught and logged
                // instead of crashing.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    AboutUsActivity_New.this.finish();
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "MyReceiver");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onResume; the null checks here and in onPause and
        // onResume cover an onCreate that failed before the WebView was found.
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
        if (webview != null) {
            webview.destroy();
        }
    }

    @Override
    public void onPause() {
        Utils.handleActivityPause(this);
        super.onPause();
        if (webview != null) {
            // pauseTimers acts on the JavaScript timers of all WebViews in the process, not just
            // this one, and resumeTimers in onResume undoes it.
            webview.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        Utils.initializeTracker();
        registerFinishReceiver();
        // The preferences are fetched each time and passed to Utils.handlePauseResume before
        // super.onResume runs.
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
        super.onResume();
        if (webview != null) {
            webview.resumeTimers();
        }
    }

    /**
     * Adds nothing beyond the base onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

}
