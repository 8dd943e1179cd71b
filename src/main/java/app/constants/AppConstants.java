/*
 * Mutable static fields shared as flags and values across screens, tasks and services, next to a
 * few constants. The fields are plain statics with no synchronization. Any value set at runtime
 * lasts only as long as the process and starts again from these initial values.
 */
package app.constants;

import android.os.Environment;

/**
 * App-wide static settings and flags shared between screens, tasks and services.
 */
public class AppConstants {
    // storage root that holds the legacy "/dhq" folder
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String SUPPORT_URL = "https://portal.example/support";
    public static final String TOKEN_PLACEHOLDER = "{{access_token}}";
    // keys of the tags set on a download task
    public static final int TAG_KEY_CID = 1;
    public static final int TAG_KEY_REQUEST = 2;
    public static final String firstChannelName = "General";
    public static final String secondChannelName = "Downloads";
    public static final String thirdChannelName = "Reminders";
    /**
     * Empty until some code sets it.
     */
    public static String auditUrl = "";
    public static String currentScreen;
    public static String currentCid;
    public static boolean closeAppOnBack = false;
    public static boolean fromActivityResult = false;
    public static boolean schemeLaunch = false;
    public static boolean accessTokenRefreshing = false;
    public static boolean gridUpdated = false;
    public static boolean metaUpdated = false;
    public static boolean refreshInProgress = false;
    public static boolean sessionActive = false;
    public static boolean refreshRequired = false;
    public static boolean syncRequired = false;
    public static boolean metaRequired = false;
    public static boolean skipLicenseCheck = false;
    public static boolean pendingRefresh = false;
    public static boolean externalActivityOpen = false;

    // the content id open on screen, or null
    public static String getCurrentCid() {
        return currentCid;
    }

    /**
     * The id is stored as given, with no check; null clears it.
     */
    public static void setCurrentCid(String cid) {
        currentCid = cid;
    }

    /**
     * A new array is built on each call, so a caller that changes it does not affect later
     * callers. The order is prod, beta, dev.
     */
    public static String[] getEnvironments() {
        return new String[]{"prod", "beta", "dev"};
    }

    /**
     * Keeps only the most recent name and overwrites the previous one.
     */
    public static void trackScreen(String screenName) {
        currentScreen = screenName;
    }
}
