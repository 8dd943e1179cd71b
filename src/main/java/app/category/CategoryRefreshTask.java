package app.category;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import app.notification.AppState;

/**
 * Refreshes the content of the categories in the background: the content list (and, when
 * updates are wanted, the updates) is parsed into AppState's content, then the list screens are
 * told to redraw.
 */
public class CategoryRefreshTask extends AsyncTask<Void, Void, Void> {
    public CategoryManager categoryManager;
    public Context context;

    public CategoryRefreshTask(CategoryManager categoryManager, Context context) {
        this.categoryManager = categoryManager;
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            // A failure is logged and swallowed, so the redraw below still happens.
            categoryManager.fetchContent(AppState.getInstance().getContent(), context, "GetCategoryContent.aspx");
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "CategoryRefreshTask");
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Sent whether or not the fetch worked, so screens redraw with whatever content AppState
        // holds.
        Utils.sendLocalBroadcast("refresh_view", context, null);
    }
}
