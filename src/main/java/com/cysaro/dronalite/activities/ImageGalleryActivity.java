/*
 * Shows one content item's images in a swipeable ViewPager, with bars for like, bookmark, comment,
 * recommend and download actions. onCreate reads the list position, restores ids from preferences
 * and takes the current DataVO from AppState. Then initViews builds the pager, and setValues sets
 * the icons from the database. Taps change the icons and the database first, then send requests
 * through Utils. ActionReceiver handles the local broadcasts that follow, reverting bookmarks or
 * recording saves and deletes. Seen pages and the seconds counted by slideTimer are posted by
 * ContentAccessTask from onStop and onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.mondelezphil.R;

import app.category.CategoryManager;
import app.category.StopWatch;
import app.db.DBManager;
import common.imageloader.ImageLoader;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/*
  Full-screen, swipeable image gallery for a content item, with like, bookmark, comment and download actions
 */


public class ImageGalleryActivity extends AbstractAppPauseActivity implements OnClickListener {

    /**
     * channelId is read from the database in onCreate and read again before each like. userId
     * comes from the cidInfoPref preferences, or from the user stored for this device.
     */
    public String channelId, userId;
    public TextView progressText, imageCountText, likesText, commentsText, captionText, doneText, recommendText, gotItText, downloadDescriptionText;
    public ActionReceiver actionReceiver;
    /**
     * topBarHeight is taken from the top bar's layout params in initViews. It is reused as the
     * side of the square bar buttons, the recommend bar height and the caption padding.
     * listItemPosition is the item's index in the calling list, or -1 when the intent extra is
     * missing or not a number.
     */
    public int topBarHeight, listItemPosition;
    public RelativeLayout topBarLayout, recommendLayout,commentLayout, worthItLayout, bookmarkLayout,downloadLayout, contentLayout, trainingOverlay, gotItLayout,doneLayout;
    /**
     * Static so that allowPagerIntercept and disallowPagerIntercept can reach it without an
     * instance. It holds the pager of whichever gallery last ran initViews.
     */
    public static ViewPager imagePager;
    public AppVO appData;
    public DataVO contentData;
    /**
     * likeAction stays empty until a like is toggled, and closeWithResult only sets a result when
     * it is non-empty. switchReason is compared in deleteContent and onDownloadSaved to choose
     * deleteMode.
     */
    public String switchReason = "", contentId,likeAction="";
    /**
     * Built during field initialisation, so it is bound to the looper of the thread that creates
     * the activity. Runnables posted by deleteContent and the receiver run there.
     */
    public Handler UIHandler = new Handler();
    public ImageView bookmarkIcon, likeIcon, downloadIcon;
    public int previousPosition;
    /**
     * seenImagePositions holds 1-based page numbers with no duplicates. initViews adds the first
     * page and onPageSelected adds the rest, and the list is sent as image_seen.
     */
    public ArrayList<Integer> seenImagePositions = new ArrayList<>();
    public ArrayList<String> seenImageIds = new ArrayList<>();
    public Typeface lightTypeface,regularTypeface;
    /**
     * Fetched again on every onResume and handed to Utils.handlePauseResume.
     */
    public SharedPreferences pauseResumePrefs;
	/**
	 * Created in onCreate, started in onStart and stopped in onStop.
	 */
	public StopWatch screenTracker;
   
	/*
	  Let the viewpager intercept touches again, so swiping between images works
	   */
    public static void allowPagerIntercept() {
        // Skipped while imagePager is null, which is the case before any gallery has run
        // initViews.
        if (imagePager != null) {
            imagePager.requestDisallowInterceptTouchEvent(false);
        }
    }
	/*
	  Stop the viewpager from intercepting touches, e.g. while an image is being panned
	   */
    public static void disallowPagerIntercept() {
        // Passing true sets the disallow flag on the pager itself and its parents, so a drag stays
        // with the child view until allowPagerIntercept clears it.
        if (imagePager != null) {
            imagePager.requestDisallowInterceptTouchEvent(true);
        }
    }



    /**
     * Makes the database, not the flags the DataVO arrived with, decide the like and bookmark
     * state for contentData's cid. It updates both the icons and the DataVO flags. It must run
     * after initViews, which binds likeIcon and bookmarkIcon, and onCreate calls it in that order.
     */
    public final void setValues() {

        // A favourite row in the database means the current user has liked this content.
        if (DBManager.getInstance().isBookmarkFavourite(contentData.getCid())) {
            Utils.logByLevel("d", "inside set values", "is data vo fav="+ contentData.isFav());
            likeIcon.setImageResource(R.drawable.ic_like_filled);
            contentData.setFav(true);
        }
        else {
            Utils.logByLevel("d", "inside set values", "is data vo fav="+ contentData.isFav());
            likeIcon.setImageResource(R.drawable.ic_like_outline);
            contentData.setFav(false);
        }

        if (DBManager.getInstance().isBookmarked(contentData.getCid())) {
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_filled_new);
            contentData.setBookMarked(true);
        } else {
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_new);
            contentData.setBookMarked(false);
        }

    }

    /*
    Restore content id, list position and user id from preferences
     */
    public final void loadSavedState() {

        // Any exception is swallowed, so the fields may be left partly updated. This method runs
        // both in onCreate and on every onResume.
        try {
            // Each getString default is the current value, so contentId is left unchanged when no
            // cid is stored.
            SharedPreferences settings = getSharedPreferences("cidInfoPref", MODE_PRIVATE);

            contentId = settings.getString("cid", contentId);
            // -1 means no stored position, and then the previous position is kept. Example: the
            // intent gives 4 and nothing is stored, so listItemPosition stays 4.
            listItemPosition = settings.getInt("position", -1);
            if (listItemPosition == -1) {
                listItemPosition = previousPosition;
            }
            // When no uid is stored, the default is the user the database links to this device id.
            userId = settings.getString("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext())));

            // Stores the content id in AppState as the base url. openCommentsDialog,
            // recordDownload and the save-success branch read it back through getBaseUrl.
            AppState.getInstance().setBaseUrl(contentId);
            // Keeps the value for the next call, so a later run without a stored position falls
            // back to this one.
            previousPosition = listItemPosition;
        } catch (Exception e) {
        }
    }

    /*
 Manage display of global bars
  */
    public final void setBarsVisible(boolean hide) {

        // Ensure bars aren't null
        if (topBarLayout != null) {

            // Hide the bars
            if (hide) {
                // Visibility is checked first, so repeated calls with the same argument do
                // nothing. The recommend bar is hidden and shown together with the top bar.
                if (topBarLayout.getVisibility() == View.VISIBLE) {
                    topBarLayout.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.GONE);
                }
            }
            // Show the bars
            else {
                if (topBarLayout.getVisibility() == View.GONE) {
                    topBarLayout.setVisibility(View.VISIBLE);

                    recommendLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*
    Bind UI components, and size the bar buttons to the top bar height
     */
    public final void initViews() {

    	// Both typefaces are loaded from assets each time initViews runs and are shared with the
    	// pager's captions.
    	lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");

        Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");

        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);        
        topBarLayout = (RelativeLayout)findViewById(R.id.topBarSection);
        recommendLayout=(RelativeLayout)findViewById(R.id.bottomRecommendSection);        
        commentLayout = (RelativeLayout)findViewById(R.id.topbarCommentSection);
        worthItLayout=(RelativeLayout)findViewById(R.id.worth_itSection);
        bookmarkLayout = (RelativeLayout)findViewById(R.id.btn_Inside_BookmarkSection);
        downloadLayout = (RelativeLayout)findViewById(R.id.inside_downloadSection);
        doneLayout = (RelativeLayout)findViewById(R.id.doneSection);
        RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
        progressText = (TextView) findViewById(R.id.progresss);
        imageCountText = (TextView) findViewById(R.id.topbarImageCount);
        likesText = (TextView) findViewById(R.id.txtLikes);
        commentsText = (TextView) findViewById(R.id.txtComments);
        imagePager = (ViewPager) findViewById(R.id.imagesgallery);
        bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
        likeIcon = (ImageView) findViewById(R.id.imgLike);
        downloadIcon  = (ImageView)findViewById(R.id.inside_download);
        trainingOverlay = (RelativeLayout)findViewById(R.id.overlayTrainingScreen);
        gotItLayout	= (RelativeLayout)findViewById(R.id.btnGotIt);
        downloadDescriptionText=(TextView)findViewById(R.id.txtMyDownloadDescription);
        gotItText=(TextView)findViewById(R.id.txtGotIt);
        doneText=(TextView)findViewById(R.id.done);
        recommendText=(TextView)findViewById(R.id.recommend);
        downloadDescriptionText.setTypeface(lightTypeface);
        gotItText.setTypeface(regularTypeface);
        doneText.setTypeface(lightTypeface);
        recommendText.setTypeface(regularTypeface);
        likesText.setTypeface(regularTypeface);
        commentsText.setTypeface(regularTypeface);

        // Reads the height from layout params, which is the layout's declared value and not a
        // measured one. The top bar therefore needs a fixed height for the sizes below to make
        // sense.
        topBarHeight = topBarLayout.getLayoutParams().height;

        // The comment, download, like and bookmark buttons become squares whose side is
        // topBarHeight.
        commentLayout.getLayoutParams().height = topBarHeight;
        downloadLayout.getLayoutParams().width = topBarHeight;
        downloadLayout.setBackgroundResource(R.drawable.button_pressed);
        commentLayout.getLayoutParams().width = topBarHeight;
        commentLayout.setBackgroundResource(R.drawable.button_pressed);
        worthItLayout.getLayoutParams().width = topBarHeight;
        worthItLayout.setBackgroundResource(R.drawable.button_pressed);
        bookmarkLayout.getLayoutParams().width = topBarHeight;
        bookmarkLayout.setBackgroundResource(R.drawable.button_pressed);
        recommendLayout.getLayoutParams().height = topBarHeight;

        imageCountText.setTypeface(lightTypeface);

        downloadLayout.setOnClickListener(this);
        bookmarkLayout.setOnClickListener(this);
        worthItLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);        
        doneLayout.setOnClickListener(this);

        // contentLayout must already be bound, and onCreate does this before calling initViews.
        contentLayout.setOnClickListener(this);
        // The application's allowDownload setting decides whether the download button exists at
        // all.
        if(appData.isAllowDownload())
        {
            downloadLayout.setVisibility(View.VISIBLE);
        }
        else {
            downloadLayout.setVisibility(View.GONE);
        }

        // With social features off, both the like button and the recommend bar are hidden.
        if(!appData.isAllowSocial())
        {
            worthItLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
        }
        else
        {
            worthItLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.VISIBLE);
        }

        progressText.setTypeface(lightTypeface);

        // With no images, both counters keep their layout text and no page is marked seen.
        // Example: with 5 images, both show "1/5" and position 1 is recorded.
        if (contentData.getImage_url().size() > 0) {
            progressText.setText("1" + "/" + contentData.getImage_url().size());
            imageCountText.setText("1" + "/" + contentData.getImage_url().size());
            seenImageIds.add(contentData.getImage_url().get(0).getImage_id());
            seenImagePositions.add(1);
        }
 
        imagePager.setPageMargin(15);

        // Set the ViewPager adapter to display a new ImagePagerAdapter with the content images
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, contentData.getImage_url());
        imagePager.setAdapter(adapter);
        // The offscreen limit equals the image count, so every page stays alive once created and
        // is not reloaded while swiping. Example: 12 images gives a limit of 12.
        imagePager.setOffscreenPageLimit(contentData.getImage_url().size());
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // position is 0-based, so one is added. The first page is then stored as 1,
                    // the same value initViews recorded, and contains keeps the list free of
                    // repeats.
                    imageCountText.setText((position + 1) + "/" + contentData.getImage_url().size());

                    if (!seenImagePositions.contains((position + 1))) {
                        seenImagePositions.add(position + 1);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // false jumps to the first page without a scroll animation.
        imagePager.setCurrentItem(0, false);

        DBManager.getInstance().getLongJsonFromSavedDownloads(contentId);
        // The training overlay shows only while the AppState private flag is set.
        if (AppState.getInstance().isPrivate()) {
            trainingOverlay.setVisibility(View.VISIBLE);
        }

        // Returning true consumes every touch, so the pager and bars underneath stay unusable
        // until "got it" is tapped.
        trainingOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        gotItLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    trainingOverlay.setVisibility(View.GONE);
                    Animation fade = AnimationUtils.loadAnimation(ImageGalleryActivity.this, R.anim.fade_in_stop);
                    trainingOverlay.setAnimation(fade);
                    // Clearing the flag means the check above does not show the overlay in
                    // galleries opened later.
                    AppState.getInstance().setPrivate(false);
                } catch (Exception e) {
                    Utils.logException(e, "onClick", "ImageGalleryActivity");
                }

            }

        });
    }

    /**
     * Used only for landscape on tablets, as chosen by the isTablet resource. The content area
     * becomes 70 percent of the display width at full height. Example: a 1280 px wide display
     * gives 896 px.
     */
    public final void applyTabletWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = (int) (display.getWidth() * 0.70); // 70% of the current width

        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(ll);
    }

    /**
     * A result is set only after a like was toggled. Otherwise the activity finishes without
     * calling setResult, so the caller gets the default RESULT_CANCELED.
     */
    public final void closeWithResult(boolean backPressed) {

        if (!likeAction.equalsIgnoreCase("")) {

            setResultWithPosition(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * b becomes the fromNotifications extra. string picks notificationType: only COMMENT_KF and
     * LIKE_KF pass through, and any other value sends an empty type. string must not be null,
     * because equals is called on it.
     */
    public final void openCommentsDialog(boolean b, String string) {
        // Open the comments screen for the current content

        try {
            Intent commentIntent = new Intent(this, CommentsDialogThemeActivity.class);
            // The user id is looked up again from the device, replacing the value loadSavedState
            // set.
            userId = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this));
            commentIntent.putExtra("uid", userId);

            // When contentData has an empty cid, the base url that loadSavedState stored from
            // contentId is used instead.
            if (!contentData.getCid().equals("")) {
                commentIntent.putExtra("cid", contentData.getCid());
            } else {
                commentIntent.putExtra("cid", AppState.getInstance().getBaseUrl());
            }

            commentIntent.putExtra("channel_id", channelId);

            // The counts are sent as strings built by concatenating with an empty string.
            commentIntent.putExtra("likesCount", "" + contentData.getLikes());
            commentIntent.putExtra("commentsCount", "" + contentData.getComments());

            commentIntent.putExtra("listItemPosition", "" + listItemPosition);

            if (b) {
                commentIntent.putExtra("fromNotifications", true);
            } else {
                commentIntent.putExtra("fromNotifications", false);
            }

            if (string.equals("COMMENT_KF")) {
                commentIntent.putExtra("notificationType", "COMMENT_KF");
            } else if (string.equals("LIKE_KF")) {
                commentIntent.putExtra("notificationType", "LIKE_KF");
            } else {
                commentIntent.putExtra("notificationType", "");
            }


            // NEW_TASK is added unless AppState reports a refresh, and MULTIPLE_TASK is added when
            // the app is not visible.
            if (!AppState.getInstance().isRefreshing()) {
                commentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (!AppState.getInstance().isVisible()) {
                commentIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            startActivityForResult(commentIntent, 20);
        } catch (Exception e) {
            Utils.logExceptionDetails(9087, "Error in openCommentsDialog ImageGalleryActivity :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
        }
    }

    /*
    Seconds spent viewing the gallery, counted by the slide timer
     */
    public long slideWatchedTime = 0;
	/**
	 * Replaced on each onResume. It is cancelled in onStop, and also when the server confirms a
	 * report.
	 */
	public Timer slideTimer;
	
	/**
	 * Adds one second per tick on a timer thread. A new Timer is made on every resume, and any
	 * previous one is cancelled first so it stops counting.
	 */
	public final void startSlideTimer() {
		
		try
		{

			if (slideTimer != null) {
				slideTimer.cancel();
			}
			slideTimer = new Timer();
			// Delay 0 and period 1000 ms make the first tick immediate. Example: a session of 3.5
			// seconds ticks at 0, 1, 2 and 3 s, so the count becomes 4. The increment runs on the
			// Timer's own thread.
			slideTimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {		
					
					slideWatchedTime++;
				}

			}, 0, 1000);
		}
		catch (Exception e)
		{		
		}  	

	}

	 /**
	  * Adds the local count to the total stored on the current DataVO but does not zero
	  * slideWatchedTime. Callers reset it afterwards, as onStop does, otherwise the same seconds
	  * would be added twice.
	  */
	 public final void saveSlideWatchedTime() {
		 // save the slide watched time.
		 AppState.getInstance().getCurrentData().setSlideWatchedTime(AppState.getInstance().getCurrentData().getSlideWatchedTime() + slideWatchedTime);
	        
	 }
    
    /**
     * Posts the galleryWatched JSON to ContentAccessed.aspx. It returns "offline" without a usable
     * network, and null when the request throws.
     */
    public class ContentAccessTask extends AsyncTask<Void, Void, String> {

        public String responseBody;
        public CategoryManager apiClient;
        public Context context;

        public ContentAccessTask(Context context) {
            apiClient = new CategoryManager(context);
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... params) {

            try {

                if (!Utils.isNetworkUsable(context)) {
                    return "offline";
                }
                String galleryWatchedJson = buildGalleryWatchedJson();
                // The body is built on the background thread, so it reads seenImagePositions and
                // slideWatchedTime as they are at that moment.
                responseBody = apiClient.postRequest(galleryWatchedJson, "ContentAccessed.aspx", 9088);
            } catch (Exception e) {
            }
            return responseBody;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The strings "offline" and "timedout" are treated as no reply, and only other
                // non-null responses are parsed as JSON.
                if (response != null && !response.equals("offline") && !response.equals("timedout")) {

                    final JSONObject msg = new JSONObject(response);

                    // A success key means the server took the report, so the timer is stopped and
                    // the local count cleared.
                    if (msg.has("success")) {
                        if (slideTimer != null) {
                            slideTimer.cancel();
                            slideWatchedTime = 0;
                        }
                        // The stored total is zeroed and saveSlideWatchedTime then adds the local
                        // count. That is 0 when the timer existed; with no timer and a local count
                        // of 7, the total becomes 7.
                        AppState.getInstance().getCurrentData().setSlideWatchedTime(0);

                        saveSlideWatchedTime();

                    } else if (msg.has("resp")) {

                    }
                } else if (response.equals("offline")) {

                } else if (response.equals("timedout")) {

                }

            } catch (Exception ex) {
                Utils.logException(ex, "onPostExecute", "ImageGalleryActivity");
            }

        }
    }
	
	 /*
    Build the JSON to register the images seen and the time spent
     */
    public final String buildGalleryWatchedJson() {

        // The result has the shape {"type":"galleryWatched","data":{uid, channelid, cid,
        // time_spent, image_seen}}.
        JSONObject jsonMainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        // An exception stops the building part way. The method still returns a string, which is
        // "{}" if the failure came before the outer keys were set.
        try {

            jsonObject.put("uid", DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)));

            jsonObject.put("channelid",DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));

            String cid = AppState.getInstance().getCurrentData().getCid();
            // The cid comes from the current AppState data, falling back to contentId when that is
            // empty.
            if(cid.equals(""))
            {
            	if(contentId!=null && !contentId.equals(""))
            	{
            		cid = contentId;
            	}
            }
            
            jsonObject.put("cid", cid);

            // Total seconds are the stored total plus the running count. Example: 20 stored and 5
            // counted gives 25.
            jsonObject.put("time_spent", AppState.getInstance().getCurrentData().getSlideWatchedTime() + slideWatchedTime);

            JSONArray imageSeenJsonArray = new JSONArray();
            for (int i = 0; i < seenImagePositions.size(); i++) {
                // Positions are sent as strings in the order they were viewed, for example
                // ["1","3","2"].
                imageSeenJsonArray.put(seenImagePositions.get(i) + "");
            }

            jsonObject.put("image_seen", imageSeenJsonArray);

            jsonMainObject.put("type", "galleryWatched");
            jsonMainObject.put("data", jsonObject);

        } catch (Exception ex) {
        }

        return jsonMainObject.toString();
    }
    /*
    Pagerview to handle swiping between images
     */
    public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        public Context context;
        public ArrayList<GalleryImagesVO> images;
        public LayoutInflater inflater;
        public ImageLoader imageLoader;
        public int imageWidth;

        /**
         * Keeps the list reference it is given, which is contentData's image list.
         */
        public ImagePagerAdapter(Context context, ArrayList<GalleryImagesVO> images) {
            super();
            this.context = context;
            this.images = images;
            imageLoader = new ImageLoader(context);

            // Image size from the screen width
            Display display = getWindowManager().getDefaultDisplay();
            imageWidth = display.getWidth();
            int imageHeight = (imageWidth * 9) / 16;
            // The width is the display width minus 30 dp, as converted by Utils.dpToPx.
            imageWidth = imageWidth - Utils.dpToPx(context, 30) ;
        }

        // Number of pages
        @Override
        public int getCount() {
            return images.size();
        }

        // Whether the page view belongs to the given object
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Creates and adds the page view for a position
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The inflater is fetched again for each page and kept in the field.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View imageLayout = inflater.inflate(R.layout.imagegallery_item, container, false);

            ImageZoomView imageView = (ImageZoomView) imageLayout.findViewById(com.cysaro.mondelezphil.R.id.image);
            // captionText is an activity field that each new page overwrites, so it points to the
            // last page built, not necessarily the visible one.
            captionText = (TextView) imageLayout.findViewById(R.id.imgDescription);
            captionText.setVisibility(View.VISIBLE);
            // The bottom padding equals the bar height set on recommendLayout in initViews, plus 5
            // dp.
            captionText.setPadding(0, 0, 0, topBarHeight + Utils.dpToPx(context, 5));

            final RelativeLayout imageContainer = (RelativeLayout) imageLayout.findViewById(R.id.imageLayout);

            captionText.setText(images.get(position).getImage_caption());
            captionText.setTypeface(lightTypeface);

            // Pages whose url is empty or "NA" (any case) are not loaded and keep the layout's
            // image.
            if (!images.get(position).getImage_url().equals("") && !images.get(position).getImage_url().equalsIgnoreCase("NA")) {
                // The cache key is built from the image id and listItemPosition.
                imageLoader.loadImage(imageView, images.get(position).getId() + listItemPosition, images.get(position).getImage_url(), 0,0,0,291,true,R.drawable.list_video_image_notloaded, true,true,"/ListImages");
            }

            // Hide, or display the global info bars on a single tap
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each single tap flips the bars, calling setBarsVisible with true to hide
                    // them when they are showing.
                    if (topBarLayout.getVisibility() == View.GONE) {
                        setBarsVisible(false);
                    } else {
                        setBarsVisible(true);
                    }
                }
            });

            // The view is added to the container and also returned, because isViewFromObject
            // matches pages by identity with the returned object.
            container.addView(imageLayout);

            imageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    images.get(position);

                }
            });

            return imageLayout;
        }

        // Removes the page view
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned. Since the offscreen limit
            // covers every page, this mostly runs when the pager is torn down.
            container.removeView((View) object);
        }

    }

    @Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every step runs inside one try, and the catch finishes the activity only when
        // contentData is still null.
        try {
            // Screen time tracker and app data
            screenTracker = new StopWatch();
            appData = AppState.getInstance().getMeta().getApplicationVO();

            // Read launch extras
            Intent intent = getIntent();
              
            actionReceiver = new ActionReceiver();
            StatusBars.applyStatusBarStyle(this);

            if (intent.getExtras() != null) {

                try {
                    // The extra may be of any type because toString is used. A missing extra or a
                    // non-integer value falls to the catch and gives -1.
                    listItemPosition = Integer.parseInt(intent.getExtras().get("position").toString());
                } catch (Exception ex) {
                    listItemPosition = -1;
                }

                // When opened from saved downloads, deleteMode starts true, so the download button
                // asks to delete.
                deleteMode = intent.getExtras().getBoolean("callFromSavedDownloads", false);
                intent.getExtras().getBoolean("callFromCache", false);
                previousPosition = listItemPosition;
            }

            new CategoryManager(this);
            setContentView(R.layout.layout_image_gallery);

            channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()),getApplicationContext());
            // Must run before the contentId fallback below, because it may already fill contentId
            // from preferences.
            loadSavedState();
            contentLayout = (RelativeLayout) findViewById(R.id.content_layout);


            // Phones use the full area in either orientation, while tablets in landscape are
            // narrowed by applyTabletWidth. onConfigurationChanged applies the same rule.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!getResources().getBoolean(R.bool.isTablet)) {
                    contentLayout.setLayoutParams((new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)));
                } else {
                    applyTabletWidth();
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentLayout.setLayoutParams((new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)));
            }

            // If AppState has no current data, initViews is skipped. The getCid call below then
            // throws, and the catch finishes the activity.
            if ((contentData = AppState.getInstance().getCurrentData()) != null) {

                if (contentId == null || contentId.equals(""))
                    contentId = contentData.getCid();

                // finish() does not return from onCreate, so initViews still runs for an item with
                // no cid and no images.
                if (contentData.getCid().equals("") && contentData.getImage_url().size() == 0) {
                    finish();
                }
                initViews();
            }

            // A row for this cid in video_downloading_table marks the content as downloaded, so
            // the completed icon is shown.
            if(DBManager.getInstance().rowExists(contentData.getCid(),"video_downloading_table","_videocid")){
                downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
            }

            setValues();

            // Hide recommend if the content can't be recommended
            if (!contentData.isCan_recommend()) {
                recommendLayout.setVisibility(View.GONE);
            }

            // Counts are shown only when social features are on. The comments label is set only
            // for a count above 0, so 0 keeps the layout text.
            if(appData.isAllowSocial())
            {
                if(contentData.getComments() == 1) {
                    commentsText.setText(contentData.getComments() + " " );
                }
                else if(contentData.getComments() > 0) {
                    commentsText.setText(contentData.getComments() +" ");
                }

                likesText.setText(contentData.getLikes() + " ");
            }
        } catch (Exception e) {
        	Utils.logException(e, "", "");
            if (contentData == null) {
                finish();
            }

        }

    }

    /**
     * Set when the user taps save and cleared after a successful save. onDownloadSaved shows the
     * saved notice only while it is true.
     */
    public boolean downloadRequested = false;
    
    /**
     * When true, the download button asks to delete instead of saving. It is set true by
     * onDownloadSaved and false by deleteContent.
     */
    public boolean deleteMode = false;
    
	/*
	Removes a deleted download locally and switches the download button back to save
	 */
	public final void deleteContent(String cidToDelete)
	{
		DBManager.getInstance().deleteSaveToDownloads(cidToDelete);
		DBManager.getInstance().updateCidCascade(cidToDelete, "data", "_cid");

		Bundle bundle = new Bundle();
		bundle.putString("cidToDelete", cidToDelete);
		Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", this, bundle);
		
		// The icon change is posted to UIHandler, so it runs on that handler's looper.
		UIHandler.post(new Runnable() {
					
			@Override
			public void run() {
				downloadIcon.setImageResource(R.drawable.ic_save_cms);
			}
		});
		// switchReason is set just before the test, so deleteMode always ends false here, and the
		// next tap saves again.
		switchReason = "switchedFromDelete";
		if (switchReason.equalsIgnoreCase("switchedFromDelete")) {
			deleteMode = false;
		} else {
			deleteMode = true;
		}
	}

	@Override
	public void onBackPressed() {
        // super is not called, so closeWithResult alone decides the result before finishing.
        closeWithResult(false);

    }

    public long downloadStartMillis = 0, downloadEndMillis = 0;
    /**
     * Stamps the download date with the current time in "yyyy-MM-dd HH:mm:ss" and saves the item
     * under the base url. If this contentId has no row in video_downloading_table yet, a row is
     * added depending on the content type and the content is saved. Audio and v types get no row.
     */
    public final void recordDownload(long downloadStartMillis2, long downloadEndMillis2) {

        contentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

        DBManager.getInstance().insertToSaveToDownloads(AppState.getInstance().getBaseUrl(), contentData, downloadStartMillis2, downloadEndMillis2);
        
        if (!DBManager.getInstance().rowExists(contentId, "video_downloading_table", "_videocid")) {
 	
	       	if (!contentData.getContentUrl().equals("") && !contentData.getContentUrl().equalsIgnoreCase("NA") && contentData.getType().equalsIgnoreCase("article") && contentData.getType().equalsIgnoreCase("embed") ) {
				DBManager.getInstance().insertVideoDownloading(contentData.getCid(), "-1", "true", contentData.getContentUrl());
	       	}
	       	else if(contentData.getType().equalsIgnoreCase("audio")|| contentData.getType().equalsIgnoreCase("v"))
	       	{
	       			
	       	}
	       	else {     		
	       		// This branch inserts a row with "100", "false" and an empty url.
	       		DBManager.getInstance().insertVideoDownloading(contentData.getCid(), "100", "false", "");
	       	}
	       	
	      // Saves the content only on the first record for this cid, because it sits inside the
	      // row check.
	      DBManager.getInstance().saveData(contentData);
        }   
    }

    /*
    On click handling for save (and delete), comments and bookmark
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bottomRecommendSection: {
            	 // Recommend needs a usable network and a content that allows recommending.
            	 // Offline, a no-connectivity notification is shown instead.
            	 if(Utils.isNetworkUsable(this))
                 {


                     if (contentData.isCan_recommend()) {
                         Intent intent = new Intent(this, UserListActivity.class);
                         intent.putExtra("ContentId", contentData.getCid());
                         startActivity(intent);
                     }
                 }
            	 else
            	 {
            	 	NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0,false,"");            			
            	 }
                break;
            }
            case R.id.inside_downloadSection:

                // In delete mode the tap only shows a confirmation. The delete request itself is
                // sent from the receiver's action_delete_content branch.
                if (deleteMode) {

                    String title = getResources().getString(R.string.delete_title);
                    String message = getResources().getString(R.string.delete_message);
                    NotificationHelper.handleNotification(this, title, message, 177, 0, false, "");

                } else {

                    try {
                        // Set before the request so that onDownloadSaved shows the saved notice
                        // when the success broadcast arrives.
                        downloadRequested = true;
                        String downloadJson = Utils.buildSaveToDbJson(this,contentId,"KB");
                        Utils.startDownloadTask(this,"saveToDb",downloadJson,"ContentDownload.aspx",276);

                    } catch (Exception e) {
                        Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                    }
                }

                break;

            case R.id.btn_Inside_BookmarkSection:
                String bookmarkJSON= "";
                // The icon, flag and database change before the request. The receiver reverts them
                // on action_bookmark_unsuccessful when that broadcast's itemPosition is -1, the
                // value passed last here.
                if (contentData.isBookMarked()) {

                    bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_new);
                    contentData.setBookMarked(false);

                    bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_new);
                    contentData.setBookMarked(false);
                    DBManager.getInstance().saveBookmark(contentData.getCid(), 0);

                    try {
                        // The request has the shape {"type":"setBookmark","data":{channel_id, uid,
                        // cid, bookmark_status:"0"}}.
                        JSONObject bookmarkObj = new JSONObject();
                        bookmarkObj.put("type", "setBookmark");
                        JSONObject data = new JSONObject();
                        data.put("channel_id", channelId);
                        data.put("uid", userId);
                        data.put("cid", contentId);
                        data.put("bookmark_status", "0");
                        bookmarkObj.put("data", data);
                        bookmarkJSON = bookmarkObj.toString();
                        Utils.logByLevel("d", "request json","=="+ bookmarkJSON);
                    } catch (Exception e) {

                    }
                    Utils.sendBookmarkRequest(contentData, this, bookmarkJSON, "Community.aspx", 276,-1);

                } else {

                    // Same sequence as the removal branch, with the filled icon and status "1".
                    bookmarkIcon.setImageResource(R.drawable.ic_bookmark_filled_new);
                    contentData.setBookMarked(true);
                    DBManager.getInstance().saveBookmark(contentData.getCid(), 1);

                    try {
                        JSONObject bookmarkObj = new JSONObject();
                        bookmarkObj.put("type", "setBookmark");
                        JSONObject data = new JSONObject();
                        data.put("channel_id", channelId);
                        data.put("uid", userId);
                        data.put("cid", contentId);
                        data.put("bookmark_status", "1");
                        bookmarkObj.put("data", data);
                        bookmarkJSON = bookmarkObj.toString();
                        Utils.logByLevel("d", "request json","=="+ bookmarkJSON );
                    } catch (Exception e) {

                    }
                    Utils.sendBookmarkRequest(contentData, this, bookmarkJSON, "Community.aspx", 276,-1);
                }
                break;


            case  R.id.topbarCommentSection: {
                openCommentsDialog(false, "");
                break;
            }

            case R.id.doneSection: {
                closeWithResult(false);
                break;
            }

            case R.id.worth_itSection: {

                channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());

                Utils.logByLevel("d", "is fav==","=="+contentData.isFav());
                
                // The database is checked, not contentData, because setValues and the receiver
                // keep the database as the source of truth.
                if (DBManager.getInstance().isBookmarkFavourite(contentId)) {
                    
                    try {
                        // The shown label is parsed after trimming, so "5 " becomes 4. Zero is
                        // never lowered, and text that is not a number leaves the label unchanged.
                        int shownLikesCount = Integer.parseInt(likesText.getText().toString().trim());
                        if(shownLikesCount > 0)
                        likesText.setText("" + (shownLikesCount - 1));
                    }
                    catch (Exception ex){}

                    likeIcon.setImageResource(R.drawable.ic_like_outline);
                    contentData.setFav(false);


                    // Recording the action makes closeWithResult return RESULT_OK with the likes
                    // count.
                    likeAction = "decremented";
                    // Stores the unliked state along with the DataVO's likes count.
                    DBManager.getInstance().saveBookmark(contentData.getCid(), 0, (int)contentData.getLikes());
                    Utils.sendLikeRequest(ImageGalleryActivity.this, contentData.getCid(), userId, channelId, "0", "setLike");

                } else {
                    try {
                        // The new label is the DataVO's likes plus one, for example likes 5 shows
                        // "6".
                        long existingLikesCount = (int) contentData.getLikes() + 1;
                        likesText.setText("" + existingLikesCount);
                    }
                    catch (Exception ex){}

                    likeIcon.setImageResource(R.drawable.ic_like_filled);
                    contentData.setFav(true);

                    likeAction = "incremented";
                    DBManager.getInstance().saveBookmark(contentData.getCid(), 1, (int)contentData.getLikes());
                    Utils.sendLikeRequest(ImageGalleryActivity.this, contentData.getCid(), userId, channelId, "1", "setLike");
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * One Toast is kept and reused across calls.
     */
    public Toast toast;

    public final void showToast(String string) {
        try {
            // While toast is null this throws, and the catch creates a new toast. Later calls only
            // change the text of the existing one.
            toast.getView().isShown();
            toast.setText(string);
        } catch (Exception e) {
            toast = Toast.makeText(ImageGalleryActivity.this, string, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
    
    /*
  Handle resume actions
   */
    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered on each resume and unregistered only in onDestroy.
        registerActionReceiver();

        Utils.initializeTracker();

        // Restarts the count from the current slideWatchedTime, which onStop zeroed.
        startSlideTimer();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(this, pauseResumePrefs);
        // Reloads ids and position in case preferences changed while the activity was paused.
        loadSavedState();
    }
    /**
     * Registers actionReceiver for ten actions through Utils.registerLocalReceiver, with filter
     * priority 1.
     */
    public final void registerActionReceiver()
	{
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.setPriority(1);
		actionFilter.addAction("action_update_likes_views");
		actionFilter.addAction("action_update_likes_views_on_list");
		actionFilter.addAction("action_delete_content");
		actionFilter.addAction("action_no_delete_content");
		actionFilter.addAction("finish_all_activities_close_app");
		actionFilter.addAction("action_bookmark_unsuccessful");
		actionFilter.addAction("action_save_successfull");
		actionFilter.addAction("action_save_unsuccessfull");
		actionFilter.addAction("action_Delete_successfull");
		actionFilter.addAction("action_Delete_unsuccessfull");
		Utils.registerLocalReceiver(this, actionFilter, actionReceiver);
	}

    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every action is matched by equality, and any exception in a branch is swallowed.
            try {

                if(intent.getAction().equals("action_update_likes_views_on_list")) {
                    //not used here
                }
                else if (intent.getAction().equals("action_update_likes_views")) {

                    // Passes 1 or 0 from the database like state, together with the broadcast's
                    // like_count, to Utils.updateLikes.
                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    int count = bundle.getInt("like_count");
                    if (DBManager.getInstance().isBookmarkFavourite(contentId)) {
                        Utils.updateLikes(ImageGalleryActivity.this, contentId, 1, count);
                    }
                    else {
                        Utils.updateLikes(ImageGalleryActivity.this, contentId, 0, count);
                    }
                }
                else if (intent.getAction().equals("action_delete_content")) {

                    // VideoPlayerScreen.canDeleteContent gates the request and is cleared after
                    // sending, so a repeated broadcast sends nothing more.
                    if (VideoPlayerScreen.canDeleteContent) {

                        String diJson = Utils.buildDownloadContentDeleteJson(ImageGalleryActivity.this, contentId);
                        Utils.startDownloadTask(ImageGalleryActivity.this, "downloadContentDelete", diJson, "ContentDownload.aspx", 276);
                        VideoPlayerScreen.canDeleteContent = false;
                    }
                }
                else if (intent.getAction().equals("action_no_delete_content")) {

                    // When the delete is declined, the completed icon is restored.
                    UIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                        }
                    });

                }
                else if (intent.getAction().equals("action_Delete_successfull")) {
                    // The cid comes from the broadcast's inner bundle, not from this activity's
                    // fields.
                    String cid = intent.getExtras().getBundle("bundle").getString("cidToDelete");
                    deleteContent(cid);                    
                }
                else if (intent.getAction().equals("action_Delete_unsuccessfull")) {

                    showToast(getResources().getString(R.string.Message_Content_not_deleted));
                }
                else if (intent.getAction().equals("action_delete_content")) {
                    //not used here
                }
                else if (intent.getAction().equals("action_save_successfull")) {
                    //Response saved successfully, so store in DB
                    downloadStartMillis = 0;
                    downloadEndMillis = 1;

                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    bundle.getString("urlToDownload");
                    bundle.getString("cidToDelete");

                    // The order matters: recordDownload stores the item, and onDownloadSaved reads
                    // downloadRequested before it is cleared below.
                    recordDownload(downloadStartMillis, downloadEndMillis);
                    onDownloadSaved();

                    DBManager.getInstance().updateIsDownloads(AppState.getInstance().getBaseUrl(), 1);
                    downloadRequested = false;
                }
                else if (intent.getAction().equals("action_save_unsuccessfull")) {
                    showToast(getResources().getString(R.string.Message_content_not_saved));
                }
                else if (intent.getAction().equals("action_bookmark_unsuccessful")) {

                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    int position = bundle.getInt("itemPosition");

                    // Only -1 positions are reverted. The current database state is flipped,
                    // restoring the bookmark state from before the tap.
                    if (position == -1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (DBManager.getInstance().isBookmarked(contentId)) {
                                    DBManager.getInstance().saveBookmark(contentId, 0);
                                    bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_new);
                                    contentData.setBookMarked(false);

                                } else {
                                    DBManager.getInstance().saveBookmark(contentId, 1);
                                    bookmarkIcon.setImageResource(R.drawable.ic_bookmark_filled_new);
                                    contentData.setBookMarked(true);
                                }
                            }
                        });
                    }
                }
                else if( intent.getAction().equals("finish_all_activities_close_app")) {
                    // A global close broadcast finishes this screen.
                    finish();
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the completed icon and, when the user started this save, the saved notice.
     * switchReason is set just before the test, so deleteMode always becomes true, and the next
     * tap on download asks to delete.
     */
    public final void onDownloadSaved() {

        downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
        switchReason = "switchedFromDownloads";
        
       if (downloadRequested) {
        	NotificationHelper.handleNotification(ImageGalleryActivity.this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0,false,"");
        }       
        
        if (switchReason.equalsIgnoreCase("switchedFromDelete")) {
            deleteMode = false;
        } else {
            deleteMode = true;
        }
    }

    @Override
    public void onPause() {
        // The shared pause handling runs before the framework's onPause.
        Utils.handleActivityPause(this);
        super.onPause();
    }

    /*
  Stop screen tracking and the slide timer, and report the images seen when the app leaves the foreground
    */
    @Override
    public void onStop() {
    	 try {    
    	        // Stops screen tracking for this visit, and onStart starts it again.
    	        screenTracker.stop();
    	        screenTracker.getElapsedSeconds();

    	        // Adds the counted seconds to the stored total and zeroes the local count, so the
    	        // next onResume starts at 0 and no second is counted twice.
    	        if(slideTimer!=null){
                    saveSlideWatchedTime();
                    slideTimer.cancel();
                    slideWatchedTime = 0;
    	        }
    	        if (slideTimer != null) {
    	            slideTimer.cancel();
    	        }
    	        // A report is sent only when the whole app has left the foreground, a content id
    	        // is known and at least one page was seen. The thread pool lets it run in parallel
    	        // with other AsyncTasks.
    	        if(!Utils.isAppInForeground(this)){
	        	    if (seenImagePositions.size() > 0 && !contentId.equals("")) {
	                    new ContentAccessTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                }
    	        }

        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {

        try {
            Utils.unregisterLocalReceiver(this, actionReceiver);

            // A report is sent again whenever pages were seen, even if onStop already sent one,
            // this time on the default executor.
            if (seenImagePositions.size() > 0 && !contentId.equals("")) {
                new ContentAccessTask(this).execute();
            }
        } catch (Exception e) {
            Utils.logException(e, "onDestroy", "ImageGalleryActivity");
        }

        super.onDestroy();
    }

    @Override
    public void onStart()
	{
		// screenTracker is created in onCreate, which always runs before onStart.
		screenTracker.start();
		super.onStart();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // This runs only for configuration changes the activity declares it handles. Otherwise the
        // activity is recreated.
        super.onConfigurationChanged(newConfig);
        // Refreshes the pager's pages before the content area is resized by the same phone and
        // tablet rule as onCreate.
        imagePager.getAdapter().notifyDataSetChanged();

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (!getResources().getBoolean(R.bool.isTablet)) {
                contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                applyTabletWidth();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

    }
    /**
     * Writes listItemPos and the current AppState likes count as strings onto the activity's own
     * launch intent, then returns that intent as the result data.
     */
    public final void setResultWithPosition(int result) {

        Intent intent = getIntent();
        intent.putExtra("listItemPos", "" + listItemPosition);
        intent.putExtra("likesCount", ""+ AppState.getInstance().getCurrentData().getLikes());

        setResult(result, intent);
    }

}
