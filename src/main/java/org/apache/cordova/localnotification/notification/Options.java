package org.apache.cordova.localnotification.notification;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import org.json.JSONObject;

/**
 * The options of one local notification, as passed from JavaScript in JSON.
 */
public class Options {

    // Application context
    private final Context context;

    // The options as given
    private JSONObject options = new JSONObject();

    public Options(Context context) {
        this.context = context;
    }

    public Options parse(JSONObject options) {
        // The given object is held, not copied, so later changes to it show in every getter.
        this.options = options;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        // optInt also takes numeric text, so "5" gives 5. A missing or non-numeric id gives 0.
        return options.optInt("id", 0);
    }

    public String getIdStr() {
        return String.valueOf(getId());
    }

    public String getTitle() {
        return options.optString("title", "");
    }

    public String getText() {
        return options.optString("text", "");
    }

    public int getBadgeNumber() {
        return options.optInt("badge", 0);
    }

    public boolean isAutoClear() {
        // Unless set otherwise, a notification clears on tap and is not ongoing.
        return options.optBoolean("autoClear", true);
    }

    public boolean isOngoing() {
        return options.optBoolean("ongoing", false);
    }

    /**
     * "res://platform_default" is the device's notification sound; none is null.
     */
    public Uri getSoundUri() {
        String sound = options.optString("sound", "");
        if (sound.isEmpty())
            return null;
        if (sound.equals("res://platform_default"))
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Any other value, such as a file or content uri, is parsed as is.
        return Uri.parse(sound);
    }

    /**
     * The drawable named by "smallIcon" (with or without "res://"), or 0.
     */
    public int getSmallIcon() {
        String icon = options.optString("smallIcon", "").replace("res://", "");
        if (icon.isEmpty())
            return 0;
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    /**
     * The opaque color of hex "RRGGBB" under "led", or 0.
     */
    public int getLedColor() {
        return parseColor(options.optString("led", ""));
    }

    /**
     * The opaque color of hex "RRGGBB" under "color", or 0.
     */
    public int getColor() {
        return parseColor(options.optString("color", ""));
    }

    private int parseColor(String hex) {
        if (hex.isEmpty())
            return 0;
        // "#FF8800" gives 0xFFFF8800; alpha is always forced opaque. Text that is not hex throws
        // NumberFormatException.
        return Integer.parseInt(hex.replace("#", ""), 16) | 0xFF000000;
    }

    @Override
    public String toString() {
        return options.toString();
    }
}
