/*
 * Replays one micro app's stored offline requests on an OfflineSyncManager worker and stores each
 * server response so later requests can reuse it. run() reports start and end to the manager. With
 * a usable network it walks pendingItems through processQueue, or first reloads them from the
 * database when an update has set cancelled. syncRecord fills token placeholders, discards expired
 * records and skips answered ones. It then swaps $ and # references in the JSON body for values
 * read from earlier response files, sends the request with OkHttp when uploads are listed and
 * through Volley otherwise, and persists the record.
 */
package offline.sync;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.OfflineSyncVO;

import app.constants.AppConstants;
import app.db.DBManager;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import app.notification.AppState;
import app.notification.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.notification.ServerUrl;

public class OfflineSyncRunnable implements Runnable {

    /**
     * Two-element list from DBManager.getPendingItems. Index 0 is the ordered list of group ids,
     * and index 1 is a map from each id to a single OfflineSyncVO or to an ordered list of them.
     * reloadQueue replaces the whole list.
     */
    public ArrayList pendingItems;
    public String microAppId;

    /**
     * Set by OfflineSyncManager.onMicroAppUpdated from another thread while this task is pending
     * or running. It is read in run() and after each group in processQueue, so the task restarts
     * from fresh database rows.
     */
    public boolean cancelled = false;

    public OfflineSyncRunnable(String microAppId, ArrayList pendingItems) {
        this.pendingItems = pendingItems;
        this.microAppId = microAppId;
    }

    /**
     * Deletes the local files listed in the record's upload path, which is a JSON array of paths,
     * but only those under /dhq/OfflineSync/upload. A value that does not parse as an array is
     * logged and nothing is removed.
     */
    public static void deleteUploadedFiles(OfflineSyncVO offlineSyncVO) {
        //delete uploads
        String uploadedPath = offlineSyncVO.getUploadImagePath();
        if (uploadedPath != null && uploadedPath.length() > 0) {
            //fetch file paths
            try {
                JSONArray uploadedJSON = new JSONArray(uploadedPath);
                if (uploadedJSON.length() > 0) {
                    for (int i=0; i<uploadedJSON.length(); i++) {
                        String path = uploadedJSON.optString(i);
                        //delete only files from the offline upload folder
                        if(path.contains("/dhq/OfflineSync/upload")) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }
            catch(Exception ex){ Utils.logException(ex, "fnDeleteFileToUploadFromLocal", "OfflineSyncRunnable"); }
        }
    }

    /**
     * Returns the text between the first and second delimiter and the text between the second and
     * third, or null when fewer than three delimiters exist. Each step moves past a delimiter by
     * one character, so del must be one character long. Example: "$2$data.id$" gives ["2",
     * "data.id"], while "$2$data.id" without the closing $ gives null.
     */
    public static ArrayList splitBetween(String str, String del) {
        if (str != null && str.contains(del)) {
            int start = str.indexOf(del);
            if (start < str.length()) {
                String temp = str.substring(start + 1);
                if (temp.contains(del)) {
                    int end = temp.indexOf(del);
                    if (end < temp.length()) {
                        //split it
                        String indx = temp.substring(0, end);
                        String path = temp.substring(end + 1);
                        if (path.contains(del)) {
                            int pathEnd = path.indexOf(del);
                            if (pathEnd < path.length()) {
                                String pathSegment = path.substring(0, pathEnd);
                                ArrayList retList = new ArrayList();
                                retList.add(indx);
                                retList.add(pathSegment);
                                return retList;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the given record's stored response file and walks path through its text. Returns null
     * when the record, its response path or the file contents are missing, or when any exception
     * is thrown, including a non-numeric array index.
     */
    public final Object extractFromResponse(String path, OfflineSyncVO offlineSyncVOToResolve) {
        if (offlineSyncVOToResolve != null) {
            try {
                String value = offlineSyncVOToResolve.getResponsePath();
                if (value != null && value.length() > 0) {
                    byte [] data = FileUtils.readFile(value);
                    if (data != null) {
                        return extractJsonPath(path, new String(data));
                    }
                }
            }
            catch(Exception ex) { ex.printStackTrace(); };
        }
        return null;
    }



    /**
     * Turns one reference string into a value from an earlier response, or returns the string
     * unchanged when it is not a reference or cannot be resolved. "$n$path$" picks the n-th record
     * (counting from 1) of the group being synced, so it only resolves when a group list is
     * passed. "#id#path#" looks the record up in the database by its id. A string holding both $
     * and # is treated only as the $ form.
     */
    public final Object resolveReference(String strToResolve,    ArrayList<OfflineSyncVO> offlineSyncVOsGroupToSync) {
        try {
            //process $ type
            if(strToResolve.contains("$")) {
                ArrayList list = splitBetween(strToResolve, "$");
                if (list != null) {
                    String indx = (String) list.get(0);
                    String path = (String) list.get(1);
                    int indxInt = Integer.parseInt(indx);
                    // An n larger than the group size skips the lookup. An n of 0 makes get(-1)
                    // throw, and the catch below then returns the original string.
                    if (offlineSyncVOsGroupToSync != null && indxInt <= offlineSyncVOsGroupToSync.size()) {
                        OfflineSyncVO vo = offlineSyncVOsGroupToSync.get(indxInt-1);
                        Object tempObj = extractFromResponse(path, vo);
                        if (tempObj != null) return tempObj;
                    }
                }
            }
            //process # type
            else if(strToResolve.contains("#")) {
                ArrayList list = splitBetween(strToResolve, "#");
                if (list != null) {
                    String vIndx = (String) list.get(0);
                    String jPath = (String) list.get(1);
                    String s_where = "id = ?";
                    String s_whereArgs[] = {vIndx};
                    // Only the id column filters the rows, and the first match is used.
                    ArrayList<OfflineSyncVO> possibleMatch = DBManager.getInstance().getOfflineSyncRequests(s_where, s_whereArgs);
                    if (possibleMatch.size() > 0) {
                        OfflineSyncVO offlineSyncVOToResolve = possibleMatch.get(0);
                        Object tempObj = extractFromResponse(jPath, offlineSyncVOToResolve);
                        if (tempObj != null) return tempObj;
                    }
                }
            }
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
        return strToResolve;
    }

    /**
     * A record counts as synced once a response file path is stored on it, and syncRecord then
     * returns true without sending it again.
     */
    public final boolean hasResponse(OfflineSyncVO offlineSyncVO, ArrayList<OfflineSyncVO> offlineSyncVOsGroupToSync) {
        return offlineSyncVO.getResponsePath() != null && offlineSyncVO.getResponsePath().length() > 0;
    }

    /**
     * Process offline sync queue
     */
    public final void processQueue(ArrayList pendingItemsCopy) {
        // Group ids are processed in list order. Each id maps to one record, synced alone, or to
        // an ordered list synced with syncAll.
        ArrayList grouplist = (ArrayList) pendingItemsCopy.get(0);
        HashMap recordList = (HashMap) pendingItemsCopy.get(1);
        for (int i=0; i<grouplist.size(); i++) {
            String groupId = (String) grouplist.get(i);
            boolean done = false;
            if (recordList.containsKey(groupId)) {
                Object objData = recordList.get(groupId);
                if (objData instanceof OfflineSyncVO) {
                    OfflineSyncVO osvo = (OfflineSyncVO) objData;
                    done = syncRecord(osvo, null, 0);
                }
                else if (objData instanceof ArrayList) {
                    ArrayList list = (ArrayList) objData;
                    done = syncAll(list);
                }
            }
            // After a successful group, or after a failed one while the network is still usable,
            // the loop goes on. It first checks cancelled so that a micro app update restarts from
            // freshly loaded rows. A failure with no usable network ends the pass and leaves the
            // rest for a later run.
            if (done || Utils.isNetworkUsable(ApplicationController.getInstance())) {
                if (cancelled) {
                    reloadQueue();
                    break;
                }
            }
            else break; //break if no internet
        }
    }

    /**
     * Walks a path of dot-separated keys and [n] indexes by dispatching on whichever of '.' or '['
     * comes first. Each step re-parses String.valueOf(jobj), so jobj may be raw JSON text from a
     * file or an already parsed JSONObject or JSONArray. A JSONException, for example from a
     * number or null where an object is expected, yields null.
     */
    public final Object extractJsonPath(String jpath, Object jobj) {
        try {
            int curPos = jpath.indexOf(".");
            int arrPos = jpath.indexOf("[");
            if (curPos != -1 && arrPos != -1) {
                // For "data.items[0].id" the dot comes first, so "data" is read. In "items[0].id"
                // the '[' comes before the '.', so extractObjectField reads "items" and passes
                // "[0].id" on. extractArrayElement then takes element 0 and leaves ".id", whose
                // leading dot is dropped before "id" is read.
                if (curPos < arrPos) return extractObjectField(jpath, jobj, curPos);
                else if (arrPos == 0) return extractArrayElement(jpath, jobj, arrPos);
                else return extractObjectField(jpath, jobj, -1);
            }
            else if (arrPos != -1) return extractArrayElement(jpath, jobj, arrPos);
            else if (curPos != -1) return extractObjectField(jpath, jobj, curPos);
            else {
                // With no separator left, the path is a single key. jobj is parsed as an object
                // and the key is read with opt, so a missing key gives null.
                extractObjectField(jpath, jobj, jpath.length());
                if (jpath.length() > 0) {
                    JSONObject tempJObj = new JSONObject(String.valueOf(jobj));
                    jobj = tempJObj.opt(jpath);
                }
                return jobj;
            }
        }
        catch(JSONException je) { je.printStackTrace(); }
        return null;
    }

    /**
     * Handles a path starting with "[n]": it reads index n from jobj parsed as an array and
     * continues with the text after "]". An out-of-range index gives null through opt. A path not
     * starting with '[' is sent back to extractObjectField.
     */
    public final Object extractArrayElement(String jpath, Object jobj, int arrPos) throws JSONException {
        if (arrPos == 0) {
            JSONArray jArray = new JSONArray(String.valueOf(jobj));
            int curPos = jpath.indexOf("]");
            int arrayIndx = Integer.parseInt(jpath.substring(arrPos+1, curPos));
            jobj = jArray.opt(arrayIndx);
            if (curPos+1 < jpath.length()) {
                return extractJsonPath(jpath.substring(curPos+1), jobj);
            }
            else {
                return jobj;
            }
        }
        else return extractObjectField(jpath, jobj, -1);
    }

    /**
     * Reads the key that ends at curPos and continues with the rest. curPos 0 means a leading dot,
     * which is dropped before recursing. curPos -1 means the next separator is a '[' that is not
     * first, so the key before it is read and the "[n]..." remainder is walked. Otherwise the key
     * runs to the dot or to the end of the path.
     */
    public final Object extractObjectField(String jpath, Object jobj, int curPos) throws JSONException {
        JSONObject jItem = new JSONObject(String.valueOf(jobj));

        if (curPos == 0 && jpath.length()>1) {
            jpath = jpath.substring(1);
            curPos = jpath.indexOf(".");
            return extractObjectField(jpath, jobj, curPos);
        }
        else if (curPos == -1) {
            int arrPos = jpath.indexOf("[");
            if (arrPos > 0) {
                String field = jpath.substring(0, arrPos);
                jobj = jItem.opt(field);

                if (arrPos+1 < jpath.length()) {
                    return extractJsonPath(jpath.substring(arrPos), jobj);
                }
                else {
                    return jobj;
                }
            }
            else {
                curPos = jpath.length();
            }
        }

        String field = jpath.substring(0, curPos);
        jobj = jItem.opt(field);

        // Only recurses when text remains after the separator. For "id", curPos equals the length,
        // so the value is returned as it is.
        if (curPos+1 < jpath.length()) {
            return extractJsonPath(jpath.substring(curPos+1), jobj);
        }
        else {
            return jobj;
        }
    }

    /**
     * Sends one record and returns true when a response was saved or already existed, and false on
     * discard, failure or any exception. The group list and index let $ references reach earlier
     * members and let saveResponse find the group's last record. processQueue passes null and 0
     * for a lone record.
     */
    public boolean syncRecord(OfflineSyncVO offlineSyncVO, ArrayList<OfflineSyncVO> offlineSyncVOsGroupToSync, int index) {
        boolean done = false;
        try {
            // Placeholders are filled before the discard check.
            String REQ_DATA = resolvePlaceholders(offlineSyncVO.getRequestData());
            boolean hasResponse = hasResponse(offlineSyncVO, offlineSyncVOsGroupToSync);

            // The discard check runs before the response check, so an expired record that already
            // has a response can still be marked deleted.
            if (discardIfExpired(offlineSyncVO, offlineSyncVOsGroupToSync)) return false;
            if (hasResponse) return true;

            //resolve references to other responses
            if (REQ_DATA != null && REQ_DATA.length() > 0 && (REQ_DATA.contains("$")||REQ_DATA.contains("#"))) {
                // The body must be a JSON object here. Any other body throws, and the outer catch
                // returns false without saving the record. If resolveObject fails and returns
                // null, the unresolved body is sent.
                JSONObject jobject = new JSONObject(REQ_DATA);
                JSONObject jobj = resolveObject(jobject, offlineSyncVOsGroupToSync);
                if (jobj != null) REQ_DATA = jobj.toString();
            }

            //read request
            String requestBody = REQ_DATA;
            String requestMethod = offlineSyncVO.getRequestMethod();
            // Volley method codes: GET 0, POST 1, PUT 2, DELETE 3
            int VOLLEY_METHOD;
            if (requestMethod.equalsIgnoreCase("POST")) {
                VOLLEY_METHOD = 1;
            }
            else if (requestMethod.equalsIgnoreCase("PUT")) {
                VOLLEY_METHOD = 2;
            }
            else if (requestMethod.equalsIgnoreCase("DELETE")) {
                VOLLEY_METHOD = 3;
            }
            else {
                VOLLEY_METHOD = 0;
            }
            // A stored timeout of 0 means 120000 ms. Any other value is taken as seconds, so 30
            // becomes 30000 ms. The same limit serves OkHttp's connect and read timeouts and the
            // Volley future wait.
            long timeOut = (offlineSyncVO.getRequestTimeout() == 0) ? 120000 : offlineSyncVO.getRequestTimeout()*1000L;

            //files to upload?
            String uploadedPath =  offlineSyncVO.getUploadImagePath();
            // More than two characters are required, so an empty array "[]" skips the multipart
            // branch and the request goes through Volley.
            if (uploadedPath != null && uploadedPath.length() > 2) {
                try {
                    JSONArray uploadedJSON = new JSONArray(offlineSyncVO.getUploadImagePath());
                    //confirm file availability?
                    if (uploadedJSON.length() > 0) {
                        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM);

                        //set files
                        for (int i=0; i<uploadedJSON.length(); i++) {
                            String path = FileUtils.stripFileScheme(uploadedJSON.optString(i));
                            File file = new File(path);
                            // Missing files are skipped, but each part name keeps the file's
                            // position in the array. If the second file is gone, the parts are
                            // named file1 and file3.
                            if (file.exists()) {
                                MediaType MEDIA_TYPE = MediaType.parse("*");
                                String fileName = "file" + (i+1);
                                if (path.contains("/")) fileName = path.substring(path.lastIndexOf("/")+1);
                                bodyBuilder.addFormDataPart("file" + (i+1), fileName, RequestBody.create(MEDIA_TYPE, file));
                            }
                        }
                        //set other form data, if any
                        if (requestBody != null && requestBody.length() > 0) {
                            // Each top-level key of the JSON body becomes a form field with its
                            // value as text. Nested objects are sent as their JSON string.
                            JSONObject jsonObject = new JSONObject(requestBody);
                            for(String key : (Iterable<String>) jsonObject::keys) {
                                bodyBuilder.addFormDataPart(key, jsonObject.optString(key));
                            }
                            RequestBody.create(Utils.JSON_MEDIA_TYPE, requestBody);
                        }

                        // The URL passes through ServerUrl.rewrite, and the method is POST
                        // regardless of requestMethod.
                        Request.Builder requestBuilder = new Request.Builder()
                                .url(ServerUrl.rewrite(offlineSyncVO.getRemoteUrl()))
                                .post(bodyBuilder.build());
                        if (offlineSyncVO.getRequestHeaders() != null && offlineSyncVO.getRequestHeaders().length() > 0) {
                            // Headers are stored as a JSON object of name-value pairs, and the
                            // token placeholder is filled in them as well.
                            String header = resolvePlaceholders(offlineSyncVO.getRequestHeaders());
                            JSONObject jsonObjH = new JSONObject(header);
                            Iterator iter = jsonObjH.keys();
                            while (iter.hasNext()) {
                                String key = (String) iter.next();
                                requestBuilder.addHeader(key, jsonObjH.optString(key));
                            }
                        }

                        requestBuilder.addHeader("Accept", "application/json");
                        requestBuilder.post(bodyBuilder.build());
                        Request request = requestBuilder.build();

                        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                                .build();

                        // The call blocks this worker thread, and the response text becomes the
                        // record's stored response.
                        okhttp3.Response response =  okHttpClient.newCall(request).execute();
                        String s = response.body().string();
                        saveResponse(s, offlineSyncVO, offlineSyncVOsGroupToSync, index);
                        done = true;
                    }
                    else {
                        // An upload path that parses as an empty array marks the record corrupted.
                        // The record still gets its sync time and is saved below.
                        offlineSyncVO.setCorrupted(true);
                    }
                }
                catch(Exception ex) {
                    // Any failure in this branch, including an unparsable upload path or a network
                    // error, counts as one retry toward discardIfExpired's limit of 20.
                    Utils.logException(ex, "uploadFile", "OfflineSyncRunnnable");
                    done = false;
                    offlineSyncVO.setNumberOfRetries(offlineSyncVO.getNumberOfRetries() + 1); //increment retries
                }
            }
            else {
                // The future serves as both success and error listener. get() below returns the
                // response text or throws ExecutionException for a Volley error.
                RequestFuture<String> future = RequestFuture.newFuture();
                StringRequest strReq = new StringRequest(VOLLEY_METHOD, offlineSyncVO.getRemoteUrl(), future, future) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return requestBody.getBytes();
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = super.getHeaders();

                        // The default header map may be the immutable empty map, so a fresh
                        // HashMap is used before entries are added.
                        if (headers == null || headers.equals(Collections.emptyMap())) {
                            headers = new HashMap<String, String>();
                        }

                        //header extra
                        try {
                            // A header string that fails to parse is ignored by the empty catch,
                            // and the request goes out with the base headers only.
                            if (offlineSyncVO.getRequestHeaders() != null && offlineSyncVO.getRequestHeaders().length() > 0) {
                                String header = offlineSyncVO.getRequestHeaders();
                                header = resolvePlaceholders(header);
                                JSONObject jsonObjH = new JSONObject(header);
                                Iterator iter = jsonObjH.keys();
                                while (iter.hasNext()) {
                                    String key = (String) iter.next();
                                    headers.put(key, jsonObjH.getString(key));
                                }
                            }
                        } catch (Exception e) { }

                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };

                try {
                    ApplicationController.getInstance().addToRequestQueue(strReq);
                    // Blocks this worker for up to timeOut ms. An interruption, a Volley error or
                    // a timeout each count as one retry.
                    String response = future.get(timeOut, TimeUnit.MILLISECONDS);
                    saveResponse(response, offlineSyncVO, offlineSyncVOsGroupToSync, index);
                    done = true;
                }
                catch (InterruptedException|ExecutionException|TimeoutException e) {
                    done = false;
                    offlineSyncVO.setNumberOfRetries(offlineSyncVO.getNumberOfRetries() + 1); //increment retries
                }

            }
            //set status
            offlineSyncVO.setLastSyncOn(System.currentTimeMillis());
            // Every outcome that reaches this point, success or failure, is persisted with its new
            // sync time, retry count and flags.
            DBManager.getInstance().updateOfflineSyncVO(offlineSyncVO);
        }
        catch (Exception e) { e.printStackTrace(); }
        return done;
    }

    /**
     * Writes the response text to filesDir/dhq/OfflineSync/<requestId>.json, so request 42 gives
     * .../42.json. It stores that path on the record, deletes the record's uploaded files and sets
     * the completion flags. The caller saves the record itself.
     */
    public final void saveResponse(String s, OfflineSyncVO offlineSyncVO, ArrayList<OfflineSyncVO> offlineSyncVOsGroupToSync, int index) {
        int id = offlineSyncVO.getRequestID();
        Utils.logByLevel("e", "Response volly:", s+" "+id);

        Utils.createFolder(ApplicationController.getInstance(), "/dhq/OfflineSync");
        String filename = id + ".json";
        String resutFilePath = ApplicationController.getInstance().getFilesDir() + "/dhq/OfflineSync/" + filename;
        FileUtils.writeFile(resutFilePath, s, true);

        //store file path for response
        offlineSyncVO.setResponsePath(resutFilePath);

        //remove all saved uploads (on successfull response)
        deleteUploadedFiles(offlineSyncVO);

        //mark complete?
        if (offlineSyncVO.getGroupId() != null && offlineSyncVO.getGroupId().length() > 0) {
            //mark all complete when last one is done
            if (offlineSyncVOsGroupToSync != null && index == offlineSyncVOsGroupToSync.size()-1) {
                //check for last
                if (offlineSyncVOsGroupToSync.size() > 0 && offlineSyncVOsGroupToSync.get(offlineSyncVOsGroupToSync.size()-1).getRequestID() == offlineSyncVO.getRequestID()) {
                    // A grouped record completes only when it is the last one in its group list.
                    // Then every earlier member is marked complete and saved here. Until that
                    // point earlier members stay incomplete, so a group interrupted halfway is
                    // retried and its answered records are skipped by hasResponse.
                    for (int i = 0; i < offlineSyncVOsGroupToSync.size() - 1; i++) {
                        OfflineSyncVO tVO = offlineSyncVOsGroupToSync.get(i);
                        tVO.setComplete(true);
                        DBManager.getInstance().updateOfflineSyncVO(tVO);
                    }
                    offlineSyncVO.setComplete(true);
                }
            }
        }
        else {
            // A record with no group id completes as soon as its response is saved.
            offlineSyncVO.setComplete(true);
        }
    }

    /**
     * Syncs the records of a group in order, stopping at the first failure.
     */
    public boolean syncAll(ArrayList<OfflineSyncVO> offSyncVOsOrdered) {
        boolean done = false;
        // A null or empty group returns false, and processQueue treats that as a failure.
        if (offSyncVOsOrdered != null && offSyncVOsOrdered.size() > 0) {
            for (int i = 0; i < offSyncVOsOrdered.size(); i++) {
                OfflineSyncVO tmpVO = offSyncVOsOrdered.get(i);
                // Stops at the first false, so later members, whose $ references may need this
                // response, are not sent in this pass.
                done = syncRecord(tmpVO, offSyncVOsOrdered, i);
                if (!done) {
                    break;
                }
            }
            return done;
        } else return false;
    }

    /**
     * Replaces each element in place. Nested objects and arrays are resolved recursively, and
     * strings go through resolveReference, so unresolved strings stay as they were. Unlike
     * resolveObject, resolved values keep their type here, and numbers and booleans are left
     * untouched.
     */
    public final JSONArray resolveArray(JSONArray jsonArray, ArrayList<OfflineSyncVO> offlineSyncVOsGroupToSync) throws JSONException {
        for(int m=0; m<jsonArray.length(); m++) {
            Object obj = jsonArray.opt(m);

            if (obj instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) obj;
                jsonArray.put(m, resolveObject(jsonObject, offlineSyncVOsGroupToSync));
            }
            else if (obj instanceof JSONArray) {
                JSONArray insideArray = (JSONArray) obj;
                jsonArray.put(m, resolveArray(insideArray, offlineSyncVOsGroupToSync));
            }
            else if (obj instanceof String) {
                Object value = resolveReference((String) obj, offlineSyncVOsGroupToSync);
                if (value != null)  jsonArray.put(m, value);
            }
        }
        return jsonArray;
    }

    /**
     * Resolves every value of the object in place and returns the same object, or null if anything
     * throws. A null makes syncRecord send the body unresolved.
     */
    public final JSONObject resolveObject(JSONObject jsonObject, ArrayList<OfflineSyncVO> offlineSyncVOsGroupToSync) throws JSONException {
        try {
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object obj = jsonObject.opt(key);

                if (obj instanceof JSONObject) {
                    JSONObject childObject = (JSONObject) obj;
                    JSONObject rObject = resolveObject(childObject, offlineSyncVOsGroupToSync);
                    jsonObject.put(key, rObject);
                }
                else if (obj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) obj;
                    JSONArray rArray = resolveArray(jsonArray, offlineSyncVOsGroupToSync);
                    jsonObject.put(key, rArray);
                }
                else if (obj instanceof String) {
                    String element = (String) obj;
                    Object value = null;
                    // A string that itself holds a JSON array or object is parsed and resolved. If
                    // it does not parse, the key is left unchanged.
                    if (element.startsWith("[")) {
                        try {
                            JSONArray tempJsArray = new JSONArray(element);
                            value = tempJsArray;
                            resolveArray(tempJsArray, offlineSyncVOsGroupToSync);
                        } catch (JSONException e) {
                            value = null;
                        }
                    }
                    else if (element.startsWith("{")) {
                        try {
                            JSONObject tempJsObject = new JSONObject(element);
                            JSONObject rObject = resolveObject(tempJsObject, offlineSyncVOsGroupToSync);
                            value = rObject;
                        } catch (JSONException e) {
                            value = null;
                        }
                    }
                    else {
                        value = resolveReference((String) obj, offlineSyncVOsGroupToSync);
                    }
                    // Every resolved value is stored back as a string. A reference resolving to
                    // the number 5 becomes "5", and embedded JSON stays string-encoded.
                    if (value != null && !(value instanceof String))
                        value = value.toString();
                    if (value != null) jsonObject.put(key, value);
                }
            }
            return jsonObject;
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    @Override
    public void run() {
        // Called before any work, so the manager moves this task from pending to in-progress and
        // counts it as active.
        OfflineSyncManager.getInstance().markStarted(microAppId);

        try {
            // Without a usable network nothing is sent, but the task still reports itself finished
            // below.
            if (Utils.isNetworkUsable(ApplicationController.getInstance())) {
                if (cancelled) {
                    reloadQueue();
                } else {
                    processQueue(pendingItems);
                }
            }
        }
        catch(Exception ex) { Utils.logException(ex, "run()", "OfflineSyncRunnable"); }

        // Exceptions are caught above, so markFinished and endRun always run. markFinished comes
        // first so that endRun's check that finished equals submitted can pass and notify the
        // manager's context lock.
        OfflineSyncManager.getInstance().markFinished();

        OfflineSyncManager.getInstance().endRun(microAppId);

        //notify completion of offline sync to all
        if (Utils.savedRegId != null && microAppId != null && Utils.savedRegId.length() > 0 && Utils.savedRegId.equals(ActionButtonWebview.toCategoryKey(microAppId))) {
            // The broadcast goes out only when the saved registration id equals this micro app's
            // category key.
            Bundle bundle = new Bundle();
            bundle.putString("microAppId", microAppId);
            Utils.sendLocalBroadcast("microAppSyncCompleted", ApplicationController.getAppContext(), bundle);
        }
    }

    /**
     * Clears cancelled before reloading, so an update arriving during the new pass sets it again
     * and processQueue triggers a further reload. The calling loop breaks after this returns, so
     * the old list is not processed further.
     */
    public void reloadQueue() {
        if (cancelled) {
            cancelled = false;
            DBManager dbHelper = DBManager.getInstance();
            synchronized (pendingItems) {
                pendingItems = dbHelper.getPendingItems(microAppId);
                processQueue(pendingItems);
            }
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getMicroAppId() {
        return microAppId;
    }

    /**
     * Replaces every occurrence of the token placeholder with the first 10 characters of this
     * device's stored access token. With no app context, no placeholder, or a token shorter than
     * 10 characters, the string is returned unchanged.
     */
    public final String resolvePlaceholders(String value) {
        if (ApplicationController.getAppContext() != null && value != null && value.contains(AppConstants.TOKEN_PLACEHOLDER)) {
            String deviceId = AppState.getInstance().getDeviceId(ApplicationController.getAppContext());
            String accessToken = DBManager.getInstance().getAccessToken(deviceId);
            if (accessToken != null && accessToken.length() >= 10) {
                value = value.replace(AppConstants.TOKEN_PLACEHOLDER, accessToken.substring(0, 10));
            }
        }
        return value;
    }

    /**
     * A null id on either side never matches.
     */
    public boolean matchesMicroApp(String microAppId) {
        if (this.microAppId != null && microAppId != null) return this.microAppId.equals(microAppId);
        return false;
    }

    /**
     * Marks the record (or its whole group) corrupted and deleted once it has been
     * retried enough and has expired. Returns true if that happened.
     */
    public final boolean discardIfExpired(OfflineSyncVO offlineSyncVO,   ArrayList<OfflineSyncVO> offlineSyncVOsGroupToSync) {
        long tInMilli = offlineSyncVO.getRequestTime();
        long cTInMilli = System.currentTimeMillis();
        int retryAttempts = offlineSyncVO.getNumberOfRetries();

        boolean deleted = false;

        boolean expired = false;
        //check for oldest allowed record
        long diff = cTInMilli - tInMilli;
        // diff is in milliseconds. A request time in the future gives a negative diff, which never
        // counts as expired under either limit.
        if (diff > 0 && diff > 432000000L) expired = true;

        long lastSyncOn = offlineSyncVO.getLastSyncOn();
        // timeToLive is in seconds. With 3600, a record older than 3600000 ms has expired by it,
        // and a value of 0 or less disables this check.
        long timeToLive = offlineSyncVO.getTimeToLive();
        //a record's own time to live also counts as expiry
        boolean ttlExpired = timeToLive > 0 && diff > timeToLive * 1000L;

        // Both conditions are needed. A record with 19 retries is never discarded however old it
        // is, and one with 20 retries is discarded only after it has expired by either limit.
        if (retryAttempts >= 20 && (ttlExpired || expired)) {
            deleted = true;
            // For a grouped record, every member of the passed list is discarded along with it.
            // Without a list, or without a group id, only this record is discarded.
            if (offlineSyncVO.getGroupId() != null && offlineSyncVO.getGroupId().length() > 0 && offlineSyncVOsGroupToSync != null) {
                for (int i=0; i<offlineSyncVOsGroupToSync.size(); i++) {
                    OfflineSyncVO tmpVO = offlineSyncVOsGroupToSync.get(i);
                    tmpVO.setCorrupted(true);
                    tmpVO.setDelete(true);
                    DBManager.getInstance().updateOfflineSyncVO(tmpVO);
                    deleteUploadedFiles(tmpVO);
                }
            }
            else {
                offlineSyncVO.setCorrupted(true);
                offlineSyncVO.setDelete(true);
                DBManager.getInstance().updateOfflineSyncVO(offlineSyncVO);
                deleteUploadedFiles(offlineSyncVO);
            }
        }
        return deleted;
    }
}
