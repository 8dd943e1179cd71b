package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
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

/** A category's list as a user goes through it: a row shows its title and picture; a tapped item opens in the screen for its type; a search lists what matches. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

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
        ContentLists.signInWithMeta(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aTappedVideoOpensInTheVideoScreen() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", "News").putExtra("categoryid", "11");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
        OnServer.idleUntil("the list", 60000, () -> list.mainListView.getAdapter() != null && list.mainListView.getAdapter().getCount() >= 3);

        View row = list.mainListView.getAdapter().getView(2, null, list.mainListView);
        assertEquals("Quarterly video", ((TextView) row.findViewById(R.id.thumbTitle)).getText().toString());
        assertTrue("the row loads the video's picture", row.findViewById(R.id.imageicon).getTag() instanceof Request);
        row.performClick();
        Intent opened = OnServer.awaitStart(list, VideoScreenActivity.class);
        assertEquals("7003", opened.getStringExtra("cid"));
    }

    @Test
    public void aSearchInTheCategoryListsWhatMatches() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", "News").putExtra("categoryid", "11");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
        OnServer.idleUntil("the list", 60000, () -> list.mainListView.getAdapter() != null && list.mainListView.getAdapter().getCount() >= 3);

        list.searchText.setText("quarterly");
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        OnServer.idleUntil("the results", 60000, () -> list.displayItems.size() == 1);
        assertEquals("Quarterly video", list.displayItems.get(0).getTitle());
    }
}
