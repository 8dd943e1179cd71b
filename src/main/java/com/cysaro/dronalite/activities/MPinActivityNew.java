/*
 * Guards the app behind a four-digit PIN, offering a fingerprint prompt first where the device
 * supports it, and also runs the flows that create or change that PIN. onCreate keeps the launch
 * intent, and initViews turns its extras into one mode flag and loads the stored hash for the
 * device id. onResume then calls checkAuthMode to choose between the fingerprint dialog and the
 * keypad. Keypad input goes through the two PassCodeView listeners, either into checkMpin, which
 * verifies and counts failures in "pause_resume_info_Pref", or into a create-and-confirm flow that
 * stores a new hash. On success goToNextScreen picks where to go from the same mode flags, and a
 * local receiver can finish the screen or cancel a running scan.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import app.dialog.MessageDialog;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.PasswordHasher;
import app.notification.FetchTask;
import app.notification.StatusBars;
import app.notification.StringUtils;

import in.arjsna.passcodeview.PassCodeView;

import java.io.File;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

public class MPinActivityNew extends AbstractAppPauseActivity {

    /**
     * Created in onCreate, registered again on every onResume and unregistered only in onDestroy.
     */
    public MPinReceiver receiver;
    public boolean fromSignIn ;
    public boolean changingPasscode ;
    /**
     * Set only when the activity is relaunched by checkMpin after the old PIN verified in change
     * mode. It makes the create flow overwrite the stored hash with updateMpin instead of
     * inserting one.
     */
    public boolean allowChangingMpin = false;
    public boolean fromSplash ;
    /**
     * Holds the device id from AppState, not an account id. It is the key under which the PIN hash
     * is read, inserted and updated.
     */
    public String userId;
    /**
     * The stored hash, checked with PasswordHasher.validatePassword. An empty value means no PIN
     * exists yet and the create layout is shown.
     */
    public String savedMpin;
    public boolean fromNotification ;
    public Typeface montserratLightFont;
    public TextView enterMpinText;
    public RelativeLayout passCodeLayout;
    public RelativeLayout appDetailsSection;
    public RelativeLayout incorrectMpinSection;
    public RelativeLayout createPassCodeLayout;
    public PassCodeView createPassCodeView;
    public GifImageView progressBar;
    /**
     * An empty firstPasscode means the create flow is still on its first stage. Four characters
     * here means the keypad is now collecting the confirmation into secondPasscode.
     */
    public String firstPasscode = "";
    public String secondPasscode = "";
    public TextView appNameText;
    /**
     * Defaults to 9 but is replaced in initViews by the persisted "mpin_remaining_tries", so
     * failed attempts carry over across launches.
     */
    public int remainingTries = 9;
    public PassCodeView passCodeView;
    public Typeface montserratRegularFont;
    public Context appContext;
    public TextView forgotMpinText;
    public TextView incorrectMpinText;
    public TextView createMpinMessage;

    public TextView createMpinTitle;
    public boolean isMpinSet;
    /**
     * Limits the pause/resume bookkeeping in onResume to the first resume of each instance.
     * onCreate resets it to false.
     */
    public boolean resumeHandled = false;
    public Animation viewShowReverseAnim;
    /**
     * Holds at most one fingerprint dialog at a time. Every path that shows a new one calls
     * dismissDialog first, so an older dialog is never left on screen.
     */
    public androidx.appcompat.app.AlertDialog activeDialog = null;
    /**
     * Replaced with a new signal on each initFingerprintAuth call. onPause, the receiver, the back
     * key and the dialog's cancel button all cancel it.
     */
    public CancellationSignal cancellationSignal;
    public TextView createMpinTextView;
    public Animation viewShowAnim;
    public Animation viewHideAnim;
    public ImageThumbLayout splashImage;
    public ImageThumbLayout appLogo;
    public ImageView backImage;
    public SharedPreferences pauseResumePrefs;
    public boolean fromShortcut = false;
    public boolean fromUniversalLink = false;
    /**
     * Replaced in onNewIntent only when the new intent carries extras, so an extras-less intent
     * leaves the previous routing data in place.
     */
    public Intent launchIntent;
    public String actionTitle;
    public String actionUrl;
    public String categoryId;
    public String folderCategoryId = "";
    public MaterialDialog permissionDialog;
    public boolean permissionDismissed;

    /**
     * The activity itself serves as the context for toasts, the dialog builder and the StatusBars
     * lookups.
     */
    public MPinActivityNew() {
        appContext = this;

    }

    /**
     * Two-stage create flow on the create keypad. The first four digits are kept, the keypad is
     * cleared for a confirmation, and on a match the PIN is hashed and stored.
     */
    public final void setupCreatePasscodeListener() {
        createPassCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String mPasscode) {
                try {
                    // First stage. For example, typing 1234 stores "1234" in firstPasscode, resets
                    // the keypad, swaps the prompt to the re-enter text and shows the back arrow.
                    if (mPasscode.length() == 4 && firstPasscode.length() < 4) {
                        firstPasscode = mPasscode;
                        createPassCodeView.startAnimation(viewHideAnim);
                        // The view is hidden and shown again in the same pass, so it ends visible
                        // while the hide and show animations are started on it.
                        createPassCodeView.setVisibility(View.GONE);
                        createPassCodeView.setVisibility(View.VISIBLE);
                        createPassCodeView.startAnimation(viewShowAnim);
                        createMpinTextView.setVisibility(View.GONE);
                        enterMpinText.setVisibility(View.VISIBLE);
                        createPassCodeView.reset();
                        backImage.setVisibility(View.VISIBLE);
                        // The back arrow abandons the confirmation. It clears both stages and
                        // restores the first prompt with the reverse animation, so the next four
                        // digits count as a new first entry.
                        backImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createPassCodeView.startAnimation(viewHideAnim);
                                createPassCodeView.setVisibility(View.GONE);
                                createPassCodeView.setVisibility(View.VISIBLE);
                                createPassCodeView.startAnimation(viewShowReverseAnim);
                                secondPasscode = "";
                                backImage.setVisibility(View.GONE);
                                firstPasscode = "";
                                createPassCodeView.reset();
                                createMpinTextView.setVisibility(View.VISIBLE);
                                enterMpinText.setVisibility(View.GONE);
                            }
                        });
                    } else if (secondPasscode.length() == 4 || mPasscode.length() == 4) {

                        secondPasscode = mPasscode;
                        // No PIN existed when the screen opened, so this is a first-time setup.
                        // For example, first "1234" and confirmation "1243" only show the mismatch
                        // toast, and nothing is stored.
                        if (!isMpinSet) {
                            if (!firstPasscode.equals(secondPasscode)) {
                                Toast.makeText(appContext, getResources().getString(R.string.mpin_cannot_b_different), Toast.LENGTH_SHORT).show();
                            } else if (StringUtils.isEmpty(DBManager.getInstance().getMpinFromDB(AppState.getInstance().getDeviceId(MPinActivityNew.this)))) {
                                SharedPreferences pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
                                Utils.setAppInBackground(MPinActivityNew.this, pauseResumePrefs, false);
                                final String encoded = PasswordHasher.createHash(secondPasscode);
                                DBManager.getInstance().insertMpin(userId, encoded);
                                goToNextScreen();
                            } else {
                                final String encoded = PasswordHasher.createHash(secondPasscode);
                                DBManager.getInstance().insertMpin(userId, encoded);
                                goToNextScreen();
                            }
                        } else if (allowChangingMpin) {
                            if (!firstPasscode.equals(secondPasscode)) {
                                Toast.makeText(appContext, getResources().getString(R.string.mpin_cannot_b_different), Toast.LENGTH_SHORT).show();
                            } else {
                                final String encoded = PasswordHasher.createHash(secondPasscode);
                                DBManager.getInstance().updateMpin(userId, encoded);
                                NotificationHelper.handleNotification(MPinActivityNew.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.mpin_screen_change_success), 11, 0, false, "");
                                finish();
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any failure in hashing or the database is only logged, so the keypad stays
                    // as it was.
                    logError(e, "onTextChanged");
                }
            }
        });
    }

    /**
     * The verify keypad checks the entry once four digits are present. This happens only when a
     * PIN exists and the screen is not in change mode, because in change mode the create keypad
     * handles input.
     */
    public final void setupPasscodeListener() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String mPasscode) {
                try {
                    if ((secondPasscode.length() == 4 || mPasscode.length() == 4)) {
                        if (isMpinSet && !allowChangingMpin) {
                            checkMpin();
                        }
                    }
                } catch (Exception e) {
                    logError(e, "onTextChanged");
                }
            }
        });
    }

    /**
     * Two broadcasts matter here. Close-app finishes this screen, and lock-account cancels a
     * running fingerprint scan and its dialog. Other actions are ignored.
     */
    public class MPinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without an action throws inside the try and is only logged.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("action_lock_account")) {
                    cancelFingerprintSignal(cancellationSignal);
                }
            } catch (Exception e) {
                logError(e, "MyReceiver");
            }
        }

    }

    /**
     * Runs on every resume with priority 1 for the close-app, knowledgebase and lock-account
     * actions. The matching unregister happens only in onDestroy.
     */
    private void registerLocalReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_hit_knowledgebase_task_finished");
            intentFilter.addAction("action_lock_account");
            Utils.registerLocalReceiver(this, intentFilter, receiver);
        } catch (Exception e) {
            logError(e, "registerLocalBroadCastManager");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only on the first resume of this instance. Change mode calls the background-resume
        // helper with true, and every other mode goes through the general pause/resume check.
        if (!resumeHandled) {

            resumeHandled =true;
            this.pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            if (allowChangingMpin) {
                Utils.handleBackgroundResume(this, pauseResumePrefs, true);
            } else {
                Utils.handlePauseResume(this, pauseResumePrefs);
            }
        }


        // Picks the gradient that matches the current orientation, the same choice onCreate makes,
        // so a resume after rotation shows the right one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        } else {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        }


        // The keypad label starts hidden. checkAuthMode shows it again whenever the fingerprint
        // path is not taken.
        enterMpinText.setVisibility(View.GONE);
        Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD HIDDEN 3");
        progressBar.setVisibility(View.GONE);
        registerLocalReceiver();
        Utils.initializeTracker();

        // Runs on every resume, so a scan cancelled in onPause starts again with a new signal when
        // the user returns.
        checkAuthMode();

    }

    public final void checkAuthMode() {
        // The fingerprint path needs API 23 or higher and neither change flag set. Otherwise only
        // the keypad label is revealed, and the layouts stay as initViews set them.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.M && !changingPasscode && !allowChangingMpin) {
            initFingerprintAuth();
        } else {
            enterMpinText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Verifies the verify keypad's text against savedMpin. An empty or null entry does nothing, so
     * calling this with a blank keypad has no effect.
     */
    public final void checkMpin() {
        try {
            String enteredMpin = passCodeView.getPassCodeText();
            if (enteredMpin != null && !enteredMpin.isEmpty()) {

                if (PasswordHasher.validatePassword(enteredMpin, savedMpin)) {
                    // A correct PIN clears the persisted failure count, so the next launch starts
                    // again from the default of 9.
                    getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE).edit().remove("mpin_remaining_tries").apply();
                    // After the old PIN verifies, the activity relaunches itself with
                    // allow_chnaging_mpin_key so the new instance runs the create flow in change
                    // mode. Shortcut routing extras are forwarded.
                    if (changingPasscode) {
                        changingPasscode = false;
                        Intent intent = new Intent(this, MPinActivityNew.class);
                        if (null!= launchIntent.getAction() && launchIntent.getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                            intent.setAction("shortcut_open_microapp");
                            intent.putExtra("shortcut_app_id", launchIntent.getStringExtra("shortcut_app_id"));
                            intent.putExtra("shortcut_click", true);
                        }
                        intent.putExtra("allow_chnaging_mpin_key",true);
                        startActivity(intent);
                        finish();
                    } else {
                        goToNextScreen();
                    }

                } else {
                    // The message shows the count before it is decremented, and the new value is
                    // persisted. Starting from 9, wrong entries show 9 down to 1, and the tenth
                    // wrong entry reaches the else branch.
                    if (remainingTries > 0) {
                        passCodeView.setError(true);
                        String tries = String.format(getResources().getString(R.string.incorrect_mpin_message), remainingTries + "");
                        incorrectMpinText.setText(tries);
                        incorrectMpinSection.setVisibility(View.VISIBLE);
                        remainingTries--;
                        getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE).edit().putInt("mpin_remaining_tries", remainingTries).apply();
                    } else {
                        passCodeView.setError(true);
                        incorrectMpinSection.setVisibility(View.GONE);
                        // With isNeedYesNo false, the dialog's only button logs the user out.
                        showMessageDialog(getResources().getString(R.string.mpin_max_tries), false);
                    }
                }
            }
        } catch (Exception e) {
            logError(e, "checkMpinFromDB");
        }
    }

    /**
     * Cancels and forgets the tracked dialog, so repeated calls do nothing.
     */
    public final void dismissDialog() {
        if (activeDialog != null) {
            activeDialog.cancel();
            activeDialog = null;
        }

    }

    /**
     * Picks the next destination in a fixed order: splash or sign-in, then notification, then the
     * pending local-zip action, then shortcut or universal link, and finally a plain unlock.
     */
    public final void goToNextScreen() {
        // While the inherited accountLocked flag is set, a successful PIN or fingerprint leads
        // nowhere and the screen stays.
        if (accountLocked){
            Utils.logByLevel("e","MPinActivityNew->goToNextScreen","Account Lock received, ignoring switch activity");
        } else {
            Utils.logByLevel("e","MPinActivityNew->goToNextScreen","switch activity");
            SharedPreferences pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            // Calls Utils.setAppInBackground with false before any destination is started.
            Utils.setAppInBackground(this, pauseResumePrefs, false);
            // Splash and sign-in launches continue into the FetchTask start intent, flagged with
            // isfromMpin.
            if (fromSplash || fromSignIn) {
                Bundle extras = new Bundle();
                extras.putBoolean("isfromMpin", true);
                Intent i = FetchTask.createStartIntent(this, extras, fromSignIn);
                Utils.startActivitySafely(this, i, true);
            } else if (fromNotification) {
                AppState.getInstance().setReady(true);
                boolean hasCustomHomeScreenPref = StatusBars.hasCustomHomeScreenPref(appContext);

                // The extras are present here because fromNotification is only ever set from them.
                // If a custom home preference exists but is turned off, HomePackageActivity opens.
                // Otherwise any redirectTo other than "openStatusApp" opens
                // CustomHomeScreenActivity after the knowledgebase broadcast.
                if ((!StatusBars.getShowCustomHomeScreen(appContext) && hasCustomHomeScreenPref) || !launchIntent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    Intent i;
                    if (!StatusBars.getShowCustomHomeScreen(appContext) && hasCustomHomeScreenPref) {
                        i = new Intent(appContext, HomePackageActivity.class);
                    } else {
                        Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", this, null);
                        i = new Intent(appContext, CustomHomeScreenActivity.class);
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utils.putNotificationExtras(appContext, i, launchIntent.getExtras());
                    Utils.startActivitySafely(this, i, (!StatusBars.getShowCustomHomeScreen(appContext) && hasCustomHomeScreenPref) || !launchIntent.getExtras().getString("redirectTo", "").equals("openStatusApp"));
                } else {
                    // For redirectTo "openStatusApp" with the custom home enabled, the FetchTask
                    // intent starts and the status view opens on top. If the app has no status
                    // app, a toast is shown instead.
                    Bundle extras = new Bundle();
                    extras.putBoolean("isfromMpin", true);
                    Intent i = FetchTask.createStartIntent(this, extras, fromSignIn);
                    Utils.startActivitySafely(this, i, false);
                    if(AppState.getInstance().getMeta().getApplicationVO().isShowStatusApp()){
                        Utils.openStatusViewScreen(this, launchIntent.getExtras(),true);
                    } else {
                        Toast.makeText(this,R.string.short_cut_micro_app_not_available,Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (Utils.mpinPending) {
                Intent intent = new Intent(this, ActionButtonWebview.class);
                intent.putExtra("title", actionTitle);
                intent.putExtra("url", actionUrl);
                intent.putExtra("catId", categoryId);
                intent.putExtra("folderCategoryId", folderCategoryId);
                intent.putExtra("isLocalView", true);
                intent.putExtra("isFromLocalZipNotificaiton", true);
                intent.putExtra("actionbuttonscreentype", 2);
                Utils.startActivitySafely(this, intent, true);
            } else if (fromShortcut || fromUniversalLink || (launchIntent.getExtras()!=null && launchIntent.getExtras().getBoolean("openContentFromUniversalLink",false))) {
                Intent i = FetchTask.createStartIntent(this, launchIntent.getExtras(), fromSignIn);
                Utils.startActivitySafely(this, i, true);
            } else {
                finish();
                Utils.sendLocalBroadcast("action_mpin_authentication_done", this, null);
            }
        }

    }

    public void logError(Exception e, String method) {
        Utils.logException(e, method, "MPinActivityNew");
    }

    /**
     * onCreate calls this before initViews, so the animations exist before any create-keypad
     * callback uses them.
     */
    public final void loadAnimations() {
        viewShowReverseAnim = AnimationUtils.loadAnimation(this, R.anim.view_show_reverse);
        viewShowAnim = AnimationUtils.loadAnimation(this, R.anim.view_show);
        viewHideAnim = AnimationUtils.loadAnimation(this, R.anim.view_hide);
    }

    /**
     * Shows the fingerprint dialog and starts a scan when a PIN exists, permission is granted,
     * hardware and enrolled fingerprints are present and Utils.biometricEnabled is set. Every
     * other case falls back to the keypad or to the create layout.
     */
    public final void initFingerprintAuth() {
        isMpinSet = !StringUtils.isEmpty(savedMpin);
        if (isMpinSet) {

            createPassCodeLayout.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= VERSION_CODES.M) {
                // A nonzero result means USE_FINGERPRINT is not granted, so only the keypad is
                // offered.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != 0) {
                    passCodeLayout.setVisibility(View.VISIBLE);

                    Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD POPPED UP 1");
                    return;
                }
                try {
                    FingerprintManager mfingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                    cancellationSignal = new CancellationSignal();
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);
                    FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            // Only a lockout error is handled. It drops the dialog, takes one try
                            // off the in-memory count, reattaches the keypad listeners and runs
                            // checkMpin on whatever the keypad holds.
                            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                dismissDialog();
                                remainingTries -= 1;
                                setupListeners();
                                checkMpin();
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            dismissDialog();
                            builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                            builder.setView(R.layout.fingerprintfaildialog);
                            builder.setCancelable(true);
                            activeDialog = builder.create();
                            activeDialog.setCanceledOnTouchOutside(false);
                            activeDialog.show();
                            Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD HIDDEN 1");

                            remainingTries -= 1;
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            super.onAuthenticationHelp(helpCode, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD POPPED UP 3");
                            progressBar.setVisibility(View.VISIBLE);
                            dismissDialog();
                            builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                            builder.setView(R.layout.fingerprintsuccessdialog);
                            builder.setCancelable(true);

                            activeDialog = builder.create();

                            activeDialog.setCanceledOnTouchOutside(false);
                            activeDialog.show();
                            getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE).edit().remove("mpin_remaining_tries").apply();
                            goToNextScreen();
                            progressBar.setVisibility(View.GONE);

                            dismissDialog();
                        }
                    };

                    // Without a fingerprint service, sensor or enrolled finger, the keypad is
                    // shown instead of any dialog.
                    if (mfingerprintManager != null && mfingerprintManager.isHardwareDetected() && mfingerprintManager.hasEnrolledFingerprints()) {

                        // Utils.biometricEnabled is a global switch. When it is off, the keypad is
                        // used even though the hardware is ready.
                        if (Utils.biometricEnabled) {
                            passCodeLayout.setVisibility(View.GONE);
                            enterMpinText.setVisibility(View.GONE);

                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD HIDDEN 2");
                            } catch (Exception e) {
                                Utils.logException(e, "initFingerPrintAuth", getClass().getSimpleName());
                            }


                            // Cancel switches to the keypad and stops the scan, so no late
                            // callback can navigate while the user types.
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    passCodeLayout.setVisibility(View.VISIBLE);
                                    dismissDialog();
                                    checkMpin();
                                    setupListeners();
                                    cancelFingerprintSignal(cancellationSignal);
                                }
                            });
                            // Returns true for every key, so the dialog consumes all key events.
                            // The back key falls back to the keypad and cancels the scan instead
                            // of closing the dialog by default.
                            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                        passCodeLayout.setVisibility(View.VISIBLE);
                                        setupListeners();
                                        cancelFingerprintSignal(cancellationSignal);
                                        Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD POPPED UP 8");
                                    }

                                    return true;
                                }
                            });

                            // Drops any earlier dialog before building the prompt, keeping
                            // activeDialog to a single instance.
                            dismissDialog();

                            builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                            builder.setView(R.layout.fingerprintdialog);
                            builder.setCancelable(true);

                            activeDialog = builder.create();

                            activeDialog.setCanceledOnTouchOutside(false);
                            // The app meta flag only decides whether the prompt dialog is shown.
                            // The scan below starts either way, so a finger can still unlock with
                            // no dialog on screen.
                            if (AppState.getInstance().getMeta().getApplicationVO().isBiometriceEnabled()) {
                                activeDialog.show();
                            }
                            if (mfingerprintManager != null) {
                                // Starts the scan with no crypto object, using the current signal
                                // so the cancel paths can stop it.
                                mfingerprintManager.authenticate(null, cancellationSignal, 1, authenticationCallback, null);
                            }

                        } else {
                            passCodeLayout.setVisibility(View.VISIBLE);
                            Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD POPPED UP 4");

                        }
                    } else {
                        passCodeLayout.setVisibility(View.VISIBLE);
                        Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD POPPED UP 4");
                    }
                } catch (Exception e) {
                    Utils.logException(e, "initFingerPrintAuth", "MPinActivityNew");
                }
            }
        } else {
            // No stored PIN: the create keypad and its first prompt are shown instead of a
            // fingerprint prompt.
            createPassCodeLayout.setVisibility(View.VISIBLE);
            enterMpinText.setVisibility(View.GONE);
            createMpinTextView.setVisibility(View.VISIBLE);
            Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD POPPED UP 5");

        }
    }

    /**
     * Reads one mode flag from the launch extras, loads the stored PIN state, binds the views,
     * chooses the verify or create layout and attaches the listeners.
     */
    public final void initViews() {

        // Only the first true key counts, in this order: fromSignIn, change_passcode_key,
        // allow_chnaging_mpin_key, fromSplash, notificationPage, isFromLocalZipNotificaiton,
        // shortcut_click, loadUniversalLinkInWebView. For example, extras with both fromSplash and
        // shortcut_click set only fromSplash.
        if (launchIntent.getExtras() != null) {
            if (launchIntent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = launchIntent.getExtras().getBoolean("fromSignIn", false);
            } else if (launchIntent.getExtras().getBoolean("change_passcode_key", false)) {
                changingPasscode = launchIntent.getExtras().getBoolean("change_passcode_key", false);
            }
            else if (launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (launchIntent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = launchIntent.getExtras().getBoolean("fromSplash", false);
            } else if (launchIntent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = launchIntent.getExtras().getBoolean("notificationPage", false);
                launchIntent.getExtras().getString("message");
                launchIntent.getExtras().getString("cid");
            } else if (launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                // This is a static flag on Utils, so it outlives this activity until something
                // else resets it.
                Utils.mpinPending = launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                actionTitle = launchIntent.getExtras().getString("title");
                actionUrl = launchIntent.getExtras().getString("url");
                categoryId = launchIntent.getExtras().getString("catId");
                folderCategoryId = launchIntent.getExtras().getString("folderCategoryId");
            } else if (launchIntent.getExtras().getBoolean("shortcut_click",false)){
                fromShortcut = true;
            } else if (launchIntent.getExtras() !=null && launchIntent.getExtras().getBoolean("loadUniversalLinkInWebView",false)){
                fromUniversalLink = true;
            }
        }
        userId = AppState.getInstance().getDeviceId(this);
        savedMpin = DBManager.getInstance().getMpinFromDB(userId);
        isMpinSet = !StringUtils.isEmpty(savedMpin);
        // The persisted count wins over the field default, so a user who left after three misses
        // comes back with 6 tries.
        remainingTries = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE).getInt("mpin_remaining_tries", remainingTries);
        backImage = findViewById(R.id.img_back);
        createPassCodeLayout = findViewById(R.id.rl_create_pass_code_view);
        createPassCodeView = findViewById(R.id.create_pass_code_view);
        createPassCodeView.setKeyTextColor(getResources().getColor(R.color.drawable_theme_wise));
        passCodeLayout = findViewById(R.id.rl_pass_code_view);
        passCodeView = findViewById(R.id.pass_code_view);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.drawable_theme_wise));
        createMpinMessage = findViewById(R.id.create_mpin_message);
        createMpinTextView = findViewById(R.id.create_mpin_textview);
        createMpinTitle = findViewById(R.id.create_mpin_title);
        enterMpinText = findViewById(R.id.enter_mpin_textview);
        appNameText = findViewById(R.id.appNameText);
        incorrectMpinText = findViewById(R.id.incorrect_mpin_message);
        forgotMpinText = findViewById(R.id.forgot_mpin_section);
        splashImage = findViewById(R.id.splashtop);
        appLogo = findViewById(R.id.appLogo);
        appDetailsSection = findViewById(R.id.appDetailsSection);
        incorrectMpinSection = findViewById(R.id.incorrect_mpin_section);

        if (!isMpinSet || Build.VERSION.SDK_INT < VERSION_CODES.M || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != 0) {
            Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD POPPED UP 6");
        }



        // Typeface.createFromAsset throws when the font file is not in the assets, which would
        // abort onCreate.
        montserratLightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        montserratRegularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");


        splashImage.setAdjustViewBounds(true);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A verify screen shows the keypad, the app details and the forgot link. Change mode falls
        // to the else branch even when a PIN exists, so it shows the create layout.
        if (isMpinSet && !allowChangingMpin) {
            enterMpinText.setVisibility(View.GONE);
            passCodeLayout.setVisibility(View.VISIBLE);
            createMpinMessage.setVisibility(View.GONE);
            createMpinTitle.setVisibility(View.GONE);
            createPassCodeLayout.setVisibility(View.GONE);
            appDetailsSection.setVisibility(View.VISIBLE);
            forgotMpinText.setVisibility(View.VISIBLE);

            // The top bar text is used only when it is neither empty nor "NA", and its unicode
            // escapes are decoded first. Otherwise the layout's own text stays.
            if (AppState.getInstance().getMeta().getApplicationVO() != null &&
                    (!AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("")) &&
                    (!(AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")))) {
                appNameText.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getMeta().getApplicationVO().getTopBarText()));
            }

            // The logo is cached under files/dhq/Images as the icon URL's file name plus ".png". A
            // download is requested whenever the network is usable and a URL is set.
            String dstDir = this.getFilesDir() + "/dhq/Images/";
            File folder = new File(dstDir);
            File mypath = new File(folder, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl()) + ".png");
            if(Utils.isNetworkUsable(this) && AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl() != null) {
                Utils.downloadImage(AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl(), this, mypath, appLogo);
            }
            // The cached file is preferred. If it does not decode, any bitmap found in the folder
            // is used, and a failure there is only printed.
            if (Utils.decodeFileBitmap(mypath) != null){
                Bitmap bitmap = Utils.decodeFileBitmap(mypath);
                appLogo.setImageBitmap(bitmap);
            }else{
                try {
                    Bitmap bitmap = Utils.getBitmapFromDirectory(folder);
                    appLogo.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The re-enter text is set now, so the create listener only has to make it visible
            // when the confirmation stage begins.
            enterMpinText.setText(getResources().getString(R.string.reenter_mpin));
            createPassCodeLayout.setVisibility(View.VISIBLE);
            passCodeLayout.setVisibility(View.GONE);
            enterMpinText.setVisibility(View.GONE);
            createMpinTextView.setVisibility(View.VISIBLE);
        }

        passCodeView.setTypeFace(montserratLightFont);
        createMpinMessage.setTypeface(montserratLightFont);
        createMpinTitle.setTypeface(montserratRegularFont);
        createMpinTextView.setTypeface(montserratLightFont);
        enterMpinText.setTypeface(montserratLightFont);
        appNameText.setTypeface(montserratLightFont);
        incorrectMpinText.setTypeface(montserratLightFont);
        forgotMpinText.setTypeface(montserratLightFont);

        setupListeners();
    }

    /**
     * Attaches the verify and create keypad listeners and the forgot link. It is called again from
     * the fingerprint lockout, cancel and back-key paths.
     */
    public final void setupListeners() {
        setupPasscodeListener();
        setupCreatePasscodeListener();
        forgotMpinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot PIN asks yes or no, and yes logs the user out, since the only way back is
                // a new sign-in.
                showMessageDialog(getResources().getString(R.string.forgot_mpin_message), true);
            }
        });

    }

    /**
     * Builds and configures a MessageDialog sized from the current display width and height. In
     * the yes/no form, yes logs out and no or OK only dismiss. In the single-button form, closing
     * always logs out.
     */
    public final void showMessageDialog(String message, boolean isNeedYesNo) {
        final MessageDialog messageDialog = new MessageDialog(MPinActivityNew.this, android.R.style.Theme_Dialog);
        int currentWidth = getWindowManager().getDefaultDisplay().getWidth();
        int currentHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (isNeedYesNo) {
            messageDialog.setup(getResources().getString(R.string.yes), getResources().getString(R.string.no),
                    message, getResources().getString(R.string.systemmessage), false,
                    currentWidth, currentHeight);
            messageDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivityNew.this, false);

                }
            });

            messageDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });

            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        } else {
            messageDialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info), true,
                    currentWidth, currentHeight);
            messageDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivityNew.this, false);
                }
            });
        }
    }


    /**
     * A null signal does nothing, and the dialog is left as it is. Otherwise the scan is cancelled
     * and any fingerprint dialog is dismissed.
     */
    public final void cancelFingerprintSignal(CancellationSignal cancelSignal) {
        if (cancelSignal != null) {
            if (Build.VERSION.SDK_INT>= VERSION_CODES.JELLY_BEAN) {
                cancelSignal.cancel();
            }
            dismissDialog();
        }
    }


    @Override
    public void onBackPressed() {
        // On the verify screen, back closes the whole app by broadcast, which this instance's own
        // receiver also answers by finishing, and it stops any scan. In change-password mode it
        // only clears the flag.
        if (!changingPasscode && !allowChangingMpin) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
            cancelFingerprintSignal(cancellationSignal);
        } else if (changingPasscode) {
            changingPasscode = false;
        }
        // Utils.allowBackPress is a global setting. When it is off, the whole task affinity is
        // finished.
        if (Utils.allowBackPress) {
            super.onBackPressed();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, and tablets may rotate, which is why onCreate and
        // onResume both choose the gradient by orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Kept before initViews, which reads the mode flags from this intent's extras.
        launchIntent = getIntent();
        Utils.logByLevel("i","GridActivity", "onCreate: Mpin has come");
        // Marks the PIN screen as shown in a static flag on Utils.
        Utils.isMpinScreenShown = true;

        // Lets the first onResume of this new instance run the pause/resume handling.
        resumeHandled = false;
        setContentView(R.layout.activity_mpin_new);

        loadAnimations();

        Utils.checkOfflineLimitExpired(this);
        // Created before the first onResume, which registers it.
        receiver = new MPinReceiver();

        AppInitializer.initialize(this);
        AppState.getInstance().getMeta().getApplicationVO();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Bound here rather than in initViews, and needed before onResume hides it and before any
        // fingerprint success shows it.
        progressBar = findViewById(R.id.progressbar);
        // The builder is configured but never built, so permissionDialog stays unset.
        MaterialDialog.Builder permissionDialogBuilder = new MaterialDialog.Builder(this);
        permissionDialogBuilder.title(R.string.permission_required);
        permissionDialogBuilder.content(R.string.phone_state_permission_content);
        permissionDialogBuilder.cancelable(false);
        permissionDialogBuilder.positiveText(R.string.ok);
        permissionDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The callback refers to the field, so it relies on permissionDialog being
                // assigned before the button can be pressed.
                permissionDialog.dismiss();
                Utils.sendLocalBroadcast("finish_all_activities_close_app", MPinActivityNew.this.appContext, null);
                permissionDismissed = true;
            }
        });

        // Must run after setContentView, because it binds every other view with findViewById, and
        // after launchIntent is set.
        initViews();

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        } else {
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        }

    }

    @Override
    public void onDestroy() {
        // Matches the registration made on each resume and releases the receiver when the activity
        // goes away.
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without extras keeps the previous launchIntent, so routing falls back to the
        // earlier extras.
        if (intent.getExtras() != null) {
            this.launchIntent = intent;
        }
        if (launchIntent.getExtras() != null) {
            // Only the sign-in and splash flags are cleared, and the other flags keep earlier
            // values. For example, an earlier notification launch followed by a shortcut intent
            // leaves both set, and goToNextScreen takes the notification branch first. The layout
            // and stored hash are not reloaded here.
            fromSignIn = false;
            fromSplash = false;

            if (launchIntent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = launchIntent.getExtras().getBoolean("fromSignIn", false);
            } else if (launchIntent.getExtras().getBoolean("change_passcode_key", false)) {
                changingPasscode = launchIntent.getExtras().getBoolean("change_passcode_key", false);
            }
            else if (launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (launchIntent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = launchIntent.getExtras().getBoolean("fromSplash", false);
            } else if (launchIntent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = launchIntent.getExtras().getBoolean("notificationPage", false);
                launchIntent.getExtras().getString("message");
                launchIntent.getExtras().getString("cid");
            } else if (launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                Utils.mpinPending = launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                actionTitle = launchIntent.getExtras().getString("title");
                actionUrl = launchIntent.getExtras().getString("url");
                categoryId = launchIntent.getExtras().getString("catId");
                folderCategoryId = launchIntent.getExtras().getString("folderCategoryId");
            }else if (launchIntent.getExtras().getBoolean("shortcut_click",false)){
                fromShortcut = true;
            }else if (launchIntent.getExtras().getBoolean("loadUniversalLinkInWebView",false)){
                fromUniversalLink = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1999, a null first permission entry throws a NullPointerException
        // before the superclass sees the result.
        if (requestCode == 1999 && permissions.length > 0) {
            Objects.requireNonNull(permissions[0]);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        // Cancels a running scan while the screen is paused. checkAuthMode starts a new scan with
        // a new signal when the screen resumes.
        Utils.handleActivityPause(this);
        if (Build.VERSION.SDK_INT >= Build. VERSION_CODES.JELLY_BEAN) {
            if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Utils.logByLevel("i", "MPinActivityNew", "KEYBOARD HIDDEN 4");


        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
