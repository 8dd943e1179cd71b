package app.category;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import app.db.DBManager;
import app.notification.AlarmUtils;
import app.notification.AppState;
import app.notification.NotificationHelper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.mondelezphil.R;

import dhq__.constants.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryManager extends Observable
{
	public Context context;
	public boolean contentChanged;

	public boolean categoriesChanged2;

	public class ShareToFeedTask extends AsyncTask<String, Void, String>
	{
		public Context context;
		public ShareToFeedVO feedVO;

		public ShareToFeedTask(Context context, ShareToFeedVO feedVO)
		{
			this.context = context;
			this.feedVO = feedVO;
		}

		@Override
		public void onPreExecute()
		{
			try
			{
				// Toast failures are ignored so the share still runs.
				Toast.makeText(this.context, "Sharing your gum", Toast.LENGTH_LONG).show();
			}
			catch (Exception e) { }
		}

		@Override
		public String doInBackground(String... params)
		{
			String result = null;

			if (!Utils.isNetworkUsable(this.context))
			{
				// Offline sharing shows a system notice and returns null, so no toast is shown
				// afterward.
				NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
						this.context.getResources().getString(R.string.no_connectivity),
						25, 0, false, "");
				return result;
			}

			try
			{
				String deviceId = AppState.getInstance().getDeviceId(this.context);
				String channelId = DBManager.getInstance().getChannelId(deviceId, this.context);

				JSONObject body = new JSONObject();
				body.put("type", "share2Feed");

				JSONObject data = new JSONObject();
				data.put("uid", DBManager.getInstance().getUserIdByDevice(deviceId));
				data.put("channel_id", channelId);
				data.put("source_url", this.feedVO.getUrl());
				data.put("title", this.feedVO.getTitle());
				data.put("admin_message", "");
				data.put("share_from", "Android App");

				body.put("data", data);

				// A new CategoryManager is used for the request rather than the enclosing
				// instance.
				result = new CategoryManager(this.context).postRequest(body.toString(),
						"Community.aspx", 9066);
			}
			catch (Exception e)
			{
				Utils.logError(e, "", "");
				return result;
			}

			// Transport failures come back as marker strings rather than exceptions; they are
			// mapped to null so onPostExecute shows no toast instead of trying to parse them as
			// JSON.
			if (result != null && (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings") ||
					result.equalsIgnoreCase("offline")))
			{
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result)
		{
			// "activitydestroyed" is another marker string from postRequest; it is skipped here so
			// no toast is shown for it.
			if (result != null && !result.equalsIgnoreCase("activitydestroyed"))
			{
				try
				{
					JSONObject response = new JSONObject(result);

					if (response.has("success"))
					{
						Toast.makeText(this.context, "Shared your gum successfully", Toast.LENGTH_LONG).show();
					}
					else if (response.has("feed_json"))
					{
						Toast.makeText(this.context, "Shared your gum successfully", Toast.LENGTH_LONG).show();
					}
					else if (response.has("resp"))
					{
						String resp = response.optString("resp");

						// resp "2" means the item was already shared; any other resp value is
						// reported as a failure.
						if (resp.equals("2"))
						{
							Toast.makeText(this.context, "Already shared your gum", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(this.context, "Problem in sharing your gum", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this.context, "Problem in sharing your gum", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					Utils.logError(e, "", "");
				}
			}
		}
	}

	public class UserInfoFetchTask extends AsyncTask<Void, Void, String>
	{
		public Context context;

		public UserInfoFetchTask(Context context)
		{
			this.context = context;
			// This CategoryManager instance is created and not kept.
			new CategoryManager(this.context);
		}

		@Override
		public void onPreExecute()
		{

		}

		@Override
		public String doInBackground(Void... voids)
		{
			String result = null;

			try
			{
				// "offline" is returned as a marker so onPostExecute can show the no-connectivity
				// notice.
				if (!Utils.isNetworkUsable(this.context)) return "offline";

				JSONObject body = Utils.buildMigratedInfoJson(this.context);
				result = CategoryManager.this.postRequest(body.toString(), "UserAccount.aspx", 9065);
			}
			catch (Exception e)
			{
				result = null;
				Utils.logError(e, "", "");
			}

			// Only "offline" and "timedout" are passed on as markers; any other text is treated as
			// a JSON response.
			if (result != null && result.equals("offline"))
			{
				return "offline";
			}
			else if (result != null && result.equals("timedout"))
			{
				return "timedout";
			}
			return result;
		}

		@Override
		public void onPostExecute(String result)
		{
			try
			{
				if (result != null && result.equals("offline"))
				{
					NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
							this.context.getResources().getString(R.string.no_connectivity),
							1, 0, false, "");
					return;
				}
				else if (result != null && result.equals("timedout"))
				{
					NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
							this.context.getResources().getString(R.string.connection_timeout_exception),
							1, 0, false, "");
					return;
				}

				if (result != null)
				{
					try
					{
						JSONObject respJson = new JSONObject(result);
						if (respJson.has("resp"))
						{
							String resp = respJson.optString("resp");
							if (resp.equalsIgnoreCase("0"))
							{
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										this.context.getResources().getString(R.string.server_exception),
										1, 0, false, "");

							}
							else if (resp.equalsIgnoreCase("1"))
							{
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										this.context.getResources().getString(R.string.invalid_request),
										1, 0, false, "");
							}
							else if (resp.equalsIgnoreCase("2"))
							{
								// The support address from meta is appended to the not-found
								// message; if it is empty, the default support id string is used.
								String supportID = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
								String tempMessage = this.context.getResources().getString(R.string.user_not_found);
								if (supportID.isEmpty() || supportID.equals(""))
								{
									tempMessage += this.context.getResources().getString(R.string.default_support_id);
								}
								else
								{
									tempMessage += supportID;
								}
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										tempMessage,
										1, 0, false, "");
								// Meta is reset and migration is flagged as not done so the app
								// can fall back.
								AppState.getInstance().resetMeta();
								Utils.sendLocalBroadcast("migration_Not_done", this.context, null);
							}
						}
						else if (respJson.has("user_info"))
						{
							JSONObject user_info=respJson.optJSONObject("user_info");
							// Meta is reset before user fields are filled so no values from a
							// previous user remain.
							AppState.getInstance().resetMeta();
							AppState.getInstance().getMeta().getUserVO().setUserId(user_info.optString("uid"));
							AppState.getInstance().getMeta().getUserVO().setName(user_info.optString("user_name"));
							AppState.getInstance().getMeta().getUserVO().setEmailID(user_info.optString("user_email"));
							AppState.getInstance().getMeta().getUserVO().setUser_group(user_info.optString("user_group"));
							AppState.getInstance().getMeta().getUserVO().setDesignation(user_info.optString("user_desig"));
							AppState.getInstance().getMeta().getUserVO().setUser_profile_image(user_info.optString("user_profile_image"));
							AppState.getInstance().getMeta().getUserVO().setUser_curr_country(user_info.optString("user_curr_country"));
							AppState.getInstance().getMeta().getUserVO().setUser_curr_city(user_info.optString("user_curr_city"));
							AppState.getInstance().getMeta().getUserVO().setUser_about(user_info.optString("user_about"));
							String channel_id=user_info.optString("channel_id");
							AppState.getInstance().getMeta().getUserVO().setChannel_id(channel_id);
							// The user row is saved before the meta insert and state reload, which
							// may read it back.
							DBManager.getInstance().saveUserId(AppState.getInstance().getMeta().getUserVO().getUserId(),
									AppState.getInstance().getDeviceId(this.context), "",
									user_info.toString(), "", "true",channel_id);
							AppState.getInstance().setScreenName(AppState.getInstance().getMeta().getUserVO().getUserId());
							DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
							new CategoryManager(this.context).reloadState(this.context,false);
							Utils.updateUserSession(AppState.getInstance().getMeta().getUserVO().getUserId(), AppState.getInstance().getDeviceId(this.context), this.context, false, true);
						}
					}
					catch (Exception e)
					{
						Utils.logExceptionDetails(9085, "Error in PostExecute hitGetMigrateInfoTask JsonServices :UserAccount.aspx" + e.toString(), AppState.getInstance().getDeviceId(this.context), this.context, e);
						Utils.logError(e,"","");
					}
				}
			}
			catch (Exception e)
			{
				Utils.logError(e,"","");
			}
		}
	}

	public class MigrateUserTask extends AsyncTask<Void, Void, String>
	{
		public Context context;
		public File filesDir;
		public File sourceDir;
		public File targetDir;
		public boolean dirMigrated;

		public MigrateUserTask(Context context)
		{
			this.context = context;
			// This CategoryManager instance is created and not kept; the request uses the
			// enclosing instance.
			new CategoryManager(this.context);
		}

		@Override
		public String doInBackground(Void... voids)
		{
			String result = null;

			try
			{
				if (!Utils.isNetworkUsable(this.context)) return "offline";

				// Move the old external "dhq" folder into the app's private files directory
				this.filesDir = this.context.getFilesDir();
				// The source lies under AppConstants.basePath and the target under getFilesDir();
				// the old folder is copied, never deleted.
				this.sourceDir = new File(AppConstants.basePath + "/dhq");
				this.targetDir = new File(this.filesDir, "/dhq");

				if (this.sourceDir.exists())
				{
					// dirMigrated stays false if copyDirectory fails, and onPostExecute then skips
					// saving tokens.
					this.dirMigrated = Utils.copyDirectory(this.sourceDir, this.targetDir);
				}
				else
				{
					this.dirMigrated = true;
				}

				JSONObject body = Utils.buildAppInfoJson(this.context);
				result = CategoryManager.this.postRequest(body.toString(), "migrateuser.aspx", 9065);
			}
			catch (Exception e)
			{
				result = null;
				Utils.logError(e, "", "");
			}

			if (result != null && result.equals("offline"))
			{
				return "offline";
			}
			else if (result != null && result.equals("timedout"))
			{
				return "timedout";
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			// These lookups run before the result is checked, so they happen even when the task
			// was offline or failed.
			String device_id = AppState.getInstance().getDeviceId(this.context);
			String uid = DBManager.getInstance().getUserIdByDevice(device_id);
			String channel_id = DBManager.getInstance().getChannelId(device_id, this.context);
			// Tokens are stored only when the old folder was copied or never existed; a failed
			// copy leaves the user unmigrated with no broadcast.
			if (result != null && this.dirMigrated) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("resp")) {
						// The "resp" value is read and ignored; any "resp" key alone means
						// migration was refused.
						jsonObject.optString("resp");
						Utils.sendLocalBroadcast("migration_Not_done", context, null);
					} else {
						if (jsonObject.has("access_token")) {
							String access_token = jsonObject.optString("access_token");
							String refresh_token = jsonObject.optString("refresh_token");
							// optInt returns 0 when "expires_in" is missing, so a missing expiry
							// is stored as 0.
							long expires_in = jsonObject.optInt("expires_in");
							// The current timestamp is stored in the token_type slot of
							// saveUserIdWithToken.
							String token_type = AlarmUtils.getCurrentTimestamp(context);
							DBManager.getInstance().saveUserIdWithToken(uid,
									AppState.getInstance().getDeviceId(this.context), "",
									result, "DRONA5_Team1274", "true",
									channel_id, access_token, refresh_token, expires_in,
									token_type);
							Utils.sendLocalBroadcast("action_hit_migration_api_done", this.context, null);
						}
					}
				} catch (Exception e) {
					Utils.logError(e, "onPostExecute", "HitMigrateUserTask");
				}
			}
		}
	}

	public class MigrationContentTask extends AsyncTask<Void, Void, String> {
		public Context context;
		public CategoryManager service;

		public MigrationContentTask(Context context) {
			this.context = context;
			// A separate CategoryManager instance is kept for parseContent calls, while requests
			// go through the enclosing instance.
			this.service = new CategoryManager(this.context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;

			try {
				if (!Utils.isNetworkUsable(this.context)) return "offline";

				JSONObject body = Utils.buildMigratedContentJson(this.context);

				result = CategoryManager.this.postRequest(body.toString(), "contentaction.aspx", 9065);
			} catch (Exception e) {
				Utils.logError(e, "", "");
			}

			if (result != null && result.equals("offline")) {
				return "offline";
			} else if (result != null && result.equals("timedout")) {
				return "timedout";
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				if (result != null && result.equals("offline")) {
					NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
							this.context.getResources().getString(R.string.no_connectivity),
							1, 0, false, "");
				} else if (result != null && result.equals("timedout")) {
					NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
							this.context.getResources().getString(R.string.connection_timeout_exception),
							1, 0, false, "");
				} else if (result != null) {

					try {
						JSONObject respJson = new JSONObject(result);
						if (respJson.has("resp")) {
							String resp = respJson.optString("resp");

							if (resp.equalsIgnoreCase("0")) {
								NotificationHelper.handleNotification(
										this.context,
										this.context.getResources().getString(R.string.systemmessage),
										this.context.getResources().getString(R.string.server_exception),
										1, 0, false, "");

							} else if (resp.equalsIgnoreCase("1")) {
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										this.context.getResources().getString(R.string.invalid_request),
										1, 0, false, "");
							} else if (resp.equalsIgnoreCase("2")) {
								String supportID = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
								String tempMessage = this.context.getResources().getString(R.string.user_not_found);
								if (supportID.isEmpty() || supportID.equals("")) {
									tempMessage += this.context.getResources().getString(R.string.default_support_id);
								} else {
									tempMessage += supportID;
								}
								NotificationHelper.handleNotification(this.context, this.context.getResources().getString(R.string.systemmessage),
										tempMessage,
										1, 0, false, "");
							}
						} else if (respJson.has("content_list")) {
							JSONArray content_list = respJson.optJSONArray("content_list");
							// Entries are parsed in server order. getJSONObject throws on a
							// malformed entry, skipping the old-data deletion and the
							// migration-done flag below.
							for (int i = 0; i < content_list.length(); i++) {
								JSONObject jsonObject = content_list.getJSONObject(i);
								JSONObject contentjson = jsonObject.getJSONObject("content_json");
								// These setters are given the old and new cid of each entry before
								// parseContent runs.
								AppState.getInstance().setAuthToken(jsonObject.optString("old_cid"));
								AppState.getInstance().setPushToken(jsonObject.optString("cid"));
								service.parseContent(AppState.getInstance().getContent().getMap(), contentjson, contentjson.optString("cid"), false, true, false, "", "Migration_Action_Received");
							}
							// Old data is deleted and migration is marked done only after every
							// entry has parsed.
							DBManager.getInstance().deleteAllOldDataOnMigration(this.context);
							AppState.getInstance().getMeta().setMigrationDone(true);
							DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());
							Toast.makeText(this.context, "Migration Done Successfully", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Utils.logExceptionDetails(9085, "Error in PostExecute HitGetMigratedContentInfoTask JsonServices :UserAccount.aspx" + e.toString(), AppState.getInstance().getDeviceId(this.context), this.context, e);
						Utils.logError(e, "", "");
						Utils.logDebug("Error in PostExecute HitGetMigratedContentInfoTask JsonServices :" + e.getMessage());
					}
				}
			} catch (Exception e) {
				Utils.logError(e, "", "");
			}
			// This broadcast is sent on every path, even on errors, so the splash screen always
			// gets a finish signal.
			Utils.sendLocalBroadcast("migration_done_finish_splash", this.context,null);
		}
	}

	public class MyDownloadsTask extends AsyncTask<Void, Void, String> {

		public Context context;
		public CategoryManager service;

		public MyDownloadsTask(Context context) {
			this.context = context;
			this.service = new CategoryManager(this.context);
		}

		@Override
		public void onPreExecute() { }

		@Override
		public String doInBackground(Void... voids) {
			String result = null;

			try {
				if (Utils.isNetworkUsable(this.context)) {
					JSONObject body = new JSONObject();
					body.put("type", "getMydownloadContent");
					body.put("data", Utils.buildMyDownloadsJson(this.context));

					result = CategoryManager.this.postRequest(body.toString(), "ContentDownload.aspx", 9065);

					// Marker strings are filtered out before parsing; a JSON failure is caught
					// below, and the raw result is still returned.
					if (result != null && !result.equals("offline") && !result.equals("timedout")) {
						DataVO data = null;

						JSONObject respJson = new JSONObject(result);
						// "mydownlaodContent" is spelled exactly as checked here; changing the
						// spelling stops the list being read.
						if (respJson.has("mydownlaodContent")) {
							JSONArray jsonArray = respJson.optJSONArray("mydownlaodContent");

							if (jsonArray != null) {
								ArrayList<String> tempCids = new ArrayList<>();

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject temp = jsonArray.optJSONObject(i);
									if (temp != null) {
										JSONObject contentjson = temp.optJSONObject("content_json");
										if (contentjson != null) {
											contentjson.put("content_downloaddate", temp.optString("content_downloaddate"));
											data = this.service.parseContent(AppState.getInstance().getContent().getMap(), contentjson, contentjson.optString("cid"), false, true, false, "", "my_download_called");
											// Only cids the server returned are collected; this
											// list decides which local downloads survive.
											tempCids.add(data.getCid());
										}
									}
								}

								// Drop local downloads the server no longer lists
								Utils.deleteUnlistedDownloads(DBManager.getInstance().loadDownloadsNotIn(this.context, tempCids));
								// Runs even when the array is empty, in which case every local
								// download is treated as unlisted.
								DBManager.getInstance().deleteStaleRecords(this.context, tempCids);
							}
						}
					}
				}
			} catch (Exception e) {
				Utils.logError(e, "HitGetMyDownloadsTask", "Json Services");
			}

			return result;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				// The refresh is broadcast whatever the outcome, including offline or failed
				// calls.
				Utils.sendLocalBroadcast("Update_DnldMngr_with_newcntnts", this.context, null);
			} catch (Exception e) {
				Utils.logError(e, "", "");
			}
		}
	}

	public class ServerHitTask extends AsyncTask<String, String, String> {
		public Context context;
		public String body;
		public String endPoint;
		public boolean showPending;
		public int timeOut;

		public ServerHitTask(Context context, String body, String endPoint, boolean showPending, int timeOut) {
			this.context = context;
			this.body = body;
			this.endPoint = endPoint;
			this.showPending = showPending;
			this.timeOut = timeOut;
		}

		@Override
		public void onPreExecute() {
			if (this.showPending) {
				// optString returns "" for a missing key, never null, so this null check only
				// catches a body that failed to parse.
				String cid = null;
				try {
					JSONObject json = new JSONObject(body);
					cid = json.optString("cid");
				} catch (JSONException e) {
					Utils.logError(e, "", "");
				}
				if (cid != null) {
					// With true, a cached copy is written to the database; with false, a view
					// refresh is broadcast only when one exists.
					DataVO data = Utils.getCachedData(cid, true);
					if (data != null) {
						DBManager.getInstance().updateDataArray(cid, data);
					}
					data = Utils.getCachedData(cid, false);
					if (data != null) {
						Utils.sendLocalBroadcast("refresh_view", this.context, null);
					}
				}
			}
		}

		@Override
		public String doInBackground(String... rts) {
			String result = null;

			try {
				if (!Utils.isNetworkUsable(this.context)) {
					// Offline: keep the hit for a later retry, except deferred hits themselves
					if (endPoint.equalsIgnoreCase("UserAccount.aspx")) {
						Bundle b = new Bundle();
						b.putString("result", "error");
						Utils.sendLocalBroadcast("action_accounts_update", this.context, b);
					} else if (!endPoint.equalsIgnoreCase("DeferredHits.aspx")) {
						// DeferredHits.aspx is the endpoint that replays saved hits, so it is
						// never saved again; otherwise a failed replay would queue itself.
						Utils.savePendingHit(this.body, this.endPoint, this.context);
					}
					return result;
				}

				result = CategoryManager.this.postRequest(this.body, this.endPoint, this.timeOut);

				if (endPoint.equalsIgnoreCase("UserAccount.aspx")) {
					Bundle b = new Bundle();
					// A null result from postRequest reaches this contains() call and throws; the
					// catch below only logs it, so no accounts-update broadcast is sent for that
					// case.
					if (result.contains("success")) {
						b.putString("result", "success");
					} else {
						b.putString("result", "error");
					}
					Utils.sendLocalBroadcast("action_accounts_update", this.context, b);
				} else if (result != null && (result.equalsIgnoreCase("timedout") ||
						result.equalsIgnoreCase("wrongsettings"))) {
					// Timed-out or misconfigured hits are queued for a later retry and null is
					// returned, so onPostExecute treats them as having no result.
					if (!this.endPoint.equalsIgnoreCase("DeferredHits.aspx")) {
						Utils.savePendingHit(this.body, this.endPoint, this.context);
					}
					return null;
				}
			} catch (Exception e) {
				Utils.logError(e, "", "");
			}

			return result;
		}

		@Override
		public void onProgressUpdate(String... id) { }

		@Override
		public void onPostExecute(String result) {
			// Pending-access records are cleared only after a DeferredHits.aspx call whose JSON
			// has a "success" key; on any other response they stay queued.
			if (this.endPoint.equalsIgnoreCase("DeferredHits.aspx") && result != null) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(result);
				} catch (JSONException e) {
					Utils.logError(e, "", "");
				}
				if (jsonObj != null && jsonObj.has("success")) {
					DBManager.getInstance().deletePendingAccess();
					// The in-memory pending-access map is cleared as well as the database rows, so
					// both stay in step.
					if (AppState.getInstance().pendingAccess != null) {
						AppState.getInstance().pendingAccess.getMap().clear();
						AppState.getInstance().setPendingAccess(null);
					}
				}
			}
		}
	}
}
