package com.cysaro.dronalite.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

/**
 * Schedules the repeating alarm that starts the download/upload sync; a broadcast to it (for
 * example after a reboot) schedules it again.
 */
public class PollReciever extends BroadcastReceiver {
    public static final long POLL_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    @Override
    public void onReceive(Context context, Intent intent) {
        schedulePolling(context);
    }

    public static void schedulePolling(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, DownloadUploadSyncService.class), PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + POLL_INTERVAL, POLL_INTERVAL, pendingIntent);
        } catch (Exception e) {
            Utils.logException(e, "schedulePolling", "PollReciever");
        }
    }
}
