/*
 * Turns notification options into an Android NotificationCompat notification and wraps it, with
 * its options and trigger receiver class, in a Notification. build sets the visible fields, then
 * attaches a content intent and a delete intent. The content step first runs getPackageDetails,
 * which fills the shared catId and categoryVO fields from Utils.savedRegId or
 * Utils.savedSessionKey and the stored metadata. When a category is found, a tap opens
 * ActionButtonWebview on it; otherwise the app's launch intent is used. The delete intent carries
 * the options JSON to the clear receiver, which rebuilds the notification through this class.
 */
package org.apache.cordova.localnotification.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import app.db.DBManager;
import app.notification.AppState;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelezphil.R;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

public class Builder {

    /**
     * Category chosen for the content intent, set by getPackageDetails and applyContentReceiver.
     * It is never reset to null, so a value from an earlier build stays when nothing matches.
     */
    public CategoryVO categoryVO = null;

    // Context to access application assets
    private final Context context;

    // Notification options
    private final Options options;

    // Receiver which will receive the trigger event
    private Class<?> triggerReceiver;

    // Receiver which will receive the clear event
    private Class<?> clearReceiver = org.apache.cordova.localnotification.notification.ClearReceiver.class;

    // Activity which will be started when the notification is clicked
    private Class<?> clickActivity = org.apache.cordova.localnotification.notification.ClickActivity.class;

    /**
     * Derives catId by dropping the first three characters of savedRegId, or of savedSessionKey
     * when savedRegId is empty (a value of "abc42" gives "42"). It then looks for that id among
     * the top-level categories and, failing that, among the children of folderview entries. With
     * both strings empty, nothing is set.
     */
    private void getPackageDetails() {

        String regId = "";
        regId = Utils.savedRegId;

        if (!regId.isEmpty()) {

            catId = regId.substring(3);
            // Ends true only when the list is non-empty and no top-level entry matched, which is
            // what starts the folder search; an empty list leaves it false.
            boolean isCategoryAvailable = false;
            MetaVO meta = DBManager.getInstance().getMetaData();
            for (int i = 0; i < meta.getActionarray().size(); i++) {

                // Compares against AppState's list but stores DBManager's entry at the same index,
                // so the two lists must be in the same order.
                if (AppState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(catId)) {
                    categoryVO = meta.getActionarray().get(i);
                    isCategoryAvailable=false;
                    break;
                }
                else
                {
                    isCategoryAvailable =true;
                }
            }
            // Not a top-level category: look for it inside the folders
            if(isCategoryAvailable){
                for (int i = 0; i < meta.getActionarray().size(); i++) {

                    String folderdes = meta.getActionarray().get(i).getDescription();

                    if (folderdes.equalsIgnoreCase("folderview"))
                    {
                        CategoryVO folderVO = meta.getActionarray().get(i);
                        for (int j = 0; j < folderVO.getActionarray().size(); j++)
                        {
                            // A match breaks only this inner loop, so later folders are still
                            // scanned and the last folder holding the id is kept. The folder
                            // entry, not the child, becomes categoryVO.
                            if ((folderVO.getActionarray().get(j)).getCategoryId()
                                    .equals(catId))
                            {
                                categoryVO =	AppState.getInstance().getMeta().getActionarray().get(i);
                                break;
                            }
                        }

                    }

                }

            }

        } else if (!Utils.savedSessionKey.isEmpty()) {
            // Same search as above, keyed on the session key instead.
            catId = Utils.savedSessionKey.substring(3);
            boolean isCategoryAvailable = false;
            MetaVO meta = DBManager.getInstance().getMetaData();
            for (int i = 0; i < meta.getActionarray().size(); i++) {

                if (AppState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(catId)) {
                    categoryVO = meta.getActionarray().get(i);
                    isCategoryAvailable=false;
                    break;
                }
                else
                {
                    isCategoryAvailable =true;
                }
            }
            // Not a top-level category: look for it inside the folders
            if(isCategoryAvailable){
                for (int i = 0; i < meta.getActionarray().size(); i++) {

                    String folderdes = meta.getActionarray().get(i).getDescription();

                    if (folderdes.equalsIgnoreCase("folderview"))
                    {
                        CategoryVO folderVO = meta.getActionarray().get(i);
                        for (int j = 0; j < folderVO.getActionarray().size(); j++)
                        {
                            if ((folderVO.getActionarray().get(j)).getCategoryId()
                                    .equals(catId))
                            {
                                categoryVO =	AppState.getInstance().getMeta().getActionarray().get(i);
                                break;
                            }
                        }

                    }

                }

            }

        }
    }

    /**
     * Intent to launch app from notification.
     */
    private void applyContentReceiver(NotificationCompat.Builder notification) {
        // With no click activity, no content intent is attached and the category lookup is
        // skipped.
        if (clickActivity == null)
            return;

        getPackageDetails();
        Intent intent = null;
        if (categoryVO != null) {

            intent = new Intent(context, ActionButtonWebview.class);
            MetaVO meta = DBManager.getInstance().getMetaData();
            // Re-runs the top-level match so a directly listed category replaces the folder entry.
            // For an id found only inside a folder, the folder from getPackageDetails stays.
            for (int i = 0; i < meta.getActionarray().size(); i++) {

                 if (AppState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(catId)) {
                        categoryVO = meta.getActionarray().get(i);
                        break;
                    }
            }
            Log.e("catId", catId);
            intent.putExtra("title", categoryVO.getName());
            intent.putExtra("url", categoryVO.getDesignation());

            intent.putExtra("catId", catId);
            intent.putExtra("folderCategoryId", categoryVO.getCategoryId());
            intent.putExtra("isFromLocalZipNotificaiton", true);

            intent.putExtra("actionbuttonscreentype", 2);
            if (categoryVO.getDescription().equalsIgnoreCase("localview"))
                intent.putExtra("isLocalView", true);
        } else {
            // No category was resolved, so the content intent falls back to the app's own launch
            // intent.
            final String packageName = context.getPackageName();
            Log.e("packagesdfjgbfds", "safdjha;lkfjgksdj");
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }

        // A varying request code keeps each content PendingIntent separate. With an equal code and
        // an equal intent, Android reuses one PendingIntent and FLAG_UPDATE_CURRENT would
        // overwrite its extras.
        int mRequestCode = Utils.currentTimeMillisInt();;

        PendingIntent pending = PendingIntent.getActivity(context,

        mRequestCode, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notification.setContentIntent(pending);
    }

    /**
     * Intent which is executed then the notification is being deleted.
     */
    private void applyDeleteReceiver(NotificationCompat.Builder notification) {
        if (clearReceiver == null)
            return;

        // The action is the notification's id, so delete intents for different notifications do
        // not compare equal even though they share request code 0. The options JSON travels as an
        // extra for AbstractClearReceiver to parse.
        Intent intent = new Intent(context, clearReceiver)
                .setAction(options.getIdStr())
                .putExtra("NOTIFICATION_OPTIONS", options.toString());

        PendingIntent pending = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.setDeleteIntent(pending);
    }

    /**
     * Builder constructor with default options.
     *
     * @param context Application context
     * @param options Notification options as JSON
     */
    public Builder(Context context, JSONObject options) {
        this.context = context;
        this.options = new Options(context).parse(options);
    }

    /**
     * Builder constructor.
     *
     * @param options Notification options
     */
    public Builder(Options options) {
        this.context = options.getContext();
        this.options = options;
    }

    /**
     * Set class for the trigger receiver.
     */
    public Builder setTriggerReceiver(Class<?> receiver) {
        triggerReceiver = receiver;

        return this;
    }

    /**
     * Set class for the clear receiver.
     */
    public Builder setClearReceiver(Class<?> receiver) {
        // Passing null makes applyDeleteReceiver attach no delete intent.
        clearReceiver = receiver;

        return this;
    }

    /**
     * Set class for the click activity.
     */
    public Builder setClickActivity(Class<?> activity) {
        // Passing null skips both the content intent and the category lookup.
        clickActivity = activity;

        return this;
    }

    /**
     * Creates the notification with all its options passed through JSON.
     */
    public Notification build() {

        Uri sound = options.getSoundUri();
        int smallIcon = options.getSmallIcon();
        int ledColor = options.getLedColor();

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);

        // Clearing the defaults turns off system sound, vibration and lights, so only the ones set
        // below apply.
        notification.setDefaults(0);
        notification.setContentTitle(options.getTitle());
        notification.setContentText(options.getText());
        notification.setNumber(options.getBadgeNumber());
        notification.setTicker(options.getText());
        notification.setAutoCancel(options.isAutoClear());
        notification.setOngoing(options.isOngoing());
        notification.setColor(options.getColor());

        // An LED color of 0 means no light; any other color blinks 100 ms on and 100 ms off.
        if (ledColor != 0)
            notification.setLights(ledColor, 100, 100);

        if (sound != null)
            notification.setSound(sound);

        // The options' small icon only decides whether a large icon is added. The icon shown is
        // always an app drawable: notification_icon from SDK 23 up, icon below that.
        if (smallIcon == 0) {
            if (Utils.getSdkVersion() >= 23) {
                notification.setSmallIcon(R.drawable.notification_icon);
            } else {
                notification.setSmallIcon(R.drawable.icon);
            }
        } else {
            if (Utils.getSdkVersion() >= 23) {
                notification.setSmallIcon(R.drawable.notification_icon);
                notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon));
            } else {
                notification.setSmallIcon(R.drawable.icon);
                notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
            }
        }

        // Attaches the tap and dismiss intents; the tap step also refreshes catId and categoryVO
        // on this Builder.
        applyContentReceiver(notification);
        applyDeleteReceiver(notification);

        return new Notification(context, options, notification, triggerReceiver);
    }

    /**
     * Category id derived in getPackageDetails. It is null until a saved id or session key is
     * found, and otherwise keeps the value from the last build.
     */
    public String catId;
}
