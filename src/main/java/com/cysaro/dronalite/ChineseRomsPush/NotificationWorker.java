/*
 * Runs as a WorkManager job that repeats AlarmReceiver's check: when MyFirebaseMessagingService is
 * not among running services, it launches ForegroundServiceForPushNotification and then reports
 * success.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;

import androidx.core.content.ContextCompat;

public class NotificationWorker extends Worker {
    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Uses the same lookup as AlarmReceiver.isServiceRunning, a linear scan of running services
     * compared by fully qualified class name.
     */
    public final boolean isServiceRunning(Class<?> serviceClass,Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if(serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    public void startPushService(Context context) {

        try
        {
            Intent startIntent = new Intent(context, ForegroundServiceForPushNotification.class);
            // ContextCompat.startForegroundService uses startForegroundService on O and later,
            // where the started service must then call startForeground itself.
            ContextCompat.startForegroundService(context, startIntent);
        }
        catch (Exception e){
            Utils.logException(e,"onStartCommand", ForegroundServiceForPushNotification.class.getSimpleName());
        }
    }

    @NonNull
    @Override
    public Result doWork() {

        if(!isServiceRunning(MyFirebaseMessagingService.class,getApplicationContext()))
        {
            Log.d("ddd", "Service not running, starting it");

            //now start the service
            startPushService(getApplicationContext());
        }
        else
            Log.d("ddd", "Service already running");

        // Success is returned whether or not a start was attempted or failed, because
        // startPushService swallows its exceptions, so WorkManager never retries this work.
        return Result.success();
    }
}
