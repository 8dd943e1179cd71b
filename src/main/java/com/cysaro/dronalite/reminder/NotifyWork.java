/*
 * A WorkManager task that shows a reminder notification built from its input data and always
 * reports success. The notification is produced by NotificationHelper.showReminderNotification.
 */
package com.cysaro.dronalite.reminder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.notification.NotificationHelper;

public class NotifyWork extends Worker {

    public NotifyWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String title;
        title = getInputData().getString("title");
        String body = getInputData().getString("subtitle");
        String contentId = getInputData().getString("hidden_payload");
        // A missing "action_type" key gives 2. Missing string keys give null, which is passed on
        // to the notification helper unchanged.
        int tat_enabled = getInputData().getInt("action_type", 2);
        String appid = getInputData().getString("shortcut_app_id");

        NotificationHelper.showReminderNotification(getApplicationContext(), title, body, appid, contentId, tat_enabled);

        return Result.success();
    }

}
