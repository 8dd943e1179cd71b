/*
 * Opens the grid home on an app signed in with metadata and starts the category fetch by hand
 * through CategoryManager. It waits for the grid inside the view pager, taps the News item, and
 * checks that ListActivity is started for category 11.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelezphil.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.category.CategoryManager;

/** The grid home: built when the knowledge base comes in, a category's icon opening its list. */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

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
    public void aCategoryIconOpensItsList() {
        GridActivity home = Robolectric.buildActivity(GridActivity.class).setup().get();
        // The test starts the fetch itself, then waits for the grid rather than assuming it is
        // already there.
        new CategoryManager(home).startNativeFetch(home);
        OnServer.idleUntil("the grid", 60000, () -> home.viewPager.findViewById(R.id.gridView) != null);
        GridView grid = home.viewPager.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches by name, so the test does not depend on where News sits in the grid.
            if (((CategoryVO) grid.getAdapter().getItem(i)).getName().equals("News")) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        Intent opened = OnServer.awaitStart(home, ListActivity.class);
        // 11 is the id the served data gives News, and the list screen receives it in the
        // categoryid extra.
        assertEquals("11", opened.getStringExtra("categoryid"));
    }
}
