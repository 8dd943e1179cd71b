package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInitializerTest {

    @Test
    public void initializeCreatesTheDatabaseFileAndItsTables() {
        Context context = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(context);

        assertTrue(context.getDatabasePath("DronaEncrypted.db").exists());
        Cursor cursor = AppInitializer.getDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{"offline_sync_table"});
        assertTrue(cursor.moveToFirst());
        cursor.close();
    }

    @Test
    public void statementsWriteRowsThatQueriesReadBack() {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        SQLiteStatement statement = AppInitializer.getDatabase().compileStatement("INSERT INTO mpin_table(device_id , mpin) values (?,?)");
        statement.bindString(1, "device-1");
        statement.bindString(2, "1000:salt:hash");
        statement.execute();
        statement.close();

        Cursor cursor = AppInitializer.getDatabase().rawQuery("select mpin from mpin_table where device_id = ?;", new String[]{"device-1"});
        assertTrue(cursor.moveToFirst());
        assertEquals("1000:salt:hash", cursor.getString(0));
        assertFalse(cursor.moveToNext());
        cursor.close();
    }

    @Test
    public void aDeletedDatabaseFileIsCreatedAgainOnNextUse() {
        Context context = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(context);
        context.deleteDatabase("DronaEncrypted.db");

        Cursor cursor = AppInitializer.getDatabase().rawQuery("select * from pending_notifications_table;", null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertTrue(context.getDatabasePath("DronaEncrypted.db").exists());
    }

    @Test
    public void sqlErrorsComeAsTheSqlCipherException() {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        try {
            AppInitializer.getDatabase().compileStatement("INSERT INTO no_such_table(x) values (?)");
            fail();
        } catch (SQLException expected) {
        }
    }
}
