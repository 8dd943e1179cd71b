/*
 * Shows a slide deck as horizontally swiped pages, with a counter, previous/next buttons, a
 * save-to-downloads toggle and an exit confirmation that can move on to the next content item.
 * onCreate registers the broadcast receiver, binds views and loads the current content in init,
 * then wires listeners and builds the pager from the content's slide list, in that order. Which
 * slides were seen and how long the deck was on screen are tracked in fields and in the current
 * data's watched time. They are posted to the server by ContentAccessTask when the user confirms
 * exit or when the app leaves the foreground.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.db.AppInitializer;
import app.db.DBManager;
import app.dialog.MessageDialog;
import app.ui.fragments.SlideFragment;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Slide positions are kept two ways: currentPosition and the pager use zero-based indexes, while
 * seenSlides and the counter text use one-based slide numbers.
 */
public class SlideDeckPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {

    private AppVO appVO;
    private RelativeLayout backSection;
    private RelativeLayout downloadSection;
    private ViewPager viewPager;
    /**
     * Replaced in setupSlides by the content's own slide list, so the adapter and this field share
     * one list.
     */
    private ArrayList<SlidesVO> slides = new ArrayList();
    private int currentPosition = 0;
    /**
     * Rebuilt empty by SlidePagerAdapter's constructor and filled by getItem each time the pager
     * creates a page.
     */
    private ArrayList<SlideFragment> fragments;
    private TextView slideCountView;
    private TextView previousButton;
    private ImageView previousIcon;
    private Button nextButton;
    private RelativeLayout topBar;
    String contentId;
    private DataVO contentData = new DataVO();
    private Typeface lightTypeface, semiBoldTypeface;
    private MessageDialog dialog;
    /**
     * Created when the activity object is built on the main thread, so runnables posted to it from
     * the receiver update views on that thread.
     */
    Handler handler = new Handler();
    private ImageView downloadIcon;
    private ImageView backIcon;
    private RelativeLayout contentLayout;
    ActionReceiver actionReceiver;
    SharedPreferences pauseResumePrefs;
    boolean isDarkModeEnabled;
	private Timer timer;
    /**
     * Counted up by the timer thread and reset to 0 after each flush or successful report.
     */
    private long elapsedSeconds = 0;
    /**
     * Set by showExitDialog and read later by the dialog's button listeners to choose between
     * opening the next content and just closing.
     */
    boolean hasUpNext = false;
    /**
     * One-based slide numbers in first-seen order, with no duplicates.
     */
    private ArrayList<Integer> seenSlides = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_deck_pages);
        appVO = AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired over the activity's life.
        AppInitializer.initialize(this);
        actionReceiver = new ActionReceiver();
        registerActionReceiver();
        isDarkModeEnabled=Utils.isDarkModeEnabled(getSharedPreferences("enable_dark_mode_pref",Context.MODE_PRIVATE));
        init();
        applyTypefaces();
        setupListeners();
        // Must come after init, which loads contentData; setupSlides reads the slide list from it.
        setupSlides();
    }

    private void setupSlides() {
        slides = contentData.get_slideList();
        // The page margin is given in dp and converted, so the gap between pages looks the same on
        // every screen density.
        viewPager.setAdapter(new SlidePagerAdapter(getSupportFragmentManager(), slides));
        viewPager.setPageMargin(Utils.dpToPx(this, 10));
        slideCountView.setVisibility(View.VISIBLE);
        slideCountView.setText(getResources().getString(R.string.slide) + " # " + "1" + "/" + slides.size());
        // The pager does not call onPageSelected for the first page it shows, so slide 1 is marked
        // as seen here.
        seenSlides.add(1);
        // With a single slide the pager never moves, so the Finish label has to be set now rather
        // than by the page listener.
        if (slides.size() == 1) {
            nextButton.setText(getResources().getString(R.string.finish));
        }
    }

    private void applyTypefaces() {
        slideCountView.setTypeface(lightTypeface);
        nextButton.setTypeface(semiBoldTypeface);
        previousButton.setTypeface(semiBoldTypeface);
    }

    private void init() {
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        RelativeLayout presentationViewpagerSection = (RelativeLayout) findViewById(R.id.presentationViewpagerSection);
        LinearLayout bottomBarButtonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
        viewPager = (ViewPager) findViewById(R.id.presentationViewPager);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        previousButton = (TextView) findViewById(R.id.btnPrevious);
        previousIcon = (ImageView) findViewById(R.id.btnPreviousIcon);
        nextButton = (Button) findViewById(R.id.btnNext);
        downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
        RelativeLayout topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        slideCountView = (TextView) findViewById(R.id.topbarSlideCount);
        downloadIcon = (ImageView) findViewById(R.id.inside_download);
        backIcon = (ImageView) findViewById(R.id.back);
        contentLayout=(RelativeLayout)findViewById(R.id.content_layout);

        // Fills contentId from stored preferences first; the current data's cid is used only when
        // nothing was stored.
        loadCidInfo();
        contentData = AppState.getInstance().getCurrentData();
        if (contentData != null) {
            if (contentId == null || contentId.equals("")) {
                contentId = contentData.getCid();
            }
            // Content with no cid and no slides cannot be shown. finish() only asks for the close,
            // so the rest of setup still runs on this data.
            if (contentData.getCid().equals("")) {
                if (contentData.get_slideList().size() == 0) {
                    finish();
                }
            }
        }


        // The header color is skipped when null, empty or the literal text "null". It is stored
        // without a hash, so "FF0000" becomes "#FF0000".
        if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")) {
            if (Utils.isDarkModeEnabled(this)) {
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
                contentLayout.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
            }
        }

        // In a dark header or in dark mode the light icons and a light gray counter are used.
        // onResume sets the download icon again afterwards.
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
            backIcon.setImageResource(R.drawable.close_white);
            slideCountView.setTextColor(Color.parseColor("#CFCFCF"));
            downloadIcon.setImageResource(R.drawable.ic_save_cms_gray);
        }

        // Picks the content width for the orientation the activity starts in;
        // onConfigurationChanged applies the same rule on later changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentWidthLandscape();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resetContentWidth();
        }
    }


    private void setupListeners() {
        backSection.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        downloadSection.setOnClickListener(this);
        // The deck opens on page 0, so Previous starts disabled; onPageSelected turns it on once
        // the user moves past the first page.
        previousButton.setClickable(false);
        previousIcon.setClickable(false);
        backSection.setBackgroundResource(R.drawable.button_pressed);
        downloadSection.setBackgroundResource(R.drawable.button_pressed);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Stops parent views from taking over the swipe gesture. Returning false still
                // lets the pager handle the touch itself.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // On the first page Previous is cleared and disabled, and on any other page it is
                // shown and enabled. Because onClick also checks currentPosition, a stray tap on
                // page 0 does nothing.
                if (position == 0) {
                    previousIcon.setVisibility(View.GONE);
                    previousButton.setText("");
                    previousButton.setClickable(false);
                    previousIcon.setClickable(false);
                } else {
                    previousIcon.setVisibility(View.VISIBLE);
                    previousButton.setText(getResources().getString(R.string.previous));
                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setClickable(true);
                    previousIcon.setClickable(true);
                }

                // The last page labels the next button Finish, which onClick uses to show the exit
                // dialog instead of paging forward.
                if (position == slides.size() - 1) {
                    nextButton.setText(getResources().getString(R.string.finish));
                } else {
                    nextButton.setText(getResources().getString(R.string.next));
                }
                currentPosition = position;
                // fragments is looked up by page position. Any exception skips both the scroll to
                // top and the counter update, and is ignored.
                try {
                    fragments.get(position).scrollToTop();
                    slideCountView.setText(getResources().getString(R.string.slide) + " # " + (position + 1) + "/" + slides.size());
                } catch (Exception ex) {
                }
                // Records the one-based slide number once, so going back and forth does not add
                // duplicates; page index 2 is stored as 3.
                if (!seenSlides.contains((position + 1))) {
                    seenSlides.add(position + 1);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previousIcon.setVisibility(View.GONE);
        previousButton.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backSection:
                showExitDialog();
                break;
            case R.id.btnNext:
                // Both the last position and the Finish label must match before the exit dialog
                // appears. Otherwise the pager moves forward by one, and the pager itself limits
                // the index at the last page.
                if (currentPosition == slides.size() - 1 && nextButton.getText().toString().equals(getResources().getString(R.string.finish))) {
                    showExitDialog();
                    return;
                }
                viewPager.setCurrentItem(currentPosition + 1, true);
                break;
            case R.id.btnPrevious:
                if (currentPosition > 0) {
                    viewPager.setCurrentItem(currentPosition - 1, true);
                }
                break;
            case R.id.inside_downloadSection:
                try {
                    // Acts as a toggle. Already saved content asks the user to confirm a delete,
                    // and unsaved content is saved now.
                    if (DBManager.getInstance().rowExists(contentId, "saveToDownloads", "_cid")) {
                        NotificationHelper.handleNotification(this, getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, "");
                    } else {
                        saveContentToDownloads();
                    }

                } catch (Exception ex) {
                    // Any failure while checking or saving shows an error toast instead of ending
                    // the activity.
                    Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Stamps the download time, writes the downloads, progress and data rows, shows the saved
     * notice, then starts a server request that records the save. The progress row is written as
     * complete ("100") because slides need no separate file download.
     */
    private void saveContentToDownloads() {
        contentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        DBManager.getInstance().insertToSaveToDownloads(contentId, contentData, 0L, 1L);
        DBManager.getInstance().insertVideoDownloading(contentId, "100", "false", "");
        DBManager.getInstance().saveData(contentData);
        NotificationHelper.handleNotification(this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0, false, "");
        Utils.startDownloadTask(this, "saveToDb", Utils.buildSaveToDbJson(this, contentId, "KB"), "ContentDownload.aspx", 276);
    }

    /**
     * Reports the seen slides and the time spent on the deck to the server.
     */
    private class ContentAccessTask extends AsyncTask<Void, Void, String> {
        String result;
        CategoryManager apiClient;
        Context context;

        ContentAccessTask(Context context) {
            this.context = context;
            this.apiClient = new CategoryManager(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns "offline" without trying the request when the network is unusable. If
         * postRequest throws, the error is ignored and null is returned.
         */
        protected String doInBackground(Void... params) {
            try {
                if (!Utils.isNetworkUsable(context)) {
                    return "offline";
                }
                result = this.apiClient.postRequest(buildPresentationWatchedJson(), "ContentAccessed.aspx", 9088);
            } catch (Exception ex) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject resultObj;
            try {
                // A reply holding "success" means the server has the time just reported, so the
                // timer is stopped and both the running count and the stored time are cleared. For
                // example, with 30 s stored and 12 s running, 42 was sent and the stored value
                // ends at 0.
                if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                    resultObj = new JSONObject(result);
                    if (resultObj.has("success")) {
                        if(timer!=null){
                            timer.cancel();
                            elapsedSeconds=0;
                        }
						AppState.getInstance().getCurrentData().setSlideWatchedTime(0);
                        // Runs after elapsedSeconds was reset, so when the timer existed it adds
                        // 0. Otherwise any still-counted seconds are kept for the next report.
                        flushWatchedTime();
                    } else {
                        if(resultObj.has("resp")){
                        }
                    }
                } else {
                    if (result.equals("offline")) {
                    } else if (result.equals("timedout")) {
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Creates one SlideFragment per slide. Each fragment gets only its index and the dark-mode
     * flag, not the slide object.
     */
    class SlidePagerAdapter extends FragmentPagerAdapter {
        ArrayList<SlidesVO> slideVO = new ArrayList<SlidesVO>();

        public SlidePagerAdapter(FragmentManager fm, ArrayList<SlidesVO> slideList) {
            super(fm);
            slideVO = slideList;
            fragments = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return slideVO.size();
        }

        @Override
        public Fragment getItem(int position) {
            SlideFragment slideFragment = new SlideFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putBoolean("isDarkModeEnabled",isDarkModeEnabled);
            slideFragment.setArguments(args);
            // Appends in creation order, which is the order onPageSelected relies on when it
            // indexes fragments by position.
            fragments.add(slideFragment);
            return slideFragment;
        }
    }

    private void showExitDialog() {
        try {
            dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();

            // Up-next mode is chosen when the current data names a next cid that is neither empty
            // nor the text "null". In that mode the positive button starts the next content and
            // the negative button exits; otherwise the buttons are plain yes and no.
            if (!AppState.getInstance().getCurrentData().getUpNextCid().equalsIgnoreCase("null") && !AppState.getInstance().getCurrentData().getUpNextCid().equals("")) {
hasUpNext=true;
                dialog.setup(getResources().getString(R.string.start), getResources().getString(R.string.exit_text), getResources().getString(R.string.start_next_content_slide_deck), getResources().getString(R.string.confirmation), false, width, height);
            } else {
                hasUpNext=false;
                dialog.setup(getResources().getString(R.string.yes), getResources().getString(R.string.no), getResources().getString(R.string.exit_slides), getResources().getString(R.string.confirmation), false, width, height);
            }
            dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The viewing report is sent only when at least one slide was seen and a
                    // content id is known, before the dialog closes.
                    if (seenSlides.size() > 0 && !contentId.equals("")) {
                        new SlideDeckPagesActivity.ContentAccessTask(SlideDeckPagesActivity.this).execute();
                    }
                    dialog.dismiss();

                    if(hasUpNext){
                        try {
                            // The next cid becomes the current one: base URL and stored cid info
                            // are both updated, so a later onResume reads the new id.
                            AppState.getInstance().setBaseUrl(AppState.getInstance().getCurrentData().getUpNextCid());
                            SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
                            Utils.saveCidInfo(SlideDeckPagesActivity.this, cidInfoPref, AppState.getInstance().getCurrentData().getUpNextCid(), "", -1, null);
                            // The last openContent argument is false when a data row for the next
                            // cid already exists and true when it does not.
                            if (DBManager.getInstance().rowExists(AppState.getInstance().getCurrentData().getUpNextCid(), "data", "_cid")) {
                                Utils.openContent(null, AppState.getInstance().getSelectedData(), -1, SlideDeckPagesActivity.this, false);
                            } else {
                                Utils.logByLevel("d","opening content of ","else statement");
                                Utils.openContent(null, AppState.getInstance().getSelectedData(), -1, SlideDeckPagesActivity.this, true);
                            }
                            // This screen closes only if it is still the top activity and the
                            // opened content is not of type "text".
                            if(Utils.getTopActivityName(SlideDeckPagesActivity.this).equals(SlideDeckPagesActivity.this.getClass().getName())){
                                if(!AppState.getInstance().getSelectedData().getType().equalsIgnoreCase("text")){
                                    finish();
                                }
                            }

                        } catch (Exception ex) {
                            Utils.logExceptionDetails(9087, "Error in youMightBeInterestedSection click SlideDeckPagesActivity :"+ex.toString(), AppState.getInstance().getDeviceId(SlideDeckPagesActivity.this), SlideDeckPagesActivity.this, ex);
                        }
                    }

                    else {
                        finish();
                    }

                }
            });

            dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // In up-next mode the negative button means exit, so the screen closes. In
                    // yes/no mode it means stay, so only the dialog is dismissed.
                    if(hasUpNext){
                        finish();
                    }
                }
            });

            dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
        }

    }
    /**
     * Builds {"type":"presentationWatched","data":{uid, channelid, cid, time_spent, slide_seen}}.
     * If any put fails, the partly filled object is still returned.
     */
    private String buildPresentationWatchedJson()
    {
        JSONObject PresentationWatchedJsonMainObject = new JSONObject();
        JSONObject PresentationWatchedJsonObject = new JSONObject();
        JSONArray seenSlidesArray = new JSONArray();
        try
        {
            PresentationWatchedJsonObject.put("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)));
            PresentationWatchedJsonObject.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this),this));
            PresentationWatchedJsonObject.put("cid", contentId);
            // Time spent is the stored total plus the seconds still counting. For example, 30
            // stored plus 12 running sends 42.
            PresentationWatchedJsonObject.put("time_spent", (AppState.getInstance().getCurrentData().getSlideWatchedTime() + elapsedSeconds));
            for (int i = 0; i < seenSlides.size(); i++) {
                // Slide numbers go out as strings in first-seen order, so seenSlides [1, 3, 2]
                // becomes ["1","3","2"].
                seenSlidesArray.put("" + seenSlides.get(i));
            }
            PresentationWatchedJsonObject.put("slide_seen", seenSlidesArray);

            PresentationWatchedJsonMainObject.put("type", "presentationWatched");
            PresentationWatchedJsonMainObject.put("data", PresentationWatchedJsonObject);

        }catch(Exception ex)
        {

        }
        return PresentationWatchedJsonMainObject.toString();
    }

    // this method is used to flush the elapsed watched time into app state
    private void flushWatchedTime() {
        AppState.getInstance().getCurrentData().getSlideWatchedTime();
        AppState.getInstance().getCurrentData().setSlideWatchedTime(AppState.getInstance().getCurrentData().getSlideWatchedTime() + elapsedSeconds);

    }

    /**
     * Starts the 1-second timer that accumulates elapsedSeconds
     */
    private void startSlideTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            // Any earlier timer is cancelled first so repeated resumes never leave two timers
            // adding to elapsedSeconds. The zero delay means the first tick lands right away, so
            // the count is already 1 at start.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    elapsedSeconds++;
                }
            }, 0, 1000);
        } catch (Exception ex) {

        }

    }


    /**
     * In landscape the content is 70% of the display width, so a 1280 px wide display gives 896
     * px.
     */
    private void setContentWidthLandscape() {
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);
    }

    private void resetContentWidth() {
        // Portrait lets the content fill the parent in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);
    }

    /**
     * Load current cid in info
     */
    private void loadCidInfo() {
        try {
            SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
            contentId = cidInfoPref.getString("cid", null);
            // Any failure here is ignored, and contentId may stay null; init and onResume then
            // fall back to the current data's cid.
            cidInfoPref.getString("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext())));
            AppState.getInstance().setBaseUrl(contentId);
        } catch (Exception ex) {

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentWidthLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resetContentWidth();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close directly; it goes through the same confirmation as the close button.
        showExitDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cid is read again on resume, because opening up-next content may have changed the
        // stored cid. The current data's cid is used when no id was stored or it is empty.
        loadCidInfo();
        if ((contentId == null || contentId.equals("")) && contentData != null) {
            contentId = contentData.getCid();
        }

        // Chooses the download icon from whether this cid has a saveToDownloads row. This
        // overrides the icon set in init, because onResume runs after onCreate.
        if (DBManager.getInstance().rowExists(contentId, "saveToDownloads", "_cid")) {
            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
                downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
            } else {
                downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
            }
        } else {
            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
                downloadIcon.setImageResource(R.drawable.ic_save_cms);
            } else {
                downloadIcon.setImageResource(R.drawable.ic_save_cms_gray);
            }

        }
        Utils.initializeTracker();
		// Starting the timer on each resume pairs with onStop, which flushes and cancels it, so
		// only time on screen is counted.
		startSlideTimer();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(this, pauseResumePrefs);
    }

    @Override
    public void onPause() {
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {

        try {
            if (timer != null) {

                // Adds the running seconds to the current data's stored watched time before the
                // counter is cleared. A later report then still includes them.
                flushWatchedTime();
                timer.cancel();
                elapsedSeconds = 0;
            }
            if(timer!=null){
                timer.cancel();
            }
            // When the app has left the foreground the report is sent now, because the exit dialog
            // may never be used. A plain move to another screen in the app sends nothing here.
            if(!Utils.isAppInForeground(this)) {
                if (seenSlides.size() > 0 && !contentId.equals("")) {
                    new SlideDeckPagesActivity.ContentAccessTask(SlideDeckPagesActivity.this).execute();
                }
            }

        } catch (Exception ex) {
        }
        super.onStop();
    }

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Handles three actions: delete the saved content, keep it and show the completed
                // icon, or close this screen.
                if (intent.getAction().equals("action_delete_content")) {
                    handleContentDeleteAction();
                } else if (intent.getAction().equals("action_no_delete_content")) {
                    // The icon change is posted to the main-thread handler, so it runs on the
                    // thread that owns the views.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(SlideDeckPagesActivity.this)) {
                                downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                            } else {
                                downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                            }
                        }
                    });
                } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception ex) {
            }
        }

    }

    private void handleContentDeleteAction() {
        // The server is told about the delete only when a saved row exists. The local downloads
        // row is removed and the data row is updated by cid in both cases.
        if (DBManager.getInstance().rowExists(contentId, "saveToDownloads", "_cid")) {
            Utils.startDownloadTask(this, "downloadContentDelete", Utils.buildDownloadContentDeleteJson(this, contentId), "ContentDownload.aspx", 276);
        }
        DBManager.getInstance().deleteSaveToDownloads(contentId);
        DBManager.getInstance().updateCidCascade(contentId, "data", "_cid");

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(SlideDeckPagesActivity.this)) {
                    downloadIcon.setImageResource(R.drawable.ic_save_cms);
                } else {
                    downloadIcon.setImageResource(R.drawable.ic_save_cms_gray);
                }
            }
        });

    }

    private void registerActionReceiver() {
        IntentFilter intentFilter=new IntentFilter();
        // Priority 1 places this receiver ahead of default-priority receivers when the broadcast
        // is delivered in order.
        intentFilter.setPriority(1);
        intentFilter.addAction("action_delete_content");
        intentFilter.addAction("action_no_delete_content");
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, actionReceiver);
    }

}
