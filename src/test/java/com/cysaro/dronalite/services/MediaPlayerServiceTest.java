package com.cysaro.dronalite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.cysaro.dronalite.OnServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import app.constants.AppConstants;

/** The audio player behind the audio screen: it prepares the track, tells the screen, plays, and stops at the end. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    @Test
    public void aTrackIsPreparedPlayedAndStoppedAtItsEnd() {
        Application app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        String path = app.getFilesDir() + "/dhq/Audio/7004.mp3";
        // This is a 3000 ms track that takes 100 ms to prepare. The 200 ms idle below covers the
        // preparation, and the 4 s idle runs past the track's end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        List<Intent> ready = OnServer.record(app, "action.PLAY");
        // No item is open on the audio screen.
        AppConstants.setCurrentCid(null);

        // As the audio screen starts it.
        Intent play = new Intent(app, MediaPlayerService.class).setAction("action.PLAY").putExtra("path", path).putExtra("cid", "7004");
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1);
        MediaPlayerService service = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("the screen is told the track is ready", 1, ready.size());
        assertFalse("it waits for the screen to press play", service.isPlaying());

        service.play();
        assertTrue(service.isPlaying());
        // Four seconds pass the 3000 ms track, so it completes. After that the player counts as
        // stopped and unprepared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(service.isPlaying());
        assertFalse("the next play prepares again", service.isPrepared());
    }

    @Test
    public void aTrackWhoseStreamFailedWhilePreparingPlaysOnTheNextPress() {
        Application app = RuntimeEnvironment.getApplication();
        OnServer.freshApp(app);
        String path = app.getFilesDir() + "/dhq/Audio/7005.mp3";
        // A preparation delay below zero never completes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, -1));
        List<Intent> ready = OnServer.record(app, "action.PLAY");
        List<Intent> stop = OnServer.record(app, "action.STOP");
        // The audio screen is open on the item.
        AppConstants.setCurrentCid("7005");

        Intent play = new Intent(app, MediaPlayerService.class).setAction("action.PLAY").putExtra("path", path).putExtra("cid", "7005");
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1).get();
        // As on a device, a call the player's state does not allow throws.
        shadowOf(service.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The stream fails before it is ready; the screen is told to stop and stops the player.
        shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Runs the error handling posted to the main looper, which sends the stop.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stop.size());
        // Does what the screen does on the stop.
        service.stopPlayback();

        // The stream can be had again and the user presses play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        service.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("the track is prepared again", 1, ready.size());
        // The current cid is static, so it is reset for later tests.
        AppConstants.setCurrentCid(null);
    }
}
