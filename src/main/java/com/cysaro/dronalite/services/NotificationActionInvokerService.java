/*
 * Handles taps on notification action buttons. When the service is started with an intent,
 * onStartCommand runs handleAction on the main thread and then passes the intent to
 * JobIntentService's own handling. The "action" extra chooses the path. "Open" starts
 * SplashScreenActivityNew with the notification extras, reports the action through CategoryManager
 * and dismisses the notification. "Api" only reports the action and leaves the notification
 * showing. When action_type is "text", the typed reply is read from RemoteInput under "et_key".
 */
package com.cysaro.dronalite.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import app.notification.NotificationHelper;

public class NotificationActionInvokerService extends JobIntentService {
  /**
   * Holds the reply text passed to submitNotificationAction. It is overwritten only for "text"
   * actions.
   */
  public String pendingText = "";

  @Override
  public void onHandleWork(@NonNull Intent intent) {

  }

  public static void dismissNotification(Context context, int notiId) {
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    NotificationCompat.Builder compatBuilder =
        new NotificationCompat.Builder(context, "111");
    //below Marshmallow, use the black-and-white small icon
    if (Utils.getSdkVersion() >= Build.VERSION_CODES.M)
      compatBuilder.setSmallIcon(R.drawable.notification_icon);
    else
      compatBuilder.setSmallIcon(R.drawable.iconbw);
    // Closing system dialogs collapses the notification shade before the notification itself is
    // cancelled.
    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    // Cancelling needs the same tag and id the notification was posted with; for nid 42 this
    // cancels tag "42" with id 42.
    notificationManager.cancel(String.valueOf(notiId), notiId);
  }

  public final CharSequence getReplyText(Intent intent) {
    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
    // When there are no RemoteInput results, such as after a plain button tap, an empty string is
    // returned.
    if (remoteInput != null) {
      return remoteInput.getCharSequence("et_key");
    }
    return "";
  }

  public final void handleAction(Context context, Intent intent) {

    String noiId = intent.getStringExtra("noti_id");
    // Two ids are read: the string "noti_id" and the int "nid". "nid" defaults to 0 and is the id
    // used to dismiss the notification.
    int notiId = intent.getIntExtra("nid", 0);
    String action_type = intent.getStringExtra("action_type");
    String action = intent.getStringExtra("action");
    String actionId = intent.getStringExtra("action_id");
    String action_data = intent.getStringExtra("action_data");
    String message = intent.getStringExtra("message");
    String content_id = intent.getStringExtra("cid");
    int numberOfNotifications = intent.getIntExtra("numberOfNotifications", 0);
    String categoryId = intent.getStringExtra("catId");
    String redirectTo = intent.getStringExtra("redirectTo");

    CategoryManager categoryManager = new CategoryManager(context);

    if (action.equalsIgnoreCase("Open")) {
      if (action_type.equalsIgnoreCase("text"))
        pendingText = getReplyText(intent).toString();
      Intent startActivity = NotificationHelper.createActionIntent(context, SplashScreenActivityNew.class, noiId, notiId, action_type, categoryId, action, actionId, action_data, message, content_id, numberOfNotifications, redirectTo);
      startActivity.putExtra("isKnowledgeFeed", false);
      startActivity.putExtra("notificationPage", true);
      startActivity.putExtra("is_action", true);
      // NEW_TASK is required to start an activity from a service context. CLEAR_TASK clears any
      // existing task, so the splash activity becomes its root.
      startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      NotificationActionInvokerService.this.startActivity(startActivity);

      categoryManager.submitNotificationAction(context, notiId, noiId, actionId, pendingText, false, false, null, true);
      dismissNotification(context, notiId);
    } else if (action.equalsIgnoreCase("Api")) {
      if (action_type.equalsIgnoreCase("text"))
        pendingText = getReplyText(intent).toString();
      // No activity is started and the notification is not dismissed here. The call passes
      // different boolean arguments from the "Open" path.
      categoryManager.submitNotificationAction(context, notiId, noiId, actionId, pendingText, false, true, null, false);
    }

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent skips action handling but still reaches super.onStartCommand.
    if (intent != null) {
      handleAction(NotificationActionInvokerService.this, intent);
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
