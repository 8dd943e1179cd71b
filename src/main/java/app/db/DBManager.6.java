package app.db;
import android.content.Context;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import flexjson.JSONSerializer;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class DBManager {
    public final String tag = DBManager.class.getSimpleName();



    /**
     * Returns the rowid of the most recent successful INSERT on this database connection, whatever
     * table it went into. The result is 0 when nothing has been inserted or the query fails.
     */
    public int getLastInsertId(String table) {
        Cursor cursor = null;
        int lastInsertId = 0;
        try {
            //noinspection ConstantConditions
            cursor = DatabaseHelper.getDatabase().rawQuery(
                    "SELECT last_insert_rowid()", null);
            if (cursor.moveToFirst()) {
                do {
                    // The value is read as text and parsed to int, so a rowid above
                    // Integer.MAX_VALUE throws NumberFormatException. That exception is caught
                    // below and 0 is returned.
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
     * New rows start with _IsClicked = 0, which is the state countPendingZipNotifications counts.
     * Errors are swallowed, so a failed insert leaves no trace.
     */
    public void insertPendingZipDownloadedNotification(String payloadString) {

        try {
            SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO pending_zip_downloaded_notifications_table(_message , _IsClicked) values (?,?)");
            sqLiteStatement.bindString(1, payloadString);
            sqLiteStatement.bindLong(2, 0);
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception exception) {
        }


    }

    /**
     * Renames the row's cid and replaces its JSON in a single statement, so both values change
     * together. String.valueOf turns a null cid into the text "null".
     */
    public void updateDataCidAndArray(String cid, String newCid, DataVO dataVO) {
        try {
            String longJSON = new JSONSerializer().deepSerialize(dataVO);
            SQLiteStatement sqLiteStatement = null;
            sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE data SET _cid = ?,dataarray = ? WHERE _cid = ?;");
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
                // Binding the pattern as a parameter keeps the prefix out of the SQL text. Any "%"
                // or "_" inside the prefix still acts as a wildcard.
                SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE FROM reminder_table WHERE _id LIKE ?;");
                sqLiteStatement.bindString(1, reminderIdPrefix + "_%");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (SQLException exception) {
            Utils.logException(exception, "deleteAllReminder", "DBManager");
        }
    }

    /**
     * Only a stored value of exactly 1 counts as favourite. A missing row, any other value, or a
     * query error all give false.
     */
    public boolean isBookmarkFavourite(String cid) {
        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = DatabaseHelper.getDatabase().rawQuery(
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
     * Empties every listed table that exists. Each delete is guarded by tableExists, so a table
     * absent from the schema is skipped instead of throwing. The first delete that does throw
     * stops all the deletes after it, and the error is logged with the user id.
     */
    public void deleteAllOldDataonMigration(Context context) {

        try {
            if (tableExists("data")) {
                ArrayList<String> array = getDownloadingVideoIds();
                // Keeps only the rows whose cid is still being downloaded as a video; every other
                // row of data is removed. The placeholders are built as in deleteStaleVideo, e.g.
                // two ids give "( ?, ? );".
                String query = "DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int i = 0; i < array.size(); i++) {
                    if (i == array.size() - 1)
                        query = query + "?" + " );";
                    else
                        query = query + "?" + ", ";
                }
                final SQLiteStatement deleteCacheTableSqLiteStatement = DatabaseHelper.getDatabase().compileStatement(query);
                bindAll(deleteCacheTableSqLiteStatement, array);
                deleteCacheTableSqLiteStatement.execute();
                deleteCacheTableSqLiteStatement.close();
            }

            if (tableExists("seamless_data_table")) {
                final SQLiteStatement deletesavetodownloadsSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM seamless_data_table;");
                deletesavetodownloadsSqLiteStatement.execute();
            }

            if (tableExists("pending_access_table")) {
                final SQLiteStatement deletePendingAccessSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
                deletePendingAccessSqLiteStatement.execute();
            }


            if (tableExists("settings_table")) {
                final SQLiteStatement deleteSettingsSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM settings_table;");
                deleteSettingsSqLiteStatement.execute();
            }


            if (tableExists("settingstemp_table")) {
                final SQLiteStatement deleteSettingstempSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM settingstemp_table;");
                deleteSettingstempSqLiteStatement.execute();
            }


            if (tableExists("notifications_table")) {
                final SQLiteStatement deleteNotificationsSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                deleteNotificationsSqLiteStatement.execute();
            }


            if (tableExists("offlline_days_table")) {
                final SQLiteStatement deleteDaysSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM offlline_days_table;");
                deleteDaysSqLiteStatement.execute();
            }

            if (tableExists("file_uploading_table")) {
                final SQLiteStatement deleteFileUploadingSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM file_uploading_table;");
                deleteFileUploadingSqLiteStatement.execute();
            }


            if (tableExists("sent_draft_table")) {
                final SQLiteStatement deleteSentdraftSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM sent_draft_table;");
                deleteSentdraftSqLiteStatement.execute();
            }


            if (tableExists("bookmark_table")) {
                final SQLiteStatement deleteBookmarkSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM bookmark_table;");
                deleteBookmarkSqLiteStatement.execute();
            }


            // notifications_table is cleared a second time here. The table is already empty by
            // this point, so this delete removes nothing more.
            if (tableExists("notifications_table")) {
                final SQLiteStatement deleteNotificationsSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                deleteNotificationsSqLiteStatement.execute();


            }
            if (tableExists("cache_table")) {
                final SQLiteStatement deleteCacheTableSqLiteStatement1 = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM cache_table;");
                deleteCacheTableSqLiteStatement1.execute();

            }

            if (tableExists("knowledge_feeds_table")) {
                final SQLiteStatement deleteKnowledgeFeedsTableSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
                deleteKnowledgeFeedsTableSqLiteStatement.execute();
            }


            if (tableExists("saveToDownloads")) {
                final SQLiteStatement deleteSavetodownloadsSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
                deleteSavetodownloadsSqLiteStatement.execute();
            }

            if (tableExists("tempCacheLongJSON")) {
                final SQLiteStatement deleteTempCacheTableSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
                deleteTempCacheTableSqLiteStatement.execute();
            }


            if (tableExists("reshareAuthorList_table")) {
                final SQLiteStatement deleteReshareAuthorTableSQLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
                deleteReshareAuthorTableSQLiteStatement.execute();
            }

            if (tableExists("pending_inbox_notifications_table")) {
                final SQLiteStatement deletePendingInboxNotificationsSQLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                deletePendingInboxNotificationsSQLiteStatement.execute();
            }
            if (tableExists("pending_notifications_table")) {
                final SQLiteStatement deletePendingNotificationsSQLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
                deletePendingNotificationsSQLiteStatement.execute();
            }
            if (tableExists("inbox_cache_table")) {
                final SQLiteStatement deleteInboxCache = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                deleteInboxCache.execute();
            }



        } catch (Exception exception) {
            Utils.logExceptionDetails(555, "deleteAllOldDataFromDB_OnMigration() Exception Message:" + exception.toString(), AppState.getInstance().getUserId(context), context, exception);
            Utils.logException(exception, "", "");
        }
    }

    public void insertPendingInboxNotification(String notification) {
        try {
            // Skips the insert when a row with the same _message text already exists, so the same
            // notification is stored at most once.
            if (!rowExists(notification, "pending_inbox_notifications_table", "_message")) {
                SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO pending_inbox_notifications_table(_message , _IsClicked) values (?,?)");
                sqLiteStatement.bindString(1, notification);
                sqLiteStatement.bindLong(2, 0);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (Exception exception) {
        }

    }

    /**
     * Moves every download row from the old cid to the new one. String.valueOf stores a null
     * argument as the text "null".
     */
    public void updateVideoDownloadingcid(String cid, String newCid) {
        try {
            SQLiteStatement sqLiteStatement = null;
            sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE video_downloading_table SET _videocid = ? WHERE _videocid = ?;");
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

        try {
            if (apiType == 0) {
                if (tableExists("microapp_local_storage_table")) {
                    final SQLiteStatement deleteLocalStorageSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND env_type = ?");
                    deleteLocalStorageSqLiteStatement.bindString(1, microappId);
                    deleteLocalStorageSqLiteStatement.bindString(2, environmentType);
                    deleteLocalStorageSqLiteStatement.execute();
                    deleteLocalStorageSqLiteStatement.close();
                }
            } else if (apiType == 1) {
                if (tableExists("microapp_local_storage_table")) {
                    final SQLiteStatement deleteLocalStorageSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND is_global = 0 AND env_type = ?");
                    deleteLocalStorageSqLiteStatement.bindString(1, microappId);
                    deleteLocalStorageSqLiteStatement.bindString(2, environmentType);
                    deleteLocalStorageSqLiteStatement.execute();
                    deleteLocalStorageSqLiteStatement.close();
                }
            } else if (apiType == 2) {
                if (tableExists("microapp_local_storage_table")) {
                    final SQLiteStatement deleteLocalStorageSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND is_global = 1 AND env_type = ?");
                    deleteLocalStorageSqLiteStatement.bindString(1, microappId);
                    deleteLocalStorageSqLiteStatement.bindString(2, environmentType);
                    deleteLocalStorageSqLiteStatement.execute();
                    deleteLocalStorageSqLiteStatement.close();
                }
            }
        } catch (SQLException error) {
            // The plugin callback is told of a failure only when one was supplied. A successful
            // delete sends nothing through it.
            if (callbackContext != null) {
                DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value), callbackContext);
            }
            logError(error, "deleteAllValuesFromLocalStorageTable");
        }
    }

    /**
     * When no row matches, both fields come back as empty strings rather than null. If several
     * rows share the cid, the last one read wins.
     */
    public LongJsonVO getLongJsonFromTempCacheTable(String cid) {
        String ret = "";
        String retCidStr = "";
        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = DatabaseHelper.getDatabase().rawQuery(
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
     * New rows start unclicked (_IsClicked = 0) and are counted by countPendingNotifications.
     * Errors are swallowed.
     */
    public void insertPendingNotification(String payloadString) {

        try {
            SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO pending_notifications_table(_message , _IsClicked) values (?,?)");
            sqLiteStatement.bindString(1, payloadString);
            sqLiteStatement.bindLong(2, 0);
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception exception) {
        }


    }

    /**
     * The whole DataVO is deep-serialized to JSON and replaces the stored dataarray text.
     */
    public void updateDataArray(String cid, DataVO longJsonvo) {
        try {
            // Blank cids ("" or a single space) are ignored, so no row is touched for them. A null
            // cid is also ignored because it is checked first.
            if (cid != null && !cid.equals("") && !cid.equals(" ")) {
                String longJSON = new JSONSerializer().deepSerialize(longJsonvo);
                SQLiteStatement sqLiteStatement;
                sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE data SET dataarray = ? WHERE _cid = ?;");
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
     * This method has no try block, so a database error here propagates to the caller.
     */
    public void deleteCacheTableBycategoryID(String categoryid) {
        if (tableExists("cache_table")) {
            final SQLiteStatement deleteCacheTableSqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM cache_table WHERE _categoryid = ?;");
            deleteCacheTableSqLiteStatement.bindString(1, String.valueOf(categoryid));
            deleteCacheTableSqLiteStatement.execute();
            deleteCacheTableSqLiteStatement.close();
        }
    }

    /**
     * Only rows flagged is_downloads = 1 are read. With no match, the strings are empty and both
     * flags are 0. If several rows match, the last one read wins.
     */
    public LongJsonVODownloadsDb getLongJsonFromSavedDownloads(String cid) {
        String ret = "";
        String retCidStr = "";
        long isDownloads = 0;
        long isInBox = 0;
        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = DatabaseHelper.getDatabase().rawQuery(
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
     * The cid becomes the row's index column, and the whole VO is stored as deep-serialized JSON.
     */
    public void insertPendingAccess(String cid, PendingAccessVO pendingAccessVO) {
        try {
            JSONSerializer jsonSerializer = new JSONSerializer();
            SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO pending_access_table(pending_string_index, pending_string_vo) values (?,?)");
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
     * Each field goes through String.valueOf, so a null getter result is stored as the text "null"
     * rather than SQL NULL. The row is matched by the model's id.
     */
    public void updateReminder(ReminderModel reminderModel) {
        try {
            SQLiteStatement sqLiteStatement = null;
            sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE reminder_table SET _title = ?,_description = ?,_time = ?,_repetition = ?,_payload = ?,_NotificationType = ? WHERE _id = ?;");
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
     * The same keep-list is applied to data, video_downloading_table and saveToDownloads, so all
     * three end up holding only the listed cids. Any exception skips the remaining tables, and
     * nothing is reported.
     */
    public void deleteStaleVideo(Context context, ArrayList<String> arrayList) {
        try {
            if (tableExists("data")) {
                // Builds one placeholder per kept cid. For three ids the result is "DELETE  FROM
                // data WHERE _cid NOT IN ( ?, ?, ? );", and bindAll then fills them in the same
                // order. Every row whose _cid is not in arrayList is deleted.
                String query = "DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == arrayList.size() - 1)
                        query = query + "?" + " );";
                    else
                        query = query + "?" + ", ";
                }
                final SQLiteStatement deleteCacheTableSqLiteStatement = DatabaseHelper.getDatabase().compileStatement(query);
                bindAll(deleteCacheTableSqLiteStatement, arrayList);
                deleteCacheTableSqLiteStatement.execute();
                deleteCacheTableSqLiteStatement.close();
            }
            if (tableExists("video_downloading_table")) {
                // This query is rebuilt separately because it filters on _videocid instead of
                // _cid, but it uses the same number of placeholders as the list.
                String queryDownload = "DELETE  FROM video_downloading_table WHERE _videocid NOT IN ( ";
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == arrayList.size() - 1)
                        queryDownload = queryDownload + "?" + " );";
                    else
                        queryDownload = queryDownload + "?" + ", ";
                }
                final SQLiteStatement deleteDownloadingTableSqLiteStatement = DatabaseHelper.getDatabase().compileStatement(queryDownload);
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
                final SQLiteStatement deleteSaveToDownloadsTableSqLiteStatement = DatabaseHelper.getDatabase().compileStatement(queryDownload);
                bindAll(deleteSaveToDownloadsTableSqLiteStatement, arrayList);
                deleteSaveToDownloadsTableSqLiteStatement.execute();
                deleteSaveToDownloadsTableSqLiteStatement.close();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Returns "" when the device has no row. If several rows match the device id, the last one
     * read is returned.
     */
    public String getMpinFromDB(String deviceId) {
        Cursor cursor = null;
        String ret = "";
        try {
            //noinspection ConstantConditions
            cursor = DatabaseHelper.getDatabase().rawQuery(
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

    public void insertQuizAnswers(String questionCid, JSONArray which) {
        try {
            // Every underscore in the cid is stored as "x", e.g. "12_3" is stored as "12x3".
            // Lookups must apply the same replacement.
            questionCid = questionCid.replace("_","x");
            SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO quiz_answers_table(question_cid, answers_selected) values (?,?)");
            sqLiteStatement.bindString(1, questionCid);
            sqLiteStatement.bindString(2, which.toString());
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "insertQuizAnswers", AppInitializer.class.getSimpleName());
        }
    }

    public void updateKnowledgeFeed(String cid, DataVO data) {
        try {
            String longJSON = new JSONSerializer().deepSerialize(data);
            SQLiteStatement sqLiteStatement;
            sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE knowledge_feeds_table SET knowledge_feed_content = ? WHERE _cid = ?;");
            sqLiteStatement.bindString(1, longJSON);
            sqLiteStatement.bindString(2, cid);
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            Utils.logException(exception, "", "");
        }
    }

    /**
     * Clears all rows unconditionally. An error is logged, not thrown.
     */
    public void deleteCouchDbDetails() {
        try {
            SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("DELETE FROM couch_db_details_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            Utils.logException(exception, "deleteCouchDbDetailsFromDb", "DBManager");
        }
    }

    /**
     * Counts the unclicked rows by walking the cursor. The result is 0 when there are none or when
     * the query fails.
     */
    public int countPendingZipNotifications() {
        int count = 0;

        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = DatabaseHelper.getDatabase().rawQuery(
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
     * The count is bound as text. SQLite's column affinity decides how it is finally stored.
     */
    public void insertQuizAttemptCount(String cid, int count) {
        try {
            SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO quiz_attempt_count_table(_cid, attempt_count) values (?,?)");
            sqLiteStatement.bindString(1, cid);
            sqLiteStatement.bindString(2, String.valueOf(count));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "insertQuizAttempts", AppInitializer.class.getSimpleName());
        }
    }

    /**
     * Only the row with _id 1 is updated. If that row does not exist, nothing is written and no
     * error is raised.
     */
    public void updateMetaData(MetaVO metaVO) {
        try {
            String longJSON = new JSONSerializer().deepSerialize(metaVO);
            SQLiteStatement sqLiteStatement;
            sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE meta_data_table SET meta_data_array = ? WHERE _id = 1;");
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
     * Counts the rows still at _IsClicked = 0 by iterating them. Any error yields 0.
     */
    public int countPendingNotifications() {
        int count = 0;

        Cursor cursor = null;
        try {
            //noinspection ConstantConditions
            cursor = DatabaseHelper.getDatabase().rawQuery(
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
     * The JSON object is stored as its compact toString text, with no deduplication.
     */
    public void insertRawAppMeta(JSONObject jsonObject) {
        try {
            SQLiteStatement sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO raw_app_meta_table(app_meta_json) values (?)");
            sqLiteStatement.bindString(1, jsonObject.toString());
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            logError(e, "insertRawAppMetaInDb");
        }
    }

    /**
     * Updates only an existing row for this device. When there is none, nothing is inserted.
     */
    public void updateMpin(String deviceId, String mpin) {
        try {
            SQLiteStatement sqLiteStatement;
            sqLiteStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE mpin_table SET mpin = ? WHERE device_id = ?;");
            sqLiteStatement.bindString(1, String.valueOf(mpin));
            sqLiteStatement.bindString(2, String.valueOf(deviceId));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception exception) {
            Utils.logException(exception, "updateMpin", "DBManager");
        }
    }

    /**
     * Deletes nothing when the table is absent. Any error is printed and not rethrown.
     */
    public void deleteAllPendingInboxNotifications() {
        try {
            if (tableExists("pending_inbox_notifications_table")) {
                SQLiteStatement deletePendingInboxNotificationsTable = DatabaseHelper.getDatabase().compileStatement("DELETE FROM pending_inbox_notifications_table;");
                deletePendingInboxNotificationsTable.execute();
                deletePendingInboxNotificationsTable.close();
            }
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
    }

    /**
     * Binds each value in list order. SQLite parameter indexes start at 1, so element i goes to
     * placeholder i + 1. A null element is bound as SQL NULL rather than as text.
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


}
