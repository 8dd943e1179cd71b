package dhq__.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cloudant.CloudantManager;
import app.db.DBManager;

/**
 * Micro-app access to the synced CouchDB: the stored connection details and documents of the
 * local replica.
 */
public class DocumentStore {
    /**
     * The first context given is kept; contexts passed to later calls are ignored.
     */
    public static DocumentStore instance;
    public Context context;

    public DocumentStore(Context context) {
        this.context = context;
    }

    public static synchronized DocumentStore getInstance(Context context) {
        if (instance == null) {
            instance = new DocumentStore(context);
        }
        return instance;
    }

    /**
     * The stored connection details for the environment: the entry whose "env_type" matches, or the
     * first entry when none names an environment; null when nothing is stored.
     */
    public JSONObject getDbDetails(String envType) {
        JSONArray details = DBManager.getInstance().getCouchDbDetails();
        if (details == null || details.length() == 0) {
            return null;
        }
        for (int i = 0; i < details.length(); i++) {
            JSONObject entry = details.optJSONObject(i);
            // Matched case-insensitively. A null envType never matches, so it falls through to the
            // first entry.
            if (entry != null && envType != null && envType.equalsIgnoreCase(entry.optString("env_type"))) {
                return entry;
            }
        }
        // null when the first entry is not a JSON object.
        return details.optJSONObject(0);
    }

    /**
     * Documents of the micro app's tables. args: table id, table type, extra filters (object),
     * page, rows per page, fields (array), sort (array). The micro app id is the category id
     * without its 3-character prefix. A list result is returned under "data".
     */
    public JSONObject getDocument(String catId, String envType, Context context, JSONArray args) throws JSONException {
        // "abc42" gives plugin id 42. A rest that is not a number throws NumberFormatException; a
        // catId under 3 characters throws StringIndexOutOfBoundsException.
        int pluginId = Integer.parseInt(catId.substring(3));
        // The filters go ahead of the table type in this call. Missing args default to type "",
        // page 0 and 15 rows; a missing filter, fields or sort is passed as null.
        Object result = CloudantManager.getInstance(context.getApplicationContext()).getDocument(
                args.optString(0), args.optJSONObject(2), args.optString(1, ""), pluginId,
                args.optInt(3, 0), args.optInt(4, 15), args.optJSONArray(5), args.optJSONArray(6));
        if (result == null) {
            return null;
        }
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        // Non-object results, such as a list, are wrapped so the caller always gets an object.
        JSONObject wrapped = new JSONObject();
        wrapped.put("data", result);
        return wrapped;
    }
}
