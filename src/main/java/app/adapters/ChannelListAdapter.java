/*
 * Shows a scrolling list of apps described by a JSON array and launches the one tapped. The
 * constructor calls loadAppInfo to copy each app's name and logo URL into two lists whose indexes
 * match the array's. onBindViewHolder reads those lists for each row, and a tap passes the same
 * index back to launchApp, which reads the full JSON object again.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.mondelezphil.R;

import app.notification.StatusBars;
import common.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {

    public Context context;

    /**
     * Kept index-aligned with apps and logoUrls; its size is the row count.
     */
    public List<String> names = new ArrayList<String>();
    public List<String> logoUrls = new ArrayList<String>();
    public JSONArray apps;
    public String loginSource, loginTarget;

    // ImageLoader is the app's own image loader class.
    public ImageLoader imageLoader;
    public Typeface typeface;

    public ChannelListAdapter(Context context, JSONArray apps, String loginSource, String loginTarget) {
        this.context = context;
        this.apps = apps;
        this.loginSource = loginSource;
        this.loginTarget = loginTarget;
        imageLoader = new ImageLoader(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Regular.ttf");
        loadAppInfo();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_single_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, final int position) {
        holder.titleView.setTypeface(typeface);
        holder.titleView.setText(names.get(position));
        // 64dp in pixels: at density 3.0 this is 192, used as both the width and height of the
        // loaded logo.
        int dimen = (int) (64 * context.getResources().getDisplayMetrics().density);
        imageLoader.loadImage(holder.iconView, Utils.getCacheKey(logoUrls.get(position)), logoUrls.get(position), 0, dimen, dimen,
                292, true, R.drawable.appicon, true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                launchApp(position);
            }
        });
    }

    public final void loadAppInfo() {
        try {
            for (int i = 0; i < apps.length(); i++) {
                String appname = "";
                if (apps.getJSONObject(i).has("app_name")) {
                    // A missing app_name still adds an empty string, keeping the lists aligned
                    // with apps.
                    appname = apps.getJSONObject(i).optString("app_name");
                }
                names.add(appname);

                String logo_url = "";
                JSONObject object = apps.getJSONObject(i);
                if(object.has("app_logo")) {
                    JSONObject logo = object.optJSONObject("app_logo");
                    if(logo != null) {
                        // Prefers the xxhdpi logo and falls back to xhdpi; optString yields an
                        // empty string when that key is absent as well.
                        if(logo.has("xxhdpi")) {
                            logo_url = logo.optString("xxhdpi");
                        } else {
                            logo_url = logo.optString("xhdpi");
                        }
                    }
                }
                logoUrls.add(logo_url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void launchApp(int position) {
        try {
            JSONObject app = apps.getJSONObject(position);
            // The session is reset before the auth check, so an app without auth_type still clears
            // it even though nothing is launched.
            StatusBars.resetSession();
            if(app.has("auth_type")) {
                DronaLoginActivity.navigateByAuthType(app, context, loginSource, loginTarget);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public ImageThumbLayout iconView;
        public TextView titleView;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageThumbLayout) itemView.findViewById(R.id.ic_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);

            // FIT_XY stretches the logo to fill the icon view without keeping its aspect ratio.
            iconView.setAdjustViewBounds(true);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

}
