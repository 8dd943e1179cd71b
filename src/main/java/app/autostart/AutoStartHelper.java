package app.autostart;

import android.content.Context;

/**
 * Remembers whether the auto-start settings were already offered, so they open only once.
 */
public class AutoStartHelper {

    public static final String prefKey = "auto_start_shown";
    private static final String PREFS = "auto_start_pref";

    public static boolean isAutoStartChecked(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(prefKey, false);
    }

    /**
     * isAutoStartChecked reads only prefKey, so it sees this flag only when key is prefKey.
     */
    public static void setAutoStartShown(Context context, String key, boolean shown) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, shown).apply();
    }
}
