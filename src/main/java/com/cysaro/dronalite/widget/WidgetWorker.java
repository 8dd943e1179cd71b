/*
 * A WorkManager worker whose single run sends an explicit broadcast with action
 * "ACTION_BROADCAST_WIDGET", first to WidgetStatusApp and then to WidgetMicroApps, and reports
 * success without waiting for either receiver.
 */
package com.cysaro.dronalite.widget;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Periodic work that asks both home-screen widgets to refresh.
 */
public class WidgetWorker extends Worker {

    public WidgetWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Intent statusIntent = new Intent(context, WidgetStatusApp.class);
        statusIntent.setAction("ACTION_BROADCAST_WIDGET");
        context.sendBroadcast(statusIntent);
        Intent microAppsIntent = new Intent(context, WidgetMicroApps.class);
        microAppsIntent.setAction("ACTION_BROADCAST_WIDGET");
        context.sendBroadcast(microAppsIntent);
        // Success is returned whenever both sends return, so WorkManager never retries this work
        // because a refresh failed.
        return Result.success();
    }
}
