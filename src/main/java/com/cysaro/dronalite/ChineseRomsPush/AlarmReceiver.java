/*
 * Handles a broadcast by checking whether MyFirebaseMessagingService appears among running
 * services and, if it does not, launching ForegroundServiceForPushNotification. The boot-completed
 * action is tested but follows the same path as any other broadcast.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;

import androidx.core.content.ContextCompat;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Scans every running service reported by ActivityManager and matches on the fully qualified
     * class name; on recent Android versions that list covers only this app's own services.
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
            // The start goes through ContextCompat.startForegroundService, so the service is launched from this broadcast rather
            // than constructed directly.
            ContextCompat.startForegroundService(context, startIntent);
        }
        catch (Exception e){
            // A failure to start is logged, not rethrown, so onReceive returns normally.
            Utils.logException(e,"onStartCommand", ForegroundServiceForPushNotification.class.getSimpleName());
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The foreground service is started only when the messaging service is absent, so
        // broadcasts that arrive while it runs only log.
        if(!isServiceRunning(MyFirebaseMessagingService.class,context))
        {
            Log.d("ddd", "Service not running, starting it");
            if(intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
            {
                // nothing extra is done for the boot broadcast
            }
            //now start the service
            startPushService(context);
        }
        else
            Log.d("ddd", "Service already running");
    }
}
