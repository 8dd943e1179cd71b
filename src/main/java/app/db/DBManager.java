package app.db;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.SeamlessDataVO;

import app.notification.SyncManager;
import flexjson.JSONDeserializer;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONObject;

public class DBManager {
    public final String tag = DBManager.class.getSimpleName();

    public static DBManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance. The field is public
     * and can still be reassigned directly.
     */
    public static synchronized DBManager getInstance(){
        if(instance==null){
            instance = new DBManager();
        }
        return instance;
    }

    public String getAccessToken(String deviceId) {
        String accessToken = null;
        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT access_token FROM user_id_table WHERE device_id = ?;", new String[]{deviceId});
            // If several rows share the device id, the loop leaves the last one's token. It
            // returns null when no row matches or on error.
            if (cursor.moveToFirst()) {
                do {
                    accessToken = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logError(e, "", "");
        } finally {
            if (cursor != null) cursor.close();
        }
        return accessToken;
    }
 
    public SeamlessDataVO getSeamlessData(String wifiID) {
        SeamlessDataVO data = null;
        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT seamless_data FROM seamless_data_table WHERE wifi_id = ?;", new String[]{wifiID});
            if (cursor.moveToFirst()) {
                do {
                    // A fresh deserializer is made for each row, and only the last row's result is
                    // kept. Parse failures are caught and the method returns null.
                    data = new JSONDeserializer<SeamlessDataVO>().deserialize(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return data;
    }

    public Boolean recordExists(String columnValue, String anotherColumnValue, String tableName, String columnName, String anotherColumnName) {
        Cursor cursor = null;
        boolean recordExists = false;
        try {
            // Table and column names are joined into the SQL text as given, and only the two
            // values are bound as parameters. Callers must pass fixed identifiers.
            cursor = LocalDatabase.getDb().rawQuery("SELECT " + columnName + " FROM " + tableName + " WHERE " + columnName + " = ? AND " + anotherColumnName + " = ?;", new String[]{columnValue, anotherColumnValue});
            if (cursor.moveToFirst()) {
                recordExists = true;
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return recordExists;
    }

    public void updateDownloadProgress(String id, String percentage, String status) {
        try {
            // The statement is closed only when execute succeeds. If no row matches the id,
            // nothing is updated and no error is raised.
            SQLiteStatement statement = LocalDatabase.getDb().compileStatement("UPDATE video_downloading_table SET percentage_download = ? , status_download = ? WHERE _videocid = ?;");
            statement.bindString(1, percentage);
            statement.bindString(2, status);
            statement.bindString(3, id);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Returns null when the lock table is absent or empty, or on any error, so a null result means
     * "no lock info", not an error signal. Only the first row is read; any further rows are
     * ignored.
     */
    public JSONObject getAccountLockInfo() {
        JSONObject lockInfo = null;
        Cursor cursor = null;
        try {
            if (hasAccountLockTable()) {
                cursor = LocalDatabase.getDb().rawQuery("SELECT * FROM al_new_table;", null);
                if (cursor.moveToFirst()) {
                    String lockKey = cursor.getString(cursor.getColumnIndex("al_key"));
                    String lockMessage = cursor.getString(cursor.getColumnIndex("al_message"));
                    String infoUrl = cursor.getString(cursor.getColumnIndex("al_infourl"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("al_imageurl"));
                    String actionButtonText = cursor.getString(cursor.getColumnIndex("al_actionbuttontext"));
                    lockInfo = new JSONObject();
                    lockInfo.put("account_lock_key", lockKey);
                    lockInfo.put("lock_msg", lockMessage);
                    lockInfo.put("info_url", infoUrl);
                    lockInfo.put("img_url", imageUrl);
                    lockInfo.put("action_button_text", actionButtonText);
                }
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return lockInfo;
    }
    
    public boolean isSecurityEnabled(String deviceId) {
        boolean security_settings_status = false;
        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT security_settings FROM settings_table WHERE device_id = ?;", new String[]{deviceId});
            if (cursor.moveToFirst()) {
                do {
                    // Only the exact lowercase text "true" enables security. A NULL column value
                    // throws here, the exception is caught, and false is returned. Any later row
                    // that is "true" still sets the flag, so the result is true if any matching
                    // row says so.
                    if (cursor.getString(0).equals("true")) {
                        security_settings_status = true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return security_settings_status;
    }

    public boolean isDownloadFinished(String id) {
        String status = "";
        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT status_download FROM video_downloading_table WHERE _videocid = ?;", new String[]{id});
            if (cursor.moveToFirst()) {
                do {
                    status = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // Returns false when no row exists or the query fails, because status starts as "". A NULL
        // stored status makes this line throw outside the try block.
        return status.equalsIgnoreCase("true");
    }

    /**
     * Returns 0 when there is no row or on error, so callers cannot tell a missing value from a
     * stored 0.
     */
    public long getExpiresIn(String deviceId) {
        long expires_in = 0;
        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT expires_in FROM user_id_table WHERE device_id = ?;", new String[]{deviceId});
            if (cursor.moveToFirst()) {
                do {
                    expires_in = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return expires_in;
    }

    public ReminderModel getReminder(String reminderId) {
        // try-with-resources closes the cursor on both the return path and the exception path.
        // Only the first matching row is used.
        try (Cursor cursor = LocalDatabase.getDb().rawQuery("SELECT * FROM reminder_table WHERE _id = ?;", new String[]{reminderId})) {
            if (cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex("_title"));
                String description = cursor.getString(cursor.getColumnIndex("_description"));
                String time = cursor.getString(cursor.getColumnIndex("_time"));
                String repetition = cursor.getString(cursor.getColumnIndex("_repetition"));
                String payload = cursor.getString(cursor.getColumnIndex("_payload"));
                long notificationType = cursor.getLong(cursor.getColumnIndex("_NotificationType"));
                return new ReminderModel(reminderId, title, description, time, repetition, payload, notificationType);
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        }
        return null;
    }

    public Boolean isValueStored(String columnValue, String tableName, String columnName) {
        Cursor cursor = null;
        boolean recordExists = false;
        try {
            // Table and column names go into the SQL text unchanged, and only the value is bound.
            // A null columnValue is passed to the bind as is, so any failure it causes is logged
            // here and the method returns false.
            cursor = LocalDatabase.getDb().rawQuery("SELECT " + columnName + " FROM " + tableName + " WHERE " + columnName + " = ?;", new String[]{columnValue});
            if (cursor.moveToFirst()) {
                recordExists = true;
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return recordExists;
    }

    /**
     * Returns "" rather than null when there is no row. A stored NULL can still come back as null.
     */
    public String getTokenSavedAt(String deviceId) {
        String time = "";
        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT token_saved_at FROM user_id_table WHERE device_id = ?;", new String[]{deviceId});
            if (cursor.moveToFirst()) {
                do {
                    time = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return time;
    }

    /**
     * Falls back to 3 when no row matches, when the stored text is not an integer, or on any query
     * error. Callers cannot tell a stored 3 from a missing or bad value. With several matching
     * rows, the last parsed value wins. A non-numeric last row makes it throw, and that row's
     * value is lost, leaving the previous row's value in place.
     */
    public int getIntColumn(String columnName, String tableName, String deviceId) {
        int value = 3;
        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT " + columnName + " FROM " + tableName + " WHERE device_id = ?;", new String[]{deviceId});
            if (cursor.moveToFirst()) {
                do {
                    value = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return value;
    }

    public Boolean hasMicroappStorage(String microappUid, String key, String envType) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            // A row counts if the key matches and either it is a global entry for this microapp in
            // this environment, or it is any global entry marked with permission 'true', whatever
            // its microapp or environment. The outer parentheses keep the key condition applying
            // to both branches.
            cursor = LocalDatabase.getDb().rawQuery("SELECT value FROM microapp_local_storage_table WHERE ((microapp_id = ? AND is_global = '1' AND env_type = ?) OR (is_global = '1' AND permission = 'true')) "+" AND key = ?;", new String[]{microappUid, envType, key});
            if (cursor.moveToFirst()) {
                exists = true;
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }

    public ArrayList<DownloadSyncVO> getDueDownloadSyncs() {
        ArrayList<DownloadSyncVO> dueDownloads = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb()
                    .rawQuery(
                            "SELECT request_id , remote_url , local_path , last_sync_on , sync_duration FROM download_sync_table;",
                            null
                    );
            if (cursor.moveToFirst()) {
                do {
                    String lastSyncOn = cursor.getString(3);
                    int syncDuration = cursor.getInt(4);

                    // Only rows whose last sync is older than their own duration in hours are
                    // returned. The check is done in code rather than SQL, so every row of the
                    // table is read. An exception part-way stops the scan, and the rows collected
                    // so far are still returned.
                    if (SyncManager.getInstance().isOlderThanHours(lastSyncOn, syncDuration)) {
                        DownloadSyncVO sync = new DownloadSyncVO();
                        sync.setRequestID(cursor.getInt(0));
                        sync.setRemoteUrl(cursor.getString(1));
                        sync.setLocalPath(cursor.getString(2));
                        dueDownloads.add(sync);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logError(e, "", "");
        } finally {
            if (cursor != null) cursor.close();
        }

        return dueDownloads;
    }

    /**
     * Returns null both for a missing row and for a stored NULL chunk index.
     */
    public String getChunkIndex(String videoCID) {
        String chunk_index = null;
        Cursor cursor = null;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT chunk_index FROM video_downloading_table WHERE _videocid = ?;", new String[]{videoCID});
            if (cursor.moveToFirst()) {
                do {
                    chunk_index = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return chunk_index;
    }

    public Boolean hasMicroappKey(String key) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = LocalDatabase.getDb().rawQuery("SELECT value FROM microapp_local_storage_table WHERE key = ?;", new String[]{key});
            if (cursor.moveToFirst()) {
                exists = true;
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }

    public ArrayList<AppNotificationVO> getUnclickedAppNotifications(String appId) {
        ArrayList<AppNotificationVO> notifications = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only notifications with _IsClicked = 0 are returned. An empty list means none are
            // pending or the query failed.
            cursor = LocalDatabase.getDb().rawQuery("SELECT _appdata , _nid FROM app_notification_table WHERE _appid = ? AND _IsClicked = 0;", new String[]{appId});
            if (cursor.moveToFirst()) {
                do {
                    AppNotificationVO notificationVO = new AppNotificationVO();
                    notificationVO.setNotiAppData(cursor.getString(0));
                    notificationVO.setNotiId(cursor.getInt(1));
                    notifications.add(notificationVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logError(e, "", "");
        } finally {
            if (cursor != null) cursor.close();
        }
        return notifications;
    }

    /**
     * Among stored notifications with the same id, the first whose description matches ignoring
     * case lends its unique id. The passed object is changed in place and returned. Returns null
     * when there is no match or when an error occurs, for example a null description.
     */
    public NotificationsVO matchNotificationUniqueId(NotificationsVO notificationsVO) {
        try {
            if (rowExists(notificationsVO.getId(), "notifications_table", "_cid")) {
                ArrayList<NotificationsVO> idNotifications = getNotifications(notificationsVO.getId());
                for (int i = 0; i < idNotifications.size(); i++) {
                    NotificationsVO nVO = idNotifications.get(i);
                    if (nVO.getDesc().equalsIgnoreCase(notificationsVO.getDesc())) {
                        notificationsVO.setUniqueId(nVO.getUniqueId());
                        return notificationsVO;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return null;
    }

    public Boolean hasGlobalStorageKey(String key) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            // The literal 1 is concatenated into the SQL as '1', the same stored text the other
            // global checks compare against.
            cursor = LocalDatabase.getDb().rawQuery("SELECT value FROM microapp_local_storage_table WHERE is_global = '" + 1 + "' AND key = ?;", new String[]{key});
            if (cursor.moveToFirst()) {
                exists = true;
            }
        } catch (Exception e) {
            System.out.println(this.tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }

}
