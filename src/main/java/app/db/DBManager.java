/*
 * Typed reads and writes over the tables of the encrypted SQLCipher database returned by
 * AppInitializer.getDatabase(), which every database call fetches afresh; besides the log tag, the
 * only state held here is the shared instance. Structured values are stored as JSON text written
 * by flexjson's deepSerialize and read back by JSONDeserializer, with Gson used for the old
 * home-screen category. Upserts ask rowExists, recordExists or isValueStored first and then run a
 * separate INSERT or UPDATE. Micro app storage adds global, personal and permission rules and
 * answers through a Cordova CallbackContext. The sync and pending-notification tables act as
 * queues that callers fill, read and clear.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import app.notification.AppState;
import app.notification.SyncManager;
import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;
import com.google.gson.Gson;
import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This singleton class handles mostly all the DB related things
 *
 * Reads and writes app tables through the database handle returned by AppInitializer.getDatabase().
 * Every query method closes its cursor in finally and returns a default (empty list, false, null
 * or "") when the query throws.
 *
 * Data access over the encrypted database returned by AppInitializer.getDatabase(). Methods catch
 * their own exceptions and return a default value rather than throwing.
 *
 * Reads, writes, updates and deletes rows in the local SQLite tables.
 *
 * Data-access helpers over the database returned by AppInitializer.getDatabase(). Almost every method
 * catches its own exceptions and logs or prints them, so callers get a default result (false, 0,
 * "", null or an empty object) instead of an exception when a query fails.
 */
@SuppressWarnings("WeakerAccess")
public class DBManager {

    /**
     * Prefix of the System.out log lines: the simple class name, "DBManager".
     */
    public final String tag = DBManager.class.getSimpleName();

    /**
     * Shared instance, created lazily by getInstance(). Every instance works over the same
     * database handle, so an instance holds no data of its own apart from the tag.
     */
    public static DBManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards. It is
     * synchronized so that two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized DBManager getInstance(){
        if(instance==null){
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * Access token stored in the device row. The loop walks every matching row and keeps the last
     * value, so with duplicate device rows the last one in cursor order wins. Returns null when no
     * row matches or the query throws.
     */
    public String getAccessToken(String deviceId) {
        String accessToken = null;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT access_token FROM user_id_table WHERE device_id = ?;", new String[]{deviceId});
            if (cursor.moveToFirst()) {
                do {
                    accessToken = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) cursor.close();
        }
        return accessToken;
    }
 
    /**
     * Reads the seamless_data JSON that insertOrUpdateSeamlessData stored under the wifi id and
     * rebuilds it. No target class is passed to the deserializer, so the object built depends on
     * the type information the stored JSON carries. Returns null when no row exists or when the
     * query or parsing throws.
     */
    public SeamlessDataVO getSeamlessData(String wifiID) {
        SeamlessDataVO data = null;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT seamless_data FROM seamless_data_table WHERE wifi_id = ?;", new String[]{wifiID});
            if (cursor.moveToFirst()) {
                do {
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

    /**
     * True when at least one row has both columns equal to the given values. The table and column
     * names are spliced into the SQL text, so they must be valid identifiers; the two values are
     * bound. The result is never null despite the Boolean type. saveCache calls it with
     * cache_table, _cid and _categoryid.
     */
    public Boolean recordExists(String columnValue, String anotherColumnValue, String tableName, String columnName, String anotherColumnName) {
        Cursor cursor = null;
        boolean recordExists = false;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT " + columnName + " FROM " + tableName + " WHERE " + columnName + " = ? AND " + anotherColumnName + " = ?;", new String[]{columnValue, anotherColumnValue});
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
     * Writes the progress and status strings of the video row. All three values go through
     * bindString, which rejects null; the catch turns that into a printed message and no row is
     * changed. isDownloadFinished looks for the word "true" in the status and
     * isVideoPartiallyDownloaded looks for "false".
     */
    public void updateDownloadProgress(String id, String percentage, String status) {
        try {
            SQLiteStatement statement = AppInitializer.getDatabase().compileStatement("UPDATE video_downloading_table SET percentage_download = ? , status_download = ? WHERE _videocid = ?;");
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
     * Builds the account-lock payload from the first row of al_new_table and renames the columns
     * to the JSON keys callers read: al_key becomes account_lock_key, al_infourl becomes info_url,
     * and so on. Returns null when the table is missing, empty, or reading fails.
     */
    public JSONObject getAccountLockInfo() {
        JSONObject lockInfo = null;
        Cursor cursor = null;
        try {
            if (tableExists("al_new_table")) {
                cursor = AppInitializer.getDatabase().rawQuery("SELECT * FROM al_new_table;", null);
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 for a missing column and getString(-1) throws.
                    // That ends in the catch with lockInfo still null.
                    String lockKey = cursor.getString(cursor.getColumnIndex("al_key"));
                    String lockMessage = cursor.getString(cursor.getColumnIndex("al_message"));
                    String infoUrl = cursor.getString(cursor.getColumnIndex("al_infourl"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("al_imageurl"));
                    String actionButtonText = cursor.getString(cursor.getColumnIndex("al_actionbuttontext"));
                    // JSONObject.put with a null value removes the key instead of storing null, so
                    // a NULL column leaves its key out of the result.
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
    
    /**
     * True when any row for the device stores exactly "true" in security_settings; the match is
     * case-sensitive. Returns false when no row matches. A NULL value throws on equals, and the
     * catch returns whatever earlier rows set.
     */
    public boolean isSecurityEnabled(String deviceId) {
        boolean security_settings_status = false;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT security_settings FROM settings_table WHERE device_id = ?;", new String[]{deviceId});
            if (cursor.moveToFirst()) {
                do {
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

    /**
     * Reads the status_download of the last matching row and treats only "true", in any case, as
     * finished. No row, or a failed query, leaves status as "", which gives false.
     */
    public boolean isDownloadFinished(String id) {
        String status = "";
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT status_download FROM video_downloading_table WHERE _videocid = ?;", new String[]{id});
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
        return status.equalsIgnoreCase("true");
    }

    /**
     * Token lifetime stored through updateLongColumn by saveUserTokens or saveUserIdWithToken.
     * Returns 0 when no row matches or the query fails; getLong on a SQL NULL also yields 0.
     */
    public long getExpiresIn(String deviceId) {
        long expires_in = 0;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT expires_in FROM user_id_table WHERE device_id = ?;", new String[]{deviceId});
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

    /**
     * Looks up one reminder by exact _id, unlike getReminders, which matches by prefix. The
     * try-with-resources closes the cursor on every path. Returns null when no row matches, a
     * column is missing, or reading throws.
     */
    public ReminderModel getReminder(String reminderId) {
        try (Cursor cursor = AppInitializer.getDatabase().rawQuery("SELECT * FROM reminder_table WHERE _id = ?;", new String[]{reminderId})) {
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

    /**
     * Single-column form of recordExists: true when any row of the table has the value in the
     * column. updateLastOfflineDay and insertOrUpdateSeamlessData use it to choose between UPDATE
     * and INSERT.
     */
    public Boolean isValueStored(String columnValue, String tableName, String columnName) {
        Cursor cursor = null;
        boolean recordExists = false;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT " + columnName + " FROM " + tableName + " WHERE " + columnName + " = ?;", new String[]{columnValue});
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
     * Returns the token_saved_at text written next to the tokens. Gives "" when no row exists, or
     * null when the row holds NULL.
     */
    public String getTokenSavedAt(String deviceId) {
        String time = "";
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT token_saved_at FROM user_id_table WHERE device_id = ?;", new String[]{deviceId});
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
     * Parses the column as an integer for the device row, and the last row wins. The start value 3
     * is returned when no row matches. A value that does not parse throws NumberFormatException,
     * and the catch keeps whatever was set before it. Example: a stored "5" gives 5, and no row
     * gives 3.
     */
    public int getIntColumn(String columnName, String tableName, String deviceId) {
        int value = 3;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT " + columnName + " FROM " + tableName + " WHERE device_id = ?;", new String[]{deviceId});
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

    /**
     * True when this app can reach the key as a global value. That is either its own global row in
     * the given environment, or any app's global row whose permission is 'true', in any
     * environment. The parentheses group the two alternatives before AND key = ?. Arguments bind
     * in the order app id, env, key.
     */
    public Boolean hasMicroappStorage(String microappUid, String key, String envType) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE ((microapp_id = ? AND is_global = '1' AND env_type = ?) OR (is_global = '1' AND permission = 'true')) "+" AND key = ?;", new String[]{microappUid, envType, key});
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

    /**
     * Returns the download sync rows whose time has come. Each row's last_sync_on and
     * sync_duration are handed to SyncManager.isOlderThanHours, and only the rows it accepts are
     * returned. Those carry request id, url and path but not the timing fields.
     * updateDownloadSyncLastSync changes last_sync_on, which changes what this check sees next
     * time.
     */
    public ArrayList<DownloadSyncVO> getDueDownloadSyncs() {
        ArrayList<DownloadSyncVO> dueDownloads = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Columns are read by position, so the SELECT list order, request_id at 0 through
            // sync_duration at 4, has to stay in step with the getters below.
            cursor = AppInitializer.getDatabase()
                    .rawQuery(
                            "SELECT request_id , remote_url , local_path , last_sync_on , sync_duration FROM download_sync_table;",
                            null
                    );
            if (cursor.moveToFirst()) {
                do {
                    String lastSyncOn = cursor.getString(3);
                    int syncDuration = cursor.getInt(4);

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
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) cursor.close();
        }

        return dueDownloads;
    }

    /**
     * Chunk index text saved with the video row; null when no row matches or the query fails.
     */
    public String getChunkIndex(String videoCID) {
        String chunk_index = null;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT chunk_index FROM video_downloading_table WHERE _videocid = ?;", new String[]{videoCID});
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

    /**
     * True when any row has the key, whatever the app, environment or global flag.
     * saveLocalStorageData and removeFromLocalStorage use it as their first test. When the key is
     * absent they insert, or report that there is nothing to remove, with no further checks.
     */
    public Boolean hasMicroappKey(String key) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE key = ?;", new String[]{key});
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

    /**
     * Unclicked notifications of the app, each with its stored payload and notification id. A row
     * leaves this list once markAppNotificationClicked or markNotificationClicked sets _IsClicked
     * to 1. The query has no ORDER BY, so the order is whatever SQLite returns.
     */
    public ArrayList<AppNotificationVO> getUnclickedAppNotifications(String appId) {
        ArrayList<AppNotificationVO> notifications = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT _appdata , _nid FROM app_notification_table WHERE _appid = ? AND _IsClicked = 0;", new String[]{appId});
            if (cursor.moveToFirst()) {
                do {
                    AppNotificationVO notificationVO = new AppNotificationVO();
                    notificationVO.setNotiAppData(cursor.getString(0));
                    notificationVO.setNotiId(cursor.getInt(1));
                    notifications.add(notificationVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) cursor.close();
        }
        return notifications;
    }

    /**
     * Finds the stored notification with the same content id and the same description, ignoring
     * case, and copies its row id into the argument's uniqueId. Returns the argument itself, now
     * carrying that id. Returns null when no row exists, no description matches, or an exception
     * such as a null description occurs. getNotifications lists the newest row first, so with two
     * matching rows the newer id wins.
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

    /**
     * True when any app stores the key as a global value. The '1' literal is built from the int 1,
     * so the SQL reads is_global = '1'.
     */
    public Boolean hasGlobalStorageKey(String key) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE is_global = '" + 1 + "' AND key = ?;", new String[]{key});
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

    /**
     * Deserializes every row of file_uploading_table. The JSON is read from column 1 of SELECT *,
     * so the table's column order decides which column that is. If one row fails to parse, the
     * catch returns the rows read before it.
     */
    public ArrayList<UploadedVO> getUploadingFiles() {
        ArrayList<UploadedVO> uploadingFileList = new ArrayList<>();
        JSONDeserializer<UploadedVO> jsonDeserializer = new JSONDeserializer<>();
        UploadedVO mUploadedVO;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("select * from file_uploading_table;", null);
            if (cursor.moveToFirst()) {
                do {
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

    /**
     * user_id of the last row for the device; null when no row matches or the query fails.
     * saveUserId and saveUserIdWithToken write this column.
     */
    public String getUserIdByDevice(String deviceId) {
        String lastSynced = null;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT user_id FROM user_id_table WHERE device_id = ?;", new String[]{deviceId});
            if (cursor.moveToFirst()) {
                do {
                    lastSynced = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lastSynced;
    }

    /**
     * True when the app has a personal value for the key, that is a row with is_global '0'. The
     * third argument is bound to env_type.
     */
    public Boolean hasLocalStorageValue(String microapp_id, String key, String is_global_personal) {
        Boolean result = false;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE microapp_id = ? AND key = ? AND is_global = '0' AND env_type = ?;", new String[]{microapp_id, key, is_global_personal});
            if (cursor.moveToFirst()) result = true;
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * All reminders whose id starts with the app id followed by "_", each rebuilt from every
     * column. deleteAllReminder removes the same set using the same pattern.
     */
    public ArrayList<ReminderModel> getReminders(String microappId) {
        ArrayList<ReminderModel> remindersList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The pattern "<microappId>_%" matches reminders whose id starts with the app id and
            // "_"; that "_" is escaped, but any '%' or '_' inside microappId act as wildcards.
            cursor = AppInitializer.getDatabase().rawQuery("select * from reminder_table WHERE _id LIKE ? ESCAPE '\\';", new String[]{microappId.replace("\\", "\\\\") + "\\_%"});
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("_title"));
                    String description = cursor.getString(cursor.getColumnIndex("_description"));
                    String time = cursor.getString(cursor.getColumnIndex("_time"));
                    String repetation = cursor.getString(cursor.getColumnIndex("_repetition"));
                    String payload = cursor.getString(cursor.getColumnIndex("_payload"));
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

    /**
     * Reads one micro app value. For a global key (isGlobal 1), any app's global row is accepted.
     * If more than one app stores the key, the query is repeated for this app only, which returns
     * "" when this app has none. Example: a single global row of app B for key k gives B's value
     * to app A, while rows from both A and B give A's value. env_type is used only for personal
     * values. On failure an error goes to callbackContext and "" is returned; on success nothing
     * is sent.
     */
    public String getLocalStorageValue(String microapp_id, String key, Context context, CallbackContext callbackContext, String env_type, long isGlobal) {
        String keyValue = "";
        Cursor cursor = null;
        try {
            if (isGlobal == 1) {
                cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (is_global = 1 ) AND key = ?", new String[]{key});
                // A count above 1 means several global rows share the key.
                if (cursor.getCount() > 1) {
                    cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (is_global = 1 ) AND microapp_id = ? AND key = ?", new String[]{microapp_id, key});
                }
            } else {
                cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (microapp_id = ? AND env_type = ?)  AND is_global = 0 AND key = ?", new String[]{microapp_id, env_type, key});
            }
            // Only the first row is read, so with several rows for the same filter the first in
            // cursor order wins.
            if (cursor.moveToFirst())
                keyValue = cursor.getString(0);
        } catch (Exception e) {
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_get_value), callbackContext);
            logError(e, "getValueFromLocalStorageTable");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return keyValue;
    }

    /**
     * True when some other app owns a global row for the key with permission 'false'; save and
     * remove treat such a row as a lock. The third argument is not part of the query.
     */
    public Boolean hasOtherAppGlobalValue(String microapp_id, String key, String is_global_personal) {
        Boolean result = false;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (microapp_id != ? AND (is_global = '1' AND permission = 'false')) AND key = ?;", new String[]{microapp_id, key});
            if (cursor.moveToFirst()) result = true;
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Sent drafts of one type, or of either type when parent_draft is given. The JSON is taken
     * from column 2 of SELECT *, so this depends on the column order of sent_draft_table, whose
     * rows saveSentDraft writes.
     */
    public ArrayList<UploadedVO> getSentDrafts(String draft, String parent_draft) {
        ArrayList<UploadedVO> draftList = new ArrayList<UploadedVO>();
        JSONDeserializer<UploadedVO> jsonDeserializer = new JSONDeserializer<UploadedVO>();
        UploadedVO dataVO;
        Cursor cursor = null;
        try {
            cursor =
                    (parent_draft == null)
                            ?
                            AppInitializer.getDatabase().rawQuery("select * from sent_draft_table WHERE type = ?;", new String[]{draft})
                            :
                            AppInitializer.getDatabase().rawQuery("select * from sent_draft_table WHERE type = ? OR type = ?;", new String[]{draft, parent_draft})
            ;
            if (cursor.moveToFirst()) {
                do {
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
     * Logs the exception twice: once tagged with the method name and this class, and once with
     * empty tags.
     */
    public final void logError(Exception e, String method) {
        Utils.logException(e, method, "DBManager");
        Utils.logException(e, "", "");
    }

    /**
     * True when meta_data_table has the row _id 1, the only row that insertMetaData writes and
     * getMetaData reads.
     */
    public boolean isMetaDataStored() {
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT meta_data_array FROM meta_data_table WHERE _id = 1;", null);
            if (cursor.moveToFirst()) return true;
        } catch (Exception e) {
            logError(e, "isMetaDATAinDB");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    /**
     * Every queued upload sync, read column by column in SELECT order, request_id at 0 through
     * microapp_id at 8. Returns an empty list on error.
     */
    public ArrayList<UploadSyncVo> getAllUploadSyncs() {
        ArrayList<UploadSyncVo> arrayList = new ArrayList<UploadSyncVo>();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id FROM upload_sync_table;", null);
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
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }


    /**
     * True when at least one reshare author row exists for the feed id. saveReshareAuthors uses it
     * to choose between UPDATE and INSERT.
     */
    public final boolean hasReshareAuthors(String feedId) {
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT  * FROM reshareAuthorList_table WHERE feed_id = ?;", new String[]{feedId});
            int authorCount = cursor.getCount();
            if (authorCount > 0) return true;
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * When no row matches, returns false at once; the finally block still closes the cursor.
     * Otherwise the last row's status and percentage are kept. Example: status "false" with
     * percentage "40" gives true, while "false" with "100", or any status other than "false",
     * gives false. A failed query leaves the status as "", which also gives false.
     */
    public boolean isVideoPartiallyDownloaded(String video_Cid) {
        boolean isPartialDownloaded = true;
        String statusDownload = "";
        String percentageDownload = "";
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT status_download,percentage_download FROM video_downloading_table WHERE _videocid = ?", new String[]{video_Cid});
            if (!cursor.moveToFirst())
                return false;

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
        if (!statusDownload.equalsIgnoreCase("false") || progressValue <= 0 || progressValue >= 100)
            isPartialDownloaded = false;

        return isPartialDownloaded;
    }

    /**
     * Upload syncs for the app, plus the rows stored with an empty microapp_id, which are returned
     * to every app. getPendingUploadSyncCount counts this same set.
     */
    public ArrayList<UploadSyncVo> getUploadSyncsForApp(String microapp_id) {
        ArrayList<UploadSyncVo> arrayList = new ArrayList<UploadSyncVo>();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id FROM upload_sync_table WHERE microapp_id=? OR microapp_id='';", new String[]{microapp_id});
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
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }

    /**
     * Keeps one account-lock record: inserts when al_new_table is empty, otherwise updates the row
     * whose al_key equals the given key. When rows exist but none has that key, the UPDATE matches
     * nothing and the new values are not stored. getAccountLockInfo reads the first row back.
     */
    public void insertOrUpdateAccountLock(String al_key, String al_message, String al_info_url, String al_image, String al_action_button_text) {
        try {
            SQLiteStatement sta;
            if (!DBManager.getInstance().hasNewAlEntries()) {
                sta = AppInitializer.getDatabase().compileStatement("INSERT INTO al_new_table(al_key, al_message, al_infourl, al_imageurl, al_actionbuttontext) values (?,?,?,?,?)");
                sta.bindString(1, al_key);
                sta.bindString(2, al_message);
                sta.bindString(3, al_info_url);
                sta.bindString(4, al_image);
                sta.bindString(5, al_action_button_text);
                sta.execute();
                sta.close();
            } else {
                sta = AppInitializer.getDatabase().compileStatement("UPDATE al_new_table SET al_infourl = ?, al_message = ?, al_imageurl = ?, al_actionbuttontext = ? WHERE al_key = ?");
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

    /**
     * Whether the first stored upload record for the cid has its uploading flag set. Returns false
     * when there is no row or reading fails.
     */
    public boolean isFileUploading(String cid) {
        boolean isUploading = false;
        JSONDeserializer<UploadedVO> jsonDeserializer = new JSONDeserializer<>();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("select * from file_uploading_table WHERE _cid = ?;", new String[]{cid});
            if (cursor.moveToFirst()) {
                UploadedVO mUploadedVO = jsonDeserializer.deserialize(cursor
                        .getString(1));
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

    /**
     * All values the app stores in the environment, global and personal together, without their
     * keys. Returns an empty list on error.
     */
    public ArrayList<String> getAllLocalValues(String microapp_id, String env_type) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE microapp_id = ? AND env_type = ?", new String[]{microapp_id, env_type});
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

    /**
     * Queues an app notification as unclicked (_IsClicked 0), so getUnclickedAppNotifications
     * returns it until one of the mark methods runs. There is no duplicate check on _nid.
     */
    public void insertAppNotification(int mNid, String mAppId, String mAppData, String mNotiTimestamp) {
        try {
            SQLiteStatement sta = AppInitializer.getDatabase().compileStatement("INSERT INTO app_notification_table(_nid , _appid , _appdata , _notitimestamp , _IsClicked) values (?,?,?,?,?)");
            sta.bindLong(1, mNid);
            sta.bindString(2, mAppId);
            sta.bindString(3, mAppData);
            sta.bindString(4, mNotiTimestamp);
            sta.bindLong(5, 0);
            sta.execute();
            sta.close();
        } catch (Exception e) {
            logError(e, "insertAppNotificationsTable");
        }
    }

    /**
     * Loads every row of the data table, newest _id first, into the map list of a fresh ContentVO.
     * A failing add is logged and skipped by the inner catch. A failing parse ends the loop in the
     * outer catch, and the rows read so far are still returned.
     */
    public ContentVO getCachedContent() {
        ContentVO contentVO = new ContentVO();
        JSONDeserializer<DataVO> jsonDeserializer = new JSONDeserializer<DataVO>();
        DataVO dataVO;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("select _id , _cid , dataarray from data order by _id desc ;", null);
            if (cursor.moveToFirst()) {
                do {
                    dataVO = jsonDeserializer.deserialize(cursor
                            .getString(2));
                    try {
                        contentVO.getMap().add(dataVO);
                    } catch (Exception ex) {
                        Utils.logException(ex, "", "");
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

    /**
     * Content ids of the rows in video_downloading_table, most recent download_date first. Null,
     * empty and single-space ids are skipped. deleteAllOldDataonMigration uses this list as the
     * set of data rows to keep.
     */
    public ArrayList<String> getDownloadingVideoIds() {
        ArrayList<String> videoIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("select _id, _videocid, percentage_download, chunk_index, status_download from video_downloading_table order by download_date desc ;", null);
            String videoId;
            if (cursor.moveToFirst()) {
                do {
                    videoId = cursor.getString(1);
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

    /**
     * Upsert into cache_table keyed by the cid and category pair. The update path passes the cid
     * argument to updateCacheData.
     */
    public void saveCache(String cid, String categoryId, DataVO dataVO) {
        try {
            if (!recordExists(cid, categoryId, "cache_table", "_cid", "_categoryid")) {
                JSONSerializer jsonSerializer = new JSONSerializer();
                SQLiteStatement sta;
                String jsonData;

                sta = AppInitializer.getDatabase().compileStatement("INSERT INTO cache_table(_cid, _categoryid, dataarray) values (?,?,?)");
                jsonData = jsonSerializer.deepSerialize(dataVO);

                // The value is bound as a parameter, so the JSON is stored without escaping.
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

    /**
     * Channel of the device row, and the last row wins. Falls back to the built-in default string
     * when no row matches or the query throws; a NULL column returns null. Each path closes the
     * cursor itself instead of using finally, and the Throwable branch rethrows after closing.
     * String.valueOf turns a null deviceId into the text "null".
     */
    public String getChannel(String deviceId, Context context) {
        String channel = "DRONA5_Team1274";
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery(
                    "SELECT channel FROM user_id_table WHERE device_id = ?;",
                    new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                do {
                    channel = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return channel;
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
            // The failure is also reported with the device id and context through
            // Utils.logExceptionDetails.
            Utils.logExceptionDetails(555, "GetChannel() Exception Message:" + e.toString(), deviceId, context, e);
            if (cursor != null) {
                cursor.close();
            }
            return channel;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Upsert into sent_draft_table keyed by the upload's cid. An existing row gets its JSON and
     * its type rewritten by two separate updateColumn calls; otherwise one INSERT stores both.
     * getSentDrafts reads the rows back by type.
     */
    public void saveSentDraft(UploadedVO uploadedVO, String type) {
        try {
            String serializedJson = new JSONSerializer().deepSerialize(uploadedVO);
            if (rowExists(uploadedVO.getCid(), "sent_draft_table", "_cid")) {
                updateColumn(uploadedVO.getCid(), serializedJson, "sent_draft_table", "dataarray", "_cid");
                updateColumn(uploadedVO.getCid(), type, "sent_draft_table", "type", "_cid");
                return;
            }
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO sent_draft_table(_cid, type, dataarray) values (?,?,?)");
            compileStatement.bindString(1, uploadedVO.getCid());
            compileStatement.bindString(2, type);
            compileStatement.bindString(3, serializedJson);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Registers a periodic download of remoteUrl into localPath. A repeated call for the same pair
     * is ignored, so the first lastSyncOn and syncDuration stay in force. deleteDownloadSync
     * removes the pair.
     */
    public void insertDownloadSync(String remoteUrl, String localPath, String lastSyncOn, int syncDuration) {
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery(
                    "select *  "+
                    "from download_sync_table"+
                    " WHERE remote_url = ?"+
                    " AND local_path = ?" +
                    ";", new String[]{String.valueOf(remoteUrl), String.valueOf(localPath)});
            // Only insert when no row exists yet for this url and path
            if (!cursor.moveToFirst()) {
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement(
                        "INSERT INTO download_sync_table"+
                        "(remote_url , local_path , last_sync_on , sync_duration) values (?,?,?,?)");
                compileStatement.bindString(1, remoteUrl);
                compileStatement.bindString(2, localPath);
                compileStatement.bindString(3, lastSyncOn);
                compileStatement.bindLong(4, syncDuration);
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (Exception e) {
            logError(e, "insertDownloadSyncTable");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the details JSON in row _id 1. It updates that row when present; otherwise it inserts
     * without giving an _id and leaves that value to the table. getCouchDbDetails returns every
     * row as a JSON array.
     */
    public void saveCouchDbDetails(JSONObject couchDbDetails) {
        try {
            if (rowExists("1", "couch_db_details_table", "_id")) {
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("UPDATE couch_db_details_table SET couch_db_details_json = ? WHERE _id= 1");
                compileStatement.bindString(1, couchDbDetails.toString());
                compileStatement.execute();
                compileStatement.close();
                return;
            }
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO couch_db_details_table(couch_db_details_json) values (?)");
            compileStatement.bindString(1, couchDbDetails.toString());
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "insertCouchDbDetails", "DBManager");
        }
    }

    /**
     * Cached items of one category from cache_table, parsed from column 2 (dataarray) of the
     * SELECT; the query has no ORDER BY. Returns an empty list on error, or the items parsed
     * before a row that fails.
     */
    public LinkedList<DataVO> getCacheByCategory(String _categoryId) {
        LinkedList<DataVO> inboxCacheList = new LinkedList<>();
        JSONDeserializer<DataVO> loDeserialise = new JSONDeserializer<>();
        Cursor loCursor = null;


        String SELECT_CID_CATEGORYID_FROM = "select _cid , _categoryid , dataarray from cache_table where _categoryid = ?;";

        try {
            loCursor = AppInitializer.getDatabase()
                    .rawQuery(SELECT_CID_CATEGORYID_FROM, new String[]{String.valueOf(_categoryId)});
            if(loCursor.moveToFirst()){
                do{
                    inboxCacheList.add(loDeserialise.deserialize(loCursor.getString(2)));
                }while (loCursor.moveToNext());
            }
        } catch (Exception ex){
            System.out.println(tag+" :"+ex);
        }finally {
            if(loCursor !=null){
                loCursor.close();
            }
        }
        return inboxCacheList;
    }

    /**
     * Stored DataVO for the cid in the data table. An empty new DataVO, not null, comes back when
     * no row matches or parsing fails, so a missing row looks like an empty one.
     */
    public DataVO getDataByCid(String cid){
        DataVO dataVO = new DataVO();
        JSONDeserializer<DataVO> JSONDeserial = new JSONDeserializer<DataVO>();
        Cursor cursor = null;
        try{
            cursor = AppInitializer.getDatabase()
                    .rawQuery("select _id , _cid , dataarray from data where _cid = ?;",
                            new String[]{String.valueOf(cid)});
            if(cursor.moveToFirst()){
                do{
                    dataVO = JSONDeserial.deserialize(cursor.getString(2));
                }while (cursor.moveToNext());
            }
        }catch (Exception ex){
            System.out.println(tag+" :"+ex);
        }finally {
            if(cursor !=null){
                cursor.close();
            }
        }
        return dataVO;
    }

    /**
     * Every inbox cache row parsed from column 1, ordered by _cid descending. Returns an empty
     * list on error, or the rows parsed before a failure.
     */
    public LinkedList<DataVO> getInboxCache(){
        LinkedList<DataVO> inboxCacheList = new LinkedList<DataVO>();
        JSONDeserializer<DataVO> loDeserialise = new JSONDeserializer<DataVO>();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase()
                    .rawQuery("select * from inbox_cache_table " +
                            " order by  _cid desc " + ";", null);
            if(cursor.moveToFirst()) {
                do {
                    inboxCacheList.add(loDeserialise.deserialize(cursor.getString(1)));
                }while (cursor.moveToNext());
                }
        }catch (Exception exp){
            System.out.println(tag+" :"+exp);
        }finally {
            if(cursor !=null){
                cursor.close();
            }
        }
        return inboxCacheList;
    }

    /**
     * Reads a flag column for the device. Example: a stored "False" gives false, "yes" or "1"
     * gives true, and no row gives defaultValue. A NULL value throws on equalsIgnoreCase, and the
     * catch returns what earlier rows set.
     */
    public boolean getBooleanColumn(String deviceId, String table, String column, boolean defaultValue) {
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase()
                    .rawQuery("SELECT " + column + " FROM " + table + " WHERE device_id = ?;",
                            new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                do {
                    // Any stored value other than "false" counts as true
                    defaultValue = !cursor.getString(0).equalsIgnoreCase("false");
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            System.out.println(tag + " :" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /**
     * Upsert into the data table keyed by the VO's own cid. An existing row goes through
     * updateDataArray; otherwise the cid and the deep-serialized JSON are inserted.
     */
    public void saveData(DataVO vo){
        try
        {
            if(rowExists(vo.getCid() , "data" , "_cid")){
                updateDataArray(vo.getCid() , vo);
            }else{
                JSONSerializer foo  = new JSONSerializer();
                SQLiteStatement insertStmt = AppInitializer.getDatabase()
                        .compileStatement("INSERT INTO data(_cid, dataarray) values "
                             +
                             "(?,?)");
                String dataString = foo.deepSerialize(vo);
                // The value is bound as a parameter, so the JSON is stored without escaping.
                insertStmt.bindString(1, vo.getCid());
                insertStmt.bindString(2, dataString);
                insertStmt.execute();
                insertStmt.close();
            }
        }catch (Exception ex){
            System.out.println(ex.toString());
        }
    }

    /**
     * True only when the first bookmark row for the cid has __IsBookMarked equal to 1.
     * saveBookmark(String, int) writes that column.
     */
    public boolean isBookmarked(String _cid){
        Cursor loCursor = null;
        try {
            loCursor = AppInitializer.getDatabase()
                    .rawQuery( "select __IsBookMarked from bookmark_table where _cid = ?;",
                            new String[]{String.valueOf(_cid)});
            if(loCursor.moveToFirst()){
                long isBookmarked = loCursor.getInt(0);
                if(isBookmarked == 1){
                    return true;
                }
            }
        }catch (Exception ex){
            System.out.println(tag+" :"+ex);
        }finally {
            if(loCursor !=null){
                loCursor.close();
            }
        }
        return false;
    }


    /**
     * Upsert into inbox_cache_table. The existence check uses the _inbox_id argument, while a new
     * row's _cid comes from vo.getInbox_id(). When the two agree, a second call updates the row
     * instead of inserting.
     */
    public void saveInboxCache(String _inbox_id , DataVO vo){
        try {
            if(rowExists(_inbox_id , "inbox_cache_table" , "_cid")){
                updateInboxCacheData(_inbox_id , vo);

            }else {
                JSONSerializer foo = new JSONSerializer();
                SQLiteStatement insertStmt = AppInitializer.getDatabase()
                        .compileStatement("INSERT INTO inbox_cache_table(_cid, dataarray) values (?,?)");
                String dataString = foo.deepSerialize(vo);
                dataString = dataString.replaceAll("'", "''");
                insertStmt.bindString(1, vo.getInbox_id());
                insertStmt.bindString(2, dataString);
                insertStmt.execute();
                insertStmt.close();
            }
        }catch (Exception ex){
            System.out.println(ex.toString());
        }
    }

    /**
     * channel_id of the device row, and the last row wins; "" when no row matches. A failure is
     * printed and also reported with the device id through Utils.logExceptionDetails, using the
     * Context passed as foo.
     */
    public String getChannelId(String clientDeviceId , Context foo){
        String channel_id = "";
        Cursor c= null;
        try
        {
            c = AppInitializer.getDatabase().rawQuery("SELECT channel_id FROM user_id_table WHERE device_id = ?;",
                    new String[]{String.valueOf(clientDeviceId)});
            if (c.moveToFirst())
            {
                do {
                    channel_id = c.getString(0);
                } while (c.moveToNext());
            }

        } catch (Exception e)
        {
            System.out.println(tag+" :"+e);
            Utils.logExceptionDetails(555, "GetChannel_Id() Exception Message:" + e.toString(), clientDeviceId, foo, e);
        }  finally
        {
            if (c != null) c.close();
        }
        return channel_id;

    }

    /**
     * Number of rows in tempCacheLongJSON, taken from the cursor count; 0 when the table is empty
     * or the query fails. cacheTempLongJson compares this count with its limit of 25.
     */
    public final int getTempCacheCount() {
        int count = 0;
        Cursor c= null;
        String sELECT_FROM_tempCacheLongJSON = "select *  "+
                "from tempCacheLongJSON;";
        try {
            c = AppInitializer.getDatabase().rawQuery(sELECT_FROM_tempCacheLongJSON, null);

            if( c.getCount()!=0 ){
                count = c.getCount();
            }
        }catch (Exception ex){
            Utils.logException(ex, "","");
            System.out.println(tag+" :"+ex);

        }finally {
            if (c!=null){
                c.close();
            }
        }
        return count;
    }

    /**
     * Stores the task id, target path and url on an existing video row; nothing is inserted when
     * no row has the cid. The task id is written into the SQL text as a number and the rest is
     * bound. String.valueOf turns a null path or url into the text "null".
     */
    public void insertDownloadTaskDetails(
            String _videocid
            , int download_task_id
            , String download_location_path
            , String download_url
    ){
        try {
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement(
                    "UPDATE video_downloading_table SET "
                    + "download_task_id = " + download_task_id + ", " +
                            "download_location_path = ?, " +
                            "download_url = ? " +
                            "WHERE _videocid = ?;"
            );
            compileStatement.bindString(1, String.valueOf(download_location_path));
            compileStatement.bindString(2, String.valueOf(download_url));
            compileStatement.bindString(3, String.valueOf(_videocid));
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "insertDownloadTaskDetails", DBManager.class.getSimpleName());
        }
    }

    /**
     * Stored download percentage as an int, and the last row wins. Returns -1 when no row matches,
     * the text does not parse, or the query fails. Example: "45" gives 45.
     */
    public int getDownloadPercentage(String _videocid) {
        Cursor cursor = null;

        int cached_percent = -1;
        try {
            cursor = AppInitializer.getDatabase().rawQuery(
                    "SELECT percentage_download FROM video_downloading_table"
                            + " WHERE _videocid = ?;", new String[]{String.valueOf(_videocid)});
            if (cursor.moveToFirst())
            {
                do {
                    cached_percent = Integer.parseInt(cursor.getString(0));

                }while(cursor.moveToNext());
            }
        }catch (Exception ex){
            System.out.println(tag+" :"+ex);
        }finally {
            if(cursor !=null){
                cursor.close();
            }
        }
        return cached_percent;
    }

    /**
     * Notifications stored under one content id, newest _id first, each parsed from its
     * notification_vo JSON. matchNotificationUniqueId and isNotificationDescNew both walk this
     * list.
     */
    public ArrayList<NotificationsVO> getNotifications(String _id){
        ArrayList<NotificationsVO> notificationsVO = new ArrayList<NotificationsVO>();
        JSONDeserializer<NotificationsVO> loDeserialise = new JSONDeserializer<NotificationsVO>();
        Cursor cursor = null;
        try{
            cursor = AppInitializer.getDatabase()
                    .rawQuery("select _id , _cid , notification_vo from notifications_table where _cid = ?"
                                    + " order by _id desc ;",
                            new String[]{String.valueOf(_id)});

            if(cursor.moveToFirst()){
                do {
                    notificationsVO.add(loDeserialise.deserialize(cursor.getString(2)));
                }while(cursor.moveToNext());
            }

        }catch (Exception ex){
            logError(ex, "loadNotifications");
        }finally {
            if(cursor !=null){
                cursor.close();
            }
        }
        return notificationsVO;
    }

    /**
     * Adds an mpin row for the device without checking for an existing one. updateMpin changes an
     * existing row, and getMpinFromDB returns the last row read.
     */
    public void insertMpin(String  device_id , String mpin){
        try {
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement(
                    "INSERT INTO mpin_table"
                    +"(device_id , mpin) values (?,?)"
            );
            compileStatement.bindString(1, device_id);
            compileStatement.bindString(2, mpin);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "insertIntoMpin", "DBManager");
        }
    }

    /**
     * Date text in row '1' of offlline_days_table, written by saveLastOfflineDay; "" when absent.
     * getLastOfflineDay(int) reads a different table.
     */
    public String getLastOfflineDay() {
        String update_last_offline_day = "";
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase()
                    .rawQuery("SELECT update_lastoffline_day FROM offlline_days_table WHERE _id = '1';",
                            null);
            if (cursor.moveToFirst()) {
                do {
                    update_last_offline_day = cursor.getString(0);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return update_last_offline_day;
    }


    /**
     * MetaVO parsed from row _id 1; an empty MetaVO when that row is absent or unreadable.
     */
    public MetaVO getMetaData(){
        MetaVO metaVO = new MetaVO();
        JSONDeserializer<MetaVO> deserializer = new JSONDeserializer<MetaVO>();
        Cursor cursor = null;
        try{
            cursor = AppInitializer.getDatabase()
                    .rawQuery("select _id , meta_data_array from meta_data_table where _id = 1;", null);
            if(cursor.moveToFirst()){
                do{
                    metaVO = deserializer.deserialize(cursor.getString(1));
                }while (cursor.moveToNext());
            }
        } catch (Exception ex){
            System.out.println(tag+" :"+ex);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return metaVO;
    }

    /**
     * Parses every couch_db_details_table row into a JSONObject and appends it in cursor order. A
     * row that is not valid JSON throws, and the array then holds the rows parsed before it.
     */
    public JSONArray getCouchDbDetails() {
        JSONArray jsonArray = new JSONArray();
        JSONObject json_object = new JSONObject();
        Cursor c = null;
        try {
            c = AppInitializer.getDatabase().rawQuery(
                    "SELECT * FROM couch_db_details_table ;", null);
            if (c.moveToFirst()) {
                do {
                    jsonArray.put(new JSONObject(c.getString(c.getColumnIndex("couch_db_details_json"))));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "getCouchDbDetailsFromDb", "DBManager");
        } finally {
            if (c != null) c.close();
        }

        return jsonArray;
    }

    /**
     * App id of the notification with this _nid; null when no row matches. The id is written into
     * the SQL as a quoted literal.
     */
    public String getAppIdByNotification(int _nid) {
        String app_id = null;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery(
                    "SELECT _appid "
                            +"FROM app_notification_table"
                            +" WHERE _nid = '" + _nid + "';", null);
            if (cursor.moveToFirst()) {
                do {
                    app_id = cursor.getString(0);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) cursor.close();
        }

        return app_id;
    }

    /**
     * The stored request JSON of every pending submission for the base URL and endpoint, in
     * insertion order. Empty when there is none or the query fails.
     */
    public ArrayList<String> getPendingSubmissions(
            String _c_id
            , String _apiName)
    {
        ArrayList<String> pendingSubmissionData = new ArrayList<>();
        Cursor cur;
        {
            cur = null;
        }
        try {
            // String.valueOf turns null arguments into the text "null", so a null base URL or
            // endpoint matches the rows stored under that text.
            cur = AppInitializer.getDatabase().rawQuery("SELECT dataarray FROM pending_submissions_table WHERE _cid = ? AND _apiname = ?;", new String[]{String.valueOf(_c_id), String.valueOf(_apiName)});
            if (cur.moveToFirst()) {
                do {
                    pendingSubmissionData.add(cur.getString(0));
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            logError(e, "getPendingSubmissions");
        } finally {
            if (cur != null) cur.close();
        }
        return pendingSubmissionData;
    }

    /**
     * Queues a submission made offline: the base URL goes in _cid, the endpoint in _apiname and
     * the request JSON in dataarray.
     */
    public void insertPendingSubmission(String cid, String apiName, String data) {
        try {
            // Each call adds a row, so the same base URL and endpoint can queue several
            // submissions. getPendingSubmissions returns them all, and deletePendingSubmission
            // removes them all at once.
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO pending_submissions_table(_cid, _apiname, dataarray) values (?,?,?)");
            compileStatement.bindString(1, String.valueOf(cid));
            compileStatement.bindString(2, String.valueOf(apiName));
            compileStatement.bindString(3, String.valueOf(data));
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            logError(e, "insertPendingSubmission");
        }
    }

    /**
     * Answers saved for a question id, as a JSON array; empty when there are none.
     * insertQuizAnswers and updateQuizAnswers apply the same mapping, so "q_1" is stored and found
     * as "qx1". With several rows, the last one read wins.
     */
    public JSONArray getQuizAnswers(String quizId) {

        Cursor mcursor = null;
        JSONArray jsonResponseArray = new JSONArray();

        try {
            // answers are stored under the question id with '_' replaced by 'x'
            quizId = quizId.replace("_", "x");
            String sql = "select answers_selected from quiz_answers_table where question_cid = ?;";

            mcursor = AppInitializer.getDatabase().rawQuery(sql, new String[]{quizId});
            if (mcursor.moveToFirst()) {
                do {
                    jsonResponseArray = new JSONArray(mcursor.getString(mcursor
                            .getColumnIndex("answers_selected")));
                } while (mcursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (mcursor != null) {
                mcursor.close();
            }

        }

        return jsonResponseArray;
    }

    /**
     * Inbox cache item for one cid; an empty DataVO when there is none or on error.
     */
    public DataVO getInboxCache(String cid) {
        Cursor mcursor = null;
        DataVO dataArrayVO = new DataVO();
        JSONDeserializer<DataVO> dataSerializer = new JSONDeserializer<DataVO>();

        try {
            String sql = "select * from inbox_cache_table WHERE _cid = ?;";
            mcursor = AppInitializer.getDatabase().rawQuery(sql, new String[]{cid});

            if (mcursor.moveToFirst()) {
                do {
                    // With "select *", column 1 (dataarray) holds the JSON, as in getInboxCache().
                    // The last matching row wins.
                    dataArrayVO = dataSerializer.deserialize(mcursor.getString(1), DataVO.class);
                } while (mcursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (mcursor != null) {
                mcursor.close();
            }

        }

        return dataArrayVO;
    }

    /**
     * Inserts a reminder row with all seven fields. There is no duplicate check on _id;
     * updateReminder changes an existing row. Only SQLException is caught here, so other
     * exceptions, such as the one from binding a null string, reach the caller.
     */
    public void insertReminder(ReminderModel reminder) {
        try {

            String statement = "INSERT INTO reminder_table(_id, _title, _description, _time, _repetition, _payload, _NotificationType) values(?,?,?,?,?,?,?)";
            String title = reminder.getTitle();
            String description = reminder.getDescription();
            SQLiteStatement compileStatement = null;

            compileStatement = AppInitializer.getDatabase()
                    .compileStatement(statement);
            compileStatement.bindString(1, reminder.getId());
            compileStatement.bindString(2, title);
            compileStatement.bindString(3, description);
            compileStatement.bindString(4, reminder.getTime());
            compileStatement.bindString(5, reminder.getRepetition());
            compileStatement.bindString(6, reminder.getPayload());
            compileStatement.bindLong(7, reminder.getNotificationType());
            compileStatement.execute();
            compileStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempt count for the quiz cid, read as an int; -1 when no row matches.
     * insertQuizAttemptCount stores the count as text and updateQuizAttemptCount as a number, and
     * getInt reads either form as a number.
     */
    public int getQuizAttemptCount(String quizId) {
        Cursor mcursor = null;
        int attemptCount = -1;
        try {
            String sql = "select attempt_count from quiz_attempt_count_table where _cid = ?;";

            mcursor = AppInitializer.getDatabase()
                    .rawQuery(sql, new String[]{quizId});
            if (mcursor.moveToFirst()) {
                do {
                    attemptCount = mcursor.getInt(mcursor
                            .getColumnIndex("attempt_count"));
                } while (mcursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (mcursor != null) {
                mcursor.close();
            }

        }

        return attemptCount;
    }

    /**
     * Knowledge feed content for the cid, parsed as a DataVO; an empty DataVO when there is none
     * or it is unreadable. updateKnowledgeFeed rewrites this column.
     */
    public DataVO getKnowledgeFeed(String mClassCid) {
        Cursor mcursor = null;
        DataVO dataArrayVO = new DataVO();
        JSONDeserializer<DataVO> dataSerializer = new JSONDeserializer<DataVO>();

        try {
            String sql = "select knowledge_feed_content from knowledge_feeds_table WHERE _cid = ?;";
            mcursor = AppInitializer.getDatabase()
                    .rawQuery(sql, new String[]{mClassCid});

            if (mcursor.moveToFirst()) {
                do {
                    dataArrayVO = dataSerializer.deserialize(
                            mcursor.getString(0), DataVO.class);
                } while (mcursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (mcursor != null) {
                mcursor.close();
            }

        }

        return dataArrayVO;
    }

    /**
     * Writes row _id 1 of meta_data_table: an insert when none exists, otherwise a call to
     * updateMetaData. Before the insert, the channel in the caller's MetaVO is set to "", which
     * also changes the passed object. The update path leaves the channel as given.
     */
    public void insertMetaData(MetaVO metaVo) {
        try {
            if (!isMetaDataStored()) {
                metaVo.getUserVO().setChannel("");

                JSONSerializer jsonSerializer = new JSONSerializer();
                String sql = "INSERT INTO meta_data_table(_id, meta_data_array) values (?,?)";

                SQLiteStatement compileStatement = AppInitializer.getDatabase()
                        .compileStatement(sql);
                String metaObject = jsonSerializer.deepSerialize(metaVo);

                compileStatement.bindLong(1, 1);
                compileStatement.bindString(2, metaObject);

                compileStatement.execute();

                compileStatement.close();
            } else {
                updateMetaData(metaVo);
            }
        } catch (Exception e) {
            logError(e, "insertMetaData");
        }

    }

    /**
     * Stored upload record for the cid; a new empty UploadedVO when there is none or it is
     * unreadable.
     */
    public UploadedVO getUploadedFile(String cid) {
        UploadedVO fileVo = new UploadedVO();
        JSONDeserializer<UploadedVO> fileSerializer = new JSONDeserializer<UploadedVO>();
        Cursor mcursor = null;
        try {
            String sql = "select _cid , dataarray from file_uploading_table where _cid = ?;";
            mcursor = AppInitializer.getDatabase()
                    .rawQuery(sql, new String[]{cid});
            if (mcursor.moveToFirst()) {
                do {
                    fileVo = fileSerializer.deserialize(mcursor.getString(1));
                } while (mcursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (mcursor != null) {
                mcursor.close();
            }

        }

        return fileVo;
    }

    /**
     * download_location_path of the video row; "" when no row matches. "" is also what
     * insertVideoDownloading and saveVideoDownloading store until insertDownloadTaskDetails sets a
     * path.
     */
    public String getDownloadPath(String videoCid) {
        Cursor mc = null;
        String path = "";
        try {
            String sql = "SELECT download_location_path FROM video_downloading_table WHERE _videocid = ?;";
            mc = AppInitializer.getDatabase().rawQuery(sql, new String[]{videoCid});
            if (mc.moveToFirst()) {
                do {
                    path = mc.getString(0);
                } while (mc.moveToNext());
            }

        } catch (Exception e) {
            Utils.logException(e, "getDownloadPath", DBManager.class.getSimpleName());
        } finally {
            if (mc != null) {
                mc.close();
            }
        }
        return path;
    }

    /**
     * Stores a notification. With onlyForNew and an existing row for its content id, nothing new
     * is inserted: a row with the same description is rewritten with the passed VO, and when none
     * matches nothing is stored. Otherwise a row is inserted, its rowid is read back as the VO's
     * uniqueId, and the row is rewritten so that its JSON carries that id.
     */
    public void insertNotification(NotificationsVO notiVo, boolean onlyForNew) {
        try {
            if (onlyForNew && rowExists(notiVo.getId(), "notifications_table", "_cid")) {
                NotificationsVO similar = matchNotificationUniqueId(notiVo);
                if (similar != null)
                    updateNotificationVo(similar.getUniqueId(), similar);
            } else {
                JSONSerializer jsonSerializer = new JSONSerializer();
                String sql = "INSERT INTO notifications_table(_cid, notification_vo) values (?,?)";

                SQLiteStatement compileStatement = AppInitializer.getDatabase()
                        .compileStatement(sql);
                String noti = jsonSerializer.deepSerialize(notiVo).replaceAll("'", "''");
                compileStatement.bindString(1, notiVo.getId());
                compileStatement.bindString(2, noti);

                compileStatement.execute();

                compileStatement.close();
                // last_insert_rowid() is per connection, so this read has to follow the INSERT
                // before any other insert runs on the same database. The table argument is not
                // used by the query.
                notiVo.setUniqueId(DBManager.getInstance().getLastInsertId("notifications_table"));
                // This second write is needed because the JSON stored by the INSERT lacked the id,
                // which was only known afterwards.
                updateNotificationVo(notiVo.getUniqueId(), notiVo);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Removes one micro app value and reports the result through listener. The checks run in
     * order: the table exists, the key is stored somewhere, for global keys no other app holds it
     * with permission 'false', and then this app can reach it. When the table is missing, nothing
     * is sent to the listener.
     */
    public void removeFromLocalStorage(String microAppId, String key, Context context, CallbackContext listener, String envType, long global) {

        try {
            if (tableExists("microapp_local_storage_table")) {
                SQLiteStatement compileStatement;
                String query = "";

                if (!DBManager.getInstance().hasMicroappKey(key)) {
                    DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_value), listener);
                    return;
                }

                if (global == 1) {
                    // Another app's locked global value blocks the removal even when this app has
                    // its own row for the key.
                    if (hasOtherAppGlobalValue(microAppId, key, envType)) {
                        DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_permission), listener);
                        return;
                    }

                    if (DBManager.getInstance().hasMicroappStorage(microAppId, key, envType)) {
                        // The trailing env_type condition applies to both alternatives, so a
                        // shared row with permission 'true' is deleted only in the same
                        // environment.
                        query = "DELETE  FROM microapp_local_storage_table WHERE ((microapp_id = ? AND is_global = '1')  OR (is_global = 1 AND permission = 'true'))  AND key = ?  AND env_type = ? ;";

                        compileStatement = AppInitializer.getDatabase()
                                .compileStatement(query);

                        compileStatement.bindString(1, microAppId);
                        compileStatement.bindString(2, key);
                        compileStatement.bindString(3, envType);

                        compileStatement.execute();
                        compileStatement.close();
                        DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_removed_successfully), listener);
                    } else {
                        DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_value), listener);
                    }

                } else {
                    if (DBManager.getInstance().hasLocalStorageValue(microAppId, key, envType)) {
                        query = "DELETE  FROM microapp_local_storage_table WHERE (microapp_id = ? AND is_global = 0)  AND key = ?  AND env_type = ? ;";

                        compileStatement = AppInitializer.getDatabase()
                                .compileStatement(query);

                        compileStatement.bindString(1, microAppId);
                        compileStatement.bindString(2, key);
                        compileStatement.bindString(3, envType);

                        compileStatement.execute();
                        compileStatement.close();
                        DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_removed_successfully), listener);
                    } else {
                        DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_value), listener);
                    }
                }
            }

        } catch (SQLException e) {
            // Only SQLException is caught; other exceptions reach the caller without any callback.
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value), listener);
            logError(e, "removeFromLocalStorageTable");
        }

    }

    /**
     * Download task id of the video row, parsed from text; 0 when no row matches or the text does
     * not parse. The early return still passes through finally, which closes the cursor.
     */
    public int getDownloadTaskId(String videoCid) {
        Cursor mc = null;
        int taskId = 0;
        try {
            String sql = "SELECT download_task_id FROM video_downloading_table WHERE _videocid = ?;";
            mc = AppInitializer.getDatabase().rawQuery(sql, new String[]{videoCid});
            if (!mc.moveToFirst()) {
                return taskId;
            } else {
                do {
                    taskId = Integer.parseInt(mc.getString(0));
                } while (mc.moveToNext());

            }
        } catch (Exception e) {
            Utils.logException(e, "getDownloadTaskId", DBManager.class.getSimpleName());
        } finally {
            if (mc != null) {
                mc.close();
            }
        }
        return taskId;
    }

    /**
     * Queues one offline request and returns its new row id from executeInsert, or -1 when binding
     * or the insert fails. The three boolean flags are stored as 1 or 0. getOfflineSyncRequests
     * turns them back into booleans, and getPendingItems filters on them.
     */
    public long insertOfflineSync(OfflineSyncVO offlineSyncVO) {
        long id = -1;
        try {
            int delete = 0;
            int complete = 0;
            int corrupted = 0;
            delete = (offlineSyncVO.isDelete()) ? 1 : 0;
            complete = (offlineSyncVO.isComplete()) ? 1 : 0;
            corrupted = (offlineSyncVO.isCorrupted()) ? 1 : 0;

            String statement = "INSERT INTO offline_sync_table(url , method , data , upload_image_path , last_sync_on ,header ,timeout ,micro_app_id ,group_id ,order_index ,is_delete ,number_of_retries ,is_complete ,response ,is_corrupted ,ttl ,request_time ,env_type) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement compileStatement = AppInitializer.getDatabase()
                    .compileStatement(statement);
            // bindString rejects null, so every string field of the VO must be set. One null
            // string makes the insert fail and -1 is returned.
            compileStatement.bindString(1, offlineSyncVO.getRemoteUrl());
            compileStatement.bindString(2, offlineSyncVO.getRequestMethod());
            compileStatement.bindString(3, offlineSyncVO.getRequestData());
            compileStatement.bindString(4, offlineSyncVO.getUploadImagePath());
            compileStatement.bindLong(5, offlineSyncVO.getLastSyncOn());
            compileStatement.bindString(6, offlineSyncVO.getRequestHeaders());
            compileStatement.bindLong(7, offlineSyncVO.getRequestTimeout());
            compileStatement.bindString(8, offlineSyncVO.getMicroAppId());
            compileStatement.bindString(9, offlineSyncVO.getGroupId());
            compileStatement.bindLong(10, offlineSyncVO.getOrderIndex());
            compileStatement.bindLong(11, delete);
            compileStatement.bindLong(12, offlineSyncVO.getNumberOfRetries());
            compileStatement.bindLong(13, complete);
            compileStatement.bindString(14, offlineSyncVO.getResponsePath());
            compileStatement.bindLong(15, corrupted);
            compileStatement.bindLong(16, offlineSyncVO.getTimeToLive());
            compileStatement.bindLong(17, offlineSyncVO.getRequestTime());
            compileStatement.bindString(18, offlineSyncVO.getEnvironmentType());

            id = compileStatement.executeInsert();

            compileStatement.close();

        } catch (Exception e) {
            logError(e, "insertOfflineSyncTable");
        }
        return id;
    }

    /**
     * Marks every pending zip notification as clicked, so countPendingZipNotifications and
     * getPendingZipNotificationMessages stop returning them.
     */
    public void markPendingZipNotificationsClicked() {
        try {
            String query = "UPDATE pending_zip_downloaded_notifications_table SET _IsClicked = 1;";
            SQLiteStatement compileStatement = AppInitializer.getDatabase()
                    .compileStatement(query);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * download_url of the video row; "" when no row matches. insertDownloadTaskDetails sets this
     * column.
     */
    public String getDownloadUrl(String videoCid) {
        Cursor mc = null;
        String url = "";
        try {
            String sql = "SELECT download_url FROM video_downloading_table WHERE _videocid = ?;";
            mc = AppInitializer.getDatabase().rawQuery(sql, new String[]{videoCid});
            if (mc.moveToFirst()) {
                do {
                    url = mc.getString(0);
                } while (mc.moveToNext());
            }

        } catch (Exception e) {
            Utils.logException(e, "getDownloadURL", DBManager.class.getSimpleName());
        } finally {
            if (mc != null) {
                mc.close();
            }
        }
        return url;
    }

    /**
     * Stamps today's date, formatted with the app's standard date pattern, into
     * access_interval_check_table under _id accessIntervalType. An existing row is updated;
     * otherwise one is inserted. getLastOfflineDay(int) reads the date back.
     */
    public void updateLastOfflineDay(Context context, int accessIntervalType) {
        try {
            String date = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
            // accessIntervalType + "" turns the int into the text that is compared against _id.
            if (isValueStored(accessIntervalType + "", "access_interval_check_table", "_id")) {
                // Here the date and the id are written into the SQL text, while the insert branch
                // below binds them.
                String query = "UPDATE access_interval_check_table SET update_lastoffline_day = '" + date + "' WHERE _id = " + accessIntervalType + ";";
                SQLiteStatement compileStatement = AppInitializer.getDatabase()
                        .compileStatement(query);
                compileStatement.execute();
                compileStatement.close();
            } else {
                String sql = "INSERT INTO access_interval_check_table(_id , update_lastoffline_day) values (?,?)";

                SQLiteStatement compiledStatement = AppInitializer.getDatabase()
                        .compileStatement(sql);

                compiledStatement.bindLong(1, accessIntervalType);
                compiledStatement.bindString(2, date);

                compiledStatement.execute();
                compiledStatement.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Marks every pending inbox notification as clicked, without any filter.
     */
    public void markPendingInboxNotificationsClicked() {
        try {
            String query = "UPDATE pending_inbox_notifications_table SET _IsClicked = 1;";
            SQLiteStatement compileStatement = AppInitializer.getDatabase()
                    .compileStatement(query);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * True when sqlite_master lists an object whose tbl_name equals the name exactly; indexes and
     * triggers on the table carry the same tbl_name. Many methods call this before deleting or
     * reading, so a missing table is skipped instead of raising an error.
     */
    public boolean tableExists(String tableName) {
        Cursor mc = null;
        try {
            String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            mc = AppInitializer.getDatabase().rawQuery(sql, new String[]{tableName});
            if (mc != null && mc.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (mc != null) {
                mc.close();
            }
        }

        return false;
    }

    /**
     * Messages of the unclicked zip notifications, newest _id first. On a failure the messages
     * gathered so far are returned, and the finally block still closes the cursor.
     */
    public ArrayList<String> getPendingZipNotificationMessages() {
        Cursor mc = null;
        ArrayList<String> messages = new ArrayList<String>();
        try {
            String sql = "select _message from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0 order by _id desc ;";

            mc = AppInitializer.getDatabase().rawQuery(sql, null);
            if (mc.moveToFirst()) {
                do {
                    messages.add(mc.getString(0));
                } while (mc.moveToNext());
            }
        } catch (Exception e) {
            return messages;
        } finally {
            if (mc != null) {
                mc.close();
            }

        }
        return messages;

    }

    /**
     * Upsert of the bookmark flag for the cid. The update writes the number into the SQL as a
     * quoted literal, while the insert binds it as a number. isBookmarked compares getInt with 1.
     */
    public void saveBookmark(String cid, int isBookmarked) {
        try {
            if (!DBManager.getInstance().rowExists(cid, "bookmark_table", "_cid")) {
                String sql = "INSERT INTO bookmark_table(_cid, __IsBookMarked) values (?,?)";
                SQLiteStatement compiledStatement = AppInitializer.getDatabase().compileStatement(sql);

                compiledStatement.bindString(1, cid);
                compiledStatement.bindLong(2, isBookmarked);

                compiledStatement.execute();
                compiledStatement.close();
            } else {
                String query = "UPDATE bookmark_table SET __IsBookMarked = '" + isBookmarked + "' WHERE _cid = ?;";
                SQLiteStatement compiledStatement = AppInitializer.getDatabase().compileStatement(query);
                compiledStatement.bindString(1, cid);
                compiledStatement.execute();
                compiledStatement.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Only rows still at 0 are changed. countPendingNotifications counts those rows, so it drops
     * to 0 afterwards.
     */
    public void markPendingNotificationsClicked() {
        try {
            String query = "UPDATE pending_notifications_table SET _IsClicked = 1 WHERE _IsClicked = 0 ;";
            SQLiteStatement compileStatement = AppInitializer.getDatabase()
                    .compileStatement(query);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }


    /**
     * True when no row exists for the cid, or when no stored notification for the cid has this
     * description, ignoring case. Example: stored ["a", "b"] with message "c" reaches the last
     * index without a match and gives true, while message "A" gives false at index 0. If rows
     * exist but getNotifications returns an empty list, the loop never runs and the result is
     * false.
     */
    public boolean isNotificationDescNew(String cid, String message) {
        boolean isNew = false;

        if (rowExists(cid, "notifications_table", "_cid")) {
            ArrayList<NotificationsVO> notifications = getNotifications(cid);
            for (int i = 0; i < notifications.size(); i++) {
                if (!notifications.get(i).getDesc().equalsIgnoreCase(message)) {
                    if (i == notifications.size() - 1) {
                        isNew = true;
                        break;
                    }
                } else {
                    isNew = false;
                    break;
                }
            }
        } else {
            isNew = true;
        }
        return isNew;
    }

	/**
	 * Rewrites the JSON of the cache row that matches both cid and category; no row is added when
	 * none matches. saveCache calls it for pairs that already exist.
	 */
	public void updateCacheData(String cid, String catid, DataVO dataVO) {
		try {
			String string = new JSONSerializer().deepSerialize(dataVO);
			SQLiteStatement statement = AppInitializer
					.getDatabase()
					.compileStatement(
							"UPDATE cache_table SET dataarray = ? WHERE _cid = ? AND _categoryid = ?;");
			statement.bindString(1, string);
			statement.bindString(2, cid);
			statement.bindString(3, catid);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Returns the DataVOs in the data table whose _cid is not in idsToExclude. The same exclusion
	 * query is run first against video_downloading_table. Missing tables are skipped. A failure in
	 * either query is logged, and the VOs gathered so far are returned.
	 */
	public ArrayList<DataVO> loadDownloadsNotIn(Context ctx, ArrayList<String> idsToExclude) {


		JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();

		Cursor cursor = null;
		ArrayList<DataVO> downloadedDataVOs = new ArrayList<DataVO>();
		ArrayList<String> downloadingIds = new ArrayList<String>();
		try {

			String query = "";

			// ids of the items that are still downloading, kept in video_downloading_table
			if (tableExists("video_downloading_table")) {
				ArrayList<String> queryArgs = new ArrayList<String>();
				query = "Select _videocid FROM video_downloading_table WHERE _videocid NOT IN ( ";
				// The clause is closed on the last id, or after the loop when idsToExclude is
				// empty, which gives an empty "NOT IN ( );" that excludes nothing.
				// Example: ids ["a","b"] build "NOT IN ( ?, ? );" with args {"a","b"}.
				for (int i = 0; i < idsToExclude.size(); i++) {
					if (i == idsToExclude.size() - 1) {
						query = query + "? );";
						queryArgs.add(idsToExclude.get(i));
					} else {

						// A null or blank id (other than the last) is skipped: it gets neither a
						// placeholder nor a bound argument, so the count of "?" stays equal to
						// queryArgs.size().
						if (idsToExclude.get(i) == null || idsToExclude.get(i).equals("") || idsToExclude.get(i).equals(" ")) {
							continue;
						}
						query = query + "?, ";
						queryArgs.add(idsToExclude.get(i));
					}
				}

				if (idsToExclude.isEmpty()) query = query + ");";
				// The args array holds exactly one entry per placeholder, because the loop adds
				// both together.
				cursor = AppInitializer.getDatabase().rawQuery(query, queryArgs.toArray(new String[0]));
				if (cursor.moveToFirst()) {
					do {
						downloadingIds.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}

			} else {
				cursor = null;
			}

			// downloaded objects which are stored in the data table
			if (tableExists("data")) {
				ArrayList<String> queryArgs = new ArrayList<String>();
				query = "Select dataarray FROM data WHERE _cid NOT IN ( ";
				// Same placeholder building as above, so the two queries exclude exactly the same
				// ids and handle an empty list the same way.
				for (int i = 0; i < idsToExclude.size(); i++) {
					if (i == idsToExclude.size() - 1) {
						query = query + "? );";
						queryArgs.add(idsToExclude.get(i));
					} else {

						// Example: ["a", " ", "b"] skips the blank middle id and builds "NOT IN (
						// ?, ? );" with {"a", "b"}. The last id is bound even when it is blank.
						if (idsToExclude.get(i) == null || idsToExclude.get(i).equals("") || idsToExclude.get(i).equals(" ")) {
							continue;
						}
						query = query + "?, ";
						queryArgs.add(idsToExclude.get(i));
					}
				}

				if (idsToExclude.isEmpty()) query = query + ");";
				cursor = AppInitializer.getDatabase().rawQuery(query, queryArgs.toArray(new String[0]));
				if (cursor.moveToFirst()) {
					do {
						DataVO vo = new DataVO();
						vo = deserializer.deserialize(cursor.getString(0), DataVO.class);
						downloadedDataVOs.add(vo);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			Utils.logException(e, "", "");
			logError(e, "getExtraDownloadedFileListFromDB");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return downloadedDataVOs;
	}

	/**
	 * Marks the notification with this _nid as clicked; the id is written into the SQL text as a
	 * number.
	 */
	public void markNotificationClicked(int nid) {
		try {
			SQLiteStatement statement = AppInitializer.getDatabase().compileStatement(
					"UPDATE app_notification_table SET _IsClicked = 1 WHERE _nid = " + nid + ";");
			statement.execute();
			statement.close();
		} catch (Exception e) {
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Saves a micro app value and reports through cbContext. A key stored nowhere is inserted. For
	 * a global key, another app's row with permission 'false' blocks the save; otherwise a row
	 * this app can reach (see hasMicroappStorage) is updated, or a new row is inserted. A personal
	 * key updates this app's row in the same environment, or inserts one. Example: app A saving
	 * global k, which app B holds with permission 'false', gets the no-permission error.
	 */
	public void saveLocalStorageData(final String microappId,
			String key, String value, final int isGlobal, final Context context,
			final CallbackContext cbContext, boolean permission,
			String envType) {
		try {

			if (!getInstance().hasMicroappKey(key)) {
				// Insert
				SQLiteStatement statement = AppInitializer
						.getDatabase()
						.compileStatement(
								"INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
				statement.bindString(1, microappId);
				statement.bindString(2, key);
				statement.bindString(3, value);
				statement.bindLong(4, isGlobal);
				// The flag is stored as the text "true" or "false", which is the form the
				// permission = 'true' and permission = 'false' tests elsewhere compare against.
				statement.bindString(5, String.valueOf(permission));
				statement.bindString(6, envType);
				statement.execute();
				statement.close();

				DronaHQStorage.sendSuccess(context.getResources()
						.getString(R.string.value_saved_successfully),
						cbContext);
			} else {
				if (isGlobal == 1) {

					// check permission.
					if (hasOtherAppGlobalValue(microappId, key, envType)) {
						DronaHQStorage.sendError(context
								.getResources()
								.getString(
										R.string.failed_to_save_value_no_permission),
								cbContext);
					} else {
						if (getInstance().hasMicroappStorage(microappId,
								key, envType)) {
							// The update also sets microapp_id to this app, so a shared row
							// matched through permission = 'true' now carries the caller's id.
							SQLiteStatement statement = AppInitializer
									.getDatabase()
									.compileStatement(
											"UPDATE microapp_local_storage_table SET microapp_id = ?, value = ?, is_global = ?, permission = ?, env_type = ?  WHERE ((microapp_id = ? AND is_global = '1')  OR (is_global = 1 AND permission = 'true'))  AND key = ?  AND env_type = ? ;");
							statement.bindString(1, microappId);
							statement.bindString(2, value);
							statement.bindLong(3, isGlobal);
							statement
									.bindString(4, String.valueOf(permission));
							statement.bindString(5, envType);
							statement.bindString(6, microappId);
							statement.bindString(7, key);
							statement.bindString(8, envType);
							statement.execute();
							statement.close();

							DronaHQStorage
									.sendSuccess(
											context.getResources()
													.getString(
															R.string.value_saved_successfully),
											cbContext);
						} else {
							SQLiteStatement statement = AppInitializer
									.getDatabase()
									.compileStatement(
											"INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
							statement.bindString(1, microappId);
							statement.bindString(2, key);
							statement.bindString(3, value);
							statement.bindLong(4, isGlobal);
							statement
									.bindString(5, String.valueOf(permission));
							statement.bindString(6, envType);
							statement.execute();
							statement.close();
							DronaHQStorage
									.sendSuccess(
											context.getResources()
													.getString(
															R.string.value_saved_successfully),
											cbContext);
						}
					}
				} else {
					if (getInstance().hasLocalStorageValue(microappId,
							key, envType)) {
						SQLiteStatement statement = AppInitializer
								.getDatabase()
								.compileStatement(
										"UPDATE microapp_local_storage_table SET microapp_id = ?, value = ?, is_global = ?, permission = ?, env_type = ?  WHERE (microapp_id = ? AND is_global = 0)  AND key = ?  AND env_type = ? ;");
						statement.bindString(1, microappId);
						statement.bindString(2, value);
						statement.bindLong(3, isGlobal);
						statement.bindString(4, String.valueOf(permission));
						statement.bindString(5, envType);
						statement.bindString(6, microappId);
						statement.bindString(7, key);
						statement.bindString(8, envType);
						statement.execute();
						statement.close();

						DronaHQStorage.sendSuccess(context.getResources()
								.getString(R.string.value_saved_successfully),
								cbContext);
					} else {
						SQLiteStatement statement = AppInitializer
								.getDatabase()
								.compileStatement(
										"INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
						statement.bindString(1, microappId);
						statement.bindString(2, key);
						statement.bindString(3, value);
						statement.bindLong(4, isGlobal);
						statement.bindString(5, String.valueOf(permission));
						statement.bindString(6, envType);
						statement.execute();
						statement.close();
						DronaHQStorage.sendSuccess(context.getResources()
								.getString(R.string.value_saved_successfully),
								cbContext);
					}
				}
			}
		} catch (Exception e) {
			// Any exception sends the generic save failure to cbContext and is logged.
			DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value), cbContext);
			logError(e, "insertOrUpdateLocalStorageDataFinal");
		}
	}

	/**
	 * Marks every notification of the app as clicked in one statement.
	 */
	public void markAppNotificationClicked(String appid) {
		try {
			SQLiteStatement statement = AppInitializer.getDatabase()
					.compileStatement("UPDATE app_notification_table SET _IsClicked = 1 WHERE _appid = ?;");
			statement.bindString(1, appid);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Runs the delete only when al_new_table exists and has rows. Only SQLException is caught.
	 */
	public void clearAccountLock() {
		try {
			if (tableExists("al_new_table") && getInstance().hasNewAlEntries()) {
				SQLiteStatement statement = AppInitializer.getDatabase()
						.compileStatement("DELETE FROM al_new_table WHERE al_key = \"account_lock_key\";");
				statement.execute();
				statement.close();
			}
		} catch (SQLException e) {
			Utils.logException(e, "deleteAccountLockTable", "DBManager");
		}
	}

	/**
	 * Starts at true and turns false when any device row stores exactly "false". This is the
	 * opposite default from isWifiEnabled and isProxyEnabled, which need an exact "true".
	 */
	public boolean isRoamingEnabled(String id) {
		boolean isRoam = true;
		Cursor cursor = null;
		try {
			cursor = AppInitializer.getDatabase().rawQuery(
					"SELECT roaming_settings FROM settings_table WHERE device_id = ?;", new String[] { id });
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(0).equals("false")) {
						isRoam = false;
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(tag + " :" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isRoam;
	}

	/**
	 * True only when a device row stores exactly "true" in wifi_settings; false with no row or on
	 * error.
	 */
	public boolean isWifiEnabled(String id) {
		boolean iswifi = false;
		Cursor cursor = null;
		try {
			cursor = AppInitializer.getDatabase().rawQuery(
					"SELECT wifi_settings FROM settings_table WHERE device_id = ?;", new String[] { id });
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(0).equals("true")) {
						iswifi = true;
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(tag + " :" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return iswifi;
	}

	/**
	 * Keeps one stored home-screen category text. When getOldHomescreenCategory returns null, for
	 * no row or an unreadable one, an INSERT runs; otherwise row _id 1 is updated.
	 */
	public void saveOldHomescreenCatvo(String catVoText) {
		try {
			if (getOldHomescreenCategory() == null) {
				// insert
				SQLiteStatement statement = AppInitializer
						.getDatabase()
						.compileStatement(
								"INSERT INTO old_custom_homescreen_table(old_homescreen_catvo_text) values (?)");
				statement.bindString(1, catVoText);
				statement.execute();
				statement.close();
			} else {
				SQLiteStatement statement = AppInitializer
						.getDatabase()
						.compileStatement(
								"UPDATE old_custom_homescreen_table SET old_homescreen_catvo_text = ?  WHERE _id = 1");
				statement.bindString(1, catVoText);
				statement.execute();
				statement.close();
			}

		} catch (Exception e) {
			Utils.logException(e, "insertOldHomescreenCatvoData", "DBManager");
		}
	}

	/**
	 * Passes "" as removeUserId, so user_id_table is cleared along with every other table that
	 * deleteAllData handles.
	 */
	public void clearAllData(Context context) {
		deleteAllData(context,"");
	}

	/**
	 * Empties the listed tables one after another, each only if it exists. A removeUserId equal to
	 * "wnc" keeps user_id_table; any other value clears it. One shared try covers all the deletes,
	 * so an exception stops the remaining ones and is logged with the device id from AppState.
	 * couch_db_details_table is cleared through deleteCouchDbDetails, which catches its own
	 * errors.
	 */
	public void deleteAllData(Context context,String removeUserId){
		try {

		SQLiteStatement statement = null;

		if (tableExists("data")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM data;");
			statement.execute();
			statement.close();
		}

		if (tableExists("video_downloading_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM video_downloading_table;").execute();
		}

		if (tableExists("quiz_attempt_count_table")) {
			AppInitializer.getDatabase().compileStatement(" DELETE  FROM quiz_attempt_count_table;").execute();
		}

		if (tableExists("quiz_answers_table")) {
			AppInitializer.getDatabase().compileStatement(" DELETE  FROM quiz_answers_table;").execute();
		}

		if (tableExists("seamless_data_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM seamless_data_table;").execute();
		}

		if (tableExists("user_id_table")) {
			// equals is called on removeUserId, so a null value throws here and the catch ends the
			// run.
			if (!removeUserId.equals("wnc")) {
				AppInitializer.getDatabase().compileStatement("DELETE  FROM user_id_table;").execute();
			}
		}

		if (tableExists("pending_access_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM pending_access_table;").execute();
		}
		if (tableExists("settings_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM settings_table;").execute();
		}

		if (tableExists("meta_data_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM meta_data_table;").execute();
		}

		if (tableExists("notifications_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM notifications_table;").execute();
		}

		if (tableExists("offlline_days_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM offlline_days_table;").execute();
		}

		if (tableExists("file_uploading_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM file_uploading_table;").execute();
		}

		if (tableExists("sent_draft_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM sent_draft_table;").execute();
		}
		if (tableExists("bookmark_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM bookmark_table;").execute();
		}

		if (tableExists("notifications_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM notifications_table;");
			statement.execute();
			statement.close();
		}
		if (tableExists("cache_table")) {
			AppInitializer.getDatabase().compileStatement("DELETE  FROM cache_table;").execute();
		}

		if (tableExists("knowledge_feeds_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("saveToDownloads")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
			statement.execute();
			statement.close();
		}

		if (tableExists("tempCacheLongJSON")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
			statement.execute();
			statement.close();
		}

		if (tableExists("reshareAuthorList_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("pending_inbox_notifications_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("pending_notifications_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("inbox_cache_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("pending_zip_downloaded_notifications_table")) {
			statement = AppInitializer.getDatabase()
					.compileStatement("DELETE  FROM pending_zip_downloaded_notifications_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("app_notification_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM app_notification_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("download_sync_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM download_sync_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("mpin_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM mpin_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("al_new_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM al_new_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("old_custom_homescreen_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM old_custom_homescreen_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("raw_app_meta_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM raw_app_meta_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("raw_inbox_data_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM raw_inbox_data_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("microapp_local_storage_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("offline_sync_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM offline_sync_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("couch_db_details_table")) {
			deleteCouchDbDetails();
		}

		if (tableExists("reminder_table")) {
			statement = AppInitializer.getDatabase().compileStatement("DELETE  FROM reminder_table;");
			statement.execute();
			statement.close();
		}

	} catch (Exception e) {
			Utils.logExceptionDetails(555, "deleteAllDataFromDB() Exception Message:" + e.toString(), AppState
					.getInstance().getDeviceId(context), context, e);
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Tracks online and offline opens for one milestone row of access_offline_check_table. Online:
	 * stores today as the last online date, sets the last offline date to NULL and open_count to
	 * 0. Offline: stores today as the last offline date and sets open_count one above
	 * getOpenCount. Example: a row at 2 becomes 3; with no row, getOpenCount gives 0 and the new
	 * row starts at 1.
	 */
	public void updateOfflineAccessCheck(Context ctx,int milestoneId, boolean isOnline) {

		try {
			if (isOnline) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(ctx.getResources().getString(
						R.string.standard_date_format));
				String strDate = dateFormat.format(new Date());

				if (isValueStored("" + milestoneId, "access_offline_check_table", "_id")) {
					// Concatenating null puts the word null into the SQL, so the column is set to
					// SQL NULL.
					SQLiteStatement statement = AppInitializer.getDatabase().compileStatement(
							"UPDATE access_offline_check_table SET update_lastonline_date = '" + strDate
									+ "', update_lastoffline_date= " + null + ", open_count= '0' WHERE _id = "
									+ milestoneId + ";");
					statement.execute();
					statement.close();
				} else { // new into table
					SQLiteStatement statement = AppInitializer
							.getDatabase()
							.compileStatement(
									"INSERT INTO access_offline_check_table(_id , update_lastonline_date , open_count) values (?,?,?)");
					statement.bindLong(1, milestoneId);
					statement.bindString(2, strDate);
					statement.bindLong(3, 0);
					statement.execute();
					statement.close();
				}
			} else {

				int offlineCount = getInstance().getOpenCount(milestoneId);

				SimpleDateFormat dateFormat = new SimpleDateFormat(ctx.getResources().getString(
						R.string.standard_date_format));
				String strDate = dateFormat.format(new Date());

				if (isValueStored("" + milestoneId, "access_offline_check_table", "_id")) {
					SQLiteStatement statement = AppInitializer.getDatabase().compileStatement(
							"UPDATE access_offline_check_table SET update_lastoffline_date = '" + strDate
									+ "', open_count = '" + (offlineCount + 1) + "' WHERE _id = "
									+ milestoneId + ";");
					statement.execute();
					statement.close();
				} else { // new into table
					SQLiteStatement statement = AppInitializer
							.getDatabase()
							.compileStatement(
									"INSERT INTO access_offline_check_table(_id , update_lastoffline_date , open_count) values (?,?,?)");
					statement.bindLong(1, milestoneId);
					statement.bindString(2, strDate);
					statement.bindLong(3, (offlineCount + 1));
					statement.execute();
					statement.close();
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Rewrites the JSON of the inbox cache row with this cid; no row is created. saveInboxCache
	 * calls it for ids that already exist.
	 */
	public void updateInboxCacheData(String cid, DataVO dataVO) {
		try {
			String string = new JSONSerializer().deepSerialize(dataVO);
			SQLiteStatement statement = AppInitializer.getDatabase().compileStatement(
					"UPDATE inbox_cache_table SET dataarray = ? WHERE _cid = ?;");
			statement.bindString(1, string);
			statement.bindString(2, cid);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Upsert of the favourite flag and like count for the cid. These are separate columns from
	 * __IsBookMarked, which this insert leaves unset. isBookmarkFavourite reads __IsFav.
	 */
	public void saveBookmark(String cid, int isFav, int likeCount) {
		try {
			if (!getInstance().rowExists(cid, "bookmark_table", "_cid")) { // insert
				SQLiteStatement statement = AppInitializer
						.getDatabase()
						.compileStatement(
								"INSERT INTO bookmark_table(_cid, __IsFav, __LikeCount) values (?,?,?)");
				statement.bindString(1, cid);
				statement.bindLong(2, isFav);
				statement.bindLong(3, likeCount);
				statement.execute();
				statement.close();
			} else { // update
				SQLiteStatement statement = AppInitializer.getDatabase().compileStatement(
						"UPDATE bookmark_table SET __IsFav = '" + isFav
								+ "' , __LikeCount = '" + likeCount + "' WHERE _cid = ?;");
				statement.bindString(1, cid);
				statement.execute();
				statement.close();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

    /**
     * Row id of the latest successful INSERT on this connection, from last_insert_rowid(); the
     * table argument is not used. Returns 0 on error. insertNotification reads it right after its
     * INSERT.
     */
    public int getLastInsertId(String table) {
        Cursor cursor = null;
        int lastInsertId = 0;
        try {
            //noinspection ConstantConditions
            cursor = AppInitializer.getDatabase().rawQuery(
                    "SELECT last_insert_rowid()", null);
            if (cursor.moveToFirst()) {
                do {
                    lastInsertId = Integer.parseInt(cursor.getString(0));
                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            System.out.println(tag + " :" + e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastInsertId;
    }

    /**
     * Queues a zip-download notification as unclicked. Failures are dropped without logging, and
     * there is no duplicate check on the message.
     */
    public void insertPendingZipDownloadedNotification(String payloadString) {

        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO pending_zip_downloaded_notifications_table(_message , _IsClicked) values (?,?)");
            sqLiteStatement.bindString(1, payloadString);
            sqLiteStatement.bindLong(2, 0);
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception exception) {
        }


    }

    /**
     * Moves a data row to a new cid and replaces its JSON in one UPDATE; String.valueOf turns null
     * ids into "null". updateVideoDownloadingcid does the same rename for the download row.
     */
    public void updateDataCidAndArray(String cid, String newCid, DataVO dataVO) {
        try {
            String longJSON = new JSONSerializer().deepSerialize(dataVO);
            SQLiteStatement sqLiteStatement = null;
            sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE data SET _cid = ?,dataarray = ? WHERE _cid = ?;");
            sqLiteStatement.bindString(1, String.valueOf(newCid));
            sqLiteStatement.bindString(2, longJSON);
            sqLiteStatement.bindString(3, String.valueOf(cid));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            Utils.logException(exception, "", "");
        }
    }

    // Removes every reminder whose id starts with the given prefix followed by "_"
    public void deleteAllReminder(String reminderIdPrefix) {
        try {
            if (tableExists("reminder_table")) {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE FROM reminder_table WHERE _id LIKE ? ESCAPE '\\';");
                // Example: the prefix "app1" gives the pattern app1\_%, which removes "app1_x" but
                // not "app10_x". A backslash in the prefix is doubled first, so it stays literal
                // under ESCAPE.
                sqLiteStatement.bindString(1, reminderIdPrefix.replace("\\", "\\\\") + "\\_%");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (SQLException exception) {
            Utils.logException(exception, "deleteAllReminder", "DBManager");
        }
    }

    /**
     * True when the first bookmark row for the cid has __IsFav equal to 1, as written by
     * saveBookmark(String, int, int).
     */
    public boolean isBookmarkFavourite(String cid) {
        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = AppInitializer.getDatabase().rawQuery(
                    "select __IsFav from bookmark_table where _cid = ?;", new String[]{cid});
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Clears cached content during migration while keeping in-progress downloads. Data rows
     * survive only if their cid is in getDownloadingVideoIds, and the other listed tables are
     * emptied. user_id_table, video_downloading_table, meta_data_table and
     * microapp_local_storage_table are not touched. With no downloading ids the clause becomes NOT
     * IN ( ), and every data row is deleted.
     */
    public void deleteAllOldDataonMigration(Context context) {

        try {
            if (tableExists("data")) {
                ArrayList<String> array = getDownloadingVideoIds();
                String query = "DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int i = 0; i < array.size(); i++) {
                    if (i == array.size() - 1)
                        query = query + "?" + " );";
                    else
                        query = query + "?" + ", ";
                }
                if (array.isEmpty()) query = query + ");";
                final SQLiteStatement deleteCacheTableSqLiteStatement = AppInitializer.getDatabase().compileStatement(query);
                // bindAll fills the placeholders in list order, one per id, which matches the
                // count built above.
                bindAll(deleteCacheTableSqLiteStatement, array);
                deleteCacheTableSqLiteStatement.execute();
                deleteCacheTableSqLiteStatement.close();
            }

            if (tableExists("seamless_data_table")) {
                final SQLiteStatement deletesavetodownloadsSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM seamless_data_table;");
                deletesavetodownloadsSqLiteStatement.execute();
            }

            if (tableExists("pending_access_table")) {
                final SQLiteStatement deletePendingAccessSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
                deletePendingAccessSqLiteStatement.execute();
            }


            if (tableExists("settings_table")) {
                final SQLiteStatement deleteSettingsSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM settings_table;");
                deleteSettingsSqLiteStatement.execute();
            }


            if (tableExists("settingstemp_table")) {
                final SQLiteStatement deleteSettingstempSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM settingstemp_table;");
                deleteSettingstempSqLiteStatement.execute();
            }


            if (tableExists("notifications_table")) {
                final SQLiteStatement deleteNotificationsSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                deleteNotificationsSqLiteStatement.execute();
            }


            if (tableExists("offlline_days_table")) {
                final SQLiteStatement deleteDaysSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM offlline_days_table;");
                deleteDaysSqLiteStatement.execute();
            }

            if (tableExists("file_uploading_table")) {
                final SQLiteStatement deleteFileUploadingSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM file_uploading_table;");
                deleteFileUploadingSqLiteStatement.execute();
            }


            if (tableExists("sent_draft_table")) {
                final SQLiteStatement deleteSentdraftSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM sent_draft_table;");
                deleteSentdraftSqLiteStatement.execute();
            }


            if (tableExists("bookmark_table")) {
                final SQLiteStatement deleteBookmarkSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM bookmark_table;");
                deleteBookmarkSqLiteStatement.execute();
            }


            if (tableExists("notifications_table")) {
                final SQLiteStatement deleteNotificationsSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                deleteNotificationsSqLiteStatement.execute();


            }
            if (tableExists("cache_table")) {
                final SQLiteStatement deleteCacheTableSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM cache_table;");
                deleteCacheTableSqLiteStatement.execute();

            }

            if (tableExists("knowledge_feeds_table")) {
                final SQLiteStatement deleteKnowledgeFeedsTableSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
                deleteKnowledgeFeedsTableSqLiteStatement.execute();
            }


            if (tableExists("saveToDownloads")) {
                final SQLiteStatement deleteSavetodownloadsSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
                deleteSavetodownloadsSqLiteStatement.execute();
            }

            if (tableExists("tempCacheLongJSON")) {
                final SQLiteStatement deleteTempCacheTableSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
                deleteTempCacheTableSqLiteStatement.execute();
            }


            if (tableExists("reshareAuthorList_table")) {
                final SQLiteStatement deleteReshareAuthorTableSQLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
                deleteReshareAuthorTableSQLiteStatement.execute();
            }

            if (tableExists("pending_inbox_notifications_table")) {
                final SQLiteStatement deletePendingInboxNotificationsSQLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                deletePendingInboxNotificationsSQLiteStatement.execute();
            }
            if (tableExists("pending_notifications_table")) {
                final SQLiteStatement deletePendingNotificationsSQLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
                deletePendingNotificationsSQLiteStatement.execute();
            }
            if (tableExists("inbox_cache_table")) {
                final SQLiteStatement deleteInboxCache = AppInitializer.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                deleteInboxCache.execute();
            }



        } catch (Exception exception) {
            Utils.logExceptionDetails(555, "deleteAllOldDataFromDB_OnMigration() Exception Message:" + exception.toString(), AppState.getInstance().getDeviceId(context), context, exception);
            Utils.logException(exception, "", "");
        }
    }

    /**
     * Queues an inbox notification unless a row with the same message text already exists.
     * Failures are dropped without logging.
     */
    public void insertPendingInboxNotification(String notification) {
        try {
            if (!rowExists(notification, "pending_inbox_notifications_table", "_message")) {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO pending_inbox_notifications_table(_message , _IsClicked) values (?,?)");
                sqLiteStatement.bindString(1, notification);
                sqLiteStatement.bindLong(2, 0);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (Exception exception) {
        }

    }

    /**
     * Renames the video row's cid; updateDataCidAndArray does the same for the data row.
     */
    public void updateVideoDownloadingcid(String cid, String newCid) {
        try {
            SQLiteStatement sqLiteStatement = null;
            sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE video_downloading_table SET _videocid = ? WHERE _videocid = ?;");
            sqLiteStatement.bindString(1, String.valueOf(newCid));
            sqLiteStatement.bindString(2, String.valueOf(cid));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
    }

    // apiType 0 removes all values of the micro app, 1 only its local ones, 2 only its global ones
    public void deleteValuesFromLocalStorageTable(int apiType, String microappId, Context context, CallbackContext callbackContext, String environmentType) {

        // apiType values other than 0, 1 and 2 do nothing. Only SQLException is caught, and only
        // then is the callback used, provided one is given; a successful delete sends nothing.
        try {
            if (apiType == 0) {
                if (tableExists("microapp_local_storage_table")) {
                    final SQLiteStatement deleteLocalStorageSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND env_type = ?");
                    deleteLocalStorageSqLiteStatement.bindString(1, microappId);
                    deleteLocalStorageSqLiteStatement.bindString(2, environmentType);
                    deleteLocalStorageSqLiteStatement.execute();
                    deleteLocalStorageSqLiteStatement.close();
                }
            } else if (apiType == 1) {
                if (tableExists("microapp_local_storage_table")) {
                    final SQLiteStatement deleteLocalStorageSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND is_global = 0 AND env_type = ?");
                    deleteLocalStorageSqLiteStatement.bindString(1, microappId);
                    deleteLocalStorageSqLiteStatement.bindString(2, environmentType);
                    deleteLocalStorageSqLiteStatement.execute();
                    deleteLocalStorageSqLiteStatement.close();
                }
            } else if (apiType == 2) {
                if (tableExists("microapp_local_storage_table")) {
                    final SQLiteStatement deleteLocalStorageSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND is_global = 1 AND env_type = ?");
                    deleteLocalStorageSqLiteStatement.bindString(1, microappId);
                    deleteLocalStorageSqLiteStatement.bindString(2, environmentType);
                    deleteLocalStorageSqLiteStatement.execute();
                    deleteLocalStorageSqLiteStatement.close();
                }
            }
        } catch (SQLException error) {
            if (callbackContext != null) {
                DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value), callbackContext);
            }
            logError(error, "deleteAllValuesFromLocalStorageTable");
        }
    }

    /**
     * Reads the cached long JSON and its cid from tempCacheLongJSON. With no row, both fields of
     * the returned LongJsonVO are ""; the returned object itself is never null.
     */
    public LongJsonVO getLongJsonFromTempCacheTable(String cid) {
        String ret = "";
        String retCidStr = "";
        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = AppInitializer.getDatabase().rawQuery(
                    "select *  from tempCacheLongJSON WHERE _cid = ?;", new String[]{cid});
            if (cursor.moveToFirst()) {
                do {
                    ret = cursor.getString(cursor.getColumnIndex("long_json"));
                    retCidStr = cursor.getString(cursor.getColumnIndex("_cid"));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Utils.logException(exception, "", "");
            Utils.logByLevel("d", "exception while reading", "");
            System.out.println(tag + " :" + exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new LongJsonVO(retCidStr, ret);
    }

    /**
     * Queues a notification payload as unclicked. Unlike insertPendingInboxNotification there is
     * no duplicate check, and failures are dropped.
     */
    public void insertPendingNotification(String payloadString) {

        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO pending_notifications_table(_message , _IsClicked) values (?,?)");
            sqLiteStatement.bindString(1, payloadString);
            sqLiteStatement.bindLong(2, 0);
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception exception) {
        }


    }

    /**
     * Rewrites the JSON of an existing data row. A null, empty or single-space cid skips the
     * write, and no row is inserted.
     */
    public void updateDataArray(String cid, DataVO longJsonvo) {
        try {
            if (cid != null && !cid.equals("") && !cid.equals(" ")) {
                String longJSON = new JSONSerializer().deepSerialize(longJsonvo);
                SQLiteStatement sqLiteStatement;
                sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE data SET dataarray = ? WHERE _cid = ?;");
                sqLiteStatement.bindString(1, longJSON);
                sqLiteStatement.bindString(2, cid);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception exception) {
            Utils.logException(exception, "", "");
        }
    }

    /**
     * Deletes one category's cache rows. There is no try block, so a database error reaches the
     * caller.
     */
    public void deleteCacheTableBycategoryID(String categoryid) {
        if (tableExists("cache_table")) {
            final SQLiteStatement deleteCacheTableSqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM cache_table WHERE _categoryid = ?;");
            deleteCacheTableSqLiteStatement.bindString(1, String.valueOf(categoryid));
            deleteCacheTableSqLiteStatement.execute();
            deleteCacheTableSqLiteStatement.close();
        }
    }

    /**
     * Returns a saved item only when its row has is_downloads = 1; rows saved only for the inbox
     * are not returned. Defaults are "" for the texts and 0 for both flags.
     */
    public LongJsonVODownloadsDb getLongJsonFromSavedDownloads(String cid) {
        String ret = "";
        String retCidStr = "";
        long isDownloads = 0;
        long isInBox = 0;
        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = AppInitializer.getDatabase().rawQuery(
                    "select *  from saveToDownloads WHERE _cid = ? AND is_downloads = 1;", new String[]{cid});
            if (cursor.moveToFirst()) {
                do {
                    ret = cursor.getString(cursor.getColumnIndex("long_json"));
                    retCidStr = cursor.getString(cursor.getColumnIndex("_cid"));
                    isDownloads = cursor.getLong(cursor.getColumnIndex("is_downloads"));
                    isInBox = cursor.getLong(cursor.getColumnIndex("is_inbox"));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Utils.logException(exception, "", "");
            Utils.logByLevel("d", "exception while reading", "getLongJsonFromSavedDownloads");
            System.out.println(tag + " :" + exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new LongJsonVODownloadsDb(retCidStr, ret, isDownloads, isInBox);
    }

    /**
     * Adds a pending access record, with the cid going into pending_string_index. There is no
     * duplicate check. getPendingAccess returns the last row read, and deletePendingAccess clears
     * all rows.
     */
    public void insertPendingAccess(String cid, PendingAccessVO pendingAccessVO) {
        try {
            JSONSerializer jsonSerializer = new JSONSerializer();
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO pending_access_table(pending_string_index, pending_string_vo) values (?,?)");
            String pendingAccessString = jsonSerializer.deepSerialize(pendingAccessVO);
            sqLiteStatement.bindString(1, cid);
            sqLiteStatement.bindString(2, pendingAccessString);
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Rewrites every field of the reminder row with the same _id, each bound as text through
     * String.valueOf. A null field becomes "null", and the notification type is stored as digits.
     */
    public void updateReminder(ReminderModel reminderModel) {
        try {
            SQLiteStatement sqLiteStatement = null;
            sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE reminder_table SET _title = ?,_description = ?,_time = ?,_repetition = ?,_payload = ?,_NotificationType = ? WHERE _id = ?;");
            sqLiteStatement.bindString(1, String.valueOf(reminderModel.getTitle()));
            sqLiteStatement.bindString(2, String.valueOf(reminderModel.getDescription()));
            sqLiteStatement.bindString(3, String.valueOf(reminderModel.getTime()));
            sqLiteStatement.bindString(4, String.valueOf(reminderModel.getRepetition()));
            sqLiteStatement.bindString(5, String.valueOf(reminderModel.getPayload()));
            sqLiteStatement.bindString(6, String.valueOf(reminderModel.getNotificationType()));
            sqLiteStatement.bindString(7, String.valueOf(reminderModel.getId()));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            Utils.logException(exception, "", "");
        }
    }

    /**
     * Deletes from data, video_downloading_table and saveToDownloads every row whose id is not in
     * the keep list. Example: ["a", "b"] keeps rows a and b in each table, while an empty list
     * builds NOT IN ( ) and empties all three. Errors are dropped without logging, and a failure
     * stops the remaining tables.
     */
    public void deleteStaleVideo(Context context, ArrayList<String> arrayList) {
        try {
            if (tableExists("data")) {
                String query = "DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == arrayList.size() - 1)
                        query = query + "?" + " );";
                    else
                        query = query + "?" + ", ";
                }
                if (arrayList.isEmpty()) query = query + ");";
                final SQLiteStatement deleteCacheTableSqLiteStatement = AppInitializer.getDatabase().compileStatement(query);
                bindAll(deleteCacheTableSqLiteStatement, arrayList);
                deleteCacheTableSqLiteStatement.execute();
                deleteCacheTableSqLiteStatement.close();
            }
            if (tableExists("video_downloading_table")) {
                String queryDownload = "DELETE  FROM video_downloading_table WHERE _videocid NOT IN ( ";
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == arrayList.size() - 1)
                        queryDownload = queryDownload + "?" + " );";
                    else
                        queryDownload = queryDownload + "?" + ", ";
                }
                if (arrayList.isEmpty()) queryDownload = queryDownload + ");";
                final SQLiteStatement deleteDownloadingTableSqLiteStatement = AppInitializer.getDatabase().compileStatement(queryDownload);
                bindAll(deleteDownloadingTableSqLiteStatement, arrayList);
                deleteDownloadingTableSqLiteStatement.execute();
                deleteDownloadingTableSqLiteStatement.close();
            }
            if (tableExists("saveToDownloads")) {
                String queryDownload = "DELETE  FROM saveToDownloads WHERE _cid NOT IN ( ";
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == arrayList.size() - 1)
                        queryDownload = queryDownload + "?" + " );";
                    else
                        queryDownload = queryDownload + "?" + ", ";
                }
                if (arrayList.isEmpty()) queryDownload = queryDownload + ");";
                final SQLiteStatement deleteSaveToDownloadsTableSqLiteStatement = AppInitializer.getDatabase().compileStatement(queryDownload);
                bindAll(deleteSaveToDownloadsTableSqLiteStatement, arrayList);
                deleteSaveToDownloadsTableSqLiteStatement.execute();
                deleteSaveToDownloadsTableSqLiteStatement.close();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * mpin of the device row; "" when no row matches.
     */
    public String getMpinFromDB(String deviceId) {
        Cursor cursor = null;
        String ret = "";
        try {
            //noinspection ConstantConditions
            cursor = AppInitializer.getDatabase().rawQuery(
                    "select mpin from mpin_table where device_id = ?;", new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                do {
                    ret = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "getMpinFromDB", "DBManager");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Stores the selected answers under the question id with '_' replaced by 'x', the key that
     * getQuizAnswers and updateQuizAnswers use. There is no duplicate check.
     */
    public void insertQuizAnswers(String questionCid, JSONArray which) {
        try {
            questionCid = questionCid.replace("_","x");
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO quiz_answers_table(question_cid, answers_selected) values (?,?)");
            sqLiteStatement.bindString(1, questionCid);
            sqLiteStatement.bindString(2, which.toString());
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "insertQuizAnswers", AppInitializer.class.getSimpleName());
        }
    }

    /**
     * Rewrites the feed content JSON for the cid; no row is added.
     */
    public void updateKnowledgeFeed(String cid, DataVO data) {
        try {
            String longJSON = new JSONSerializer().deepSerialize(data);
            SQLiteStatement sqLiteStatement;
            sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE knowledge_feeds_table SET knowledge_feed_content = ? WHERE _cid = ?;");
            sqLiteStatement.bindString(1, longJSON);
            sqLiteStatement.bindString(2, cid);
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            Utils.logException(exception, "", "");
        }
    }

    /**
     * Empties couch_db_details_table. Errors are logged and not rethrown.
     */
    public void deleteCouchDbDetails() {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE FROM couch_db_details_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            Utils.logException(exception, "deleteCouchDbDetailsFromDb", "DBManager");
        }
    }

    /**
     * Counts unclicked zip notifications by stepping through the rows. An error leaves the count
     * reached so far.
     */
    public int countPendingZipNotifications() {
        int count = 0;

        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = AppInitializer.getDatabase().rawQuery(
                    "select _id from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0;", null);

            if (cursor.moveToFirst()) {
                do {
                    count = count + 1;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Stores the attempt count as text for a new quiz cid; there is no duplicate check.
     */
    public void insertQuizAttemptCount(String cid, int count) {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO quiz_attempt_count_table(_cid, attempt_count) values (?,?)");
            sqLiteStatement.bindString(1, cid);
            sqLiteStatement.bindString(2, String.valueOf(count));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "insertQuizAttempts", AppInitializer.class.getSimpleName());
        }
    }

    /**
     * Rewrites row _id 1. When that row is missing nothing is written, so the first save goes
     * through insertMetaData.
     */
    public void updateMetaData(MetaVO metaVO) {
        try {
            String longJSON = new JSONSerializer().deepSerialize(metaVO);
            SQLiteStatement sqLiteStatement;
            sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE meta_data_table SET meta_data_array = ? WHERE _id = 1;");
            sqLiteStatement.bindString(1, longJSON);
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            logError(e, "updateMetaData");
        }
    }

    // Rows of "data" also drop the matching row of video_downloading_table
    public void updateCidCascade(String cid, String table, String column) {
        try {
            // Deletes first. Example: ("c1", "data", "_cid") deletes data row c1; then, if a
            // download row c1 exists, the method calls itself for video_downloading_table, which
            // deletes that row and stops because the table is not data.
            deleteFromTable(cid, table, column);

            if (table.equalsIgnoreCase("data")) {
                if (rowExists(cid, "video_downloading_table", "_videocid")) {
                    updateCidCascade(cid, "video_downloading_table", "_videocid");
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Counts the pending notifications still at _IsClicked 0; countPendingNotifications2 counts
     * all rows.
     */
    public int countPendingNotifications() {
        int count = 0;

        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = AppInitializer.getDatabase().rawQuery(
                    "select _id from pending_notifications_table WHERE _IsClicked = 0;", null);

            if (cursor.moveToFirst()) {
                do {
                    count = count + 1;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Appends a raw app meta JSON row. getRawAppMeta returns the last row, and deleteRawAppMeta
     * clears them all.
     */
    public void insertRawAppMeta(JSONObject jsonObject) {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO raw_app_meta_table(app_meta_json) values (?)");
            sqLiteStatement.bindString(1, jsonObject.toString());
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            logError(e, "insertRawAppMetaInDb");
        }
    }

    /**
     * Changes the mpin of the device row; no row is added when none exists.
     */
    public void updateMpin(String deviceId, String mpin) {
        try {
            SQLiteStatement sqLiteStatement;
            sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE mpin_table SET mpin = ? WHERE device_id = ?;");
            sqLiteStatement.bindString(1, String.valueOf(mpin));
            sqLiteStatement.bindString(2, String.valueOf(deviceId));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            Utils.logException(exception, "updateMpin", "DBManager");
        }
    }

    /**
     * Clears all pending inbox notifications when the table exists; errors are printed.
     */
    public void deleteAllPendingInboxNotifications() {
        try {
            if (tableExists("pending_inbox_notifications_table")) {
                SQLiteStatement deletePendingInboxNotificationsTable = AppInitializer.getDatabase().compileStatement("DELETE FROM pending_inbox_notifications_table;");
                deletePendingInboxNotificationsTable.execute();
                deletePendingInboxNotificationsTable.close();
            }
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
    }

    /**
     * Binds the values to placeholders 1..n in list order, and null gets bindNull. With a null in
     * a NOT IN list, SQL makes the test unknown for every row, so a DELETE ... NOT IN built this
     * way removes nothing.
     */
    private static void bindAll(SQLiteStatement statement, ArrayList<String> values) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, values.get(i));
            }
        }
    }

    public String getNotificationAppData(int nid) {
        String appData = null;
        Cursor cursor = null;
        try {
            // Only the last row's _appdata is kept; the loop walks every match and overwrites appData
            // each time. Returns null when no row matches or the query throws.
            cursor = AppInitializer.getDatabase().rawQuery("SELECT _appdata FROM app_notification_table WHERE _nid = '" + nid + "';", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    appData = cursor.getString(0);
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
        return appData;
    }

    public void saveSettings(String userId, String proxy, String security, String wifi, String vibrate, String sound, String popup, String getContentTime, String batteryPercent, String roaming) {
        try {
            if (!rowExists(userId, "settings_table", "device_id")) {
                // The bind order does not follow parameter order: userId goes to device_id and
                // proxy is bound fourth, after wifi; roaming is bound before getContentTime and
                // batteryPercent. An
                // existing row for userId is never updated here; the call does nothing. bindString
                // throws on null, and the catch swallows that, so no row is written.
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO settings_table(device_id,security_settings,wifi_settings,proxy_settings,vibrate_settings,sound_settings,popup_settings,roaming_settings,getcontent_time_settings,battery_percent_settings) values (?,?,?,?,?,?,?,?,?,?)");
                compileStatement.bindString(1, userId);
                compileStatement.bindString(2, security);
                compileStatement.bindString(3, wifi);
                compileStatement.bindString(4, proxy);
                compileStatement.bindString(5, vibrate);
                compileStatement.bindString(6, sound);
                compileStatement.bindString(7, popup);
                compileStatement.bindString(8, roaming);
                compileStatement.bindString(9, getContentTime);
                compileStatement.bindString(10, batteryPercent);
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Removes every queued submission for the base URL and endpoint pair; errors are dropped.
     */
    public void deletePendingSubmission(String cid, String apiName) {
        try {
            if (tableExists("pending_submissions_table")) {
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("DELETE FROM pending_submissions_table WHERE _cid = ? AND _apiname = ?;");
                compileStatement.bindString(1, String.valueOf(cid));
                compileStatement.bindString(2, String.valueOf(apiName));
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the count of the row whose _id is the argument. Returns 0 when that row is missing or
     * the read fails.
     */
    public int getOpenCount(int rowId) {
        int openCount = 0;
        android.database.Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT  open_count FROM access_offline_check_table WHERE _id = ?;", new String[]{String.valueOf(rowId)});
            if (cursor.moveToFirst()) {
                while (true) {
                    openCount = cursor.getInt(0);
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
        return openCount;
    }

    /**
     * Upsert keyed on the VO's IP address, stored as wifi_id; getSeamlessData reads it back by
     * that id.
     */
    public void insertOrUpdateSeamlessData(SeamlessDataVO seamlessDataVO) {
        try {
            if (isValueStored(seamlessDataVO.getIpAddress(), "seamless_data_table", "wifi_id")) {
                updateSeamlessData(seamlessDataVO.getIpAddress(), seamlessDataVO);
                return;
            }
            JSONSerializer serializer = new JSONSerializer();
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO seamless_data_table(wifi_id, seamless_data) values (?,?)");
            String serializedJson = serializer.deepSerialize(seamlessDataVO);
            compileStatement.bindString(1, seamlessDataVO.getIpAddress());
            compileStatement.bindString(2, serializedJson);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Rewrites the JSON of row rowId. The JSON goes inside a quoted SQL literal, so single quotes
     * are doubled first; rowId is written as a number.
     */
    public void updateNotificationVo(int rowId, NotificationsVO notificationsVO) {
        try {
            JSONSerializer serializer = new JSONSerializer();
            String serializedJson = serializer.deepSerialize(notificationsVO);
            String escapedJson = serializedJson.replaceAll("'", "''");
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("UPDATE notifications_table SET notification_vo = '" + escapedJson + "' WHERE _id = " + rowId + ";");
            compileStatement.execute();
            compileStatement.close();
            // The notification is read again after the write, keyed by its own id. The caller's
            // index rowId is not used for this read.
            getNotifications(notificationsVO.getId());
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Deletes the saved-download row for the cid when the table exists; SQLException is dropped.
     */
    public void deleteSaveToDownloads(String cid) {
        try {
            if (tableExists("saveToDownloads")) {
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM saveToDownloads WHERE _cid = ?;");
                compileStatement.bindString(1, String.valueOf(cid));
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Returns {last online date, open count, last offline date} for the milestone row, all as
     * text. The entries stay null when no row matches.
     */
    public String[] getOfflineCheckData(int rowId) {
        android.database.Cursor cursor = null;
        String[] checkData = new String[3];
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT update_lastonline_date , open_count ,update_lastoffline_date FROM access_offline_check_table WHERE _id = " + rowId + ";", null);
            if (cursor.moveToFirst()) {
                while (true) {
                    checkData[0] = cursor.getString(cursor.getColumnIndex("update_lastonline_date"));
                    checkData[1] = cursor.getString(cursor.getColumnIndex("open_count"));
                    checkData[2] = cursor.getString(cursor.getColumnIndex("update_lastoffline_date"));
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
        return checkData;
    }

    /**
     * Caches a DataVO's JSON in tempCacheLongJSON, which holds at most 25 rows. Below the limit, a
     * new cid is inserted with the current time, and a cid already present is left unchanged. At
     * the limit, the row holding the smallest timestamp is overwritten with this cid, its JSON and
     * the current time. Errors are dropped.
     */
    public void cacheTempLongJson(String cid, DataVO dataVO) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            JSONSerializer serializer = new JSONSerializer();
            String serializedJson = serializer.deepSerialize(dataVO);
            // Doubling single quotes keeps the JSON valid inside the quoted literal of the
            // overwrite statement below.
            String escapedJson = serializedJson.replaceAll("'", "''");
            if (getTempCacheCount() < 25) {
                if (rowExists(cid, "tempCacheLongJSON", "_cid")) {
                    return;
                }
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO tempCacheLongJSON(_cid, long_json, timestamp) values (?,?,?)");
                compileStatement.bindString(1, cid);
                compileStatement.bindString(2, escapedJson);
                compileStatement.bindLong(3, currentTimeMillis);
                compileStatement.execute();
                compileStatement.close();
                return;
            } else if (tableExists("tempCacheLongJSON")) {
                long oldestTimestamp = 0;
                android.database.Cursor minCursor = AppInitializer.getDatabase().rawQuery("SELECT min (timestamp) FROM tempCacheLongJSON;", null);
                Utils.logByLevel("d", "cur count", "" + minCursor.getCount());
                if (minCursor.getCount() > 0) {
                    Utils.logByLevel("d", "value inside cursor=", "" + minCursor.toString());
                    if (minCursor.moveToFirst()) {
                        while (true) {
                            oldestTimestamp = minCursor.getLong(0);
                            if (!minCursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                    // Overwrites the oldest cached entry
                    SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("UPDATE tempCacheLongJSON SET _cid = ?,long_json = '" + escapedJson + "',timestamp = '" + System.currentTimeMillis() + "' WHERE timestamp = '" + oldestTimestamp + "';");
                    compileStatement.bindString(1, String.valueOf(cid));
                    compileStatement.execute();
                    compileStatement.close();
                    minCursor.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites the data of every pending submission stored under the base URL, whatever its
     * endpoint.
     */
    public void updatePendingSubmissionData(String postContentCid, String data) {
        try {
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("UPDATE pending_submissions_table SET dataarray = ? WHERE _cid = ?;");
            compileStatement.bindString(1, String.valueOf(data));
            compileStatement.bindString(2, String.valueOf(postContentCid));
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Moves a download sync's last_sync_on, which getDueDownloadSyncs passes to SyncManager to
     * decide whether the sync is due.
     */
    public void updateDownloadSyncLastSync(int requestID, String lastSyncOn) {
        try {
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("UPDATE download_sync_table SET last_sync_on = ? WHERE request_id = " + requestID + ";");
            compileStatement.bindString(1, String.valueOf(lastSyncOn));
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            logError(e, "updateOfflineDownloadLastSync");
        }
    }

    /**
     * Clears the inbox cache when the table exists; errors are dropped.
     */
    public void clearInboxCache() {
        try {
            if (tableExists("inbox_cache_table")) {
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the download sync that insertDownloadSync registered for the url and path pair.
     */
    public void deleteDownloadSync(String remoteUrl, String localPath) {
        try {
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM download_sync_table WHERE remote_url = ? AND local_path = ?;");
            compileStatement.bindString(1, String.valueOf(remoteUrl));
            compileStatement.bindString(2, String.valueOf(localPath));
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Removes one upload sync by its request id, which is written into the SQL as a number.
     */
    public void deleteUploadSync(int requestID) {
        try {
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM upload_sync_table WHERE request_id = " + requestID + ";");
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            logError(e, "deleteOfflineUploadSyncData");
        }
    }

    /**
     * Runs a filtered query on offline_sync_table in id order and maps each row to an
     * OfflineSyncVO by column name. selection and selectionArgs take the usual query form, for
     * example "micro_app_id = ? AND is_complete = 0" with one argument; passing null for both
     * returns every row. The 1/0 flag columns become booleans by comparing them with 1.
     */
    public ArrayList<OfflineSyncVO> getOfflineSyncRequests(String selection, String[] selectionArgs) {
        ArrayList<OfflineSyncVO> arrayList = new ArrayList<>();
        android.database.Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().query("offline_sync_table", null, selection, selectionArgs, null, null, "id ASC");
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
                    boolean isCorrupted = false;
                    boolean isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;
                    boolean isComplete = cursor.getInt(cursor.getColumnIndex("is_complete")) == 1;
                    if (cursor.getInt(cursor.getColumnIndex("is_corrupted")) == 1) {
                        isCorrupted = true;
                    }
                    offlineSyncVO.setDelete(isDelete);
                    offlineSyncVO.setComplete(isComplete);
                    offlineSyncVO.setCorrupted(isCorrupted);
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
     * The micro app's offline requests still to send, as the list OfflineSyncRunnable works on:
     * item 0 is the list of keys in sending order, item 1 maps each key to its record. A record
     * without a group has its id as key; the records of a group share the group id as key and
     * come as a list ordered by order_index.
     */
    public ArrayList getPendingItems(String microAppId) {
        ArrayList<String> groupList = new ArrayList<>();
        HashMap<String, Object> recordList = new HashMap<>();
        ArrayList<OfflineSyncVO> requests = getOfflineSyncRequests("micro_app_id = ? AND is_complete = 0 AND is_delete = 0", new String[]{String.valueOf(microAppId)});
        // Example: ids 5 (no group), 6 (group g, order 2) and 7 (group g, order 1) give the keys
        // ["5", "g"], mapping 5 to its record and g to [7, 6]. Keys follow the order in which each
        // first appears, in id order.
        for (OfflineSyncVO offlineSyncVO : requests) {
            String groupId = offlineSyncVO.getGroupId();
            if (groupId == null || groupId.length() == 0) {
                String key = String.valueOf(offlineSyncVO.getRequestID());
                groupList.add(key);
                recordList.put(key, offlineSyncVO);
            } else {
                if (!recordList.containsKey(groupId)) {
                    groupList.add(groupId);
                    recordList.put(groupId, new ArrayList<OfflineSyncVO>());
                }
                ((ArrayList<OfflineSyncVO>) recordList.get(groupId)).add(offlineSyncVO);
            }
        }
        // Groups are sorted by order_index ascending, and only after all records are collected.
        for (Object records : recordList.values()) {
            if (records instanceof ArrayList) {
                ((ArrayList<OfflineSyncVO>) records).sort((a, b) -> Integer.compare(a.getOrderIndex(), b.getOrderIndex()));
            }
        }
        ArrayList pendingItems = new ArrayList();
        pendingItems.add(groupList);
        pendingItems.add(recordList);
        return pendingItems;
    }

    /**
     * An empty cid is rejected before any statement is compiled, so nothing is written. A null cid
     * throws from isEmpty and is only logged. The statement is closed on success, on a logged
     * failure, and when a Throwable is rethrown. The JSON is bound as serialized, without quote
     * doubling.
     */
    public void insertToSaveToDownloads(String cid, DataVO dataVO, long isInbox, long isDownloads) {
        SQLiteStatement compileStatement = null;
        try {
            if (cid.isEmpty()) {
                return;
            }
            JSONSerializer serializer = new JSONSerializer();
            // There is no check for an existing cid, so each call adds a row.
            compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO saveToDownloads(_cid, long_json, is_inbox, is_downloads) values (?,?,?,?)");
            String serializedJson = serializer.deepSerialize(dataVO);
            compileStatement.bindString(1, cid);
            compileStatement.bindString(2, serializedJson);
            compileStatement.bindLong(3, isInbox);
            compileStatement.bindLong(4, isDownloads);
            compileStatement.execute();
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
     * Writes back only the progress fields of an offline request (last sync time, flags, retry
     * count and response path), keyed by its id. The url, method, data and other inserted fields
     * stay as they were.
     */
    public void updateOfflineSyncVO(OfflineSyncVO offlineSyncVO) {
        try {
            int corruptedFlag = 0;
            int deleteFlag = offlineSyncVO.isDelete() ? 1 : 0;
            int completeFlag = offlineSyncVO.isComplete() ? 1 : 0;
            if (offlineSyncVO.isCorrupted()) {
                corruptedFlag = 1;
            }
            ContentValues c = new ContentValues();
            c.put("last_sync_on", offlineSyncVO.getLastSyncOn());
            c.put("is_delete", deleteFlag);
            c.put("number_of_retries", offlineSyncVO.getNumberOfRetries());
            c.put("is_complete", completeFlag);
            c.put("response", offlineSyncVO.getResponsePath());
            c.put("is_corrupted", corruptedFlag);
            String[] strArr = {"" + offlineSyncVO.getRequestID()};
            AppInitializer.getDatabase().update("offline_sync_table", c, "id = ?", strArr);
        } catch (Exception e) {
            Utils.logException(e, "updateOfflineSyncVO", "DBManager");
        }
    }

    /**
     * Upsert of a feed's reshare author list, keyed by feed_id. The row also stores the post cid,
     * which getReshareAuthors looks up. Only ConcurrentModificationException and SQLException are
     * caught; other exceptions reach the caller.
     */
    public void saveReshareAuthors(String mFeedId, String postContentCid, List<KnowledgeFeedReshareAuthors> reshareAuthorsList) {
        JSONSerializer serializer = new JSONSerializer();
        try {
            String serializedJson = serializer.deepSerialize(reshareAuthorsList);
            String escapedJson = serializedJson.replaceAll("'", "''");
            if (hasReshareAuthors(mFeedId)) {
                // The escaped JSON goes inside a quoted literal here, which is why its quotes were
                // doubled.
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("UPDATE reshareAuthorList_table SET feed_id = ?,_cid = ?,reshare_author_list = '" + escapedJson + "' WHERE feed_id = ?;");
                compileStatement.bindString(1, String.valueOf(mFeedId));
                compileStatement.bindString(2, String.valueOf(postContentCid));
                compileStatement.bindString(3, String.valueOf(mFeedId));
                compileStatement.execute();
                compileStatement.close();
                return;
            }
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO reshareAuthorList_table(feed_id, _cid, reshare_author_list) values (?,?,?)");
            compileStatement.bindString(1, mFeedId);
            compileStatement.bindString(2, postContentCid);
            compileStatement.bindString(3, escapedJson);
            compileStatement.execute();
            compileStatement.close();
        } catch (ConcurrentModificationException e) {
            Utils.logException(e, "", "");
        } catch (SQLException e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Keeps one row of offlline_days_table. It updates _id 1 when present; otherwise it inserts
     * without an _id. getLastOfflineDay() reads _id '1'.
     */
    public void saveLastOfflineDay(String lastOfflineDay) {
        try {
            if (rowExists("1", "offlline_days_table", "_id")) {
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("UPDATE offlline_days_table SET update_lastoffline_day = ? WHERE _id = 1;");
                compileStatement.bindString(1, String.valueOf(lastOfflineDay));
                compileStatement.execute();
                compileStatement.close();
                return;
            }
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO offlline_days_table(update_lastoffline_day) values (?)");
            compileStatement.bindString(1, lastOfflineDay);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Removes every notification stored under the content id, when the table exists.
     */
    public void deleteNotifications(String cid) {
        try {
            if (tableExists("notifications_table")) {
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM notifications_table WHERE _cid = ?;");
                compileStatement.bindString(1, String.valueOf(cid));
                compileStatement.execute();
                compileStatement.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Parses the first row's category text with Gson. Returns null when the table is empty or
     * reading fails. Each path closes the cursor itself, and the Throwable branch rethrows after
     * closing.
     */
    public CategoryVO getOldHomescreenCategory() {
        android.database.Cursor cursor = null;
        CategoryVO categoryVO = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT * FROM old_custom_homescreen_table ;", new String[0]);
            if (cursor.moveToFirst()) {
                CategoryVO storedCategory = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("old_homescreen_catvo_text")), CategoryVO.class);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return storedCategory;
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
     * Counts every row of pending_inbox_notifications_table, clicked or not. An Exception returns
     * the count reached after closing the cursor.
     */
    public int countPendingInboxNotifications() {
        int i = 0;
        android.database.Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("select * from pending_inbox_notifications_table;", null);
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
     * Counts all rows of pending_notifications_table, including clicked ones, unlike
     * countPendingNotifications.
     */
    public int countPendingNotifications2() {
        int i = 0;
        android.database.Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("select * from pending_notifications_table;", null);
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
     * Appends a raw inbox JSON row; getRawInboxData returns the last one.
     */
    public void insertRawInboxData(JSONObject rawInboxData) {
        try {
            SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO raw_inbox_data_table(inbox_data_json) values (?)");
            compileStatement.bindString(1, rawInboxData.toString());
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            logError(e, "insertRawInboxDataInDb");
        }
    }

    /**
     * Updates the four token columns of an existing device row with separate statements, only when
     * both tokens are non-empty. No row is created. A null token throws on equals, and the
     * exception is printed.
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
     * Upsert of an upload record keyed by its cid: a new row is inserted, or dataarray is
     * rewritten through updateColumn.
     */
    public void saveFileUploading(UploadedVO uploadedVO) {
        try {
            String json_file_uploading = new JSONSerializer().deepSerialize(uploadedVO);
            if (!rowExists(uploadedVO.getCid(), "file_uploading_table", "_cid")) {
                SQLiteStatement compileStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO file_uploading_table(_cid, dataarray) values (?,?)");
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

    /**
     * Rewrites the answers for a question id after the same '_' to 'x' mapping as
     * insertQuizAnswers. A blank id after mapping does nothing, and no row is created.
     */
    public void updateQuizAnswers(String question_cid, JSONArray answers_selected_array) {
        try {
            String question_cid_string = question_cid.replace("_", "x");

            if (question_cid_string != null && !question_cid_string.equals("") && !question_cid_string.equals(" ")) {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE quiz_answers_table SET answers_selected = ? WHERE question_cid = ? ;");
                sqLiteStatement.bindString(1, answers_selected_array.toString());
                sqLiteStatement.bindString(2, question_cid_string.toString());
                sqLiteStatement.execute();
                sqLiteStatement.close();
            } else {
                return;
            }

        } catch (Exception e) {
            Utils.logException(e, "updateQuizAnswersTable", "DBManager");
        }
    }

    /**
     * The VO stored by insertPendingAccess; with several rows the last one wins. An empty VO when
     * there is no row or reading fails.
     */
    public PendingAccessVO getPendingAccess() {
        PendingAccessVO pendingAccessVO = new PendingAccessVO();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT pending_string_vo FROM pending_access_table;", null);
            if (cursor.moveToFirst()) {
                do {
                    pendingAccessVO = new JSONDeserializer<PendingAccessVO>().deserialize(cursor.getString(0), PendingAccessVO.class);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logError(e, "getPendingAccess");
        } finally {
            if (cursor != null) cursor.close();
        }
        return pendingAccessVO;
    }

    /**
     * Removes every pending access row.
     */
    public void deletePendingAccess() {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Number of upload syncs for the app plus the rows with an empty microapp_id, the same set
     * that getUploadSyncsForApp returns. Returns 0 on error.
     */
    public int getPendingUploadSyncCount(String microAppCount) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("select COUNT(*) from upload_sync_table where microapp_id=? OR microapp_id='';", new String[]{String.valueOf(microAppCount)});
            if (cursor.moveToFirst()) {
                count = Integer.parseInt(cursor.getString(0));
            }
        } catch (Exception e) {
            Utils.logException(e,"getPendingUploadSyncCount","DBManager");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Queues an upload request. Every string must be non-null for bindString; a failure is logged
     * and no row is written.
     */
    public void insertUploadSync(String remote_url, String request_method,
                                 String request_data, String upload_image_path, String sycnOn, String requestHeader, int timeout, String microAppID) {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO upload_sync_table(remote_url , request_method , request_data , upload_image_path , last_sync_on ,request_header ,timeout ,microapp_id) values (?,?,?,?,?,?,?,?)");
            sqLiteStatement.bindString(1, remote_url);
            sqLiteStatement.bindString(2, request_method);
            sqLiteStatement.bindString(3, request_data);
            sqLiteStatement.bindString(4, upload_image_path);
            sqLiteStatement.bindString(5, sycnOn);
            sqLiteStatement.bindString(6, requestHeader);
            sqLiteStatement.bindLong(7, timeout);
            sqLiteStatement.bindString(8, microAppID);

            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            logError(e, "insertUploadSyncTable");
        }
    }


    /**
     * Sets the attempt count of an existing quiz row, with the number written into the SQL. A
     * blank cid does nothing.
     */
    public void updateQuizAttemptCount(String _cid, int attempt_count) {
        try {
            if (_cid != null && !_cid.equals("") && !_cid.equals(" ")) {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE quiz_attempt_count_table SET attempt_count = " + attempt_count + " WHERE _cid = ?;");
                sqLiteStatement.bindString(1, _cid);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            } else {
                return;
            }
        } catch (Exception e) {
            Utils.logException(e, "updateQuizAttemptCount", "DBManager");
        }
    }


    /**
     * Removes every raw app meta row.
     */
    public void deleteRawAppMeta() {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE FROM raw_app_meta_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            logError(e, "deleteRawAppMetaFromDb");
        }
    }

    /**
     * True when any device row stores exactly "true" in proxy_settings. Returns false with no row,
     * and on error keeps whatever earlier rows set.
     */
    public boolean isProxyEnabled(String deviceId) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT proxy_settings FROM settings_table WHERE device_id = ?;", new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                do {
                    String proxy = cursor.getString(0);
                    if (proxy.equals("true"))
                        flag = true;
                }
                while (cursor.moveToNext());
            }

        } catch (Exception f) {
            System.out.println(tag + " :" + f);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Creates the device row with the ids, the auth response and the channel. On later calls it
     * rewrites user_id, channel, channel_id and getAuthResp one column at a time, even when
     * channel is "". registration_id and deviceRegistered are set only on insert.
     */
    public void saveUserId(String userId, String deviceId, String registrationId, String getAuthResp, String channel,String deviceRegistered, String channelId) {
        try {
            if (!rowExists(deviceId, "user_id_table", "device_id")) {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered) values (?,?,?,?,?,?,?)");
                sqLiteStatement.bindString(1, userId);
                sqLiteStatement.bindString(2, deviceId);
                sqLiteStatement.bindString(3, registrationId);
                sqLiteStatement.bindString(4, getAuthResp);
                sqLiteStatement.bindString(5, channel);
                sqLiteStatement.bindString(6, channelId);
                sqLiteStatement.bindString(7, deviceRegistered);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            } else {
                if (!channel.equals("")) {
                    updateColumn(deviceId, channel, "user_id_table", "channel", "device_id");
                    updateColumn(deviceId, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(deviceId, getAuthResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(deviceId, userId, "user_id_table", "user_id", "device_id");
                } else {
                    updateColumn(deviceId, userId, "user_id_table", "user_id", "device_id");
                    updateColumn(deviceId, channel, "user_id_table", "channel", "device_id");
                    updateColumn(deviceId, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(deviceId, getAuthResp, "user_id_table", "getAuthResp", "device_id");
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }


    /**
     * Sets the is_downloads flag of the saved download, written into the SQL as a quoted number. A
     * null or empty cid does nothing, and SQLException is dropped.
     */
    public void updateIsDownloads(String _cid, long is_downloads) {
        try {
            if (_cid != null && !_cid.isEmpty()) {


                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE saveToDownloads SET is_downloads = '" + is_downloads + "' WHERE _cid = ?;");
                sqLiteStatement.bindString(1, _cid);

                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (SQLException ex) {
        }
    }

    /**
     * Removes every raw inbox data row.
     */
    public void deleteRawInboxData() {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE FROM raw_inbox_data_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            logError(e, "deleteRawInboxDataFromDb");
        }
    }

    /**
     * JSON of the last raw app meta row; an empty JSONObject when there is none or it is
     * unreadable.
     */
    public JSONObject getRawAppMeta() {
        JSONObject app_meta = new JSONObject();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT * FROM raw_app_meta_table ;", null);
            if (cursor.moveToFirst()) {
                do {
                    app_meta = new JSONObject(cursor.getString(cursor.getColumnIndex("app_meta_json")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logError(e, "getRawAppMetaFromDb");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return app_meta;
    }

    /**
     * Same flow as saveUserId, with the token columns added: it inserts the full row, or rewrites
     * the changeable columns one at a time. registration_id and deviceRegistered are set only on
     * insert, and expires_in goes through updateLongColumn.
     */
    public void saveUserIdWithToken(
            String userId, String deviceId, String registrationId, String getAuthResp,
            String channel, String deviceRegistered, String channelId,
            String accessToken, String refreshToken, long expiresIn, String tokenSavedAt) {
        try {
            if (!rowExists(deviceId, "user_id_table", "device_id")) {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered,access_token,refresh_token,expires_in,token_saved_at) values (?,?,?,?,?,?,?,?,?,?,?)");
                sqLiteStatement.bindString(1, userId);
                sqLiteStatement.bindString(2, deviceId);
                sqLiteStatement.bindString(3, registrationId);
                sqLiteStatement.bindString(4, getAuthResp);
                sqLiteStatement.bindString(5, channel);
                sqLiteStatement.bindString(6, channelId);
                sqLiteStatement.bindString(7, deviceRegistered);
                sqLiteStatement.bindString(8, accessToken);
                sqLiteStatement.bindString(9, refreshToken);
                sqLiteStatement.bindLong(10, expiresIn);
                sqLiteStatement.bindString(11, tokenSavedAt);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            } else {
                if (!channel.equals("")) {
                    updateColumn(deviceId, channel, "user_id_table", "channel", "device_id");
                    updateColumn(deviceId, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(deviceId, getAuthResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(deviceId, userId, "user_id_table", "user_id", "device_id");
                    updateColumn(deviceId, accessToken, "user_id_table", "access_token", "device_id");
                    updateColumn(deviceId, refreshToken, "user_id_table", "refresh_token", "device_id");
                    updateLongColumn(deviceId, expiresIn, "user_id_table", "expires_in", "device_id");
                    updateColumn(deviceId, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
                } else {
                    updateColumn(deviceId, userId, "user_id_table", "user_id", "device_id");
                    updateColumn(deviceId, channel, "user_id_table", "channel", "device_id");
                    updateColumn(deviceId, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(deviceId, getAuthResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(deviceId, accessToken, "user_id_table", "access_token", "device_id");
                    updateColumn(deviceId, refreshToken, "user_id_table", "refresh_token", "device_id");
                    updateLongColumn(deviceId, expiresIn, "user_id_table", "expires_in", "device_id");
                    updateColumn(deviceId, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Rewrites the JSON of a saved download row. A null or empty cid returns before any write.
     */
    public void updateLongJson(String _cid, DataVO dataVO) {
        try {
            if (_cid == null || _cid.isEmpty()) {
                return;
            }
            String json = new JSONSerializer().deepSerialize(dataVO);
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE saveToDownloads SET long_json = ? WHERE _cid = ?;");
            sqLiteStatement.bindString(1, json);
            sqLiteStatement.bindString(2, _cid);
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }

    }

    /**
     * Deletes the reminder with this exact id; deleteAllReminder removes by prefix instead.
     */
    public void deleteReminder2(String _id) {
        try {
            if (tableExists("reminder_table")) {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE FROM reminder_table WHERE _id = ?;");
                sqLiteStatement.bindString(1, String.valueOf(_id));
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (SQLException ex) {
            Utils.logException(ex, "deleteSpecificReminder", "DBManager");
        }
    }

    /**
     * JSON of the last raw inbox data row; an empty JSONObject when there is none or it is
     * unreadable.
     */
    public JSONObject getRawInboxData() {
        JSONObject inbox_data = new JSONObject();
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT * FROM raw_inbox_data_table ;", null);
            if (cursor.moveToFirst()) {
                do {
                    inbox_data = new JSONObject(cursor.getString(cursor.getColumnIndex("inbox_data_json")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logError(e, "getRawInboxDataFromDb");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return inbox_data;
    }

    /**
     * Adds a video row with task id 0 and an empty path when the cid is new; an existing row is
     * left unchanged. There is no try block, so database errors reach the caller.
     */
    public void insertVideoDownloading(String _videocid, String percentage_download, String status_download, String chunk_index) {

        // download_date is the current time formatted to whole seconds and turned back into a
        // number by Utils.parseTimestamp. getDownloadingVideoIds sorts by this column.
        long download_date = Utils.parseTimestamp(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        if (!rowExists(_videocid, "video_downloading_table", "_videocid")) {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
            sqLiteStatement.bindString(1, _videocid);
            sqLiteStatement.bindString(2, percentage_download);
            sqLiteStatement.bindString(3, chunk_index);
            sqLiteStatement.bindString(4, status_download);
            sqLiteStatement.bindLong(5, download_date);
            sqLiteStatement.bindLong(6, 0);
            sqLiteStatement.bindString(7, "");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
    }

    /**
     * Rewrites the JSON for the wifi id; no row is added.
     */
    public void updateSeamlessData(String wifi_id, SeamlessDataVO seamlessDataVO) {
        try {
            String data_json = new JSONSerializer().deepSerialize(seamlessDataVO);
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE seamless_data_table SET seamless_data = ? WHERE wifi_id = ?;");
            sqLiteStatement.bindString(1, data_json);
            sqLiteStatement.bindString(2, String.valueOf(wifi_id));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Deletes the rows whose column equals the identifier. Table and column are spliced into the
     * SQL and the identifier is bound, with null becoming "null".
     */
    public void deleteFromTable(String identifier, String table, String column) {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE FROM " + table + " WHERE " + column + " = ?;");
            sqLiteStatement.bindString(1, String.valueOf(identifier));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Refresh token of the device row; null when no row matches.
     */
    public String getRefreshToken(String deviceId) {
        String refreshToken = null;
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT refresh_token FROM user_id_table WHERE device_id = ?;", new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                do {
                    refreshToken = cursor.getString(0);
                } while (cursor.moveToNext());
            }

        } catch (Exception f) {
            Utils.logException(f, "", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return refreshToken;
    }



    /**
     * Adds a video row when the cid is new. Otherwise it only moves the row's download_date and
     * leaves progress, status and chunk index as they were.
     */
    public void saveVideoDownloading(String _videocid, String percentage_download, String status_download, String chunk_index, long download_date) {
        try {
            if (!rowExists(_videocid, "video_downloading_table", "_videocid")) {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
                sqLiteStatement.bindString(1, _videocid);
                sqLiteStatement.bindString(2, percentage_download);
                sqLiteStatement.bindString(3, chunk_index);
                sqLiteStatement.bindString(4, status_download);
                sqLiteStatement.bindLong(5, download_date);
                sqLiteStatement.bindLong(6, 0);
                sqLiteStatement.bindString(7, "");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            } else {
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE video_downloading_table SET download_date = " + download_date + " WHERE _videocid = ?;");
                sqLiteStatement.bindString(1, String.valueOf(_videocid));
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    // Sets a long value in the given column of the rows whose nameCOlumn equals identifier.
    public void updateLongColumn(String identifier, long updateData, String table, String column, String nameCOlumn) {
        try {

            // The value is written into the SQL as a quoted number, so the column receives text
            // such as '3600' unless the column's declared type converts it.
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE " + table + " SET " + column + " = '" + updateData + "' WHERE " + nameCOlumn + " = ?;");
            sqLiteStatement.bindString(1, String.valueOf(identifier));
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Empties settings_table, so the settings read methods return their defaults until
     * saveSettings runs again.
     */
    public void deleteSettings() {
        try {
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("DELETE  FROM settings_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * registration_id of the device row; "" when no row matches.
     */
    public String getRegistrationId(String deviceId) {
        String registrationId = "";
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT registration_id FROM user_id_table WHERE device_id = ?;", new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                do {
                    registrationId = cursor.getString(0);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception f) {
            System.out.println(tag + " :" + f);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return registrationId;
    }


    /**
     * True when al_new_table has any row. Errors are logged at verbose level and give false.
     */
    public boolean hasNewAlEntries() {
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT * FROM al_new_table;", null);
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            Utils.logByLevel("v", "DBManager", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }


    // Sets a text value in the given column of the rows whose nameCOlumn equals identifier.
    public void updateColumn(String identifier, String updateData, String table, String column, String nameCOlumn) {
        try {

            // Every row whose nameCOlumn matches is updated. String.valueOf stores a null value as
            // the text "null".
            SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE " + table + " SET " + column + " = ? WHERE " + nameCOlumn + " = ?;");
            sqLiteStatement.bindString(1, String.valueOf(updateData));
            sqLiteStatement.bindString(2, String.valueOf(identifier));
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Reads the date that updateLastOfflineDay stamped for this interval id; "" when there is
     * none.
     */
    public String getLastOfflineDay(int _id) {
        String updateLastOfflineDay = "";
        Cursor cursor = null;
        try {
            cursor = AppInitializer.getDatabase().rawQuery("SELECT update_lastoffline_day FROM access_interval_check_table WHERE _id = " + _id + ";", null);
            if (cursor.moveToFirst()) {
                do {
                    updateLastOfflineDay = cursor.getString(0);
                }
                while (cursor.moveToNext());
            }

        } catch (Exception f) {
            System.out.println(tag + " :" + f);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateLastOfflineDay;
    }

    /**
     * Reshare authors for the post cid, parsed from column 3 of SELECT *. The last matching row
     * wins, and the default is an empty list.
     */
    public List<KnowledgeFeedReshareAuthors> getReshareAuthors(String cid) {
        List<KnowledgeFeedReshareAuthors> listAuthors = new ArrayList<>();
        Cursor cursor = null;
        JSONDeserializer<List<KnowledgeFeedReshareAuthors>> serializer = new JSONDeserializer<>();
        try {
            cursor = AppInitializer.getDatabase().rawQuery("select * from reshareAuthorList_table WHERE _cid = ?;", new String[]{String.valueOf(cid)});
            if (cursor.moveToFirst()) {
                do {
                    listAuthors = serializer.deserialize(cursor.getString(3));
                } while (cursor.moveToNext());
            }

        } catch (Exception f) {
            System.out.println(tag + " :" + f);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listAuthors;
    }



    // Returns whether the table has a row whose nameCOlumn equals identifier.
    public Boolean rowExists(String identifier, String table, String nameCOlumn) {
        Boolean flag = false;
        Cursor cursor = null;
        try {
            // String.valueOf binds a null identifier as "null"; table and column are spliced into
            // the SQL.
            cursor = AppInitializer.getDatabase().rawQuery("SELECT " + nameCOlumn + " FROM " + table + " WHERE " + nameCOlumn + " = ?;", new String[]{String.valueOf(identifier)});
            if (cursor.moveToFirst()) {
                flag = true;
            }

        } catch (Exception f) {
            System.out.println(tag + " :" + f);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Stores a long JSON in tempCacheLongJSON. A new cid goes through cacheTempLongJson and its
     * 25-row limit. An existing cid gets its JSON and timestamp refreshed, which makes it the
     * newest row and so the last candidate for the oldest-row overwrite.
     */
    public void saveTempLongJson(String _cid, DataVO longDataVo) {
        try {
            if (!rowExists(_cid, "tempCacheLongJSON", "_cid")) {
               getInstance().cacheTempLongJson(_cid, longDataVo);
            } else {
                String data_json = new JSONSerializer().deepSerialize(longDataVo);
                SQLiteStatement sqLiteStatement = AppInitializer.getDatabase().compileStatement("UPDATE tempCacheLongJSON SET long_json = ?, timestamp = '" + System.currentTimeMillis() + "' WHERE _cid = ?;");
                sqLiteStatement.bindString(1, data_json);
                sqLiteStatement.bindString(2, String.valueOf(_cid));
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }
}
