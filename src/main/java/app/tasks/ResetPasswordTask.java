/*
 * Submits a password change for ResetPasswordActivity and turns the server reply into messages for
 * the user. onPreExecute shows the activity's progress bar. doInBackground posts the activity's
 * change-password request to UserAccount.aspx, or returns "offline" when there is no network.
 * onPostExecute hides the bar, maps the reply to a notification or an error dialog, and finishes
 * the activity when success is "1". The task keeps a reference to the activity and uses its views
 * and resources in every step.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ResetPasswordActivity;
import com.cysaro.mondelezphil.R;

import org.json.JSONObject;

import app.category.CategoryManager;
import app.notification.AppState;
import app.notification.NotificationHelper;

public class ResetPasswordTask extends AsyncTask<Void, Void, String> {

    public ResetPasswordActivity activity;
    public Context context;
    /**
     * A new server connector is made for each task from the given context.
     */
    public CategoryManager serverConnector;
    /**
     * Stays null if postRequest throws, and that null is what doInBackground returns.
     */
    public String response;

    public ResetPasswordTask(ResetPasswordActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.serverConnector = new CategoryManager(context);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public String doInBackground(Void... params) {
        try {
            if (Utils.isNetworkUsable(context)) {
                String url = "UserAccount.aspx";
                response = serverConnector.postRequest(activity.buildChangePasswordRequest(), url, 9089);
            } else {
                return "offline";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        Utils.logByLevel("e", "Reset response", result);
        activity.progressBar.setVisibility(View.GONE);
        // Parsing runs before the string checks, so json stays null for "offline", "timedout",
        // "activitydestroyed" or null, and only JSON replies reach the resp and success handling.
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.equalsIgnoreCase("offline")) {
            NotificationHelper.handleNotification(context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 1, 0, false, "");
        } else if (result != null && result.equalsIgnoreCase("timedout")) {
            NotificationHelper.handleNotification(context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
        } else if (result != null) {
            // "activitydestroyed" ends handling at once, with no message and no success check.
            if (result.equalsIgnoreCase("activitydestroyed")) {
                return;
            }
            // Stays empty when the reply has no resp, so neither resp branch below matches.
            String response = "";

            // json is null here when the result is not valid JSON, in which case response stays
            // empty.
            if (json != null && json.has("resp")) {
                response = json.optString("resp");
            }

            Utils.logByLevel("e", "Server Response: ", response);
            // resp "0" shows a server error whose text ends with the app's support e-mail, or with
            // the default support id when no e-mail is set.
            if (response.equalsIgnoreCase("0")) {
                activity.appVo = AppState.getInstance().getMeta().getApplicationVO();
                String tempSupportMail = activity.appVo.getSupportEmail();
                String t = activity.getResources().getString(R.string.msgbox_description_server_error);
                if (!tempSupportMail.isEmpty() && !tempSupportMail.equals("")) {
                    t = t + tempSupportMail;
                } else {
                    t = t + activity.getResources().getString(R.string.default_support_id);
                }
                NotificationHelper.handleNotification(context, activity.getResources().getString(R.string.msgbox_title_server_error), t, 1, 0, false, "");
            } else if (response.equalsIgnoreCase("9")) {
                // old password is wrong
                activity.showErrorDialog(activity.getCurrentPasswordField(), activity.getResources().getString(R.string.old_password_cannot_be_different));
            }
        }
        // Checked for any reply that parsed as JSON, separately from the resp handling above.
        if (json != null && json.has("success")) {
            String s = json.optString("success");
            if (s.equals("1")) {
                // new password has been successfully set. show message and finish activity
                NotificationHelper.handleNotification(context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.password_changed), 1, 0, false, "");
                // The screen closes only on success "1"; any other success value shows the failure
                // message and keeps the screen open for another try.
                activity.finish();
            } else {
                NotificationHelper.handleNotification(context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.failed), 1, 0, false, "");
            }
        }
    }
}
