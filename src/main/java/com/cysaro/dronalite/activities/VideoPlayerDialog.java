/*
 * Plays a local video file full screen, keeps its playback position in the default shared
 * preferences, and reports how long it was watched. onCreate reads the path, content id, source
 * URL and title from the intent extras, builds the hidden top bar and stores position 0. onResume
 * turns the stored file into playable form, then prepares or resumes the player at the stored
 * position. onPause saves the position and turns the file back. Back press, the back button,
 * completion and onDestroy send a videoWatched JSON payload and finish. A local finish-all
 * broadcast closes the activity, and touches show the top bar until a timer hides it again.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.VideoView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.FileUtils;
import dhq__.crypto.ZipDecryptor;
import app.db.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoPlayerDialog  extends AbstractAppPauseActivity implements View.OnClickListener {

    /**
     * Set on each onResume from the pause_resume_info_Pref file and handed to
     * Utils.handlePauseResume.
     */
    public SharedPreferences pauseResumePrefs;
    public VideoView videoView = null;
    /**
     * Filled from videoView.getCurrentPosition() in saveAndEncryptFile and written under
     * positionKey; onResume reads the stored value into its own local of the same name instead.
     */
    public int position;
    public String filePath;
    public ImageView backButton;
    public RelativeLayout topBar;
    public TextView titleView;
    public FinishReceiver finishReceiver;
    public String contentId;
    public String encryptedUrl;
    public Timer hideTimer;
    public TimerTask hideTask;
    /**
     * Preference key shared by savePosition and onResume in the default shared preferences, so the
     * value outlives the activity until the next onCreate writes 0 over it.
     */
    public String positionKey = "currpos";
    /**
     * Only onBackPressed and the completion listener set this, and onDestroy reports watch time
     * only while it is still false; onCreate clears it.
     */
    public boolean finishRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishReceiver = new FinishReceiver();
        registerFinishReceiver();

        // Each extra is dereferenced with toString, so a missing path, position, uid, cid,
        // encrytUrl or title extra throws here, and a non-numeric position fails the parse.
        filePath = this.getIntent().getExtras().get("path").toString();
        Integer.parseInt(this.getIntent().getExtras().get("position").toString());
        this.getIntent().getExtras().get("uid").toString();
        contentId = this.getIntent().getExtras().get("cid").toString();
        encryptedUrl = this.getIntent().getExtras().get("encrytUrl").toString();
        String title = this.getIntent().getExtras().get("title").toString();
        AppState.getInstance().getMeta().getApplicationVO();
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            // Layout-stable plus layout-fullscreen lets the content draw behind the status bar
            // without the layout jumping when system bars change.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.videodisplay);

        videoView = (VideoView) findViewById(R.id.VideoView);

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        titleView = (TextView) findViewById(R.id.categoryname);

        backButton = (ImageView) findViewById(R.id.back);
        // The title size is taken from AppState.getInstance().getCurrentPage() and applied as a
        // raw pixel value.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getCurrentPage());


        backButton.setScaleType(ImageView.ScaleType.FIT_START);
        backButton.setOnClickListener(this);

        // The bar starts hidden; only a touch in onTouchEvent shows it.
        topBar.setVisibility(View.GONE);
        Utils.applyTopBarStyle(topBar, this);

        Typeface titleFtype = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        titleView.setTypeface(titleFtype);
        titleView.setText(Utils.decodeUnicodeEscapes(title));

        finishRequested = false;

        // Resetting the stored position to 0 makes the first onResume prepare the player and start
        // it, instead of reopening a stopped one.
        savePosition(0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    /**
     * Registers for the finish-all action with priority 1 through Utils.registerLocalReceiver. A
     * failure is only logged, so the activity keeps running without the receiver, and onDestroy
     * still tries to unregister it.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);

            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, finishReceiver);
        } catch (Exception e) {
            Utils.logException(e, "registerLocalBroadCastManager", VideoPlayerDialog.class.getSimpleName());
        }
    }

    /**
     * Restarts the three-second countdown after which the top bar is hidden. The previous timer is
     * cancelled first, so only the latest touch counts. The task runs on the timer thread, so the
     * view change is posted to the UI thread.
     */
    public final void scheduleHideControls() {
        cancelHideControls();
        hideTimer = new Timer();
        this.hideTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setControlsVisibility(true);
                    }
                });
            }
        };
        this.hideTimer.schedule(hideTask, 3000);

    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why scheduleHideControls builds a new
     * one on every call. hideTask is set right after hideTimer, so it is non-null here.
     */
    public final void cancelHideControls() {
        if (hideTimer != null) {
            this.hideTask.cancel();
            hideTimer.cancel();
        }
    }

    /**
     * Finishes this activity when the finish-all action arrives; any exception, such as from a
     * null action, is caught and logged.
     */
    public class FinishReceiver extends BroadcastReceiver {
        public FinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    VideoPlayerDialog.this.finish();
                }

            } catch (Exception e) {
                Utils.logException(e, "onReceive", VideoPlayerDialog.class.getSimpleName());
            }
        }
    }
    /**
     * Runs on every pause. It reads the position, and if the video is still playing it reports the
     * seconds watched and stops playback through recordWatchAndExit before pausing. It then stores
     * the position for onResume: a pause at 42500 stores 42500, so onResume takes the resume
     * branch, while a pause before playback advanced stores 0 and the next onResume prepares the
     * player afresh. Finally the file is turned back to its stored form, in place for most sources
     * or as a copy for the host checked below.
     */
    public final void saveAndEncryptFile() {
        position = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            recordWatchAndExit(false, false);
            videoView.pause();
        }
        savePosition(position);
        File playedVideoFile = new File(filePath);
        if (playedVideoFile.exists()) {
            if(!encryptedUrl.contains("files.media-host.example")) {
                Utils.encryptOrDecryptFile(playedVideoFile, false, false, false);
            }else{
                // Writes an encrypted copy named after the content id next to the played file
                String sortPath = filePath.substring(0,filePath.lastIndexOf('/')+1);
                // For filePath /a/b/v.mp4 and contentId 17, the copy is written to /a/b/17.mp4.
                sortPath = sortPath +contentId+".mp4";
                try{
                    byte[] fileData = FileUtils.convertFileToByteArray(playedVideoFile);
                    ZipDecryptor zipEn = new ZipDecryptor();

                    byte[] encryptedData = zipEn.encryptData(fileData, "YOUR_ENCRYPTION_PASSWORD".toCharArray());
                    FileOutputStream outStream = new FileOutputStream(sortPath);
                    outStream.write(encryptedData);
                    outStream.close();
                } catch (Exception e) {
                    Utils.logException(e, "manuallyStop", VideoPlayerDialog.class.getSimpleName());
                }
            }
        }
    }

    /**
     * timeSpent is whole seconds: the full duration on completion, otherwise the current position,
     * so 95400 becomes 95. When that comes to 0 nothing is sent and playback is left running.
     * Otherwise a playing video is stopped first and the JSON is passed to Utils.startLoadTask.
     */
    public final void recordWatchAndExit(boolean finishedPlay, boolean exitActivity) {

        int timeSpent;
        if (finishedPlay) {
            timeSpent = videoView.getDuration() / 1000;
        } else {
            timeSpent = videoView.getCurrentPosition() / 1000;

        }

        if (timeSpent > 0) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            Utils.startLoadTask(this, buildWatchedJson(timeSpent));
        }
        // Finishing only on request lets saveAndEncryptFile report during a pause without closing
        // the activity.
        if (exitActivity) {
            finish();
        }

    }

    /**
     * Sets up the controller and loads the file into the view. A missing file leaves the view
     * without a source, but both listeners are still attached. On completion the full duration is
     * reported and the activity finishes. The error listener only logs and returns false, leaving
     * the error unhandled.
     */
    public final void preparePlayer(File videoUrl) {

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setupMediaController();
        if (videoUrl.exists()) {
            try {
                videoView.setVideoPath(videoUrl.getAbsolutePath());
                videoView.requestFocus();
            } catch (Exception ex) {
                Utils.logExceptionDetails(9010, "URL " + filePath + " Error:" + ex, AppState.getInstance().getDeviceId(this), this, ex);
                Utils.logException(ex, "", "");
            }
        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Set before reporting so that the onDestroy following finish does not report a
                // second time.
                finishRequested = true;
                recordWatchAndExit(true, true);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Utils.logExceptionDetails(285, "URL " + filePath + " Error:" + what, AppState.getInstance().getDeviceId(VideoPlayerDialog.this), VideoPlayerDialog.this, null);
                return false;
            }
        });
    }

    /**
     * Builds {type: videoWatched, data: {uid, channelid, cid, time_spent, watch_from: App}}, with
     * time_spent as a string of seconds. If a lookup throws, the error is logged and whatever was
     * filled so far is returned, at worst an empty object.
     */
    public final String buildWatchedJson(int timeSpent) {
        final JSONObject forContentSectionJSON = new JSONObject();
        final JSONObject forContentJSON = new JSONObject();

        try {
            forContentSectionJSON.put("type", "videoWatched");
            forContentJSON.put("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)));
            forContentJSON.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
            forContentJSON.put("cid", contentId);
            forContentJSON.put("time_spent", "" + timeSpent);
            forContentJSON.put("watch_from", "App");
            forContentSectionJSON.put("data", forContentJSON);
        } catch (Exception e) {
            Utils.logException(e, "putVideoWatchedJSON", VideoPlayerDialog.class.getSimpleName());
        }

        return forContentSectionJSON.toString();
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * later getInt in onResume already sees the new value.
     */
    public final void savePosition(int position) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(this).edit();
        editor.putInt(positionKey, position);
        editor.apply();
    }

    /**
     * Called from preparePlayer and on every configuration change, so each call builds new
     * controllers. mc2 overrides hide to show mc instead.
     */
    public final void setupMediaController() {
        final MediaController mc = new MediaController(this);
        final MediaController mc2 = new MediaController(this) {
            @Override
            public void hide() {
                mc.show();
            }

        };

        videoView.setMediaController(mc2);
        videoView.setMediaController(mc);
    }

    /**
     * super is not called, so the activity closes only through the finish in recordWatchAndExit,
     * after the current position has been reported.
     */
    @Override
    public void onBackPressed() {

        finishRequested = true;
        recordWatchAndExit(false, true);

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.back) {
            recordWatchAndExit(false, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        setupMediaController();
        super.onConfigurationChanged(config);
    }

    /**
     * Reports watch time for exits that did not go through back press or completion, such as the
     * finish-all broadcast, before the receiver is unregistered.
     */
    @Override
    public void onDestroy() {
        if (!finishRequested) {
            recordWatchAndExit(false, true);
        }
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.handleActivityPause(this);
        // Runs after super and the shared pause handling, so the position is saved and the file
        // turned back on every pause.
        saveAndEncryptFile();
    }

    /**
     * The file is turned into playable form before the player opens it, and super.onResume runs
     * last, after the pause-resume preferences and the tracker are handled.
     */
    @Override
    public void onResume() {
        File videoUrl = new File(filePath);
        if (videoUrl.exists()) {
            if (!encryptedUrl.contains("files.media-host.example")) {
                Utils.encryptOrDecryptFile(videoUrl, false, false, false);
            } else {
                // Writes a decrypted copy named after the content id next to the stored file
                String sortPath = filePath.substring(0, filePath.lastIndexOf('/') + 1);
                sortPath = sortPath + contentId + ".mp4";
                try {
                    byte[] fileData = FileUtils.convertFileToByteArray(videoUrl);
                    ZipDecryptor zipEn = new ZipDecryptor();

                    byte[] decryptedData = zipEn.decryptData(fileData, "YOUR_ENCRYPTION_PASSWORD".toCharArray());
                    FileOutputStream outStream = new FileOutputStream(sortPath);
                    outStream.write(decryptedData);
                    outStream.close();
                } catch (Exception e) {
                    Utils.logException(e, "onResume", VideoPlayerDialog.class.getSimpleName());
                }
            }

        }

        if (videoView != null) {

            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);

            int position = prefs.getInt(positionKey, 0);
            int currPos;
            try {
                currPos = position;
                // A stored 0 means first launch: prepare and start. Any other value is a return
                // after onPause stopped the player, so the view reopens its source and starts.
                if (currPos == 0) {
                    preparePlayer(videoUrl);
                    videoView.start();
                } else {
                    videoView.resume();
                    videoView.start();
                }
                // Runs in both branches; after a fresh prepare the stored value is 0, so this
                // seeks to the start.
                videoView.seekTo(currPos);
            } catch (Exception ex) {
                Utils.logExceptionDetails(9010, "URL " + filePath + " Error:" + ex, AppState.getInstance().getDeviceId(this), this, ex);
                Utils.logException(ex, "", "");
            }
        }

        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, pauseResumePrefs);
        Utils.initializeTracker();
        super.onResume();


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each press shows the top bar and restarts the hide countdown, so the bar stays up until
     * three seconds after the last press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scheduleHideControls();
            setControlsVisibility(false);
        }
        return super.onTouchEvent(event);
    }
    /**
     * true hides the top bar and false shows it: the hide timer passes true and onTouchEvent
     * passes false. Each branch changes the bar only from the opposite state.
     */
    public final void setControlsVisibility(boolean isVisible) {
        if (isVisible) {
            if (topBar.getVisibility() == View.VISIBLE) {

                topBar.setVisibility(View.GONE);

            }
        } else {
            if (topBar.getVisibility() == View.GONE) {
                topBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
