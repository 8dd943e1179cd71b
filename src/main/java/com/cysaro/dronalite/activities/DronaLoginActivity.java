/*
 * Runs an email-first login screen. The user types an email and must tick the terms checkbox, then
 * either posts the email to a server in a background task or goes through Google Sign-In. In the
 * Google path the account is packed into an HS256 JWT and handed to a shared social-login helper.
 * handleLoginResponse reads the server reply and picks one outcome: an error dialog chosen by
 * response code, the password screen, an external identity-provider web login, or a channel
 * picker. While a request runs, the continue section is hidden and a GIF progress bar is shown;
 * restoreLoginForm undoes this, usually through the one-second delay in scheduleLoginReset. A
 * local broadcast receiver is registered in onResume and unregistered in onDestroy, and it lets
 * other screens close this one.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.constants.AppConstants;
import app.db.DBManager;
import app.dialog.MessageDialog;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.notification.StringUtils;
import app.category.CategoryManager;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class DronaLoginActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public static final String TAG = DronaLoginActivity.class.getSimpleName();

    /**
     * Instance field, not a constant. startGoogleSignIn sends it and onActivityResult compares
     * against it, so the two match only while it is left unchanged between those calls.
     */
    public int SIGN_IN_REQUEST_CODE = 1011;
    /**
     * Set when the object is constructed, before onCreate runs. It is used for toasts, resources
     * and as the context passed to navigateByAuthType.
     */
    public Context context = this;
    /**
     * Last trimmed email. The text watcher, validateAndSubmit and buildUserAuthJson all rewrite
     * it. handleChannelList and navigateByAuthType read it, so it tracks the field after every
     * edit.
     */
    public String email = "";
    public LinearLayout termsSection;
    public RelativeLayout continueSection;
    public LinearLayout termsLayout;

    /**
     * Created in onCreate, registered again in every onResume and unregistered in onDestroy.
     */
    public FinishReceiver finishReceiver;
    public CheckBox termsCheckBox;
    /**
     * Built in bindViews. UserAuthTask uses it to post the auth request, so bindViews must have
     * run before the task starts.
     */
    public CategoryManager deviceHelper;
    public EditText emailField;
    public TextView passwordLabel;
    public TextView appVersionText;
    public TextView appNameText;
    public TextView appDescText;
    public TextView passwordLabelText;
    public TextView continueButton;
    public TextView termsLinkText;
    public TextView termDescText;
    /**
     * Cleared when the launching intent carries the user_deactivated or logout_user_key flag. Its
     * only use is to decide whether onCreate asks for the storage permission.
     */
    public boolean shouldShowForm = true;
    public Typeface regularFont, semiBoldFont, mediumFont;
    public MaterialDialog permissionDialog;
    /**
     * Kept from onCreate so onRequestPermissionsResult can build and show the location dialog
     * later.
     */
    public MaterialDialog.Builder locationPermissionBuilder;
    public ImageThumbLayout appLogo;
    public GifImageView progressBar;
    /**
     * Assigned in onCreate. startGoogleSignIn and signOutGoogle dereference it, so both throw
     * NullPointerException if onCreate failed before this assignment.
     */
    public GoogleSignInClient googleSignInClient;

    public RelativeLayout customSignInSection;
    public TextView signInButtonText;
    public FrameLayout termsConditionFrame;


    /**
     * Reassigned on every onResume and passed to the pause-resume helper.
     */
    public SharedPreferences prefs;

    // Disable inputs while loading
    public final void disableInputs() {
        emailField.setClickable(false);
        continueSection.setClickable(false);
        termsLinkText.setClickable(false);
    }

    // Validate and submit email
    public final void validateAndSubmit() {
        // The trimmed email is stored first, but the emptiness check below reads the raw text. So
        // input of three spaces passes the empty check, becomes "" after trimming, and is then
        // rejected as an invalid email.
        email = Utils.getTrimmedText(emailField);

        if (StringUtils.isEmpty(emailField.getText().toString())) {
            String message = getResources().getString(R.string.email_cannot_b_empty);
            showMessageDialog(emailField, message);
            return;
        }

        // Reached only with non-empty raw text. Each failed check shows its dialog and returns, so
        // the request starts only after all three checks pass.
        if (!StringUtils.isValidEmail(email)) {
            String message = getString(R.string.invalid_email);
            showMessageDialog(emailField, message);
            return;
        }

        // The terms checkbox is a hard precondition here and for both Google sign-in buttons.
        if (!termsCheckBox.isChecked()) {
            showMessageDialog(emailField,
                    getResources().getString(R.string.terms_condition_message));
            return;
        }

        // Start authentication process
        new UserAuthTask().execute();
        // AsyncTask.execute runs onPreExecute right away on this UI thread, so the loader is
        // already showing when the field and checkbox are disabled here. unlockFormFields later
        // turns them back on.
        emailField.setEnabled(false);
        termsCheckBox.setEnabled(false);
    }

    // Build user auth JSON
    public final String buildUserAuthJson() {
        // The email is read from the field again so the payload matches what is on screen. The
        // request body has two keys: user_email, and a fixed channel_name. If put throws, the
        // exception is logged and whatever was already added is returned.
        JSONObject obj = new JSONObject();
        try {
            email = Utils.getTrimmedText(emailField);
            obj.put("user_email", email);
            obj.put("channel_name", "DRONA5_Team1274");
        } catch (Exception e) {
            logException(e, "getUserAuthJson");
        }
        return obj.toString();
    }

    /**
     * Handler for the standard Google button. It starts sign-in only when terms are accepted,
     * otherwise it shows the terms message against the email field.
     */
    private void onSignInButtonClick(View view) {
        if (!termsCheckBox.isChecked()) {
            showMessageDialog(emailField,
                    getResources().getString(R.string.terms_condition_message));
        } else {
            startGoogleSignIn();
        }
    }

    /**
     * Same check and action as onSignInButtonClick, wired to the custom sign-in layout instead.
     */
    private void onCustomSignInClick(View view) {
        if (!termsCheckBox.isChecked()) {
            showMessageDialog(emailField,
                    getResources().getString(R.string.terms_condition_message));
        } else {
            startGoogleSignIn();
        }
    }

    // Handle signup click
    private void onSignupClick(View view) {
        // Opens the signup screen. onCreate hides the signup section, but the listener is still
        // attached.
        startActivity(new Intent(this, DronaSignupOpen.class));
    }

    // Handle editor action (Done button)
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's Done action submits. Returning false for any other action lets the
        // default IME handling run.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validateAndSubmit();
            return true;
        }
        return false;
    }

    // Start Google Sign In intent
    public final void startGoogleSignIn() {
        // The account picker's result comes back through onActivityResult under
        // SIGN_IN_REQUEST_CODE.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, SIGN_IN_REQUEST_CODE);
    }


    // Restore login form UI
    private void restoreLoginForm() {
        // Reverses the loading state: clickability back on, loader hidden, continue section shown.
        // It does not touch setEnabled; unlockFormFields handles that.
        enableInputs();
        progressBar.setVisibility(View.GONE);
        continueSection.setVisibility(View.VISIBLE);
    }

    // Get progress bar (for inner class)
    public static GifImageView getProgressBar(DronaLoginActivity instance) {
        // Static accessors like this one return fields of the given instance so inner classes can
        // reach them through a parameter.
        return instance.progressBar;
    }

    /**
     * Routes on auth_type, read with optString, so a missing key gives "" and falls to the toast
     * branch. DHQ opens the password screen with branding extras, EIdP opens the third-party web
     * login with its URLs, and anything else only shows a toast. The email argument is the stored
     * trimmed email; editText is the on-screen text that the next screen displays.
     */
    public static void navigateByAuthType(JSONObject obj, Context ctx, String email, String editText) {
        String authType = obj.optString("auth_type");
        // Runs before the branch, so the offline-access flag is written even for an unknown auth
        // type.
        DBManager.getInstance().updateOfflineAccessCheck(ctx.getApplicationContext(), 1, true);
        if (authType.equalsIgnoreCase("DHQ")) {
            Intent intent = new Intent(ctx, PasswordActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("email_to_show", editText);
            if (obj.has("app_name"))
                intent.putExtra("app_name", obj.optString("app_name"));

            // The xxhdpi logo is preferred. Without it the xhdpi entry is used, and optString
            // yields "" if that key is missing too.
            if (obj.has("app_logo")) {
                JSONObject appLogo = obj.optJSONObject("app_logo");
                if (appLogo.has("xxhdpi")) {
                    intent.putExtra("app_logo", appLogo.optString("xxhdpi"));
                } else {
                    intent.putExtra("app_logo", appLogo.optString("xhdpi"));
                }
            }

            if (obj.has("app_splash")) {
                JSONObject appSplash = obj.optJSONObject("app_splash");
                // The splash key is chosen by matching AppState's store URL value against four
                // density names, case-insensitively. Any other value, for example "xxhdpi", adds
                // no app_splash extra.
                if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("ldpi")) {
                    intent.putExtra("app_splash", appSplash.optString("ldpi"));
                } else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("mdpi")) {
                    intent.putExtra("app_splash", appSplash.optString("mdpi"));
                } else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("hdpi")) {
                    intent.putExtra("app_splash", appSplash.optString("hdpi"));
                } else if (AppState.getInstance().getStoreUrl().equalsIgnoreCase("xhdpi")) {
                    intent.putExtra("app_splash", appSplash.optString("xhdpi"));
                }
            }
            // ctx must be an Activity, or this cast throws ClassCastException. The caller's intent
            // is checked so a shortcut launch carries its app id and click flag on to the next
            // screen.
            Activity activity = (Activity) ctx;
            if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            // optString gives "" when the reply has no channel_name.
            intent.putExtra("channel_name", obj.optString("channel_name"));
            ctx.startActivity(intent);
            // The transition is applied after startActivity so it animates the switch to the new
            // screen.
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        } else if (authType.equalsIgnoreCase("EIdP")) {

            Intent intent = new Intent(ctx, ThirdPartyLoginActivity.class);
            Activity activity = (Activity) ctx;
            if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            // The web login is always flagged as webview. Login and callback URLs are copied only
            // when the reply has them.
            intent.putExtra("signupusing", "webview");
            if (obj.has("login_url"))
                intent.putExtra("third_party_login_url", obj.optString("login_url"));

            if (obj.has("callback_url"))
                intent.putExtra("third_party_callback_url", obj.optString("callback_url"));

            intent.putExtra("channel_name", obj.optString("channel_name"));

            ctx.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            // Unrecognised types stop here. The form comes back through the reset that
            // handleLoginResponse scheduled.
            Toast.makeText(ctx, ctx.getResources().getString(R.string.unknown_authentication_type), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner class, so its finish calls close the enclosing activity. Registration and
     * unregistration happen in registerFinishReceiver and onDestroy.
     */
    public class FinishReceiver extends BroadcastReceiver {

        public FinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The two action checks are independent ifs. The close-app action also sets a fade
            // transition before finishing.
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


    /**
     * getResult throws ApiException when sign-in failed or was cancelled. On success, the
     * account's email and given name go into JWT claims with type google and action login, signed
     * with HS256, and the compact token is passed to showAuthResult. On failure the loading UI is
     * undone inline, the same steps as restoreLoginForm.
     */
    public final void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String userEmail = account.getEmail();
            String userName = account.getGivenName();
            String jwt = Jwts.builder()
                    .setHeaderParam("typ", "JWT")
                    .setHeaderParam("alg", "HS256")
                    .claim("iss", "YOUR_ISSUER_ID")
                    .claim("user_email", userEmail)
                    .claim("user_name", userName)
                    .claim("type", "google")
                    .claim("action", "login")
                    .signWith(SignatureAlgorithm.HS256, "YOUR_JWT_SECRET".getBytes())
                    .compact();

            showAuthResult(jwt);
        } catch (ApiException e) {
            // Only the status code is logged; no dialog is shown to the user.
            Log.w("ddd", "signInResult:failed code=" + e.getStatusCode());
            enableInputs(); // Re-enable UI on error
            progressBar.setVisibility(View.GONE);
            continueSection.setVisibility(View.VISIBLE);
        }
    }

    public void showAuthResult(String token) {
        // Utils turns the token into the login JSON. The progress bar is passed to
        // performSocialLogin, which receives the loader together with the request.
        String formattedMessage = Utils.buildLoginJson(this, token);
        Utils.performSocialLogin(this, "", formattedMessage, progressBar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach super. Loading state is set before the result is read, so
        // the user sees the loader while the JWT is built. Any non-ApiException error thrown here
        // restores the form and is logged.
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            // Disable UI and show loading
            disableInputs();
            continueSection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
            } catch (Exception e) {
                enableInputs(); // Re-enable UI on error
                progressBar.setVisibility(View.GONE);
                continueSection.setVisibility(View.VISIBLE);
                Utils.logException(e, "onActivityResult", "DronaLoginActivity");
            }
        }
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker thread.
     * The result string is either the server reply, "" after an exception, or the sentinel
     * "offline".
     */
    public class UserAuthTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Disable UI and show loader
            disableInputs();
            // Hides the soft keyboard using the email field's window token before the loader
            // appears.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getEmailField(DronaLoginActivity.this).getWindowToken(), 0);
            continueSection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Void... params) {
            // Stays "" if the request throws. Trace: "" reaches handleLoginResponse, new
            // JSONObject("") throws JSONException, and the catch schedules the one-second form
            // reset.
            String jsonResponse = "";
            try {
                Context ctx = getApplicationContext();
                // Without a usable network, no request is sent and the "offline" sentinel is
                // returned for onPostExecute to report.
                if (!Utils.isNetworkUsable(ctx)) {
                    unlockFormFields();
                    return "offline";
                }
                // The body comes from buildUserAuthJson through the static accessor. The endpoint
                // name and numeric argument are passed to postRequest exactly as given.
                jsonResponse = getDeviceHelper(DronaLoginActivity.this)
                        .postRequest(getUserAuthJson(DronaLoginActivity.this),
                                "getuserauth.aspx", 9065);
            } catch (Exception e) {
                unlockFormFields();
                logException(e, "UserAuthetication:doInBackground");
            }

            return jsonResponse;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            // Re-enables the field and checkbox for every outcome, before the reply is examined.
            unlockFormFields();
            try {
                // The offline and timeout dialogs do not return early. The same string still goes
                // to onUserAuthResult, where text that is not JSON schedules the form reset.
                if (response != null && response.equals("offline")) {
                    showMessageDialog(getEmailField(DronaLoginActivity.this),
                            getResources().getString(R.string.no_connectivity));
                } else if (response != null && response.equalsIgnoreCase("timedout")) {
                    showMessageDialog(getEmailField(DronaLoginActivity.this),
                            getResources().getString(R.string.connection_timeout_exception));
                }
                onUserAuthResult(DronaLoginActivity.this, response);
            } catch (Exception e) {
                // A failure while handling the reply restores the form at once and shows the
                // timeout message.
                logException(e, "UserAuthetication: onPost");
                // Re-enable on exception
                enableInputs();
                progressBar.setVisibility(View.GONE);
                continueSection.setVisibility(View.VISIBLE);
                showMessageDialog(getEmailField(DronaLoginActivity.this),
                        getResources().getString(R.string.connection_timeout_exception));
            }
        }

        // Re-enable the email field and terms checkbox on the UI thread
        public final void unlockFormFields() {
            // Needed because doInBackground calls this from the worker thread. When called from
            // onPostExecute, runOnUiThread runs the block immediately, since that is already the
            // UI thread.
            runOnUiThread(() -> {
                getEmailField(DronaLoginActivity.this).setEnabled(true);
                getTermsCheckBox(DronaLoginActivity.this).setEnabled(true);
            });
        }
    }

    // Handle user auth result (for inner class)
    public static void onUserAuthResult(DronaLoginActivity instance, String jsonResult) {
        // Forwards to handleLoginResponse so the task can reach the outer instance through a
        // static call.
        instance.handleLoginResponse(jsonResult);
    }

    // Lock inputs (for inner class)
    public static void lockInputs(DronaLoginActivity instance) {
        instance.disableInputs();
    }

    // Get continue section (for inner class)
    public static RelativeLayout getContinueSection(DronaLoginActivity instance) {
        return instance.continueSection;
    }

    public void logException(Exception e, String method) {
	// Tags every logged exception with this activity's class name.
	Utils.logException(e, method, "DronaLoginActivity");
    }

    // Bind all views from XML
    public final void bindViews() {
        // findViewById needs the layout set by setContentView first. Ids missing from that layout
        // give null, and the calls further down would then throw.
        passwordLabel = (TextView) findViewById(R.id.labelForPasswordTextView);
        appVersionText = (TextView) findViewById(R.id.appVersionName);
        appNameText = (TextView) findViewById(R.id.appNameText);
        appDescText = (TextView) findViewById(R.id.appDescText);
        passwordLabelText = (TextView) findViewById(R.id.email_label);
        continueButton = (TextView) findViewById(R.id.continue_button);
        termDescText = (TextView) findViewById(R.id.term_description);
        termsLinkText = (TextView) findViewById(R.id.terms_and_conditions);
        termsSection = (LinearLayout) findViewById(R.id.terms_and_condition_section);
        termsLayout = (LinearLayout) findViewById(R.id.termsAndConditionsMainlay);
        appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        continueSection = (RelativeLayout) findViewById(R.id.continue_button_section);
        emailField = (EditText) findViewById(R.id.enter_email_edittext);

        termsCheckBox = (CheckBox) findViewById(R.id.term_condition_checkbox);
        termsConditionFrame = (FrameLayout) findViewById(R.id.fl_term_condition_checkbox);

        signInButtonText = (TextView) findViewById(R.id.tv_sign_in_button_customized);
        customSignInSection = (RelativeLayout) findViewById(R.id.rl_sign_in_button_customized);

        deviceHelper = new CategoryManager(this);

        // Colour int 0 is fully transparent ARGB, so this label takes up space but shows no text.
        passwordLabel.setTextColor(0);

        Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        // Only the regular, semi-bold and medium typefaces are kept in fields, and applyTypefaces
        // needs all three set before it runs.
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        semiBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");

        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The visible text is "v" plus the version name. Screen readers get the version label in
        // front of it.
        appVersionText.setText("v" + getResources().getString(R.string.version_name));

        appVersionText.setContentDescription(getResources().getString(R.string.appVersiontext)
                + " v" + getResources().getString(R.string.version_name));
        appVersionText.setPadding(0, 0, 0, 0);

        // Listeners can only be attached once every view above is bound. The typefaces are applied
        // after the fonts are loaded.
        setupListeners();

        applyTypefaces();

        termsSection.setVisibility(View.VISIBLE);
    }

    // Apply typefaces to views
    public final void applyTypefaces() {
        // Uses the fonts from bindViews; if a font is still null, the view falls back to the
        // default typeface.
        appNameText.setTypeface(semiBoldFont);         // SemiBold
        appDescText.setTypeface(mediumFont);           // Medium
        passwordLabelText.setTypeface(mediumFont);     // Medium
        signInButtonText.setTypeface(mediumFont);      // Medium
        emailField.setTypeface(regularFont);           // Regular
        termDescText.setTypeface(regularFont);         // Regular
        termsLinkText.setTypeface(mediumFont);         // Medium
        continueButton.setTypeface(mediumFont);        // Medium
        appVersionText.setTypeface(regularFont);       // Regular
    }

    /**
     * Reached only from handleLoginResponse when the reply has channel_list but neither resp nor
     * auth_type, so a form reset is already scheduled. More than one channel opens the picker with
     * the array as a string. Exactly one is handled as if the server had replied with that
     * channel's object. An empty list shows a toast.
     */
    public final void handleChannelList(JSONObject obj) {
        try {
            JSONArray channelList = obj.getJSONArray("channel_list");
            // Example: [{"auth_type":"EIdP",...}] has length 1, so its single object is fed back
            // into handleLoginResponse and goes to the web login.
            if (channelList.length() > 0) {
                if (channelList.length() > 1) {
                    Intent intent = new Intent(this, ChannelListActivity.class);
                    intent.putExtra("channel_list", channelList.toString());
                    intent.putExtra("email", email);
                    intent.putExtra("email_to_show", emailField.getText().toString().trim());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    handleLoginResponse(channelList.optJSONObject(0).toString());
                }
            } else {
                Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // getJSONArray throws when channel_list is not an array. The trace is printed, and
            // only the scheduled reset gives the form back.
            e.printStackTrace();
        }
    }

    /**
     * Branch priority is resp, then auth_type, then channel_list, then a generic server error. A
     * reset is scheduled either at the top, when auth_type is absent, or in the auth_type branch,
     * so every reply that parses gets exactly one.
     */
    public final void handleLoginResponse(String responseJson) {
        try {
            JSONObject responseObj = new JSONObject(responseJson);
            if (!responseObj.has("auth_type")) {
                scheduleLoginReset();
            }
            // Called for every reply that parses as JSON, before any branch is chosen.
            StatusBars.resetSession();

            if (responseObj.has("resp")) {
                // Codes not listed below, for example "5", show nothing; the scheduled reset still
                // gives the form back.
                String respCode = responseObj.optString("resp");

                // Codes 0 and 1 show the server-error text with the support email appended. If
                // that email is empty, the default support id is appended instead. The same
                // fallback is used for codes 100 and 10 and for the final else.
                if (respCode.equalsIgnoreCase("0") || respCode.equalsIgnoreCase("1")) {
                    String emailDomain = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String errorMessage = getResources().getString(R.string.msgbox_description_server_error);
                    if (!emailDomain.isEmpty() && !emailDomain.equals(""))
                        errorMessage += emailDomain;
                    else
                        errorMessage += getResources().getString(R.string.default_support_id);
                    showMessageDialog(emailField, errorMessage);

                } else if (respCode.equalsIgnoreCase("100")) {
                    String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    // The app name is formatted into the invalid-client template before the
                    // support contact is appended.
                    String message = String.format(getResources().getString(R.string.invalid_clint_message), getResources().getString(R.string.app_name));
                    if (!supportEmail.isEmpty() && !supportEmail.equals(""))
                        message += supportEmail;
                    else
                        message += getResources().getString(R.string.default_support_id);

                    showMessageDialog(emailField, message);

                } else if (respCode.equalsIgnoreCase("2") || respCode.equalsIgnoreCase("7")) {
                    // Sub-code AL saves the lock message, info URL, image URL and button text. It
                    // then rebuilds the dialog from what the database returns and shows it as a
                    // fragment tagged account_lock_dialog. Any other sub-code for 2 or 7 gets the
                    // deactivated message.
                    if (responseObj.optString("sub_code").equals("AL")) {
                        StatusBars.saveAccountLock(responseObj.optString("lock_msg"),
                                responseObj.optString("info_url"),
                                responseObj.optString("img_url"),
                                responseObj.optString("action_button_text"));


                        StatusBars.parseConfig(DBManager.getInstance().getAccountLockInfo())
                                .show(getSupportFragmentManager(), "account_lock_dialog");
                    } else {
                        String message = context.getResources().getString(R.string.user_account_deactivated);
                        showMessageDialog(emailField, message);
                    }

                } else if (respCode.equalsIgnoreCase("10")) {
                    String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String message = getResources().getString(R.string.msgbox_description_register);
                    if (!supportEmail.isEmpty() && !supportEmail.equals(""))
                        message += supportEmail;
                    else
                        message += getResources().getString(R.string.default_support_id);
                    showMessageDialog(emailField, message);
                }
            } else if (responseObj.has("auth_type")) {

                // The reset brings the form back one second later, so returning to this screen
                // does not leave the loader showing.
                scheduleLoginReset();
                // Passes both the stored trimmed email and the on-screen text, trimmed again, to
                // fill the next screen's two email extras.
                navigateByAuthType(responseObj, context, email, emailField.getText().toString().trim());

            } else if (responseObj.has("channel_list")) {
                handleChannelList(responseObj);
            } else {
                // Valid JSON with none of the expected keys is treated as a server error.
                String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                String message = getResources().getString(R.string.msgbox_description_server_error);
                if (!supportEmail.isEmpty() && !supportEmail.equals(""))
                    message += supportEmail;
                else
                    message += getResources().getString(R.string.default_support_id);
                showMessageDialog(emailField, message);

            }
        } catch (JSONException e) {
            // a reply that is no JSON ("offline", "timedout", ...) gives the form back too
            scheduleLoginReset();
            e.printStackTrace();
        }
    }

    // Setup all click listeners
    public final void setupListeners() {
        // After every edit the email is trimmed and stored again. A check icon is shown at the end
        // of the field only while it passes isValidEmail; the leading mail icon is always present.
        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                email = Utils.getTrimmedText(getEmailField(DronaLoginActivity.this));
                if (StringUtils.isValidEmail(email)) {
                    getEmailField(DronaLoginActivity.this).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, R.drawable.ic_valid_email, 0);
                } else {
                    getEmailField(DronaLoginActivity.this).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
                }
            }
        });

        // Sends IME actions to onEditorAction, which submits on Done.
        emailField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // All four views share this activity as their listener, and onClick tells them apart by
        // view id.
        continueSection.setOnClickListener(this);
        termsLinkText.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        termsConditionFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case are ignored. The terms text and the terms layout share one branch.
        switch (view.getId()) {
            case R.id.continue_button_section:
                validateAndSubmit();
                break;

            case R.id.fl_term_condition_checkbox:
                // A tap on the frame around the checkbox flips its checked state.
                if(termsCheckBox.isChecked()){
                    termsCheckBox.setChecked(false);
                }else{
                    termsCheckBox.setChecked(true);
                }
                break;

            case R.id.termsAndConditionsMainlay:
            case R.id.terms_and_conditions:
                // Opens the terms page in the in-app web view, with the tnc flag, a localized
                // title and screen type 1.
                Intent intent = new Intent(DronaLoginActivity.this, ActionButtonWebview.class);
                intent.putExtra("tnc", true);
                String channelName = "DRONA5_Team1274";
                String url;
                if (!TextUtils.isEmpty(channelName)) {
                    url = "https://portal.example/privacy?chan_name=DRONA5_Team1274";
                } else {
                    url = "https://portal.example/privacy";
                }
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("actionbuttonscreentype", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }

    // Enable inputs after error/completion
    public final void enableInputs() {
        // Exact reverse of disableInputs; setEnabled is left to unlockFormFields.
        emailField.setClickable(true);
        continueSection.setClickable(true);
        termsLinkText.setClickable(true);
    }

    // Reset form after auth redirect
    public final void scheduleLoginReset() {
        // new Handler() binds to the calling thread's looper. Every caller here runs on the UI
        // thread, so restoreLoginForm runs there after 1000 ms. Each call posts its own restore.
        new Handler().postDelayed(() -> restoreLoginForm(), 1000L);
    }

    /**
     * Waits 500 ms before asking the input method to show the keyboard for the view. SHOW_IMPLICIT
     * is a request rather than a forced display, and a null manager is skipped.
     */
    public final void showKeyboardDelayed(final View view) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500L);
    }

    // Register broadcast receiver
    public final void registerFinishReceiver() {
     
        // Filters the two actions FinishReceiver handles, at priority 1, and registers through the
        // shared local-broadcast helper. It is called from every onResume.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_testimonial");
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this,intentFilter,finishReceiver);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before bindViews. Everything after super sits in one try, so an
        // exception is logged and the remaining steps are skipped. For example, a failure before
        // the Google client is built leaves googleSignInClient null.
        super.onCreate(savedInstanceState);
        Utils.logByLevel("e", TAG, "onCreate: DronaLoginActivity Initiated");
        setContentView(R.layout.activity_drona_login_open_new);

        try {
            // Phones are locked to portrait; tablets, flagged by the isTablet resource, keep any
            // orientation.
            if (!getResources().getBoolean(R.bool.isTablet))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Bind all views
            bindViews();

            // Created here but registered only in onResume.
            finishReceiver = new FinishReceiver();
            MaterialDialog.Builder permissionBuilder = new MaterialDialog.Builder(this);
            permissionBuilder.title(R.string.permission_required);
            permissionBuilder.content(R.string.phone_state_permission_content);
            permissionBuilder.cancelable(false);
            permissionBuilder.positiveText(R.string.ok);
            permissionBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    finish();
                }
            });
            // autoDismiss is off, so the OK callback below has to dismiss the dialog itself.
            MaterialDialog.Builder locationBuilder = new MaterialDialog.Builder(this);
            locationBuilder.title(R.string.permission_required);
            locationBuilder.content(R.string.location_permission_content);
            locationBuilder.autoDismiss(false);
            locationBuilder.positiveText(R.string.ok);
            locationBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    dialog.dismiss();
                }
            });

            locationPermissionBuilder = locationBuilder;
            // Both buttons of the info dialog also finish this activity, and clearing
            // shouldShowForm skips the storage permission prompt.
            if (getIntent().getBooleanExtra("user_deactivated", false)) {
                showInfoDialog(getResources().getString(R.string.msgbox_title_Info),
                        getResources().getString(R.string.logout_message_deactivated),
                        DronaLoginActivity.this);
                shouldShowForm = false;
            }

            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                showInfoDialog(getResources().getString(R.string.logout),
                        getResources().getString(R.string.logout_message),
                        DronaLoginActivity.this);
                shouldShowForm = false;
            }

            // finish() does not stop onCreate, so the steps below still run after this. In dark
            // mode a deactivation notification is posted; otherwise, when the app state is not
            // loaded, an expiry notification with the support contact is posted.
            if (getIntent().hasExtra("finishTestimonial") && getIntent().getExtras().getBoolean("finishTestimonial", false)) {
                setTheme(android.R.style.Theme_NoDisplay);

                finish();
                overridePendingTransition(0, 0);

                if (AppState.getInstance().isDarkMode()) {
                    NotificationHelper.handleNotification(DronaLoginActivity.this,
                            getResources().getString(R.string.msgbox_title_unauthorized), getResources().getString(R.string.logout_message_deactivated),
                            18, 0, false, "");
                } else if (!AppState.getInstance().isLoaded()) {
                    String emailDomain = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String errorMessage = getResources().getString(R.string.msgbox_description_account_expired);
                    if (!emailDomain.isEmpty() && !emailDomain.equals(""))
                        errorMessage += emailDomain;
                    else
                        errorMessage += getResources().getString(R.string.default_support_id);
                    NotificationHelper.handleNotification(DronaLoginActivity.this,
                            getResources().getString(R.string.msgbox_title_unauthorized), errorMessage,
                            18, 0, false, "");
                }
            }

            // The request is made only on API 23 and above, when the form is meant to show and the
            // permission is not yet granted. Request code 1999 comes back to
            // onRequestPermissionsResult.
            if (Utils.getSdkVersion() >= Build.VERSION_CODES.M && shouldShowForm && androidx.core.content.ContextCompat.checkSelfPermission(DronaLoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1999);
            }

            // The signup section is hidden but still styled, and its button still gets a click
            // listener further down.
            LinearLayout signupLayout = (LinearLayout) findViewById(R.id.ll_dont_have);
            TextView openSignupButton = (TextView) findViewById(R.id.tv_signup);
            TextView openSignupDescription = (TextView) findViewById(R.id.tv_signup_desc);
            openSignupButton.setText(Html.fromHtml("Sign Up"));
            signupLayout.setVisibility(View.GONE);

            openSignupButton.setTypeface(mediumFont);
            openSignupDescription.setTypeface(regularFont);

            // The open sign-in layout is hidden; the email field gets focus and the keyboard
            // follows after a delay.
            RelativeLayout rl_open_sign_in = (RelativeLayout) findViewById(R.id.rl_open_sign_in);
            rl_open_sign_in.setVisibility(View.GONE);
            if (!emailField.isFocused()) {
                emailField.requestFocus();
            }

            // Show keyboard
            showKeyboardDelayed(emailField);

            // Requesting email scope is what lets handleGoogleSignInResult read
            // account.getEmail().
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            googleSignInClient = GoogleSignIn.getClient(this, gso);
            // If a Google account is already signed in, it is signed out, so each visit starts
            // with no cached account.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

            if(googleSignInAccount != null){
                signOutGoogle();
            }

            // Google Sign-In and Signup button listeners
            findViewById(R.id.sign_in_button).setOnClickListener(v -> onSignInButtonClick(v));

            // Both the standard Google button and the custom layout require accepted terms before
            // sign-in.
            customSignInSection.setOnClickListener(v -> onCustomSignInClick(v));

            findViewById(R.id.tv_signup).setOnClickListener(v -> onSignupClick(v));


        } catch (Exception e) {
            logException(e, "onCreate");
        }
    }

    public final void signOutGoogle() {
        // The sign-out result is ignored; the completion listener has an empty body.
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    public static EditText getEmailField(DronaLoginActivity instance) {
        return instance.emailField;
    }

    /**
     * The dialog is sized to the display width and height. OK returns focus to the given field and
     * dismisses; close only dismisses. Any exception while building it is logged.
     */
    public final void showMessageDialog(EditText editText, String message) {
        try {
            final MessageDialog dialog = new MessageDialog(DronaLoginActivity.this, android.R.style.Theme_Dialog);
            int wid = DronaLoginActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            int hgt = DronaLoginActivity.this.getWindowManager().getDefaultDisplay().getHeight();
            dialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, wid, hgt);
            dialog.getOkButton().setOnClickListener(view -> {
                editText.requestFocus();
                dialog.dismiss();
            });

            dialog.getCloseButton().setOnClickListener(view -> {
                dialog.dismiss();
            });

        } catch (Exception e) {
            logException(e, "showMessageForEditText");
        }
    }


    /**
     * Both buttons dismiss the dialog and finish the given activity. It is used for the logout and
     * deactivation notices.
     */
    public static void showInfoDialog(String title, String message, final Activity activity) {

        final MessageDialog dialog = new MessageDialog(activity, android.R.style.Theme_Dialog);
        int wid = activity.getWindowManager().getDefaultDisplay().getWidth();
        int hgt = activity.getWindowManager().getDefaultDisplay().getHeight();

        dialog.setup(null, null, message, title, true, wid, hgt);

        dialog.getOkButton().setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });

        dialog.getCloseButton().setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });

    }


    public static CategoryManager getDeviceHelper(DronaLoginActivity instance) {
        return instance.deviceHelper;
    }

    public static String getUserAuthJson(DronaLoginActivity instance) {
        return instance.buildUserAuthJson();
    }

    public static CheckBox getTermsCheckBox(DronaLoginActivity instance) {
        return instance.termsCheckBox;
    }

    public static void showEditTextMessage(DronaLoginActivity instance, EditText field, String msg) {
        instance.showMessageDialog(field, msg);
    }

    public static void restoreInputs(DronaLoginActivity instance) {
        instance.enableInputs();
    }
    @Override
    public void onBackPressed() {
        // When closeAppOnBack is set, the close-all broadcast is sent first. This activity's own
        // receiver listens for that action too and finishes.
        if (AppConstants.closeAppOnBack)
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Only code 1999 is examined. When a coarse-location entry is found, the method returns
        // without calling super; otherwise the loop ends and super runs.
        if (i == 1999) {
            int index = 0;
            while (index < strArr.length) {
                String value = strArr[index];
                if (!value.equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    index++;
                    continue;
                }
                if ((iArr.length <= 0 || iArr[index] != 0) && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    this.permissionDialog = this.locationPermissionBuilder.build();
                    this.permissionDialog.show();
                }
                return;
            }
        }
        super.onRequestPermissionsResult(i, strArr, iArr);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when this instance is reused with the finishTestimonial flag. It finishes, then
        // posts a deactivation notification in dark mode, or a licence-expired one when the app
        // state is not loaded.
        if (intent.hasExtra("finishTestimonial") && intent.getExtras().getBoolean("finishTestimonial", false)) {
            finish();
            if (AppState.getInstance().isDarkMode()) {
                String message = context.getResources().getString(R.string.user_account_deactivated);
                NotificationHelper.handleNotification(DronaLoginActivity.this,
                        getResources().getString(R.string.Deactivated), message,
                        18, 0, false, "");
            } else if (!AppState.getInstance().isLoaded()) {
                NotificationHelper.handleNotification(DronaLoginActivity.this,
                        getResources().getString(R.string.licenseexpired), getResources().getString(R.string.content_delivery_licence_expired),
                        18, 0, false, "");
            }

        }
    }


    @Override
    public void onDestroy() {
        // The receiver from onResume is removed before the activity is destroyed.
        Utils.unregisterLocalReceiver(this,finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The shared pause helper runs before super.onPause.
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Starts the tracker, registers the finish receiver and loads the private
        // pause_resume_info_Pref preferences, which the pause-resume helper then uses.
        super.onResume();
        Utils.logByLevel("e", TAG, "onResume: DronaLoginActivity onResume called");
        Utils.initializeTracker();
        registerFinishReceiver();
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
    }

}
