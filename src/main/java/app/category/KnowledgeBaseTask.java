package app.category;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import org.json.JSONObject;

import app.notification.AppState;

/**
 * Fetches the app meta with its knowledge base (categories and micro apps) and applies the
 * knowledge base; then tells the screens waiting for it that it has finished, whatever the
 * outcome. With refreshCache the cached content is read back into AppState afterwards.
 */
public class KnowledgeBaseTask extends AsyncTask<Void, Void, String> {
    public CategoryManager categoryManager;
    public Context context;
    public boolean refreshCache;
    public boolean backButton;

    public KnowledgeBaseTask(CategoryManager categoryManager, Context context) {
        this(categoryManager, context, false, false);
    }

    public KnowledgeBaseTask(CategoryManager categoryManager, Context context, boolean refreshCache) {
        this(categoryManager, context, refreshCache, false);
    }

    // backButton marks a fetch started on the way back to the home screen; the fetch is the same.
    public KnowledgeBaseTask(CategoryManager categoryManager, Context context, boolean refreshCache, boolean backButton) {
        this.categoryManager = categoryManager;
        this.context = context;
        this.refreshCache = refreshCache;
        this.backButton = backButton;
    }

    @Override
    public String doInBackground(Void... voids) {
        // No request is made offline; "offline" is the same marker a response can carry.
        if (!Utils.isNetworkUsable(context)) {
            return "offline";
        }
        try {
            String response = categoryManager.postRequest(categoryManager.buildUidRequest(context).toString(), "GetAppMeta.aspx", 9065);
            // Null, "offline" and "timedout" (in any case) carry no JSON, so nothing is parsed and
            // the cache is not reread.
            if (response != null && !response.equalsIgnoreCase("offline") && !response.equalsIgnoreCase("timedout")) {
                JSONObject json = new JSONObject(response);
                if (json.has("knowledge_base")) {
                    categoryManager.parseKnowledgeBase(json, context);
                }
                if (refreshCache) {
                    // The cache is reread only after a real response, even one without
                    // "knowledge_base".
                    AppState.getInstance().setContent(categoryManager.loadCachedContent(context));
                }
            }
            return response;
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "KnowledgeBaseTask");
        }
        // Null follows a logged failure, including a response that is not valid JSON.
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // Both broadcasts go out for every result, including null, so waiting screens are never
        // left hanging.
        Utils.sendLocalBroadcast("action_knowledge_base_finished", context, null);
        Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", context, null);
    }
}
