/*
 * Runs the app's start screen: it resets the shared AppState, copies legacy folders, reads the
 * stored device, user and access-token rows, and decides whether data must be synced, fetched or
 * migrated before anything else happens. When canProceed survives onCreate, a task posted on the
 * main looper sends the local "flexible_update" broadcast, and ActionReceiver answers it by
 * querying Google Play for an in-app update. Every update outcome, including failure, ends in
 * proceedToHome. proceedToHome runs the licence and upgrade check and then opens the login screen,
 * the MPin screen or the start intent built by FetchTask. The fields canProceed, userId and
 * deviceId are shared along this path, and any step may clear canProceed or finish the activity to
 * stop the launch.
 */
package com.cysaro.dronalite;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.mondelezphil.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.constants.AppConstants;
import app.db.AppInitializer;
import app.db.DBManager;
import app.dialog.MessageDialog;
import app.notification.AppState;
import app.notification.FileUtils;
import app.notification.NotificationHelper;
import app.notification.FetchTask;
import app.notification.StatusBars;
import app.category.CategoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lifecycle callbacks, the broadcast receiver and the Play update callbacks all read and write the
 * public fields below, and all of them run on the main thread.
 */
public class SplashScreenActivityNew extends Activity {

    public static final String TAG = SplashScreenActivityNew.class.getSimpleName();
    /**
     * The two request codes are passed to startUpdateFlowForResult and matched again in
     * onActivityResult, so each value must stay tied to the manager that started the flow.
     */
    private static final int REQUEST_CODE_RESOLUTION_IMMEDIATE = 123;
    private static final int REQUEST_CODE_RESOLUTION_FLEXIBLE = 124;
    /**
     * Created in onCreate, registered through registerActionReceiver and unregistered in
     * onDestroy.
     */
    public ActionReceiver actionReceiver;
    public String userId;
    public String authKey;
    public String splashLogoName = "";
    /**
     * Starts true. The migration, sharing and licence steps set it to false to stop the launch;
     * onCreate tests it before posting launchTask, and proceedToHome tests it after the licence
     * check.
     */
    public boolean canProceed = true;
    /**
     * Set to false while fetchAppData runs and back to true on "action_hit_migration_api_done";
     * applySplashLogo checks the logo file only while it is true.
     */
    public boolean showSplashImage = true;
    /**
     * Both tasks are removed on back press, in onStop, from the info dialog's OK button and on the
     * close-app broadcast, so a pending launch cannot fire once the screen is leaving.
     */
    public Runnable fallbackTask, launchTask;
    public Handler launchHandler = new Handler();
    public Handler timeoutHandler = new Handler();
    public String deviceId;
    public String lastSyncTime = "";
    public String syncStatus = "";
    public AppUpdateManager immediateUpdateManager;
    public InstallStateUpdatedListener installStateListener;
    public AppUpdateManager flexibleUpdateManager;
    /**
     * sessionMinutes is the stored expires-in value in seconds divided by 60. elapsedMinutes is
     * the time since the token was saved, in milliseconds divided by 1000 and then by 60.
     */
    public Long sessionMinutes, elapsedMinutes;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come back from the Play update flows started by startImmediateUpdate (123) and
        // startFlexibleUpdate (124).
        switch (requestCode) {
            case REQUEST_CODE_RESOLUTION_FLEXIBLE:
                // For code 124, cancelling ends the app with a toast, acceptance goes home, and
                // any other result code queries Play again.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Please update you app to continue!", Toast.LENGTH_LONG).show();
                    finish();
                } else if (resultCode == RESULT_OK) {
                    proceedToHome();
                } else {
                    checkFlexibleUpdate();
                }
                break;
            case REQUEST_CODE_RESOLUTION_IMMEDIATE:
                // For code 123, cancelling and accepting both continue home; only other result
                // codes query Play again.
                if (resultCode == RESULT_CANCELED) proceedToHome();
                else if (resultCode == RESULT_OK) proceedToHome();
                else checkImmediateUpdate();
                break;
            case 1:
                // Request code 1 with result code 1 restarts the update step by sending the
                // broadcast again.
                if (resultCode == 1) sendFlexibleUpdateBroadcast();
        }
    }

    @Override
    public void onBackPressed() {
        // Removing the pending tasks first means the delayed broadcast cannot start an update flow
        // after the user has left.
        timeoutHandler.removeCallbacks(fallbackTask);
        launchHandler.removeCallbacks(launchTask);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The FCM token request is asynchronous and its result is only logged. A failure is
            // logged and ignored, so the launch never waits on it.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<String> task) {
                    try {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        Utils.logByLevel("d", "token", "FCM registration token received");
                    } catch (Exception e) {
                        Utils.logException(e, "registerInBackground", "Utils");
                    }
                }
            });
        } catch (Exception e) {
            Utils.logException(e, "registerInBackground", "Utils");
        }
        try {
            actionReceiver = new ActionReceiver();
            // The AppState singleton is reset here so that loaded, locked, category and
            // registration values from an earlier launch in the same process do not carry over.
            AppState.getInstance().setLoaded(false);
            AppState.getInstance().setLocked(false);
            AppState.getInstance().getCategories().clear();
            AppState.getInstance().setExpanded(true);
            AppState.getInstance().setRegistered(false);
            canProceed = true;
            // Legacy folders are copied into /dhq before any step below reads images or data from
            // that folder.
            moveLegacyFiles(this);
            CategoryManager categoryManager = new CategoryManager(this);
            // When neither database file exists there is no stored user, so only the sync and meta
            // flags are raised; userId stays null and proceedToHome later opens the login screen.
            if (!Utils.getDatabaseFile(this, "DronaEncrypted.db").exists() && !Utils.getDatabaseFile(this, "Drona.db").exists()) {
                AppConstants.syncRequired = true;
                AppConstants.metaRequired = true;
            } else {
                AppInitializer.initialize(this);
                deviceId = AppState.getInstance().getDeviceId(this);
                userId = DBManager.getInstance().getUserIdByDevice(deviceId);
                authKey = DBManager.getInstance().getChannelId(deviceId, this);
                // The session path needs both a user id and a channel id stored for this device.
                if (userId != null && userId.length() > 0 && authKey != null) {
                    syncStatus = DBManager.getInstance().getAccessToken(deviceId);
                    sessionMinutes = DBManager.getInstance().getExpiresIn(deviceId) / 60;
                    // A non-empty access token means a session was saved before; without one, the
                    // app data is fetched when the network is usable, and otherwise an info dialog
                    // is shown.
                    if (syncStatus != null && !syncStatus.equals("")) {
                        lastSyncTime = DBManager.getInstance().getTokenSavedAt(deviceId);
                        // Example: expires-in 3600 s gives sessionMinutes 60; a token saved 50
                        // minutes ago gives elapsedMinutes 50; 60 - 50 = 10 is at most 15, so the
                        // data reload branch is taken.
                        elapsedMinutes = Utils.getElapsedMillis(getApplicationContext(), lastSyncTime, -1) / 1000 / 60;
                        AppState.getInstance().setMeta(DBManager.getInstance().getMetaData());
                        // Stored meta counts as usable when the device row exists and the category
                        // list is non-empty, or when the action list is non-empty; otherwise
                        // FALSE_FLAG is raised.
                        if ((DBManager.getInstance().rowExists(deviceId, "user_id_table", "device_id") && AppState.getInstance().getMeta().getCategoryarray().size() > 0) || (AppState.getInstance().getMeta().getActionarray().size() > 0)) {
                            // With 15 minutes or less left, or with an already expired session
                            // where the difference is negative, data is reloaded with the licence
                            // check skipped. Otherwise the screenshot block flag is applied when
                            // the stored meta asks for it.
                            if (sessionMinutes - elapsedMinutes <= 15) {
                                AppConstants.skipLicenseCheck = true;
                                categoryManager.loadData(getApplicationContext(), true, null);
                            } else {
                                if (AppState.getInstance().getMeta().getApplicationVO().getScreenshotDisabled())
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            }
                        } else {
                            CategoryManager.FALSE_FLAG = true;
                        }
                        // When the launch comes from a notification, pending notifications are
                        // marked clicked before any screen is chosen.
                        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false))
                            DBManager.getInstance().markPendingNotificationsClicked();
                    } else if (Utils.isNetworkUsable(getApplicationContext())) {
                        showSplashImage = false;
                        categoryManager.fetchAppData(this);
                    } else {
                        // With false, the dialog's OK button finishes the activity, because
                        // without a token and without network nothing can be loaded.
                        showInfoDialog(getResources().getString(R.string.migration_no_internet), false);
                    }
                } else {
                    AppConstants.syncRequired = true;
                    AppConstants.metaRequired = true;
                }
            }
            // This may register the receiver, start a user-data fetch and clear canProceed, or
            // finish the activity, so it has to run before the launch block below.
            runPostMigration(categoryManager);
            Utils.setApplicationController(ApplicationController.getInstance());
            // The immediate manager is created only here. startFlexibleUpdateFlow and
            // checkImmediateUpdate depend on it, and it stays null when an earlier step in this
            // try block throws.
            immediateUpdateManager = AppUpdateManagerFactory.create(this);
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "SplashScreenActivity");
        }
        try {
            // isFinishing catches the cases where migration or sharing has already closed the
            // screen.
            if (canProceed && !isFinishing()) {
                AppConstants.pendingRefresh = false;
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                String action = intent.getAction();
                Utils.prepareDirectory("/dhq/Images/ListImages");
                Utils.trimLogFileIfLarge(this);
                // Shared text can hand the launch to the feed share and finish the screen, so
                // canProceed is tested again afterwards.
                handleSharedText(bundle, action);
                if (!canProceed) {
                } else {
                    AppState.getInstance().setStoreUrl(Utils.getStoreUrl(this));
                    AppState.getInstance().setEnabled(true);
                    applySplashLogo();
                    try {
                        launchTask = new Runnable() {
                            @Override
                            public void run() {
                                sendFlexibleUpdateBroadcast(); // Send broadcast to initiate update
                            }
                        };
                        // The 1 ms delay makes the broadcast run from the looper after onCreate
                        // returns, which is after registerActionReceiver below has registered the
                        // receiver that handles it.
                        launchHandler.postDelayed(launchTask, (1));
                        timeoutHandler.postDelayed(fallbackTask, (1));
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "onResume", SplashScreenActivityNew.class.getSimpleName());
        }
        // Registration comes after the delayed post and still within onCreate, so the receiver is
        // in place before launchTask runs.
        registerActionReceiver();
        // Channels can only be created on API 26 and above, so this call does nothing on older
        // devices.
        createNotificationChannels();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration made in onCreate.
        Utils.unregisterLocalReceiver(this, actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extras are read from getIntent(); a notification launch re-sends the update
        // broadcast, which leads through the update check to proceedToHome.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
            sendFlexibleUpdateBroadcast(); // Send broadcast to initiate update
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.initializeTracker();
    }

    @Override
    public void onStop() {
        // Pending tasks are cancelled before the activity stops, and the install listener is
        // removed so Play state callbacks no longer reach this screen.
        timeoutHandler.removeCallbacks(fallbackTask);
        launchHandler.removeCallbacks(launchTask);
        super.onStop();
        unregisterInstallListener();
    }

    // Starts the update flow through the action receiver
    public final void sendFlexibleUpdateBroadcast() {
        // The broadcast is handled by ActionReceiver, which calls startFlexibleUpdateFlow.
        Utils.sendLocalBroadcast("flexible_update", this, null);
    }

    public final void checkLicenseAndUpgrade() {
        // The result is kept in the field so that proceedToHome can stop right after calling
        // persistUserAndCheckLicense.
        canProceed = checkLicenseAndUpgrade(this, canProceed);
    }

    /**
     * The licence and upgrade check of a start, also run by the configuring screen after a sign-in:
     * a stored notice stops the activity with its message. Returns whether the launch may go on.
     */
    public static boolean checkLicenseAndUpgrade(Activity activity, boolean canProceed) {
        String msg = "";
        try {
            // The update check runs before the stored notices are read.
            Utils.checkForUpdates(activity);
            // A stored notification of type "18" gives priority to the account-expired message
            // over a stored upgrade notice.
            if (DBManager.getInstance().getNotifications("18").size() > 0) {
                canProceed = false;
                AppState.getInstance().setLoaded(true);
                msg = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                // An empty support email falls back to the default support id string, which is
                // appended to the expired-account text.
                if (msg.isEmpty() || msg.equals("")) {
                    msg = activity.getResources().getString(R.string.msgbox_description_account_expired) + activity.getResources().getString(R.string.default_support_id);
                } else {
                    msg = activity.getResources().getString(R.string.msgbox_description_account_expired) + msg;
                }
                NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.msgbox_title_account_expired), msg, 1, 0, false, "");
                // Finishing here is why proceedToHome returns on a false canProceed instead of
                // starting another screen.
                activity.finish();
            } else if (DBManager.getInstance().getNotifications("286").size() > 0) {
                canProceed = false;
                NotificationsVO notificationsVO = DBManager.getInstance().getNotifications("286").get(0);
                String str = "";
                try {
                    str = notificationsVO.getDesc();
                    // The description holds five fields joined by the separator string: type,
                    // version, link, message and deadline. With fewer parts, indexing throws, the
                    // catch logs it, and only the fields set before the throw are updated.
                    String[] parms = str.split("%91~");
                    AppState.getInstance().getUpgradeInfo().setUpgrade_type(parms[0]);
                    AppState.getInstance().getUpgradeInfo().setUpgrade_version(parms[1]);
                    AppState.getInstance().getUpgradeInfo().setUpgrade_link(parms[2]);
                    AppState.getInstance().getUpgradeInfo().setUpgrade_message(parms[3]);
                    AppState.getInstance().getUpgradeInfo().setUpgrade_deadline(parms[4]);
                } catch (Exception e) {
                    Utils.logException(e, "hittingGetContentForLicenceChcek", "SplashScreenActivityNew");
                }
                String appVersion = AppState.getInstance().getUpgradeInfo().getUpgrade_version();
                String currentVersion = activity.getResources().getString(R.string.version_name);
                // An empty or "NA" version counts as no upgrade: the notice is deleted and the
                // launch continues.
                if (!appVersion.equals("") && !appVersion.equalsIgnoreCase("NA")) {
                    // When an upgrade is required, the upgrade notification is shown and the
                    // activity finishes with canProceed left false.
                    if (Utils.isUpdateRequired(appVersion, currentVersion) == true) {
                        AppState.getInstance().setLoaded(true);
                        NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.upgrademessage), AppState.getInstance().getUpgradeInfo().getUpgrade_message(), 286, 0, true, "");
                        activity.finish();
                    } else {
                        // The running version is already new enough, so the notice is deleted and
                        // the next start skips this branch.
                        DBManager.getInstance().deleteNotifications("286");
                        canProceed = true;
                    }
                } else {
                    DBManager.getInstance().deleteNotifications("286");
                    canProceed = true;
                }
            }

        } catch (Exception e) {
            // After an exception, canProceed keeps whatever value was assigned before the throw.
            Utils.logException(e, "hittingGetContentForLicenceChcek", SplashScreenActivityNew.class.getSimpleName());
        }
        return canProceed;
    }

    public final void registerActionReceiver() {
        // Each action listed here is routed through ActionReceiver.onReceive, which checks the
        // action names one by one.
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
        filter.addAction("finish_all_activities_close_app");
        filter.addAction("migration_Not_done");
        filter.addAction("action_refreshing_access_token_done");
        filter.addAction("action_download_images");
        filter.addAction("action_knowledge_base_finished");
        filter.addAction("action_offline");
        filter.addAction("action_timedout");
        filter.addAction("action_update_finished");
        filter.addAction("action_app_meta_finished");
        filter.addAction("action_hit_migration_api_done");
        filter.addAction("action_retry_migration");
        filter.addAction("flexible_update"); // Send broadcast to initiate update
        Utils.registerLocalReceiver(this, filter, actionReceiver);
    }

    public final void showInfoDialog(String message, final boolean doAction) {
        final MessageDialog dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
        // The display size is passed so that the dialog can size itself to the screen.
        int scrWidth = getWindowManager().getDefaultDisplay().getWidth();
        int scrHeight = getWindowManager().getDefaultDisplay().getHeight();
        dialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, scrWidth, scrHeight);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoutHandler.removeCallbacks(fallbackTask);
                launchHandler.removeCallbacks(launchTask);
                dialog.dismiss();
                // With doAction false, OK closes the whole start screen; with true it only
                // dismisses the dialog.
                if (!doAction) {
                    finish();
                }
            }
        });
    }

    public void showRetryDialog(String message, String title, String positive, String negative) {
        final MessageDialog dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
        dialog.setup(positive, negative, message, title, false, getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight());
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts a new app-data fetch with a new CategoryManager; Cancel closes the
                // screen.
                new CategoryManager(SplashScreenActivityNew.this).fetchAppData(SplashScreenActivityNew.this);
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

    public final void runPostMigration(CategoryManager categoryManager) {
        // Runs only when the migration flag is set, either stored earlier or turned on just now
        // from the AppState synced state.
        if (consumeMigrationFlag()) {
            registerActionReceiver();
            applySplashLogo();
            AppState.getInstance().setStoreUrl(Utils.getStoreUrl(this));
            CategoryManager.FALSE_FLAG = true;
            // When the stored meta already says migration is done, the flag is cleared and the
            // activity finishes.
            if (DBManager.getInstance().getMetaData().isMigrationDone()) {
                clearMigrationPrefs();
                finish();
            } else if (DBManager.getInstance().getUserIdByDevice(deviceId) != null) {
                categoryManager.fetchUserData(this);
                canProceed = false;
            } else {
                // With no user there is nothing to migrate, so migration is marked done in the
                // saved meta and the flag is cleared.
                AppState.getInstance().getMeta().setMigrationDone(true);
                Utils.saveMetaData(this, AppState.getInstance().getMeta());
                clearMigrationPrefs();
            }
        }
    }

    public final void createNotificationChannels() {
        // The IMPORTANCE_DEFAULT constant exists from API 24; older devices get 0, but
        // createNotificationChannel only creates channels on API 26 and above.
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_DEFAULT : 0;
        createNotificationChannel("111", AppConstants.firstChannelName, importance);
        createNotificationChannel("112", AppConstants.secondChannelName, importance);
        createNotificationChannel("113", AppConstants.thirdChannelName, importance);
    }

    public void createNotificationChannel(String channelId, CharSequence firstChannelName, int importance) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each channel gets red lights and a two-value vibration pattern; the ids "111" to
            // "113" are paired with the three names from AppConstants.
            NotificationChannel mChannel = new NotificationChannel(channelId, firstChannelName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200});
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    public final boolean isMigrateFlagSet() {
        // Reads the same preference file and key that consumeMigrationFlag writes and
        // clearMigrationPrefs resets.
        return getSharedPreferences("migrateInfoPref", MODE_PRIVATE).getBoolean("isMigrate", false);
    }

    public final boolean consumeMigrationFlag() {
        try {
            // The synced state is turned into the stored flag only once, because setSynced(false)
            // follows. commit writes synchronously, so the read on return sees the new value.
            if (AppState.getInstance().isSynced()) {
                SharedPreferences.Editor edit = getSharedPreferences("migrateInfoPref", MODE_PRIVATE).edit();
                edit.clear();
                edit.putBoolean("isMigrate", true);
                edit.commit();
                AppState.getInstance().setSynced(false);
            }
        } catch (Exception e) {
        }
        // The stored flag is returned even when the write above threw, since the exception is
        // swallowed.
        return isMigrateFlagSet();
    }

    public final void clearMigrationPrefs() {
        try {
            SharedPreferences prefs = getSharedPreferences("migrateInfoPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putBoolean("isMigrate", false);
            // apply writes in the background, but the in-memory preferences change at once, so a
            // following isMigrateFlagSet call already reads false.
            editor.apply();
            AppState.getInstance().setSynced(false);
        } catch (Exception e) {
            Utils.logException(e, "setMigrationFinishedInPreferences", SplashScreenActivityNew.class.getSimpleName());
        }
    }

    public final void applySplashLogo() {
        if (AppState.getInstance().getMeta().getApplicationVO() != null) {
            if (!AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equals(""))
                if (AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")) ;
        }
        // The file name comes from the splash logo URL with its extension removed and ".png"
        // added; a name of "logo" checks filesDir + "/dhq/Images/logo.png".
        if (showSplashImage) {
            splashLogoName = Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getSplashLogoUrl());
            String path = getFilesDir() + "/dhq/Images/" + splashLogoName + ".png";
            Utils.checkImageFile(new File(path));
        }
    }

    public final void handleSharedText(Bundle bundle, String action) {
        CategoryManager categoryManager = new CategoryManager(this);
        // Only ACTION_SEND launches are handled, and only while the launch has not already been
        // stopped.
        if (Intent.ACTION_SEND.equals(action) && canProceed) {
            if (bundle.containsKey(Intent.EXTRA_TEXT)) {
                String url;
                String Title;
                try {
                    String parsedUrl = bundle.get(Intent.EXTRA_TEXT).toString().trim();
                    // Text that starts with a scheme is used whole as the URL, and the subject,
                    // when present, becomes the title.
                    if (parsedUrl.startsWith("http://") || parsedUrl.startsWith("https://")) {
                        url = parsedUrl;
                        if (bundle.containsKey(Intent.EXTRA_SUBJECT))
                            Title = bundle.get(Intent.EXTRA_SUBJECT).toString();
                        else
                            Title = "";
                    } else {
                        url = "";
                        Title = "";
                        String temp[] = bundle.get(Intent.EXTRA_TEXT).toString().split("http://");
                        try {
                            if (temp.length == 2 && !temp[temp.length - 1].trim().equals("")) {
                                url = "http://" + temp[temp.length - 1];
                                if (!bundle.containsKey(Intent.EXTRA_SUBJECT))
                                    Title = temp[0];
                            } else {
                                temp = bundle.get(Intent.EXTRA_TEXT).toString().split("https://");
                                if (temp.length == 2 && !temp[temp.length - 1].trim().equals("")) {
                                    url = "https://" + temp[temp.length - 1];
                                }
                                if (!bundle.containsKey(Intent.EXTRA_SUBJECT))
                                    Title = temp[0];
                            }
                        } catch (IndexOutOfBoundsException exception) {
                            Utils.logException(exception, "sharingSplashScreen", TAG);
                        }
                    }
                    AppState.getInstance().getShareToFeed().setUrl(url);
                    AppState.getInstance().getShareToFeed().setTitle(Title);
                    // A signed-in user gets the share posted to the feed and the screen closes;
                    // without a user, the launch goes on to the login screen.
                    if (userId != null && userId.length() > 0) {
                        canProceed = false;
                        categoryManager.shareToFeed(SplashScreenActivityNew.this, AppState.getInstance().getShareToFeed());
                        finish();
                    } else {
                        canProceed = true;
                    }
                } catch (Exception e) {
                    // Any failure while reading the extras stops the launch and closes the screen.
                    canProceed = false;
                    Utils.logException(e, "sharingSplashScreen", "SplashScreenActivity");
                    finish();
                }
            }
        }
    }

    public final void proceedToHome() {
        // The licence check runs only for a stored user, before any home screen is chosen.
        if (userId != null && userId.length() > 0) {
            persistUserAndCheckLicense();
            // an expired licence or a required upgrade has finished this screen: no home
            if (!canProceed) return;
            FirebaseCrashlytics.getInstance().setUserId(userId);
            FirebaseCrashlytics.getInstance().setCustomKey("UID", userId);
            FirebaseCrashlytics.getInstance().setCustomKey("DeviceID", deviceId);
            // Only the "KB" launch screen looks at how the app was opened; other launch screens
            // start with no extras.
            if (AppState.getInstance().getMeta().getApplicationVO().getLaunchScreen().equalsIgnoreCase("KB")) {
                try {
                    // A deep link is decoded into extras on getIntent() first, so the getExtras()
                    // call that follows already contains them.
                    if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().toString())) {
                        handleDeepLink();
                        launchWithBundle(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                        launchWithBundle(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("shortcut_click", false)) {
                        launchWithBundle(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                        launchWithBundle(getIntent().getExtras());
                    } else if (getIntent().getAction() != null && getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
                        // The flag is added before getExtras() is read, because getExtras()
                        // returns a copy taken at the time of the call.
                        getIntent().putExtra("isFromGoogleSearch", true);
                        launchWithBundle(getIntent().getExtras());
                    } else {
                        launchWithBundle(null);
                    }
                } catch (Exception ex) {
                    // When there are no extras, getExtras() returns null and the lookups above
                    // throw; that case ends here as a plain launch.
                    launchWithBundle(null);
                }
                AppState.getInstance().setRefreshing(false);
            } else launchWithBundle(null);
        } else {
            // Without a user, the login screen opens, carrying any micro-app shortcut data so the
            // shortcut can open after sign-in.
            Intent intent = new Intent(this, DronaLoginActivity.class);
            if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }

    public final void persistUserAndCheckLicense() {
        // The user id is stored as the screen name before the licence check reads the stored
        // notices.
        if (userId != null && userId.length() > 0) {
            AppState.getInstance().setScreenName(userId);
            checkLicenseAndUpgrade();
        }
    }

    public final void initFlexibleUpdateManager() {
        // This manager is created only on the "immediate_update" action; checkFlexibleUpdate needs
        // it to be set.
        flexibleUpdateManager = AppUpdateManagerFactory.create(this);
        checkFlexibleUpdate();
    }

    public final void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // The immediate manager starts a flow of type FLEXIBLE with code 123, so the result is
            // handled by the 123 case in onActivityResult. A send failure is only printed and does
            // not lead home.
            immediateUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    this,
                    REQUEST_CODE_RESOLUTION_IMMEDIATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public final void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // The flexible manager starts a flow of type IMMEDIATE with code 124, whose cancel
            // result ends the app. A send failure is only printed and does not lead home.
            flexibleUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    REQUEST_CODE_RESOLUTION_FLEXIBLE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public final void startFlexibleUpdateFlow() {
        // The listener is registered before the update query so that download progress reaches
        // handleInstallState; it is removed in onStop or once the update is installed.
        installStateListener = state -> handleInstallState(state);
        immediateUpdateManager.registerListener(installStateListener);
        checkImmediateUpdate();
    }

    private void handleInstallState(InstallState state) {
        // A finished download waits for the user to tap Install in the snackbar. Installed state
        // drops the listener, pending and downloading states wait, and any other state continues
        // to home.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            unregisterInstallListener();
        } else if (state.installStatus() != InstallStatus.DOWNLOADING && state.installStatus() != InstallStatus.PENDING) {
            proceedToHome();
        }
    }

    public final void showUpdateReadySnackbar() {
        // The snackbar has no timeout and stays until Install is tapped, which completes the
        // downloaded update.
        Snackbar
                .make(
                        findViewById(android.R.id.content),
                        "New app is ready!",
                        Snackbar.LENGTH_INDEFINITE
                )
                .setAction(
                        "Install",
                        view -> {
                            completeUpdate(view);
                        }
                )
                .setActionTextColor(Color.parseColor("#FFFFFF"))
                .show();
    }

    public final void unregisterInstallListener() {
        if (immediateUpdateManager != null) {
            if (installStateListener != null) immediateUpdateManager.unregisterListener(
                    installStateListener
            );
        }
    }

    private void completeUpdate(View view) {
        // Play's completeUpdate installs a downloaded flexible update and restarts the app; with
        // no manager, the tap does nothing.
        if (immediateUpdateManager != null)
            immediateUpdateManager.completeUpdate();
    }

    public final void checkImmediateUpdate() {
        // The query is asynchronous. Success goes to handleImmediateUpdateInfo and failure goes
        // straight home, so an error in the Play service never blocks the launch.
        Task<AppUpdateInfo> appUpdateInfoTask = immediateUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> handleImmediateUpdateInfo(appUpdateInfo));
        appUpdateInfoTask.addOnFailureListener(e -> onImmediateCheckFailed(e));
    }

    public final void checkFlexibleUpdate() {
        // Same pattern as checkImmediateUpdate, but it needs flexibleUpdateManager to have been
        // created first.
        Task<AppUpdateInfo> appUpdateInfoTask = flexibleUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> handleFlexibleUpdateInfo(appUpdateInfo));
        appUpdateInfoTask.addOnFailureListener(e -> onFlexibleCheckFailed(e));
    }

    private void handleImmediateUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // An available update that allows the FLEXIBLE type is started; an update already
        // downloaded earlier shows the install snackbar; anything else, including no update, goes
        // home.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            startImmediateUpdate(appUpdateInfo);
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
        } else {
            proceedToHome();
        }
    }

    private void onImmediateCheckFailed(Exception e) {
        proceedToHome();
    }

    private void handleFlexibleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // An available update that allows the IMMEDIATE type is started, and an update already in
        // progress is resumed with the same call; otherwise the launch goes home.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            startFlexibleUpdate(appUpdateInfo);
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startFlexibleUpdate(appUpdateInfo);
        } else {
            proceedToHome();
        }
    }

    private void onFlexibleCheckFailed(Exception e) {
        proceedToHome();
    }

    public final void handleDeepLink() {
        final String url = getIntent().getData().toString();
        String deepLink = "https://" + this.getResources().getString(R.string.deeplink_host) + "/";
        final String host = url.replace(deepLink, "");
        List<String> arr = new ArrayList<>(Arrays.asList(host.split("/")));
        String action = "";
        String cid = "";
        String subAction = "";
        String payload = "";
        if (arr.size() > 0 && arr.get(0) != null) {
            action = arr.get(0);
        }
        if (arr.size() > 1 && arr.get(1) != null) {
            cid = arr.get(1);
        }
        if (arr.size() > 2 && arr.get(2) != null) {
            subAction = arr.get(2);
        }
        if (arr.size() > 3 && arr.get(3) != null) {
            payload = arr.get(3);
        }
        if (TextUtils.isEmpty(action) || action.equals("opn")) {
            // open normally, no extras needed
        } else if (action.equals("mapp")) {
            // A micro-app link is turned into the same extras a launcher shortcut carries, and the
            // payload is added only when the sub-action is "p".
            if (!TextUtils.isEmpty(cid)) {
                getIntent().putExtra("shortcut_click", true);
                getIntent().putExtra("shortcut_app_id", cid);
                getIntent().setAction("shortcut_open_microapp");
                if (subAction.equals("p")) {
                    getIntent().putExtra("universal_link_payload", payload);
                }
            }
        } else if (action.equals("noti")) {
            getIntent().putExtra("notificationPage", true);
            getIntent().putExtra("hidden_payload", payload);
            getIntent().putExtra("cid", cid);
        } else if (action.equals("res")) {
            // The status-app redirect is used only when cid is exactly "0"; other "res" links add
            // nothing.
            if (!TextUtils.isEmpty(cid) && cid.equals("0")) {
                getIntent().putExtra("redirectTo", "openStatusApp");
                getIntent().putExtra("notificationPage", true);
                getIntent().putExtra("hidden_payload", payload);
            }
        } else if (action.equals("cid")) {
            getIntent().putExtra("openContentFromUniversalLink", true);
            getIntent().putExtra("openContentKeyFromUniversalLink", cid);
        } else {
            //if not above values then open it in webview for new values if any
            getIntent().putExtra("loadUniversalLinkInWebView", true);
            // Unknown actions keep the full URL so the next screen can load it in a web view.
            getIntent().putExtra("universalLink", url);
        }
    }

    public void moveLegacyFiles(Context ctx) {
        try {
            String path = ctx.getFilesDir().getCanonicalPath();
            File fromDirCZ = new File(path + "/CDZing");
            File fromDirDL = new File(path + "/DronaLite");
            // Folders that do not exist report a length of 0, so nothing is copied when neither
            // legacy folder is present.
            long sizeCZ = fromDirCZ.length();
            long sizeDL = fromDirDL.length();
            if ((sizeCZ + sizeDL) > 0) {
                // Both legacy folders are copied into the same /dhq folder, in this order.
                FileUtils.copyDirectory(path + "/CDZing", path + "/dhq");
                FileUtils.copyDirectory(path + "/DronaLite", path + "/dhq");
                Utils.logByLevel("i", "File Migration", "Files Migrated");
            }
        } catch (Exception e) {
            Utils.logException(e, "moveFiles", "SplashScreenActivityNew");
        }
    }

    public final void launchWithBundle(Bundle bundle) {
        // The user id is read again from the database and written to the field. When no user is
        // stored, nothing is started and the splash screen stays open.
        deviceId = AppState.getInstance().getDeviceId(this);
        String dbUserId = DBManager.getInstance().getUserIdByDevice(deviceId);
        userId = dbUserId; // keep in sync
        if (dbUserId != null && dbUserId.length() > 0) {
            // With MPin enabled every launch goes through the MPin screen, which receives the
            // routing extras.
            if (AppState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
                routeToMPin(this, bundle);
            } else {
                boolean hasPref = StatusBars.hasCustomHomeScreenPref(this);
                // The status-app redirect is followed when the custom home pref is on or has never
                // been set. After the start intent, the status view opens, or a toast says the
                // micro app is unavailable.
                if (bundle != null && (StatusBars.getShowCustomHomeScreen(this) || !hasPref) && bundle.getString("redirectTo", "").equals("openStatusApp")) {
                    Intent intent = FetchTask.createStartIntent(this, bundle, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Utils.startActivitySafely(this, intent, false);
                    if (AppState.getInstance().getMeta().getApplicationVO().isShowStatusApp()) {
                        Utils.openStatusViewScreen(this, bundle, true);
                    } else
                        Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = FetchTask.createStartIntent(this, bundle, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Utils.startActivitySafely(this, intent, true);
                }
            }
        }
    }

    public void routeToMPin(Context ctx, Bundle bundle) {
        Intent i = new Intent(ctx, MPinActivityNew.class);
        // The checks run in order and only the first matching flag is copied: notification,
        // shortcut, search, local zip, web-view link, then content link; with none, fromSplash is
        // set.
        if (bundle != null && bundle.getBoolean("notificationPage", false)) {
            Utils.putNotificationExtras(ctx, i, bundle);
        } else if (bundle != null && bundle.getBoolean("shortcut_click", false)) {
            i.putExtra("shortcut_click", true);
            i.putExtra("shortcut_app_id", bundle.getString("shortcut_app_id"));
            i.setAction("shortcut_open_microapp");
        } else if (bundle != null && bundle.getBoolean("isFromGoogleSearch", false)) {
            i.putExtra("isFromGoogleSearch", true);
            i.putExtra("query", bundle.getString("query"));
        } else if (bundle != null && bundle.getBoolean("isFromLocalZipNotificaiton", false)) {
            i.putExtra("title", bundle.getString("title"));
            i.putExtra("url", bundle.getString("url"));
            i.putExtra("catId", bundle.getString("catId"));
            i.putExtra("folderCategoryId", bundle.getString("folderCategoryId"));
            i.putExtra("isLocalView", true);
            i.putExtra("isFromLocalZipNotificaiton", true);
        } else if (bundle != null && bundle.getBoolean("loadUniversalLinkInWebView", false)) {
            i.putExtra("loadUniversalLinkInWebView", true);
            i.putExtra("universalLink", bundle.getString("universalLink"));
        } else if (bundle != null && bundle.getBoolean("openContentFromUniversalLink", false)) {
            i.putExtra("openContentFromUniversalLink", true);
            i.putExtra("openContentKeyFromUniversalLink", bundle.getString("openContentKeyFromUniversalLink"));
        } else {
            // Normal Launch
            i.putExtra("fromSplash", true);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Utils.startActivitySafely(ctx, i, true);
    }

    /**
     * The actions are tested one after another without else, so a single intent can run several
     * blocks; "action_offline" raises both syncRequired and metaRequired.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                timeoutHandler.removeCallbacks(fallbackTask);
                launchHandler.removeCallbacks(launchTask);
                SplashScreenActivityNew.this.finish();
            }
            if (intent.getAction().equals("action_hit_migration_api_done")) {
                showSplashImage = true;
                CategoryManager categoryManager = new CategoryManager(SplashScreenActivityNew.this);
            }
            if (intent.getAction().equals("migration_Not_done"))
                Utils.logOutUser(SplashScreenActivityNew.this, false);
            if (intent.getAction().equals("action_retry_migration")) {
                String msg = SplashScreenActivityNew.this.getResources().getString(R.string.connection_timeout_exception);
                String title = SplashScreenActivityNew.this.getResources().getString(R.string.msgbox_title_Info);
                String positive = SplashScreenActivityNew.this.getResources().getString(R.string.retry), negative = SplashScreenActivityNew.this.getResources().getString(R.string.cancel);
                // The timeout message is shown with Retry and Cancel; Retry runs fetchAppData
                // again.
                showRetryDialog(msg, title, positive, negative);
            }
            intent.getAction().equals("action_refreshing_access_token_done");
            boolean should = false;
            if (intent.getAction().equals("action_update_finished") || intent.getAction().equals("action_download_images") || intent.getAction().equals("action_offline") || intent.getAction().equals("action_timedout") || intent.getAction().equals("action_knowledge_base_finished"))
                AppConstants.syncRequired = true;
            if (intent.getAction().equals("action_app_meta_finished")) should = true;
            if (intent.getAction().equals("action_offline")) should = true;
            if (should) AppConstants.metaRequired = true;
            // This is the broadcast sent by launchTask and onActivityResult; it registers the
            // install listener and queries Play through the immediate manager.
            if (intent.getAction().equals("flexible_update")) {
                startFlexibleUpdateFlow();
            }
            if (intent.getAction().equals("immediate_update")) {
                initFlexibleUpdateManager();
            }
        }
    }
}
