/*
 * Holds one process-wide SQLCipher handle in static fields, together with the context and file it
 * was opened for. initialize and setupDatabase record the context; createDatabase then opens or
 * creates the file; setupDatabase runs every CREATE TABLE IF NOT EXISTS statement, so repeated
 * runs add only the missing tables. getDatabase reopens lazily whenever isOpen finds the handle
 * stale, and falls back to the application context when none was given. Every public method is
 * synchronized on the class, so opening and table creation never interleave across threads.
 */
package app.db;

import android.content.Context;

import com.cysaro.dronalite.queueTasks.ApplicationController;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the app's encrypted database (DronaEncrypted.db) and creates its tables. DBManager reads
 * and writes through getDatabase(). The key is the app's package name.
 */
public class AppInitializer {

    /**
     * Resolved under the context's database directory. Changing the name opens a new, empty
     * database and leaves the old file where it is.
     */
    public static final String DATABASE_NAME = "DronaEncrypted.db";

    /**
     * Always an application context, set before any open. isOpen relies on it being non-null
     * whenever database is.
     */
    private static Context appContext;
    /**
     * Replaced by createDatabase when a reopen is needed; the previous handle is closed first if
     * it is still open.
     */
    private static SQLiteDatabase database;
    /**
     * The file the current handle was opened on. isOpen compares it with the current path and
     * checks that it still exists.
     */
    private static File databaseFile;

    /**
     * Every table DBManager touches, with the columns its queries name. Tables read with
     * "select *" and a column index keep the column order those reads expect.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS data(_id INTEGER PRIMARY KEY AUTOINCREMENT, _cid TEXT, dataarray TEXT)",
            "CREATE TABLE IF NOT EXISTS cache_table(_cid TEXT, _categoryid TEXT, dataarray TEXT)",
            "CREATE TABLE IF NOT EXISTS inbox_cache_table(_cid TEXT, dataarray TEXT)",
            "CREATE TABLE IF NOT EXISTS file_uploading_table(_cid TEXT, dataarray TEXT)",
            "CREATE TABLE IF NOT EXISTS sent_draft_table(_cid TEXT, type TEXT, dataarray TEXT)",
            "CREATE TABLE IF NOT EXISTS video_downloading_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, _videocid TEXT, percentage_download TEXT, chunk_index TEXT, status_download TEXT, download_date INTEGER, download_task_id INTEGER, download_location_path TEXT, download_url TEXT)",
            "CREATE TABLE IF NOT EXISTS user_id_table(user_id TEXT, device_id TEXT, registration_id TEXT, getAuthResp TEXT, channel TEXT, channel_id TEXT, deviceRegistered TEXT, access_token TEXT, refresh_token TEXT, expires_in INTEGER, token_saved_at TEXT)",
            "CREATE TABLE IF NOT EXISTS settings_table(device_id TEXT, security_settings TEXT, wifi_settings TEXT, proxy_settings TEXT, vibrate_settings TEXT, sound_settings TEXT, popup_settings TEXT, roaming_settings TEXT, getcontent_time_settings TEXT, battery_percent_settings TEXT)",
            "CREATE TABLE IF NOT EXISTS settingstemp_table(device_id TEXT, security_settings TEXT, wifi_settings TEXT, proxy_settings TEXT, vibrate_settings TEXT, sound_settings TEXT, popup_settings TEXT, roaming_settings TEXT, getcontent_time_settings TEXT, battery_percent_settings TEXT)",
            "CREATE TABLE IF NOT EXISTS meta_data_table(_id INTEGER PRIMARY KEY, meta_data_array TEXT)",
            "CREATE TABLE IF NOT EXISTS notifications_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, _cid TEXT, notification_vo TEXT)",
            "CREATE TABLE IF NOT EXISTS pending_notifications_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, _message TEXT, _IsClicked INTEGER)",
            "CREATE TABLE IF NOT EXISTS pending_inbox_notifications_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, _message TEXT, _IsClicked INTEGER)",
            "CREATE TABLE IF NOT EXISTS pending_zip_downloaded_notifications_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, _message TEXT, _IsClicked INTEGER)",
            "CREATE TABLE IF NOT EXISTS app_notification_table(_nid INTEGER, _appid TEXT, _appdata TEXT, _notitimestamp TEXT, _IsClicked INTEGER)",
            "CREATE TABLE IF NOT EXISTS bookmark_table(_cid TEXT, __IsBookMarked INTEGER, __IsFav INTEGER, __LikeCount INTEGER)",
            "CREATE TABLE IF NOT EXISTS quiz_answers_table(question_cid TEXT, answers_selected TEXT)",
            "CREATE TABLE IF NOT EXISTS quiz_attempt_count_table(_cid TEXT, attempt_count INTEGER)",
            "CREATE TABLE IF NOT EXISTS knowledge_feeds_table(_cid TEXT, knowledge_feed_content TEXT)",
            "CREATE TABLE IF NOT EXISTS saveToDownloads(_cid TEXT, long_json TEXT, is_inbox INTEGER, is_downloads INTEGER)",
            "CREATE TABLE IF NOT EXISTS tempCacheLongJSON(_cid TEXT, long_json TEXT, timestamp INTEGER)",
            "CREATE TABLE IF NOT EXISTS reshareAuthorList_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, feed_id TEXT, _cid TEXT, reshare_author_list TEXT)",
            "CREATE TABLE IF NOT EXISTS seamless_data_table(wifi_id TEXT, seamless_data TEXT)",
            "CREATE TABLE IF NOT EXISTS pending_access_table(pending_string_index TEXT, pending_string_vo TEXT)",
            "CREATE TABLE IF NOT EXISTS pending_submissions_table(_cid TEXT, _apiname TEXT, dataarray TEXT)",
            "CREATE TABLE IF NOT EXISTS offlline_days_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, update_lastoffline_day TEXT)",
            "CREATE TABLE IF NOT EXISTS access_interval_check_table(_id INTEGER PRIMARY KEY, update_lastoffline_day TEXT)",
            "CREATE TABLE IF NOT EXISTS access_offline_check_table(_id INTEGER PRIMARY KEY, update_lastonline_date TEXT, update_lastoffline_date TEXT, open_count INTEGER)",
            "CREATE TABLE IF NOT EXISTS mpin_table(device_id TEXT, mpin TEXT)",
            "CREATE TABLE IF NOT EXISTS al_new_table(al_key TEXT, al_message TEXT, al_infourl TEXT, al_imageurl TEXT, al_actionbuttontext TEXT)",
            "CREATE TABLE IF NOT EXISTS old_custom_homescreen_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, old_homescreen_catvo_text TEXT)",
            "CREATE TABLE IF NOT EXISTS raw_app_meta_table(app_meta_json TEXT)",
            "CREATE TABLE IF NOT EXISTS raw_inbox_data_table(inbox_data_json TEXT)",
            "CREATE TABLE IF NOT EXISTS microapp_local_storage_table(microapp_id TEXT, key TEXT, value TEXT, is_global INTEGER, permission TEXT, env_type TEXT)",
            "CREATE TABLE IF NOT EXISTS offline_sync_table(id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, method TEXT, data TEXT, upload_image_path TEXT, last_sync_on INTEGER, header TEXT, timeout INTEGER, micro_app_id TEXT, group_id TEXT, order_index INTEGER, is_delete INTEGER, number_of_retries INTEGER, is_complete INTEGER, response TEXT, is_corrupted INTEGER, ttl INTEGER, request_time INTEGER, env_type TEXT)",
            "CREATE TABLE IF NOT EXISTS couch_db_details_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, couch_db_details_json TEXT)",
            "CREATE TABLE IF NOT EXISTS download_sync_table(request_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_url TEXT, local_path TEXT, last_sync_on TEXT, sync_duration INTEGER)",
            "CREATE TABLE IF NOT EXISTS upload_sync_table(request_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_url TEXT, request_method TEXT, request_data TEXT, upload_image_path TEXT, last_sync_on TEXT, request_header TEXT, timeout INTEGER, microapp_id TEXT)",
            "CREATE TABLE IF NOT EXISTS reminder_table(_id TEXT, _title TEXT, _description TEXT, _time TEXT, _repetition TEXT, _payload TEXT, _NotificationType INTEGER)"
    };

    /**
     * Whether the handle is open on the file of the context last given. The app deletes the file
     * on sign-out and migration (FileUtils.deleteDatabases); a handle on a deleted file is not.
     */
    private static boolean isOpen() {
        // The null check comes first so that databaseFile and appContext are only read once a
        // handle exists. For example, after the file is deleted, exists() is false, so the next
        // getDatabase closes the handle and recreates empty tables.
        return database != null && database.isOpen() && databaseFile.equals(appContext.getDatabasePath(DATABASE_NAME)) && databaseFile.exists();
    }

    /** Opens the database and creates its tables unless it is open already. */
    public static synchronized void initialize(Context context) {
        // Taking the application context means the same path is used whichever screen calls in.
        appContext = context.getApplicationContext();
        // When the handle is already open, no table statements run, so a table added to TABLES
        // appears only after the next open.
        if (!isOpen()) {
            setupDatabase(context);
        }
    }

    /**
     * Opens the database file, creating it when missing, for the context last given, or the
     * application's when none was given yet.
     */
    public static synchronized void createDatabase() {
        // Falls back to the application's context when no initialize or setupDatabase call has run
        // yet.
        if (appContext == null) {
            appContext = ApplicationController.getAppContext();
        }
        // If no context is available at all, nothing is opened and database keeps its previous
        // value, which may be null.
        if (appContext != null && !isOpen()) {
            // A handle that is still open but points at another or a deleted file is closed before
            // it is replaced.
            if (database != null && database.isOpen()) {
                database.close();
            }
            // Loads SQLCipher's native libraries, which must be present before
            // openOrCreateDatabase. This runs on every reopen.
            SQLiteDatabase.loadLibs(appContext);
            databaseFile = appContext.getDatabasePath(DATABASE_NAME);
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, appContext.getPackageName(), null);
        }
    }

    /** Opens the database if needed and creates the tables that are missing. */
    public static synchronized void setupDatabase(Context context) {
        // The context is set before createDatabase so that it opens the file for this context
        // rather than for one given earlier.
        appContext = context.getApplicationContext();
        createDatabase();
        // Every statement is IF NOT EXISTS, so tables that already exist are left as they are.
        // Columns added to a statement are not added to an existing file's table.
        for (String table : TABLES) {
            database.execSQL(table);
        }
    }

    /**
     * The open database; opened for the context last given (or the application's) when it is not
     * open yet.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (appContext == null) {
            appContext = ApplicationController.getAppContext();
        }
        // This reopens and recreates the tables whenever the handle is missing, closed, deleted or
        // on another context's path. Otherwise the existing handle is returned with no work done.
        if (appContext != null && !isOpen()) {
            setupDatabase(appContext);
        }
        return database;
    }
}
