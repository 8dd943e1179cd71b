/*
 * Presents the sign-up screen, whose main path is Google Sign-In. onCreate builds a
 * GoogleSignInClient that requests the email, binds views and fonts in initViews, wires the Google
 * button, its surrounding section and the "Sign In" link, then applies fonts. Tapping either
 * Google target launches the sign-in intent with signInRequestCode. onActivityResult passes the
 * matching result to handleSignInResult, which packs the account's email and given name into an
 * HS256-signed JWT and hands it to Utils.performSocialLogin. The "Sign In" link instead opens
 * DronaLoginActivity and finishes this screen.
 */
package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

public class DronaSignupOpen extends AbstractAppPauseActivity {

    public TextView appNameView;
    public TextView emailLabel;
    public EditText emailEdit;
    public TextView termDescription, termsLink, continueButton,signUpButtonText;
    public TextView versionText;
    public Typeface regularFont, emphasisFont, mediumFont, titleFont;

    public ImageThumbLayout appLogo;

    // google
    public Context activityContext;
    /**
     * Request code for the Google sign-in intent. onActivityResult ignores results that carry any
     * other code.
     */
    public int signInRequestCode = 1011;
    /**
     * Created in onCreate, before any click handler can call startSignIn.
     */
    public GoogleSignInClient signInClient;

    //region sign-in click handlers
    /**
     * Handles the SignIn button click, when signIn button clicked startSignIn method will call, where google intentsign called.
     *
     * @param v is the clicked sign-in button
     */
    private void onSignInButtonClick(View v) {
        startSignIn();
    }
    /**
     * Handles the SignInSectionClick.
     *
     * @param view is the clicked sign-in layout
     */
    private void onSignInSectionClick(View view) {
        startSignIn();
    }
    //end region

    private void onLoginClick(View v) {
        // Finishing right after starting the login screen removes sign-up from the back stack, so
        // Back from login does not return here.
        Intent signupIntent = new Intent(DronaSignupOpen.this, DronaLoginActivity.class);
        startActivity(signupIntent);
        finish();
    }

    /**
     * Walks the button's direct children and changes only the first TextView found. If there is
     * none, the button keeps its default label.
     */
    public void setSignInButtonText(SignInButton signInButton, String buttonText) {
        // Search all the signInButton's children to find the TextView
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Relies on initViews having filled every view and font field used here. appNameView ends up
     * with emphasisFont because the second setTypeface call overrides the first.
     */
    public final void applyFonts() {
        appNameView.setTypeface(titleFont);
        appNameView.setTypeface(emphasisFont);
        emailLabel.setTypeface(mediumFont);
        signUpButtonText.setTypeface(mediumFont);
        emailEdit.setTypeface(regularFont);

        termDescription.setTypeface(regularFont);
        termsLink.setTypeface(mediumFont);

        continueButton.setTypeface(mediumFont);

        versionText.setTypeface(regularFont);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drona_signup_open);
        activityContext = this;


        // DEFAULT_SIGN_IN together with requestEmail is what makes account.getEmail() available in
        // handleSignInResult.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
        signInClient = GoogleSignIn.getClient(this, signInOptions);

        // Must run before applyFonts at the end of onCreate, since it assigns the fields that
        // method uses.
        initViews();

        appLogo = findViewById(R.id.appLogo);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView tv_login = (TextView) findViewById(R.id.tv_login);
        TextView tv_login_desc = (TextView) findViewById(R.id.tv_login_desc);

        // The label is underlined through HTML so it reads as a link.
        tv_login.setText(Html.fromHtml("<u>" + "Sign In" + "</u>")); // LOGIN
        tv_login.setTypeface(mediumFont);
        tv_login_desc.setTypeface(regularFont);

        RelativeLayout rlFields = (RelativeLayout) findViewById(R.id.rl_fields);
        RelativeLayout signInButtonSection = (RelativeLayout) findViewById(R.id.rl_open_sign_in);

        // Show the fields and hide the open sign in section
        rlFields.setVisibility(View.VISIBLE);
        signInButtonSection.setVisibility(View.GONE);

        final SignInButton signInButton = (SignInButton) findViewById(R.id.sign_up_button);

        RelativeLayout signInSection = (RelativeLayout) findViewById(R.id.rl_sign_up_button_customized);
        // Replaces the Google button's default caption with sign-up wording.
        setSignInButtonText(signInButton, "Or Sign Up with Google");

        /**
         * Register a callback when the google signup button is clicked
         */
        signInButton.setOnClickListener((View v) -> {
           onSignInButtonClick(v);
        });
        /**
         * Register a callback when the google signup section is clicked
         */
        signInSection.setOnClickListener((View v) -> {
            onSignInSectionClick(v);
        });
        /**
         * Register a callback when the sign in text is clicked
         */
        tv_login.setOnClickListener((View v) -> {
            onLoginClick(v);
        });

        applyFonts();
    }

    /**
     * Launches the Google account picker. The outcome arrives in onActivityResult under
     * signInRequestCode.
     */
    public final void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    /**
     * Forwards only results for signInRequestCode. The Task is built from the returned intent even
     * when the user cancelled, and handleSignInResult deals with the failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult(ApiException.class) throws ApiException when sign-in failed or was cancelled. That
     * case is only logged with its status code, and the user stays on this screen.
     */
    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The variable named token holds the account email, which becomes the user_email
            // claim.
            String token = account.getEmail();
            String name = account.getGivenName();
            // The header and claims describe a Google sign-up. The builder signs with HS256 over
            // the bytes of the key string passed to signWith, and compact() returns the
            // dot-separated string form.
            String jwtToken = Jwts.builder()
                    .setHeaderParam("typ", "JWT")
                    .setHeaderParam("alg", "HS256")
                    .claim("iss", "YOUR_APP_ID")
                    .claim("user_email", token)
                    .claim("user_name", name)
                    .claim("type", "google")
                    .claim("action", "signup")
                    .signWith(
                            SignatureAlgorithm.HS256,
                            "YOUR_SECRET_KEY".getBytes()
                    )
                    .compact();
            // Authenticate user by using JWT token
            showSignUpResult(jwtToken);
        }
        catch (ApiException e) {
            Log.w("ddd", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    public void showSignUpResult(final String jwt) {
        // Wraps the JWT with Utils.buildLoginJson and passes it to Utils.performSocialLogin, with
        // an empty second argument and a null last argument.
        Utils.performSocialLogin(activityContext, "", Utils.buildLoginJson(this, jwt), null);
    }

    /**
     * Loads the fonts from assets and binds the view fields that applyFonts and onCreate use.
     */
    public final void initViews(){
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        titleFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        Typeface lightFontLandscape = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface thinFontLandscape = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        emphasisFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");

        // app names
        appNameView = (TextView) findViewById(R.id.appNameText);

        // email
        TextView nameLabel = (TextView) findViewById(R.id.name_label);
        emailLabel = (TextView) findViewById(R.id.email_label);
        EditText fullNameEdit = (EditText) findViewById(R.id.enter_name_edittext);
        emailEdit = (EditText) findViewById(R.id.enter_email_edittext);

        // terms of service
        termDescription = (TextView) findViewById(R.id.term_description);
        termsLink = (TextView) findViewById(R.id.terms_and_conditions);

        // continue button
        continueButton = (TextView) findViewById(R.id.continue_button);
        RelativeLayout continueSection = (RelativeLayout) findViewById(R.id.continue_button_section);

        // tv_sign_up_button_customized
        signUpButtonText = (TextView) findViewById(R.id.tv_sign_up_button_customized);

        // app version
        versionText = (TextView) findViewById(R.id.appVersionName);
        // The text is the txt_drona_mobile string, then " v", then version_name. The content
        // description puts appVersiontext in front of that same text for screen readers.
        versionText.setText(getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        versionText.setContentDescription(
                getResources().getString(R.string.appVersiontext)  + getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        // Clears padding on all sides, overriding any padding set in the layout.
        versionText.setPadding(0, 0, 0, 0);
    }
}
