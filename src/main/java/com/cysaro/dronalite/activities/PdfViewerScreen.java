/*
 * Shows one content item as a PDF, downloading it first when it is not yet stored on the device.
 * onCreate takes the item from AppState, binds and styles the views, then looks for the file under
 * AppConstants.basePath and then under the app's files directory. It either opens the file or
 * starts a download whose progress comes back through the FileDownloadListener callbacks and
 * through local broadcasts handled by DownloadReceiver. Opening always goes through decryptPdf on
 * the shared EncryptionExecutor, and leaving or finishing a download submits an EncryptPdfTask;
 * both are coordinated by an integer status kept per cid in SharedPreferences. The toolbar actions
 * (like, bookmark, comments, share by email, save or delete offline, recommend) change the local
 * DB and the icons at once and then send the matching request through Utils.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;
import com.github.barteksc.pdfviewer.PDFView;

import app.ui.CollapseAnimation;
import app.constants.AppConstants;
import app.notification.AppState;
import app.notification.EventTracker;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.notification.SyncStatus;
import app.task.DecryptPdfTask;
import app.task.EncryptPdfTask;
import app.task.EncryptionExecutor;
import app.db.AppInitializer;
import app.db.DBManager;
import app.download.DownloadManager;
import app.dialog.DownloadManagerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import app.listener.FileDownloadListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as its own click handler for every toolbar section and as the FileDownloadListener for
 * downloads it queues. The dialog-dismiss and download-cancel callbacks are empty.
 */
public class PdfViewerScreen extends AbstractAppPauseActivity implements FileDownloadListener, DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Row index of the item in the calling list; it stays -1 when neither the intent nor the
     * preferences supply one. It is echoed back in the result as listItemPos and in
     * closeActivity's broadcast as itemPosition.
     */
    public int listPosition = -1;
    /**
     * contentCid keys the PDF file name, the download and bookmark rows, and the encryption status
     * entry. After onCreate it equals dataVo.getCid() whenever an item was found.
     */
    public String channelId, userId, contentCid;
    public DataVO dataVo;
    /**
     * encryptionStatusPrefs is fetched again on every status read or write, so this field only
     * holds the most recent handle.
     */
    public SharedPreferences pauseResumePrefs, encryptionStatusPrefs;

    /**
     * Created lazily by showSingleToast and then reused, so repeated messages replace the text of
     * one toast instead of queueing several.
     */
    public Toast toast;
    public DownloadReceiver downloadReceiver;
    public RelativeLayout progressLayout, shareSection, worthItSection, bookmarkSection, recommendSection;
    public RelativeLayout topbarCommentSection, commentSection, backSection, viewOnWebSection, downloadSection, contentLayout, topBarSection;
    public ImageView likeImage, bookmarkImage, downloadImage;
    public ProgressBar progressBar, encryptProgressBar;
    public TextView progressPercentageText, pageCountText, viewOnWebText, topbarProgressText;
    public TextView statsText, likesText, commentsText;
    /**
     * Last known download percentage for contentCid, from 0 to 100, or -1 when no percentage is
     * stored yet.
     */
    public int downloadProgress;
    public PDFView pdfView;
    public File pdfFile;
    /**
     * Set in onStart and passed into every watch event, so the reported time runs from the latest
     * start of the screen.
     */
    public long startTime = 0;
    /**
     * pdfOpened stops repeated open_pdf broadcasts from opening the file twice. isDownloaded
     * mirrors a saveToDownloads row for this cid. canEmail comes from the item and controls the
     * share section. isPdfLoaded turns true only after a decrypt has finished and the file was
     * shown.
     */
    public boolean pdfOpened = false, isDownloaded = false, canEmail = false, isPdfLoaded = false;
    /**
     * Stays empty until the user toggles the like button; closeActivity picks the result code from
     * whether it is still empty.
     */
    public String likeAction = "";
    /**
     * Bound to the main looper, so receiver callbacks can post icon changes back to the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public AppVO appVo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer_screen);

        // Needed by bindViews for the header colour and style, so it must be set before views are
        // bound.
        appVo = AppState.getInstance().getMeta().getApplicationVO();

        // apply status bar styling
        StatusBars.applyStatusBarStyle(this);

        AppInitializer.initialize(this);
        Utils.onScreenCreated();
        try {
            // The receiver is only created here. It is registered in onResume and unregistered in
            // onDestroy.
            downloadReceiver = new DownloadReceiver();
            pdfOpened = false;
            if (intent.getExtras() != null) {
                // The "position" extra is read as an object and parsed through its string form. If
                // the extra is absent the toString call throws, and the catch below handles it.
                listPosition = Integer.parseInt(intent.getExtras().get("position").toString());
                String uid = intent.getExtras().getString("uid");
                // When the launching intent carries no uid, the user tied to this device id in the
                // local DB is used instead.
                if (uid == null) {
                    uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext()));
                }
                userId = uid;
                intent.getExtras().getBoolean("search");
            } else {
                // With no extras at all, the cid and list position come from the default shared
                // preferences. The cid falls back to "n/a", but it is replaced below whenever
                // AppState has a current item.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                contentCid = preferences.getString("cid", "n/a");
                listPosition = preferences.getInt("position", -1);
                preferences.getBoolean("search", false);
            }
            // The item always comes from AppState, not from the intent. bindViews reads it, so a
            // null item throws inside this try and the catch then finishes the screen.
            dataVo = AppState.getInstance().getCurrentData();

            channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
            bindViews();
            if (dataVo != null) {
                    contentCid = dataVo.getCid();
                AppConstants.setCurrentCid(contentCid);
                canEmail = dataVo.isCan_email();
                // A saveToDownloads row means the item was saved for offline use. Both branches
                // set the same completed icon, whichever header style or dark mode applies.
                if (DBManager.getInstance().rowExists(contentCid, "saveToDownloads", "_cid")) {
                    isDownloaded = true;
                    if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                        downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                    } else {
                        downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                    }
                }
                // The PDF counts as present if it exists in either location. The external path is
                // checked first, and openPdfFile uses the same order.
                String pdfFileName = AppConstants.basePath + "/dhq/PDF/" + contentCid + ".pdf";
                File externalPdf = new File(pdfFileName);
                String internalPdfPath = getFilesDir() + "/dhq/PDF/" + contentCid + ".pdf";
                File internalPdf = new File(internalPdfPath);
                // With no file in either place, the cid's downloading row is cleared first, so the
                // rowExists check inside startDownload finds none and writes a fresh record before
                // queueing. The encryption status is reset to 0 because there is no file to
                // decrypt yet.
                if (!externalPdf.exists() && !internalPdf.exists()) {
                    DBManager.getInstance().updateCidCascade(contentCid, "video_downloading_table", "_videocid");
                    startDownload(dataVo.getAudioUrl());
                    updateDownloadStatus(false);
                    setEncryptionStatus(0);
                } else {
                    // A file can exist while still incomplete. Only a stored percentage of exactly
                    // 100 opens it; any other value, including -1, resumes the download instead.
                    downloadProgress = DBManager.getInstance().getDownloadPercentage(contentCid);
                    if (downloadProgress == 100) {
                        progressLayout.setVisibility(View.GONE);
                        // Platform versions whose string starts with "2.2" or "2.3" (for example
                        // "2.3.6") skip the embedded viewer. They show the view-on-web section,
                        // whose click opens the file in an external app.
                        if (Utils.getAndroidVersion().startsWith("2.3")
                                || Utils.getAndroidVersion().startsWith("2.2")) {
                            viewOnWebSection.setVisibility(View.VISIBLE);
                            pdfView.setVisibility(View.GONE);
                        } else {
                            openPdfFile(false);
                        }
                    } else {
                        startDownload(dataVo.getAudioUrl());
                        updateDownloadStatus(false);

                    }
                }
                // Sharing is offered only for items that allow email.
                if (canEmail) {
                    shareSection.setVisibility(View.VISIBLE);
                }
                // Cleared so the share button keeps asking the user to wait until
                // onDecryptComplete has shown the file.
                isPdfLoaded = false;
            }
        } catch (Exception e) {
            // Every failure during setup is logged, but the screen closes only when no item could
            // be read from AppState.
            logException(e, "onCreate");
            if (dataVo == null) {
                finish();
            }
        }
    }

    /**
     * The local DB decides both states: each icon is set from the DB flags, and the dataVo flags
     * are overwritten to match. The log lines run before setFav, so they record the value held
     * before this refresh.
     */
    public final void updateFavoriteAndBookmarkIcons() {
        // favorite
        if (DBManager.getInstance().isBookmarkFavourite(dataVo.getCid())) {
            Utils.logByLevel("d", "inside set values", "is data vo fav=" + dataVo.isFav());
            likeImage.setImageResource(R.drawable.ic_like_filled);
            dataVo.setFav(true);
        } else {
            Utils.logByLevel("d", "inside set values", "is data vo fav=" + dataVo.isFav());
            likeImage.setImageResource(R.drawable.ic_like_outline);
            dataVo.setFav(false);
        }
        // bookmark
        if (DBManager.getInstance().isBookmarked(dataVo.getCid())) {
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
            dataVo.setBookMarked(true);
        } else {
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            dataVo.setBookMarked(false);
        }
    }

    @Override
    public void onDestroy() {
        // With a resolved file and any status other than 2, the file is handed to EncryptPdfTask
        // with an empty mask. With status 2, no task is started here; the status becomes 3, and
        // onDecryptComplete reacts to 3 by setting 1 and encrypting with "bi".
        if (pdfFile != null && getEncryptionStatus() != 2) {
            encryptPdfInBackground("");
        } else if (getEncryptionStatus() == 2) {
            setEncryptionStatus(3);
        }
        // Pairs with the registration done in onResume.
        Utils.unregisterLocalReceiver(this, downloadReceiver);
        super.onDestroy();
    }

    /**
     * Tells listeners which row was viewed, then returns RESULT_OK when a like was toggled here
     * and 201 otherwise. Both results carry the list position and the current like count. The
     * result is set before finish, as Activity requires for the caller to receive it.
     */
    public final void closeActivity() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("itemPosition", listPosition);
            bundle.putBoolean("addMeToList", true);
            Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", PdfViewerScreen.this, bundle);
            if (!likeAction.equalsIgnoreCase("")) {
                setResultWithExtras(Activity.RESULT_OK);
            } else {
                setResultWithExtras(201);
            }
            finish();
        } catch (Exception e) {
            logException(e, "closeActivity");
        }
    }

    @Override
    public void onBackPressed() {
        // closeActivity sets the result and calls finish before the default back handling runs.
        closeActivity();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids wired in setClickListeners.
        switch (v.getId()) {
            case R.id.backSection:
                closeActivity();
                break;
            case R.id.bottomRecommendSection:
                // Recommending needs a usable network and an item that allows it. The static
                // searchOpen flag on UserListActivity is set right after that screen is started.
                if (Utils.isNetworkUsable(this)) {
                    if (dataVo.isCan_recommend()) {
                        Intent i = new Intent(this, UserListActivity.class);
                        i.putExtra("ContentId", dataVo.getCid());
                        startActivity(i);
                        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
                        UserListActivity.searchOpen = true;
                    } else {
                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.content_not_recommendable),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage),
                            getResources().getString(
                                    R.string.no_connectivity), 11, 0, false, "");
                }
                break;
            case R.id.btn_Inside_BookmarkSection:
                // Bookmark toggling changes the icon, dataVo and the DB first, then sends a
                // setBookmark request. For example, removing sends
                // {"type":"setBookmark","data":{"channel_id":…,"uid":…,"cid":…,"bookmark_status":"0"}}.
                // The -1 passed with the request is the position the receiver's
                // action_bookmark_unsuccessful branch tests for when it flips the state back.
                String bookmarkJson = "";
                if (dataVo.isBookMarked()) {
                    // REMOVE bookmark
                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                    dataVo.setBookMarked(false);
                    // Only the remove path reads the channel id again before building the request;
                    // the add path uses the value from onCreate or from the last refresh.
                    channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
                    DBManager.getInstance().saveBookmark(dataVo.getCid(), 0);
                    try {
                        JSONObject bookmarkRoot = new JSONObject();
                        bookmarkRoot.put("type", "setBookmark");
                        JSONObject cr = new JSONObject();
                        cr.put("channel_id", channelId);
                        cr.put("uid", userId);
                        cr.put("cid", contentCid);
                        cr.put("bookmark_status", "0");
                        bookmarkRoot.put("data", cr);
                        bookmarkJson = bookmarkRoot.toString();
                        Utils.logByLevel("d", "request json", "==" + bookmarkJson);
                    } catch (Exception e) {
                        logException(e, "btn_Inside_BookmarkSection");
                    }
                    // The request is sent even if building the JSON threw, in which case the body
                    // is the empty string.
                    Utils.sendBookmarkRequest(dataVo, this, bookmarkJson,
                            "Community.aspx", 276, -1);
                } else {
                    // ADD bookmark
                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                    dataVo.setBookMarked(true);
                    DBManager.getInstance().saveBookmark(dataVo.getCid(), 1);
                    try {
                        JSONObject bookmarkRoot = new JSONObject();
                        bookmarkRoot.put("type", "setBookmark");
                        JSONObject cr = new JSONObject();
                        cr.put("channel_id", channelId);
                        cr.put("uid", userId);
                        cr.put("cid", contentCid);
                        cr.put("bookmark_status", "1");
                        bookmarkRoot.put("data", cr);
                        bookmarkJson = bookmarkRoot.toString();
                        Utils.logByLevel("d", "request json", "==" + bookmarkJson);
                    } catch (Exception e) {
                        logException(e, "btn_Inside_BookmarkSection");
                    }
                    Utils.sendBookmarkRequest(dataVo, this, bookmarkJson,
                            "Community.aspx", 276, -1);
                }
                break;
            // Both comment buttons open the same dialog, marked as not coming from a notification.
            case R.id.commentSection:
            case R.id.topbarCommentSection:
                openCommentsDialog(false, "");
                break;
            // pdfOpened is cleared and forceOpen is true, so once decryption completes the file
            // opens in an external viewer rather than the embedded one.
            case R.id.viewOnWebSection:
                pdfOpened = false;
                openPdfFile(true);
                break;
            // With no usable network nothing else happens beyond a toast. For an item already
            // saved, the checks run in order: isDownloadPaused first (resume prompt), then
            // isDownloading (pause prompt), and otherwise a delete confirmation. A cid for which
            // both checks report true therefore gets the resume prompt.
            case R.id.downloadSection:
                try {
                    if (Utils.isNetworkUsable(this)) {
                        if (isDownloaded) {
                            if (isDownloadPaused()) {
                                NotificationHelper.handleNotification(this.getApplicationContext(), getResources().getString(R.string.download),
                                        getResources().getString(R.string.downloading_resume_message), 182, 0, false, contentCid);
                            } else if (isDownloading()) {
                                NotificationHelper.handleNotification(this.getApplicationContext(), getResources().getString(R.string.download),
                                        getResources().getString(R.string.downloading_pause_message), 181, 0, false, contentCid);
                            } else {
                                NotificationHelper.handleNotification(this.getApplicationContext(), getResources().getString(R.string.delete_title),
                                        getResources().getString(R.string.delete_message), 177, 0, false, contentCid);
                            }
                        } else {
                            // For an item not yet saved, a save request built with the unit "KB"
                            // goes to the download endpoint instead of touching local rows here.
                            // The receiver's save branches update the icon and rows when their
                            // broadcasts arrive.
                            String saveToDbJson = Utils.buildSaveToDbJson(this, contentCid, "KB");
                            String downloadUrl = "ContentDownload.aspx";
                            Utils.startDownloadTask(this, "saveToDb", saveToDbJson, downloadUrl, 276, "");
                        }
                    } else {
                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.internet_not_connected),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    logException(e, "downloadSection");
                }
                break;
            // Sharing waits for isPdfLoaded, which only onDecryptComplete sets. If the file
            // reference is set but the file is gone or is not a regular file, nothing is shown.
            case R.id.sharePDFSection:
                try {
                    if (!isPdfLoaded) {
                        Toast.makeText(this, getResources().getString(R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
                    } else {
                        if (pdfFile != null && pdfFile.exists() && pdfFile.isFile()) {
                            shareViaEmail(this, dataVo.getTitle(), dataVo.getInfo(), pdfFile);
                        } else {
                            if (pdfFile == null) {
                                Toast.makeText(this, getResources().getString(R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    logException(e, "sharePDFSection");
                }
                break;
            // The like state is taken from the DB favourite flag, not from dataVo. Liking shows
            // the stored count plus one (likes 4 shows "5"), but it leaves dataVo's likes
            // unchanged and saves that old count with the flag.
            case R.id.worth_itSection:
                channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
                Utils.logByLevel("d", "is fav==", "==" + dataVo.isFav());
                if (!DBManager.getInstance().isBookmarkFavourite(contentCid)) {
                    // ADD like
                    try {
                        int likedCount = (int) dataVo.getLikes();
                        likedCount = likedCount + 1;
                        likesText.setText("" + likedCount);
                    } catch (Exception e) {
                    }
                    likeImage.setImageResource(R.drawable.ic_like_filled);
                    dataVo.setFav(true);
                    likeAction = "incremented";
                    DBManager.getInstance().saveBookmark(dataVo.getCid(), 1, (int) dataVo.getLikes());
                    Utils.sendLikeRequest(this, dataVo.getCid(), userId, channelId, "1", "setLike");
                } else {
                    // REMOVE like
                    int likeCount;
                    try {
                        // Unliking works from the displayed text, which bindViews writes with a
                        // trailing space, hence the trim. For example, "5 " parses to 5 and
                        // becomes "4". A count of 0 is left as is, and text that does not parse is
                        // left unchanged.
                        likeCount = Integer.parseInt(likesText.getText().toString().trim());
                        if (likeCount > 0) {
                            likeCount--;
                            likesText.setText("" + likeCount);
                        }
                    } catch (Exception e) {
                    }
                    likeImage.setImageResource(R.drawable.ic_like_outline);
                    dataVo.setFav(false);
                    // likeAction is set on both paths, so closeActivity reports RESULT_OK after
                    // any toggle, even one that is undone later.
                    likeAction = "decremented";
                    DBManager.getInstance().saveBookmark(dataVo.getCid(), 0, (int) dataVo.getLikes());
                    Utils.sendLikeRequest(this, dataVo.getCid(), userId, channelId, "0", "setLike");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Each resume marks this cid as current again and registers the receiver again; onDestroy
        // performs the single unregister.
        AppConstants.setCurrentCid(contentCid);
        registerDownloadReceiver();
        Utils.initializeTracker();
        // The pause-resume preferences are reopened on every resume and handed to the Utils pause
        // handling.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(this, pauseResumePrefs);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so returning from another screen restarts the time measured for
        // watch events.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        // The global current cid is cleared on stop only for items whose type is not "pdf"; a PDF
        // item keeps it set after this screen stops.
        if (!dataVo.getType().equalsIgnoreCase("pdf")) {
            AppConstants.setCurrentCid(null);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 103 is the external viewer started by openPdfWithExternalViewer. On "2.2" and
        // "2.3" devices there is no embedded view to go back to, so the screen closes when the
        // viewer returns. Results for request 20 (comments and email) are ignored.
        if (requestCode == 103) {
            if (Utils.getAndroidVersion().startsWith("2.3")
                    || Utils.getAndroidVersion().startsWith("2.2")) {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the content is as wide as the display; in portrait it fills its parent. Any
        // other orientation value leaves the layout as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The width comes from the default display in pixels, through the deprecated Display.getWidth.
     */
    public final void setLandscapeLayout() {
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * userId is read again from the device mapping, which replaces any uid that came in the
     * intent. When the item's cid is empty, the AppState base URL is sent in its place. The counts
     * and the position go as strings, and only "COMMENT_KF" and "LIKE_KF" pass through as the
     * notification type; anything else becomes "".
     */
    public final void openCommentsDialog(boolean fromNotification, String notificationType) {
        try {
            Intent i = new Intent(this, CommentsDialogThemeActivity.class);
            userId = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(PdfViewerScreen.this));
            i.putExtra("uid", userId);
            if (!dataVo.getCid().equals("")) {
                i.putExtra("cid", dataVo.getCid());
            } else {
                i.putExtra("cid", AppState.getInstance().getBaseUrl());
            }
            i.putExtra("channel_id", channelId);
            i.putExtra("likesCount", "" + dataVo.getLikes());
            i.putExtra("commentsCount", "" + dataVo.getComments());
            i.putExtra("listItemPosition", "" + listPosition);
            if (fromNotification) {
                i.putExtra("fromNotifications", true);
            } else {
                i.putExtra("fromNotifications", false);
            }
            if (notificationType.equals("COMMENT_KF")) {
                i.putExtra("notificationType", "COMMENT_KF");
            } else if (notificationType.equals("LIKE_KF")) {
                i.putExtra("notificationType", "LIKE_KF");
            } else {
                i.putExtra("notificationType", "");
            }
            // NEW_TASK is added when AppState is not refreshing, and MULTIPLE_TASK when it reports
            // the app as not visible. The screen is started for result code 20, whose result
            // onActivityResult ignores.
            if (!AppState.getInstance().isRefreshing()) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (!AppState.getInstance().isVisible()) {
                i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            startActivityForResult(i, 20);
        } catch (Exception e) {
            logException(e, "openCommnetsDialog");
        }
    }

    /**
     * Both locations are tried only when external storage is reported available, even though the
     * second path is internal. An existing file is always passed to decryptPdf; status 1 only
     * shows the indicators early, and decryptPdf shows them as well.
     */
    public final void openPdfFile(boolean forceOpen) {
        try {
            if (Utils.isExternalStorageAvailable()) {
                String pdfFileName = AppConstants.basePath + "/dhq/PDF/" + contentCid + ".pdf";
                pdfFile = new File(pdfFileName);
                if (pdfFile.exists()) {
                    /*If encrypted pdf is found, first decrypt and then display*/
                    if (getEncryptionStatus() == 1) {
                        encryptProgressBar.setVisibility(View.VISIBLE);
                        statsText.setVisibility(View.VISIBLE);
                        decryptPdf(pdfFile, pdfFileName, contentCid, forceOpen);
                    } else {
                        decryptPdf(pdfFile, pdfFileName, contentCid, forceOpen);
                    }
                } else {
                    // fall back to the app's internal files directory
                    String internalPdfPath = getFilesDir() + "/dhq/PDF/" + contentCid + ".pdf";
                    pdfFile = new File(internalPdfPath);
                    if (pdfFile.exists()) {
                        /*If encrypted pdf is found, first decrypt and then display*/
                        if (getEncryptionStatus() == 1) {
                            encryptProgressBar.setVisibility(View.VISIBLE);
                            statsText.setVisibility(View.VISIBLE);
                            decryptPdf(pdfFile, internalPdfPath, contentCid, forceOpen);
                        } else {
                            decryptPdf(pdfFile, internalPdfPath, contentCid, forceOpen);
                        }
                    } else {
					/*Remove the cid's entry from video_downloading_table*/
                        DBManager.getInstance().updateCidCascade(contentCid, "video_downloading_table", "_videocid");

                        NotificationHelper.handleNotification(this,
                                getResources().getString(R.string.content_cannot_open),
                                getResources().getString(R.string.content_deleted_by_user),
                                175, 0, false, "");
                        Utils.logExceptionDetails(175, "URL " + internalPdfPath + " Error:" + internalPdfPath, AppState.getInstance().getDeviceId(this), this, null);
                    }
                }
            } else {
                // Without external storage the file is not looked for at all; only the
                // storage-removed message is shown.
                NotificationHelper.handleNotification(this,
                        getResources().getString(R.string.video_playing_error),
                        getResources().getString(R.string.sdcard_removed),
                        175, 0, false, "");
            }
        } catch (Exception e) {
            logException(e, "playPDFButtonPressed");
        }
    }

    /**
     * The indicators are shown on the UI thread before the task is submitted. The task receives
     * this activity, the path, the cid, the openPdf flag, canEmail and the item's audio URL. It
     * runs on the same shared executor as EncryptPdfTask.
     */
    public void decryptPdf(File pdfFile, String pdfFileName, String cid, boolean openPdf) {
        encryptProgressBar.setVisibility(View.VISIBLE);
        statsText.setVisibility(View.VISIBLE);
        DecryptPdfTask decryptTask = new DecryptPdfTask(pdfFile, pdfFileName, cid, openPdf, this, canEmail, dataVo.getAudioUrl());
        EncryptionExecutor.getInstance().getExecutor().execute(decryptTask);
    }

    /**
     * The file is shown only while this screen, or the comments dialog over it, is the top
     * activity, so a decrypt that finishes after the user left opens nothing. openPdf true sends a
     * file Uri to an external viewer; false renders the file in the embedded PDFView. isPdfLoaded
     * changes only when the file was shown.
     */
    public void onDecryptComplete(boolean openPdf) {
        try {
            String activityName = Utils.getTopActivityName(this);
            if (activityName.equalsIgnoreCase(PdfViewerScreen.class.getName()) || activityName.equalsIgnoreCase(CommentsDialogThemeActivity.class.getName())) {
                if (openPdf) {
                    openPdfWithExternalViewer(Uri.fromFile(pdfFile));
                } else {
                    displayPdf(pdfFile);
                }
                isPdfLoaded = true;
            }
            // The stats line collapses over 700 ms from its current height when it is visible.
            if (statsText.getVisibility() == View.VISIBLE) {
                CollapseAnimation mAnimation = new CollapseAnimation(statsText, 700, CollapseAnimation.COLLAPSE);
                mAnimation.setStartHeight(statsText.getHeight());
                statsText.startAnimation(mAnimation);
            }
        } catch (Exception e) {
            logException(e, "DecryptPDFTask:onPost");
        }

        // Status 3 is what onDestroy writes when it finds status 2. Here it becomes 1 and the file
        // is re-encrypted with the "bi" mask; any other status is reset to 0.
        if (getEncryptionStatus() == 3) {
            setEncryptionStatus(1);
            encryptPdfInBackground("bi");
        } else {
            setEncryptionStatus(0);
        }
        encryptProgressBar.setVisibility(View.GONE);
        statsText.setVisibility(View.GONE);
    }

    /**
     * The task gets a snapshot of the current status and the caller's mask: "" from onDestroy, and
     * "bi" after a decrypt or a finished download.
     */
    public void encryptPdfInBackground(String bitMask) {
        EncryptPdfTask encryptTask = new EncryptPdfTask(canEmail, contentCid, dataVo, this, getEncryptionStatus(), bitMask);
        EncryptionExecutor.getInstance().getExecutor().execute(encryptTask);
    }

    /**
     * A cid with no entry reads as 0.
     */
    public int getEncryptionStatus() {
        encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", MODE_PRIVATE);
        return encryptionStatusPrefs.getInt(contentCid, 0);
    }

    /**
     * commit writes synchronously and returns only after the write, unlike apply, so a status read
     * right after this call sees the new value. A failure is logged and the old value stays.
     */
    public void setEncryptionStatus(int status) {
        try {
            encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = encryptionStatusPrefs.edit();
            editor.putInt(contentCid, status);
            editor.commit();
        } catch (Exception e) {
            logException(e, "setFileEncryptionStatusInSharedPrefs");
        }
    }

    /**
     * Registered through the Utils local-broadcast helper with priority 1. Every action handled in
     * DownloadReceiver must be listed here or it never arrives.
     */
    public final void registerDownloadReceiver() {
        IntentFilter downloadUiIntentFilter = new IntentFilter();
        downloadUiIntentFilter.setPriority(1);
        downloadUiIntentFilter.addAction("Start_Download");
        downloadUiIntentFilter.addAction("Stop_Download");
        downloadUiIntentFilter.addAction("action_progress_update");
        downloadUiIntentFilter.addAction("open_pdf");
        downloadUiIntentFilter.addAction("action_update_likes_views_on_list");
        downloadUiIntentFilter.addAction("finish_all_activities_close_app");
        downloadUiIntentFilter.addAction("action_bookmark_unsuccessful");
        downloadUiIntentFilter.addAction("action_delete_content");
        downloadUiIntentFilter.addAction("action_no_delete_content");
        downloadUiIntentFilter.addAction("action_save_successfull");
        downloadUiIntentFilter.addAction("action_save_unsuccessfull");
        downloadUiIntentFilter.addAction("action_Delete_successfull");
        downloadUiIntentFilter.addAction("action_Delete_unsuccessfull");
        Utils.registerLocalReceiver(this, downloadUiIntentFilter,downloadReceiver);
    }

    /**
     * onReceive tests the action in two separate chains: the first covers download start,
     * progress, stop and open_pdf, and the second covers likes, closing, bookmark rollback and the
     * delete and save results. An action matches at most one branch across both. Any exception is
     * logged rather than thrown.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                if (intent.getAction().equals("Start_Download")) {
                    // Not posted to the UI thread, unlike the progress update below.
                    resetDownloadUi();
                } else if (intent.getAction().equals("action_progress_update")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The percentage is nested in a bundle stored under the extra
                            // "bundle", under the key action_progress_update.
                            setDownloadProgress(intent.getExtras().getBundle("bundle").getInt("action_progress_update"));
                        }
                    });
                } else if (intent.getAction().equals("Stop_Download")) {
                    refreshDownloadState();
                } else if (intent.getAction().equals("open_pdf")) {
                    // open_pdf acts only while this screen or its comments dialog is on top, and
                    // only once. pdfOpened turns true before opening, so a repeated broadcast is
                    // ignored.
                    String activityName = Utils.getTopActivityName(PdfViewerScreen.this);
                    if (activityName.equalsIgnoreCase(PdfViewerScreen.class.getName()) || activityName.equalsIgnoreCase(CommentsDialogThemeActivity.class.getName())) {
                        if (!pdfOpened) {
                            if (Utils.getAndroidVersion().startsWith("2.3") || Utils.getAndroidVersion().startsWith("2.2")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewOnWebSection.setVisibility(View.VISIBLE);
                                        pdfView.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                pdfOpened = true;
                                // Setting status 1 before openPdfFile makes it show the decrypt
                                // indicators for the newly finished file.
                                setEncryptionStatus(1);
                                openPdfFile(false);
                            }
                        }
                    }
                }

                if (intent.getAction().equals("action_update_likes_views_on_list")) {
                    updateLikeCount();
                } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("action_bookmark_unsuccessful")) {
                    // Only failures tagged with position -1, as the bookmark requests in onClick
                    // send, are handled here. The state is flipped from whatever the DB now holds,
                    // which undoes the optimistic change made on click.
                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    int indexOftheContentFromEnrolledList = bundle.getInt("itemPosition");
                    if (indexOftheContentFromEnrolledList == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DBManager.getInstance().isBookmarked(contentCid)) {
                                    DBManager.getInstance().saveBookmark(contentCid, 0);
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                                    dataVo.setBookMarked(false);
                                } else {
                                    DBManager.getInstance().saveBookmark(contentCid, 1);
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                                    dataVo.setBookMarked(true);
                                }
                            }
                        });
                    }
                } else if (intent.getAction().equals("action_delete_content")) {
                    // Deletion runs only while the static canDeleteContent flag on
                    // VideoPlayerScreen is set. The flag is cleared after one delete request, so a
                    // duplicate broadcast sends nothing. The encryption status goes back to 0
                    // first.
                    if (VideoPlayerScreen.canDeleteContent) {
                        setEncryptionStatus(0);
                        String json = Utils.buildDownloadContentDeleteJson(PdfViewerScreen.this, contentCid);
                        Utils.startDownloadTask(PdfViewerScreen.this,
                                "downloadContentDelete", json, "ContentDownload.aspx", 276);
                        VideoPlayerScreen.canDeleteContent = false;
                    }
                } else if (intent.getAction().equals("action_no_delete_content")) {
                    // The user declined deletion, so the completed icon is put back.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
                                downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                            } else {
                                downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                            }
                        }
                    });
                } else {
                    if (intent.getAction().equals("action_Delete_successfull")) {
                        // The cid to delete comes from the nested bundle. When that bundle is
                        // absent, deleteContent receives null.
                        Bundle b = intent.getExtras().getBundle("bundle");
                        String cid = b != null ? b.getString("cidToDelete") : null;
                        deleteContent(cid);
                    } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
                        showSingleToast(getResources().getString(
                                R.string.Message_Content_not_deleted));
                    } else if (intent.getAction().equals("action_save_successfull")) {
                        // The save is recorded in the local tables on the receiving thread, and
                        // only the icon and the message are posted. The isDownloaded check means
                        // the saved message appears at most once per screen.
                        intent.getExtras().getBundle("bundle");
                        persistDownloadRecord(0, 1);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
                                    downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                                } else {
                                    downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                                }
                                if (!isDownloaded) {
                                    NotificationHelper.handleNotification(PdfViewerScreen.this, getResources().getString(R.string.saved_title),
                                            getResources().getString(
                                                    R.string.saved_message),
                                            11, 0, false, "");
                                    isDownloaded = true;
                                }
                            }
                        });
                        // The downloads flag is set on the row keyed by the AppState base URL, not
                        // on contentCid.
                        DBManager.getInstance().updateIsDownloads(AppState.getInstance().getBaseUrl(), 1);
                    } else if (intent.getAction().equals("action_save_unsuccessfull")) {
                        showSingleToast(getResources().getString(
                                R.string.Message_content_not_saved));
                    }
                }
            } catch (Exception e) {
                logException(e, "onReceive");
            }
        }
    }

    /**
     * The like count on AppState's current item moves by one according to the DB favourite flag: a
     * favourite adds 1, anything else subtracts 1, with no floor at zero. dataVo was taken from
     * that same getCurrentData call in onCreate. Icon changes are posted to the main thread.
     */
    public final void updateLikeCount() {
        try {
            if (DBManager.getInstance().isBookmarkFavourite(dataVo.getCid())) {
                AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() + 1);
                dataVo.setFav(true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        likeImage.setImageResource(R.drawable.ic_like_filled);
                    }
                });
            } else if (!DBManager.getInstance().isBookmarkFavourite(dataVo.getCid())) {
                AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() - 1);
                dataVo.setFav(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        likeImage.setImageResource(R.drawable.ic_like_outline);
                    }
                });
            }

        } catch (Exception e) {
            logException(e, "setLikesData");
        }
    }

    /**
     * The launching intent is reused as the result, with the position and the like count as
     * strings.
     */
    public final void setResultWithExtras(int resultCode) {
        Intent intent = getIntent();
        intent.putExtra("listItemPos", "" + listPosition);
        intent.putExtra("likesCount", "" + AppState.getInstance().getCurrentData().getLikes());
        setResult(resultCode, intent);
    }

    /**
     * On the first call toast is still null, so the isShown call throws, and the catch creates the
     * toast and logs that exception. Later calls only replace its text before showing it.
     */
    public final void showSingleToast(final String msg) {
        try {
            toast.getView().isShown();
            toast.setText(msg);
        } catch (Exception e) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            logException(e, "showSingleToast");
        }
        toast.show();
    }

    /**
     * Needs a usable network; otherwise only a message is shown. A downloading row is written only
     * when none exists: the item is saved, stamped with the current time in "yyyy-MM-dd HH:mm:ss",
     * and that string is parsed back into the timestamp stored with a "-1" percentage. The
     * download is queued either way.
     */
    public void startDownload(String url) {
        try {
            if (Utils.isNetworkUsable(this)) {
                if (!DBManager.getInstance().rowExists(contentCid, "video_downloading_table", "_videocid")) {
                    DBManager.getInstance().saveData(dataVo);
                    dataVo.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    long insertDate = Utils.parseTimestamp(dataVo.getContent_downloaddate());
                    DBManager.getInstance().saveVideoDownloading(contentCid, "-1", "true", url, insertDate);
                }
                queueDownload(url);
                updateDownloadStatus(false);
            } else {
                NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage),
                        getResources().getString(R.string.no_connectivity), 11, 0, false, "");
            }
        } catch (Exception e) {
            logException(e, "startDownload");
        }
    }

    /**
     * Redraws the progress from the percentage stored in the DB rather than from a broadcast
     * value.
     */
    public void resetDownloadUi() {
        updateDownloadStatus(false);
        setDownloadProgress(getDownloadProgress());
    }

    /**
     * -1 leaves the percentage texts untouched. At 100 the progress UI is swapped for the download
     * icon and the stats line appears.
     */
    public final void setDownloadProgress(int percentage) {
        downloadProgress = percentage;
        progressBar.setProgress(downloadProgress);
        progressBar.setSecondaryProgress(0);
        if (downloadProgress != -1) {
            progressPercentageText.setText(downloadProgress + "%");
            topbarProgressText.setText(downloadProgress + "%");
        }
        if (downloadProgress == 100) {
            refreshDownloadState();
            statsText.setVisibility(View.VISIBLE);
        }
    }

    public int getDownloadProgress() {
        downloadProgress = DBManager.getInstance().getDownloadPercentage(contentCid);
        return downloadProgress;
    }

    /**
     * A stored percentage from 0 to 99 is drawn as secondary progress with the primary at 0. For
     * example, 45 gives secondary 45. Any other value, such as -1 or 100, hides the progress
     * layout and shows the download icon.
     */
    public void refreshDownloadState() {
        downloadProgress = DBManager.getInstance().getDownloadPercentage(contentCid);
        if ((downloadProgress >= 0) && (downloadProgress < 100)) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(downloadProgress);
        } else {
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the DB's isDownloadFinished result for this cid; onClick treats true as an active
     * download and offers to pause it.
     */
    public boolean isDownloading() {
        return DBManager.getInstance().isDownloadFinished(contentCid);
    }

    /**
     * Returns the DB's isVideoPartiallyDownloaded result; onClick treats true as a paused download
     * and offers to resume it.
     */
    public boolean isDownloadPaused() {
        return DBManager.getInstance().isVideoPartiallyDownloaded(contentCid);
    }

    /**
     * Counts the downloading ids whose stored percentage lies from 0 to 99, so ids at -1 or 100
     * are left out. An empty list gives 0.
     */
    public final int countActiveDownloads() {
        ArrayList<String> idList = DBManager.getInstance().getDownloadingVideoIds();
        int activeCount = 0;
        for (int i = 0; i < idList.size(); i++) {
            String contentCId = idList.get(i);
            int percentage = DBManager.getInstance().getDownloadPercentage(contentCId);
            if (percentage >= 0 && percentage < 100)
                activeCount++;
        }
        return activeCount;
    }

    /**
     * The progress layout always replaces the download icon here. With pausedDownload true and a
     * stored 40: if isDownloadFinished reports true the bars become secondary 40 and primary 39;
     * otherwise secondary 40 and primary 0. Without pausedDownload the primary is 40 and the
     * secondary 0.
     */
    public final void updateDownloadStatus(boolean pausedDownload) {
        boolean isDownloading = DBManager.getInstance().isDownloadFinished(contentCid);
        progressLayout.setVisibility(View.VISIBLE);
        topbarProgressText.setVisibility(View.VISIBLE);
        downloadImage.setVisibility(View.GONE);
        progressBar.setMax(100);
        downloadProgress = getDownloadProgress();
        if (pausedDownload) {
            progressBar.setSecondaryProgress(downloadProgress);
            if (isDownloading) {
                progressBar.setProgress(downloadProgress - 1);
            } else {
                progressBar.setProgress(0);
            }
        } else {
            progressBar.setProgress(downloadProgress);
            progressBar.setSecondaryProgress(0);
        }
        // For a known percentage, such as 40: when isDownloadFinished reports true the text reads
        // "40% paused"; when SyncStatus has neither a cached entry nor a pending mark it reads
        // "40% " followed by the queued string, and the top bar text is left alone; otherwise both
        // read "40%". For -1 the text is the queued string when three or more downloads are
        // active, and the initializing string when fewer are.
        if (downloadProgress != -1) {
            if (isDownloading) {
                progressPercentageText.setText(downloadProgress + "% paused");
                topbarProgressText.setText(downloadProgress + "%");
            } else if (!SyncStatus.hasCachedEntry(contentCid) && !SyncStatus.isPending(contentCid)) {
                progressPercentageText.setText(downloadProgress + "% "
                        + getResources().getString(R.string.queued));
            } else {
                progressPercentageText.setText(downloadProgress + "%");
                topbarProgressText.setText(downloadProgress + "%");
            }
        } else {
            if (countActiveDownloads() >= 3) {
                progressPercentageText.setText(getResources().getString(R.string.queued));
            } else {
                progressPercentageText.setText(getResources()
                        .getString(R.string.initializing_download));
            }
        }
    }

    /**
     * A new DownloadManager is made on each call and given the stored percentage, the URL, the
     * item and the value 3. Nothing is queued without a usable network.
     */
    public void queueDownload(String url) {
        if (Utils.isNetworkUsable(this)) {
            DownloadManager downloadmanager = new DownloadManager(PdfViewerScreen.this);
            downloadmanager.queueDownload(this, contentCid,
                    DBManager.getInstance().getDownloadPercentage(contentCid), url, dataVo, 3);
        }
    }

    /**
     * Stamps the item with the current time and writes it to saveToDownloads under the AppState
     * base URL. With no downloading row, a PDF item whose audio URL is neither "" nor "NA" gets a
     * fresh "-1" row keyed by its content URL, and the item is saved. With an existing row, that
     * row is marked "100" and "false" with the current timestamp.
     */
    public final void persistDownloadRecord(long startDate, long enddate) {
        dataVo.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        DBManager.getInstance().insertToSaveToDownloads(AppState.getInstance().getBaseUrl(), dataVo, startDate, enddate);
        if (!DBManager.getInstance().rowExists(contentCid, "video_downloading_table", "_videocid")) {
            if (!dataVo.getAudioUrl().equals("") && !dataVo.getAudioUrl().equalsIgnoreCase("NA")) {
                if (dataVo.getType().equalsIgnoreCase("pdf")) {
                    DBManager.getInstance().insertVideoDownloading(dataVo.getCid(), "-1", "true", dataVo.getContentUrl());
                }
            }
            DBManager.getInstance().saveData(dataVo);
        } else {
            String insertDate = Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            long fallback = Utils.parseTimestamp(insertDate);
            DBManager.getInstance().saveVideoDownloading(contentCid, "100", "false", "", fallback);
        }
    }

    /**
     * The file is shared through a FileProvider URI under the app's authority, as an email with
     * the rfc822 type. The body is an HTML signature with the user's name and email; Html.fromHtml
     * turns each <br/> into a line break, and toString keeps only the text. A subject that is null
     * or the literal "null" becomes an empty subject.
     */
    public void shareViaEmail(Context context, String subject, String text, File file) {
        try {
            Uri uri = FileProvider.getUriForFile(context, "com.cysaro.mondelezphil.fileprovider", file);
            String signature = "<br/><br/>Thanks and Regards<br/><br/>" + AppState.getInstance().getMeta().getUserVO().getName() + "<br/>"
                    + AppState.getInstance().getMeta().getUserVO().getEmailID();
            SpannableString body = new SpannableString(Html.fromHtml(signature));
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            if (subject != null && (!subject.equalsIgnoreCase("null"))) {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Utils.decodeUnicodeEscapes(subject));
            } else {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.decodeUnicodeEscapes(body.toString()));
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivityForResult(emailIntent, 20);
        } catch (Exception e) {
            Utils.logException(e, "invokeEmailClient", "PDFViewer");
        }
    }

    /**
     * Forgets the offline copy in the DB, tells the download manager screen through a broadcast,
     * and sets the save icon back, grey for a light header without dark mode. For PDF items the
     * running download is stopped silently and the progress UI is hidden.
     */
    public final void deleteContent(String contentId) {
        isDownloaded = false;
        DBManager.getInstance().deleteSaveToDownloads(contentId);
        DBManager.getInstance().updateCidCascade(contentId, "data", "_cid");
        Bundle bundle = new Bundle();
        bundle.putString("cidToDelete", contentId);
        Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", PdfViewerScreen.this, bundle);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!appVo.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
                    downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                } else {
                    downloadImage.setImageResource(R.drawable.ic_save_cms);
                }
            }
        });
        if (dataVo.getType().equalsIgnoreCase("pdf")) {
            SharedPreferences sharedPref = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
            DownloadManagerView downloadView = new DownloadManagerView(PdfViewerScreen.this, sharedPref);
            downloadView.stopDownloadSilently(dataVo, true);
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three fonts are loaded from the app assets on each call; Typeface.createFromAsset throws
     * when an asset is missing, which the try in onCreate catches.
     */
    public void applyTypefaces() {
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        Typeface tfLight = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        progressPercentageText.setTypeface(tfLight);
        topbarProgressText.setTypeface(tfBold);
        pageCountText.setTypeface(tfLight);
        viewOnWebText.setTypeface(tfLight);
        statsText.setTypeface(tfLight);
        likesText.setTypeface(tfRegular);
        commentsText.setTypeface(tfRegular);
    }

    /**
     * Needs appVo and dataVo set beforehand, since styling, counts and icons read both. The steps
     * run in order: size by orientation, header colour, dark styling, social visibility, counts,
     * then recommend visibility, which overrides the social setting.
     */
    public final void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        encryptProgressBar = (ProgressBar) findViewById(R.id.encryptDecryptProgressBar);
        progressPercentageText = (TextView) findViewById(R.id.txtProgressPercentage);
        
        topbarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
        
        statsText = (TextView) findViewById(R.id.contentStats);
        viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        pdfView = (PDFView) findViewById(R.id.pdfview);
        ImageThumbLayout logo = (ImageThumbLayout) findViewById(R.id.logo);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
        
        topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
        
        commentSection = (RelativeLayout) findViewById(R.id.commentSection);
        worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
        bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
        shareSection = (RelativeLayout) findViewById(R.id.sharePDFSection);
        downloadSection = (RelativeLayout) findViewById(R.id.downloadSection);
        recommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
        likeImage = (ImageView) findViewById(R.id.imgLike);
        bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
        downloadImage = (ImageView) findViewById(R.id.btnDownload);
        ImageView inside_download = (ImageView) findViewById(R.id.inside_download);
        ImageView backImageIV = (ImageView) findViewById(R.id.back);
        pageCountText = (TextView) findViewById(R.id.topbarPageCount);
        likesText = (TextView) findViewById(R.id.txtLikes);
        commentsText = (TextView) findViewById(R.id.txtComments);
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // A header colour is applied only when it is configured, meaning not null, not "" and not
        // "null". Dark mode uses a fixed dark grey; otherwise the value gets a "#" prefix, so
        // "FF8800" becomes "#FF8800", and Color.parseColor throws on a malformed value.
        if (!(appVo.getHeaderColor() == null || appVo.getHeaderColor().equals("") || appVo.getHeaderColor().equalsIgnoreCase("null"))) {
            if (Utils.isDarkModeEnabled(this)){
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topBar.setBackgroundColor(Color.parseColor("#" + appVo.getHeaderColor()));
            }
        }
        // In the dark branch the page count colour is set twice, and the second call leaves it
        // dgray.
        if (appVo.getHeaderStyle().equalsIgnoreCase("DARK") || (Utils.isDarkModeEnabled(this))) {
            backImageIV.setImageResource(R.drawable.close_white);
            topbarProgressText.setTextColor(getResources().getColor(R.color.white));
            pageCountText.setTextColor(getResources().getColor(R.color.white));
            downloadImage.setImageResource(R.drawable.ic_save_cms);
            inside_download.setImageResource(R.drawable.ic_share_cms_24_new);
            pageCountText.setTextColor(getResources().getColor(R.color.dgray));
        } else {
            topbarProgressText.setTextColor(getResources().getColor(R.color.dgray));
        }

        // With social features off, the comment, like and recommend sections are hidden; bookmark,
        // share and download stay as the layout sets them.
        if (!appVo.isAllowSocial()) {
            topbarCommentSection.setVisibility(View.GONE);
            commentSection.setVisibility(View.GONE);
            worthItSection.setVisibility(View.GONE);
            recommendSection.setVisibility(View.GONE);
        } else {
            topbarCommentSection.setVisibility(View.VISIBLE);
            commentSection.setVisibility(View.VISIBLE);
            worthItSection.setVisibility(View.VISIBLE);
            recommendSection.setVisibility(View.VISIBLE);
        }

        // The comment count is written only when it is above zero, and both branches write the
        // same text; 0 leaves the layout text in place. The like count is always written with a
        // trailing space, which the unlike path in onClick trims.
        if (appVo.isAllowSocial()) {
            if (dataVo.getComments() == 1) {
                commentsText.setText(dataVo.getComments() + " ");
            } else if (dataVo.getComments() > 0) {
                commentsText.setText(dataVo.getComments() + " ");
            }
            likesText.setText(dataVo.getLikes() + " ");
        }

        // This runs after the social check, so an item that can be recommended shows the recommend
        // section even when social features are off.
        if (dataVo.isCan_recommend()) {
            recommendSection.setVisibility(View.VISIBLE);
        } else {
            recommendSection.setVisibility(View.GONE);
        }

        applyTypefaces();
        setClickListeners();
        resizeHeaderSections();
        // Glide shows the bundled top-bar logo until the configured icon loads into the logo view.
        DrawableTypeRequest<String> imgReq = Glide.with(this).load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon());
        imgReq.placeholder(R.drawable.topbar_logo);
        imgReq.into(logo);
        updateFavoriteAndBookmarkIcons();
    }

    /**
     * Each toolbar section gets a width equal to the top bar's layout height, which makes them
     * square. If that height is MATCH_PARENT or WRAP_CONTENT, the same constant is copied into
     * each width instead.
     */
    public void resizeHeaderSections() {
        @SuppressWarnings("deprecation") int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        @SuppressWarnings("deprecation") int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        int headerHeight = topBarSection.getLayoutParams().height;
        worthItSection.getLayoutParams().width = headerHeight;
        bookmarkSection.getLayoutParams().width = headerHeight;
        shareSection.getLayoutParams().width = headerHeight;
        topbarCommentSection.getLayoutParams().width = headerHeight;
        downloadSection.getLayoutParams().width = headerHeight;
    }

    public void setClickListeners() {
        shareSection.setOnClickListener(this);
        bookmarkSection.setOnClickListener(this);
        worthItSection.setOnClickListener(this);
        commentSection.setOnClickListener(this);
        topbarCommentSection.setOnClickListener(this);
        backSection.setOnClickListener(this);
        viewOnWebSection.setOnClickListener(this);
        downloadSection.setOnClickListener(this);
        recommendSection.setOnClickListener(this);
    }

    /**
     * Renders the file in the embedded viewer, one vertical column with 10 units of spacing,
     * starting at the first page, with swipe and double-tap turned on. Errors while configuring
     * are shown as toasts with the exception text. The item's data array is updated whether or not
     * the file existed.
     */
    public final void displayPdf(File file) {
        try {
            if (file.exists() && file.isFile()) {
                try {
                    pdfView.setBackgroundColor(getResources().getColor(R.color.gray_view_on_web));
                    PDFView.Configurator pdfViewConfig = pdfView.fromFile(file);
                    pdfViewConfig.defaultPage(0);
                    pdfViewConfig.spacing(10);
                    pdfViewConfig.scrollHandle(new DefaultScrollHandle(this));
                    pdfViewConfig.enableSwipe(true);
                    pdfViewConfig.swipeHorizontal(false);
                    pdfViewConfig.enableDoubletap(true);
                    pdfViewConfig.onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int pageCount) {
                            // When loading finishes the counter shows "1/N" and a watch event is
                            // sent, timed from startTime.
                            pageCountText.setText("1/" + pageCount);

                            Utils.startLoadTask(PdfViewerScreen.this, EventTracker.getInstance().buildWatchEvent(contentCid, dataVo, 0, PdfViewerScreen.this, startTime));

                        }
                    });
                    pdfViewConfig.onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            // The library's page index is zero-based, so page 0 of 12 shows
                            // "1/12".
                            pageCountText.setText((page + 1) + "/" + pageCount);
                        }

                    });
                    pdfViewConfig.onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            // A file that fails to render is treated as broken: its downloading
                            // row is cleared and the download restarts with the audio URL of the
                            // item loaded again from the DB.
                            DBManager.getInstance().updateCidCascade(contentCid, "video_downloading_table", "_videocid");
                            DataVO dataVo = DBManager.getInstance().getDataByCid(contentCid);
                            startDownload(dataVo.getAudioUrl());
                        }
                    });
                    pdfViewConfig.load();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this, getResources().getString(R.string.error_outOf_memory) + e.toString(), Toast.LENGTH_LONG)
                            .show();
                } catch (NoSuchFieldError e) {
                    Toast.makeText(this, getResources().getString(R.string.opening_file_problem) + e.toString(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.opening_file_problem) + e.toString(), Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.file_not_available), Toast.LENGTH_SHORT).show();
            }
            DBManager.getInstance().updateDataArray(contentCid, dataVo);
        } catch (Exception e) {
            logException(e, "viewPdf");

        }
    }

    /**
     * Starts the external viewer for request 103, then updates the data array and sends a watch
     * event. Those two steps are skipped when no app handles the PDF MIME type, and a dialog opens
     * instead.
     */
    public final void openPdfWithExternalViewer(Uri path) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        try {
            startActivityForResult(pdfIntent, 103);
            DBManager.getInstance().updateDataArray(contentCid, dataVo);
            Utils.startLoadTask(this, EventTracker.getInstance().buildWatchEvent(contentCid, dataVo, 0, PdfViewerScreen.this, startTime));
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.no_pdfreader_found));
            alertDialog.setMessage(getResources().getString(R.string.download_market));
            // Accepting opens a store listing for a PDF reader through the market scheme and falls
            // back to a web page if that launch throws. Either answer finishes this screen.
            alertDialog.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            try {
                                marketIntent.setData(Uri.parse("market://details?id="
                                        + "com.adobe.reader"));
                                startActivity(marketIntent);
                            } catch (Exception ex) {
                                startActivity(new Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + "com.adobe.reader")));
                            }
                            finish();
                        }
                    });
            alertDialog.setNegativeButton(getResources().getString(R.string.no_thanks),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alertDialog.create().show();
            logException(e, "viewPdf");
        }
    }

    /**
     * Tags every logged exception with this screen's name alongside the given method name.
     */
    public void logException(Exception ex, String methodName) {
        Utils.logException(ex, methodName, "PdfViewerScreen");
    }

    /**
     * Needed for DialogInterface.OnDismissListener; it does nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Redraws the progress UI from the DB when a queued download starts.
     */
    @Override
    public void onFileDownloadStarted() {
        resetDownloadUi();
    }

    /**
     * The arguments are not used. The progress UI is refreshed from the DB and the finished file
     * is handed to EncryptPdfTask with the "bi" mask.
     */
    @Override
    public void onFileDownloadComplete(Integer downloadType, Context webContext, String tag) {
        refreshDownloadState();
        encryptPdfInBackground("bi");
    }

    /**
     * Needed for FileDownloadListener; a cancelled download changes nothing on this screen.
     */
    @Override
    public void onFileDownloadCancel() {

    }
}
