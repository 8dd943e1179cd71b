/*
 * Settings screen that keeps five on/off toggles in step with five private SharedPreferences files
 * and offers rows that open other screens. onCreate opens the preference files and initViews wires
 * the views and listeners. Each toggle listener writes its file through Utils, and two listeners
 * act straight away: the push-service toggle starts or stops the service and the dark-mode toggle
 * switches the night mode. onResume reads every file back into its toggle, re-checks whether the
 * change-passcode row can show and registers a receiver that closes the screen on a broadcast. The
 * preference fields are shared between the listeners and the two lifecycle methods.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import app.autostart.AutoStartManager;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.StatusBars;
import app.notification.StringUtils;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Settings screen. Each toggle mirrors one SharedPreferences file. The files are opened in
 * onCreate and onResume and written back through the toggle listeners.
 */
public class SettingsActivity_New extends AbstractAppPauseActivity implements View.OnClickListener
{
    /**
     * Row labels; initViews gives them the medium-weight font, and category also shows the screen
     * title.
     */
    public TextView category, settings_text, resetpassword_text, cellular_download_text, cellular_video_text,
            cellular_audio_text, clear_cache_text, notification_text, privacy_text, change_passcode_text;
    public TextView tv_auto_start;
    public TextView tv_enable_push_service;
    public TextView tv_enable_dark_mode;
    public Typeface fontBold, fontSemiBold;
    public RelativeLayout backSection,
            resetPassword,
            auto_start_section,
            rl_enable_dark_mode,
            privacySection,
            passcodeSection,
            cacheSection,
            customHomeScreenSection;
    /**
     * Created in initViews, registered on every resume and unregistered in onDestroy; it is the
     * same instance each time, so unregistering can find it.
     */
    public FinishAppReceiver finishAppReceiver;
    /**
     * cellular_togglebutton is bound to R.id.email_togglebutton and drives the email-notification
     * setting, while audio_video_togglebutton drives download-on-cellular; the field names do not
     * match the settings they control.
     */
    public ToggleButton cellular_togglebutton, audio_video_togglebutton,notification_togglebutton,toggleButtonEnablePushService,
            toggleButtonEnableDarkMode;
    /**
     * Each field holds one preference file. onCreate opens them so the listeners have somewhere to
     * write, and onResume opens them again.
     */
    public SharedPreferences pause_pref, download_on_cellular_pref,
            email_notification_pref, notification_setting_pref, checkPushServicePref, enableDarkModePreferences;
    /**
     * Copies of the values read in onResume. They are kept only for the setChecked calls that
     * follow; no other code reads them back.
     */
    public boolean isAudioVideoToggleChecked;
    public boolean isEmailToggleChecked;
    public boolean isNotificationToggleChecked;
    public boolean isEnableServiceToggleChecked;
    public boolean isEnableDarkModeToggleChecked;
    public Toolbar toolbar;
    public View changePasscodeSeparator, privacyPolicySeparator, resetLineView, auto_start_separator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before setContentView so the base pause/resume activity is set up
        // before any view exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_new);
        AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);
        Utils.launchingChangePasscode = false;

        // Phones are locked to portrait; on tablets the orientation is left free.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // After a recreate (dark mode) the toggles get their saved states back, and fire their
        // listeners, before onResume: the files the listeners write through are open by then.
        download_on_cellular_pref = this.getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);
        email_notification_pref = this.getSharedPreferences("email_notification_info_pref", MODE_PRIVATE);
        notification_setting_pref = this.getSharedPreferences("notification_setting_info_pref",MODE_PRIVATE);
        checkPushServicePref = this.getSharedPreferences("enable_auto_push_service_check_pref",MODE_PRIVATE);
        enableDarkModePreferences = this.getSharedPreferences("enable_dark_mode_pref",MODE_PRIVATE);
        initViews();
    }

    /**
     * The views are looked up before updatePasscodeVisibility runs because that method sets the
     * visibility of passcodeSection and changePasscodeSeparator. The listeners are attached last,
     * so nothing in this method fires them.
     */
    public final void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        category = (TextView) findViewById(R.id.category_name);
        settings_text = (TextView) findViewById(R.id.email_notification_text);
        resetpassword_text = (TextView) findViewById(R.id.resetpassword_text);
        cellular_download_text = (TextView) findViewById(R.id.cellular_download_text);
        cellular_video_text = (TextView) findViewById(R.id.cellular_video_text);
        cellular_audio_text = (TextView) findViewById(R.id.cellular_audio_text);
        clear_cache_text = (TextView) findViewById(R.id.clear_cache_text);
        notification_text = (TextView) findViewById(R.id.notification_text);
        privacy_text = (TextView) findViewById(R.id.privacy_text);
        change_passcode_text = (TextView) findViewById(R.id.change_passcode_text);
        backSection = (RelativeLayout) findViewById(R.id.back_section);
        resetPassword = (RelativeLayout) findViewById(R.id.reset_password);
        auto_start_section = (RelativeLayout) findViewById(R.id.rl_auto_start);
        rl_enable_dark_mode = findViewById(R.id.rl_enable_dark_mode);
        privacySection = (RelativeLayout) findViewById(R.id.privacy_section);
        tv_auto_start = findViewById(R.id.tv_auto_start);
        tv_enable_push_service = findViewById(R.id.tv_enable_push_service);
        tv_enable_dark_mode = findViewById(R.id.tv_enable_dark_mode);

        findViewById(R.id.email_menuSeperator);
        resetLineView = findViewById(R.id.reset_menuSeperator);
        privacyPolicySeparator = findViewById(R.id.privacy_menuSeperator);
        changePasscodeSeparator = findViewById(R.id.passcode_menuSeperator);
        findViewById(R.id.cellular_menuSeperator);
        findViewById(R.id.clear_cache_menuSeperator);
        findViewById(R.id.custom_home_menuSeperator);
        findViewById(R.id.cellular_video_menuSeperator);
        findViewById(R.id.cellular_audio_menuSeperator);
        auto_start_separator = findViewById(R.id.auto_start_menuSeperator);
        findViewById(R.id.dark_mode_menuSeperator);
        findViewById(R.id.push_service_menuSeperator);

        privacySection.setVisibility(View.VISIBLE);
        privacyPolicySeparator.setVisibility(View.VISIBLE);

        passcodeSection = (RelativeLayout) findViewById(R.id.change_passcode_section);
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
        ImageView back = (ImageView) findViewById(R.id.back);
        cacheSection = (RelativeLayout) findViewById(R.id.clear_cache_section);
        customHomeScreenSection = (RelativeLayout) findViewById(R.id.custom_home_screen_section);
        cellular_togglebutton = (ToggleButton) findViewById(R.id.email_togglebutton);
        audio_video_togglebutton = (ToggleButton) findViewById(R.id.audio_video_togglebutton);
        notification_togglebutton = (ToggleButton) findViewById(R.id.notification_sound_togglebutton);
        toggleButtonEnablePushService = (ToggleButton) findViewById(R.id.tb_enable_push_service);
        toggleButtonEnableDarkMode = (ToggleButton) findViewById(R.id.tb_enable_dark_mode);

        // Run once here and again in onResume, so the row also updates after returning from the
        // passcode screen.
        updatePasscodeVisibility();
        category.setText(getResources().getString(R.string.settings));
        finishAppReceiver = new FinishAppReceiver();
        Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        fontSemiBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
        category.setTypeface(fontSemiBold);
        settings_text.setTypeface(fontBold);
        privacy_text.setTypeface(fontBold);
        change_passcode_text.setTypeface(fontBold);
        resetpassword_text.setTypeface(fontBold);
        cellular_download_text.setTypeface(fontBold);
        cellular_video_text.setTypeface(fontBold);
        cellular_audio_text.setTypeface(fontBold);
        clear_cache_text.setTypeface(fontBold);
        notification_text.setTypeface(fontBold);
        tv_auto_start.setTypeface(fontBold);
        tv_enable_push_service.setTypeface(fontBold);
        tv_enable_dark_mode.setTypeface(fontBold);
        rl_enable_dark_mode.setVisibility(View.VISIBLE);
        // These start false; onResume replaces them with the stored values.
        isAudioVideoToggleChecked = false;
        isEmailToggleChecked = false;

        // Back closes only this activity; the previous screen stays on the stack.
        backSection.setBackgroundResource(R.drawable.button_pressed);
        backSection.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                SettingsActivity_New.this.finish();
            }
        });

        // These rows all go to this activity's onClick, which chooses what to do by view id.
        resetPassword.setOnClickListener(this);
        auto_start_section.setOnClickListener(this);
        cacheSection.setOnClickListener(this);
        privacySection.setOnClickListener(this);
        passcodeSection.setOnClickListener(this);
        customHomeScreenSection.setOnClickListener(this);

        // The auto-start option is shown only for these brands
        String manufacturer = Build.BRAND;
        // Build.BRAND is lower-cased so that the equals checks below match no matter how the brand
        // is capitalised.
        manufacturer = manufacturer.toLowerCase();
        if(manufacturer.equals("asus") || manufacturer.equals("xiaomi") || manufacturer.equals("letv") || manufacturer.equals("honor") || manufacturer.equals("oppo") || manufacturer.equals("vivo") || manufacturer.equals("nokia")){
            auto_start_section.setVisibility(View.VISIBLE);
            auto_start_separator.setVisibility(View.VISIBLE);
        }else{
            auto_start_section.setVisibility(View.GONE);
            auto_start_separator.setVisibility(View.GONE);
        }

        //This code is used for to hide the reset password in case of third party login
        boolean isThirdPartyLogin = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean("third_party_login_key", false);

        // The key is read from the default preferences file, not one of the files above. When it
        // is missing the default is false and the reset row stays visible.
        if (isThirdPartyLogin) {
            resetPassword.setVisibility(View.GONE);
            resetLineView.setVisibility(View.GONE);
        }

        // The listener reads isChecked() from the button rather than using the parameter. The two
        // hold the same value here, so either the tap or a setChecked call in onResume writes the
        // file.
        cellular_togglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(cellular_togglebutton.isChecked()){
                    //set the bool flag in pref
                    Utils.setEmailNotificationEnabled(getApplicationContext(),email_notification_pref, true);
                }
                else{
                    //set the bool flag in pref
                    Utils.setEmailNotificationEnabled(getApplicationContext(),email_notification_pref, false);
                }
            }
        });

        // Stores whether downloads over cellular are allowed, in download_on_cellular_pref.
        audio_video_togglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(audio_video_togglebutton.isChecked()){
                   //set the bool flag in pref
                   Utils.setDownloadOnCellularEnabled(getApplicationContext(),download_on_cellular_pref, true);
               }else{
                   //set the bool flag in pref
                   Utils.setDownloadOnCellularEnabled(getApplicationContext(),download_on_cellular_pref, false);
               }
            }
        });

        // Only the preference is written here; unlike the two listeners below, this one has no
        // immediate side effect.
        notification_togglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(notification_togglebutton.isChecked()){
                    //set the bool flag in pref
                    Utils.setNotificationSoundEnabled(notification_setting_pref, true);
                }else{
                    //set the bool flag in pref
                    Utils.setNotificationSoundEnabled(notification_setting_pref, false);
                }
            }
        });

        // Writes the flag first and then starts or stops the service, so both branches store the
        // new state before acting on it. CompoundButton calls this listener only when the checked
        // state really changes. When onResume loads a stored value that differs from the toggle,
        // the listener runs and the service is started or stopped to match.
        toggleButtonEnablePushService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(toggleButtonEnablePushService.isChecked()){
                    //set the bool flag in pref
                    Utils.setPushServiceEnabled(checkPushServicePref, true);
                    Utils.startPushService(SettingsActivity_New.this);
                }else{
                    //set the bool flag in pref
                    Utils.setPushServiceEnabled(checkPushServicePref, false);
                    Utils.stopPushService();
                }
            }
        });

        // Writes the flag and then switches the night mode. applyDarkMode may recreate the
        // activity, so the flag must be saved before that call.
        toggleButtonEnableDarkMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(toggleButtonEnableDarkMode.isChecked()){
                    //set the bool flag in pref
                    Utils.setDarkModeEnabled(enableDarkModePreferences, true);
                    applyDarkMode(true);
                }else{
                    //set the bool flag in pref
                    Utils.setDarkModeEnabled(enableDarkModePreferences, false);
                    applyDarkMode(false);
                }
            }
        });
    }

    // Night mode 2 is dark, 1 is light; the activity is recreated when the mode changes
    private void applyDarkMode(boolean isEnableDarkMode) {
        // The current global mode is read so that recreate runs only when the mode really changes.
        // Example: after turning dark mode on, the recreated activity gets its toggle restored as
        // checked, the listener fires again and finds nightMode already 2, so no second recreate
        // happens and the screen does not loop.
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if(isEnableDarkMode){
            if (nightMode != 2) {
                AppCompatDelegate.setDefaultNightMode(2);
                recreate();
            }
        }else {
            // Turning dark mode off only acts when the mode is exactly 2; any other current mode
            // is left alone with no recreate.
            if (nightMode == 2) {
                AppCompatDelegate.setDefaultNightMode(1);
                recreate();
            }
        }
    }

    /**
     * Builds a filter for the close-app action and registers finishAppReceiver through Utils. Any
     * exception thrown while registering is caught, so onResume carries on.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            // Priority 1 puts this receiver ahead of default-priority receivers for ordered
            // broadcasts of this action.
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter,finishAppReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Inner class, so calling finish() closes the enclosing settings activity.
     */
    public class FinishAppReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getAction() is compared with equals; if the intent has no action the resulting
                // exception is caught and the activity stays open.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * When MPIN is off, the passcode row and its separator are hidden. When it is on and a
     * non-blank passcode is stored for this device id, both are shown. When it is on but no
     * passcode is stored, neither view is touched, so they keep whatever visibility they already
     * had.
     */
    public void updatePasscodeVisibility() {
        if (AppState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
            String passcodeFromDB = null;
            passcodeFromDB = DBManager.getInstance().getMpinFromDB(AppState.getInstance().getDeviceId(this));
            if ((passcodeFromDB != null && !StringUtils.isBlank(passcodeFromDB))) {
                if (!StringUtils.isBlank(DBManager.getInstance().getMpinFromDB(AppState.getInstance().getDeviceId(this)))) {
                    passcodeSection.setVisibility(View.VISIBLE);
                }
                changePasscodeSeparator.setVisibility(View.VISIBLE);
            }
        } else {
            passcodeSection.setVisibility(View.GONE);
            changePasscodeSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The switch covers only the rows registered in initViews. Back has its own listener, so
        // it never reaches here.
        int viewId = v.getId();
        switch (viewId){
            case R.id.reset_password:
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
                break;

            case R.id.clear_cache_section:
                // Handled in place; the screen stays open.
                Utils.clearCache(this);
                break;

            case R.id.rl_auto_start:
                // AutoStartManager opens the device's auto-start settings. The row is only visible
                // on the brands checked in initViews.
                AutoStartManager.getInstance().openAutoStartSettings(this);
                break;

            case R.id.privacy_section:
                openPrivacyPolicy();
                break;

            case R.id.change_passcode_section:
                openChangePasscode();
                break;

            case R.id.custom_home_screen_section:
                Utils.startActivitySafely(this, new Intent(this, CustomHomeScreenActivity.class), false);
                break;

        }
    }

    /**
     * Opens the privacy policy page.
     */

    public final void openPrivacyPolicy() {

        // The web screen is given its url, its title, the screen type 1 and the tnc flag through
        // extras.
        Intent intent = new Intent(SettingsActivity_New.this, ActionButtonWebview.class);
        String channelName = "APP_CHANNEL_0001";
        // When channelName is not empty, it is added as a chan_name query parameter; otherwise the
        // bare URL is used. With the value set just above, the query form is chosen.
        String privacyPolicyUrl = !TextUtils.isEmpty(channelName) ? "https://build.appportal.example/privacy?chan_name=" + channelName : "https://build.appportal.example/privacy";
        intent.putExtra("url", privacyPolicyUrl);
        intent.putExtra("title", SettingsActivity_New.this.getResources().getString(R.string.terms_and_conditions));
        // The same slide-up-and-fade transition as the reset-password row is applied after
        // startActivity.
        intent.putExtra("actionbuttonscreentype", 1);
        intent.putExtra("tnc", true);
        startActivity(intent);
        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
    }

    public final void openChangePasscode() {

        // The change_passcode_key extra makes the MPIN screen open in change mode.
        Intent intent = new Intent(this, MPinActivityNew.class);
        intent.putExtra("change_passcode_key", true);
        // The flag is set before startActivity and is cleared again in onCreate.
        Utils.launchingChangePasscode = true;
        startActivity(intent);
    }


    @Override
    public void onResume() {
        // The bound flag is set true here and false in onPause, so it is true only while this
        // screen is resumed.
        AppState.getInstance().setBound(true);
        updatePasscodeVisibility();
        Utils.initializeTracker();
        // Registration happens on each resume.
        registerFinishReceiver();
        // Mode 0 is the same as MODE_PRIVATE. Utils.handlePauseResume receives this file together
        // with the activity.
        pause_pref = this.getSharedPreferences(
                "pause_resume_info_Pref", 0);
        Utils.handlePauseResume(this,pause_pref);
        // Each file is read before its toggle is set. setChecked fires the listener only when the
        // stored value differs from the toggle, and then the listener writes that same value back.
        download_on_cellular_pref = this.getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);
        isAudioVideoToggleChecked = Utils.isDownloadOnCellularEnabled(this, download_on_cellular_pref);
        audio_video_togglebutton.setChecked(isAudioVideoToggleChecked);
        email_notification_pref = this.getSharedPreferences("email_notification_info_pref", MODE_PRIVATE);
        isEmailToggleChecked = Utils.isEmailNotificationEnabled(this, email_notification_pref);
        cellular_togglebutton.setChecked(isEmailToggleChecked);

        notification_setting_pref = this.getSharedPreferences("notification_setting_info_pref",MODE_PRIVATE);
        isNotificationToggleChecked = Utils.isNotificationSoundEnabled(notification_setting_pref);
        notification_togglebutton.setChecked(isNotificationToggleChecked);

        // If the stored flag differs from the toggle, the listener runs and starts or stops the
        // push service at this point.
        checkPushServicePref = this.getSharedPreferences("enable_auto_push_service_check_pref",MODE_PRIVATE);
        isEnableServiceToggleChecked = Utils.isPushServiceEnabled(checkPushServicePref);
        toggleButtonEnablePushService.setChecked(isEnableServiceToggleChecked);

        // If the stored value differs from the toggle, the listener can call applyDarkMode and
        // recreate the activity during this resume.
        enableDarkModePreferences = this.getSharedPreferences("enable_dark_mode_pref",MODE_PRIVATE);
        isEnableDarkModeToggleChecked = Utils.isDarkModeEnabled(enableDarkModePreferences);
        toggleButtonEnableDarkMode.setChecked(isEnableDarkModeToggleChecked);

        // super.onResume runs last, after every toggle already shows its stored value.
        super.onResume();
    }

    @Override
    public void onPause() {
        // Utils.handleActivityPause is called and the bound flag is cleared before super.onPause.
        Utils.handleActivityPause(SettingsActivity_New.this);
        AppState.getInstance().setBound(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the same receiver instance that registerFinishReceiver registered.
        Utils.unregisterLocalReceiver(this,finishAppReceiver);
        super.onDestroy();

    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


}
