/*
 * Collects the password for the e-mail passed in by the previous screen. It checks that the
 * password is not blank and that the network is usable, then records the channel in the shared
 * user state and starts RegisterViaTask on the thread pool. The outcome comes back as broadcasts
 * to ActionReceiver, which is registered in onResume and unregistered in onPause, so broadcasts
 * sent while the screen is paused are not handled here. A failure re-enables the sign-in button
 * that signIn disabled, a finished meta load moves on to the start screen, and a close-all
 * broadcast finishes the activity.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import app.dialog.MessageDialog;
import app.notification.AppState;
import app.notification.FetchTask;
import app.tasks.RegisterViaTask;
import pl.droidsonroids.gif.GifImageView;

/**
 * Password step of the sign-in for auth type DHQ: takes the e-mail it is started with, signs in
 * through RegisterViaTask and offers the forgot-password screen.
 */
public class PasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * Stays "" when the intent carries no extras, so RegisterViaTask and the forgot-password
     * screen still receive a non-null string.
     */
    public String email = "";
    public String emailToShow = "";
    public String appName;
    public String appLogo;
    public String channelName = "";
    public TextView appNameText;
    public TextView emailText;
    public EditText passwordEditText;
    public Button signInButton;
    public TextView forgotPasswordText;
    public GifImageView progressBar;
    public ActionReceiver actionReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                email = extras.getString("email", "");
                // Falls back to the sign-in e-mail, so the screen shows the same address when no
                // separate display value is passed.
                emailToShow = extras.getString("email_to_show", email);
                appName = extras.getString("app_name");
                appLogo = extras.getString("app_logo");
                // "" when absent; signIn writes this value into the user state before every
                // attempt.
                channelName = extras.getString("channel_name", "");
            }
            initViews();
            // Created once here and reused by every onResume/onPause pair, so registering and
            // unregistering always use the same instance.
            actionReceiver = new ActionReceiver();
        } catch (Exception ex) {
            Utils.logException(ex, "onCreate", PasswordActivity.class.getSimpleName());
        }
    }

    /**
     * Builds the whole layout in code. setContentView runs only after every child is added, and
     * the password field then takes focus so typing can start at once.
     */
    public final void initViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        appNameText = new TextView(this);
        appNameText.setText(appName);
        root.addView(appNameText);
        emailText = new TextView(this);
        emailText.setText(emailToShow);
        root.addView(emailText);
        passwordEditText = new EditText(this);
        passwordEditText.setHint(R.string.label_password);
        // The password variation only takes effect together with TYPE_CLASS_TEXT; together they
        // mask the typed characters.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordEditText);
        progressBar = new GifImageView(this);
        // Hidden at start; the same view is handed to RegisterViaTask in signIn.
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);
        signInButton = new Button(this);
        signInButton.setText(R.string.signInText);
        signInButton.setOnClickListener(this);
        root.addView(signInButton);
        forgotPasswordText = new TextView(this);
        forgotPasswordText.setText("Forgot password?");
        forgotPasswordText.setOnClickListener(this);
        root.addView(forgotPasswordText);
        setContentView(root);
        passwordEditText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the two views that initViews registered this listener
        // on.
        if (v == signInButton) {
            signIn();
        } else if (v == forgotPasswordText) {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            intent.putExtra("app_name", appName);
            intent.putExtra("app_logo", appLogo);
            // The forgot-password screen receives the e-mail under "email_id", not under the
            // "email" key that this screen reads.
            intent.putExtra("email_id", email);
            intent.putExtra("email_to_show", emailToShow);
            startActivity(intent);
        }
    }

    public final void signIn() {
        String password = passwordEditText.getText().toString();
        // Trim is used only for the blank check, and the untrimmed text is what gets sent. For
        // example, "   " is rejected, while " ab " is sent as " ab ".
        if (password.trim().isEmpty()) {
            showMessage(getResources().getString(R.string.password_cannot_b_empty));
            return;
        }
        if (!Utils.isNetworkUsable(this)) {
            showMessage(getResources().getString(R.string.no_connectivity));
            return;
        }
        // Disabled before the task starts so a second tap cannot start a parallel sign-in. Only
        // the "action_signup_unsuccessfull" broadcast turns it back on.
        signInButton.setEnabled(false);
        // the sign-in is for the channel the e-mail step named (or the one picked from the user's channels)
        AppState.getInstance().getMeta().getUserVO().setChannel(channelName);
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // wait behind other AsyncTasks.
        new RegisterViaTask(this, email, password, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void showMessage(String message) {
        final MessageDialog dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // The full display width and height are handed to the dialog's setup.
        dialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, height);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK puts focus back on the password field so the user can retype; the close
                // button only dismisses.
                passwordEditText.requestFocus();
                dialog.dismiss();
            }
        });
        dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // A failed sign-in lets the user try again; once the signed-in user's meta is loaded the app
    // goes on to its start screen (FetchTask reads "isFromPassword"); the app-wide close finishes
    // this screen.
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These action strings must match the ones added to the filter in onResume, or the
            // branch never fires.
            if ("action_signup_unsuccessfull".equals(intent.getAction())) {
                signInButton.setEnabled(true);
            } else if ("action_app_meta_finished".equals(intent.getAction())) {
                Bundle extras = new Bundle();
                extras.putBoolean("isFromPassword", true);
                Utils.startActivitySafely(PasswordActivity.this, FetchTask.createStartIntent(PasswordActivity.this, extras, true), true);
            } else if ("finish_all_activities_close_app".equals(intent.getAction())) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_signup_unsuccessfull");
        filter.addAction("action_app_meta_finished");
        // The filter lists exactly the three actions that ActionReceiver handles.
        filter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, filter, actionReceiver);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring onResume, where it is registered after
        // super.onResume.
        Utils.unregisterLocalReceiver(this, actionReceiver);
        super.onPause();
    }
}
