/*
 * Checks that a signed-in app loads a category's content from the local server, and that it
 * recovers when its stored access token stops being accepted. Each test starts from a fresh app,
 * signs in and opens the News screen, then waits until at least three items are shown. The second
 * test first spoils the stored token and then reloads the app state, so the list can only load if
 * the token is refreshed.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.db.DBManager;
import app.notification.AppState;

/** After signing in: the app meta with its categories and micro-apps, and a category's content list on its screen. */
@RunWith(RobolectricTestRunner.class)
public class AppMetaAndContentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    Context context;

    /**
     * Only the fresh app is set up here, and each test signs in itself.
     */
    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        OnServer.freshApp(context);
    }

    @Test
    public void aCategoryScreenListsTheItemsTheServerHas() {
        OnServer.signIn(context);
        Intent open = new Intent(context, ListActivity.class).putExtra("categoryname", "News").putExtra("categoryid", "11");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
        OnServer.idleUntil("the list", OnServer.WAIT, () -> list.displayItems.size() >= 3);

        List<String> titles = new ArrayList<>();
        for (DataVO item : list.displayItems) {
            titles.add(item.getTitle());
        }
        // The titles must arrive in the server's order, not merely all be present.
        assertEquals(List.of("Welcome to the demo", "Office closed on Friday", "Quarterly video"), titles);
        // Loading the list also writes the category to the local cache under its id.
        assertFalse(DBManager.getInstance().getCacheByCategory("11").isEmpty());
    }

    @Test
    public void aTokenTheServerNoLongerTakesIsRefreshedAndTheListLoadsWithTheNewOne() {
        OnServer.signIn(context);
        String deviceId = AppState.getInstance().getDeviceId(context);
        DBManager db = DBManager.getInstance();
        // Only the access token is replaced; the refresh token and saved time are kept, so the
        // refresh path has a valid refresh token to use.
        db.saveUserTokens(deviceId, "expired-token", db.getRefreshToken(deviceId), 3600, db.getTokenSavedAt(deviceId));
        // Marking the app as unregistered makes reloadState go back to the server instead of
        // reusing local state.
        AppState.getInstance().setRegistered(false);

        new CategoryManager(context).reloadState(context, false);
        // The refresh counts as done as soon as the stored token differs from the spoiled one.
        OnServer.idleUntil("a new token", OnServer.WAIT, () -> !"expired-token".equals(db.getAccessToken(deviceId)));
        OnServer.settle();

        Intent open = new Intent(context, ListActivity.class).putExtra("categoryname", "News").putExtra("categoryid", "11");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
        // This wait is the test's only check that the list loads with the refreshed token.
        OnServer.idleUntil("the list", OnServer.WAIT, () -> list.displayItems.size() >= 3);
    }
}
