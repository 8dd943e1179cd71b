/*
 * Bridges client calls to key-value storage and database lookups by dispatching on the action name
 * and handing the work to DBManager, CloudantManager or DocumentStore. Each execute call first
 * copies the registration and device ids from Utils into fields and stores the hosting activity as
 * the context. The get, set, clearAll and getAll actions run on Cordova's thread pool, while
 * remove and the database lookups run on the calling thread. Results go back through the
 * CallbackContext, either wrapped as JSON by sendSuccess and sendError or passed directly.
 * Failures go to handleException, which sends error code 0 and logs.
 */
package com.cysaro.cordova.dronahq;

import android.content.Context;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.mondelezphil.R;

import app.cloudant.CloudantManager;
import app.db.DBManager;
import dhq__.db.DocumentStore;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that exposes the local key-value storage and the database helpers
 * to the client.
 */
public class DronaHQStorage extends CordovaPlugin {

    // log tag
    public static final String TAG = "DronaHQStorage";
    // instance variables
    public String catId;
    /**
     * Copied from Utils.savedDeviceId on every call and passed to each DBManager and DocumentStore
     * lookup as the environment argument.
     */
    public String envType;
    /**
     * The hosting activity, used for string resources and, through getApplicationContext, for the
     * Cloudant and document-store singletons.
     */
    public Context context;

    /**
     * Handles exceptions in this plugin.
     *
     * @param e   Exception to be handled.
     * @param msg Some message to identify the place where the exception is encountered.
     * @param cb  cordova call back object to propagate errors.
     */
    private static void handleException(Exception e, String msg, CallbackContext cb) {
        // Sends the integer 0 as the error payload, so callers get a bare code rather than the
        // JSON error_message shape that sendError builds.
        cb.error(0);
        Utils.logException(e, msg, TAG + "-Cordova");
    }

    /**
     * Sends the error back to the caller.
     *
     * @param error  Error to be propagated to the caller.
     * @param cbCall CallbackContext object to send error.
     */
    public static void sendError(String error, CallbackContext cbCall) {
        try {
            JSONObject errorJson = new JSONObject();
            // The payload is the JSON text of {"error_message": error}; if building or sending it
            // throws, the caller gets error code 0 from handleException instead.
            errorJson.put("error_message", error);
            cbCall.error(errorJson.toString());
        } catch (Exception e) {
            handleException(e, "sendError", cbCall);
        }
    }

    /**
     * Sends success response back to the caller.
     *
     * @param result Result to be sent.
     * @param cbCall CallbackContext object to send result.
     */
    public static void sendSuccess(String result, CallbackContext cbCall) {
        try {
            JSONObject successJson = new JSONObject();
            // The success payload is sent as a JSONObject {"value": result}, whereas the error
            // path sends JSON as a string.
            successJson.put("value", result);
            cbCall.success(successJson);
        } catch (Exception e) {
            handleException(e, "sendSuccess", cbCall);
        }
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        catId = Utils.savedRegId;
        envType = Utils.savedDeviceId;
        context = cordova.getActivity();
        // Each recognised action returns true at once and background actions answer later through
        // callbackContext; an unknown action returns false, so Cordova reports it as an invalid
        // action.
        if (action.equals("get")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e("kv", "inside get kv");
                        String key = args.getString(0);
                        // args[1] selects the store: 1 checks the global table, and any other
                        // value checks the entry scoped to catId and envType. A missing or
                        // non-numeric argument becomes 0 through the default or optInt.
                        int storageType = 0;
                        if (args.length() > 1) {
                            storageType = args.optInt(1);
                        }
                        boolean hasValue;
                        if (storageType == 1) {
                            hasValue = DBManager.getInstance().hasGlobalStorageKey(key);
                        } else {
                            hasValue = DBManager.getInstance().hasLocalStorageValue(catId, key, envType);
                        }
                        // The empty-key check runs only after the existence lookup; an empty key
                        // and a missing entry both produce no_key_present.
                        if (!key.isEmpty() && hasValue) {
                            String kv = DBManager.getInstance().getLocalStorageValue(catId, key, context, callbackContext, envType, storageType);
                            // A stored empty string is treated as absent and reported as
                            // no_value_present rather than returned.
                            if (kv.equals("")) {
                                Log.e("kv", "no value for that");
                                sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                            } else {
                                Log.e("kv succeses: ", "value returned");
                                sendSuccess(kv, callbackContext);
                            }
                        } else {
                            Log.e("kv", "inside get kv");
                            sendError(context.getResources().getString(R.string.no_key_present), callbackContext);
                        }
                    } catch (Exception ex) {
                        Log.e("kv exception", ex.getMessage());
                        handleException(ex, "get", callbackContext);
                    }
                }
            });

        } else if (action.equals("set")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String key = args.getString(0);
                        // An empty key or value is rejected before the database is touched. A
                        // missing args element makes getString throw, which reaches
                        // handleException instead.
                        if (key.isEmpty()) {
                            sendError(context.getResources().getString(R.string.no_key_present), callbackContext);
                            return;
                        }
                        final String value = args.getString(1);
                        if (value.isEmpty()) {
                            sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                            return;
                        }
                        //storageType 1 for global storage
                        int storageType = 0;
                        // Index 2 sets the storage type (1 for global), and index 3 turns on
                        // encryption only when it equals 1. For example, [k, v, 1, 1] stores
                        // globally with encryption, and [k, v] stores locally without it.
                        if (args.length() > 2) {
                            storageType = args.optInt(2);
                        }
                        boolean encryption = false;
                        if (args.length() > 3) {
                            encryption = args.optInt(3) == 1;
                        }
                        // This method sends no response on success; the callbackContext is handed
                        // to saveLocalStorageData.
                        DBManager.getInstance().saveLocalStorageData(catId, key, value, storageType, context, callbackContext, encryption, envType);
                    } catch (Exception ex) {
                        handleException(ex, "set", callbackContext);
                    }
                }
            });

        } else if (action.equals("remove")) {
            // Runs on the calling thread, not the thread pool. The callback is passed to
            // removeFromLocalStorage, and nothing is sent here unless an exception occurs.
            try {
                String key = args.getString(0);
                int storageType = 0;
                if (args.length() > 1) {
                    storageType = args.optInt(1);
                }
                DBManager.getInstance().removeFromLocalStorage(catId, key, context, callbackContext, envType, storageType);
            } catch (Exception e) {
                handleException(e, "remove", callbackContext);
            }
        } else if (action.equals("clearAll")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int type = 0;
                        // args[0] is passed to deleteValuesFromLocalStorageTable as the type and
                        // defaults to 0 when absent; the null check also covers a null args array.
                        if (args != null && (args.length() > 0)) {
                            type = args.optInt(0);
                        }
                        DBManager.getInstance().deleteValuesFromLocalStorageTable(type, catId, context, callbackContext, envType);
                        // Success is reported once the delete call returns without throwing.
                        sendSuccess(context.getResources().getString(R.string.value_removed_successfully), callbackContext);
                    } catch (Exception e) {
                        handleException(e, "clearAll", callbackContext);
                    }
                }
            });


        } else if (action.equals("getAll")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only entries scoped to catId and envType are read; an empty result is
                        // reported as an error, not as an empty array.
                        ArrayList<String> values = DBManager.getInstance().getAllLocalValues(catId, envType);
                        JSONObject kv = new JSONObject();
                        JSONArray value = new JSONArray();
                        for (int i = 0; i < values.size(); i++) {
                            value.put(values.get(i));
                        }
                        if (value.length() == 0) {
                            sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                        } else {
                            // The response shape is {"values": [...]}, with the strings in the
                            // order DBManager returned them.
                            kv.put("values", value);
                            callbackContext.success(kv);
                        }
                    } catch (Exception e) {
                        handleException(e, "getAll", callbackContext);
                    }
                }
            });
        } else if (action.equals("getChannelDB")) {
            try {
                CloudantManager cdm = CloudantManager.getInstance(context.getApplicationContext());
                // The cast expects getChannelData to return a JSONArray; any other non-null type
                // throws ClassCastException into the catch below.
                JSONArray obj = (JSONArray) cdm.getChannelData();
                if (obj == null) {
                    sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                } else {
                    callbackContext.success(obj);
                }
            } catch (Exception e) {
                // On failure the exception text is sent through sendError, and handleException
                // then sends error 0 and logs.
                sendError(e.toString(), callbackContext);
                handleException(e, "getChannelDB", callbackContext);

            }
        } else if (action.equals("getAppDB")) {
            try {
                // Drops the first three characters of catId to form the micro-app id. A catId
                // shorter than three characters throws StringIndexOutOfBoundsException, which the
                // catch below handles.
                String id = catId.substring(3);
                CloudantManager cdm = CloudantManager.getInstance(context.getApplicationContext());
                JSONArray obj = (JSONArray) cdm.getMicroAppData(id);
                if (obj == null) {
                    sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                } else {
                    callbackContext.success(obj);
                }
            } catch (Exception e) {
                sendError(e.toString(), callbackContext);
                handleException(e, "getAppDB", callbackContext);
            }
        } else if (action.equals("getDBDetails")) {
            try {
                // Details are looked up by envType alone, without catId.
                JSONObject details = DocumentStore.getInstance(context.getApplicationContext()).getDbDetails(envType);
                if (details == null) {
                    sendError(context.getResources().getString(R.string.couch_db_details_not_found), callbackContext);
                } else {
                    callbackContext.success(details);
                }
            } catch (Exception e) {
                sendError(e.toString(), callbackContext);
                handleException(e, "getDBDetails", callbackContext);
            }
        } else if (action.equals("getDocument")) {
            try {
                // The raw args array is passed through to getDocument, and a null result is
                // reported as requested_document_not_found.
                JSONObject details = DocumentStore.getInstance(context.getApplicationContext()).getDocument(catId, envType, context, args);
                if (details == null) {
                    sendError(context.getResources().getString(R.string.requested_document_not_found), callbackContext);
                } else {
                    callbackContext.success(details);
                }
            } catch (Exception e) {
                sendError(e.toString(), callbackContext);
                handleException(e, "getDocument", callbackContext);
            }
        } else {
            return false;
        }
        return true;
    }
}
