/*
 * Shows the signed-in user's profile (name, email, designation, about and picture), lets the user
 * edit it, and then routes on to a home screen. On create it fills the fields from the shared
 * AppState user object and, unless a migration flag is set, refreshes them from the server with
 * UserInfoTask. The submit button's label doubles as state: "skip" moves on, while "save" appears
 * after a text edit or a new cropped picture and sends the changes. Saving a picture runs
 * ImageUploadTask, whose post step either chains ProfileUpdateTask when the text differs from the
 * stored user, or calls gotoNextScreen. A picture is chosen by touching it, which leads to a
 * storage permission check, then the gallery (request 2000), then ImageCropperActivity (request
 * 1), and ends in onActivityResult.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.cysaro.mondelezphil.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.category.CategoryManager;
import app.db.AppInitializer;
import app.db.DBManager;

import app.constants.AppConstants;
import app.dialog.MessageDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements View.OnClickListener so init can register the activity itself as the handler for the
 * submit button and the back section.
 */
public class UserDetailsActivity extends AbstractAppPauseActivity implements View.OnClickListener
{
    /**
     * init fills these fields from the shared user object before it attaches their TextWatchers,
     * so that first fill does not relabel the submit button.
     */
    public EditText nameField, emailField, designationField, aboutField;
    public CircleImageView profileImage;
    /**
     * onClick and the tasks compare its text with the skip and save strings, so the visible label
     * decides whether a tap moves on or sends changes.
     */
    public Button submitButton;
    /**
     * Kept so onClick can reuse a task that has not started and can ignore taps while one is
     * running. A finished task is replaced because an AsyncTask executes only once.
     */
    public ProfileUpdateTask profileUpdateTask;
    public UserInfoTask userInfoTask;
    public ImageUploadTask imageUploadTask;
    public Typeface semiBoldFont, lightFont, mediumFont;
    public TextView titleView;
    public TextView categoryNameView;
    /**
     * onActivityResult sets it, first to the resolved gallery path and then to the cropper's
     * "bitmap" extra. ImageUploadTask opens a File from it and takes the extension after its last
     * dot.
     */
    public String selectedImagePath = "";
    /**
     * Set after a successful image upload, so the profile update chained from that upload does not
     * show a second success notification.
     */
    public boolean suppressSuccessMessage = false;
    public FinishReceiver finishReceiver;
    public RelativeLayout backSection;
    public Intent nextIntent;
    public GifImageView progressBar;
    /**
     * Set by the name and designation watchers. ImageUploadTask recomputes it when it decides
     * whether to chain a profile update.
     */
    public boolean hasUnsavedChanges = false;
    public CategoryManager apiClient;
    /**
     * True once a cropped picture is displayed. The next save starts ImageUploadTask and clears
     * the flag.
     */
    public boolean pendingImageUpload = false;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // All of setup runs in one try block. Any failure, including reading the extras at the
        // end, is logged through Utils.logExceptionDetails rather than crashing the screen.
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.user_details);
            AppState.getInstance().getMeta().getApplicationVO();
            StatusBars.applyStatusBarStyle(this);
            // Phones are locked to portrait. Devices whose isTablet boolean resource is true keep
            // free rotation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Kept for gotoNextScreen, which calls startNativeFetch on it before starting the next
            // activity.
            apiClient = new CategoryManager(this);
            AppInitializer.initialize(this);
            // Receiver that closes this screen when the app is closed
            finishReceiver = new FinishReceiver();
            // Set up the profile images folder
            String subFolder = "/dhq/Images/ProfileImages";
            // Created before init so that a locally saved picture has a folder.
            // buildProfileImagePath looks under this same subfolder.
            Utils.createFolder(this, subFolder);
            // Must run before the branches below, because they read submitButton and the fields
            // that init looks up.
            init();
            Utils.onScreenCreated();
            AppState.getInstance().setScreenName(DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)));

            // Migrated users keep their local profile data
            if (isMigrated()) {
                // Migrated users skip the server fetch, so the label is set to skip directly. The
                // equality check avoids setting a label that is already correct.
                if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                    submitButton.setText(getResources().getString(R.string.skip));
                }

            } else {
                // Runs on the thread pool so it does not wait behind other AsyncTasks on the
                // default serial executor.
                userInfoTask = new UserInfoTask(this);
                userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // getExtras() must be non-null here. When the screen was not opened by the user, a
            // "clear_top" local broadcast is sent.
            boolean intentdata = getIntent().getExtras().getBoolean("openByUser", false);
            if (!intentdata) {
                Utils.sendLocalBroadcast("clear_top", this, null);
            }

        } catch (Exception e) {
            Utils.logExceptionDetails(9085, "Error in UserDetailsActivity :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
        }


    }

    // Whether the user data was migrated
    public final boolean isMigrated() {
        SharedPreferences appEventPref;
        // Reads "isMigrate" from the private "migrateInfoPref" file. A missing file or key yields
        // false, which sends the screen to the server fetch.
        appEventPref = getSharedPreferences("migrateInfoPref", this.MODE_PRIVATE);
        return appEventPref.getBoolean("isMigrate", false);
    }

    /*
     * Returns the path of the locally stored profile image, or an empty string
     * when no such file exists.
     */
    public final String buildProfileImagePath()
    {
        boolean fileExits;
        String imagePath = "";
        try {
            fileExits = false;
            // The file name is the user id followed directly by the user name and ".jpeg". For id
            // "42" and name "Ann" it is 42Ann.jpeg, looked up first under AppConstants.basePath.
            imagePath = AppConstants.basePath + "/dhq/Images/ProfileImages/"
                + DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)) + AppState.getInstance().getMeta().getUserVO().getName()
                + ".jpeg";
            if (new File(imagePath).exists()) {
                fileExits = true;
            } else {
                // The same name under the app's internal files directory, checked only when the
                // external copy is absent.
                imagePath = getFilesDir() + "/dhq/Images/ProfileImages/" // Try internal storage
                    + DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)) + AppState.getInstance().getMeta().getUserVO().getName()
                    + ".jpeg";
                if (new File(imagePath).exists()) {
                    fileExits = true;
                }
            }
            if (fileExits) {
                return imagePath;
            }
        } catch (Exception e) {
            // On an exception, the path built so far is returned without any existence check. It
            // is "" only if building the first path threw.
            return imagePath;
        }
        return "";
    }

    //Returns true if the given string is empty or contains only whitespace.

    public final boolean isBlank(String s)
    {
        // s must be non-null. trim strips leading and trailing characters up to space, so "  "
        // counts as blank and " a " does not.
        return s.trim().length() == 0;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    //Receivers
    public class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // An intent with no action throws inside the equals call. The empty catch swallows it,
            // so such broadcasts are ignored.
            try {
                // on broadcast to "finish_all_activities_close_app" action,
                // finish this activity
                if (intent.getAction().equals("finish_all_activities_close_app"))
                    finish();
            } catch (Exception e) {
            }
        }
    }

    /*
     * Handles the picked gallery image (sent on to the cropper) and the
     * cropped result.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            // Set before the switch, so it is raised even when the result carries no data.
            AppConstants.externalActivityOpen = true;
            Uri currImageURI;
            String currentFilePath = "";
            // The branch is chosen by request code alone and resultCode is not read. A cancelled
            // pick with null data simply exits through the null checks.
            switch (requestCode) {
                // Code 1 is the cropper started from case 2000 below. Its "bitmap" extra is a URI
                // string, which is resolved to a file path, decoded, passed through
                // Utils.prepareBitmap and displayed.
                case 1:
                    if (data != null) {
                        String uriString = data.getExtras().getString("bitmap");
                        currentFilePath = Utils.getPathFromUri(Uri.parse(uriString), this);
                        selectedImagePath = data.getExtras().getString("bitmap");
                        FileInputStream iFile = new FileInputStream(currentFilePath);
                        Bitmap bm = BitmapFactory.decodeStream(iFile);
                        bm = Utils.prepareBitmap(bm);
                        profileImage.setImageBitmap(bm);
                        // Marks the picture for upload and relabels the button to save, so the
                        // next submit tap goes through ImageUploadTask.
                        pendingImageUpload = true;
                        submitButton.setText(getResources().getString(R.string.save));
                    }
                    break;
                // Code 2000 is the gallery pick started by openImagePicker or
                // onRequestPermissionsResult. The picked content URI is resolved to a path and
                // passed to ImageCropperActivity under the "uri" extra.
                case 2000:
                    if (data == null) {
                        break;
                    }
                    if (data.getDataString() == null) {
                        break;
                    }
                    currImageURI = Uri.parse(data.getDataString());
                    selectedImagePath = Utils.getPathFromUri(currImageURI, this);
                    Intent intent = new Intent(UserDetailsActivity.this, ImageCropperActivity.class);
                    intent.putExtra("uri", selectedImagePath);
                    startActivityForResult(intent, 1);
                    break;
            }

        } catch (Exception e) {
        }
        // Called after the switch, and after any swallowed failure, so the base class still
        // receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause()
    {
        // Pause bookkeeping goes through Utils before the framework's own onPause. onResume passes
        // the matching preference file to Utils.handlePauseResume.
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 23, which requestStoragePermission2 uses, is handled. A denial or an
        // empty grant array does nothing and leaves the picture unchanged.
        switch (requestCode) {
            case 23:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // On a grant the gallery opens immediately with code 2000, so the result
                        // reaches the same onActivityResult branch as openImagePicker.
                        Intent mediaChooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(mediaChooser, 2000);
                    } catch (Exception e) {
                        Toast.makeText(this, getResources().getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume()
    {
        Utils.initializeTracker();
        // The "pause_resume_info_Pref" file is reopened on each resume and kept in prefs.
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
        // The finish receiver is registered on every resume, before super.onResume.
        registerFinishReceiver();
        super.onResume();
    }

    /*
     * Register the receiver that closes this screen when the app is closed
     */

    private void registerFinishReceiver()
    {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // The filter gets priority 1 and is registered through Utils.registerLocalReceiver.
            // Any failure here is ignored.
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Requests the READ_EXTERNAL_STORAGE permission
     */
    public final void requestStoragePermission2()
    {
        // Both branches make the same request with code 23, so the rationale check gives the same
        // outcome either way. The answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
        }
    }

    /***
     * Method to verify the READ_EXTERNAL_STORAGE permission is granted or not
     *
     * @return app has provided permission or not
     */
    public final boolean hasStoragePermission()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /*
     * Opens the gallery when storage permission is granted, otherwise asks for it.
     */

    public final void openImagePicker()
    {
        // With permission granted, the gallery opens with code 2000. ActivityNotFoundException
        // means no app handles ACTION_PICK, and the user sees a toast instead.
        if (hasStoragePermission()) {
            try {
                Intent mediaChooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(mediaChooser, 2000);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(UserDetailsActivity.this, "No apps found to perform this action", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(UserDetailsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            // Set even when starting the picker failed and a toast was shown.
            AppConstants.externalActivityOpen = true;
        } else {
            requestStoragePermission2();
        }
    }

    /*
     * Display error dialog and focus the given field when it is confirmed.
     *
     * @param field
     *
     * @param msg
     */

    public final void showErrorAndFocus(final EditText field, String msg)
    {
        try {
            final MessageDialog dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            // The display size in pixels is passed to MessageDialog.setup along with the message
            // and the info title.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            dialog.setup(null, null, msg, getResources().getString(R.string.msgbox_title_Info), true, screenWidth, screenHeight);
            // Confirming moves focus to the invalid field. The close button only closes the
            // dialog.
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Focus is requested before the dismiss, so the user lands on the field that
                    // failed validation.
                    field.requestFocus();
                    dialog.dismiss();
                }
            });
            dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    // Get the User Profile Information from the server.
    public class UserInfoTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Used for notifications and for the CategoryManager that posts the request. onCreate
         * passes the activity.
         */
        public Context context;

        public UserInfoTask(Context context)
        {
            this.context = context;
            new CategoryManager(UserDetailsActivity.this);
        }

        @Override
        public void onPreExecute()
        {
            // The null check covers the case where init did not find the progress view.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Void... params)
        {
            String response = null;
            try {
                // With no usable network, no request is sent and response stays null, so null is
                // returned.
                if (Utils.isNetworkUsable(getApplicationContext())) {
                    String imei = AppState.getInstance().getDeviceId(UserDetailsActivity.this);
                    DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this);

                    JSONObject json = new JSONObject();
                    // The request body is {"type":"getMyInfo","data":{"uid":<user id>}}, posted to
                    // UserAccount.aspx through CategoryManager.postRequest.
                    json.put("type", "getMyInfo");

                    JSONObject dataJson = new JSONObject();
                    dataJson.put("uid", DBManager.getInstance().getUserIdByDevice(imei));
                    json.put("data", dataJson);

                    CategoryManager apimanager = new CategoryManager(context);
                    response = apimanager.postRequest(json.toString(), "UserAccount.aspx", 9066);
                }

                // The replies "timedout", "wrongsettings" and "offline" are handled like no reply,
                // so onPostExecute receives null for them.
                if ((response != null) && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline")) {
                    return response;
                } else {
                    return null;
                }

            } catch (Exception e) {
                Utils.logException(e, "GetUserInfoTask:onpost", "UserdetailsActivity");
            }
            return response;
        }

        @Override
        public void onPostExecute(String result)
        {
            // A null result skips parsing and leaves the fields as init filled them. An
            // "activitydestroyed" result is skipped the same way.
            if ((result != null) && !result.equalsIgnoreCase("activitydestroyed")) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // A "resp" key marks an error reply. Code 0 is a server exception, 1 an
                    // invalid request, and 2 user not found with a support address appended.
                    if ((responseJson.has("resp"))) {
                        String resp = responseJson.optString("resp");
                        if (resp.equalsIgnoreCase("0")) {
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                        } else if (resp.equalsIgnoreCase("1")) {
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_request), 1, 0, false, "");
                        } else if (resp.equalsIgnoreCase("2")) {
                            // getSupportEmail must return non-null. When it is empty, the
                            // default_support_id string is appended instead.
                            String emailID = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                            String alertMsg = context.getResources().getString(R.string.user_not_found);
                            if (!emailID.isEmpty() && !emailID.equals("")) {
                                alertMsg = alertMsg + emailID;
                            } else {
                                alertMsg = alertMsg + context.getResources().getString(R.string.default_support_id);
                            }
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), alertMsg, 1, 0, false, "");

                        }
                    } else if (responseJson.has("user_info")) {
                        // A "user_info" reply overwrites the shared user object field by field and
                        // saves the picture through Utils.saveProfileImage. The whole meta object
                        // is then persisted with insertMetaData.
                        JSONObject userInfoJson = responseJson.optJSONObject("user_info");

                        AppState.getInstance().getMeta().getUserVO().setUserId(userInfoJson.optString("uid"));
                        AppState.getInstance().getMeta().getUserVO().setName(userInfoJson.optString("user_name"));
                        AppState.getInstance().getMeta().getUserVO().setEmailID(userInfoJson.optString("user_email"));
                        AppState.getInstance().getMeta().getUserVO().setUser_group(userInfoJson.optString("user_group"));
                        AppState.getInstance().getMeta().getUserVO().setDesignation(userInfoJson.optString("user_desig"));
                        AppState.getInstance().getMeta().getUserVO().setUser_profile_image(userInfoJson.optString("user_profile_image"));
                        Utils.saveProfileImage(UserDetailsActivity.this, userInfoJson.optString("user_profile_image"));
                        AppState.getInstance().getMeta().getUserVO().setUser_curr_country(userInfoJson.optString("user_curr_country"));
                        AppState.getInstance().getMeta().getUserVO().setUser_curr_city(userInfoJson.optString("user_curr_city"));
                        AppState.getInstance().getMeta().getUserVO().setUser_about(userInfoJson.optString("user_about"));
                        AppState.getInstance().getMeta().getUserVO().setReadOnly(userInfoJson.optString("readonly"));

                        DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
                        // These setText calls trigger the TextWatchers from init, which relabel
                        // the button to save. The skip reset at the end of this block restores the
                        // label.
                        nameField.setText(AppState.getInstance().getMeta().getUserVO().getName());
                        emailField.setText(AppState.getInstance().getMeta().getUserVO().getEmailID());
                        designationField.setText(AppState.getInstance().getMeta().getUserVO().getDesignation());
                        aboutField.setText(AppState.getInstance().getMeta().getUserVO().getUser_about());

                        // readonly "1" blocks typing in email, designation and name and removes
                        // the picture's touch listener. The about field stays editable.
                        if (AppState.getInstance().getMeta().getUserVO().getReadOnly().equals("1")) {
                            emailField.setKeyListener(null);
                            designationField.setKeyListener(null);
                            nameField.setKeyListener(null);
                            profileImage.setOnTouchListener(null);
                            nameField.setFocusable(false);
                            designationField.setFocusable(false);
                        }

                        // A remote URL is loaded unless it is "" or "NA". Otherwise the file from
                        // buildProfileImagePath is decoded, and nothing changes if no such file
                        // exists.
                        if (!AppState.getInstance().getMeta().getUserVO().getUser_profile_image().equals("") && !AppState.getInstance().getMeta().getUserVO().getUser_profile_image().equalsIgnoreCase("NA")) {
                            DrawableTypeRequest<String> imageRequest = Glide.with(UserDetailsActivity.this).load(AppState.getInstance().getMeta().getUserVO().getUser_profile_image());
                            imageRequest.skipMemoryCache(true);
                            // skipMemoryCache makes the image reload instead of reusing the earlier
                            // load from init.
                            imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                            imageRequest.placeholder(R.drawable.default_profile_new);
                            imageRequest.into(profileImage);
                        } else {
                            // Use the locally stored image
                            if (!buildProfileImagePath().equals("")) {
                                Bitmap bm = BitmapFactory.decodeFile(buildProfileImagePath());
                                bm = Utils.prepareBitmap(bm);
                                profileImage.setImageBitmap(bm);
                            }
                        }

                        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Freshly loaded values are not unsaved changes, so the label returns to
                        // skip.
                        if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                            submitButton.setText(getResources().getString(R.string.skip));
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "GetUserInfoTask:backgoround", "UserdetailsActivity");
                }
            }
            // The progress view is hidden in every case, including null results and parse
            // failures.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    // Update the User profile details on the server
    public class ProfileUpdateTask extends AsyncTask<Void, Void, String>
    {
        public Context context;

        public ProfileUpdateTask(Context context)
        {
            this.context = context;
            new CategoryManager(UserDetailsActivity.this);

        }

        @Override
        public void onPreExecute()
        {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Void... params)
        {
            // With no usable network, a no_connectivity notification is raised from the background
            // method and null is returned.
            if (Utils.isNetworkUsable(context)) {
                try {
                    JSONObject json = new JSONObject();
                    String imei = AppState.getInstance().getDeviceId(UserDetailsActivity.this);
                    // The channel id from DBManager is sent alongside the user id.
                    String uniqueID = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this);

                    // The body has type "updateMyInfo" plus uid, channel_id, the name, designation
                    // and about fields, and the stored country and city, which this screen cannot
                    // edit.
                    json.put("type", "updateMyInfo");
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("uid", DBManager.getInstance().getUserIdByDevice(imei));
                    dataJson.put("channel_id", uniqueID);
                    try {
                        // The text is trimmed here, while onPostExecute stores the untrimmed field
                        // text in the user object.
                        dataJson.put("user_name", nameField.getText().toString().trim());
                        dataJson.put("user_desig", designationField.getText().toString().trim());
                        dataJson.put("user_about", aboutField.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dataJson.put("user_curr_country", AppState.getInstance().getMeta().getUserVO().getUser_curr_country());
                    dataJson.put("user_curr_city", AppState.getInstance().getMeta().getUserVO().getUser_curr_city());

                    json.put("data", dataJson);

                    CategoryManager apimanager = new CategoryManager(context);
                    String response = apimanager.postRequest(json.toString(), "UserAccount.aspx", 9066);
                    // A null reply falls through to return null, the same outcome as an exception.
                    if (response != null)
                        return response;

                } catch (Exception e) {
                    Utils.logException(e, "ProfileUpload:doInBackground", "USerDetailsActivity");
                }
                return null;
            }

            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
            return null;

        }

        @Override
        public void onPostExecute(String result)
        {
            // A null result only resets the label to skip. The fields keep the user's edits.
            if (result != null) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // gotoNextScreen runs as soon as the reply parses as JSON and before any
                    // message is chosen, so error codes also move on.
                    gotoNextScreen();
                    if (result.equalsIgnoreCase("offline")) {
                        NotificationHelper.handleNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                    } else if (result.equalsIgnoreCase("timedout")) {
                        NotificationHelper.handleNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                    } else if ((responseJson.has("resp"))) {
                        String resp = responseJson.optString("resp");
                        if (resp.equalsIgnoreCase("0")) {
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                        } else if (resp.equalsIgnoreCase("2")) {
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_cannot_be_updated), 1, 0, false, "");
                        } else if (resp.equalsIgnoreCase("3")) {
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_user), 1, 0, false, "");
                        }

                    } else if (responseJson.has("success")) {

                        // On success the "profileImageUpdate" broadcast goes out. The message
                        // shows unless an image upload already showed one, and the field text is
                        // written to the user object and saved with updateMetaData.
                        Utils.sendLocalBroadcast("profileImageUpdate", context, null);
                        if (!suppressSuccessMessage) {
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_update_successfull), 1, 0, false, "");
                        }
                        AppState.getInstance().getMeta().getUserVO().setName(nameField.getText().toString());
                        AppState.getInstance().getMeta().getUserVO().setDesignation(designationField.getText().toString());
                        AppState.getInstance().getMeta().getUserVO().setUser_about(aboutField.getText().toString());
                        DBManager.getInstance().updateMetaData(AppState.getInstance().getMeta());
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            } else {
                if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                    submitButton.setText(getResources().getString(R.string.skip));
                }
            }
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v)
    {
        // Handles both the back section and the submit button. What submit does depends on the
        // button's current label.
        switch (v.getId()) {
            case R.id.back_section:
                finish();
                break;
            case R.id.btnSubmit: {

                // With the label at save, the name must not be blank; then either an image upload
                // or a direct profile update runs.
                if (submitButton.getText().toString().equals(getResources().getString(R.string.save))) {
                    if (isBlank(nameField.getText().toString())) {
                        showErrorAndFocus(nameField, getResources().getString(R.string.name_cannot_b_empty));
                        return;
                    }
                    // The flag is cleared once the upload starts. The upload's own post step
                    // chains the profile update when name, designation or about differ.
                    if (pendingImageUpload) {
                        imageUploadTask = new ImageUploadTask(this);
                        imageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        pendingImageUpload = false;
                    } else {
                        //no image upload,just profile data update
                        if (profileUpdateTask == null || profileUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                            // A new task is created only when none exists or the last one
                            // finished, because an AsyncTask can execute only once.
                            profileUpdateTask = new ProfileUpdateTask(this);
                        }
                        // If last task is still running then drop this requests....
                        if (profileUpdateTask.getStatus() == AsyncTask.Status.RUNNING)
                            return;
                        // Reached only with a PENDING task, since a RUNNING one returned above.
                        profileUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // With the label at skip, the name is still required before moving on, so a
                    // blank name loaded from the server blocks skipping.
                    if (isBlank(nameField.getText().toString())) {
                        showErrorAndFocus(nameField, getResources().getString(R.string.name_cannot_b_empty));
                    } else {
                        gotoNextScreen();
                    }
                }


            }
            break;
            default:
                break;
        }

    }

    /**
     * Must run before any task touches the views. It fills the fields from the shared user object
     * first and attaches the TextWatchers afterwards, so the initial fill leaves the button label
     * untouched.
     */
    public final void init()
    {
        lightFont = Typeface.createFromAsset(this.getAssets(), "Montserrat_Light.ttf");
        semiBoldFont = Typeface.createFromAsset(this.getAssets(), "Montserrat_SemiBold.ttf");
        mediumFont = Typeface.createFromAsset(this.getAssets(), "Montserrat_Medium.ttf");

        submitButton = (Button) findViewById(R.id.btnSubmit);
        titleView = (TextView) findViewById(com.cysaro.mondelezphil.R.id.title);
        ImageView clickToUploadPictureView = (ImageView) findViewById(R.id.ivClickToUploadPicture);
        nameField = (EditText) findViewById(R.id.txtName);
        emailField = (EditText) findViewById(R.id.txtEmail);
        designationField = (EditText) findViewById(R.id.txtDesig);
        aboutField = (EditText) findViewById(R.id.txtAboutme);
        profileImage = (CircleImageView) findViewById(R.id.civ_profile_image);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        backSection = (RelativeLayout) findViewById(R.id.back_section);
        categoryNameView = (TextView) findViewById(R.id.category_name);
        categoryNameView.setText(getResources().getString(R.string.edit_profile));
        submitButton.setTypeface(semiBoldFont);
        categoryNameView.setTypeface(semiBoldFont);
        titleView.setTypeface(mediumFont);
        nameField.setTypeface(mediumFont);
        emailField.setTypeface(mediumFont);
        designationField.setTypeface(mediumFont);
        aboutField.setTypeface(lightFont);
        emailField.setText(AppState.getInstance().getMeta().getUserVO().getEmailID());
        nameField.setText(AppState.getInstance().getMeta().getUserVO().getName());
        designationField.setText(AppState.getInstance().getMeta().getUserVO().getDesignation());
        aboutField.setText(AppState.getInstance().getMeta().getUserVO().getUser_about());
        Utils.logByLevel("d", "Inside Init uid = ", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext())));


        // Uses the same "" and "NA" rule as UserInfoTask. The memory cache is allowed here, and
        // UserInfoTask later bypasses it to reload the image.
        if (!AppState.getInstance().getMeta().getUserVO().getUser_profile_image().equals("") && !AppState.getInstance().getMeta().getUserVO().getUser_profile_image().equalsIgnoreCase("NA")) {
            DrawableTypeRequest<String> imageRequest = Glide.with(UserDetailsActivity.this).load(AppState.getInstance().getMeta().getUserVO().getUser_profile_image());
            imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            imageRequest.placeholder(R.drawable.default_profile_new);
            imageRequest.into(profileImage);

        }
        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        (findViewById(R.id.btnSubmit)).setOnClickListener(this);
        backSection.setOnClickListener(this);
        // afterTextChanged fires for any change, including a programmatic setText. Loading values
        // after this point also flips the label to save.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                hasUnsavedChanges = true;
                submitButton.setText(getResources().getString(R.string.save));
            }
        });

        designationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                hasUnsavedChanges = true;
                submitButton.setText(getResources().getString(R.string.save));
            }
        });

        // Unlike the name and designation watchers, this one relabels the button without setting
        // hasUnsavedChanges.
        aboutField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {

                submitButton.setText(getResources().getString(R.string.save));
            }
        });
        // Opens the picker from onTouch and returns false, so the event is not consumed. It runs
        // for each touch event delivered to the picture.
        profileImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {

                openImagePicker();
                return false;
            }
        });

    }

    /*
    * Moves on to the next screen, or closes this one when it was opened by the user.
    * */
    public final void gotoNextScreen()
    {

        try {

            Utils.logByLevel("d", "Inside GotoNextScreen", "EXCEPTION MIGHT RAISE HERE");
            // There are three routes. If the extra is present and true, this screen finishes. If
            // present and false, a home screen is chosen and started. If absent,
            // HomePackageActivity starts with no extra flags.
            if (getIntent().hasExtra("openByUser")) {

                boolean intentData = getIntent().getExtras().getBoolean("openByUser", false);
                if (intentData) {
                    boolean close = getIntent().getExtras().getBoolean("openByUser");
                    if (close) {
                        finish();
                    }
                } else {

                    // bannerUrl is assigned only in the banner branch. appBannerURL must be
                    // non-null for the equals checks below.
                    String bannerUrl, appBannerURL = AppState.getInstance().getMeta().getApplicationVO().getBannerUrl();
                    if (Utils.isNetworkUsable(this)) {
                        // A banner URL other than "", "NA" or "null" is used only when the network
                        // is usable. It opens HomePackageActivity with url, fromGrid false and
                        // forBanner true.
                        if (!appBannerURL.equals("") && !appBannerURL.equalsIgnoreCase("NA") && !appBannerURL.equalsIgnoreCase("null")) {
                            bannerUrl = appBannerURL;
                            nextIntent = new Intent(this, HomePackageActivity.class);
                            nextIntent.putExtra("url", bannerUrl);
                            nextIntent.putExtra("fromGrid", false);
                            nextIntent.putExtra("forBanner", true);
                            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            // Otherwise StatusBars.getShowCustomHomeScreen chooses between
                            // CustomHomeScreenActivity and HomePackageActivity, the same choice
                            // the offline branch makes.
                            if (StatusBars.getShowCustomHomeScreen(this)) {
                                nextIntent = new Intent(this, CustomHomeScreenActivity.class);
                            } else {
                                nextIntent = new Intent(this, HomePackageActivity.class);
                            }
                            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    } else {
                        if (StatusBars.getShowCustomHomeScreen(this)) {
                            nextIntent = new Intent(this, CustomHomeScreenActivity.class);
                        } else {
                            nextIntent = new Intent(this, HomePackageActivity.class);
                        }
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // startNativeFetch runs before the next activity starts. apiClient is set in
                    // onCreate, so this path depends on onCreate having reached that assignment.
                    apiClient.startNativeFetch(this);
                    Utils.startActivitySafely(this, nextIntent, true);

                }
            } else {
                nextIntent = new Intent(this, HomePackageActivity.class);

                Utils.startActivitySafely(this, nextIntent, true);
            }
        } catch (Exception e) {
            Utils.logException(e, "GoToNextScreen", "USerDetailsActivity");
        }
    }


    // Upload the Profile picture to the server.
    public class ImageUploadTask extends AsyncTask<Void, Void, String>
    {
        public Context context;
        /**
         * A modal, non-cancelable spinner shown for the length of the upload and dismissed in
         * onPostExecute.
         */
        public ProgressDialog progressDialog;

        public ImageUploadTask(Context context)
        {
            this.context = context;
            new CategoryManager(UserDetailsActivity.this);

        }

        @Override
        public void onPreExecute()
        {
            // Built from the task's context, which must be an activity for the dialog to display.
            // onClick passes the activity.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(Void... params)
        {
            try {
                String result = null;
                if (Utils.isNetworkUsable(context)) {
                    // selectedImagePath is opened as a file path. When no file exists there, a
                    // content_deleted_by_user notice is raised and null is returned.
                    File file = new File(selectedImagePath);
                    Utils.logByLevel("e", "User Details:", selectedImagePath);
                    String fileExtn;
                    if (file.exists()) {
                        // The extension is the text after the last dot, so "/x/pic.jpeg" gives
                        // "jpeg". With no dot, lastIndexOf returns -1 and the whole path is used.
                        fileExtn = selectedImagePath.substring(selectedImagePath.lastIndexOf(".") + 1, selectedImagePath.length());
                        result = Utils.uploadFile("https://api.appserver.example/interface/v3/UserProfileImgUpload.aspx", UserDetailsActivity.this, file, fileExtn, "Audio", null);
                    } else {
                        NotificationHelper.handleNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
                    }
                    return result;
                } else {

                    // Offline is reported as the "offline" string rather than null, so
                    // onPostExecute can show the offline message and reset the label.
                    result = "offline";
                    return result;
                }

            } catch (Exception e) {
                Utils.logException(e, "UploadImageTask", "UserDetailsActivity");
            }
            return null;
        }

        @Override
        public void onPostExecute(String result)
        {

            if (result != null) {
                // When offline, the user gets the offline notice and the label returns to skip.
                if (result.equals("offline")) {
                    NotificationHelper.handleNotification(context, getResources().getString(R.string.you_are_offline), getResources().getString(R.string.profile_offline_error), 1, 0, false, "");

                    if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                        submitButton.setText(getResources().getString(R.string.skip));
                    }
                }
                if (!result.equalsIgnoreCase("activitydestroyed")) {
                    try {

                        // The dialog is dismissed before parsing, so it closes even when the reply
                        // is not JSON.
                        progressDialog.dismiss();
                        JSONObject responseJson = new JSONObject(result);
                        // userVO is the shared user object, so the comparison below sees the
                        // values stored by earlier loads or updates.
                        UserRegistrationDetailsVO userVO = AppState.getInstance().getMeta().getUserVO();

                        if ((responseJson.has("resp"))) {
                            // A "resp" reply shows its code; the check at the bottom of this block
                            // then chains the profile update or opens the next screen, once.
                            String resp = responseJson.optString("resp");
                            if (resp.equalsIgnoreCase("0")) {
                                NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                            } else if (resp.equalsIgnoreCase("2")) {
                                NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_cannot_be_updated), 1, 0, false, "");
                            } else if (resp.equalsIgnoreCase("3")) {
                                NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_user), 1, 0, false, "");
                            }

                        } else if (responseJson.has("success")) {
                            // On success the "profileImageUpdate" broadcast goes out and the
                            // message shows once. suppressSuccessMessage is then set so a chained
                            // update stays quiet.
                            Utils.sendLocalBroadcast("profileImageUpdate", context, null);
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_update_successfull), 1, 0, false, "");
                            suppressSuccessMessage = true;
                            // A returned "profile_image_url" replaces the stored URL, is saved
                            // locally and is persisted with updateMetaData.
                            if (responseJson.has("profile_image_url")) {
                                String imageURL = responseJson.getString("profile_image_url");
                                userVO.setUser_profile_image(imageURL);
                                Utils.saveProfileImage(UserDetailsActivity.this, imageURL);
                                DBManager.getInstance().updateMetaData(AppState.getInstance().getMeta());
                            }
                        }
                        // Name, designation and about are compared with the stored user values.
                        // If any differs, a profile update is
                        // chained; otherwise the flow moves on. For example, a name changed from
                        // "Ann" to "Anna" starts a ProfileUpdateTask.
                        hasUnsavedChanges = !(nameField.getText().toString().equals(userVO.getName()) && designationField.getText().toString().equals(userVO.getDesignation()) && aboutField.getText().toString().equals(userVO.getUser_about()));
                        if (hasUnsavedChanges) {
                            profileUpdateTask = new ProfileUpdateTask(context);
                            // Starts with execute(), so it runs on the default executor, unlike
                            // the thread-pool starts in onClick.
                            profileUpdateTask.execute();
                        } else {
                            gotoNextScreen();
                        }

                    } catch (Exception e) {
                        Utils.logException(e, "UploadImageTask", "UserDetailActivity");
                    }
                }
            }
            // For a null result this is the only place the dialog is dismissed. Dismissing a
            // dialog that is already closed has no effect.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
            }
        }

    }

}
