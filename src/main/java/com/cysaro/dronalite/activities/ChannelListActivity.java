/*
 * Shows a list of channels passed in by the launching Intent as a JSON string, together with the
 * user's email, in a vertical RecyclerView backed by ChannelListAdapter. onCreate reads the extras
 * first, then initViews sets fonts, the version label, the status-bar tint and the displayed
 * email, and setupAdapter hands the parsed array and both email strings to the adapter. A nested
 * receiver, registered on every resume and unregistered in onDestroy, finishes the screen when the
 * app-wide close broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ChannelListAdapter;
import app.constants.AppConstants;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelezphil.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles clicks only for the back label, which setClickListeners wires to this activity.
 */
public class ChannelListActivity extends AbstractAppPauseActivity implements View.OnClickListener {

    public static final String TAG = ChannelListActivity.class.getSimpleName();

    public Context context = this;
    public TextView backText;
    public TextView selectChannelText;
    public TextView emailText;
    public TextView versionText;
    public RecyclerView channelRecyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public Typeface lightFont, regularFont, emailFont;
    public JSONArray channelList;
    public SharedPreferences prefs;
    public String email = "";
    public String emailToShow = "";
    public ImageThumbLayout splashImage;
    public RelativeLayout statusBarGradient;
    public ChannelListReceiver receiver;

    @Override
    public void onBackPressed() {
        // When the flag is set, the close broadcast reaches every receiver registered for that
        // action, including this screen's own ChannelListReceiver; super.onBackPressed still runs
        // afterwards in both cases.
        if (AppConstants.closeAppOnBack) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // overridePendingTransition comes after finish so the slide-right animation replaces the
        // default exit transition.
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        // Created before the first onResume so that registerFinishReceiver and onDestroy always
        // have a non-null receiver.
        receiver = new ChannelListReceiver();
        channelRecyclerView = (RecyclerView) findViewById(R.id.channel_recycler_view);
        channelRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        channelRecyclerView.setLayoutManager(layoutManager);
        // Without extras, channelList stays null and both email strings stay "". If the JSON fails
        // to parse, channelList stays null but the emails are still read. A missing
        // "email_to_show" key leaves emailToShow null, because no default is given.
        if(getIntent().getExtras()!=null) {
            try {
                channelList = new JSONArray(getIntent().getExtras().getString("channel_list"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            email=getIntent().getExtras().getString("email","");
            emailToShow=getIntent().getExtras().getString("email_to_show");
        }
        // Must run after the extras are read, because initViews writes emailToShow into emailText.
        initViews();
        setupAdapter();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration that onResume performs through registerFinishReceiver.
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.logByLevel("e",TAG,"onResume: ChannelListActivity onResume called");
        Utils.initializeTracker();
        // Runs on every resume, not just the first.
        registerFinishReceiver();
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void initViews() {
        backText = findViewById(R.id.tv_back);
        versionText = findViewById(R.id.appVersionName);
        selectChannelText = findViewById(R.id.tv_select_channel);
        emailText = findViewById(R.id.tv_email);
        splashImage=findViewById(R.id.splashtop);
        statusBarGradient = findViewById(R.id.status_bar_gradient_view);
        lightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        emailFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        splashImage.setAdjustViewBounds(true);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Builds the label as app name + " v" + version name. The content description adds the
        // appVersiontext prefix for screen readers.
        versionText.setText(getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        versionText.setContentDescription(getResources().getString(R.string.appVersiontext) + getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        versionText.setPadding(0, 0, 0, 0);
        setClickListeners();
        applyFonts();
        // A color of 0 leaves the gradient view untouched. Any other value hides the view, keeping
        // its layout space because it is INVISIBLE rather than GONE, and passes the color to
        // Utils.applyStatusBarGradientColor.
        int color = Utils.getStatusBarColor(this);
        if (color != 0) {
            statusBarGradient.setVisibility(View.INVISIBLE);
            Utils.applyStatusBarGradientColor(context, statusBarGradient, color);
        }
        emailText.setText(emailToShow);
    }
    /**
     * Listens only for "finish_all_activities_close_app", at priority 1, through
     * Utils.registerLocalReceiver.
     */
    public final void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, receiver);
    }

    public final void setClickListeners() {
        backText.setOnClickListener(this);
    }

    public final void setupAdapter(){
        // Passes channelList as is, so the adapter receives null when the extras were absent or
        // unparsable.
        adapter=new ChannelListAdapter(context,channelList,email,emailToShow);
        channelRecyclerView.setAdapter(adapter);
    }

    public final void applyFonts(){
        backText.setTypeface(regularFont);
        versionText.setTypeface(regularFont);
        selectChannelText.setTypeface(lightFont);
        emailText.setTypeface(emailFont);
    }

    public class ChannelListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                // Uses fade_in for both the entering and the exiting screen before finishing.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
                finish();
            }
        }
    }
}
