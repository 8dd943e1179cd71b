/*
 * Rebuilds a cleared notification from the options JSON that Builder's delete intent carries under
 * the NOTIFICATION_OPTIONS extra, then hands it to the subclass through onClear, so subclasses
 * only decide what clearing means.
 */
package org.apache.cordova.localnotification.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class AbstractClearReceiver extends BroadcastReceiver {

    abstract public void onClear(Notification notification);

    /**
     * Called when the notification has been cleared.
     *
     * @param context The application context
     * @param intent  The received intent with options
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        JSONObject options;

        // Options that fail to parse are logged and the broadcast is dropped, so onClear is never
        // called for them.
        try {
            String o = extras.getString("NOTIFICATION_OPTIONS");
            options = new JSONObject(o);
        } catch (JSONException e) {
            Utils.logException(e,"","");
            return;
        }

        Notification notification = new Builder(context, options).build();

        onClear(notification);
    }
}
