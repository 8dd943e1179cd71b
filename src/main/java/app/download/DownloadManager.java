/*
 * Turns download requests into queued file transfers and records their progress. queueDownload
 * either finishes a request at once, when its status is -3 or its percent is 100, or wraps it in a
 * DownloadTask and hands both to ConfigStore. In the background, downloadFile picks a local path
 * from the content type and opens an HTTP connection to check the size and free space. If the key
 * still has a row in the downloading table, it enqueues a FileDownloader task that reports through
 * taskListener. The listener callbacks update DBManager, send broadcasts and call
 * ConfigStore.finishDownload. The storageLow flag is shared by all tasks of one manager.
 */
package app.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import app.category.CategoryManager;
import app.download.queue.ConfigStore;
import app.constants.AppConstants;
import app.db.DBManager;
import app.listener.FileDownloadListener;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.SyncStatus;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import app.notification.ServerUrl;

public class DownloadManager {

	/**
	 * Used as the tag when the error callback logs its throwable, and returned by getTag.
	 */
	public static String TAG = "a";

	public Context context;
	/**
	 * Set to true by any task's downloadFile when free space is short. Once set,
	 * notifyTaskFinished returns early for every task of this manager until setStorageLow clears
	 * it.
	 */
	public boolean storageLow = false;

	public DownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * One AsyncTask per UploadRequest. doInBackground only validates the URL, checks storage and
	 * enqueues a BaseDownloadTask; the transfer itself is reported through taskListener.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, Integer> implements Observer {

		/**
		 * The paused callback reads this field, while the other callbacks read the request from
		 * the task tag that downloadFile stores under TAG_KEY_REQUEST.
		 */
		public UploadRequest request;
		public CategoryManager dataStore;

		/**
		 * Registered on the FileDownloader task in downloadFile and also passed to start(), so the
		 * callbacks below fire for that transfer.
		 */
		public final com.liulishuo.filedownloader.FileDownloadListener taskListener = new com.liulishuo.filedownloader.FileDownloadListener() {
			@Override
			public void warn(BaseDownloadTask task) {
				UploadRequest param = (UploadRequest)task.getTag(AppConstants.TAG_KEY_REQUEST);
				Utils.logByLevel("e", DownloadManager.class.getName(), "FileDownloadListener warn, Cid:"+param.getKey());
			}

			@Override
			public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				// Percentage is the float ratio times 100, truncated; 300 of 1200 bytes gives 25.
				// Paused, error and completed store "false" and progress stores "true".
				// finishDownload releases this key's entry in ConfigStore.
				DBManager.getInstance().updateDownloadProgress(request.getKey(), ((int) ((((float) soFarBytes / (float) totalBytes) * 100.0f))) + "", "false");
				ConfigStore.getInstance().finishDownload(request.getKey());
				pauseTask(true);

			}

			@Override
			public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

			}

			@Override
			public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				// Truncation means 999 of 1000 bytes reports 99, not 100; only completed reports
				// 100.
				int percentage = (int) ((((float) soFarBytes / (float) totalBytes) * 100.0f));

				UploadRequest param = (UploadRequest)task.getTag(AppConstants.TAG_KEY_REQUEST);

				Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);

				// Only the content currently shown gets the per-item progress broadcast; the
				// general Update_DownloadMAnager broadcast goes out for every key.
				if (param.getKey().equalsIgnoreCase(AppConstants.getCurrentCid())) {
					Bundle b = new Bundle();
					b.putString("downloadContentCid", param.getKey());
					b.putInt("action_progress_update", percentage);
					Utils.sendLocalBroadcast("action_progress_update", context, b);
				}

				DBManager.getInstance().updateDownloadProgress(param.getKey(), percentage+"", "true");
				// Publishes through AsyncTask.publishProgress.
				reportProgressValue(percentage);
			}

			@Override
			public void error(BaseDownloadTask task, Throwable ex) {
				UploadRequest param = (UploadRequest)task.getTag(AppConstants.TAG_KEY_REQUEST);

				Utils.logByLevel("i", DownloadManager.class.getName(), "Task Cancelled");
				// getListener().get() can return null, as onPreExecute checks; the resulting
				// exception is caught and logged so the cleanup below still runs.
				try {
                    param.getListener().get().onFileDownloadCancel();
				} catch (Exception e){
					Utils.logException(e, "error" , this.getClass().getSimpleName());
				}
				// Failure frees the ConfigStore slot and resets the stored progress to 0.
				ConfigStore.getInstance().finishDownload(param.getKey());
				DBManager.getInstance().updateDownloadProgress(param.getKey(), 0+"", "false");
				// The error message is only built for the content currently shown, and only when
				// the request carries data.
				if (AppConstants.getCurrentCid() != null && AppConstants.getCurrentCid().equalsIgnoreCase(param.getKey()) && param.getData() != null) {
					if (param.getData().getType().equalsIgnoreCase("v")
							|| param.getData().getType().equalsIgnoreCase("audio")) {
						Toast.makeText(context,
								param.getData().getOptionalName()+context.getResources().getString(R.string.video_download_error),
								Toast.LENGTH_LONG);
					} else {
						Toast.makeText(context,
								param.getData().getOptionalName()+context.getResources().getString(R.string.video_download_error),
								Toast.LENGTH_LONG);
					}
				}
				Utils.logException((Exception)ex, "error" , TAG);
			}

			@Override
			public void completed(BaseDownloadTask task) {
				UploadRequest param = (UploadRequest)task.getTag(AppConstants.TAG_KEY_REQUEST);

				// The slot is released before any other completion work, so later failures here do
				// not keep the key marked as downloading.
				ConfigStore.getInstance().finishDownload(param.getKey());

				String key = param.getKey();

				DBManager.getInstance().updateDownloadProgress(key, 100+"", "false");
				Utils.logByLevel("e", "DownloaderQue->completed()", "Download Complete ->"+key);

				reportCompletion();
				if (key.equalsIgnoreCase(AppConstants.getCurrentCid())){
					Bundle b = new Bundle();
					b.putString("downloadContentCid", key);
					b.putInt("action_progress_update", 100);
					Utils.sendLocalBroadcast("action_progress_update", context, b);
				}

				// Add to Data Service.
				DataVO data = param.getData();
				// handleDownloadComplete is given the live content map list; the same list is set
				// back on contentVO, then the item is written to the database.
				if (data != null){
					ContentVO contentVO = AppState.getInstance().getContent();
					CategoryManager categories = dataStore;
					LinkedList<DataVO> dataVOs = contentVO.getMap();
					categories.handleDownloadComplete(data, dataVOs, false);
					contentVO.setMap(dataVOs);
					DBManager.getInstance().updateDataArray(key, data);
				}

				Utils.sendLocalBroadcast("refresh_view", context, null);
				if (data != null){
					// For the currently shown key, any type other than "v" or "audio" triggers the
					// open_pdf broadcast.
					if (AppConstants.getCurrentCid() != null && AppConstants.getCurrentCid().equalsIgnoreCase(key)) {
						String type = data.getType();
						if (type.equalsIgnoreCase("v")
								|| type.equalsIgnoreCase("audio")) {
							if (type.equalsIgnoreCase("pdf")) {
								Utils.sendLocalBroadcast("open_pdf", context, null);
							}
						} else {
							Utils.sendLocalBroadcast("open_pdf", context, null);
						}
					}
				}
				// Passes 100 as the status code to the request's listener or to zip processing.
				notifyTaskFinished(100, param);
			}
		};

		public DownloadTask(UploadRequest request) {
			this.request = request;
			// Each task builds its own CategoryManager from the outer manager's context; completed
			// uses it to merge the finished item.
			dataStore = new CategoryManager(context);
		}

		protected void reportProgressValue(Integer percentage) {
			this.publishProgress(percentage);
		}

		protected void reportCompletion() {
			this.publishProgress(100);
		}

		public CategoryManager getDataStore() {
			return dataStore;
		}

		@Override
		public Integer doInBackground(String... dta) {
			int result = 0;
			try {
				result = downloadFile(request);
			} catch (Exception ex) {
				Utils.logExceptionDetails(287, "URL " + request.getUrl() + " Error:" + ex.toString(), AppState.getInstance().getDeviceId(context), context,ex);
				Utils.logException(ex, "" , "");
			} catch (OutOfMemoryError je) {

			}
			return result;
		}

		/**
		 * Returns 0 on a bad URL, a connection failure, low storage or a missing table row.
		 * Otherwise it returns the HTTP response code after enqueuing the transfer, whatever that
		 * code is.
		 */
		public final int downloadFile(UploadRequest param){
			//	"getting file from server"
			int totalFileSize = 0;

			// Spaces are encoded as %20 before the URL is parsed; the same encoded string is
			// rewritten again when the task is enqueued.
			String url = param.getUrl().replace(" ", "%20");
			String key = param.getKey();
			String filePath = "";

			String name = "";
			DataVO dataVO = null;
			if(this.request.getData()!=null){
				name = param.getData().getOptionalName() + " ";
				dataVO = param.getData();
			}

			// "v" gives /dhq/Videos/<key>.mp4, "audio" gives .mp3 under Audios, and "pdf" gives
			// .pdf under PDF. With no data, only keys containing "cat" get a .zip path under ZIPS;
			// any other key leaves filePath empty.
			if(dataVO!=null && dataVO.getType().equalsIgnoreCase("v")){
				filePath = Utils.getDownloadFile("/dhq/Videos", context,  key+".mp4").getAbsolutePath();
			}else if(dataVO!=null && dataVO.getType().equalsIgnoreCase("audio")){
				filePath = Utils.getDownloadFile("/dhq/Audios", context,  key+".mp3").getAbsolutePath();
			}else if(dataVO!=null && dataVO.getType().equalsIgnoreCase("pdf")){
				filePath = Utils.getDownloadFile("/dhq/PDF", context,  key+".pdf").getAbsolutePath();
			}else{
				if(key.contains("cat")){
					filePath = Utils.getDownloadFile("/dhq/ZIPS", context, key+".zip").getAbsolutePath();
				}
			}

			URL connectionUrl = null;
			try {
				connectionUrl = new URL(ServerUrl.rewrite(url));
			} catch (MalformedURLException me) {
				// Notification code 22 is used for video and audio and 23 for everything else. The
				// user is only notified for the currently shown key, but the failure is always
				// logged.
				if(AppConstants.getCurrentCid()!=null &&AppConstants.getCurrentCid().equalsIgnoreCase(key) && dataVO!=null){
					if(dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")){
						NotificationHelper.handleNotification(context, context.getResources().getString(R.string.wrong_url_error), key, 22, 0, true, "");
					}else{
						NotificationHelper.handleNotification(context, context.getResources().getString(R.string.wrong_url_error), key, 23, 0, true, "");
					}
				}
				Utils.logExceptionDetails(288, "URL " + url + " Error:" + me.toString(), AppState.getInstance().getDeviceId(context), context,me);
				Utils.logException(me, "" , "");
				return totalFileSize;
			}

			HttpURLConnection urlConnection;
			try {
				urlConnection = (HttpURLConnection) connectionUrl.openConnection();

				File zipFile = new File(filePath);
				// A file that already exists while the stored percentage is -1 is deleted, so the
				// transfer starts from an empty file.
				if (zipFile.exists()) {
					int percentage = DBManager.getInstance().getDownloadPercentage(key);
					if (percentage == -1){
						Utils.logByLevel("e", "Zip Available but progress is -1", "Deleting, Path - " + zipFile.getAbsolutePath());
						zipFile.delete();
					}
				}

				// Asks for the whole resource from byte 0, and the connect timeout is 120000 ms,
				// which is two minutes.
				urlConnection.setRequestProperty("Range", "bytes=" + 0 + "-");
				urlConnection.setDoInput(true);
				urlConnection.setConnectTimeout(120000);
			} catch (Exception e) {
				if(AppConstants.getCurrentCid()!=null &&AppConstants.getCurrentCid().equalsIgnoreCase(key) && dataVO!=null){
					if(dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")){
						NotificationHelper.handleNotification(context, context.getResources().getString(R.string.wrong_url_error), key, 22, 0, true, "");
					}else{
						NotificationHelper.handleNotification(context, context.getResources().getString(R.string.wrong_url_error), key, 23, 0, true, "");
					}
				}
				Utils.logExceptionDetails(112, "URL " + url + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context), context,e);
				Utils.logException(e, "" , "");
				return 0;
			}

			int responseCode;
			try {
				urlConnection.connect();
				// HttpURLConnection returns -1 here when the server sends no length.
				totalFileSize = urlConnection.getContentLength();

				// The free-space check applies only to paths under internal /data storage.
				// Utils.bytesToMegabytes converts both values, and a 20-unit margin must remain free after the
				// file.
				if(filePath.startsWith("/data")){
					// With 500 available the usable amount is 480, so a 490 file is refused while
					// a 480 file passes, since the comparison is strict.
					if(Utils.bytesToMegabytes(Utils.getAvailableInternalMemory())-20<Utils.bytesToMegabytes(totalFileSize)){
						// This flag later stops notifyTaskFinished from notifying any listener.
						storageLow = true;
						if(dataVO!=null){
							if(dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")){
								if(AppConstants.getCurrentCid()!=null &&AppConstants.getCurrentCid().equalsIgnoreCase(key))
									NotificationHelper.handleNotification(context, context.getResources().getString(R.string.msgbox_title_Info), key, 22, 9008, true, "");
							}else if(dataVO.getType().equalsIgnoreCase("pdf")){
								if(AppConstants.getCurrentCid()!=null &&AppConstants.getCurrentCid().equalsIgnoreCase(key))
									NotificationHelper.handleNotification(context, context.getResources().getString(R.string.msgbox_title_Info), key, 23, 9008, true, "");
							}
						}
						// For non-category keys, the low-storage notice is logged through
						// Utils.saveNotice. The boolean passed depends on whether this notice is already
						// recorded for the key.
						if(!key.contains("cat")){
							// The last argument to saveNotice is false when isNotificationDescNew
							// reports this 9008 notice as new for the key, and true otherwise.
							if(DBManager.getInstance().isNotificationDescNew(""+9008, key)){
								Utils.saveNotice(key,9008,name +context.getResources().getString(R.string.sdcardabsent_lowcache),false, 0);
							}else{
								Utils.saveNotice(key,9008,name+context.getResources().getString(R.string.sdcardabsent_lowcache),true, 0);
							}
						}

						Utils.logExceptionDetails(9008, "Low cache Memory for content download :"+filePath, AppState.getInstance().getDeviceId(context), context,null);
						// Returning 0 lets onPostExecute release the ConfigStore slot, because no
						// transfer was enqueued.
						totalFileSize = 0;
						return totalFileSize;
					}
				}

				responseCode = urlConnection.getResponseCode();
			} catch (IOException io) {
				if(AppConstants.getCurrentCid()!=null &&AppConstants.getCurrentCid().equalsIgnoreCase(key) && dataVO!=null){
					if(dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")){
						NotificationHelper.handleNotification(context, context.getResources().getString(R.string.server_connection_error), key, 22, 0, true, "");
					}else{
						NotificationHelper.handleNotification(context, context.getResources().getString(R.string.server_connection_error), key, 23, 0, true, "");
					}
				}
				Utils.logExceptionDetails(112, "URL " + url + " Error:" + io.toString(), AppState.getInstance().getDeviceId(context), context,io);
				Utils.logException(io, "" , "");
				return 0;
			}

			// The key may have been removed from video_downloading_table while this task waited;
			// in that case nothing is enqueued.
			boolean checkAvailableExistence = DBManager.getInstance().rowExists(key, "video_downloading_table", "_videocid");

			if (checkAvailableExistence){
				Utils.logByLevel("e","Actual Downloading Start/Resume","cid->"+key);
				// Add to Queue
				BaseDownloadTask task = FileDownloader.getImpl().create(ServerUrl.rewrite(url));
				task.setListener(taskListener);
				task.setPath(filePath);
				task.setTag(AppConstants.TAG_KEY_CID, key);
				task.setTag(AppConstants.TAG_KEY_REQUEST, param);
				// The id returned by enqueue is stored with the path and the URL before rewriting,
				// for use by other database readers.
				int downloadId = task.asInQueueTask().enqueue();
				// The false argument starts the queue for this listener in parallel rather than
				// serial mode.
				FileDownloader.getImpl().start(taskListener, false);
				DBManager.getInstance().insertDownloadTaskDetails(key, downloadId, filePath, param.getUrl());
			} else {
				Utils.logByLevel("e","Unable to start Downloading as it is Deleted from Downloading table","cid->"+key);
				// A zero result makes onPostExecute release the slot.
				responseCode = 0;
			}
			return responseCode;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onCancelled(Integer result) {
			super.onCancelled(result);
			Utils.logByLevel("e", DownloadManager.class.getName(), "VideoDownloadManager Cancelled,Result:"+result +" Cid:"+request.getKey());
			ConfigStore.getInstance().finishDownload(request.getKey());
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A nonzero result means a transfer was enqueued, and its slot is freed later by the
			// paused, error or completed callback.
			if (result == 0){
				ConfigStore.getInstance().finishDownload(request.getKey());
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A request with a live listener is told directly; otherwise a Start_Download
			// broadcast stands in for it.
			if (this.request.getListener().get() != null) {
				this.request.getListener().get().onFileDownloadStarted();
			} else {
				Utils.sendLocalBroadcast("Start_Download", context, null);
			}
			Utils.sendLocalBroadcast("refresh_view", context, null);
			Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
		}

		public void pauseTask(boolean state){
		}

		@Override
		public void update(Observable o, Object arg) {
			// Any arg other than "paused" is cast to Boolean; true pauses and false does nothing.
			if (arg.equals("paused")) {
				pauseTask(true);
			} else {
				if ((Boolean)arg) {
					pauseTask(true);
				}
			}
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			Utils.logByLevel("e", DownloadManager.class.getName(), "VideoDownloadManager Cancelled, Cid:"+request.getKey());
			ConfigStore.getInstance().finishDownload(request.getKey());
		}

		public final void notifyTaskFinished(final int statusCode ,UploadRequest requestTask){

			// Once storageLow is set, neither the listener, zip processing nor the broadcasts
			// below run.
			if (isStorageLow(DownloadManager.this)) {
				return;
			}

			if (requestTask.getListener().get() != null){
				requestTask.getListener().get().onFileDownloadComplete(statusCode, context, requestTask.getKey());
			} else {
				// Without a listener, the zip is only processed when the key starts with "cat" and
				// the URL ends in ".zip". Stop_Download is broadcast either way.
				if (autoProcessZip(DownloadManager.this, requestTask.getKey(), requestTask.getUrl())) {
					Utils.logByLevel("e", "DownloaderQue->onTaskComplete", "Auto Process Zip file complete");
					Utils.processCategoryZip(context, statusCode, requestTask.getKey());
				}
				Utils.sendLocalBroadcast("Stop_Download", context, null);
			}

			Utils.sendLocalBroadcast("Update_DownloadMAnager",context, null);
		}
	}

	public void queueDownload(FileDownloadListener listener, String key, int percent, String field, DataVO dataVO, int priority) {
		// Status -3 or percent 100 counts as already downloaded, so nothing is queued and the
		// listener is told at once, with percent as the status code.
		if(SyncStatus.resolveStatus(key) == -3 || percent == 100){
			if(listener!=null){
				listener.onFileDownloadComplete(percent, context, key);
			}else{
				// When there is no listener, only category zip requests are processed; any other
				// finished request is silently dropped.
				if (isZipCandidate(key, field)) {
					Utils.logByLevel("e", "DownloaderQue->addToQue", "Auto Process Zip file complete");
					Utils.processCategoryZip(context, percent, key);
				}
			}
		}else{
			UploadRequest requestTask = new UploadRequest(key, percent, field, listener, dataVO, false, null);

			// The currently shown content always gets status 3, overriding the priority passed in.
			if(AppConstants.getCurrentCid()!=null &&AppConstants.getCurrentCid().equals(key))
				requestTask.setStatus(3);
			else
				requestTask.setStatus(priority);

			try {

				DownloadTask task = new DownloadTask(requestTask);
				// The task is only registered with ConfigStore here; this method does not execute
				// it.
				ConfigStore.getInstance().addDownload(requestTask, task);
            } catch (Error e){
               Utils.logException(null, "", "");
            }
        }
	}

	public static boolean isStorageLow(DownloadManager manager) {
		return manager.storageLow;
	}

	public static boolean setStorageLow(DownloadManager manager, boolean isLow){
		manager.storageLow = isLow;
		return isLow;
	}

	/**
	 * Both checks must pass: "cat12" with "x.zip" is accepted, while "abc_cat" is rejected even
	 * though downloadFile's contains("cat") test would match it.
	 */
	public final boolean isZipCandidate(String key, String field) {
		if (key != null && field != null){
			if (key.startsWith("cat")){
				if (field.endsWith(".zip")){
					return true;
				}
			}
		}
		return false;
	}

	public static boolean autoProcessZip(DownloadManager manager, String key , String field){

		return manager.isZipCandidate(key, field);
	}

	public static Context getContext(DownloadManager manager) {
		return manager.context;
	}

	public static String getTag() {
		return TAG;
	}
}
