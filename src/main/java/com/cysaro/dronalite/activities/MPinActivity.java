/*
 * Runs a lock screen with three modes, chosen from launch extras: create a 4-digit PIN when none
 * is stored, change the stored PIN, or unlock with the PIN or a fingerprint. onCreate binds the
 * launch intent and layout, then readIntentExtras turns extras into mode flags, loads the stored
 * PIN hash for the device id, restores the saved try count and binds the views. onResume then
 * hides PIN entry and calls chooseAuthMethod, which either starts fingerprint listening or shows
 * the PIN field. The enter field's watcher acts once the field holds 4 characters: in create and
 * change modes it compares both fields and stores a hash, and in unlock mode it calls checkMpin. A
 * correct PIN or finger leads to goToNextScreen, which picks the next activity from the same
 * flags. A local broadcast receiver finishes the screen or stops fingerprint listening.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.PasswordHasher;
import app.notification.FetchTask;
import app.notification.StatusBars;
import app.notification.StringUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.dialog.MessageDialog;

import java.io.File;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

/**
 * Mode flags are set from extras by readIntentExtras and onNewIntent. isMpinSet and isChangingMpin
 * decide which layout sections show, which branch the text watcher takes, and whether fingerprint
 * is tried. fromSplash, fromSignIn, fromNotification and the shortcut and link flags decide only
 * where goToNextScreen sends the user afterwards.
 */
public class MPinActivity extends AbstractAppPauseActivity {
    public RelativeLayout appDetailsSection, createMpinSection, incorrectMpinSection;
    public TextView createMpinMessage;
    public TextView createMpinLabel;
    public TextView createMpinTitle;
    public TextView enterMpinLabel, forgotMpinLink, appNameText, incorrectMpinMessage;
    public EditText createMpinEdit, enterMpinEdit;
    /**
     * Hash of the current PIN, read from DBManager under mpinUserKey. checkMpin validates typed
     * digits against it with PasswordHasher. A blank value means no PIN exists yet, which puts the
     * screen in create mode.
     */
    public String storedMpin;
    public ImageThumbLayout splashImage;
    public ImageThumbLayout appLogoImage;
    public Typeface lightTypeface;
    public Typeface regularTypeface;
    public SharedPreferences preferences;
    /**
     * Set from the allow_chnaging_mpin_key extra. checkMpin sets this extra when it relaunches
     * this activity after a correct PIN in change-passcode mode. While true, a matching pair of
     * entries updates the stored hash instead of inserting one, and chooseAuthMethod skips
     * fingerprint.
     */
    public boolean isChangingMpin = false;
    /**
     * isChangingPasscode means the current PIN must be verified first, after which checkMpin opens
     * a fresh instance in change mode. isMpinSet is derived from storedMpin, not from extras.
     */
    public boolean isChangingPasscode, fromNotification, isShortcutClick,
            fromSplash, fromSignIn, isMpinSet;
    /**
     * Device id from AppState, used as the row key for reading, inserting and updating the PIN
     * hash.
     */
    public String mpinUserKey;
    public boolean isUniversalLinkWebView;

    /**
     * Created in onCreate, registered on every onResume through registerBroadcastReceiver, and
     * unregistered in onDestroy.
     */
    public SessionEventReceiver sessionReceiver;
    public String folderCategoryId = "";

    /**
     * Wrong-entry budget shared by PIN and fingerprint attempts. checkMpin shows this count and
     * then decrements it, so with 9 the messages read 9, 8, ... 1, and the tenth wrong PIN opens
     * the max-tries reset dialog. A wrong PIN saves the count in the pause/resume preferences,
     * where the next screen reads it, and a right PIN or finger clears it.
     */
    public int remainingTries = 9;
    public AlertDialog fingerprintDialog = null;
    /**
     * Points at the activity itself. It is used as the Context for dialogs, intents and the
     * custom-home preference lookups.
     */
    public Context appContext = this;
    /**
     * Created anew in each initFingerprintAuth call and handed to FingerprintManager.authenticate.
     * Cancelling it stops sensor listening. onPause, the back key, the fingerprint dialog's Cancel
     * button and the lock-account broadcast all cancel it.
     */
    public CancellationSignal cancellationSignal;
    public MaterialDialog permissionDialog;
    public boolean permissionRequestShown;
    public GifImageView progressView;
    public String notificationUrl;
    public String notificationTitle;
    public String notificationCategoryId;
    /**
     * Taken from getIntent in onCreate. onNewIntent replaces it only when the new intent carries
     * extras, so an empty relaunch keeps the earlier extras.
     */
    public Intent launchIntent;
    /**
     * Limits the pause/resume preference handling to the first onResume after onCreate. Later
     * resumes, such as returning from a dialog or the keyboard, skip it.
     */
    public boolean isResumeHandled = false;

    /**
     * Gates the confirm field during create and change modes. Example: after 3 digits the confirm
     * field still cannot take focus; the 4th digit makes it focusable and moves focus there;
     * deleting one digit makes it unfocusable again.
     */
    public TextWatcher createMpinWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The length must be exactly 4, so any other length, 5 included, leaves the confirm
            // field unfocusable.
            if (createMpinEdit.getText().toString().length() == 4) {
                enterMpinEdit.setFocusableInTouchMode(true);
                enterMpinEdit.requestFocus();
            } else {
                enterMpinEdit.setFocusable(false);
            }
        }
    };

    /**
     * All work happens in onTextChanged and only once the enter field holds 4 characters. Shorter
     * input, including the empty text set after a wrong PIN, does nothing.
     */
    public TextWatcher enterMpinWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (enterMpinEdit.getText().toString().length() == 4) {
                    // Create mode: the confirm entry must equal the create entry. On a mismatch
                    // only the confirm field is cleared, so the user retypes just the second
                    // entry.
                    if (!isMpinSet) {
                        if (!createMpinEdit.getText().toString().equals(enterMpinEdit.getText().toString())) {
                            enterMpinEdit.setText("");
                            showMessageForEditText(enterMpinEdit, getResources().getString(R.string.mpin_cannot_b_different));
                        } else {
                            // The database is checked again by device id here, not through the
                            // cached storedMpin. Only when no PIN row exists yet is the background
                            // flag in the pause/resume preferences cleared before the first PIN is
                            // stored.
                            if (StringUtils.isBlank(DBManager.getInstance().getMpinFromDB(AppState.getInstance().getDeviceId(MPinActivity.this))))
                            {
                                SharedPreferences pref=MPinActivity.this.getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
                                Utils.setAppInBackground(MPinActivity.this, pref, false);
                            }
                            // Only the PasswordHasher result reaches the database. checkMpin later
                            // compares typed digits against this hash with validatePassword.
                            String pwdToStore = PasswordHasher.createHash(enterMpinEdit.getText().toString());
                            DBManager.getInstance().insertMpin(mpinUserKey, pwdToStore);
                            createMpinEdit.setCursorVisible(false);
                            goToNextScreen();

                        }
                    } else if (isChangingMpin) {
                        String password = enterMpinEdit.getText().toString();
                        if (!createMpinEdit.getText().toString().equals(enterMpinEdit.getText().toString())) {
                            enterMpinEdit.setText("");
                            showMessageForEditText(enterMpinEdit, getResources().getString(R.string.mpin_cannot_b_different));
                        } else {
                            String pwdToStore = PasswordHasher.createHash(password);
                            DBManager.getInstance().updateMpin(mpinUserKey, pwdToStore);
                            NotificationHelper.handleNotification(MPinActivity.this,
                                    getResources().getString(R.string.msgbox_title_Info),
                                    getResources().getString(R.string.mpin_screen_change_success), 11, 0,
                                    false, "");
                            finish();
                        }
                    } else {
                        // Unlock mode: every 4-character entry is checked at once, with no submit
                        // key needed. A wrong PIN clears the field inside checkMpin, which fires
                        // this watcher again with length 0 and no effect.
                        checkMpin();
                    }
                }
            } catch (Exception ex) {
                logError(ex, "onTextChanged");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Order matters here. launchIntent must be set and the layout inflated before
     * readIntentExtras, because that method reads the extras and calls findViewById. splashImage
     * is used only after readIntentExtras has bound it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isTabletAtCatlog = getResources().getBoolean(R.bool.isTablet);

        if (!isTabletAtCatlog) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // MPinActivityNew is started right away, before this activity's own layout is set. This
        // activity still goes on to build its own screen.
        Intent intent = new Intent(this, MPinActivityNew.class);
        startActivity(intent);
        launchIntent = getIntent();
        Utils.logByLevel("i", "GridActivity", "onCreate: Mpin has come");
        Utils.isMpinScreenShown = true;
        isResumeHandled = false;
        setContentView(R.layout.mpin_layout);
        Utils.checkOfflineLimitExpired(this);
        // Only created here. Registration happens in onResume.
        sessionReceiver = new SessionEventReceiver();
        AppInitializer.initialize(MPinActivity.this);

        AppState.getInstance().getMeta().getApplicationVO();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Show the status bar
        View decorView = getWindow().getDecorView();

        // Each setSystemUiVisibility call replaces the flags set by the one before, so after these
        // three calls only SYSTEM_UI_FLAG_LAYOUT_STABLE is in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        progressView = (GifImageView) findViewById(R.id.progressbar);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.permission_required);
        builder.content(R.string.phone_state_permission_content);
        builder.cancelable(false);
        builder.positiveText(R.string.ok);
        // Pressing OK sends the close-app broadcast, which this activity's own receiver also
        // handles by finishing, and records that the request was shown.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                permissionDialog.dismiss();
                Utils.sendLocalBroadcast("finish_all_activities_close_app", appContext, null);
                permissionRequestShown = true;
            }
        });

        readIntentExtras();
        // Only ORIENTATION_UNDEFINED selects the landscape gradient. Both portrait and landscape
        // get splash_gradient. The same choice is made again on every onResume.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        } else {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        }

    }

    /**
     * Every resume resets the screen to a neutral state: PIN entry hidden, keyboard hidden,
     * progress hidden. chooseAuthMethod then decides whether fingerprint or the PIN field comes
     * up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isResumeHandled) {
            isResumeHandled = true;
            preferences = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
            // In change mode the background-resume path is used with true. Every other mode goes
            // through the general pause/resume handler.
            if (isChangingMpin) {
                Utils.handleBackgroundResume(this, preferences, true);
            } else {
                Utils.handlePauseResume(this, preferences);
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        } else {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        }
        // PIN entry is hidden here so that chooseAuthMethod alone decides whether it shows.
        // Otherwise the field would flash up before the fingerprint dialog.
        enterMpinEdit.setVisibility(View.GONE);
        enterMpinLabel.setVisibility(View.GONE);
        enterMpinEdit.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.logByLevel("i", "MPinActivity", "KEYBOARD HIDDEN 3");
        progressView.setVisibility(View.GONE);
        registerBroadcastReceiver();

        Utils.initializeTracker();
        chooseAuthMethod();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * On the plain unlock screen, back broadcasts close-app, which finishes this activity through
     * its receiver, and stops fingerprint listening. In change-passcode mode it only clears that
     * flag. Utils.allowBackPress then chooses between normal back handling and finishAffinity.
     */
    @Override
    public void onBackPressed() {
        if (!isChangingPasscode && !isChangingMpin) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
            cancelSignal(cancellationSignal);
        } else if (isChangingPasscode) {
            isChangingPasscode = false;
        }
        if (Utils.allowBackPress) {
            super.onBackPressed();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
        }
        super.onBackPressed();
    }

    /**
     * Unregisters the receiver registered in onResume.
     */
    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(MPinActivity.this, sessionReceiver);
        super.onDestroy();
    }

    /**
     * Re-reads mode flags for a reused instance. Only fromSignIn and fromSplash are reset first,
     * so other flags keep values from earlier intents. As in readIntentExtras, only the first true
     * key applies: extras with both fromSignIn and notificationPage true set only fromSignIn.
     * Stored PIN and views are not reloaded here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            launchIntent = intent;
        }
        // When the new intent had no extras, this re-reads the previous launchIntent, so
        // fromSignIn and fromSplash are rebuilt from the earlier extras.
        if (launchIntent.getExtras() != null) {
            fromSignIn = false;
            fromSplash = false;
            if (launchIntent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = launchIntent.getExtras().getBoolean("fromSignIn", false);
            } else if (launchIntent.getExtras().getBoolean("change_passcode_key", false)) {
                isChangingPasscode = launchIntent.getExtras().getBoolean("change_passcode_key", false);
            } else if (launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                isChangingMpin = launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (launchIntent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = launchIntent.getExtras().getBoolean("fromSplash", false);
            } else if (launchIntent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = launchIntent.getExtras().getBoolean("notificationPage", false);
                launchIntent.getExtras().getString("message");
                launchIntent.getExtras().getString("cid");
            } else if (launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                // mpinPending is static on Utils, so this flag outlives this activity instance and
                // is what goToNextScreen tests for the local-zip web view route.
                Utils.mpinPending = launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                notificationTitle = launchIntent.getExtras().getString("title");
                notificationUrl = launchIntent.getExtras().getString("url");
                notificationCategoryId = launchIntent.getExtras().getString("catId");
                folderCategoryId = launchIntent.getExtras().getString("folderCategoryId");
            } else if (launchIntent.getExtras().getBoolean("shortcut_click", false)) {
                isShortcutClick = true;
            } else if (launchIntent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                isUniversalLinkWebView = true;
            }
        }
    }

    /**
     * Fingerprint listening is cancelled when the screen leaves the foreground, so the sensor is
     * not held while another activity is shown. The keyboard is hidden through the enter field's
     * window token.
     */
    @Override
    public void onPause() {
        Utils.handleActivityPause(MPinActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(enterMpinEdit.getWindowToken(), 0);
        }
        enterMpinEdit.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.logByLevel("i", "MPinActivity", "KEYBOARD HIDDEN 4");
        super.onPause();

    }

    /**
     * The filter lists three actions. SessionEventReceiver acts on close-app and lock-account and
     * has no branch for the knowledge-base action, so that one is received and ignored. Exceptions
     * during registration are logged and the screen carries on without the receiver.
     */
    private void registerBroadcastReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_hit_knowledgebase_task_finished");
            intentFilter.addAction("action_lock_account");
            Utils.registerLocalReceiver(MPinActivity.this, intentFilter, sessionReceiver);
        } catch (Exception ex) {
            logError(ex, "registerLocalBroadCastManager");
        }
    }

    /**
     * Called after a correct PIN, a recognised finger, or a newly created PIN. When accountLocked
     * is set it returns without navigating. Otherwise it routes as follows: splash or sign-in goes
     * to FetchTask; a notification goes to a home or status screen; a local-zip notification goes
     * to a web view; a shortcut or universal link goes to FetchTask with the original extras;
     * anything else finishes and broadcasts that authentication is done.
     */
    public final void goToNextScreen() {
        if (accountLocked) {
            Utils.logByLevel("e", "MPinActivity->goToNextScreen", "Account Lock received, ignoring switch activity");
            return;
        }
        Utils.logByLevel("e", "MPinActivity->goToNextScreen", "switch activity");
        // Marks the app as not in background in the pause/resume preferences before leaving,
        // whichever route follows.
        SharedPreferences pref=MPinActivity.this.getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.setAppInBackground(MPinActivity.this, pref, false);
        if (!fromSplash && !fromSignIn) {
            // fromNotification has priority over mpinPending and the shortcut and link flags
            // because this if-chain tests it first.
            if (fromNotification) {
                AppState.getInstance().setReady(true);
                boolean hasCustomHomePref = StatusBars.hasCustomHomeScreenPref(appContext);
                // A missing custom-home preference counts as showing the custom home screen.
                // launchIntent carries extras here, since fromNotification is only set from them, so
                // getString needs no null check.
                if ((StatusBars.getShowCustomHomeScreen(appContext) || !hasCustomHomePref) &&
                        launchIntent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    // The status-app redirect first starts FetchTask with only isfromMpin, then
                    // opens the status view with the notification extras if the app metadata
                    // allows a status app; otherwise it shows a toast.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isfromMpin", true);
                    Utils.startActivitySafely(this, FetchTask.createStartIntent(this, bundle, fromSignIn), false);
                    if (AppState.getInstance().getMeta().getApplicationVO().isShowStatusApp()) {
                        Utils.openStatusViewScreen(this, launchIntent.getExtras(), true);
                    } else {
                        Toast.makeText(this,
                                R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent;
                    // Same home-screen test as above: a shown or missing custom-home preference
                    // picks CustomHomeScreenActivity, and a stored false picks
                    // HomePackageActivity.
                    if (StatusBars.getShowCustomHomeScreen(appContext) || !hasCustomHomePref) {
                        Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", this, null);
                        intent = new Intent(appContext, CustomHomeScreenActivity.class);
                    } else {
                        intent = new Intent(appContext, HomePackageActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utils.putNotificationExtras(appContext, intent, launchIntent.getExtras());
                    // Reaching this else means either the home-screen condition or the
                    // openStatusApp redirect failed. The first case makes the first term true and
                    // the second makes the second term true, so this argument is always true here.
                    Utils.startActivitySafely(this, intent, (!StatusBars.getShowCustomHomeScreen(appContext) && hasCustomHomePref) || !launchIntent.getExtras().getString("redirectTo", "").equals("openStatusApp"));
                }

            } else if (Utils.mpinPending) {
                // Rebuilds the web view request from the title, url and ids saved out of the
                // local-zip notification extras, and marks it as a local view.
                Intent webViewIntent = new Intent(this, ActionButtonWebview.class);
                webViewIntent.putExtra("title", notificationTitle);
                webViewIntent.putExtra("url", notificationUrl);
                webViewIntent.putExtra("catId", notificationCategoryId);
                webViewIntent.putExtra("folderCategoryId", folderCategoryId);
                webViewIntent.putExtra("isLocalView", true);
                webViewIntent.putExtra("isFromLocalZipNotificaiton", true);
                webViewIntent.putExtra("actionbuttonscreentype", 2);
                Utils.startActivitySafely(this, webViewIntent, true);
            } else if (isShortcutClick || isUniversalLinkWebView || (launchIntent.getExtras() != null && launchIntent.getExtras().getBoolean("openContentFromUniversalLink", false))) {
                Utils.startActivitySafely(this, FetchTask.createStartIntent(this, launchIntent.getExtras(),fromSignIn), true);
            } else {
                // Plain unlock with no pending target: this screen simply closes and the done
                // broadcast is sent.
                finish();
                Utils.sendLocalBroadcast("action_mpin_authentication_done", this, null);
            }
        } else {
            // From splash or sign-in, launch extras are dropped and FetchTask gets a fresh bundle
            // holding only isfromMpin.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromMpin", true);
            Utils.startActivitySafely(this, FetchTask.createStartIntent(this, bundle, fromSignIn), true);
        }
    }

    /**
     * Precondition: setContentView has run, since this method binds every view it later styles.
     * The same extra keys as onNewIntent are checked in the same order, and only the first one
     * that is true is applied.
     */
    public final void readIntentExtras()        // Read Extras coming from calling activity
    {
        if (launchIntent.getExtras() != null) {
            if (launchIntent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = launchIntent.getExtras().getBoolean("fromSignIn", false);
            } else if (launchIntent.getExtras().getBoolean("change_passcode_key", false)) {

                isChangingPasscode = launchIntent.getExtras().getBoolean("change_passcode_key", false);
            } else if (launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                isChangingMpin = launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (launchIntent.getExtras().getBoolean("fromSplash", false)) {

                fromSplash = launchIntent.getExtras().getBoolean("fromSplash", false);
            } else if (launchIntent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = launchIntent.getExtras().getBoolean("notificationPage", false);
                String msg = launchIntent.getExtras().getString("message");
                String campaignId = launchIntent.getExtras().getString("cid");
            } else if (launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                Utils.mpinPending = launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                notificationTitle = launchIntent.getExtras().getString("title");
                notificationUrl = launchIntent.getExtras().getString("url");
                notificationCategoryId = launchIntent.getExtras().getString("catId");
                folderCategoryId = launchIntent.getExtras().getString("folderCategoryId");
            } else if (launchIntent.getExtras().getBoolean("shortcut_click", false)) {
                isShortcutClick = true;
            } else if (launchIntent.getExtras() != null && launchIntent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                isUniversalLinkWebView = true;
            }
        }

        //For Showing the MPin
        mpinUserKey = AppState.getInstance().getDeviceId(MPinActivity.this);

        // A blank hash puts the screen in create mode. This value is also what checkMpin compares
        // typed digits against.
        storedMpin = DBManager.getInstance().getMpinFromDB(mpinUserKey);

        isMpinSet = !StringUtils.isBlank(storedMpin);
        // Restores the count saved after the last wrong PIN, falling back to the field's default
        // when none is saved. Example: three wrong PINs leave 6 saved, so a relaunch shows 6 on
        // the next mistake.
        remainingTries = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE).getInt("mpin_remaining_tries", remainingTries);
        createMpinMessage = (TextView) findViewById(R.id.create_mpin_message);
        createMpinLabel = (TextView) findViewById(R.id.create_mpin_textview);
        createMpinTitle = (TextView) findViewById(R.id.create_mpin_title);

        enterMpinLabel = (TextView) findViewById(R.id.enter_mpin_textview);
        appNameText = (TextView) findViewById(R.id.appNameText);
        incorrectMpinMessage = (TextView) findViewById(R.id.incorrect_mpin_message);
        forgotMpinLink = (TextView) findViewById(R.id.forgot_mpin_section);

        createMpinEdit = (EditText) findViewById(R.id.create_mpin_edittext);
        enterMpinEdit = (EditText) findViewById(R.id.enter_mpin_edittext);

        splashImage = (ImageThumbLayout) findViewById(R.id.splashtop);
        appLogoImage = (ImageThumbLayout) findViewById(R.id.appLogo);
        appDetailsSection = (RelativeLayout) findViewById(R.id.appDetailsSection);
        createMpinSection = (RelativeLayout) findViewById(R.id.create_mpin_section);
        incorrectMpinSection = (RelativeLayout) findViewById(R.id.incorrect_mpin_section);

        // The keyboard is raised for the create field whenever the fingerprint path cannot apply:
        // no PIN stored, an API level below M, or the fingerprint permission not granted.
        if (!isMpinSet || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showKeyboardDelayed(createMpinEdit);
            Utils.logByLevel("i", "MPinActivity", "KEYBOARD POPPED UP 6");
        }

        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");

        splashImage.setAdjustViewBounds(true);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        appLogoImage.setAdjustViewBounds(true);
        appLogoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // Unlock mode hides the create section and shows the app details and the forgot link.
        // Change-passcode mode also takes this branch, because only isChangingMpin is excluded.
        if (isMpinSet && !isChangingMpin) {
            createMpinMessage.setVisibility(View.GONE);
            createMpinTitle.setVisibility(View.GONE);
            createMpinSection.setVisibility(View.GONE);

            appDetailsSection.setVisibility(View.VISIBLE);
            forgotMpinLink.setVisibility(View.VISIBLE);

            // Top bar text is shown only when it is non-empty and not NA in any letter case, after
            // Utils.decodeUnicodeEscapes.
            if (AppState.getInstance().getMeta().getApplicationVO() != null &&
                    !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("")
                    && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")) {
                // this is for topbar text
                appNameText.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getMeta().getApplicationVO().getTopBarText()));
            }
//            applogo URL and Splashappicon URL
            String path = getFilesDir() + "/dhq" + "/Images/";
            File folder = new File(path);
            // The logo file name comes from the splash icon URL with its extension replaced by
            // .png, inside files/dhq/Images.
            File applogo = new File(folder, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl()) + ".png");
            // The icon is downloaded only when the network is usable and the URL is non-null.
            // Display below reads whatever file is on disk.
            if (Utils.isNetworkUsable(this) && AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl() != null) {
                Utils.downloadImage(AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl(), this, applogo, appLogoImage);
            }
            // Falls back to Utils.getBitmapFromDirectory on the images folder when the named logo
            // cannot be decoded. Failures there are only printed.
            if (Utils.decodeFileBitmap(applogo) != null) {
                appLogoImage.setImageBitmap(Utils.decodeFileBitmap(applogo));
            } else {
                try {
                    appLogoImage.setImageBitmap(Utils.getBitmapFromDirectory(folder));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Create and change modes: the second field becomes the re-enter prompt and cannot
            // take focus until createMpinWatcher sees 4 characters in the first field.
            enterMpinLabel.setText(getResources().getString(R.string.reenter_mpin));
            enterMpinEdit.setFocusable(false);
            enterMpinEdit.setText("");
        }

        createMpinMessage.setTypeface(lightTypeface);
        createMpinTitle.setTypeface(regularTypeface);
        createMpinLabel.setTypeface(lightTypeface);
        enterMpinLabel.setTypeface(lightTypeface);
        appNameText.setTypeface(lightTypeface);
        incorrectMpinMessage.setTypeface(lightTypeface);
        forgotMpinLink.setTypeface(lightTypeface);
        createMpinEdit.setTypeface(lightTypeface);
        enterMpinEdit.setTypeface(lightTypeface);

        // Must run after the views above are bound, since it attaches watchers and click listeners
        // to them.
        attachListeners();
    }

    /**
     * Does nothing on null. Otherwise it stops listening on the given signal and closes any
     * fingerprint dialog.
     */
    public final void cancelSignal(CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cancellationSignal.cancel();
            }
            cancelFingerprintDialog();
        }
    }


    /**
     * Counts characters after trimming. Example: "12 " has trimmed length 2 and fails, while
     * "12345" passes because only a minimum is enforced.
     */
    public boolean isValidLength(EditText editText) {
        return (editText.getText().toString().trim().length() >= 4);
    }

    /**
     * Handles the keyboard action key on the enter field. In unlock and change modes it repeats
     * the watcher's logic. In create mode, and in change-passcode mode, it only validates and
     * shows messages. Storing a new PIN happens only in the watcher. It returns false on every
     * path, so default editor handling still runs.
     */
    public void setEditorActionListener() {
        enterMpinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // With a stored PIN but isChangingPasscode set, control falls to the
                    // create-mode checks in the else branch instead of checkMpin.
                    if (isMpinSet && !isChangingPasscode) {
                        if (isChangingMpin) {
                            String password = enterMpinEdit.getText().toString();
                            if (!createMpinEdit.getText().toString().equals(enterMpinEdit.getText().toString())) {
                                enterMpinEdit.setText("");
                                showMessageForEditText(enterMpinEdit, getResources().getString(R.string.mpin_cannot_b_different));
                            } else {
                                String passwordToStore = PasswordHasher.createHash(password);
                                DBManager.getInstance().updateMpin(mpinUserKey,passwordToStore );

                                NotificationHelper.handleNotification(MPinActivity.this,
                                        getResources().getString(R.string.msgbox_title_Info),
                                        getResources().getString(R.string.mpin_screen_change_success), 11, 0,
                                        false, "");
                                finish();
                            }
                        } else {
                            checkMpin();
                        }
                    } else {
                        // Checks run in order: the first field must be non-blank with at least 4
                        // characters, then the confirm field must be non-blank, then long enough.
                        // Only the first failure is reported.
                        if (StringUtils.isBlank(createMpinEdit.getText().toString()) || !isValidLength(createMpinEdit)) {
                            showMessageForEditText(createMpinEdit, getResources().getString(R.string.mpin_correct_length));
                            return false;
                        }
                        if (StringUtils.isBlank(enterMpinEdit.getText().toString())) {
                            showMessageForEditText(enterMpinEdit, getResources().getString(R.string.confirm_mpin));
                            return false;
                        } else if (!isValidLength(enterMpinEdit)) {
                            showMessageForEditText(enterMpinEdit, getResources().getString(R.string.mpin_correct_length));
                            return false;
                        }

                    }
                } catch (Exception e) {
                    Utils.logException(e, "setClickListener", "MPinActivity");
                }
                return false;
            }
        });
    }

    /**
     * Called again after fingerprint errors, Cancel and back. Removing each watcher before adding
     * it keeps one instance per field; without the removal, one keystroke would run checkMpin once
     * per attached copy.
     */
    public final void attachListeners() {
        createMpinEdit.removeTextChangedListener(createMpinWatcher);
        createMpinEdit.addTextChangedListener(createMpinWatcher);

        enterMpinEdit.removeTextChangedListener(enterMpinWatcher);
        enterMpinEdit.addTextChangedListener(enterMpinWatcher);
        setEditorActionListener();

        forgotMpinLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the reset confirmation. Answering yes there logs the user out.
                showMessageDialog(getResources().getString(R.string.forgot_mpin_message), true);
            }
        });
    }

    /**
     * With needToReset true the dialog offers Yes and No, and only Yes logs out. With false there
     * is a single OK button that also logs out. The max-tries path therefore always ends in
     * logout.
     */
    public final void showMessageDialog(String message, final boolean needToReset) {
        final MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
        final int width = getWindowManager().getDefaultDisplay().getWidth();
        final int height = getWindowManager().getDefaultDisplay().getHeight();
        if (needToReset) {
            messageDialog.setup(getResources().getString(R.string.yes), getResources().getString(R.string.no), message,
                    getResources().getString(R.string.systemmessage), false, width, height);
            messageDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivity.this, false);
                }
            });
            messageDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
            messageDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        } else {
            messageDialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, height);
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivity.this, false);
                }
            });
        }
    }

    /**
     * Fingerprint is tried only on API M or newer and outside the two change modes. Those modes
     * always use typed entry with the keyboard raised.
     */
    public final void chooseAuthMethod() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isChangingPasscode && !isChangingMpin) {
            initFingerprintAuth();
        } else {
            enterMpinEdit.setVisibility(View.VISIBLE);
            enterMpinLabel.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            enterMpinEdit.requestFocus();
            showKeyboardDelayed(enterMpinEdit);
        }
    }

    // Shows the soft keyboard for the given view after a short delay
    public final void showKeyboardDelayed(final View view) {
        // The Handler is bound to the calling thread's looper, so this must be called on a looper
        // thread such as the main thread. The keyboard request runs 500 ms later with
        // SHOW_IMPLICIT.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    Utils.logByLevel("i", "MPinActivity", "KEYBOARD POPPED UP 7");
                }
            }
        }, 500);
    }


    /**
     * Recomputes isMpinSet from storedMpin. With no PIN stored it falls back to create mode.
     * Without permission, hardware, an enrolled finger, or Utils.biometricEnabled, it shows the
     * PIN field. Otherwise it builds the fingerprint dialog and starts sensor listening. All
     * failures inside are logged, and the PIN field may then stay hidden.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void initFingerprintAuth() {
        isMpinSet = !StringUtils.isBlank(storedMpin);
        if (isMpinSet) {
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.M) {
                // Checks whether fingerprint permission is granted
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    enterMpinEdit.setVisibility(View.VISIBLE);
                    enterMpinLabel.setVisibility(View.VISIBLE);
                    showKeyboardDelayed(createMpinEdit);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    Utils.logByLevel("i", "MPinActivity", "KEYBOARD POPPED UP 1");
                } else {
                    try {
                        FingerprintManager fingerprintManager =
                                (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                        // A fresh signal is needed each time, because a CancellationSignal stays
                        // cancelled once cancel has been called and cannot restart listening.
                        cancellationSignal = new CancellationSignal();
                        final AlertDialog.Builder fingerprintBuilder = new AlertDialog.Builder(appContext);
                        FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                super.onAuthenticationError(errMsgId, errString);
                                // Only error code 7 is acted on; every other error is ignored.
                                // This path spends one try without saving it; the saved count
                                // changes only when checkMpin handles a wrong PIN.
                                if (errMsgId == 7) {
                                    cancelFingerprintDialog();
                                    remainingTries -= 1;
                                    attachListeners();
                                    // checkMpin runs here on whatever is in the enter field;
                                    // an empty field is not checked and uses up no try.
                                    checkMpin();
                                }
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                cancelFingerprintDialog();
                                fingerprintBuilder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                fingerprintBuilder.setView(R.layout.fingerprintfaildialog);
                                fingerprintBuilder.setCancelable(true);

                                fingerprintDialog = fingerprintBuilder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                                fingerprintDialog.show();
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                Utils.logByLevel("i", "MPinActivity", "KEYBOARD HIDDEN 1");
                                remainingTries -= 1;
                            }

                            @Override
                            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                super.onAuthenticationHelp(helpMsgId, helpString);
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                Utils.logByLevel("i", "MPinActivity", "KEYBOARD POPPED UP 3");
                                progressView.setVisibility(View.VISIBLE);
                                cancelFingerprintDialog();
                                fingerprintBuilder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                fingerprintBuilder.setView(R.layout.fingerprintsuccessdialog);
                                fingerprintBuilder.setCancelable(true);

                                fingerprintDialog = fingerprintBuilder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                                fingerprintDialog.show();
                                getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE).edit().remove("mpin_remaining_tries").apply();
                                goToNextScreen();
                                progressView.setVisibility(View.GONE);
                                cancelFingerprintDialog();
                            }

                        };

                        // Requires the service, sensor hardware and at least one enrolled finger.
                        // Otherwise typed entry is shown.
                        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()
                                && fingerprintManager.hasEnrolledFingerprints()) {
                            // With the global biometric switch off, the screen falls back to typed
                            // entry even when a fingerprint could be read.
                            if (Utils.biometricEnabled) {
                                enterMpinEdit.setVisibility(View.GONE);
                                enterMpinLabel.setVisibility(View.GONE);
                                try {
                                    InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(enterMpinEdit.getWindowToken(), 0);
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    Utils.logByLevel("i", "MPinActivity", "KEYBOARD HIDDEN 2");
                                } catch (Exception ex) {
                                    Utils.logException(ex, "initFingerPrintAuth", this.getClass().getSimpleName());
                                }
                                // Cancel returns to typed entry. It also cancels the signal, so
                                // the sensor stops listening while the user types.
                                fingerprintBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                enterMpinEdit.setVisibility(View.VISIBLE);
                                                enterMpinLabel.setVisibility(View.VISIBLE);
                                                cancelFingerprintDialog();
                                                // After Cancel, checkMpin runs on the empty enter
                                                // field, which is not counted as an attempt.
                                                checkMpin();
                                                attachListeners();
                                                cancelSignal(cancellationSignal);
                                                enterMpinEdit.requestFocus();
                                                showKeyboardDelayed(enterMpinEdit);

                                            }
                                        });


                                // Back on the dialog switches to typed entry and cancels the
                                // signal, which also closes the dialog through cancelSignal. The
                                // listener returns true for every key, so the dialog never handles
                                // a key itself.
                                fingerprintBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                            enterMpinEdit.setVisibility(View.VISIBLE);
                                            enterMpinLabel.setVisibility(View.VISIBLE);
                                            attachListeners();
                                            cancelSignal(cancellationSignal);
                                            enterMpinEdit.requestFocus();
                                            showKeyboardDelayed(enterMpinEdit);
                                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                            Utils.logByLevel("i", "MPinActivity", "KEYBOARD POPPED UP 8");
                                        }
                                        return true;
                                    }
                                });
                                // Closes any earlier fingerprint dialog before building a new one,
                                // so only one is ever referenced by fingerprintDialog.
                                cancelFingerprintDialog();
                                fingerprintBuilder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                fingerprintBuilder.setView(R.layout.fingerprintdialog);
                                fingerprintBuilder.setCancelable(true);

                                fingerprintDialog = fingerprintBuilder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                                // The dialog is shown only when the app metadata enables
                                // biometrics, but sensor listening below starts either way.
                                if (AppState.getInstance().getMeta().getApplicationVO().isBiometriceEnabled()) {
                                    fingerprintDialog.show();
                                }
                                if (fingerprintManager != null) {
                                    // No CryptoObject is used, and a null handler delivers the
                                    // callbacks on the main looper.
                                    fingerprintManager.authenticate(null,
                                            cancellationSignal, 1, authenticationCallback, null);
                                }

                            } else {
                                enterMpinEdit.setVisibility(View.VISIBLE);
                                enterMpinLabel.setVisibility(View.VISIBLE);
                                showKeyboardDelayed(enterMpinEdit);
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                Utils.logByLevel("i", "MPinActivity", "KEYBOARD POPPED UP 4");
                            }
                        } else {

                            enterMpinEdit.setVisibility(View.VISIBLE);
                            enterMpinLabel.setVisibility(View.VISIBLE);
                            showKeyboardDelayed(enterMpinEdit);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            Utils.logByLevel("i", "MPinActivity", "KEYBOARD POPPED UP 4");
                        }
                    } catch (Exception ex) {
                        Utils.logException(ex, "initFingerPrintAuth", MPinActivity.class.getSimpleName());
                    }
                }

            }
        } else {
            // No PIN stored: both fields are shown for creation, and focus starts on the first
            // field.
            enterMpinEdit.setVisibility(View.VISIBLE);
            enterMpinLabel.setVisibility(View.VISIBLE);
            showKeyboardDelayed(createMpinEdit);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Utils.logByLevel("i", "MPinActivity", "KEYBOARD POPPED UP 5");
            createMpinEdit.requestFocus();

        }
    }

    /**
     * Validates the enter field against storedMpin. An empty field is ignored. A match clears the
     * saved count and either relaunches this activity in change mode or moves on. A mismatch shows
     * the current count, clears the field, decrements, and saves the new count. At 0 it shows the
     * max-tries dialog, whose OK logs out.
     */
    public final void checkMpin() {
        try {
            String typedMpin = enterMpinEdit.getText().toString();
            if (typedMpin != null && !typedMpin.isEmpty()) {
                if (PasswordHasher.validatePassword(typedMpin, storedMpin)) {
                    getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE).edit().remove("mpin_remaining_tries").apply();
                    if (isChangingPasscode) {
                        isChangingPasscode = false;
                        // A new instance is started with allow_chnaging_mpin_key, so its
                        // readIntentExtras sets isChangingMpin, and this instance finishes.
                        Intent intent = new Intent(this, MPinActivity.class);
                        // A shortcut launch keeps its action and app id in the relaunch, and
                        // shortcut_click is set so the new instance can route to FetchTask after
                        // the change.
                        if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                            intent.setAction("shortcut_open_microapp");
                            intent.putExtra("shortcut_app_id", launchIntent.getStringExtra("shortcut_app_id"));
                            intent.putExtra("shortcut_click", true);

                        }

                        intent.putExtra("allow_chnaging_mpin_key", true);
                        startActivity(intent);
                        finish();
                    } else {
                        goToNextScreen();
                    }
                } else if (remainingTries > 0) {
                    String incorrectMpinMessage =
                            String.format(getResources().getString(R.string.incorrect_mpin_message), remainingTries + "");
                    this.incorrectMpinMessage.setText(incorrectMpinMessage);
                    incorrectMpinSection.setVisibility(View.VISIBLE);
                    // Clearing the field triggers enterMpinWatcher with length 0, which does
                    // nothing, so no second check runs.
                    enterMpinEdit.setText("");
                    remainingTries--;
                    // Saving here lets the count survive leaving the screen: readIntentExtras
                    // restores it on the next launch.
                    getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE).edit().putInt("mpin_remaining_tries", remainingTries).apply();
                } else {

                    enterMpinEdit.setText("");
                    incorrectMpinSection.setVisibility(View.GONE);
                    // The saved count stays at 0, because only a correct PIN or finger removes it.
                    // A relaunch therefore restores 0, and the first wrong PIN goes straight to
                    // this dialog.
                    showMessageDialog(getResources().getString(R.string.mpin_max_tries), false);
                }
            }
        } catch (Exception ex) {
            logError(ex, "checkMpinFromDB");
        }
    }

    /**
     * Builds an info dialog for a validation message through MessageDialog.setup. OK dismisses it
     * and gives focus back to the field it concerns; close only dismisses. Any exception is logged
     * and no message appears.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void showMessageForEditText(final EditText editText, String message) {
        try {
            final MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            final int width = getWindowManager().getDefaultDisplay().getWidth();
            final int height = getWindowManager().getDefaultDisplay().getHeight();
            messageDialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, height);
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.requestFocus();
                    messageDialog.dismiss();
                }
            });
            messageDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            logError(ex, "showMessageForEditText");
        }
    }

    /**
     * Logs under this class's simple name with the given method label.
     */
    public void logError(Exception exception, String methodName) {
        Utils.logException(exception, methodName, MPinActivity.class.getSimpleName());
    }

    /**
     * Nulls the field after cancelling, so repeated calls from several callbacks do nothing.
     */
    public final void cancelFingerprintDialog() {
        if ((fingerprintDialog) != null) {
            fingerprintDialog.cancel();
            fingerprintDialog = null;
        }
    }

    /**
     * Request code 1999 has no break, so it falls into default. Objects.requireNonNull throws if
     * the first permission entry is null, and that exception is not caught here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1999:
                if (permissions.length > 0) {
                    Objects.requireNonNull(permissions[0]);
                }

            default:

                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Inner class, so it finishes or stops fingerprint on this activity instance. An intent with a
     * null action throws inside the try and is only logged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public class SessionEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("action_lock_account")) {
                    cancelSignal(cancellationSignal);
                }
            } catch (Exception ex) {
                logError(ex, "MyReceiver");
            }
        }
    }

}
