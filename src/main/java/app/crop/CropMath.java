/*
 * Static float helpers for crop geometry, each a single arithmetic expression over its arguments,
 * plus a width-to-height ratio of a Rect.
 */
package app.crop;

import android.graphics.Rect;

public class CropMath {

    public static float slope(float x1, float y1, float x2, float y2) {
        // Divides the x change by the y change: (0,0) to (4,2) gives 4/2 = 2. Equal y values
        // divide by zero and give an infinite or NaN float.
        return (x2 - x1) / (y2 - y1);
    }

    public static float valueAtScale(float minY, float slope, float x, float y) {
        return (x - minY) / y + slope;
    }

    public static float normalize(float normalizing, float slope, float value) {
        return (slope - normalizing) / value;
    }

    public static float reverseMap(float minNormalizingY, float minNormalizingX, float axy, float value) {
        return minNormalizingX - value * (axy - minNormalizingY);
    }

    public static float interpolate(float x0, float minNormalizingX, float minNormalizingY, float x) {
        return x * (minNormalizingY - minNormalizingX) + x0;
    }

    public static float reverseNormalize(float y0, float maxNormalizingX, float maxNormalizingY, float maxDimension) {
        return maxNormalizingY - (maxNormalizingX - y0) / maxDimension;
    }

    public static float scaleDelta(float y0, float minNormalizingX, float minNormalizingY) {
        return minNormalizingY * (minNormalizingX - y0);
    }

    public static float aspectRatio(Rect bitmap) {
        // The cast happens before the division, so a 3x2 rect gives 1.5 rather than 1.
        return (float) bitmap.width() / bitmap.height();
    }
}
