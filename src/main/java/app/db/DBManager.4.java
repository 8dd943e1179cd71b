package app.db;

import android.content.Context;
import android.database.Cursor;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class DBManager {

    public final String tag = DBManager.class.getSimpleName();

    /**
     * Returns the answers stored for one question as a JSON array. The result is empty when no row
     * exists, the stored text fails to parse, or the query fails.
     */
    public JSONArray getQuizAnswers(String quizId) {

        Cursor mcursor = null;
        JSONArray jsonResponseArray = new JSONArray();

        try {
            // answers are stored under the question id with '_' replaced by 'x'
            quizId = quizId.replace("_", "x");
            String sql = "select answers_selected from quiz_answers_table where question_cid = ?;";

            mcursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{quizId});
            if (mcursor.moveToFirst()) {
                do {
                    // Each row overwrites the array, so only the last matching row is returned.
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
     * Returns the cached inbox data for one cid. A fresh, empty DataVO is returned when there is
     * no row or deserializing fails.
     */
    public DataVO getInboxCache(String cid) {
        Cursor mcursor = null;
        DataVO dataArrayVO = new DataVO();
        JSONDeserializer<DataVO> dataSerializer = new JSONDeserializer<DataVO>();

        try {
            String sql = "select * from inbox_cache_table WHERE _cid = ?;";
            mcursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{cid});

            if (mcursor.moveToFirst()) {
                do {
                    // With "select *", column 0 must stay the JSON column. Changing the table's
                    // column order changes what gets deserialized. The last matching row wins.
                    dataArrayVO = dataSerializer.deserialize(mcursor.getString(0), DataVO.class);
                } while (mcursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logError(e, "", "");
        } finally {
            if (mcursor != null) {
                mcursor.close();
            }

        }

        return dataArrayVO;
    }

    /**
     * Inserts one reminder row. Only SQLException is caught, so any other runtime error reaches
     * the caller.
     */
    public void insertReminder(ReminderModel reminder) {
        try {

            String statement = "INSERT INTO reminder_table(_id, _title, _description, _time, _repetition, _payload, _NotificationType) values(?,?,?,?,?,?,?)";
            String title = reminder.getTitle();
            String description = reminder.getDescription();
            SQLiteStatement compileStatement = null;

            compileStatement = DatabaseHelper.getDatabase()
                    .compileStatement(statement);
            compileStatement.bindString(1, reminder.getId());
            compileStatement.bindString(2, title);
            compileStatement.bindString(3, description);
            compileStatement.bindString(4, reminder.getTime());
            compileStatement.bindString(5, reminder.getRepetition());
            compileStatement.bindString(6, reminder.getPayload());
            compileStatement.bindLong(7, reminder.getNotificationType());
            compileStatement.execute();
            // On SQLException the statement is never closed, because close only runs after a
            // successful execute.
            compileStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the quiz has no attempt row or the lookup fails. Callers can therefore tell
     * "never stored" apart from a stored 0.
     */
    public int getQuizAttemptCount(String quizId) {
        Cursor mcursor = null;
        int attemptCount = -1;
        try {
            String sql = "select attempt_count from quiz_attempt_count_table where _cid = ?;";

            mcursor = DatabaseHelper.getDatabase()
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
     * Same pattern as getInboxCache, reading knowledge_feeds_table. An empty DataVO means there is
     * no row or the lookup failed.
     */
    public DataVO getKnowledgeFeed(String mClassCid) {
        Cursor mcursor = null;
        DataVO dataArrayVO = new DataVO();
        JSONDeserializer<DataVO> dataSerializer = new JSONDeserializer<DataVO>();

        try {
            String sql = "select knowledge_feed_content from knowledge_feeds_table WHERE _cid = ?;";
            mcursor = DatabaseHelper.getDatabase()
                    .rawQuery(sql, new String[]{mClassCid});

            if (mcursor.moveToFirst()) {
                do {
                    dataArrayVO = dataSerializer.deserialize(
                            mcursor.getString(0), DataVO.class);
                } while (mcursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logError(e, "", "");
        } finally {
            if (mcursor != null) {
                mcursor.close();
            }

        }

        return dataArrayVO;
    }

    /**
     * Keeps meta data in a single row. It inserts the first time and delegates to updateMetaData
     * after that.
     */
    public void insertMetaData(MetaVO metaVo) {
        try {
            if (!isMetaDataStored()) {
                // The channel is blanked on the caller's object before it is serialized. The
                // caller's MetaVO is modified too.
                metaVo.getUserVO().setChannel("");

                JSONSerializer jsonSerializer = new JSONSerializer();
                String sql = "INSERT INTO meta_data_table(_id, meta_data_array) values (?,?)";

                SQLiteStatement compileStatement = DatabaseHelper.getDatabase()
                        .compileStatement(sql);
                String metaObject = jsonSerializer.deepSerialize(metaVo).replaceAll("'", "''");

                // The _id is always 1, so meta_data_table holds at most one row written by this
                // method.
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
     * Reads the JSON in column 1 (dataarray). Column 0 is the cid, which is selected but not used.
     */
    public UploadedVO getUploadedFile(String cid) {
        UploadedVO fileVo = new UploadedVO();
        JSONDeserializer<UploadedVO> fileSerializer = new JSONDeserializer<UploadedVO>();
        Cursor mcursor = null;
        try {
            String sql = "select _cid , dataarray from file_uploading_table where _cid = ?;";
            mcursor = DatabaseHelper.getDatabase()
                    .rawQuery(sql, new String[]{cid});
            if (mcursor.moveToFirst()) {
                do {
                    // The target class is not given, so the type comes from the deserializer and
                    // the serialized data. The last matching row wins.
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
     * Returns "" when no download row exists for the video or the lookup fails. With several rows,
     * the last one wins.
     */
    public String getDownloadPath(String videoCid) {
        Cursor mc = null;
        String path = "";
        try {
            String sql = "SELECT download_location_path FROM video_downloading_table WHERE _videocid = ?;";
            mc = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{videoCid});
            if (mc.moveToFirst()) {
                do {
                    path = mc.getString(0);
                } while (mc.moveToNext());
            }

        } catch (Exception e) {
            Utils.logError(e, "getDownloadPath", DBManager.class.getSimpleName());
        } finally {
            if (mc != null) {
                mc.close();
            }
        }
        return path;
    }

    /**
     * When onlyForNew is true and a row with this cid already exists, no new row is inserted. Only
     * the matching stored notification is rewritten, and if matchNotificationUniqueId finds none,
     * nothing changes.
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

                SQLiteStatement compileStatement = DatabaseHelper.getDatabase()
                        .compileStatement(sql);
                String noti = jsonSerializer.deepSerialize(notiVo).replaceAll("'", "''");
                compileStatement.bindString(1, notiVo.getId());
                compileStatement.bindString(2, noti);

                compileStatement.execute();

                compileStatement.close();
                // The unique id only exists after the insert. The row is rewritten afterwards so
                // that the stored JSON also carries its own unique id. The insert and this update
                // must stay in this order.
                notiVo.setUniqueId(DBManager.getInstance().getLastInsertId("notifications_table"));
                updateNotificationVo(notiVo.getUniqueId(), notiVo);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Removes a micro app storage value and always answers the listener in the handled branches.
     * If the table does not exist, no callback is sent.
     */
    public void removeFromLocalStorage(String microAppId, String key, Context context, CallbackContext listener, String envType, long global) {

        try {
            if (tableExists("microapp_local_storage_table")) {
                SQLiteStatement compileStatement;
                String query = "";

                // The key must exist somewhere before either branch runs. Otherwise the caller
                // gets the "no value" error.
                if (!DBManager.getInstance().hasMicroappKey(key)) {
                    DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_value), listener);
                    return;
                }

                // Only 1 selects the global path. Any other value removes the app's own non-global
                // value.
                if (global == 1) {
                    // A global value held by another app blocks removal with a permission error,
                    // before any delete is tried.
                    if (hasOtherAppGlobalValue(microAppId, key, envType)) {
                        DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_permission), listener);
                        return;
                    }

                    if (DBManager.getInstance().hasMicroappStorage(microAppId, key, envType)) {
                        // This removes this app's global row, and also any global row marked
                        // permission 'true', for the same key and environment.
                        query = "DELETE  FROM microapp_local_storage_table WHERE ((microapp_id = ? AND is_global = '1')  OR (is_global = 1 AND permission = 'true'))  AND key = ?  AND env_type = ? ;";

                        compileStatement = DatabaseHelper.getDatabase()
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
                        // Limited to this app's non-global rows, so global values with the same
                        // key stay in place.
                        query = "DELETE  FROM microapp_local_storage_table WHERE (microapp_id = ? AND is_global = 0)  AND key = ?  AND env_type = ? ;";

                        compileStatement = DatabaseHelper.getDatabase()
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
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value), listener);
            logError(e, "removeFromLocalStorageTable");
        }

    }

    /**
     * Returns 0 when no row exists. If the stored text is not an integer, the value parsed before
     * the failure is kept, or 0 if none was parsed.
     */
    public int getDownloadTaskId(String videoCid) {
        Cursor mc = null;
        int taskId = 0;
        try {
            String sql = "SELECT download_task_id FROM video_downloading_table WHERE _videocid = ?;";
            mc = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{videoCid});
            if (!mc.moveToFirst()) {
                return taskId;
            } else {
                do {
                    taskId = Integer.parseInt(mc.getString(0));
                } while (mc.moveToNext());

            }
        } catch (Exception e) {
            Utils.logError(e, "getDownloadTaskId", DBManager.class.getSimpleName());
        } finally {
            if (mc != null) {
                mc.close();
            }
        }
        return taskId;
    }

    /**
     * Returns the new row id, or -1 if the insert throws.
     */
    public long insertOfflineSync(OfflineSyncVO offlineSyncVO) {
        long id = -1;
        try {
            int delete = 0;
            int complete = 0;
            int corrupted = 0;
            // The booleans are stored as 1 or 0.
            delete = (offlineSyncVO.isDelete()) ? 1 : 0;
            complete = (offlineSyncVO.isComplete()) ? 1 : 0;
            corrupted = (offlineSyncVO.isCorrupted()) ? 1 : 0;

            // The placeholder order must match the bind indexes below, 1 through 18.
            String statement = "INSERT INTO offline_sync_table(url , method , data , upload_image_path , last_sync_on ,header ,timeout ,micro_app_id ,group_id ,order_index ,is_delete ,number_of_retries ,is_complete ,response ,is_corrupted ,ttl ,request_time ,env_type) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement compileStatement = DatabaseHelper.getDatabase()
                    .compileStatement(statement);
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
     * Marks every row as clicked, whatever its current state.
     */
    public void markPendingZipNotificationsClicked() {
        try {
            String query = "UPDATE pending_zip_downloaded_notifications_table SET _IsClicked = 1;";
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase()
                    .compileStatement(query);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }

    /**
     * Returns "" when no row exists or the lookup fails. With several rows, the last one wins.
     */
    public String getDownloadUrl(String videoCid) {
        Cursor mc = null;
        String url = "";
        try {
            String sql = "SELECT download_url FROM video_downloading_table WHERE _videocid = ?;";
            mc = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{videoCid});
            if (mc.moveToFirst()) {
                do {
                    url = mc.getString(0);
                } while (mc.moveToNext());
            }

        } catch (Exception e) {
            Utils.logError(e, "getDownloadURL", DBManager.class.getSimpleName());
        } finally {
            if (mc != null) {
                mc.close();
            }
        }
        return url;
    }

    /**
     * Keeps one row per interval type, keyed by _id, with today's date in the format from the
     * resources. For example, type 2 is looked up as "2" and then updated or inserted.
     */
    public void updateLastOfflineDay(Context context, int accessIntervalType) {
        try {
            String date = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
            if (isValueStored(accessIntervalType + "", "access_interval_check_table", "_id")) {
                String query = "UPDATE access_interval_check_table SET update_lastoffline_day = '" + date + "' WHERE _id = " + accessIntervalType + ";";
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase()
                        .compileStatement(query);
                compileStatement.execute();
                compileStatement.close();
            } else {
                String sql = "INSERT INTO access_interval_check_table(_id , update_lastoffline_day) values (?,?)";

                SQLiteStatement compiledStatement = DatabaseHelper.getDatabase()
                        .compileStatement(sql);

                // The insert binds the type as a number, while the existence check above passes it
                // as text.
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
     * Marks every pending inbox notification as clicked.
     */
    public void markPendingInboxNotificationsClicked() {
        try {
            String query = "UPDATE pending_inbox_notifications_table SET _IsClicked = 1;";
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase()
                    .compileStatement(query);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }

    /**
     * A query error is reported as "not existing", so callers skip their work instead of failing.
     */
    public boolean tableExists(String tableName) {
        Cursor mc = null;
        try {
            String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            mc = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{tableName});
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

    public ArrayList<String> getPendingZipNotificationMessages() {
        Cursor mc = null;
        ArrayList<String> messages = new ArrayList<String>();
        try {
            // Only unclicked messages are returned, newest _id first. On error the messages read
            // so far are returned.
            String sql = "select _message from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0 order by _id desc ;";

            mc = DatabaseHelper.getDatabase().rawQuery(sql, null);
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
     * Upserts a bookmark flag per cid. Note that the column name has two leading underscores.
     */
    public void saveBookmark(String cid, int isBookmarked) {
        try {
            if (!DBManager.getInstance().rowExists(cid, "bookmark_table", "_cid")) {
                String sql = "INSERT INTO bookmark_table(_cid, __IsBookMarked) values (?,?)";
                SQLiteStatement compiledStatement = DatabaseHelper.getDatabase().compileStatement(sql);

                compiledStatement.bindString(1, cid);
                compiledStatement.bindLong(2, isBookmarked);

                compiledStatement.execute();
                compiledStatement.close();
            } else {
                // The flag is placed into the SQL as a quoted literal. For example, 1 becomes '1'.
                String query = "UPDATE bookmark_table SET __IsBookMarked = '" + isBookmarked + "' WHERE _cid = ?;";
                SQLiteStatement compiledStatement = DatabaseHelper.getDatabase().compileStatement(query);
                compiledStatement.bindString(1, cid);
                compiledStatement.execute();
                compiledStatement.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Only rows that are still 0 are changed, so rows already clicked are not rewritten.
     */
    public void markPendingNotificationsClicked() {
        try {
            String query = "UPDATE pending_notifications_table SET _IsClicked = 1 WHERE _IsClicked = 0 ;";
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase()
                    .compileStatement(query);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }


    /**
     * A description counts as new when the cid has no rows at all, or when no stored description
     * equals the message, ignoring case. For example, if "Hello" is stored, "hello" is not new.
     */
    public boolean isNotificationDescNew(String cid, String message) {
        boolean isNew = false;

        if (rowExists(cid, "notifications_table", "_cid")) {
            ArrayList<NotificationsVO> notifications = getNotifications(cid);
            for (int i = 0; i < notifications.size(); i++) {
                if (!notifications.get(i).getDesc().equalsIgnoreCase(message)) {
                    // Reaching the last entry without a match sets the result to true. If the cid
                    // has rows but getNotifications returns an empty list, the result stays false.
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

}
