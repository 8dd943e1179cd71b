/*
 * Checks a two-slide deck served by the stub server. One test opens the deck from the News list,
 * waits for the first slide and reads the counter as 1/2. It then clicks Next and expects 2/2,
 * with the Next button relabelled as finish. The other test saves the deck to downloads, destroys
 * its screen, then sends the delete-content broadcast and expects the saved row to stay. The
 * server holds the deck for the whole class, and each test starts from a fresh, signed-in app.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.DBManager;

/** A slide deck in the News list: tapped, it opens on its first slide, and Next turns to the last one. */
@RunWith(RobolectricTestRunner.class)
public class SlideDeckPagesActivityTest {

    /**
     * cid 7006 is the key the download test later looks for in saveToDownloads. The two slide_data
     * entries make the counter run from 1/2 to 2/2.
     */
    static final String DECK = "{\"cid\":\"7006\",\"type\":\"p\",\"title\":\"Year in review\",\"description\":\"Two slides\","
            + "\"author\":\"Editor\",\"modify_date\":\"2026-12-06 09:00:00\",\"view\":\"0\",\"can_comment\":\"1\",\"can_recommend\":\"1\","
            + "\"slide_data\":[{\"slide_title\":\"Where we started\",\"slide_text\":\"Ten people\",\"slide_image_url\":\"\"},"
            + "{\"slide_title\":\"Where we are\",\"slide_text\":\"Forty people\",\"slide_image_url\":\"\"}]}";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentScreens.startServerWith(DECK);
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Before
    public void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        // freshApp runs before signIn, so each test signs in on the state freshApp leaves and not
        // on the state an earlier test left.
        OnServer.freshApp(context);
        OnServer.signIn(context);
    }

    @Test
    public void theDeckOpensOnItsFirstSlideAndTurns() {
        // tapInNews is given position 3 and the activity class it must start. The Intent it
        // returns is what the deck is built with.
        Intent open = ContentScreens.tapInNews(3, SlideDeckPagesActivity.class);
        SlideDeckPagesActivity deck = Robolectric.buildActivity(SlideDeckPagesActivity.class, open).setup().get();
        // Slides arrive asynchronously, so the test idles for up to 5000 ms until the first
        // slide's title is somewhere in the view tree.
        OnServer.idleUntil("the first slide", 5000, () -> ContentScreens.texts(deck.getWindow().getDecorView()).contains("Where we started"));
        TextView count = deck.findViewById(R.id.topbarSlideCount);
        // The counter is the localized "slide" string plus " # 1/2": slide 1 of the deck's 2.
        assertEquals(deck.getString(R.string.slide) + " # 1/2", count.getText().toString());

        deck.findViewById(R.id.btnNext).performClick();
        // Only the "2/2" ending is awaited, because the prefix was already checked on the first
        // slide.
        OnServer.idleUntil("the second slide", 5000, () -> count.getText().toString().endsWith("2/2"));
        assertEquals("the last slide offers to finish", deck.getString(R.string.finish), ((TextView) deck.findViewById(R.id.btnNext)).getText().toString());
    }

    @Test
    public void aClosedDeckKeepsItsSavedCopyWhenOtherContentIsDeleted() {
        ActivityController<SlideDeckPagesActivity> shown = Robolectric.buildActivity(SlideDeckPagesActivity.class,
                ContentScreens.tapInNews(3, SlideDeckPagesActivity.class)).setup();
        // The click stores a row for cid 7006 in saveToDownloads, found through its _cid column.
        shown.get().findViewById(R.id.inside_downloadSection).performClick();
        assertTrue(DBManager.getInstance().rowExists("7006", "saveToDownloads", "_cid"));
        // The screen goes through pause, stop and destroy before the broadcast, so nothing it set
        // up while shown should still react.
        shown.pause().stop().destroy();

        // What another screen's confirmed delete sends.
        Utils.sendLocalBroadcast("action_delete_content", RuntimeEnvironment.getApplication(), null);
        // Idling the main looper runs whatever the broadcast posted there before the row is
        // checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the closed deck no longer hears it", DBManager.getInstance().rowExists("7006", "saveToDownloads", "_cid"));
    }
}
