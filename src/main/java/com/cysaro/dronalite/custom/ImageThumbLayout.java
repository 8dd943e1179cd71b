/*
 * An image view that shows a thumbnail delivered by the image loader and, once a file path is set,
 * opens the zoom activity on a single tap. Every constructor runs initLayout, which sets matrix
 * scaling, keeps the context and builds the gesture detector with this view as its listener.
 * Touches reach the detector through onTouchEvent, and the loader callback hides the optional
 * progress bar when a load ends.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ImageZoomActivity;

import common.imageloader.ImageLoader;

import java.io.File;

public class ImageThumbLayout extends AppCompatImageView implements ImageLoader.ImageCallback, GestureDetector.OnGestureListener {

    /**
     * While this is null, touches are not passed to the gesture detector.
     */
    public String path;
    public GestureDetector gestureDetector;
    public Context context;
    /**
     * Assigned from outside the class; here it is only ever hidden.
     */
    public ProgressBar progressBar;

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadError() {

    }

    @Override
    public void onImageLoaded(Bitmap btm, int width, int height, int imageType, boolean isLoadedFromCache, String imageUr) {
        // A null bitmap leaves the current image in place, but the progress bar is still hidden
        // below.
        if (btm != null) {
            try {
                this.setImageBitmap(btm);
            }
            catch (Exception ex){
                Utils.logException(ex, "", "");
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    public String getPath() {
        return path;
    }

    public ImageThumbLayout(Context ctx) {
        super(ctx);
        this.initLayout(ctx);
    }

    public ImageThumbLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.initLayout(ctx);
    }

    public ImageThumbLayout(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        this.initLayout(ctx);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event lets the detector go on to recognize the tap that follows.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // path is non-null here because onTouchEvent feeds the detector only when it is set; a
        // path to a missing file does nothing.
        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent(context, ImageZoomActivity.class);
            intent.putExtra("path", path);
            context.startActivity(intent);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is not used, and false is returned for every event.
        if (path != null && gestureDetector.onTouchEvent(event)) {
        }
        return false;
    }

    public final void initLayout(Context context) {

        this.setScaleType(ScaleType.MATRIX);
        this.context = context;
        // If the detector can't be built, the error is logged and gestureDetector stays null.
        try {
            gestureDetector = new GestureDetector(this);
        } catch (Exception ex) {
            Utils.logException(ex, "initLayout", "ImageThumbLayout");
        }

    }

    public void setPath(String path) {
        this.path = path;
    }
}
