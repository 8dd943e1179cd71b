/*
 * Works out where an image lands when it is scaled down to fit a view and centred, as a Rect in
 * view coordinates. fitRect and fitBitmapToView both hand their sizes to computeFitRect, which
 * does all the work.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class CropRects {

    public static Rect fitRect(int initWidth, int initHeight, int laterWidth, int laterHeight) {
        return computeFitRect(
                initWidth, initHeight,
                laterWidth, laterHeight
        );
    }


    /**
     * Gets the bitmap's bounding rectangle when fitted and centered in the View.
     *
     * @return the bounding rectangle
     */
    public static Rect fitBitmapToView(Bitmap bitmap, View view) {
        // When the bitmap is null every size stays 0 and the view is never read.
        // computeFitRect(0,0,0,0) then returns Rect(0,0,0,0).
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        int viewWidth = 0;
        int viewHeight = 0;

        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            viewWidth = view.getWidth();
            viewHeight = view.getHeight();
        }
        return computeFitRect(
                bitmapWidth, bitmapHeight,
                viewWidth, viewHeight
        );
    }

    public static Rect computeFitRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        // Determine the ratios of the original image dimensions to the View
        // dimensions.
        double fittingWidth = viewWidth < bitmapWidth ? (double) viewWidth / bitmapWidth : Double.POSITIVE_INFINITY;
        // A ratio below 1 appears only when the view is smaller in that dimension. Infinity marks
        // a dimension that already fits, so images are never scaled up.
        double fittingHeight = viewHeight < bitmapHeight ? (double) viewHeight / bitmapHeight : Double.POSITIVE_INFINITY;

        // Determine the effective width and height of the image within the View.
        double adjustedWidth;
        double adjustedHeight;


        // When both dimensions fit, the image keeps its natural size.
        if (fittingWidth == Double.POSITIVE_INFINITY && fittingHeight == Double.POSITIVE_INFINITY) {
            adjustedWidth = bitmapWidth;
            adjustedHeight = bitmapHeight;
        } else if (fittingWidth <= fittingHeight) {
            adjustedWidth = viewWidth;
            adjustedHeight = adjustedWidth * bitmapHeight / bitmapWidth;
        } else {
            adjustedHeight = viewHeight;
            adjustedWidth = adjustedHeight * bitmapWidth / bitmapHeight;
        }

        int dx;
        int dy;
        // Continuing that example, dy = round((1000 - 500) / 2) = 250 and dx = 0, giving
        // Rect(0,250,1000,750).
        if (adjustedWidth == viewWidth) {
            double blank = viewHeight - adjustedHeight;
            dx = 0;
            dy = (int) Math.round(blank / 2);
        } else if (adjustedHeight == viewHeight) {
            double blank = viewWidth - adjustedWidth;
            dx = (int) Math.round(blank / 2);
            dy = 0;
        } else {
            double blankX = viewWidth - adjustedWidth;
            double blankY = viewHeight - adjustedHeight;
            dx = (int) Math.round(blankX / 2);
            dy = (int) Math.round(blankY / 2);
        }

        // Ceil keeps a fractional scaled size from losing its last pixel.
        Rect rect = new Rect(dx, dy, (int) Math.ceil(adjustedWidth) + dx, (int) Math.ceil(adjustedHeight) + dy);
        return rect;
    }
}
