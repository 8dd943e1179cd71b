/*
 * Checks that the background content service, started with no active network, saves today as the
 * last offline day, and that a later offline start leaves an already saved day in place. Both
 * starts use the same DBManager singleton, so the second start sees the value saved between them.
 */
package com.cysaro.dronalite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.db.DBManager;

/** The background content service started without a network keeps the first day the device was found offline. */
@RunWith(RobolectricTestRunner.class)
public class BackGroundContentRecieverTest {

    @Test
    public void offlineTheFirstOfflineDayIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network info, the connectivity manager reports no network, so the service
        // starts as it would on an offline device.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Robolectric.buildService(BackGroundContentReciever.class).create().startCommand(0, 1);
        String first = DBManager.getInstance().getLastOfflineDay();
        // Only the yyyy-MM-dd prefix is compared, so any time stored after the date does not
        // matter.
        assertTrue(first, first.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        // A fixed timestamp that differs from today makes keeping it and replacing it give
        // different results.
        DBManager.getInstance().saveLastOfflineDay("2026-01-01 08:00:00");
        // destroy() also runs the service's teardown, so the value is checked after the whole
        // start-to-stop cycle.
        Robolectric.buildService(BackGroundContentReciever.class).create().startCommand(0, 1).destroy();
        assertEquals("a later start keeps the first day", "2026-01-01 08:00:00", DBManager.getInstance().getLastOfflineDay());
    }
}
