/*
 * Runs a background service that, if the network is usable when it is created, sends a device
 * report on a java.util.Timer every intervalMillis. If the network is not usable, it runs an
 * offline-day reminder check instead. onCreate reads the interval index from the settings table
 * and starts the timer. Each tick calls sendContent through the static helpers and then sleeps for
 * one interval on the timer thread. cancelTimer stops the Timer and interrupts that sleep, and
 * onDestroy calls it before it may schedule a restart alarm. context is set in onCreate and must
 * be set before sendContent runs.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.recievers.AlarmReciever;
import com.cysaro.mondelezphil.R;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BackGroundContentReciever extends Service {
    public static boolean isReceiverActive = false;
    public long intervalMillis;
    public Timer contentTimer;
    public Context context;
    public String deviceId;
    public static boolean contentSent = false;
    public static boolean checkForUpdates = false;
    /**
     * Set from inside the TimerTask so cancelTimer can interrupt the thread that is sleeping in
     * run(). volatile makes that write visible to the thread that calls cancelTimer.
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
            // The interrupt wakes the Thread.sleep in the task, which throws InterruptedException
            // that the task's catch logs. Timer.cancel alone does not stop a task that is already
            // running.
            t.interrupt();
        }
    }

    public final void startTimer() {

        TimerTask updataTaskData = new TimerTask() {
            public void run() {

                try {
                    timerThread = Thread.currentThread();
                    if (Utils.isNetworkUsable(BackGroundContentReciever.this)) {
                        triggerSend(BackGroundContentReciever.this);
                        // Timer runs every task on one thread, so no other run of this task starts
                        // while this sleep lasts.
                        Thread.sleep(getInterval(BackGroundContentReciever.this));
                    }

                } catch (Exception e) {
                    Utils.logByLevel("e", this.getClass().getSimpleName(), "ContentIntervalTimer InterruptedException" + e.toString());
                }
            }
        };

        // A delay of 0 makes the first send immediate. Timer throws IllegalArgumentException if
        // intervalMillis is zero or negative, and onCreate's catch logs it.
        contentTimer.scheduleAtFixedRate(updataTaskData, 0, intervalMillis);
    }

    /**
     * These static helpers let the anonymous TimerTask reach this service's field and method
     * through an explicit instance.
     */
    public static long getInterval(BackGroundContentReciever b) {
        return b.intervalMillis;
    }

    public static void triggerSend(BackGroundContentReciever b) {
        b.sendContent();
    }

    public final void sendContent() {
        if (Utils.isNetworkUsable(context)) {
            try {

                String mDid = AppState.getInstance().getDeviceId(context);

                String channelName = DBManager.getInstance().getChannel(mDid, context);
                JSONObject jsonObject = new JSONObject();
                // The payload carries the device id, the channel name, and the app version and
                // name from string resources, as
                // {"did":…,"channame":…,"appversion":…,"appname":…}.
                jsonObject.put("did", mDid).put("channame", channelName).put("appversion", getResources().getString(R.string.version_name)).put("appname", getResources().getString(R.string.app_name));

                Utils.getUserUid(jsonObject.toString(), context, true);

                // The static flag is cleared only when getUserUid returned without an exception.
                contentSent = false;

            } catch (Error e) {
                Log.d("", e.getMessage());

            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        } else
            showReminderIfDue();
    }

    public final void scheduleRestartAlarm() {
        //schedule service to restart
        PendingIntent pendingIntent;
        Intent restartServiceIntent = new Intent();
        restartServiceIntent.setClass(this, BackGroundContentReciever.class);

        pendingIntent = PendingIntent.getService(this, 0, restartServiceIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmService = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        alarmService.set(AlarmManager.RTC_WAKEUP, 10000, pendingIntent);

    }

    public final void showReminderIfDue() {

        String currentDate = new SimpleDateFormat(getResources().getString(R.string.standard_date_format)).format(new Date());
        // An empty stored offline day is replaced by today's date, formatted with the resource
        // date format.
        if (DBManager.getInstance().getLastOfflineDay().equals("")) {
            DBManager.getInstance().saveLastOfflineDay(currentDate);
        } else if (!DBManager.getInstance().getLastOfflineDay().equalsIgnoreCase("9")) {
            // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent,
            // so this only tests whether an AlarmReciever broadcast already exists. A stored value
            // of "9" skips this test entirely.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, AlarmReciever.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

            boolean alarmUp = (pendingIntent != null);

            // The stored day and today's date go to Utils.getDateDifferenceMillis only when no
            // such broadcast exists.
            if (!alarmUp) {
                Utils.getDateDifferenceMillis(DBManager.getInstance().getLastOfflineDay(), currentDate, this);
            }
        }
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
            if (Utils.isNetworkUsable(this)) {
                deviceId = AppState.getInstance().getDeviceId(this);
                contentTimer = new Timer();
                int index = DBManager.getInstance().getIntColumn("getcontent_time_settings", "settings_table", deviceId);
                // The chosen percentarray entry is multiplied by 60000 (6 * 10000), so an entry of
                // "5" gives 300000 ms, which is five minutes. A bad index or a non-numeric entry
                // throws, gets logged, and leaves the timer unstarted.
                intervalMillis = Integer.parseInt(getResources().getStringArray(R.array.percentarray)[index]) * 6 * 10000;
                startTimer();
            } else
                showReminderIfDue();
        } catch (Error e) {
            Log.d("", e.getMessage());

        } catch (Exception e) {
            Utils.logException(e, "", "");

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppInitializer.initialize(this);
        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate again, which restarts the timer if the network is usable.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        try {
            cancelTimer();
            if (Utils.isNetworkUsable(this)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                String assThread = sharedPreferences.getString("atOffline", "0");
                String devThread = sharedPreferences.getString("atBatteryLow", "0");
                // Both preferences default to "0" when absent. The restart alarm is therefore
                // scheduled unless "atOffline" or "atBatteryLow" has been stored with some other
                // value.
                if (assThread.equalsIgnoreCase("0") && devThread.equalsIgnoreCase("0")) {
                    scheduleRestartAlarm();
                }
            } else
                showReminderIfDue();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } catch (Error e) {
            Log.d("", e.getMessage());
        }
        // super.onDestroy runs last, outside the try, so it still runs when stopping the timer or
        // setting the alarm fails.
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Utils.logExceptionDetails(9008, "Low Memory", AppState.getInstance().getDeviceId(this), this, null);
    }
}
