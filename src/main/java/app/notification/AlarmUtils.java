/*
 * Static helpers for two jobs. cancelAlarm removes an AlarmManager alarm tied to a service intent
 * for the given class. getCurrentTimestamp formats the current time in GMT using a date pattern
 * read from string resources.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.mondelezphil.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmUtils {
    private static SimpleDateFormat inputDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public static void cancelAlarm(Context context, Class<?> cls) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, cls);
        // Cancelling matches an equal intent (same target class) and request code 0, so only an
        // alarm whose PendingIntent was built the same way is removed; a null AlarmManager skips
        // the cancel silently, and exceptions are only logged.
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        if(alarmMgr != null) {
            try {
                alarmMgr.cancel(pi);
            } catch (Exception e) {
                Utils.logException(e, "cancelAllAlarms", "Utils");
            }
        }
    }

    public static String getCurrentTimestamp(Context context) {
        DateFormat simpleDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return simpleDateFormat.format(new Date());
    }
}
