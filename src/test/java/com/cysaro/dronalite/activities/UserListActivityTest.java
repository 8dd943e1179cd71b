/*
 * Tests recommending an article. The audio detail screen of the first news item starts
 * UserListActivity with the content id when its recommend section is clicked. The people list then
 * loads from the server and shows one row. Choosing that row reveals the done section, whose click
 * runs recommendTask. Every test begins from a fresh app state and a new sign-in, with one server
 * for the whole class.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.OnServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recommending an article to colleagues: the recommend button on its page, the people list, the choice sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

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
    public void anArticleIsRecommendedToAChosenColleague() {
        CMSDetailAudioActivity detail = Robolectric.buildActivity(CMSDetailAudioActivity.class,
                ContentScreens.tapInNews(0, CMSDetailAudioActivity.class)).setup().get();
        // The article is ready once its web view has received HTML through loadDataWithBaseURL;
        // the wait gives up after 60000 ms.
        OnServer.idleUntil("the article's page", 60000, () -> shadowOf(detail.descriptionWebView).getLastLoadDataWithBaseURL() != null);
        detail.bottomRecommendSection.performClick();
        Intent open = OnServer.awaitStart(detail, UserListActivity.class);
        // The people screen is opened for this article's content id.
        assertEquals("7001", open.getStringExtra("ContentId"));

        UserListActivity people = Robolectric.buildActivity(UserListActivity.class, open).setup().get();
        OnServer.idleUntil("the people list", 60000, () -> people.userRows.size() > 0);
        // The list must leave out the signed-in user and any inactive people, leaving exactly one
        // row.
        assertEquals("only the active colleague, not the user", 1, people.userRows.size());
        assertTrue(ContentScreens.texts(people.userAdapter.getView(0, null, people.userListView)).contains("Colleague"));

        // Clicking row 0 with position 0 and id 0 selects it the way a tap would, which makes the
        // done section appear.
        people.userListView.performItemClick(people.userAdapter.getView(0, null, people.userListView), 0, 0);
        assertEquals(View.VISIBLE, people.doneLayout.getVisibility());
        people.doneLayout.performClick();
        // The wait ends when recommendTask reaches FINISHED; its raw result string is then checked
        // for a "success" field of "1".
        OnServer.idleUntil("the recommendation sent", 60000, () -> people.recommendTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(people.recommendTask.recommendResult.contains("\"success\":\"1\""));
        // No toast at all may have been shown during the test.
        assertNull("no failure message", ShadowToast.getTextOfLatestToast());
    }
}
