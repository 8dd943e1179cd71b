/*
 * Shows a stored image full screen with pinch zoom up to 4x and a top bar that hides itself. The
 * image path arrives in the "path" extra. If the file cannot be decoded as stored, it is
 * converted, decoded, and converted back. A Timer hides the bar 3 seconds after the screen opens
 * or the image is tapped, and a tap brings the bar back. As on the other screens, a local receiver
 * registered on resume closes the activity when the app-wide close action arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.StatusBars;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ImageZoomActivity extends AbstractAppPauseActivity implements View.OnClickListener {

    public ImageZoomView zoomImageView;
    public String imagePath;
    public RelativeLayout topBar;
    public ImageView backButton;
    public Timer hideTimer;
    public TimerTask hideTask;
    public SharedPreferences prefs;

    public ImageZoomActivity.FinishReceiver finishReceiver;

    private void registerFinishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, finishReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);
        if (! getResources().getBoolean(R.bool.isTablet)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // imagePath is set only when the "path" extra is present.
        if (getIntent().getExtras().containsKey("path")) {
            imagePath = getIntent().getExtras().get("path").toString();
        }

        setContentView(R.layout.imagezoomlayout);
        zoomImageView = (ImageZoomView) findViewById(R.id.zoomimage);
        finishReceiver = new ImageZoomActivity.FinishReceiver();

        File file = new File(imagePath);
        if (file.exists()) {
            // If the file cannot be decoded as stored, convert it before decoding and convert it back once decoded
            Bitmap encryptedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
            if (encryptedBitmap == null) Utils.encryptOrDecryptFile(file, false, true, false);
            Bitmap imageBitmap;
            // Catching Error as well as Exception means a decode that runs out of memory shows an
            // empty view instead of crashing.
            try {
                imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
            } catch (Error | Exception ex) {
                imageBitmap = null;
            }
            // Runs only when the first decode failed and the converted copy decoded, so a file
            // readable as stored is never touched.
            if (encryptedBitmap == null && imageBitmap != null) Utils.encryptOrDecryptFile(file, false, true, false);
            zoomImageView.setImageBitmap(imageBitmap);
            // Limits zoom to four times the fitted image size.
            zoomImageView.setMaxZoom(4.0f);
        }

        topBar = (RelativeLayout)findViewById(R.id.topBar);
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setScaleType(ImageView.ScaleType.FIT_START);
        Utils.applyTopBarStyle(topBar, this);
        backButton.setOnClickListener(this);
        zoomImageView.setOnClickListener(this);
        // Starts the 3-second countdown, so the bar is shown at first and hides unless the image
        // is tapped.
        scheduleTopBarHide();
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Utils.handleActivityPause(ImageZoomActivity.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Utils.initializeTracker();
        registerFinishReceiver();
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.zoomimage: {
                // A tap restarts the countdown and shows the bar, so the bar stays up for 3
                // seconds after the last tap.
                scheduleTopBarHide();
                applyTopBarVisibility(false);
                break;
            }
        }
    }

    public final void applyTopBarVisibility(boolean hide) {
        if (hide) {
            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.GONE);
            }
        } else {
            // 8 is the value of View.GONE, so this is the mirror of the hide branch above.
            if (topBar.getVisibility() == 8) {
                topBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancelling first ensures only one pending hide exists at a time. The task runs on the
     * Timer's own thread, so the view change is posted to the UI thread.
     */
    public final void scheduleTopBarHide() {
        cancelHideTimer();
        hideTimer = new Timer();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyTopBarVisibility(true);
                    }
                });
            }
        };
        hideTimer.schedule(hideTask, 3000);
    }

    /**
     * hideTask is always assigned together with hideTimer, so it is non-null here; cancelling the
     * Timer also ends its thread.
     */
    public final void cancelHideTimer() {
        if (hideTimer != null) {
            hideTask.cancel();
            hideTimer.cancel();
        }
    }

    /**
     * Finishes the enclosing activity when the app-wide close action is received; any exception is
     * swallowed.
     */
    public class FinishReceiver extends BroadcastReceiver {
        public FinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    ImageZoomActivity.this.finish();
                }
            } catch (Exception e) {
            }
        }
    }
}
