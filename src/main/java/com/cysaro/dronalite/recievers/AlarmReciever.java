package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.BackGroundContentReciever;

/**
 * Receives the offline-days alarm and starts the background service, which checks the offline
 * days again.
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A failed start is only logged, so the receiver does not crash and the alarm stays as
            // scheduled.
            context.startService(new Intent(context, BackGroundContentReciever.class));
        } catch (Exception e) {
            Utils.logException(e, "onReceive", "AlarmReciever");
        }
    }
}
