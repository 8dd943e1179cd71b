/*
 * A video view that tells an optional listener whenever its own start or pause is called, so a
 * caller can keep its controls in step with playback; with no listener set, both behave as in the
 * base view.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;

public class CustomVideoView extends VideoView {
    public interface PlaybackListener {
        public abstract void onPause();
        public abstract void onStart();
    }

    public PlaybackListener playbackListener;
    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    @Override
    public void pause() {
        // The base pause runs first, so the listener only hears of it once the view has already
        // paused.
        super.pause();
        if (this.playbackListener != null) {
            this.playbackListener.onPause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (this.playbackListener != null) {
            this.playbackListener.onStart();
        }
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
