/*
 * Cuts a hole into a buffer that has been filled with the background colour, then copies that
 * buffer to the screen. erase fills the buffer, drawShowcase clears a circle of fixed radius at
 * the target, and drawToCanvas draws the buffer unchanged.
 */
package com.cysaro.dronalite.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * Showcase drawer of the tutorial: a tinted background with a clear circle over the target.
 */
public class CustomShowcaseDrawer implements ShowcaseDrawer {
    public final float radius;
    public final Paint eraserPaint;
    public final Paint basicPaint;
    public int backgroundColour;

    public CustomShowcaseDrawer(Resources resources) {
        // 48 dp converted to pixels. For example, at density 2.0 the radius is 96 px and the
        // showcase is 192 px wide and high.
        radius = 48 * resources.getDisplayMetrics().density;
        eraserPaint = new Paint();
        eraserPaint.setColor(0xFFFFFF);
        eraserPaint.setAlpha(0);
        // MULTIPLY gives alpha Sa*Da and colour Sc*Dc. With a source alpha of 0, every pixel
        // inside the circle becomes fully transparent.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        eraserPaint.setAntiAlias(true);
        basicPaint = new Paint();
    }

    @Override
    public void setShowcaseColour(int color) {
    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        Canvas bufferCanvas = new Canvas(buffer);
        bufferCanvas.drawCircle(x, y, radius, eraserPaint);
    }

    @Override
    public int getShowcaseWidth() {
        return (int) (radius * 2);
    }

    @Override
    public int getShowcaseHeight() {
        return (int) (radius * 2);
    }

    @Override
    public float getBlockedRadius() {
        return radius;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        // Holds 0 until this is called; erase fills the buffer with whatever value is stored here.
        this.backgroundColour = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColour);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }
}
