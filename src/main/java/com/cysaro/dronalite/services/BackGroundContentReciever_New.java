/*
 * Runs a service that, if the network is usable when it is created, starts a Timer whose task asks
 * CategoryManager to fetch a URL for the stored registration id every five days. The TimerTask
 * reaches the service through the static getInterval and triggerSend helpers. It records its own
 * thread so cancelTimer can interrupt the sleep that follows each fetch. onDestroy always follows
 * cancellation with an alarm that restarts this service five days later. No interval setting is
 * read, and nothing happens when the service is created offline.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;

import app.category.CategoryManager;
import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;

import java.util.Timer;
import java.util.TimerTask;

public class BackGroundContentReciever_New extends Service {

    public long intervalMillis;
    public Timer contentTimer;
    public Context context;
    /**
     * Written by the timer thread and read by cancelTimer. volatile makes the latest thread
     * visible to the thread that interrupts it.
     */
    private volatile Thread timerThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void cancelTimer() {
        if (contentTimer != null) {
            contentTimer.cancel();
        }
        Thread t = timerThread;
        if (t != null) {
            t.interrupt();
        }
    }

    public final void startTimer() {

        TimerTask updataTaskData = new TimerTask() {
            public void run() {

                try {
                    timerThread = Thread.currentThread();
                    if (Utils.isNetworkUsable(BackGroundContentReciever_New.this)) {
                        triggerSend(BackGroundContentReciever_New.this);
                        // After each fetch the timer thread sleeps a full five-day interval.
                        // cancelTimer's interrupt ends that sleep with an InterruptedException
                        // that the catch logs.
                        Thread.sleep(getInterval(BackGroundContentReciever_New.this));
                    }

                } catch (Exception e) {
                    Utils.logByLevel("e", this.getClass().getSimpleName(), "ContentIntervalTimer InterruptedException" + e.toString());
                }
            }
        };

        // A delay of 0 makes the first fetch run as soon as the timer is scheduled.
        contentTimer.scheduleAtFixedRate(updataTaskData, 0, intervalMillis);
    }

    public static long getInterval(BackGroundContentReciever_New b) {
        return b.intervalMillis;
    }

    public static void triggerSend(BackGroundContentReciever_New b) {
        b.sendContent();
    }

    public final void sendContent() {

        // The device id and registration id are looked up again on every tick, so a registration
        // id stored after startup is used on the next run.
        CategoryManager categoryManager = new CategoryManager(context);
        String deviceId = AppState.getInstance().getDeviceId(context);
        String registrationId = DBManager.getInstance().getRegistrationId(deviceId);
        categoryManager.fetchUrl(context, registrationId);

    }

    public final void scheduleRestartAlarm() {
        //schedule service to restart
        PendingIntent pendingIntent;
        Intent restartServiceIntent = new Intent();
        restartServiceIntent.setClass(this, BackGroundContentReciever_New.class);

        pendingIntent = PendingIntent.getService(this, 0, restartServiceIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmService = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        // The trigger is an absolute RTC time five days from now.
        alarmService.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 5, pendingIntent);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppInitializer.initialize(this);

    }

    @Override
    public void onCreate() {

        super.onCreate();
        try {
            context = this;
            AppInitializer.initialize(this);
            // If the service is created offline, contentTimer stays null. cancelTimer checks for
            // null before cancelling.
            if (Utils.isNetworkUsable(this)) {
                AppState.getInstance().getDeviceId(this);
                contentTimer = new Timer();
                // AlarmManager.INTERVAL_DAY is 86,400,000 ms, so this gives 432,000,000 ms. The
                // factor 1 leaves the value unchanged.
                intervalMillis = 1 * AlarmManager.INTERVAL_DAY * 5;
                startTimer();
            }
        } catch (Error e) {
            Log.d("", e.getMessage());

        } catch (Exception e) {
            Utils.logException(e, "", "");

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppInitializer.initialize(this);
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        try {
            cancelTimer();
            // This runs on every destroy, with no preference check, so each destroy sets a
            // PendingIntent that starts this service again.
            scheduleRestartAlarm();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } catch (Error e) {
            Log.d("", e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Utils.logExceptionDetails(9008, "Low Memory", AppState.getInstance().getDeviceId(this), this, null);
    }
}
