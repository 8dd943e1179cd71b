/*
 * Queues file uploads under string keys, runs each as an AsyncTask, and reports the outcome
 * through listeners, local broadcasts, notifications and DBManager records. Both maps live in the
 * tracker held by AppState. enqueue and queueUpload put a new UploadTask into the pending map, and
 * getClosedDialogs moves the head of that map into the active map and executes it. Each UploadTask
 * sends its file with Utils.uploadChunk, saves progress, and posts the item's metadata once it
 * reaches 100 percent. It then ends in handleResult and finishUpload, which remove it from the
 * tracker and try to start the next pending task. All tasks of one manager share the task field.
 */
package app.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.db.DBManager;
import app.listener.FileDownloadListener;
import app.notification.AppState;
import app.notification.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
	Context context;
	/**
	 * Set by getClosedDialogs to the task it just started, and cleared by finishUpload when any
	 * task of this manager ends.
	 */
	private AsyncTask<String, Integer, String> task;
	public UploadManager(Context context) {
		this.context = context;
		
	}

	/**
	 * An unknown key is queued. A key whose tracked task is RUNNING is ignored. A tracked task in
	 * PENDING or FINISHED state is dropped from the active map and the key is queued again with a
	 * new task.
	 */
	public void enqueue(FileDownloadListener listener,
			String key, int status, String url, UploadedVO uploadedVO) {
		if (!AppState.getInstance().getTracker().getActiveTasks()
				.containsKey(key)) {
			queueUpload(listener, key, status, url, uploadedVO);
		} else {

			AsyncTask downloadTask = (AsyncTask) AppState.getInstance().getTracker()
					.getActiveTasks().get(key);
			if (!downloadTask.getStatus()
					.equals(AsyncTask.Status.RUNNING)) {
				AppState.getInstance().getTracker()
						.getActiveTasks().remove(key);
				queueUpload(listener, key, status, url, uploadedVO);
			}
		}

	}

	/**
	 * Synchronized on the manager and on the pending map so that two tasks finishing together
	 * cannot both take the same pending entry. Only the first key from the pending map's iteration
	 * is examined. If DBManager no longer reports it as uploading, it stays pending and nothing
	 * starts.
	 */
	private synchronized void getClosedDialogs() {
		if (AppState.getInstance().getTracker().getActiveCount() < 2) {
			synchronized (AppState.getInstance().getTracker().getPendingTasks()) {
				Iterator<String> iterator = AppState.getInstance().getTracker().getPendingTasks()
						.keySet().iterator();
				// only the first queued upload is considered
				if (iterator.hasNext()) {
					String key = iterator.next();
					if (DBManager.getInstance().isFileUploading(key)) {
						// remove(key) takes the task out of the pending map and returns it in one
						// step, so execute("") starts it on the AsyncTask executor. It is then
						// registered as active under the same key.
						task = AppState.getInstance().getTracker().getPendingTasks().remove(key).execute("");
						AppState.getInstance().getTracker().addTask(key, (UploadTask) task);
					}
				}
			}
		}
	}

	/**
	 * A status below 100 counts as unfinished. For example, status 40 builds a request and queues
	 * it, while status 100 goes straight to listener.onFileDownloadComplete(100, context, key)
	 * without any upload.
	 */
	private void queueUpload(FileDownloadListener listener, String key,
			int status, String url, UploadedVO uploadedVO) {
		if (status < 100) {
			UploadRequest downloadRequest = new UploadRequest(key, status,
					url, listener, null, false, uploadedVO);
			try{
			// put replaces any task already pending under this key, so a key has at most one
			// pending entry.
			AppState.getInstance().getTracker().getPendingTasks().put(key, new UploadTask(downloadRequest));}
			catch (Error e) {
				Utils.logException(null, "", "");
			
			}
			// Starts the new task here only when nothing is active. Otherwise it waits until a
			// running task's finishUpload calls getClosedDialogs.
			if (AppState.getInstance().getTracker().getActiveCount() < 1) {
				getClosedDialogs();
			} else {
				return;
			}
		} else {
			if (listener != null) {
				listener.onFileDownloadComplete(status, context, key);
			}
			return;
		}

	}

	/**
	 * One upload. The Observer callback update runs on whatever thread notifies it and sets the
	 * pause and stop flags that the read loop in uploadFile checks. Every path through uploadFile,
	 * and both cancel callbacks, end in handleResult.
	 */
	class UploadTask extends AsyncTask<String, Integer, String> implements Observer {

		private UploadRequest request;
		private boolean paused;
		private boolean interrupted;
		/**
		 * -1 means no chunk has been acknowledged yet. handleResult treats -1 like a stop and
		 * cascades the cid update.
		 */
		private int percentage = -1;
		int bytesRead = 0;
		private CategoryManager uploadClient;
		private boolean stopped;

		public UploadTask(UploadRequest request) {
			this.request = request;
			this.uploadClient = new CategoryManager(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The listener is held through a WeakReference, so get() can return null once it is
			// collected. Every use here checks for that.
			if (request.getListener().get() != null) {
				request.getListener().get().onFileDownloadStarted();
			}
			Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// uploadFile catches its own exceptions and reports through handleResult. Only an
				// OutOfMemoryError, such as one from allocating the whole-file buffer, reaches the
				// second catch here and is reported as a null result.
				uploadFile(request);
			} catch (Exception e) {
				Utils.logExceptionDetails(298, "URL " + request.getUrl() + " Error:" +e.toString(),
							AppState.getInstance().getDeviceId(context),
							context , e);
				Utils.logException(e, "", "");
			}catch(OutOfMemoryError e) {
				handleResult(null);
			}
			return null;
		}

		/**
		 * Returns null in every path except the early "filedeleted" return; the outcome is always
		 * reported through handleResult.
		 */
		private String uploadFile(UploadRequest request) {
			String requestResult = null;
			String filePath = null;
			String fileType = null;
			UploadedVO uploadedVo = null;
			// Only spaces are encoded. Other characters pass through unchanged.
			String url = request.getUrl().replace(" ", "%20");
			if (this.request.getUploadedVO() != null) {
				uploadedVo = request.getUploadedVO();
			}
			String device_id = AppState.getInstance().getDeviceId(context);
			try {
				File ipfile = null;

				// fileType is the text after the last dot. For example, "/a/clip.mp4" gives "mp4".
				// A path without a dot gives lastIndexOf -1, so the whole path is returned.
				if (request.getKey() != null) {
					filePath = uploadedVo.getFilePath();
					fileType = filePath.substring(filePath.lastIndexOf(".") + 1,
							filePath.length());

				}
				if (Utils.isStorageAvailable() && uploadedVo != null && filePath != null) {

					ipfile = new File(
							filePath);
					// A file that no longer exists is reported as "filedeleted", and the method
					// returns before opening any stream.
					if (!ipfile.exists()) {
						handleResult("filedeleted");
						return "filedeleted";
					}
				}
				
				InputStream ip = new FileInputStream(ipfile);
				// The byte offset saved by an earlier run. Bytes up to this offset count as
				// already sent.
				int uploadedBytes = uploadedVo.getBytes();
				byte[] byteBufferForUpload = null;
				int sent_bytes = 0;
				FileBody file = new FileBody(ipfile);
				// The buffer is as long as the whole file, so a read usually returns the entire
				// file in one pass.
				byteBufferForUpload = new byte[(int) file.getContentLength()];
				while ((bytesRead = ip.read(byteBufferForUpload, 0,
						byteBufferForUpload.length)) != -1) {
					// Checked once per read, before anything is sent. A pause or stop stops the
					// loop without sending the current buffer.
					if (paused) {
						break;
					}
					sent_bytes = sent_bytes + bytesRead;
					int bufferLength = byteBufferForUpload.length;
					// data already uploaded earlier is skipped
					if (uploadedBytes < sent_bytes) {
						// Example: a 1000-byte file with 0 saved bytes gives one read of 1000.
						// sent_bytes is then 1000, which is greater than 0, so the buffer is sent
						// with offset "0".
						String response = Utils.uploadChunk(url, 9091,
								context, byteBufferForUpload,
								request.getKey(), "" + uploadedBytes,
								uploadedVo.getType(), fileType);

						try {

							// A JSON reply carrying "success" is handled as a profile-image reply.
							// It stores the image URL, saves the meta, and deletes the cached png.
							// Status "1" then ends the upload at 100 percent through
							// handleResult(null) and skips the metadata post below.
							JSONObject jsonobject = new JSONObject(response);
							if (jsonobject.has("success")) {
								String status = jsonobject
										.optString("success");
								String imageUrl = jsonobject
										.optString("profile_image_url");
								AppState.getInstance().getMeta()
										.getUserVO().setUser_profile_image(imageUrl);
								DBManager.getInstance().updateMetaData(AppState.getInstance().getMeta());
								Utils.deleteFileOrDirectory(new File(context.getFilesDir()
										+ "/dhq/Images/" + DBManager.getInstance().getUserIdByDevice
										(AppState.getInstance().getDeviceId(context))
										+ AppState.getInstance().getMeta().getUserVO()
												.getName()
										+ ".png"));
							
								if (status.equals("1")) {
									percentage = 100;
									Utils.sendLocalBroadcast("action_download_profile_image", context, null);
									handleResult(null);
									return null;
								}
							}

						} catch (Exception e) {
							Utils.logByLevel("d", "HERE I GOT EXCEPTION", e.toString());
							// a content chunk is acknowledged with the plain "1", which is no JSON and no failure
							if (!response.equalsIgnoreCase("1"))
							NotificationHelper.handleNotification(context, context
									.getResources().getString(
											R.string.systemmessage), context
									.getResources()
									.getString(
											R.string.failed_to_upload_profile_image),
									11, 0, false, "");
						}
						// Example: buffer length 1000, uploadedBytes 0, read 1000 gives
						// uploadedBytes 1000 and percentage 1000*100/1000 = 100. The record is
						// saved and progress published only when the value differs from the
						// previous one.
						if (response.equalsIgnoreCase("1")) {
							uploadedBytes += bytesRead;
							int difference = percentage;
							percentage = (int) ((float) uploadedBytes * 100.0 / (float) bufferLength);
							if (!(difference == percentage)) {
								uploadedVo.setUploading(true);
								uploadedVo.setBytes(uploadedBytes);
								uploadedVo.setPercentage(percentage);
								DBManager.getInstance().saveFileUploading(uploadedVo);
								publishProgress(percentage);
							}
						} else {
							// Any reply other than "1" ends the loop. percentage then stays below
							// 100, so no metadata is posted.
							break;
						}
					}
				}
				// The metadata is posted only after all bytes are acknowledged. Without a usable
				// network the result becomes "offline", which handleResult turns into the
				// no-connectivity notification.
				if (percentage == 100) {
					if(Utils.isNetworkUsable(context)){
					requestResult = uploadClient.postRequest(
							uploadedVo.getJsonObject(), "UGC.aspx", 9091);}
					else {
						requestResult="offline";
					}
				}

			} catch (Exception ex) {
				Utils.logExceptionDetails(350, "URL " + url + " Error:" +ex.toString(),
						device_id,
						context, ex);
				Utils.logException(ex, "", "");
			}
			// Reached after the loop ends, after a pause or a rejected chunk, or after an
			// exception. requestResult is null unless the post ran.
			handleResult(requestResult);
			return null;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onCancelled(String result) {
			if (request.getListener().get() != null) {
				request.getListener().get().onFileDownloadCancel();
			}
			handleResult(result);
		}



		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The value is not used. The broadcast alone tells receivers to refresh.
			int progress = values[0];
			Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (request.getListener().get() != null) {
				request.getListener().get().onFileDownloadCancel();
			}
			handleResult("");

		}

		/**
		 * Clears the shared task field, removes the key from the active map, and reports the final
		 * percentage to the listener, or broadcasts Stop_Download when the listener is gone. The
		 * next pending task is started only when the network is usable.
		 */
		private void finishUpload() {
			task = null;
			AppState.getInstance().getTracker().removeTask(request.getKey());
			if (request.getListener().get() != null) {
				request.getListener().get()
						.onFileDownloadComplete(
								percentage,
								context,
								request.getKey());
			} else {
				Utils.sendLocalBroadcast("Stop_Download", context, null);
			}
			Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);
			if(Utils.isNetworkUsable(context)){
				getClosedDialogs();
			}

		}

		/**
		 * A percentage of 99 or 100 counts as complete and is normalized to 100. A non-null result
		 * is parsed as JSON. "cid" records the content id and marks the content as sent, while
		 * "resp" codes 0, 2 to 7 and 9 pick a notification text, and any other code is appended to
		 * the unknown-error text.
		 */
		private void handleResult(String requestResult) {
			
			boolean contentsent = false;
			if (percentage >= 99 && percentage <= 100) {
				percentage = 100;

				DBManager.getInstance().updateCidCascade(request.getKey(),
						"file_uploading_table","_cid");
				if (requestResult != null) {
					
					try {
						// Plain words such as "offline", "timedout" or "wrongsettings" are not
						// JSON, so they throw here and are matched in the catch below.
						JSONObject cidResponse = new JSONObject(requestResult);
						if (cidResponse.has("cid")) {
							request.getUploadedVO().setContentcid(cidResponse.getString("cid"));
							contentsent = true;
							NotificationHelper.handleNotification(context,context
									.getResources().getString(R.string.systemmessage),context
									.getResources().getString(R.string.file_sent_succesfully), 11, 0,
									false, "");
							
							
						} else if (cidResponse.has("resp")) {
							String responseText = cidResponse.optString("resp");
							
							if (responseText.equalsIgnoreCase("0")) {
								NotificationHelper
										.handleNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.server_exception),
												11,
												0,
												false,
												"");

							} else if (responseText.equalsIgnoreCase("2")) {
								NotificationHelper
										.handleNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.no_right_ugc),
												11, 0,
												false, "");

							} else if (responseText.equalsIgnoreCase("3")) {
								NotificationHelper
										.handleNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.ugc_title_exists),
												11, 0,
												false, "");

							} else if (responseText.equalsIgnoreCase("4")) {
								NotificationHelper
										.handleNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.file_extension_unsupported),
												11, 0,
												false, "");
							} else if (responseText.equalsIgnoreCase("5")) {
								NotificationHelper
										.handleNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.contenttype_unsupported),
												11, 0,
												false, "");
							} else if (responseText.equalsIgnoreCase("6")) {
								NotificationHelper
										.handleNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.conversion_failed),
												11, 0,
												false, "");
							} else if (responseText.equalsIgnoreCase("7")) {
								
								NotificationHelper.handleNotification(context,
										context.getResources().getString(
												R.string.systemmessage),context

										.getResources().getString(R.string.ugc_upload_failed), 11, 0,
										false, "");

							} else if (responseText.equalsIgnoreCase("9")) {
								
								NotificationHelper.handleNotification(context,
										context.getResources().getString(
												R.string.systemmessage),

										context.getResources().getString(R.string.ugc_push_licence_expired),
										 11, 0,false, "");

							}else {
							
								NotificationHelper.handleNotification(context,context
										.getResources().getString(R.string.systemmessage),context
										.getResources().getString(R.string.unknown_error)+ responseText, 11, 0,
										false, "");

							}
						}

					} catch (JSONException js_e) {
						// Every reply that is not JSON first stores the metadata object through
						// Utils.savePendingHit, then picks a notification by keyword.
						// "wrongsettings" uses a different title and type 16.
						Utils.savePendingHit(request.getUploadedVO().getJsonObject(), "UGC.aspx", context);
						if (requestResult.equalsIgnoreCase("timedout")) {
							NotificationHelper.handleNotification(context,context
									.getResources().getString(R.string.systemmessage), context
									.getResources().getString(R.string.connection_timeout_exception),
									11, 0, false, "");
							
						} else if (requestResult.equalsIgnoreCase("wrongsettings")) {
							NotificationHelper
									.handleNotification(
											context,context
													.getResources().getString(
															R.string.server_connection_error),
															context.getResources().getString(
																	R.string.wrongproxysettings),
													16, 0, false, "");
						}else if (requestResult.equalsIgnoreCase("offline")) {
							NotificationHelper.handleNotification(context,context
									.getResources().getString(R.string.systemmessage), context
									.getResources().getString(R.string.no_connectivity),
									11, 0, false, "");
							
						}
				else if (requestResult.equalsIgnoreCase("filedeleted")) {
							NotificationHelper.handleNotification(context,context
									.getResources().getString(R.string.systemmessage), context
									.getResources().getString(R.string.content_deleted_by_user),
									11, 0, false, "");
							
						} else {
							
							NotificationHelper.handleNotification(context,context
									.getResources().getString(R.string.systemmessage), context
									.getResources().getString(R.string.server_exception),
									11, 0, false, "");
						}

						Utils.logException(js_e, "", "");
					}

				}
				// The item is saved as a sent draft only when the server returned a cid.
				if(contentsent){
					DBManager.getInstance().saveSentDraft(request.getUploadedVO(),"sent");
				}

			} else {

				// Below 99 percent the progress is saved. A pause or stop marks the item as not
				// uploading, while other early endings leave it marked as uploading.
				if (interrupted) {
					request.getUploadedVO().setPercentage(percentage);
					request.getUploadedVO().setUploading(false);
					DBManager.getInstance().saveFileUploading(request.getUploadedVO());

				} else {
					request.getUploadedVO().setPercentage(percentage);
					request.getUploadedVO().setUploading(true);
					DBManager.getInstance().saveFileUploading(request.getUploadedVO());

				}
			}
			// Runs after the completion branch too, so a stopped upload at 100 percent cascades
			// the cid update twice.
			if(percentage==-1||stopped){
				DBManager.getInstance().updateCidCascade(request.getKey(),
						"file_uploading_table","_cid");
			}
			finishUpload();
		}

		@Override
		public void update(Observable observable, Object object) {
			// "paused" and "stop" both set interrupted, and "stop" also sets stopped. Any other
			// object is cast to Boolean, and only true pauses the loop.
			if (object.equals("paused")) {
				interrupted = true;
				setPaused(true);
			} else if (object.equals("stop")) {
				interrupted = true;
				stopped=true;
				setPaused(true);
			} else {
				Boolean b = (Boolean) object;
				if (b) {
					setPaused(true);
				}
			}

		}

		public void setPaused(boolean shouldPause) {
			this.paused = shouldPause;
		}

	}
}
