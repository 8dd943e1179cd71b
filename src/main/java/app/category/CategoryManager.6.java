package app.category;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.NotificationActionInvokerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelezphil.R;

import app.cloudant.CloudantManager;
import dhq__.constants.AppConstants;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.StatusBars;
import app.tasks.RefreshTokenTask;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that manages app-category JSON services
 */
public class CategoryManager extends Observable {
  public String tag = CategoryManager.class.getSimpleName();

  public Context context;
  public RefreshTokenTask listener = null;

  public boolean forceRefresh = false, categoriesChanged, categoriesChanged2, contentChanged;

  public final void finishWithError(boolean isDeletedCat, boolean isManualRefresh) {
    if (isDeletedCat) {
      if (!isManualRefresh) {
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(CategoryManager.getContext(CategoryManager.this), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
          }
        });
      }
      ((Activity) context).finish();
    }
  }

  public final void hideProgress(boolean isDeletedCat, final ProgressBar progressBar) {
    if (isDeletedCat) {
      ((Activity) context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
          }
        }
      });
    }
  }

  /**
   * Service to fetch app meta data on splash screen
   */
  public class AppMetaTask extends AsyncTask<Void, Void, String> {
    public Context context;
    public CategoryManager jsonService;

    public AppMetaTask(Context a_context, boolean force) {
      this.context = a_context;
      jsonService = new CategoryManager(context);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(Void... params) {
      String response = null;
      if (Utils.isNetworkUsable(context)) {
        try {
          // Request type 9065 is passed through to Utils.sendRequest together with the action
          // name.
          response = jsonService.postRequest(buildPayload(context).toString(), "GetAppMeta.aspx", 9065);
          // "offline" and "timedout" are plain status strings, not JSON, so they are skipped
          // before parsing.
          if (response != null && !response.equalsIgnoreCase("offline") && !response.equalsIgnoreCase("timedout")) {
            JSONObject responseObject = new JSONObject(response);
            StatusBars.resetSession();
            JSONObject objAppMeta = responseObject.optJSONObject("app_meta");
            if(objAppMeta != null) {
              if(AppState.getInstance().getMeta() != null) {
                MetaVO metaVO = DBManager.getInstance().getMetaData();
                // Meta is rewritten only when the server's modify_date differs from the stored
                // timestamp; an unchanged date skips all database writes.
                if (!objAppMeta.optString("modify_date").equalsIgnoreCase(metaVO.getApplicationVO().getTimestamp())) {
                  AppVO appVO = Utils.parseAppVo(responseObject, context, metaVO);
                  //update the app meta
                  AppState.getInstance().getMeta().setApplicationVO(appVO);
                  //save the meta data to DB
                  DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
                  //delete the existing raw meta data
                  DBManager.getInstance().deleteRawAppMeta();
                  DBManager.getInstance().deleteRawInboxData();
                  //insert the raw app meta
                  DBManager.getInstance().insertRawAppMeta(responseObject);
                }
                //mark as registered
                AppState.getInstance().setRegistered(true);
              }
            }
              // resp "3" with sub_code "AL" locks the account; any other sub code is treated as an
              // expired token and triggers a refresh.
              if (responseObject.has("resp") && responseObject.optString("resp").equalsIgnoreCase(String.valueOf(3))) {
                if(responseObject.optString("sub_code").equals("AL")) {
                  StatusBars.saveAccountLock(responseObject.optString("lock_msg"),responseObject.optString("info_url"),responseObject.optString("img_url"),responseObject.optString("action_button_text"));
                  StatusBars.sendLockAction(context);
                }else {
                  Utils.logByLevel("e","Token Expired","Hitting Refresh Task:jsonService");
                  CategoryManager jsonService = new CategoryManager(context);
                  AppConstants.refreshRequired = true;
                  jsonService.loadData(context, false, null);
                }
            }
          }
          // Recorded after any attempt with a usable network, including failed or empty responses.
          DBManager.getInstance().updateLastOfflineDay(context,2);
        } catch (Exception e) {
          Utils.logExceptionDetails(9077,"Error in Hit App Meta SplashScreen: GetAppMeta.aspx  " + e.toString(),AppState.getInstance().getDeviceId(context),context,e);
        }
      } else {
        // Returned without calling attachTo, so observers are not notified when offline.
        return "offline";
      }
      attachTo(response, jsonService);
      return response;
    }

    @Override
    public void onPostExecute(String result) {
    }
  }

  /**
   * Register your device with android push and store token in database for push notification
   */
  public class PushRegisterTask extends AsyncTask<String, String, String> {
    public CategoryManager service;
    public Context context;
    public String registrationId;

    public PushRegisterTask(Context a_context, String registrationId) {
      service = new CategoryManager(a_context);
      this.context = a_context;
      this.registrationId = registrationId;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(String... params) {
      String param = null;
      try {
        String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
        // The user id is read again and stored as screen name only when a row for this device
        // exists.
        if(DBManager.getInstance().rowExists(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
          uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
          AppState.getInstance().setScreenName(uid);
        }

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObj2 = new JSONObject();

        jsonObj.put("type","androidGCMPush");
        jsonObj2.put("uid",uid);
        jsonObj2.put("device_id",AppState.getInstance().getDeviceId(context));
        jsonObj2.put("push_token",params[0]);
        jsonObj2.put("push_type","GCM");

        jsonObj.put("data",jsonObj2);

        String request = jsonObj.toString();
        Utils.logByLevel("e", "Push Notification:", "Reguster Task Request Json" + request);

        if (Utils.isNetworkUsable(context)) {
          // If the network is unusable, param stays null and onPostExecute saves nothing.
          param = service.registerPushToken(request, context, AppState.getInstance().getDeviceId(context)).toString();
          Utils.logByLevel("e", "Push Notification", "Response" + param);
        }
      } catch (Exception e) {
        Utils.logException(e,"","");
      }
      return param;
    }

    @Override
    public void onProgressUpdate(String... values) {
    }

    @Override
    public void onPostExecute(String result) {
      try {
        // A loose substring check; any response text containing "success" stores the registration
        // id.
        if (result != null && result.contains("success")) {
          DBManager.getInstance().updateColumn(AppState.getInstance().getDeviceId(context), registrationId, "user_id_table", "registration_id", "device_id");
        }
      } catch (Exception e) {
        Utils.logException(e,"onPostExecute","PushRegisterTask");
      }
    }
  }
  public class NotificationActionTask extends AsyncTask<Void, Void, Void> {
    public Context context;
    public int notificationId;
    public String notiId;
    public String actionId;
    public String userInput;
    public boolean finishActivity;
    public boolean invokeService;
    public ProgressBar progressBar;
    public boolean reportFailure;

    public NotificationActionTask(Context context,int notificationId, String notiId, String actionId, String userInput, boolean finishActivity, boolean invokeService, ProgressBar progressBar, boolean reportFailure){
      this.context = context;
      this.notificationId = notificationId;
      this.notiId = notiId;
      this.actionId = actionId;
      this.userInput = userInput;
      this.finishActivity = finishActivity;
      this.invokeService = invokeService;
      this.progressBar = progressBar;
      this.reportFailure = reportFailure;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      CategoryManager.refreshProgressBar(CategoryManager.this, finishActivity, progressBar);
    }

    @Override
    public Void doInBackground(Void... voids) {
      JSONObject jsonObj = new JSONObject();
      try {
        String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
        if(DBManager.getInstance().rowExists(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
          uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
          AppState.getInstance().setScreenName(uid);
        }

        jsonObj.put("type", "openedNotificationDetails");
        JSONObject jsonObj2 = new JSONObject();
        jsonObj2.put("noti_id", notiId);
        jsonObj2.put("user_id", uid);
        jsonObj2.put("action_id", actionId);
        jsonObj2.put("user_input", userInput);
        jsonObj.put("data", jsonObj2);
      }catch (JSONException e){
        Utils.logException(e,"","");
      }
      CategoryManager jsonService = new CategoryManager(context);
      try {
        // Request type 9099 is passed through to Utils.sendRequest; if building the payload
        // failed, a partly built object is still sent.
        String response = jsonService.postRequest(jsonObj.toString(), "UserNotificationSubmit.aspx", 9099);
        CategoryManager.showProgressBar(CategoryManager.this, finishActivity, progressBar);
        // postRequest returns "" on failure, which fails to parse here and is handled by the
        // JSONException branch as a failure.
        JSONObject jsonObject = new JSONObject(response);
        String strSuccess = jsonObject.optString("success");
        if(strSuccess.equals("1")) {
          if(invokeService) {
            NotificationActionInvokerService.dismissNotification(context,notificationId);
          }
          if(finishActivity) {
            ((Activity) context).finish();
          }
        }else {
          CategoryManager.applyFlags(CategoryManager.this, finishActivity, reportFailure);
          Utils.logByLevel("e","Notification action","Something went wrong");
        }
      } catch(JSONException e) {
        CategoryManager.showProgressBar(CategoryManager.this, finishActivity, progressBar);
        CategoryManager.applyFlags(CategoryManager.this, finishActivity, reportFailure);
        Utils.logByLevel("e","exception in notification action",e.getMessage());
      }
      return null;
    }
  }

  /**
   * Posts the payload to the given service in the background
   */
  public void fetchData(Context context, String service, String payload, boolean showPending, int code) {
    ServerHitTask hitTask = new ServerHitTask(context, service,payload, showPending, code, null);
    hitTask.execute("");
  }

  /**
   * Re-load app meta data unless already registered
   */
  public void reloadState(Context context, boolean force) {
    // Skips the meta request once registered; the force flag is passed on but the task does not
    // use it.
    if (!AppState.getInstance().isRegistered()) {
      AppMetaTask appMetaTask = new AppMetaTask(context, force);
      appMetaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Parses a category from its JSON object, using its "cid" as the parent id
   */
  public final void loadCategory(LinkedList<DataVO> dvo, JSONObject jObj, Context context, String status, String userAccess, boolean isBgRefresh) throws JSONException {
    // The category's own "cid" is passed as the parent id, so nested content is keyed under this
    // category.
    parseContent(dvo, jObj, jObj.optString("cid"), isBgRefresh, true, false, status, userAccess);
  }

  /**
   * check if a new zip of the object is available from the meta data from the server
   */
  public final boolean isZipUpdateNeeded(CategoryVO daos, CategoryVO dvo) {
    boolean shouldUpdateZip = false;
    if (daos != null && dvo != null) {
      // Equal version codes (ignoring case) mean no download; any difference, including an empty
      // code on either side, schedules one.
      if (daos.getZipVersionCode().equalsIgnoreCase(dvo.getZipVersionCode())) {
        shouldUpdateZip = false;
      } else {
        Utils.logByLevel("e", "Download zip version", "version is different");
        // If a download was already pending, the older recorded version is kept so it is not
        // overwritten by the version that was never installed.
        if (dvo.isDownloadZip()) {
          daos.setOldZipVersionCode(dvo.getOldZipVersionCode());
        } else {
          daos.setOldZipVersionCode(dvo.getZipVersionCode());
        }
        // category "0" always takes the current version as the old one
        if (daos.getCategoryId().equals("0")) {
          daos.setOldZipVersionCode(dvo.getZipVersionCode());
        }
        shouldUpdateZip = true;
      }
    } else if (dvo == null) {
      // No previous details means the category is new, so a download is always required; with a
      // null daos nothing is flagged.
      shouldUpdateZip = true;
    }

    // Both flags are set together so the refreshed copy is marked for download and shown as a new
    // version.
    if (shouldUpdateZip && daos != null) {
      daos.setDownloadZip(true);
      daos.setNewVersion(true);
    }

    return shouldUpdateZip;
  }

  /**
   * compares the modify dates of two category details: true when both dates match
   * or when only one of the details exists
   */
  public final boolean isCategoryModified(CategoryVO daos, CategoryVO dvo) {
    // Despite its name, this returns true when the dates match, and also when exactly one side
    // exists; it returns false only when both exist with different dates or both are null.
    boolean modified = false;
    if (daos != null && dvo != null) {
      if (daos.getCat_modify_date().equalsIgnoreCase(dvo.getCat_modify_date())) {
        modified = true;
      }
    } else if (daos != null || dvo != null) {
      modified = true;
    }
    return modified;
  }

  /**
   * check for the category if it got changed during Refresh
   */
  public final boolean fillCategory(CategoryVO dvo, JSONObject jObj1) {
    boolean catNameChanged = false, catModified = false;

    CategoryVO existingdvo = dvo;

    CategoryVO newdvo = new CategoryVO();
    // set category authorization meta for environment
    parseEnvUserAccess(newdvo, jObj1);

    CategoryVO oldProd = existingdvo.getProdDetailsVO();
    CategoryVO oldBeta = existingdvo.getBetaDetailsVO();
    CategoryVO oldDev = existingdvo.getDevDetailsVO();

    CategoryVO curProd = newdvo.getProdDetailsVO();
    CategoryVO curBeta = newdvo.getBetaDetailsVO();
    CategoryVO curDev = newdvo.getDevDetailsVO();

    // compare category modify date of one of the environment available
    catModified = isCategoryModified(oldProd, curProd) || isCategoryModified(oldBeta, curBeta) || isCategoryModified(oldDev, curDev);
    catNameChanged = catModified;
    return catNameChanged;
  }

  /**
   * set environment code and user meta for the category and updates the category with the same code to categoryvo
   */
  public final void parseEnvUserAccess(CategoryVO dvo, JSONObject jObj1) {
    if (jObj1 != null) {

      // Without "env_user_access" the env list is left untouched rather than cleared.
      if (!jObj1.has("env_user_access")) {
        return;
      }

      ArrayList<String> envList = new ArrayList<>();

      JSONArray zipObject = jObj1.optJSONArray("env_user_access");

      if (zipObject != null) {
        // iterate through all environments
        for (int i = 0; i < zipObject.length(); i++) {
          JSONObject object = zipObject.optJSONObject(i);

          if (object != null) {
            String type = object.optString("type");
            String envType = type;
            if (type.equalsIgnoreCase("prod")) {
              // Prod maps to an empty suffix, beta to "_beta" and dev to "_dev"; any other type is
              // passed through unchanged as its own suffix but not added to envList.
              envList.add("");
              envType = "";
            } else if (type.equalsIgnoreCase("beta")) {
              envList.add("_beta");
              envType = "_beta";
            } else if (type.equalsIgnoreCase("dev")) {
              envList.add("_dev");
              envType = "_dev";
            }
            assignDetails(dvo, object, envType);
          }
        }
      }
      // The list is replaced even when the array is missing or empty, giving an empty env list.
      dvo.setEnvList(envList);


      // fall back to the category's own whats_new for prod
      if (dvo.getProdDetailsVO() != null) {
        String whatsNew = dvo.getProdDetailsVO().getWhats_new();
        // Only an empty or null prod whats_new is replaced; a non-empty value from the server
        // wins.
        if (whatsNew == null || whatsNew.length() == 0) {

          dvo.getProdDetailsVO().setWhats_new(dvo.getWhats_new());
        }
      }
    }
  }

  public final CategoryVO parseCategory(JSONObject object) {
    CategoryVO obj = null;
    if (object != null) {
      obj = new CategoryVO();
      String designn = object.optString("action_url");
      String zipversion = object.optString("version_code");
      String catmodifydate = object.optString("modified_date");
      String package_checksum = object.optString("package_checksum");
      String zipDownloadType = object.optString("version_type");
      String whats_new = object.optString("whats_new");

      obj.setDesignation(designn);
      obj.setZipVersionCode(zipversion);
      obj.setCat_modify_date(catmodifydate);
      obj.setPackage_checksum(package_checksum);
      obj.setZipDownloadType(zipDownloadType);
      obj.setWhats_new(whats_new);
      // The size is set only when the key is present, so a missing key leaves the VO's default
      // size.
      if (object.has("package_size")) {
        obj.setZipSize(object.optInt("package_size"));
      }
    }
    return obj;
  }

  public final void markZipDownload(CategoryVO daos) {
    if (daos != null) {
      daos.setDownloadZip(true);
    }
  }

  /**
   * Copy the old download state of a category onto its refreshed copy
   */
  public final void copyDownloadState(CategoryVO daos, CategoryVO dvo, String environmentKey, String status) {
    if (daos != null && dvo != null) {
      // Download count, new-version flag and pending state are carried over so a refresh does not
      // lose progress on an unfinished download.
      daos.setZip_download_count(dvo.getZip_download_count());
      daos.setNewVersion(dvo.isNewVersion());
      if (dvo.isDownloadZip()) {
        // Same old-version rule as isZipUpdateNeeded: keep the earlier version while a download is
        // still pending.
        daos.setOldZipVersionCode(dvo.getOldZipVersionCode());
      } else {
        daos.setOldZipVersionCode(dvo.getZipVersionCode());
      }
      daos.setDownloadZip(dvo.isDownloadZip());
    }
  }

  /**
   * post the request to the server and return the response, or "" on failure
   */
  public String postRequest(String a_payload, String a_action, final int a_requestType) throws JSONException {
    // Any exception below is logged and "" is returned, so callers parsing the result must handle
    // an empty string.
    String response = "";
    try {
      String device_id = AppState.getInstance().getDeviceId(context);
      final String url = "https://api.service.example/interface/v3/" + a_action;
      String authValue = "";
      switch (a_action) {
        // OAuth login sends no Authorization value.
        case "LoginViaOAuth.aspx":
          authValue = "";
          break;
        case "getuserauth.aspx":
        case "migrateuser.aspx":
        case "forgotpassword.aspx":
          final String clientIdClientSecret = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
          // NO_WRAP keeps the Base64 output on one line so it is valid inside a single header
          // value.
          authValue = "Basic " + Base64.encodeToString(clientIdClientSecret.getBytes(), Base64.NO_WRAP);
          break;
        default:
          // Every other action needs a stored access token; if none is stored, the exception path
          // returns "".
          final String accessToken = DBManager.getInstance().getAccessToken(device_id);
          authValue = "Bearer " + Base64.encodeToString(accessToken.getBytes(), Base64.NO_WRAP);
          break;
      }
      // Request type 9098 is sent to a_action as a full URL instead of the base path, and prefers
      // the Cloudant bearer token when one is non-empty.
      if (a_requestType != 9098) {
        if(DBManager.getInstance().isSecurityEnabled(device_id))
          response = Utils.sendRequest(a_payload, url, a_requestType, context, device_id,authValue);
        else
          response = Utils.sendRequest(a_payload, url, a_requestType, context, device_id,authValue);
      }
      else {
        String bearerToken = CloudantManager.bearerToken();
        final String authBearer = !TextUtils.isEmpty(bearerToken) ? bearerToken : authValue;
        response = Utils.sendRequest(a_payload, a_action, a_requestType, context, device_id,authBearer);
      }
    } catch (Exception e) {
      Utils.logException(e,"getAccessedSuccess","JsonServices.java");
    }
    return response;
  }
  /**
   * returns the first image url of an image gallery content
   */
  public String getGalleryImageUrl(String content) {
    String imageUrl = "";
    try {
      JSONObject object = new JSONObject(content);
      if (object.has("cont_type") && object.getString("cont_type").equalsIgnoreCase("ig")) {
        if (object.has("content_json")) {
          JSONObject objectContent = object.getJSONObject("content_json");
          if (objectContent.has("image_url")) {
            JSONArray jsonArray = objectContent.getJSONArray("image_url");
            if (jsonArray != null) {
              // Only the first gallery entry is read; an empty array throws and is caught, leaving
              // "".
              JSONObject objectImage = jsonArray.getJSONObject(0);
              if (objectImage.has("image_url")) {
                imageUrl = objectImage.getString("image_url");
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Utils.logException(e,"getImageUrlForGalleryContent","Utils");
    }
    return imageUrl;
  }
  /**
   * Register your device with android push and store token in database for push notification
   */
  public JSONObject registerPushToken(String pushMessage, Context context, String device_id) throws JSONException {

    String authValue = "";
    String accessToken = DBManager.getInstance().getAccessToken(device_id);
    // The token is sent as Base64 after "Bearer ", matching the default branch in postRequest.
    String encodeAccessTokenBase64 = "Bearer " + Base64.encodeToString(accessToken.getBytes(), Base64.NO_WRAP);
    authValue = encodeAccessTokenBase64;

    JSONObject responseAuthObj = null;
    boolean isNetworkUsable = Utils.isNetworkUsable(context);
    if (isNetworkUsable) {
      final String url = "https://api.service.example/interface/v3/RegisterPushToken.aspx";
      String response = Utils.sendRequest(pushMessage, url, 279, context, device_id, authValue);

      // "timedout" and "wrongsettings" are not JSON and are treated as no response, so the method
      // returns null.
      if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings")) {
        responseAuthObj = new JSONObject(response);
        if (responseAuthObj.has("success")) {
          responseAuthObj.getString("success");
        } else {
          if (responseAuthObj.has("resp")) {
            // Responses with "resp" but no "success" are logged with their status: "3" user
            // missing, "2" empty post, anything else a server error.
            Utils.logExceptionDetails(279, "URL AndroidPushNotification.aspx" + response, device_id, context, null);
            String respStatus = responseAuthObj.getString("resp");
            if (respStatus.equals("3")) {
              Utils.logByLevel("e", tag, "User Does Not Exist" + responseAuthObj);
            } else if (respStatus.equals("2")) {
              Utils.logByLevel("e", tag, "No values found in post" + responseAuthObj);
            } else {
              Utils.logByLevel("e", tag, "Internal Server Error" + responseAuthObj);
            }
          }
        }
      }
    }
    return responseAuthObj;
  }
}
