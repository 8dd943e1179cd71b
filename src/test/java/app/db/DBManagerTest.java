/*
 * Exercises DBManager the way the screens call it, on the real database that AppInitializer opens
 * before each test. Each test writes rows through the public methods and reads them back, checking
 * replacement per key, separate counters, grouping and ordering, and matching by id. The message
 * and request helpers build value objects with only the fields the tests read, plus the fields a
 * request row needs.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.ReminderModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database as the screens use it, on the database AppInitializer opens. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    DBManager db;

    @Before
    public void open() {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        db = DBManager.getInstance();
    }

    @Test
    public void aSecondSignInOnTheDeviceReplacesTheFirst() {
        // Both sign-ins use device-1, so the second must overwrite the first rather than add a
        // row.
        db.saveUserIdWithToken("user-1", "device-1", "reg", "auth", "chan", "true", "c1", "token-1", "refresh-1", 3600, "t1");
        db.saveUserIdWithToken("user-2", "device-1", "reg", "auth", "chan", "true", "c1", "token-2", "refresh-2", 7200, "t2");

        assertEquals("user-2", db.getUserIdByDevice("device-1"));
        assertEquals("token-2", db.getAccessToken("device-1"));
        assertEquals(7200, db.getExpiresIn("device-1"));
        // A device that never signed in gives null, not an empty string.
        assertNull(db.getUserIdByDevice("device-2"));
    }

    @Test
    public void theBadgeCountsUnreadNotificationsAndTheListCountsAll() {
        db.insertPendingNotification("{\"m\":1}");
        db.insertPendingNotification("{\"m\":2}");
        // Only the two notifications already stored are marked clicked; the third is added after.
        db.markPendingNotificationsClicked();
        db.insertPendingNotification("{\"m\":3}");

        // The badge counts unclicked notifications only, which is just the third one.
        assertEquals(1, db.countPendingNotifications());
        // The list count includes clicked notifications, so all three are counted.
        assertEquals(3, db.countPendingNotifications2());
    }

    @Test
    public void aBookmarkTurnsOffAndTheFavouriteFlagIsKeptApart() {
        db.saveBookmark("c1", 1);
        db.saveBookmark("c1", 0);
        db.saveBookmark("c2", 1);
        // The three-argument form sets the favourite flag as well; the two-argument calls on c1
        // leave it unset.
        db.saveBookmark("c2", 1, 5);

        assertFalse(db.isBookmarked("c1"));
        assertTrue(db.isBookmarked("c2"));
        assertTrue(db.isBookmarkFavourite("c2"));
        assertFalse(db.isBookmarkFavourite("c1"));
    }

    @Test
    public void theInboxCacheKeepsOneEntryPerMessageAsWritten() {
        db.saveInboxCache("i1", message("i1", "Don't miss it"));
        assertEquals("Don't miss it", db.getInboxCache("i1").getTitle());

        // Saving under an existing id replaces that entry in place.
        db.saveInboxCache("i1", message("i1", "Updated"));
        db.saveInboxCache("i2", message("i2", "Newer"));
        LinkedList<DataVO> inbox = db.getInboxCache();
        assertEquals(2, inbox.size());
        // The newest entry comes first: i2 was written after i1's update.
        assertEquals("Newer", inbox.get(0).getTitle());
        assertEquals("Updated", inbox.get(1).getTitle());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pendingOfflineRequestsComeGroupedInSendingOrder() {
        // A request with no group is keyed by its row id, which is the value insertOfflineSync
        // returns.
        long single = db.insertOfflineSync(request("app", "", 0, "u1", false));
        db.insertOfflineSync(request("app", "g", 2, "u2", false));
        db.insertOfflineSync(request("app", "g", 1, "u3", false));
        // Completed requests are no longer pending, so "done" must not appear.
        db.insertOfflineSync(request("app", "", 0, "done", true));
        // A request for another micro-app is left out of app's pending items.
        db.insertOfflineSync(request("other", "", 0, "u4", false));

        ArrayList<Object> items = db.getPendingItems("app");
        ArrayList<String> keys = (ArrayList<String>) items.get(0);
        HashMap<String, Object> records = (HashMap<String, Object>) items.get(1);
        // The ungrouped request comes before group g, following insertion order; each group
        // appears once as a key.
        assertEquals(Arrays.asList(String.valueOf(single), "g"), keys);
        assertEquals("u1", ((OfflineSyncVO) records.get(String.valueOf(single))).getRemoteUrl());
        ArrayList<OfflineSyncVO> group = (ArrayList<OfflineSyncVO>) records.get("g");
        // Within a group, requests are sorted by orderIndex, so u3 (index 1) comes before u2
        // (index 2), even though u2 was inserted first.
        assertEquals("u3", group.get(0).getRemoteUrl());
        assertEquals("u2", group.get(1).getRemoteUrl());
    }

    @Test
    public void deletingAMicroAppsRemindersKeepsThoseOfAnAppWhoseIdStartsTheSame() {
        db.insertReminder(new ReminderModel("1_a", "Call", "", "0", "none", "{}", 0));
        db.insertReminder(new ReminderModel("12_b", "Meet", "", "0", "none", "{}", 0));

        // Ids start with the app id followed by an underscore, so deleting app "1" must not match
        // "12_b".
        db.deleteAllReminder("1");

        assertEquals(0, db.getReminders("1").size());
        assertEquals("12_b", db.getReminders("12").get(0).getId());
    }

    @Test
    public void downloadsTheServerNoLongerListsAreFoundAndDropped() {
        db.saveData(message("d1", "Report"));
        ArrayList<String> listed = new ArrayList<>();

        // With an empty list from the server, every saved download counts as no longer listed.
        assertEquals("d1", db.loadDownloadsNotIn(RuntimeEnvironment.getApplication(), listed).get(0).getCid());
        // Deleting uses the same rule, so once d1 is dropped, the same query returns nothing.
        db.deleteStaleVideo(RuntimeEnvironment.getApplication(), listed);
        assertTrue(db.loadDownloadsNotIn(RuntimeEnvironment.getApplication(), listed).isEmpty());
    }

    static DataVO message(String id, String title) {
        DataVO vo = new DataVO();
        vo.setCid(id);
        vo.setInbox_id(id);
        vo.setTitle(title);
        return vo;
    }

    /**
     * Builds one pending offline request. The fields the test does not vary get fixed values, so
     * every row is complete.
     */
    static OfflineSyncVO request(String app, String group, int order, String url, boolean complete) {
        OfflineSyncVO vo = new OfflineSyncVO();
        vo.setMicroAppId(app);
        vo.setGroupId(group);
        vo.setOrderIndex(order);
        vo.setRemoteUrl(url);
        vo.setComplete(complete);
        vo.setRequestMethod("POST");
        vo.setRequestData("{}");
        vo.setUploadImagePath("");
        vo.setRequestHeaders("{}");
        vo.setResponsePath("");
        vo.setEnvironmentType("prod");
        return vo;
    }
}
