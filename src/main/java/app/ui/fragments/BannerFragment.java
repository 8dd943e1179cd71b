/*
 * Hosts a Cordova web view inside a platform Fragment and loads a page chosen from the fragment
 * arguments. onCreate builds the engine and the CordovaWebViewImpl, initializes it with the plugin
 * entries and preferences from Config, and creates the broadcast receiver. onCreateView then
 * inflates the layout and setupViews picks the URL, loads it and attaches the web view, so
 * setupViews depends on onCreate having run first. The later lifecycle callbacks pass pause,
 * resume, start, stop and destroy on to the web view, with the receiver registered only between
 * onStart and onStop. The static selectedCategory is shared by all instances and is refilled from
 * CatalogueData when the page is opened from the grid.
 */
package app.ui.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.vo.CatalogueData;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.UserAgents;
import app.db.AppInitializer;
import app.category.CategoryManager;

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

public class BannerFragment extends Fragment implements CordovaPageHandler {
    public final ExecutorService threadPool = Executors.newCachedThreadPool();
    public RelativeLayout webviewLayout, progressBar;
    public String url;
    public CordovaWebView webView;
    /**
     * Receives the user-agent suffix in onCreate before the engine is created from these
     * preferences.
     */
    public CordovaPreferences preferences = new CordovaPreferences();
    public BannerReceiver receiver;
    /**
     * Static, so every instance and any caller of getSelectedCategory see the same object;
     * setupViews replaces it with a new CategoryVO each time views are built.
     */
    public static CategoryVO selectedCategory = null;
    public TextView skipButton;
    public Typeface lightTypeface;

    public static CategoryVO getSelectedCategory() {
        return selectedCategory;
    }

    public static void setSelectedCategory(CategoryVO selectedCategory) {
        BannerFragment.selectedCategory = selectedCategory;
    }

    public BannerFragment() {
        // Required empty public constructor
    }

    /**
     * Needs webView from onCreate. A non-grid open sends the url through Utils.prepareUrl. A grid
     * open always loads the bundled catalogue index page. A missing or empty url loads nothing,
     * but the fromGrid block still runs.
     */
    public final void setupViews(View view) {

        skipButton = (TextView) view.findViewById(R.id.skipButton);
        webviewLayout = (RelativeLayout) view.findViewById(R.id.webviewLayout);
        progressBar = (RelativeLayout) view.findViewById(R.id.banner_progress_bar);
        // Reset before the arguments are read, so a non-grid open leaves an empty category and not
        // the one from an earlier instance.
        selectedCategory = new CategoryVO();
        AppInitializer.initialize(getActivity());
        lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_Light.ttf");
        Typeface extraLight = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_ExtraLight.ttf");
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_Light.ttf");
        Typeface semiBold = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_SemiBold.ttf");
        skipButton.setTypeface(lightTypeface);
        // The back action casts the host to HomePackageActivity, so any other host activity makes
        // the click throw ClassCastException.
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomePackageActivity) getActivity()).onBackPressed();
            }
        });

        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.getString("url") != null && !args.getString("url").equals("")) {
                this.url = args.getString("url");
                // getBoolean returns false for an absent key, so a missing fromGrid counts as a
                // non-grid open.
                if (!args.getBoolean("fromGrid")) {
                    this.url = Utils.prepareUrl(this.url, getActivity());
                } else {
                    this.url = "file:///android_asset/appcatalogue/index.html";
                }
                Utils.logByLevel("e", "Banner URL", this.url);
                // Loading and attaching happen only when the SDK level is at least FROYO; below
                // that the page is neither loaded nor shown.
                if (Utils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                    webView.loadUrl(url);
                    // A view that still has a parent must be detached first, because addView
                    // throws when the child already has a parent.
                    if (webView.getView().getParent() != null) {
                        ((ViewGroup) webView.getView().getParent()).removeView(webView.getView());
                    }
                    webviewLayout.addView(webView.getView());
                }
            }
            // Runs even when url was empty. The button is relabelled as close, and each listed
            // field of the CatalogueData singleton is copied into the static selectedCategory.
            if (args.getBoolean("fromGrid")) {
                skipButton.setText(getResources().getString(R.string.close));
                selectedCategory.setCategoryId(CatalogueData.getInstance().getId());
                selectedCategory.setType(CatalogueData.getInstance().getType());
                selectedCategory.setName(CatalogueData.getInstance().getName());
                selectedCategory.setImageUrl(CatalogueData.getInstance().getImageUrl());
                selectedCategory.setPlugin_description(CatalogueData.getInstance().getPluginDescription());
                selectedCategory.setWhats_new(CatalogueData.getInstance().getWhatNew());
                selectedCategory.setZipVersionCode(CatalogueData.getInstance().getZipVersionCode());
                selectedCategory.setOldZipVersionCode(CatalogueData.getInstance().getOldZipVersionCode());
                selectedCategory.setSupportEmail(CatalogueData.getInstance().getSupportEmail());
                selectedCategory.setSupportPhone(CatalogueData.getInstance().getSupportPhone());
                selectedCategory.setTotalRating(CatalogueData.getInstance().getTotalRating());
                selectedCategory.setAverageRating(CatalogueData.getInstance().getAverageRating());
                selectedCategory.setMyRating(CatalogueData.getInstance().getMyRating());
                selectedCategory.setMyFavorite(CatalogueData.getInstance().getMyFavourite());
                selectedCategory.setDescription(CatalogueData.getInstance().getDescription());
            }
            args.getBoolean("fromSignIn");
        }

    }

    /**
     * Inner class so it can reach webView; it exists only once onCreate has reached the line that
     * creates it.
     */
    public class BannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A profile image update fires a Cordova document event, so the page's JavaScript
                // can react. A null action throws on equals and is logged by the catch.
                if (intent.getAction().equals("profileImageUpdate")) {
                    webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');");
                } else if (intent.getAction().equals("finish_all_activities_close_app")) {

                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "BannerScreenFragment");
            }
        }
    }

    /**
     * Registers the receiver for the two actions BannerReceiver checks. Called from onStart, after
     * onCreate has created the receiver. Any exception here is caught and dropped.
     */
    public final void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            filter.addAction("profileImageUpdate");
            Utils.registerLocalReceiver(getActivity(), filter, receiver);
        } catch (Exception e) {
        }

    }

    public ExecutorService getThreadPool() {
        return Executors.newCachedThreadPool();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Utils.isInitialized = false;
            AppState.getInstance().getMeta().getApplicationVO();
            // Phones are locked to portrait; the isTablet resource leaves tablets free to rotate.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Set before createEngine, which is built from these preferences on the next lines.
            preferences.set("AppendUserAgent", UserAgents.getUserAgent(getActivity()));
            String backupWebStorageClass = SystemWebViewEngine.class.getCanonicalName();
            CordovaWebViewEngine engine = CordovaWebViewImpl.createEngine(getActivity(), preferences);
            webView = new CordovaWebViewImpl(engine);
            webView.getView().setId(100);
            // Fills the webviewLayout that setupViews adds it to.
            webView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Config is initialized before init so that its plugin entries and preferences can be
            // passed in.
            Config.init(getActivity());

            if (!webView.isInitialized()) {
                // A Fragment's final getActivity() can't be CordovaInterface's, so a small
                // CordovaInterface passes the calls on to this fragment.
                webView.init(new CordovaInterface() {
                    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) { BannerFragment.this.startActivityForResult(plugin, intent, requestCode); }
                    public void setActivityResultCallback(CordovaPlugin plugin) { BannerFragment.this.setActivityResultCallback(plugin); }
                    public AppCompatActivity getActivity() { return (AppCompatActivity) BannerFragment.this.getActivity(); }
                    public Context getContext() { return BannerFragment.this.getContext(); }
                    public Object onMessage(String id, Object data) { return BannerFragment.this.onMessage(id, data); }
                    public ExecutorService getThreadPool() { return BannerFragment.this.getThreadPool(); }
                    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) { BannerFragment.this.requestPermission(plugin, requestCode, permission); }
                    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) { BannerFragment.this.requestPermissions(plugin, requestCode, permissions); }
                    public boolean hasPermission(String permission) { return BannerFragment.this.hasPermission(permission); }
                }, Config.getPluginEntries(), Config.getPreferences());
            }
            // Created after the web view. If any earlier step throws, this line is skipped and the
            // error is only logged, leaving receiver null.
            receiver = new BannerReceiver();
            new CategoryManager(getActivity());
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "BannerScreen");
        }
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_banner_screenfragment, container, false);
        // The views are wired and the web view attached before the view is handed back to the
        // framework.
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView stays null when onCreate threw before creating it.
        if (webView != null) {
            webView.handleDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reports every permission as not granted. The CordovaInterface from onCreate forwards plugin
     * permission checks here.
     */
    public boolean hasPermission(String permission) {
        return false;
    }

    public void requestPermissions(CordovaPlugin cordovaPlugin, int i, String[] strings) {

    }

    public void requestPermission(CordovaPlugin cordovaPlugin, int i, String s) {

    }

    /**
     * Plugin messages reach this method through the CordovaInterface from onCreate and are handed
     * on to CordovaPageHandler.forward with this fragment.
     */
    public Object onMessage(String s, Object o) {
        return CordovaPageHandler.forward(this, s, o);
    }

    public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int i) {

    }

    public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {

    }

    @Override
    public void onPageLoadStarted(String s) {
        Utils.logByLevel("e", "Banner Activity", "Load Started");
    }

    @Override
    public void onPageLoadFinished(String s) {
        // Runs after each finished load and turns off text selection and the long-press callout.
        // It also clears any selection already made.
        webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
        webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
        webView.sendJavascript("window.getSelection().removeAllRanges();");

        // Hides the loading overlay once the page has finished loading.
        progressBar.setVisibility(View.GONE);
        Utils.logByLevel("e", "Banner Activity", "Load Stopped");
    }

    @Override
    public void onPageLoadError(String s, int i) {

    }

    public void hideStatusBar() {

    }

    public void showStatusBar() {

    }

    public void setStatusBarGradient(GradientDrawable gradientDrawable) {

    }

    public void resetStatusBarColor() {

    }

    @Override
    public void onPause() {
        super.onPause();
        webView.handlePause(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.handleResume(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so broadcasts are handled only while the fragment
        // is started.
        registerReceiver();
        webView.handleStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart.
        Utils.unregisterLocalReceiver(getActivity(), receiver);
        webView.handleStop();
    }
}
