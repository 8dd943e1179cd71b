/*
 * Implements the email-first sign-in screen: the user enters an email and accepts the terms, and
 * the code validates the input, posts a JSON body with the email and channel name through
 * CategoryManager on a background AsyncTask, then routes on the server's JSON reply.
 * handleAuthResponse is the hub for that reply: error codes under "resp" become message dialogs,
 * an "auth_type" sends the user to a password or third-party login screen via routeByAuthType, and
 * a "channel_list" either opens a channel picker or, with one entry, is fed back through
 * handleAuthResponse. While a request runs, the inputs are disabled and the continue button is
 * swapped for a progress GIF, and onPostExecute restores them. A local broadcast receiver is
 * registered in onResume and unregistered in onDestroy, and it finishes the screen on request;
 * launch intent extras can show logout or deactivation dialogs or finish the screen at once.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import androidx.core.app.ActivityCompat;
import app.constants.AppConstants;
import app.db.DBManager;
import app.dialog.MessageDialog;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.notification.StringUtils;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Views, typefaces and request state are held as fields; the view fields are only usable after
 * bindViews runs in onCreate, and most handlers below assume that.
 */
public class DronaLoginActivityOpen extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * Client for the auth request; it is created in bindViews and used by
     * UserAuthTask.doInBackground.
     */
    CategoryManager apiClient;
    /**
     * Last trimmed email taken from the field; submitEmail writes it and buildUserAuthJson writes
     * it again, and it is then forwarded to ChannelListActivity and routeByAuthType, so the next
     * screen gets the same value that was sent.
     */
    String email = "";
    /**
     * Assigned in onResume from the "pause_resume_info_Pref" file and handed to
     * Utils.handlePauseResume.
     */
    SharedPreferences preferences;
    /**
     * Instance context used inside anonymous classes and static helpers, where "this" would not
     * refer to the activity.
     */
    private Context context = this;

    private TextView appVersionText, passwordLabelText, appNameText, continueButton, termsDescriptionText, termsLink;
    private EditText emailEditText;
    private CheckBox termsCheckBox;
    private RelativeLayout continueButtonSection, statusBarGradientView;
    private LinearLayout termsSection, termsAndConditionsLayout;
    private ImageThumbLayout appLogo;


    private Typeface lightTypeface, regularTypeface, bodyTypeface;
    /**
     * Set to false when onCreate shows a logout or deactivation dialog, which suppresses the
     * storage permission request so that the two prompts do not stack.
     */
    private boolean showInitialDialogs = true;
    /**
     * Holds the location rationale dialog built in onRequestPermissionsResult.
     */
    private MaterialDialog permissionDialog;
    private ImageThumbLayout splashImage;
    private GifImageView progressGif;
    private FrameLayout termsCheckBoxLayout;
    /**
     * Filled in onCreate with a builder whose OK button only dismisses; the rationale case in
     * onRequestPermissionsResult builds a fresh dialog from it.
     */
    MaterialDialog.Builder locationPermissionBuilder;

    /**
     * Blocks repeated taps on the field, continue button and terms link while UserAuthTask runs;
     * enableClickables undoes this once the reply is handled.
     */
    private void disableClickables() {
        emailEditText.setClickable(false);
        continueButtonSection.setClickable(false);
        termsLink.setClickable(false);
    }

    private void submitEmail() {
        email = Utils.getTrimmedText(emailEditText);


        // The blank check uses the raw text; the format check below uses the trimmed copy stored
        // in email.
        if (StringUtils.isBlank(emailEditText.getText().toString())) {
            String message = getResources().getString(R.string.email_cannot_b_empty);
            showMessageOnEditText(emailEditText, message);
        } else if (!StringUtils.isValidEmail(email)) {
            String string = getString(R.string.customized_login_invalid_email, getString(R.string.invalid_email));
            showMessageOnEditText(emailEditText, string);
        } else if (!termsCheckBox.isChecked()) {
            String message = getResources().getString(R.string.terms_condition_message);
            showMessageOnEditText(emailEditText, message);
        } else {
            // The field and checkbox are locked while the request is in flight; UserAuthTask
            // re-enables them on every outcome through resetInputsEnabled.
            new UserAuthTask().execute();
            emailEditText.setEnabled(false);
            termsCheckBox.setEnabled(false);
        }
    }

    private void enableClickables() {
        emailEditText.setClickable(true);
        continueButtonSection.setClickable(true);
        termsLink.setClickable(true);
    }

    /**
     * Hands errors to Utils.logException, tagged with this class's TAG and the given method label.
     */
    public void logException(Exception ex, String methodName) {
        Utils.logException(ex, methodName, TAG);
    }

    /**
     * Builds the request body with the keys "user_email" and "channel_name", re-reading the field
     * so the body matches the field at send time. If a put fails, the error is logged and whatever
     * was added so far is returned, at worst "{}".
     */
    private String buildUserAuthJson() {
        JSONObject userObj = new JSONObject();
        try {
            email = Utils.getTrimmedText(emailEditText);
            userObj.put("user_email", email);
            userObj.put("channel_name", "YOUR_CHANNEL_NAME");
        } catch (Exception ex) {
            logException(ex, "getUserAuthJson");
        }
        return userObj.toString();
    }

    //async task for user Authentication
    private class UserAuthTask extends AsyncTask<Void, Void, String> {
        /**
         * Runs on the UI thread before the request: it disables taps, hides the soft keyboard and
         * swaps the continue button for the progress GIF.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            disableClickables();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            continueButtonSection.setVisibility(View.GONE);
            progressGif.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the UI thread and returns one of three things: "offline" when Utils reports no
         * usable network, "" when the call throws, or the raw server reply from postRequest.
         * onPostExecute decides what each of these means.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String result;
            try {
                if (!Utils.isNetworkUsable(getApplicationContext())) {
                    result = "offline";
                    // UI widgets may only be touched on the main thread, so resetInputsEnabled
                    // posts its work through runOnUiThread.
                    resetInputsEnabled();
                } else {
                    result = apiClient.postRequest(buildUserAuthJson(), "getuserauth.aspx", 9065);
                }
            } catch (Exception ex) {
                resetInputsEnabled();
                result = "";
                logException(ex, "UserAuthetication:doInBackground");
            }
            return result;
        }

        /**
         * Re-enables the email field and terms checkbox by posting to the UI thread, so it can be
         * called from doInBackground as well as from onPostExecute.
         */
        private void resetInputsEnabled() {
            runOnUiThread(new Runnable() {
                public void run() {
                    emailEditText.setEnabled(true);
                    termsCheckBox.setEnabled(true);
                }
            });
        }

        /**
         * Shows a connectivity or timeout message for the "offline" and "timedout" markers, then
         * still passes the result to handleAuthResponse. A marker string or "" is not JSON, so the
         * JSONException is caught inside handleAuthResponse and no second dialog appears; for
         * "offline" the user sees only the no-connectivity message.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            resetInputsEnabled();
            try {
                if (result != null && result.equals("offline")) {
                    showMessageOnEditText(emailEditText, getResources().getString(R.string.no_connectivity));
                } else if (result != null && result.equalsIgnoreCase("timedout")) {
                    showMessageOnEditText(emailEditText, getResources().getString(R.string.connection_timeout_exception));
                }
                handleAuthResponse(result);
                // On this path the progress GIF stays for 1000 ms after the reply before the
                // continue button and taps come back; the catch below restores them at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableClickables();
                        progressGif.setVisibility(View.GONE);
                        continueButtonSection.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            } catch (Exception ex) {
                // Any failure while handling the reply restores the button and taps immediately
                // and reports the problem to the user as a connection timeout.
                logException(ex, "UserAuthetication: onPost");
                enableClickables();
                progressGif.setVisibility(View.GONE);
                continueButtonSection.setVisibility(View.VISIBLE);
                showMessageOnEditText(emailEditText, getResources().getString(R.string.connection_timeout_exception));
            }
        }
    }

    /**
     * Builds a login JSON with an empty second argument and passes it to Utils.performSocialLogin
     * with this activity's context.
     */
    public void showSignInInfo() {
        String userJSON = Utils.buildLoginJson(this, "");
        Utils.performSocialLogin(context, "", userJSON, null);
    }

    //onClick method
    public void onClick(View view) {
        // Dispatches clicks from the views wired in setListeners and onCreate.
        Intent intent;
        switch (view.getId()) {
            case R.id.sign_in_button:
                showSignInInfo();
            // The terms row and the terms link both open the terms page in ActionButtonWebview,
            // flagged with "tnc" and screen type 1.
            case R.id.termsAndConditionsMainlay:
            case R.id.terms_and_conditions:
                intent = new Intent(this, ActionButtonWebview.class);
                intent.putExtra("tnc", true);
                // The channel name is added as a query parameter only when the channel string is
                // non-empty.
                intent.putExtra("url", !TextUtils.isEmpty("YOUR_CHANNEL_NAME")
                        ? "https://build.example/privacy?chan_name=YOUR_CHANNEL_NAME"
                        : "https://build.example/privacy");
                intent.putExtra("title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("actionbuttonscreentype", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.continue_button_section:
                submitEmail();
                break;
            // Taps on the frame around the checkbox flip its state, so tapping anywhere in that
            // frame toggles the box.
            case R.id.fl_term_condition_checkbox:
                if (termsCheckBox.isChecked())
                    termsCheckBox.setChecked(false);
                else
                    termsCheckBox.setChecked(true);
                break;
        }
    }

    //initializing widgets
    private void bindViews() {
        // Must run after setContentView, since every lookup here resolves against the inflated
        // layout; this method also creates apiClient and applies fonts and listeners.
        passwordLabelText = findViewById(R.id.labelForPasswordTextView);
        appVersionText = findViewById(R.id.appVersionName);
        appNameText = findViewById(R.id.appNameText);
        continueButton = findViewById(R.id.continue_button);
        termsDescriptionText = findViewById(R.id.term_description);
        termsLink = findViewById(R.id.terms_and_conditions);
        termsSection = findViewById(R.id.terms_and_condition_section);
        termsAndConditionsLayout = findViewById(R.id.termsAndConditionsMainlay);
        appLogo = findViewById(R.id.appLogo);
        splashImage = findViewById(R.id.splashtop);
        progressGif = findViewById(R.id.progressbar);
        continueButtonSection = findViewById(R.id.continue_button_section);
        statusBarGradientView = findViewById(R.id.status_bar_gradient_view);
        emailEditText = findViewById(R.id.enter_email_edittext);
        termsCheckBox = findViewById(R.id.term_condition_checkbox);
        termsCheckBoxLayout = findViewById(R.id.fl_term_condition_checkbox);

        apiClient = new CategoryManager(this);

        // A color value of 0 is fully transparent, so this label keeps its space in the layout but
        // shows no visible text.
        passwordLabelText.setTextColor(0);
        // Fonts are loaded from the app's assets; bodyTypeface and regularTypeface come from the
        // same file.
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        bodyTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");

        splashImage.setAdjustViewBounds(true);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Focus goes to the email field at start; onResume repeats this and also opens the
        // keyboard.
        emailEditText.requestFocus();

        // Shows the app name string followed by " v" and the version name string; the content
        // description prefixes that text with a spoken label.
        appVersionText.setText(getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        appVersionText.setContentDescription(getResources().getString(R.string.appVersiontext)+getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        appVersionText.setPadding(0, 0, 0, 0);

        // Listeners and typefaces are applied only after all views are bound, since both methods
        // read those fields.
        setListeners();
        applyTypefaces();

        // with a non-zero cutout height, hide the gradient view and pad it by that height
        int notchHeight = Utils.getCutoutHeight(DronaLoginActivityOpen.this);
        if (notchHeight != 0) {
            statusBarGradientView.setVisibility(View.INVISIBLE);
            Utils.applyTopPadding(context, statusBarGradientView, notchHeight);
        }

        // The terms row is made visible whatever its visibility in the layout.
        termsSection.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a reply carrying "channel_list". With two or more channels it opens
     * ChannelListActivity, passing the array as a JSON string plus the sent and shown email; with
     * exactly one it feeds that single object back into handleAuthResponse; with none it shows a
     * generic error toast. A missing or non-array key raises JSONException, which is only printed.
     */
    private void handleChannelList(JSONObject object) {
        try {
            JSONArray array = object.getJSONArray("channel_list");
            if (array.length() > 0) {
                if (array.length() > 1) {
                    String string = array.toString();
                    Intent intent = new Intent(this, ChannelListActivity.class);
                    intent.putExtra("channel_list", string);
                    intent.putExtra("email", email);
                    intent.putExtra("email_to_show", emailEditText.getText().toString().trim());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // The single entry is routed like a top-level response, so it is expected to
                    // carry a key such as "auth_type".
                    handleAuthResponse(array.optJSONObject(0).toString());
                }
            } else {
                Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the server reply and picks a branch by which key is present, checked in order:
     * "resp", then "auth_type", then "channel_list", and otherwise a server-error message. Text
     * that is not JSON throws JSONException, which is caught and printed with no dialog.
     */
    private void handleAuthResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Session state is reset on any reply that parses, before the branch is chosen.
            StatusBars.resetSession();

            if (jsonObject.has("resp")) {
                String resp = jsonObject.optString("resp");
                // Codes "0" and "1" both show the server-error text followed by the support email,
                // or by the default support id when that email is empty.
                if (resp.equalsIgnoreCase("0") || resp.equalsIgnoreCase("1")) {

                    String support_email = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String message = getResources().getString(R.string.msgbox_description_server_error);
                    message = (!support_email.isEmpty()) && (!support_email.equals("")) ? message + support_email : message + getResources().getString(R.string.default_support_id);
                    showMessageOnEditText(emailEditText, message);

                } else if (resp.equalsIgnoreCase("100")) {
                    // For code "100", the invalid-client text is formatted with the app name and
                    // the contact is appended. For example, a template with one %s becomes that
                    // text with the app name inserted, followed by the support address or the
                    // default id.
                    String app_name = getResources().getString(R.string.app_name);
                    String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String invalidClientMessage = getResources().getString(R.string.invalid_clint_message);
                    String contact = "";

                    String formattedMessage = String.format(invalidClientMessage, app_name);

                    if (!supportEmail.isEmpty() && !supportEmail.equals("")) {
                        contact = supportEmail;
                    } else {
                        contact = getResources().getString(R.string.default_support_id);
                    }
                    String message = formattedMessage + contact;
                    showMessageOnEditText(emailEditText, message);
                } else if (resp.equalsIgnoreCase("2") || resp.equalsIgnoreCase("7")) {
                    // Codes "2" and "7" share this branch. With sub_code "AL", the lock fields are
                    // saved via StatusBars and the dialog is then built from DBManager's account
                    // lock info; any other sub_code shows the deactivated message.
                    String sub_code = jsonObject.optString("sub_code");
                    if (sub_code.equals("AL")) {
                        StatusBars.saveAccountLock(jsonObject.optString("lock_msg"), jsonObject.optString("info_url"), jsonObject.optString("img_url"), jsonObject.optString("action_button_text"));
                        StatusBars.parseConfig(DBManager.getInstance().getAccountLockInfo()).show(getSupportFragmentManager(), "account_lock_dialog");
                    } else {
                        String message = context.getResources().getString(R.string.user_account_deactivated);
                        showMessageOnEditText(emailEditText, message);
                    }
                } else if (resp.equalsIgnoreCase("10")) {
                    // Code "10" shows the register text plus the support contact. Any "resp" value
                    // not listed above falls through with no message.
                    String message = getResources().getString(R.string.msgbox_description_register);
                    String support_email = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    message = (!support_email.isEmpty()) && (!support_email.equals("")) ? message + support_email : message + getResources().getString(R.string.default_support_id);
                    showMessageOnEditText(emailEditText, message);
                }


            } else if (jsonObject.has("auth_type")) {
                // The sent email and the trimmed field text are passed separately, so the next
                // screen gets both values.
                routeByAuthType(jsonObject, context, email, emailEditText.getText().toString().trim());
            } else if (jsonObject.has("channel_list")) {
                handleChannelList(jsonObject);
            } else {
                String support_email = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                String message = getResources().getString(R.string.msgbox_description_server_error);
                message = (!support_email.isEmpty()) && (!support_email.equals("")) ? message + support_email : message + getResources().getString(R.string.default_support_id);
                showMessageOnEditText(emailEditText, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in onCreate, registered on each onResume and unregistered in onDestroy.
     */
    AuthReceiver authReceiver;

    /**
     * Listens for the "finish_testimonial" and "finish_all_activities_close_app" local actions
     * with priority 1. authReceiver must already exist, which onCreate ensures before onResume
     * runs.
     */
    void registerAuthReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_testimonial");
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, authReceiver);
    }

    private void setListeners() {
        // The keyboard's Done action submits just as the continue button does; returning true
        // consumes the event, and other actions are left to default handling.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitEmail();
                    return true;
                }
                return false;
            }
        });

        // These four views route to onClick in this class; the sign-up link is wired separately in
        // onCreate.
        continueButtonSection.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        termsAndConditionsLayout.setOnClickListener(this);
        termsCheckBoxLayout.setOnClickListener(this);
    }

    /**
     * appVersionText uses the regular face and appNameText the light one, while the email field,
     * button and terms texts share the body face. The typefaces must be loaded first, as bindViews
     * does.
     */
    private void applyTypefaces() {
        appVersionText.setTypeface(regularTypeface);
        appNameText.setTypeface(lightTypeface);

        emailEditText.setTypeface(bodyTypeface);
        continueButton.setTypeface(bodyTypeface);
        termsDescriptionText.setTypeface(bodyTypeface);
        termsLink.setTypeface(bodyTypeface);
    }

    /**
     * Log tag used by logException and by the lifecycle log lines.
     */
    public static final String TAG = DronaLoginActivityOpen.class.getSimpleName();

    /**
     * Sets up the views and the auth receiver, prepares the permission dialogs, then reacts to
     * launch extras: logout or deactivation messages, or an immediate finish with a notification.
     * Everything after setContentView sits in one try block, so a failure is logged and the rest
     * of setup is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.logByLevel("e", TAG, "onCreate: DronaLoginActivityOpen Initiated");
        setContentView(R.layout.activity_drona_login_open);
        // The sign-up link opens DronaSignupOpen without finishing this screen.
        findViewById(R.id.tv_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DronaLoginActivityOpen.this, DronaSignupOpen.class);
                startActivity(intent);

            }
        });
        try {
            // Phones are locked to portrait; devices whose isTablet resource is true keep the
            // default orientation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            bindViews();

            authReceiver = new AuthReceiver();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.permission_required)
                    .content(R.string.phone_state_permission_content)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();

                        }
                    });

            // The local builder is copied into the field below so onRequestPermissionsResult can
            // build from it; autoDismiss is off, so the OK handler dismisses the dialog
            // explicitly.
            MaterialDialog.Builder locationPermissionBuilder = new MaterialDialog.Builder(this);
            locationPermissionBuilder.title(R.string.permission_required)
                    .content(R.string.location_permission_content)
                    .autoDismiss(false)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    });
            this.locationPermissionBuilder = locationPermissionBuilder;

            // Both of these extras set showInitialDialogs to false; if both are present,
            // showInfoDialog runs twice, and each dialog finishes the screen on OK or close.
            if (getIntent().getBooleanExtra("user_deactivated", false)) {
                String message = getResources().getString(R.string.logout_message_deactivated);
                String title = getResources().getString(R.string.msgbox_title_Info);
                showInfoDialog(title, message, this);
                showInitialDialogs = false;
            }

            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                String message = getResources().getString(R.string.logout_message);
                String title = getResources().getString(R.string.logout);
                showInfoDialog(title, message, this);
                showInitialDialogs = false;
            }

            // when asked to finish, close the login screen and notify about the account state
            if (getIntent().hasExtra("finishTestimonial") && getIntent().getExtras().getBoolean("finishTestimonial", false)) {
                // The no-display theme and the zero transition keep the finish from showing on
                // screen; the notification that follows carries the account state.
                setTheme(android.R.style.Theme_NoDisplay);
                finish();
                overridePendingTransition(0, 0);
                // When isDarkMode is true, the deactivated notice is shown; otherwise, only when
                // AppState is not loaded, an account-expired notice with the support contact is
                // shown. The values 18, 0, false and "" are passed through to NotificationHelper
                // as they stand.
                if (AppState.getInstance().isDarkMode()) {
                    NotificationHelper.handleNotification(this,
                            getResources().getString(R.string.msgbox_title_unauthorized),
                            getResources().getString(
                                    R.string.logout_message_deactivated),
                            18, 0, false, "");
                } else if (!AppState.getInstance().isLoaded()) {
                    String support_email = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String message = getResources().getString(R.string.msgbox_description_account_expired);
                    message = (!support_email.isEmpty()) && (!support_email.equals("")) ? message + support_email : message + getResources().getString(R.string.default_support_id);
                    NotificationHelper.handleNotification(this,
                            getResources().getString(R.string.msgbox_title_unauthorized),
                            message,
                            18, 0, false, "");
                }


            }

            // check storage permission
            if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
                // Storage read permission is requested on API 23 and above only, and only when no
                // launch dialog was shown; 1999 is the request code matched in
                // onRequestPermissionsResult.
                if (showInitialDialogs) {
                    int status = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (status != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1999);
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex, "onCreate");
        }
    }

    /**
     * When AppConstants.closeAppOnBack is set, the close-all broadcast is sent before the normal
     * back handling, which then finishes this activity either way.
     */
    @Override
    public void onBackPressed() {
        if (AppConstants.closeAppOnBack) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
        }
        super.onBackPressed();
    }

    /**
     * Unregisters the receiver registered in onResume before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        Utils.unregisterLocalReceiver(DronaLoginActivityOpen.this, authReceiver);
        super.onDestroy();
    }

    /**
     * Handles the same finish request as onCreate, for an instance that is already running. Here
     * isDarkMode leads to a "Deactivated" notice and an unloaded AppState to a licence-expired
     * notice, and the activity finishes without the no-display theme.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // when asked to finish, close the login screen and notify about the account state
        if (intent.hasExtra("finishTestimonial") && intent.getExtras().getBoolean("finishTestimonial", false)) {
            finish();
            if (AppState.getInstance().isDarkMode()) {
                String message = context.getResources().getString(R.string.user_account_deactivated);
                NotificationHelper.handleNotification(this, getResources().getString(R.string.Deactivated), message, 18, 0, false, "");
            } else if (!AppState.getInstance().isLoaded()) {
                String message = getResources().getString(R.string.content_delivery_licence_expired);
                String title = getResources().getString(R.string.licenseexpired);
                NotificationHelper.handleNotification(this, title, message, 18, 0, false, "");
            }
        }
    }

    /**
     * Utils.handleActivityPause runs before super.onPause; onResume pairs it with
     * Utils.handlePauseResume.
     */
    @Override
    public void onPause() {
        Utils.handleActivityPause(this);
        super.onPause();
    }

    /**
     * For request code 1999, scans the returned permissions. When coarse location is among them,
     * was denied, and the system says a rationale should be shown, it shows the location dialog.
     * Finding that permission returns without calling super; other codes, or lists without it,
     * reach super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1999:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    switch (permission) {
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            if (!(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                permissionDialog = locationPermissionBuilder.build();
                                permissionDialog.show();
                            }
                            return;
                    }
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each resume re-registers authReceiver, restores focus to the email field, opens the keyboard
     * after a short delay, and then applies the pause-resume preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.logByLevel("e", TAG, "onResume: DronaLoginActivityOpen onResume called");
        Utils.initializeTracker();
        registerAuthReceiver();
        if (!emailEditText.isFocused()) {
            emailEditText.requestFocus();
        }
        showKeyboardDelayed(emailEditText);

        preferences = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(this, preferences);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    //display dialog
    public static void showInfoDialog(String title, String msg, Activity activity) {
        // Being static, this works on any activity passed in. Both OK and close dismiss the dialog
        // and finish that activity, so the message is the screen's last step; the dialog's width
        // and height come from the display size.
        MessageDialog dialog = new MessageDialog(activity, android.R.style.Theme_Dialog);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        dialog.setup(null, null, msg, title, true, width, height);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    //receiver for internal use
    public class AuthReceiver extends BroadcastReceiver {
        /**
         * Both actions finish this activity; the close-all action also sets a fade transition
         * first, and the "finish_testimonial" finish is wrapped so that any error is only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_testimonial")) {
                try {
                    finish();
                } catch (Exception ex) {
                    logException(ex, "MyReceiver");
                }
            }

            if (intent.getAction().equals("finish_all_activities_close_app")) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
                finish();
            }
        }
    }

    // for user Authentication
    public static void routeByAuthType(JSONObject object, Context context, String email, String email_to_show) {
        // Static, so any context can be passed in; in the DHQ and EIdP branches it is cast to
        // Activity, so a non-Activity context throws ClassCastException. The offline access flag
        // is updated before the type is checked, so it is set even for an unknown type. "DHQ"
        // opens PasswordActivity and "EIdP" opens ThirdPartyLoginActivity, both matched
        // case-insensitively; anything else shows a toast.
        String authType = object.optString("auth_type");
        DBManager.getInstance().updateOfflineAccessCheck(context.getApplicationContext(), 1, true);
        if (authType.equalsIgnoreCase("DHQ")) {
            Intent intent = new Intent(context, PasswordActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("email_to_show", email_to_show);
            if (object.has("app_name")) {
                String appname = object.optString("app_name");
                intent.putExtra("app_name", appname);
            }

            // The logo prefers the xxhdpi URL and falls back to xhdpi when that key is absent.
            if (object.has("app_logo")) {
                JSONObject applogo = object.optJSONObject("app_logo");
                if (applogo.has("xxhdpi"))
                    intent.putExtra("app_logo", applogo.optString("xxhdpi"));
                else
                    intent.putExtra("app_logo", applogo.optString("xhdpi"));
            }

            if (object.has("app_splash")) {
                JSONObject appsplash = object.optJSONObject("app_splash");
                // The splash URL is picked by matching AppState's getStoreUrl value against ldpi,
                // mdpi, hdpi or xhdpi; with no match, no splash extra is added. For example, a
                // value of "HDPI" matches hdpi, because the comparison ignores case.
                if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("ldpi")) {
                    intent.putExtra("app_splash", appsplash.optString("ldpi"));
                } else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("mdpi")) {
                    intent.putExtra("app_splash", appsplash.optString("mdpi"));
                } else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("hdpi")) {
                    intent.putExtra("app_splash", appsplash.optString("hdpi"));
                } else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("xhdpi")) {
                    intent.putExtra("app_splash", appsplash.optString("xhdpi"));
                }
            }

            Activity activity = ((Activity) context);

            // A launch through the "shortcut_open_microapp" action is carried forward with its app
            // id and a click flag, so the next screen receives the shortcut details.
            if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }

            intent.putExtra("channel_name", object.optString("channel_name"));

            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (authType.equalsIgnoreCase("EIdP")) {
            Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
            Activity activity = ((Activity) context);

            if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }

            // The third-party screen gets the webview sign-up mode and, when present in the reply,
            // the login and callback URLs.
            intent.putExtra("signupusing", "webview");
            if (object.has("login_url"))
                intent.putExtra("third_party_login_url", object.optString("login_url"));
            if (object.has("callback_url"))
                intent.putExtra("third_party_callback_url", object.optString("callback_url"));

            intent.putExtra("channel_name", object.optString("channel_name"));

            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.unknown_authentication_type), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an info dialog sized to the display; OK returns focus to the given field before
     * dismissing, while close only dismisses. Errors while building the dialog are logged, not
     * thrown.
     */
    private void showMessageOnEditText(final EditText eText, String message) {
        try {
            final MessageDialog dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            String title = getResources().getString(R.string.msgbox_title_Info);
            dialog.setup(null, null, message, title, true, width, height);
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    eText.requestFocus();
                    dialog.dismiss();
                }
            });
            dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            logException(ex, "showMessageForEditText");
        }
    }

    /**
     * Opens the soft keyboard for the view after 500 ms on the main thread; a null
     * InputMethodManager is skipped.
     */
    private void showKeyboardDelayed(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 500);
    }
}
