/*
 * Drives the favourites screen under Robolectric against one OnServer started for the whole class.
 * Each test signs in with metadata through ContentLists, waits for the grid inside the view pager,
 * taps one app and submits. It then checks both the reply dialog and the favourite flags stored in
 * DBManager's metadata.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowDialog;

import app.db.DBManager;
import app.dialog.MessageDialog;

/** Marking a micro-app as a favourite on the favourites grid and sending the choice to the server. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteAppsActivityTest {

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
        // Runs before every test, so each one starts signed in with metadata stored.
        ContentLists.signInWithMeta(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aTappedAppBecomesAFavouriteOnSubmit() {
        FavouriteAppsActivity favourites = Robolectric.buildActivity(FavouriteAppsActivity.class).setup().get();
        // The grid lives in the view pager and appears only once the data is in, so the test waits
        // for it, up to 60000, instead of looking it up at once.
        OnServer.idleUntil("the grid", 60000, () -> favourites.viewPager.findViewById(R.id.gridView) != null);
        GridView grid = favourites.viewPager.findViewById(R.id.gridView);
        // Matches by name and clicks a freshly built view for that item; if no item is named
        // Expenses, nothing is tapped and the checks below fail.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CategoryVO) grid.getAdapter().getItem(i)).getName().equals("Expenses")) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }

        favourites.findViewById(R.id.mark_app_favourite).performClick();
        // The submit goes to the server, so the reply dialog shows up only after a wait.
        OnServer.idleUntil("the reply", 60000, () -> ShadowDialog.getLatestDialog() != null);

        assertEquals(favourites.getString(R.string.favorite_response), ((MessageDialog) ShadowDialog.getLatestDialog()).messageText.getText().toString());
        // Every stored app is checked, with its name as the failure message: Expenses must have
        // flag 1 and each other app 0.
        for (CategoryVO app : DBManager.getInstance().getMetaData().getActionarray()) {
            assertEquals(app.getName(), app.getName().equals("Expenses") ? 1 : 0, app.getMyFavorite());
        }
    }
}
