/*
 * Opens DownloadManagerActivity with a bundle whose type chooses the list shown, after seeding
 * rows through DBManager. The tests pump the main looper so rows loaded by the screen reach its
 * ListView, then read the adapter or the laid-out child views. The download test also removes the
 * network to show the list works offline.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelezphil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.AppInitializer;
import app.db.DBManager;

/** The downloads screen lists the content kept on the device, also offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    @Test
    public void offlineTheDownloadsScreenListsTheDownloadsOfKnownContent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device offline for this test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppInitializer.initialize(context);
        DataVO video = new DataVO();
        video.setCid("v1");
        video.setTitle("Onboarding video");
        DBManager.getInstance().saveData(video);
        DBManager.getInstance().insertVideoDownloading("v1", "100", "true", "0");
        // A download row for a content id with no saved content; the screen must leave it out, so
        // only v1 counts.
        DBManager.getInstance().insertVideoDownloading("gone", "100", "true", "0");

        Bundle bundle = new Bundle();
        bundle.putString("type", "download");
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // Waits up to 100 rounds of 50 ms (5 s) for the adapter's first rows.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Five more rounds of 100 ms let later updates land, so a row added late would still be
        // counted.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("v1", ((DataVO) list.getAdapter().getItem(0)).getCid());
        // The not-found hint stays hidden while the list has a row.
        assertEquals(View.GONE, screen.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void anUploadThatReachesAHundredLeavesTheUploadsScreenAndTheNextOneIsShown() throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        DBManager.getInstance().saveFileUploading(upload("u1", "First", 50));
        DBManager.getInstance().saveFileUploading(upload("u2", "Second", 50));
        DownloadManagerActivity screen = open("upload");
        ListView list = screen.findViewById(R.id.listView);

        // Saves u1 again at 100 percent; the refreshed list must drop it and show only Second.
        DBManager.getInstance().saveFileUploading(upload("u1", "First", 100));
        screen.uploadView.refreshList();
        // Several idles, so the updates posted by the refresh run before the check.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Counts child views rather than adapter items, so it checks what the list lays out.
        assertEquals(1, list.getChildCount());
        assertEquals("Second", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theUploadScreensShowTheirEmptyHintInAVisibleSize() {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        for (String type : new String[] {"upload", "sent", "upload_combined_all"}) {
            TextView hint = open(type).findViewById(R.id.notfound);

            assertEquals(type, View.VISIBLE, hint.getVisibility());
            // A positive text size stands for a hint the user can read.
            assertTrue(type, hint.getTextSize() > 0);
        }
    }

    /**
     * Builds an upload row; the title sits at data.title inside the stored JSON, and the list row
     * shows it.
     */
    private static UploadedVO upload(String cid, String title, int percentage) {
        UploadedVO upload = new UploadedVO();
        upload.setCid(cid);
        upload.setType("video");
        upload.setJsonObject("{\"data\":{\"title\":\"" + title + "\"}}");
        upload.setPercentage(percentage);
        return upload;
    }

    /**
     * Opens the screen for one list type and idles the main looper once, so its first load is
     * shown.
     */
    private static DownloadManagerActivity open(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
