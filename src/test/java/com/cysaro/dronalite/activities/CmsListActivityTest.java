/*
 * Before each test the user signs in with the meta and knowledge base fetched. The feed for
 * category 11 is then opened directly, and the test waits until its recycler adapter holds at
 * least three items. One test reads the title in the row at position 1 through its view holder.
 * The other types a search, sends Enter, and waits for the visible list to shrink to one match.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recycler-based content feed of one category: its items laid out as rows, a text item showing its text. */
@RunWith(RobolectricTestRunner.class)
public class CmsListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    /**
     * Runs before each test, because the freshApp inside it recreates the app and database
     * singletons that every test reads.
     */
    @Before
    public void signIn() {
        ContentLists.signInWithMeta(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCategoryFeedShowsItsTextItems() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CmsListActivity.class)
                .putExtra("categoryname", "News").putExtra("categoryid", "11");
        CmsListActivity feed = Robolectric.buildActivity(CmsListActivity.class, open).setup().get();
        // The adapter stays null until the feed arrives; requiring three items makes sure the
        // positions used later exist.
        OnServer.idleUntil("the feed", 60000, () -> feed.contentRecyclerView.getAdapter() != null && feed.contentRecyclerView.getAdapter().getItemCount() >= 3);

        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // relies on row 1 having been laid out after setup.
        RecyclerView.ViewHolder row = feed.contentRecyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("Office closed on Friday", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aSearchInTheFeedListsWhatMatches() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CmsListActivity.class)
                .putExtra("categoryname", "News").putExtra("categoryid", "11");
        CmsListActivity feed = Robolectric.buildActivity(CmsListActivity.class, open).setup().get();
        OnServer.idleUntil("the feed", 60000, () -> feed.contentRecyclerView.getAdapter() != null && feed.contentRecyclerView.getAdapter().getItemCount() >= 3);

        feed.searchEditText.setText("quarterly");
        // Enter is dispatched to the activity rather than the edit text, so it is the activity's
        // key handling that starts the search.
        feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The lowercase query matching "Quarterly video" relies on the search ignoring case.
        OnServer.idleUntil("the results", 60000, () -> feed.visibleItems.size() == 1);
        // visibleItems and the adapter count must agree, which shows the adapter is displaying the
        // filtered list.
        assertEquals(1, feed.contentRecyclerView.getAdapter().getItemCount());
        assertEquals("Quarterly video", feed.visibleItems.get(0).getTitle());
    }
}
