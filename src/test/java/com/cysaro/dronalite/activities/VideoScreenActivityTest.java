/*
 * Opens video 7003 from the News list and checks three things: its detail page, the hand-off to
 * the player, and playback of a saved file across leaving and returning. Each test starts on a
 * fresh, signed-in app, with the stub server running for the whole class. Screens fill
 * asynchronously, so each step idles for up to 60 seconds on a visible sign before asserting:
 * duration text filled, the player's cid equal to 7003, or a video URI set. The player tests chain
 * screens: the detail page starts VideoPlayerScreen, and for a saved file the player starts
 * VideoPlayerDialog, each built from the Intent caught by OnServer.awaitStart.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import com.cysaro.dronalite.OnServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A video opened from its category list. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Before
    public void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        OnServer.freshApp(context);
        OnServer.signIn(context);
    }

    @Test
    public void aTappedVideoShowsItsPage() {
        Intent open = ContentScreens.tapInNews(2, VideoScreenActivity.class);
        // Position 2 of the News list must be cid 7003, the value the later waits compare the
        // player's data with.
        assertEquals("7003", open.getStringExtra("cid"));
        VideoScreenActivity video = Robolectric.buildActivity(VideoScreenActivity.class, open).setup().get();
        // An empty duration text means the page's data has not arrived; any text at all ends the
        // wait.
        OnServer.idleUntil("the video's page", 60000, () -> video.durationText.getText().length() > 0);

        // Each expected value ends in a newline, so it must be the whole end of an entry in the
        // joined text. startsWith makes the category name the first entry.
        String shown = ContentScreens.texts(video.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Quarterly video\n"));
        assertTrue(shown, shown.contains("Results in five minutes\n"));
        assertTrue(shown, shown.contains("05:00 mins\n"));
        assertTrue("the category's name", shown.startsWith("News\n"));
        assertTrue("the category's name is drawn at a size", video.categoryText.getTextSize() > 0);
        // isShown needs the play section and all its parents to be visible, not just the section
        // itself.
        assertTrue("the play control shows over the video's picture", video.playButtonSection.isShown());
    }

    @Test
    public void playStartsThePlayerWhichStreamsTheVideoFromTheServer() {
        VideoScreenActivity video = Robolectric.buildActivity(VideoScreenActivity.class, ContentScreens.tapInNews(2, VideoScreenActivity.class)).setup().get();
        OnServer.idleUntil("the video's page", 60000, () -> video.durationText.getText().length() > 0);

        video.playButtonSection.performClick();
        Intent play = OnServer.awaitStart(video, VideoPlayerScreen.class);
        VideoPlayerScreen player = Robolectric.buildActivity(VideoPlayerScreen.class, play).setup().get();
        // The player loads the video's data itself, so the wait ends when the cid it holds is
        // 7003.
        OnServer.idleUntil("the video's data", 60000, () -> "7003".equals(player.currentData.getCid()));
        player.playButtonSectionView.performClick();
        // Clicking play does not set the URI at once; the wait ends when the shadowed VideoView
        // has recorded one.
        OnServer.idleUntil("the stream", 60000, () -> shadowOf(player.videoView).getVideoURIString() != null);

        // The URI is the stub server's base URL from app.server.url plus /media/quarterly.m3u8, so
        // the player streams from the server.
        assertEquals(System.getProperty("app.server.url") + "/media/quarterly.m3u8", shadowOf(player.videoView).getVideoURIString());
    }

    @Test
    public void aDownloadedVideoPlaysOnAfterTheUserComesBack() throws Exception {
        VideoScreenActivity video = Robolectric.buildActivity(VideoScreenActivity.class, ContentScreens.tapInNews(2, VideoScreenActivity.class)).setup().get();
        OnServer.idleUntil("the video's page", 60000, () -> video.durationText.getText().length() > 0);
        video.playButtonSection.performClick();
        VideoPlayerScreen player = Robolectric.buildActivity(VideoPlayerScreen.class, OnServer.awaitStart(video, VideoPlayerScreen.class)).setup().get();
        OnServer.idleUntil("the video's data", 60000, () -> "7003".equals(player.currentData.getCid()));
        // A four-byte 7003.mp4 in the player's files directory is passed to launchVideoPlayer as
        // the downloaded copy. The shadowed VideoView only records play state and position, so the
        // bytes are never read as video.
        File saved = new File(player.getFilesDir(), "7003.mp4");
        Files.write(saved.toPath(), new byte[] {1, 2, 3, 4});
        player.launchVideoPlayer(saved.getAbsolutePath());
        ActivityController<VideoPlayerDialog> shown = Robolectric.buildActivity(VideoPlayerDialog.class,
                OnServer.awaitStart(player, VideoPlayerDialog.class)).setup();
        VideoPlayerDialog dialog = shown.get();
        assertTrue(dialog.videoView.isPlaying());
        // Seeking to 5000 ms gives a position that the return to the app must keep.
        dialog.videoView.seekTo(5000);

        // Home, then back to the app.
        shown.pause().stop().restart().start().resume();
        assertTrue("the video plays on", dialog.videoView.isPlaying());
        assertEquals(5000, dialog.videoView.getCurrentPosition());
    }
}
