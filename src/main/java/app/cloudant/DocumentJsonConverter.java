/*
 * Wraps a revision's body map in a new JSONObject, the form that queryData and
 * sendChangeBroadcasts pass on.
 */
package app.cloudant;

import com.cloudant.sync.documentstore.DocumentRevision;

import java.util.Map;

import org.json.JSONObject;

public class DocumentJsonConverter {
    public static JSONObject toJson(DocumentRevision document) {

        Map<String, Object> rawMap = document.getBody().asMap();

        return new JSONObject(rawMap);
    }
}
