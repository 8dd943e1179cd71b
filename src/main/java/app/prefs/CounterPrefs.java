/*
 * Static getters and setters over one private preferences file. Both counters read 0 when they are
 * unset. Setters write with apply, so later reads in the same process see the new value at once
 * while the disk write happens in the background. Incrementing is left to the caller as a read
 * followed by a set.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters kept in the app's private preferences: launches with notifications off, and the id of
 * the last posted notification.
 */
public class CounterPrefs {
    /**
     * Renaming the file or a key leaves the stored values behind, and the counters start again
     * from 0.
     */
    public static final String PREFS_NAME = "counter_prefs";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_NOTIFICATION_ID = "notification_id";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getLaunchCount(Context context) {
        return getPrefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        getPrefs(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    public static int getNotificationId(Context context) {
        return getPrefs(context).getInt(KEY_NOTIFICATION_ID, 0);
    }

    public static void setNotificationId(Context context, int id) {
        getPrefs(context).edit().putInt(KEY_NOTIFICATION_ID, id).apply();
    }
}
