/*
 * Serves as a short-lived activity opened from a notification. onCreate parses the
 * NOTIFICATION_OPTIONS extra, lets the subclass turn a Builder into a Notification through
 * buildNotification, and passes the result to onClick. onResume then finishes the activity, so it
 * never stays on screen. launchApp, which subclasses may call, resolves the category for the saved
 * id from the stored metadata and opens it in ActionButtonWebview.
 */
package org.apache.cordova.localnotification.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.db.DBManager;
import app.notification.AppState;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class AbstractClickActivity extends Activity {

    abstract public void onClick(Notification notification);

    abstract public Notification buildNotification(Builder builder);
    /**
     * Category id set by launchApp; it stays null until launchApp runs.
     */
    public String catId;

    @Override
    public void onResume() {
        super.onResume();
        finish();
    }

    public void launchApp() {
        Context context = getApplicationContext();

        // As in Builder: the saved registration id or, when that is empty, the saved session key,
        // less its three-character prefix.
        catId=(Utils.savedRegId.isEmpty() ? Utils.savedSessionKey : Utils.savedRegId).substring(3);
        // Each match compares against AppState's metadata at index i but takes DBManager's entry
        // at the same index, so both lists must share one order.
        CategoryVO categoryVO = null;
        MetaVO meta = DBManager.getInstance().getMetaData();
        for (int i = 0; i < meta.getActionarray().size(); i++) {

            if (AppState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(catId)) {
                categoryVO = meta.getActionarray().get(i);
                break;
            }
        }
        // Not a top-level category: look for it inside the folders
        if (categoryVO==null) {
            // A match breaks only the inner folder loop, so when several folders hold the id the
            // last one wins. The folder itself, not its child, becomes the target.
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
                            categoryVO = AppState.getInstance().getMeta().getActionarray().get(i);
                            break;
                        }
                    }

                }

            }
        }

        Intent intent = null;
        intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtra("title", categoryVO.getName());
        intent.putExtra("url", categoryVO.getDesignation());
        intent.putExtra("catId", catId);
        intent.putExtra("folderCategoryId", categoryVO.getCategoryId());
        if (categoryVO.getDescription().equalsIgnoreCase("localview"))
            intent.putExtra("isLocalView", true);
        intent.putExtra("actionbuttonscreentype", 2);
        // NEW_TASK is needed because the start goes through the application context rather than an
        // activity. REORDER_TO_FRONT brings an existing webview forward instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The started activity.
     *
     * @param savedInstanceState The previous executed state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle extras = getIntent().getExtras();
        Context context = getApplicationContext();

        try {
            String o = extras.getString("NOTIFICATION_OPTIONS");
            JSONObject options = new JSONObject(o);
             Builder builder= new Builder(context, options);
            // The subclass decides how the Builder becomes a Notification. On a parse failure the
            // error is only logged, onClick is skipped, and onResume still closes the activity.
            onClick(buildNotification(builder));
        } catch (JSONException e) {
            Utils.logException(e,"","");
        }


    }
}
