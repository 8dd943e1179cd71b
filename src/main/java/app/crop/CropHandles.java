package app.crop;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.handle.Handle;

public class CropHandles {

    public static boolean isFreeMode() {
        // Inverts CropOverlayView.showGuidelines(); the result decides where CENTER ranks in getTouchedHandle.
        return !CropOverlayView.showGuidelines();
    }

    /**
     * Offset from the touch point to the coordinate each handle controls; side handles leave the
     * other axis at 0. For example, TOP_LEFT with minX 10 and minY 20, touched at (12, 25), gives
     * (-2, -5). A null handle returns null.
     */
    public static Pair<Float, Float> getHandleDelta(
            Handle handle,
            float x,
            float y,
            float minX,
            float minY,
            float maxX,
            float maxY
    ) {
        if (handle == null) return null;

        float xAdjustment = 0;
        float yAdjustment = 0;

        switch (handle) {
            case TOP_LEFT:
                xAdjustment = minX - x;
                yAdjustment = minY - y;
                break;
            case TOP_RIGHT:
                xAdjustment = maxX - x;
                yAdjustment = minY - y;
                break;
            case BOTTOM_LEFT:
                xAdjustment = minX - x;
                yAdjustment = maxY - y;
                break;
            case BOTTOM_RIGHT:
                xAdjustment = maxX - x;
                yAdjustment = maxY - y;
                break;
            case LEFT:
                xAdjustment = minX - x;
                yAdjustment = 0;
                break;
            case TOP:
                xAdjustment = 0;
                yAdjustment = minY - y;
                break;
            case RIGHT:
                xAdjustment = maxX - x;
                yAdjustment = 0;
                break;
            case BOTTOM:
                xAdjustment = 0;
                yAdjustment = maxY - y;
                break;
            // CENTER measures to the rectangle's midpoint.
            case CENTER:
                float centerX = (maxX + minX) / 2;
                float centerY = (maxY + minY) / 2;
                xAdjustment = centerX - x;
                yAdjustment = centerY - y;
        }
        return new Pair<>(xAdjustment, yAdjustment);
    }

    // Touch Handling -----------------------------------------------------------------------------

    /**
     * Gets the crop window's handle that is pressed, null if no handle is pressed.
     */
    public static Handle getTouchedHandle(
            float x,
            float y,
            float left,
            float top,
            float right,
            float bottom,
            float targetRadius
    ) {
        // Note: Order matters!
        Handle touchedHandle;
        // Corners are tested first, so a touch within targetRadius of a corner never picks an
        // adjacent edge.
        if (isNearPoint(x, y, left, top, targetRadius)) {
            touchedHandle = Handle.TOP_LEFT;
        } else if (isNearPoint(x, y, right, top, targetRadius)) {
            touchedHandle = Handle.TOP_RIGHT;
        } else if (isNearPoint(x, y, left, bottom, targetRadius)) {
            touchedHandle = Handle.BOTTOM_LEFT;
        } else if (isNearPoint(x, y, right, bottom, targetRadius)) {
            touchedHandle = Handle.BOTTOM_RIGHT;
        } else if (isInside(x, y, left, top, right, bottom) && isFreeMode()) {
            touchedHandle = Handle.CENTER;
        } else if (isOnHorizontalEdge(x, y, left, right, top, targetRadius)) {
            touchedHandle = Handle.TOP;
        } else if (isOnHorizontalEdge(x, y, left, right, bottom, targetRadius)) {
            touchedHandle = Handle.BOTTOM;
        } else if (isOnVerticalEdge(x, y, left, top, bottom, targetRadius)) {
            touchedHandle = Handle.LEFT;
        } else if (isOnVerticalEdge(x, y, right, top, bottom, targetRadius)) {
            touchedHandle = Handle.RIGHT;
        } else if (isInside(x, y, left, top, right, bottom) && !isFreeMode()) {
            touchedHandle = Handle.CENTER;
        } else {
            // A touch outside every band and outside the rectangle selects nothing.
            touchedHandle = null;
        }
        return touchedHandle;
    }

    public static float getHandleSize(Context context) {
        // 24 dp converted to pixels; at density 2.0 this is 48.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
    }

    /**
     * Determines if the specified coordinate is near a target coordinate.
     *
     * @param x            the x-coordinate of the touched point
     * @param y            the y-coordinate of the touched point
     * @param targetX      the x-coordinate of the target point
     * @param targetY      the y-coordinate of the target point
     * @param targetRadius the target radius in pixels
     * @return true if the touched point is near the target point, false otherwise
     */
    public static boolean isNearPoint(
            float x,
            float y,
            float targetX,
            float targetY,
            float targetRadius
    ) {
        // Tests a square with side 2 × targetRadius, not a circle.
        return Math.abs(x - targetX) <= targetRadius && Math.abs(y - targetY) <= targetRadius;
    }

    /**
     * Determines if the specified coordinate is on a target horizontal
     * segment.
     *
     * @param x            the x-coordinate of the touched point
     * @param y            the y-coordinate of the touched point
     * @param startX       the x-coordinate of the start of the target segment
     * @param endX         the x-coordinate of the end of the target segment
     * @param targetY      the y-coordinate of the target segment
     * @param targetRadius the target radius in pixels
     * @return true if the touched point is on the segment, false otherwise
     */
    public static boolean isOnHorizontalEdge(
            float x,
            float y,
            float startX,
            float endX,
            float targetY,
            float targetRadius
    ) {
        // Strict x bounds exclude the segment's ends; touches near them fall to the earlier corner
        // checks.
        return (x > startX && x < endX && Math.abs(y - targetY) <= targetRadius);
    }

    /**
     * Determines if the specified coordinate is on a target vertical
     * segment.
     *
     * @param x            the x-coordinate of the touched point
     * @param y            the y-coordinate of the touched point
     * @param targetX      the x-coordinate of the target segment
     * @param startY       the y-coordinate of the start of the target segment
     * @param endY         the y-coordinate of the end of the target segment
     * @param targetRadius the target radius in pixels
     * @return true if the touched point is on the segment, false otherwise
     */
    public static boolean isOnVerticalEdge(
            float x,
            float y,
            float targetX,
            float startY,
            float endY,
            float targetRadius
    ) {
        return (Math.abs(x - targetX) <= targetRadius && y > startY && y < endY);
    }

    public static boolean isInside(
            float x,
            float y,
            float left,
            float top,
            float right,
            float bottom
    ) {
        // Strict bounds, so a point exactly on the border is not inside.
        return x > left && x < right && y > top && y < bottom;
    }
}
