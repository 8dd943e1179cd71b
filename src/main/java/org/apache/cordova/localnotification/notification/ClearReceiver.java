package org.apache.cordova.localnotification.notification;

/**
 * Receives the delete intent of a local notification.
 */
public class ClearReceiver extends AbstractClearReceiver {

    @Override
    public void onClear(Notification notification) {
        // Cancels by the notification's "id" option.
        notification.clear();
    }
}
