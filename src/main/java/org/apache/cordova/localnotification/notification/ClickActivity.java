package org.apache.cordova.localnotification.notification;

/**
 * Started by a click on a local notification: opens the app and removes the notification.
 */
public class ClickActivity extends AbstractClickActivity {

    @Override
    public void onClick(Notification notification) {
        // The app is opened first, then the notification is cancelled by its id.
        launchApp();
        notification.clear();
    }

    @Override
    public Notification buildNotification(Builder builder) {
        // The Builder's result is returned with nothing added.
        return builder.build();
    }
}
