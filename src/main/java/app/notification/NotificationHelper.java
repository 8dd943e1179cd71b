/*
 * Builds and posts the app's system notifications, launcher icon badges and in-app alert dialogs.
 * A push payload arrives as a Bundle in showPushNotification, which may record it as pending in
 * DBManager, builds a NotificationCompat with a picture or text style plus optional button or
 * inline-reply actions (made by createActionIntent, buildActionIntent and createPendingIntent),
 * posts it, and updates the badge. sendNotification, reached through handleNotification, can
 * vibrate, play a tone and open a dialog-themed activity, and while the app is not visible turns
 * some event types into simple notifications through showSimpleNotification. Notification ids come
 * from counters persisted in CounterPrefs and default SharedPreferences, and a launch counter
 * shared with Utils drives a repeated prompt to enable notifications.
 */
package app.notification;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import com.bumptech.glide.Glide;

import app.db.AppInitializer;
import app.db.DBManager;
import app.prefs.CounterPrefs;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DialogThemeNotificationActionActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.services.NotificationActionInvokerService;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelezphil.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers and no instance state; the state it reads and writes lives in Utils,
 * AppState, CounterPrefs, SharedPreferences and the database.
 */
public class NotificationHelper {

  /**
   * Displays the alert popup shown for enable app notifications
   */
  static public void showEnableNotificationsDialog(Context context) {

    // The dialog is inflated from my_dialog_layout, so messageText, negativeBtn and positiveBtn
    // must exist in that layout or the lookups below return null.
    final Dialog dialog = new Dialog(context);
    dialog.setContentView(R.layout.my_dialog_layout);

    final TextView msgTxt = (TextView) dialog.findViewById(R.id.messageText);
    final TextView cancel = (TextView) dialog
        .findViewById(R.id.negativeBtn);
    final TextView ok = (TextView) dialog.findViewById(R.id.positiveBtn);
    // The message is the enabler text followed by a space and the app name.
    msgTxt.setText(context.getResources().getString(R.string.notification_enabler_msg) + " " + context.getResources().getString(R.string.app_name));
    // Typefaces are loaded from the assets folder on every call; createFromAsset throws if the
    // font file is not packaged there.
    Typeface font = Typeface.createFromAsset(context.getAssets(), "Montserrat_Light.ttf");
    msgTxt.setTypeface(font);

    ok.setText(context.getResources().getString(R.string.settingsStr));
    cancel.setText(context.getResources().getString(R.string.cancelStr));
    cancel.setTypeface(Typeface.createFromAsset(context.getAssets(),
        "Montserrat_Medium.ttf"));

    ok.setTypeface(Typeface.createFromAsset(context.getAssets(),
        "Montserrat_Medium.ttf"));

    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent;
        // From API 24 the app's notification settings screen is targeted directly; the package is
        // passed both as the raw "app_package" and "app_uid" extras and as
        // Settings.EXTRA_APP_PACKAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          intent = new Intent();
          intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
          intent.putExtra("app_package", context.getPackageName());
          intent.putExtra("app_uid", context.getApplicationInfo().uid);
          intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

        } else {
          // Below API 24 the generic app details screen opens instead, addressed by a "package:"
          // URI built from this app's package name.
          intent = new Intent(
              Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
              Uri.fromParts("package", context.getPackageName(), null));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        dialog.dismiss();
      }
    });
    dialog.show();

  }

  /**
   * increments the app launch count
   */
  static public void incrementLaunchCount(Activity context) {

    // Reads the persisted count, adds one, writes it back and mirrors it in
    // Utils.currentOpenCount. Example: a stored 5 becomes 6, which is above 5, so the dialog is
    // shown and the count resets to 0; the prompt therefore appears on every sixth counted launch.
    Utils.currentOpenCount = CounterPrefs.getLaunchCount(context);
    Utils.currentOpenCount++;
    CounterPrefs.setLaunchCount(context, Utils.currentOpenCount);
    // The count is read back from CounterPrefs rather than taken from the local value, so the test
    // sees what was stored.
    if (CounterPrefs.getLaunchCount(context) > 5) {
      showEnableNotificationsDialog(context);
      CounterPrefs.setLaunchCount(context, 0);
    }
  }

  /**
   * Counts launches while notifications are disabled so that the popup for
   * enabling them is shown after enough launches
   */
  static public void checkNotificationEnabled(Activity context) {

    // While notifications are off each call counts a launch; once they are on, the counter resets
    // so a later disable starts counting from zero again.
    NotificationManagerCompat notificationManager = getNotificationStatus(context);
    boolean areLnotificationsEnabled = notificationManager.areNotificationsEnabled();
    if (!areLnotificationsEnabled) {
      incrementLaunchCount(context);
    } else {
      // Utils.isFetchInProgress is only set on the enabled path.
      Utils.isFetchInProgress = true;
      CounterPrefs.setLaunchCount(context, 0);
    }
  }

  /**
   * Clears the launcher icon badge by broadcasting a zero count in the intent format one of three
   * launcher families expects, picked by a substring match on the lowercased Build.MANUFACTURER;
   * any other manufacturer gets no broadcast. Each broadcast names the launcher activity, hence
   * the early return when Utils finds none. Any exception is logged with the caller's class name
   * and not rethrown.
   */
  static public void clearAppBadge(Context context) {
    String launcherClassName = Utils.getLauncherClassName(context);
    if (launcherClassName == null) {
      return;
    }
    try {
      // Lowercasing with Locale.US keeps the match independent of the device locale's case rules.
      if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", 0);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(badgeIntent);
      } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("sony")) {
        Intent badgeIntent = new Intent();
        badgeIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
            launcherClassName);
        // SHOW_MESSAGE false together with message "0" hides the badge rather than showing a zero.
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", "0");
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
            context.getPackageName());
        context.sendBroadcast(badgeIntent);
      } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("htc")) {
        // This family takes two broadcasts: a shortcut count keyed by package name, then a
        // notification count keyed by the flattened launcher component.
        String packageNamecopy = context.getPackageName();
        final String htcUpdateShortcutSender = "com.htc.launcher.action.UPDATE_SHORTCUT";
        final String htcSendShortcutPackagename = "packagename";
        final String htcSendShortcutCount = "count";

        Intent intent = new Intent(htcUpdateShortcutSender);
        intent.putExtra(htcSendShortcutPackagename, packageNamecopy);
        intent.putExtra(htcSendShortcutCount, 0);
        context.sendBroadcast(intent);

        Intent setNotificationIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        ComponentName localComponentName = new ComponentName(context.getPackageName(), launcherClassName);
        setNotificationIntent.putExtra("com.htc.launcher.extra.COMPONENT", localComponentName.flattenToShortString());
        setNotificationIntent.putExtra("com.htc.launcher.extra.COUNT", 0);
        context.sendBroadcast(setNotificationIntent);
      }
    } catch (Exception e) {
      Utils.logException(e, "clearAppIconNotificationBadge", context.getClass().getSimpleName());
    }

  }

  /**
   * Displays the desktop notification shown for push message
   */
  static public void showPushNotification(Context context, Bundle extras, String iconLargePassed) {
    // Every String field below starts empty, but a key absent from extras turns it into null,
    // since Bundle.get returns null for missing keys.
    Utils.logByLevel("i", "Start", "notification");
    String message = "";
    String catId = "";
    String new_notification_id = "";
    String redirectTo = "";
    String hiddenPayload = "";
    // The same preferences file is read by showDownloadedZipNotification; Utils decides from it
    // whether sound is on.
    SharedPreferences alertTypePreference =
        context.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE);

    // The pending count is read before this message may be inserted below, and that earlier value
    // is used for both the notification number and the badge. Example: with 3 pending, the number
    // and badge show 3 even after this push is stored.
    int numberOfNotifications = DBManager.getInstance().countPendingNotifications();

    boolean enabledSound = Utils.isNotificationSoundEnabled(alertTypePreference);

    String action_data_array = "";
    // retrieve the data from the notification
    if (extras != null) {
      // Each value is cast to String; a non-String value throws, is logged, and leaves the
      // remaining fields at their previous values. ListActivity.notificationCount only grows when
      // all reads succeed.
      try {
        message = (String) extras.get("payload");
        catId = (String) extras.get("cid");
        redirectTo = (String) extras.get("redirectTo");
        hiddenPayload = (String) extras.get("hidden_payload");
        new_notification_id = (String) extras.get("noti_id");
        action_data_array = (String) extras.get("action_data_array");
        ListActivity.notificationCount = ListActivity.notificationCount + 1;
      } catch (Exception e) {
        Utils.logException(e, "displayPushNotification", "Utils");
      }
    }

    // The notification is built when either a payload or a title is present.
    if (message != null || extras.get("title") != null) {
      // The database layer is initialised before the pending-notification writes that follow.
      AppInitializer.initialize(context);

      // A message is stored as pending when cid is non-empty and not "0", or when cid is "0" and
      // redirectTo is exactly "openStatusApp"; any other push is shown but not stored.
      if (!TextUtils.isEmpty(catId) && (!catId.equalsIgnoreCase("0"))) {
        DBManager.getInstance().insertPendingNotification(message);
      } else if ("0".equalsIgnoreCase(catId) && !TextUtils.isEmpty(redirectTo)
          && redirectTo.equals("openStatusApp")) {

        DBManager.getInstance().insertPendingNotification(message);

      }


      // Uses channel "111"; on Android 8 and later the platform drops notifications posted to a
      // channel that has not been created.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "111");
      // The collapsed title falls back to the app name when no title was sent.
      if (extras.get("title") != null) {
        builder.setContentTitle(extras.getString("title"));
      } else {
        builder.setContentTitle(context.getString(R.string.app_name));
      }
      if (extras.get("subtitle") != null) {
        builder.setSubText(extras.getString("subtitle"));
      }
      if (extras.get("payload") != null) {
        builder.setContentText(extras.getString("payload"));
      }
      builder.setTicker(message + " !");

      // API 23 and later use notification_icon as the small icon; older versions use iconbw.
      if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
        builder.setSmallIcon(R.drawable.notification_icon);
      } else {
        builder.setSmallIcon(R.drawable.iconbw);
      }

      try {
        // The iconSmall URL is fetched with Glide into a 100 by 100 bitmap and used as the large
        // icon; get() blocks until the image loads, so this method must run off the main thread.
        if (extras.get("iconSmall") != null && !StringUtils.isEmpty(extras.get("iconSmall") + "")) {
          builder.setLargeIcon(Glide.with(context).load(extras.get("iconSmall") + "").
              asBitmap().into(100, 100).get());
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
      }

      // setDefaults takes the platform bitmask DEFAULT_SOUND 1, DEFAULT_VIBRATE 2, DEFAULT_LIGHTS
      // 4, so 5 asks for sound and lights and 6 for vibration and lights without sound.
      if (enabledSound) {
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setDefaults(5);
      } else {
        builder.setDefaults(6);
      }
      builder.setNumber(numberOfNotifications);
      NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
      inboxStyle.setBigContentTitle(context.getString(R.string.app_name));

      Bitmap iconLarge = null;
      // The big-picture style is used when a large-icon URL was passed in or extras carry
      // iconLarge; the passed URL wins. It is rewritten by ServerUrl, opened with URL.getContent
      // and decoded from the returned stream; otherwise Glide loads iconLarge at 100 by 100. Any
      // failure is logged and leaves the builder without an expanded style.
      if ((!iconLargePassed.equals("") && iconLargePassed != null) || (extras.get("iconLarge") != null && !StringUtils.isEmpty((String) extras.get("iconLarge")))) {
        try {
          if (iconLargePassed != null && !StringUtils.isEmpty(iconLargePassed)) {
            URL url;
            url = new URL(ServerUrl.rewrite(iconLargePassed));
            Object content;
            content = url.getContent();

            iconLarge = BitmapFactory.decodeStream((InputStream) content);
          } else {
            iconLarge = Glide.with(context).load(extras.get("iconLarge") + "").
                asBitmap().into(100, 100).get();

          }
          // The expanded title follows the same title-or-app-name fallback as the collapsed one.
          NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
          if (extras.get("title") != null) {
            bigPictureStyle.setBigContentTitle(extras.getString("title"));
          } else {
            bigPictureStyle.setBigContentTitle(context.getString(R.string.app_name));
          }

          bigPictureStyle.bigPicture(iconLarge);
          builder.setStyle(bigPictureStyle);
        } catch (Exception e) {
          Utils.logException(e, "", "");
        }
      } else {
        // Without an image, the expanded view shows the whole payload as big text.
        try {
          NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
          if (extras.get("title") != null) {
            bigTextStyle.setBigContentTitle(extras.getString("title"));
          } else {
            bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
          }
          if (extras.get("payload") != null) {
            bigTextStyle.bigText(extras.getString("payload"));
          }
          builder.setStyle(bigTextStyle);

        } catch (Exception e) {
          Utils.logException(e, "", "");
        }
      }

      // Tapping opens the splash activity with the payload fields, so it can route to the
      // notification page.
      Intent newIntent = new Intent(context, SplashScreenActivityNew.class);
      newIntent.putExtra("isKnowledgeFeed", false);
      newIntent.putExtra("notificationPage", true);
      newIntent.putExtra("message", message);
      newIntent.putExtra("hidden_payload", hiddenPayload);
      newIntent.putExtra("cid", catId);
      newIntent.putExtra("numberOfNotifications", numberOfNotifications);
      newIntent.putExtra("redirectTo", redirectTo);
      // NEW_TASK is needed when starting an activity from outside an activity; CLEAR_TOP with
      // SINGLE_TOP reuses a running instance instead of stacking a new one.
      newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

      // TaskStackBuilder adds the parent activities declared in the manifest for the splash
      // screen, giving Back a place to go.
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      stackBuilder.addParentStack(SplashScreenActivityNew.class);
      stackBuilder.addNextIntent(newIntent);
      // The request code comes from Utils.currentTimeMillisInt(); PendingIntents that differ only
      // in extras are matched by request code, so with distinct codes FLAG_UPDATE_CURRENT does not
      // overwrite an earlier notification's extras.
      PendingIntent resultPendingIntent =
          stackBuilder.getPendingIntent(Utils.currentTimeMillisInt(),
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      builder.setContentIntent(resultPendingIntent);

      NotificationManager mNotificationManager =
          (NotificationManager) context
              .getSystemService(Context.NOTIFICATION_SERVICE);


      // Auto-cancel removes the notification from the shade once it is tapped.
      builder.setAutoCancel(true);
      Notification note = builder.build();
      note.flags |= Notification.FLAG_AUTO_CANCEL;

      // The persisted notification id is read, incremented, saved and mirrored in
      // Utils.retryCount, then read back as nid. Example: a stored 41 becomes 42, and the
      // notification is posted with id 42 and tag "42".
      Utils.retryCount = CounterPrefs.getNotificationId(context);
      Utils.retryCount++;
      CounterPrefs.setNotificationId(context, Utils.retryCount);

      int nid = CounterPrefs.getNotificationId(context);
      // action_data is a JSON array of action objects with action_id, title, action,
      // edit_text_hint and action_type; action_data_array is a parallel array whose entry at the
      // same index supplies a payload.
      if (extras.containsKey("action_data")) {
        try {
          JSONArray jsonActionArray = new JSONArray(extras.getString("action_data"));

          if (jsonActionArray.length() > 0) {
            JSONObject jsonObj = null;
            JSONArray jsonActionDatauArray = null;
            if (!TextUtils.isEmpty(action_data_array)) {
              jsonActionDatauArray = new JSONArray(action_data_array);
            }
            for (int i = 0; i < jsonActionArray.length(); i++) {
              jsonObj = (JSONObject) jsonActionArray.get(i);
              String action_id = jsonObj.optString("action_id");
              String action_data = "";
              // The payload is only taken when the entry at the same index carries the same
              // action_id. Example: action 1 has id "b"; if entry 1 has action_id "b" its payload
              // is used, but a null entry or id "c" leaves action_data empty.
              if (jsonActionDatauArray != null && jsonActionDatauArray.length() > i) {
                if (!jsonActionDatauArray.isNull(i)) {
                  JSONObject actionData = jsonActionDatauArray.getJSONObject(i);
                  if (actionData != null && !TextUtils.isEmpty(action_id) && action_id.equals(actionData.optString("action_id"))) {
                    action_data = actionData.optString("payload");
                  }
                }
              }
              String title = jsonObj.optString("title");
              String action = jsonObj.optString("action");
              String edit_text_hint = jsonObj.optString("edit_text_hint");

              // categoryId comes from the "catId" key and is kept apart from catId, which was read
              // from "cid".
              String categoryId = extras.getString("catId", "");
              String action_type = jsonObj.optString("action_type");
              // Actions without a title are skipped, and action types other than "button" and
              // "text" add nothing.
              if (!TextUtils.isEmpty(title)) {
                if (action_type.equalsIgnoreCase("button")) {
                  // A button action starts NotificationActionInvokerService directly; it needs no
                  // user input, so its PendingIntent is immutable.
                  Intent intent = createActionIntent(context, NotificationActionInvokerService.class, new_notification_id, nid, action_type, categoryId, action, action_id, action_data, message, catId, numberOfNotifications, redirectTo);

                  PendingIntent pendingIntent = PendingIntent.getService(context, Utils.currentTimeMillisInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                  builder.addAction(new NotificationCompat.Action(R.drawable.md_transparent, title, pendingIntent));
                } else if (action_type.equalsIgnoreCase("text")) {
                  String payloadText = extras.getString("payload", "");
                  // A text action goes through buildActionIntent and createPendingIntent, which
                  // both pick their target by the same API 24 test.
                  Intent receiveIntent = buildActionIntent(context, nid, title, payloadText, catId, edit_text_hint, action, categoryId, message, numberOfNotifications, new_notification_id, action_type, action_id, action_data, redirectTo);

                  PendingIntent pendingIntent = createPendingIntent(context, receiveIntent);

                  // Below API 20 no RemoteInput is attached and the text action is left out.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    // Key for the string that's delivered in the action's intent.
                    String KEY_ET = "et_key";

                    // The typed reply is delivered in the RemoteInput results under "et_key", so
                    // whatever handles the intent must read that key.
                    RemoteInput remoteInput = new RemoteInput.Builder(KEY_ET)
                        .setLabel(edit_text_hint)
                        .build();
                    NotificationCompat.Action.Builder actionBuilder =
                        new NotificationCompat.Action.Builder(R.drawable.md_transparent, title, pendingIntent);
                    actionBuilder.addRemoteInput(remoteInput);
                    // Turns off system-suggested smart replies for this action.
                    actionBuilder.setAllowGeneratedReplies(false);
                    builder.addAction(actionBuilder.build());
                  }
                }
              }
            }
          }
        } catch (Exception e) {
          Utils.logException(e, "", "");
        }
      }

      if (mNotificationManager != null) {
        Notification notification = null;
        String tag = String.valueOf(nid);
        // The notification is built again here so it includes the actions added above, then posted
        // under tag nid and id nid.
        notification = builder.build();

        mNotificationManager.notify(tag, nid, notification);
      }
      // The badge gets the pending count read at the start of the method.
      setAppBadgeCount(context, numberOfNotifications);
    }
  }

  /**
   * Copies the notification fields into an explicit intent for the given class, a service or an
   * activity; cid is stored under "cid" and categoryId under "catId", so receivers must read the
   * two keys separately.
   */
  public static Intent createActionIntent(Context context, Class<?> messageClass, String noti_id, int nid, String action_type, String categoryId, String action, String action_id, String action_data, String message, String cid, int numberOfNotifications, String redirectTo) {
    Intent intent = new Intent(context, messageClass);
    intent.putExtra("noti_id", noti_id);
    intent.putExtra("nid", nid);
    intent.putExtra("action_type", action_type);
    intent.putExtra("catId", categoryId);
    intent.putExtra("action", action);
    intent.putExtra("action_id", action_id);
    intent.putExtra("action_data", action_data);
    intent.putExtra("message", message);
    intent.putExtra("cid", cid);
    intent.putExtra("numberOfNotifications", numberOfNotifications);
    intent.putExtra("redirectTo", redirectTo);
    return intent;
  }

  /**
   * Returns the compat manager that checkNotificationEnabled uses to read whether notifications
   * are enabled.
   */
  public static NotificationManagerCompat getNotificationStatus(Context context) {
    // Compat manager used to check whether the app's notifications are enabled
    NotificationManagerCompat notificationManager =
        NotificationManagerCompat.from(context);
    return notificationManager;
  }

  public static Intent buildActionIntent(Context context, int nid, String title, String description, String cid, String hint, String action, String categoryId, String message, int numberOfNotifications, String noti_id, String action_type, String action_id, String action_data, String redirectTo) {
    // From API 24 the action goes to NotificationActionInvokerService, which receives the inline
    // reply; below that a dialog-themed activity is started with type 28 plus title, description
    // and hint so it can show its own input.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return createActionIntent(context, NotificationActionInvokerService.class, noti_id, nid, action_type, categoryId, action, action_id, action_data, message, cid, numberOfNotifications, redirectTo);
    } else {
      int actionDataType = 28;
      Intent intent = createActionIntent(context, DialogThemeNotificationActionActivity.class, noti_id, nid, action_type, categoryId, action, action_id, action_data, message, cid, numberOfNotifications, redirectTo);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("type", actionDataType);
      intent.putExtra("title", title);
      intent.putExtra("description", description);
      intent.putExtra("hint", hint);
      return intent;
    }
  }

  public static PendingIntent createPendingIntent(Context context, Intent intent) {
    // Must follow buildActionIntent's branch: a service PendingIntent from API 24, an activity one
    // below. The service variant is mutable because the system has to add the RemoteInput results
    // to the intent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return PendingIntent.getService(context, Utils.currentTimeMillisInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return PendingIntent.getActivity(context, Utils.currentTimeMillisInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
  }

  public static void sendNotification(Context context, String title, String description,
                                      int type, int id, boolean alert, String cid) {
    // The popup path runs when the popup setting is on or when id is 0, 9006, 9008 or 265; each
    // setting is read per device id from the settings table, defaulting to true.
    if (DBManager.getInstance().getBooleanColumn(AppState.getInstance().getDeviceId(context), "settings_table"
        , "popup_settings", true) ||
        id == 0 || id == 9006 || id == 9008 || id == 265) {
      if (DBManager.getInstance().getBooleanColumn(AppState.getInstance().getDeviceId(context), "settings_table"
          , "vibrate_settings", true) && alert) {
        // Vibrates for 200 ms only when both the vibrate setting and alert are true.
        Vibrator mVibrator = (Vibrator) context
            .getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
          mVibrator.vibrate(200);
        }
      }

      if (DBManager.getInstance().getBooleanColumn(AppState.getInstance().getDeviceId(context), "settings_table"
          , "sound_settings", true) && alert) {
        try {
          // Plays the default notification ringtone, or the raw resource named "tone" when no
          // ringtone is returned; a failure here is logged and does not stop the popup.
          Ringtone mPlayer = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
          if (mPlayer != null) {
            mPlayer.play();
          } else {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, context.getResources().getIdentifier("tone", "raw", context.getPackageName()));
            mediaPlayer.start();
          }
        } catch (Exception e) {
          Utils.logException(e, "sendNotification",
              "NotificationHandler");
        }
      }

      Intent intent = new Intent(context, DialogThemeActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // While the app is not visible, MULTIPLE_TASK lets the dialog activity open in a task of its
      // own.
      if (!AppState.getInstance().isVisible()) {
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      }
      intent.putExtra("title", title);
      intent.putExtra("description", description);
      if (cid != null && !cid.equals("")) {
        intent.putExtra("cid", cid);
      }
      intent.putExtra("type", type);
      intent.putExtra("id", id);
      // startActivityForResult only works when context is an Activity; the failed cast is caught
      // and the plain start that follows delivers no result.
      try {
        ((Activity) context).startActivityForResult(intent, id);
      } catch (Exception e) {
        context.startActivity(intent);
      }
    }

    // When the app is not visible, the type value picks which system notification, if any, follows
    // the popup.
    if (!AppState.getInstance().isVisible()) {
      // Types 12 and 13, except ids 9008 and 265, look the item up by description and count
      // downloads in AppState; the message text is only filled when the title contains "Complete".
      // Example: the third download makes the limit 3 and posts "3 " plus the contents_downloaded
      // text with no cid.
      if (type == 12 || type == 13) {
        if (id == 9008 || id == 265) {
        } else {
          String message = "", contentTitle = "";
          DataVO vo = Utils.getDataVOById(description, true);
          if (vo != null) {
            contentTitle = Utils.decodeUnicodeEscapes(vo.getTitle());
            if (title.contains("Complete"))
              message = contentTitle + " " + vo.getOptionalName() + " " + context.getResources().getString(
                  R.string.content_synced_successfull);
            AppState.getInstance().setLimit(AppState.getInstance().getLimit() + 1);
            int tlimit = AppState.getInstance().getLimit();
            if (tlimit > 1) {
              showSimpleNotification(null, context, title,
                  tlimit + " " + context.getResources().getString(R.string.contents_downloaded)
                  , tlimit, false, false, id);
            } else {
              showSimpleNotification(vo.getCid(), context, title, message
                  , tlimit
                  , false, false, id);
            }
          }
        }
      }
      // Type 10 aggregates the same way with the item count; an unknown item returns at once and
      // nothing more is posted.
      if (type == 10) {
        String teacherName = "", message = "";
        DataVO vo = Utils.getDataVOById(description, true);
        if (vo == null) {
          return;
        }
        teacherName = Utils.decodeUnicodeEscapes(vo.getTitle());
        AppState.getInstance().setItemCount(AppState.getInstance().getItemCount() + 1);
        int count = AppState.getInstance().getItemCount();
        if (count > 1) {
          message = count + " " + context.getResources().getString(R.string.new_contents_recieved);
          showSimpleNotification(null, context, message, context.getResources().getString(R.string.open_content)
              , count, false, false, id);
        } else {
          showSimpleNotification(vo.getCid(), context, teacherName, context.getResources().getString(R.string.open_content)
              , count
              , false, false, id);
        }
      }
      // parseInt throws for a non-numeric description, and any failure including a missing item
      // falls to the catch, which posts the raw title and description instead.
      if (type == 14) {
        String contentTitle = "";
        try {
          Integer.parseInt(description);
          DataVO vo = Utils.getDataVOById(description, true);
          contentTitle = Utils.decodeUnicodeEscapes(vo.getTitle());
          AppState.getInstance().setTotal(AppState.getInstance().getTotal() + 1);
          showSimpleNotification(vo.getCid(), context
              , title,
              context.getResources().getString(R.string.remindermessage)
                  + " " + contentTitle
                  + " " + context.getResources().getString(R.string.author) + ":" + vo.getSpeaker(), 1, false, false, id);
        } catch (Exception e) {
          AppState.getInstance().setTotal(AppState.getInstance().getTotal() + 1);
          showSimpleNotification(null, context, title
              , description
              , 1, false, false, id);
        }
      }
      // Type 11 only posts when the title equals the broadcast message text and id is 0.
      if (type == 11) {
        String message = "";
        message = Utils.decodeUnicodeEscapes(description);
        if (context.getResources().getString(R.string.broadcastmessage).equals(title) && id == 0) {
          showSimpleNotification(null, context, title, message
              , 1, false, false, id);
        }
      }
    }
  }

  public static void showSimpleNotification(String pCid, Context context, String title, String description,
                                            int total, boolean viewinbrowser, boolean issticky, int id) {
    // An id of 0 posts nothing. Otherwise id is both the notification id and the PendingIntent
    // request code, so a repeated id replaces the earlier notification.
    if (id != 0) {
      // Get a Reference to the Notification Manager
      NotificationManager mNotificationManager =
          (NotificationManager) context
              .getSystemService(Context.NOTIFICATION_SERVICE);
      Notification note = null;
      // From Android 8 the notification is built on channel "112"; older versions use the legacy
      // constructor.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Notification.Builder builder = new Notification.Builder(context, "112");
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker("");
        builder.setWhen(System.currentTimeMillis());
        note = builder.build();
      } else {
        note = new Notification(R.drawable.icon, "",
            System.currentTimeMillis());
      }

      if (note != null) {
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
          note.icon = R.drawable.notification_icon;
        } else {
          note.icon = R.drawable.icon;
        }
        note.tickerText = "" + context.getResources().getString(R.string.new_alerts) + " " + context.getResources().getString(R.string.app_name);
        note.when = System.currentTimeMillis();
        note.number = total;
        note.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, ListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The item to open is only passed when a cid is known and exactly one item is counted;
        // aggregated notifications open the list itself.
        if (pCid != null) {
          if (total == 1) {
            intent.putExtra("activitytolaunch", pCid);
          }
        }
        // Without FLAG_UPDATE_CURRENT, a PendingIntent already existing for the same id and intent
        // keeps its old extras.
        PendingIntent contentIntent = PendingIntent
            .getActivity(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE);
        note.contentIntent = contentIntent;
        // Title and text go straight into the notification extras, which is where the shade reads
        // them.
        note.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        note.extras.putCharSequence(Notification.EXTRA_TEXT, description);
        if (mNotificationManager != null) {
          mNotificationManager.notify(id, note);
        }
      }
    }
  }

  public static void showReminderNotification(Context context, String title, String description
      , String shortCut_App_Id, String payload, int launchMode) {
    PendingIntent pendingReminderNotify = null;
    Intent intent = new Intent(context,
        SplashScreenActivityNew.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
        R.drawable.icon);
    // Launch mode 1 adds the shortcut extras; setAction is called twice, so the action that
    // remains is ACTION_VIEW.
    if (launchMode == 1) {
      intent.setAction("shortcut_open_microapp");
      intent.putExtra("shortcut_app_id", shortCut_App_Id);
      intent.putExtra("shortcut_click", true);
      intent.setAction(Intent.ACTION_VIEW);
      intent.putExtra("from", "Reminder");
      intent.putExtra("payload", payload);
    }

    TaskStackBuilder stackBuilder = TaskStackBuilder
        .create(context);
    stackBuilder.addParentStack(SplashScreenActivityNew.class);
    stackBuilder.addNextIntent(intent);
    pendingReminderNotify =
        stackBuilder.getPendingIntent(Utils.currentTimeMillisInt(),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // Reminders use channel "113" with the app icon as the large icon.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "113");

    builder.setSmallIcon(R.drawable.notification_icon);
    builder.setLargeIcon(icon);
    builder.setContentTitle(title);
    builder.setContentText(description);
    builder.setContentIntent(pendingReminderNotify);
    builder.setTicker("");
    builder.setWhen(System.currentTimeMillis());

    NotificationManager mNotificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The "noti_id" counter in default preferences is incremented before posting; apply updates
    // the in-memory value at once, so the read below already sees it. Example: a stored 7 posts
    // with id 8.
    int notiId = preferences.getInt("noti_id", 0);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("noti_id", notiId + 1);
    editor.apply();

    if (mNotificationManager != null) {
      mNotificationManager.notify(preferences.getInt("noti_id", 0), builder.build());
    }
  }

  /** Set badge count to icon notification. */
  public static void setAppBadgeCount(Context context, int count) {
    // Same vendor broadcasts as clearAppBadge, but they carry count, and the third family's
    // variant sets SHOW_MESSAGE true with the count as text.
    String launcherClassName = Utils.getLauncherClassName(context);
    if (launcherClassName == null) {
      return;
    }

    try {
      if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(badgeIntent);
      } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("sony")) {
        Intent badgeIntent = new Intent();
        badgeIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
            launcherClassName);
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", count + "");
        badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
            context.getPackageName());
        context.sendBroadcast(badgeIntent);
      } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("htc")) {
        String packageNamecopy = context.getPackageName();
        final String htcUpdateShortcutSender = "com.htc.launcher.action.UPDATE_SHORTCUT";
        final String htcSendShortcutPackagename = "packagename";
        final String htcSendShortcutCount = "count";
        // first send a broadcast with the packagenamename and a count variable
        Intent intent = new Intent(htcUpdateShortcutSender);
        intent.putExtra(htcSendShortcutPackagename, packageNamecopy);
        intent.putExtra(htcSendShortcutCount, count);
        context.sendBroadcast(intent);
        // send a broadcast again, telling HTC to show a notification.
        Intent setNotificationIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        ComponentName localComponentName = new ComponentName(context.getPackageName(), launcherClassName);
        setNotificationIntent.putExtra("com.htc.launcher.extra.COMPONENT", localComponentName.flattenToShortString());
        setNotificationIntent.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(setNotificationIntent);
      }
    } catch (Exception e) {
      Utils.logException(e, "setAppIconNotificationBadge", context.getClass().getSimpleName());
    }
  }

  public static void handleNotification(Context context, String title, String description,
                                        int type, int id, boolean alert, String cid) {
    // A premium user already looking at the list, with a type 10 event and refresh enabled, gets a
    // local "refresh_view" broadcast in place of any popup or notification.
    String currentOpenActivity = Utils.getTopActivityName(context);
    if (AppState.getInstance().isPremiumUser()
        && currentOpenActivity.equalsIgnoreCase(ListActivity.class.getName())
        && type == 10 && AppState.getInstance().isRefreshEnabled()) {
      Utils.sendLocalBroadcast("refresh_view", context, null);
    } else {
      sendNotification(context, title, description, type, id, alert, cid);
    }
  }

  public static void showDownloadedZipNotification(Context context, int id, Bundle extras) {
    Utils.logByLevel("i", "Start Zip Downlaoded", "notification");

    // One is added because the count is taken before this message is inserted. Example: 2 pending
    // becomes 3, which matches the stored messages after the insert.
    int numberOfNotifications = DBManager.getInstance().countPendingZipNotifications();
    ++numberOfNotifications;
    SharedPreferences notificationPreference =
        context.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE);

    boolean enabledSound = Utils.isNotificationSoundEnabled(notificationPreference);
    String url = "";
    String folderCategoryId = "";
    String catId = "";
    String title = "";
    boolean isLocalView = false;

    // retrieve the data from the notification
    String notificationMessage = "Description";
    // Without extras the message stays "Description"; with extras it becomes the title followed by
    // the package_downloaded text.
    if (extras != null) {
      try {
        catId = extras.getString("catId");
        title = extras.getString("title");
        url = extras.getString("url");
        folderCategoryId = extras.getString("folderCategoryId");
        isLocalView = extras.getBoolean("isLocalView");
        notificationMessage = title + " " + context.getResources().getString(R.string.package_downloaded);
      } catch (Exception e) {
        Utils.logException(e, "displayDownloadedZipNotification", "Utils");
      }
    }
    AppInitializer.initialize(context);
    DBManager.getInstance().insertPendingZipDownloadedNotification(notificationMessage);
    ArrayList<String> downloadedZipMessageList = DBManager.getInstance().getPendingZipNotificationMessages();
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "112");
    builder.setContentTitle(context.getString(R.string.app_name));
    builder.setContentText(notificationMessage);
    builder.setTicker(notificationMessage + " !");
    if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
      builder.setSmallIcon(R.drawable.notification_icon);
    } else {
      builder.setSmallIcon(R.drawable.iconbw);
    }
    // With sound on, the sound is set explicitly and the defaults add only lights (4); otherwise
    // vibration and lights (6).
    if (enabledSound) {
      builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      builder.setDefaults(4);
    } else {
      builder.setDefaults(6);
    }
    builder.setNumber(numberOfNotifications);

    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
    inboxStyle.setBigContentTitle(context.getString(R.string.app_name));

    // The inbox style lists every pending zip message, so one notification sums up all downloads.
    for (int i = 0; i < downloadedZipMessageList.size(); i++) {
      inboxStyle.addLine(downloadedZipMessageList.get(i));
    }
    builder.setStyle(inboxStyle);

    Intent pendingNotificationIntent = new Intent(context,
        ActionButtonWebview.class);
    pendingNotificationIntent.putExtra("title", title);
    pendingNotificationIntent.putExtra("url", url);
    if (isLocalView) {
      pendingNotificationIntent.putExtra("isLocalView", true);
    }
    pendingNotificationIntent.putExtra("catId", catId);
    // folderCategoryId is only passed when it differs from catId; when they are equal,
    // isOpenInBrowser false is sent instead.
    if (catId != null) {
      if (!catId.equals(folderCategoryId)) {
        pendingNotificationIntent.putExtra("folderCategoryId", folderCategoryId);
      } else {
        pendingNotificationIntent.putExtra("isOpenInBrowser", false);
      }
    }

    pendingNotificationIntent.putExtra("isFromLocalZipNotificaiton", true);
    pendingNotificationIntent.putExtra("actionbuttonscreentype", 2);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

    stackBuilder.addParentStack(SplashScreenActivityNew.class);
    stackBuilder.addNextIntent(pendingNotificationIntent);
    // The fixed request code 43 with FLAG_UPDATE_CURRENT makes every zip notification share one
    // PendingIntent, whose extras are replaced by the latest download.
    PendingIntent resultPendingIntent =
        stackBuilder.getPendingIntent(43,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    builder.setContentIntent(resultPendingIntent);
    NotificationManager mNotificationManager =
        (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);


    builder.setAutoCancel(true);

    Notification note = builder.build();
    note.flags |= Notification.FLAG_AUTO_CANCEL;
    if (mNotificationManager != null) {
      // The fixed id 200 replaces any earlier zip notification rather than adding another.
      mNotificationManager.notify(200, builder.build());
    }
  }
}
