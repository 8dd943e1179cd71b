/*
 * Checks what happens when a content push is tapped, starting from the home screen with the push's
 * extras. The home screen starts the list screen, and the test builds that screen from the exact
 * Intent it recorded. The list then shows the signed-in user's inbox and starts the pushed item's
 * own screen on its own. The server runs once for the whole class, each test signs in first, and
 * OnServer.settle runs after each test.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped content push opens the inbox from the home screen: the user's inbox items with their titles, and the pushed item in its own screen. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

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

    @After
    public void settle() {
        OnServer.settle();
    }

    @Test
    public void aTappedPushListsTheInboxAndOpensThePushedItem() {
        // These extras mark the Intent as coming from a notification for item 7002; redirectTo is
        // left empty.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomePackageActivity.class)
                .putExtra("notificationPage", true).putExtra("cid", "7002").putExtra("redirectTo", "");
        HomePackageActivity home = Robolectric.buildActivity(HomePackageActivity.class, push).setup().get();
        // No tap happens here: the home screen must start ListActivity by itself, because of the
        // push extras.
        Intent inbox = OnServer.awaitStart(home, ListActivity.class);

        ListActivity list = Robolectric.buildActivity(ListActivity.class, inbox).setup().get();
        // The list fills in only after the server replies, so the test waits for the first item
        // before counting.
        OnServer.idleUntil("the inbox", 60000, () -> list.displayItems.size() > 0);
        assertEquals(1, list.displayItems.size());
        // The header is expected to show the app's own inbox label, not a category name taken from
        // the server.
        assertEquals(getString(R.string.inbox), list.categoryNameText.getText().toString());
        View row = list.mainListView.getAdapter().getView(0, null, list.mainListView);
        // The row's texts are the assertion message, so a failure shows what the row held instead.
        assertTrue(ContentScreens.texts(row), ContentScreens.texts(row).contains("Office closed on Friday"));

        // The list starts the pushed item's screen without a tap, and it passes the same cid the
        // push carried.
        Intent opened = OnServer.awaitStart(list, NotificationActivity.class);
        assertEquals("7002", opened.getStringExtra("cid"));
    }

    /**
     * Reads a string resource through the Robolectric application, since there is no activity at
     * hand here.
     */
    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
