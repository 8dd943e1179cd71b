/*
 * Queues network sync work on the Volley request queue of ApplicationController and prepares
 * category zip downloads. startUploadSync sends each stored upload record as a JSON or multipart
 * request, deletes successful records through DBManager, and sends one completion event once its
 * pending list is empty. startDownloadSync fetches each remote URL, saves the body as a JSON file
 * and stamps the record's last sync time. forceDownloadCategories picks categories whose zip
 * download type is FORCE, and processForcedDownload clears stale folders before queuing the zip
 * download. A lazily created singleton exists, but only isOlderThanHours and startDownloadSync
 * need an instance.
 */
package app.notification;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.cysaro.mondelezphil.R;

import app.db.DBManager;
import app.constants.AppConstants;
import app.listener.FileDownloadListener;
import app.category.IntegerRequest;
import app.category.MultipartUploadRequest;
import app.category.LowPriorityStringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncManager {
    /**
     * Set by getInstance on first use; being public and non-final, other code can also reassign
     * it.
     */
    public static SyncManager instance;

    /**
     * Same as handleError; both log under the DownloadUploadUtils tag.
     */
    public static void reportError(Exception e, String tag) {
        handleError(e, tag);
    }

    /**
     * synchronized makes the null check and creation atomic, so concurrent first calls share one
     * instance.
     */
    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * The folder key is always the outer category's id. A category without product details is
     * judged by its own zip download type; one with product details is judged and downloaded
     * through that nested VO, still under the parent's id. Only FORCE, ignoring case, calls
     * processForcedDownload, always with an empty subfolder.
     */
    public static void forceDownloadCategories(Context ctx, ArrayList<CategoryVO> categoryVOList,  FileDownloadListener fileDownloadListener) {
        String otherFolder;
        CategoryVO categoryVO;

        for (int i = 0; i < categoryVOList.size(); ++i) {
            categoryVO = categoryVOList.get(i);
            otherFolder = categoryVO.getCategoryId();

            if (categoryVO.getProdDetailsVO() == null) {
                if (categoryVO.getZipDownloadType().equalsIgnoreCase("FORCE")) {
                    processForcedDownload(ctx, categoryVO, otherFolder, "",fileDownloadListener);
                }
            } else if (categoryVO.getProdDetailsVO() != null) {
                if (categoryVO.getProdDetailsVO().getZipDownloadType().equalsIgnoreCase("FORCE"))
                    processForcedDownload(ctx, categoryVO.getProdDetailsVO(), otherFolder, "",fileDownloadListener);
            }
        }
    }


    /**
     * A null categoryVO is ignored.
     */
    public static void processForcedDownload(Context ctx, CategoryVO categoryVO, String categoryId, String subFolder,FileDownloadListener fileDownloadListener) {
        if(categoryVO != null) {
            String oldZipVersionCode = categoryVO.getOldZipVersionCode();
            String zipVersionCode = categoryVO.getZipVersionCode();

            // Three locations: the folder for the current zip version, the one for the previously
            // recorded version, and a legacy extraction folder with no version.
            File currentFolder = new File(Utils.zipPath(ctx, categoryId, zipVersionCode, subFolder));
            File oldFolder = new File(Utils.zipPath(ctx, categoryId, oldZipVersionCode, subFolder));
            File oldFolderAlt = new File(Utils.getLegacyExtractedDir(ctx, categoryId, subFolder));

            try {
                // Only an existing but empty current-version folder is removed; a non-empty one is
                // kept.
                if (currentFolder.exists()) {
                    if (currentFolder.listFiles().length == 0) {
                        Utils.deleteFileOrDirectory(currentFolder);
                        Utils.logByLevel("e", "DownloadUploadUtils -> fnProcessForcedDownloadEnvSpecific", "Delete Current folder = " + currentFolder.getAbsolutePath());
                    }
                }

                // When a zip is to be downloaded, the old version's folder is deleted or, if that
                // does not exist, the legacy folder, never both.
                if (categoryVO.isDownloadZip()) {
                    if (oldFolder.exists()) {
                        Utils.deleteFileOrDirectory(oldFolder);
                        Utils.logByLevel("e", "DownloadUploadUtils -> fnProcessForcedDownloadEnvSpecific", "Delete Old folder = " + oldFolder.getAbsolutePath());
                    } else {
                        if (oldFolderAlt.exists()) {
                            Utils.deleteFileOrDirectory(oldFolderAlt);
                            Utils.logByLevel("e", "DownloadUploadUtils -> fnProcessForcedDownloadEnvSpecific", "Delete folder = " + oldFolderAlt.getAbsolutePath());
                        }
                    }
                }
            } catch (Exception e) {
                // Cleanup errors are only logged; the download below is still queued.
                Utils.logException(e, "fnProcessForcedDownloadEnvSpecific()", ctx.getClass().getSimpleName());
            }

            // Needs isDownloadZip and a usable network; offline, nothing is queued here. The tag
            // is cat plus id plus subfolder, for example cat42 for category 42 with no subfolder.
            if (categoryVO.isDownloadZip()) {
                if (Utils.isNetworkUsable(ctx))
                    Utils.queueVideoDownload(categoryVO.getDesignation(), "cat" + categoryId + subFolder, null, ctx, fileDownloadListener, 2);
            }
        }
    }

    public static void handleError(Exception e, String tag) {
        Utils.logException(e, tag, "DownloadUploadUtils");
    }


    /**
     * Sends every record once and tracks progress in two lists shared by all callbacks: pending
     * starts as a copy of the input and loses each record when its request succeeds or fails, and
     * failed collects the errors. The callback that empties pending sends one upload complete
     * event carrying the failure count, for example 1 when one of three records failed. An empty
     * input queues nothing and sends no event.
     */
    public static void startUploadSync(final ArrayList<UploadSyncVo> uploadSync) {
        try {
            final ArrayList<UploadSyncVo> pending = new ArrayList<>(uploadSync);
            final ArrayList<UploadSyncVo> failed = new ArrayList<>();
            int len = uploadSync.size();
            for (int i = 0; i < len; i++) {
                final UploadSyncVo uploadSyncVO = uploadSync.get(i);
                Request<Integer> request;
                // Starts at 1, Volley's POST value, so a method other than POST or PUT is still
                // sent as POST.
                int method = 1;
                if (uploadSyncVO.getRequestMethod().equalsIgnoreCase("POST"))
                    method = Request.Method.POST;
                else if (uploadSyncVO.getRequestMethod().equalsIgnoreCase("PUT"))
                    method = Request.Method.PUT;

                // A stored timeout of 0 means 120 seconds; otherwise it is in seconds, so 30
                // becomes 30000 ms.
                int timeout = (uploadSyncVO.getRequestTimeout() == 0) ? 120000 : (uploadSyncVO.getRequestTimeout() * 1000);

                // An empty image path sends the record data as a JSON body; otherwise the file
                // goes in a multipart request together with the record data.
                if (uploadSyncVO.getUploadImagePath().equalsIgnoreCase("")) {
                    request = new IntegerRequest(method, uploadSyncVO.getRemoteUrl(), new Response.Listener<Integer>() {
                        @Override
                        public void onResponse(Integer response) {
                            // Only these 2xx codes and 226 count as success; any other code leaves
                            // the record in the database and in pending.
                            if (response == 200 || response == 201 || response == 202 || response == 203 ||
                                    response == 204 || response == 205 || response == 206 || response == 207 ||
                                    response == 208 || response == 226) {
                                Integer requestId = uploadSyncVO.getRequestID();
                                Utils.logByLevel("e", "Response volly:", response + " " + requestId.toString());
                                int request_id = uploadSyncVO.getRequestID();
                                // Deleting the row keeps a later sync from sending the record
                                // again; failed records keep theirs.
                                DBManager.getInstance().deleteUploadSync(request_id);
                                pending.remove(uploadSyncVO);
                                uploadSync.get(0);
                                if (pending.isEmpty()) {
                                    new DronaHQ().sendSyncEvent("upload", "complete", "" + failed.size());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.logByLevel("e", "Upload Sync Error", "Error: " + error.toString());
                            // An error still counts as answered, so the record leaves pending and
                            // joins failed, and completion fires even when every record failed.
                            pending.remove(uploadSyncVO);
                            failed.add(uploadSyncVO);
                            if (pending.isEmpty()) {
                                new DronaHQ().sendSyncEvent("upload", "complete", "" + failed.size());
                            }
                        }
                    }) {


                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // Stored request data encoded with the platform default charset.
                            return uploadSyncVO.getRequestData().getBytes();
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // The inherited map can be immutable, as Volley's base Request returns
                            // an empty immutable map, so it is replaced with a HashMap before
                            // custom headers are added.
                            Map<String, String> headers = super.getHeaders();

                            if (headers == null || headers.equals(Collections.emptyMap())) {
                                headers = new HashMap<>();
                            }

                            try {
                                // Stored headers are a JSON array of objects whose keys each
                                // become one header, so [{"Authorization":"x"},{"X-Id":"7"}] adds
                                // two; a later duplicate key overwrites an earlier one. An empty
                                // string or [] skips parsing.
                                if (!uploadSyncVO.getRequestHeader().equals("") && !uploadSyncVO.getRequestHeader().equals("[]")) {
                                    JSONArray requestHeaderArray = new JSONArray(uploadSyncVO.getRequestHeader());
                                    for (int i = 0; i < requestHeaderArray.length(); i++) {
                                        JSONObject requestHeaderObj = requestHeaderArray.getJSONObject(i);
                                        Iterator<?> keys = requestHeaderObj.keys();
                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            headers.put(key, requestHeaderObj.getString(key));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // On a malformed header string the error is reported and the
                                // headers parsed so far are still sent.
                                reportError(e, "startUploadSync");
                            }
                            return headers;
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                    };
                    // Up to two retries; with Volley's backoff multiplier of 1.0 the timeout
                    // doubles on each retry, so 30000 ms becomes 60000 and then 120000.
                    request.setRetryPolicy(new DefaultRetryPolicy(timeout, 2, 1.0F));
                    ApplicationController.getInstance().addToRequestQueue(request);
                } else {
                    new File(AppConstants.basePath + "/Pictures").toString();
                    File file = new File(uploadSyncVO.getUploadImagePath().substring(6));
                    if (file.exists()) Utils.logByLevel("e", "Splash Screen :", "File Exists");
                    final UploadSyncVo syncCopy = uploadSyncVO;
                    // Callbacks update pending, failed and the database the same way as the JSON
                    // branch.
                    request = new MultipartUploadRequest(method, uploadSyncVO.getRemoteUrl(), new Response.Listener<Integer>() {
                        @Override
                        public void onResponse(Integer response) {
                            if (response == 200 || response == 201 || response == 202 || response == 203 ||
                                    response == 204 || response == 205 || response == 206 || response == 207 ||
                                    response == 208 || response == 226) {
                                Integer requestId = uploadSyncVO.getRequestID();
                                Utils.logByLevel("e", "Response volly:", response.toString() + " " + requestId.toString());
                                int request_id = uploadSyncVO.getRequestID();
                                DBManager.getInstance().deleteUploadSync(request_id);
                                pending.remove(uploadSyncVO);
                                if (pending.isEmpty()) {
                                    new DronaHQ().sendSyncEvent("upload", "complete", "" + failed.size());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.logByLevel("e", "Upload Sync Error", "Error: " + error.toString());
                            pending.remove(uploadSyncVO);
                            failed.add(uploadSyncVO);
                            if (pending.isEmpty()) {
                                new DronaHQ().sendSyncEvent("upload", "complete", "" + failed.size());
                            }
                        }
                    }, file, uploadSyncVO.getRequestData()) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = super.getHeaders();

                            if (headers == null || headers.equals(Collections.emptyMap())) {
                                headers = new HashMap<>();
                            }

                            try {
                                if (!syncCopy.getRequestHeader().equals("") && !syncCopy.getRequestHeader().equals("[]")) {
                                    JSONArray requestHeaderArray = new JSONArray(syncCopy.getRequestHeader());
                                    for (int i = 0; i < requestHeaderArray.length(); i++) {
                                        JSONObject requestHeaderObj = requestHeaderArray.getJSONObject(i);
                                        Iterator<?> keys = requestHeaderObj.keys();
                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            headers.put(key, requestHeaderObj.getString(key));
                                        }
                                    }
                                }
                                // Set after the stored headers, so it overrides any stored Accept;
                                // a parsing error skips it because it sits in the same try.
                                headers.put("Accept", "application/json");
                            } catch (Exception e) {
                                reportError(e, "startUploadSync");
                            }
                            return headers;
                        }
                    };
                    request.setRetryPolicy(new DefaultRetryPolicy(timeout, 2, 1.0F));
                    ApplicationController.getInstance().addToRequestQueue(request);
                }

            }


        } catch (Exception e) {
            // An exception while building one request ends the loop; requests already queued still
            // run, but later records are not sent in this call.
            handleError(e, "startUploadSync");
        }
    }

    /**
     * An empty timestamp counts as never synced and returns true. The elapsed milliseconds are
     * truncated to whole hours and must exceed hours: with hours 6, 6 h 59 min truncates to 6 and
     * gives false, while 7 h gives true.
     */
    public boolean isOlderThanHours(String timestamp, int hours) {
        if (timestamp.equals("")) {
            return true;
        }
        long diffInMs = Utils.getElapsedMillis(ApplicationController.getAppContext(), timestamp, -1L);
        long diffInSec = diffInMs / 1000;
        long diffInMinute = diffInSec / 60;
        long diffInHour = diffInMinute / 60;

        return (diffInHour > hours);
    }

    /**
     * Queues one GET per record through LowPriorityStringRequest. Each response body is saved as a
     * .json file through Utils.getDownloadFile after removing a .txt file of the same base name,
     * then the record's last sync time is set to now, formatted with the standard_date_format
     * string resource. A failed request is only logged, so its last sync time stays unchanged.
     */
    public void startDownloadSync(ArrayList<DownloadSyncVO> downloadSync) {
        try {
            for (int i = 0; i < downloadSync.size(); i++) {
                final DownloadSyncVO downloadSyncVO = downloadSync.get(i);
                Request<String> request = new LowPriorityStringRequest(Request.Method.GET, downloadSyncVO.getRemoteUrl(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.logByLevel("e", "Response volly:", response);
                        try {
                            // The base name comes from the record's local path without extension,
                            // so the saved file name follows localPath, not the URL.
                            String fileName = Utils.getFileNameWithoutExtension(downloadSyncVO.getLocalPath());
                            File file = new File(ApplicationController.getAppContext().getFilesDir() + "/dhq/Downloads" + fileName + ".txt");
                            if (file.exists()) Utils.deleteFileOrDirectory(file);
                            file = Utils.getDownloadFile("/dhq/Downloads", ApplicationController.getAppContext(), fileName + ".json");
                            FileOutputStream fos = new FileOutputStream(file);
                            Utils.logByLevel("e", "File Path:", file.getPath());
                            // Encoded with the platform default charset.
                            fos.write(response.getBytes());
                            fos.close();
                            SimpleDateFormat dateFormat = new SimpleDateFormat(ApplicationController.getAppContext().getResources().getString(R.string.standard_date_format));
                            String date = dateFormat.format(new Date());
                            // Runs only after the file is written; an IOException above skips it
                            // and is reported instead.
                            DBManager.getInstance().updateDownloadSyncLastSync(downloadSyncVO.getRequestID(), date);

                        } catch (IOException e) {
                            reportError(e, "startDownloadSync");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.logByLevel("e", "Download Sync Error", "Error: " + error.toString());
                    }
                });
                // Fixed 120-second timeout with up to two retries, regardless of any timeout
                // stored on the record.
                request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0F));
                ApplicationController.getInstance().addToRequestQueue(request);
            }

        } catch (Exception e) {
            // An exception stops queuing the remaining records; ones already queued continue.
            handleError(e, "startDownloadSync");
        }

    }

}
