/*
 * Lets the user crop and rotate an image, then saves the crop as a JPEG and returns its path.
 * onCreate shows a progress bar and waits for the first layout pass, so the image can be loaded at
 * the crop view's measured size. The crop button then compresses the crop, writes it to a per-user
 * file under the app's files directory, and finishes with the path as its result. A local
 * broadcast receiver, created in onCreate and registered on each resume, closes the screen when
 * the app-wide close action is sent.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;
import com.edmodo.cropper.CropImageView;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.StatusBars;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCropperActivity extends AbstractAppPauseActivity {

    public Button cropButton, rotateButton;
    public CropImageView cropImageView;
    public Typeface typeface;
    public Bitmap croppedBitmap;
    public ProgressBar progressBar;

    public FinishReceiver finishReceiver;
    public SharedPreferences prefs;

    /**
     * Runs on every onResume and is undone only in onDestroy; any failure while registering is
     * swallowed.
     */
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
        // Any exception during setup, including a missing view or layout resource, is caught and
        // logged with code 9080, so the activity stays open rather than crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.image_cropper_screen);
            initViews();
            AppState.getInstance().getMeta().getApplicationVO();
            StatusBars.applyStatusBarStyle(this);
            if (!getResources().getBoolean(R.bool.isTablet))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            AppInitializer.initialize(this);

            // The receiver must exist before onResume, which registers it, and onCreate always
            // runs first.
            finishReceiver = new FinishReceiver();
            Utils.onScreenCreated();
            // Stays visible until Utils.loadCroppedImage is handed the bar and finishes the load.
            progressBar.setVisibility(View.VISIBLE);
            // Width and height are still zero before the first layout, so the image is loaded at
            // the view's size only once layout has run.
            getCropImageView(this).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The view size is needed only once, after the first layout pass
                    getCropImageView(ImageCropperActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The image location comes from the "uri" intent extra.
                    String url = getIntent().getExtras().getString("uri");
                    Utils.loadCroppedImage(url, ImageCropperActivity.this, getCropImageView(ImageCropperActivity.this), null
                            , getCropImageView(ImageCropperActivity.this).getWidth()
                            , getCropImageView(ImageCropperActivity.this).getHeight(), progressBar);
                }
            });

            cropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    croppedBitmap = getCropImageView(ImageCropperActivity.this).getCroppedImage();
                    String filePath = "";
                    try {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // Quality 50 on the 0–100 JPEG scale trades detail for a smaller file.
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        byte[] byteArray = outputStream.toByteArray();
                        File file = null;
                        try {

                            // The name joins the device's user id and the user's name with no
                            // separator, so id 12 and name "Ann" give
                            // ".../dhq/Images/ProfileImages/12Ann.jpeg". If the file already
                            // exists, createNewFile leaves it alone and the stream below
                            // overwrites it.
                            filePath = getApplicationContext().getFilesDir() + "/dhq/Images/ProfileImages/" + DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(ImageCropperActivity.this)) + AppState.getInstance().getMeta().getUserVO().getName() + ".jpeg";
                            file = new File(filePath);
                            file.createNewFile();
                        } catch (Exception ex) {
                            filePath = getFilesDir() + "/dhq/Images/ProfileImages/" + DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(ImageCropperActivity.this)) + AppState.getInstance().getMeta().getUserVO().getName() + ".jpeg";
                            file = new File(filePath);
                            file.createNewFile();
                        }
                        FileOutputStream fileOutPutStream = new FileOutputStream(file);
                        fileOutPutStream.write(byteArray);
                        fileOutPutStream.close();
                    } catch (Exception ex) {
                    }
                    Intent intent = new Intent();
                    intent.putExtra("bitmap", filePath);
                    // The caller reads the path from the "bitmap" extra under result code 1,
                    // whether or not the save worked.
                    setResult(1, intent);
                    finish();
                }
            });

            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap turns the image a further 90 degrees, so four taps bring it back to
                    // the start.
                    getCropImageView(ImageCropperActivity.this).rotateImage(90);
                }
            });

        } catch (Exception ex) {
            Utils.logExceptionDetails(9080, "Error in ImageCropperActivity: " + ex.toString(), AppState.getInstance().getDeviceId(this), this, ex);
        }
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Utils.handleActivityPause(ImageCropperActivity.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Utils.initializeTracker();
        // The pause/resume preferences are read again on every resume and given to
        // Utils.handlePauseResume.
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
        registerFinishReceiver();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cropButton = (Button) findViewById(R.id.Button_crop);
        rotateButton = (Button) findViewById(R.id.Button_rotate);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        cropButton.setTypeface(typeface);
        rotateButton.setTypeface(typeface);
    }

    /**
     * Static accessor used by the anonymous listeners to reach this activity's crop view.
     */
    public static CropImageView getCropImageView(ImageCropperActivity activity) {
        return activity.cropImageView;
    }

    /**
     * An inner class, so it can finish the activity that owns it; any exception while handling the
     * intent is swallowed.
     */
    public class FinishReceiver extends BroadcastReceiver {
        public FinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    ImageCropperActivity.this.finish();
                }
            } catch (Exception e) {
            }
        }
    }
}
