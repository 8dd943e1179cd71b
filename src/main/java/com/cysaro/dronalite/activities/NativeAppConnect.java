/*
 * Bridges this app to an external native app. It is opened either by an ACTION_VIEW link whose
 * "scheme" query parameter names the target, or by an internal intent carrying schemeUrl,
 * dronaToNative and a category id. bindViews reads the intent and fills the category screen, and
 * onResume, after a 2 second delay, registers SplashReceiver and calls ensureLoggedIn, which leads
 * to sendDataToNativeApp. That method checks how long the stored access token has left, refreshing
 * it first when needed, and then either launches the target scheme with a nonce and user id or,
 * for link launches, waits for sync flags before matching the scheme against the meta action list.
 * State is shared through static AppConstants flags, which SplashReceiver sets from broadcasts and
 * the polling runnable reads.
 */
package com.cysaro.dronalite.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.constants.AppConstants;
import app.db.DBManager;
import app.dialog.MessageDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import app.notification.AppState;
import app.notification.StatusBars;

import java.io.File;

/**
 * Implements View.OnClickListener only for the about button registered in bindViews, which opens
 * the category's native download URL.
 */
public class NativeAppConnect extends AbstractAppPauseActivity implements View.OnClickListener {

    public TextView authenticatingText, nativeAppNameText, appNameText;
    public LinearLayout authenticatingLayout;
    public RelativeLayout zipTopSection, pleaseWaitLayout, downloadAppSection;
    public SplashReceiver splashReceiver;
    /**
     * Starts as an empty CategoryVO from the constructor and is replaced in bindViews only on the
     * extras path, so applyOrientationLayout and onCreate read the empty one after a link launch.
     */
    public CategoryVO category;
    public TextView categoryNameText, descriptionText, aboutAppButton;
    public ImageView blurBackgroundImage, categoryImage, rotateDeviceImage;
    public LinearLayout rotateDeviceLayout;
    public common.imageloader.ImageLoader thumbnailLoader;
    public SharedPreferences pauseResumePrefs;
    public ImageThumbLayout nativeAppLogo;
    /**
     * schemeUrl starts as an empty string so the normalisation at the end of bindViews can run
     * when neither intent path sets it; "" then becomes "://", which sendDataToNativeApp treats as
     * no scheme. accountKey holds the device id and keys every DBManager lookup here.
     */
    public String schemeUrl = "", accountKey, userId;
    /**
     * dronaToNative is true when the launch came through extras, which makes the flow launch the
     * scheme directly instead of matching it against the action list; matchFound is written by
     * openMatchingCategory.
     */
    public boolean dronaToNative = false, matchFound = true;
    /**
     * Shared by the delayed onResume work and the sync polling runnable, so onDestroy can cancel
     * both with one call.
     */
    public Handler handler = new Handler();
    public CategoryManager accessTokenManager;
    /**
     * Token age and token lifetime in minutes, set in sendDataToNativeApp and compared there
     * against a 15 minute margin.
     */
    public Long savedTokenMinutes, expiresInMinutes;
    /**
     * Held in a field so the polling runnable can re-post itself and onBackPressed can remove it.
     */
    public Runnable timeoutRunnable;

    public NativeAppConnect() {
        super();
        category = new CategoryVO();
    }

    /**
     * Receives the broadcasts listed in registerReceiver and turns them into AppConstants flags or
     * the next step of the launch flow.
     */
    public class SplashReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            Utils.logByLevel("e", "Received Action Splash:", intent.getAction());

            if (intent.getAction().equals("finish_all_activities_close_app")) {
                finish();
            }
            // Sent when the refresh started in sendDataToNativeApp completes; the flag is cleared
            // first so waitForSyncThenOpen stops waiting on it, then the same branch runs as for a
            // token that did not need refreshing.
            if (intent.getAction().equals("action_refreshing_access_token_done")) {
                AppConstants.accessTokenRefreshing = false;
                if (dronaToNative) {
                    try {
                        launchExternalScheme();
                        finish();
                    } catch (ActivityNotFoundException ex) {
                        downloadAppSection.setVisibility(View.VISIBLE);
                    }
                } else if (AppConstants.schemeLaunch) {
                    // Online, the open waits for grid and meta sync to finish; offline, the meta
                    // already held is matched at once.
                    if (Utils.isNetworkUsable(NativeAppConnect.this)) {
                        waitForSyncThenOpen();
                    } else {
                        openMatchingCategory();
                    }
                }

            }
            // Any of these five actions counts as the grid update being over, including offline
            // and timeout, so polling does not keep waiting on the grid when sync cannot run.
            if (intent.getAction().equals("action_update_finished") || intent.getAction().equals("action_download_images")
                    || intent.getAction().equals("action_offline") || intent.getAction().equals("action_timedout") ||
                    intent.getAction().equals("action_knowledge_base_finished")) {
                Utils.logByLevel("e", "Inside Splash Screen", "Grid Update finished");
                AppConstants.gridUpdated = true;
            }
            if (intent.getAction().equals("action_app_meta_finished")) {
                Utils.logByLevel("e", "Inside Splash Screen", "Meta Update finished");
                AppConstants.metaUpdated = true;
            }
            // After PIN authentication the token check and launch run again.
            if (intent.getAction().equals("action_mpin_authentication_done")) {
                sendDataToNativeApp();
            }
        }
    }



    public final void openMatchingCategory(){

        for(int i = 0; i< AppState.getInstance().getMeta().getActionarray().size(); i++){
            String scheme = AppState.getInstance().getMeta().getActionarray().get(i).getDesignation();
            if (!scheme.contains("://")) scheme = scheme + "://";
            if(scheme.equalsIgnoreCase(schemeUrl)){
                matchFound = true;
                // Records the access with the matched entry's category id before leaving.
                Utils.startContentTask(this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", AppState.getInstance().getMeta().getActionarray().get(i).getCategoryId());
                AppConstants.schemeLaunch = false;
                launchExternalScheme();
                finish();
                break;
            } else {
                AppConstants.schemeLaunch = false;
                matchFound = false;
            }
        }

        // matchFound is false here only when no designation matched, so the not_valid_app message
        // is shown and the screen closes.
        if(!matchFound){
            Toast.makeText(this,getResources().getString(com.cysaro.mondelezphil.R.string.not_valid_app), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    public final void logException(Exception e, String method) {
        Utils.logException(e, method, "NativeAppConnect");
    }

    /**
     * Must run after setContentView, since it looks up every view. It also resets the three sync
     * flags, reads the device id and user id, and decides from the launching intent which scheme
     * and category this screen serves.
     */
    public final void bindViews() {

        downloadAppSection = findViewById(R.id.download_app_section);
        pleaseWaitLayout = findViewById(R.id.pleaseWaitLayout);


        categoryNameText = findViewById(R.id.txtCategoryName);
        descriptionText = findViewById(R.id.zipDownloadDesciption);
        blurBackgroundImage = findViewById(R.id.blurCategoryBackgroundImage);
        categoryImage = findViewById(R.id.categoryImage);
        aboutAppButton = findViewById(R.id.aboutThisAppButton);
        appNameText = findViewById(R.id.appNameText);
        nativeAppNameText = findViewById(R.id.nativeAppNameText);
        authenticatingText = findViewById(R.id.authenticatingText);

        ImageThumbLayout thumbnail = findViewById(R.id.appLogo);
        nativeAppLogo = findViewById(R.id.nativeappLogo);
        authenticatingLayout = findViewById(R.id.authenticatingLayout);
        zipTopSection = findViewById(R.id.zipTopSection);

        rotateDeviceImage = findViewById(R.id.rotate_device_image);
        rotateDeviceLayout = findViewById(R.id.rotate_device_layout);
        thumbnailLoader = new common.imageloader.ImageLoader(this);
        Typeface roboto = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface.createFromAsset(this.getAssets(), "Montserrat_Light.ttf");
        appNameText.setTypeface(roboto);
        nativeAppNameText.setTypeface(roboto);
        authenticatingText.setTypeface(roboto);
        aboutAppButton.setOnClickListener(this);

        // Clearing the flags here makes waitForSyncThenOpen wait for broadcasts from this launch
        // rather than values left from an earlier one.
        AppConstants.accessTokenRefreshing = false;
        AppConstants.gridUpdated = false;
        AppConstants.metaUpdated = false;

        categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setAdjustViewBounds(true);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        nativeAppLogo.setAdjustViewBounds(true);
        nativeAppLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The top bar title is replaced only when the meta text is neither empty nor "NA" in any
        // case; otherwise the layout's own text stays.
        if(AppState.getInstance().getMeta().getApplicationVO()!=null && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("")  && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA"))
            appNameText.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getMeta().getApplicationVO().getTopBarText()));

        if (AppState.getInstance().getMeta().getApplicationVO() != null) {
            // The app icon is expected as a PNG under files/dhq/Images, named after the splash
            // icon URL's file name without its extension, and is shown only when that file exists
            // and decodes.
            File imageFile = new File(getFilesDir()+ "/dhq/Images/" + Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl())+".png");
            Bitmap appIconMap = Utils.decodeFileBitmap(imageFile);
            if (imageFile.exists() && appIconMap != null) {
                thumbnail.setImageBitmap(appIconMap);
            }
        }
        accountKey = AppState.getInstance().getDeviceId(NativeAppConnect.this);
        userId = DBManager.getInstance().getUserIdByDevice(accountKey);
        accessTokenManager = new CategoryManager(NativeAppConnect.this);
        splashReceiver = new SplashReceiver();

        // A link launch carries the target in its "scheme" query parameter and sets schemeLaunch;
        // without that parameter the screen shows not_valid_app and finishes.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

            Uri uri = getIntent().getData();

            schemeUrl = uri.getQueryParameter("scheme");

            if(schemeUrl == null){
                Toast.makeText(this,getResources().getString(com.cysaro.mondelezphil.R.string.not_valid_app), Toast.LENGTH_LONG).show();
                finish();
            }else {
                Utils.logByLevel("e", "Scheme:",schemeUrl);
                AppConstants.schemeLaunch = true;
            }
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            schemeUrl = getIntent().getExtras().getString("schemeUrl");
            dronaToNative = getIntent().getExtras().getBoolean("dronaToNative");
            pleaseWaitLayout.setVisibility(View.VISIBLE);

            String categoryId = getIntent().getExtras().getString("catId");
            String folderCategoryID = null;
            // A non-empty folderCategoryId takes precedence over catId when looking up the
            // category in meta.
            if (getIntent().getExtras().getString("folderCategoryId") != null && !getIntent().getExtras().getString("folderCategoryId").equals("")) {
                folderCategoryID = getIntent().getExtras().getString("folderCategoryId");
            }
            if (folderCategoryID != null && folderCategoryID.length() > 0) {
                category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), folderCategoryID);
            } else {
                category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), categoryId);
            }

            categoryNameText.setText(category.getName());

            if (category.getImage_path() != null) {

                File imgFile = new File(category.getImage_path());
                BitmapFactory.decodeResource(getResources(), com.cysaro.mondelezphil.R.drawable.categoryimage);
                // A local image is used both as the foreground, scaled by 1.2 so a 200 by 150
                // bitmap becomes 240 by 180, and as a blurred background; otherwise Glide loads
                // the image URL with the default category drawable as placeholder.
                if (imgFile.exists()) {
                    Bitmap myBitmap = Utils.decodeFileBitmap(imgFile);
                    Bitmap logoScaled = Utils.scaleBitmap(myBitmap, (int) (myBitmap.getWidth() * 1.2), (int) (myBitmap.getHeight() * 1.2));
                    blurBackgroundImage.setImageBitmap(Utils.blurBitmap(getApplicationContext(), myBitmap));
                    categoryImage.setImageBitmap(logoScaled);
                } else {
                    DrawableTypeRequest<String> imageRequest = Glide.with(NativeAppConnect.this).load(category.getImageUrl());
                    imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    imageRequest.placeholder(com.cysaro.mondelezphil.R.drawable.categoryimage);
                    imageRequest.into(categoryImage);
                }
            }
            // For a new version the what's new text is preferred, falling back to the plugin
            // description; the literal string "null" is treated like an empty one, and when both
            // are missing the layout text is left.
            if (category.isNewVersion()) {
                if ((!category.getWhats_new().equals("")) && (!category.getWhats_new().equals("null")) && (!category.getWhats_new().isEmpty())) {
                    descriptionText.setText(category.getWhats_new());
                } else {
                    if (!category.getPlugin_description().equals("") && !category.getPlugin_description().equals("null") && !category.getPlugin_description().isEmpty()) {
                        descriptionText.setText(category.getPlugin_description());
                    }
                }
            } else {
                if (!category.getPlugin_description().equals("") && !category.getPlugin_description().equals("null") && !category.getPlugin_description().isEmpty())
                    descriptionText.setText(category.getPlugin_description());
            }
        }
        // Sizing runs only after category is known, since the rotate prompt depends on its
        // orientation flags.
        applyOrientationLayout();
        if(!schemeUrl.contains("://")) schemeUrl = schemeUrl + "://";
    }

    /**
     * Configuration orientation 1 is portrait and 2 is landscape. For a plugin category whose flag
     * for the current device type and orientation is 0, only a prompt to rotate is shown;
     * otherwise the prompt is hidden and the header and image are sized.
     */
    public final void applyOrientationLayout() {
        if (getResources().getBoolean(com.cysaro.mondelezphil.R.bool.isTablet)) {
            if ((getResources().getConfiguration().orientation == 1) && (category.getIsTabletPortrait() == 0) && (category.getSubType().equalsIgnoreCase("plugin"))) {
                rotateDeviceImage.setImageResource(com.cysaro.mondelezphil.R.drawable.rotate_landscape);
                rotateDeviceLayout.setVisibility(View.VISIBLE);
            } else if ((getResources().getConfiguration().orientation == 2) && (category.getIsTabletLandscape() == 0) && (category.getSubType().equalsIgnoreCase("plugin"))) {
                rotateDeviceImage.setImageResource(com.cysaro.mondelezphil.R.drawable.rotate_potrait);
                rotateDeviceLayout.setVisibility(View.VISIBLE);
            } else {
                rotateDeviceLayout.setVisibility(View.GONE);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Tablets get a header at 60 percent of display height and a 128 dp square image,
                // which is 256 pixels at density 2.0.
                zipTopSection.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);

                categoryImage.getLayoutParams().width = (int) (128 * displayMetrics.density);
                categoryImage.getLayoutParams().height = (int) (128 * displayMetrics.density);
            }
        } else {
            if (getResources().getConfiguration().orientation == 1) {
                if ((category.getIsPhonePortrait() == 0) && (category.getSubType().equalsIgnoreCase("plugin"))) {
                    rotateDeviceImage.setImageResource(com.cysaro.mondelezphil.R.drawable.rotate_landscape);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                } else {
                    rotateDeviceLayout.setVisibility(View.GONE);
                    // Phone portrait sizes from the width: on a 1080 pixel wide display the header
                    // is 972 pixels high and the image 356 pixels square.
                    zipTopSection.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                    categoryImage.getLayoutParams().width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.33);
                    categoryImage.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.33);
                }
            } else if (getResources().getConfiguration().orientation == 2) {
                if ((category.getIsPhoneLandscape() == 0) && (category.getSubType().equalsIgnoreCase("plugin"))) {
                    rotateDeviceImage.setImageResource(com.cysaro.mondelezphil.R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                } else {
                    rotateDeviceLayout.setVisibility(View.GONE);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // Phone landscape uses 60 percent of the height and a 64 dp image, 128 pixels
                    // at density 2.0.
                    zipTopSection.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
                    categoryImage.getLayoutParams().width = (int) (64 * displayMetrics.density);
                    categoryImage.getLayoutParams().height = (int) (64 * displayMetrics.density);
                }
            }
        }
    }

    /**
     * Reads the stored access token and current user id, adds "?" or "&" to schemeUrl depending on
     * whether it already has a query, and opens the resulting URI. It changes the schemeUrl field
     * itself. substring(0, 10) throws if the token has fewer than ten characters, and
     * startActivity throws ActivityNotFoundException when nothing handles the URI, which the
     * callers catch.
     */
    public void launchExternalScheme() {
        String password = DBManager.getInstance().getAccessToken(accountKey);
        userId = DBManager.getInstance().getUserIdByDevice(accountKey);
        Intent passingIntent = new Intent();
        passingIntent.setAction(Intent.ACTION_VIEW);
        passingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        passingIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (schemeUrl.contains("?"))
            schemeUrl = schemeUrl + "&";
        else
            schemeUrl = schemeUrl + "?";
        // The target app receives the first 10 characters of the access token as nonce, plus the user id
        String params = "nonce=" + password.substring(0, 10) + "&uid=" + userId;
        passingIntent.setData(Uri.parse(schemeUrl + params));
        startActivity(passingIntent);
    }

    /**
     * On a link launch a stored user id is required: without one the login screen opens, and the
     * next onResume calls this again. Internal launches go straight on.
     */
    public final void ensureLoggedIn() {
        if (AppConstants.schemeLaunch) {
            userId = DBManager.getInstance().getUserIdByDevice(accountKey);
            if (userId != null && userId.length() > 0)
                sendDataToNativeApp();
            else
                startActivity(new Intent(this, DronaLoginActivity.class));
        } else {
            sendDataToNativeApp();
        }
    }

    /**
     * Lists every action SplashReceiver handles; an action left out here never reaches it.
     */
    public final void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        intentFilter.addAction("action_refreshing_access_token_done");
        intentFilter.addAction("action_download_images");
        intentFilter.addAction("action_knowledge_base_finished");
        intentFilter.addAction("action_offline");
        intentFilter.addAction("action_timedout");
        intentFilter.addAction("action_update_finished");
        intentFilter.addAction("action_app_meta_finished");
        intentFilter.addAction("action_mpin_authentication_done");
        Utils.registerLocalReceiver(NativeAppConnect.this, intentFilter, splashReceiver);
    }

    /**
     * Shows the authenticating layout with the target app's name and logo, taken from the first
     * action entry whose normalised designation equals schemeUrl, then decides from the token's
     * age what to do next. Nothing further happens when no saved-at time is stored. Exceptions are
     * logged and not rethrown, so a failure leaves the authenticating layout showing.
     */
    public final void sendDataToNativeApp() {
        try {
            authenticatingLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < AppState.getInstance().getMeta().getActionarray().size(); i++) {
                String scheme = AppState.getInstance().getMeta().getActionarray().get(i).getDesignation();
                if (!scheme.contains("://")) scheme = scheme + "://";
                if (scheme.equalsIgnoreCase(schemeUrl)) {
                    CategoryVO category = AppState.getInstance().getMeta().getActionarray().get(i);
                    nativeAppNameText.setText(Utils.decodeUnicodeEscapes((category.getName())));
                    thumbnailLoader.loadImage(nativeAppLogo, Utils.getFileNameWithoutExtension(category.getImageUrl()), category.getImageUrl(), 0, 0, 0, 292, true, com.cysaro.mondelezphil.R.drawable.categoryimage, true);
                    break;
                }
            }

            String tokenSavedAt = DBManager.getInstance().getTokenSavedAt(accountKey);
            // expiresIn is divided by 60 and the time since saving goes from milliseconds to
            // minutes. With 3600 and 50 elapsed minutes the remaining 10 is within the 15 minute
            // margin and a refresh starts, while at 30 elapsed minutes the stored token is used as
            // is.
            expiresInMinutes = DBManager.getInstance().getExpiresIn(accountKey) / 60;
            if (tokenSavedAt != null && !tokenSavedAt.equals("")) {
                String tokenSaved = DBManager.getInstance().getTokenSavedAt(accountKey);
                savedTokenMinutes = Utils.getElapsedMillis(getApplicationContext(), tokenSaved, -1L) / 1000 / 60;
                Utils.logByLevel("e", "Token Saved in Database", DBManager.getInstance().getTokenSavedAt(accountKey) + " " + savedTokenMinutes.toString());

                if ((expiresInMinutes - savedTokenMinutes) <= 15) {
                    if (Utils.isNetworkUsable(NativeAppConnect.this)) {
                        Utils.logByLevel("e", "Inside Splash Screen", "Refreshing Access Token");
                        // The flag is set before loadData so any polling waits for the refresh;
                        // SplashReceiver clears it and continues the flow when the done broadcast
                        // arrives.
                        AppConstants.accessTokenRefreshing = true;
                        accessTokenManager.loadData(getApplicationContext(), true, null);
                    } else {
                        showConnectivityDialog(getResources().getString(com.cysaro.mondelezphil.R.string.no_connectivity), getResources().getString(com.cysaro.mondelezphil.R.string.msgbox_title_Info), getResources().getString(com.cysaro.mondelezphil.R.string.retry), getResources().getString(com.cysaro.mondelezphil.R.string.cancel));
                    }
                } else {
                    if (dronaToNative) {
                        try {
                            // The "://" check catches a scheme that was never set, since bindViews
                            // turns an empty value into "://".
                            if (schemeUrl != null && !schemeUrl.equalsIgnoreCase("://") && schemeUrl.length() != 0) {
                                launchExternalScheme();
                                finish();
                            } else {
                                downloadAppSection.setVisibility(View.VISIBLE);
                                Utils.logByLevel("e", "Scheme not found", "NativeAppConnect: sendDataToNativeApp()");
                            }
                        } catch (ActivityNotFoundException ex) {
                            downloadAppSection.setVisibility(View.VISIBLE);
                        }
                    } else if (AppConstants.schemeLaunch) {
                        if (Utils.isNetworkUsable(NativeAppConnect.this)) {
                            waitForSyncThenOpen();
                        } else {
                            openMatchingCategory();
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e, "sendDataToNativeApp");
        }
    }

    /**
     * Builds the retry dialog: the positive button starts another token load and dismisses, and
     * the negative one dismisses and closes the screen.
     */
    public void showConnectivityDialog(String message, String dialogTitle, String positiveButton, String negativeButton) {

        final MessageDialog dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
        dialog.setup(positiveButton, negativeButton, message, dialogTitle, false, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessTokenManager.loadData(getApplicationContext(), true, null);
                dialog.dismiss();

            }
        });
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });



    }

    /**
     * Posts a runnable that checks every 3 seconds, starting 3 seconds from now, whether the token
     * refresh is done and both grid and meta updates are flagged, then calls openMatchingCategory.
     * Meta is marked done at once when the app is registered and the grid when it is not expanded,
     * so those updates are not awaited in those cases. Only then are the fetches started.
     */
    public void waitForSyncThenOpen() {

        // Poll every 3 seconds until the token refresh and both updates have finished
        handler.postDelayed(timeoutRunnable = new Runnable() {

            @Override
            public void run() {
                // Any unmet condition re-posts the same runnable, so polling continues until the
                // receiver sets all flags or the handler is cleared in onBackPressed or onDestroy.
                if (AppConstants.accessTokenRefreshing || !AppConstants.gridUpdated || !AppConstants.metaUpdated) {
                    handler.postDelayed(timeoutRunnable, 3000);
                } else {
                    openMatchingCategory();
                }
            }
        }, 3000);
        if (AppState.getInstance().isRegistered()) {
            AppConstants.metaUpdated = true;
        }
        if ((!AppState.getInstance().isExpanded())) {
            AppConstants.gridUpdated = true;
        }
        accessTokenManager.startNativeFetch(this);
        accessTokenManager.reloadState(this, false);
    }
    @Override
    public void onBackPressed() {
        // Stops the polling so openMatchingCategory cannot fire after the user leaves.
        handler.removeCallbacks(timeoutRunnable);
        super.onBackPressed();
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == com.cysaro.mondelezphil.R.id.aboutThisAppButton) {
            // Opens the category's native download URL with whatever handles ACTION_VIEW for it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(category.getNativeDownloadURL()));
            startActivity(browserIntent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the sizing, since the rotate prompt and header sizes depend on the new
        // orientation.
        applyOrientationLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(com.cysaro.mondelezphil.R.layout.activity_native_app_connect);

            AppState.getInstance().getMeta().getApplicationVO();

            StatusBars.applyStatusBarStyle(this);

            bindViews();

            // Only an internal launch looks up a category, so access and time spent are logged
            // here only when that lookup produced an id; link launches log the access in
            // openMatchingCategory instead.
            if (category!= null && category.getCategoryId()!= null && !TextUtils.isEmpty(category.getCategoryId())) { //Log the category accessed
                Utils.startContentTask(this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", category.getCategoryId());
                Utils.sendTimeSpent(this, 0L, category.getCategoryId(), category, "actionButton");
            }
        } catch (Exception ex) {
            // Any exception during setup or binding is logged and not rethrown.
            logException(ex, "onCreate");
        }
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(NativeAppConnect.this, splashReceiver);
        // Passing null removes every pending callback, including the delayed onResume work and the
        // polling runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setup runs 2 seconds after each resume: the receiver is registered here each time,
        // and the pause-resume handling runs only for a known user.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Utils.initializeTracker();
                    registerReceiver();
                    if (userId != null && userId.length() > 0) {
                        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
                        Utils.handlePauseResume(NativeAppConnect.this, pauseResumePrefs);
                    }
                    ensureLoggedIn();
                } catch (Exception ex) {
                    logException(ex, "onResume");
                }
            }
        };
        handler.postDelayed(r, 2000);
    }
}
