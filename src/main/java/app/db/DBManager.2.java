package app.db;
import android.content.Context;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;

/**
 * Reads and writes app tables through the database handle returned by DbManager.getDatabase().
 * Every query method closes its cursor in finally and returns a default (empty list, false, null
 * or "") when the query throws.
 */
public class DBManager {
    public final String tag = DBManager.class.getSimpleName();

    public ArrayList<UploadedVO> getUploadingFiles() {
        ArrayList<UploadedVO> uploadingFileList = new ArrayList<>();
        JSONDeserializer<UploadedVO> jsonDeserializer = new JSONDeserializer<>();
        UploadedVO mUploadedVO;
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("select * from file_uploading_table;", null);
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 of select * is assumed to hold the serialized UploadedVO. One
                    // malformed row aborts the loop, and the rows read so far are returned.
                    mUploadedVO = jsonDeserializer.deserialize(cursor
                            .getString(1));
                    uploadingFileList.add(mUploadedVO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return uploadingFileList;
    }

    public String getUserIdByDevice(String deviceId) {
        String lastSynced = null;
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT user_id FROM user_id_table WHERE device_id = ?;", new String[]{deviceId});
            if (cursor.moveToFirst()) {
                do {
                    // If the device maps to several users, the last row returned wins. With no row
                    // the result is null.
                    lastSynced = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.m2(e, "", "");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lastSynced;
    }

    public Boolean hasLocalStorageValue(String microapp_id, String key, String is_global_personal) {
        Boolean result = false;
        Cursor cursor = null;
        try {
            // is_global_personal is bound to env_type, not to is_global. Only personal (is_global
            // = '0') rows are checked.
            cursor = DbManager.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE microapp_id = ? AND key = ? AND is_global = '0' AND env_type = ?;", new String[]{microapp_id, key, is_global_personal});
            if (cursor.moveToFirst()) result = true;
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    public ArrayList<ReminderModel> getReminders(String microappId) {
        ArrayList<ReminderModel> remindersList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The pattern "<microappId>_%" matches reminders whose id starts with the app id. In
            // LIKE, '_' also matches any single character, and any '%' or '_' inside microappId
            // act as wildcards too.
            cursor = DbManager.getDatabase().rawQuery("select * from reminder_table WHERE _id LIKE ?;", new String[]{microappId + "_%"});
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("_title"));
                    String description = cursor.getString(cursor.getColumnIndex("_description"));
                    String time = cursor.getString(cursor.getColumnIndex("_time"));
                    String repetation = cursor.getString(cursor.getColumnIndex("_repetition"));
                    String payload = cursor.getString(cursor.getColumnIndex("_payload"));
                    // Each column is looked up by name, so the query's select * keeps working if
                    // column order changes, but a renamed column makes getColumnIndex return -1
                    // and the read throws.
                    long type = cursor.getLong(cursor.getColumnIndex("_NotificationType"));

                    ReminderModel reminder = new ReminderModel(id, title, description, time, repetation, payload, type);
                    remindersList.add(reminder);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return remindersList;
    }

    public String getLocalStorageValue(String microapp_id, String key, Context context, CallbackContext callbackContext, String env_type, long isGlobal) {
        String keyValue = "";
        Cursor cursor = null;
        try {
            if (isGlobal == 1) {
                cursor = DbManager.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (is_global = 1 ) AND key = ?", new String[]{key});
                // When more than one app has stored a global value under this key, the lookup
                // narrows to this app's own row. The first cursor is reassigned without being
                // closed, and only the second is closed in finally.
                if (cursor.getCount() > 1) {
                    cursor = DbManager.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (is_global = 1 ) AND microapp_id = ? AND key = ?", new String[]{microapp_id, key});
                }
            } else {
                // Non-global values are scoped by both app and environment, so the same key can
                // hold different values per env_type.
                cursor = DbManager.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (microapp_id = ? AND env_type = ?)  AND is_global = 0 AND key = ?", new String[]{microapp_id, env_type, key});
            }
            if (cursor.moveToFirst())
                keyValue = cursor.getString(0);
        } catch (Exception e) {
            // A failure is reported to the Cordova callback here, but the method still returns "",
            // so callers cannot tell an error apart from a missing or empty value.
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_get_value), callbackContext);
            logError(e, "getValueFromLocalStorageTable");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return keyValue;
    }

    public Boolean hasOtherAppGlobalValue(String microapp_id, String key, String is_global_personal) {
        Boolean result = false;
        Cursor cursor = null;
        try {
            // Only the microapp_id argument and key are bound. is_global_personal is unused. A hit
            // means another app owns a global value for this key with permission set to 'false'.
            cursor = DbManager.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (microapp_id != ? AND (is_global = '1' AND permission = 'false')) AND key = ?;", new String[]{microapp_id, key});
            if (cursor.moveToFirst()) result = true;
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    public ArrayList<UploadedVO> getSentDrafts(String draft, String parent_draft) {
        ArrayList<UploadedVO> draftList = new ArrayList<UploadedVO>();
        JSONDeserializer<UploadedVO> jsonDeserializer = new JSONDeserializer<UploadedVO>();
        UploadedVO dataVO;
        Cursor cursor = null;
        try {
            // With a parent draft type, rows of either type are returned together, in no fixed
            // order.
            cursor =
                    (parent_draft == null)
                            ?
                            DbManager.getDatabase().rawQuery("select * from sent_draft_table WHERE type = ?;", new String[]{draft})
                            :
                            DbManager.getDatabase().rawQuery("select * from sent_draft_table WHERE type = ? OR type = ?;", new String[]{draft, parent_draft})
            ;
            if (cursor.moveToFirst()) {
                do {
                    // Column index 2 is assumed to hold the JSON, so this depends on the table's
                    // column order under select *.
                    dataVO = jsonDeserializer.deserialize(cursor
                            .getString(2));
                    draftList.add(dataVO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return draftList;
    }

    /**
     * Every error is reported twice: once tagged with the method name and class, once with empty
     * tags.
     */
    public final void logError(Exception e, String method) {
        Utils.m2(e, method, "DBManager");
        Utils.m2(e, "", "");
    }

    public boolean isMetaDataStored() {
        Cursor cursor = null;
        try {
            // Meta data is kept as a single row with _id 1. Its presence alone counts as stored,
            // even if the array itself is empty.
            cursor = DbManager.getDatabase().rawQuery("SELECT meta_data_array FROM meta_data_table WHERE _id = 1;", null);
            if (cursor.moveToFirst()) return true;
        } catch (Exception e) {
            logError(e, "isMetaDATAinDB");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    public ArrayList<UploadSyncVo> getAllUploadSyncs() {
        ArrayList<UploadSyncVo> arrayList = new ArrayList<UploadSyncVo>();
        Cursor cursor = null;
        try {
            // The column positions 0–8 below depend on the exact order of this SELECT list, so
            // keep them in step.
            cursor = DbManager.getDatabase().rawQuery("SELECT request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id FROM upload_sync_table;", null);
            if (cursor.moveToFirst()) {
                do {
                    UploadSyncVo vo = new UploadSyncVo();
                    vo.setRequestID(cursor.getInt(0));
                    vo.setRemoteUrl(cursor.getString(1));
                    vo.setRequestMethod(cursor.getString(2));
                    vo.setRequestData(cursor.getString(3));
                    vo.setUploadImagePath(cursor.getString(4));
                    vo.setLastSyncOn(cursor.getString(5));
                    vo.setRequestHeader(cursor.getString(6));
                    vo.setRequestTimeout(cursor.getInt(7));
                    vo.setMicroAppID(cursor.getString(8));
                    arrayList.add(vo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.m2(e, "", "");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }


    public final boolean hasReshareAuthors(String feedId) {
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT  * FROM reshareAuthorList_table WHERE feed_id = ?;", new String[]{feedId});
            // getCount runs the query in full. Any row for the feed means it has reshare authors.
            int authorCount = cursor.getCount();
            if (authorCount > 0) return true;
        } catch (Exception e) {
            Utils.m2(e, "", "");
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    public boolean isVideoPartiallyDownloaded(String video_Cid) {
        boolean isPartialDownloaded = true;
        String statusDownload = "";
        String percentageDownload = "";
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT status_download,percentage_download FROM video_downloading_table WHERE _videocid = ?", new String[]{video_Cid});
            // No row for this video means it was never queued, so it is not partial. The finally
            // block still closes the cursor on this early return.
            if (!cursor.moveToFirst())
                return false;

            // With several rows for one video, the last row returned wins, and SQLite gives no
            // order without ORDER BY.
            do {
                statusDownload = cursor.getString(0);
                percentageDownload = cursor.getString(1);
            } while (cursor.moveToNext());


        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Partial means an unfinished download with progress strictly between 0 and 100
        int progressValue = (percentageDownload==null || percentageDownload.isEmpty())?0:Integer.parseInt(percentageDownload);
        // Any status other than "false" (case-insensitive) counts as not partial. Progress is
        // partial only when strictly between 0 and 100, so "0", "100" or an empty value all yield
        // false.
        if (!statusDownload.equalsIgnoreCase("false") || progressValue <= 0 || progressValue >= 100)
            isPartialDownloaded = false;

        return isPartialDownloaded;
    }

    public ArrayList<UploadSyncVo> getUploadSyncsForApp(String microapp_id) {
        ArrayList<UploadSyncVo> arrayList = new ArrayList<UploadSyncVo>();
        Cursor cursor = null;
        try {
            // Rows with an empty microapp_id are shared and returned for every app as well as this
            // app's own rows.
            cursor = DbManager.getDatabase().rawQuery("SELECT request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id FROM upload_sync_table WHERE microapp_id=? OR microapp_id='';", new String[]{microapp_id});
            if (cursor.moveToFirst()) {
                do {
                    UploadSyncVo vo = new UploadSyncVo();
                    vo.setRequestID(cursor.getInt(0));
                    vo.setRemoteUrl(cursor.getString(1));
                    vo.setRequestMethod(cursor.getString(2));
                    vo.setRequestData(cursor.getString(3));
                    vo.setUploadImagePath(cursor.getString(4));
                    vo.setLastSyncOn(cursor.getString(5));
                    vo.setRequestHeader(cursor.getString(6));
                    vo.setRequestTimeout(cursor.getInt(7));
                    vo.setMicroAppID(cursor.getString(8));
                    arrayList.add(vo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.m2(e, "", "");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }

    public void insertOrUpdateAccountLock(String al_key, String al_message, String al_info_url, String al_image, String al_action_button_text) {
        try {
            SQLiteStatement sta;
            // This uses DBManager.getInstance() and hasNewAlEntries(). The first entry is
            // inserted, and later calls update the row matching al_key. If the table has entries
            // but none with this key, nothing is written.
            if (!DBManager.getInstance().hasNewAlEntries()) {
                sta = DbManager.getDatabase().compileStatement("INSERT INTO al_new_table(al_key, al_message, al_infourl, al_imageurl, al_actionbuttontext) values (?,?,?,?,?)");
                // bindString rejects null, so any null argument makes the statement fail, and the
                // error is only logged.
                sta.bindString(1, al_key);
                sta.bindString(2, al_message);
                sta.bindString(3, al_info_url);
                sta.bindString(4, al_image);
                sta.bindString(5, al_action_button_text);
                sta.execute();
                sta.close();
            } else {
                sta = DbManager.getDatabase().compileStatement("UPDATE al_new_table SET al_infourl = ?, al_message = ?, al_imageurl = ?, al_actionbuttontext = ? WHERE al_key = ?");
                sta.bindString(1, al_info_url);
                sta.bindString(2, al_message);
                sta.bindString(3, al_image);
                sta.bindString(4, al_action_button_text);
                sta.bindString(5, al_key);
                sta.execute();
                sta.close();
            }
        } catch (Exception e) {
            logError(e, "insertAccountLockInformation");
        }
    }

    public boolean isFileUploading(String cid) {
        boolean isUploading = false;
        JSONDeserializer<UploadedVO> jsonDeserializer = new JSONDeserializer<>();
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("select * from file_uploading_table WHERE _cid = ?;", new String[]{cid});
            if (cursor.moveToFirst()) {
                UploadedVO mUploadedVO = jsonDeserializer.deserialize(cursor
                        .getString(1));
                // Only the first matching row is checked. No row, or a failed parse, counts as not
                // uploading.
                isUploading = mUploadedVO.isUploading();
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return isUploading;
    }

    public ArrayList<String> getAllLocalValues(String microapp_id, String env_type) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE microapp_id = ? AND env_type = ?", new String[]{microapp_id, env_type});
            if (cursor.moveToFirst()) {
                do {
                    values.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logError(e, "getAllValuesFromLocalStorageTable");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return values;
    }

    public void insertAppNotification(int mNid, String mAppId, String mAppData, String mNotiTimestamp) {
        try {
            SQLiteStatement sta = DbManager.getDatabase().compileStatement("INSERT INTO app_notification_table(_nid , _appid , _appdata , _notitimestamp , _IsClicked) values (?,?,?,?,?)");
            sta.bindLong(1, mNid);
            sta.bindString(2, mAppId);
            sta.bindString(3, mAppData);
            sta.bindString(4, mNotiTimestamp);
            // New notifications always start as not clicked (0).
            sta.bindLong(5, 0);
            sta.execute();
            sta.close();
        } catch (Exception e) {
            logError(e, "insertAppNotificationsTable");
        }
    }

    public ContentVO getCachedContent() {
        ContentVO contentVO = new ContentVO();
        JSONDeserializer<DataVO> jsonDeserializer = new JSONDeserializer<DataVO>();
        DataVO dataVO;
        Cursor cursor = null;
        try {
            // Rows come newest _id first. A failed add is logged and skipped, but a failed
            // deserialize ends the whole loop.
            cursor = DbManager.getDatabase().rawQuery("select _id , _cid , dataarray from data order by _id desc ;", null);
            if (cursor.moveToFirst()) {
                do {
                    dataVO = jsonDeserializer.deserialize(cursor
                            .getString(2));
                    try {
                        contentVO.getMap().add(dataVO);
                    } catch (Exception ex) {
                        Utils.m2(ex, "", "");
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contentVO;
    }

    public ArrayList<String> getDownloadingVideoIds() {
        ArrayList<String> videoIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("select _id, _videocid, percentage_download, chunk_index, status_download from video_downloading_table order by download_date desc ;", null);
            String videoId;
            if (cursor.moveToFirst()) {
                do {
                    videoId = cursor.getString(1);
                    // Null, empty and single-space ids are skipped. Other whitespace-only ids are
                    // still kept.
                    if (videoId != null && !videoId.equals("") && !videoId.equals(" "))
                        videoIds.add(videoId);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return videoIds;
    }

    public void saveCache(String cid, String categoryId, DataVO dataVO) {
        try {
            // If a row already exists for this cid and category, it is updated instead of
            // inserted, so there is at most one row per pair as long as cid matches
            // dataVO.getCid().
            if (!recordExists(cid, categoryId, "cache_table", "_cid", "_categoryid")) {
                JSONSerializer jsonSerializer = new JSONSerializer();
                SQLiteStatement sta;
                String jsonData;

                sta = DbManager.getDatabase().compileStatement("INSERT INTO cache_table(_cid, _categoryid, dataarray) values (?,?,?)");
                jsonData = jsonSerializer.deepSerialize(dataVO);

                // Quotes are doubled even though the value is bound as a parameter. Binding needs
                // no escaping, so the stored JSON keeps the doubled quotes, and readers must
                // expect that.
                jsonData = jsonData.replaceAll("'", "''");
                // The cid column takes dataVO.getCid(), not the cid argument used in the existence
                // check. If the two differ, the next call will not find this row and inserts
                // again.
                sta.bindString(1, dataVO.getCid());
                sta.bindString(2, categoryId);
                sta.bindString(3, jsonData);
                sta.execute();
                sta.close();
            } else {
                updateCacheData(cid, categoryId, dataVO);
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

}
