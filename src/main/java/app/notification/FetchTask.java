/*
 * Builds the Intent that opens the app's first screen after a launch or sign-in, then copies
 * launch-source extras onto it. The target comes from the isFromPassword extra and two stored
 * preferences. The banner URL is attached only when the network is usable, the caller is not the
 * notification page, and the caller is neither sign-in nor a shortcut. Otherwise the notification
 * or shortcut extras are copied and the intent clears the task. The later blocks copy the caller's
 * own shortcut action and the search and universal-link extras, which requires context to be an
 * Activity.
 */
package app.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;

public class FetchTask {

    /**
     * Any exception is logged, and the method returns whatever intent was built up to that point.
     * That result is null if the exception came before a target class was chosen.
     */
    public static Intent createStartIntent(Context context, Bundle extras, boolean isFromSignIn) {
        Intent intent = null;
        try {
            boolean isCustomHomeScreenEnabled = StatusBars.hasCustomHomeScreenPref(context);
            boolean isFromPasswordActivity = extras != null && extras.getBoolean("isFromPassword", false);
            // The password flag takes priority: when isFromPassword is true, the target is
            // CustomHomeScreenActivity whatever the stored preferences say.
            if (isFromPasswordActivity) {
                intent = new Intent(context, CustomHomeScreenActivity.class);
            } else if (StatusBars.getShowCustomHomeScreen(context)) {
                intent = new Intent(context, ActionButtonWebview.class);
                Utils.addActionExtras(intent, "homescreen", 6, false);
            } else {
                intent = new Intent(context, HomePackageActivity.class);
            }
            String bannerUrl = AppState.getInstance().getMeta().getApplicationVO().getBannerUrl();
            boolean isFromNotificationPage = extras != null && extras.getBoolean("notificationPage", false);
            boolean isFromShortcut = extras != null && extras.getBoolean("shortcut_click", false);
            intent.putExtra("fromSignIn", isFromSignIn);
            // The banner counts only if it is non-empty and is not the text NA or null in any
            // letter case. For example, "NULL" fails this test, so the else branch adds the
            // clear-task flags instead.
            if (Utils.isNetworkUsable(context) && !isFromNotificationPage && !(bannerUrl.equals("")) && !bannerUrl.equalsIgnoreCase("NA") && !bannerUrl.equalsIgnoreCase("null")) {
                // Only this branch attaches the banner URL, and it adds no task flags, so the
                // target starts without clearing the existing task. It also forces fromSignIn back
                // to false and sets Utils.isInitialized.
                if (!isFromSignIn && isCustomHomeScreenEnabled && !isFromShortcut) {
                    intent.putExtra("url", bannerUrl);
                    intent.putExtra("fromGrid", false);
                    intent.putExtra("fromSignIn", false);
                    Utils.isInitialized = true;
                } else {
                    if (isFromNotificationPage) {
                        Utils.putNotificationExtras(context, intent, extras);
                    } else if (isFromShortcut) {
                        intent.putExtra("shortcut_click", true);
                        intent.putExtra("shortcut_app_id", extras.getString("shortcut_app_id"));
                        intent.setAction("shortcut_open_microapp");
                        intent.putExtra("universal_link_payload", extras.getString("universal_link_payload"));
                    }
                    // NEW_TASK together with CLEAR_TASK removes the existing task, so the target
                    // becomes the only activity in it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } else {
                if (isFromNotificationPage) {
                    Utils.putNotificationExtras(context, intent, extras);
                } else if (isFromShortcut) {
                    intent.putExtra("shortcut_click", true);
                    intent.putExtra("shortcut_app_id", extras.getString("shortcut_app_id"));
                    intent.setAction("shortcut_open_microapp");
                    intent.putExtra("universal_link_payload", extras.getString("universal_link_payload"));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // This block reads the intent that launched the caller, so a shortcut launch carries
            // over even when extras had no shortcut_click. A non-Activity context throws
            // ClassCastException here; it is caught below, and the remaining extras are then
            // skipped.
            if (((Activity) context).getIntent().getAction() != null && ((Activity) context).getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", ((Activity) context).getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            if (extras != null && extras.getBoolean("isFromGoogleSearch", false)) {
                intent.putExtra("isFromGoogleSearch", true);
                intent.putExtra("query", extras.getString("query"));
            }
            if (extras != null && extras.getBoolean("loadUniversalLinkInWebView", false)) {
                intent.putExtra("loadUniversalLinkInWebView", true);
                intent.putExtra("universalLink", extras.getString("universalLink"));
            }
            if (extras != null && extras.getBoolean("openContentFromUniversalLink", false)) {
                intent.putExtra("openContentFromUniversalLink", true);
                intent.putExtra("openContentKeyFromUniversalLink", extras.getString("openContentKeyFromUniversalLink"));
            }
        } catch (Exception e) {
            Utils.logException(e, "StartBannerOrGridActivity", "SplashScreenActivity");
        }
        return intent;
    }
}
