package dhq__.network;

import android.content.Context;
import android.util.Base64;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;

import org.apache.cordova.CallbackContext;

import app.db.DBManager;
import app.notification.AppState;

/**
 * Sends a web-page plugin call on to the server in the background and answers the page's callback
 * with the server's reply, or with an error when no reply came.
 */
public class CallWSRequest {
    public Context context;
    public CallbackContext callbackContext;
    public CategoryVO category;
    public String action;

    public CallWSRequest(Context context, CallbackContext callbackContext, CategoryVO category, String action) {
        this.context = context;
        this.callbackContext = callbackContext;
        this.category = category;
        this.action = action;
    }

    // Every call is sent as a POST with the stored access token.
    public void sendRequest(final String body, final String url, final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    String deviceId = AppState.getInstance().getDeviceId(context);
                    String accessToken = DBManager.getInstance().getAccessToken(deviceId);
                    // The token is Base64-encoded before "Bearer ", with NO_WRAP so the header has
                    // no line breaks. Without a token the auth text is empty.
                    String auth = accessToken == null ? "" : "Bearer " + Base64.encodeToString(accessToken.getBytes(), Base64.NO_WRAP);
                    reply = Utils.sendRequest(body, url, 276, context, deviceId, auth);
                } catch (Exception e) {
                    Utils.logException(e, "sendRequest", "CallWSRequest");
                }
                // These three replies mark a failed call. Any other text counts as success, an
                // empty reply included.
                if (reply == null || reply.equals("offline") || reply.equals("timedout") || reply.equals("wrongsettings")) {
                    Utils.logByLevel("e", "CallWSRequest", action + " failed: " + reply);
                    // An exception above leaves the reply null, so the page gets "error".
                    callbackContext.error(reply == null ? "error" : reply);
                } else {
                    callbackContext.success(reply);
                }
            }
        }).start();
    }
}
