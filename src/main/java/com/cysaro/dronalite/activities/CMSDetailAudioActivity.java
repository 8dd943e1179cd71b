/*
 * Shows the detail screen for one content item and plays audio items through a bound
 * MediaPlayerService. The item id comes from the cidInfoPref preferences first and from the
 * launching intent second. onCreate binds the views and checks whether the item was saved or
 * cached. It then either binds the stored data through bindContentToViews or starts a
 * ContentLoadTask, and surveys, quizzes, slide decks, PDFs and image galleries are passed on to
 * their own screens. Results for download, save, delete, like, bookmark and submission arrive as
 * local broadcasts in ActionReceiver, which updates dataVo, DBManager rows and the top-bar icons.
 * The AppState singleton holds the current item, base URL and several flags shared with other
 * screens, so most methods read it alongside the dataVo field.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.view.MotionEvent;
import android.view.View;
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

import app.notification.AppState;
import app.notification.EventTracker;
import app.notification.NotificationHelper;
import app.notification.SyncStatus;
import app.notification.StatusBars;
import app.constants.AppConstants;
import app.db.DBManager;
import app.dialog.MessageDialog;
import app.download.DownloadManager;
import app.task.DecryptPdfTask;
import app.task.EncryptPdfTask;
import app.task.EncryptionExecutor;
import androidx.core.app.NotificationCompat;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import androidx.core.app.TaskStackBuilder;
import app.listener.FileDownloadListener;
import common.listeners.ScrollChangeListener;
import app.category.CategoryManager;
import dhq__.tasks.ContentLoadTask;
import app.tasks.PushContentTask;
import app.dialog.AudioQualityDialog;
import app.dialog.DownloadManagerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CMSDetailAudioActivity extends AbstractAppPauseActivity implements View.OnClickListener, FileDownloadListener,
        DialogInterface.OnDismissListener {
    /**
     * View references filled by bindViews. Methods that touch them rely on onCreate having reached
     * setContentView and bindViews, which happens only when a cid was found; otherwise the screen
     * finishes first.
     */
    public RelativeLayout playButtonSection;
    public RelativeLayout playAudioButtonSection;
    public RelativeLayout stopAudioButtonSection;
    public RelativeLayout videoLayout;
    public RelativeLayout startVideoSection;
    public RelativeLayout surveySection;
    public RelativeLayout startSurveySection;
    public RelativeLayout audioLayout;
    public RelativeLayout videoImageContainer;
    public RelativeLayout insideDownloadSection;
    public RelativeLayout openInWebSection;
    public RelativeLayout srcUrlSection;
    public RelativeLayout commentSection;
    public RelativeLayout topbarCommentSection;
    public RelativeLayout overlayTrainingScreen;
    public RelativeLayout gotItButton;
    public RelativeLayout bookmarkSection;
    public RelativeLayout worthItSection;
    public RelativeLayout shareSection;
    public RelativeLayout viewOnWebSection;
    public RelativeLayout topBar;
    public RelativeLayout likesSection;
    public RelativeLayout commentsSection;
    public RelativeLayout topBarSection;
    public RelativeLayout progressDotsLayout;
    public RelativeLayout progressLayout;
    public RelativeLayout backSection;
    public RelativeLayout bottomButtonSection;
    public RelativeLayout youMightSection;
    public RelativeLayout hoursAgoSection;
    public RelativeLayout bottomRecommendSection;
    public RelativeLayout submittingOverlay;
    public RelativeLayout youMightBackground;
    public RelativeLayout scrollViewItem;
    public RelativeLayout contentLayout;
    public TapAwareRelativeLayout tapAwareLayout;
    public TextView perishInfoText;
    public TextView questionText;
    public TextView slideCountText;
    public TextView recommendText;
    public TextView viewOnWebText;
    public TextView categoryNameText;
    public TextView categoryName;
    public TextView durationText;
    public TextView descriptionText;
    public TextView likesText;
    public TextView commentsText;
    public TextView progressPercentText;
    public TextView categoryInfoText;
    public TextView hoursAgoText;
    public TextView sourceUrlText;
    public TextView youMightLikeText;
    public TextView youMightLikeTitle;
    public TextView audioDurationText;
    public TextView progressText;
    public TextView bufferingText;
    public TextView downloadDescriptionText;
    public TextView gotItText;
    public TextView topBarProgressText;
    public TextView minsText;
    public TextView typeText;
    public TextView statusInfo;
    public TextView attemptNoText;
    public ImageView bookmarkImage;
    public ImageView likeImage;
    public ImageView downloadImage;
    public ImageView openInWebImage;
    public ImageView descriptionEndImage;
    public ImageView youMightCloseImage;
    public ImageView playAudioImage;
    public ImageView playImage;
    public GifImageView thumbnailProgressGif;
    public ProgressBar contentProgressBar;
    public WebView descriptionWebView;
    public View paddingView;
    public EditText titleEdit;
    public ImageView middleVerticalStrip;
    public ImageView bottomVerticalStrip;
    public ImageView topVerticalStrip;
    public ImageView topBarCommentImage;
    public Dialog dialog;
    public ProgressBar downloadProgressBar;
    public ParallaxScrollView scrollView;
    public ImageThumbLayout videoImageLayout;
    public ImageThumbLayout logoImage;
    public SeekBar audioSeekBar;
    public ViewPager viewPager;
    public PagerContainer pagerContainer;
    /**
     * Row read from the saved-downloads table for contentId. onCreate and loadFromDownloadsDb both
     * overwrite it, and the cid it carries is compared with contentId to decide whether the item
     * counts as saved.
     */
    public LongJsonVODownloadsDb downloadsDbEntry;
    /**
     * Copy of the item read from a database table. bindContentToViews copies it into dataVo, so it
     * must hold the item before that call.
     */
    public DataVO cachedData;
    /**
     * Created in onCreate. parseDataVo and startAudioPlayback use it to parse content and to build
     * and send the VideoAccessed request, so both need onCreate to have run.
     */
    public CategoryManager contentParser;
    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    public ActionReceiver actionReceiver;
    /**
     * Set in onServiceConnected and never cleared by unbinding or disconnecting, so a non-null
     * value does not by itself mean the service is still bound; serviceBound tracks that.
     */
    public MediaPlayerService playerService;
    /**
     * Latest position poll posted by scheduleProgressUpdate; each call replaces it with a new
     * Runnable.
     */
    public Runnable seekUpdater;
    public ContentLoadTask contentLoadTask;
    /**
     * Last download percentage seen, taken from the DB or from a progress broadcast. -1 means a
     * download row exists with no progress yet, and updateDownloadingUi shows queued or
     * initializing text for it.
     */
    public int downloadPercent;
    /**
     * Top bar height taken from its layout params. bindViews copies it onto the recommend strip,
     * the up-next strip, the padding view and the up-next tile width so they line up with the bar.
     */
    public int topBarHeight;
    /**
     * Identifier of the item on screen. It keys the DB lookups, the encryption preference, the
     * downloaded audio file name and the comparison with the content id held by the service.
     */
    public String contentId;
    public String userId;
    public String channelId;
    public String upNextCid;
    public String upNextTitle;
    /**
     * Read from preferences or the intent with a default of true, and written back by
     * savePreferences.
     */
    public boolean searchFlag;
    public boolean cascadeQuiz;
    /**
     * Result of the cellular-download setting check, made when the user taps save on an audio
     * item.
     */
    public boolean audioPermitted;
    public MessageDialog submitDialog;
    public SharedPreferences pauseResumePrefs;
    /**
     * Loaded in onResume and passed to the cellular download check in onClick, so the save button
     * relies on onResume having run.
     */
    public SharedPreferences cellularDownloadPrefs;
    public SharedPreferences encryptionStatusPrefs;
    /**
     * Stored, unsent survey or form responses for the base URL, each a JSON request string. Loaded
     * in onCreate; the pending-submissions dialog starts one task per entry.
     */
    public ArrayList<String> pendingResponses;
    /**
     * Single Toast reused by showToast, so repeated messages replace the text of one toast instead
     * of queuing new ones.
     */
    public Toast toast;
    public AppVO appVo;
    /**
     * Slide list of a slide-deck item, used to build the slide count text.
     */
    public ArrayList<SlidesVO> slides = new ArrayList<>();
    public DataVO dataVo = new DataVO();
    public DataVO upNextData = new DataVO();
    /**
     * Created while the activity is built on the main thread, so anything posted through it runs
     * on the UI thread. Used for icon changes triggered from broadcasts and for the seek bar poll.
     */
    public Handler handler = new Handler();
    /**
     * Position of the item in the calling list, -1 when unknown. It is sent back in results and
     * broadcasts so the list can refresh that row.
     */
    public int listPosition = -1;
    /**
     * Position passed when opening the up-next item; bindUpNextContent sets it to -1 in both of
     * its branches.
     */
    public int upNextPosition = -1;
    public int viewMode = 0;// 0=cms view  1=web or embed view
    /**
     * Number of responses in the first pending submission, shown in the dialog text. It stays 1
     * when that JSON has no form_response_bunch array.
     */
    public int pendingSubmissionCount = 1;
    /**
     * Times stored with a saved-download row; the save paths in this class set them to 0 and 1.
     */
    public long downloadStartTime = 0L;
    public long downloadEndTime = 0L;
    public String perishInfo = "";
    public String notificationType = "";
    public String likeAction = "";
    /**
     * Path or URL last passed to playMedia. playAudio checks it for an existing session, and
     * togglePlayback checks it for an http or https prefix that calls for the buffering label.
     */
    public String mediaPath = null;
    /**
     * Set to switchedFromDelete or switchedFromDownloads by onContentDeleted and onDownloadSaved,
     * which then derive fromSavedDownloads from it.
     */
    public String switchReason = "";
    public boolean serviceBound = false;
    /**
     * Set once the item is found in the saved-downloads table or the temp cache table; passed on
     * to the image gallery screen.
     */
    public boolean fromCache = false;
    /**
     * True while the item counts as saved. It switches the download button between starting a
     * download and the resume, pause or delete prompts.
     */
    public boolean fromSavedDownloads = false;
    /**
     * Set when the user saves a non-media item, so onDownloadSaved shows the saved message only
     * for a save started from this screen. Cleared after the save broadcast is handled.
     */
    public boolean saveRequested = false;
    /**
     * Copied from dataVo just before PDF encryption and passed to EncryptPdfTask.
     */
    public boolean pdfEmailEnabled = false;
    /**
     * Quiz attempts left, read from DBManager. -1 and -2 are treated as no limit: the attempts
     * line is hidden and startContentScreen still opens the quiz.
     */
    public int quizAttemptsLeft = -1;
    /**
     * Time the screen was created, sent with the watch event when the screen closes.
     */
    public long createdAtMillis = 0L;
    /**
     * Receives the MediaPlayerService binder. On connect it refreshes the seek bar when the
     * service holds this item's audio. Then, only if AppState's connected flag is set, it either
     * switches the service to this item or resumes a paused session, and it clears the flag at the
     * end so the auto-start happens once.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only for the local binder that MediaPlayerService returns within this
            // process.
            MediaPlayerService.LocalBinder localBinder = (MediaPlayerService.LocalBinder) binder;
            playerService = localBinder.getService();
            serviceBound = true;
            // A position above zero covers a paused session of the same item, so the seek bar
            // shows where it stopped.
            if ((playerService.isPlaying() || playerService.getCurrentPosition() > 0)
                    && playerService.getContentId().equalsIgnoreCase(contentId)) {
                updatePlaybackUi();
            }
            // The running service plays another content: release it and start this one
            if (!playerService.getContentId().equalsIgnoreCase(contentId) && AppState.getInstance().isConnected()) {
                unbindPlayerService();
                if (AppState.getInstance().isConnected()) {
                    // The pause icon is set before playAudio, so the button already shows the
                    // playback being requested.
                    playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
                }
                playAudio();
            } else if (!playerService.isPlaying() && AppState.getInstance().isConnected()) {
                // Same item, currently paused: togglePlayback resumes it and posts the foreground
                // notification.
                togglePlayback();
            }
            // After this reset, later connects such as the one from onStart only refresh the seek
            // bar: both playback branches above require the flag.
            AppState.getInstance().setConnected(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's process dies, not on unbindService, which
            // is why unbindPlayerService clears the flag itself.
            serviceBound = false;
        }
    };

    /**
     * Opens the item's content URL: a PDF address goes to an external viewer and anything else to
     * the in-app web screen. The extension is the text from the last dot, so a/b.PDF gives .PDF
     * and matches ignoring case, while x.com/page gives .com/page and opens the web screen. A URL
     * with no dot makes substring throw, and the catch logs it. An empty URL shows the
     * source-not-found toast.
     */
    public final void openInBrowser() {
        try {
            if (dataVo != null) {
                if (dataVo.getContentUrl().length() > 0 && !dataVo.getContentUrl().equalsIgnoreCase("")) {
                    String fileExt = dataVo.getContentUrl().substring(dataVo.getContentUrl().lastIndexOf("."), dataVo.getContentUrl().length());
                    if (fileExt.equalsIgnoreCase(".pdf")) {
                        openPdfInViewer(Uri.parse(dataVo.getContentUrl()));
                    } else {
                        // The title is passed through decodeUnicodeEscapes so that escaped
                        // characters in the stored title appear as text.
                        Intent webIntent = buildWebIntent(CMSDetailAudioActivity.this, dataVo.getContentUrl(), Utils.decodeUnicodeEscapes(dataVo.getTitle()));
                        webIntent.putExtra("isOpenInBrowser", false);
                        webIntent.putExtra("catId", dataVo.getCid());
                        startActivity(webIntent);

                        // The transition is applied right after startActivity so that it animates
                        // this launch.
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.logException(e, "fnOpenInBrowser", "CMSDetailAudioActivity");
        }
    }

    /**
     * Stops the started MediaPlayerService. A service still bound with BIND_AUTO_CREATE stays
     * alive until it is unbound, which is why onContentDeleted and playAudio unbind before calling
     * this.
     */
    public final void stopMediaService() {
        Intent intent = new Intent(this, MediaPlayerService.class);
        stopService(intent);
    }

    /**
     * Called with the type of a finished content response. Only a PDF response whose type matches
     * the item's type opens the PDF screen, with the dot loader shown meanwhile. A null type does
     * nothing, and other failures are logged.
     */
    public void fnProcessOnLongJsonResponse(String downloadType) {
        try {
            if (downloadType != null && downloadType.equalsIgnoreCase("pdf")
                    && dataVo.getType().equalsIgnoreCase(downloadType)) {
                progressDotsLayout.setVisibility(View.VISIBLE);
                startContentScreen();
            }
        } catch (Exception e) {
            Utils.logException(e, "fnProcessOnLongJsonResponse", "CMSDetailAudioActivity");
        }
    }

    /**
     * Guarded by serviceBound because unbindService throws IllegalArgumentException for a
     * connection that is not bound.
     */
    public final void unbindPlayerService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Shows the loading dots and bar while ContentLoadTask runs, and makes the recommend strip
     * unclickable until the content is bound.
     */
    public final void showContentLoading() {
        progressDotsLayout.setVisibility(View.VISIBLE);
        thumbnailProgressGif.setVisibility(View.GONE);
        contentProgressBar.setVisibility(View.VISIBLE);
        bottomRecommendSection.setClickable(false);
    }

    /**
     * Handles a confirmed delete of cid. It removes the saved-download and data rows, tells the
     * download manager list to drop the item and resets the download icon. It then marks the item
     * as not saved, stops a running download for media and PDFs, and ends playback when the
     * service is playing this cid.
     */
    public final void onContentDeleted(String cid) {
        DBManager.getInstance().deleteSaveToDownloads(cid);

        DBManager.getInstance().updateCidCascade(cid, "data", "_cid");
        Bundle itemInfoBundle = new Bundle();
        itemInfoBundle.putString("cidToDelete", cid);
        Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", CMSDetailAudioActivity.this, itemInfoBundle);

        // The icon change is posted to the UI-thread handler, so this method also works when
        // called from a background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                    downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                } else {
                    downloadImage.setImageResource(R.drawable.ic_save_cms);
                }
            }
        });
        // switchReason is set right before the test, so the first branch runs and
        // fromSavedDownloads ends false; the download button then offers a fresh download.
        switchReason = "switchedFromDelete";
        if (switchReason.equalsIgnoreCase("switchedFromDelete")) {
            fromSavedDownloads = false;
        } else {
            fromSavedDownloads = true;
        }
        // Only video, audio and PDF items have a file transfer that may need stopping.
        if (dataVo.getType().equalsIgnoreCase("v") || dataVo.getType().equalsIgnoreCase("audio") || dataVo.getType().equalsIgnoreCase("pdf")) {
            SharedPreferences pref = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
            // DownloadManagerView is built with the same cidInfoPref preferences this screen
            // reads, then asked to stop this item's transfer. The progress views are hidden and
            // the download icon returns.
            DownloadManagerView view = new DownloadManagerView(this, pref);
            view.stopDownloadSilently(dataVo, false);
            progressLayout.setVisibility(View.GONE);
            topBarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
            try {
                // Playback ends only when the service holds the deleted cid; any error here is
                // swallowed because it is the last step.
                if (playerService != null && playerService.getContentId().equalsIgnoreCase(cid)) {
                    if (playerService.isPlaying()) {
                        stopAudioPlayback();
                    }
                    unbindPlayerService();
                    stopMediaService();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the item fields from the launching intent only when contentId is still null. onCreate
     * and onResume read preferences first, so intent values apply only when the preferences had no
     * cid. search defaults to true, and the cid also becomes AppState's base URL.
     */
    public final void getCidInfoFromIntent(Intent intent) {
        if (contentId == null && intent != null) {
            contentId = intent.getStringExtra("cid");
            listPosition = intent.getIntExtra("position", -1);
            userId = intent.getStringExtra("uid");
            searchFlag = intent.getBooleanExtra("search", true);
            cascadeQuiz = intent.getBooleanExtra("isCascadeQuiz", false);
            perishInfo = intent.getStringExtra("perishInfo");
            AppState.getInstance().setBaseUrl(contentId);
        }
    }

    /**
     * Wraps the PDF address in an online document viewer URL and opens it with ACTION_VIEW as
     * text/html. When no app can handle that, ActivityNotFoundException is caught and nothing
     * happens.
     */
    public final void openPdfInViewer(Uri pdfUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + pdfUrl), "text/html");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Loads the item fields from the cidInfoPref file that Utils.saveCidInfo is given elsewhere in
     * this class. The uid default is an argument, so the DBManager device lookup runs on every
     * call even when a uid is stored. A missing cid leaves contentId null, which makes onCreate
     * show an error and finish. Failures are logged with the device id.
     */
    public final void getCidInfoFromPreferences() {
        try {
            SharedPreferences cidInfoPrefs = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
            contentId = cidInfoPrefs.getString("cid", null);
            listPosition = cidInfoPrefs.getInt("position", -1);
            userId = cidInfoPrefs.getString("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext())));
            searchFlag = cidInfoPrefs.getBoolean("search", true);
            cascadeQuiz = cidInfoPrefs.getBoolean("isCascadeQuiz", false);
            perishInfo = cidInfoPrefs.getString("perishInfo", "");
            notificationType = cidInfoPrefs.getString("notificationType", "");
            AppState.getInstance().setBaseUrl(contentId);
        } catch (Exception e) {
            Utils.logExceptionDetails(9087, "Error in getCidInfoFromPreferences() CMSDetailAudioActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), CMSDetailAudioActivity.this, e);
        }
    }

    /**
     * Builds the intent for ActionButtonWebview with the URL, title, screen type 1 and the current
     * dataVo. Callers add extras such as isOpenInBrowser before starting it. dataVo travels as an
     * extra, so DataVO has to be a type that putExtra accepts.
     */
    public final Intent buildWebIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("is_opening_content", true);
        intent.putExtra("actionbuttonscreentype", 1);
        intent.putExtra("datavo", dataVo);
        return intent;
    }

    /**
     * Returns the stored encryption state for contentId from
     * file_encryption_decryption_status_pref, or 0 when none was saved;
     * setFileEncryptionStatusInSharedPrefs writes the same key.
     */
    public int getEncryptionStatus() {
        encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", MODE_PRIVATE);
        return encryptionStatusPrefs.getInt(contentId, 0);
    }

    /**
     * Counts the downloading ids whose stored percentage is from 0 to 99, that is, transfers still
     * in progress. updateDownloadingUi compares the count with 3 when no percentage is known yet.
     * Example: ids at 100, 40, 0 and -1 give a count of 2.
     */
    public final int countCompletedDownloads() {
        ArrayList<String> downloadingCids = DBManager.getInstance().getDownloadingVideoIds();
        int completedDownloads = 0;
        for (int i = 0; i < downloadingCids.size(); i++) {
            String cid = downloadingCids.get(i);
            int percentDownloadCompleted = DBManager.getInstance().getDownloadPercentage(cid);
            if (percentDownloadCompleted >= 0 && percentDownloadCompleted < 100) {
                completedDownloads++;
            }
        }
        return completedDownloads;
    }

    /**
     * Refreshes the downloadPercent field from DBManager for contentId and returns it.
     */
    public int getDownloadPercent() {
        downloadPercent = DBManager.getInstance().getDownloadPercentage(contentId);
        return downloadPercent;
    }

    /**
     * Applies a progress value n from a broadcast. With -1 only the bar is updated and the labels
     * keep their text. At 100, updateDownloadState re-reads the DB and hides the progress views
     * once the stored value is also complete. The completed icon then appears when the item is in
     * saveToDownloads, and the labels reset to 0% for a later download.
     */
    public final void updateDownloadProgress(int n) {
        downloadPercent = n;
        downloadProgressBar.setProgress(n);
        // Clearing the secondary value removes what updateDownloadingUi or updateDownloadState
        // drew there.
        downloadProgressBar.setSecondaryProgress(0);
        if (n != -1) {
            progressPercentText.setText(n + "%");
            topBarProgressText.setText(n + "%");
        }
        if (n == 100) {
            updateDownloadState();
            if (DBManager.getInstance().rowExists(contentId, "saveToDownloads", "_cid")) {
                if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                    downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                } else {
                    downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                }
            }

            progressPercentText.setText("0%");
            topBarProgressText.setText("0%");
        }
    }

    /**
     * Hides the top bar with a slide up when it is showing, and shows it with a slide down
     * otherwise. Any state other than INVISIBLE, including GONE, takes the hide branch.
     */
    public final void toggleTopBar() {
        if (topBar.getVisibility() != View.INVISIBLE) {
            topBar.setVisibility(View.INVISIBLE);
            //Apply the animation to the top wrapper
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
        } else if (topBar.getVisibility() != View.VISIBLE) {
            topBar.setVisibility(View.VISIBLE);
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
        }
    }

    /**
     * Runs when the screen closes. Article, embed and n items report a watch event built from
     * contentId, viewMode and createdAtMillis. A like toggled on this screen sets RESULT_OK with
     * the position and like count through finishWithResult.
     */
    public final void sendPendingActions() {
        if (dataVo != null && dataVo.getType().equalsIgnoreCase("article") || dataVo.getType().equalsIgnoreCase("embed") || dataVo.getType().equalsIgnoreCase("n")) {
            Utils.startLoadTask(this, EventTracker.getInstance().buildWatchEvent(contentId, dataVo, viewMode, this, createdAtMillis));
        }
        if (!likeAction.equalsIgnoreCase("")) {
            finishWithResult(RESULT_OK);
        }
    }

    /**
     * Starts PushContentTask on the thread pool for the up-next cid when it is non-empty. Any
     * exception, such as one from a null cid, is swallowed.
     */
    public void loadUpNext(DataVO upNextData) {
        try {
            if (!upNextData.getUpNextCid().equalsIgnoreCase(null) && !upNextData.getUpNextCid().equals("")) {
                new PushContentTask(CMSDetailAudioActivity.this, this, upNextData.getUpNextCid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prepares the seek bar for the bound service. The maximum is the track duration in
     * milliseconds, and the button shows pause or play by state. AppState's connected flag forces
     * the pause icon, since onServiceConnected is about to start playback in that case.
     * playerService must be non-null.
     */
    public final void setupSeekBar() {
        audioSeekBar.setMax(playerService.getDuration());
        if (playerService.isPlaying())
            playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
        else
            playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);

        if (AppState.getInstance().isConnected()) {
            playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
        }

        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user move the player. Progress set by scheduleProgressUpdate
                // only refreshes the labels.
                if (fromUser) {
                    playerService.seekTo(progress);
                }
                // Milliseconds to m:ss. Example: progress 125000 gives sec 125 % 60 = 5 and min 2,
                // shown as 2:05. Minutes are also taken modulo 60, so 3725000 ms, which is 62
                // minutes and 5 seconds, also shows 2:05.
                int sec = progress / 1000 % 60;
                int min = progress / 60000 % 60;

                // Once a non-zero second is reached, the buffering label is hidden and the total
                // length is written with the same m:ss rule. Example: duration 185000 gives 3:05.
                if (sec > 0) {
                    bufferingText.setVisibility(View.INVISIBLE);
                    int dsec = playerService.getDuration() / 1000 % 60;
                    int dmin = playerService.getDuration() / 60000 % 60;
                    String durationUI;
                    if (dsec < 10)
                        durationUI = dmin + ":0" + dsec;
                    else
                        durationUI = dmin + ":" + dsec;
                    audioDurationText.setText(durationUI);
                }

                String strProgress;
                if (sec < 10)
                    strProgress = min + ":0" + sec;
                else
                    strProgress = min + ":" + sec;
                progressText.setText(strProgress);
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
     * Finds and styles the views, applies the header colour and the dark-mode icon set, and sizes
     * strips from the top bar height. It also wires the click targets to onClick and installs the
     * swipe and scroll listeners that hide and show the top bar. It needs appVo set and the layout
     * inflated, so onCreate calls it right after setContentView.
     */
    public final void bindViews() {
        Typeface Montserrat_SemiBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        Typeface Montserrat_Light = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface Montserrat_Regular = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");

        categoryNameText = (TextView) findViewById(R.id.categoryname);
        categoryName = (TextView) findViewById(R.id.category_name);
        titleEdit = (EditText) findViewById(com.cysaro.mondelezphil.R.id.title);
        durationText = (TextView) findViewById(R.id.duration);
        descriptionText = (TextView) findViewById(R.id.description);
        descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
        playImage = (ImageView) findViewById(R.id.play);

        categoryInfoText = (TextView) findViewById(R.id.category_info);
        hoursAgoText = (TextView) findViewById(R.id.hoursAgo);
        likesText = (TextView) findViewById(R.id.txtLikes);
        commentsText = (TextView) findViewById(R.id.txtComments);
        videoImageLayout = (ImageThumbLayout) findViewById(R.id.videoimage);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressPercentText = (TextView) findViewById(R.id.txtProgressPercentage);
        topBarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        RelativeLayout categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
        openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
        commentSection = (RelativeLayout) findViewById(R.id.commentSection);

        topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
        overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
        gotItButton = (RelativeLayout) findViewById(R.id.btnGotIt);
        srcUrlSection = (RelativeLayout) findViewById(R.id.srcUrlSection);
        downloadImage = (ImageView) findViewById(R.id.inside_download);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
        sourceUrlText = (TextView) findViewById(R.id.srcUrl);
        youMightLikeTitle = (TextView) findViewById(R.id.txtYouMightLikeTitle);
        youMightLikeText = (TextView) findViewById(R.id.txtYouMightLikeText);
        audioDurationText = (TextView) findViewById(R.id.audioDuration);
        progressText = (TextView) findViewById(R.id.progressText);
        bufferingText = (TextView) findViewById(R.id.buffering);
        recommendText = (TextView) findViewById(R.id.recommend);
        typeText = (TextView) findViewById(R.id.txtType);
        minsText = (TextView) findViewById(R.id.txtMins);
        statusInfo = (TextView) findViewById(R.id.statusInfo);

        bottomButtonSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
        bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
        youMightSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
        hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
        submittingOverlay = (RelativeLayout) findViewById(R.id.submittingFormOverlayout);
        tapAwareLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
        youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
        scrollViewItem = (RelativeLayout) findViewById(R.id.scrollViewItem);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        scrollView = (ParallaxScrollView) findViewById(R.id.scv);
        perishInfoText = (TextView) findViewById(R.id.perishInfo);

        playButtonSection = (RelativeLayout) findViewById(R.id.playButtonSection);
        playAudioButtonSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
        stopAudioButtonSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
        videoLayout = (RelativeLayout) findViewById(R.id.videolayout);
        videoImageContainer = (RelativeLayout) findViewById(R.id.videoimageLayout);
        insideDownloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
        shareSection = (RelativeLayout) findViewById(R.id.share_downloadSection);

        viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
        worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);

        bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);

        audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
        surveySection = (RelativeLayout) findViewById(R.id.surveySection);
        startVideoSection = (RelativeLayout) findViewById(R.id.startVideoSection);
        startSurveySection = (RelativeLayout) findViewById(R.id.startSurveySection);
        questionText = (TextView) findViewById(R.id.question);
        slideCountText = (TextView) findViewById(R.id.topbarSlideCount);
        viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
        attemptNoText = (TextView) findViewById(R.id.attempt_no);
        topVerticalStrip = (ImageView) findViewById(R.id.topVertical);
        middleVerticalStrip = (ImageView) findViewById(R.id.middleVertical);
        bottomVerticalStrip = (ImageView) findViewById(R.id.bottomVertical);
        ImageView back = (ImageView) findViewById(R.id.back);
        topBarCommentImage = (ImageView) findViewById(R.id.topBarCommentBackground);

        pagerContainer = (PagerContainer) findViewById(R.id.viewpagerContainer);
        viewPager = pagerContainer.getViewPager();

        openInWebImage = (ImageView) findViewById(R.id.open_in_web_iv);
        bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
        likeImage = (ImageView) findViewById(R.id.imgLike);
        descriptionEndImage = (ImageView) findViewById(R.id.descriptionEndPoint);
        youMightCloseImage = (ImageView) findViewById(R.id.imgYouMightClose);

        thumbnailProgressGif = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
        progressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
        contentProgressBar = (ProgressBar) findViewById(R.id.progressBarContent);
        logoImage = (ImageThumbLayout) findViewById(R.id.logo);

        playAudioImage = (ImageView) findViewById(R.id.newPlayAudio);
        downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
        gotItText = (TextView) findViewById(R.id.txtGotIt);

        paddingView = findViewById(R.id.paddingView);

        likesSection = (RelativeLayout) findViewById(R.id.rl_likes);
        commentsSection = (RelativeLayout) findViewById(R.id.rl_comments);

        downloadDescriptionText.setTypeface(Montserrat_Light);

        topBarProgressText.setTypeface(Montserrat_SemiBold);
        gotItText.setTypeface(Montserrat_Regular);

        // Display height in pixels, used below to size the survey section.
        int height = getWindowManager().getDefaultDisplay().getHeight();

        //Training screen --- top bar
        if (AppState.getInstance().isPrivate())
            overlayTrainingScreen.setVisibility(View.VISIBLE);

        // The training overlay takes every touch, so nothing behind it responds until Got it hides
        // it. It is made visible only when AppState's private flag is set.
        overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // Got it hides the overlay with a fade and clears the private flag, so later runs of
        // bindViews leave the overlay hidden.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    overlayTrainingScreen.setVisibility(View.GONE);
                    Animation startAnimation = AnimationUtils.loadAnimation(CMSDetailAudioActivity.this, R.anim.fade_in_stop);
                    overlayTrainingScreen.setAnimation(startAnimation);
                    AppState.getInstance().setPrivate(false);
                } catch (Exception e) {
                }
            }
        });

        // The header colour is stored as hex digits without the #. Dark mode ignores it and uses a
        // fixed dark grey. Color.parseColor throws on malformed text, which would end bindViews
        // and send onCreate into its catch, which finishes the screen.
        if (appVo.getHeaderColor() != null && !appVo.getHeaderColor().equals("") && !appVo.getHeaderColor().equalsIgnoreCase("null")) {
            if (Utils.isDarkModeEnabled(CMSDetailAudioActivity.this))
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            else
                topBar.setBackgroundColor(Color.parseColor("#" + appVo.getHeaderColor()));
        }

        // Light headers keep the default icons with grey progress text; dark headers or dark mode
        // switch to the alternative icon set and white text.
        if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this))
            topBarProgressText.setTextColor(getResources().getColor(R.color.dgray));
        else {
            topBarCommentImage.setImageResource(R.drawable.ic_comments_new);
            likeImage.setImageResource(R.drawable.ic_like_outline);
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
            openInWebImage.setImageResource(R.drawable.ic_open_in_browser_24);
            topBarProgressText.setTextColor(getResources().getColor(R.color.white));
        }

        // A fixed height in the XML is needed here, because MATCH_PARENT or WRAP_CONTENT would
        // give -1 or -2, and that value is copied to the views below.
        topBarHeight = topBarSection.getLayoutParams().height;

        backSection.setBackgroundResource(R.drawable.button_pressed);
        insideDownloadSection.setBackgroundResource(R.drawable.button_pressed);
        shareSection.setBackgroundResource(R.drawable.button_pressed);
        viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);
        openInWebSection.setBackgroundResource(R.drawable.button_pressed);
        topbarCommentSection.setBackgroundResource(R.drawable.button_pressed);
        // The time-ago label works as a comments button only when social features are allowed.
        if (appVo.isAllowSocial()) {
            hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);
            hoursAgoSection.setOnClickListener(this);
        }
        worthItSection.setBackgroundResource(R.drawable.button_pressed);
        bookmarkSection.setBackgroundResource(R.drawable.button_pressed);

        // Matching these heights to the top bar keeps the bottom strips and the up-next tile the
        // same size as the bar.
        bottomRecommendSection.getLayoutParams().height = topBarHeight;
        youMightSection.getLayoutParams().height = topBarHeight;

        youMightBackground.getLayoutParams().width = topBarHeight;
        paddingView.getLayoutParams().height = topBarHeight;
        // Top padding equal to the bar height starts the content below the top bar; the bottom
        // padding is 150 dp converted to pixels.
        scrollViewItem.setPadding(0, paddingView.getLayoutParams().height, 0, Utils.dpToPx(CMSDetailAudioActivity.this, 150));
        // The survey start area is 15% of the display height: a 2000 px display gives 300 px.
        surveySection.getLayoutParams().height = (int) (height * 0.15);

        // Text size is applied in raw pixels from AppState.getPageCount().
        categoryNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageCount());
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageCount());

        categoryNameText.setTypeface(Montserrat_Regular);
        titleEdit.setTypeface(Montserrat_SemiBold);
        categoryName.setTypeface(Montserrat_SemiBold);
        durationText.setTypeface(Montserrat_Regular);
        descriptionText.setTypeface(Montserrat_Regular);
        likesText.setTypeface(Montserrat_Regular);
        commentsText.setTypeface(Montserrat_Regular);
        categoryInfoText.setTypeface(Montserrat_Regular);
        hoursAgoText.setTypeface(Montserrat_Regular);
        recommendText.setTypeface(Montserrat_Regular);
        questionText.setTypeface(Montserrat_Regular);
        attemptNoText.setTypeface(Montserrat_Light);
        attemptNoText.setVisibility(View.GONE);
        slideCountText.setTypeface(Montserrat_Light);
        viewOnWebText.setTypeface(Montserrat_Light);
        sourceUrlText.setTypeface(Montserrat_Light);
        youMightLikeText.setTypeface(Montserrat_SemiBold);
        youMightLikeTitle.setTypeface(Montserrat_SemiBold);
        typeText.setTypeface(Montserrat_SemiBold);
        minsText.setTypeface(Montserrat_Regular);
        statusInfo.setTypeface(Montserrat_Light);
        audioDurationText.setTypeface(Montserrat_Regular);
        bufferingText.setTypeface(Montserrat_Light);

        // These sections share onClick, which branches on the view id.
        startVideoSection.setOnClickListener(this);
        playButtonSection.setOnClickListener(this);
        playAudioButtonSection.setOnClickListener(this);
        stopAudioButtonSection.setOnClickListener(this);

        backSection.setOnClickListener(this);
        startSurveySection.setOnClickListener(this);
        insideDownloadSection.setOnClickListener(this);
        shareSection.setOnClickListener(this);
        viewOnWebSection.setOnClickListener(this);
        bookmarkSection.setOnClickListener(this);
        worthItSection.setOnClickListener(this);
        openInWebSection.setOnClickListener(this);
        topbarCommentSection.setOnClickListener(this);
        bottomRecommendSection.setOnClickListener(this);

        likesSection.setOnClickListener(this);
        commentsSection.setOnClickListener(this);

        bottomRecommendSection.setOnClickListener(this);
        youMightCloseImage.setOnClickListener(this);
        youMightSection.setOnClickListener(this);

        // Landscape narrows the content column to 70% of the width; portrait lets it fill the
        // screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Drag direction on the scroll view shows or hides the top bar; see SwipeTouchListener.
        SwipeTouchListener touchListener = new SwipeTouchListener(this);
        scrollView.setOnTouchListener(touchListener);
        // The download and social controls follow the flags in appVo.
        if (appVo.isAllowDownload())
            insideDownloadSection.setVisibility(View.VISIBLE);
        else
            insideDownloadSection.setVisibility(View.GONE);
        if (!appVo.isAllowSocial()) {
            commentSection.setVisibility(View.GONE);
            worthItSection.setVisibility(View.GONE);
            bottomRecommendSection.setVisibility(View.GONE);
        } else {
            commentSection.setVisibility(View.VISIBLE);
            worthItSection.setVisibility(View.VISIBLE);
            bottomRecommendSection.setVisibility(View.VISIBLE);
        }

        // Taps on the title, the description or the tap-aware container toggle the top bar.
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTopBar();
            }
        });

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTopBar();
            }
        });

        tapAwareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTopBar();
            }
        });

        // Acts only while the bar is hidden. It brings the bar back when the end of the
        // description comes into view, or when the title is visible during an upward scroll, where
        // top is less than oldTop.
        ScrollChangeListener scrollChangeListener = new ScrollChangeListener() {
            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                Rect rect = new Rect();
                if (topBar.getVisibility() != View.VISIBLE) {
                    if (descriptionEndImage.getLocalVisibleRect(rect)) {
                        //this is top to middle
                        toggleTopBar();
                    }
                    if (titleEdit.getLocalVisibleRect(rect) && top < oldTop) {
                        //this is bottom to top
                        toggleTopBar();
                    }
                }
            }
        };
        scrollView.setScrollListener(scrollChangeListener);

        // Loads the top-bar logo from the app meta, showing a bundled image while it loads.
        DrawableTypeRequest<String> imageRequest = Glide.with(this)
                .load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon());
        imageRequest.placeholder(R.drawable.topbar_logo);
        imageRequest.into(logoImage);

        //Navigate on click of thumbnail image here
        videoImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only a large image stored locally opens the zoom screen. The file under the
                    // app files dir, named by the cid plus big.png, must decode to a bitmap and
                    // exist.
                    String pathToSave = getApplicationContext().getFilesDir() + "/dhq/Images/ListImages/" + dataVo.getCid() + "big.png";

                    if (Utils.decodeFileBitmap(new File(pathToSave)) != null) {
                        videoImageLayout.setPath(pathToSave);
                        File imgFile = new File(videoImageLayout.getPath());
                        if (imgFile.exists()) {
                            Intent intent = new Intent(CMSDetailAudioActivity.this, ImageZoomActivity.class);
                            intent.putExtra("path", videoImageLayout.getPath());
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Utils.logExceptionDetails(9087, "Error in videoimageLayout Click (ImageZoomActivity) CMSDetailAudioActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(CMSDetailAudioActivity.this), CMSDetailAudioActivity.this, e);
                }
            }
        });

        // Reads the type from AppState's current item because dataVo is not loaded yet when
        // bindViews runs in onCreate.
        if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("article") || AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("embed")) {
            openInWebSection.setVisibility(View.VISIBLE);
        }
        // The submitting overlay takes touches, so nothing can be tapped while pending responses
        // are sent.
        submittingOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Queues the download with the stored percentage, the URL and dataVo. Nothing happens without
     * a usable network.
     */
    public void submitDownloadRequest(String url) {
        if (Utils.isNetworkUsable(this)) {
            new DownloadManager(this).queueDownload(this, contentId, DBManager.getInstance().getDownloadPercentage(contentId), url, dataVo, 2);
        }
    }

    /**
     * Returns DBManager.isDownloadFinished for contentId; startDownloadFlow and the download
     * button use the answer to decide whether a new download may start.
     */
    public boolean isDownloading() {
        return DBManager.getInstance().isDownloadFinished(contentId);
    }

    /**
     * True when DBManager reports a partial file for contentId; the download button then shows the
     * resume prompt.
     */
    public boolean hasPendingDownload() {
        return DBManager.getInstance().isVideoPartiallyDownloaded(contentId);
    }

    /**
     * Binds stored data without ContentLoadTask, trying the saved-downloads table first and the
     * temp cache table second. It returns true only when one of them held a row for contentId and
     * binding finished. A missing or mismatched row, or any exception, gives false, and onCreate
     * then starts ContentLoadTask.
     */
    public boolean loadFromDownloadsDb() {
        boolean resultIsOk = false;
        try {
            LongJsonVODownloadsDb entry = DBManager.getInstance().getLongJsonFromSavedDownloads(contentId);
            downloadsDbEntry = entry;
            if (entry != null && entry.getCidFromDB().equalsIgnoreCase(contentId)) {
                fromCache = true;
                fromSavedDownloads = true;
                cachedData = downloadsDbEntry.fnGetDataVO();
                Utils.logByLevel("d", "old item", "showing from downloads table");
                bindContentToViews();
                // Any download row for the item shows the completed icon, whatever the header
                // style.
                if (DBManager.getInstance().rowExists(dataVo.getCid(), "video_downloading_table", "_videocid")) {
                    if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                        downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                    } else {
                        downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                    }
                }
            } else {
                LongJsonVO longJsonVO = DBManager.getInstance().getLongJsonFromTempCacheTable(contentId);
                if (longJsonVO == null || !longJsonVO.getCidFromDB().equalsIgnoreCase(contentId)) {
                    return resultIsOk;
                }
                fromCache = true;
                cachedData = longJsonVO.fnGetDataVO();
                Utils.logByLevel("d", "article image url=", "" + cachedData.getThumburl());
                Utils.logByLevel("d", "old item", "showing from cached data");
                bindContentToViews();
            }
            resultIsOk = true;
        } catch (Exception e) {
            Utils.logException(e, "loadDataFromDB", "CMSDetailAudioActivity");
        }
        return resultIsOk;
    }

    /**
     * Sets the content column to 70% of the display width: a 2000 px wide display gives 1400 px.
     */
    public final void applyLandscapeLayout() {
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the comments screen for result with request code 20, which onActivityResult pairs with
     * result 11 to update the counts. like is forwarded as notificationType, and only COMMENT_KF
     * and LIKE_KF pass through, anything else becoming empty. The uid is re-read from the DB, and
     * the base URL is used as the cid when dataVo has none.
     */
    public final void openCommentsDialog(boolean isFromNotification, String like) {
        try {
            Intent commentsIntent = new Intent(this, CommentsDialogThemeActivity.class);
            userId = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this));
            commentsIntent.putExtra("uid", userId);
            if (!dataVo.getCid().equals("")) {
                commentsIntent.putExtra("cid", dataVo.getCid());
            } else
                commentsIntent.putExtra("cid", AppState.getInstance().getBaseUrl());
            commentsIntent.putExtra("channel_id", channelId);
            commentsIntent.putExtra("likesCount", "" + dataVo.getLikes());
            commentsIntent.putExtra("commentsCount", "" + dataVo.getComments());
            commentsIntent.putExtra("listItemPosition", "" + listPosition);
            if (isFromNotification) {
                commentsIntent.putExtra("fromNotifications", true);
            } else
                commentsIntent.putExtra("fromNotifications", false);

            if (like.equals("COMMENT_KF")) {
                commentsIntent.putExtra("notificationType", "COMMENT_KF");
            } else if (like.equals("LIKE_KF")) {
                commentsIntent.putExtra("notificationType", "LIKE_KF");
            } else {
                commentsIntent.putExtra("notificationType", "");
            }
            startActivityForResult(commentsIntent, 20);
        } catch (Exception e) {
            Utils.logExceptionDetails(9087, "Error in openCommentsDialog CMSDetailAudioActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), CMSDetailAudioActivity.this, e);
        }
    }

    /**
     * Turns a content JSON object into a DataVO through contentParser and AppState's content map;
     * a null object yields an empty DataVO.
     */
    public DataVO parseDataVo(JSONObject jsonObject) throws JSONException {
        DataVO dataVo = new DataVO();
        if (jsonObject != null) {
            String cid = jsonObject.optString("cid");
            dataVo = contentParser.parseContent(AppState.getInstance().getContent().getMap(), jsonObject, cid, false, true, false, "", "");
        }
        return dataVo;
    }

    /**
     * Starts or toggles playback of path. When the service is not running it is started with
     * action.PLAY and bound; remote URLs show the buffering label until the seek bar advances.
     * When the service is already running, this only toggles between play and pause. Exceptions
     * are swallowed.
     */
    public final void playMedia(String path) {
        try {
            this.mediaPath = path;
            if (!Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                if (Utils.isNetworkUsable(this)) {
                    if (this.mediaPath.contains("http://") || this.mediaPath.contains("https://"))
                        bufferingText.setVisibility(View.VISIBLE);
                    startPlayerService(path, "action.PLAY");
                    bindPlayerService();
                } else {
                    // Offline playback is only possible for files stored inside the app
                    if (this.mediaPath.contains(getFilesDir().toString())) {
                        startPlayerService(path, "action.PLAY");
                        bindPlayerService();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                togglePlayback();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the audio source in this order: the external copy under AppConstants.basePath, the
     * internal copy under getFilesDir, the stream URL of AppState's current item, then dataVo's
     * stream URL. Playing a local copy also reports access through VideoAccessed.aspx. Without
     * external storage, only the two stream URLs are tried.
     */
    public final void startAudioPlayback() {
        try {
            if (Utils.isExternalStorageAvailable()) {
                // Downloaded audio is stored as the cid plus .mp3 under dhq/Audios.
                String audioFilePath = AppConstants.basePath + "/dhq/Audios/" + contentId + ".mp3";
                File audioFileExternal = new File(audioFilePath);
                if (audioFileExternal.exists()) {
                    prepareAudioPlayback();
                    playMedia(audioFileExternal.getAbsolutePath());
                    String params = contentParser.buildTwoFieldJson(userId, contentId, "uid", "cid").toString();
                    contentParser.fetchData(this, params, "VideoAccessed.aspx", true, 276);
                } else {
                    String audioFilePathInternal = getFilesDir() + "/dhq/Audios/" + contentId + ".mp3";
                    File audioFileInternal = new File(audioFilePathInternal);
                    if (audioFileInternal.exists()) {
                        prepareAudioPlayback();
                        playMedia(audioFileInternal.getAbsolutePath());
                        String params = contentParser.buildTwoFieldJson(userId, contentId, "uid", "cid").toString();
                        contentParser.fetchData(this, params, "VideoAccessed.aspx", true, 276);
                    } else {
                        DBManager.getInstance().updateCidCascade(contentId, "video_downloading_table", "_videocid");
                        try {
                            // Empty, NA and null all count as no URL, so the next source is tried
                            // and a toast appears when none is left.
                            if (!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null"))
                                playMedia(AppState.getInstance().getCurrentData().getAudioUrl());
                            else if (!dataVo.getAudioUrl().equals("") && !dataVo.getAudioUrl().equalsIgnoreCase("NA") && !dataVo.getAudioUrl().equalsIgnoreCase("null"))
                                playMedia(dataVo.getAudioUrl());
                            else
                                Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
                            Utils.logExceptionDetails(175, "URL " + audioFilePathInternal + " Error:" + audioFilePathInternal, AppState.getInstance().getDeviceId(CMSDetailAudioActivity.this), this, null);
                        } catch (Exception e) {
                            Utils.logException(e, "", "");
                        }
                    }
                }
            } else {
                if (!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null"))
                    playMedia(AppState.getInstance().getCurrentData().getAudioUrl());
                else if (!dataVo.getAudioUrl().equals("") && !dataVo.getAudioUrl().equalsIgnoreCase("NA") && !dataVo.getAudioUrl().equalsIgnoreCase("null"))
                    playMedia(dataVo.getAudioUrl());
                else
                    Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches the bound service between playing and paused. Pausing removes the foreground
     * notification before pausing. Resuming sets the pause icon, starts the player, posts the
     * notification only once isPlaying reports true, and restarts the seek bar poll. Without a
     * service the call throws, and the exception is ignored.
     */
    public final void togglePlayback() {
        try {
            if (playerService.isPlaying()) {
                playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);
                stopForegroundService();
                playerService.pausePlayback();
            } else {
                prepareAudioPlayback();
                if (mediaPath != null && (mediaPath.contains("http://") || mediaPath.contains("https://")))
                    bufferingText.setVisibility(View.VISIBLE);
                playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
                playerService.play();

                if (playerService.isPlaying()) {
                    showPlaybackNotification(contentId, "audio", AppState.getInstance().getCurrentData().getTitle(),
                            getResources().getString(R.string.mediaplaying), 1, false, false);
                }
                updatePlaybackUi();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes cachedData the current item: it is copied into dataVo and AppState, and contentId is
     * taken from it. Common views are filled, then type-specific parts such as the thumbnail, the
     * start sections and the slide count. An image gallery is handed to ImageGalleryActivity and
     * this screen finishes. downloadPercent is reloaded at the end.
     */
    public void bindContentToViews() {
        dataVo = cachedData;
        // AppState is updated before the null check, so a null cachedData also clears the shared
        // current item.
        AppState.getInstance().setCurrentData(dataVo);
        Utils.logByLevel("d", "title of datavo ", "=" + dataVo.getTitle());
        if (this.dataVo != null) {
            contentId = this.dataVo.getCid();
            bindDataToViews();
            if (dataVo.getType().equalsIgnoreCase("article") || dataVo.getType().equalsIgnoreCase("embed")) {
                if (this.dataVo.getType().equalsIgnoreCase("article")) {
                    loadThumbnail(this.dataVo.getThumburl(), this.dataVo.getType());
                    // Mode 1 hides the play button and, for non-gallery items, the image pager.
                    setLayoutMode(1);
                } else if (this.dataVo.getType().equalsIgnoreCase("embed")) {
                    loadThumbnail(this.dataVo.getThumburl(), this.dataVo.getType());
                }
            } else {
                // Types that match none of the branches below only hide the thumbnail spinner.
                if (this.dataVo.getType().equalsIgnoreCase("v")) {
                    loadThumbnail(this.dataVo.getThumburl(), this.dataVo.getType());
                    startVideoSection.setVisibility(View.VISIBLE);
                } else if (this.dataVo.getType().equalsIgnoreCase("n")) {
                    loadThumbnail(this.dataVo.getThumburl(), this.dataVo.getType());
                    setLayoutMode(1);
                } else if (this.dataVo.getType().equalsIgnoreCase("s") || this.dataVo.getType().equalsIgnoreCase("form")) {
                    // Surveys, forms, quizzes, slide decks and PDFs pass an empty URL, which hides
                    // the image area and keeps only the coloured strips and the start section.
                    loadThumbnail("", this.dataVo.getType());
                    surveySection.setVisibility(View.VISIBLE);
                } else if (this.dataVo.getType().equalsIgnoreCase("q")) {
                    loadThumbnail("", this.dataVo.getType());
                    surveySection.setVisibility(View.VISIBLE);
                } else if (this.dataVo.getType().equalsIgnoreCase("p")) {
                    loadThumbnail("", this.dataVo.getType());
                    surveySection.setVisibility(View.VISIBLE);
                    slides = this.dataVo.get_slideList();
                    // Example: 3 slides give "3 slides " and 1 gives "1 slide "; an empty list
                    // leaves the duration text unchanged.
                    if (slides.size() > 1)
                        durationText.setText(slides.size() + " " + getResources().getString(R.string.slides) + " ");
                    else if (slides.size() == 1)
                        durationText.setText(slides.size() + " " + getResources().getString(R.string.slide) + " ");
                } else if (this.dataVo.getType().equalsIgnoreCase("pdf")) {
                    loadThumbnail("", this.dataVo.getType());
                    surveySection.setVisibility(View.VISIBLE);
                } else if (this.dataVo.getType().equalsIgnoreCase("wu")) {
                    if (this.dataVo.getSubType().equalsIgnoreCase("video"))
                        loadThumbnail(this.dataVo.getThumburl(), this.dataVo.getType());
                    else if (this.dataVo.getSubType().equalsIgnoreCase("article")) {
                        loadThumbnail(this.dataVo.getThumburl(), this.dataVo.getType());
                        setLayoutMode(1);
                    }
                } else if (this.dataVo.getType().equalsIgnoreCase("audio")) {
                    loadThumbnail("", this.dataVo.getType());
                } else if (this.dataVo.getType().equalsIgnoreCase("ig")) {
                    // Image galleries have their own screen
                    setLayoutMode(1);
                    Intent intent = new Intent(this, ImageGalleryActivity.class);
                    AppState.getInstance().setCurrentData(this.dataVo);
                    intent.putExtra("position", listPosition);
                    intent.putExtra("uid", userId);
                    intent.putExtra("search", false);
                    intent.putExtra("isCascadeQuiz", cascadeQuiz);
                    intent.putExtra("perishInfo", "");
                    intent.putExtra("cid", contentId);
                    intent.putExtra("callFromSavedDownloads", fromSavedDownloads);
                    intent.putExtra("callFromCache", fromCache);
                    startActivity(intent);
                    // Finishing here keeps this screen out of the back stack behind the gallery.
                    finish();
                } else
                    hideThumbnailProgress(this.dataVo.getThumburl());
            }
            downloadPercent = getDownloadPercent();
        }
    }

    /**
     * Listens for download progress, save, delete, bookmark, like, playback and submission
     * results. The action list has to match the branches in ActionReceiver, and onDestroy
     * unregisters the same receiver.
     */
    public final void registerActionReceiver() {
        IntentFilter f = new IntentFilter();
        f.setPriority(1);
        f.addAction("Start_Download");
        f.addAction("Stop_Download");
        f.addAction("action_update_likes_views_on_list");
        f.addAction("action_progress_update");
        f.addAction("action.PLAY");
        f.addAction("action.STOP");
        f.addAction("action_delete_content");
        f.addAction("action_no_delete_content");
        f.addAction("Update_DownloadMAnager");
        f.addAction("Refresh_Update_Also_Seen_Count");
        f.addAction("finish_all_activities_close_app");
        f.addAction("action_bookmark_successful");
        f.addAction("action_bookmark_unsuccessful");
        f.addAction("action_save_successfull");
        f.addAction("action_save_unsuccessfull");
        f.addAction("action_Delete_successfull");
        f.addAction("action_Delete_unsuccessfull");
        f.addAction("action_Pending_Submission_Successfull");
        f.addAction("action_Pending_Submission_UnSuccessfull");

        Utils.registerLocalReceiver(CMSDetailAudioActivity.this, f, actionReceiver);
    }

    /**
     * Shows the download progress views for contentId. After a reconnect, the stored percentage is
     * drawn as the secondary value, and the primary value sits one below it when the transfer is
     * unfinished or at 0 when it is finished. Example: 40% unfinished gives primary 39 and
     * secondary 40. The label then reads paused, queued or a plain percentage, and -1 reads queued
     * or initializing.
     */
    public final void updateDownloadingUi(boolean afterNetworkReconnect) {
        try {
            boolean isDownloadInterrupted = false;
            if (!DBManager.getInstance().isDownloadFinished(contentId)) {
                isDownloadInterrupted = true;
            }
            progressLayout.setVisibility(View.VISIBLE);
            topBarProgressText.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setMax(100);
            downloadPercent = getDownloadPercent();
            if (afterNetworkReconnect) {
                downloadProgressBar.setSecondaryProgress(downloadPercent);
                if (isDownloadInterrupted)
                    downloadProgressBar.setProgress(downloadPercent - 1);
                else
                    downloadProgressBar.setProgress(0);
            } else {
                downloadProgressBar.setProgress(downloadPercent);
                downloadProgressBar.setSecondaryProgress(0);
            }
            if (downloadPercent != -1) {
                if (isDownloadInterrupted) {
                    progressPercentText.setText(downloadPercent + "% paused");
                    topBarProgressText.setText(downloadPercent + "%");
                } else if (!SyncStatus.hasCachedEntry(contentId) && !SyncStatus.isPending(contentId)) {
                    progressPercentText.setText(downloadPercent + "% " + getResources().getString(R.string.queued));
                } else {
                    progressPercentText.setText(downloadPercent + "%");
                    topBarProgressText.setText(downloadPercent + "%");
                }
            } else {
                // Coming back from a paused state: queue this one when 3 downloads are already running
                int numberOfParallelDownloads = countCompletedDownloads();
                if (numberOfParallelDownloads >= 3) {
                    progressPercentText.setText(getResources().getString(R.string.queued));
                } else {
                    progressPercentText.setText(getResources().getString(R.string.initializing_download));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks an item that has a download row but no saved-downloads row as saved, only while
     * AppState's dirty flag is set. Start and end times are 0 and 1, and the completed icon and
     * the saved flags are set to match.
     */
    public void resumeDownloadIfNeeded() {
        if (DBManager.getInstance().rowExists(dataVo.getCid(), "video_downloading_table", "_videocid") && !DBManager.getInstance().rowExists(dataVo.getCid(), "saveToDownloads", "_cid") && AppState.getInstance().isDirty()) {
            downloadStartTime = 0L;
            downloadEndTime = 1L;
            if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
            } else {
                downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
            }
            switchReason = "switchedFromDownloads";
            fromSavedDownloads = true;
            DBManager.getInstance().insertToSaveToDownloads(dataVo.getCid(), dataVo, downloadStartTime, downloadEndTime);
        }
    }

    /**
     * Stores the item as saved. It stamps the download date and inserts the saved-downloads row
     * keyed by AppState's base URL. When no download row exists yet it adds one and saves the item
     * data: video, audio and PDF items with a usable URL start at -1 with that URL, and other
     * non-audio, non-video items get a row at 100, so a PDF without a URL counts as complete.
     * Audio or video without a URL get no row.
     */
    public final void recordDownload(long start, long end) {
        dataVo.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        DBManager.getInstance().insertToSaveToDownloads(AppState.getInstance().getBaseUrl(), dataVo, start, end);
        if (!DBManager.getInstance().rowExists(contentId, "video_downloading_table", "_videocid")) {
            if (!dataVo.getContentUrl().equals("") && !dataVo.getContentUrl().equalsIgnoreCase("NA") && (dataVo.getType().equalsIgnoreCase("audio") || dataVo.getType().equalsIgnoreCase("v") || dataVo.getType().equalsIgnoreCase("pdf"))) {
                DBManager.getInstance().insertVideoDownloading(dataVo.getCid(), "-1", "true", dataVo.getContentUrl());
            } else if (!dataVo.getType().equalsIgnoreCase("audio") && !dataVo.getType().equalsIgnoreCase("v")) {
                DBManager.getInstance().insertVideoDownloading(dataVo.getCid(), "100", "false", "");
            }
            DBManager.getInstance().saveData(dataVo);
        }
    }

    /**
     * Writes position, uid and search to the default shared preferences, which is a different file
     * from the cidInfoPref file that this screen reads.
     */
    public final void savePreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("position", listPosition);
        editor.putString("uid", userId);
        editor.putBoolean("search", searchFlag);
        editor.apply();
    }

    /**
     * Puts the list position and like count, both as strings, on the launching intent and sets the
     * result. It does not finish, so the result is delivered when the screen later finishes.
     */
    public final void finishWithResult(int resultCode) {
        Intent intentData = this.getIntent();
        intentData.putExtra("listItemPos", "" + listPosition);
        intentData.putExtra("likesCount", "" + AppState.getInstance().getCurrentData().getLikes());
        setResult(resultCode, intentData);
    }

    /**
     * Stores status for contentId. 0 is written after a finished download and before a delete, and
     * getEncryptionStatus reads it back for EncryptPdfTask.
     */
    public final void setFileEncryptionStatusInSharedPrefs(int status) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("file_encryption_decryption_status_pref", MODE_PRIVATE).edit();
            editor.putInt(contentId, status);
            editor.apply();
        } catch (Exception e) {
            Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", DecryptPdfTask.class.getSimpleName());
        }
    }

    /**
     * Sizes and loads the header image and colours the side strips by type. The height is 9/16 of
     * the display width on phones and on tablets in portrait, and 4/16 on tablets in landscape: a
     * 1080 px wide phone gives 607 px and a 1920 px wide landscape tablet gives 480 px. An empty,
     * NA, null or 0 URL hides the image area. Errors are ignored.
     */
    public final void loadThumbnail(String url, String type) {
        try {
            ProgressBar thumbnailProgress = ((ProgressBar) findViewById(R.id.thumbnailprogress));
            thumbnailProgress.setVisibility(View.GONE);
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            if (getResources().getBoolean(R.bool.isTablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    height = ((width * 4) / 16);
                else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    height = ((width * 9) / 16);
            } else
                height = ((width * 9) / 16);

            // The strip colour depends on the type argument, except for form, which is read from
            // dataVo.
            if (type.equals("s") || dataVo.getType().equalsIgnoreCase("form")) {
                middleVerticalStrip.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                bottomVerticalStrip.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                topVerticalStrip.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
            } else if (type.equals("q")) {
                middleVerticalStrip.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                bottomVerticalStrip.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                topVerticalStrip.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
            } else if (type.equals("p")) {
                middleVerticalStrip.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                bottomVerticalStrip.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                topVerticalStrip.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
            } else if (type.equals("pdf")) {
                middleVerticalStrip.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                bottomVerticalStrip.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                topVerticalStrip.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
            }
            // Web-style items show the unsaved icon unless they came from saved downloads.
            if (dataVo.getType().equalsIgnoreCase("wu") || dataVo.getType().equalsIgnoreCase("article") || dataVo.getType().equalsIgnoreCase("embed")) {
                Utils.logByLevel("d", "inside set image", "type=" + dataVo.getType());
                if (!fromSavedDownloads) {
                    if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                        downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                    } else
                        downloadImage.setImageResource(R.drawable.ic_save_cms);
                }
            }
            if (url.equals("") || url.equalsIgnoreCase("NA") || url.equalsIgnoreCase("null") || url.equals("0")) {
                videoLayout.setVisibility(View.GONE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
                videoImageContainer.getLayoutParams().height = height;
                videoImageContainer.getLayoutParams().width = width;
                // The image is loaded into videoImageLayout with a not-loaded placeholder, and
                // CENTER_CROP fills the 16:9 box.
                DrawableTypeRequest<String> imageRequest = Glide.with(this).load(url);
                imageRequest.placeholder(R.drawable.list_video_image_notloaded);
                imageRequest.into(videoImageLayout);

                videoImageLayout.setAdjustViewBounds(true);

                videoImageLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Responds to a likes broadcast. If the DB marks the item as a favourite, AppState's like
     * count rises by one; otherwise it drops by one. dataVo and the icon follow the same state.
     * Each call moves the shared count by exactly one.
     */
    public final void updateLikeState() {
        try {
            if (DBManager.getInstance().isBookmarkFavourite(dataVo.getCid())) {
                AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() + 1L);
                dataVo.setFav(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        likeImage.setImageResource(R.drawable.ic_like_filled);
                    }
                });
            } else if (!DBManager.getInstance().isBookmarkFavourite(dataVo.getCid())) {
                AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() - 1L);
                dataVo.setFav(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                            likeImage.setImageResource(R.drawable.ic_like_outline);
                        } else
                            likeImage.setImageResource(R.drawable.ic_like_outline);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the current position into the seek bar and polls again every 500 ms while the service
     * plays. The poll stops after the first check that finds playback paused or stopped. Setting
     * the progress calls onProgressChanged with fromUser false, which refreshes the time labels.
     */
    public final void scheduleProgressUpdate() {
        audioSeekBar.setProgress(playerService.getCurrentPosition());
        seekUpdater = new Runnable() {
            @Override
            public void run() {
                if (playerService.isPlaying()) {
                    scheduleProgressUpdate();
                }
            }
        };
        handler.postDelayed(seekUpdater, 500L);
    }

    /**
     * Only mode 1 has an effect. Galleries show the pager and hide the single image and the web
     * and up-next sections; other types hide the pager. The play button is hidden in both cases.
     */
    public final void setLayoutMode(int viewMode) {
        if (viewMode == 1) {
            if (dataVo.getType().equalsIgnoreCase("ig")) {
                pagerContainer.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                videoImageLayout.setVisibility(View.GONE);
                viewOnWebSection.setVisibility(View.GONE);
                youMightSection.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.GONE);
            }
            playButtonSection.setVisibility(View.GONE);
        }
    }

    /**
     * Enables or disables playImage; showDownloadDialog turns it off while its dialog is open.
     */
    public void setDownloadButtonEnabled(boolean enable) {
        playImage.setEnabled(enable);
    }

    /**
     * Fills the up-next strip from upNextData: the title, a type label, a length suffix and a
     * colour by type. The type is upper-cased with Locale.ROOT so that locales with special case
     * rules, such as Turkish, still map ig to IG. An unknown type makes valueOf throw, and the
     * catch swallows it after the title is already shown. A missing cid clears the up-next fields.
     */
    public void bindUpNextContent() {
        try {
            if (!upNextData.getCid().equalsIgnoreCase("null") && !upNextData.getCid().equalsIgnoreCase("")) {
                upNextCid = upNextData.getCid();
                upNextTitle = upNextData.getTitle();
                upNextData.getThumburl();
                upNextPosition = -1;
                AppState.getInstance().getMeta().getUserVO().getName();
                youMightLikeTitle.setText(upNextTitle);
                if (upNextCid != null)
                    youMightSection.setVisibility(View.VISIBLE);
                switch (Utils.TypeEnumaration.valueOf(upNextData.getType().toUpperCase(Locale.ROOT))) {
                    case V:
                        typeText.setText(getResources().getString(R.string.vid));
                        // The length text is added only when a time is present and is not the
                        // string null.
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            minsText.setText(upNextData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
                        break;
                    case AUDIO:
                        typeText.setText(getResources().getString(R.string.aud));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            minsText.setText(upNextData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
                        break;
                    case S:
                    case FORM:
                        typeText.setText(getResources().getString(R.string.srv));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            minsText.setText(upNextData.getTime() + getResources().getString(R.string.Qs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                        break;
                    case Q:
                        typeText.setText(getResources().getString(R.string.quz));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null"))
                            minsText.setText(upNextData.getTime() + getResources().getString(R.string.Qs));
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                        break;
                    case PDF:
                        typeText.setText(getResources().getString(R.string.Pdf));
                        // PDFs show the value from getAudio_size instead of a time.
                        minsText.setText(upNextData.getAudio_size());
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                        break;
                    case P:
                        typeText.setText(getResources().getString(R.string.sld));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            minsText.setText(upNextData.getTime() + getResources().getString(R.string.slds));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                        break;
                    case N:
                        typeText.setText(getResources().getString(R.string.art));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            minsText.setText(upNextData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case IG:
                        typeText.setText(getResources().getString(R.string.Img));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            minsText.setText(upNextData.getTime() + getResources().getString(R.string.Imgs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
                        break;
                    case EMBED:
                        typeText.setText(getResources().getString(R.string.Url));
                        minsText.setText("");
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case ARTICLE:
                        typeText.setText(getResources().getString(R.string.Url));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            minsText.setText(upNextData.getTime() + " " + getResources().getString(R.string.mins));
                        }

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    // Types without a case hide the coloured tile.
                    default:
                        youMightBackground.setVisibility(View.GONE);
                        break;
                }
            } else {
                upNextTitle = null;
                upNextCid = null;
                upNextPosition = -1;
            }

            if (!upNextTitle.equalsIgnoreCase("null")) {
                upNextTitle.equals("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills views shared by all types from dataVo: like and bookmark state, title, time-ago,
     * duration, description as text or HTML, source, category, perish info and a type-specific
     * info line. Comment and like counts follow when social features are on. dataVo must be set
     * and its type must be non-null.
     */
    public final void bindDataToViews() {
        Utils.logByLevel("d", "inside set values", "values setting start");
        updateLikeAndBookmarkState();
        String title = Utils.decodeUnicodeEscapes(dataVo.getTitle());
        titleEdit.setText(title);
        if (dataVo.getType().equalsIgnoreCase("v") || dataVo.getType().equalsIgnoreCase("audio")) {
            playButtonSection.setVisibility(View.VISIBLE);
            durationText.setText(dataVo.getTime() + " " + getResources().getString(R.string.mins));
        }

        if (dataVo.getType().equalsIgnoreCase("wu")
                || dataVo.getType().equalsIgnoreCase("article")
                || dataVo.getType().equalsIgnoreCase("embed")) {
            // AppState's timeAgo is used when present; only an empty value falls back to computing
            // it from the modify date.
            if (AppState.getInstance().getCurrentData().getTimeAgo().equals(""))
                hoursAgoText.setText(Utils.getTimeAgo(this, dataVo.getModify_date()));
            else
                hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
        } else {
            if (AppState.getInstance().getCurrentData().getTimeAgo().equals(""))
                hoursAgoText.setText(Utils.getTimeAgo(this, dataVo.getModify_date()));
            else
                hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
        }

        if (dataVo.getType().equalsIgnoreCase("wu") || dataVo.getType().equalsIgnoreCase("article") || dataVo.getType().equalsIgnoreCase("embed")) {
            Utils.logByLevel("d", "inside set values", "setting speaker");
            // A time of null, as text, clears the duration.
            if (!dataVo.getTime().equalsIgnoreCase("null"))
                durationText.setText(dataVo.getTime() + " " + getResources().getString(R.string.mins));
            else
                durationText.setText("");
            if (dataVo.getType().equalsIgnoreCase("article")) {
                playImage.setVisibility(View.GONE);
            } else if (dataVo.getType().equalsIgnoreCase("embed")) {
                playButtonSection.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
            }
            openInWebSection.setVisibility(View.VISIBLE);
        }

        boolean ignoreHtmlText;
        String descriptionPoints = Utils.decodeUnicodeEscapes(dataVo.getInfo());
        // An NA, empty or null description clears the text.
        if (descriptionPoints != null && !descriptionPoints.equalsIgnoreCase("NA") && !descriptionPoints.equalsIgnoreCase("") && !descriptionPoints.equalsIgnoreCase("null")) {
            descriptionText.setText(descriptionPoints);
            if (Utils.isDarkModeEnabled(CMSDetailAudioActivity.this))
                descriptionText.setTextColor(getResources().getColor(R.color.dgray));
            ignoreHtmlText = false;
        } else {
            descriptionText.setText("");
            ignoreHtmlText = true;
        }

        // HTML text replaces the plain description. It is wrapped with a link to a bundled CSS
        // file, em tags become b tags, and it loads into the WebView with a fixed base URL.
        // JavaScript is enabled because PageWebViewClient sets the text colour through a
        // javascript: URL once the page finishes.
        if (dataVo.getHtml_text() != null && !dataVo.getHtml_text().equals("null") && !dataVo.getHtml_text().equals("") && !dataVo.getHtml_text().equalsIgnoreCase("NA")) {
            descriptionText.setVisibility(View.GONE);
            descriptionWebView.setVisibility(View.VISIBLE);
            descriptionWebView.setWebViewClient(new PageWebViewClient());
            // A transparent background lets the screen colour show behind the HTML.
            descriptionWebView.setBackgroundColor(0x00000000);

            String networkText = dataVo.getHtml_text();
            String customFontCSS = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />" + networkText + "</body></html>";

            String customFontStyle = "<head><style>@font-face {font-family: 'verdana';src: url('file:///" + getFilesDir().getAbsolutePath() + "/Montserrat_Light.ttf');}" +
                    "body {font-family: 'verdana';}</style></head>";
            String html = customFontCSS.replaceAll("<em>", "<b>").replaceAll("</em>", "</b>");
            descriptionWebView.getSettings().setJavaScriptEnabled(true);
            descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            descriptionWebView.getSettings().setUseWideViewPort(false);
            descriptionWebView.getSettings().setSupportZoom(false);
            descriptionWebView.loadDataWithBaseURL("http://nada", html, "text/html", "utf-8", "");
            ignoreHtmlText = false;
        }
        if ((ignoreHtmlText == false) && (dataVo.getType().equalsIgnoreCase("article")) || (dataVo.getType().equalsIgnoreCase("embed"))) {
            viewOnWebSection.setVisibility(View.GONE);
        } else if ((dataVo.getType().equalsIgnoreCase("article")) || (dataVo.getType().equalsIgnoreCase("embed"))) {
            viewOnWebSection.setVisibility(View.VISIBLE);
        }

        // Audio items replace the image area with the audio player controls.
        if (dataVo.getType().equalsIgnoreCase("audio")) {
            videoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
        }

        if (!dataVo.getArticle_source().equals("")) {
            sourceUrlText.setText(dataVo.getArticle_source());
            srcUrlSection.setVisibility(View.VISIBLE);
        } else
            srcUrlSection.setVisibility(View.GONE);

        categoryNameText.setText(dataVo.getCategory());
        if (!perishInfo.equals(""))
            perishInfoText.setText(perishInfo);

        if (dataVo.getType().equalsIgnoreCase("s")) {
            categoryInfoText.setText(dataVo.getTime() + " " + getResources().getString(R.string.no_of_question));
            questionText.setText(getResources().getString(R.string.start_survey));
        } else if (dataVo.getType().equalsIgnoreCase("form")) {
            categoryInfoText.setText(dataVo.getTime() + " " + getResources().getString(R.string.no_of_question));
            questionText.setText(getResources().getString(R.string.start));
        } else if (dataVo.getType().equalsIgnoreCase("q")) {
            categoryInfoText.setText(dataVo.getTime() + " " + getResources().getString(R.string.no_of_question));
            questionText.setText(getResources().getString(R.string.start_quiz));
            attemptNoText.setVisibility(View.VISIBLE);
            // -1 and -2 hide the attempts line. Any other value fills the singular or plural
            // string: 3 uses the plural form, while 1 and 0 use the singular form.
            quizAttemptsLeft = DBManager.getInstance().getQuizAttemptCount(dataVo.getCid());
            if (quizAttemptsLeft != -1 && quizAttemptsLeft != -2) {
                //{int} quiz attempt(s) remaining
                if (quizAttemptsLeft > 1)
                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), "" + quizAttemptsLeft));
                else
                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), "" + quizAttemptsLeft));
            } else {
                attemptNoText.setVisibility(View.GONE);
            }
        } else if (dataVo.getType().equalsIgnoreCase("p")) {
            if (dataVo.get_slideList().size() == 1) {
                questionText.setText(getResources().getString(R.string.start_slideck));
                categoryInfoText.setText(dataVo.get_slideList().size() + " " + getResources().getString(R.string.slide));
            } else {
                questionText.setText(getResources().getString(R.string.start_slideck));
                categoryInfoText.setText(dataVo.get_slideList().size() + " " + getResources().getString(R.string.slides));
            }
        } else if (dataVo.getType().equalsIgnoreCase("pdf")) {
            questionText.setText(getResources().getString(R.string.start_pdf));
        } else if (dataVo != null && dataVo.getType().equalsIgnoreCase("article") || dataVo.getType().equalsIgnoreCase("embed") || dataVo.getType().equalsIgnoreCase("n")) {
            // Reading time: 3 gives 3 plus min_read1, 1 gives min_read, 0 or less gives empty
            // text, and a non-number such as 5-7 gives "5-7 mins read".
            if (dataVo.getTime() != null && !dataVo.getTime().equals("") && !dataVo.getTime().equalsIgnoreCase("null")) {
                String score;
                try {
                    int time = Integer.parseInt(dataVo.getTime());
                    if (time > 1)
                        score = time + getResources().getString(R.string.min_read1);
                    else if (time == 1)
                        score = time + getResources().getString(R.string.min_read);
                    else
                        score = "";
                } catch (NumberFormatException e) {
                    score = dataVo.getTime() + " mins read";
                }
                categoryInfoText.setText(score);
            }
        } else if (dataVo.getType().equalsIgnoreCase("audio")) {
            // Audio items write the raw time to the player label and "N mins" or "1 min" to the
            // info line. 0 or less leaves the info line unchanged, and a missing time hides it.
            if (dataVo.getTime() != null && !dataVo.getTime().equals("") && !dataVo.getTime().equalsIgnoreCase("null")) {
                try {
                    int time = Integer.parseInt(dataVo.getTime());
                    audioDurationText.setText(dataVo.getTime());
                    if (time > 1)
                        categoryInfoText.setText(time + " mins");
                    else if (time == 1)
                        categoryInfoText.setText(time + " min");
                } catch (NumberFormatException e) {
                    audioDurationText.setText(dataVo.getTime());
                    categoryInfoText.setText(dataVo.getTime() + " mins");
                }
            } else {
                categoryInfoText.setVisibility(View.GONE);
            }
        } else if (dataVo.getType().equalsIgnoreCase("v")) {
            // Video items follow the audio rules, but both the singular and plural cases use the
            // mins string.
            if (dataVo.getTime() != null && !dataVo.getTime().equals("") && !dataVo.getTime().equalsIgnoreCase("null")) {
                try {
                    int time = Integer.parseInt(dataVo.getTime());
                    audioDurationText.setText(dataVo.getTime());
                    if (time > 1)
                        categoryInfoText.setText(time + " " + getResources().getString(R.string.mins));
                    else if (time == 1)
                        categoryInfoText.setText(time + " " + getResources().getString(R.string.mins));
                } catch (NumberFormatException e) {
                    audioDurationText.setText(dataVo.getTime());
                    categoryInfoText.setText(dataVo.getTime() + " " + getResources().getString(R.string.mins));
                }
            } else {
                categoryInfoText.setVisibility(View.GONE);
            }
        }
        try {
            // A content URL ending in .pdf changes the web button label. A URL with no dot makes
            // substring throw, and the empty catch absorbs it.
            if (!dataVo.getContentUrl().equals("") && !dataVo.getContentUrl().equalsIgnoreCase("NA")
                    && dataVo.getContentUrl().substring(dataVo.getContentUrl().lastIndexOf("."), dataVo.getContentUrl().length()).equalsIgnoreCase(".pdf")) {
                viewOnWebText.setText(getResources().getString(R.string.View_pdf_compatible));
            }
        } catch (Exception e) {
        }
        // A count of 0 leaves the comment label as the layout or an earlier call set it.
        if (appVo.isAllowSocial()) {
            if (dataVo.getComments() == 1L)
                commentsText.setText(dataVo.getComments() + " ");
            else if (dataVo.getComments() > 0L)
                commentsText.setText(dataVo.getComments() + " ");
            likesText.setText(dataVo.getLikes() + " ");
        }
        // Items that cannot be recommended lose the recommend strip.
        if (!dataVo.isCan_recommend()) {
            bottomRecommendSection.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the media notification and makes the service run in the foreground with it. When
     * percent is 1, tapping it reopens this activity with the cid in activitytolaunch, which
     * onCreate routes through the PIN screen first. TaskStackBuilder adds the parent screens
     * declared for this activity beneath it. stopForegroundService removes the notification.
     */
    public final void showPlaybackNotification(String cid, String type, String title, String message, int percent, boolean indet, boolean iconchange) {
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CMSDetailAudioActivity.this, "112");
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setAutoCancel(true);
            mBuilder.setTicker(getResources().getString(R.string.mediaplaying_alert) + " " + getResources().getString(R.string.app_name));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));

            // API 23 and above get notification_icon; older versions get iconbw.
            if (Utils.getSdkVersion() >= 23) {
                mBuilder.setSmallIcon(R.drawable.notification_icon);
            } else {
                mBuilder.setSmallIcon(R.drawable.iconbw);
            }
            Intent intent = new Intent(this, CMSDetailAudioActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (cid != null && percent == 1) {
                intent.putExtra("activitytolaunch", cid);
                intent.putExtra("content_type", type);
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(CMSDetailAudioActivity.this);
            stackBuilder.addParentStack(CMSDetailAudioActivity.class);
            stackBuilder.addNextIntent(intent);
            mBuilder.setContentIntent(stackBuilder.getPendingIntent(24, 201326592));
            // startForeground promotes the bound service with this notification, so playerService
            // must be set.
            playerService.startForeground(24, mBuilder.build());
        } catch (Exception e) {
            Utils.logException(e, "showAudioPlayNotification", "CMSDetailAudioActivity");
        }
    }

    /**
     * Routes by result code first, then closes the screen whenever request 102 returns, which is
     * the direct-link web screen started in onCreate, whatever its result. Result 11 for request
     * 20 carries new comment and like counts; 15 starts the download flow, 16 opens the content
     * screen, 5 finishes, and 200 and 201 close.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 5:
                finish();
                break;
            case 11:
                if (requestCode == 20 && data != null) {
                    // The counts are read as ints from the extras; with social features off they
                    // are read but not applied.
                    final int commentsCount = data.getExtras().getInt("commentsCount");
                    final int likesCount = data.getExtras().getInt("likesCount");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (appVo.isAllowSocial()) {
                                dataVo.setLikes(likesCount);
                                dataVo.setComments(commentsCount);
                                if (commentsCount == 1)
                                    commentsText.setText(commentsCount + " ");
                                else if (commentsCount > 0)
                                    commentsText.setText(commentsCount + " ");
                                likesText.setText(likesCount + " ");
                            }
                        }
                    });
                }
                break;
            case 15:
                startDownloadFlow();
                break;
            case 16:
                startContentScreen();
                break;
            case 200:
            case 201:
                closeActivity();
                break;
            default:
                break;
        }
        if (requestCode == 102) {
            closeActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back goes through closeActivity so that the list refresh broadcast and the pending actions
     * run.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * One click handler for the sections wired in bindViews, selected by view id.
     */
    @Override
    public void onClick(View v) {
        String requestJson = "";
        switch (v.getId()) {
            case R.id.backSection:
                closeActivity();
                break;
            case R.id.bottomRecommendSection:
                // Recommending needs a network and a recommendable item. The static searchOpen
                // flag makes onResume play the closing animation when the user comes back from the
                // user list.
                if (Utils.isNetworkUsable(this)) {
                    if (dataVo.isCan_recommend()) {
                        Intent intent = new Intent(this, UserListActivity.class);
                        intent.putExtra("ContentId", dataVo.getCid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
                        UserListActivity.searchOpen = true;
                    } else
                        Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
                } else {
                    NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                }
                break;
            case R.id.btn_Inside_BookmarkSection:
                // Bookmarks toggle before the server answers: the icon, dataVo and the DB change
                // first. Then a setBookmark request with channel_id, uid, cid and bookmark_status
                // 0 or 1 goes to Community.aspx. A failure broadcast carrying itemPosition -1
                // undoes the change in ActionReceiver.
                if (dataVo.isBookMarked()) {
                    if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                        bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                    } else
                        bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);

                    dataVo.setBookMarked(false);
                    DBManager.getInstance().saveBookmark(dataVo.getCid(), 0);

                    try {
                        JSONObject requestObject = new JSONObject();
                        requestObject.put("type", "setBookmark");

                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("channel_id", channelId);
                        dataJSON.put("uid", userId);
                        dataJSON.put("cid", contentId);
                        dataJSON.put("bookmark_status", "0");
                        requestObject.put("data", dataJSON);
                        requestJson = requestObject.toString();
                        Utils.logByLevel("d", "request json", "==" + requestJson);
                    } catch (Exception e) {
                        Utils.logException(e, "onClick", "CMSDetailAudioActivity");
                    }
                    Utils.sendBookmarkRequest(dataVo, this, requestJson, "Community.aspx", 276, -1);
                } else {
                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                    dataVo.setBookMarked(true);
                    DBManager.getInstance().saveBookmark(dataVo.getCid(), 1);

                    try {
                        JSONObject requestObject = new JSONObject();
                        requestObject.put("type", "setBookmark");

                        JSONObject dataJSON = new JSONObject();
                        dataJSON.put("channel_id", channelId);
                        dataJSON.put("uid", userId);
                        dataJSON.put("cid", contentId);
                        dataJSON.put("bookmark_status", "1");
                        requestObject.put("data", dataJSON);
                        requestJson = requestObject.toString();
                        Utils.logByLevel("d", "request json", "==" + requestJson);
                    } catch (Exception e) {
                        Utils.logException(e, "onClick", "CMSDetailAudioActivity");
                    }

                    Utils.sendBookmarkRequest(dataVo, this, requestJson, "Community.aspx", 276, -1);
                }
                break;
            // The time-ago label, the comment count and the top-bar comment button open the
            // comments screen with an empty notification type.
            case R.id.hoursAgoSection:
            case R.id.rl_comments:
            case R.id.topbarCommentSection:
                openCommentsDialog(false, "");
                break;
            case R.id.imgYouMightClose:
                youMightSection.setVisibility(View.GONE);
                break;
            case R.id.inside_downloadSection:
                // Download button. Saved items get a resume, pause or delete prompt depending on
                // DB state. Unsaved audio needs the cellular setting or a Wi-Fi connection, and
                // PDFs go straight to the download dialog. Other types are saved through saveToDb
                // with saveRequested set, so that onDownloadSaved confirms the save.
                if (Utils.isNetworkUsable(CMSDetailAudioActivity.this)) {
                    if (fromSavedDownloads) {
                        // The partial-file check comes before isDownloading, so the resume prompt
                        // is chosen when both report true.
                        if (hasPendingDownload()) {
                            NotificationHelper.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false, contentId);
                        } else if (isDownloading()) {
                            NotificationHelper.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false, contentId);
                        } else {
                            NotificationHelper.handleNotification(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, contentId);
                        }
                    } else {
                        try {
                            if (dataVo.getType().equals("audio")) {
                                audioPermitted = Utils.isDownloadOnCellularEnabled(getApplicationContext(), cellularDownloadPrefs);
                                if (audioPermitted) {
                                    startDownloadFlow();
                                } else {
                                    // With cellular downloads off and no Wi-Fi, the message refers
                                    // the user to settings instead of starting a download.
                                    if (!Utils.isWifiConnected(CMSDetailAudioActivity.this)) {
                                        NotificationHelper.handleNotification(CMSDetailAudioActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
                                    } else {
                                        try {
                                            startDownloadFlow();
                                        } catch (Exception e) {
                                            Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } else {
                                if (dataVo.getType().equals("pdf"))
                                    startDownloadFlow();
                                else {
                                    if (!dataVo.getType().equals("audio") && !dataVo.getType().equals("pdf")) {
                                        saveRequested = true;
                                        String params = Utils.buildSaveToDbJson(CMSDetailAudioActivity.this, contentId, "KB");
                                        Utils.startDownloadTask(CMSDetailAudioActivity.this, "saveToDb", params, "ContentDownload.aspx", 276, "");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.open_in_web_section:
            case R.id.viewOnWebSection:
                openInBrowser();
                break;
            case R.id.playAudioButtonSection:
                playAudio();
                break;
            case R.id.playButtonSection:
            case R.id.startVideoSection:
                // Only embed items react here. Their content URL opens in the web screen, and
                // viewMode becomes 1, which the watch event reports when the screen closes.
                if (dataVo.getType().equalsIgnoreCase("embed")) {
                    if (dataVo.getContentUrl().length() > 0 && !dataVo.getContentUrl().equalsIgnoreCase("")) {
                        viewMode = 1;
                        Intent webIntent = buildWebIntent(CMSDetailAudioActivity.this, dataVo.getContentUrl(), Utils.decodeUnicodeEscapes(dataVo.getTitle()));
                        webIntent.putExtra("isOpenInBrowser", false);
                        webIntent.putExtra("catId", dataVo.getCid());
                        startActivity(webIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_likes:
                openCommentsDialog(false, "LIKE_KF");
                break;
            case R.id.share_downloadSection:
                // Shares the title and the content URL separated by a blank line; an empty or NA
                // URL shows source-not-found.
                if (!dataVo.getContentUrl().equals("") && !dataVo.getContentUrl().equalsIgnoreCase("NA")) {
                    try {
                        startActivity(Utils.createShareIntent(this, getPackageName(), dataVo.getTitle() + "\n\n" + dataVo.getContentUrl()));
                    } catch (Exception e) {
                        Toast.makeText(CMSDetailAudioActivity.this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(CMSDetailAudioActivity.this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
                break;
            case R.id.startSurveySection:
                startContentScreen();
                break;
            case R.id.stopAudioButtonSection:
                stopAudioPlayback();
                break;
            // Like toggle, where the DB favourite flag decides the direction. Unliking lowers the
            // number parsed from the label but never below 0; liking shows dataVo's count plus
            // one. dataVo, the DB and the server then get the new state, and likeAction makes
            // closeActivity return RESULT_OK. Example: a label of 5 becomes 4 on unlike, and 5
            // likes in dataVo show 6 on like.
            case R.id.worth_itSection:
                channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logByLevel("d", "is fav==", "==" + dataVo.isFav());
                if (DBManager.getInstance().isBookmarkFavourite(contentId)) {
                    try {
                        // A label that is not a plain number leaves the count as it is.
                        int oldLikes = Integer.parseInt(likesText.getText().toString().trim());
                        if (oldLikes > 0) {
                            likesText.setText("" + (oldLikes - 1));
                        }
                    } catch (Exception e) {
                    }
                    if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                        likeImage.setImageResource(R.drawable.ic_like_outline);
                    } else
                        likeImage.setImageResource(R.drawable.ic_like_outline);

                    dataVo.setFav(false);
                    likeAction = "decremented";
                    DBManager.getInstance().saveBookmark(dataVo.getCid(), 0, (int) dataVo.getLikes());
                    Utils.sendLikeRequest(CMSDetailAudioActivity.this, dataVo.getCid(), userId, channelId, "0", "setLike");
                } else {
                    try {
                        long likes = (int) dataVo.getLikes() + 1;
                        likesText.setText("" + likes);
                    } catch (Exception e) {
                    }
                    likeImage.setImageResource(R.drawable.ic_like_filled);
                    dataVo.setFav(true);
                    likeAction = "incremented";
                    DBManager.getInstance().saveBookmark(dataVo.getCid(), 1, (int) dataVo.getLikes());
                    Utils.sendLikeRequest(CMSDetailAudioActivity.this, dataVo.getCid(), userId, channelId, "1", "setLike");
                }
                break;
            // Opens the up-next item. AppState and cidInfoPref are pointed at it first, so a
            // detail screen reading them gets the new cid. The last openContent argument is true
            // when no data row for it exists locally.
            case R.id.youMightBeInterestedSection:
                try {
                    AppState.getInstance().setBaseUrl(upNextCid);
                    AppState.getInstance().setCurrentData(upNextData);
                    Utils.saveCidInfo(this, getSharedPreferences("cidInfoPref", MODE_PRIVATE), upNextCid, "", upNextPosition, AppState.getInstance().getDataList());
                    if (DBManager.getInstance().rowExists(upNextCid, "data", "_cid")) {
                        Utils.openContent(v, upNextData, upNextPosition, this, false);
                    } else {
                        Utils.logByLevel("d", "opening content of ", "else statement");
                        Utils.openContent(v, upNextData, upNextPosition, this, true);
                    }
                } catch (Exception e) {
                    Utils.logExceptionDetails(9087, "Error in youMightBeInterestedSection click CMSDetailAudioActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(CMSDetailAudioActivity.this), CMSDetailAudioActivity.this, e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called because the activity handles configuration changes itself. The progress bar is
     * resized to the display width divided by 2.1, so 1080 px gives 514 px. The thumbnail is
     * reloaded to recompute its 16:9 box, and the content column is resized for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() / 2.1);
        downloadProgressBar.getLayoutParams().width = width;
        loadThumbnail(dataVo.getThumburl(), dataVo.getType());
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Reads the item id, inflates and binds the views, and sends direct web links to the web
     * screen. It then checks for saved or cached data, binds it or starts a load, opens comments
     * when launched from a notification, starts audio automatically and offers pending survey
     * submissions. Any exception is logged and shown as an error toast, and the screen finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        // appVo must be set before bindViews, which reads the header style, the header colour and
        // the feature flags from it.
        appVo = AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);
        // Phones are locked to one orientation; tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(1);
        }
        // Time the screen opened, reported with the watch event on close.
        createdAtMillis = System.currentTimeMillis();
        Utils.onScreenCreated();
        // The receiver is registered before any content loads, so broadcasts sent during loading
        // reach it.
        actionReceiver = new ActionReceiver();
        registerActionReceiver();
        try {
            contentParser = new CategoryManager(this);
            // Opened from the playback notification: secure the app with the PIN screen first
            if (intent != null && intent.getExtras() != null && intent.hasExtra("activitytolaunch")) {
                String cidToLaunch = intent.getExtras().getString("activitytolaunch");
                AppState.getInstance().setBaseUrl(cidToLaunch);
                Utils.saveCidInfo(this, getSharedPreferences("cidInfoPref", MODE_PRIVATE), cidToLaunch, "", listPosition, null);
                Utils.startActivitySafely(this, new Intent(this, MPinActivityNew.class), false);
            }
            // Preferences are read first and the intent second; the intent fills fields only when
            // the preferences had no cid.
            getCidInfoFromPreferences();
            getCidInfoFromIntent(intent);
            DataVO currentData = AppState.getInstance().getCurrentData();
            // The type comes from AppState's current item because dataVo is still the empty
            // default here.
            String type = currentData.getType();
            if (contentId != null) {
                // The theme has to change before setContentView to apply to the inflated layout.
                if (type.equalsIgnoreCase("ig")) {
                    setTheme(R.style.NoDisplayTheme);
                }
                setContentView(R.layout.activity_cms_detail_audio);
                bindViews();
                // Direct-link articles and embeds skip the detail view. The web screen opens for
                // result 102, this screen hides its scroll view and bars, and onActivityResult
                // closes it when the web screen returns.
                if (currentData.isIs_direct_link() && (type.equalsIgnoreCase("article") || type.equalsIgnoreCase("embed"))) {
                    String contentUrl = currentData.getContentUrl();
                    if (contentUrl.length() > 0 && !contentUrl.equalsIgnoreCase("")
                            && !contentUrl.equalsIgnoreCase("NA")) {
                        startActivityForResult(buildWebIntent(this, contentUrl, currentData.getTitle()), 102);
                        viewMode = 1;
                        scrollView.setVisibility(View.GONE);
                        topBar.setVisibility(View.GONE);
                        bottomButtonSection.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
                // Download progress starts hidden; refreshDownloadStatus in onResume shows it
                // again when a download is under way.
                progressLayout.setVisibility(View.GONE);
                topBarProgressText.setVisibility(View.GONE);
                channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logByLevel("d", "channelId =", "==" + channelId);
                Utils.logByLevel("d", "saved cid =", "==" + contentId);
                cachedData = new DataVO();
                downloadsDbEntry = DBManager.getInstance().getLongJsonFromSavedDownloads(contentId);
                // A missing row comes back with an empty cid (never null), so it does not match.
                if (downloadsDbEntry.getCidFromDB().equalsIgnoreCase(contentId) && downloadsDbEntry != null) {
                    Utils.logByLevel("d", "old item", "showing from downloads table");
                    fromCache = true;
                    fromSavedDownloads = true;
                    // Saved items whose download row is at 100% or more show the completed icon.
                    if (DBManager.getInstance().rowExists(contentId, "video_downloading_table", "_videocid") && DBManager.getInstance().getDownloadPercentage(contentId) >= 100) {
                        if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                            downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                        } else {
                            downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                        }
                    }
                } else if (DBManager.getInstance().getLongJsonFromTempCacheTable(contentId).getCidFromDB().equalsIgnoreCase(contentId)) {
                    Utils.logByLevel("d", "old item", "showing from cached data");
                    fromCache = true;
                }
                // A saved or cached PDF opens its viewer straight away. Every other type, and a
                // PDF with no stored data, goes through ContentLoadTask.
                if (type.equals("pdf")) {
                    if (loadFromDownloadsDb()) {
                        startContentScreen();
                    } else {
                        loadContentDetails(type);
                    }
                } else {
                    loadContentDetails(type);
                }
                // notificationType comes from cidInfoPref and opens the comments screen with that
                // type when the screen was launched for a comment or like.
                if (notificationType.equalsIgnoreCase("COMMENT_KF")) {
                    openCommentsDialog(true, "COMMENT_KF");
                } else if (notificationType.equalsIgnoreCase("LIKE_KF")) {
                    openCommentsDialog(true, "LIKE_KF");
                }
            } else {
                // Without a cid, the list is asked to reload the item at listPosition, and the
                // screen shows an error toast and finishes.
                if (listPosition != -1) {
                    Bundle itemBundle = new Bundle();
                    itemBundle.putInt("itemPosition", listPosition);
                    Utils.sendLocalBroadcast("load_specific_cid", this, itemBundle);
                }
                Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                finish();
            }
            // Audio with AppState's connected flag set starts at once, by binding to a running
            // service or by starting a new one.
            if (type.equalsIgnoreCase("audio") && AppState.getInstance().isConnected()) {
                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                    bindPlayerService();
                } else {
                    playAudio();
                }
            }
            // Surveys and forms with stored, unsent responses for the base URL offer to submit
            // them. The count shown is the size of form_response_bunch in the first stored
            // response.
            if ((type.equalsIgnoreCase("s") || type.equalsIgnoreCase("form"))
                    && (pendingResponses = DBManager.getInstance().getPendingSubmissions(AppState.getInstance().getBaseUrl(), "ContentAccessed.aspx")).size() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(pendingResponses.get(0));
                    if (responseObject.has("data")) {
                        JSONObject dataObject = responseObject.optJSONObject("data");
                        if (dataObject.has("form_response_bunch")) {
                            pendingSubmissionCount = dataObject.optJSONArray("form_response_bunch").length();
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "onCreate", "CMSDetailAudioActivity");
                }
                showPendingSubmissionsDialog(getResources().getString(R.string.msgbox_title_pendingsubmissions),
                        getResources().getString(R.string.youhave) + pendingSubmissionCount + " " + getResources()
                                .getString(R.string.msgbox_description_pendingsubmissions));
            }
            // Cleared here, so only a return from a user list opened by onClick plays the closing
            // animation in onResume.
            UserListActivity.searchOpen = false;
        } catch (Exception e) {
            Utils.logException(e, "", "");
            Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
            Utils.logExceptionDetails(9087, "Error in CMSDetailAudioActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
            finish();
        }
    }

    /**
     * Unregisters the receiver and stops audio that is still playing, so it does not continue
     * after the screen. It also clears the PDF cid that onStop keeps, resets AppState's dirty
     * flag, and destroys the description WebView after super.
     */
    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, actionReceiver);
        if (playerService != null && playerService.isPrepared() && playerService.isPlaying()) {
            playerService.stopPlayback();
            stopMediaService();
        }
        if (dataVo.getType().equalsIgnoreCase("pdf"))
            AppConstants.setCurrentCid(null);
        AppState.getInstance().setDirty(false);
        super.onDestroy();
        if (descriptionWebView != null) {
            descriptionWebView.destroy();
        }
    }

    /**
     * Drops the download dialog reference once that dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialog = null;
    }

    /**
     * Called when a file download completes. The progress views are finalized and the encryption
     * status is reset to 0. A PDF is then encrypted on the shared encryption executor, but only
     * while this activity is on top, using the item's email permission and the status just stored.
     */
    @Override
    public void onFileDownloadComplete(Integer result, Context context, String filePath) {
        updateDownloadState();
        setFileEncryptionStatusInSharedPrefs(0);
        if (dataVo.getType().equalsIgnoreCase("pdf") && Utils.getTopActivityName(getApplicationContext()).equals(getClass().getName())) {
            pdfEmailEnabled = dataVo.isCan_email();
            Utils.logByLevel("e", "PDF", "Doing encrption");
            EncryptPdfTask encryptPdfTask = new EncryptPdfTask(pdfEmailEnabled, filePath, dataVo, this, getEncryptionStatus(), "bi");
            EncryptionExecutor.getInstance().getExecutor().execute(encryptPdfTask);
        }
    }

    /**
     * A started download shows the progress views with the stored percentage.
     */
    @Override
    public void onFileDownloadStarted() {
        refreshDownloadProgress();
    }

    /**
     * A new intent for this activity restarts it instead of reusing its fields: the intent state
     * is cleared, this instance finishes, and a new one starts with the new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Utils.clearIntentState(CMSDetailAudioActivity.this);
        finish();
        startActivity(intent);
        super.onNewIntent(intent);
    }

    /**
     * WebView.pauseTimers pauses timers for every WebView in the process, which is why onResume
     * resumes them.
     */
    @Override
    public void onPause() {
        Utils.handleActivityPause(this);
        super.onPause();
        if (descriptionWebView != null) {
            descriptionWebView.pauseTimers();
        }
    }

    /**
     * Re-reads the item id, marks it as the current cid and restores the pause and resume state.
     * It loads the cellular-download preferences used by the save button, refreshes the download
     * progress, and updates the quiz attempts line, which can change after a quiz on another
     * screen.
     */
    @Override
    public void onResume() {
        getCidInfoFromPreferences();
        getCidInfoFromIntent(getIntent());
        AppConstants.setCurrentCid(contentId);
        Utils.initializeTracker();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(this, pauseResumePrefs);
        cellularDownloadPrefs = getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);
        super.onResume();
        if (dataVo != null) {
            refreshDownloadStatus();
        }
        // Set when the user list was opened from this screen; the closing animation plays once and
        // the flag is cleared.
        if (UserListActivity.searchOpen) {
            overridePendingTransition(0, R.anim.page_navtoptobottom);
            UserListActivity.searchOpen = false;
        }
        if (descriptionWebView != null) {
            descriptionWebView.resumeTimers();
        }

        if (dataVo != null && dataVo.getType().equalsIgnoreCase("q")) {
            attemptNoText.setVisibility(View.VISIBLE);
            quizAttemptsLeft = DBManager.getInstance().getQuizAttemptCount(dataVo.getCid());
            if (quizAttemptsLeft != -1 && quizAttemptsLeft != -2) {
                if (quizAttemptsLeft > 1)
                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), "" + quizAttemptsLeft));
                else
                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), "" + quizAttemptsLeft));
            } else {
                attemptNoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds to a running player service for audio items before the screen becomes visible, so
     * the seek bar reconnects; onStop unbinds again.
     */
    @Override
    public void onStart() {
        if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("audio") && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
            bindPlayerService();
        }
        super.onStart();
    }

    /**
     * PDF items keep their current cid until onDestroy, while other types clear it here. The list
     * position, uid and search flag are saved, and audio items unbind unless AppState is
     * refreshing.
     */
    @Override
    public void onStop() {
        if (!dataVo.getType().equalsIgnoreCase("pdf")) {
            AppConstants.setCurrentCid(null);
        }
        savePreferences();

        if (!AppState.getInstance().isRefreshing() && AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("audio")) {
            unbindPlayerService();
        }
        super.onStop();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. serviceConnection receives the binder later
     * on the main thread, so playerService is not yet set when this returns.
     */
    public final void bindPlayerService() {
        Intent i = new Intent(this, MediaPlayerService.class);
        bindService(i, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Asks for download confirmation for media and PDFs that are not yet saved. playImage is
     * disabled while the dialog is up; the confirm button starts saveToDb, and the cancel button
     * enables playImage again. If the item is already saved, no dialog appears and playImage stays
     * disabled.
     */
    public final void showDownloadDialog(String notificationMessage) {
        try {
            setDownloadButtonEnabled(false);
            if (!DBManager.getInstance().rowExists(dataVo.getCid(), "saveToDownloads", "_cid")) {
                dialog = new Dialog(CMSDetailAudioActivity.this, android.R.style.Theme_Dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setFlags(32, -16777216);
                dialog.requestWindowFeature(1);
                AudioQualityDialog scratchCard = new AudioQualityDialog(CMSDetailAudioActivity.this, dialog, notificationMessage, dataVo);
                scratchCard.setupView(R.layout.videofilter);
                dialog.setContentView(scratchCard.getContainer());
                dialog.setTitle("Hey there");
                dialog.show();
                dialog.setOnDismissListener(this);

                scratchCard.getTypeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Store the content in the downloads table before downloading it
                        String params = Utils.buildSaveToDbJson(CMSDetailAudioActivity.this, contentId, "KB");
                        // AudioQualityDialog.selectedUrl is static, so the URL is whatever the
                        // dialog last selected. The save-success handling in ActionReceiver
                        // downloads from the urlToDownload it receives.
                        Utils.startDownloadTask(CMSDetailAudioActivity.this, "saveToDb", params, "ContentDownload.aspx", 276, AudioQualityDialog.selectedUrl);
                        dialog.dismiss();
                    }
                });

                scratchCard.getCategoryButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setDownloadButtonEnabled(true);
                        dialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Drops the service's foreground status and removes the notification; playerService must be
     * set.
     */
    public final void stopForegroundService() {
        playerService.stopForeground(true);
    }

    /**
     * Offers to send stored survey responses. Submit shows the blocking overlay and starts one
     * submitPendingResponses task per stored response, passing the response count. Skip and close
     * only dismiss. The overlay is hidden again by the submission result broadcasts.
     */
    public final void showPendingSubmissionsDialog(String title, String message) {
        try {
            submitDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            submitDialog.setup(getResources().getString(R.string.submit),
                    getResources().getString(R.string.skip_text), message, title, false, width, height);
            submitDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        for (int i = 0; i < pendingResponses.size(); i++) {
                            submittingOverlay.setVisibility(View.VISIBLE);
                            Utils.startDownloadTask(CMSDetailAudioActivity.this, "submitPendingResponses",
                                    pendingResponses.get(i), "ContentAccessed.aspx", 276,
                                    "" + pendingSubmissionCount);
                        }
                        submitDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logException(e, "onClick", "CMSDetailAudioActivity");
                    }
                }
            });
            submitDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitDialog.dismiss();
                }
            });
            submitDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the download UI from DB state. An item with a download row below 100% shows
     * progress. With a network and the finished flag set, that is the plain view when SyncStatus
     * has no entry and the live percentage otherwise; in every other case it is the reconnect
     * view. At 0 or -1 with the finished flag, the bar reads 0%. Items without a row, or at 100%,
     * show the download icon.
     */
    public final void refreshDownloadStatus() {
        try {
            int percent = DBManager.getInstance().getDownloadPercentage(contentId);
            if (DBManager.getInstance().rowExists(contentId, "video_downloading_table", "_videocid") && percent != 100) {
                if (Utils.isNetworkUsable(CMSDetailAudioActivity.this) && DBManager.getInstance().isDownloadFinished(contentId)) {
                    if (!SyncStatus.hasCachedEntry(contentId) && !SyncStatus.isPending(contentId)) {
                        updateDownloadingUi(false);
                    } else {
                        refreshDownloadProgress();
                    }
                } else {
                    updateDownloadingUi(true);
                }
                if (progressLayout != null && (percent == 0 || percent == -1) && DBManager.getInstance().isDownloadFinished(contentId)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    topBarProgressText.setVisibility(View.VISIBLE);
                    topBarProgressText.setText("0%");
                    downloadImage.setVisibility(View.GONE);
                }
            } else {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                    topBarProgressText.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "checkCurrentDownloadingStatus", "CMSDetailAudioActivity");
        }
    }

    /**
     * Sets up the seek bar and starts the 500 ms position poll; both need a bound service.
     */
    public final void updatePlaybackUi() {
        setupSeekBar();
        scheduleProgressUpdate();
    }

    /**
     * Takes like and bookmark state from the DB and copies it into dataVo and the icons.
     */
    public final void updateLikeAndBookmarkState() {
        if (DBManager.getInstance().isBookmarkFavourite(dataVo.getCid())) {
            Utils.logByLevel("d", "inside set values", "is data vo fav=" + dataVo.isFav());
            likeImage.setImageResource(R.drawable.ic_like_filled);
            dataVo.setFav(true);
        } else {
            Utils.logByLevel("d", "inside set values", "is data vo fav=" + dataVo.isFav());
            if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                likeImage.setImageResource(R.drawable.ic_like_outline);
            } else
                likeImage.setImageResource(R.drawable.ic_like_outline);
            dataVo.setFav(false);
        }

        if (DBManager.getInstance().isBookmarked(dataVo.getCid())) {
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
            dataVo.setBookMarked(true);
        } else {
            if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            } else
                bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            dataVo.setBookMarked(false);
        }
    }

    /**
     * Hides the thumbnail spinner.
     */
    public final void hideThumbnailProgress(String thumburl) {
        ProgressBar thumbnailnotloaded = ((ProgressBar) findViewById(R.id.thumbnailprogress));
        thumbnailnotloaded.setVisibility(View.GONE);
    }

    /**
     * Entry point for the play button. A session already started on this screen with the service
     * running only toggles. Otherwise, a service running another item is stopped and unbound
     * first, then startAudioPlayback looks for a local file or a stream. Exceptions are swallowed.
     */
    public final void playAudio() {
        try {
            if (mediaPath != null && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                togglePlayback();
            } else {
                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                    if (playerService != null && !playerService.getContentId().equalsIgnoreCase(contentId)) {
                        if (playerService.isPlaying())
                            stopAudioPlayback();
                        unbindPlayerService();
                        stopMediaService();
                    }
                }
                startAudioPlayback();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reuses one Toast. When toast is null or its view call throws, a new short toast is created
     * instead of changing the text.
     */
    public final void showToast(String message) {
        try {
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Opens the download dialog only when isDownloading is false. PDFs get the PDF message and
     * video and audio get the media message; other types do nothing.
     */
    public final void startDownloadFlow() {
        if (!isDownloading()) {
            if (dataVo.getType().equalsIgnoreCase("v") || dataVo.getType().equalsIgnoreCase("audio")) {
                showDownloadDialog(getResources().getString(R.string.notification_message_content));
            } else if (dataVo.getType().equalsIgnoreCase("pdf")) {
                showDownloadDialog(getResources().getString(R.string.notification_message_content_pdf));
            }
        }
    }

    /**
     * Sets dataVo as the current item and opens a content screen for result with code 200;
     * onActivityResult closes this screen on result 200 or 201. The item data is written back with
     * updateDataArray, and refresh_view is broadcast.
     */
    public final void openPagesScreen(Class<?> screenClass) {
        Intent intent = new Intent(this, screenClass);
        intent.putExtra("position", listPosition);
        intent.putExtra("uid", userId);
        intent.putExtra("isCascadeQuiz", cascadeQuiz);
        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
        AppState.getInstance().setCurrentData(dataVo);
        startActivityForResult(intent, 200);
        DBManager.getInstance().updateDataArray(contentId, dataVo);
        Utils.sendLocalBroadcast("refresh_view", this, null);
    }

    /**
     * Runs after a successful save: it shows the completed icon and marks the item as saved. The
     * saved message appears only for non-media items saved from this screen, as flagged by
     * saveRequested.
     */
    public final void onDownloadSaved() {
        if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
            downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
        } else {
            downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
        }
        switchReason = "switchedFromDownloads";
        if (!dataVo.getType().equals("v") && !dataVo.getType().equals("audio") && saveRequested) {
            Utils.logByLevel("e", "PDF Testing", "Check for sync");
            NotificationHelper.handleNotification(CMSDetailAudioActivity.this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0, false, "");
        }
        if (switchReason.equalsIgnoreCase("switchedFromDelete")) {
            fromSavedDownloads = false;
        } else {
            fromSavedDownloads = true;
        }
    }

    /**
     * Every close path goes through here. It broadcasts the list position for the also-seen count,
     * sends the pending watch and like results, opens the home screen when Utils.openHomeOnClose
     * is set, and finishes. Errors in the first part are logged and the screen still closes.
     */
    public final void closeActivity() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("itemPosition", listPosition);
            bundle.putBoolean("addMeToList", true);
            Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", this, bundle);
            sendPendingActions();
        } catch (Exception e) {
            Utils.logExceptionDetails(9087, "Error in closeActivity CMSDetailAudioActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), CMSDetailAudioActivity.this, e);
        }
        if (Utils.openHomeOnClose) {
            Intent in = new Intent(this, HomePackageActivity.class);
            startActivity(in);
            Utils.openHomeOnClose = false;
        }
        finish();
    }

    //Start download with this url
    public void downloadAudioUrl(String url) {
        // Adds a download row at -1 with the URL when none exists, queues the download and shows
        // the progress views. Without a network, only a notification is shown.
        if (Utils.isNetworkUsable(CMSDetailAudioActivity.this)) {
            if (!DBManager.getInstance().rowExists(contentId, "video_downloading_table", "_videocid")) {
                DBManager.getInstance().insertVideoDownloading(contentId, "-1", "true", url);
            }
            submitDownloadRequest(url);
            updateDownloadingUi(false);
        } else {
            NotificationHelper.handleNotification(CMSDetailAudioActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
        }
    }

    /**
     * Returns null for malformed JSON after logging the error.
     */
    public JSONObject parseJsonOrNull(String responseJson) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseJson);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Shows the progress views, then applies the stored percentage.
     */
    public void refreshDownloadProgress() {
        updateDownloadingUi(false);
        updateDownloadProgress(getDownloadPercent());
    }

    /**
     * Starts the media service with the given action and the path and cid extras.
     */
    public final void startPlayerService(String path, String action) {
        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.setAction(action);
        intent.putExtra("path", path);
        intent.putExtra("cid", contentId);
        startService(intent);
    }

    /**
     * Runs ContentLoadTask on the thread pool so that it does not wait behind other AsyncTasks,
     * then shows the loading views.
     */
    public final void loadContentDetails(String contentType) {
        contentLoadTask = new ContentLoadTask(CMSDetailAudioActivity.this, contentType, userId, channelId);
        contentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        showContentLoading();
    }

    /**
     * Stops playback and removes the notification when a service reference exists. It then resets
     * the button and the seek bar through the views' own handlers, which requires the views to be
     * attached to a window.
     */
    public final void stopAudioPlayback() {
        if (playerService != null) {
            playerService.stopPlayback();
            stopForegroundService();
        }
        playAudioImage.getHandler().post(new Runnable() {
            @Override
            public void run() {
                playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);
            }
        });
        audioSeekBar.getHandler().post(new Runnable() {
            @Override
            public void run() {
                audioSeekBar.setProgress(0);
            }
        });
    }

    /**
     * Opens the full-screen view for surveys, slide decks, forms, PDFs and quizzes; surveys and
     * quizzes share QuizPagesActivity. A quiz opens when attempts are above 0 or are -1 or -2, so
     * 0 attempts does nothing. Other types are ignored.
     */
    public final void startContentScreen() {
        try {
            if (dataVo.getType().equalsIgnoreCase("s")) {
                openPagesScreen(QuizPagesActivity.class);
            } else if (dataVo.getType().equalsIgnoreCase("p")) {
                openPagesScreen(SlideDeckPagesActivity.class);
            } else if (dataVo.getType().equalsIgnoreCase("form")) {
                openPagesScreen(FormBuilderPagesActivity.class);
            } else if (dataVo.getType().equalsIgnoreCase("pdf")) {
                openPagesScreen(PdfViewerScreen.class);
            } else if (dataVo.getType().equalsIgnoreCase("q")) {
                if (quizAttemptsLeft > 0 || quizAttemptsLeft == -1 || quizAttemptsLeft == -2)
                    openPagesScreen(QuizPagesActivity.class);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-reads the percentage. 0 to 99 shows it as the secondary value with the primary at 0. Any
     * other value, 100 or the -1 of an unstarted row, hides the progress views and shows the icon.
     */
    public void updateDownloadState() {
        downloadPercent = DBManager.getInstance().getDownloadPercentage(contentId);
        if (downloadPercent >= 0 && downloadPercent < 100) {
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setSecondaryProgress(downloadPercent);
        } else {
            progressLayout.setVisibility(View.GONE);
            topBarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFileDownloadCancel() {
    }

    public final void prepareAudioPlayback() {
    }

    /**
     * Styles the description WebView and handles the links inside it.
     */
    public class PageWebViewClient extends WebViewClient {
        public PageWebViewClient() {
        }

        /**
         * Sets the body text colour after the page loads, through a javascript: URL, to suit dark
         * or light mode; this needs JavaScript enabled, which bindDataToViews does.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (Utils.isDarkModeEnabled(CMSDetailAudioActivity.this))
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#CFCFCF\");");
            else
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#747885\");");
        }

        /**
         * tel: links open the dialler and http: links open the in-app web screen. https: and other
         * schemes return false, so they load inside the description WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if (url.startsWith("http:")) {
                Intent intent = buildWebIntent(CMSDetailAudioActivity.this, url, "Article Link");
                startActivity(intent);
                return true;
            }
            return false;
        }
    }

    /**
     * Shows or hides the top bar by drag direction on the scroll view, comparing raw Y positions
     * between move events, and passes every event on to a GestureDetector.
     */
    public class SwipeTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        public float lastRawY;
        /**
         * -1 means there is no earlier move sample in this gesture; ACTION_UP resets it.
         */
        public float lastTouchY = -1.0F;
        public GestureDetector gestureDetector;

        public SwipeTouchListener(Context ctx) {
            this(ctx, null);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    lastTouchY = -1.0F;
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        Rect rect = new Rect();
                        // Show or hide the top bar by drag direction until the end of the description is visible
                        if (!descriptionEndImage.getLocalVisibleRect(rect)) {
                            lastRawY = event.getRawY();
                            if (lastTouchY != -1.0F) {
                                // Only a change of more than 1 px counts. From 500 to 498 the
                                // finger moved up, since 500 is greater than 499, so the bar
                                // hides. From 500 to 502 it shows, and from 500 to 501 nothing
                                // changes.
                                if (lastTouchY > lastRawY + 1.0F) {
                                    if (topBar.getVisibility() != View.INVISIBLE) {
                                        topBar.setVisibility(View.INVISIBLE);
                                        //Apply the animation to the top wrapper
                                        topBar.setAnimation(AnimationUtils.loadAnimation(CMSDetailAudioActivity.this, R.anim.slide_bottom_to_top));
                                    }
                                } else if (lastTouchY + 1.0F < lastRawY) {
                                    if (topBar.getVisibility() != View.VISIBLE) {
                                        topBar.setVisibility(View.VISIBLE);
                                        topBar.setAnimation(AnimationUtils.loadAnimation(CMSDetailAudioActivity.this, R.anim.slide_top_to_bottom));
                                    }
                                }
                            }
                            lastTouchY = lastRawY;
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
            // The listener callbacks here return false, so the scroll view still handles the touch
            // and scrolls.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * A null detector is replaced by one that calls back into this listener.
         */
        public SwipeTouchListener(Context ctx, GestureDetector gestureDetector) {
            this.gestureDetector = gestureDetector == null ? new GestureDetector(ctx, this) : gestureDetector;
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
     * Handles the broadcasts registered in registerActionReceiver; extras arrive in a Bundle
     * stored under the key bundle. Any exception, such as one from a missing bundle, is swallowed.
     */
    public class ActionReceiver extends BroadcastReceiver {
        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                // Start_Download shows the progress views, action_progress_update applies the new
                // percentage on the UI thread, and Stop_Download re-reads the stored state.
                if (intent.getAction().equals("Start_Download")) {
                    refreshDownloadProgress();
                } else if (intent.getAction().equals("action_progress_update")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadProgress(intent.getExtras().getBundle("bundle").getInt("action_progress_update"));
                        }
                    });
                } else if (intent.getAction().equals("Stop_Download")) {
                    updateDownloadState();
                } else if (intent.getAction().equals("action_update_likes_views_on_list")) {
                    updateLikeState();
                } else if (intent.getAction().equals("action.PLAY")) {
                    togglePlayback();
                } else if (intent.getAction().equals("action.STOP")) {
                    stopAudioPlayback();
                } else if (intent.getAction().equals("action_delete_content")) {
                    // Delete requests are sent only while VideoPlayerScreen.canDeleteContent is
                    // set, and the flag is cleared so that a repeated broadcast sends no second
                    // request.
                    if (VideoPlayerScreen.canDeleteContent) {
                        setFileEncryptionStatusInSharedPrefs(0);
                        String jsonForDeleteFileApp = Utils.buildDownloadContentDeleteJson(CMSDetailAudioActivity.this, contentId);
                        Utils.startDownloadTask(CMSDetailAudioActivity.this, "downloadContentDelete", jsonForDeleteFileApp, "ContentDownload.aspx", 276);
                        VideoPlayerScreen.canDeleteContent = false;
                    }
                } else if (intent.getAction().equals("action_no_delete_content")) {
                    // A cancelled delete restores the completed icon.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                                downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                            } else {
                                downloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                            }
                        }
                    });
                } else if (intent.getAction().equals("action_Delete_successfull")) {
                    // A confirmed delete carries the cid under cidToDelete and resets this
                    // screen's saved state.
                    String cid = intent.getExtras().getBundle("bundle").getString("cidToDelete");
                    onContentDeleted(cid);
                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
                    showToast(getResources().getString(R.string.Message_Content_not_deleted));
                } else if (!intent.getAction().equals("action_delete_content")) {
                    if (intent.getAction().equals("action_save_successfull")) {
                        // A successful save records the item, marks it as saved and flags it as a
                        // download in the DB. Audio and PDF items then download from urlToDownload
                        // when a value was given, skipping empty or single-space values.
                        downloadStartTime = 0L;
                        downloadEndTime = 1L;
                        Bundle bundle = intent.getExtras().getBundle("bundle");
                        String downloadURL = bundle.getString("urlToDownload");
                        bundle.getString("cidToDelete");
                        recordDownload(downloadStartTime, downloadEndTime);
                        onDownloadSaved();
                        DBManager.getInstance().updateIsDownloads(AppState.getInstance().getBaseUrl(), 1L);
                        if ((dataVo.getType().equalsIgnoreCase("audio") || dataVo.getType().equalsIgnoreCase("pdf"))
                                && downloadURL != null && !downloadURL.equals("") && !downloadURL.equals(" ")) {
                            downloadAudioUrl(downloadURL);
                        }
                        saveRequested = false;
                    } else if (intent.getAction().equals("action_save_unsuccessfull")) {
                        showToast(getResources().getString(R.string.Message_content_not_saved));
                    } else if (intent.getAction().equals("action_Pending_Submission_Successfull")) {
                        // Success hides the overlay and shows the item's thank-you title and text,
                        // falling back to app strings when either is empty or null.
                        Bundle bundle = intent.getExtras().getBundle("bundle");
                        bundle.getString("cidToDelete");
                        bundle.getString("urlToDownload");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submittingOverlay.setVisibility(View.GONE);
                                String title, desc;
                                if (AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("") || AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("null"))
                                    title = getResources().getString(R.string.systemmessage);
                                else
                                    title = Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle());

                                if (AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("") || AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("null"))
                                    desc = getResources().getString(R.string.thankyou_page_text);
                                else
                                    desc = Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getText());

                                NotificationHelper.handleNotification(CMSDetailAudioActivity.this, title, desc, 11, 0, false, "");
                            }
                        });
                    } else if (intent.getAction().equals("action_Pending_Submission_UnSuccessfull")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submittingOverlay.setVisibility(View.GONE);
                            }
                        });
                    } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                        // Closes this screen when the app asks every screen to finish.
                        finish();
                    }
                }
                // Revert the bookmark state when the server rejected the change made on this screen
                if (intent.getAction().equals("action_bookmark_unsuccessful")
                        && intent.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {
                    // This check runs for every action, not only the ones in the chain above. The
                    // DB bookmark flag is flipped back on the UI thread, and dataVo follows it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DBManager.getInstance().isBookmarked(contentId)) {
                                DBManager.getInstance().saveBookmark(contentId, 0);
                                if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                                } else
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                                dataVo.setBookMarked(false);
                            } else {
                                DBManager.getInstance().saveBookmark(contentId, 1);
                                bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                                dataVo.setBookMarked(true);
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }
}
