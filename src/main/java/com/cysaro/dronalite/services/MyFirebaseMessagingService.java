/*
 * Receives Firebase Cloud Messaging data messages and new registration tokens. onMessageReceived
 * copies a non-empty data map into a Bundle. Messages with a "bk" key go to UpshotPushPresenter.
 * All other messages go to forwardNotification, which enqueues the data for
 * NotificationInvokerService. Any Throwable on the first path also ends in forwardNotification.
 * Refreshed tokens are saved only for a signed-in user, and the remaining lifecycle overrides only
 * log.
 */
package com.cysaro.dronalite.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.Utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.notification.FileUtils;

import java.util.Map;

import org.apache.cordova.upshot.UpshotPushPresenter;

/*
* Class to handle incoming messages from FCM
* */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /*
     * Handler to process notification or message
     * @param message , content with data from FCM
     * */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        Bundle b;


            try {

                // A message with an empty data map is ignored, and nothing is forwarded.
                if (message.getData().size() > 0) {

                    Log.d("MyFirebaseMsgService", "Message data payload: " + message.getData());
                    prepareMessageHandling();

                    b = new Bundle();
                    for(Map.Entry<String, String> entry : message.getData().entrySet()) {
                        b.putString(entry.getKey(), entry.getValue());
                    }
                    if(b.containsKey("bk")) {
                        UpshotPushPresenter.getInstance().sendNotification(message.getData(), b, this);
                    } else {
                        forwardNotification(message);
                    }
                }
            }
            catch(Throwable t) {
                // Catching Throwable sends even Errors from the presenter path to the invoker
                // service, which receives the full data map again.
                forwardNotification(message);
            }
    }

    public final void prepareMessageHandling() {
    }

    public final void forwardNotification(RemoteMessage message) {
        // A null message returns here instead of failing on getData.
        if (message == null) return;
        try {

            Bundle bundle = new Bundle();

            for(Map.Entry<String, String> entry : message.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            // JobIntentService needs the same job id, here 13, for every enqueue to one service
            // class. The data travels as the "bundle" extra that NotificationInvokerService reads.
            JobIntentService.enqueueWork(getApplicationContext(), NotificationInvokerService.class, 13,
                    new Intent(getApplicationContext(), NotificationInvokerService.class).putExtra("bundle", bundle));

        }
        catch(Exception e) {
            Log.d("MyFirebaseMsgService", "exception "+ "while receiving notification "+e.getMessage());
        }
    }

    public final void registerToken(String refreshedToken) {
        // Without a signed-in user the token is only logged by onNewToken, not saved.
        if(FileUtils.isUserSignedIn(this)) {
            Utils.saveRegistrationId(getApplicationContext(), refreshedToken);
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {

        Log.d("MyFirebaseMsgService", "Refreshed token: " + refreshedToken);

        registerToken(refreshedToken);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("ddd", "Push service onUnbind called");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("ddd", "Push service onRebind called");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ddd", "Push service started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ddd", "Push service destroyed");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("ddd", "Push service onLowMemory called");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("ddd", "Push service onTaskRemoved called");
    }
}
