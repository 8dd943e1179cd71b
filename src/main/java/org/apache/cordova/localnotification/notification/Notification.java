package org.apache.cordova.localnotification.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * A local notification built by Builder from its options.
 */
public class Notification {

    // Application context
    private final Context context;

    // Notification options
    private final Options options;

    public Notification(Context context, Options options, NotificationCompat.Builder builder, Class<?> receiver) {
        this.context = context;
        this.options = options;
    }

    /**
     * Removes the notification from the status bar.
     */
    public void clear() {
        // Cancels by the "id" option. Options without an id use 0, so they all cancel the same
        // notification.
        NotificationManagerCompat.from(context).cancel(options.getId());
    }
}
