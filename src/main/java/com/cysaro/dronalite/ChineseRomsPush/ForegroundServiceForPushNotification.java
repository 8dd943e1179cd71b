/*
 * Runs briefly in the foreground: each start posts a notification, starts
 * MyFirebaseMessagingService and leaves the foreground state eight seconds later.
 * createForegroundNotification builds that notification and, on Android O and later, first creates
 * its channel. onStartCommand ties these steps together, using a Handler to schedule the stop.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;
import com.cysaro.mondelezphil.R;

import androidx.core.app.NotificationCompat;

public class ForegroundServiceForPushNotification extends Service {

    public final Notification createForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same channel id is used for channel creation and for the builder; on O and later the
        // notification is posted to the channel with that id.
        String NOTIFICATION_CHANNEL_ID = "dhq_push_channel";
        String channelName = "DHQ Push Service";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name and description, so
            // calling this on every start creates no duplicates.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Push service checker");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText("Checking for new notifications");
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
        // The small icon depends on Utils.getSdkVersion: Marshmallow (API 23) and later use
        // notification_icon, and older versions use iconbw.
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M)
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        else
            notificationBuilder.setSmallIcon(R.drawable.iconbw);

        Notification notification = notificationBuilder.build();
        return notification;
    }
    public ForegroundServiceForPushNotification() {
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground comes before anything that can throw, because a service launched with
        // startForegroundService must enter the foreground promptly or the system stops the app.
        // The id is 1 because it must be non-zero.
        startForeground(1, createForegroundNotification());
        // start the messaging service
        try {
            Intent i = new Intent(this, MyFirebaseMessagingService.class);
            startService(i);
        }
        catch (Exception e) {
         Utils.logException(e,"onStartCommand", ForegroundServiceForPushNotification.class.getSimpleName());
        }
        // The Handler is bound to the thread running onStartCommand, which is the main thread, so
        // the stop runs there after 8000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    // On O and later, stopForeground(true) drops only the foreground state and its
                    // notification, and the service keeps running. On older versions, stopSelf
                    // stops the service.
                    stopForeground(true);
                }else{
                    stopSelf();
                }
            }
        }, 8000);



        // With START_NOT_STICKY the system does not recreate the service if it is killed, so a new
        // start needs another startForegroundService call, such as those in AlarmReceiver or
        // NotificationWorker.
        return Service.START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null rejects bind requests.
        return null;
    }




}
