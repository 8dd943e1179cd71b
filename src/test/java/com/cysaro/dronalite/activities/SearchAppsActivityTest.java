/*
 * Tests the search screen over the categories and micro-apps available after sign-in. One server
 * runs for the whole class, and each test signs in again through ContentLists. The search field is
 * disabled until the list loads, so each test waits for it to be enabled before typing. Typing
 * filters the adapter at once. Tapping a row starts ActionButtonWebview with the app's category
 * id, plus its folder's id when the app sits in a folder. Text that matches nothing hides the list
 * and shows the no-result text.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

/** Searching the app's categories and micro-apps by name and opening what is found; apps inside folders are found too. */
@RunWith(RobolectricTestRunner.class)
public class SearchAppsActivityTest {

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
    public void typingFindsAMicroAppThatOpensOnTap() {
        SearchAppsActivity search = Robolectric.buildActivity(SearchAppsActivity.class).setup().get();
        // Typing earlier would act on an empty list; the wait gives up after 60000 ms.
        OnServer.idleUntil("the list", 60000, () -> search.searchField.isEnabled());

        // The lower-case "expen" must match "Expenses", so the filter is expected to ignore case
        // and match a prefix.
        search.searchField.setText("expen");
        assertEquals(1, search.categoryList.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh row, whose text and click
        // listener are then checked.
        View row = search.categoryList.getAdapter().getView(0, null, search.categoryList);
        assertEquals("Expenses", ((TextView) row.findViewById(R.id.category_name)).getText().toString());

        row.performClick();
        Intent opened = OnServer.awaitStart(search, ActionButtonWebview.class);
        assertEquals("32", opened.getStringExtra("catId"));
    }

    @Test
    public void anAppInAFolderOpensThroughItsFolderAndAMissSaysSo() {
        // The folder is added before the activity is built, so the list it loads already contains
        // it.
        ContentLists.addFolder(RuntimeEnvironment.getApplication());
        SearchAppsActivity search = Robolectric.buildActivity(SearchAppsActivity.class).setup().get();
        OnServer.idleUntil("the list", 60000, () -> search.searchField.isEnabled());

        search.searchField.setText("timesh");
        View row = search.categoryList.getAdapter().getView(0, null, search.categoryList);
        assertEquals("Timesheet", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
        row.performClick();
        Intent opened = OnServer.awaitStart(search, ActionButtonWebview.class);
        assertEquals("40", opened.getStringExtra("catId"));
        // For an app found inside a folder, the intent carries the folder's id next to the app's
        // own catId.
        assertEquals("41", opened.getStringExtra("folderCategoryId"));

        search.searchField.setText("no such app");
        // A query with no match must swap the list for the no-result text, not just empty the
        // list.
        assertEquals(View.VISIBLE, search.noResultText.getVisibility());
        assertEquals(View.GONE, search.categoryList.getVisibility());
    }
}
