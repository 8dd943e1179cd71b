/*
 * Posts an upload's JSON to the server off the UI thread while a progress dialog is shown, then
 * turns the reply into a system notification and saves the upload through DBManager as "sent" or
 * "sent_but_failed". doInBackground returns the raw reply from CategoryManager.postRequest, the
 * marker "offline" when the network is not usable, or null when the post throws. onPostExecute
 * first reads the reply as JSON: a "cid" means success and a "resp" code picks an error message,
 * while text that is not JSON is matched against marker words. The dialog is built in the
 * constructor, shown in onPreExecute and dismissed first in onPostExecute.
 */
package app.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import app.db.DBManager;
import app.notification.NotificationHelper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileTask extends AsyncTask<String, String, String> {
    public Activity activity;
    public CategoryManager client;
    public UploadedVO uploadedVo;
    public Dialog progressDialog;

    public UploadFileTask(Context context, UploadedVO vo) {

        // The context must be an Activity or the cast throws; the activity supplies resources, the
        // network check and the notification context.
        this.activity = (Activity) context;
        client = new CategoryManager(context);
        // Built here so onPreExecute and onPostExecute work on the same dialog.
        progressDialog = new Dialog(context);
        this.uploadedVo = vo;
    }

    @Override
    public void onPreExecute() {

        Window window = progressDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                -16777216);
        // requestWindowFeature has to come before setContentView, which Android otherwise rejects.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        ProgressBar bar = new ProgressBar(activity);
        progressDialog.setContentView(bar);
        progressDialog.show();

    }

    @Override
    public String doInBackground(String... params) {

        // Rebuilds the client only if the field was cleared after construction.
        if (client == null) {
            client = new CategoryManager(activity);
        }
        String result = null;

        if (Utils.isNetworkUsable(activity)) {

            try {

                // A thrown exception is logged and leaves result null, which onPostExecute reports
                // as no connectivity.
                result = client.postRequest(uploadedVo.getJsonObject(), "UGC.aspx", 9091);

            } catch (Exception e) {
                Utils.logException(e, "","");

            }

        } else {

            // This marker is not JSON, so onPostExecute reaches it through the JSONException
            // branch.
            result = "offline";
        }

        return result;

    }

    @Override
    public void onPostExecute(String result) {
        // Becomes true only when the reply has a "cid"; every other path, including JSON with
        // neither "cid" nor "resp", saves the upload as "sent_but_failed".
        boolean sentStatus = false;
        progressDialog.dismiss();
        if (result != null) {

            try {
                JSONObject responseObj = new JSONObject(result);

                if (responseObj.has("cid")) {

                    // The server's cid is copied into the upload object before it is saved below.
                    uploadedVo.setContentcid(responseObj.getString("cid"));
                    sentStatus = true;
                    NotificationHelper.handleNotification(activity,activity.getResources()
                            .getString(R.string.systemmessage), activity.getResources()
                            .getString(R.string.file_sent_succesfully), 11, 0,false, "");



                } else if(responseObj.has("resp")){

                    // The code is compared as a string, e.g. "3" shows the ugc_title_exists
                    // message.
                    String response = responseObj.optString("resp");

                    if(response.equalsIgnoreCase("0")){

                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.server_exception), 11, 0,false, "");

                    }else if(response.equalsIgnoreCase("2")){

                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.no_right_ugc), 11, 0,false, "");

                    }else if(response.equalsIgnoreCase("3")){

                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.ugc_title_exists), 11, 0,false, "");

                    }else if(response.equalsIgnoreCase("4")){

                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.file_extension_unsupported), 11, 0,false, "");

                    }else if(response.equalsIgnoreCase("5")){

                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.contenttype_unsupported), 11, 0,false, "");

                    }else if(response.equalsIgnoreCase("6")){

                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.conversion_failed), 11, 0,false, "");

                    }else if(response.equalsIgnoreCase("7")){

                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.ugc_upload_failed), 11, 0,false, "");

                    }else if(response.equalsIgnoreCase("9")){

                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.ugc_push_licence_expired), 11, 0,false, "");

                    }else{

                        // Codes not listed above, such as "1" or "8", show the unknown_error text
                        // with the raw code appended, e.g. that text followed by 8.
                        NotificationHelper.handleNotification(activity,activity.getResources()
                                .getString(R.string.systemmessage), activity.getResources()
                                .getString(R.string.unknown_error)+response, 11, 0,false, "");

                    }
                }

            } catch (JSONException e) {

                // Replies that are not JSON land here and are matched as marker words ignoring
                // case; unmatched text shows the server_exception message.
                if (result.equalsIgnoreCase("timedout")) {
                    NotificationHelper
                            .handleNotification(
                                    activity,
                                    activity.getResources().getString(
                                            R.string.systemmessage),
                                    activity.getResources().getString(
                                            R.string.connection_timeout_exception),
                                    11, 0, false, "");

                } else if (result.equalsIgnoreCase("wrongsettings")) {
                    // The only path that uses server_connection_error as the title and 16 as the
                    // category.
                    NotificationHelper
                            .handleNotification(
                                    activity,
                                    activity.getResources().getString(
                                            R.string.server_connection_error),
                                    activity.getResources().getString(
                                            R.string.wrongproxysettings), 16,
                                    0, false, "");

                } else if (result.equalsIgnoreCase("offline")) {

                    NotificationHelper
                            .handleNotification(
                                    activity,
                                    activity.getResources().getString(
                                            R.string.systemmessage),
                                    activity.getResources().getString(
                                            R.string.no_connectivity), 11, 0,
                                    false, "");

                } else if (result.equalsIgnoreCase("filedeleted")) {

                    NotificationHelper
                            .handleNotification(
                                    activity,
                                    activity.getResources().getString(
                                            R.string.systemmessage),
                                    activity.getResources().getString(
                                            R.string.content_deleted_by_user),
                                    11, 0, false, "");

                } else {

                    NotificationHelper
                            .handleNotification(
                                    activity,
                                    activity.getResources().getString(
                                            R.string.systemmessage),
                                    activity.getResources().getString(
                                            R.string.server_exception), 11, 0,
                                    false, "");

                }
                // Logged after the message is shown, so the user sees it even when logging fails.
                Utils.logException(e, "","");
            }
        } else {

            // A null result, from an exception during the post, is shown as no connectivity.
            NotificationHelper
                    .handleNotification(activity, activity.getResources()
                            .getString(R.string.systemmessage), activity
                            .getResources().getString(R.string.no_connectivity),
                            11, 0, false, "");
        }


        // Runs after every path, so each finished task records the upload exactly once.
        if(sentStatus){

            DBManager.getInstance().saveSentDraft(uploadedVo, "sent");
        }else{

            DBManager.getInstance().saveSentDraft(uploadedVo, "sent_but_failed");
        }

    }
}
