/*
 * Base activity that hooks every screen into app-wide foreground and background tracking,
 * account-lock alerts, screenshot logging and shake-to-report feedback. onStart and onStop move
 * the application's started-activity count. When that count reaches zero, onStop marks the app as
 * backgrounded in the pause_resume_info_Pref preferences, which onConnected later reads. onResume
 * registers the accelerometer and the lock receiver. onPause drops the accelerometer, and onStop
 * drops the receiver unless keepAliveOnStop is set, in which case onDestroy does it. Shakes flow
 * from onSensorChanged through the ShakeListener to handleShake and showBugFeedbackDialog, while
 * detected screenshots arrive in onScreenshotTaken; both paths end in a ScreenshotDialogFragment.
 */
package com.cysaro.dronalite.pauseResumeLibrary;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ChannelListActivity;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.ForgotPasswordActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import app.db.DBManager;
import app.ui.fragments.ScreenshotDialogFragment;
import androidx.fragment.app.FragmentTransaction;
import app.notification.FileUtils;
import app.notification.ScreenshotDetector;
import app.notification.StatusBars;
import app.tasks.LogScreenshotTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

/**
 * Subclasses that override onStart, onStop, onResume or onPause must call super, or the activity
 * count, receiver registration and sensor registration fall out of step.
 */
public abstract class AbstractAppPauseActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SensorEventListener, ScreenshotDetector.ScreenshotListener {
    /**
     * Cast from getApplication in onCreate; it holds the started-activity count that onStart
     * raises and onStop lowers.
     */
    public ApplicationController appController;
    public SharedPreferences pauseResumePrefs;
    /**
     * True when the last stop was an orientation change; it is handed across recreation by
     * onRetainCustomNonConfigurationInstance and read back in onCreate.
     */
    public boolean configChanging;
    public AccountLockReceiver lockReceiver;
    /**
     * When set, onStop only lowers the activity count and leaves the lock receiver and the
     * screenshot detector running.
     */
    public boolean keepAliveOnStop = false;
    public boolean hasPendingFlag = false;
    /**
     * Set by AccountLockReceiver; it makes onStart show the lock dialog even when the network is
     * usable.
     */
    public boolean accountLocked = false;
    public String urlParamOne = null;
    public String urlParamTwo = null;
    public ShakeListener shakeListener;
    /**
     * Wall-clock millis of the last counted shake, plus the running count; only onSensorChanged
     * reads or writes them.
     */
    public long lastShakeTime;
    public int shakeCount;
    public SensorManager sensorManager;
    public Sensor accelerometer;

    public ScreenshotDetector accountLockHelper;
    /**
     * Stops onStart from starting the detector twice without an onStop in between, and tells
     * onDestroy whether it still has to stop it.
     */
    private boolean observingScreenshots = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the AppCompat delegate creates this activity with the
        // chosen night mode.
        setDarkMode(Utils.isDarkModeEnabled(this.getSharedPreferences("enable_dark_mode_pref", Context.MODE_PRIVATE)));
        super.onCreate(savedInstanceState);

        appController = (ApplicationController) getApplication();
        // Non-null only when the activity is recreated after a configuration change, carrying the
        // flag returned by onRetainCustomNonConfigurationInstance.
        Boolean configChanging = (Boolean) getLastCustomNonConfigurationInstance();
        if (configChanging == null) {
            // First time the activity is being created.
            this.configChanging = false;
        } else {
            // Reattaching to activity.
            this.configChanging = configChanging;
        }
        lockReceiver = new AccountLockReceiver();

        // accelerometer stays null if there is no sensor service or no accelerometer; onResume
        // then skips registration and no shakes are detected.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Shakes go to handleShake by default; a subclass may swap the listener, or set it to
        // null, which makes onSensorChanged return at once.
        setShakeListener(this::handleShake);
        checkStoragePermission();

        // Passes this activity as the listener, so detections arrive in onScreenshotTaken and
        // onDetectionFailed; observation itself starts in onStart.
        accountLockHelper = new ScreenshotDetector(this, this);
        applySecureFlag();
    }
    private void handleShake(int shakeCount) {
        // Login and password screens ignore shakes, so no feedback dialog opens there.
        if (this instanceof DronaLoginActivity ||
                this instanceof PasswordActivity ||
                this instanceof ThirdPartyLoginActivity ||
                this instanceof ForgotPasswordActivity) {
            return;
        }
        showBugFeedbackDialog(shakeCount);
    }

    @Override
    public void onScreenshotTaken(String path) {
        String screenName = Utils.getTopActivityName(this);
        // Only the activity whose class is on top reacts, so other instances of this base class
        // that are still observing do not each show a dialog.
        if (getClass().getName().equals(screenName)) {
            Log.d("current", screenName);
            CategoryVO categoryVO = Utils.getCurrentCategory(this);
            Object categoryInfoVO = Utils.getCategoryInfo(categoryVO);
            boolean is_ss_enabled = Utils.isScreenshotEnabled(categoryInfoVO);
            boolean isWatermarkEnabled = Utils.isWatermarkEnabled(categoryInfoVO);
            String zipVersion = "";
            String packageId = "0";
            String type = "c";
            // The event is logged if screenshots or the watermark are enabled, but the image path
            // is sent only when screenshots are enabled; with only the watermark on, the task gets
            // null.
            if (is_ss_enabled || isWatermarkEnabled) {
                String actName = Utils.getTopActivityName(this);
                String screenshotPath = null;
                if (is_ss_enabled)
                    screenshotPath = path;
                // Without a current category the defaults stay: package id "0", an empty zip
                // version and type "c"; with one, the category's values are used and type becomes
                // "p".
                if (categoryVO != null) {
                    packageId = categoryVO.getCategoryId();
                    zipVersion = categoryVO.getZipVersionCode();
                    type = "p";
                }
                new LogScreenshotTask(this, "Screenshot", actName, packageId, zipVersion, type, screenshotPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            String DIALOG_TAG = "screenshot_dialog";
            Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
            // An earlier screenshot dialog is removed first, so repeated screenshots replace the
            // dialog rather than stack it.
            if (prev != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(prev);
                ft.commit();
            }
            // The dialog is shown whether or not the event was logged; the second argument is 1 on
            // this path and 2 on the shake path.
            ScreenshotDialogFragment dialogFragment = ScreenshotDialogFragment.newScreenshotInstance(path, 1, type, packageId, "prod", zipVersion);
            dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);
        }

    }

    public final void setDarkMode(boolean isChecked) {
        // night mode values: 2 = on, 1 = off
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        // Turning the mode off acts only when the current mode is 2, so any other mode, such as
        // follow-system, is kept as it is.
        if (isChecked) {
            if (currentNightMode != 2) {
                AppCompatDelegate.setDefaultNightMode(2);
            }
        } else {
            if (currentNightMode == 2) {
                AppCompatDelegate.setDefaultNightMode(1);
            }
        }
    }

    public final void checkStoragePermission() {
        // Asks only when read access is not yet granted; requestStoragePermission also skips the
        // login-related screens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestStoragePermission();
    }

    public final void applySecureFlag() {
        // Called once from onCreate; while FLAG_SECURE is set, the system blocks screenshots and
        // screen recording of this window.
        if (Utils.isSecureScreenEnabled(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public String getUrlParamOne() {
        return urlParamOne;
    }

    public String getUrlParamTwo() {
        return urlParamTwo;
    }

    public final void showBugFeedbackDialog(int shakeCount) {
        String DIALOG_TAG = "bug_feedback_dialog";
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        // Returns early when a feedback dialog is already showing, so repeated shakes neither
        // vibrate nor capture again.
        if (prev != null)
            return;
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        //Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (v != null) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            //deprecated in API 26
            if (v != null) {
                v.vibrate(500);
            }
        }
        // If the capture returns null, nothing is compressed and a zero-length byte array is
        // written to the file.
        Bitmap sharedImageBitmap = StatusBars.captureScreen(this);
        try {
            // Every shake reuses the single cache file named "screenshot"; createNewFile does
            // nothing when the file already exists.
            File file = new File(this.getCacheDir(), "screenshot");
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (sharedImageBitmap != null)
                sharedImageBitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
            byte[] bitMapData = bos.toByteArray();


            String imageFilePath = file.getAbsolutePath();
            FileUtils.writeFileBytes(imageFilePath, bitMapData, true);
            String packageId = "0";
            String zipVersion = "";
            String type = "c";
            CategoryVO categoryVO = Utils.getCurrentCategory(this);
            if (categoryVO != null) {
                packageId = categoryVO.getCategoryId();
                zipVersion = categoryVO.getZipVersionCode();
                type = "p";
            }
            ScreenshotDialogFragment dialogFragment = ScreenshotDialogFragment.newScreenshotInstance(imageFilePath, 2, type, packageId, "prod", zipVersion);
            dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);
        } catch (IOException e) {
            Utils.logException(e, "handleShakeEvent", "AbstractAppPauseActivity");
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final boolean isConfigChanging() {
        // On API 11 and above, a stop outside a configuration change returns false at once; below
        // API 11 the orientation bit is checked in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isChangingConfigurations()) {
            return false;
        }
        // only an orientation change counts as a configuration change here
        return ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);

    }

    @Override
    public void onConnected(Bundle bundle) {
        SharedPreferences pref = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        // Defaults to true, so the update check still runs if the flag was never written.
        if (pref.getBoolean("isAppInBackground", true))
            Utils.checkForUpdates(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Utils.logByLevel("d", "mGoogleApiClient", "Connection failed result - " + connectionResult.toString());
    }

    @Override
    public void onConnectionSuspended(int status) {
        Utils.logByLevel("d", "mGoogleApiClient", "Connection Suspended result - " + String.valueOf(status));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Sensor updates stop while the activity is paused, so shakes are handled only in the
        // foreground; onResume registers again.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);

    }

    @Override
    public void onPostResume() {
        super.onPostResume();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorManager != null && accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        registerLockReceiver();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the value set in onStop so the recreated instance learns whether the stop was an
        // orientation change.
        return configChanging ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (shakeListener == null)
            return;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Dividing by standard gravity gives each axis in g, so a device lying flat reads about
        // (0, 0, 1).
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // Example: a jolt of 48 m/s² along x with gravity on z gives gX≈4.89 and gZ=1, so
        // gForce≈5.0, which is above the 4.7 threshold.
        if (gForce > 4.7F) {
            final long now = System.currentTimeMillis();
            // ignore shake events too close to each other (3000ms)
            if (lastShakeTime + 3000L > now) {
                return;
            }
            // reset the shake count after 3 seconds of no shakes
            if (lastShakeTime + 3000L < now) {
                shakeCount = 0;
            }
            // Trace: with lastShakeTime 10000, a shake at 12000 is dropped, and one at 14000
            // resets the count to 0 and then raises it to 1; the count passes 1 only for a shake
            // exactly 3000 ms after the last one.
            lastShakeTime = now;
            shakeCount++;
            shakeListener.onShake(shakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Raises the started-activity count that onStop lowers.
        if (appController != null)
            appController.activityStarted();
        // An offline or locked screen shows the stored account-lock dialog, but only when the
        // database has new lock entries and no dialog is already shown under the same tag.
        if (!Utils.isNetworkUsable(this) || accountLocked) {
            if (DBManager.getInstance().hasNewAlEntries()) {
                String DIALOG_TAG = "account_lock_dialog";
                Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
                if (prev == null) {
                    //prompt dialog
                    StatusBars.parseConfig(DBManager.getInstance().getAccountLockInfo()).show(getSupportFragmentManager(), DIALOG_TAG);
                } else {
                    Utils.logByLevel("e", "onStart", "Account Lock Already Displayed!");
                }
            }
        }

        if (!observingScreenshots)
            accountLockHelper.startObserving();
        observingScreenshots = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reset first, so the keepAliveOnStop path always leaves the flag false.
        configChanging = false;
        if (keepAliveOnStop) {
            appController.activityStopped();
            return;
        }
        // Stored here so onRetainCustomNonConfigurationInstance can pass it to the recreated
        // instance.
        configChanging = isConfigChanging();
        appController.activityStopped();
        Utils.unregisterLocalReceiver(this, lockReceiver);
        // The next activity starts before the previous one stops, so moving between screens keeps
        // the count above zero; zero means the whole app has left the foreground.
        if (appController.getActivityCount() == 0) {
            Utils.onAppSentToBackground(this);
            pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            Utils.setAppInBackground(this, pauseResumePrefs, true);
        }

        accountLockHelper.stopObserving();
        observingScreenshots = false;
    }

    @Override
    protected void onDestroy() {
        // With keepAliveOnStop set, onStop did not unregister the receiver, so it is unregistered
        // here.
        if (keepAliveOnStop)
            Utils.unregisterLocalReceiver(this, lockReceiver);
        if (observingScreenshots)
            accountLockHelper.stopObserving();
        observingScreenshots = false;
        super.onDestroy();
    }

    /**
     * Called from every onResume; it is unregistered in onStop, or in onDestroy when
     * keepAliveOnStop is set.
     */
    public final void registerLockReceiver() {
        try {
            // Runs on every onResume and always registers the same receiver object created in
            // onCreate; a failure is only logged.
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("action_lock_account");
            Utils.registerLocalReceiver(this, filter, lockReceiver);
        } catch (Exception ex) {

            Utils.logException(ex, "registerLocalBroadCastManager", "CustomHomeScreenActivity");
        }
    }

    public final void requestStoragePermission() {

        if (this instanceof DronaLoginActivity ||
                this instanceof ChannelListActivity ||
                this instanceof PasswordActivity ||
                this instanceof ThirdPartyLoginActivity ||
                this instanceof MPinActivityNew)
            return;
        // Subclasses can match the result by request code 3009.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                3009);
    }

    public void setUrlParamOne(String value) {
        try {
            // Example: "a%20b" and "a+b" are both stored as "a b". A null value throws on toString
            // and malformed input makes decode throw; either way the catch keeps the value as
            // passed.
            value = URLDecoder.decode(value.toString(), "UTF-8");

        } catch (Exception e) {

        }
        this.urlParamOne = value;

    }


    public void setUrlParamTwo(String value) {
        try {
            // Decodes the same way as setUrlParamOne, storing the raw value when decoding fails.
            value = URLDecoder.decode(value.toString(), "UTF-8");

        } catch (Exception e) {

        }
        this.urlParamTwo = value;
    }

    public void setShakeListener(ShakeListener listener) {
        this.shakeListener = listener;
    }

    /**
     * Receives the running shake count from onSensorChanged, starting at 1.
     */
    public interface ShakeListener {
        void onShake(int count);
    }

    public void applyStatusGradient(Context context, RelativeLayout statusBar, GradientDrawable gradient) {
        int sdk = Build.VERSION.SDK_INT;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (sdk >= 16) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager()
                            .getDefaultDisplay()
                            .getMetrics(metrics);
                    getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                }
            }
            // The gradient background plus LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw
            // under the status bar, so this view sits behind it.
            if (sdk >= 16)
                statusBar.setBackground(gradient);
            if (sdk >= 16)
                ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        } catch (Exception ex) {
            Utils.logException(ex, "showStatusGradient", "AbstractAppPauseActivity");
        }
    }

    @Override
    public void onDetectionFailed() {

    }

    /**
     * Inner class, so it sets the enclosing activity's accountLocked flag and uses its fragment
     * manager.
     */
    public class AccountLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A null action makes the switch throw, which the outer catch logs; other actions
                // fall through untouched.
                switch (action) {
                    case "action_lock_account": {
                        // Once set, onStart shows the dialog again after a restart, provided the
                        // database has new lock entries.
                        accountLocked = true;
                        Utils.logByLevel("e", "BroadcastReceiver", "Account Lock Received! ->" + getClass().getName());
                        String DIALOG_TAG = "account_lock_dialog";
                        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
                        if (prev == null) {
                            //prompt dialog
                            StatusBars.parseConfig(DBManager.getInstance().getAccountLockInfo()).show(getSupportFragmentManager(), DIALOG_TAG);
                        } else {
                            Utils.logByLevel("e", "BroadcastReceiver", "Account Lock Already Displayed!");
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                Utils.logException(ex, "onReceive", "MyReceiver");

            }
        }
    }
}
