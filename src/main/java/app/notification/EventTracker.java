package app.notification;

import android.content.Context;

import app.db.DBManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the tracking payloads for viewed content. The single shared instance is created when the
 * class loads.
 */
public class EventTracker {

    public static final EventTracker instance = new EventTracker();


    /**
     * Returns the shared instance of this class
     *
     * @return The shared instance of this class
     */
    public static EventTracker getInstance() {
        return instance;
    }


    /**
     * Method buildWatchEvent. This method builds the watch event for a content item
     *
     * @param cid The ID of the item; when null the ID of dataVO is used
     * @param dataVO The item being watched
     * @param inBrowser Value sent as in_browser
     * @param context The context used to read the device ID
     * @param spentTime The start time in milliseconds, used to compute time_spent
     *
     * @return The formatted watch event
     */
    public String buildWatchEvent(final String cid, DataVO dataVO, final int inBrowser, Context context , long spentTime) {
        // Both ids are looked up by the stored device id, so the first call here may create and
        // save that id.
        String channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(context),context);
        String uId =DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(context));
        final JSONObject data = new JSONObject();
        final JSONObject snowPlowEvent = new JSONObject();
        try {
            data.put("uid", uId);
            data.put("channelid" , channelId);
            // spentTime is a start timestamp, not a duration. A start 90500 ms ago gives "90",
            // because toSeconds drops the fraction. The value is sent as a string.
            data.put("time_spent" , ""+ TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - spentTime)));
            if(cid != null) {
                data.put("cid", cid);
            }else {
                data.put("cid", dataVO.getCid());
            }
            // The current item's type takes priority, and dataVO's type is used only when that is
            // empty. A null type from either source throws here.
            String type = AppState.getInstance().getCurrentData().getType();
            if(type.equals("") && dataVO != null){
                type = dataVO.getType();
            }
            // Type "n" gets a watch_from field. Every other type gets in_browser and from instead.
            if(dataVO != null && type.equalsIgnoreCase("n")) {
                data.put("watch_from", "App");
            } else {
                data.put("in_browser", inBrowser + "");
                data.put("from", "App");
            }
            // Types other than these four get no "type" key, but the data is still sent.
            if(type.equalsIgnoreCase("article")) {
                snowPlowEvent.put("type", "articleWatched");
            } else if(type.equalsIgnoreCase("embed")) {
                snowPlowEvent.put("type", "embedWatched");
            } else if(type.equalsIgnoreCase("n")) {
                snowPlowEvent.put("type", "newsletterWatched");
            } else if(type.equalsIgnoreCase("pdf")) {
                snowPlowEvent.put("type", "pdfWatched");
            }
            snowPlowEvent.put("data", data);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return snowPlowEvent.toString();
    }

}
