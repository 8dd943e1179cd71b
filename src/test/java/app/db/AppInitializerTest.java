/*
 * Deletes the database files while the app's DBManager is open, then checks that the next use
 * works on a newly created, empty database. The count going back to 0 shows the old row is gone,
 * and the later insert shows writes work again on the recreated file.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.notification.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void aDeletedDatabaseFileIsCreatedAgainOnNextUse() {
        Context context = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(context);
        DBManager.getInstance().insertPendingNotification("{}");
        // Deletes the whole database folder, taken as the parent of the app's database file.
        FileUtils.deleteDatabases(context, context.getDatabasePath(AppInitializer.DATABASE_NAME).getParentFile());

        // The pending row inserted before the deletion must not survive it.
        assertEquals(0, DBManager.getInstance().countPendingNotifications2());
        DBManager.getInstance().insertPendingNotification("{}");
        assertEquals(1, DBManager.getInstance().countPendingNotifications2());
        // The database file exists again on disk once it has been used.
        assertTrue(context.getDatabasePath(AppInitializer.DATABASE_NAME).exists());
    }
}
