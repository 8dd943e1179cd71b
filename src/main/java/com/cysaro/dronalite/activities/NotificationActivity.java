/*
 * Shows one content card opened from a push notification. onCreate reads the content id from the
 * launching intent, and ContentLoadTask posts it to the server off the main thread. Back on the
 * main thread the task either shows an error through NotificationHelper, hands "app_noti" content
 * to ActionButtonWebview, or calls showCard to inflate a card layout that matches the content type
 * into convertViewContainer. The card's buttons share the content, userId, TOKEN and channelId
 * fields, so showCard must run only after content is parsed and onCreate has resolved the ids.
 * Both back paths go through finishWithResult, and a local receiver registered in onResume and
 * removed in onDestroy finishes the screen when the close-app broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.db.AppInitializer;
import app.db.DBManager;
import common.imageloader.ImageLoader;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.PlayerViews;
import app.notification.StatusBars;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class NotificationActivity extends AbstractAppPauseActivity implements View.OnClickListener {

    /**
     * contentId comes from the intent extra "cid". TOKEN holds the device id, which is the key for
     * looking up userId and channelId in the local database. The fields are public so the inner
     * task, adapter and click listeners can read and reassign them.
     */
    public String contentId = "", userId = "", TOKEN = "", channelId = "";
    /**
     * Set in each onResume and passed to the pause/resume handling in Utils.
     */
    public SharedPreferences prefs;
    public Typeface typeface;
    public TextView categoryName;
    public GifImageView progressView;
    /**
     * Starts as the tappable card view from the screen layout; showCard later reassigns it to what
     * inflate returns.
     */
    public View convertView;
    public RelativeLayout convertViewContainer, backSection, topBar, topBarSection;
    public FinishAppReceiver finishAppReceiver;
    /**
     * Read in onCreate before init, because init takes the header color and style from it.
     */
    public AppVO appInfo;
    /**
     * Filled just before the recommended-by dialog opens; RecommendedByAdapter reads this same
     * list for its count and rows.
     */
    public ArrayList<RecommendedByVO> recommendedByList;
    /**
     * Eight percent of the display height, worked out in init.
     */
    public int topBarHeight = 0;
    /**
     * When true, finishWithResult sets result code 2001 before finishing so the downloads screen
     * that launched this one gets a reply.
     */
    public boolean fromDownloads = false;
    /**
     * Null until ContentLoadTask parses the server response, so the card listeners and openContent
     * depend on the load having succeeded.
     */
    public DataVO content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init runs its findViewById lookups.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_screen);
        // appInfo has to be assigned before init, which dereferences it for the header color and
        // style.
        appInfo = AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);

        // Phones are locked to portrait; devices whose resources mark them as tablets keep free
        // rotation.
        if (!(getResources().getBoolean(R.bool.isTablet)))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppInitializer.initialize(this);
        finishAppReceiver = new FinishAppReceiver();
        // The device id is the key for the user and channel lookups on the next two lines, so it
        // must be fetched first.
        TOKEN = AppState.getInstance().getDeviceId(this);
        userId = DBManager.getInstance().getUserIdByDevice(TOKEN);
        channelId = DBManager.getInstance().getChannelId(TOKEN, NotificationActivity.this);
        recommendedByList = new ArrayList<>();
        // init runs before the load task starts, so the views that showCard and the task use are
        // already bound.
        init();


        // With no extras no request is made, and the screen keeps only its top bar and progress
        // view.
        if (getIntent() != null && getIntent().getExtras() != null) {
            contentId = getIntent().getExtras().getString("cid");
            // Defaults to false, so only launches that set this flag explicitly get the 2001
            // result on exit.
            fromDownloads = getIntent().getExtras().getBoolean("fromDownloads", false);
            new ContentLoadTask(this).execute();
        }
    }

    /**
     * Binds the top bar views, applies the header color and style, sizes the top bar and loads the
     * logo. It reads appInfo, so it must run after onCreate has assigned that field.
     */
    public final void init() {
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        convertView = findViewById(R.id.convertView);
        backSection = findViewById(R.id.backSection);
        topBarSection = findViewById(R.id.topBarSection);
        RelativeLayout rootLayout = findViewById(R.id.rootLayout);
        convertViewContainer = findViewById(R.id.convertViewContainer);
        topBar = findViewById(R.id.topBar);
        categoryName = findViewById(R.id.categoryname);
        ImageThumbLayout logoImageView = findViewById(R.id.logo);
        progressView = findViewById(R.id.progress);
        ImageView backIcon = findViewById(R.id.back);


        // The header color is stored without a leading '#'. It is skipped when null, empty or the
        // literal text "null". For example "1A2B3C" becomes "#1A2B3C", but when dark mode is on
        // the fixed #1D1D1D is used instead.
        if (appInfo.getHeaderColor() != null && !appInfo.getHeaderColor().equals("") && !appInfo.getHeaderColor().equalsIgnoreCase("null")) {
            if (Utils.isDarkModeEnabled(this))
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            else
                topBar.setBackgroundColor(Color.parseColor("#" + appInfo.getHeaderColor()));
        }
        // A DARK header style or system dark mode switches to the white back icon and the dgray
        // title color; otherwise the layout defaults stay.
        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
            backIcon.setImageResource(R.drawable.app_back_icon_white);
            categoryName.setTextColor(getResources().getColor(R.color.dgray));
        }

        Display display = getWindowManager().getDefaultDisplay();
        // For a display 1920 px tall this gives (int) 153.6 = 153 px, which becomes the height of
        // the top bar section.
        topBarHeight = (int) (display.getHeight() * .08);
        topBarSection.getLayoutParams().height = topBarHeight;

        ImageLoader imageLoader = new ImageLoader(this);
        // The logo is looked up by the local path derived from the top bar icon name, with the
        // icon name itself also passed and R.drawable.topbar_logo as the fallback drawable.
        imageLoader.loadImage(logoImageView, Utils.getLocalImagePath(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()), AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo, false);
        categoryName.setTypeface(typeface);

        backSection.setBackgroundResource(R.drawable.button_pressed);
        backSection.setOnClickListener(this);
        // Tapping the card opens the full content. Before the load task sets content, openContent
        // passes a null content on.
        convertView.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // finishWithResult has to run first so that, for launches from downloads, the result is
        // set before the activity goes away.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The back section finishes the screen and the card
        // opens its content; other ids are ignored.
        switch (view.getId()) {
            case R.id.backSection:

                finishWithResult();
                break;

            case R.id.convertView:
                openContent();
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Removes the close-app receiver that onResume registered.
        Utils.unregisterLocalReceiver(this, finishAppReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The tracker and pause/resume state are handled before super.onResume, and the close-app
        // receiver is registered again on each resume.
        Utils.initializeTracker();
        // The preference file "pause_resume_info_Pref" holds the state that
        // Utils.handlePauseResume reads on every resume.
        prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(this, prefs);
        registerFinishReceiver();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Records the pause through Utils before the platform pause runs.
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Finishes this activity when a local broadcast with the action
     * "finish_all_activities_close_app" arrives. Any other action is ignored, and exceptions
     * thrown while checking the action are swallowed.
     */
    public class FinishAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    NotificationActivity.this.finish();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registers the receiver for the close-app action through Utils' local receiver helper. A
     * failure to register is ignored, so the screen still works but won't respond to that
     * broadcast.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, finishAppReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Finishes the screen. When it was opened from downloads, it first returns result code 2001
     * with an intent whose extra "data" is "Data Received".
     */
    public final void finishWithResult() {
        if (fromDownloads) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", "Data Received");
            setResult(2001, returnIntent);
            finish();
        } else
            finish();
    }

    /**
     * Fetches the notified content by id. doInBackground runs off the main thread and returns
     * either the raw response or one of the marker strings "offline" and "timedout". onPostExecute
     * then acts on the main thread, where touching views is allowed. As an inner class it reads
     * contentId and writes content on the enclosing activity.
     */
    public class ContentLoadTask extends AsyncTask<Void, Void, String> {
        public Context context;
        public CategoryManager contentClient;

        public ContentLoadTask(Context context) {
            this.context = context;
            // A second CategoryManager, separate from the one showCard creates, is used for the
            // request and for parsing the content.
            contentClient = new CategoryManager(context);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(Void... params) {
            // When the network isn't usable, no request is made and "offline" is returned
            // directly, so onPostExecute shows the no-connectivity message.
            if (Utils.isNetworkUsable(context)) {
                String result = null;
                try {
                    // The request body is built by Utils from the context and contentId, then sent
                    // as a JSON string to "contentaction.aspx" with the numeric argument 9065.
                    JSONObject job = Utils.buildShortJson(context, contentId);
                    result = contentClient.postRequest(job.toString(), "contentaction.aspx", 9065);
                    Utils.logByLevel("e", "Short Json Response:", result);
                    // Any other response is returned unchanged; the markers map to themselves.
                    if (result != null && !result.equals("offline") && !result.equals("timedout")) {

                    } else if (result != null && result.equals("offline")) {
                        result = "offline";
                    } else if (result != null && result.equals("timedout")) {
                        result = "timedout";
                    }
                } catch (Exception e) {

                }

                // If building or sending the request throws before result is assigned, null is
                // returned and onPostExecute takes none of its branches, which leaves the progress
                // view showing.
                return result;
            }

            return "offline";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // The marker strings are checked before any JSON parsing, because "offline" and
                // "timedout" aren't JSON. Each marker shows a system message through
                // NotificationHelper.
                if (result != null && result.equals("offline")) {
                    NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.no_connectivity), 1, 0, false, "");
                } else if (result != null && result.equals("timedout")) {
                    NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.connection_timeout_exception), 1, 0, false, "");
                } else if (result != null) {
                    try {
                        JSONObject jobj = new JSONObject(result);

                        // A "resp" key takes precedence over "content_json". The codes "0", "1"
                        // and "2" map to the server-unreachable, invalid-request and
                        // content-not-found messages; any other code shows nothing.
                        if (jobj.has("resp")) {
                            String respCode = jobj.optString("resp");
                            if (respCode.equalsIgnoreCase("0")) {
                                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.server_unreachable), 1, 0, false, "");
                            } else if (respCode.equalsIgnoreCase("1")) {
                                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.invalid_request), 1, 0, false, "");
                            } else if (respCode.equalsIgnoreCase("2")) {
                                NotificationHelper.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.content_not_found), 1, 0, false, "");
                            }
                        } else if (jobj.has("content_json")) {

                            JSONObject contentObj = jobj.getJSONObject("content_json");
                            // The parsed content is stored in the activity field, so the card
                            // listeners and openContent act on this same object. The cid passed in
                            // is taken from the content object itself rather than from contentId.
                            content = contentClient.parseContent(AppState.getInstance().getContent().getMap(), contentObj, contentObj.optString("cid"), false, true, false, "", "Push_Notification_Content_Showing");
                            // For the "app_noti" subtype no card is drawn. An empty app id only
                            // shows a toast and the screen stays open; otherwise the action-button
                            // web view opens with this activity's intent and this screen finishes.
                            if (content.getTextSubtype().equalsIgnoreCase("app_noti")) {

                                if (content.getAppId().equals("")) {
                                    Toast.makeText(context, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                                } else {
                                    Utils.openActionButtonScreen(context, ActionButtonWebview.class, content.getAppId(), content.getNotiId(), NotificationActivity.this.getIntent());
                                    NotificationActivity.this.finish();
                                }

                            } else {
                                showCard(content);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors, and any exception thrown inside showCard, such as an
                        // unknown content type, are logged here. The progress view then stays
                        // visible because showCard never reached the line that hides it.
                        Utils.logException(e, "", "");
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Builds the card for one piece of content. It inflates the layout chosen by the content type,
     * collects its child views into a PlayerViews holder, binds the data through
     * CategoryManager.bindItemView, and then wires the like, bookmark, comment and recommend
     * actions to the content field and the local database.
     */
    public final void showCard(DataVO content) {
        PlayerViews views = new PlayerViews();

        LayoutInflater inflater = LayoutInflater.from(NotificationActivity.this);
        // Here CategoryManager is used only as the binder that fills the card through
        // bindItemView.
        CategoryManager adapter = new CategoryManager(NotificationActivity.this);
        ImageLoader loader = new ImageLoader(NotificationActivity.this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Utils.dpToPx(NotificationActivity.this, 5);
        // The screen width and the dp-based sizes converted below are passed to bindItemView as
        // layout measurements.
        int widthInPx = getWindowManager().getDefaultDisplay().getWidth();
        int continueBarMargin = Utils.dpToPx(NotificationActivity.this, 45);
        int headerInset = Utils.dpToPx(NotificationActivity.this, 35);
        int avatarSize = Utils.dpToPx(NotificationActivity.this, 38);


        // The type string is upper-cased in the root locale so that letters such as 'i' convert
        // the same way on every device locale; for example "article" maps to ARTICLE. A type that
        // matches no enum constant makes valueOf throw, and showCard stops there.
        Utils.TypeEnumaration type = Utils.TypeEnumaration.valueOf(content.getType().toUpperCase(Locale.ROOT));
        switch (type) {
            case V:
                // With attachToRoot set to true, inflate returns convertViewContainer itself. From
                // here on convertView refers to the container, and each findViewById searches the
                // card just attached inside it.
                convertView = inflater.inflate(R.layout.listlayout_video_new, convertViewContainer, true);
                views.minsAgoLabel = (TextView) convertView.findViewById(R.id.minsAgo);
                views.thumbTitleLabel = (TextView) convertView.findViewById(R.id.thumbTitle);
                views.playButtonSection = (RelativeLayout) convertView.findViewById(R.id.playButtonSection);
                views.seekbarRow = (RelativeLayout) convertView.findViewById(R.id.seekbarSection);
                views.bufferingLabel = (TextView) convertView.findViewById(R.id.buffering);
                views.progressLabel = (TextView) convertView.findViewById(R.id.progressText);
                views.totalDurationLabel = (TextView) convertView.findViewById(R.id.duration);
                views.playAudioIcon = (ImageView) convertView.findViewById(R.id.play);
                ProgressBar spinner = (ProgressBar) convertView.findViewById(R.id.progressbar);
                views.progressBar = (SeekBar) convertView.findViewById(R.id.seekbar);
                views.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
                views.imageThumb = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
                views.fullScreenIcon = (ImageView) convertView.findViewById(R.id.btnFullScreen);
                views.thumbImageSection = (RelativeLayout) convertView.findViewById(R.id.thumbImageSection);
                // bottomBar and imageLayout are bound to the same imagelayout view in this layout.
                views.bottomBar = (RelativeLayout) convertView.findViewById(R.id.imagelayout);


                views.playButtonSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }

                });
                break;
            case AUDIO:
                convertView = inflater.inflate(R.layout.listlayout_audio_new, convertViewContainer, true);
                views.minsAgoLabel = (TextView) convertView.findViewById(R.id.minsAgo);
                views.thumbTitleLabel = (TextView) convertView.findViewById(R.id.thumbTitle);
                views.playButtonSection = (RelativeLayout) convertView.findViewById(R.id.playButtonSection);
                views.seekbarRow = (RelativeLayout) convertView.findViewById(R.id.seekbarSection);
                views.bufferingLabel = (TextView) convertView.findViewById(R.id.buffering);
                views.progressLabel = (TextView) convertView.findViewById(R.id.progressText);
                views.totalDurationLabel = (TextView) convertView.findViewById(R.id.duration);
                views.playAudioIcon = (ImageView) convertView.findViewById(R.id.btnPlayAudio);
                ProgressBar spinner1 = (ProgressBar) convertView.findViewById(R.id.progressbar);
                views.progressBar = (SeekBar) convertView.findViewById(R.id.seekbar);

                views.playButtonSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }

                });
                break;
            case PDF:

                // This layout binds only the mins-ago label and the title of its own; the common
                // views are looked up after the switch.
                convertView = inflater.inflate(R.layout.listlayout_pdf_new, convertViewContainer, true);

                views.minsAgoLabel = (TextView) convertView.findViewById(R.id.minsAgo);
                views.thumbTitleLabel = (TextView) convertView.findViewById(R.id.thumbTitle);
                break;
            case P:
                convertView = inflater.inflate(R.layout.listlayout_presentation_new, convertViewContainer, true);

                views.minsAgoLabel = (TextView) convertView.findViewById(R.id.minsAgo);
                views.thumbTitleLabel = (TextView) convertView.findViewById(R.id.thumbTitle);
                views.slideOneTitleLabel = (TextView) convertView.findViewById(R.id.listSlide1_Title);
                views.slideTwoTitleLabel = (TextView) convertView.findViewById(R.id.listSlide2_Title);
                views.slideCountLabel = (TextView) convertView.findViewById(R.id.no_of_Slides);
                views.slideUnitLabel = (TextView) convertView.findViewById(R.id.slidesText);
                break;
            case IG:
                // As in the first case, bottomBar and imageLayout share the imagelayout view.
                convertView = inflater.inflate(R.layout.listlayout_imagegallery_new, convertViewContainer, true);
                views.minsAgoLabel = (TextView) convertView.findViewById(R.id.minsAgo);
                views.thumbTitleLabel = (TextView) convertView.findViewById(R.id.thumbTitle);
                views.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
                views.imageThumb = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
                views.imageGallerySection = (FrameLayout) convertView.findViewById(R.id.imageGallerySection);
                views.bottomBar = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
                break;

            // These four types share the web article layout. This case alone sets the views holder
            // as the container's tag.
            case NOTIFICATION:
            case N:
            case ARTICLE:
            case EMBED:

                // The minsReadSection and bottomBar bound here are the views the thumbnail-less
                // adjustment at the end of this method changes.
                convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new, convertViewContainer, true);
                views.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
                views.bottomBar = (RelativeLayout) convertView.findViewById(R.id.textLinkSection);
                views.minsReadSection = (RelativeLayout) convertView.findViewById(R.id.minsReadSection);
                views.listImageOverlay = convertView.findViewById(R.id.overlay_list_image);
                views.minsAgoLabel = (TextView) convertView.findViewById(R.id.minsAgo);
                views.minsReadOverlayLabel = (TextView) convertView.findViewById(R.id.minsReadOverlay);
                views.adminMessageLabel = (TextView) convertView.findViewById(R.id.adminMessage);
                views.imageThumb = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
                views.thumbTitleLabel = (TextView) convertView.findViewById(R.id.thumbTitle);
                views.thumbLinkLabel = (TextView) convertView.findViewById(R.id.thumbLink);
                views.topStripImage = (ImageView) convertView.findViewById(R.id.topVertical);
                views.middleStripImage = (ImageView) convertView.findViewById(R.id.middleVertical);
                views.bottomStripImage = (ImageView) convertView.findViewById(R.id.bottomVertical);
                views.thumbImageSection = (RelativeLayout) convertView.findViewById(R.id.thumbImageSection);
                convertView.setTag(views);
                break;
            case TEXT:

                // This layout binds only the admin message of its own; everything else comes from
                // the common lookups below.
                convertView = inflater.inflate(R.layout.listlayout_text_new, convertViewContainer, true);
                views.adminMessageLabel = (TextView) convertView.findViewById(R.id.adminMessage);
                break;
            case FORM:
            case S:
                convertView = inflater.inflate(R.layout.listlayout_survey_new, convertViewContainer, true);
                views.minsAgoLabel = (TextView) convertView.findViewById(R.id.minsAgo);
                views.thumbTitleLabel = (TextView) convertView.findViewById(R.id.thumbTitle);
                views.notiAppIcon = (ImageView) convertView.findViewById(R.id.notiAppIcon);
                views.topStripImage = (ImageView) convertView.findViewById(R.id.topVertical);
                views.middleStripImage = (ImageView) convertView.findViewById(R.id.middleVertical);
                views.bottomStripImage = (ImageView) convertView.findViewById(R.id.bottomVertical);
                RelativeLayout seperatorLine = (RelativeLayout) convertView.findViewById(R.id.seperatorLine);
                break;
            case Q:
                convertView = inflater.inflate(R.layout.listlayout_quiz_new, convertViewContainer, true);
                views.minsAgoLabel = (TextView) convertView.findViewById(R.id.minsAgo);
                views.thumbTitleLabel = (TextView) convertView.findViewById(R.id.thumbTitle);
                views.questionCountLabel = (TextView) convertView.findViewById(R.id.no_of_Questions);
                views.questionsLabel = (TextView) convertView.findViewById(R.id.questionsText);
                break;
            // Types that exist in the enum but aren't listed above get the article layout, and the
            // container holding it is hidden.
            default:
                convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new, convertViewContainer, true);
                convertView.setVisibility(View.GONE);
                break;
        }

        // These views are looked up for every type. The delete section, hours-ago label, list-end
        // indicator and bottom-bar sections are used without null checks below, so each card
        // layout must contain those ids.
        views.headerSection = (RelativeLayout) convertView.findViewById(R.id.headerSection);
        views.coverImage = (ImageView) convertView.findViewById(R.id.imageicon);
        views.highlightBar = convertView.findViewById(R.id.topVertical);
        views.listEndIndicator = (ImageView) convertView.findViewById(R.id.listEndIndicator);
        ImageView notificationReadImage = (ImageView) convertView.findViewById(R.id.read_unread_overlay);
        views.deleteCardSection = (RelativeLayout) convertView.findViewById(R.id.deleteCardSecton);
        views.hoursAgoLabel = (TextView) convertView.findViewById(R.id.hoursAgo);
        views.recommendUserLayout = (RelativeLayout) convertView.findViewById(R.id.recommendUserLayout);

        // With community features on, notification content hides its hours-ago label and delete
        // section, and the community-only views are bound.
        if (AppState.getInstance().isCommunityEnabled()) {
            if (content.isNotification()) {
                views.hoursAgoLabel.setVisibility(View.GONE);
                views.deleteCardSection.setVisibility(View.GONE);
            }

            views.commentByUserLayout = (RelativeLayout) convertView.findViewById(R.id.commentByLayoutUser);
            RelativeLayout containerLayout = (RelativeLayout) convertView.findViewById(R.id.containerLayout);
            views.userImageSectionOne = (RelativeLayout) convertView.findViewById(R.id.userImageSection1);
            views.userImageSectionTwo = (RelativeLayout) convertView.findViewById(R.id.userImageSection2);
            views.commentByUserImageSection = (RelativeLayout) convertView.findViewById(R.id.commentByUserImageSection);
            views.recommendSeparator = convertView.findViewById(R.id.recommendSeperator);
            views.userImageOne = (ImageThumbLayout) convertView.findViewById(R.id.userImage1);
            views.userImageTwo = (ImageThumbLayout) convertView.findViewById(R.id.userImage2);
            views.commentByUserImage = (ImageThumbLayout) convertView.findViewById(R.id.commentByUserImage);
            views.recommendPlusCountLabel = (TextView) convertView.findViewById(R.id.recommend_user_plus_count);
            views.recommendIcon = (ImageView) convertView.findViewById(R.id.imgRecommend);
            views.commentText = (TextView) convertView.findViewById(R.id.txtComment);

            // A non-empty modify date becomes relative time text; an empty one hides the label.
            if (!content.getModify_date().equals("")) {
                views.hoursAgoLabel.setText(Utils.getTimeAgo(NotificationActivity.this, content.getModify_date()));
            } else {
                views.hoursAgoLabel.setVisibility(View.GONE);
            }
        } else {
            // With community features off, the delete section and hours-ago label are always
            // hidden.
            views.deleteCardSection.setVisibility(View.GONE);
            views.hoursAgoLabel.setVisibility(View.GONE);
        }

        views.likesCommentSection = (RelativeLayout) convertView.findViewById(R.id.likesCommentSection);
        views.commentsCountLabel = (TextView) convertView.findViewById(R.id.commentsText);
        views.likesCountLabel = (TextView) convertView.findViewById(R.id.LikesText);
        views.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLinearLayout);
        views.commentSection = (RelativeLayout) convertView.findViewById(R.id.commentSection);
        views.likeSection = (RelativeLayout) convertView.findViewById(R.id.likeSection);
        views.bookmarkIcon = (ImageView) convertView.findViewById(R.id.btnBookmark);
        views.likeIcon = (ImageView) convertView.findViewById(R.id.btnLike);
        views.bookmarkSection = (RelativeLayout) convertView.findViewById(R.id.bookmarkSection);
        views.recommendSection = (RelativeLayout) convertView.findViewById(R.id.recommendSection);
        views.bottomBarLayout = (RelativeLayout) convertView.findViewById(R.id.newBottomBarLayout);
        views.separatorLine = convertView.findViewById(R.id.seperator);
        views.commentSection.setBackgroundResource(R.drawable.button_pressed);
        views.recommendSection.setBackgroundResource(R.drawable.button_pressed);
        views.likeSection.setBackgroundResource(R.drawable.button_pressed);
        views.bookmarkSection.setBackgroundResource(R.drawable.button_pressed);
        views.likesCommentSection.setBackgroundResource(R.drawable.button_pressed);
        views.deleteCardSection.setBackgroundResource(R.drawable.button_pressed);
        // The regular font comes from the static ListActivity.regularFont, which this method
        // doesn't load itself.
        views.commentsCountLabel.setTypeface(ListActivity.regularFont);
        views.likesCountLabel.setTypeface(ListActivity.regularFont);
        views.hoursAgoLabel.setTypeface(ListActivity.regularFont);

        views.listEndIndicator.setVisibility(View.VISIBLE);
        // Binding runs before the visibility choice below, so the likes/comments rule here decides
        // the section's final state.
        adapter.bindItemView(convertView, content, content.getType(), loader, NotificationActivity.this, AppState.getInstance().isCommunityEnabled(), views, widthInPx, continueBarMargin, headerInset, avatarSize);
        // For example 0 likes and 3 comments shows the section. With 0 of both it becomes
        // INVISIBLE, which still keeps its space in the layout.
        if ((content.getLikes()) > 0 || (content.getComments()) > 0) {
            views.likesCommentSection.setVisibility(View.VISIBLE);
        } else {
            views.likesCommentSection.setVisibility(View.INVISIBLE);
        }
        // Opens the comments dialog with request code 10. The content id goes through AppState's
        // base URL and is read back for the "cid" extra, and the user id is re-read at click time.
        // If startActivityForResult throws, it falls back to a plain start.
        views.likesCommentSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);
                userId = DBManager.getInstance().getUserIdByDevice(TOKEN);
                AppState.getInstance().setBaseUrl(content.getCid());
                AppState.getInstance().setCurrentData(NotificationActivity.this.content);
                intent.putExtra("uid", userId);
                intent.putExtra("cid", AppState.getInstance().getBaseUrl());
                intent.putExtra("channel_id", channelId);
                intent.putExtra("likesCount", "" + content.getLikes());
                intent.putExtra("commentsCount", "" + content.getComments());
                intent.putExtra("listItemPosition", "-1");
                try {
                    startActivityForResult(intent, 10);
                } catch (Exception e) {
                    startActivity(intent);
                }
            }
        });

        // Both icons take their state from the local database rather than from the parsed content;
        // the liked state is kept as a bookmark "favourite" flag.
        if (DBManager.getInstance().isBookmarked(NotificationActivity.this.content.getCid())) {
            views.bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
        } else {
            views.bookmarkIcon.setImageResource(R.drawable.list_bookmark);
        }

        if (DBManager.getInstance().isBookmarkFavourite(NotificationActivity.this.content.getCid())) {
            views.likeIcon.setImageResource(R.drawable.like_filled_red);
        } else {
            views.likeIcon.setImageResource(R.drawable.detail_likes);
        }


        // Does the same as the likes/comments section, but also adds the new-task flag.
        views.commentSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Open the comments dialog.
                Intent intent = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);
                userId = DBManager.getInstance().getUserIdByDevice(TOKEN);
                AppState.getInstance().setBaseUrl(content.getCid());
                AppState.getInstance().setCurrentData(NotificationActivity.this.content);
                intent.putExtra("uid", userId);
                intent.putExtra("cid", AppState.getInstance().getBaseUrl());
                intent.putExtra("channel_id", channelId);
                intent.putExtra("likesCount", "" + content.getLikes());
                intent.putExtra("commentsCount", "" + content.getComments());
                intent.putExtra("listItemPosition", "-1");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // When AppState reports the app as not visible, the multiple-task flag is added as
                // well.
                if (!AppState.getInstance().isVisible()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    startActivityForResult(intent, 10);
                } catch (Exception e) {
                    startActivity(intent);
                }
            }

        });


        views.recommendSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the list of users for this content id.
                Intent intent = new Intent(NotificationActivity.this, UserListActivity.class);
                intent.putExtra("ContentId", NotificationActivity.this.content.getCid());
                startActivity(intent);

            }
        });

        views.likeSection.setOnClickListener(new View.OnClickListener() {
            // likesValue is reloaded from the content on every click, so nothing carries over
            // between taps.
            public long likesValue;

            @Override
            public void onClick(View v) {
                // The current like state comes from the database. For example, a liked item with 5
                // likes drops to 4 and sends "0", while an unliked one rises to 6 and sends "1".
                // Unliking at 0 likes stays at 0 because of the clamp.
                int isLiked = 0;
                if (DBManager.getInstance().isBookmarkFavourite(NotificationActivity.this.content.getCid())) {
                    views.likeIcon.setImageResource(R.drawable.detail_likes);
                    NotificationActivity.this.content.setFav(false);
                    likesValue = NotificationActivity.this.content.getLikes();
                    likesValue = likesValue - 1;
                    if (likesValue < 0) {
                        likesValue = 0;
                    }
                    NotificationActivity.this.content.setLikes(likesValue);


                    isLiked = 0;
                } else {
                    isLiked = 1;
                    views.likeIcon.setImageResource(R.drawable.like_filled_red);
                    NotificationActivity.this.content.setFav(true);
                    likesValue = NotificationActivity.this.content.getLikes();
                    likesValue = likesValue + 1;
                    if (likesValue < 0) {
                        likesValue = 0;
                    }
                    NotificationActivity.this.content.setLikes(likesValue);
                }

                // The database gets the new state and the count narrowed to int before the server
                // request, so the local icon and count change even if the request fails.
                DBManager.getInstance().saveBookmark(NotificationActivity.this.content.getCid(), isLiked, (int) NotificationActivity.this.content.getLikes());
                Utils.sendLikeRequest(NotificationActivity.this, NotificationActivity.this.content.getCid(), userId, channelId, "" + isLiked, "setLike");
            }
        });

        views.bookmarkSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles on the stored bookmark state. The icon, the content flag and the
                // database change first, then the server receives
                // {"type":"setBookmark","data":{channel_id, uid, cid, bookmark_status}} with
                // status "0" to remove or "1" to add.
                if (DBManager.getInstance().isBookmarked(NotificationActivity.this.content.getCid())) {
                    String jsonBody = "";
                    views.bookmarkIcon.setImageResource(R.drawable.list_bookmark);
                    NotificationActivity.this.content.setBookMarked(false);
                    DBManager.getInstance().saveBookmark(NotificationActivity.this.content.getCid(), 0);
                    try {

                        JSONObject reqObj = new JSONObject();
                        reqObj.put("type", "setBookmark");
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("channel_id", channelId);
                        dataObj.put("uid", userId);
                        dataObj.put("cid", NotificationActivity.this.content.getCid());
                        dataObj.put("bookmark_status", "0");

                        reqObj.put("data", dataObj);

                        jsonBody = reqObj.toString();
                        Utils.logByLevel("d", "request json", "==" + jsonBody);
                    } catch (Exception e) {
                        Utils.logException(e, "buildCard", "NotificationActivity");
                    }
                    // Sent to "Community.aspx" with the numeric argument 276 and position -1
                    // together with the content object; the add branch below sends the same
                    // request with status "1".
                    Utils.sendBookmarkRequest(NotificationActivity.this.content, NotificationActivity.this, jsonBody, "Community.aspx", 276, -1);
                } else {
                    views.bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
                    NotificationActivity.this.content.setBookMarked(true);
                    DBManager.getInstance().saveBookmark(NotificationActivity.this.content.getCid(), 1);
                    String jsonBody = "";
                    try {

                        JSONObject reqObj = new JSONObject();
                        reqObj.put("type", "setBookmark");
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("channel_id", channelId);
                        dataObj.put("uid", userId);
                        dataObj.put("cid", NotificationActivity.this.content.getCid());
                        dataObj.put("bookmark_status", "1");

                        reqObj.put("data", dataObj);

                        jsonBody = reqObj.toString();
                        Utils.logByLevel("d", "request json", "==" + jsonBody);
                    } catch (Exception e) {
                        Utils.logException(e, "buildCard", "NotificationActivity");
                    }

                    Utils.sendBookmarkRequest(NotificationActivity.this.content, NotificationActivity.this, jsonBody, "Community.aspx", 276, -1);
                }
            }

        });
        views.deleteCardSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        // The recommend area reacts only when community features are on.
        if (AppState.getInstance().isCommunityEnabled()) {
            views.recommendUserLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // For notification content it opens the comments dialog with the comment count
                    // fixed to "1". Otherwise it copies the content's recommended-by users into
                    // the shared list and shows the dialog; the copy must come first because the
                    // dialog's adapter reads that list.
                    if (content.isNotification()) {
                        Intent intent = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);
                        userId = DBManager.getInstance().getUserIdByDevice(TOKEN);
                        AppState.getInstance().setBaseUrl(content.getCid());
                        AppState.getInstance().setCurrentData(NotificationActivity.this.content);
                        intent.putExtra("uid", userId);
                        intent.putExtra("cid", AppState.getInstance().getBaseUrl());
                        intent.putExtra("channel_id", channelId);
                        intent.putExtra("likesCount", "" + content.getLikes());
                        intent.putExtra("commentsCount", "1");

                        intent.putExtra("listItemPosition", "-1");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!AppState.getInstance().isVisible()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        }
                        try {
                            startActivityForResult(intent, 10);
                        } catch (Exception e) {
                            startActivity(intent);
                        }

                    } else {
                        recommendedByList.clear();
                        for (int i = 0; i < content.getRecommendedBYList().size(); i++) {
                            recommendedByList.add(content.getRecommendedBYList().get(i));
                        }
                        showRecommendedByDialog(NotificationActivity.this.content.getCid(), -1);
                    }

                }
            });
        }


        // The progress view is hidden only when the card was built; an exception before this line
        // leaves it showing.
        progressView.setVisibility(View.GONE);
        // Applies to article, embed and n types whose thumbnail URL is empty, "NA" or "null", all
        // of which use the web article layout. The header becomes 135dp tall when the mins-ago
        // label is visible and 120dp otherwise, the mins-read section is hidden, and the bottom
        // bar fills its parent.
        if ((content.getThumburl().equals("") || content.getThumburl().equalsIgnoreCase("NA") || content.getThumburl().equalsIgnoreCase("null")) && (content.getType().equalsIgnoreCase("article") || content.getType().equalsIgnoreCase("embed") || content.getType().equalsIgnoreCase("n"))) {

            if (views.minsAgoLabel.getVisibility() == View.VISIBLE) {
                views.headerSection.getLayoutParams().height = Utils.dpToPx(NotificationActivity.this, 135);
            } else {
                views.headerSection.getLayoutParams().height = Utils.dpToPx(NotificationActivity.this, 120);
            }

            views.minsReadSection.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            views.bottomBar.setLayoutParams(params);
        }
    }


    /**
     * Records the content id from the intent as the current content in AppState and in the
     * "cidInfoPref" preferences, then opens the loaded content through Utils. The view passed on
     * is convertView, which after showCard is the card container.
     */
    public final void openContent() {
        AppState.getInstance().setBaseUrl(contentId);
        AppState.getInstance().setCurrentData(content);
        SharedPreferences gcmPref = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
        Utils.saveCidInfo(this, gcmPref, contentId, "", -1, null);
        Utils.openContent(convertView, content, -1, NotificationActivity.this, true);
    }

    /**
     * Lists the users in the activity's recommendedByList and reads that list live, so the count
     * follows whatever showCard copied in last. Each row is inflated fresh instead of reusing the
     * recycled view.
     */
    public class RecommendedByAdapter extends BaseAdapter {
        public LayoutInflater inflater = LayoutInflater.from(NotificationActivity.this);

        public RecommendedByAdapter() {
            new ImageLoader(NotificationActivity.this);
        }

        @Override
        public int getCount() {
            return recommendedByList.size();
        }

        @Override
        public Object getItem(int position) {
            return recommendedByList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                RecommendedByVO recommendedByVO = (RecommendedByVO) getItem(position);

                convertView = inflater.inflate(R.layout.comments_item_layout, null);
                TextView commentText = (TextView) convertView.findViewById(R.id.user_commentText);
                TextView hoursAgo = (TextView) convertView.findViewById(R.id.hoursAgo);
                RelativeLayout commentSection = (RelativeLayout) convertView.findViewById(R.id.commentSection);
                hoursAgo.setVisibility(View.GONE);
                View seperator = convertView.findViewById(R.id.listSeperator);
                // The last row hides its separator, so no line is drawn below the final user.
                if (position == recommendedByList.size() - 1) {
                    seperator.setVisibility(View.GONE);
                }
                ImageView user_logo = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
                RelativeLayout userImageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
                commentSection.setLayoutParams(params);
                commentSection.setPadding(Utils.dpToPx(NotificationActivity.this, 10), 0, 0, Utils.dpToPx(NotificationActivity.this, 10));
                // The picture box is the 64dp width minus 20 raw pixels on both sides; for
                // example, if dpToPx returns 192, the box is 172 px square.
                int userImageLayoutWidth = Utils.dpToPx(NotificationActivity.this, 64);
                userImageLayout.getLayoutParams().width = userImageLayoutWidth - 20;
                userImageLayout.getLayoutParams().height = userImageLayoutWidth - 20;
                user_logo.getLayoutParams().width = userImageLayoutWidth - 20;
                user_logo.getLayoutParams().height = userImageLayoutWidth - 20;
                user_logo.setVisibility(View.VISIBLE);

                commentText.setTypeface(typeface);
                hoursAgo.setTypeface(typeface);
                commentText.setText(recommendedByVO.getRecomm_user_name());

                user_logo.setAdjustViewBounds(true);
                user_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide loads the user's profile picture into the row, showing default_profile
                // until it arrives.
                DrawableTypeRequest<String> request = Glide.with(NotificationActivity.this).load(recommendedByVO.getRecomm_user_profile_url());
                request.placeholder(R.drawable.default_profile);
                request.into(user_logo);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            } catch (Exception e) {
                // A failure is logged, and the row is returned as far as it was built.
                Utils.logException(e, "getView", "NotificationActivity");
            }
            return convertView;
        }
    }

    /**
     * Shows a dialog listing the users in recommendedByList. The dialog is sized from the display
     * and closes from its close section.
     */
    public void showRecommendedByDialog(String cid, int position) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.reshared_author_list_dialog);

            ListView recommendedByListView = (ListView) dialog.findViewById(R.id.rald_listview);
            RelativeLayout rald_close_section_lay = (RelativeLayout) dialog.findViewById(R.id.rald_close_section_lay);
            RelativeLayout rald_topbar_Layout = (RelativeLayout) dialog.findViewById(R.id.rald_topbar_Layout);
            TextView titleDialog = (TextView) dialog.findViewById(com.cysaro.mondelezphil.R.id.title);
            titleDialog.setText(getResources().getString(R.string.Title_Recommended_by));
            titleDialog.setTypeface(typeface);
            Display display = getWindowManager().getDefaultDisplay();
            int deviceWidth = display.getWidth();
            int deviceHeight = display.getHeight();

            //Adjust the size of the dialog box based on the display size.
            WindowManager.LayoutParams lp_dialog = new WindowManager.LayoutParams();
            // Copying the window's current attributes first means only the width and height below
            // change.
            lp_dialog.copyFrom(dialog.getWindow().getAttributes());
            // The width is 93% of the display and the height 65%; on a 1080 x 1920 display that is
            // 1004 x 1248 px.
            lp_dialog.width = (int) (deviceWidth - 0.07 * deviceWidth);
            lp_dialog.height = (int) (deviceHeight - 0.35 * deviceHeight);
            dialog.getWindow().setAttributes(lp_dialog);
            // Both the top bar height and the close section width are 8% of the display height, so
            // the close button is square; on a 1920 px display each is 153 px.
            rald_topbar_Layout.getLayoutParams().height = (int) (deviceHeight * 0.08);
            rald_close_section_lay.getLayoutParams().width = (int) (deviceHeight * 0.08);

            recommendedByListView.setAdapter(new RecommendedByAdapter());

            rald_close_section_lay.setBackgroundResource(R.drawable.button_pressed);
            rald_close_section_lay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged and no dialog appears.
            Utils.logException(e, "createResharedAuthorListDialog", "NotificationActivity");
        }
    }


}
