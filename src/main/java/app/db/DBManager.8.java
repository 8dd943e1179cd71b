package app.db;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.SeamlessDataVO;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data-access helpers over the database returned by DbManager.getDatabase(). Almost every method
 * catches its own exceptions and logs or prints them, so callers get a default result (false, 0,
 * "", null or an empty object) instead of an exception when a query fails.
 */
public class DBManager {
    public final String tag = DBManager.class.getSimpleName();

    public void updateQuizAnswers(String question_cid, JSONArray answers_selected_array) {
        try {
            // Underscores in the cid become "x" before matching, so stored question_cid values
            // must use the same replacement or no row is updated. A null question_cid throws here
            // and is only logged, because the null check below runs after replace.
            String question_cid_string = question_cid.replace("_", "x");

            // Empty or single-space ids are ignored so that no row with a blank key is touched.
            // Only a no-op UPDATE results when no row matches; this method never inserts.
            if (question_cid_string != null && !question_cid_string.equals("") && !question_cid_string.equals(" ")) {
                SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("UPDATE quiz_answers_table SET answers_selected = ? WHERE question_cid = ? ;");
                // The whole array is stored as its JSON text, for example ["a","c"], replacing any
                // earlier selection.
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

    public void deletePendingAccess() {
        try {
            SQLiteStatement sqLiteStatement2 = DbManager.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
            sqLiteStatement2.execute();
            sqLiteStatement2.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public int getPendingUploadSyncCount(String microAppCount) {
        Cursor cursor = null;
        int count = 0;
        try {
            // Rows with an empty microapp_id are counted for every caller, so the result is the
            // rows for this id plus the rows not tied to any id.
            cursor = DbManager.getDatabase().rawQuery("select COUNT(*) from upload_sync_table where microapp_id=? OR microapp_id='';", new String[]{String.valueOf(microAppCount)});
            if (cursor.moveToFirst()) {
                // COUNT(*) always yields one row; it is read as text and parsed, and any failure
                // leaves the count at 0.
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

    public void insertUploadSync(String remote_url, String request_method,
                                 String request_data, String upload_image_path, String sycnOn, String requestHeader, int timeout, String microAppID) {
        try {
            SQLiteStatement sqLiteStatement2 = DbManager.getDatabase().compileStatement("INSERT INTO upload_sync_table(remote_url , request_method , request_data , upload_image_path , last_sync_on ,request_header ,timeout ,microapp_id) values (?,?,?,?,?,?,?,?)");
            sqLiteStatement2.bindString(1, remote_url);
            sqLiteStatement2.bindString(2, request_method);
            sqLiteStatement2.bindString(3, request_data);
            sqLiteStatement2.bindString(4, upload_image_path);
            sqLiteStatement2.bindString(5, sycnOn);
            sqLiteStatement2.bindString(6, requestHeader);
            // Stored as an integer; the int widens to long without loss.
            sqLiteStatement2.bindLong(7, timeout);
            sqLiteStatement2.bindString(8, microAppID);

            sqLiteStatement2.execute();
            sqLiteStatement2.close();
        } catch (Exception e) {
            logError(e, "insertUploadSyncTable");
        }
    }


    public void updateQuizAttemptCount(String _cid, int attempt_count) {
        try {
            if (_cid != null && !_cid.equals("") && !_cid.equals(" ")) {
                // attempt_count is an int written straight into the SQL text, so only the cid is
                // bound. Blank or null cids return early.
                SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("UPDATE quiz_attempt_count_table SET attempt_count = " + attempt_count + " WHERE _cid = ?;");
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


    public void deleteRawAppMeta() {
        try {
            SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("DELETE FROM raw_app_meta_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            logError(e, "deleteRawAppMetaFromDb");
        }
    }

    public boolean isProxyEnabled(String deviceId) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT proxy_settings FROM settings_table WHERE device_id = ?;", new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                do {
                    String proxy = cursor.getString(0);
                    // proxy is compared from the variable side, so a NULL column value throws and
                    // makes the result false. Any single row holding exactly "true" is enough to
                    // return true.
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

    public void saveUserId(String userId, String deviceId, String registrationId, String getAuthResp, String channel,String deviceRegistered, String channelId) {
        try {
            // One row per device_id is kept: insert on first save, column updates afterwards. The
            // check and the insert are separate statements, so two concurrent first saves for the
            // same device are not guarded here.
            if (!rowExists(deviceId, "user_id_table", "device_id")) {
                // registration_id and deviceRegistered are written only on insert; the update
                // branches below never change them.
                SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered) values (?,?,?,?,?,?,?)");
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
                // Both branches write the same four columns with the same values and differ only
                // in order. Each updateColumn call is its own statement, so a failure partway
                // leaves some columns updated and others not. An empty channel is still written
                // and overwrites any stored channel.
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


    public void updateIsDownloads(String _cid, long is_downloads) {
        try {
            if (_cid != null && !_cid.isEmpty()) {


                // The long is written as a quoted literal, so SQLite stores it as text unless the
                // column affinity converts it. Only SQLException is caught; anything else thrown
                // here reaches the caller.
                SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("UPDATE saveToDownloads SET is_downloads = '" + is_downloads + "' WHERE _cid = ?;");
                sqLiteStatement.bindString(1, _cid);

                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (SQLException ex) {
        }
    }

    public void deleteRawInboxData() {
        try {
            SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("DELETE FROM raw_inbox_data_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            logError(e, "deleteRawInboxDataFromDb");
        }
    }

    public JSONObject getRawAppMeta() {
        JSONObject app_meta = new JSONObject();
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT * FROM raw_app_meta_table ;", null);
            if (cursor.moveToFirst()) {
                do {
                    // Every row replaces the object, so only the last row's app_meta_json is
                    // returned. An empty table gives an empty JSONObject, and a parse error keeps
                    // whatever the earlier rows produced.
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

    public void saveUserIdWithToken(
            String userId, String deviceId, String registrationId, String getAuthResp,
            String channel, String deviceRegistered, String channelId,
            String accessToken, String refreshToken, long expiresIn, String tokenSavedAt) {
        try {
            // Same insert-or-update rule as saveUserId, with token columns added. In the update
            // path expires_in goes through updateLongColumn and is stored as a quoted value, while
            // the insert binds it as an integer. Both update branches write the same eight
            // columns.
            if (!rowExists(deviceId, "user_id_table", "device_id")) {
                SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered,access_token,refresh_token,expires_in,token_saved_at) values (?,?,?,?,?,?,?,?,?,?,?)");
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

    public void updateLongJson(String _cid, DataVO dataVO) {
        try {
            if (_cid == null || _cid.isEmpty()) {
                return;
            }
            // The whole DataVO graph is serialized with deepSerialize, so nested collections are
            // stored too. Null or empty cids return before any serialization work.
            String json = new JSONSerializer().deepSerialize(dataVO);
            SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("UPDATE saveToDownloads SET long_json = ? WHERE _cid = ?;");
            sqLiteStatement.bindString(1, json);
            sqLiteStatement.bindString(2, _cid);
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }

    }

    public void deleteReminder2(String _id) {
        try {
            // Checking for the table first means a missing reminder_table is a silent no-op
            // instead of an SQL error.
            if (tableExists("reminder_table")) {
                SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("DELETE FROM reminder_table WHERE _id = ?;");
                // String.valueOf turns a null _id into the text "null". That value matches no row,
                // so nothing is deleted.
                sqLiteStatement.bindString(1, String.valueOf(_id));
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (SQLException ex) {
            Utils.logException(ex, "deleteSpecificReminder", "DBManager");
        }
    }

    public JSONObject getRawInboxData() {
        JSONObject inbox_data = new JSONObject();
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT * FROM raw_inbox_data_table ;", null);
            if (cursor.moveToFirst()) {
                do {
                    // As with getRawAppMeta, the last row wins and an empty table yields an empty
                    // object.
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

    public void insertVideoDownloading(String _videocid, String percentage_download, String status_download, String chunk_index) {

        // The current time is formatted to whole seconds and parsed back, so the stored date drops
        // the milliseconds and has one-second precision.
        long download_date = Utils.parseTimestamp(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Insert only: an existing row for the video is left untouched. Unlike the other methods,
        // nothing here is wrapped in try/catch, so database errors reach the caller.
        if (!rowExists(_videocid, "video_downloading_table", "_videocid")) {
            SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
            sqLiteStatement.bindString(1, _videocid);
            sqLiteStatement.bindString(2, percentage_download);
            sqLiteStatement.bindString(3, chunk_index);
            sqLiteStatement.bindString(4, status_download);
            sqLiteStatement.bindLong(5, download_date);
            // Each new row starts with task id 0 and an empty location path.
            sqLiteStatement.bindLong(6, 0);
            sqLiteStatement.bindString(7, "");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
    }

    public void updateSeamlessData(String wifi_id, SeamlessDataVO seamlessDataVO) {
        try {
            // Only an existing wifi_id row is updated. If no row matches, the serialized data is
            // dropped.
            String data_json = new JSONSerializer().deepSerialize(seamlessDataVO);
            SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("UPDATE seamless_data_table SET seamless_data = ? WHERE wifi_id = ?;");
            sqLiteStatement.bindString(1, data_json);
            sqLiteStatement.bindString(2, String.valueOf(wifi_id));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    public void deleteFromTable(String identifier, String table, String column) {
        try {
            // The table and column names are joined into the SQL text and cannot be bound, so they
            // must be known identifiers. Only the value is a bound parameter.
            SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("DELETE FROM " + table + " WHERE " + column + " = ?;");
            sqLiteStatement.bindString(1, String.valueOf(identifier));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public String getRefreshToken(String deviceId) {
        String refreshToken = null;
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT refresh_token FROM user_id_table WHERE device_id = ?;", new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                do {
                    // The last matching row wins. The result is null when no row matches or on
                    // error, while getRegistrationId returns "" in those cases.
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



    public void saveVideoDownloading(String _videocid, String percentage_download, String status_download, String chunk_index, long download_date) {
        try {
            if (!rowExists(_videocid, "video_downloading_table", "_videocid")) {
                SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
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
                // For a video that already has a row, only download_date is refreshed; the
                // percentage, status and chunk arguments are ignored.
                SQLiteStatement sqLiteStatement2 = DbManager.getDatabase().compileStatement("UPDATE video_downloading_table SET download_date = " + download_date + " WHERE _videocid = ?;");
                sqLiteStatement2.bindString(1, String.valueOf(_videocid));
                sqLiteStatement2.execute();
                sqLiteStatement2.close();
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    // Sets a long value in the given column of the rows whose nameCOlumn equals identifier.
    public void updateLongColumn(String identifier, long updateData, String table, String column, String nameCOlumn) {
        try {

            // Table, column and key column are joined into the SQL text. The value is quoted, so
            // 3600 is written as '3600'.
            SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("UPDATE " + table + " SET " + column + " = '" + updateData + "' WHERE " + nameCOlumn + " = ?;");
            sqLiteStatement.bindString(1, String.valueOf(identifier));
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void deleteSettings() {
        try {
            SQLiteStatement sqLiteStatement2 = DbManager.getDatabase().compileStatement("DELETE  FROM settings_table;");
            sqLiteStatement2.execute();
            sqLiteStatement2.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public String getRegistrationId(String deviceId) {
        String registrationId = "";
        Cursor cursor = null;
        try {
            cursor = DbManager.getDatabase().rawQuery("SELECT registration_id FROM user_id_table WHERE device_id = ?;", new String[]{String.valueOf(deviceId)});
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


    public boolean hasNewAlEntries() {
        Cursor cursor = null;
        try {
            // Only the presence of a first row matters. Returning inside try still runs the
            // finally block, so the cursor is closed.
            cursor = DbManager.getDatabase().rawQuery("SELECT * FROM al_new_table;", null);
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

            SQLiteStatement sqLiteStatement = DbManager.getDatabase().compileStatement("UPDATE " + table + " SET " + column + " = ? WHERE " + nameCOlumn + " = ?;");
            // String.valueOf turns a null value into the text "null", which is then stored,
            // instead of throwing from bindString.
            sqLiteStatement.bindString(1, String.valueOf(updateData));
            sqLiteStatement.bindString(2, String.valueOf(identifier));
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public String getLastOfflineDay(int _id) {
        String updateLastOfflineDay = "";
        Cursor cursor = null;
        try {
            // _id is an int, so joining it into the SQL text cannot inject anything. A missing row
            // returns "".
            cursor = DbManager.getDatabase().rawQuery("SELECT update_lastoffline_day FROM access_interval_check_table WHERE _id = " + _id + ";", null);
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

    public List<KnowledgeFeedReshareAuthors> getReshareAuthors(String cid) {
        List<KnowledgeFeedReshareAuthors> listAuthors = new ArrayList<>();
        Cursor cursor = null;
        JSONDeserializer<List<KnowledgeFeedReshareAuthors>> serializer = new JSONDeserializer<>();
        try {
            cursor = DbManager.getDatabase().rawQuery("select * from reshareAuthorList_table WHERE _cid = ?;", new String[]{String.valueOf(cid)});
            if (cursor.moveToFirst()) {
                do {
                    // The list is read from column index 3 by position, so the table's column
                    // order must keep the serialized list fourth. With several rows the last one
                    // wins, and no row gives an empty list.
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
            // A null identifier becomes "null" here and matches only that literal text. On any
            // query error the result is false, so insert-or-update callers will try to insert.
            cursor = DbManager.getDatabase().rawQuery("SELECT " + nameCOlumn + " FROM " + table + " WHERE " + nameCOlumn + " = ?;", new String[]{String.valueOf(identifier)});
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

    public void saveTempLongJson(String _cid, DataVO longDataVo) {
        try {
            if (!rowExists(_cid, "tempCacheLongJSON", "_cid")) {
               // New cids go to cacheTempLongJson on the instance from getInstance().
               getInstance().cacheTempLongJson(_cid, longDataVo);
            } else {
                String data_json = new JSONSerializer().deepSerialize(longDataVo);
                // The timestamp is the current epoch milliseconds written as a quoted literal,
                // refreshed on every update together with long_json.
                SQLiteStatement sqLiteStatement2 = DbManager.getDatabase().compileStatement("UPDATE tempCacheLongJSON SET long_json = ?, timestamp = '" + System.currentTimeMillis() + "' WHERE _cid = ?;");
                sqLiteStatement2.bindString(1, data_json);
                sqLiteStatement2.bindString(2, String.valueOf(_cid));
                sqLiteStatement2.execute();
                sqLiteStatement2.close();
            }

        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }
}
