/*
 * Each test signs the demo user in on a fresh app state against a local stub server, and most
 * reach the article detail screen through a tap on the News list. The page test waits for the web
 * view's loaded HTML and then checks the cache table. The offline test cuts the network before the
 * screen starts. The download test saves the article, then reads the downloads list with no
 * network. The zoom test writes an image file and compares its bytes after the zoom screen has
 * opened.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ListView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DBManager;

/** An article opened from its category list: its page as the server has it, kept for offline reading, saved for offline to the downloads; without network and not kept, a message; its big thumbnail zoomed and left as stored. */
@RunWith(RobolectricTestRunner.class)
public class CMSDetailAudioActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    /**
     * Runs before every test, so each starts from newly created app and database singletons with
     * the demo user's token in place.
     */
    @Before
    public void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        OnServer.freshApp(context);
        OnServer.signIn(context);
    }

    @Test
    public void aTappedArticleShowsItsPageAndIsKept() {
        // tapInNews opens the News list for category "11" and taps row 0; "7001" is the cid that
        // row's article is expected to carry.
        Intent open = ContentScreens.tapInNews(0, CMSDetailAudioActivity.class);
        assertEquals("7001", open.getStringExtra("cid"));
        CMSDetailAudioActivity detail = Robolectric.buildActivity(CMSDetailAudioActivity.class, open).setup().get();
        // The page HTML arrives asynchronously and is handed over on the main looper, so the test
        // polls the shadow web view's last loadDataWithBaseURL call until it is set.
        OnServer.idleUntil("the article's page", 60000, () -> shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL() != null);

        assertTrue(ContentScreens.texts(detail.getWindow().getDecorView()).contains("Welcome to the demo"));
        assertTrue(shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL().data.contains("<p>Hello from the local server.</p>"));
        // Opening the article also writes it to the temp cache table under its cid, which is how
        // it can be read later without network.
        assertEquals("7001", DBManager.getInstance().getLongJsonFromTempCacheTable("7001").getCidFromDB());
    }

    @Test
    public void withoutNetworkAnArticleNotKeptSaysSo() {
        Intent open = ContentScreens.tapInNews(0, CMSDetailAudioActivity.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after tapInNews has loaded the list, so only the detail screen
        // sees no connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        CMSDetailAudioActivity detail = Robolectric.buildActivity(CMSDetailAudioActivity.class, open).setup().get();

        Intent shown = OnServer.awaitStart(detail, DialogThemeActivity.class);
        assertEquals(detail.getString(R.string.no_connectivity), shown.getStringExtra("description"));
        // With no network and no cached copy, nothing is ever loaded into the web view.
        assertNull(shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void anArticleSavedForOfflineIsInTheDownloads() {
        CMSDetailAudioActivity detail = Robolectric.buildActivity(CMSDetailAudioActivity.class, ContentScreens.tapInNews(0, CMSDetailAudioActivity.class)).setup().get();
        OnServer.idleUntil("the article's page", 60000, () -> shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL() != null);
        // A click on the download section saves the article, and the confirmation arrives as a
        // DialogThemeActivity whose "description" extra holds the saved message.
        detail.findViewById(R.id.inside_downloadSection).performClick();
        assertEquals(detail.getString(R.string.saved_message), OnServer.awaitStart(detail, DialogThemeActivity.class).getStringExtra("description"));

        // With the network cut, the downloads list can only come from what was stored locally.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // DownloadManagerActivity reads a "bundle" extra whose "type" value is "download".
        Bundle type = new Bundle();
        type.putString("type", "download");
        DownloadManagerActivity downloads = Robolectric.buildActivity(DownloadManagerActivity.class, new Intent().putExtra("bundle", type)).setup().get();
        ListView list = downloads.findViewById(R.id.listView);
        // Waits for exactly one row, which must be the article just saved.
        OnServer.idleUntil("the downloads", 60000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("7001", ((DataVO) list.getAdapter().getItem(0)).getCid());
    }

    @Test
    public void aZoomedThumbnailStaysAsItIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "dhq/Images/ListImages/7001big.png"); // the article's big thumbnail, which the detail screen's tap zooms
        image.getParentFile().mkdirs();
        // A blank 8x8 PNG is enough, since only the file's bytes are compared.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        byte[] stored = Files.readAllBytes(image.toPath());

        Robolectric.buildActivity(ImageZoomActivity.class, new Intent(context, ImageZoomActivity.class).putExtra("path", image.getPath())).setup();
        // Opening the zoom screen must leave the stored file untouched, so its bytes before and
        // after have to match.
        assertArrayEquals(stored, Files.readAllBytes(image.toPath()));
    }
}
