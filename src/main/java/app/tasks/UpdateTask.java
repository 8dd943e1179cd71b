package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cysaro.dronalite.Utils.Utils;

import app.category.CategoryManager;
import app.notification.NotificationHelper;

/**
 * Shows the notification for a push message that arrived while the user is signed in. It runs in
 * the background because building the notification may fetch its icon.
 */
public class UpdateTask extends AsyncTask<Void, Void, Void> {
    public CategoryManager categoryManager;
    public Context context;
    public Bundle extras;

    public UpdateTask(CategoryManager categoryManager, Context context, Bundle extras) {
        this.categoryManager = categoryManager;
        this.context = context;
        this.extras = extras;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            // A failure is only logged and no notification shows. The task has no onPostExecute,
            // so nothing runs on the UI thread afterwards.
            NotificationHelper.showPushNotification(context, extras, "");
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "UpdateTask");
        }
        return null;
    }
}
