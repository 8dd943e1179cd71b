package com.cysaro.dronalite.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

/**
 * Schedules the repeating alarm of the download/upload sync; when the alarm fires, the sync is
 * handed to DownloadUploadSyncService as queued work (a JobIntentService ignores a plain start).
 */
public class PollReciever extends BroadcastReceiver {
    /**
     * Fifteen minutes, but inexact: the system may shift or batch the deliveries.
     */
    public static final long POLL_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    /** One job id for every enqueue to DownloadUploadSyncService, as JobIntentService requires. */
    public static final int SYNC_JOB_ID = 14;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The work intent carries no extras, so the service gets nothing from the alarm itself.
        JobIntentService.enqueueWork(context, DownloadUploadSyncService.class, SYNC_JOB_ID,
                new Intent(context, DownloadUploadSyncService.class));
    }

    public static void schedulePolling(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and the same intent give the same PendingIntent on every call, so
            // rescheduling replaces the earlier alarm instead of adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, PollReciever.class), PendingIntent.FLAG_IMMUTABLE);
            // ELAPSED_REALTIME does not wake the device. The first delivery comes about one
            // interval from now.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + POLL_INTERVAL, POLL_INTERVAL, pendingIntent);
        } catch (Exception e) {
            Utils.logException(e, "schedulePolling", "PollReciever");
        }
    }
}
