/*
 * Reads one string from the default shared preferences through the application context, returning
 * defaultValue when that context is not yet available or the key is missing.
 */
package dhq__.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cysaro.dronalite.queueTasks.ApplicationController;

/**
 * Static reader of the app's default preferences.
 */
public class PrefsHelper {

    public static String get(String key, String defaultValue) {
        Context context = ApplicationController.getAppContext();
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
