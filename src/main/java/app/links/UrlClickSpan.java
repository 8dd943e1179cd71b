package app.links;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cysaro.dronalite.activities.ActionButtonWebview;

/**
 * A link in a text row that opens inside the app, in the web view screen, instead of a browser.
 */
public class UrlClickSpan extends ClickableSpan {

    public String url;
    public Context context;

    public UrlClickSpan(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtra("url", url);
        // Needed because the context may not be an activity, and the platform refuses such starts
        // without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
