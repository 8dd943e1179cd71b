package app.db;

import android.content.ContentValues;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.google.gson.Gson;
import flexjson.JSONSerializer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONObject;

// Reads, writes, updates and deletes rows in the local SQLite tables.
public class DBManager {

    public final String tag = DBManager.class.getSimpleName();

    /**
     * Builds the SQL by concatenation. This is acceptable only because nid is an int, so the text
     * cannot carry quotes.
     */
    public String getNotificationAppData(int nid) {
        String str = null;
        Cursor cursor = null;
        try {
            // Only the last row's _appdata is kept; the loop walks every match and overwrites str
            // each time. Returns null when no row matches or the query throws.
            cursor = DatabaseHelper.getDatabase().rawQuery("SELECT _appdata FROM app_notification_table WHERE _nid = '" + nid + "';", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    str = cursor.getString(0);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str;
    }

    public void saveSettings(String userId, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9) {
        try {
            if (!rowExists(userId, "settings_table", "device_id").booleanValue()) {
                // The bind order does not follow parameter order. userId goes to device_id, str2
                // to security, str3 to wifi, str to proxy, str4 to vibrate, str5 to sound, str6 to
                // popup, str9 to roaming, str7 to getcontent_time and str8 to battery_percent. An
                // existing row for userId is never updated here; the call does nothing. bindString
                // throws on null, and the catch swallows that, so no row is written.
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO settings_table(device_id,security_settings,wifi_settings,proxy_settings,vibrate_settings,sound_settings,popup_settings,roaming_settings,getcontent_time_settings,battery_percent_settings) values (?,?,?,?,?,?,?,?,?,?)");
                compileStatement.bindString(1, userId);
                compileStatement.bindString(2, str2);
                compileStatement.bindString(3, str3);
                compileStatement.bindString(4, str);
                compileStatement.bindString(5, str4);
                compileStatement.bindString(6, str5);
                compileStatement.bindString(7, str6);
                compileStatement.bindString(8, str9);
                compileStatement.bindString(9, str7);
                compileStatement.bindString(10, str8);
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * The delete runs only when the table exists, so callers need not create it first. All errors
     * are swallowed silently.
     */
    public void deletePendingSubmission(String cid, String apiName) {
        try {
            if (tableExists("pending_submissions_table")) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("DELETE FROM pending_submissions_table WHERE _cid = ? AND _apiname = ?;");
                compileStatement.bindString(1, String.valueOf(cid));
                compileStatement.bindString(2, String.valueOf(apiName));
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The argument is ignored; the count is always read from the row with _id 1. Returns 0 when
     * that row is missing or the read fails.
     */
    public int getOpenCount(int i) {
        int i2 = 0;
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery("SELECT  open_count FROM access_offline_check_table WHERE _id = '1';", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    i2 = cursor.getInt(0);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i2;
    }

    /**
     * Upsert keyed on the IP address, stored in wifi_id. An existing key is handed to
     * updateSeamlessData, and a new key is inserted as deep-serialized JSON. The insert binds its
     * values, so no quote escaping is needed.
     */
    public void insertOrUpdateSeamlessData(SeamlessDataVO seamlessDataVO) {
        try {
            if (isValueStored(seamlessDataVO.getIpAddress(), "seamless_data_table", "wifi_id").booleanValue()) {
                updateSeamlessData(seamlessDataVO.getIpAddress(), seamlessDataVO);
                return;
            }
            JSONSerializer jSONSerializer = new JSONSerializer();
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO seamless_data_table(wifi_id, seamless_data) values (?,?)");
            String deepSerialize = jSONSerializer.deepSerialize(seamlessDataVO);
            compileStatement.bindString(1, seamlessDataVO.getIpAddress());
            compileStatement.bindString(2, deepSerialize);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void updateNotificationVo(int i, NotificationsVO notificationsVO) {
        try {
            JSONSerializer jSONSerializer = new JSONSerializer();
            String deepSerialize = jSONSerializer.deepSerialize(notificationsVO);
            // Single quotes are doubled because the serialized JSON is spliced straight into the
            // UPDATE text rather than bound. Without the doubling, a quote inside any field would
            // end the SQL string early.
            String replaceAll = deepSerialize.replaceAll("'", "''");
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE notifications_table SET notification_vo = '" + replaceAll + "' WHERE _id = " + i + ";");
            compileStatement.execute();
            compileStatement.close();
            // The notification is read again after the write, keyed by its own id. The caller's
            // index i is not used for this read.
            getNotifications(notificationsVO.getId());
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    public void deleteSaveToDownloads(String str) {
        try {
            if (tableExists("saveToDownloads")) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM saveToDownloads WHERE _cid = ?;");
                compileStatement.bindString(1, String.valueOf(str));
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Always returns a 3-element array in the order last online date, open count, last offline
     * date. Slots stay null when no row matches the id. If several rows match, the last one wins.
     */
    public String[] getOfflineCheckData(int i) {
        android.database.Cursor cursor = null;
        String[] strArr = new String[3];
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery("SELECT update_lastonline_date , open_count ,update_lastoffline_date FROM access_offline_check_table WHERE _id = " + i + ";", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    strArr[0] = cursor.getString(cursor.getColumnIndex("update_lastonline_date"));
                    strArr[1] = cursor.getString(cursor.getColumnIndex("open_count"));
                    strArr[2] = cursor.getString(cursor.getColumnIndex("update_lastoffline_date"));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strArr;
    }

    public void cacheTempLongJson(String str, DataVO dataVO) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            JSONSerializer jSONSerializer = new JSONSerializer();
            String deepSerialize = jSONSerializer.deepSerialize(dataVO);
            String replaceAll = deepSerialize.replaceAll("'", "''");
            // The cache holds at most 25 rows. Below that a new cid is inserted, unless it is
            // already cached, in which case nothing changes. At 25 or more, the oldest row is
            // reused in place, so the count never grows past the cap through this method.
            if (getTempCacheCount() < 25) {
                if (rowExists(str, "tempCacheLongJSON", "_cid").booleanValue()) {
                    return;
                }
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO tempCacheLongJSON(_cid, long_json, timestamp) values (?,?,?)");
                compileStatement.bindString(1, str);
                compileStatement.bindString(2, replaceAll);
                compileStatement.bindLong(3, currentTimeMillis);
                compileStatement.execute();
                compileStatement.close();
                return;
            } else if (tableExists("tempCacheLongJSON")) {
                long j = 0;
                // MIN over a table always yields one row, and that value is NULL when the table is
                // empty. getLong then reads it as 0, so the WHERE matches no row.
                android.database.Cursor rawQuery = DatabaseHelper.getDatabase().rawQuery("SELECT min (timestamp) FROM tempCacheLongJSON;", null);
                Utils.logByLevel("d", "cur count", "" + rawQuery.getCount());
                if (rawQuery.getCount() > 0) {
                    Utils.logByLevel("d", "value inside cursor=", "" + rawQuery.toString());
                    if (rawQuery.moveToFirst()) {
                        while (true) {
                            j = rawQuery.getLong(0);
                            if (!rawQuery.moveToNext()) {
                                break;
                            }
                        }
                    }
                    // Overwrites the oldest cached entry
                    SQLiteStatement compileStatement2 = DatabaseHelper.getDatabase().compileStatement("UPDATE tempCacheLongJSON SET _cid = ?,long_json = '" + replaceAll + "',timestamp = '" + System.currentTimeMillis() + "' WHERE timestamp = '" + j + "';");
                    compileStatement2.bindString(1, String.valueOf(str));
                    compileStatement2.execute();
                    compileStatement2.close();
                    // The cursor is closed only when getCount() is positive. Because MIN always
                    // returns a row, that branch is always taken unless the query throws first.
                    rawQuery.close();
                }
            }
        } catch (Exception e) {
        }
    }

    public void updatePendingSubmissionData(String postContentCid, String str) {
        try {
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE pending_submissions_table SET dataarray = ? WHERE _cid = ?;");
            compileStatement.bindString(1, String.valueOf(str));
            compileStatement.bindString(2, String.valueOf(postContentCid));
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    public void updateDownloadSyncLastSync(int requestID, String lastSyncOn) {
        try {
            // The request id is concatenated as an int while last_sync_on is bound. Failures are
            // logged under a name that differs from this method's.
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE download_sync_table SET last_sync_on = ? WHERE request_id = " + requestID + ";");
            compileStatement.bindString(1, String.valueOf(lastSyncOn));
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            logError(e, "updateOfflineDownloadLastSync");
        }
    }

    public void clearInboxCache() {
        try {
            if (tableExists("inbox_cache_table")) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (Exception e) {
        }
    }

    public void deleteDownloadSync(String remoteUrl, String localPath) {
        try {
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM download_sync_table WHERE remote_url = ? AND local_path = ?;");
            compileStatement.bindString(1, String.valueOf(remoteUrl));
            compileStatement.bindString(2, String.valueOf(localPath));
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    public void deleteUploadSync(int requestID) {
        try {
            // Concatenation is acceptable here only because requestID is an int.
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM upload_sync_table WHERE request_id = " + requestID + ";");
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            logError(e, "deleteOfflineUploadSyncData");
        }
    }

    /**
     * Rows come back ordered by id ascending, so requests are handed out in insertion order. Flags
     * are true only when the stored value is exactly 1. Any other value reads as false. On a query
     * failure the rows collected so far are returned instead of an exception.
     */
    public ArrayList<OfflineSyncVO> getOfflineSyncRequests(String selection, String[] selectionArgs) {
        ArrayList<OfflineSyncVO> arrayList = new ArrayList<>();
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().query("offline_sync_table", null, selection, selectionArgs, null, null, "id ASC");
            if (cursor.moveToFirst()) {
                while (true) {
                    OfflineSyncVO offlineSyncVO = new OfflineSyncVO();
                    offlineSyncVO.setRequestID(cursor.getInt(cursor.getColumnIndex("id")));
                    offlineSyncVO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("url")));
                    offlineSyncVO.setRequestMethod(cursor.getString(cursor.getColumnIndex("method")));
                    offlineSyncVO.setRequestData(cursor.getString(cursor.getColumnIndex("data")));
                    offlineSyncVO.setUploadImagePath(cursor.getString(cursor.getColumnIndex("upload_image_path")));
                    offlineSyncVO.setLastSyncOn(cursor.getLong(cursor.getColumnIndex("last_sync_on")));
                    offlineSyncVO.setRequestHeaders(cursor.getString(cursor.getColumnIndex("header")));
                    offlineSyncVO.setRequestTimeout(cursor.getLong(cursor.getColumnIndex("timeout")));
                    offlineSyncVO.setMicroAppId(cursor.getString(cursor.getColumnIndex("micro_app_id")));
                    offlineSyncVO.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                    offlineSyncVO.setOrderIndex(cursor.getInt(cursor.getColumnIndex("order_index")));
                    boolean z = false;
                    boolean z2 = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;
                    boolean z3 = cursor.getInt(cursor.getColumnIndex("is_complete")) == 1;
                    if (cursor.getInt(cursor.getColumnIndex("is_corrupted")) == 1) {
                        z = true;
                    }
                    offlineSyncVO.setDelete(z2);
                    offlineSyncVO.setComplete(z3);
                    offlineSyncVO.setCorrupted(z);
                    offlineSyncVO.setNumberOfRetries(cursor.getInt(cursor.getColumnIndex("number_of_retries")));
                    offlineSyncVO.setResponsePath(cursor.getString(cursor.getColumnIndex("response")));
                    offlineSyncVO.setTimeToLive(cursor.getLong(cursor.getColumnIndex("ttl")));
                    offlineSyncVO.setRequestTime(cursor.getLong(cursor.getColumnIndex("request_time")));
                    offlineSyncVO.setEnvironmentType(cursor.getString(cursor.getColumnIndex("env_type")));
                    arrayList.add(offlineSyncVO);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "getOfflineSyncRequest", "DBManager");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * An empty cid is rejected before any statement is compiled, so nothing is written. A null cid
     * throws from isEmpty and is only logged. The statement is closed on success, on a logged
     * failure, and when a Throwable is rethrown. The quote doubling on this path is kept in the
     * stored JSON even though the value is bound.
     */
    public void insertToSaveToDownloads(String cid, DataVO dataVO, long j, long j2) {
        SQLiteStatement compileStatement = null;
        try {
            if (cid.isEmpty()) {
                return;
            }
            JSONSerializer jSONSerializer = new JSONSerializer();
            compileStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO saveToDownloads(_cid, long_json, is_inbox, is_downloads) values (?,?,?,?)");
            String deepSerialize = jSONSerializer.deepSerialize(dataVO);
            String replaceAll = deepSerialize.replaceAll("'", "''");
            compileStatement.bindString(1, cid);
            compileStatement.bindString(2, replaceAll);
            compileStatement.bindLong(3, j);
            compileStatement.bindLong(4, j2);
            compileStatement.execute();
            // compileStatement cannot be null at this point, since execute() has already run on
            // it. Control always falls through to the close after the try.
            if (compileStatement == null) {
                return;
            }
        } catch (Exception e) {
            Utils.logException(e, "insertToSaveToDownloadsTable", DBManager.class.getSimpleName());
            if (compileStatement == null) {
                return;
            }
        } catch (Throwable th) {
            if (compileStatement != null) {
                compileStatement.close();
            }
            throw th;
        }
        compileStatement.close();
    }

    /**
     * Only the sync progress fields are rewritten: last sync time, retries, response path and the
     * three flags. The url, data, headers and ordering stay as first inserted. Booleans are stored
     * as 1 or 0, which matches how getOfflineSyncRequests reads them back with == 1.
     */
    public void updateOfflineSyncVO(OfflineSyncVO offlineSyncVO) {
        try {
            int i = 0;
            int i2 = offlineSyncVO.isDelete() ? 1 : 0;
            int i3 = offlineSyncVO.isComplete() ? 1 : 0;
            if (offlineSyncVO.isCorrupted()) {
                i = 1;
            }
            ContentValues c = new ContentValues();
            c.put("last_sync_on", Long.valueOf(offlineSyncVO.getLastSyncOn()));
            c.put("is_delete", Integer.valueOf(i2));
            c.put("number_of_retries", Integer.valueOf(offlineSyncVO.getNumberOfRetries()));
            c.put("is_complete", Integer.valueOf(i3));
            c.put("response", offlineSyncVO.getResponsePath());
            c.put("is_corrupted", Integer.valueOf(i));
            String[] strArr = {"" + offlineSyncVO.getRequestID()};
            DatabaseHelper.getDatabase().update("offline_sync_table", c, "id = ?", strArr);
        } catch (Exception e) {
            Utils.logException(e, "updateOfflineSyncVO", "DBManager");
        }
    }

    /**
     * Upsert keyed on feed_id. The author list is spliced into the UPDATE text, hence the doubled
     * quotes. The same doubled text is also bound on insert, so inserted rows keep the doubled
     * quotes. Only ConcurrentModificationException and SQLException are caught. Other runtime
     * errors, such as a null id in bindString, reach the caller.
     */
    public void saveReshareAuthors(String mFeedId, String postContentCid, List<KnowledgeFeedReshareAuthors> reshareAuthorsList) {
        JSONSerializer jSONSerializer = new JSONSerializer();
        try {
            String deepSerialize = jSONSerializer.deepSerialize(reshareAuthorsList);
            String replaceAll = deepSerialize.replaceAll("'", "''");
            if (hasReshareAuthors(mFeedId)) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE reshareAuthorList_table SET feed_id = ?,_cid = ?,reshare_author_list = '" + replaceAll + "' WHERE feed_id = ?;");
                compileStatement.bindString(1, String.valueOf(mFeedId));
                compileStatement.bindString(2, String.valueOf(postContentCid));
                compileStatement.bindString(3, String.valueOf(mFeedId));
                compileStatement.execute();
                compileStatement.close();
                return;
            }
            SQLiteStatement compileStatement2 = DatabaseHelper.getDatabase().compileStatement("INSERT INTO reshareAuthorList_table(feed_id, _cid, reshare_author_list) values (?,?,?)");
            compileStatement2.bindString(1, mFeedId);
            compileStatement2.bindString(2, postContentCid);
            compileStatement2.bindString(3, replaceAll);
            compileStatement2.execute();
            compileStatement2.close();
        } catch (ConcurrentModificationException e) {
            Utils.logException(e, "", "");
        } catch (SQLException e2) {
            Utils.logException(e2, "", "");
        }
    }

    /**
     * The table is treated as holding a single row with _id 1. The insert relies on the first row
     * getting _id 1 automatically, so that later calls take the update path.
     */
    public void saveLastOfflineDay(String str) {
        try {
            if (rowExists("1", "offlline_days_table", "_id").booleanValue()) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE offlline_days_table SET update_lastoffline_day = ? WHERE _id = 1;");
                compileStatement.bindString(1, String.valueOf(str));
                compileStatement.execute();
                compileStatement.close();
                return;
            }
            SQLiteStatement compileStatement2 = DatabaseHelper.getDatabase().compileStatement("INSERT INTO offlline_days_table(update_lastoffline_day) values (?)");
            compileStatement2.bindString(1, str);
            compileStatement2.execute();
            compileStatement2.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void deleteNotifications(String str) {
        try {
            if (tableExists("notifications_table")) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM notifications_table WHERE _cid = ?;");
                compileStatement.bindString(1, String.valueOf(str));
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Only the first row is read and parsed with Gson. Returns null when the table is empty or the
     * read or parse fails. The cursor is closed on every path.
     */
    public CategoryVO getOldHomescreenCategory() {
        android.database.Cursor cursor = null;
        CategoryVO categoryVO = null;
        try {
            android.database.Cursor rawQuery = DatabaseHelper.getDatabase().rawQuery("SELECT * FROM old_custom_homescreen_table ;", new String[0]);
            cursor = rawQuery;
            if (rawQuery.moveToFirst()) {
                CategoryVO categoryVO2 = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("old_homescreen_catvo_text")), CategoryVO.class);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return categoryVO2;
            }
        } catch (Exception e) {
            logError(e, "getValueFromLocalStorageTable");
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                return categoryVO;
            }
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return categoryVO;
    }

    /**
     * Counts by stepping through every row rather than using COUNT(*), so the cost grows with the
     * table. Any failure returns the count reached so far.
     */
    public int countPendingInboxNotifications() {
        int i = 0;
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery("select * from pending_inbox_notifications_table;", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    i++;
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return i;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return i;
    }

    /**
     * Same counting approach as countPendingInboxNotifications, applied to the pending
     * notifications table. Any failure returns the count reached so far.
     */
    public int countPendingNotifications() {
        int i = 0;
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery("select * from pending_notifications_table;", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    i++;
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return i;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return i;
    }

    public void insertRawInboxData(JSONObject jSONObject) {
        try {
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO raw_inbox_data_table(inbox_data_json) values (?)");
            compileStatement.bindString(1, jSONObject.toString());
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            logError(e, "insertRawInboxDataInDb");
        }
    }

    /**
     * Nothing is written when either token is empty. The four columns are updated one by one
     * without a transaction, so a failure partway leaves a mix of old and new values. The update
     * affects only an existing row for userId.
     */
    public void saveUserTokens(String userId, String accessToken, String refreshToken, long expiresIn, String tokenSavedAt) {
        try {
            if (!accessToken.equals("") && !refreshToken.equals("")) {
                updateColumn(userId, accessToken, "user_id_table", "access_token", "device_id");
                updateColumn(userId, refreshToken, "user_id_table", "refresh_token", "device_id");
                updateLongColumn(userId, expiresIn, "user_id_table", "expires_in", "device_id");
                updateColumn(userId, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Upsert keyed on the upload's cid. Both branches store the same serialized JSON in dataarray,
     * so the row always holds the latest snapshot.
     */
    public void saveFileUploading(UploadedVO uploadedVO) {
        try {
            String json_file_uploading = new JSONSerializer().deepSerialize(uploadedVO);
            if (!rowExists(uploadedVO.getCid(), "file_uploading_table", "_cid").booleanValue()) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO file_uploading_table(_cid, dataarray) values (?,?)");
                compileStatement.bindString(1, uploadedVO.getCid());
                compileStatement.bindString(2, json_file_uploading);
                compileStatement.execute();
                compileStatement.close();
            } else {
                updateColumn(uploadedVO.getCid(), json_file_uploading, "file_uploading_table", "dataarray", "_cid");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
    
}
