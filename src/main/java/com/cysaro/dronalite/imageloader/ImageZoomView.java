/*
 * Keeps its own Matrix as the single record of where the image sits. fitImage resets it to a
 * centred fit whenever a new bitmap arrives or the view's size changes. Pinches post scales around
 * the pinch focus, and drags post translations. currentZoom tracks zoom relative to that fit,
 * clamped to minZoom..maxZoom. Every change goes through applyMatrix, which pushes the matrix to
 * the view and toggles the gallery pager's interception according to whether currentZoom is above
 * minZoom.
 */
package com.cysaro.dronalite.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.cysaro.dronalite.activities.ImageGalleryActivity;

import common.imageloader.ImageLoader;

/**
 * Image view that zooms with a pinch (up to the maximum zoom) and pans the zoomed image with a
 * drag. While zoomed in, the gallery pager is kept from taking the drag as a swipe. An image loader
 * hands it the loaded bitmap.
 */
public class ImageZoomView extends ImageView implements ImageLoader.ImageCallback {
    public Matrix imageMatrix = new Matrix();
    public float minZoom = 1f;
    public float maxZoom = 3f;
    /**
     * 1 means the fitted size from fitImage, not the bitmap's pixel scale; fitImage resets it to
     * 1.
     */
    public float currentZoom = 1f;
    public PointF lastTouch = new PointF();
    public ScaleGestureDetector scaleDetector;

    public ImageZoomView(Context context) {
        super(context);
        init(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        // Without the MATRIX scale type, setImageMatrix in applyMatrix would have no visible
        // effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The new zoom is clamped first, then the factor is recomputed so the matrix
                // scales by exactly the clamped step. For example, current 2.5 and a pinch factor
                // of 1.5 give 3.75, which clamps to 3, so the matrix scales by 3/2.5 = 1.2.
                float target = Math.max(minZoom, Math.min(maxZoom, currentZoom * factor));
                factor = target / currentZoom;
                currentZoom = target;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * A lower value only limits later pinches; the current zoom is not reduced.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Runs after super so that getDrawable already returns the new bitmap. Every new bitmap
        // therefore resets the zoom and pan.
        fitImage();
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, int width, int height, int imageType, boolean isLoadedFromCache, String key) {
        // A null bitmap is ignored, so the image already shown stays.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    // centres the whole image in the view at zoom 1
    public final void fitImage() {
        Drawable drawable = getDrawable();
        // Before the first layout, width and height are 0, so the fit waits for onSizeChanged.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio makes the whole image fit. For example, a 1080x1920 view and a
        // 2000x1000 image give min(0.54, 1.92) = 0.54. The image becomes 1080x540 and is shifted
        // (0, 690) to centre it vertically.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        currentZoom = 1f;
        applyMatrix();
    }

    public final void applyMatrix() {
        setImageMatrix(imageMatrix);
        // Strictly above minZoom; at exactly the fitted zoom the pager may take swipes again.
        if (currentZoom > minZoom) {
            ImageGalleryActivity.disallowPagerIntercept();
        } else {
            ImageGalleryActivity.allowPagerIntercept();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so it can follow both pointers even while the
        // switch below pans.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch and at the fitted zoom, so a one-finger drag
                // at zoom 1 leaves the image in place.
                if (!scaleDetector.isInProgress() && currentZoom > minZoom) {
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    applyMatrix();
                }
                // Updated on every move, even when not panning, so the next pan step does not jump
                // by the distance moved meanwhile.
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A lift counts as a click only at the fitted zoom.
                if (currentZoom <= minZoom) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
