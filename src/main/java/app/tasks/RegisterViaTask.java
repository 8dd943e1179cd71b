/*
 * Signs a user in or registers them from an email and password on a background thread, then
 * applies the server's answer. doInBackground asks Utils.getJsonOrNull for a reply. When that
 * reply carries access_token, the app database is prepared, tokens, user details and app meta are
 * stored, and the result of Utils.updateUserSession becomes the task result. Replies keyed
 * channel_invites, resp or success are returned raw. onPostExecute hides the optional progress GIF
 * that onPreExecute showed, turns resp codes into notifications or the channel picker, sends
 * action_signup_unsuccessfull on failure, and reports a success flag.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.SelectChannelActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.cysaro.mondelezphil.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import app.category.CategoryManager;
import app.constants.AppConstants;
import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AlarmUtils;
import app.notification.AppState;
import app.notification.FileUtils;
import app.notification.NotificationHelper;

public class RegisterViaTask extends AsyncTask<Void, Void, String> {
    public Context context = null;
    public String email = "";
    public String password = "";
    public GifImageView progressIndicator;

    /**
     * Without a progress view, onPreExecute and onPostExecute skip the visibility changes.
     */
    public RegisterViaTask(Context context, String email, String password) {
        this(context, email, password, null);
    }

    public RegisterViaTask(Context context, String email, String password, GifImageView progressIndicator) {
        this.context = context;
        this.email = email;
        this.password = password;
        new CategoryManager(context);
        this.progressIndicator = progressIndicator;
    }

    @Override
    public String doInBackground(Void... voids) {
        // With no usable network nothing is requested and "offline" is returned.
        if (Utils.isNetworkUsable(context)) {
            String result = Utils.getJsonOrNull(context, email, AppState.getInstance().getDeviceId(context), password);
            // "timedout" and "offline" (the server cannot be reached) skip parsing and are returned
            // as is. onPostExecute then treats "timedout" as a non-empty, non-JSON result.
            if (result != null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {
                // Stays null unless the reply has a user object; it is logged on failure and
                // passed to updateUserSession.
                String userId = null;
                try {
                    JSONObject jObj = new JSONObject(result);
                    // Only a reply with access_token is treated as a signed-in session; the other
                    // keys below are passed back for onPostExecute.
                    if (jObj.has("access_token")) {
                        File database = context.getDatabasePath("DronaEncrypted.db");
                        // When the database file is missing it is created first; setupDatabase
                        // runs in both cases, before any of the saves below.
                        if (!database.exists()) {
                            AppInitializer.createDatabase();
                            AppInitializer.setupDatabase(context);
                        } else {
                            AppInitializer.setupDatabase(context);
                        }
                        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = app_preferences.edit();
                        // Stores true when email is empty and false for an email sign-in.
                        editor.putBoolean("third_party_login_key", email.isEmpty());
                        editor.apply();
                        String accesstoken = jObj.optString("access_token");
                        String refreshToken = jObj.optString("refresh_token");
                        // optInt gives 0 when expires_in is missing, so the stored lifetime is
                        // then 0.
                        Long expiresIn = (long) jObj.optInt("expires_in");
                        // The current timestamp is stored as the moment the token was saved.
                        String lastSignUpDate = AlarmUtils.getCurrentTimestamp(context);
                        Utils.logByLevel("i", "Token Saved at:", expiresIn.toString() + lastSignUpDate);
                        String channel_id = null;
                        try {
                            UserRegistrationDetailsVO user = new UserRegistrationDetailsVO();
                            JSONObject jData = jObj.optJSONObject("user");
                            // Without a user object, the user fields stay unset and userId and
                            // channel_id are saved as null.
                            if (jData != null) {
                                user.setUserId(jData.optString("uid"));
                                userId = jData.optString("uid");
                                user.setName(jData.optString("user_name"));
                                user.setEmailID(jData.optString("user_email"));
                                user.setUser_group(jData.optString("user_group"));
                                user.setDesignation(jData.optString("user_desig"));
                                user.setUser_profile_image(jData.optString("user_profile_image"));
                                user.setUser_curr_country(jData.optString("user_curr_country"));
                                user.setUser_curr_city(jData.optString("user_curr_city"));
                                user.setUser_about(jData.optString("user_about"));
                                user.setChannel_id(jData.optString("channel_id"));
                                channel_id = jData.optString("channel_id");
                            }


                            // The raw reply is stored together with the tokens, keyed by the
                            // device id.
                            DBManager.getInstance().saveUserIdWithToken(userId, AppState.getInstance().getDeviceId(context), "", result, email, "true", channel_id, accesstoken, refreshToken, expiresIn, lastSignUpDate);
                            AppState.getInstance().setScreenName(userId);
                            user.setUserId(userId);

                            FileUtils.setTrainingScreenShown(context, true);
                            FileUtils.setUserSignedIn(context, true);
                            AppState.getInstance().onConnectivityChanged(true);
                            JSONObject appMetajson = jObj.optJSONObject("app_meta");
                            // Meta is merged only when the reply has app_meta and meta is already
                            // loaded. A changed modify_date re-parses the whole AppVO from the
                            // reply. If modify_date matches but cat_list_type differs, e.g. "grid"
                            // against "list", only that field is patched in place.
                            if (appMetajson != null) {
                                if (AppState.getInstance().getMeta() != null) {
                                    MetaVO metaVO = DBManager.getInstance().getMetaData();
                                    if (appMetajson.optString("modify_date").equalsIgnoreCase(metaVO.getApplicationVO().getTimestamp()) == false) {
                                        AppVO app = Utils.parseAppVo(jObj, context, metaVO);
                                        AppState.getInstance().getMeta().setApplicationVO(app);
                                    } else if (appMetajson.optString("cat_list_type").equalsIgnoreCase(AppState.getInstance().getMeta().getApplicationVO().getCatListType()) == false) {
                                        AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
                                        if (appVO != null) {
                                            appVO.setCatListType(appMetajson.optString("cat_list_type"));
                                            AppState.getInstance().getMeta().setApplicationVO(appVO);
                                        }
                                    }
                                }
                            }

                            // The user is attached to the in-memory meta, and the whole meta is
                            // then written to the database, so both hold the same user.
                            AppState.getInstance().getMeta().setUserVO(user);
                            DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());


                            // A pending share-to-feed item, marked by a non-empty URL, is sent now
                            // that the user is signed in.
                            if (!AppState.getInstance().getShareToFeed().getUrl().equals("")) {
                                CategoryManager apiClient = new CategoryManager(context);
                                apiClient.shareToFeed(context, AppState.getInstance().getShareToFeed());
                            }

                            Utils.refreshSessionState(this.context);

                        } catch (NumberFormatException e) {
                            return userId;
                        }
                    } else if (jObj.has("channel_invites"))
                        return result;
                    else if (jObj.has("resp")) {
                        jObj.optString("resp");
                        return result;
                    } else if (jObj.has("success"))
                        return result;
                } catch (Exception ex) {
                    Utils.logExceptionDetails(272, "UID: " + userId, AppState.getInstance().getDeviceId(context), context, ex);
                }
                // Reached after a stored sign-in, after a logged exception, or for JSON with none
                // of the known keys; its answer replaces the reply as the task result.
                result = Utils.updateUserSession(userId, AppState.getInstance().getDeviceId(context), context, false, true);
            }
            // Returns null when getJsonOrNull gave null, and returns "timedout" or "offline"
            // unchanged.
            return result;
        } else
            return "offline";
    }

    @Override
    public void onPostExecute(String result) {

        if (progressIndicator != null)
            progressIndicator.setVisibility(View.GONE);
        // Needs meta with an application VO loaded; supportEmail is appended to several messages
        // below.
        MetaVO metaData = AppState.getInstance().getMeta();
        String supportEmailID = metaData.getApplicationVO().getSupportEmail();
        JSONObject jObj = null;
        try {
            // Sentinel strings and other non-JSON results fail to parse and leave jObj null, so
            // resp stays empty below. A null result throws here too and is caught the same way.
            jObj = new JSONObject(result);
        } catch (Exception ex) {
            Utils.logException(ex, "onPostExecute", "RegisterViaTask");
        }
        // No network: a connectivity notice plus the failure broadcast, and no further handling.
        if (result != null && result.equalsIgnoreCase("offline")) {
            NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.no_connectivity), 1, 0, false, "");
            Utils.sendLocalBroadcast("action_signup_unsuccessfull", this.context, null);
        } else if (result != null && !result.equalsIgnoreCase("activitydestroyed")) {
            String resp = "";
            if (jObj != null && jObj.has("resp"))
                resp = jObj.optString("resp");
            // Codes "0", "1" and "2" all show the server-error text followed by the support email,
            // or by the default support id when none is set.
            if (resp.equalsIgnoreCase("0")) {
                String msg = context.getResources().getString(R.string.msgbox_description_server_error);
                if (!supportEmailID.isEmpty() && !supportEmailID.equals(""))
                    msg += supportEmailID;
                else
                    msg += context.getResources().getString(R.string.default_support_id);
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.msgbox_title_Info), msg, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("1")) {
                String msg = context.getResources().getString(R.string.msgbox_description_server_error);
                if (!supportEmailID.isEmpty() && !supportEmailID.equals(""))
                    msg += supportEmailID;
                else
                    msg += context.getResources().getString(R.string.default_support_id);
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.msgbox_title_Info), msg, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("2")) {
                String msg = context.getResources().getString(R.string.msgbox_description_server_error);
                if (!supportEmailID.isEmpty() && !supportEmailID.equals(""))
                    msg += supportEmailID;
                else
                    msg += context.getResources().getString(R.string.default_support_id);
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.msgbox_title_Info), msg, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("3") || resp.equalsIgnoreCase("4")) {
                // Opens the channel picker, passing the raw reply as channels along with name,
                // email and password. Without default_channel nothing is shown, but the failure
                // broadcast still goes out.
                if (jObj.has("default_channel")) {
                    Intent intent = new Intent(context, SelectChannelActivity.class);
                    intent.putExtra("channels", result);
                    intent.putExtra("name", AppState.getInstance().getMeta().getUserVO().getName());
                    intent.putExtra("email", email);
                    intent.putExtra("pass", password);
                    intent.putExtra("type", 9034);
                    Utils.startActivitySafely(context, intent, false);
                }
            } else if (resp.equalsIgnoreCase("5")) {
                // A non-empty default_channel is shown as the message text itself; an empty or
                // missing one shows channel_not_available.
                if (jObj.has("default_channel") && !jObj.optString("default_channel").equalsIgnoreCase("")) {
                    String message = jObj.optString("default_channel");
                    NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), message, 21, 0, true, "");
                } else {
                    String message = context.getResources().getString(R.string.channel_not_available);
                    NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, true, "");
                }
            } else if (resp.equalsIgnoreCase("6")) {
                // Codes "6", "8" and "9" each show one fixed system message.
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.invalid_credentials), 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("7")) {
                // optString returns "" for a missing sub_code, so the "null" check covers a
                // literal "null" string from the server. "LD" also stores audit_url in
                // AppConstants and uses the application context; "RD" and any other sub_code show
                // deactivation messages.
                String subCode = jObj.optString("sub_code");
                if (subCode != null && !subCode.equalsIgnoreCase("null") && !subCode.isEmpty()) {
                    if (subCode.equalsIgnoreCase("LD")) {
                        AppConstants.auditUrl = jObj.optString("audit_url");
                        NotificationHelper.handleNotification(context.getApplicationContext(), context.getResources().getString(R.string.Deactivated), context.getResources().getString(R.string.limited_device_message), 180, 0, false, "");
                    } else if (subCode.equalsIgnoreCase("RD")) {
                        NotificationHelper.handleNotification(context, context.getResources().getString(R.string.Deactivated), context.getResources().getString(R.string.rooted_device_detected), 18, 0, false, "");
                    } else {
                        String message = context.getResources().getString(R.string.user_account_deactivated);
                        NotificationHelper.handleNotification(context, context.getResources().getString(R.string.Deactivated), message, 18, 0, false, "");
                    }
                } else {
                    String message = context.getResources().getString(R.string.user_account_deactivated);
                    NotificationHelper.handleNotification(context, context.getResources().getString(R.string.Deactivated), message, 18, 0, false, "");
                }
            } else if (resp.equalsIgnoreCase("8")) {
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.user_already_registered), 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("9")) {
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.invalid_email), 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("10")) {
                // Code "10" appends the support email, or the default support id, as codes "0" to
                // "2" do.
                String message = context.getResources().getString(R.string.user_account_not_activated);
                if (!supportEmailID.isEmpty() && !supportEmailID.equals(""))
                    message += supportEmailID;
                else
                    message += context.getResources().getString(R.string.default_support_id);
                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, false, "");

            } else if (resp.equalsIgnoreCase("") && !result.equalsIgnoreCase("timedout")) {

            } else {

                // Any unrecognised resp code, and a timeout, which leaves resp empty, also ends a
                // Google session if one exists. An empty resp from any other result is ignored.
                if (GoogleSignIn.getLastSignedInAccount(context) != null) {
                    // signOutGoogle casts context to Activity, so this branch needs an Activity
                    // context.
                    signOutGoogle();
                }

                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.user_registration_unsuccessfulll), 1, 0, false, "");
            }

            // With an empty resp, other than a timeout, no failure broadcast is sent, so a
            // successful sign-in does not send one.
            if (!resp.equals("") || result.equalsIgnoreCase("timedout"))
                Utils.sendLocalBroadcast("action_signup_unsuccessfull", this.context, null);

        }
        // Checked for every parsed result, independently of the branches above, so a success reply
        // without resp gets only this notice and no failure broadcast.
        if (jObj != null) {
            if (jObj.has("success")) {
                // Only the exact string "1" counts as success; any other value shows the failed
                // message.
                if (jObj.optString("success").equals("1")) {
                    NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.password_sentl), 1, 0, false, "");
                } else {
                    NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.failed), 1, 0, false, "");
                }
            }
        }
    }

    /**
     * Signs out of Google with a default sign-in configuration that requests email; context must
     * be an Activity for the completion listener.
     */
    public final void signOutGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
        googleSignInClient.signOut()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    @Override
    public void onPreExecute() {
        // Shown on the UI thread before the request starts, and hidden first thing in
        // onPostExecute.
        if (progressIndicator != null)
            progressIndicator.setVisibility(View.VISIBLE);
    }
}
