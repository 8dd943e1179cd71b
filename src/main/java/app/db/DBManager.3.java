package app.db;
import android.content.Context;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.UploadedVO;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;
import java.util.LinkedList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data access over the encrypted database returned by DatabaseHelper.getDatabase(). Methods catch
 * their own exceptions and return a default value rather than throwing.
 */
public class DBManager {
    public final String tag = DBManager.class.getSimpleName();

    /**
     * Returns the channel for the device, or the built-in default when no row matches or the query
     * fails. With several matching rows, the last one read wins.
     */
    public String getChannel(String deviceId, Context context) {
        String channel = "DRONA5_Team1274";
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery(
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
            // On failure the error is reported with code 555, and the default channel is still
            // returned.
            Utils.sendErrorReport(555, "GetChannel() Exception Message:" + e.toString(), deviceId, context, e);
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
     * Upserts a sent draft keyed by cid. An existing row gets its payload and type changed by two
     * separate updates, which do not run in one transaction.
     */
    public void saveSentDraft(UploadedVO uploadedVO, String str) {
        try {
            // The whole object graph is serialized so nested fields survive the round trip.
            String deepSerialize = new JSONSerializer().deepSerialize(uploadedVO);
            if (rowExists(uploadedVO.getCid(), "sent_draft_table", "_cid").booleanValue()) {
                updateColumn(uploadedVO.getCid(), deepSerialize, "sent_draft_table", "dataarray", "_cid");
                updateColumn(uploadedVO.getCid(), str, "sent_draft_table", "type", "_cid");
                return;
            }
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("INSERT INTO sent_draft_table(_cid, type, dataarray) values (?,?,?)");
            compileStatement.bindString(1, uploadedVO.getCid());
            compileStatement.bindString(2, str);
            compileStatement.bindString(3, deepSerialize);
            compileStatement.execute();
            compileStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * The first three strings are the remote url, local path and last sync time; the int is the
     * sync duration. A duplicate url and path pair is silently ignored, so an existing row's sync
     * time is never refreshed here.
     */
    public void insertDownloadSync(String str, String str2, String str3, int i) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery(
                    "select *  "+
                    "from download_sync_table"+
                    " WHERE remote_url = ?"+
                    " AND local_path = ?" +
                    ";", new String[]{String.valueOf(str), String.valueOf(str2)});
            // Only insert when no row exists yet for this url and path
            if (!cursor.moveToFirst()) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement(
                        "INSERT INTO download_sync_table"+
                        "(remote_url , local_path , last_sync_on , sync_duration) values (?,?,?,?)");
                compileStatement.bindString(1, str);
                compileStatement.bindString(2, str2);
                compileStatement.bindString(3, str3);
                compileStatement.bindLong(4, (long) i);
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
     * The details table is treated as a single row with _id 1. When that row is missing, the
     * insert relies on the table assigning the id.
     */
    public void saveCouchDbDetails(JSONObject jSONObject) {
        try {
            if (rowExists("1", "couch_db_details_table", "_id").booleanValue()) {
                SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement("UPDATE couch_db_details_table SET couch_db_details_json = ? WHERE _id= 1");
                compileStatement.bindString(1, jSONObject.toString());
                compileStatement.execute();
                compileStatement.close();
                return;
            }
            SQLiteStatement compileStatement2 = DatabaseHelper.getDatabase().compileStatement("INSERT INTO couch_db_details_table(couch_db_details_json) values (?)");
            compileStatement2.bindString(1, jSONObject.toString());
            compileStatement2.execute();
            compileStatement2.close();
        } catch (Exception e) {
            Utils.logException(e, "insertCouchDbDetails", "DBManager");
        }
    }

    /**
     * Every cached row in the category is deserialized in order. A failure part way through
     * returns the items read so far.
     */
    public LinkedList<DataVO> getCacheByCategory(String _categoryId) {
        LinkedList<DataVO> inboxCacheList = new LinkedList<>();
        JSONDeserializer<DataVO> loDeserialise = new JSONDeserializer<>();
        Cursor loCursor = null;


        String SELECT_CID_CATEGORYID_FROM = "select _cid , _categoryid , dataarray from cache_table where _categoryid = ?;";

        try {
            loCursor = DatabaseHelper.getDatabase()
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
     * Returns an empty DataVO, not null, when no row matches. If several rows share the cid, the
     * last one read wins.
     */
    public DataVO getDataByCid(String cid){
        DataVO dataVO = new DataVO();
        JSONDeserializer<DataVO> JSONDeserial = new JSONDeserializer<DataVO>();
        Cursor cursor = null;
        try{
            cursor = DatabaseHelper.getDatabase()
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
     * Rows come back sorted by cid, descending. The payload is read from column index 1, so this
     * depends on the table's column order when "select *" is used.
     */
    public LinkedList<DataVO> getInboxCache(){
        LinkedList<DataVO> inboxCacheList = new LinkedList<DataVO>();
        JSONDeserializer<DataVO> loDeserialise = new JSONDeserializer<DataVO>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase()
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
     * The table and column names are concatenated straight into the SQL, so only fixed identifiers
     * should ever be passed. The default is returned when no row exists or the query fails.
     */
    public boolean getBooleanColumn(String deviceId, String table, String column, boolean defaultValue) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase()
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
     * Upserts by cid. An existing row goes through updateDataArray, and only new rows are
     * serialized in this method.
     */
    public void saveData(DataVO vo){
        try
        {
            if(rowExists(vo.getCid() , "data" , "_cid").booleanValue()){
                updateDataArray(vo.getCid() , vo);
            }else{
                JSONSerializer foo  = new JSONSerializer();
                SQLiteStatement insertStmt = DatabaseHelper.getDatabase()
                        .compileStatement("INSERT INTO data(_cid, dataarray) values "
                             +
                             "(?,?)");
                String dataString = foo.deepSerialize(vo);
                // Single quotes are doubled even though the value is bound as a parameter. The
                // stored JSON therefore contains doubled quotes, and readers see them as written.
                dataString = dataString.replaceAll("'", "''");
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
     * A row counts as bookmarked only when the flag is exactly 1. A missing row, any other value
     * or an error all give false.
     */
    public boolean isBookmarked(String _cid){
        Cursor loCursor = null;
        try {
            loCursor = DatabaseHelper.getDatabase()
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
     * The existence check uses _inbox_id, but the insert binds vo.getInbox_id(). Both must be
     * equal, or the next call will not find the row it inserted.
     */
    public void saveInboxCache(String _inbox_id , DataVO vo){
        try {
            if(rowExists(_inbox_id , "inbox_cache_table" , "_cid").booleanValue()){
                updateInboxCacheData(_inbox_id , vo);

            }else {
                JSONSerializer foo = new JSONSerializer();
                SQLiteStatement insertStmt = DatabaseHelper.getDatabase()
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
     * Returns the channel id for the device, or "" when none is found. Failures are reported with
     * code 555, the same code getChannel uses.
     */
    public String getChannelId(String clientDeviceId , Context foo){
        String channel_id = "";
        Cursor c= null;
        try
        {
            c = DatabaseHelper.getDatabase().rawQuery("SELECT channel_id FROM user_id_table WHERE device_id = ?;",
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
            Utils.sendErrorReport(555, "GetChannel_Id() Exception Message:" + e.toString(), clientDeviceId, foo, e);
        }  finally
        {
            if (c != null) c.close();
        }
        return channel_id;

    }

    /**
     * Counts rows by materializing the whole cursor. Zero is returned for an empty table or on
     * error.
     */
    public final int getTempCacheCount() {
        int count = 0;
        Cursor c= null;
        String sELECT_FROM_tempCacheLongJSON = "select *  "+
                "from tempCacheLongJSON;";
        try {
            c = DatabaseHelper.getDatabase().rawQuery(sELECT_FROM_tempCacheLongJSON, null);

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
     * Only updates an existing row for the video cid; if none exists, nothing is written. The task
     * id is inlined as an int, and the remaining values are bound.
     */
    public void insertDownloadTaskDetails(
            String _videocid
            , int download_task_id
            , String download_location_path
            , String download_url
    ){
        try {
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement(
                    "UPDATE video_downloading_table SET "
                    + "download_task_id = " + download_task_id + ", " +
                            "download_location_path = ?, " +
                            "download_url = ? " +
                            "WHERE _videocid = ?;"
            );
            // String.valueOf turns a null argument into the text "null", so a null is stored as
            // that text rather than making bindString throw.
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
     * Returns -1 when there is no row, or when the stored value is missing or not an integer, so
     * callers can tell "unknown" apart from 0.
     */
    public int getDownloadPercentage(String _videocid) {
        Cursor cursor = null;

        int cached_percent = -1;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery(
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
     * Notifications for one cid, newest first by _id. A deserialization failure stops the loop and
     * keeps the items already added.
     */
    public ArrayList<NotificationsVO> getNotifications(String _id){
        ArrayList<NotificationsVO> notificationsVO = new ArrayList<NotificationsVO>();
        JSONDeserializer<NotificationsVO> loDeserialise = new JSONDeserializer<NotificationsVO>();
        Cursor cursor = null;
        try{
            cursor = DatabaseHelper.getDatabase()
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
     * Inserts without checking for an existing row, so repeated calls may add duplicates or fail
     * on a table constraint. Failures are only logged.
     */
    public void insertMpin(String  device_id , String mpin){
        try {
            SQLiteStatement compileStatement = DatabaseHelper.getDatabase().compileStatement(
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
     * Reads the single row with _id '1'. Returns "" when it is absent.
     */
    public String getLastOfflineDay() {
        String update_last_offline_day = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase()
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
     * Returns a fresh MetaVO when the row with _id 1 is missing or cannot be read.
     */
    public MetaVO getMetaData(){
        MetaVO metaVO = new MetaVO();
        JSONDeserializer<MetaVO> deserializer = new JSONDeserializer<MetaVO>();
        Cursor cursor = null;
        try{
            cursor = DatabaseHelper.getDatabase()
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
     * Every stored details row is parsed into the array. A row that is not valid JSON stops the
     * loop, and the rows parsed before it are kept.
     */
    public JSONArray getCouchDbDetails() {
        JSONArray jsonArray = new JSONArray();
        JSONObject json_object = new JSONObject();
        Cursor c = null;
        try {
            c = DatabaseHelper.getDatabase().rawQuery(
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
     * The int is concatenated as a quoted literal. Returns null when no row matches.
     */
    public String getAppIdByNotification(int _nid) {
        String app_id = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery(
                    "SELECT _appid "
                            +"FROM app_notification_table"
                            +" WHERE _nid = '" + _nid + "';", null);
            if (cursor.moveToFirst()) {
                do {
                    app_id = cursor.getString(0);

                } while (cursor.moveToNext());
            }
        } catch (Exception e2) {
            Utils.logException(e2, "", "");
        } finally {
            if (cursor != null) cursor.close();
        }

        return app_id;
    }

    /**
     * Always returns an empty list; no query is run.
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
        return pendingSubmissionData;
    }
}
