/*
 * Sends a boot broadcast to AlarmReceiver and follows what it starts. First comes a foreground
 * service, which shows a short notice and starts the push messaging service. The notice must then
 * go away on its own after a few seconds of main-looper time.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.cysaro.dronalite.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** On ROMs that kill push: the alarm brings the push service back through a short foreground service. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void theAlarmRestartsPushBehindABriefNotice() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is called directly with the boot action and no real broadcast.
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundServiceForPushNotification.class.getName(), started.getComponent().getClassName());

        ForegroundServiceForPushNotification service =
                Robolectric.buildService(ForegroundServiceForPushNotification.class, started).create().startCommand(0, 1).get();
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals("Checking for new notifications", shadowOf(notice).getContentText().toString());
        // Starting the foreground service in turn starts the messaging service.
        assertEquals(MyFirebaseMessagingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The notice is still up right after the start command.
        assertFalse(shadowOf(service).isForegroundStopped());
        // Moving the main looper forward eight seconds runs the service's delayed stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue("the notice goes after a few seconds", shadowOf(service).isForegroundStopped());
    }
}
