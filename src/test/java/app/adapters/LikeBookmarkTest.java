/*
 * Drives the News list screen as a user would. Each test opens it against the local server, taps a
 * control on the first row, and waits for the broadcast the app sends once the server has
 * answered. It then checks the local database and what the server returns on a new read. OnServer
 * runs one server for the whole class, and every test starts from a fresh, signed-in app.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;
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

import java.util.List;

import app.db.DBManager;

/** Liking and bookmarking an item from a category list's row, as the user taps them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LikeBookmarkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        OnServer.freshApp(context);
        OnServer.signIn(context);
    }

    @Test
    public void aLikeIsCountedByTheServerAndShowsInALaterRead() {
        ListActivity list = openNews();
        // Recording starts before the tap, so a reply broadcast that comes back quickly is still
        // caught.
        List<Intent> likes = OnServer.record(context, "likes_update");
        row(list).findViewById(R.id.likeSection).performClick();
        OnServer.idleUntil("the like's reply", OnServer.WAIT, () -> likes.size() > 0);

        // The first row is item 7001, so one like from this user brings its count to 1.
        assertEquals(1, likes.get(0).getBundleExtra("bundle").getInt("like_count"));
        // A like is expected to be kept locally as the favourite flag on the item's bookmark row.
        assertTrue(DBManager.getInstance().isBookmarkFavourite("7001"));
        // Calling openNews again destroys the first screen and reads the list afresh, so this
        // checks the server's count rather than the first screen's copy.
        assertEquals("the count the server gives on the next read", 1L, item(openNews(), "7001").getLikes());
    }

    @Test
    public void aBookmarkIsKeptByTheServerAndListedAmongTheBookmarks() {
        ListActivity list = openNews();
        List<Intent> refreshed = OnServer.record(context, "refresh_view");
        row(list).findViewById(R.id.bookmarkSection).performClick();
        OnServer.idleUntil("the bookmark's reply", OnServer.WAIT, () -> refreshed.size() > 0);
        assertTrue(DBManager.getInstance().isBookmarked("7001"));

        Bundle bookmarked = new Bundle();
        bookmarked.putString("type", "bookmarked");
        ListActivity bookmarks = Robolectric.buildActivity(ListActivity.class,
                new Intent(context, ListActivity.class).putExtra("bundle", bookmarked)).setup().get();
        // With type "bookmarked", the screen's items are read from bookmarkItems, which fills only
        // after the server replies.
        OnServer.idleUntil("the bookmarks", OnServer.WAIT, () -> bookmarks.bookmarkItems.size() > 0);
        assertEquals("7001", bookmarks.bookmarkItems.get(0).getCid());
        assertEquals(1, bookmarks.bookmarkItems.size());
    }

    /**
     * Holds the screen openNews opened last, so the next call can pause, stop and destroy it
     * before building a new one.
     */
    private ActivityController<ListActivity> screen;

    private ListActivity openNews() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        Intent open = new Intent(context, ListActivity.class).putExtra("categoryname", "News").putExtra("categoryid", "11");
        screen = Robolectric.buildActivity(ListActivity.class, open).setup();
        ListActivity list = screen.get();
        // The News category holds three items, and waiting for all of them keeps row 0 pointing at
        // the same item.
        OnServer.idleUntil("the list", OnServer.WAIT, () -> list.displayItems.size() >= 3);
        OnServer.settle();
        return list;
    }

    private static View row(ListActivity list) {
        // Row 0 is built fresh from the adapter with no recycled view, so its click handlers are
        // bound to the first item.
        return list.getListAdapter().getView(0, null, list.mainListView);
    }

    private static DataVO item(ListActivity list, String cid) {
        for (DataVO item : list.displayItems) {
            if (cid.equals(item.getCid())) {
                return item;
            }
        }
        // Fails with the missing cid instead of returning null, so a lookup miss reads plainly in
        // the report.
        throw new AssertionError("no item " + cid);
    }
}
