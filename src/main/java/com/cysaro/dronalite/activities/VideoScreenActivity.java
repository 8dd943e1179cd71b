/*
 * Shows the detail screen for one content item, whose kind is given by short type codes such as
 * "v", "audio", "article", "embed", "s", "q", "p" and "pdf". From this screen the user can save
 * the item for offline use, follow download progress, bookmark, like, comment, play audio through
 * a bound MediaPlayerService, and open the matching player or viewer screen. onCreate resolves cid
 * from the cidInfoPref preferences and the launch intent and binds the views. It then fills the
 * screen from the saved-downloads table, the cache table or a background FetchTask, with
 * displayContent and bindContentData copying the loaded DataVO into the views. Download, playback
 * and server results arrive as local broadcasts handled by DownloadEventReceiver. Audio state is
 * shared between mediaService, serviceBound and audioPath, and the AppState and DBManager
 * singletons hold current data and base URL that this screen both reads and overwrites.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.PagerContainer;
import com.cysaro.dronalite.custom.ParallaxScrollView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelezphil.R;

import app.dialog.MessageDialog;
import app.category.CategoryManager;
import app.constants.AppConstants;
import app.db.DBManager;
import app.dialog.AudioQualityDialog;
import app.dialog.DownloadManagerView;
import app.download.DownloadManager;
import app.task.DecryptPdfTask;
import app.task.EncryptPdfTask;
import app.task.EncryptionExecutor;
import app.listener.FileDownloadListener;
import common.listeners.ScrollChangeListener;
import app.notification.AppState;
import app.notification.EventTracker;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.notification.SyncStatus;
import app.tasks.FetchTask;
import app.tasks.UpNextFetchTask;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint({"NewApi", "CutPasteId"})
public class VideoScreenActivity extends AbstractAppPauseActivity implements OnClickListener, FileDownloadListener, OnDismissListener
{

	// Application settings read once in onCreate from AppState. Its header style, header colour
	// and social and download flags decide which icon variants and toolbar sections are shown.
	public AppVO									appVO;
	public WebView									descriptionWebView;
	// Main-thread handler created with the activity. It posts icon updates from broadcast
	// callbacks and schedules the repeating seek bar refresh in startSeekUpdates.
	public Handler									handler				= new Handler();

	public TextView									categoryText;
	public EditText									titleEditText;
	public TextView									durationText;
	public TextView									descriptionText;
	public ImageThumbLayout							videoImage;
	public ProgressBar								downloadProgressBar;
	public TextView									progressPercentText;

	public TextView									topbarPercentText;
	public RelativeLayout							progressLayout;
	public RelativeLayout							backSection;
	public RelativeLayout							openInWebSection;
	public RelativeLayout							srcUrlSection;
	public RelativeLayout							topbarCommentSection;

	public RelativeLayout							overlayTrainingScreen;

	public RelativeLayout							btnGotIt;
	public ImageView								downloadImage;
	public RelativeLayout							topBar;
	public RelativeLayout							topBarSection;
	public SeekBar									audioSeekBar;

	public TextView									srcUrlText;
	public TextView									youMightTitleText;
	public TextView									youMightTextView;

	public TextView									audioDurationText;
	public TextView									progressText;
	public TextView									bufferingText;
	public TextView									recommendText;
	public TextView									typeText;
	public TextView									minsText;
	public TextView									statusInfoText;
	public RelativeLayout							bottomBarButtonSection;
	public RelativeLayout							bottomRecommendSection;
	public RelativeLayout							playButtonSection;
	public RelativeLayout							playAudioSection;
	public RelativeLayout							stopAudioSection;
	public RelativeLayout							videoImageSection;
	public RelativeLayout							downloadSection;
	public RelativeLayout							contentLayout;
	public ParallaxScrollView						scrollView;
	public RelativeLayout							hoursAgoSection;
	public RelativeLayout							youMightBeInterestedSection;
	public TapAwareRelativeLayout					tapAwareLayout;
	public RelativeLayout							youMightBackground;
	public RelativeLayout							shareDownloadSection;
	public RelativeLayout							viewOnWebSection;
	public RelativeLayout							worthItSection;
	public RelativeLayout							btnBookmarkSection;
	public RelativeLayout							audioLayout;
	public RelativeLayout							surveySection;
	public RelativeLayout							startSurveySection;
	public TextView									questionText;
	public TextView									slideCountText;
	public TextView									perishInfoText;
	public TextView									viewOnWebText;
	public TextView									commentsText;
	public TextView									hoursAgoText;
	public TextView									attemptsText;
	public ImageView								topVertical;
	public ImageView								middleVertical;
	public ImageView								bottomVertical;
	public ImageView								backIcon;
	public PagerContainer							pagerContainer;
	public ViewPager								viewPager;
	public ImageThumbLayout							logoImage;
	public ImageView								openInWebImage;
	public ImageView								bookmarkImage;
	public ImageView								likeImage;
	public ImageView								descriptionEndPoint;
	public ImageView								topBarCommentBackground;
	public ImageView								imgYouMightClose;
	public View										paddingView;

	// Remaining quiz attempts, read from DBManager in bindContentData and onResume. The values -1
	// (the initial value) and -2 both hide the attempts label and still let openQuizOrSlides start
	// a quiz, while 0 blocks it.
	public int										quizAttempts		= -1;

	public GifImageView								thumbnailProgress;

	public RelativeLayout							scrollViewItem;
	public RelativeLayout							videoLayout;

	public CategoryManager							contentParser;

	// Slide list of a "p" item, filled in displayContent. Its size picks the singular or plural
	// slide text.
	public ArrayList<SlidesVO>						slides				= new ArrayList<>();
	// Item on screen. It starts as an empty DataVO until displayContent replaces it with
	// loadedDataVO, and most handlers read its type and cid.
	public DataVO									currentDataVO		= new DataVO();
	// Recommended next item, read by populateYouMightLike and opened by a click on
	// youMightBeInterestedSection.
	public DataVO									upNextDataVO		= new DataVO();
	// Content id of the item on screen. It is the key for every DBManager lookup, for the
	// encryption status preference and for the local audio file names. readIntentExtras only fills
	// it while it is still null, so a value loaded from preferences wins over the intent.
	public String									cid;
	// Result of the cellular-download check made when the download button is pressed for an audio
	// item.
	public boolean									cellularAllowed;
	public RelativeLayout							vsnProgressDotsLayout;
	public ProgressBar								contentProgressBar;
	public RelativeLayout							submittingOverlay;
	public ImageView								playImage;
	public String									uid;
	public String									channelId;
	// Text shown in perishInfoText by bindContentData when it is not empty.
	public String									perishInfo			= "";
	public TextView									downloadDescriptionText;
	public TextView									gotItText;

	// Receiver created in onCreate, registered by registerDownloadReceiver and unregistered in
	// onDestroy.
	public DownloadEventReceiver					downloadReceiver;

	// Saved-downloads entry for cid. It counts as a match only when its getCidFromDB equals cid,
	// ignoring case.
	public LongJsonVODownloadsDb					downloadedContent;
	// DataVO produced by a database or fetch load. displayContent copies it into currentDataVO and
	// AppState.
	public DataVO									loadedDataVO;

	// Preferences for the download-on-cellular setting, fetched in onResume and passed to
	// Utils.isDownloadOnCellularEnabled.
	public SharedPreferences						downloadCellularPrefs;

	// Position of the item in the list that opened this screen, -1 when unknown. It is sent back
	// in the result, in broadcasts and to the screens opened from here.
	public int										listPosition		= -1;
	public boolean									searchEnabled;
	// Notification type restored from cidInfoPref. COMMENT_KF or LIKE_KF make onCreate open the
	// comments screen straight away.
	public String									notificationType	= "";
	public boolean									isCascadeQuiz;
	// Position and total passed to insertToSaveToDownloads. Both save paths set them to 0 and 1
	// before inserting.
	public long										progressPosition	= 0L;
	public long										downloadTotal		= 0L;

	// Empty until the like button is pressed, then "incremented" or "decremented".
	// finishWithResult sets RESULT_OK only when it is not empty.
	public String									likeAction			= "";
	// Last path or URL given to playAudioFile. playAudio toggles an existing session only when
	// this is set and the service is running.
	public String									audioPath			= null;

	// Records whether the saved state last changed by a delete or by a download. deleteContent and
	// refreshDeleteIcon set it before deriving fromSavedDownloads from it.
	public String									switchReason		= "";
	// True when the item is in the saved-downloads table. It switches the download button from the
	// download prompt to the resume, pause or delete prompts, and it stops loadThumbnail from
	// resetting the icon to the download image.
	public boolean									fromSavedDownloads	= false;
	// Set when the download button saves a type other than audio or pdf. refreshDeleteIcon shows
	// the saved notification only while it is set, and the save-success broadcast clears it
	// afterwards.
	public boolean									savePending			= false;

	// True when the item was found in the saved-downloads or cache table. It is passed on to the
	// image gallery screen.
	public boolean									fromCache			= false;

	public FetchTask								contentLoadTask;
	public SharedPreferences						pauseResumePrefs;
	public Toast									toast;

	// Cid, title and position of the recommended item, filled by populateYouMightLike and used
	// when the recommendation row is tapped.
	public String									youMightCid;
	public String									youMightTitle;
	public int										youMightPosition	= -1;

	// Last percentage read from DBManager or taken from a progress broadcast. A value of -1 shows
	// no number, and 100 ends the progress display.
	public int										downloadPercent;

	public MessageDialog							pendingSubmissionDialog;
	// Unsent survey or form submissions for the current base URL, each stored as a JSON request
	// string. Each one is sent separately when the dialog's submit button is pressed.
	public ArrayList<String>						pendingResponses;
	// Number of responses named in the pending-submission dialog. It stays 1 unless the first
	// pending request holds a data.form_response_bunch array, whose length replaces it.
	public int										pendingCount		= 1;

	// Set only in onServiceConnected and null until the first bind completes. setupAudioSeekBar,
	// toggleAudioPlayback, stopAudioForeground and startSeekUpdates dereference it, so they must
	// run after a bind.
	public MediaPlayerService						mediaService;
	// Guards disconnectService so that unbindService is called only while a binding is recorded.
	public boolean									serviceBound		= false;
	// The item's can_email flag, copied just before a downloaded PDF is handed to EncryptPdfTask.
	public boolean									canEmail			= false;

	// Layout height of topBarSection. It is the side length of the square toolbar buttons and is
	// doubled for the bottom bar; bindViews reads it before any of those sizes are set.
	public int										toolbarHeight;
	// Preferences holding one encryption status per cid. They are reloaded on every
	// getEncryptionStatus call.
	public SharedPreferences						encryptionStatusPrefs;
	// Download choice dialog from showDownloadDialog. onDismiss clears it back to null.
	public Dialog									filterDialog;

	// 0 by default and set to 1 when the content is opened in the in-app web view. It is passed to
	// the watch event built in finishWithResult.
	public int										openMode			= 0;

	// Time in milliseconds when onCreate ran. It is sent with the watch event in finishWithResult.
	public long										startTime			= 0L;

	// Opens the PDF viewer once loaded content turns out to be a PDF. The type must equal "pdf"
	// ignoring case and must also match the current item's type, so "PDF" against "pdf" passes.
	// Any exception, such as a null type on currentDataVO, is logged and the screen stays as it
	// is.
	public void handlePdfResponse(String type)
	{
		try
		{
			if (type != null && type.equalsIgnoreCase("pdf") && currentDataVO.getType().equalsIgnoreCase(type))
			{
				vsnProgressDotsLayout.setVisibility(View.VISIBLE);
				openQuizOrSlides();

			}
		}
		catch (Exception e)
		{
			Utils.logException(e, "fnProcessOnLongJsonResponse", "VideoScreenActivity");
		}
	}

	// Unbinds only when serviceBound is set, then clears the flag, so a second call does not
	// unbind again.
	public final void disconnectService()
	{
		if (serviceBound)
		{
			this.unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	// Puts the screen in its loading state while a fetch runs: loading dots and content spinner
	// visible, thumbnail GIF hidden, recommend section unclickable.
	public final void showLoading()
	{
		vsnProgressDotsLayout.setVisibility(View.VISIBLE);
		thumbnailProgress.setVisibility(View.GONE);
		contentProgressBar.setVisibility(View.VISIBLE);
		bottomRecommendSection.setClickable(false);
	}

	// STOP AUDIO
	public final void stopAudioPlayback()
	{
		// Stopping playback and dropping the foreground notification happen only when a service is
		// bound. The icon and seek bar resets below run either way.
		if (mediaService != null)
		{
			mediaService.stopPlayback();
			stopAudioForeground();
		}

		// update UI safely
		newPlayAudio.getHandler().post(new Runnable()
		{
			public void run()
			{
				newPlayAudio.setImageResource(R.drawable.inside_play);
			}
		});

		// Setting progress 0 moves the seek bar back to the start. The time labels are then
		// rewritten by the listener installed in setupAudioSeekBar, if one is installed.
		audioSeekBar.getHandler().post(new Runnable()
		{
			public void run()
			{
				audioSeekBar.setProgress(0);
			}
		});
	}

	// Removes a saved item once the server confirms deletion through the action_Delete_successfull
	// broadcast. It drops the saved-downloads row, runs updateCidCascade on the data table, tells
	// the download manager screen via a broadcast, and restores the download icon. For "v",
	// "audio" and "pdf" items it also stops the current transfer and, when the bound service holds
	// the given cid, stops playback and shuts the service down.
	public final void deleteContent(String cid)
	{
		// delete the file
		DBManager.getInstance().deleteSaveToDownloads(cid);
		DBManager.getInstance().updateCidCascade(cid, "data", "_cid");

		Bundle b = new Bundle();
		b.putString("cidToDelete", cid);
		Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", VideoScreenActivity.this, b);

		handler.post(new Runnable()
		{
			public void run()
			{
				// Same icon rule as everywhere on this screen: the white variant when the header
				// style is DARK or dark mode is on, the normal one otherwise.
				if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(VideoScreenActivity.this))
				{
					downloadImage.setImageResource(R.drawable.downloads);
				}
				else
				{
					downloadImage.setImageResource(R.drawable.download_white);
				}
			}
		});
		// switchReason is set to switchedFromDelete just before the test, so fromSavedDownloads
		// ends false and the download button next offers the download prompt again.
		switchReason = "switchedFromDelete";

		if (switchReason.equalsIgnoreCase("switchedFromDelete"))
		{
			fromSavedDownloads = false;
		}
		else
		{
			fromSavedDownloads = true;
		}

		if (currentDataVO.getType().equalsIgnoreCase("v") || currentDataVO.getType().equalsIgnoreCase("audio") || currentDataVO.getType().equalsIgnoreCase("pdf"))
		{
			// A DownloadManagerView over cidInfoPref stops the transfer for currentDataVO without
			// prompting. The progress views are then hidden and the icon is shown again.
			SharedPreferences downloadManagerPrefs = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
			// stop the current downloading item
			DownloadManagerView dMangerView = new DownloadManagerView(VideoScreenActivity.this, downloadManagerPrefs);
			dMangerView.stopDownloadSilently(currentDataVO, false);
			progressLayout.setVisibility(View.GONE);
			topbarPercentText.setVisibility(View.GONE);
			downloadImage.setVisibility(View.VISIBLE);
			// Player shutdown applies only when the service's content id matches the deleted cid.
			// Exceptions from the service are ignored after the database and UI steps above have
			// already run.
			try
			{
				if (mediaService != null && mediaService.getContentId().equalsIgnoreCase(cid))
				{
					if (mediaService.isPlaying())
					{
						stopAudioPlayback();
					}
					disconnectService();
					stopMediaService();
				}
			}
			catch (Exception ex)
			{
			}
		}

	}

	// Fills cid and the related launch fields from the intent, but only while cid is still null.
	// onCreate and onResume call loadCidInfoFromPrefs first, so intent extras apply only when the
	// preferences held no cid. When extras are missing, searchEnabled defaults to true and
	// isCascadeQuiz to false. The cid also becomes AppState's base URL.
	public final void readIntentExtras(final Intent intent)
	{
		if (cid == null)
		{
			if (intent != null)
			{
				cid = intent.getStringExtra("cid");
				listPosition = intent.getIntExtra("position", -1);
				uid = intent.getStringExtra("uid");
				searchEnabled = intent.getBooleanExtra("search", true);
				isCascadeQuiz = intent.getBooleanExtra("isCascadeQuiz", false);
				perishInfo = intent.getStringExtra("perishInfo");

				AppState.getInstance().setBaseUrl(cid);
			}
		}
	}

	// Opens a remote PDF in a web document viewer by passing its URL as a query parameter with a
	// text/html type. If no app handles the view intent, the exception is caught and nothing
	// happens.
	public final void openPdfInViewer(final Uri path)
	{
		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + path), "text/html");
			startActivity(intent);
		}
		catch (final ActivityNotFoundException e)
		{
		}
	}

	// Restores the item to show from cidInfoPref, which Utils.saveCidInfo writes before this
	// screen opens. A missing cid leaves cid null, and uid falls back to the user id DBManager
	// stores for this device. Errors are logged, and fields read before the error keep their new
	// values.
	public final void loadCidInfoFromPrefs()
	{
		try
		{
			SharedPreferences prefsInfo = getSharedPreferences("cidInfoPref", MODE_PRIVATE);

			cid = prefsInfo.getString("cid", null);
			listPosition = prefsInfo.getInt("position", -1);
			uid = prefsInfo.getString("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext())));
			searchEnabled = prefsInfo.getBoolean("search", true);
			isCascadeQuiz = prefsInfo.getBoolean("isCascadeQuiz", false);
			perishInfo = prefsInfo.getString("perishInfo", "");
			notificationType = prefsInfo.getString("notificationType", "");

			AppState.getInstance().setBaseUrl(cid);
		}
		catch (Exception e)
		{
			Utils.logExceptionDetails(9087, "Error in getCidInfoFromPreferences() VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}
	}

	// Builds the intent for ActionButtonWebview carrying the URL, the title, the current DataVO
	// and fixed flags. Callers add more extras, such as isOpenInBrowser and catId, before starting
	// it.
	public final Intent createWebViewIntent(final Context context, final String url, final String title)
	{
		Intent intent = new Intent(context, ActionButtonWebview.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("is_opening_content", true);
		intent.putExtra("actionbuttonscreentype", 1);
		intent.putExtra("datavo", currentDataVO);
		return intent;
	}

	// Reads the status stored under cid in file_encryption_decryption_status_pref, 0 when nothing
	// was stored. saveEncryptionStatus writes the same key.
	public int getEncryptionStatus()
	{
		encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
		return encryptionStatusPrefs.getInt(cid, 0);
	}

	// counts downloads that are between 0 and 99 percent
	public final int countCompletedDownloads()
	{
		// Goes through every id in the downloading table and counts those whose stored percentage
		// lies in 0..99. Stored values -1, 0, 50 and 100 give a count of 2. updateDownloadUi shows
		// "queued" instead of "initializing" once this reaches 3.
		int dropCount = 0;
		ArrayList<String> downloadingVideoIds = DBManager.getInstance().getDownloadingVideoIds();
		for (int i = 0; i < downloadingVideoIds.size(); i++)
		{
			String videoId = downloadingVideoIds.get(i);
			int earlierDownloadPercent = DBManager.getInstance().getDownloadPercentage(videoId);
			if (earlierDownloadPercent >= 0 && earlierDownloadPercent < 100)
			{
				dropCount++;
			}
		}
		return dropCount;
	}

	public int getDownloadPercent()
	{
		// Refreshes the cached downloadPercent for the current cid from the database and returns
		// it.
		downloadPercent = DBManager.getInstance().getDownloadPercentage(cid);
		return downloadPercent;
	}

	// Applies a percentage taken from a progress broadcast: the bar and both labels show it
	// directly, and -1 leaves the labels unchanged. At 100 it hands over to
	// refreshDownloadProgress, which hides the progress views only when the database also reports
	// 100 or more. It then switches the icon to delete when the item is saved and resets both
	// labels to 0% for the next download.
	public final void applyDownloadProgress(final int percent)
	{
		downloadPercent = percent;
		downloadProgressBar.setProgress(percent);
		downloadProgressBar.setSecondaryProgress(0);
		if (percent != -1)
		{
			progressPercentText.setText(percent + "%");
			topbarPercentText.setText(percent + "%");
		}
		if (percent == 100)
		{
			refreshDownloadProgress();
			if (DBManager.getInstance().rowExists(cid, "saveToDownloads", "_cid"))
			{
				if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(VideoScreenActivity.this))
				{
					downloadImage.setImageResource(R.drawable.delete);
				}
				else
				{
					downloadImage.setImageResource(R.drawable.delete_white);
				}
			}
			progressPercentText.setText("0%");
			topbarPercentText.setText("0%");
		}
	}

	public final void animateTopBar()
	{
		// Toggles the top and bottom bars. Any top bar state other than INVISIBLE, GONE included,
		// hides them with slide-up and shrink animations, and INVISIBLE shows them again with the
		// reverse animations.
		if (topBar.getVisibility() != View.INVISIBLE)
		{
			topBar.setVisibility(View.INVISIBLE);
			topBar.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.slide_bottom_to_top));

			bottomBarButtonSection.setVisibility(View.GONE);
			bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.shrink_to_bottom));
		}
		else
		{
			if (topBar.getVisibility() != View.VISIBLE)
			{
				topBar.setVisibility(View.VISIBLE);
				topBar.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.slide_top_to_bottom));

				bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.grow_from_bottom));
				bottomBarButtonSection.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void finishWithResult()
	{
		// Reports a watch event for article, embed and "n" items, carrying openMode and the time
		// since onCreate. It sets RESULT_OK with the list position and like count only when the
		// like button was used on this screen.
		if ((currentDataVO != null && currentDataVO.getType().equalsIgnoreCase("article")) || currentDataVO.getType().equalsIgnoreCase("embed") || currentDataVO.getType().equalsIgnoreCase("n"))
		{
			Utils.startLoadTask(this, EventTracker.getInstance().buildWatchEvent(cid, currentDataVO, openMode, this, startTime));
		}
		if (!likeAction.equalsIgnoreCase(""))
		{
			setResultWithIntent(Activity.RESULT_OK);
		}
	}

	// for the recomended section
	public void fetchUpNextContent(com.cysaro.dronalite.vo.DataVO dataVO)
	{
		try
		{
			// An empty up-next cid starts nothing. Otherwise an UpNextFetchTask for that cid runs
			// on the thread pool. Any exception, such as a null cid, is ignored.
			if (dataVO.getUpNextCid().equalsIgnoreCase(null) || dataVO.getUpNextCid().equals(""))
			{

			}
			else
			// fetch content
			{
				UpNextFetchTask upNextFetchTask = new UpNextFetchTask(this, VideoScreenActivity.this, dataVO.getUpNextCid());
				upNextFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		catch (Exception e)
		{
		}
	}

	// audio seek bar and progress bar view
	public final void setupAudioSeekBar()
	{
		// Sizes the seek bar to the track length in milliseconds, sets the play/pause icon from
		// the service state, and installs the listener that seeks on user drags and formats the
		// time labels. It needs mediaService to be bound. When AppState's connected flag is set,
		// the pause icon is shown even if the service is not yet playing.
		audioSeekBar.setMax(mediaService.getDuration());
		// check if currently playing or paused
		if (mediaService.isPlaying())
		{
			newPlayAudio.setImageResource(R.drawable.audiopause);
		}
		else
		{
			newPlayAudio.setImageResource(R.drawable.inside_play);
		}
		if (AppState.getInstance().isConnected())
		{
			newPlayAudio.setImageResource(R.drawable.audiopause);
		}
		audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@SuppressLint("DefaultLocale")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags seek. Progress set from code, by the 500 ms refresh or by
				// stopAudioPlayback, just updates the labels.
				if (fromUser)
				{
					mediaService.seekTo(progress);
				}

				// Milliseconds are split into minutes and seconds, both taken modulo 60, so hours
				// are dropped. 75000 ms gives 1 and 15, and 3725000 ms gives 2 and 5.
				long second = (progress / 1000) % 60;
				long minute = (progress / (60 * 1000)) % 60;
				String duration = "";
				// The first non-zero second marks playback as started: the buffering label is
				// hidden and the total length is written with zero-padded seconds, so 245000 ms
				// shows as 4:05.
				if (second > 0)
				{
					bufferingText.setVisibility(View.GONE);
					long durationSecond = (mediaService.getDuration() / 1000) % 60;
					long durationMinute = (mediaService.getDuration() / (60 * 1000)) % 60;
					if (durationSecond < 10)
					{
						duration = String.format("%s:0%s", durationMinute, durationSecond);
					}
					else
					{
						duration = String.format("%s:%s", durationMinute, durationSecond);
					}
					audioDurationText.setText(duration);
				}
				// Elapsed time is padded the same way: 65000 ms shows as 1:05 and 75000 ms as
				// 1:15.
				if (second < 10)
				{
					duration = String.format("%s:0%s", minute, second);
				}
				else
				{
					duration = String.format("%s:%s", minute, second);
				}
				progressText.setText(duration);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
	}

	// Looks up every view from videoscreen_new and applies fonts, header colours and dark icon
	// variants. It sizes the toolbar sections from toolbarHeight and wires the click, touch and
	// scroll listeners. It must run after setContentView and after appVO is set, because it reads
	// appVO's header, social and download settings.
	public final void bindViews()
	{
		// Three weights of one font are loaded from the app's assets, and each setTypeface call
		// below picks one of them.
		Typeface font = Typeface.createFromAsset(this.getAssets(), "Montserrat_SemiBold.ttf");
		Typeface lightFont = Typeface.createFromAsset(this.getAssets(), "Montserrat_Light.ttf");
		Typeface regularFont = Typeface.createFromAsset(this.getAssets(), "Montserrat_Regular.ttf");

		categoryText = (TextView) findViewById(R.id.categoryname);

		titleEditText = (EditText) findViewById(com.cysaro.mondelezphil.R.id.title);
		durationText = (TextView) findViewById(R.id.duration);
		descriptionText = (TextView) findViewById(R.id.description);
		descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
		playImage = (ImageView) findViewById(R.id.play);
		hoursAgoText = (TextView) findViewById(R.id.hoursAgo);
		commentsText = (TextView) findViewById(R.id.txtComments);

		videoImage = (ImageThumbLayout) findViewById(R.id.videoimage);

		downloadProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressPercentText = (TextView) findViewById(R.id.txtProgressPercentage);
		topbarPercentText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		RelativeLayout categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
		openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
		topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
		overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
		btnGotIt = (RelativeLayout) findViewById(R.id.btnGotIt);
		srcUrlSection = (RelativeLayout) findViewById(R.id.srcUrlSection);

		downloadImage = (ImageView) findViewById(R.id.inside_download);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);

		srcUrlText = (TextView) findViewById(R.id.srcUrl);
		youMightTitleText = (TextView) findViewById(R.id.txtYouMightLikeTitle);
		youMightTextView = (TextView) findViewById(R.id.txtYouMightLikeText);
		audioDurationText = (TextView) findViewById(R.id.audioDuration);
		progressText = (TextView) findViewById(R.id.progressText);
		bufferingText = (TextView) findViewById(R.id.buffering);
		recommendText = (TextView) findViewById(R.id.recommend);
		typeText = (TextView) findViewById(R.id.txtType);
		minsText = (TextView) findViewById(R.id.txtMins);
		statusInfoText = (TextView) findViewById(R.id.statusInfo);
		bottomBarButtonSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
		bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
		youMightBeInterestedSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
		hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
		submittingOverlay = (RelativeLayout) findViewById(R.id.submittingFormOverlayout);
		tapAwareLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
		youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
		scrollViewItem = (RelativeLayout) findViewById(R.id.scrollViewItem);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		scrollView = (ParallaxScrollView) findViewById(R.id.scv);
		perishInfoText = (TextView) findViewById(R.id.perishInfo);
		playButtonSection = (RelativeLayout) findViewById(R.id.playButtonSection);
		playAudioSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
		stopAudioSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
		videoLayout = (RelativeLayout) findViewById(R.id.videolayout);
		videoImageSection = (RelativeLayout) findViewById(R.id.videoimageLayout);
		downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
		shareDownloadSection = (RelativeLayout) findViewById(R.id.share_downloadSection);
		viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
		worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
		btnBookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
		audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
		surveySection = (RelativeLayout) findViewById(R.id.surveySection);
		startSurveySection = (RelativeLayout) findViewById(R.id.startSurveySection);
		questionText = (TextView) findViewById(R.id.question);
		slideCountText = (TextView) findViewById(R.id.topbarSlideCount);
		viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
		attemptsText = (TextView) findViewById(R.id.attempt_no);
		topVertical = (ImageView) findViewById(R.id.topVertical);
		middleVertical = (ImageView) findViewById(R.id.middleVertical);
		bottomVertical = (ImageView) findViewById(R.id.bottomVertical);
		backIcon = (ImageView) findViewById(R.id.back);
		topBarCommentBackground = (ImageView) findViewById(R.id.topBarCommentBackground);
		pagerContainer = (PagerContainer) findViewById(R.id.viewpagerContainer);
		viewPager = pagerContainer.getViewPager();
		openInWebImage = (ImageView) findViewById(R.id.open_in_web_iv);
		bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
		likeImage = (ImageView) findViewById(R.id.imgLike);
		descriptionEndPoint = (ImageView) findViewById(R.id.descriptionEndPoint);
		imgYouMightClose = (ImageView) findViewById(R.id.imgYouMightClose);
		thumbnailProgress = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
		vsnProgressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
		contentProgressBar = (ProgressBar) findViewById(R.id.progressBarContent);
		logoImage = (ImageThumbLayout) findViewById(R.id.logo);
		newPlayAudio = (ImageView) findViewById(R.id.newPlayAudio);
		downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
		gotItText = (TextView) findViewById(R.id.txtGotIt);
		paddingView = findViewById(R.id.paddingView);

		downloadDescriptionText.setTypeface(lightFont);
		topbarPercentText.setTypeface(font);
		gotItText.setTypeface(regularFont);

		// Screen height in pixels, used below to size the survey section.
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();

		// When AppState's private flag is set, the training overlay starts visible. Its Got it
		// button fades it out and clears that flag.
		if (AppState.getInstance().isPrivate())
		{
			overlayTrainingScreen.setVisibility(View.VISIBLE);
		}

		// Returning true consumes every touch, so nothing under the overlay reacts until it is
		// dismissed.
		overlayTrainingScreen.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		btnGotIt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					overlayTrainingScreen.setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.fade_in_stop);
					overlayTrainingScreen.setAnimation(animation);
					AppState.getInstance().setPrivate(false);
				}
				catch (Exception e)
				{
				}

			}
		});

		// Set header and footer here
		if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null"))
		{
			// The stored colour is a hex string without the leading #, so one is prepended. Dark
			// mode replaces it with a fixed dark colour.
			if (Utils.isDarkModeEnabled(this))
			{
				topBar.setBackgroundColor(Color.parseColor("#" + "1D1D1D"));
			}
			else
			{
				topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
			}
		}

		// A DARK header style or dark mode selects the white icon set and white labels. Otherwise
		// only the top bar percentage text is recoloured, and the icons keep their layout
		// defaults.
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this))
		{
			// change icons to white
			backIcon.setImageResource(R.drawable.app_back_icon_white);
			topBarCommentBackground.setImageResource(R.drawable.comment_white);
			likeImage.setImageResource(R.drawable.like_white);
			bookmarkImage.setImageResource(R.drawable.bookmark_white);
			downloadImage.setImageResource(R.drawable.download_white);
			openInWebImage.setImageResource(R.drawable.open_in_web_white);
			commentsText.setTextColor(getResources().getColor(R.color.white));
			hoursAgoText.setTextColor(getResources().getColor(R.color.white));
			topbarPercentText.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			topbarPercentText.setTextColor(getResources().getColor(R.color.dgray));
		}

		// Action bar background
		toolbarHeight = topBarSection.getLayoutParams().height;

		// back
		backSection.setBackgroundResource(R.drawable.button_pressed);

		// download
		downloadSection.getLayoutParams().width = toolbarHeight;
		downloadSection.setBackgroundResource(R.drawable.button_pressed);

		// share
		shareDownloadSection.getLayoutParams().width = toolbarHeight;
		shareDownloadSection.setBackgroundResource(R.drawable.button_pressed);

		// view on web(for pdf article)
		viewOnWebSection.getLayoutParams().height = toolbarHeight;
		viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);

		// open in web
		openInWebSection.getLayoutParams().width = toolbarHeight;
		openInWebSection.setBackgroundResource(R.drawable.button_pressed);

		// comments
		topbarCommentSection.getLayoutParams().width = toolbarHeight;
		topbarCommentSection.setBackgroundResource(R.drawable.button_pressed);

		if (appVO.isAllowSocial())
		{
			// hours ago
			hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);
			hoursAgoSection.setOnClickListener(this);
		}

		// worth it
		worthItSection.getLayoutParams().width = toolbarHeight;
		worthItSection.setBackgroundResource(R.drawable.button_pressed);

		// bookmark
		btnBookmarkSection.getLayoutParams().width = toolbarHeight;
		btnBookmarkSection.setBackgroundResource(R.drawable.button_pressed);

		// bottom action area.
		bottomBarButtonSection.getLayoutParams().height = toolbarHeight * 2;

		// recommended
		bottomRecommendSection.getLayoutParams().height = toolbarHeight;

		// You might be interested
		youMightBeInterestedSection.getLayoutParams().height = toolbarHeight;

		// The colour strip of the recommendation row is square, as wide as the toolbar is high.
		youMightBackground.getLayoutParams().width = toolbarHeight;

		paddingView.getLayoutParams().height = toolbarHeight;
		// Top padding equal to the toolbar height keeps content from starting under the top bar.
		// The 150 dp bottom padding leaves room above the bottom bar.
		scrollViewItem.setPadding(0, toolbarHeight, 0, Utils.dpToPx(this, 150));

		// survey image
		surveySection.getLayoutParams().height = (int) (height * 0.15);

		// The size is given in raw pixels (COMPLEX_UNIT_PX), so the value from AppState is not
		// scaled by screen density.
		categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageCount());
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageCount());

		// fonts specific font
		categoryText.setTypeface(lightFont);
		titleEditText.setTypeface(font);
		durationText.setTypeface(lightFont);
		descriptionText.setTypeface(lightFont);
		commentsText.setTypeface(lightFont);
		hoursAgoText.setTypeface(lightFont);
		recommendText.setTypeface(font);
		questionText.setTypeface(regularFont);
		attemptsText.setTypeface(lightFont);
		attemptsText.setVisibility(View.GONE);
		slideCountText.setTypeface(lightFont);
		viewOnWebText.setTypeface(lightFont);
		srcUrlText.setTypeface(lightFont);
		youMightTextView.setTypeface(font);
		youMightTitleText.setTypeface(font);
		typeText.setTypeface(font);
		minsText.setTypeface(regularFont);
		statusInfoText.setTypeface(lightFont);
		audioDurationText.setTypeface(regularFont);
		bufferingText.setTypeface(lightFont);

		playButtonSection.setOnClickListener(this);
		playAudioSection.setOnClickListener(this);
		stopAudioSection.setOnClickListener(this);
		backSection.setOnClickListener(this);
		startSurveySection.setOnClickListener(this);
		downloadSection.setOnClickListener(this);
		shareDownloadSection.setOnClickListener(this);
		viewOnWebSection.setOnClickListener(this);
		btnBookmarkSection.setOnClickListener(this);
		worthItSection.setOnClickListener(this);
		openInWebSection.setOnClickListener(this);
		topbarCommentSection.setOnClickListener(this);
		bottomRecommendSection.setOnClickListener(this);
		imgYouMightClose.setOnClickListener(this);
		youMightBeInterestedSection.setOnClickListener(this);

		// The orientation at creation picks the layout: landscape narrows the content to 70% of
		// the width through setLandscapeLayout, and portrait fills the parent.
		// onConfigurationChanged repeats this on rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setLandscapeLayout();
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		// The gesture listener on the scroll view hides or shows the bars by drag direction; see
		// SlideGestureListener.
		SlideGestureListener slideGestureListener = new SlideGestureListener(VideoScreenActivity.this);
		scrollView.setOnTouchListener(slideGestureListener);

		// The download button appears only when the app allows downloads. Comments, like and
		// recommend appear only when it allows social features.
		if (appVO.isAllowDownload())
		{
			downloadSection.setVisibility(View.VISIBLE);
		}
		else
		{
			downloadSection.setVisibility(View.GONE);
		}

		if (!appVO.isAllowSocial())
		{
			topbarCommentSection.setVisibility(View.GONE);
			worthItSection.setVisibility(View.GONE);
			bottomRecommendSection.setVisibility(View.GONE);
		}
		else
		{
			topbarCommentSection.setVisibility(View.VISIBLE);
			worthItSection.setVisibility(View.VISIBLE);
			bottomRecommendSection.setVisibility(View.VISIBLE);
		}
		titleEditText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				animateTopBar();
			}
		});

		descriptionText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				animateTopBar();
			}
		});

		tapAwareLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				animateTopBar();
			}
		});

		// toggle the bars while the top bar is hidden and the end of the description or the title comes into view
		ScrollChangeListener scrollChangeListener = new ScrollChangeListener()
		{
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt)
			{
				// getLocalVisibleRect reports whether any part of the view is on screen. The
				// rectangle it fills is not read.
				Rect scrollBounds = new Rect();
				if (topBar.getVisibility() != View.VISIBLE)
				{

					if (descriptionEndPoint.getLocalVisibleRect(scrollBounds))
					{
						animateTopBar();
					}

					if (titleEditText.getLocalVisibleRect(scrollBounds))
					{
						// t < oldt means the content scrolled back toward the top, so with the
						// title visible the bars return only on an upward scroll.
						if (t < oldt)
						{
							animateTopBar();
						}
					}
				}
			}
		};
		scrollView.setScrollListener(scrollChangeListener);
		// The top bar logo loads from the application metadata's top bar icon URL, with the
		// bundled logo shown while it loads.
		DrawableTypeRequest<String> imageRequest = Glide.with(this).load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon());
		imageRequest.placeholder(R.drawable.topbar_logo);
		imageRequest.into(logoImage);

		videoImageSection.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// The zoom screen opens only for a large image already cached at <files
					// dir>/dhq/Images/ListImages/<cid>big.png that decodes as a bitmap and exists.
					// Otherwise the tap does nothing.
					String imagePath = getApplicationContext().getFilesDir() + "/dhq/Images/ListImages/" + currentDataVO.getCid() + "big.png";
					if (Utils.decodeFileBitmap(new File(imagePath)) != null)
					{
						videoImage.setPath(imagePath);
						if (new File(videoImage.getPath()).exists())
						{
							Intent intent = new Intent(VideoScreenActivity.this, ImageZoomActivity.class);
							intent.putExtra("path", videoImage.getPath());
							startActivity(intent);
						}
					}
				}
				catch (Exception e)
				{
					Utils.logExceptionDetails(9087, "Error in videoimageLayout Click (ImageZoomActivity) VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(VideoScreenActivity.this), VideoScreenActivity.this, e);
				}
			}
		});

		// AppState's current data is checked here because currentDataVO is still the empty initial
		// object while onCreate calls bindViews.
		if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("article") || AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("embed"))
		{
			openInWebSection.setVisibility(View.VISIBLE);
		}

		// The submitting overlay also swallows touches, which blocks the screen while pending
		// responses are sent.
		submittingOverlay.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	}

	public void sendContentRequest(String filePath)
	{
		// Queues a file download for the current cid through DownloadManager, resuming from the
		// percentage stored in the database. It does nothing when the network is not usable.
		if (Utils.isNetworkUsable(this))
		{
			new DownloadManager(this).queueDownload(this, cid, DBManager.getInstance().getDownloadPercentage(cid), filePath, currentDataVO, 2);
		}
	}

	public boolean isDownloadRunning()
	{
		// Returns DBManager.isDownloadFinished for cid unchanged. The download button and
		// showDownloadPrompt treat true as a transfer in progress.
		return DBManager.getInstance().isDownloadFinished(cid);
	}

	public boolean isDownloadIncomplete()
	{
		// True when DBManager reports a partial file for cid; the download button then offers to
		// resume.
		return DBManager.getInstance().isVideoPartiallyDownloaded(cid);
	}

	// load DATA from Database
	public boolean loadDataFromDb()
	{
		// Looks for the item first in the saved-downloads table, then in the temporary cache, and
		// displays the first entry whose stored cid matches. It returns true when either matched,
		// and false when neither did or an exception came first. A saved-downloads hit also marks
		// the item as saved and, when a downloading row exists, switches the icon to delete.
		boolean dataExists = false;
		try
		{
			downloadedContent = DBManager.getInstance().getLongJsonFromSavedDownloads(cid);
			if (downloadedContent != null && downloadedContent.getCidFromDB().equalsIgnoreCase(cid))
			{
				fromCache = true;
				fromSavedDownloads = true;
				loadedDataVO = downloadedContent.fnGetDataVO();
				Utils.logByLevel("d", "old item", "showing from downloads table");
				displayContent();

				if (DBManager.getInstance().rowExists(currentDataVO.getCid(), "video_downloading_table", "_videocid"))
				{
					if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this))
					{
						downloadImage.setImageResource(R.drawable.delete);
					}
					else
					{
						downloadImage.setImageResource(R.drawable.delete_white);
					}
				}
			}
			else
			{
				LongJsonVO data = DBManager.getInstance().getLongJsonFromTempCacheTable(cid);
				if (data == null || !data.getCidFromDB().equalsIgnoreCase(cid))
				{
					return dataExists;
				}
				fromCache = true;
				loadedDataVO = data.fnGetDataVO();
				Utils.logByLevel("d", "article image url=", "" + loadedDataVO.getThumburl());
				Utils.logByLevel("d", "old item", "showing from cached data");
				displayContent();
			}
			dataExists = true;
		}
		catch (Exception e)
		{
			Utils.logException(e, "loadDataFromDB", "VideoScreenActivity");
		}

		return dataExists;
	}

	public final void setLandscapeLayout()
	{
		// Narrows the content to 70% of the display width at full height; a 2000 px display gives
		// 1400 px.
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = (int) (display.getWidth() * 0.7);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public final void openCommentsDialog(final boolean fromNotifications, final String notificationType)
	{
		// Opens the comments screen for result with request code 20, which onActivityResult checks
		// before updating the comment count. uid is refreshed from the device's user id first. The
		// cid falls back to AppState's base URL when the loaded item's cid is empty. Only
		// COMMENT_KF and LIKE_KF are passed on as notification types; anything else becomes an
		// empty string.
		try
		{
			Intent intent = new Intent(this, CommentsDialogThemeActivity.class);
			uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this));
			intent.putExtra("uid", uid);
			if (!currentDataVO.getCid().equals(""))
			{
				intent.putExtra("cid", currentDataVO.getCid());
			}
			else
			{
				intent.putExtra("cid", AppState.getInstance().getBaseUrl());
			}
			intent.putExtra("channel_id", channelId);
			intent.putExtra("likesCount", "" + currentDataVO.getLikes());
			intent.putExtra("commentsCount", "" + currentDataVO.getComments());
			intent.putExtra("listItemPosition", "" + listPosition);
			if (fromNotifications)
			{
				intent.putExtra("fromNotifications", true);
			}
			else
			{
				intent.putExtra("fromNotifications", false);
			}
			if (notificationType.equals("COMMENT_KF"))
			{
				intent.putExtra("notificationType", "COMMENT_KF");
			}
			else if (notificationType.equals("LIKE_KF"))
			{
				intent.putExtra("notificationType", "LIKE_KF");
			}
			else
			{
				intent.putExtra("notificationType", "");
			}
			startActivityForResult(intent, 20);
		}
		catch (Exception e)
		{
			Utils.logExceptionDetails(9087, "Error in openCommentsDialog VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);

		}
	}

	public DataVO parseDataVO(JSONObject data) throws JSONException
	{
		// Turns a content JSON object into a DataVO with CategoryManager, using its cid field and
		// AppState's content map. A null object yields an empty DataVO.
		DataVO dataVO = new DataVO();
		if (data != null)
		{
			String url = data.optString("cid");
			dataVO = contentParser.parseContent(AppState.getInstance().getContent().getMap(), data, url, false, true, false, "", "");
		}
		return dataVO;
	}

	public final void playAudioFile(String audioUrl)
	{
		// Starts a new playback session when the media service is not running, and toggles the
		// existing one when it is. Offline, only paths containing the app's files directory are
		// played; others get a no-connection toast. Online, http and https sources show the
		// buffering label until the seek bar sees the first second. The service is started with
		// action.PLAY, then bound.
		try
		{
			audioPath = audioUrl;

			if (!Utils.isServiceRunning(this, MediaPlayerService.class.getName()))
			{
				if (!Utils.isNetworkUsable(this))
				{
					// no internet connection, only a local file can be played
					if (audioPath.contains(getFilesDir().toString()))
					{
						// The offline test is a substring match on the files directory, so a file
						// under external storage takes the toast branch when there is no network.
						startMediaService(audioUrl, "action.PLAY");
						bindAudioService();
					}
					else // else show toast
					{
						Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					if (audioPath.contains("http://") || audioPath.contains("https://"))
					{
						bufferingText.setVisibility(View.VISIBLE);
					}
					startMediaService(audioUrl, "action.PLAY");
					bindAudioService();
				}
			}
			else
			{
				// if something is already playing/paused..
				toggleAudioPlayback();
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final void playAudioFromSource()
	{
		// Chooses a source in order: <basePath>/dhq/Audios/<cid>.mp3 on external storage, the same
		// path under the app's files directory, then streaming URLs from AppState's current data
		// and from currentDataVO. A URL counts only if it is not "", "NA" or "null". Local plays
		// also report access with a uid/cid request to VideoAccessed.aspx.
		try
		{
			if (Utils.isExternalStorageAvailable())
			{
				final String externalPath = AppConstants.basePath + "/dhq/Audios/" + cid + ".mp3";
				final File externalFile = new File(externalPath);

				if (externalFile.exists())
				{
					prepareAudioPlayback();
					playAudioFile(externalFile.getAbsolutePath());
					String jsonRequest = contentParser.buildTwoFieldJson(uid, cid, "uid", "cid").toString();
					contentParser.fetchData(this, jsonRequest, "VideoAccessed.aspx", true, 276);
				}
				else
				{
					final String internalPath = getFilesDir() + "/dhq/Audios/" + cid + ".mp3";
					final File internalFile = new File(internalPath);

					if (internalFile.exists())
					{
						prepareAudioPlayback();
						playAudioFile(internalFile.getAbsolutePath());
						String jsonRequest = contentParser.buildTwoFieldJson(uid, cid, "uid", "cid").toString();
						contentParser.fetchData(this, jsonRequest, "VideoAccessed.aspx", true, 276);
					}
					else
					{
						// When neither local file exists, the downloading row goes through
						// updateCidCascade, a stream URL is tried, and the missing internal path
						// is logged.
						DBManager.getInstance().updateCidCascade(cid, "video_downloading_table", "_videocid");
						try
						{
							// try with available data
							if (!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null"))
							{
								playAudioFile(AppState.getInstance().getCurrentData().getAudioUrl());
							}
							// again from db
							else if (!currentDataVO.getAudioUrl().equals("") && !currentDataVO.getAudioUrl().equalsIgnoreCase("NA") && !currentDataVO.getAudioUrl().equalsIgnoreCase("null"))
							{
								playAudioFile(currentDataVO.getAudioUrl());
							}
							else
							{
								Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
							}

							Utils.logExceptionDetails(175, "URL " + internalPath + " Error:" + internalPath, AppState.getInstance().getDeviceId(this), this, null);
						}
						catch (Exception e)
						{
							Utils.logException(e, "", "");
						}
					}
				}
			}
			else
			{
				// else play stream
				if (!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null"))
				{
					playAudioFile(AppState.getInstance().getCurrentData().getAudioUrl());
				}
				else
				{
					// again from db
					if (!currentDataVO.getAudioUrl().equals("") && !currentDataVO.getAudioUrl().equalsIgnoreCase("NA") && !currentDataVO.getAudioUrl().equalsIgnoreCase("null"))
					{
						playAudioFile(currentDataVO.getAudioUrl());
					}
					else
					{
						Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
		catch (Exception ex)
		{
		}
	}

	// PLAY / PAUSE AUDIO
	public final void toggleAudioPlayback()
	{
		try
		{
			// Pausing drops the foreground notification before pausing. Playing shows the
			// buffering label for streamed paths, starts the service, posts the notification only
			// if the service reports playing right away, and starts the seek bar refresh.
			// mediaService must be bound; otherwise the exception is swallowed and nothing
			// changes.
			if (mediaService.isPlaying())
			{
				newPlayAudio.setImageResource(R.drawable.inside_play);
				stopAudioForeground();
				mediaService.pausePlayback();
			}
			else
			{
				prepareAudioPlayback();

				if (audioPath != null && (audioPath.contains("http://") || audioPath.contains("https://")))
				{
					bufferingText.setVisibility(View.VISIBLE);
				}
				newPlayAudio.setImageResource(R.drawable.audiopause);
				mediaService.play();
				if (mediaService.isPlaying())
				{
					showAudioNotification(cid, "audio", AppState.getInstance().getCurrentData().getTitle(), getResources().getString(R.string.mediaplaying), 1, false, false);
				}
				initAudioUi();
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void displayContent()
	{
		// Makes loadedDataVO the item on screen: it stores it in currentDataVO and AppState, takes
		// cid from it, fills the views through bindContentData, then sets the thumbnail and layout
		// by type. The "s", "form", "q", "p" and "pdf" types show the start section without a
		// thumbnail. "ig" hands over to ImageGalleryActivity and finishes this screen. Finally the
		// cached download percentage is refreshed.
		currentDataVO = loadedDataVO;

		AppState.getInstance().setCurrentData(currentDataVO);

		Utils.logByLevel("d", "title of datavo ", "=" + currentDataVO.getTitle());

		if (currentDataVO != null)
		{
			cid = currentDataVO.getCid();
			bindContentData();
			if (currentDataVO.getType().equalsIgnoreCase("article") || currentDataVO.getType().equalsIgnoreCase("embed"))
			{
				if (currentDataVO.getType().equalsIgnoreCase("article"))
				{
					loadThumbnail(currentDataVO.getThumburl(), currentDataVO.getType());
					setLayoutForType(1);
				}
				else if (currentDataVO.getType().equalsIgnoreCase("embed"))
				{
					loadThumbnail(currentDataVO.getThumburl(), currentDataVO.getType());
				}
			}
			else if (currentDataVO.getType().equalsIgnoreCase("v"))
			{
				loadThumbnail(currentDataVO.getThumburl(), currentDataVO.getType());
			}
			else if (currentDataVO.getType().equalsIgnoreCase("n"))
			{
				loadThumbnail(currentDataVO.getThumburl(), currentDataVO.getType());
				setLayoutForType(1);
			}

			else if (currentDataVO.getType().equalsIgnoreCase("s") || currentDataVO.getType().equalsIgnoreCase("form"))
			{
				loadThumbnail("", currentDataVO.getType());
				surveySection.setVisibility(View.VISIBLE);
			}
			else if (currentDataVO.getType().equalsIgnoreCase("q"))
			{
				loadThumbnail("", currentDataVO.getType());
				surveySection.setVisibility(View.VISIBLE);
			}
			else if (currentDataVO.getType().equalsIgnoreCase("p"))
			{
				loadThumbnail("", currentDataVO.getType());
				surveySection.setVisibility(View.VISIBLE);

				// For "p" items the duration line shows the slide count, so 1 gives "1 <slide>"
				// and 5 gives "5 <slides>". An empty list leaves the text bindContentData set.
				slides = currentDataVO.get_slideList();

				if (slides.size() > 1)
				{
					durationText.setText(slides.size() + " " + getResources().getString(R.string.slides) + " ");
				}
				else if (slides.size() == 1)
				{
					durationText.setText(slides.size() + " " + getResources().getString(R.string.slide) + " ");
				}
			}
			else if (currentDataVO.getType().equalsIgnoreCase("pdf"))
			{
				loadThumbnail("", currentDataVO.getType());
				surveySection.setVisibility(View.VISIBLE);
			}
			else if (currentDataVO.getType().equalsIgnoreCase("wu"))
			{
				if (currentDataVO.getSubType().equalsIgnoreCase("video"))
				{
					loadThumbnail(currentDataVO.getThumburl(), currentDataVO.getType());
				}
				else if (currentDataVO.getSubType().equalsIgnoreCase("article"))
				{
					loadThumbnail(currentDataVO.getThumburl(), currentDataVO.getType());
					setLayoutForType(1);
				}
			}

			else if (currentDataVO.getType().equalsIgnoreCase("audio"))
			{
				loadThumbnail("", currentDataVO.getType());
			}

			else if (currentDataVO.getType().equalsIgnoreCase("ig"))
			{
				setLayoutForType(1);

				// The gallery gets this screen's launch fields plus whether the data came from
				// saved downloads or the cache. search is passed as false and perishInfo as empty.
				Intent igActivity = new Intent(this, ImageGalleryActivity.class);
				AppState.getInstance().setCurrentData(currentDataVO);
				igActivity.putExtra("position", listPosition);
				igActivity.putExtra("uid", uid);
				igActivity.putExtra("search", false);
				igActivity.putExtra("isCascadeQuiz", isCascadeQuiz);
				igActivity.putExtra("perishInfo", "");
				igActivity.putExtra("cid", cid);
				igActivity.putExtra("callFromSavedDownloads", fromSavedDownloads);
				igActivity.putExtra("callFromCache", fromCache);

				startActivity(igActivity);
				finish();

			}
			else
			{
				hideThumbnailProgress(currentDataVO.getThumburl());
			}

			downloadPercent = getDownloadPercent();

		}
	}

	public final void registerDownloadReceiver()
	{
		// Registers DownloadEventReceiver through Utils for every local action it handles:
		// download, playback, delete, save, bookmark and submission results. onCreate calls this
		// before loading content, and onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("Start_Download");
		filter.addAction("Stop_Download");
		filter.addAction("action_update_likes_views_on_list");
		filter.addAction("action_progress_update");
		filter.addAction("action.PLAY");
		filter.addAction("action.STOP");
		filter.addAction("action_delete_content");
		filter.addAction("action_no_delete_content");
		filter.addAction("Update_DownloadMAnager");
		filter.addAction("Refresh_Update_Also_Seen_Count");
		filter.addAction("finish_all_activities_close_app");
		filter.addAction("action_bookmark_successful");
		filter.addAction("action_bookmark_unsuccessful");
		filter.addAction("action_save_successfull");
		filter.addAction("action_save_unsuccessfull");
		filter.addAction("action_Delete_successfull");
		filter.addAction("action_Delete_unsuccessfull");
		filter.addAction("action_Pending_Submission_Successfull");
		filter.addAction("action_Pending_Submission_UnSuccessfull");
		Utils.registerLocalReceiver(this, filter, downloadReceiver);
	}

	public final void updateDownloadUi(boolean isPaused)
	{
		// Shows the progress area. With isPaused, the stored percent is drawn as secondary
		// progress, and the primary bar shows one point less while the download is not finished
		// (40 gives 39 over 40), otherwise 0. Without isPaused, the primary bar shows the percent.
		try
		{
			boolean downloadPaused = !DBManager.getInstance().isDownloadFinished(cid);
			progressLayout.setVisibility(View.VISIBLE);
			topbarPercentText.setVisibility(View.VISIBLE);
			downloadImage.setVisibility(View.GONE);
			downloadProgressBar.setVisibility(View.VISIBLE);
			downloadProgressBar.setMax(100);
			downloadPercent = getDownloadPercent();
			if (isPaused)
			{
				downloadProgressBar.setSecondaryProgress(downloadPercent);
				if (downloadPaused)
				{
					downloadProgressBar.setProgress(downloadPercent - 1);
				}
				else
				{
					downloadProgressBar.setProgress(0);
				}
			}
			else
			{
				downloadProgressBar.setProgress(downloadPercent);
				downloadProgressBar.setSecondaryProgress(0);
			}

			// Labels: a percentage with "paused" while not finished, a plain percentage when
			// SyncStatus has the cid cached or pending, otherwise a percentage with "queued". A
			// stored -1 shows "queued" when three or more downloads sit in 0..99, and
			// "initializing" otherwise.
			if (downloadPercent != -1)
			{
				if (downloadPaused)
				{
					progressPercentText.setText(downloadPercent + "% paused");
					topbarPercentText.setText(downloadPercent + "%");
				}
				else if (SyncStatus.hasCachedEntry(cid) || SyncStatus.isPending(cid))
				{
					progressPercentText.setText(downloadPercent + "%");
					topbarPercentText.setText(downloadPercent + "%");
				}
				else
				{
					progressPercentText.setText(downloadPercent + "% " + getResources().getString(R.string.queued));
				}
			}
			else
			{
				int dropCount = countCompletedDownloads();
				if (dropCount >= 3)
				{
					progressPercentText.setText(getResources().getString(R.string.queued));
				}
				else
				{
					progressPercentText.setText(getResources().getString(R.string.initializing_download));
				}
			}

		}
		catch (Exception ex)
		{
		}
	}

	public void checkSavedDownloadState()
	{
		// Check whether the content is saved in download, not deleted
		if (DBManager.getInstance().rowExists(currentDataVO.getCid(), "video_downloading_table", "_videocid"))
		{
			if (!DBManager.getInstance().rowExists(currentDataVO.getCid(), "saveToDownloads", "_cid") && AppState.getInstance().isDirty())
			{
				progressPosition = 0;
				downloadTotal = 1;
				if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this))
				{
					downloadImage.setImageResource(R.drawable.delete);
				}
				else
				{
					downloadImage.setImageResource(R.drawable.delete_white);
				}
				switchReason = "switchedFromDownloads";
				fromSavedDownloads = true;
				DBManager.getInstance().insertToSaveToDownloads(currentDataVO.getCid(), currentDataVO, progressPosition, downloadTotal);
			}
		}
	}

	public final void saveDownloadToDb(long position, long total)
	{

		// Records a successful save: it stamps the download date as yyyy-MM-dd HH:mm:ss and
		// inserts the item under AppState's base URL. When no downloading row exists, audio, "v"
		// and "pdf" items with a content URL get a row at -1 for that URL, and audio or "v" items
		// without one get none. Any other item, a URL-less pdf included, is stored at 100 with no
		// URL, and only then is the item's data saved.
		currentDataVO.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		DBManager.getInstance().insertToSaveToDownloads(AppState.getInstance().getBaseUrl(), currentDataVO, position, total);

		// If the cid is already in the downloading table do not reset it to -1
		if (!(DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid")))
		{
			if (!currentDataVO.getContentUrl().equals("") && !currentDataVO.getContentUrl().equalsIgnoreCase("NA") && (currentDataVO.getType().equalsIgnoreCase("audio") || currentDataVO.getType().equalsIgnoreCase("v") || currentDataVO.getType().equalsIgnoreCase("pdf")))
			{
				DBManager.getInstance().insertVideoDownloading(currentDataVO.getCid(), "-1", "true", currentDataVO.getContentUrl());
			}
			else if (currentDataVO.getType().equalsIgnoreCase("audio") || currentDataVO.getType().equalsIgnoreCase("v"))
			{

			}
			else
			{
				DBManager.getInstance().insertVideoDownloading(currentDataVO.getCid(), "100", "false", "");
			}
			DBManager.getInstance().saveData(currentDataVO);
		}
	}

	public final void saveCidPrefs()
	{
		// Writes the list position, uid and search flag to the default shared preferences on stop.
		// loadCidInfoFromPrefs reads cidInfoPref, not these.
		SharedPreferences prefsInfo = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefsInfo.edit();
		editor.putInt("position", listPosition);
		editor.putString("uid", uid);
		editor.putBoolean("search", searchEnabled);
		editor.apply();

	}

	public final void setResultWithIntent(int resultCode)
	{
		// Reuses the launch intent as the result data, adding the list position and the like count
		// from AppState's current data as strings.
		Intent data = getIntent();
		data.putExtra("listItemPos", listPosition + "");
		data.putExtra("likesCount", AppState.getInstance().getCurrentData().getLikes() + "");
		setResult(resultCode, data);
	}

	public final void saveEncryptionStatus(int status)
	{
		// Stores the encryption status under cid. It is reset to 0 when a deletion is sent and
		// when a file download completes, before PDF encryption starts.
		try
		{
			SharedPreferences encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = encryptionStatusPrefs.edit();
			editor.putInt(cid, status);
			editor.apply();
		}
		catch (Exception e)
		{
			Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", DecryptPdfTask.class.getSimpleName());
		}
	}

	public final void loadThumbnail(String url, String type)
	{
		// Sizes and loads the header image and colours the vertical strips by type. Thumbnail
		// height is width × 9 / 16 on phones and on tablets in portrait (1080 px wide gives 607
		// px), and width × 4 / 16 on tablets in landscape (1920 gives 480). Exceptions are
		// ignored.
		try
		{
			ProgressBar thumbnailprogress = (ProgressBar) findViewById(R.id.thumbnailprogress);
			thumbnailprogress.setVisibility(View.GONE);
			Display display = getWindowManager().getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int width = display.getWidth();
			@SuppressWarnings("deprecation")
			int height = display.getHeight();

			if (getResources().getBoolean(R.bool.isTablet))
			{
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					height = width * 4 / 16;
				}
				else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					height = width * 9 / 16;
				}
			}
			else
			{
				height = width * 9 / 16;
			}

			// "s" or form items, "q", "p" and "pdf" each get their own strip colour, and other
			// types keep the layout's colours. The "s" test compares the argument
			// case-sensitively, while form is tested on currentDataVO ignoring case.
			if (type.equals("s") || currentDataVO.getType().equalsIgnoreCase("form"))
			{
				middleVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
				topVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
			}
			else if (type.equals("q"))
			{
				middleVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
				topVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
			}
			else if (type.equals("p"))
			{
				middleVertical.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
				topVertical.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
			}
			else if (type.equals("pdf"))
			{
				middleVertical.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
				topVertical.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
			}

			// For web-based types the icon is reset to the download image unless the item came
			// from saved downloads, where the delete icon set earlier must stay.
			if (currentDataVO.getType().equalsIgnoreCase("wu") || currentDataVO.getType().equalsIgnoreCase("article") || currentDataVO.getType().equalsIgnoreCase("embed"))
			{
				Utils.logByLevel("d", "inside set image", "type=" + currentDataVO.getType());
				if (!fromSavedDownloads)
				{
					if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this))
					{
						downloadImage.setImageResource(R.drawable.downloads);
					}
					else
					{
						downloadImage.setImageResource(R.drawable.download_white);
					}
				}
			}
			// An empty, "NA", "null" or "0" URL hides the whole image area. Otherwise the area is
			// sized and Glide loads the image centre-cropped, with a placeholder shown while
			// loading.
			if (!url.equals("") && !url.equalsIgnoreCase("NA") && !url.equalsIgnoreCase("null") && !url.equals("0"))
			{
				videoLayout.setVisibility(View.VISIBLE);
				videoImageSection.getLayoutParams().height = height;
				videoImageSection.getLayoutParams().width = width;

				DrawableTypeRequest<String> imageRequest = Glide.with(this).load(url);
				imageRequest.placeholder(R.drawable.list_video_image_notloaded);
				imageRequest.into(videoImage);
				videoImage.setAdjustViewBounds(true);
				videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				videoLayout.setVisibility(View.GONE);
			}

		}
		catch (Exception e)
		{
		}

	}

	public final void toggleLike()
	{
		// Brings the like count and icon into line after a like change has reached the database.
		// If DBManager now marks the item as a favourite, AppState's like count goes up by one (10
		// becomes 11) and the red icon is posted; otherwise the count goes down by one. It runs
		// for the action_update_likes_views_on_list broadcast.
		try
		{
			if (DBManager.getInstance().isBookmarkFavourite(currentDataVO.getCid()))
			{
				AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() + 1L);
				currentDataVO.setFav(true);
				handler.post(new Runnable()
				{
					public void run()
					{
						likeImage.setImageResource(R.drawable.like_filled_red);
					}
				});
			}
			else if (!DBManager.getInstance().isBookmarkFavourite(currentDataVO.getCid()))
			{
				AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() - 1L);
				currentDataVO.setFav(false);
				handler.post(new Runnable()
				{
					public void run()
					{
						if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(VideoScreenActivity.this))
						{
							likeImage.setImageResource(R.drawable.detail_likes);
						}
						else
						{
							likeImage.setImageResource(R.drawable.like_white);
						}
					}
				});
			}
		}
		catch (Exception e)
		{
		}
	}

	// Touch listener for the scroll view that hides the bars while the user drags content upward
	// and shows them while dragging downward, but only while the end of the description is off
	// screen. Every event is then passed to a GestureDetector whose fling and scroll callbacks
	// return false.
	public class SlideGestureListener extends SimpleOnGestureListener implements OnTouchListener
	{
		public GestureDetector	gestureDetector;
		/**
		 * Raw Y of the previous move event, -1 when no drag is in progress. It is reset on
		 * ACTION_UP.
		 */
		public float			lastY	= -1;
		public float			currentY;

		public SlideGestureListener(Context context)
		{
			this(context, null);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return super.onSingleTapUp(e);
		}

		public SlideGestureListener(Context context, GestureDetector gestureDetector)
		{
			// Creates its own GestureDetector, with itself as the listener, when none is supplied.
			if (gestureDetector == null) gestureDetector = new GestureDetector(context, this);
			this.gestureDetector = gestureDetector;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
				{
					lastY = -1;
					break;
				}
				case MotionEvent.ACTION_DOWN:
				{
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					try
					{
						Rect scrollBounds = new Rect();
						// Toggling by drag stops once the end of the description is visible,
						// leaving that region to the scroll listener set up in bindViews.
						if (!descriptionEndPoint.getLocalVisibleRect(scrollBounds))
						{
							currentY = event.getRawY();
							if (lastY != -1)
							{
								// A 1 px dead band ignores jitter: from lastY 500, a move to 498
								// hides the bars, a move to 502 shows them, and a move to 499.5
								// does nothing.
								if (lastY > currentY + 1)
								{
									if (topBar.getVisibility() != View.INVISIBLE)
									{
										topBar.setVisibility(View.INVISIBLE);
										topBar.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.slide_bottom_to_top));

										bottomBarButtonSection.setVisibility(View.GONE);
										bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.shrink_to_bottom));
									}
								}
								else if (lastY + 1 < currentY)
								{
									if (topBar.getVisibility() != View.VISIBLE)
									{
										topBar.setVisibility(View.VISIBLE);
										topBar.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.slide_top_to_bottom));

										bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.grow_from_bottom));
										bottomBarButtonSection.setVisibility(View.VISIBLE);
									}
								}
							}

							lastY = currentY;
						}
					}
					catch (Exception ex)
					{
					}
					break;
				}
			}

			// The detector's result becomes this listener's return value, so the scroll view keeps
			// handling the event unless the detector consumes it.
			return gestureDetector.onTouchEvent(event);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}
	}

	// Handles the local broadcasts registered in registerDownloadReceiver. Progress and start or
	// stop events refresh the download UI, play and stop control audio, delete and save results
	// update the database and icons, and submission results close the overlay.
	// finish_all_activities_close_app finishes the screen. Any exception is swallowed, so a
	// malformed broadcast leaves the screen unchanged.
	public class DownloadEventReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			try
			{
				if (intent.getAction().equals("Start_Download"))
				{
					resetDownloadProgress();
				}
				else if (intent.getAction().equals("action_progress_update"))
				{
					// The value sits in the extras bundle named "bundle", keyed by the action name
					// itself, and the bar update runs on the UI thread.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Bundle b = intent.getExtras().getBundle("bundle");
							applyDownloadProgress(b.getInt("action_progress_update"));
						}
					});
				}
				else if (intent.getAction().equals("Stop_Download"))
				{
					refreshDownloadProgress();
				}
				else if (intent.getAction().equals("action_update_likes_views_on_list"))
				{
					toggleLike();
				}
				else if (intent.getAction().equals("action.PLAY"))
				{
					toggleAudioPlayback();
				}
				else if (intent.getAction().equals("action.STOP"))
				{
					stopAudioPlayback();
				}
				else if (intent.getAction().equals("action_delete_content"))
				{
					// A deletion goes to the server only while VideoPlayerScreen.canDeleteContent
					// is set, and the flag is cleared after sending, so one request is made per
					// permission. The encryption status is reset first, and confirmation arrives
					// later as action_Delete_successfull.
					if (VideoPlayerScreen.canDeleteContent)
					{
						// reset it
						saveEncryptionStatus(0);
						String filepath = Utils.buildDownloadContentDeleteJson(VideoScreenActivity.this, cid);
						Utils.startDownloadTask(VideoScreenActivity.this, "downloadContentDelete", filepath, "ContentDownload.aspx", 276);
						VideoPlayerScreen.canDeleteContent = false;
					}
				}
				else if (intent.getAction().equals("action_no_delete_content"))
				{
					// The user kept the content, so the icon returns to delete.
					handler.post(new Runnable()
					{
						public void run()
						{
							// switch icon to delete
							if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(VideoScreenActivity.this))
							{
								downloadImage.setImageResource(R.drawable.delete);
							}
							else
							{
								downloadImage.setImageResource(R.drawable.delete_white);
							}
						}
					});
				}
				else if (intent.getAction().equals("action_Delete_successfull"))
				{
					// The confirmation carries the cid to remove. deleteContent uses it for the
					// database rows, the broadcast and the player check, while stopping the
					// transfer acts on currentDataVO.
					Bundle b = intent.getExtras().getBundle("bundle");
					String cidToDelete = b.getString("cidToDelete");
					deleteContent(cidToDelete);
				}
				else if (intent.getAction().equals("action_Delete_unsuccessfull"))
				{
					showToastMessage(getResources().getString(R.string.Message_Content_not_deleted));
				}
				else if (intent.getAction().equals("action_delete_content"))
				{
				}
				else if (intent.getAction().equals("action_save_successfull"))
				{
					// A confirmed save records the item locally with position 0 and total 1,
					// switches the icon to delete, and marks it downloaded under AppState's base
					// URL. For audio and pdf items with a usable urlToDownload, the file transfer
					// is queued next. savePending is cleared only after refreshDeleteIcon has used
					// it.
					progressPosition = 0;
					downloadTotal = 1;
					Bundle b = intent.getExtras().getBundle("bundle");
					String len = b.getString("urlToDownload");
					String cid = b.getString("cidToDelete");
					saveDownloadToDb(progressPosition, downloadTotal);
					// refresh the download menu option icon
					refreshDeleteIcon();
					DBManager.getInstance().updateIsDownloads(AppState.getInstance().getBaseUrl(), 1L);

					// if audio file save audio file
					if (currentDataVO.getType().equalsIgnoreCase("audio") || currentDataVO.getType().equalsIgnoreCase("pdf"))
					{
						if (len != null && !len.equals("") && !len.equals(" "))
						{
							queueAudioDownload(len);
						}
					}
					savePending = false;
				}
				else if (intent.getAction().equals("action_save_unsuccessfull"))
				{
					showToastMessage(getResources().getString(R.string.Message_content_not_saved));
				}
				else if (intent.getAction().equals("action_Pending_Submission_Successfull"))
				{
					Bundle b = intent.getExtras().getBundle("bundle");
					String cid = b.getString("cidToDelete");
					String len = b.getString("urlToDownload");

					// The submitting overlay is hidden, and a message shows the thank-you title
					// and text from the current data, or default strings when either is empty or
					// "null".
					handler.post(new Runnable()
					{
						public void run()
						{

							submittingOverlay.setVisibility(View.GONE);

							String msgTitle = "";
							String msgBody = "";

							if (AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("") || AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("null"))
							{
								msgTitle = getResources().getString(R.string.systemmessage);
							}
							else
							{
								msgTitle = Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle());
							}
							if (AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("") || AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("null"))
							{
								msgBody = getResources().getString(R.string.thankyou_page_text);
							}
							else
							{
								msgBody = Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getText());
							}

							NotificationHelper.handleNotification(VideoScreenActivity.this, msgTitle, msgBody, 11, 0, false, "");
						}
					});
				}
				else if (intent.getAction().equals("action_Pending_Submission_UnSuccessfull"))
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							submittingOverlay.setVisibility(View.GONE);
						}
					});
				}
				else if (intent.getAction().equals("finish_all_activities_close_app"))
				{
					finish();
				}

				// Bookmark failures are checked after the else-if chain. Only position -1, the
				// value this screen passes to sendBookmarkRequest, is handled: the bookmark is
				// flipped back in the database, on the icon and in currentDataVO.
				if (intent.getAction().equals("action_bookmark_unsuccessful"))
				{
					Bundle bundle = intent.getExtras().getBundle("bundle");
					int position = bundle.getInt("itemPosition");

					if (position == -1)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (DBManager.getInstance().isBookmarked(cid))
								{
									DBManager.getInstance().saveBookmark(cid, 0);
									if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(VideoScreenActivity.this))
									{
										bookmarkImage.setImageResource(R.drawable.list_bookmark);
									}
									else
									{
										bookmarkImage.setImageResource(R.drawable.bookmark_white);
									}
									currentDataVO.setBookMarked(false);
								}
								else
								{
									DBManager.getInstance().saveBookmark(cid, 1);
									bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
									currentDataVO.setBookMarked(true);
								}
							}
						});

					}

				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Dispatches on the result code first: 16 opens the quiz or slides again, 11 from the
		// comments screen (request 20) updates the comment count, 5 finishes, 200 and 201 close
		// the screen, and 15 shows the download prompt. After that, request 102, the direct-link
		// web view started in onCreate, closes this screen whatever its result.
		switch (resultCode)
		{
			case 16:
				openQuizOrSlides();
				break;
			case 11:
				if (requestCode == 20 && data != null)
				{
					final int comments = data.getExtras().getInt("commentsCount");
					data.getExtras().getInt("likesCount");
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if (appVO.isAllowSocial())
							{
								currentDataVO.setComments(comments);
								// With 1 comment the singular word is used and with more the
								// plural; 0 leaves the previous text.
								if (comments == 1)
								{
									commentsText.setText(comments + " " + getResources().getString(R.string.CommentDialog_comment));
								}
								else if (comments > 0)
								{
									commentsText.setText(comments + " " + getResources().getString(R.string.CommentsDialog_comments));
								}

							}
						}
					});
				}
				break;
			case 5:
				finish();
				break;
			case 200:
			case 201:
				closeActivity();
				break;
			case 15:
				showDownloadPrompt();
				break;
		}
		if (requestCode == 102)
		{
			closeActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back goes through closeActivity, so the list refresh broadcast and the result are sent
		// before finishing.
		closeActivity();
	}

	@Override
	public void onClick(final View v)
	{
		// One click handler for every section wired in bindViews, dispatched on view id.
		switch (v.getId())
		{
			case R.id.backSection:
				closeActivity();
				break;
			case R.id.open_in_web_section:
			case R.id.viewOnWebSection:
				openInBrowser();
				break;
			case R.id.bottomRecommendSection:
				// Recommending needs network and the item's can_recommend flag. It opens the user
				// list and sets UserListActivity.searchOpen, so onResume plays the matching exit
				// animation on return.
				if (Utils.isNetworkUsable(this))
				{
					if (currentDataVO.isCan_recommend())
					{
						Intent intent = new Intent(this, UserListActivity.class);
						intent.putExtra("ContentId", currentDataVO.getCid());
						startActivity(intent);
						overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
						UserListActivity.searchOpen = true;
					}
					else
					{
						Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					NotificationHelper.handleNotification(VideoScreenActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
				}
				break;
			case R.id.playAudioButtonSection:
				playAudio();
				break;
			case R.id.stopAudioButtonSection:
				stopAudioPlayback();
				break;
			case R.id.playButtonSection:
				// Embed items open their content URL in the in-app web view and set openMode to 1
				// for the watch event. Every other type goes to VideoPlayerScreen with the cid as
				// activitytolaunch.
				if (currentDataVO.getType().equalsIgnoreCase("embed"))
				{
					if (currentDataVO.getContentUrl().length() > 0 && !currentDataVO.getContentUrl().equalsIgnoreCase(""))
					{
						openMode = 1;
						Intent gotoParticularScreen = createWebViewIntent(this, currentDataVO.getContentUrl(), Utils.decodeUnicodeEscapes(currentDataVO.getTitle()));
						gotoParticularScreen.putExtra("isOpenInBrowser", false);
						gotoParticularScreen.putExtra("catId", currentDataVO.getCid());
						startActivity(gotoParticularScreen);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
					else
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// the player screen takes the item to play from its activitytolaunch extra
					startActivity(new Intent(this, VideoPlayerScreen.class).putExtra("activitytolaunch", currentDataVO.getCid()));
				}
				break;

			case R.id.inside_downloadSection:
				if (Utils.isNetworkUsable(this))
				{
					// A saved item gets a prompt through NotificationHelper, with its cid: resume
					// when partially downloaded, pause when isDownloadRunning reports true, delete
					// otherwise.
					if (fromSavedDownloads)
					{
						if (isDownloadIncomplete())
						{
							NotificationHelper.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false, cid);
						}
						else if (isDownloadRunning())
						{
							NotificationHelper.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false, cid);
						}
						else
						{
							NotificationHelper.handleNotification(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, cid);
						}
					}
					else
					{
						try
						{
							// Unsaved audio needs downloads on cellular enabled or a Wi-Fi
							// connection before the prompt; without either, the user is sent a
							// message about settings. PDFs go straight to the prompt. Other types
							// are saved at once by a saveToDb request, with savePending set so the
							// success broadcast shows the saved notification.
							if (currentDataVO.getType().equals("audio"))
							{
								cellularAllowed = Utils.isDownloadOnCellularEnabled(getApplicationContext(), downloadCellularPrefs);
								if (!cellularAllowed)
								{
									if (Utils.isWifiConnected(this))
									{
										try
										{
											showDownloadPrompt();
										}
										catch (Exception ex)
										{
											Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
										}
									}
									else
									{
										NotificationHelper.handleNotification(this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
									}
								}
								else
								{
									showDownloadPrompt();
								}
							}
							else if (currentDataVO.getType().equals("pdf"))
							{
								showDownloadPrompt();
							}
							else if (!currentDataVO.getType().equals("audio") && !currentDataVO.getType().equals("pdf"))
							{
								savePending = true;
								String fileSize = Utils.buildSaveToDbJson(this, cid, "KB");
								Utils.startDownloadTask(this, "saveToDb", fileSize, "ContentDownload.aspx", 276, "");
							}
						}
						catch (Exception e)
						{
							Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_Inside_BookmarkSection:
				// Bookmark toggles are applied locally first, to the icon, the DataVO and the
				// database, then sent as a setBookmark request with status "0" or "1". List
				// position -1 lets the failure broadcast find and revert this change.
				if (currentDataVO.isBookMarked())
				{
					if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(VideoScreenActivity.this))
					{
						bookmarkImage.setImageResource(R.drawable.list_bookmark);
					}
					else
					{
						bookmarkImage.setImageResource(R.drawable.bookmark_white);
					}
					currentDataVO.setBookMarked(false);
					DBManager.getInstance().saveBookmark(currentDataVO.getCid(), 0);

					String jsonRequest = "";
					try
					{
						JSONObject json = new JSONObject();
						json.put("type", "setBookmark");
						JSONObject json_data = new JSONObject();
						json_data.put("channel_id", channelId);
						json_data.put("uid", uid);
						json_data.put("cid", cid);
						json_data.put("bookmark_status", "0");
						json.put("data", json_data);
						jsonRequest = json.toString();
						Utils.logByLevel("d", "request json", "==" + jsonRequest);
					}
					catch (Exception e)
					{
						Utils.logException(e, "onClick", "VideoScreenActivity");
					}
					Utils.sendBookmarkRequest(currentDataVO, this, jsonRequest, "Community.aspx", 276, -1);
				}
				else
				{
					bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
					currentDataVO.setBookMarked(true);
					DBManager.getInstance().saveBookmark(currentDataVO.getCid(), 1);

					String jsonRequest = "";
					try
					{
						JSONObject json = new JSONObject();
						json.put("type", "setBookmark");
						JSONObject json_data = new JSONObject();
						json_data.put("channel_id", channelId);
						json_data.put("uid", uid);
						json_data.put("cid", cid);
						json_data.put("bookmark_status", "1");
						json.put("data", json_data);
						jsonRequest = json.toString();
						Utils.logByLevel("d", "request json", "==" + jsonRequest);
					}
					catch (Exception e)
					{
						Utils.logException(e, "onClick", "VideoScreenActivity");
					}
					Utils.sendBookmarkRequest(currentDataVO, // contentvo
							this, // dailog
							jsonRequest, // json string
							"Community.aspx", // domain
							276,
							-1 // listposition
					);
				}

				break;
			case R.id.share_downloadSection:
				// Sharing sends the title and content URL as text. An empty or "NA" URL shows a
				// not-found toast instead.
				if (!currentDataVO.getContentUrl().equals("") && !currentDataVO.getContentUrl().equalsIgnoreCase("NA"))
				{
					try
					{
						startActivity(Utils.createShareIntent(this, getPackageName(), currentDataVO.getTitle() + "\n\n" + currentDataVO.getContentUrl()));
					}
					catch (Exception exp)
					{
						Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.hoursAgoSection:
			case R.id.topbarCommentSection:
				openCommentsDialog(false, "");
				break;
			case R.id.worth_itSection:
				// The channel id is reloaded before each like. The database's favourite flag
				// decides the direction, not the DataVO. The local favourite and like count are
				// saved, then a setLike request with "0" or "1" is sent. likeAction records the
				// direction for finishWithResult.
				channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());

				Utils.logByLevel("d", "is fav==", "==" + currentDataVO.isFav());

				if (DBManager.getInstance().isBookmarkFavourite(cid))
				{
					if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(VideoScreenActivity.this))
					{
						likeImage.setImageResource(R.drawable.detail_likes);
					}
					else
					{
						likeImage.setImageResource(R.drawable.like_white);
					}
					currentDataVO.setFav(false);
					likeAction = "decremented";
					DBManager.getInstance().saveBookmark(currentDataVO.getCid(), 0, (int) (currentDataVO.getLikes()));
					Utils.sendLikeRequest(this, currentDataVO.getCid(), uid, channelId, "0", "setLike");
				}
				else
				{
					likeImage.setImageResource(R.drawable.like_filled_red);
					currentDataVO.setFav(true);
					likeAction = "incremented";
					DBManager.getInstance().saveBookmark(currentDataVO.getCid(), 1, (int) (currentDataVO.getLikes()));
					Utils.sendLikeRequest(this, currentDataVO.getCid(), uid, channelId, "1", "setLike");
				}
				break;
			case R.id.startSurveySection:
				openQuizOrSlides();
				break;
			case R.id.imgYouMightClose:
				youMightBeInterestedSection.setVisibility(View.GONE);
				break;
			case R.id.youMightBeInterestedSection:
				try
				{
					// Opening the recommendation replaces AppState's base URL and current data
					// with the up-next item and saves its cid info first. openContent gets false
					// when a data row already exists for the item, and true otherwise.
					AppState.getInstance().setBaseUrl(youMightCid);
					AppState.getInstance().setCurrentData(upNextDataVO);
					SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
					Utils.saveCidInfo(this, cidInfoPref, youMightCid, "", youMightPosition, AppState.getInstance().getDataList());
					if (DBManager.getInstance().rowExists(youMightCid, "data", "_cid"))
					{
						Utils.openContent(v, upNextDataVO, youMightPosition, this, false);
					}
					else
					{
						Utils.logByLevel("d", "opening content of ", "else statement");
						Utils.openContent(v, upNextDataVO, youMightPosition, this, true);
					}
				}
				catch (Exception e)
				{
					Utils.logExceptionDetails(9087, "Error in youMightBeInterestedSection click VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{

		// Rotation is handled in place. The progress bar width becomes the display width / 2.1
		// (1080 px gives 514), the thumbnail is resized for the new orientation, and the content
		// switches between 70% and full width.
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int downloadWidth = (int) (display.getWidth() / 2.1);
		downloadProgressBar.getLayoutParams().width = downloadWidth;

		loadThumbnail(currentDataVO.getThumburl(), currentDataVO.getType());
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setLandscapeLayout();
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Sets up the screen in a fixed order: app settings, status bar, portrait lock on phones,
		// receiver registration, then cid resolution from preferences and intent. A missing cid
		// ends the screen with a toast. Otherwise it binds the views, handles direct links,
		// detects saved or cached copies and loads the content. Audio, "s" and "form" items then
		// get their playback or pending-submission handling. Any exception finishes the screen
		// with a toast.
		final Intent intent = getIntent();
		super.onCreate(savedInstanceState);

		appVO = AppState.getInstance().getMeta().getApplicationVO();

		StatusBars.applyStatusBarStyle(this);

		// handle screen orientation for phones only not tablets
		if (!getResources().getBoolean(R.bool.isTablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		startTime = System.currentTimeMillis();
		Utils.onScreenCreated();
		downloadReceiver = new DownloadEventReceiver();
		registerDownloadReceiver();

		try
		{
			contentParser = new CategoryManager(this);

			// A launch with activitytolaunch, as from the audio notification, makes that id the
			// base URL, saves it to cidInfoPref and opens MPinActivityNew. loadCidInfoFromPrefs
			// below then reads the id just saved.
			if (intent != null && intent.getExtras() != null && intent.hasExtra("activitytolaunch"))
			{
				String activitytolaunch = intent.getExtras().getString("activitytolaunch");
				AppState.getInstance().setBaseUrl(activitytolaunch);
				SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
				Utils.saveCidInfo(this, cidInfoPref, activitytolaunch, "", listPosition, null);
				Intent mPinIntent = new Intent(this, MPinActivityNew.class);
				Utils.startActivitySafely(this, mPinIntent, false);
			}

			loadCidInfoFromPrefs();
			readIntentExtras(intent);

			final DataVO contentDataVO = AppState.getInstance().getCurrentData();

			final String type = contentDataVO.getType();

			if (cid != null)
			{
				// For "ig" items the no-display theme is set before setContentView, because a
				// theme must be set before the content view is created to take effect.
				if (type.equalsIgnoreCase("ig"))
				{
					setTheme(R.style.NoDisplayTheme);
				}
				setContentView(R.layout.videoscreen_new);

				bindViews();

				// Direct-link article or embed items open their URL in the web view with request
				// 102 and hide this screen's content. onActivityResult closes the screen when that
				// view returns.
				if (contentDataVO.isIs_direct_link() && (type.equalsIgnoreCase("article") || type.equalsIgnoreCase("embed")))
				{
					String videoURL = contentDataVO.getContentUrl();
					if ((videoURL.length() > 0) && (!videoURL.equalsIgnoreCase("")) && !videoURL.equalsIgnoreCase("NA"))
					{
						Intent gotoParticularScreen = createWebViewIntent(VideoScreenActivity.this, videoURL, contentDataVO.getTitle());
						startActivityForResult(gotoParticularScreen, 102);
						openMode = 1;
						scrollView.setVisibility(View.GONE);
						topBar.setVisibility(View.GONE);
						bottomBarButtonSection.setVisibility(View.GONE);
					}
					else
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
					}
				}

				progressLayout.setVisibility(View.GONE);
				topbarPercentText.setVisibility(View.GONE);
				channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				Utils.logByLevel("d", "channelId =", "==" + channelId);
				Utils.logByLevel("d", "saved cid =", "==" + cid);

				loadedDataVO = new DataVO();

				downloadedContent = DBManager.getInstance().getLongJsonFromSavedDownloads(cid);

				// Checks for a saved copy first, then a cached one. A saved copy whose downloading
				// row is at 100 percent or more shows the delete icon.
				if (downloadedContent != null && downloadedContent.getCidFromDB().equalsIgnoreCase(cid))
				{
					Utils.logByLevel("d", "old item", "showing from downloads table");
					fromCache = true;
					fromSavedDownloads = true;
					if ((DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid")) && DBManager.getInstance().getDownloadPercentage(cid) >= 100)
					{
						if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this))
						{
							downloadImage.setImageResource(R.drawable.delete);
						}
						else
						{
							downloadImage.setImageResource(R.drawable.delete_white);
						}
					}
				}
				else if (DBManager.getInstance().getLongJsonFromTempCacheTable(cid).getCidFromDB().equalsIgnoreCase(cid))
				{
					Utils.logByLevel("d", "old item", "showing from cached data");
					fromCache = true;
				}

				// PDFs already in the database skip the network fetch and open the viewer at once.
				// Every other type, and PDFs not in the database, load through FetchTask.
				if (type.equals("pdf"))
				{
					if (loadDataFromDb())
					{
						openQuizOrSlides();
					}
					else
					{
						loadContentAsync(type);
					}
				}
				else
				{
					loadContentAsync(type);
				}

				if (notificationType.equalsIgnoreCase("COMMENT_KF"))
				{
					openCommentsDialog(true, "COMMENT_KF");
				}
				else if (notificationType.equalsIgnoreCase("LIKE_KF"))
				{
					openCommentsDialog(true, "LIKE_KF");
				}
			}
			else
			{
				// Without a cid, a known list position is broadcast as load_specific_cid before
				// the error toast and finish.
				if (listPosition != -1)
				{
					Bundle extras = new Bundle();
					extras.putInt("itemPosition", listPosition);
					Utils.sendLocalBroadcast("load_specific_cid", VideoScreenActivity.this, extras);
				}
				Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();

				finish();
			}

			// Audio starts or reattaches only when AppState's connected flag is set: a running
			// service is bound, otherwise playAudio starts one.
			if (type.equalsIgnoreCase("audio"))
			{
				if (AppState.getInstance().isConnected())
				{
					if (Utils.isServiceRunning(this, MediaPlayerService.class.getName()))
					{
						bindAudioService();
					}
					else
					{
						playAudio();
					}
				}
			}

			// Surveys and forms with unsent responses for this base URL offer to submit them. The
			// dialog counts pendingCount, so 3 entries in form_response_bunch read as 3.
			if (type.equalsIgnoreCase("s") || type.equalsIgnoreCase("form"))
			{
				pendingResponses = DBManager.getInstance().getPendingSubmissions(AppState.getInstance().getBaseUrl(), "ContentAccessed.aspx");
				if (pendingResponses.size() > 0)
				{
					try
					{
						JSONObject json = new JSONObject(pendingResponses.get(0));
						if (json.has("data"))
						{
							JSONObject dataObj = json.optJSONObject("data");
							if (dataObj.has("form_response_bunch"))
							{
								pendingCount = dataObj.optJSONArray("form_response_bunch").length();
							}
						}
					}
					catch (Exception e)
					{
						Utils.logException(e, "onCreate", "VideoScreenActivity");
					}
					showPendingSubmissionDialog(getResources().getString(R.string.msgbox_title_pendingsubmissions), getResources().getString(R.string.youhave) + pendingCount + " " + getResources().getString(R.string.msgbox_description_pendingsubmissions));
				}
			}
			UserListActivity.searchOpen = false;
		}
		catch (Exception e)
		{
			Utils.logException(e, "", "");
			Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
			Utils.logExceptionDetails(9087, "Error in VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		// Unregisters the receiver and stops the service only if it is prepared and playing. It
		// clears the current cid for PDFs, which onStop leaves set, and resets AppState's dirty
		// flag. The description WebView is destroyed after super.onDestroy.
		Utils.unregisterLocalReceiver(this, downloadReceiver);
		if (mediaService != null)
		{
			if (mediaService.isPrepared() && mediaService.isPlaying())
			{
				mediaService.stopPlayback();
				stopMediaService();
			}

		}
		if (currentDataVO.getType().equalsIgnoreCase("pdf"))
		{
			AppConstants.setCurrentCid(null);
		}

		AppState.getInstance().setDirty(false);

		super.onDestroy();
		if (descriptionWebView != null)
		{
			descriptionWebView.destroy();
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		// Called when the download dialog closes; it drops the reference.
		filterDialog = null;
	}

	@Override
	public void onFileDownloadCancel()
	{
	}

	@Override
	public void onFileDownloadComplete(final Integer id, Context context, String filePath)
	{
		// Refreshes progress and resets the encryption status to 0. For PDFs, and only when this
		// activity is the top one, it starts an EncryptPdfTask on the shared executor. The status
		// given to the task is read after the reset, so it is 0.
		refreshDownloadProgress();
		saveEncryptionStatus(0);

		if (currentDataVO.getType().equalsIgnoreCase("pdf"))
		{
			if (Utils.getTopActivityName(getApplicationContext()).equals(getClass().getName()))
			{
				canEmail = currentDataVO.isCan_email();

				Utils.logByLevel("e", "PDF", "Doing encrption");
				// start do encryption
				EncryptPdfTask pdfTask = new EncryptPdfTask(canEmail, //
						filePath, //
						currentDataVO, //
						this, //
						getEncryptionStatus(), "bi");

				EncryptionExecutor.getInstance().getExecutor().execute(pdfTask);
			}
		}

	}

	@Override
	public void onFileDownloadStarted()
	{
		resetDownloadProgress();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// A new intent replaces this instance: state is cleared, the screen finishes, and the
		// intent starts a fresh one that goes through onCreate.
		Utils.clearIntentState(this);
		finish();
		startActivity(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onPause()
	{
		Utils.handleActivityPause(this);
		super.onPause();
		if (descriptionWebView != null)
		{
			// WebView.pauseTimers pauses timers for all WebViews in the process; onResume calls
			// resumeTimers to balance it.
			descriptionWebView.pauseTimers();
		}
	}

	@Override
	public void onResume()
	{
		// Re-reads the cid from preferences and intent, publishes it as the current cid, restores
		// pause/resume state and loads the cellular preference used by the download button, then
		// refreshes the download display.
		loadCidInfoFromPrefs();
		readIntentExtras(getIntent());
		AppConstants.setCurrentCid(cid);
		Utils.initializeTracker();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
		Utils.handlePauseResume(this, pauseResumePrefs);
		downloadCellularPrefs = getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);
		super.onResume();

		if (currentDataVO != null)
		{
			refreshDownloadStatus();
		}
		if (UserListActivity.searchOpen)
		{
			overridePendingTransition(0, R.anim.page_navtoptobottom);
			UserListActivity.searchOpen = false;
		}

		if (descriptionWebView != null)
		{
			descriptionWebView.resumeTimers();
		}
		if (currentDataVO != null)
		{
			// "q" attempts are read again on each resume, using the same text rules as
			// bindContentData: more than 1 uses the plural string, 0 or 1 the singular, and -1 or
			// -2 hide the label.
			if (currentDataVO.getType().equalsIgnoreCase("q"))
			{
				attemptsText.setVisibility(View.VISIBLE);
				quizAttempts = DBManager.getInstance().getQuizAttemptCount(currentDataVO.getCid());
				if (quizAttempts != -1 && quizAttempts != -2)
				{
					if (quizAttempts > 1)
					{
						attemptsText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), quizAttempts + ""));
					}
					else
					{
						attemptsText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), quizAttempts + ""));
					}
				}
				else
				{
					attemptsText.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onStart()
	{
		// Binding again on start, before super.onStart, reconnects the seek bar and icons to an
		// audio session that kept running while the screen was stopped.
		if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("audio"))
		{
			if (Utils.isServiceRunning(this, MediaPlayerService.class.getName()))
			{
				bindAudioService();
			}
		}
		super.onStart();
	}

	@Override
	public void onStop()
	{
		// Clears the current cid except for PDFs, saves the list fields, and unbinds the audio
		// service unless AppState is refreshing. Unbinding does not stop the started service.
		if (!currentDataVO.getType().equalsIgnoreCase("pdf"))
		{
			AppConstants.setCurrentCid(null);
		}
		saveCidPrefs();

		if (!AppState.getInstance().isRefreshing())
		{
			if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("audio"))
			{
				disconnectService();
			}
		}
		super.onStop();
	}

	// Play/pause image in the audio layout, looked up in bindViews. Its icon follows the service
	// state.
	public ImageView	newPlayAudio;

	// SERVICE CONNECTION
	public ServiceConnection	serviceConnection	= new ServiceConnection()
													{
														@Override
														public void onServiceConnected(ComponentName name, IBinder service)
														{
															// Keeps the service from the binder and matches it
															// to this screen. The same cid with progress gets
															// the seek bar. A different cid while AppState's
															// connected flag is set is unbound, and playAudio
															// starts this item instead. A paused service is
															// resumed when the flag is set. The flag is then
															// cleared and serviceBound set.
															MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
															mediaService = binder.getService();

															if ((mediaService.isPlaying() || mediaService.getCurrentPosition() > 0) && mediaService.getContentId().equalsIgnoreCase(cid))
															{
																initAudioUi();
															}

															if (!mediaService.getContentId().equalsIgnoreCase(cid) && AppState.getInstance().isConnected())
															{
																unbindService(serviceConnection);
																if (AppState.getInstance().isConnected())
																{
																	newPlayAudio.setImageResource(R.drawable.audiopause);
																}
																playAudio();
															}
															else if (!mediaService.isPlaying() && AppState.getInstance().isConnected())
															{
																toggleAudioPlayback();
															}
															AppState.getInstance().setConnected(false);
															serviceBound = true;
														}

														@Override
														public void onServiceDisconnected(ComponentName name)
														{
															// Called only when the service's process ends
															// unexpectedly, not after unbindService.
															serviceBound = false;
														}
													};

	public final void startSeekUpdates()
	{
		// Moves the seek bar to the service position and schedules itself again after 500 ms while
		// the service is playing; once playback stops, the chain ends. Each call posts a new
		// runnable, so a second call while a chain runs starts another chain.
		audioSeekBar.setProgress(mediaService.getCurrentPosition());

		seekUpdateRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (mediaService.isPlaying())
				{
					startSeekUpdates();
				}
			}
		};

		handler.postDelayed(seekUpdateRunnable, 500L);
	}

	public final void setLayoutForType(final int number)
	{

		// Only layout 1 is defined. "ig" items show the image pager and a bottom bar one toolbar
		// high, with no web or recommendation section, while other items hide the pager. The play
		// button is hidden in both cases.
		switch (number)
		{
			case 1:
			{
				if (currentDataVO.getType().equalsIgnoreCase("ig"))
				{
					pagerContainer.setVisibility(View.VISIBLE);
					videoLayout.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
					videoImage.setVisibility(View.GONE);
					viewOnWebSection.setVisibility(View.GONE);
					bottomBarButtonSection.getLayoutParams().height = toolbarHeight;
					youMightBeInterestedSection.setVisibility(View.GONE);
				}
				else
				{
					viewPager.setVisibility(View.GONE);
				}
				playButtonSection.setVisibility(View.GONE);
				break;
			}
		}
	}

	public void setPlayEnabled(boolean canPlay)
	{
		// showDownloadDialog disables the play image until its cancel button re-enables it.
		playImage.setEnabled(canPlay);
	}

	public final void loadContentAsync(String type)
	{
		// Starts a FetchTask for the item type with uid and channel id on the thread pool, keeps
		// it in contentLoadTask, and shows the loading state.
		contentLoadTask = new FetchTask(this, type, uid, channelId);
		contentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		showLoading();
	}

	public void populateYouMightLike()
	{
		try
		{
			// Fills the recommendation row from upNextDataVO when its cid is not "null" or empty:
			// title, type label, length suffix and strip colour per type. The type is upper-cased
			// into Utils.TypeEnumaration, so "article" becomes ARTICLE. A type with no constant
			// makes valueOf throw, and the outer catch leaves the type fields unset.
			if (!upNextDataVO.getCid().equalsIgnoreCase("null") && !upNextDataVO.getCid().equalsIgnoreCase(""))
			{
				youMightCid = upNextDataVO.getCid();
				youMightTitle = upNextDataVO.getTitle();
				String thumburl = upNextDataVO.getThumburl();

				youMightPosition = -1;
				String name = AppState.getInstance().getMeta().getUserVO().getName();

				youMightTitleText.setText(youMightTitle);

				if (youMightCid != null)
				{
					youMightBeInterestedSection.setVisibility(View.VISIBLE);
				}

				Utils.TypeEnumaration typeEnum = Utils.TypeEnumaration.valueOf(upNextDataVO.getType().toUpperCase(Locale.ROOT));

				switch (typeEnum)
				{
					case Q:
					{
						typeText.setText(getResources().getString(R.string.quz));
						// Length is shown only when the time is not null, empty or "null". PDF
						// shows the audio size field instead, and embed shows nothing.
						if (upNextDataVO.getTime() != null && !upNextDataVO.getTime().equals("") && !upNextDataVO.getTime().equalsIgnoreCase("null"))
						{
							minsText.setText(upNextDataVO.getTime() + getResources().getString(R.string.Qs));
						}
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
						break;
					}
					case S:
					case FORM:
					{
						typeText.setText(getResources().getString(R.string.srv));
						if (upNextDataVO.getTime() != null && !upNextDataVO.getTime().equals("") && !upNextDataVO.getTime().equalsIgnoreCase("null"))
						{
							minsText.setText(upNextDataVO.getTime() + getResources().getString(R.string.Qs));
						}
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
						break;
					}
					case V:
					{
						typeText.setText(getResources().getString(R.string.vid));
						if (upNextDataVO.getTime() != null && !upNextDataVO.getTime().equals("") && !upNextDataVO.getTime().equalsIgnoreCase("null"))
						{
							minsText.setText(upNextDataVO.getTime() + " " + getResources().getString(R.string.mins));
						}
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
						break;
					}
					case P:
					{
						typeText.setText(getResources().getString(R.string.sld));
						if (upNextDataVO.getTime() != null && !upNextDataVO.getTime().equals("") && !upNextDataVO.getTime().equalsIgnoreCase("null"))
						{
							minsText.setText(upNextDataVO.getTime() + getResources().getString(R.string.slds));
						}
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
						break;
					}
					case ARTICLE:
					{
						typeText.setText(getResources().getString(R.string.Url));
						if (upNextDataVO.getTime() != null && !upNextDataVO.getTime().equals("") && !upNextDataVO.getTime().equalsIgnoreCase("null"))
						{
							minsText.setText(upNextDataVO.getTime() + " " + getResources().getString(R.string.mins));
						}
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
						break;
					}
					case EMBED:
					{
						typeText.setText(getResources().getString(R.string.Url));
						minsText.setText("");
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
						break;
					}
					case AUDIO:
					{
						typeText.setText(getResources().getString(R.string.aud));
						if (upNextDataVO.getTime() != null && !upNextDataVO.getTime().equals("") && !upNextDataVO.getTime().equalsIgnoreCase("null"))
						{
							minsText.setText(upNextDataVO.getTime() + " " + getResources().getString(R.string.mins));
						}
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
						break;
					}
					case N:
					{
						typeText.setText(getResources().getString(R.string.art));
						if (upNextDataVO.getTime() != null && !upNextDataVO.getTime().equals("") && !upNextDataVO.getTime().equalsIgnoreCase("null"))
						{
							minsText.setText(upNextDataVO.getTime() + " " + getResources().getString(R.string.mins));
						}
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
						break;
					}
					case PDF:
					{
						typeText.setText(getResources().getString(R.string.Pdf));
						minsText.setText(upNextDataVO.getAudio_size());
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
						break;
					}
					case IG:
					{
						typeText.setText(getResources().getString(R.string.Img));
						if (upNextDataVO.getTime() != null && !upNextDataVO.getTime().equals("") && !upNextDataVO.getTime().equalsIgnoreCase("null"))
						{
							minsText.setText(upNextDataVO.getTime() + getResources().getString(R.string.Imgs));
						}
						youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
						break;
					}
					default:
						youMightBackground.setVisibility(View.GONE);
						break;
				}
			}
			else
			{
				// No recommendation: the fields are cleared and the row keeps its current
				// visibility.
				youMightTitle = null;
				youMightCid = null;
				youMightPosition = -1;
			}

			if (!youMightTitle.equalsIgnoreCase("null") && !youMightTitle.equals(""))
			{

			}
		}
		catch (Exception e)
		{
		}
	}

	public final void bindContentData()
	{
		// Copies the current DataVO into the views: like and bookmark state, title, duration,
		// relative time, description, source, category, the start line for "s", "form", "q", "p"
		// and "pdf", and the comment count. displayContent calls it after currentDataVO is set.
		String header = "";
		boolean isContentUrlEmpty = false;

		Utils.logByLevel("d", "inside set values", "values setting start");

		refreshLikeBookmark();

		header = Utils.decodeUnicodeEscapes(currentDataVO.getTitle());
		titleEditText.setText(header);

		if (currentDataVO.getType().equalsIgnoreCase("v") || currentDataVO.getType().equalsIgnoreCase("audio"))
		{
			playButtonSection.setVisibility(View.VISIBLE);
			durationText.setText(currentDataVO.getTime() + " " + getResources().getString(R.string.mins));

		}
		if (currentDataVO.getType().equalsIgnoreCase("wu") || currentDataVO.getType().equalsIgnoreCase("article") || currentDataVO.getType().equalsIgnoreCase("embed"))
		{
			// The relative time comes from AppState's stored time-ago text when there is one,
			// otherwise it is computed from the item's modify date.
			if (AppState.getInstance().getCurrentData().getTimeAgo().equals(""))
			{
				hoursAgoText.setText(Utils.getTimeAgo(VideoScreenActivity.this, currentDataVO.getModify_date()));
			}
			else
			{
				hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
			}

			Utils.logByLevel("d", "inside set values", "setting speaker");

			if (!currentDataVO.getTime().equalsIgnoreCase("null"))
			{
				durationText.setText(currentDataVO.getTime() + " " + getResources().getString(R.string.mins));
			}
			else
			{
				durationText.setText("");
			}

			if (currentDataVO.getType().equalsIgnoreCase("article"))
			{
				playImage.setVisibility(View.GONE);

			}
			else if (currentDataVO.getType().equalsIgnoreCase("embed"))
			{
				playButtonSection.setVisibility(View.VISIBLE);
				playImage.setVisibility(View.VISIBLE);

			}
			openInWebSection.setVisibility(View.VISIBLE);
		}
		else
		{
			if (AppState.getInstance().getCurrentData().getTimeAgo().equals(""))
			{
				hoursAgoText.setText(Utils.getTimeAgo(VideoScreenActivity.this, currentDataVO.getModify_date()));
			}
			else
			{
				hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
			}
		}

		String content = Utils.decodeUnicodeEscapes(currentDataVO.getInfo());
		// A description that decodes to null, empty, "NA" or "null" counts as missing. That flag
		// decides below whether article items show the view-on-web section.
		if (content == null || content.equalsIgnoreCase("NA") || content.equalsIgnoreCase("") || content.equalsIgnoreCase("null"))
		{
			descriptionText.setText("");
			isContentUrlEmpty = true;
		}
		else
		{
			descriptionText.setText(content);
			isContentUrlEmpty = false;
		}

		// small html
		if (currentDataVO.getHtml_text() != null && !currentDataVO.getHtml_text().equals("null") && !currentDataVO.getHtml_text().equals("") && !currentDataVO.getHtml_text().equalsIgnoreCase("NA"))
		{
			// HTML text replaces the plain description with the WebView. <em> tags become <b>, and
			// links go through UrlOverrideWebViewClient. Having HTML also counts as having a
			// description.
			descriptionText.setVisibility(View.GONE);
			descriptionWebView.setVisibility(View.VISIBLE);
			descriptionWebView.setWebViewClient(new UrlOverrideWebViewClient());
			String embedded_font_roboto_css = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />" + currentDataVO.getHtml_text() + "</body></html>";
			String base_tag = "<head><style>" + "@font-face {" + "font-family: 'verdana';" + "src: url('file:///" + getFilesDir().getAbsolutePath() + "/Montserrat_Light.ttf');" + "}" + "body {" + "font-family: 'verdana';" + "}" + "</style></head>";
			String html_final = embedded_font_roboto_css.replaceAll("<em>", "<b>").replaceAll("</em>", "</b>");
			descriptionWebView.getSettings().setJavaScriptEnabled(true);
			descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			descriptionWebView.getSettings().setUseWideViewPort(false);
			descriptionWebView.getSettings().setSupportZoom(false);
			// The HTML is loaded with a placeholder http base URL and an empty history URL.
			descriptionWebView.loadDataWithBaseURL("http://nada", html_final, "text/html", "utf-8", "");
			isContentUrlEmpty = false;
		}

		// View on web stays hidden for embed items and for articles with a description, and
		// appears for articles without one.
		if ((!isContentUrlEmpty && currentDataVO.getType().equalsIgnoreCase("article")) || currentDataVO.getType().equalsIgnoreCase("embed"))
		{
			viewOnWebSection.setVisibility(View.GONE);
		}
		else if (currentDataVO.getType().equalsIgnoreCase("article") || currentDataVO.getType().equalsIgnoreCase("embed"))
		{
			viewOnWebSection.setVisibility(View.VISIBLE);
		}

		if (currentDataVO.getType().equalsIgnoreCase("audio"))
		{
			videoLayout.setVisibility(View.GONE);
			audioLayout.setVisibility(View.VISIBLE);
		}

		if (!currentDataVO.getArticle_source().equals(""))
		{
			srcUrlText.setText(currentDataVO.getArticle_source());
			srcUrlSection.setVisibility(View.VISIBLE);
		}
		else
		{
			srcUrlSection.setVisibility(View.GONE);
		}

		// setting category text
		categoryText.setText(currentDataVO.getCategory());
		if (!perishInfo.equals(""))
		{
			perishInfoText.setText(perishInfo);
		}
		if (currentDataVO.getType().equalsIgnoreCase("s"))
		{
			// The start line joins the item's time field with the question-count text, giving e.g.
			// "10 <questions> - <start quiz>" for "q".
			questionText.setText((currentDataVO.getTime() + " " + getResources().getString(R.string.no_of_question) + " " + "-" + " " + getResources().getString(R.string.start_survey)));
		}
		else if (currentDataVO.getType().equalsIgnoreCase("form"))
		{
			questionText.setText((currentDataVO.getTime() + " " + getResources().getString(R.string.no_of_question) + " " + "-" + " " + getResources().getString(R.string.start)));
		}
		else if (currentDataVO.getType().equalsIgnoreCase("q"))
		{
			questionText.setText((currentDataVO.getTime() + " " + getResources().getString(R.string.no_of_question) + " " + "-" + " " + getResources().getString(R.string.start_quiz)));
			attemptsText.setVisibility(View.VISIBLE);
			quizAttempts = DBManager.getInstance().getQuizAttemptCount(currentDataVO.getCid());
			if (quizAttempts != -1 && quizAttempts != -2)
			{
				if (quizAttempts > 1)
				{
					attemptsText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), quizAttempts + ""));
				}
				else
				{
					attemptsText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), quizAttempts + ""));
				}
			}
			else
			{
				attemptsText.setVisibility(View.GONE);
			}
		}
		else if (currentDataVO.getType().equalsIgnoreCase("p"))
		{
			if (currentDataVO.get_slideList().size() == 1)
			{
				questionText.setText((currentDataVO.get_slideList().size() + " " + getResources().getString(R.string.slide) + " " + "-" + " " + getResources().getString(R.string.start_slideck)));
			}
			else
			{
				questionText.setText((currentDataVO.get_slideList().size() + " " + getResources().getString(R.string.slides) + " " + "-" + " " + getResources().getString(R.string.start_slideck)));
			}
		}
		else if (currentDataVO.getType().equalsIgnoreCase("pdf"))
		{
			questionText.setText(getResources().getString(R.string.start_pdf));
		}

		// View on web (if the url is a pdf)
		try
		{
			if (!currentDataVO.getContentUrl().equals("") && !currentDataVO.getContentUrl().equalsIgnoreCase("NA"))
			{
				// The extension is everything from the last dot, compared ignoring case, so
				// ".../guide.PDF" matches. A URL without a dot makes substring throw, and the
				// catch leaves the label unchanged.
				String extension = currentDataVO.getContentUrl().substring(currentDataVO.getContentUrl().lastIndexOf("."), currentDataVO.getContentUrl().length());
				if (extension.equalsIgnoreCase(".pdf"))
				{
					viewOnWebText.setText(getResources().getString(R.string.View_pdf_compatible));
				}
			}
		}
		catch (Exception e)
		{
		}

		if (appVO.isAllowSocial())
		{
			// setting number of comments
			if (currentDataVO.getComments() == 1L)
			{
				commentsText.setText(currentDataVO.getComments() + " " + getResources().getString(R.string.CommentDialog_comment));
			}
			else if (currentDataVO.getComments() > 0L)
			{
				commentsText.setText(currentDataVO.getComments() + " " + getResources().getString(R.string.CommentsDialog_comments));
			}
		}

		// can recommend content or not
		if (!currentDataVO.isCan_recommend())
		{
			// Items that cannot be recommended lose the recommend bar even when social features
			// are on.
			bottomRecommendSection.setVisibility(View.GONE);
		}

	}

	public final void showAudioNotification(final String contentId, final String contentType, final String contentName, final String msg, final int flag, final boolean ishideIcon, final boolean isAutoCancel)
	{
		// Builds the playing notification on channel "112" and makes the media service a
		// foreground service with id 24. Tapping it reopens this screen through a task stack and
		// carries the cid as activitytolaunch when flag is 1, which onCreate then handles.
		// mediaService must be bound, and failures are logged.
		try
		{
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "112");

			notificationBuilder.setContentTitle(contentName);

			notificationBuilder.setContentText(msg);
			notificationBuilder.setAutoCancel(true);

			String audioText = getResources().getString(R.string.mediaplaying_alert) + " " + getResources().getString(R.string.app_name);
			notificationBuilder.setTicker(audioText);

			Bitmap myIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
			notificationBuilder.setLargeIcon(myIcon);

			// API 23 and newer get the dedicated notification icon, older versions the
			// black-and-white one.
			if (Utils.getSdkVersion() >= 23)
			{
				notificationBuilder.setSmallIcon(R.drawable.notification_icon);
			}
			else
			{
				notificationBuilder.setSmallIcon(R.drawable.iconbw);
			}
			Intent playIntent = new Intent(this, VideoScreenActivity.class);
			playIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			if (contentId != null)
			{
				if (flag == 1)
				{
					playIntent.putExtra("activitytolaunch", contentId);
					playIntent.putExtra("content_type", contentType);
				}
			}
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(VideoScreenActivity.class);
			stackBuilder.addNextIntent(playIntent);
			notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(24, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			mediaService.startForeground(24, notificationBuilder.build());
		}
		catch (Exception e)
		{
			Utils.logException(e, "showAudioPlayNotification", "VideoScreenActivity");
		}
	}

	public final void bindAudioService()
	{
		Intent bindIntent = new Intent(this, MediaPlayerService.class);
		// The connection's callbacks in serviceConnection receive the bound service.
		bindService(bindIntent, serviceConnection, 1);
	}

	public Runnable		seekUpdateRunnable;

	public final void showDownloadDialog(String message)
	{
		// Shows the download choice dialog only when the item is not saved yet, disabling play
		// first. The first button sends a saveToDb request with the URL chosen in
		// AudioQualityDialog.selectedUrl, and the second re-enables play. Both dismiss the dialog,
		// which onDismiss then clears.
		try
		{
			setPlayEnabled(false);
			if (!DBManager.getInstance().rowExists(currentDataVO.getCid(), "saveToDownloads", "_cid"))
			{
				filterDialog = new Dialog(this, android.R.style.Theme_Dialog);
				filterDialog.setCancelable(false);
				filterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
				filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				AudioQualityDialog filterView = new AudioQualityDialog(this, filterDialog, message, currentDataVO);
				filterView.setupView(R.layout.videofilter);
				filterDialog.setContentView(filterView.getContainer());
				filterDialog.setTitle("Hey there");
				filterDialog.show();
				filterDialog.setOnDismissListener(this);

				filterView.getTypeButton().setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String fileSize = Utils.buildSaveToDbJson(VideoScreenActivity.this, cid, "KB");
						Utils.startDownloadTask(VideoScreenActivity.this, "saveToDb", fileSize, "ContentDownload.aspx", 276, AudioQualityDialog.selectedUrl);
						filterDialog.dismiss();
					}
				});

				filterView.getCategoryButton().setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setPlayEnabled(true);
						filterDialog.dismiss();
					}
				});

			}
		}
		catch (Exception e)
		{
		}

	}

	public void refreshDownloadProgress()
	{
		// Reloads the percentage from the database. A value in 0..99 is shown as secondary
		// progress only, with the primary bar at 0, like a paused download. Any other value, -1
		// and 100 included, hides the progress area and shows the icon again.
		final int downloadPercent = DBManager.getInstance().getDownloadPercentage(cid);
		this.downloadPercent = downloadPercent;
		if (downloadPercent >= 0 && downloadPercent < 100)
		{
			downloadProgressBar.setProgress(0);
			downloadProgressBar.setSecondaryProgress(this.downloadPercent);
		}
		else
		{
			progressLayout.setVisibility(View.GONE);
			topbarPercentText.setVisibility(View.GONE);
			downloadImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Open in Browser section
	 */
	public final void openInBrowser()
	{
		try
		{
			// URLs ending in .pdf, ignoring case, go to the document viewer; others open in
			// ActionButtonWebview with a slide animation. An empty URL shows a not-found toast. A
			// URL without a dot throws in substring and the error is logged.
			if (currentDataVO != null)
			{
				Intent gotoParticularScreen = null;
				if ((currentDataVO.getContentUrl().length() > 0) && (!currentDataVO.getContentUrl().equalsIgnoreCase("")))
				{

					if (currentDataVO.getContentUrl().substring(currentDataVO.getContentUrl().lastIndexOf("."), currentDataVO.getContentUrl().length()).equalsIgnoreCase(".pdf"))
					{
						openPdfInViewer(Uri.parse(currentDataVO.getContentUrl()));
					}
					else
					{
						gotoParticularScreen = createWebViewIntent(VideoScreenActivity.this, currentDataVO.getContentUrl(), Utils.decodeUnicodeEscapes(currentDataVO.getTitle()));
						gotoParticularScreen.putExtra("isOpenInBrowser", false);
						gotoParticularScreen.putExtra("catId", currentDataVO.getCid());
						startActivity(gotoParticularScreen);
						VideoScreenActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}

				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
				}

			}
		}
		catch (Exception e)
		{
			Utils.logException(e, "fnOpenInBrowser", "VideoScreenActivity");
		}
	}

	// Handles links tapped in the description. tel: links open the dialer and http: links open in
	// ActionButtonWebview titled "Article Link". Anything else, https: included, is reported as
	// not overridden, so the WebView loads it in place.
	public class UrlOverrideWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.startsWith("tel:"))
			{
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			if (url.startsWith("http:"))
			{

				Intent intent = createWebViewIntent(VideoScreenActivity.this, url, "Article Link");
				startActivity(intent);
				return true;
			}
			return false;
		}

	}

	public void queueAudioDownload(String filepath)
	{
		// Creates a downloading row at -1 for cid with the file URL when none exists, queues the
		// download and shows the progress area. Offline, it shows a no-connectivity message
		// instead.
		if (Utils.isNetworkUsable(this))
		{
			if (!DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid"))
			{
				DBManager.getInstance().insertVideoDownloading(cid, "-1", "true", filepath);
			}
			sendContentRequest(filepath);
			updateDownloadUi(false);
		}
		else
		{
			NotificationHelper.handleNotification(VideoScreenActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
		}
	}

	public final void refreshDeleteIcon()
	{
		// Switches the button to the delete icon and marks the item as saved. For types other than
		// "v" and "audio", a save started by the download button (savePending) also shows a saved
		// notification. switchReason is set to switchedFromDownloads first, so fromSavedDownloads
		// ends true.
		if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this))
		{
			downloadImage.setImageResource(R.drawable.delete);
		}
		else
		{
			downloadImage.setImageResource(R.drawable.delete_white);
		}
		switchReason = "switchedFromDownloads";

		if (!currentDataVO.getType().equals("v") && !currentDataVO.getType().equals("audio"))
		{
			if (savePending)
			{
				Utils.logByLevel("e", "PDF Testing", "Check for sync");

				String title = getResources().getString(R.string.saved_title);
				String message = getResources().getString(R.string.saved_message);

				NotificationHelper.handleNotification(VideoScreenActivity.this, title, message, 11, 0, false, "");
			}
		}

		if (switchReason.equalsIgnoreCase("switchedFromDelete"))
		{
			fromSavedDownloads = false;
		}
		else
		{
			fromSavedDownloads = true;
		}
	}

	public final void showPendingSubmissionDialog(String title, String body)
	{
		try
		{
			// Builds a submit/skip dialog sized to the display. Submit starts one
			// submitPendingResponses task per stored response, each carrying pendingCount, and
			// shows the blocking overlay, which the pending-submission broadcasts hide again. Skip
			// and close only dismiss.
			pendingSubmissionDialog = new MessageDialog(VideoScreenActivity.this, android.R.style.Theme_Dialog);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			pendingSubmissionDialog.setup(getResources().getString(R.string.submit), getResources().getString(R.string.skip_text), body, title, false, width, height);
			// adding listener for btn first
			pendingSubmissionDialog.getPositiveButton().setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					try
					{
						for (int i = 0; i < pendingResponses.size(); i++)
						{
							submittingOverlay.setVisibility(View.VISIBLE);
							Utils.startDownloadTask(VideoScreenActivity.this, "submitPendingResponses", pendingResponses.get(i), "ContentAccessed.aspx", 276, "" + pendingCount);
						}
						pendingSubmissionDialog.dismiss();
					}
					catch (Exception e)
					{
						Utils.logException(e, "onClick", "VideoScreenActivity");
					}
				}
			});

			pendingSubmissionDialog.getNegativeButton().setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					pendingSubmissionDialog.dismiss();
				}
			});

			pendingSubmissionDialog.getCloseButton().setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					pendingSubmissionDialog.dismiss();
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	public JSONObject parseJson(String jsonString)
	{
		// Returns the parsed object, or null with the error logged when the string is not valid
		// JSON.
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject(jsonString);
		}
		catch (JSONException e)
		{
			Utils.logException(e, "", "");
		}
		return jsonObject;
	}

	public final void refreshDownloadStatus()
	{
		try
		{
			// Rebuilds the download display from the database on resume. With a downloading row
			// below 100 percent, the active view is chosen when the network is usable,
			// isDownloadFinished reports true and SyncStatus has the cid cached or pending. With
			// only the first two conditions the queued view is chosen, and otherwise the paused
			// one. Without a row, or at 100, the icon replaces the progress area.
			int downloadPercent = DBManager.getInstance().getDownloadPercentage(cid);
			if ((DBManager.getInstance().rowExists(cid, "video_downloading_table", "_videocid")) && downloadPercent != 100)
			{
				if (Utils.isNetworkUsable(VideoScreenActivity.this) && DBManager.getInstance().isDownloadFinished(cid))
				{
					if (SyncStatus.hasCachedEntry(cid) || SyncStatus.isPending(cid))
					{
						resetDownloadProgress();
					}
					else
					{
						updateDownloadUi(false);
					}
				}
				else
				{
					updateDownloadUi(true);
				}

				// At 0 or -1, with isDownloadFinished true, the top bar is forced to show 0% in
				// place of the icon.
				if (progressLayout != null && (downloadPercent == 0 || downloadPercent == -1))
				{
					if (DBManager.getInstance().isDownloadFinished(cid))
					{
						progressLayout.setVisibility(View.VISIBLE);
						topbarPercentText.setVisibility(View.VISIBLE);
						topbarPercentText.setText("0%");
						downloadImage.setVisibility(View.GONE);
					}
				}
			}
			else
			{
				if (progressLayout != null)
				{
					progressLayout.setVisibility(View.GONE);
					topbarPercentText.setVisibility(View.GONE);
					downloadImage.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception e)
		{
			Utils.logException(e, "checkCurrentDownloadingStatus", "VideoScreenActivity");
		}

	}

	public final void initAudioUi()
	{
		// Sets up the seek bar and starts its 500 ms refresh; mediaService must be bound.
		setupAudioSeekBar();
		startSeekUpdates();
	}

	public final void refreshLikeBookmark()
	{
		// Sets the like and bookmark icons and the DataVO flags from the database, not from the
		// DataVO. White icons are used for a DARK header or dark mode.
		if (DBManager.getInstance().isBookmarkFavourite(currentDataVO.getCid()))
		{
			Utils.logByLevel("d", "inside set values", "is data vo fav=" + currentDataVO.isFav());
			likeImage.setImageResource(R.drawable.like_filled_red);
			currentDataVO.setFav(true);
		}
		else
		{
			Utils.logByLevel("d", "inside set values", "is data vo fav=" + currentDataVO.isFav());
			if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this))
			{
				likeImage.setImageResource(R.drawable.detail_likes);
			}
			else
			{
				likeImage.setImageResource(R.drawable.like_white);
			}
			currentDataVO.setFav(false);
		}
		if (DBManager.getInstance().isBookmarked(currentDataVO.getCid()))
		{
			bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
			currentDataVO.setBookMarked(true);
		}
		else
		{
			if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this))
			{
				bookmarkImage.setImageResource(R.drawable.list_bookmark);
			}
			else
			{
				bookmarkImage.setImageResource(R.drawable.bookmark_white);
			}
			currentDataVO.setBookMarked(false);
		}
	}

	public final void hideThumbnailProgress(String url)
	{
		((ProgressBar) findViewById(R.id.thumbnailprogress)).setVisibility(View.GONE);
	}

	public void resetDownloadProgress()
	{
		// Shows the active progress layout, then applies the stored percentage, as when a download
		// starts.
		updateDownloadUi(false);
		applyDownloadProgress(getDownloadPercent());
	}

	public final void closeActivity()
	{
		// Leaves the screen. It broadcasts Refresh_Update_Also_Seen_Count with the list position
		// and addMeToList, sets the result, and opens HomePackageActivity once if
		// Utils.openHomeOnClose is set, clearing the flag. finish runs even when the broadcast or
		// the result step throws.
		try
		{
			Bundle extras = new Bundle();
			extras.putInt("itemPosition", listPosition);
			extras.putBoolean("addMeToList", true);
			Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", VideoScreenActivity.this, extras);
			finishWithResult();

		}
		catch (Exception e)
		{
			Utils.logExceptionDetails(9087, "Error in closeActivity VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}

		if (Utils.openHomeOnClose)
		{
			Intent intent = new Intent(VideoScreenActivity.this, HomePackageActivity.class);
			startActivity(intent);
			Utils.openHomeOnClose = false;
		}
		finish();
	}

	public final void showToastMessage(String msg)
	{
		// Reuses one Toast. The first call, or any failure reaching the old one, creates a new
		// toast in the catch; later calls only replace its text before showing it.
		try
		{
			toast.getView().isShown();
			toast.setText(msg);
		}
		catch (Exception e)
		{
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	// play or pause audio
	public final void playAudio()
	{
		try
		{
			// An active session with a known audioPath is only toggled. Otherwise a running
			// service holding another cid is stopped, unbound and shut down before
			// playAudioFromSource picks a source for this cid.
			if (audioPath != null && Utils.isServiceRunning(this, MediaPlayerService.class.getName()))
			{
				toggleAudioPlayback();
			}
			else
			{
				if (Utils.isServiceRunning(this, MediaPlayerService.class.getName()) && mediaService != null)
				{
					if (!mediaService.getContentId().equalsIgnoreCase(cid))
					{
						if (mediaService.isPlaying())
						{
							stopAudioPlayback();
						}
						disconnectService();
						stopMediaService();
					}
				}
				playAudioFromSource();
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void showDownloadPrompt()
	{
		// Shows the download dialog with a type-specific message for "v", "audio" and "pdf" items
		// unless isDownloadRunning reports true. Other types get nothing.
		if (!isDownloadRunning())
		{
			if (currentDataVO.getType().equalsIgnoreCase("v") || currentDataVO.getType().equalsIgnoreCase("audio"))
			{
				showDownloadDialog(getResources().getString(R.string.notification_message_content));
			}
			else if (currentDataVO.getType().equalsIgnoreCase("pdf"))
			{
				showDownloadDialog(getResources().getString(R.string.notification_message_content_pdf));
			}
		}
	}

	public final void startMediaService(String audioPath, String action)
	{
		// Starts MediaPlayerService with the given action, the file path or URL under "path", and
		// the current cid.
		Intent previewIntent = new Intent(this, MediaPlayerService.class);
		previewIntent.setAction(action);
		previewIntent.putExtra("path", audioPath); // url or path
		previewIntent.putExtra("cid", cid);
		startService(previewIntent);
	}

	public final void prepareAudioPlayback()
	{

	}

	public final void stopMediaService()
	{
		stopService(new Intent(this, MediaPlayerService.class));
	}

	public final void stopAudioForeground()
	{
		// Removes the foreground notification from the service; mediaService must not be null.
		mediaService.stopForeground(true);

	}

	public final void openQuizOrSlides()
	{
		try
		{
			// Opens the screen for the item type: "s" and "q" use QuizPagesActivity, "p" the slide
			// deck, "form" the form builder and "pdf" the PDF viewer. A "q" item opens only with
			// attempts left or with -1 or -2, so 0 attempts does nothing.
			if (currentDataVO.getType().equalsIgnoreCase("s"))
			{
				openActivityForResult(QuizPagesActivity.class);
			}
			else if (currentDataVO.getType().equalsIgnoreCase("p"))
			{
				openActivityForResult(SlideDeckPagesActivity.class);
			}
			else if (currentDataVO.getType().equalsIgnoreCase("form"))
			{
				openActivityForResult(FormBuilderPagesActivity.class);
			}
			else if (currentDataVO.getType().equalsIgnoreCase("pdf"))
			{
				openActivityForResult(PdfViewerScreen.class);
			}
			else if (currentDataVO.getType().equalsIgnoreCase("q"))
			{
				if (quizAttempts > 0 || quizAttempts == -1 || quizAttempts == -2)
				{
					openActivityForResult(QuizPagesActivity.class);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final void openActivityForResult(Class<?> targetClass)
	{
		// Publishes currentDataVO to AppState and starts the target for result with request code
		// 200, the list position, uid and cascade flag. It then updates the item in the data array
		// and broadcasts refresh_view.
		Intent igActivity = new Intent(this, targetClass);
		igActivity.putExtra("position", listPosition);
		igActivity.putExtra("uid", uid);
		igActivity.putExtra("isCascadeQuiz", isCascadeQuiz);
		overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
		AppState.getInstance().setCurrentData(currentDataVO);
		startActivityForResult(igActivity, 200);
		DBManager.getInstance().updateDataArray(cid, currentDataVO);
		Utils.sendLocalBroadcast("refresh_view", VideoScreenActivity.this, null);
	}
}
