/*
 * Looks up the device brand in a table of vendor auto-start screens and starts the first screen
 * that resolves on this device. If none does, it opens the app's details page in system settings.
 * The result tells whether some screen was started. The single lazily created instance keeps no
 * state of its own.
 */
package app.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the phone maker's auto-start settings screen, so the user can let the app start in the
 * background. Brands without a known screen get the app's system settings page.
 */
public class AutoStartManager {

    /**
     * Each row holds a lowercase brand, a package and an activity class. A row is picked only when
     * its brand equals the lowercased Build.BRAND exactly.
     */
    private static final String[][] SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
            {"nokia", "com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"},
    };

    private static AutoStartManager instance;

    public static synchronized AutoStartManager getInstance() {
        if (instance == null) {
            instance = new AutoStartManager();
        }
        return instance;
    }

    public boolean openAutoStartSettings(Context context) {
        String brand = android.os.Build.BRAND.toLowerCase();
        for (String[] screen : SCREENS) {
            if (screen[0].equals(brand)) {
                Intent intent = new Intent().setComponent(new ComponentName(screen[1], screen[2]));
                // NEW_TASK is needed because the context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The resolve check skips screens that do not exist on this device, so a missing
                // screen moves on to the next row and then to the fallback instead of throwing.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fallback is not resolved first. Any exception from startActivity gives false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
