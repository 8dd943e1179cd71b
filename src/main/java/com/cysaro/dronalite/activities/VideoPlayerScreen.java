/*
 * Shows one content item, such as a video, audio, article, link, PDF or quiz, with its
 * description, likes, bookmark, comments, download controls and a suggested next item. onCreate
 * reads the cid from the "cidInfoPref" preferences and starts CategoryContentTask, whose result
 * applyLoadedData copies into currentData before populateValues fills the screen and loadUpNext
 * fetches the suggestion. Video streams through StreamUrlTask and playStream in a full-screen
 * container, downloaded video opens VideoPlayerDialog, and audio plays in a bound
 * MediaPlayerService. Download, save, delete and bookmark outcomes arrive as local broadcasts to
 * ActionReceiver; AppState's connected flag, when set, makes loaded content start playing.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.CustomVideoView;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.ServerUrl;
import app.notification.SyncStatus;
import app.notification.NotificationHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import app.notification.StatusBars;
import app.constants.AppConstants;
import app.db.AppInitializer;
import app.db.DBManager;
import app.dialog.DownloadManagerView;
import app.dialog.VideoQualityDialog;
import app.download.DownloadManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import app.listener.FileDownloadListener;
import common.listeners.ScrollChangeListener;
import app.category.CategoryManager;
import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class VideoPlayerScreen extends AbstractAppPauseActivity implements View.OnClickListener, FileDownloadListener, DialogInterface.OnDismissListener {
	/**
	 * Static, so every instance shares it. The action_delete_content broadcast sends one delete
	 * request and then clears it, and onCreate sets it back to true. Repeated delete broadcasts
	 * while one screen is open therefore start no further requests.
	 */
	public static boolean canDeleteContent = true;

	public RelativeLayout playButtonSectionView;
	public RelativeLayout videoLayoutView;
	public RelativeLayout progressDotsLayout;
	public RelativeLayout videoImageLayoutView;
	public RelativeLayout insideDownloadSection;
	public RelativeLayout openInWebSection;
	public RelativeLayout sourceUrlSectionView;
	public RelativeLayout topBarCommentSection;
	public RelativeLayout overlayTrainingScreen;
	public RelativeLayout gotItSection;
	public RelativeLayout bookmarkSection;
	public RelativeLayout worthItSection;
	public RelativeLayout shareDownloadSection;
	public RelativeLayout viewOnWebSection;
	public RelativeLayout topBarSection;
	public RelativeLayout progressLayout;
	public RelativeLayout backSection;
	public RelativeLayout bottomBarSection;
	public RelativeLayout hoursAgoSection;
	public RelativeLayout bottomRecommendSection;
	public RelativeLayout videoViewContainer;
	public RelativeLayout audioLayout;
	public RelativeLayout playAudioButtonSection;
	public RelativeLayout stopAudioButtonSection;
	public RelativeLayout youMightBeInterestedSection;
	public RelativeLayout youMightBackground;
	public RelativeLayout contentLayout;
	public TapAwareRelativeLayout tabAwareLayout;
	public LinearLayout audioPlaySection;
	public RelativeLayout startVideoSection;
	public RelativeLayout commentSection;
	public RelativeLayout likesSection;
	public RelativeLayout commentsSection;

	public TextView recommendText;
	public TextView viewPdfText;
	public TextView durationText;
	public TextView descriptionText;
	public TextView commentsCountText;
	public TextView likesCountText;
	public TextView downloadPercentText;
	public TextView hoursAgoText;
	public TextView sourceUrlText;
	public TextView bufferingText;
	public TextView audioBufferingText;
	public TextView progressText;
	public TextView audioDurationText;
	public TextView backgroundAudioText;
	public TextView downloadDescriptionText;
	public TextView gotItText;
	public TextView topBarProgressText;
	public TextView youMightLikeText;
	public TextView youMightLikeTitle;
	public TextView minsText;
	public TextView typeText;
	public TextView categoryNameText;
	public TextView likesText;
	public TextView commentsText;
	public TextView questionText;
	public TextView titleText;
	public TextView categoryInfoText;
	public TextView playAudioText;

	public ImageView bookmarkImage;
	public ImageView likeImage;
	public ImageView downloadImage;
	public ImageView fullScreenButton;
	public ImageView playPauseButton;
	public ImageView newPlayAudioButton;
	public ImageView closeRecommendButton;
	public ImageView topBarCommentBackground;
	public ImageView playImage;

	public GifImageView thumbnailProgress;
	public ProgressBar contentProgressBar;
	public CustomVideoView videoView;
	public SeekBar audioSeekBar;
	public WebView descriptionWebView;
	public Dialog filterDialog;
	public ProgressBar downloadProgressBar;
	public MyCustomListView scrollListView;
	public ImageThumbLayout videoImage;
	public ImageThumbLayout topBarLogo;

	public boolean downloadPermitted;
	public MediaController mediaController;
	public SharedPreferences pauseResumePrefs;
	public SharedPreferences cellularPrefs;
	public Toast toast;
	public AppVO appVO;
	/**
	 * Row read from the saved-downloads table in onCreate and loadDataFromDb. Its stored cid is
	 * compared with cid to tell whether this content was saved earlier.
	 */
	public LongJsonVODownloadsDb downloadedContent;
	/**
	 * Content about to be shown. It is set from the network response, the saved-downloads row or
	 * the temp cache, and applyLoadedData then copies it into currentData.
	 */
	public DataVO downloadedData;
	public CategoryManager contentParser;
	public ActionReceiver actionReceiver;
	public MediaPlayerService mediaService;
	public Runnable seekRunnable;
	public CategoryContentTask categoryTask;
	public int downloadProgress;
	public int topBarHeight;
	public String uid;
	public String channelId;
	public String relatedCid;
	public String title;
	public boolean search;
	public boolean isCascadeQuiz;

	/**
	 * Content currently on screen. applyLoadedData replaces it wholesale, and the UI and database
	 * methods read it. It starts as an empty DataVO rather than null.
	 */
	public DataVO currentData = new DataVO();
	/**
	 * Suggested next item parsed by UpNextContentTask. bindNextItem shows it, and a click on
	 * youMightBeInterestedSection opens it.
	 */
	public DataVO nextData = new DataVO();
	public Handler handler = new Handler();
	/**
	 * Index of the item in the calling list, -1 when unknown. It goes back to the caller in
	 * results, broadcasts and intents so that row can refresh.
	 */
	public int position = -1;
	public int relatedPosition = -1;
	/**
	 * Video position in milliseconds saved by pauseAndSave. progressRunnable compares the current
	 * position with it to decide when playback has really moved.
	 */
	public int playbackPosition = 0;
	/**
	 * Offset and duration handed to insertToSaveToDownloads. Both save paths set them to 0 and 1
	 * before inserting.
	 */
	public long savedOffset = 0L;
	public long savedDuration = 0L;
	public String cid = "";
	public String notificationType = "";
	public String likeAction = "";
	/**
	 * Path or URL last passed to playAudio. While it is non-null and the service is running,
	 * checkAudioPlayback toggles the running player instead of starting a new one.
	 */
	public String audioUrl = null;
	public String saveAction = "";
	/**
	 * True from onServiceConnected until onServiceDisconnected or unbindMediaService.
	 * unbindMediaService checks it so a connection that is not bound is not unbound again.
	 */
	public boolean serviceBound = false;
	/**
	 * Set when a saved-downloads or temp-cache row exists for cid. It suppresses the offline and
	 * timeout notifications. It also decides whether fetched content is cached with
	 * cacheTempLongJson or saveTempLongJson.
	 */
	public boolean fromDownloads = false;
	/**
	 * True once the content is in saved downloads. The download button then shows pause, resume or
	 * delete messages instead of starting a save.
	 */
	public boolean downloaded = false;
	/**
	 * Set to true before playVideoOrAudio on automatic starts. With the media service running,
	 * false streams the video and true binds the service instead. onServiceConnected also reads
	 * it.
	 */
	public boolean autoPlay = false;
	/**
	 * Written on the UI thread by progressRunnable's posted check and read by its background loop
	 * to stop polling.
	 */
	public boolean stopProgressPolling = false;
	/**
	 * Key under which the video position is stored in the default shared preferences.
	 */
	public String positionPrefKey = "currpos";
	/**
	 * Stream URL received by StreamUrlTask. Once it is set, playVideo plays it directly instead of
	 * requesting it again.
	 */
	public String streamUrl = "";
	/**
	 * Video position in milliseconds captured by onBackPressed. recordWatchAndExit converts it to
	 * watched seconds and resets it to 0.
	 */
	public int savedPosition = 0;

	/**
	 * Callback for bindMediaService. It compares the service's current content id with cid to
	 * decide whether to resume audio updates, switch to streaming video, or toggle the player.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
			mediaService = binder.getService();

			// The service already holds this cid and has started, so the seek bar is attached and
			// polling begins.
			if ((mediaService.isPlaying() || mediaService.getCurrentPosition() > 0) && mediaService.getContentId().equalsIgnoreCase(cid)) {
				startAudioUpdates();
			}

			// When the service holds other content and the connected flag asks for playback, the
			// connection is dropped and the video streams; returning here leaves serviceBound
			// false. Otherwise a stopped player is toggled on when the flag is set. A playing
			// player holding other content goes through checkAudioPlayback when autoPlay is set.
			if (!mediaService.getContentId().equalsIgnoreCase(cid) && AppState.getInstance().isConnected()) {
				unbindService(serviceConnection);
				playVideo();
				return;
			} else if (!mediaService.isPlaying()) {
				if (AppState.getInstance().isConnected()) {
					toggleAudioPlayback();
				}
			} else if (!mediaService.getContentId().equalsIgnoreCase(cid) && mediaService.isPlaying() && autoPlay) {
				checkAudioPlayback();
			}
			// Matching content swaps the play button for the audio controls.
			if (mediaService.getContentId().equalsIgnoreCase(cid)) {
				audioLayout.setVisibility(View.VISIBLE);
				playButtonSectionView.setVisibility(View.GONE);
			}
			// Clearing the shared flag consumes the automatic-playback request.
			AppState.getInstance().setConnected(false);
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	// Waits for the stream to start moving, then swaps the buffering label for the quality hint.
	public Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on a plain thread started from onPrepared. While the position is still 0 it
				// sleeps 250 ms between checks. Once playback has a position, it posts a check to
				// the UI thread on each pass.
				while (true) {
					if (videoView.getCurrentPosition() != 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Playback counts as moving when it is playing past the saved
								// position, or sits more than 2 ms before it. For example, with
								// playbackPosition 0 and a current position of 300 while playing,
								// the buffering label hides and the quality hint shows.
								if ((videoView.isPlaying() && videoView.getCurrentPosition() > playbackPosition) || (videoView.getCurrentPosition() < playbackPosition - 2)) {
									bufferingText.setVisibility(View.GONE);
									showOverlayMessage(getResources().getString(R.string.download_video_for_better_quality));
									stopProgressPolling = true;
								}
							}
						});
						// The flag is set by the posted check, so the loop can post several checks
						// before it sees the flag.
						if (stopProgressPolling) {
							return;
						}
					} else {
						try {
							Thread.sleep(250L);
						} catch (InterruptedException e) {
							Utils.logException(e, "", "");
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Builds the request body for GetCategoryContent.aspx: type "longContentJson" with uid,
	 * channel_id and cid under "data". A JSONException is logged, and the object is returned with
	 * whatever was put before it.
	 */
	public JSONObject buildLongContentJson(String channelId, String cid, String uid) {
		JSONObject databaseJSON = new JSONObject();
		JSONObject longContentJSON = new JSONObject();

		try {
			databaseJSON.put("uid", uid);
			databaseJSON.put("channel_id", channelId);
			databaseJSON.put("cid", cid);

			longContentJSON.put("type", "longContentJson");
			longContentJSON.put("data", databaseJSON);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}

		return longContentJSON;
	}

	/**
	 * Builds the videoWatched report that recordWatchAndExit sends. uid and channelid are looked
	 * up from the device id, time_spent is the seconds value as a string, and watch_from is fixed
	 * to App. Any exception is swallowed and the partial object is still serialised.
	 */
	public final String buildVideoWatchedJson(int timeSpent) {
		JSONObject finalObject = new JSONObject();
		JSONObject dataObject = new JSONObject();

		try {
			finalObject.put("type", "videoWatched");

			dataObject.put("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)));
			dataObject.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
			dataObject.put("cid", cid);
			dataObject.put("time_spent", "" + timeSpent);
			dataObject.put("watch_from", "App");

			finalObject.put("data", dataObject);
		} catch (Exception e) {
		}

		return finalObject.toString();
	}

	/**
	 * Subscribes ActionReceiver to the local download, playback, like, delete, save and bookmark
	 * actions. onResume calls it and onDestroy unregisters the receiver.
	 */
	public final void registerActionReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1);

		intentFilter.addAction("Start_Download");
		intentFilter.addAction("Stop_Download");
		intentFilter.addAction("action_update_likes_views_on_list");
		intentFilter.addAction("action_progress_update");
		intentFilter.addAction("action.PLAY");
		intentFilter.addAction("action.STOP");
		intentFilter.addAction("action_delete_content");
		intentFilter.addAction("action_no_delete_content");
		intentFilter.addAction("Update_DownloadMAnager");
		intentFilter.addAction("Refresh_Update_Also_Seen_Count");
		intentFilter.addAction("finish_all_activities_close_app");
		intentFilter.addAction("action_bookmark_successful");
		intentFilter.addAction("action_bookmark_unsuccessful");
		intentFilter.addAction("action_save_successfull");
		intentFilter.addAction("action_save_unsuccessfull");
		intentFilter.addAction("action_Delete_successfull");
		intentFilter.addAction("action_Delete_unsuccessfull");

		// actionReceiver must already exist here; onCreate creates it before onResume can run.
		Utils.registerLocalReceiver(this, intentFilter, actionReceiver);
	}

	/**
	 * Shows the progress bar and hides the download icon, then fills bar and label from the stored
	 * percentage. isPaused chooses a paused rendering in which the reached part is drawn as
	 * secondary progress. Exceptions are swallowed, leaving whatever was already updated.
	 */
	public final void updateDownloadProgress(boolean isPaused) {
		try {
			// True while the database does not report the download of cid as finished.
			boolean videoTobeDownloaded = !DBManager.getInstance().isDownloadFinished(cid);

			progressLayout.setVisibility(View.VISIBLE);
			topBarProgressText.setVisibility(View.VISIBLE);

			downloadImage.setVisibility(View.GONE);
			downloadProgressBar.setVisibility(View.VISIBLE);
			downloadProgressBar.setMax(100);

			downloadProgress = getDownloadPercent();

			// A download paused at 40 draws secondary progress 40 and primary 39, so two shades
			// show. When the download is reported finished, the primary bar drops to 0.
			if (isPaused) {
				downloadProgressBar.setSecondaryProgress(downloadProgress);
				if (videoTobeDownloaded)
					downloadProgressBar.setProgress(downloadProgress - 1);
				else
					downloadProgressBar.setProgress(0);
			} else {
				downloadProgressBar.setProgress(downloadProgress);
				downloadProgressBar.setSecondaryProgress(0);
			}

			// An unfinished download at 40 reads "40%" followed by the paused string. A finished
			// one reads the plain percentage when SyncStatus knows cid. Otherwise it reads the
			// percentage plus the queued string, and the top bar text stays as it was.
			if (downloadProgress != -1) {
				if (videoTobeDownloaded) {
					downloadPercentText.setText(downloadProgress + "% " + getResources().getString(R.string.paused));
					topBarProgressText.setText(downloadProgress + "%");
				} else {
					if (SyncStatus.hasCachedEntry(cid) || SyncStatus.isPending(cid)) {
						downloadPercentText.setText(downloadProgress + "%");
						topBarProgressText.setText(downloadProgress + "%");
					} else {
						downloadPercentText.setText(downloadProgress + "% " + getResources().getString(R.string.queued));
					}
				}
			} else {
				// A stored -1 has no number to show. With 3 or more items between 0 and 99 percent
				// the label reads queued; otherwise it reads initializing.
				if (countDownloadingItems() >= 3) {
					downloadPercentText.setText(getResources().getString(R.string.queued));
				} else {
					downloadPercentText.setText(getResources().getString(R.string.initializing_download));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Marks the content as saved when it is already in the downloading table but not yet in saved downloads.
	 */
	public final void markDownloadedFromStore() {
		if (DBManager.getInstance().rowExists(currentData.getCid(), "video_downloading_table", "_videocid")
				&& !DBManager.getInstance().rowExists(currentData.getCid(), "saveToDownloads", "_cid")) {
			// Offset 0 and duration 1 are the same values the save-success broadcast uses before
			// its insert.
			savedOffset = 0L;
			savedDuration = 1L;
			if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
				downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
			} else {
				downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
			}

			// saveAction and downloaded make the download button show pause, resume or delete
			// messages from now on.
			saveAction = "switchedFromDownloads";
			downloaded = true;
			DBManager.getInstance().insertToSaveToDownloads(currentData.getCid(), currentData, savedOffset, savedDuration);
		}
	}

	/**
	 * Records the current content as saved. It stamps the date in "yyyy-MM-dd HH:mm:ss" and adds a
	 * saved-downloads row keyed by AppState's base URL, which loadCidInfo sets to cid. When no
	 * downloading row exists yet, it also adds a downloading row and the data row.
	 */
	public final void saveDownloadedContent(long l, long duration) {
		currentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		DBManager.getInstance().insertToSaveToDownloads(AppState.getInstance().getBaseUrl(), currentData, l, duration);

		if (!DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid")) {
			// Audio, type "v" and PDF with a usable URL get a row with "-1", "true" and that URL.
			// Any other case whose type is neither audio nor "v", including a PDF without a URL,
			// gets "100", "false" and an empty URL. Audio or "v" without a URL gets no row.
			if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA") && (currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("pdf"))) {
				DBManager.getInstance().insertVideoDownloading(currentData.getCid(), "-1", "true", currentData.getContentUrl());
			} else if (!currentData.getType().equalsIgnoreCase("audio") && !currentData.getType().equalsIgnoreCase("v")) {
				DBManager.getInstance().insertVideoDownloading(currentData.getCid(), "100", "false", "");
			}
			DBManager.getInstance().saveData(currentData);
		}
	}

	/**
	 * Stores the video position in milliseconds in the default preferences. onResume reads it back
	 * to seek, and onCreate writes 0 so a new screen starts from the beginning.
	 */
	public final void savePlaybackPosition(int position) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(positionPrefKey, position);
		editor.apply();
	}

	/**
	 * Called from onStop. It writes into the default preferences, a different file from the
	 * "cidInfoPref" preferences that loadCidInfo reads.
	 */
	public final void savePreferencesState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("position", position);
		editor.putString("uid", uid);
		editor.putBoolean("search", search);
		editor.apply();
	}

	/**
	 * Reuses the launching intent as the result, so its existing extras travel back. It adds the
	 * list position and the shared selected item's like count, both as strings.
	 */
	public final void setResultWithLikes(int resultCode) {
		Intent returnIntent = getIntent();
		returnIntent.putExtra("listItemPos", "" + position);
		returnIntent.putExtra("likesCount", "" + AppState.getInstance().getSelectedData().getLikes());
		setResult(resultCode, returnIntent);
	}

	/**
	 * Shows a media notification and promotes the bound service to the foreground with it; tapping
	 * the notification relaunches this activity. mediaService must be bound, otherwise the
	 * exception is logged and nothing is shown.
	 */
	public final void showPlaybackNotification(String cid, String contentType, String title, String message, int priority, boolean isOngoing, boolean shown) {
		try {
			Intent notificationIntent = new Intent(this, VideoPlayerScreen.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			// The content id goes in only for priority 1 and a non-null cid. onCreate reads
			// "activitytolaunch", stores it as the current cid and loads that content.
			if (cid != null && priority == 1) {
				notificationIntent.putExtra("activitytolaunch", cid);
				notificationIntent.putExtra("content_type", contentType);
			}

			// The request code matches the foreground id 24. FLAG_UPDATE_CURRENT replaces the
			// extras of an earlier pending intent with the same code, so the latest cid wins.
			// FLAG_IMMUTABLE satisfies the mutability flag that recent Android releases demand.
			PendingIntent resultIntent = PendingIntent.getActivity(this, 24, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			String errorTitle = getResources().getString(R.string.mediaplaying_alert) + " " + getResources().getString(R.string.app_name);

			// Uses notification channel "112"; on Android 8 and later the notification appears
			// only if that channel exists.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "112");
			notificationBuilder.setContentIntent(resultIntent);
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setTicker(errorTitle);
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setPriority(priority);
			notificationBuilder.setContentText(message);
			if (Utils.getSdkVersion() >= 23) {
				notificationBuilder.setSmallIcon(R.drawable.notification_icon);
			} else {
				notificationBuilder.setSmallIcon(R.drawable.iconbw);
			}

			Notification notification = notificationBuilder.build();
			// startForeground is called on the service object itself, so the notification belongs
			// to the service. stopForegroundService removes it.
			mediaService.startForeground(24, notification);
		} catch (Exception e) {
			Utils.logException(e, "sendNotificationAbove", "VideoPlayerScreen");
		}
	}

	/**
	 * Sizes the thumbnail and video containers from the display width and loads the thumbnail
	 * image. It runs on content load and from onConfigurationChanged.
	 */
	public final void setupThumbnail(String thumbnailUrl, String type) {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();

			// Phones and portrait tablets use a 16:9 height, landscape tablets a flatter 16:5. For
			// example, a 1080 px wide phone gets 1080 × 9 / 16 = 607 px, and a 1920 px landscape
			// tablet gets 600 px. A tablet in neither orientation keeps the full display height.
			if (getResources().getBoolean(R.bool.isTablet)) {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					displayHeight = (displayWidth * 5) / 16;
				} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					displayHeight = (displayWidth * 9) / 16;
				}
			} else {
				displayHeight = (displayWidth * 9) / 16;
			}

			// The image layout and the video layout get the same computed size.
			videoImageLayoutView.getLayoutParams().height = displayHeight;
			videoImageLayoutView.getLayoutParams().width = displayWidth;

			videoLayoutView.getLayoutParams().height = displayHeight;
			videoLayoutView.getLayoutParams().width = displayWidth;

			getWindowManager().getDefaultDisplay().getHeight();

			// Web url, article and embed content don't use the thumbnail image
			if (currentData.getType().equalsIgnoreCase("wu") || currentData.getType().equalsIgnoreCase("article") || currentData.getType().equalsIgnoreCase("embed")) {
				Utils.logByLevel("d", "inside set image", "type=" + currentData.getType());
				if (!downloaded) {
					if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
						downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
					} else {
						downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
					}
				}
			}

			// Empty, "NA" and "0" mean there is no thumbnail, and the whole video area is hidden.
			if (thumbnailUrl.equals("") || thumbnailUrl.equals("NA") || thumbnailUrl.equals("0")) {
				videoLayoutView.setVisibility(View.GONE);
			} else {
				videoLayoutView.setVisibility(View.VISIBLE);
				// Glide loads the image asynchronously and shows the not-loaded placeholder until
				// it arrives. The view crops the image to fill itself.
				DrawableTypeRequest<String> requestBuilder = Glide.with(this).load(thumbnailUrl);
				requestBuilder.placeholder(R.drawable.list_video_image_notloaded);
				requestBuilder.into(videoImage);
				videoImage.setAdjustViewBounds(true);
				videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Updates the like count and like icon from the stored favourite state.
	 */
	public final void updateLikes() {
		// Called for the like-update broadcast. It moves the shared selected item's count by one
		// in the direction of the stored favourite state, so 10 likes on an item the database
		// marks as favourite become 11.
		try {
			if (DBManager.getInstance().isBookmarkFavourite(currentData.getCid())) {
				AppState.getInstance().getSelectedData().setLikes(AppState.getInstance().getSelectedData().getLikes() + 1L);
				currentData.setFav(true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						likeImage.setImageResource(R.drawable.ic_like_filled);
					}
				});
			} else if (!DBManager.getInstance().isBookmarkFavourite(currentData.getCid())) {
				AppState.getInstance().getSelectedData().setLikes(AppState.getInstance().getSelectedData().getLikes() - 1L);
				currentData.setFav(false);

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoPlayerScreen.this)) {
							likeImage.setImageResource(R.drawable.ic_like_outline);
						} else
							likeImage.setImageResource(R.drawable.ic_like_outline);
					}
				});
			}
		} catch (Exception e) {
			Utils.logException(e, "setLikesData", VideoPlayerScreen.class.getSimpleName());
		}
	}

	/**
	 * Moves the seek bar to the service's position and reschedules itself every 500 ms while the
	 * service reports playing. Once playback stops the chain ends, and startAudioUpdates must be
	 * called to restart it. mediaService must be bound.
	 */
	public final void scheduleSeekUpdate() {
		audioSeekBar.setProgress(mediaService.getCurrentPosition());

		// A new runnable is created on each tick, so seekRunnable holds only the latest one.
		seekRunnable = new Runnable() {
			@Override
			public void run() {
				if (mediaService.isPlaying()) {
					scheduleSeekUpdate();
				}
			}
		};

		// Schedule the next update in 500ms
		handler.postDelayed(seekRunnable, 500L);
	}

	public void setPlayButtonEnabled(boolean enable) {
		playImage.setEnabled(enable);
	}

	/**
	 * Fills the suggestion strip from nextData when its cid is neither empty nor "null". Otherwise
	 * it clears title and relatedCid.
	 */
	public void bindNextItem() {
		try {
			if (!nextData.getCid().equalsIgnoreCase("null") && !nextData.getCid().equalsIgnoreCase("")) {
				relatedCid = nextData.getCid();
				title = nextData.getTitle();
				nextData.getThumburl();
				relatedPosition = -1;
				AppState.getInstance().getMeta().getUserVO().getName();
				youMightLikeTitle.setText(title);

				if (relatedCid != null) {
					youMightBeInterestedSection.setVisibility(View.VISIBLE);
				}
				// The type string is upper-cased and matched against Utils.TypeEnumaration. A type
				// with no constant throws IllegalArgumentException, which the outer catch logs;
				// the strip keeps its new title and its old type labels.
				Utils.TypeEnumaration type = Utils.TypeEnumaration.valueOf(nextData.getType().toUpperCase(Locale.ROOT));
				switch (type) {
				case AUDIO:
					typeText.setText(getResources().getString(R.string.aud));
					// A time of "4" becomes "4", a space and the mins string. An empty, null or
					// "null" time leaves the previous label.
					if (nextData.getTime() != null && !nextData.getTime().equals("") && !nextData.getTime().equalsIgnoreCase("null")) {
						minsText.setText(nextData.getTime() + " " + getResources().getString(R.string.mins));
					}
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
					break;
				case S:
				case FORM:
					typeText.setText(getResources().getString(R.string.srv));
					if (nextData.getTime() != null && !nextData.getTime().equals("") && !nextData.getTime().equalsIgnoreCase("null")) {
						minsText.setText(nextData.getTime() + getResources().getString(R.string.Qs));
					}
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
					break;
				case Q:
					typeText.setText(getResources().getString(R.string.quz));
					if (nextData.getTime() != null && !nextData.getTime().equals("") && !nextData.getTime().equalsIgnoreCase("null")) {
						minsText.setText(nextData.getTime() + getResources().getString(R.string.Qs));
					}
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
					break;
				case V:
					typeText.setText(getResources().getString(R.string.vid));
					if (nextData.getTime() != null && !nextData.getTime().equals("") && !nextData.getTime().equalsIgnoreCase("null")) {
						minsText.setText(nextData.getTime() + " " + getResources().getString(R.string.mins));
					}
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
					break;
				case IG:
					typeText.setText(getResources().getString(R.string.Img));
					if (nextData.getTime() != null && !nextData.getTime().equals("") && !nextData.getTime().equalsIgnoreCase("null")) {
						minsText.setText(nextData.getTime() + " " + getResources().getString(R.string.Imgs));
					}
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
					break;
				case P:
					typeText.setText(getResources().getString(R.string.sld));
					if (nextData.getTime() != null && !nextData.getTime().equals("") && !nextData.getTime().equalsIgnoreCase("null")) {
						minsText.setText(nextData.getTime() + getResources().getString(R.string.slds));
					}
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
					break;
				// PDFs show their getAudio_size value instead of a time.
				case PDF:
					typeText.setText(getResources().getString(R.string.Pdf));
					minsText.setText(nextData.getAudio_size());
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
					break;
				case N:
					typeText.setText(getResources().getString(R.string.art));
					if (nextData.getTime() != null && !nextData.getTime().equals("") && !nextData.getTime().equalsIgnoreCase("null")) {
						minsText.setText(nextData.getTime() + " " + getResources().getString(R.string.mins));
					}
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
					break;
				case ARTICLE:
					typeText.setText(getResources().getString(R.string.Url));
					if (nextData.getTime() != null && !nextData.getTime().equals("") && !nextData.getTime().equalsIgnoreCase("null")) {
						minsText.setText(nextData.getTime() + " " + getResources().getString(R.string.mins));
					}
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
					break;
				case EMBED:
					typeText.setText(getResources().getString(R.string.Url));
					minsText.setText("");
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
					break;
				// Valid types without a case here hide the coloured strip.
				default:
					youMightBackground.setVisibility(View.GONE);
					break;
				}
			} else {
				// With no next item, title and relatedCid become null and the section keeps its
				// previous visibility.
				title = null;
				relatedCid = null;
				relatedPosition = -1;
			}

			try {
				if (!title.equalsIgnoreCase("null")) {
					title.equals("");
				}
			} catch (Exception e) {
				Utils.logException(e, "setUpNextItem", "VideoPlayerScreen");
			}
		} catch (Exception e) {
			Utils.logException(e, "setUpNextItem", "VideoPlayerScreen");
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
	 * serviceConnection.onServiceConnected, not on return.
	 */
	public final void bindMediaService() {
		Intent intent = new Intent(this, MediaPlayerService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Fills the detail area from currentData: like and bookmark icons from the database, title,
	 * duration, time-ago, description or HTML body, source link, PDF label, social counts and the
	 * recommend button. applyLoadedData calls it after replacing currentData.
	 */
	public final void populateValues() {
		Utils.logByLevel("d", "inside set values", "values setting start");
		refreshFavoriteBookmarkState();
		String unicode = Utils.decodeUnicodeEscapes(currentData.getTitle());
		titleText.setText(unicode);

		// Video and audio show the play button. A numeric time of 1 or more prints as the number
		// plus the mins string, and 0 or less leaves the category label unchanged. A non-numeric
		// time is printed as given, and an empty or "null" time hides the label.
		if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {
			playButtonSectionView.setVisibility(View.VISIBLE);
			durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins) + " ");

			if (currentData.getTime() != null && !currentData.getTime().equals("") && !currentData.getTime().equalsIgnoreCase("null")) {
				try {
					int timeInteger = Integer.parseInt(currentData.getTime());
					audioDurationText.setText(currentData.getTime());
					if (timeInteger > 1) {
						categoryInfoText.setText(timeInteger + " " + getResources().getString(R.string.mins));
					} else if (timeInteger == 1) {
						categoryInfoText.setText(timeInteger + " " + getResources().getString(R.string.mins));
					}
				} catch (NumberFormatException e) {
					audioDurationText.setText(currentData.getTime());
					categoryInfoText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins));
				}
			} else {
				categoryInfoText.setVisibility(View.GONE);
			}
		}

		// Web URL, article and embed types take their time-ago text from the selected item when it
		// has one, otherwise compute it from the modify date. Articles hide the play icon and
		// embeds show it.
		if (currentData.getType().equalsIgnoreCase("wu") || currentData.getType().equalsIgnoreCase("article") || currentData.getType().equalsIgnoreCase("embed")) {
			if (AppState.getInstance().getSelectedData().getTimeAgo().equals("")) {
				hoursAgoText.setText(Utils.getTimeAgo(this, currentData.getModify_date()));
			} else {
				hoursAgoText.setText(AppState.getInstance().getSelectedData().getTimeAgo());
			}

			if (!currentData.getTime().equalsIgnoreCase("null")) {
				durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins) + " ");
			} else {
				durationText.setText("");
			}

			if (currentData.getType().equalsIgnoreCase("article")) {
				playImage.setVisibility(View.GONE);
			} else if (currentData.getType().equalsIgnoreCase("embed")) {
				playButtonSectionView.setVisibility(View.VISIBLE);
				playImage.setVisibility(View.VISIBLE);
			}
		} else {
			if (AppState.getInstance().getSelectedData().getTimeAgo().equals("")) {
				hoursAgoText.setText(Utils.getTimeAgo(this, currentData.getModify_date()));
			} else {
				hoursAgoText.setText(AppState.getInstance().getSelectedData().getTimeAgo());
			}
		}

		// The description is decoded from unicode escapes. Null, "NA", empty and "null" clear it.
		String content_description = Utils.decodeUnicodeEscapes(currentData.getInfo());

		if (content_description == null || content_description.equalsIgnoreCase("NA") || content_description.equalsIgnoreCase("") || content_description.equalsIgnoreCase("null")) {
			descriptionText.setText("");
		} else descriptionText.setText(content_description);

		// A non-empty HTML body replaces the plain description with the WebView. The body is
		// wrapped in html and body tags with a stylesheet from the app's assets.
		if (currentData.getHtml_text() == null || currentData.getHtml_text().equals("null") || currentData.getHtml_text().equals("") || currentData.getHtml_text().equalsIgnoreCase("NA")) {

		} else {
			descriptionText.setVisibility(View.GONE);
			descriptionWebView.setVisibility(View.VISIBLE);
			String htmlHeader = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />";
			String htmlFooter = "</body></html>";
			String fontPath = "<head>"
					+ "<style>"
					+ "@font-face {"
					+ "font-family: 'verdana';"
					+ "src: url('file:///" + getFilesDir().getAbsolutePath() + "/Montserrat_Light.ttf');"
					+ "}"
					+ "body {"
					+ "font-family: 'verdana';"
					+ "}"
					+ "</style>"
					+ "</head>";
			String htmlData = htmlHeader + currentData.getHtml_text() + htmlFooter;
			// replaceAll takes a regex, but these tags contain no special characters, so every em
			// tag becomes a bold tag.
			htmlData = htmlData.replaceAll("<em>", "<b>");
			htmlData = htmlData.replaceAll("</em>", "</b>");
			descriptionWebView.getSettings().setJavaScriptEnabled(true);
			descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			descriptionWebView.getSettings().setUseWideViewPort(false);
			descriptionWebView.getSettings().setSupportZoom(false);
			// The HTML is loaded with an http base URL, which relative references resolve against.
			// The empty last argument is the history URL.
			descriptionWebView.loadDataWithBaseURL("http://nada", htmlData, "text/html", "utf-8", "");
		}

		// The source row appears only when the article source is non-empty.
		if (!currentData.getArticle_source().equals("")) {
			sourceUrlText.setText(currentData.getArticle_source());
			sourceUrlSectionView.setVisibility(View.VISIBLE);
		} else {
			sourceUrlSectionView.setVisibility(View.GONE);
		}

		try {
			// The suffix starts at the last dot, so "doc.PDF" yields ".PDF" and matches
			// case-insensitively. A URL with no dot makes substring throw, which is logged and
			// leaves the label unchanged.
			if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA")) {
				String suffix = currentData.getContentUrl().substring(currentData.getContentUrl().lastIndexOf("."), currentData.getContentUrl().length());
				if (suffix.equalsIgnoreCase(".pdf")) {
					viewPdfText.setText(getResources().getString(R.string.View_pdf_compatible));
				}
			}
		} catch (Exception e) {
			Utils.logException(e, "setValues", VideoPlayerScreen.class.getSimpleName());
		}

		// With social features on, the comments count is written only when above 0, so a count of
		// 0 keeps the layout's text. Likes are written whatever their value.
		if (appVO.isAllowSocial()) {
			if (currentData.getComments() == 1L)
				commentsCountText.setText(currentData.getComments() + " ");
			else if (currentData.getComments() > 0L)
				commentsCountText.setText(currentData.getComments() + " ");
			likesCountText.setText(currentData.getLikes() + " ");
		}

		// Content that cannot be recommended hides the recommend button, which initViews may have
		// shown.
		if (!currentData.isCan_recommend()) {
			bottomRecommendSection.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns from the video player to the thumbnail after a stream could not start, and tells the
	 * user with a long toast.
	 */
	public final void showStreamingError() {
		// Full screen is detected by comparing the video view's layout height with the display
		// height; only then is exitFullScreen called.
		if (videoView.getLayoutParams().height == getWindowManager().getDefaultDisplay().getHeight()) {
			videoViewContainer.setVisibility(View.GONE);
			exitFullScreen();
			videoViewContainer.setVisibility(View.GONE);
			videoLayoutView.setVisibility(View.VISIBLE);
			bottomRecommendSection.setVisibility(View.VISIBLE);
		} else {
			videoViewContainer.setVisibility(View.GONE);
			videoLayoutView.setVisibility(View.VISIBLE);
			bottomRecommendSection.setVisibility(View.VISIBLE);
		}

		Toast.makeText(this, getResources().getString(R.string.streamable_video_not_available), Toast.LENGTH_LONG).show();
	}

	/**
	 * Clears the orientation lock so the video can rotate, and hides everything except the video
	 * container. exitFullScreen reverses these steps.
	 */
	public final void enterFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		topBarSection.setVisibility(View.GONE);
		videoLayoutView.setVisibility(View.GONE);
		scrollListView.setVisibility(View.GONE);
		videoViewContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Passing true also removes the notification that showPlaybackNotification attached.
	 */
	public final void stopForegroundService() {
		mediaService.stopForeground(true);
	}

	/**
	 * Stops the video and drops the media controller; playStream creates a new one. It relocks
	 * phones to portrait, resizes tablet content for the current orientation, clears full-screen
	 * window mode and restores the normal layout.
	 */
	public final void exitFullScreen() {
		try {
			// Everything is inside the try. When mediaController is already null, this check
			// throws and none of the later steps run.
			if (mediaController.getVisibility() == View.VISIBLE) {
				mediaController.hide();
			}
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}
			mediaController = null;
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (getResources().getBoolean(R.bool.isTablet)) {
					if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						applyLandscapeWidth();
					} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}
			videoViewContainer.setVisibility(View.GONE);

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			videoView.setVisibility(View.GONE);
			topBarSection.setVisibility(View.VISIBLE);
			bottomBarSection.setVisibility(View.VISIBLE);
			videoLayoutView.setVisibility(View.VISIBLE);
			scrollListView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Called from onResume to match the download indicator to the database. For a row below 100
	 * percent, a usable network plus isDownloadFinished leads to resetDownloadProgress when
	 * SyncStatus knows cid, or to the unpaused rendering otherwise. Any other row below 100 uses
	 * the paused rendering, so an unfinished download at 45 while offline shows 45% paused. With
	 * no row, progress is hidden and the icon shown.
	 */
	public final void checkDownloadStatus() {
		try {
			int downloadPercentage = DBManager.getInstance().getDownloadPercentage(cid);

			if (DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid") && downloadPercentage != 100) {
				if (Utils.isNetworkUsable(this) && DBManager.getInstance().isDownloadFinished(cid)) {
					if (SyncStatus.hasCachedEntry(cid) || SyncStatus.isPending(cid)) {
						resetDownloadProgress();
					} else {
						updateDownloadProgress(false);
					}
				} else {
					updateDownloadProgress(true);
				}

				// 0 and -1 both show "0%" in the top bar and keep the icon hidden, overriding any
				// top bar text set above.
				if (progressLayout != null && (downloadPercentage == 0 || downloadPercentage == -1)) {
					progressLayout.setVisibility(View.VISIBLE);
					topBarProgressText.setVisibility(View.VISIBLE);
					topBarProgressText.setText("0%");
					downloadImage.setVisibility(View.GONE);
				}
			} else if (progressLayout != null) {
				progressLayout.setVisibility(View.GONE);
				topBarProgressText.setVisibility(View.GONE);
				downloadImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Utils.logException(e, "checkCurrentDownloadingStatus", VideoPlayerScreen.class.getSimpleName());
		}
	}

	/**
	 * Replaces the start-audio section with the audio controls. It then binds to an already
	 * running service and lets onServiceConnected decide, or starts playback through
	 * checkAudioPlayback.
	 */
	public final void playAudioFromButton() {
		audioPlaySection.setVisibility(View.GONE);
		audioLayout.setVisibility(View.VISIBLE);
		playButtonSectionView.setVisibility(View.GONE);
		if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
			bindMediaService();
		} else {
			checkAudioPlayback();
		}
	}

	/**
	 * Reads the like and bookmark state from the database and copies it into currentData's flags
	 * and the two icons.
	 */
	public final void refreshFavoriteBookmarkState() {
		if (DBManager.getInstance().isBookmarkFavourite(currentData.getCid())) {
			Utils.logByLevel("d", "inside set values", "is data vo fav=" + currentData.isFav());
			likeImage.setImageResource(R.drawable.ic_like_filled);
			currentData.setFav(true);
		} else {
			Utils.logByLevel("d", "inside set values", "is data vo fav=" + currentData.isFav());

			if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
				likeImage.setImageResource(R.drawable.ic_like_outline);
			} else
				likeImage.setImageResource(R.drawable.ic_like_outline);
			currentData.setFav(false);
		}

		if (DBManager.getInstance().isBookmarked(currentData.getCid())) {
			bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
			currentData.setBookMarked(true);
		} else {
			if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this))
				bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
			else bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
			currentData.setBookMarked(false);
		}
	}

	/**
	 * Shows a message over the player for 5 seconds. The hide is posted with a new Handler on the
	 * calling thread, so the caller needs a looper. A second message shown within those 5 s is
	 * hidden when the first timer fires.
	 */
	public final void showOverlayMessage(String message) {
		try {
			backgroundAudioText.setText(message);
			backgroundAudioText.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backgroundAudioText.setVisibility(View.GONE);
				}
			}, 5000L);
		} catch (Exception e) {
		}
	}

	/**
	 * Chooses between toggling the current player and starting fresh playback of this content. A
	 * remembered audioUrl with the service running toggles it. Otherwise a bound service holding
	 * other content is stopped, unbound and shut down, and playAudioWithFallback finds a local
	 * file or a stream.
	 */
	public final void checkAudioPlayback() {
		try {
			if (audioUrl != null && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
				toggleAudioPlayback();
			} else {
				if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
					MediaPlayerService service = mediaService;
					if (service != null && !service.getContentId().equalsIgnoreCase(cid)) {
						if (mediaService.isPlaying()) {
							stopAudio();
						}
						unbindMediaService();
						stopPlayerService();
					}
				}
				playAudioWithFallback();
			}
		} catch (Exception e) {
			Utils.logException(e, "checkForPlayOrBufferAudio", VideoPlayerScreen.class.getSimpleName());
		}
	}

	/**
	 * Disables the play button and opens the quality dialog, passing url on as the dialog's file
	 * path. The dialog's cancel button re-enables the play button.
	 */
	public final void showSavePrompt(String url, boolean showToast) {
		setPlayButtonEnabled(false);
		showFilterDialog(url);
	}

	/**
	 * A completed download (100 percent) plays from the file. Otherwise the video streams, except
	 * that with the media service running and autoPlay already set the service is bound instead. A
	 * stream started here sets autoPlay, so a later call binds the service instead.
	 */
	public final void playVideoOrAudio() {
		if (DBManager.getInstance().getDownloadPercentage(cid) == 100) {
			stopAudio();
			playVideoFile();
		} else if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
			if (!autoPlay) {
				playVideo();
				autoPlay = true;
			} else {
				bindMediaService();
			}
		} else {
			playVideo();
		}
	}

	/**
	 * mediaService must be bound. The seek bar's range and listener are set before the first
	 * position update.
	 */
	public final void startAudioUpdates() {
		setupAudioSeekBar();
		scheduleSeekUpdate();
	}

	/**
	 * && binds tighter than ||, so the condition reads: not isDownloading, and either type "v" or
	 * type audio below 100 percent. A video at 100 percent still reaches saveAndNotify, but
	 * showFilterDialog shows nothing unless the percentage is 0 or less and no saved row exists.
	 */
	public final void saveContentIfNeeded() {
		if (!isDownloading() && (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio") && DBManager.getInstance().getDownloadPercentage(cid) != 100)) {
			saveAndNotify();
		}
	}

	/**
	 * Reuses one Toast so quick messages replace each other. On the first call toast is null, the
	 * access throws, and a new Toast is made.
	 */
	public final void showToast(String toastText) {
		try {
			toast.getView().isShown();
			toast.setText(toastText);
		} catch (Exception e) {
			toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * Before finishing, broadcasts Refresh_Update_Also_Seen_Count with the list position and
	 * addMeToList, and sets a result when a like changed. finish runs even if these steps throw.
	 */
	public final void closeActivity() {
		try {
			Bundle extras = new Bundle();
			extras.putInt("itemPosition", position);
			extras.putBoolean("addMeToList", true);
			Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", this, extras);

			notifyListUpdate();
		} catch (Exception e) {
			Utils.logExceptionDetails(9087, "Error in closeActivity VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}
		finish();
	}

	/**
	 * Stops any audio and clears the connected flag before streaming. Android version strings
	 * starting with 2.2 or 2.3 get a toast instead, and so does a missing network connection.
	 */
	public final void playVideo() {
		stopAudio();
		AppState.getInstance().setConnected(false);
		if (!Utils.getAndroidVersion().startsWith("2.3") && !Utils.getAndroidVersion().startsWith("2.2")) {
			if (Utils.isNetworkUsable(this)) {
				// The container is shown before the stream URL arrives. StreamUrlTask plays only
				// while the container is still visible, so leaving full screen first means nothing
				// plays.
				enterFullScreen();

				if (!streamUrl.equals("")) {
					bufferingText.setVisibility(View.VISIBLE);
					playStream(streamUrl);
				} else {
					// The thread pool executor keeps this request from waiting behind other
					// AsyncTasks on the default serial executor.
					new StreamUrlTask(this, cid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.streaming_not_available_plz_download_video), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns null for text that is not a JSON object; parseDataVO turns null into an empty
	 * DataVO.
	 */
	public JSONObject parseJson(String string) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(string);
		} catch (JSONException jsonexception) {
			Utils.logException(jsonexception, "", "");
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Puts currentData in AppState for the target and opens it with request code 200. It then
	 * writes the item back to the database and broadcasts refresh_view.
	 */
	public final void openActivity(Class<?> TargetActivityF) {
		Intent openActivityF = new Intent(this, TargetActivityF);
		openActivityF.putExtra("position", position);
		openActivityF.putExtra("uid", uid);
		openActivityF.putExtra("isCascadeQuiz", isCascadeQuiz);
		overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);

		AppState.getInstance().setCurrentData(currentData);
		startActivityForResult(openActivityF, 200);

		// A cascade quiz writes the list entry at position, and an absent entry is skipped. Other
		// content writes currentData under cid.
		if (isCascadeQuiz) {
			DataVO dataVO = AppState.getInstance().getContent().getMap().get(position);
			if (dataVO != null) {
				DBManager.getInstance().updateDataArray(dataVO.getCid(), dataVO);
			}
		} else {
			DBManager.getInstance().updateDataArray(cid, currentData);
		}
		Utils.sendLocalBroadcast("refresh_view", this, null);
	}

	/**
	 * Offers the quality dialog only when the percentage is 0 or less and there is no
	 * saved-downloads row, so a second tap after a save shows nothing.
	 */
	public final void showFilterDialog(String filePath) {
		try {
			if (DBManager.getInstance().getDownloadPercentage(currentData.getCid()) <= 0 && !DBManager.getInstance().rowExists(currentData.getCid(), "saveToDownloads", "_cid")) {
				filterDialog = new Dialog(this, android.R.style.Theme_Dialog);
				filterDialog.setCancelable(false);
				// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the activity.
				// setCancelable(false) stops back from closing the dialog.
				filterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
				filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				VideoQualityDialog videoQualityDialog = new VideoQualityDialog(this, filterDialog, filePath, currentData);
				videoQualityDialog.setupView(R.layout.videofilter);
				filterDialog.setContentView(videoQualityDialog.getRootLayout());
				filterDialog.show();
				// The dismiss listener sets filterDialog back to null.
				filterDialog.setOnDismissListener(this);

				// The type button starts the "saveToDb" request with the save JSON in KB and the
				// URL chosen in VideoQualityDialog. On this path the play button stays disabled.
				videoQualityDialog.getTypeButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String params = Utils.buildSaveToDbJson(VideoPlayerScreen.this, cid, "KB");
						Utils.startDownloadTask(VideoPlayerScreen.this, "saveToDb", params, "ContentDownload.aspx", 276, VideoQualityDialog.selectedUrl);
						filterDialog.dismiss();
					}
				});
				// Closes the dialog without saving and re-enables the play button.
				videoQualityDialog.getCategoryButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPlayButtonEnabled(true);
						filterDialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			Utils.logException(e, "createFilterDialog", VideoPlayerScreen.class.getSimpleName());
		}
	}

	/**
	 * Adds a downloading row only when none exists, so the stored percentage that
	 * startDownloadTask reads is kept. It then queues the file and shows the progress layout.
	 * Without a network only the no-connectivity notification appears.
	 */
	public void downloadContent(String url) {
		if (Utils.isNetworkUsable(this)) {
			if (!DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid")) {
				DBManager.getInstance().insertVideoDownloading(cid, "-1", "true", url);
			}

			startDownloadTask(url);

			updateDownloadProgress(false);
		} else {
			NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
		}
	}

	/**
	 * Types "s" and "q" both open QuizPagesActivity; other types do nothing.
	 */
	public final void openQuizOrSurvey() {
		try {
			if (currentData.getType().equalsIgnoreCase("s")) {
				openActivity(QuizPagesActivity.class);
			} else if (currentData.getType().equalsIgnoreCase("q")) {
				openActivity(QuizPagesActivity.class);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Redraws the unpaused progress, then sets the bar and labels from the stored percentage.
	 */
	public void resetDownloadProgress() {
		updateDownloadProgress(false);
		setDownloadProgress(getDownloadPercent());
	}

	/**
	 * Opens the content URL outside the app, and only while AppState's refreshing flag is set.
	 * URLs ending in .pdf go to a web PDF viewer, and others open with ACTION_VIEW. An empty URL
	 * shows a toast; a URL with no dot throws inside the try and is logged.
	 */
	public final void openInBrowser() {
		try {
			if (AppState.getInstance().isRefreshing()) {
				if (currentData != null) {
					if (currentData.getContentUrl().length() > 0 && !currentData.getContentUrl().equalsIgnoreCase("")) {
						String suffix = currentData.getContentUrl().substring(currentData.getContentUrl().lastIndexOf("."), currentData.getContentUrl().length());
						if (suffix.equalsIgnoreCase(".pdf")) {
							openPdfInViewer(Uri.parse(currentData.getContentUrl()));
						} else {
							openUrl(currentData.getContentUrl());
						}
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
			Utils.logException(e, "fnOpenInBrowser", VideoPlayerScreen.class.getSimpleName());
		}
	}

	// Starts the media service to play audio
	public final void startPlayerService(String path, String action) {
		// Carries the path and this screen's cid as extras. The action, such as "action.PLAY",
		// tells the service what to do.
		Intent startPlayer = new Intent(this, MediaPlayerService.class);
		startPlayer.setAction(action);
		startPlayer.putExtra("path", path);
		startPlayer.putExtra("cid", cid);
		startService(startPlayer);
	}

	/**
	 * Reloads cid, list position, uid, search, the cascade flag and the notification type from
	 * "cidInfoPref". cid is null when nothing was saved, and onCreate treats that as an error. The
	 * cid also becomes AppState's base URL, which CategoryContentTask and the save path read. Runs
	 * from onCreate and onResume.
	 */
	public final void loadCidInfo() {
		try {
			SharedPreferences sharedPref = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
			cid = sharedPref.getString("cid", null);
			position = sharedPref.getInt("position", -1);
			// When uid is absent it falls back to the user id stored for this device.
			uid = sharedPref.getString("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)));
			search = sharedPref.getBoolean("search", true);
			isCascadeQuiz = sharedPref.getBoolean("isCascadeQuiz", false);
			notificationType = sharedPref.getString("notificationType", "");

			AppState.getInstance().setBaseUrl(cid);
		} catch (Exception e) {
			Utils.logExceptionDetails(9087, "Error in getCidInfoFromPreferences() VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}
	}

	/**
	 * Starts streaming into the video view with a fresh MediaController. A pause records the
	 * watched time, preparation starts progressRunnable, and completion leaves full screen and
	 * reports the whole duration. Any exception shows a toast and finishes the screen.
	 */
	public void playStream(String streamUrl) {
		try {
			mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);

			videoView.setPlaybackListener(new CustomVideoView.PlaybackListener() {
				@Override
				public void onPause() {
					recordWatchAndExit(false, false, savedPosition);
				}

				@Override
				public void onStart() {
				}
			});

			// ServerUrl.rewrite transforms the URL before it is parsed. start is called before
			// preparation, and the video view begins once prepared.
			videoView.setVideoURI(Uri.parse(ServerUrl.rewrite(streamUrl)));
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.start();

			videoView.setVisibility(View.VISIBLE);
			// Clearing stopProgressPolling before starting a new thread lets progressRunnable
			// watch this stream.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					stopProgressPolling = false;
					new Thread(progressRunnable).start();
				}
			});

			// mp.getDuration is in milliseconds. recordWatchAndExit converts it to seconds and,
			// because isFinished is true, reports it even when it is zero.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mp != null) {
						int duration = mp.getDuration();
						exitFullScreen();
						recordWatchAndExit(true, false, duration);
					}
				}
			});
			// Returning false leaves the error to VideoView's default handling.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
		} catch (Exception e) {
			Utils.logByLevel("e", "Error", e.getMessage());
			Toast.makeText(this, getResources().getString(R.string.video_cannot_play_tryAgain), Toast.LENGTH_LONG).show();
			finish();
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Parses a response object through CategoryManager.parseContent, using the shared content map
	 * and the object's own cid. Null input yields a new DataVO.
	 */
	public DataVO parseDataVO(JSONObject responseJSON) throws JSONException {
		DataVO responseDataVO = new DataVO();

		if (responseJSON != null) {
			String itemCid = responseJSON.optString("cid");
			return contentParser.parseContent(AppState.getInstance().getContent().getMap(), responseJSON, itemCid, false, true, false, "", "");
		}

		return responseDataVO;
	}

	/**
	 * Stops playback and removes the foreground notification when the service is bound. The play
	 * icon and seek bar are reset either way, and errors are swallowed.
	 */
	public final void stopAudio() {
		try {
			newPlayAudioButton.setImageResource(R.drawable.ic_play_arrow_gray_24);

			MediaPlayerService service = mediaService;
			if (service != null) {
				service.stopPlayback();
				stopForegroundService();
			}
			audioSeekBar.setProgress(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Counts the downloads whose percentage is between 0 (inclusive) and 100 (exclusive).
	 */
	public final int countDownloadingItems() {
		ArrayList<String> videoIds = DBManager.getInstance().getDownloadingVideoIds();
		int res = 0;
		// Example: stored percentages -1, 0, 50 and 100 count as 2.
		for (int i = 0; i < videoIds.size(); i++) {
			String cid = videoIds.get(i);
			int downloadpercent = DBManager.getInstance().getDownloadPercentage(cid);
			if (downloadpercent >= 0 && downloadpercent < 100) {
				res++;
			}
		}
		return res;
	}

	/**
	 * Runs on Stop_Download, on file completion and from setDownloadProgress at 100. A stored
	 * percentage from 0 to 99 is redrawn as secondary progress only; any other value, such as 100
	 * or -1, hides the progress and shows the download icon.
	 */
	public void updateDownloadingStatus() {
		int percentage = DBManager.getInstance().getDownloadPercentage(cid);
		downloadProgress = percentage;
		if (percentage >= 0 && percentage < 100) {
			downloadProgressBar.setProgress(0);
			downloadProgressBar.setSecondaryProgress(downloadProgress);
		} else {
			progressLayout.setVisibility(View.GONE);
			topBarProgressText.setVisibility(View.GONE);
			downloadImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also updates the downloadProgress field.
	 */
	public int getDownloadPercent() {
		downloadProgress = DBManager.getInstance().getDownloadPercentage(cid);
		return downloadProgress;
	}

	public final void stopPlayerService() {
		stopService(new Intent(this, MediaPlayerService.class));
	}

	/**
	 * Only the like button sets likeAction, so a result is sent back only after a like or unlike
	 * on this screen.
	 */
	public final void notifyListUpdate() {
		if (!likeAction.equalsIgnoreCase("")) {
			setResultWithLikes(Activity.RESULT_OK);
		}
	}

	public final void saveAndNotify() {
		showSavePrompt(getResources().getString(R.string.notification_message_content), false);
	}

	/**
	 * Shows a live percentage from the download broadcast: primary progress is set and secondary
	 * cleared, and -1 leaves the labels untouched. At 100, updateDownloadingStatus swaps the
	 * progress for the icon and both labels reset to "0%".
	 */
	public final void setDownloadProgress(int i) {
		downloadProgress = i;
		downloadProgressBar.setProgress(i);
		downloadProgressBar.setSecondaryProgress(0);
		if (i != -1) {
			downloadPercentText.setText(i + "%");
			topBarProgressText.setText(i + "%");
		}

		if (i == 100) {
			updateDownloadingStatus();
			downloadPercentText.setText("0%");
			topBarProgressText.setText("0%");
		}
	}

	/**
	 * The serviceBound check matters because unbinding a connection that is not bound throws
	 * IllegalArgumentException.
	 */
	public final void unbindMediaService() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * Handles a successful delete. It removes the saved-downloads row, calls updateCidCascade on
	 * the data table, notifies the download manager, resets the download icon and marks the
	 * content as not downloaded. For video and audio it also stops the download silently and hides
	 * the progress.
	 */
	public final void deleteContent(String contentToDelete) {
		DBManager.getInstance().deleteSaveToDownloads(contentToDelete);
		DBManager.getInstance().updateCidCascade(contentToDelete, "data", "_cid");
		Bundle extras = new Bundle();
		extras.putString("cidToDelete", contentToDelete);
		Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", this, extras);
		// The icon change is posted through the handler onto the main thread's queue.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoPlayerScreen.this)) {
					downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
				} else downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
			}
		});

		saveAction = "switchedFromDelete";
		if ("switchedFromDelete".equalsIgnoreCase("switchedFromDelete")) {
			downloaded = false;
		} else {
			downloaded = true;
		}

		if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {
			SharedPreferences sharedPref = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
			new DownloadManagerView(this, sharedPref).stopDownloadSilently(currentData, true);

			progressLayout.setVisibility(View.GONE);
			topBarProgressText.setVisibility(View.GONE);
			downloadImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts UpNextContentTask when the loaded item names a next item. equalsIgnoreCase(null) is
	 * false, so the empty check does the filtering; a null id throws and is logged.
	 */
	public final void loadUpNext(DataVO responseData) {
		try {
			if (!responseData.getUpNextCid().equalsIgnoreCase(null) && !responseData.getUpNextCid().equals("")) {
				UpNextContentTask upNextContentTask = new UpNextContentTask(this, responseData.getUpNextCid());
				upNextContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			Utils.logException(e, "hitUpNextContentTask", "VideoPlayerScreen");
		}
	}

	/**
	 * Wraps the URI in a web viewer address and opens it as text/html. If no activity can handle
	 * the intent, nothing happens.
	 */
	public final void openPdfInViewer(Uri uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + uri), "text/html");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Sets the seek bar range in milliseconds from the service's duration, plus the play or pause
	 * icon; the connected flag forces the pause icon. mediaService must be bound.
	 */
	public final void setupAudioSeekBar() {
		audioSeekBar.setMax(mediaService.getDuration());
		if (mediaService.isPlaying()) {
			newPlayAudioButton.setImageResource(R.drawable.ic_pause_gray_24);
		} else {
			newPlayAudioButton.setImageResource(R.drawable.ic_play_arrow_gray_24);
		}
		if (AppState.getInstance().isConnected()) {
			newPlayAudioButton.setImageResource(R.drawable.ic_pause_gray_24);
		}
		audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek the service; updates from scheduleSeekUpdate just redraw
				// the labels.
				if (fromUser) {
					mediaService.seekTo(progress);
				}
				// Milliseconds become m:ss with a zero-padded second, so 75,500 gives 1:15 and
				// 65,000 gives 1:05. Once the second count is above 0, the buffering label hides
				// and the total duration appears in the same format.
				int seconds = (progress / 1000) % 60;
				int minutes = (progress / (1000 * 60)) % 60;

				if (seconds > 0) {
					audioBufferingText.setVisibility(View.INVISIBLE);
					int totalDurationInSeconds = mediaService.getDuration() / 1000 % 60;
					int totalDurationInMinutes = mediaService.getDuration() / (1000 * 60) % 60;
					String totalDurationInMinutesSeconds = totalDurationInSeconds < 10 ? totalDurationInMinutes + ":0" + totalDurationInSeconds : totalDurationInMinutes + ":" + totalDurationInSeconds;
					audioDurationText.setText(totalDurationInMinutesSeconds);
				}
				String audioProgress = seconds < 10 ? minutes + ":0" + seconds : minutes + ":" + seconds;

				progressText.setText(audioProgress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Binds the view fields, then applies fonts, sizes and click handlers and shows or hides
	 * sections from the settings in appVO. onCreate sets appVO and the content view before calling
	 * this.
	 */
	public final void initViews() {
		Typeface semiBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
		Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
		Typeface light = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
		Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
		Typeface medium = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
		Typeface regular = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");

		audioPlaySection = (LinearLayout) findViewById(R.id.ll_play_audio);
		startVideoSection = (RelativeLayout) findViewById(R.id.startVideoSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		RelativeLayout abHome = (RelativeLayout) findViewById(R.id.topBar);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		topBarLogo = (ImageThumbLayout) findViewById(R.id.logo);
		ImageThumbLayout youMightImage = (ImageThumbLayout) findViewById(R.id.youMightImg);

		insideDownloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
		downloadImage = (ImageView) findViewById(R.id.inside_download);

		shareDownloadSection = (RelativeLayout) findViewById(R.id.share_downloadSection);

		openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);

		bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
		bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
		worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
		likeImage = (ImageView) findViewById(R.id.imgLike);

		topBarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
		commentSection = (RelativeLayout) findViewById(R.id.commentSection);
		likesSection = (RelativeLayout) findViewById(R.id.rl_likes);
		commentsSection = (RelativeLayout) findViewById(R.id.rl_comments);
		hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
		commentsCountText = (TextView) findViewById(R.id.txtComments);
		commentsText = (TextView) findViewById(R.id.tv_comments);
		questionText = (TextView) findViewById(R.id.questiond);
		likesCountText = (TextView) findViewById(R.id.txtLikes);
		likesText = (TextView) findViewById(R.id.tv_likes);
		hoursAgoText = (TextView) findViewById(R.id.hoursAgo);

		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		downloadProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		downloadPercentText = (TextView) findViewById(R.id.txtProgressPercentage);
		topBarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);

		videoLayoutView = (RelativeLayout) findViewById(R.id.videolayout);
		videoImageLayoutView = (RelativeLayout) findViewById(R.id.videoimageLayout);
		videoImage = (ImageThumbLayout) findViewById(R.id.videoimage);

		sourceUrlSectionView = (RelativeLayout) findViewById(R.id.srcUrlSection);
		sourceUrlText = (TextView) findViewById(R.id.srcUrl);
		youMightLikeTitle = (TextView) findViewById(R.id.txtYouMightLikeTitle);
		youMightLikeText = (TextView) findViewById(R.id.txtYouMightLikeText);
		playButtonSectionView = (RelativeLayout) findViewById(R.id.playButtonSection);
		playImage = (ImageView) findViewById(R.id.play);
		categoryInfoText = (TextView) findViewById(R.id.category_info);
		playAudioText = (TextView) findViewById(R.id.tv_play_audio);
		categoryInfoText.setTypeface(medium);
		playAudioText.setTypeface(medium);
		durationText = (TextView) findViewById(R.id.duration);
		scrollListView = (MyCustomListView) findViewById(R.id.scv);
		titleText = (TextView) findViewById(com.cysaro.mondelezphil.R.id.title);
		descriptionText = (TextView) findViewById(R.id.description);
		descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
		tabAwareLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
		youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);

		viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
		viewPdfText = (TextView) findViewById(R.id.txt_view_on_web);

		ImageView descriptionEndPoint = (ImageView) findViewById(R.id.descriptionEndPoint);
		closeRecommendButton = (ImageView) findViewById(R.id.imgYouMightClose);

		ImageView abBack = (ImageView) findViewById(R.id.back);
		topBarCommentBackground = (ImageView) findViewById(R.id.topBarCommentBackground);

		bottomBarSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
		bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
		youMightBeInterestedSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
		recommendText = (TextView) findViewById(R.id.recommend);
		typeText = (TextView) findViewById(R.id.txtType);
		minsText = (TextView) findViewById(R.id.txtMins);

		overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
		gotItSection = (RelativeLayout) findViewById(R.id.btnGotIt);
		fullScreenButton = (ImageView) findViewById(R.id.videoFullScreen);
		backgroundAudioText = (TextView) findViewById(R.id.txtAudiobeingPlayedInBackground);
		videoView = (CustomVideoView) findViewById(R.id.videoView);
		videoViewContainer = (RelativeLayout) findViewById(R.id.videoViewContainer);
		playPauseButton = (ImageView) findViewById(R.id.playPause);
		thumbnailProgress = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
		contentProgressBar = (ProgressBar) findViewById(R.id.progressBarContent);
		progressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
		bufferingText = (TextView) findViewById(R.id.buffering);
		audioBufferingText = (TextView) findViewById(R.id.audioBuffering);
		findViewById(R.id.bottombarimage);

		audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
		playAudioButtonSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
		stopAudioButtonSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
		newPlayAudioButton = (ImageView) findViewById(R.id.newPlayAudio);
		progressText = (TextView) findViewById(R.id.progressText);
		audioDurationText = (TextView) findViewById(R.id.audioDuration);
		audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
		downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
		gotItText = (TextView) findViewById(R.id.txtGotIt);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		categoryNameText = (TextView) findViewById(R.id.categoryname);

		downloadDescriptionText.setTypeface(light);
		topBarProgressText.setTypeface(semiBold);
		gotItText.setTypeface(regular);

		// The top bar's layout height sets the back button width, the web button height and the
		// suggestion strip size.
		topBarHeight = topBarSection.getLayoutParams().height;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeWidth();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		// A dark header style or dark mode switches the top bar icons and the progress text colour
		// to the dark look.
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
			topBarCommentBackground.setImageResource(R.drawable.ic_comments_new);
			likeImage.setImageResource(R.drawable.ic_like_outline);
			bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
			downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
			topBarProgressText.setTextColor(getResources().getColor(R.color.white));
		} else {
			topBarProgressText.setTextColor(getResources().getColor(R.color.dgray));
		}

		backSection.getLayoutParams().width = topBarHeight;
		backSection.setBackgroundResource(R.drawable.button_pressed);
		insideDownloadSection.setBackgroundResource(R.drawable.button_pressed);
		shareDownloadSection.setBackgroundResource(R.drawable.button_pressed);
		viewOnWebSection.getLayoutParams().height = topBarHeight;
		viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);
		openInWebSection.setBackgroundResource(R.drawable.button_pressed);
		topBarCommentSection.setBackgroundResource(R.drawable.button_pressed);
		if (appVO.isAllowSocial()) {
			hoursAgoSection.setOnClickListener(this);
			hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);
		}
		worthItSection.setBackgroundResource(R.drawable.button_pressed);
		bookmarkSection.setBackgroundResource(R.drawable.button_pressed);
		youMightBeInterestedSection.getLayoutParams().height = topBarHeight;
		youMightBackground.getLayoutParams().width = topBarHeight;

		float density = getResources().getDisplayMetrics().density;
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageCount());
		titleText.setTypeface(semiBold);
		durationText.setTypeface(medium);
		descriptionText.setTypeface(light);
		commentsCountText.setTypeface(medium);
		likesCountText.setTypeface(medium);
		hoursAgoText.setTypeface(medium);
		likesText.setTypeface(medium);
		commentsText.setTypeface(medium);
		questionText.setTypeface(medium);
		categoryNameText.setTypeface(semiBold);
		recommendText.setTypeface(medium);
		viewPdfText.setTypeface(light);
		sourceUrlText.setTypeface(light);
		youMightLikeText.setTypeface(semiBold);
		youMightLikeTitle.setTypeface(semiBold);
		bufferingText.setTypeface(light);
		backgroundAudioText.setTypeface(light);
		typeText.setTypeface(semiBold);
		minsText.setTypeface(regular);

		playButtonSectionView.setOnClickListener(this);
		playAudioButtonSection.setOnClickListener(this);
		stopAudioButtonSection.setOnClickListener(this);
		backSection.setOnClickListener(this);
		insideDownloadSection.setOnClickListener(this);
		shareDownloadSection.setOnClickListener(this);
		viewOnWebSection.setOnClickListener(this);
		bookmarkSection.setOnClickListener(this);
		worthItSection.setOnClickListener(this);
		openInWebSection.setOnClickListener(this);
		topBarCommentSection.setOnClickListener(this);
		likesSection.setOnClickListener(this);
		commentsSection.setOnClickListener(this);
		bottomRecommendSection.setOnClickListener(this);
		closeRecommendButton.setOnClickListener(this);
		youMightBeInterestedSection.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		audioPlaySection.setOnClickListener(this);
		startVideoSection.setOnClickListener(this);

		// Touches on the scroll list pass through TouchGestureListener before the list handles
		// them.
		TouchGestureListener touchListener = new TouchGestureListener(this);

		scrollListView.setOnTouchListener(touchListener);

		if (appVO.isAllowDownload()) {
			insideDownloadSection.setVisibility(View.VISIBLE);
		} else {
			insideDownloadSection.setVisibility(View.GONE);
		}

		if (!appVO.isAllowSocial()) {
			commentSection.setVisibility(View.GONE);
			worthItSection.setVisibility(View.GONE);
			bottomRecommendSection.setVisibility(View.GONE);
		} else {
			commentSection.setVisibility(View.VISIBLE);
			worthItSection.setVisibility(View.VISIBLE);
			bottomRecommendSection.setVisibility(View.VISIBLE);
		}

		// Taps on the title, the description and the tap-aware layout call onContentEmpty, which
		// does nothing.
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContentEmpty();
			}
		});

		descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContentEmpty();
			}
		});

		tabAwareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContentEmpty();
			}
		});
		ScrollChangeListener scrollListener = new ScrollChangeListener() {
			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				new Rect();
			}
		};
		scrollListView.setScrollListener(scrollListener);

		DrawableTypeRequest<String> requestBuilder = Glide.with(this).load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon());
		requestBuilder.placeholder(R.drawable.topbar_logo);
		requestBuilder.into(topBarLogo);

		if (AppState.getInstance().isPrivate()) {
			overlayTrainingScreen.setVisibility(View.VISIBLE);
		}
		// The training overlay consumes every touch, so the screen beneath cannot be used until
		// Got it hides the overlay and clears the private flag.
		overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		gotItSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					overlayTrainingScreen.setVisibility(View.GONE);

					Animation animFadein = AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.fade_in_stop);
					overlayTrainingScreen.setAnimation(animFadein);
					AppState.getInstance().setPrivate(false);
				} catch (Exception e) {
				}
			}
		});

		// Returning true makes the audio controls consume touches so they do not reach views
		// behind them.
		audioLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The full-screen button shows for 3 seconds after load, and again for 3 seconds after
		// each touch on the video. Returning false lets the video view still handle the touch. An
		// earlier timer can hide the button before the later one expires.
		fullScreenButton.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				fullScreenButton.setVisibility(View.GONE);
			}
		}, 3000L);
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				fullScreenButton.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						fullScreenButton.setVisibility(View.GONE);
					}
				}, 3000L);

				return false;
			}
		});
	}

	/**
	 * Queues the download with the stored percentage, the URL and currentData. With no usable
	 * network it does nothing.
	 */
	public void startDownloadTask(String url) {
		if (Utils.isNetworkUsable(this)) {
			new DownloadManager(this).queueDownload(this, cid, DBManager.getInstance().getDownloadPercentage(cid), url, currentData, 2);
		}
	}

	/**
	 * Returns the database's finished flag for cid. The download button shows the pause message
	 * when it is true, and saveContentIfNeeded skips saving.
	 */
	public boolean isDownloading() {
		return DBManager.getInstance().isDownloadFinished(cid);
	}

	/**
	 * Returns the database's partial-download flag. The download button checks it first, and when
	 * it is true the button shows the resume message.
	 */
	public boolean isDownloadPaused() {
		return DBManager.getInstance().isVideoPartiallyDownloaded(cid);
	}

	/**
	 * Dispatches on the result code whatever the request, except that code 11 is accepted only
	 * from the comments screen, request 20. Code 5 finishes, 200 closes with the list updates, 15
	 * runs the save check, and 16 opens the quiz or survey.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 5:
			finish();
			break;

		case 11:
			if (requestCode == 20 && data != null) {
				// The returned comments count replaces currentData's and is shown only when above
				// 0; the likes label is redrawn from currentData.
				final int commentsCount = data.getExtras().getInt("commentsCount");
				data.getExtras().getInt("likesCount");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (appVO.isAllowSocial()) {
							currentData.setComments(commentsCount);
							if (commentsCount == 1)
								commentsCountText.setText(commentsCount + " ");
							else if (commentsCount > 0)
								commentsCountText.setText(commentsCount + " ");
							likesCountText.setText(currentData.getLikes() + " ");
						}
					}
				});
			}
			break;

		case 200:
			closeActivity();
			break;

		case 15:
			saveContentIfNeeded();
			break;

		case 16:
			openQuizOrSurvey();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// In full screen, the position is read before exitFullScreen stops playback, then reported
		// as watched time while the screen stays open. Outside full screen, back closes the
		// screen.
		if (videoViewContainer.getVisibility() == View.VISIBLE) {
			if (videoView.getCurrentPosition() > 0) {
				savedPosition = videoView.getCurrentPosition();
			}
			exitFullScreen();

			recordWatchAndExit(false, false, savedPosition);
		} else {
			closeActivity();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reports the watched time and finishes, then closeActivity sends the list updates.
		case R.id.backSection:
			recordWatchAndExit(false, true, savedPosition);
			closeActivity();
			break;

		// Needs a network and a recommendable item. Opening the user list stops the video and
		// returns to the thumbnail.
		case R.id.bottomRecommendSection:
			if (Utils.isNetworkUsable(this)) {
				if (currentData.isCan_recommend()) {
					Intent intent = new Intent(this, UserListActivity.class);
					intent.putExtra("ContentId", currentData.getCid());
					startActivity(intent);
					videoView.stopPlayback();
					mediaController = null;
					videoLayoutView.setVisibility(View.VISIBLE);
					videoViewContainer.setVisibility(View.GONE);
				} else {
					Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
				}
			} else {
				NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}
			break;

		// The bookmark icon, flag and database row change at once, then the setBookmark request
		// goes out with bookmark_status "0" or "1". A failure broadcast carrying item position -1
		// undoes the change in ActionReceiver.
		case R.id.btn_Inside_BookmarkSection:
			if (currentData.isBookMarked()) {
				if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
					bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
				} else {
					bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
				}
				currentData.setBookMarked(false);
				DBManager.getInstance().saveBookmark(currentData.getCid(), 0);
				String bookmarkJson = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", "setBookmark");
					JSONObject dataJson = new JSONObject();
					dataJson.put("channel_id", channelId);
					dataJson.put("uid", uid);
					dataJson.put("cid", cid);
					dataJson.put("bookmark_status", "0");
					jsonObject.put("data", dataJson);
					bookmarkJson = jsonObject.toString();
					Utils.logByLevel("d", "request json", "==" + bookmarkJson);
				} catch (Exception e) {
					Utils.logException(e, "onClick", VideoPlayerScreen.class.getSimpleName());
				}
				Utils.sendBookmarkRequest(currentData, this, bookmarkJson, "Community.aspx", 276, -1);
			} else {
				bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
				currentData.setBookMarked(true);
				DBManager.getInstance().saveBookmark(currentData.getCid(), 1);
				String bookmarkJson = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", "setBookmark");
					JSONObject dataJson = new JSONObject();
					dataJson.put("channel_id", channelId);
					dataJson.put("uid", uid);
					dataJson.put("cid", cid);
					dataJson.put("bookmark_status", "1");
					jsonObject.put("data", dataJson);
					bookmarkJson = jsonObject.toString();
					Utils.logByLevel("d", "request json", "==" + bookmarkJson);
				} catch (Exception e) {
				}
				Utils.sendBookmarkRequest(currentData, this, bookmarkJson, "Community.aspx", 276, -1);
			}
			break;

		// The stored favourite state decides the direction. Unliking lowers the shown number by
		// one if it is above 0, and liking shows currentData's likes plus one, so 10 becomes 11.
		// likeAction lets closeActivity send a result.
		case R.id.worth_itSection:
			channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
			Utils.logByLevel("d", "is fav==", "==" + currentData.isFav());
			if (DBManager.getInstance().isBookmarkFavourite(cid)) {
				try {
					int likeCount = Integer.parseInt(likesCountText.getText().toString().trim());
					if (likeCount > 0) {
						likesCountText.setText("" + (likeCount - 1));
					}
				} catch (Exception e) {
				}
				if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
					likeImage.setImageResource(R.drawable.ic_like_outline);
				} else
					likeImage.setImageResource(R.drawable.ic_like_outline);
				currentData.setFav(false);
				likeAction = "decremented";
				DBManager.getInstance().saveBookmark(currentData.getCid(), 0, (int) currentData.getLikes());
				Utils.sendLikeRequest(this, currentData.getCid(), uid, channelId, "0", "setLike");
			} else {
				try {
					long likeCount = (int) currentData.getLikes() + 1;
					likesCountText.setText("" + likeCount);
				} catch (Exception e) {
				}
				likeImage.setImageResource(R.drawable.ic_like_filled);
				currentData.setFav(true);
				likeAction = "incremented";
				DBManager.getInstance().saveBookmark(currentData.getCid(), 1, (int) currentData.getLikes());
				Utils.sendLikeRequest(this, currentData.getCid(), uid, channelId, "1", "setLike");
			}
			break;

		case R.id.imgYouMightClose:
			youMightBeInterestedSection.setVisibility(View.GONE);
			break;

		case R.id.open_in_web_section:
		case R.id.viewOnWebSection:
			openInBrowser();
			break;

		// Three entry points open the comments screen; the likes row opens it with LIKE_KF.
		case R.id.hoursAgoSection:
		case R.id.topbarCommentSection:
		case R.id.rl_comments:
			openCommentsDialog(false, "");
			break;
		case R.id.rl_likes:
			openCommentsDialog(false, "LIKE_KF");
			break;
		// Shares the title and URL as text; an empty or "NA" URL shows a toast instead.
		case R.id.share_downloadSection:
			if (currentData.getContentUrl().equals("") || currentData.getContentUrl().equalsIgnoreCase("NA")) {
				Toast.makeText(this,
						getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
			} else {
				try {
					Intent intent = Utils.createShareIntent(this, getPackageName(), currentData.getTitle() + "\n\n" + currentData.getContentUrl());
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.inside_downloadSection:
			// The cellular preference decides whether the download may start without a connectivity check
			downloadPermitted = Utils.isDownloadOnCellularEnabled(getApplicationContext(), cellularPrefs);
			// Without cellular downloads enabled, saved content shows resume, pause or delete
			// messages by state, and unsaved content is saved when storage access is granted. With
			// cellular enabled the same choices apply, but a usable network is required first.
			if (!downloadPermitted) {
				if (downloaded) {
					if (isDownloadPaused()) {
						NotificationHelper.handleNotification(getApplicationContext(),
								getResources().getString(R.string.download),
								getResources().getString(R.string.downloading_resume_message),
								182, 0, false, cid);
					} else if (isDownloading()) {
						NotificationHelper.handleNotification(getApplicationContext(),
								getResources().getString(R.string.download),
								getResources().getString(R.string.downloading_pause_message),
								181, 0, false, cid);
					} else {
						NotificationHelper.handleNotification(getApplicationContext(),
								getResources().getString(R.string.delete_title),
								getResources().getString(R.string.delete_message),
								177, 0, false, cid);
					}
				} else {
					if (Utils.hasStorageAccess(this)) {
						try {
							saveContentIfNeeded();
						} catch (Exception e) {
							Toast.makeText(this,
									getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
						}
					} else {
						NotificationHelper.handleNotification(getApplicationContext(),
								getResources().getString(R.string.msgbox_title_Info),
								getResources().getString(R.string.go_to_settings_message),
								179, 0, false, "");
					}
				}
			} else {
				if (Utils.isNetworkUsable(this)) {
					if (downloaded) {
						if (isDownloadPaused()) {
							NotificationHelper.handleNotification(getApplicationContext(),
									getResources().getString(R.string.download),
									getResources().getString(R.string.downloading_resume_message),
									182, 0, false, cid);
						} else if (isDownloading()) {
							NotificationHelper.handleNotification(getApplicationContext(),
									getResources().getString(R.string.download),
									getResources().getString(R.string.downloading_pause_message),
									181, 0, false, cid);
						} else {
							NotificationHelper.handleNotification(getApplicationContext(),
									getResources().getString(R.string.delete_title),
									getResources().getString(R.string.delete_message),
									177, 0, false, cid);
						}
					} else {
						try {
							saveContentIfNeeded();
						} catch (Exception e) {
							Toast.makeText(this,
									getResources().getString(R.string.error_while_saving),
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.startSurveySection:
			openQuizOrSurvey();
			break;

		// autoPlay is cleared so a tap streams the video even when the audio service is running.
		case R.id.playButtonSection:
		case R.id.startVideoSection:
			autoPlay = false;
			playVideoOrAudio();
			break;

		case R.id.playAudioButtonSection:
			checkAudioPlayback();
			break;

		case R.id.ll_play_audio:
			playAudioFromButton();
			break;

		case R.id.stopAudioButtonSection:
			stopAudio();
			break;
		case R.id.videoFullScreen:
			if (videoViewContainer.getVisibility() == View.VISIBLE) {
				exitFullScreen();
			}
			break;

		// Opens the suggested item: AppState and "cidInfoPref" now point at it, and
		// Utils.openContent opens it. The last argument is true when the item is not yet in the
		// local data table.
		case R.id.youMightBeInterestedSection:
			try {
				AppState.getInstance().setBaseUrl(relatedCid);
				AppState.getInstance().setCurrentData(nextData);
				Utils.saveCidInfo(this,
						getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE),
						relatedCid, "", relatedPosition, AppState.getInstance().getDataList());

				// Content already stored locally opens from the database
				boolean rowExistsInDownloads = DBManager.getInstance().rowExists(relatedCid, "data", "_cid");

				if (!rowExistsInDownloads) {
					Utils.logByLevel("d", "opening content of ", "else statement");
					Utils.openContent(v, nextData, relatedPosition, this, true);
				} else {
					Utils.openContent(v, nextData, relatedPosition, this, false);
				}

				// This screen finishes only while Utils still reports it as the top activity.
				if (Utils.getTopActivityName(this).equals(this.getClass().getName())) {
					finish();
				}
			} catch (Exception e) {
				Utils.logExceptionDetails(9087, "Error in youMightBeInterestedSection click VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupThumbnail(currentData.getThumburl(), currentData.getType());
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeWidth();
			SystemBarTintManager mSystemBarTintManager = new SystemBarTintManager(this);
			mSystemBarTintManager.setStatusBarAlpha(0);
			mSystemBarTintManager.setStatusBarTintEnabled(false);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Loads the screen for the saved cid. A cid from a notification is stored first so loadCidInfo
	 * reads it; without a cid the list is asked to reload the position and the screen closes.
	 * Otherwise the views are built, a saved or cached copy sets the flags, CategoryContentTask
	 * fetches the content, and comment or like notifications open the comments screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		AppInitializer.initialize(this);
		Utils.onScreenCreated();
		StatusBars.applyStatusBarStyle(this);

		try {
			actionReceiver = new ActionReceiver();
			contentParser = new CategoryManager(this);
			// Saving before loadCidInfo makes the notification's cid replace the one stored last.
			if (intent != null && intent.getExtras() != null && intent.hasExtra("activitytolaunch")) {
				String cid = intent.getExtras().getString("activitytolaunch");
				AppState.getInstance().setBaseUrl(cid);
				Utils.saveCidInfo(this, getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), cid, "", position, null);
			}
			loadCidInfo();

			if (cid != null) {
				if (AppState.getInstance().getSelectedData().getType().equalsIgnoreCase("ig")) {
					setTheme(android.R.style.Theme_NoDisplay);
				}
				// setContentView must come before initViews, which finds the views by id.
				setContentView(R.layout.video_player_screen);
				appVO = AppState.getInstance().getMeta().getApplicationVO();

				if (!getResources().getBoolean(R.bool.isTablet))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				initViews();
				progressLayout.setVisibility(View.GONE);
				topBarProgressText.setVisibility(View.GONE);

				channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				Utils.logByLevel("d", "channelId =", "==" + channelId);
				Utils.logByLevel("d", "saved cid =", "==" + cid);

				downloadedData = new DataVO();
				// A saved-downloads row for this cid marks the content as saved and downloaded;
				// otherwise a temp-cache row sets fromDownloads alone. These flags later decide
				// whether offline failures are reported.
				downloadedContent = DBManager.getInstance().getLongJsonFromSavedDownloads(cid);
				if (downloadedContent.getCidFromDB().equalsIgnoreCase(cid) && downloadedContent != null) {
					Utils.logByLevel("d", "old item", "showing from downloads table");
					fromDownloads = true;
					downloaded = true;
					if (DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid")) {
						if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
							downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
						} else {
							downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
						}
					}
				} else {
					LongJsonVO cachedContent = DBManager.getInstance().getLongJsonFromTempCacheTable(cid);
					if (cachedContent.getCidFromDB().equalsIgnoreCase(cid) && cachedContent != null) {
						Utils.logByLevel("d", "old item", "showing from cached data");
						fromDownloads = true;
					}
				}

				categoryTask = new CategoryContentTask();
				categoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

				if (notificationType.equalsIgnoreCase("COMMENT_KF")) {
					openCommentsDialog(true, "COMMENT_KF");
				} else if (notificationType.equalsIgnoreCase("LIKE_KF")) {
					openCommentsDialog(true, "LIKE_KF");
				}
			} else {
				if (position != -1) {
					Bundle extras = new Bundle();
					extras.putInt("itemPosition", position);
					Utils.sendLocalBroadcast("load_specific_cid", this, extras);
				}
				Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
				finish();
			}

			// Resets the stored video position so this screen starts from zero.
			savePlaybackPosition(0);

			// A running service from earlier playback is bound unless the connected flag is set.
			if (!AppState.getInstance().isConnected() && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
				bindMediaService();
			}

			canDeleteContent = true;
		} catch (Exception e) {
			Utils.logException(e, "", "");
			Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
			Utils.logExceptionDetails(9087, "Error in VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver, and stops the service only if its player is not prepared. It
		// clears the connected flag and destroys the WebView after the superclass call.
		Utils.unregisterLocalReceiver(this, actionReceiver);
		MediaPlayerService service = mediaService;
		if (service != null && !service.isPrepared()) {
			stopPlayerService();
		}

		AppState.getInstance().setConnected(false);

		super.onDestroy();
		if (descriptionWebView != null)
			descriptionWebView.destroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		filterDialog = null;
	}

	@Override
	public void onFileDownloadComplete(Integer fileSize, Context context, String filePath) {
		updateDownloadingStatus();
	}

	@Override
	public void onFileDownloadStarted() {
		resetDownloadProgress();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		Utils.clearIntentState(this);
		finish();
		startActivity(newIntent);
		super.onNewIntent(newIntent);
	}

	@Override
	public void onPause() {
		// Saves the video position only while the video view is visible. pauseTimers affects every
		// WebView in the process.
		if (videoView.getVisibility() == View.VISIBLE) {
			pauseAndSave();
		}
		Utils.handleActivityPause(this);

		super.onPause();
		if (descriptionWebView != null)
			descriptionWebView.pauseTimers();
	}

	@Override
	public void onResume() {
		loadCidInfo();
		AppConstants.setCurrentCid(cid);
		registerActionReceiver();

		Utils.initializeTracker();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handlePauseResume(this, pauseResumePrefs);
		cellularPrefs = getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE);
		int currentOrientation = this.getResources().getConfiguration().orientation;

		super.onResume();

		if (descriptionWebView != null)
			descriptionWebView.resumeTimers();

		if (currentData != null) {
			checkDownloadStatus();
		}

		if (videoViewContainer.getVisibility() == View.VISIBLE && videoView != null) {
			int movieToPlay = PreferenceManager.getDefaultSharedPreferences(this).getInt(positionPrefKey, 0);
			try {
				bufferingText.setText(getResources().getString(R.string.BufferingText_Please_wait));
				bufferingText.setVisibility(View.VISIBLE);
				videoView.start();
				videoView.seekTo(movieToPlay);
				audioSeekBar.setProgress(movieToPlay);
			} catch (Exception e) {
				Utils.logException(e, "", "");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Clears the current cid and writes the position, uid and search to the default
		// preferences.
		AppConstants.setCurrentCid(null);
		savePreferencesState();
		super.onStop();
	}

	/**
	 * Fallback when the fetch produced no content. The saved-downloads copy wins, sets both flags
	 * and marks the icon; otherwise the temp-cache copy sets fromDownloads. Either copy is applied
	 * and, with the connected flag set, played automatically.
	 */
	public final void loadDataFromDb() {
		try {
			if ((downloadedContent = DBManager.getInstance().getLongJsonFromSavedDownloads(cid)).getCidFromDB().equalsIgnoreCase(cid)) {
				LongJsonVODownloadsDb savedContent = downloadedContent;
				if (savedContent != null) {
					fromDownloads = true;
					downloaded = true;
					downloadedData = savedContent.fnGetDataVO();
					Utils.logByLevel("d", "old item", "showing from downloads table");

					applyLoadedData();
					if (DBManager.getInstance().rowExists(currentData.getCid(), "video_downloading_table", "_videocid")) {
						if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
							downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
						} else downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
					}

					if (AppState.getInstance().isConnected()) {
						autoPlay = true;
						playVideoOrAudio();
					}
					// Returning here stops the temp cache from replacing the saved copy.
					return;
				}
			}
			LongJsonVO cachedContent = DBManager.getInstance().getLongJsonFromTempCacheTable(cid);
			if (cachedContent.getCidFromDB().equalsIgnoreCase(cid) && cachedContent != null) {
				fromDownloads = true;
				downloadedData = cachedContent.fnGetDataVO();
				Utils.logByLevel("d", "article image url=", "" + downloadedData.getThumburl());
				Utils.logByLevel("d", "old item", "showing from cached data");

				applyLoadedData();

				if (AppState.getInstance().isConnected()) {
					autoPlay = true;
					playVideoOrAudio();
				}
			}
		} catch (Exception e) {
			Utils.logException(e, "loadDataFromDB", "VideoPlayerScreen");
		}
	}

	/**
	 * Pins the content layout to the screen width in landscape.
	 */
	public final void applyLandscapeWidth() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Saves the current video position for onResume and pauses playback if it is running.
	 */
	public final void pauseAndSave() {
		playbackPosition = videoView.getCurrentPosition();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		savePlaybackPosition(playbackPosition);
	}

	/**
	 * Turns milliseconds into whole seconds and reports them. 45,900 ms reports 45 s; 999 ms gives
	 * 0, and nothing is sent unless the video finished. savedPosition resets to 0 so the same time
	 * is not reported twice, and closeActivity also finishes the screen.
	 */
	public final void recordWatchAndExit(boolean isFinished, boolean closeActivity, int value) {
		int savedValue;

		if (isFinished) {
			savedValue = value / 1000;
		} else {
			savedValue = value / 1000;
		}
		savedPosition = 0;

		if (savedValue > 0 || isFinished) {
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}
			Utils.startLoadTask(this, buildVideoWatchedJson(savedValue));
		}

		if (closeActivity) {
			finish();
		}
	}

	/**
	 * Opens the comments screen with request code 20, which onActivityResult checks for result 11.
	 * uid is refreshed from the device first, and the cid falls back to AppState's base URL when
	 * currentData has none.
	 */
	public final void openCommentsDialog(boolean fromNotifications, String notificationType) {
		try {
			Intent intent = new Intent(this, CommentsDialogThemeActivity.class);

			uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this));
			intent.putExtra("uid", uid);

			if (!currentData.getCid().equals("")) {
				intent.putExtra("cid", currentData.getCid());
			} else {
				intent.putExtra("cid", AppState.getInstance().getBaseUrl());
			}

			intent.putExtra("channel_id", channelId);
			intent.putExtra("likesCount", "" + currentData.getLikes());
			intent.putExtra("commentsCount", "" + currentData.getComments());
			intent.putExtra("listItemPosition", "" + position);

			if (fromNotifications) {
				intent.putExtra("fromNotifications", true);
			} else {
				intent.putExtra("fromNotifications", false);
			}

			if (notificationType.equals("COMMENT_KF")) {
				intent.putExtra("notificationType", "COMMENT_KF");
			} else if (notificationType.equals("LIKE_KF")) {
				intent.putExtra("notificationType", "LIKE_KF");
			} else intent.putExtra("notificationType", "");

			startActivityForResult(intent, 20);
		} catch (Exception e) {
			Utils.logExceptionDetails(9087, "Error in openCommentsDialog VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}
	}

	/**
	 * Throws ActivityNotFoundException when nothing can open the URL; the catch in openInBrowser
	 * logs it.
	 */
	public final void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Remembers the path. If the service is not running, it starts the service with action.PLAY
	 * and binds; this requires a usable network whatever the path, and offline restores the play
	 * button. A running service is toggled instead.
	 */
	public final void playAudio(String path) {
		try {
			audioUrl = path;
			if (!Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
				showOverlayMessage(getResources().getString(R.string.audio_will_play_in_background));
				if (Utils.isNetworkUsable(this)) {
					// Remote paths show the buffering label; setupAudioSeekBar hides it once
					// progress passes a second.
					if (audioUrl.contains("http://") || audioUrl.contains("https://")) {
						audioBufferingText.setVisibility(View.VISIBLE);
					}
					startPlayerService(path, "action.PLAY");
					bindMediaService();
				} else {
					Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
					backgroundAudioText.setVisibility(View.GONE);
					audioLayout.setVisibility(View.GONE);
					playButtonSectionView.setVisibility(View.VISIBLE);
				}
			} else {
				toggleAudioPlayback();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Looks for the audio as dhq/Audios/<cid>.mp3, first under the external base path, then in
	 * internal storage. A local file plays and the access is reported to VideoAccessed.aspx.
	 * Otherwise updateCidCascade is called on the downloading row, and the selected item's audio
	 * URL, then currentData's, is streamed. Without external storage the audio streams directly
	 * and the storage-removed notification shows.
	 */
	public final void playAudioWithFallback() {
		if (Utils.isExternalStorageAvailable()) {
			String path = AppConstants.basePath + "/dhq/Audios/" + cid + ".mp3";
			File file = new File(path);
			if (file.exists()) {
				playAudio(file.getAbsolutePath());
				String params = contentParser.buildTwoFieldJson(uid, cid, "uid", "cid").toString();
				contentParser.fetchData(this, params, "VideoAccessed.aspx", true, 276);
			} else {
				String internalPath = getFilesDir() + "/dhq/Audios/" + cid + ".mp3";
				File internalFile = new File(internalPath);
				if (internalFile.exists()) {
					playAudio(internalFile.getAbsolutePath());
					String params = contentParser.buildTwoFieldJson(uid, cid, "uid", "cid").toString();
					contentParser.fetchData(this, params, "VideoAccessed.aspx", true, 276);
				} else {
					DBManager.getInstance().updateCidCascade(cid, "video_downloading_table", "_videocid");

					try {
						if (!AppState.getInstance().getSelectedData().getAudioUrl().equals("") && !AppState.getInstance().getSelectedData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getSelectedData().getAudioUrl().equalsIgnoreCase("null")) {
							playAudio(AppState.getInstance().getSelectedData().getAudioUrl());
						} else if (!currentData.getAudioUrl().equals("") && !currentData.getAudioUrl().equalsIgnoreCase("NA") && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
							playAudio(currentData.getAudioUrl());
						} else {
							// With no file and no URL, the play button comes back, the connected
							// flag is cleared and the user is told.
							audioLayout.setVisibility(View.GONE);
							playButtonSectionView.setVisibility(View.VISIBLE);
							AppState.getInstance().setConnected(false);
							Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_LONG).show();
						}
						Utils.logExceptionDetails(175, "URL " + internalPath + " Error:" + internalPath, AppState.getInstance().getDeviceId(this), this, null);
					} catch (Exception e) {
						Utils.logException(e, "", "");
					}
				}
			}
		} else {
			if (!AppState.getInstance().getSelectedData().getAudioUrl().equals("") && !AppState.getInstance().getSelectedData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getSelectedData().getAudioUrl().equalsIgnoreCase("null")) {
				playAudio(AppState.getInstance().getSelectedData().getAudioUrl());
			} else if (!currentData.getAudioUrl().equals("") && !currentData.getAudioUrl().equalsIgnoreCase("NA") && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
				playAudio(currentData.getAudioUrl());
			} else {
				Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
			}
			NotificationHelper.handleNotification(this, getResources().getString(R.string.video_playing_error), getResources().getString(R.string.sdcard_removed), 175, 0, false, "");
		}
	}

	/**
	 * Marks the content as saved after a save succeeds; non-media types also get the saved
	 * notification. downloaded ends up true.
	 */
	public final void markDownloadCompleted() {
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
			downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
		} else {
			downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
		}
		saveAction = "switchedFromDownloads";

		if (!currentData.getType().equals("v") && !currentData.getType().equals("audio")) {
			NotificationHelper.handleNotification(this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0, false, "");
		}

		if (saveAction.equalsIgnoreCase("switchedFromDelete")) {
			downloaded = false;
		} else {
			downloaded = true;
		}
	}

	/**
	 * Plays the downloaded dhq/Videos/<cid>.mp4 from external or internal storage in
	 * VideoPlayerDialog and reports the access. When neither file exists, updateCidCascade is
	 * called on the downloading row and the user is told the content was deleted.
	 */
	public final void playVideoFile() {
		if (Utils.isExternalStorageAvailable()) {
			String path = AppConstants.basePath + "/dhq/Videos/" + cid + ".mp4";
			File file = new File(path);

			if (file.exists()) {
				launchVideoPlayer(file.getAbsolutePath());
				String params = contentParser.buildTwoFieldJson(uid, cid, "uid", "cid").toString();
				contentParser.fetchData(this, params, "VideoAccessed.aspx", true, 276);
			} else {
				String internalPath = getFilesDir() + "/dhq/Videos/" + cid + ".mp4";
				File internalFile = new File(internalPath);
				if (internalFile.exists()) {
					launchVideoPlayer(internalFile.getAbsolutePath());
					String params = contentParser.buildTwoFieldJson(uid, cid, "uid", "cid").toString();
					contentParser.fetchData(this, params, "VideoAccessed.aspx", true, 276);
				} else {
					DBManager.getInstance().updateCidCascade(cid, "video_downloading_table", "_videocid");

					playImage.setBackgroundResource(R.drawable.inside_play);

					try {
						NotificationHelper.handleNotification(this,
								getResources().getString(R.string.video_playing_error),
								getResources().getString(R.string.content_deleted_by_user), 175, 0, false, "");
						Utils.logExceptionDetails(175, "URL " + internalPath + " Error:" + internalPath, AppState.getInstance().getDeviceId(this), this, null);
					} catch (Exception e) {
						Utils.logException(e, "", "");
					}
				}
			}
		} else {
			NotificationHelper.handleNotification(this,
					getResources().getString(R.string.video_playing_error),
					getResources().getString(R.string.sdcard_removed), 175, 0, false, "");
		}
	}

	/**
	 * Opens the full-screen player with the path, list position, ids, title and the med URL under
	 * "encrytUrl", then writes currentData back and broadcasts refresh_view.
	 */
	public final void launchVideoPlayer(String path) {
		Intent intent = new Intent(this, VideoPlayerDialog.class);
		intent.putExtra("path", path);
		intent.putExtra("position", position);
		intent.putExtra("uid", uid);
		intent.putExtra("cid", cid);
		intent.putExtra("title", currentData.getTitle());
		intent.putExtra("encrytUrl", currentData.getMed_url());
		startActivity(intent);
		DBManager.getInstance().updateDataArray(cid, currentData);
		Utils.sendLocalBroadcast("refresh_view", this, null);
	}

	/**
	 * mediaService must be bound. When playing, it pauses and drops the notification. Otherwise it
	 * plays, shows the foreground notification only if the service reports playing right after
	 * play, and restarts seek polling.
	 */
	public final void toggleAudioPlayback() {
		if (mediaService.isPlaying()) {
			newPlayAudioButton.setImageResource(R.drawable.ic_play_arrow_gray_24);
			stopForegroundService();
			mediaService.pausePlayback();
		} else {
			String url = audioUrl;
			if (url != null && (url.contains("http://") || audioUrl.contains("https://"))) {
				audioBufferingText.setVisibility(View.VISIBLE);
			}

			newPlayAudioButton.setImageResource(R.drawable.ic_pause_gray_24);
			mediaService.play();
			if (mediaService.isPlaying()) {
				showPlaybackNotification(cid, "audio", AppState.getInstance().getSelectedData().getTitle(), getResources().getString(R.string.mediaplaying), 1, false, false);
			}

			startAudioUpdates();
			showOverlayMessage(getResources().getString(R.string.audio_will_play_in_background));
		}
	}

	/**
	 * Makes downloadedData the screen's content: currentData and AppState point at it and cid
	 * follows its id. The view is repopulated, videos get their thumbnail, and the download
	 * percentage is reread for the new cid.
	 */
	public final void applyLoadedData() {
		currentData = downloadedData;
		AppState.getInstance().setCurrentData(currentData);
		Utils.logByLevel("d", "title of datavo ", "=" + currentData.getTitle());

		if (currentData != null) {
			cid = currentData.getCid();
			populateValues();
			if (currentData.getType().equalsIgnoreCase("v")) {
				setupThumbnail(currentData.getThumburl(), currentData.getType());
			}
			downloadProgress = getDownloadPercent();
		}
	}

	/**
	 * Click target for the title, description and tap-aware layout; it does nothing.
	 */
	public final void onContentEmpty() {
	}

	@Override
	public void onFileDownloadCancel() {
	}

	/**
	 * Fetches the suggested next item by id in the background and passes it to bindNextItem.
	 */
	public class UpNextContentTask extends AsyncTask<Void, Void, String> {
		public String cid = "";
		public Context context;

		public UpNextContentTask(Context context, String cid) {
			this.context = context;
			this.cid = cid;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public String doInBackground(Void... params) {
			// Returns the raw response, or "offline" without a network, passing on postRequest's
			// "offline" and "timedout" markers. After an exception it returns whatever was
			// received, possibly null.
			if (Utils.isNetworkUsable(context)) {
				String postResponse = null;
				try {
					postResponse = contentParser.postRequest(Utils.buildShortJson(context, cid).toString(), "contentaction.aspx", 9065);
					if (postResponse != null && !postResponse.equals("offline") && !postResponse.equals("timedout")) {
						return postResponse;
					}
					if (postResponse != null && postResponse.equals("offline")) {
						return "offline";
					}
					if (postResponse != null && postResponse.equals("timedout")) {
						return "timedout";
					}
				} catch (Exception e) {
				}
				return postResponse;
			}
			return "offline";
		}

		@Override
		public void onPostExecute(String result) {
			// Only a content_json object is parsed into nextData; a resp reply or a failure leaves
			// the strip as it is.
			try {
				if (result != null && !result.equals("offline") && !result.equals("timedout")) {
					try {
						JSONObject responseJSON = new JSONObject(result);

						if (responseJSON.has("resp")) {
							responseJSON.optString("resp");
						} else if (responseJSON.has("content_json")) {
							JSONObject contentJSON = responseJSON.getJSONObject("content_json");
							nextData = contentParser.parseContent(AppState.getInstance().getContent().getMap(), contentJSON, contentJSON.optString("cid"), false, true, false, "", "Push_Notification_Content_Showing");
							bindNextItem();
						}
					} catch (Exception e) {
						Utils.logException(e, "", "");
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Routes scroll list touches through a GestureDetector. Fling and scroll return false, so
	 * those gestures stay with the list.
	 */
	public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		public GestureDetector detectors;

		public TouchGestureListener(Context ctx) {
			this(ctx, null);
		}

		public TouchGestureListener(Context ctx, GestureDetector gestureD) {
			detectors = gestureD == null ? new GestureDetector(ctx, this) : gestureD;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			event.getAction();
			return detectors.onTouchEvent(event);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
	}

	/**
	 * Reacts to the local broadcasts registered in registerActionReceiver, updating download
	 * progress, likes, audio, delete or save state. An exception, such as from an absent extras
	 * bundle, is swallowed.
	 */
	public class ActionReceiver extends BroadcastReceiver {
		public ActionReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("Start_Download")) {
					resetDownloadProgress();
				} else if (intent.getAction().equals("action_progress_update")) {
					// Values travel in a nested Bundle under the key "bundle".
					Bundle bundleFromBroadcast = intent.getExtras().getBundle("bundle");
					int progress = bundleFromBroadcast.getInt("action_progress_update");
					setDownloadProgress(progress);
				} else if (intent.getAction().equals("Stop_Download")) {
					updateDownloadingStatus();
				} else if (intent.getAction().equals("action_update_likes_views_on_list")) {
					updateLikes();
				} else if (intent.getAction().equals("action.PLAY")) {
					toggleAudioPlayback();
				} else if (intent.getAction().equals("action.STOP")) {
					stopAudio();
				} else if (intent.getAction().equals("action_delete_content")) {
					// canDeleteContent lets only one delete request start until onCreate resets
					// it.
					if (canDeleteContent) {
						String jsonParams = Utils.buildDownloadContentDeleteJson(VideoPlayerScreen.this, cid);
						Utils.startDownloadTask(VideoPlayerScreen.this, "downloadContentDelete", jsonParams, "ContentDownload.aspx", 276);
						canDeleteContent = false;
					}
				} else if (intent.getAction().equals("action_no_delete_content")) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoPlayerScreen.this)) {
								downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
							} else downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
						}
					});
				} else if (intent.getAction().equals("action_Delete_successfull")) {
					// A successful delete carries the cid to remove.
					Bundle extras = intent.getExtras().getBundle("bundle");
					String contentToDelete = extras.getString("cidToDelete");

					deleteContent(contentToDelete);
				} else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
					showToast(getResources().getString(R.string.Message_Content_not_deleted));
				} else if (intent.getAction().equals("action_delete_content")) {

				} else if (intent.getAction().equals("action_save_successfull")) {
					// On save success the row is stored, the icon shows saved, and the download
					// starts from the URL in the extras. If saveDownloadedContent just added a
					// downloading row, downloadContent finds it and does not insert another.
					savedOffset = 0L;
					savedDuration = 1L;

					Bundle extras = intent.getExtras().getBundle("bundle");
					String urlToDownload = extras.getString("urlToDownload");
					extras.getString("cidToDelete");
					saveDownloadedContent(savedOffset, savedDuration);
					markDownloadCompleted();
					downloadContent(urlToDownload);
					DBManager.getInstance().updateIsDownloads(AppState.getInstance().getBaseUrl(), 1L);
				} else if (intent.getAction().equals("action_save_unsuccessfull")) {
					showToast(getResources().getString(R.string.Message_content_not_saved));
				} else if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}

				// Checked outside the chain above. Item position -1 matches the requests this
				// screen's bookmark button sends, and the stored state is flipped back along with
				// the icon and flag.
				if (intent.getAction().equals("action_bookmark_unsuccessful")
						&& intent.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {
					// Revert the bookmark state after a failed request
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (DBManager.getInstance().isBookmarked(cid)) {
								DBManager.getInstance().saveBookmark(cid, 0);

								if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoPlayerScreen.this)) {
									bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
								} else {
									bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
								}

								currentData.setBookMarked(false);
							} else {
								DBManager.getInstance().saveBookmark(cid, 1);
								bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
								currentData.setBookMarked(true);
							}
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fetches the full content for AppState's base URL and applies it. When the response has no
	 * content, it falls back to the saved or cached copy.
	 */
	public class CategoryContentTask extends AsyncTask<String, String, String> {
		public String result;

		@Override
		public String doInBackground(String... sUrl) {
			// AppState's base URL serves as the cid; loadCidInfo set it from preferences.
			String cid = AppState.getInstance().getBaseUrl();
			String uid = VideoPlayerScreen.this.uid;
			JSONObject getCategoryUrlJSON = buildLongContentJson(channelId, cid, uid);
			try {
				if (Utils.isNetworkUsable(VideoPlayerScreen.this)) {
					result = contentParser.postRequest(getCategoryUrlJSON.toString(), "GetCategoryContent.aspx", 276);
				} else if (!fromDownloads && !downloaded) {
					return "offline";
				}
			} catch (JSONException e) {
				Utils.logExceptionDetails(9087, "Error in GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
				Utils.logException(e, "", "");
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (progressDotsLayout.getVisibility() == View.VISIBLE) {
					progressDotsLayout.setVisibility(View.GONE);
				}
				if (result != null) {
					if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {
						// A normal response is parsed into downloadedData; text that is not a JSON
						// object parses to an empty DataVO.
						downloadedData = parseDataVO(parseJson(result));
						loadUpNext(downloadedData);
					} else if (result.equalsIgnoreCase("timedout")) {
						// Timeout and offline are reported only when no local copy exists.
						if (!fromDownloads && !downloaded) {
							NotificationHelper.handleNotification(VideoPlayerScreen.this,
									getResources().getString(R.string.systemmessage),
									getResources().getString(R.string.connection_timeout_exception),
									11, 0, false, "");
						}
					} else if (result.equalsIgnoreCase("offline")) {
						if (!fromDownloads && !downloaded) {
							NotificationHelper.handleNotification(VideoPlayerScreen.this,
									getResources().getString(R.string.systemmessage),
									getResources().getString(R.string.no_connectivity),
									11, 0, false, "");
						}
					} else if (result.contains("resp")) {
						try {
							if (new JSONObject(result).optString("resp").equals("0") && !fromDownloads && !downloaded) {
								NotificationHelper.handleNotification(VideoPlayerScreen.this,
										getResources().getString(R.string.systemmessage),
										getResources().getString(R.string.server_exception),
										11, 0, false, "");
							}
						} catch (JSONException e) {
						}
					}
				}

				// Content with an id is applied, and marked downloaded if it is already in the
				// downloading table. A downloaded item then updates its saved JSON; otherwise the
				// temp-cache row is created or refreshed, depending on fromDownloads. With the
				// connected flag set, playback starts.
				if (downloadedData.getCid().length() > 0) {
					applyLoadedData();
					youMightBeInterestedSection.setClickable(true);
					markDownloadedFromStore();
					AppInitializer.initialize(VideoPlayerScreen.this);
					if (!downloaded) {
						if (AppState.getInstance().getSelectedData() != null && !AppState.getInstance().getSelectedData().getCid().equals("")) {
							if (!fromDownloads) {
								DBManager.getInstance().cacheTempLongJson(cid, AppState.getInstance().getSelectedData());
							} else {
								DBManager.getInstance().saveTempLongJson(AppState.getInstance().getSelectedData().getCid(), AppState.getInstance().getSelectedData());
							}
						}
					} else {
						DBManager.getInstance().updateLongJson(AppState.getInstance().getSelectedData().getCid(), AppState.getInstance().getSelectedData());
					}
					if (AppState.getInstance().isConnected()) {
						autoPlay = true;
						playVideoOrAudio();
					}
				} else if (!fromDownloads && !downloaded) {
					// With no content and no local copy, the video area is hidden and the like,
					// bookmark, comment and download buttons stop responding.
					videoLayoutView.setVisibility(View.GONE);
					worthItSection.setClickable(false);
					bookmarkSection.setClickable(false);
					topBarCommentSection.setClickable(false);
					insideDownloadSection.setClickable(false);
				} else {
					loadDataFromDb();
				}
			} catch (Exception e) {
				Utils.logExceptionDetails(9087, "Error in PostExecute GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
			} finally {
				loadUpNext(downloadedData);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The suggestion strip stays unclickable until onPostExecute applies content.
			progressDotsLayout.setVisibility(View.VISIBLE);
			thumbnailProgress.setVisibility(View.GONE);
			contentProgressBar.setVisibility(View.VISIBLE);
			youMightBeInterestedSection.setClickable(false);
		}
	}

	/**
	 * Asks the server for a stream URL for cid and plays it if the full-screen container is still
	 * open; otherwise it shows the streaming error.
	 */
	public class StreamUrlTask extends AsyncTask<String, String, String> {
		public Activity activity;
		public String cid;
		public CategoryManager contentParser;

		public StreamUrlTask(Activity activity, String cid) {
			this.activity = activity;
			this.cid = cid;
			this.contentParser = new CategoryManager(activity);
		}

		@Override
		public String doInBackground(String... params) {
			if (Utils.isNetworkUsable(activity)) {
				String postResponse;
				try {
					JSONObject jsonParams = new JSONObject();
					JSONObject dataObject = new JSONObject();
					dataObject.put("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(activity)));
					dataObject.put("cid", cid);
					jsonParams.put("type", "GetStream");
					jsonParams.put("data", dataObject);

					// Body: type "GetStream" with uid and cid under "data". Any exception returns
					// null, which onPostExecute ignores.
					postResponse = contentParser.postRequest(jsonParams.toString(), "GetStreamUrl.aspx", 9065);
				} catch (Exception e) {
					Utils.logException(e, "doInBackground", VideoPlayerScreen.class.getSimpleName());
					postResponse = null;
				}
				return postResponse;
			}
			return "offline";
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (!result.equals("offline") && !result.equals("timedout")) {
						JSONObject jsonObject = new JSONObject(result);
						// The URL is kept in streamUrl for later plays. Playback needs a value
						// other than empty, "NA" or "null", and a container that is still visible.
						if (jsonObject.has("http_stream_url")) {
							streamUrl = jsonObject.optString("http_stream_url");

							if (!streamUrl.equals("") && !streamUrl.equalsIgnoreCase("NA") && !streamUrl.equalsIgnoreCase("null") && videoViewContainer.getVisibility() == View.VISIBLE) {
								playStream(streamUrl);
							} else {
								showStreamingError();
							}
						} else if (jsonObject.has("resp")) {
							// A resp of "0" or "1" also raises the server-error notification;
							// other resp values go straight to the streaming error.
							String responseString = jsonObject.getString("resp");
							if (responseString.equalsIgnoreCase("0") || responseString.equalsIgnoreCase("1")) {
								NotificationHelper.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 20, 0, true, "");
							}
							showStreamingError();
						}
					}
				} catch (Exception e) {
					Utils.logException(e, "onPostExecute", VideoPlayerScreen.class.getSimpleName());
				}
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			bufferingText.setVisibility(View.VISIBLE);
		}
	}
}
