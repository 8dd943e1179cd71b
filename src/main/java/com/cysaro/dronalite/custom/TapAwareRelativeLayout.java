/*
 * A relative layout that calls its own performClick when a touch lifts near where it went down,
 * while its children still get the touch as usual.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TapAwareRelativeLayout extends RelativeLayout {
    public float downX, downY;
    public boolean moved;
    /**
     * Ten density-independent pixels in screen pixels, for example 30 at density 3; moving past it
     * on either axis cancels the tap.
     */
    public final float touchSlop = 10f * getResources().getDisplayMetrics().density;

    public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A down/up pair without movement beyond the slop is reported as a click
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop ||
                        Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // The base result is returned, so tracking taps doesn't change whether the children
        // receive the events.
        return super.onInterceptTouchEvent(ev);
    }
}
