/*
 * Refreshes the access token on a background thread and acts on the outcome. One constructor
 * serves native callers that may reset the session on failure; the other serves a Cordova
 * CallbackContext that wants the token JSON or an error. doInBackground may answer from the stored
 * token; otherwise it posts a refresh request, saves new tokens through DBManager, and returns
 * token JSON, the raw server response, "offline" or null. onPostExecute clears the shared
 * AppConstants.refreshInProgress flag that both constructors set, then resets the session, logs
 * the user out or answers the callback.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.mondelezphil.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import app.category.CategoryManager;
import app.constants.AppConstants;
import app.db.DBManager;
import app.notification.AppState;

public class RefreshTokenTask extends AsyncTask<Void, Void, String> {
    public Context context = null;
    public CategoryManager apiClient=null;
    public boolean clearSessionOnFailure = false;
    public boolean replyWithResult=false;
    public CallbackContext callbackContext = null;
    public boolean notifyOnError = false;

    /**
     * Native use: callbackContext stays null and replyWithResult is false, so onPostExecute can
     * act only through clearSessionOnFailure, broadcasts and logout.
     */
    public RefreshTokenTask(CategoryManager apiClient, Context context, boolean clearSessionOnFailure) {
        if (apiClient == null)
            this.apiClient = new CategoryManager(this.context);
        else
            this.apiClient = apiClient;
        this.context = context;
        this.clearSessionOnFailure = clearSessionOnFailure;
        this.replyWithResult=false;
        // Set at construction, not in onPreExecute, and cleared only in onPostExecute, so a task
        // that is built but never executed leaves the flag true.
        AppConstants.refreshInProgress = true;
    }

    /**
     * Cordova use: clearSessionOnFailure is false, so no branch of onPostExecute resets the
     * session; the two flags decide whether the callback gets a success reply, an error, or both.
     */
    public RefreshTokenTask(Context context, CallbackContext callbackContext, boolean replyWithResult, boolean notifyOnError) {
        this.context = context;
        this.apiClient = new CategoryManager(this.context);
        this.clearSessionOnFailure = false;
        this.replyWithResult = replyWithResult;
        this.callbackContext = callbackContext;
        this.notifyOnError = notifyOnError;
        AppConstants.refreshInProgress = true;
    }

    @Override
    public String doInBackground(Void... voids) {
        Utils.logByLevel("e", "Refresh Token:", "Do In Background");

        String deviceID = AppState.getInstance().getDeviceId(context);
        // A waiting callback gets the stored token instead of a new request
        if ((notifyOnError || replyWithResult) && callbackContext != null && Utils.getSyncStatus(context) == 1) {
            try {
                // If reading the stored token throws JSONException, the error is logged and the
                // task goes on to a network refresh.
                return buildStoredTokenJson(deviceID);
            } catch (JSONException e) {
                Utils.logException(e, "doInBackground", "HitRefreshTokenTask");
            }
        }

        byte[] keySecret = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes();
        // NO_WRAP keeps Base64 from appending a line break, which would corrupt the Basic
        // authorization header value.
        String encod = "Basic " + Base64.encodeToString(keySecret, Base64.NO_WRAP);
        String response = null;
        // Without a usable network no request is made and "offline" is returned at once.
        if (Utils.isNetworkUsable(context)) {
            try {
                JSONObject requestJson = apiClient.buildRefreshTokenRequest(context);
                String postDataStr = requestJson.toString();
                String url = "https://api.appserver.example/interface/v3/refreshtoken.aspx";
                response = Utils.sendRequest(postDataStr, url, 9065, context, deviceID, encod);
                // The "offline" and "timedout" answers from sendRequest are not JSON; they skip
                // parsing and reach onPostExecute unchanged through the final return.
                if ((response != null) && (!response.equals("offline")) && (!response.equals("timedout"))) {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.has("access_token")) {
                        String newAccessToken = jsonResponse.optString("access_token");
                        String refreshToken = jsonResponse.optString("refresh_token");
                        // optInt gives 0 when expires_in is missing or not numeric, and the value
                        // is widened to long for storage.
                        long expiresIn = jsonResponse.optInt("expires_in");
                        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
                        // The save time is formatted in GMT with the app's standard_date_format
                        // pattern, so it does not depend on the device time zone.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                        String lastRefreshDate = dateFormat.format(new Date());
                        DBManager.getInstance().saveUserTokens(deviceID, newAccessToken, refreshToken, expiresIn, lastRefreshDate);
                        // Only replying callers get the reshaped token JSON. Others fall through
                        // and return the raw response, which also holds access_token, so
                        // onPostExecute takes its access_token branch either way.
                        if (replyWithResult) {
                            return buildTokenJson(deviceID, newAccessToken, expiresIn, lastRefreshDate);
                        }
                    }
                }

            } catch (Exception e) {
                // A failure here leaves response as it was. It stays null if the request itself
                // threw, or holds the unparseable text if parsing failed; onPostExecute then fails
                // to parse that text and handles it in its catch.
                Utils.logExceptionDetails(9077, "Error in Hit App Meta SplashScreen: GetAppMeta.aspx  " + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
            }
        } else {
            return ("offline");
        }


        return response;
    }

    /**
     * Produces {"access_token":..., "expires_in":..., "last_refresh_date":...,
     * "key":{"device_id":key}}; the key parameter is the device id.
     */
    public final String buildTokenJson(String key, String accessToken, long expiresIn, String lastRefreshDate) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("access_token", accessToken);
        result.put("expires_in", expiresIn);
        result.put("last_refresh_date", lastRefreshDate);
        JSONObject keyCategory = new JSONObject();
        keyCategory.put("device_id", key);
        result.put("key", keyCategory);
        return result.toString();
    }

    /**
     * Reads the token, its lifetime and its save time stored for the device, with no network call,
     * and shapes them like a fresh refresh result.
     */
    public final String buildStoredTokenJson(String key) throws JSONException {
        String accessToken = DBManager.getInstance().getAccessToken(key);
        long expiresIn = DBManager.getInstance().getExpiresIn(key);
        String lastRefreshDate = DBManager.getInstance().getTokenSavedAt(key);
        return buildTokenJson(key, accessToken, expiresIn, lastRefreshDate);
    }

    /**
     * Wraps a code the same way the server reports one, so "1000" becomes {"resp":"1000"}; returns
     * null if building the JSON fails.
     */
    public final String wrapResponse(String responseCode) {
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("resp", responseCode);
            return responseJson.toString();
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "HitRefreshTokenTask");
            return null;
        }
    }

    /**
     * Marks the session inactive, then starts the native fetch and reloads state through a new
     * CategoryManager, in that order.
     */
    public final void resetSession() {
        AppConstants.sessionActive = false;
        CategoryManager apiClient = new CategoryManager(context);
        apiClient.startNativeFetch(context);
        apiClient.reloadState(context, false);
    }

    @Override
    public void onPostExecute(String result) {
        try {
            // Sent and cleared before any parsing, so listeners learn the call finished whatever
            // the result holds.
            Utils.sendLocalBroadcast("actionRefreshTokenApiCalled", context, null);
            AppConstants.refreshInProgress = false;
            Utils.logByLevel("e", "Refresh Token:", "On Post Result received");
            // A null, "null", "offline" or "timedout" result is not JSON, so it is not parsed and
            // falls through to the string branches below.
            JSONObject jObj = (result == null || result.equalsIgnoreCase("null") || result.equals("offline") || result.equals("timedout")) ? new JSONObject() : new JSONObject(result);
            if (jObj.has("resp")) {
                String value = jObj.optString("resp");
                Utils.logByLevel("e", "Refresh Token Value", value);

                // Inside the resp branch, both callback actions depend only on the flags, not on
                // the code value. A caller with both flags gets an error and then a success
                // carrying the raw result.
                if (notifyOnError && callbackContext != null) {
                    Utils.sendCallbackError(context, callbackContext);
                }

                if (replyWithResult && callbackContext != null) {
                    sendSuccess(result);
                }

                // Codes "0" and "1" are handled the same way: a session reset plus the done
                // broadcast, for native callers only.
                if (value.equalsIgnoreCase("0")) {
                    if (clearSessionOnFailure) {
                        resetSession();
                        Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                    }
                } else if (value.equalsIgnoreCase("1")) {
                    if (clearSessionOnFailure) {
                        resetSession();
                        Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                    }
                } else if (value.equalsIgnoreCase("100") || value.equalsIgnoreCase("200") || value.equalsIgnoreCase("3")) {
                    AppConstants.sessionActive = false;
                    AppState.getInstance().setDarkMode(true);
                    Utils.logOutUser(context, true);
                }
            } else if (jObj.has("access_token")) {
                // For a new token the order of precedence is session reset, then success reply,
                // then error notice; only the first flag that applies acts.
                if (clearSessionOnFailure) {
                    resetSession();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                } else if (replyWithResult) {
                    if (callbackContext != null) {
                        sendSuccess(result);
                    }
                } else if (notifyOnError && callbackContext != null) {
                    Utils.sendCallbackError(context, callbackContext);
                }
            } else if (result != null && result.equals("offline")) {
                if (clearSessionOnFailure) {
                    resetSession();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                } else if (replyWithResult && callbackContext != null) {
                    // Replying callers learn of no network as {"resp":"1000"}; a timeout below is
                    // reported as {"resp":"1001"}.
                    sendSuccess(wrapResponse("1000"));
                } else if (notifyOnError && callbackContext != null) {
                    Utils.sendCallbackError(context, callbackContext);
                }
            } else if (result != null && result.equals("timedout")) {
                if (clearSessionOnFailure) {
                    resetSession();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                } else if (replyWithResult && callbackContext != null) {
                    sendSuccess(wrapResponse("1001"));
                } else if (notifyOnError && callbackContext != null) {
                    Utils.sendCallbackError(context, callbackContext);
                }
            } else if (result != null && result.equalsIgnoreCase("null") == false) {
                if (notifyOnError && callbackContext != null) {
                    Utils.sendCallbackError(context, callbackContext);
                }
            } else {
                if (clearSessionOnFailure) {
                    resetSession();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                } else if (replyWithResult && callbackContext != null) {
                    sendSuccess(wrapResponse("1000"));
                } else if (notifyOnError && callbackContext != null) {
                    Utils.sendCallbackError(context, callbackContext);
                }
            }

        } catch (Exception e) {
            // Reached when the result is neither a sentinel nor valid JSON. Replying callers get
            // code 1000 here.
            Utils.sendLocalBroadcast("actionRefreshTokenApiCalled", context, null);
            AppConstants.refreshInProgress = false;
            // Unlike the other branches, native callers here get only a log entry and the done
            // broadcast, without resetSession.
            if (clearSessionOnFailure) {
                Utils.logException(e, "RefreshTokenOnPost", "JsonServices");
                Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
            } else if (replyWithResult && callbackContext != null) {
                sendSuccess(wrapResponse("1000"));
            } else if (notifyOnError && callbackContext != null) {
                Utils.sendCallbackError(context, callbackContext);
            }

        }

    }

    /**
     * Needs a non-null callbackContext; every caller checks it first.
     */
    public final void sendSuccess(String result) {
        callbackContext.success(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
