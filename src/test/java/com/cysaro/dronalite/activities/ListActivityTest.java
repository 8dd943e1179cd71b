/*
 * Drives ListActivity for one News category and one "Shared by people" category against the stub
 * server. The server gets one extra item in category 12 before any test runs. Each test signs in,
 * opens the list with a category name and id, and waits until rows arrive before it acts. The
 * tests cover opening a row, searching, bookmarking, and what the app asks for when the next
 * category opens. Two tests tear down their activities and settle the server so that no reply left
 * running reaches the next test.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.request.Request;
import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.mondelezphil.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A category's list as a user goes through it: a row shows its title and picture; a tapped item opens in the screen for its type; a search lists what matches; the next category's list holds only its own items. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Adds article 7101 to category 12. The last test expects this to be the only item in that
        // category.
        ContentScreens.startServerWithIn("12", "{\"cid\":\"7101\",\"type\":\"article\",\"title\":\"A tip from a colleague\","
                + "\"html_text\":\"<p>Tip</p>\",\"author\":\"Pat\",\"modify_date\":\"2026-12-04 09:00:00\",\"view\":\"0\"}");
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
        // The adapter is null until the first page arrives. The wait needs at least three rows
        // because the test uses the third one.
        OnServer.idleUntil("the list", 60000, () -> list.mainListView.getAdapter() != null && list.mainListView.getAdapter().getCount() >= 3);

        // Row index 2 is the third News item, the video with cid 7003.
        View row = list.mainListView.getAdapter().getView(2, null, list.mainListView);
        assertEquals("Quarterly video", ((TextView) row.findViewById(R.id.thumbTitle)).getText().toString());
        // Glide keeps its Request as the ImageView's tag, so a Request there means a picture load
        // was started for this row.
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
        // Only a key-down Enter is dispatched, and the list takes it as the signal to run the
        // search for the text typed.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search matches "quarterly" against "Quarterly video", so the match ignores letter
        // case and leaves exactly one result.
        OnServer.idleUntil("the results", 60000, () -> list.displayItems.size() == 1);
        assertEquals("Quarterly video", list.displayItems.get(0).getTitle());
    }

    @Test
    public void aBookmarkedItemShowsInTheBookmarks() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", "News").putExtra("categoryid", "11");
        ActivityController<ListActivity> news = Robolectric.buildActivity(ListActivity.class, open).setup();
        ListActivity list = news.get();
        OnServer.idleUntil("the list", 60000, () -> list.displayItems.size() >= 3);
        // Listening for refresh_view starts before the bookmark tap, so the reply's broadcast
        // can't be missed.
        List<Intent> refreshed = OnServer.record(list, "refresh_view");
        // The tap goes to the bookmark area inside row 0, not to the row itself, so the item is
        // bookmarked without being opened.
        list.getListAdapter().getView(0, null, list.mainListView).findViewById(R.id.bookmarkSection).performClick();
        OnServer.idleUntil("the bookmark's reply", 60000, () -> refreshed.size() > 0);
        // The News screen is torn down before the bookmarks screen opens, so only one list is
        // alive while the bookmarks load.
        news.pause().stop().destroy();

        Bundle bookmarked = new Bundle();
        // With a "bundle" extra whose type is "bookmarked", the same ListActivity lists bookmarks
        // instead of a category.
        bookmarked.putString("type", "bookmarked");
        ActivityController<ListActivity> screen = Robolectric.buildActivity(ListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("bundle", bookmarked)).setup();
        ListActivity bookmarks = screen.get();
        OnServer.idleUntil("the bookmarks", 60000, () -> bookmarks.getListAdapter() != null && bookmarks.getListAdapter().getCount() > 0);
        View row = bookmarks.getListAdapter().getView(0, null, bookmarks.mainListView);
        // The first News item bookmarked above must be the first bookmark listed.
        assertEquals("Welcome to the demo", ((TextView) row.findViewById(R.id.thumbTitle)).getText().toString());
        screen.pause().stop().destroy();
        OnServer.settle();
    }

    @Test
    public void theNextCategoryListsOnlyItsOwnItems() {
        Intent news = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", "News").putExtra("categoryid", "11");
        ActivityController<ListActivity> first = Robolectric.buildActivity(ListActivity.class, news).setup();
        OnServer.idleUntil("the list", 60000, () -> first.get().displayItems.size() >= 3);
        // The first list is left the way a user leaves it: back is pressed, then the activity is
        // destroyed.
        first.get().onBackPressed();
        first.pause().stop().destroy();

        // the categories whose first page the app asks for from now on
        List<String> firstPages = Collections.synchronizedList(new ArrayList<>());
        // The listener is added only after News is gone, so the News list's own first-page request
        // is not counted.
        ApplicationController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Only category-content requests count, and only when they are queued, which happens
            // once per request.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("GetCategoryContent.aspx")) {
                try {
                    JSONObject data = new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8)).getJSONObject("data");
                    // A start_index of "0" marks a first-page request. Later pages, such as "20",
                    // are not counted.
                    if (data.getString("start_index").equals("0")) {
                        firstPages.add(data.getString("cat_id"));
                    }
                } catch (Exception e) {
                    // A body that isn't the expected JSON fails the test here instead of being
                    // skipped.
                    throw new AssertionError(e);
                }
            }
        });
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", "Shared by people").putExtra("categoryid", "12");
        ActivityController<ListActivity> second = Robolectric.buildActivity(ListActivity.class, shared).setup();
        OnServer.idleUntil("the list", 60000, () -> !second.get().displayItems.isEmpty());
        // Settling first lets any late request reach the listener, so the check below sees every
        // one.
        OnServer.settle();
        // Exactly ["12"] means the closed News list asked for no new first page, and the new list
        // asked for its first page just once.
        assertEquals(List.of("12"), firstPages);
        assertEquals(1, second.get().displayItems.size());
        assertEquals("A tip from a colleague", second.get().displayItems.get(0).getTitle());
        second.pause().stop().destroy(); // no paging call is left running into the next test
        OnServer.settle();
    }
}
