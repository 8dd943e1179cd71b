/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to the matching
 * android.widget.VideoView constructor.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's video view, the base of CustomVideoView.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
