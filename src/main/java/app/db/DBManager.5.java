package app.db;
import android.content.Context;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;

/**
 * This singleton class handles mostly all the DB related things
 */
public class DBManager {

	public final String tag = DBManager.class.getSimpleName();

	/**
	 * Updates only an existing row matching both ids; when none matches, nothing is written and no
	 * error is raised.
	 */
	public void updateCacheData(String cid, String catid, DataVO dataVO) {
		try {
			String string = (String) new JSONSerializer().deepSerialize(dataVO);
			SQLiteStatement statement = DatabaseHelper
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
	 * Returns the deserialized rows of data whose _cid is not in idsToExclude. downloadingIds is
	 * filled from video_downloading_table but is never returned or used after that, so only the
	 * data table decides the result. Any failure is logged and yields whatever was collected
	 * before it, possibly an empty list.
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
				// The clause is only closed on the last id, so an empty idsToExclude leaves "NOT
				// IN ( " unterminated and rawQuery throws; the catch then returns an empty list.
				// Example: ids ["a","b"] build "NOT IN ( ?, ? );" with args {"a","b"}.
				for (int i = 0; i < idsToExclude.size(); i++) {
					if (i == idsToExclude.size() - 1) {
						query = query + "? );";
						queryArgs.add(idsToExclude.get(i));
					} else {

						// The three tests can never all be true at once, so this skip never fires;
						// every id except the last gets a placeholder and a bound argument,
						// keeping the count of "?" equal to queryArgs.size().
						if (idsToExclude.get(i).equals("") && (idsToExclude.get(i).equals(" ") && idsToExclude.get(i) == null)) {
							continue;
						}
						query = query + "?, ";
						queryArgs.add(idsToExclude.get(i));
					}
				}

				cursor = DatabaseHelper.getDatabase().rawQuery(query, queryArgs.toArray(new String[0]));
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
				// ids and fail the same way on an empty list.
				for (int i = 0; i < idsToExclude.size(); i++) {
					if (i == idsToExclude.size() - 1) {
						query = query + "? );";
						queryArgs.add(idsToExclude.get(i));
					} else {

						if (idsToExclude.get(i).equals("") && (idsToExclude.get(i).equals(" ") && idsToExclude.get(i) == null)) {
							continue;
						}
						query = query + "?, ";
						queryArgs.add(idsToExclude.get(i));
					}
				}

				// The cursor from the first query is overwritten here without being closed; only
				// the cursor held at the end is closed in finally.
				cursor = DatabaseHelper.getDatabase().rawQuery(query, queryArgs.toArray(new String[0]));
				if (cursor.moveToFirst()) {
					do {
						DataVO vo = new DataVO();
						// Each dataarray cell must hold JSON written by JSONSerializer for DataVO;
						// one row that fails to parse ends the loop and drops every later row.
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
	 * nid is an int, so concatenating it into the SQL cannot add extra syntax.
	 */
	public void markNotificationClicked(int nid) {
		try {
			SQLiteStatement statement = DatabaseHelper.getDatabase().compileStatement(
					"UPDATE app_notification_table SET _IsClicked = 1 WHERE _nid = " + nid + ";");
			statement.execute();
			statement.close();
		} catch (Exception e) {
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Upserts one microapp key/value and reports the outcome through cbContext exactly once:
	 * success after a write, the no-permission error, or the generic failure from the catch.
	 */
	public void saveLocalStorageData(final String microappId,
			String key, String value, final int isGlobal, final Context context,
			final CallbackContext cbContext, boolean permission,
			String envType) {
		try {

			// The first test is on the key alone, across all microapps and env types; only when
			// the key is new is a plain insert done without any permission check.
			if (!getInstance().hasMicroappKey(key)) {
				// Insert
				SQLiteStatement statement = DatabaseHelper
						.getDatabase()
						.compileStatement(
								"INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
				statement.bindString(1, microappId);
				statement.bindString(2, key);
				statement.bindString(3, value);
				statement.bindLong(4, isGlobal);
				// permission is stored as the text "true" or "false", which the global UPDATE
				// compares against 'true'.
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
							// Parameters 1-5 are the new values and 6-8 the WHERE arguments; keep
							// this order in step with the placeholders in the SQL.
							SQLiteStatement statement = DatabaseHelper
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
							SQLiteStatement statement = DatabaseHelper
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
						SQLiteStatement statement = DatabaseHelper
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
						SQLiteStatement statement = DatabaseHelper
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
			// context must be non-null here too, or the error callback itself throws and the
			// caller never hears back.
			DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value), cbContext);
			logError(e, "insertOrUpdateLocalStorageDataFinal");
		}
	}

	public void markAppNotificationClicked(String appid) {
		try {
			SQLiteStatement statement = DatabaseHelper.getDatabase()
					.compileStatement("UPDATE app_notification_table SET _IsClicked = 1 WHERE _appid = ?;");
			statement.bindString(1, appid);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			Utils.logException(e, "", "");
		}
	}

	public void clearAccountLock() {
		try {
			// Deletes only the account lock key and keeps other al_new_table rows; only
			// SQLException is caught here.
			if (tableExists("al_new_table") && getInstance().hasNewAlEntries()) {
				SQLiteStatement statement = DatabaseHelper.getDatabase()
						.compileStatement("DELETE FROM al_new_table WHERE al_key = \"account_lock_key\";");
				statement.execute();
				statement.close();
			}
		} catch (SQLException e) {
			Utils.logException(e, "deleteAccountLockTable", "DBManager");
		}
	}

	/**
	 * Defaults to enabled: only a stored value of exactly "false" turns roaming off, and no row or
	 * a query failure leaves it true. With several rows for the device, any "false" wins.
	 */
	public boolean isRoamingEnabled(String id) {
		boolean isRoam = true;
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.getDatabase().rawQuery(
					"SELECT roaming_settings FROM settings_table WHERE device_id = ?;", new String[] { id });
			if (cursor.moveToFirst()) {
				do {
					// A null roaming_settings cell throws here and is swallowed by the catch,
					// leaving the result as it stood before that row.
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
	 * The opposite default: Wi-Fi is reported on only when some row holds exactly "true"; no row
	 * or an error gives false.
	 */
	public boolean isWifiEnabled(String id) {
		boolean iswifi = false;
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.getDatabase().rawQuery(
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

	public void saveOldHomescreenCatvo(String str) {
		try {
			// Insert and update are chosen by whether an old category already exists; the update
			// assumes that single row has _id 1.
			if (getOldHomescreenCategory() == null) {
				// insert
				SQLiteStatement statement = DatabaseHelper
						.getDatabase()
						.compileStatement(
								"INSERT INTO old_custom_homescreen_table(old_homescreen_catvo_text) values (?)");
				statement.bindString(1, str);
				statement.execute();
				statement.close();
			} else {
				SQLiteStatement statement = DatabaseHelper
						.getDatabase()
						.compileStatement(
								"UPDATE old_custom_homescreen_table SET old_homescreen_catvo_text = ?  WHERE _id = 1");
				statement.bindString(1, str);
				statement.execute();
				statement.close();
			}

		} catch (Exception e) {
			Utils.logException(e, "insertOldHomescreenCatvoData", "DBManager");
		}
	}

	/**
	 * An empty removeUserId means user_id_table is cleared as well.
	 */
	public void clearAllData(Context context) {
		deleteAllData(context,"");
	}

	/**
	 * Each table is checked first so a database missing some tables can still be cleared. The
	 * deletes run one by one with no transaction, so an exception stops the rest and leaves the
	 * tables before it already emptied.
	 */
	public void deleteAllData(Context context,String removeUserId){
		try {

		SQLiteStatement statement = null;

		if (tableExists("data")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM data;");
			statement.execute();
			statement.close();
		}

		if (tableExists("video_downloading_table")) {
			// These statements are executed without being closed, unlike the ones assigned to
			// statement.
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM video_downloading_table;").execute();
		}

		if (tableExists("quiz_attempt_count_table")) {
			DatabaseHelper.getDatabase().compileStatement(" DELETE  FROM quiz_attempt_count_table;").execute();
		}

		if (tableExists("quiz_answers_table")) {
			DatabaseHelper.getDatabase().compileStatement(" DELETE  FROM quiz_answers_table;").execute();
		}

		if (tableExists("seamless_data_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM seamless_data_table;").execute();
		}

		if (tableExists("user_id_table")) {
			// Only the value "wnc" keeps user_id_table, so every other caller value, empty
			// included, wipes it.
			if (!removeUserId.equals("wnc")) {
				DatabaseHelper.getDatabase().compileStatement("DELETE  FROM user_id_table;").execute();
			}
		}

		if (tableExists("pending_access_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM pending_access_table;").execute();
		}
		if (tableExists("settings_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM settings_table;").execute();
		}

		if (tableExists("meta_data_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM meta_data_table;").execute();
		}

		if (tableExists("notifications_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM notifications_table;").execute();
		}

		if (tableExists("offlline_days_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM offlline_days_table;").execute();
		}

		if (tableExists("file_uploading_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM file_uploading_table;").execute();
		}

		if (tableExists("sent_draft_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM sent_draft_table;").execute();
		}
		if (tableExists("bookmark_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM bookmark_table;").execute();
		}

		// notifications_table was already emptied above, so this second delete finds nothing.
		if (tableExists("notifications_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM notifications_table;");
			statement.execute();
			statement.close();
		}
		if (tableExists("cache_table")) {
			DatabaseHelper.getDatabase().compileStatement("DELETE  FROM cache_table;").execute();
		}

		if (tableExists("knowledge_feeds_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("saveToDownloads")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
			statement.execute();
			statement.close();
		}

		if (tableExists("tempCacheLongJSON")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
			statement.execute();
			statement.close();
		}

		if (tableExists("reshareAuthorList_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("pending_inbox_notifications_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("pending_notifications_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("inbox_cache_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("pending_zip_downloaded_notifications_table")) {
			statement = DatabaseHelper.getDatabase()
					.compileStatement("DELETE  FROM pending_zip_downloaded_notifications_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("app_notification_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM app_notification_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("download_sync_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM download_sync_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("mpin_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM mpin_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("al_new_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM al_new_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("old_custom_homescreen_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM old_custom_homescreen_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("raw_app_meta_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM raw_app_meta_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("raw_inbox_data_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM raw_inbox_data_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("microapp_local_storage_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("offline_sync_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM offline_sync_table;");
			statement.execute();
			statement.close();
		}

		if (tableExists("couch_db_details_table")) {
			deleteCouchDbDetails();
		}

		if (tableExists("reminder_table")) {
			statement = DatabaseHelper.getDatabase().compileStatement("DELETE  FROM reminder_table;");
			statement.execute();
			statement.close();
		}

	} catch (Exception e) {
			// 555 is passed as-is to logExceptionDetails along with the device id from AppState.
			Utils.logExceptionDetails(555, "deleteAllDataFromDB() Exception Message:" + e.toString(), AppState
					.getInstance().getDeviceId(context), context, e);
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Online resets the offline counter to 0 and stamps the online date; offline stamps the
	 * offline date and stores the open count read before the write plus one. Example: a stored
	 * count of 2 becomes 3.
	 */
	public void updateOfflineAccessCheck(Context ctx,int milestoneId, boolean isOnline) {

		try {
			if (isOnline) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(ctx.getResources().getString(
						R.string.standard_date_format));
				String strDate = dateFormat.format(new Date());

				// The existence check and the write are separate statements, so a concurrent
				// writer could slip in between them.
				if (isValueStored("" + milestoneId, "access_offline_check_table", "_id")) {
					SQLiteStatement statement = DatabaseHelper.getDatabase().compileStatement(
							"UPDATE access_offline_check_table SET update_lastonline_date = '" + strDate
									+ "', update_lastoffline_date= " + null + ", open_count= '0' WHERE _id = "
									+ milestoneId + ";");
					statement.execute();
					statement.close();
				} else { // new into table
					SQLiteStatement statement = DatabaseHelper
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

				// Read before the write so the new count is computed from the value stored at this
				// moment.
				int offlineCount = getInstance().getOpenCount(milestoneId);

				SimpleDateFormat dateFormat = new SimpleDateFormat(ctx.getResources().getString(
						R.string.standard_date_format));
				String strDate = dateFormat.format(new Date());

				if (isValueStored("" + milestoneId, "access_offline_check_table", "_id")) {
					SQLiteStatement statement = DatabaseHelper.getDatabase().compileStatement(
							"UPDATE access_offline_check_table SET update_lastoffline_date = '" + strDate
									+ "', open_count = '" + (offlineCount + 1) + "' WHERE _id = "
									+ milestoneId + ";");
					statement.execute();
					statement.close();
				} else { // new into table
					SQLiteStatement statement = DatabaseHelper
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
	 * dataVO is stored as deep-serialized JSON, the same form loadDownloadsNotIn reads back with
	 * JSONDeserializer.
	 */
	public void updateInboxCacheData(String cid, DataVO dataVO) {
		try {
			String string = (String) new JSONSerializer().deepSerialize(dataVO);
			SQLiteStatement statement = DatabaseHelper.getDatabase().compileStatement(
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
	 * Inserts the bookmark on first sight of cid and otherwise overwrites both flags; the numbers
	 * are stored as quoted text on update but as integers on insert.
	 */
	public void saveBookmark(String cid, int isFav, int likeCount) {
		try {
			if (!getInstance().rowExists(cid, "bookmark_table", "_cid")) { // insert
				SQLiteStatement statement = DatabaseHelper
						.getDatabase()
						.compileStatement(
								"INSERT INTO bookmark_table(_cid, __IsFav, __LikeCount) values (?,?,?)");
				statement.bindString(1, cid);
				statement.bindLong(2, isFav);
				statement.bindLong(3, likeCount);
				statement.execute();
				statement.close();
			} else { // update
				SQLiteStatement statement = DatabaseHelper.getDatabase().compileStatement(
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

}
