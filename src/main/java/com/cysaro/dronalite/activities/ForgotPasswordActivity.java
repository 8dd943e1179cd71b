/*
 * Lets a user ask the server for a password reset by entering an email address, which may arrive
 * prefilled from the launching intent. onCreate builds the views and attaches the listeners. A tap
 * on the reset button or the keyboard's Done action runs submitReset, which checks the email
 * locally before starting PasswordResetTask. That task posts the email through CategoryManager off
 * the main thread and turns the server's JSON reply into a message dialog. A local broadcast
 * receiver, registered in onResume and unregistered in onDestroy, lets other screens close this
 * one.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.dialog.MessageDialog;
import app.notification.AppState;
import app.notification.StatusBars;
import app.notification.StringUtils;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ForgotPasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public TextView backSection,resetButton,appNameText,appDescText,emailLabel,versionText;
    public Typeface semiBoldTypeface,mediumTypeface,regularTypeface;
    public int topMargin;
    public RelativeLayout resetButtonSection;
    public EditText emailEditText;
    public SharedPreferences prefs;
    public FinishAppReceiver finishAppReceiver;
    public CategoryManager categoryManager;
    public GifImageView progressBar;
    /**
     * Email used to prefill the edit box; it stays empty unless the launching intent supplies
     * "email_to_show", and initViews reads it, so it must be set before initViews runs.
     */
    public String emailToShow="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_forgot_password);
            // Devices whose resources do not mark them as tablets are locked to portrait; tablets
            // keep free rotation.
            if(!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Only "email_to_show" is used later; the other extras are read into locals and go no
            // further.
            if(getIntent().getExtras() != null) {
                String appName = getIntent().getExtras().getString("app_name");
                String appLogo = getIntent().getExtras().getString("app_logo");
                String emailID = getIntent().getExtras().getString("email_id");
                emailToShow = getIntent().getExtras().getString("email_to_show");

            }

            // The order matters: initViews finds the views that setListeners attaches to, and the
            // receiver must exist before onResume registers it.
            initViews();
            finishAppReceiver = new FinishAppReceiver();
            setListeners();
        } catch (final Exception ex) {
            // Any failure during setup is logged instead of crashing, which can leave later fields
            // null.
            handleError(ex, "onCreate");
        }
    }

    /**
     * Initialize the views.
     */
    public final void initViews() {
        appNameText = (TextView) findViewById(R.id.appNameText);
        appDescText = (TextView) findViewById(R.id.appDescText);
        resetButton = (TextView) findViewById(R.id.reset_button);
        backSection = (TextView) findViewById(R.id.back_section);
        emailEditText = (EditText) findViewById(R.id.email_edittext);
        resetButtonSection = (RelativeLayout) findViewById(R.id.reset_button_section);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        emailLabel = (TextView) findViewById(R.id.email_label);
        versionText = (TextView) findViewById(R.id.appVersionName);

        Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");
        Typeface.createFromAsset(getAssets(),
                "Montserrat_SemiBold.ttf");

        Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");
        Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_SemiBold.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(),
                "Montserrat_Medium.ttf");
        // Semi-bold for the app name, medium for the labels and buttons, and regular for the
        // editable email and the version text.
        appNameText.setTypeface(semiBoldTypeface);
        appDescText.setTypeface(mediumTypeface);
        emailLabel.setTypeface(mediumTypeface);
        emailEditText.setTypeface(regularTypeface);
        resetButton.setTypeface(mediumTypeface);
        backSection.setTypeface(mediumTypeface);
        versionText.setTypeface(regularTypeface);
        versionText.setText("v" + getResources().getString(R.string.version_name));
        // The spoken description adds a label before the version string, so screen readers hear
        // more than the bare "v" text shown.
        versionText.setContentDescription(getResources().getString(R.string.appVersiontext)+" v" + getResources().getString(R.string.version_name));
        versionText.setPadding(0, 0, 0, 0);
        // Above Lollipop the status bar height is added to the 8 dp margin; for example, at
        // density 2 with a 48 px status bar this gives 16 + 48 = 64 px, while older versions get
        // only 16 px.
        if (Utils.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP) {
            topMargin = (Utils.dpToPx(this, 8) + StatusBars.getStatusBarHeight(this));
        } else {
            topMargin = (Utils.dpToPx(this, 8));
        }


        android.widget.RelativeLayout.LayoutParams versionParam = new android.widget.RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        versionParam.setMargins(0, topMargin, 0, 0);
        versionParam.addRule(android.widget.RelativeLayout.ALIGN_PARENT_LEFT);
        emailEditText.requestFocus();
        float density = getResources().getDisplayMetrics().density;
        // The prefilled email is shown with the cursor placed after its last character, so the
        // user can keep typing at the end.
        emailEditText.setText(emailToShow);
        emailEditText.setSelection(emailEditText.getText().length());
        // The manager is kept in a field because PasswordResetTask uses it later from its
        // background thread to send the request.
        categoryManager = new CategoryManager(this);
    }
    /**
     * Disable editbox and button click when server call is in progress.
     */
    public final void disableInputs(){
        emailEditText.setClickable(false);
        resetButtonSection.setClickable(false);
    }
    /**
     * Enable edit box and button click after complete server call.
     */
    public final void enableInputs(){
        emailEditText.setClickable(true);
        resetButtonSection.setClickable(true);
    }

    /**
    *  Build the JSON string holding the entered email to send to the server.
    */
    public final String buildRequestJson() {
        JSONObject agentLocationJSONObject = new JSONObject();
        try {
            agentLocationJSONObject.put("email", emailEditText.getText().toString().trim());
        } catch (Exception ex) {
            handleError(ex, "getUserAuthJson");
        }
        return agentLocationJSONObject.toString();
    }

    /**
     * Handles exceptions occurred in entire class.
     */
    public void handleError(Exception ex, String method) {
        Utils.logException(ex,method,ForgotPasswordActivity.class.getSimpleName());
    }



    /**
     * Register broadcast receiver to finish this activity on broadcasts whose action is "finish_all_activities_close_app".
     * */
    public final void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered through Utils as a local receiver; it runs each time onResume runs and is
        // undone in onDestroy.
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, finishAppReceiver);
    }

    /**
     * Finish activity on press of back button on android phone.
     * */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation replaces the default transition so going back matches the
        // back-section button in onClick.
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);
    }

    /**
     * Receiver that finishes this activity on receive of a broadcast whose action is
     * "finish_all_activities_close_app".
     */
    public class FinishAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again so only the close-app broadcast finishes the activity.
            if (intent.getAction().equals("finish_all_activities_close_app"))
                finish();
        }
    }

    /**
     * Set the listeners on buttons.
     */
    public final void setListeners() {
        resetButtonSection.setOnClickListener(this);
        backSection.setOnClickListener(this);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // After each edit, a valid-email icon is shown at the right end when the trimmed text
            // is a valid address, and only the email icon is kept otherwise.
            @Override
            public void afterTextChanged(Editable s) {
                if(StringUtils.isValidEmail(Utils.getTrimmedText(emailEditText)))
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email,0,R.drawable.ic_valid_email,0);
                else
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email,0,0,0);
            }
        });
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action submits; returning true consumes it, while other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitReset();
                    handled = true;
                }
                return handled;
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_section:
                // Same exit path and animation as the hardware back button.
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);
                break;
            case R.id.reset_button_section:
                submitReset();
                break;

        }
    }

    public final void submitReset(){
        if (StringUtils.isBlank(emailEditText.getText().toString())) {
            String msg = getResources().getString(R.string.email_cannot_b_empty);
            showMessageDialog(emailEditText, msg, false);
        } else if (!StringUtils.isValidEmail(Utils.getTrimmedText(emailEditText))) {
            String msg = getResources().getString(R.string.invalid_email);
            showMessageDialog(emailEditText, msg, false);
        } else {

            new PasswordResetTask().execute();
        }
    }

    /**
     * Task to send the forgot password request to the server.
     */
    public class PasswordResetTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request: the inputs are locked, the keyboard is
            // hidden, and the reset button is swapped for the animated progress view.
            disableInputs();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            resetButtonSection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Void... params) {
            // The empty default is returned when the request throws, so onPostExecute then
            // receives an empty string.
            String serverResponse = "";
            try {
                if (Utils.isNetworkUsable(getApplicationContext())) {
                    // The JSON body is posted to the forgotpassword.aspx endpoint together with
                    // the number given here, and the raw reply text is returned.
                    serverResponse = categoryManager.postRequest(buildRequestJson(), "forgotpassword.aspx",9065);
                } else {
                    // Marker string instead of a request when the network is not usable, so
                    // onPostExecute can show the no-connectivity message.
                    serverResponse = "offline";
                }
            } catch (final Exception ex) {
                handleError(ex, "UserAuthetication:doInBackground");
            }
            return serverResponse;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The "offline" and "timedout" markers each show their own message and then fall
                // through to the JSON parse below, which they fail, so the catch block restores
                // the form.
                if (response != null && response.equals("offline")) {
                    showMessageDialog(emailEditText, getResources().getString(R.string.no_connectivity), false);
                }else if(response != null && response.equalsIgnoreCase("timedout")){
                    showMessageDialog(emailEditText, getResources().getString(R.string.connection_timeout_exception), false);
                }
                JSONObject jsonObject = new JSONObject(response);
                // A reply with "resp" is an error code: "0" or "1" gives a server error note with
                // a support address, "100" a client message formatted with the app name, "9" an
                // invalid-email note, and any other code shows no dialog.
                if (jsonObject.has("resp")) {
                    String respCode = jsonObject.optString("resp");
                    if (respCode.equalsIgnoreCase("0") || respCode.equalsIgnoreCase("1")) {
                        String supportID = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                        String msg = getResources().getString(R.string.msgbox_description_server_error);
                        // The support address from the app metadata is appended when it is
                        // non-empty; otherwise the default address from resources is appended.
                        if (!supportID.isEmpty()&&!supportID.equals("")) {
                            msg +=  supportID;
                        }else{
                            msg +=  getResources().getString(R.string.default_support_id);
                        }
                        showMessageDialog(emailEditText, msg, false);
                    } else if (respCode.equalsIgnoreCase("100")) {
                        String supportID = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                        String msg = String.format(getResources().getString(R.string.invalid_clint_message),getResources().getString(R.string.app_name));
                        if (!supportID.isEmpty()&&!supportID.equals("")) {
                            msg +=  supportID;
                        }else{
                            msg +=  getResources().getString(R.string.default_support_id);
                        }
                        showMessageDialog(emailEditText, msg, false);
                    }else if (respCode.equalsIgnoreCase("9")) {
                        String msg = getResources().getString(R.string.invalid_email);
                        showMessageDialog(emailEditText, msg, false);
                    }
                } else if (jsonObject.has("success")) {
                    String respCode = jsonObject.optString("success");
                    if (respCode.equals("1")) {
                        showMessageDialog(emailEditText, getResources().getString(R.string.password_sentl), true);
                    }
                } else {
                        // A reply with neither key is handled as a server error, with the same
                        // support address fallback.
                        String supportID = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                        String msg = getResources().getString(R.string.msgbox_description_server_error);
                        if (!supportID.isEmpty()&&!supportID.equals("")) {
                            msg +=  supportID;
                        }else{
                            msg +=  getResources().getString(R.string.default_support_id);
                        }
                        showMessageDialog(emailEditText, msg, false);
                }
                // The form is restored only after the dialog is queued, giving back the reset
                // button in place of the progress view.
                enableInputs();
                progressBar.setVisibility(View.GONE);
                resetButtonSection.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // Parse failures, including empty or marker replies, land here, are logged, and
                // the form is still restored so the user can retry.
                handleError(ex, "UserAuthetication: onPost");
                enableInputs();
                progressBar.setVisibility(View.GONE);
                resetButtonSection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows message dialog.
     *
     * @param message Message to be shown.
     */
    public final void showMessageDialog(final EditText editText, String message,final boolean isFinishActivity) {
        // When isFinishActivity is true, OK closes the dialog and the activity. When it is false,
        // OK returns focus to the given edit text. Close only closes the dialog.
        try {
            final  MessageDialog messageDialog = new MessageDialog(ForgotPasswordActivity.this, android.R.style.Theme_Dialog);
            Display display = getWindowManager().getDefaultDisplay();
            // The dialog is set up with the full display width and height as its size values.
            int dialogwidth = display.getWidth();
            int dialogheight = display.getHeight();
            messageDialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, dialogwidth, dialogheight);
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isFinishActivity){
                        messageDialog.dismiss();
                        ForgotPasswordActivity.this.finish();
                    }else {
                        editText.requestFocus();
                        messageDialog.dismiss();
                    }
                }
            });
            messageDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });


        } catch (Exception ex) {
            handleError(ex, "showMessageForEditText");
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onResume before the activity is torn down.
        Utils.unregisterLocalReceiver(this, finishAppReceiver);
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Shared pause handling runs before the superclass pause.
        Utils.handleActivityPause(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        Utils.initializeTracker();
        registerFinishReceiver();
        // The pause/resume state is read from its own private preferences file, and
        // Utils.handlePauseResume acts on it.
        prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
        // Focus is requested again only when the box already holds it, which restores the caret on
        // return without moving focus elsewhere.
        if(emailEditText.isFocused()){
            emailEditText.requestFocus();
        }

    }


}
