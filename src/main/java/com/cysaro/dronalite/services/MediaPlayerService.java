/*
 * Plays audio from a local path or an http(s) URL through one MediaPlayer and reports the seconds
 * listened. A start intent with action "action.PLAY" and "path" and "cid" extras stops the current
 * track, sets the new source and prepares it asynchronously. onPrepared sets isPrepared and sends
 * a local "action.PLAY" broadcast. After that, bound clients use LocalBinder to call play,
 * pausePlayback, seekTo or stopPlayback. Pausing or stopping after at least one second sends an
 * "audioWatched" JSON through Utils.startLoadTask.
 */
package com.cysaro.dronalite.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.cysaro.dronalite.Utils.Utils;

import app.constants.AppConstants;
import app.db.DBManager;
import app.notification.AppState;
import app.notification.ServerUrl;

import java.io.IOException;

import org.json.JSONObject;

public class MediaPlayerService extends Service implements
        OnPreparedListener,
        OnErrorListener,
        OnCompletionListener {

    /**
     * True only between onPrepared and the next stopPlayback or onDestroy. play uses it to choose
     * between starting and preparing again.
     */
    public boolean isPrepared;
    public MediaPlayer player = null;
    public final IBinder binder = new LocalBinder();
    public String mediaPath = null, contentId = "";

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            // Recreates the player if onDestroy released it, so a client that binds after a
            // release gets a fresh player.
            if (player == null)
                player = new MediaPlayer();
            return MediaPlayerService.this;
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (intent.getAction().equals("action.PLAY")) {

                if (player == null)
                    player = new MediaPlayer();

                try {
                    // Stopping first reports listened time for any prepared track, before its path
                    // and cid are replaced by the new extras.
                    stopPlayback();
                    mediaPath = intent.getExtras().getString("path");
                    contentId = intent.getExtras().getString("cid");

                    // Only http or https paths are set to the music stream; local paths keep the
                    // default stream type.
                    if (mediaPath.contains("http://") || mediaPath.contains("https://"))
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // The player was reset above, so setDataSource finds it idle.
                    player.setDataSource(ServerUrl.rewrite(mediaPath));
                    player.setOnPreparedListener(this);
                    player.setOnErrorListener(this);
                    player.setOnCompletionListener(this);
                    // A partial wake lock keeps the CPU running while audio plays with the screen
                    // off.
                    player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                    player.prepareAsync();
                } catch (IllegalArgumentException e) {
                    Utils.logException(e, "", "");
                } catch (IllegalStateException e) {
                    Utils.logException(e, "", "");
                } catch (IOException e) {
                    Utils.logException(e, "", "");
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning false makes MediaPlayer call onCompletion after an error, so errors take the
        // same path as a finished track.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a current cid is set, only a local "action.STOP" broadcast is sent. Otherwise the
        // service stops and resets the player itself and leaves the foreground.
        if (AppConstants.getCurrentCid() != null) {
            Utils.sendLocalBroadcast("action.STOP", this, null);
        } else {
            stopPlayback();
            stopForeground(true);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.setPrepared(true);
        Utils.sendLocalBroadcast("action.PLAY", this, null);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public final void reportWatchTime() {
        // Milliseconds are divided by 1000 with integer division, so a position of 42,900 ms
        // reports 42 seconds.
        Utils.startLoadTask(this, buildWatchedJson(getCurrentPosition() / 1000));
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void pausePlayback() {
        if (player.isPlaying()) {
            // Positions under 1000 ms divide to 0 and send no report.
            if (getCurrentPosition() / 1000 > 0) {
                reportWatchTime();
            }
            player.pause();
        }
    }

    public void stopPlayback() {

        // A prepared player is rewound, stopped and reset to idle so a new data source can be set.
        // An unprepared player is only reset. The flag is cleared in both cases.
        if (isPrepared()) {
            if (getCurrentPosition() / 1000 > 0) {
                reportWatchTime();
            }
            player.seekTo(0);
            player.stop();
            player.reset();
        } else if (player != null) {
            player.reset();
        }
        setPrepared(false);
    }


    /**
     * play calls this when the player is not prepared. It needs mediaPath set and the player idle.
     * Any exception, including one from a null mediaPath, is logged rather than thrown.
     */
    public void preparePlayer() {
        try {
            if (mediaPath.contains("http://") || mediaPath.contains("https://"))
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(ServerUrl.rewrite(mediaPath));
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.prepareAsync();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    public void play() {
        // A prepared player starts at once. Otherwise play only begins preparation, and starting
        // playback takes another play call after the "action.PLAY" broadcast.
        if (isPrepared()) {
            if (!player.isPlaying()) {
                player.start();
            }
        } else
            preparePlayer();
    }

    /**
     * For a time of 42 the result is
     * {"type":"audioWatched","data":{"uid":…,"channelid":…,"cid":contentId,"time_spent":"42","watch_from":"App"}}.
     * time_spent is a string. An exception leaves only the fields added before it.
     */
    public final String buildWatchedJson(int time) {
        JSONObject jWatchedJson = new JSONObject();
        JSONObject jDataJson = new JSONObject();
        try {
            jWatchedJson.put("type", "audioWatched");
            jDataJson.put("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(MediaPlayerService.this)));
            jDataJson.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(MediaPlayerService.this), MediaPlayerService.this));
            jDataJson.put("cid", contentId);
            jDataJson.put("time_spent", time + "");
            jDataJson.put("watch_from", "App");
            jWatchedJson.put("data", jDataJson);
        } catch (Exception e) {
        }

        return jWatchedJson.toString();
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
    }

    public String getContentId() {
        return contentId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        // The player is released and set to null so LocalBinder.getService creates a new one if
        // the service is bound again.
        if (player != null) {
            player.release();
            player = null;
        }
        setPrepared(false);
        super.onDestroy();
    }
}
