/*
 * Runs a quiz or survey as swipeable pages, one per question, taken from the current content in
 * AppState. init loads the question list, shuffles it in question mode "r", and attaches
 * QuizPagerAdapter, which builds each page's input widgets from the question type and writes the
 * user's choices back into that question's answer map or subjective answer. Taps move between
 * pages or open the submit or exit prompt from showSubmitConfirmation, which runs SubmitQuizTask;
 * that task posts the JSON from getRequestJson and closes the activity on the outcomes it handles.
 * A per-second timer counts time while resumed, and saveProgress adds it to the stored watched
 * time. With the "show_ans" extra the pages are read-only and each option shows a right or wrong
 * icon next to the saved answers.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.HeightWrappingViewPager;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.mondelezphil.R;

import androidx.appcompat.app.AlertDialog;
import app.category.CategoryManager;
import app.db.AppInitializer;
import app.db.DBManager;
import app.dialog.MessageDialog;
import common.imageloader.ImageLoader;
import com.bumptech.glide.Glide;
import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * Starts unclickable with no text, because page 0 has nothing before it; the page-change
	 * listener switches it on for later pages.
	 */
	public TextView previousButton;
    public RelativeLayout previousButtonLayout;
	
    public Button nextButton;

	public TextView categoryNameText;
	public ListView categoryListView;
	public RelativeLayout categoryNameSection,categoryListContainer,backSection, topBarSection,overlaySubmitting;
	public RelativeLayout submitSection;
	public HeightWrappingViewPager quizViewPager;

	/**
	 * The question list taken from AppState in init. It is shuffled there in random mode and
	 * sorted in place by id number in getRequestJson, so its order can differ from the order the
	 * pages were built in.
	 */
	public ArrayList<QuizPagesVO> quizList;
    /**
     * Seconds counted by dronaTimer since the last reset. saveProgress adds it to the stored
     * watched time, so onStop and clearAnswers reset it to 0 to keep the same seconds from being
     * added twice.
     */
    public long timeSpent = 0;
    /**
     * Index of the page now selected, updated only by the page-change listener; the next and
     * previous buttons step from it.
     */
    public int currentPosition = 0;
    /**
     * A fresh Timer is made in every onResume and cancelled in onPause and onStop. A cancelled
     * java.util.Timer cannot take new tasks, so it is never reused.
     */
    public Timer dronaTimer;
    public MessageDialog confirmDialog;
    /**
     * Only the latest submission is kept; a task that is still here is cancelled before a new one
     * starts.
     */
    public SubmitQuizTask submitTask = null;

    /**
     * Created in onCreate, registered in onResume and unregistered in onDestroy.
     */
    public FinishAllReceiver finishReceiver;
    /**
     * Read from the "show_ans" intent extra before init runs. When true, inputs are not clickable,
     * the submit controls stay disabled and the question order is not shuffled.
     */
    public boolean showAnswers = false;

    public Typeface lightTypeface;

    public Typeface titleTypeface;

    public Typeface semiBoldTypeface;

    public AppVO appVO;

    public ImageThumbLayout topBarLogo;

    public RelativeLayout contentLayout;

    public RelativeLayout topBar;

    public ImageView backImage;

    public ImageView moreOptionsImage;

    public ImageView submitImage;
    /**
     * Preferences file handed to Utils.handlePauseResume on every resume.
     */
    public SharedPreferences pauseResumePrefs;

    /**
     * The order matters: the layout must be set before init looks up views, appVO must be loaded
     * before init reads the header colours, and showAnswers must be read before init, which uses
     * it to skip shuffling and disable submit. bindClickListeners comes last because it uses the
     * view fields that init assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_survey_screen);
        appVO = AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);
        // Phones are locked to portrait, while tablets may rotate; onConfigurationChanged then
        // resizes the content for the new orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppInitializer.initialize(this);
        // Only created here; it starts getting broadcasts once onResume registers it.
        finishReceiver = new FinishAllReceiver();

        showAnswers = getIntent().getBooleanExtra("show_ans", false);
        init();

        bindClickListeners();
	}


    /**
     * Needs init to have run first, because every view used here is assigned there and would still
     * be null otherwise. All five clickable views share this activity's onClick, which switches on
     * the view id.
     */
    public void bindClickListeners() {

        backSection.setOnClickListener(this);
        categoryNameSection.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        submitSection.setOnClickListener(this);
        previousButton.setClickable(false);
        categoryNameSection.setBackgroundResource(R.drawable.button_pressed);
        backSection.setBackgroundResource(R.drawable.button_pressed);
        submitSection.setBackgroundResource(R.drawable.button_pressed);

    }

    /**
     * Looks up all views, applies fonts and header colours, loads and maybe shuffles the question
     * list, and sets up the pager with its adapter, page-change listener and touch handling.
     */
    public void init() {

        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");

        titleTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");

        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");

        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");

        categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
        categoryListContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);

        backSection = (RelativeLayout) findViewById(R.id.backSection);

        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        overlaySubmitting=(RelativeLayout) findViewById(R.id.overlaySubmitting);




        LinearLayout nextPreviousSection =(LinearLayout) findViewById(R.id.bottomBarButtonContainer);

        previousButton =(TextView) findViewById(R.id.btnPrevious);
        previousButtonLayout = (RelativeLayout) findViewById(R.id.btnPreviousRL);

        nextButton = (Button) findViewById(R.id.btnNext);

        submitSection = (RelativeLayout) findViewById(R.id.submitSection);

        RelativeLayout poststrip = (RelativeLayout) findViewById(R.id.quizViewpagerSection);


        categoryNameText = (TextView) findViewById(R.id.categoryname);

        quizViewPager = (HeightWrappingViewPager) findViewById(R.id.quizViewPager);

        categoryListView = (ListView) findViewById(R.id.lstv_Categories);

        topBarLogo = findViewById(R.id.topbarlogo);

        contentLayout = (RelativeLayout)findViewById(R.id.content_layout);

        topBar = findViewById(R.id.topBar);

        backImage = findViewById(R.id.back);

        moreOptionsImage = findViewById(R.id.moreOptions);

        submitImage = findViewById(R.id.submit);

        // The top bar submit control is always shown, but it is disabled in show-answers mode so a
        // review cannot be submitted again.
        submitSection.setVisibility(View.VISIBLE);

        if (showAnswers) {
            submitSection.setEnabled(false);
        }

        categoryNameText.setTypeface(lightTypeface);

        nextButton.setTypeface(semiBoldTypeface);

        previousButton.setTypeface(semiBoldTypeface);

        // The header colour is used only when it is non-null, non-empty and not the text "null".
        // It is prefixed with "#" for Color.parseColor, which throws IllegalArgumentException on a
        // value it cannot parse. In dark mode a fixed dark grey replaces it on both the top bar
        // and the content area.
        if(appVO.getHeaderColor() != null && ! appVO.getHeaderColor().equals("") && ! appVO.getHeaderColor().equalsIgnoreCase("null") && appVO.getHeaderColor() != null) {

            if(!Utils.isDarkModeEnabled(this)) {

                topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));

            } else {

                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));

                contentLayout.setBackgroundColor(Color.parseColor("#1D1D1D"));

            }

        }

        // A "DARK" header style (case ignored) or system dark mode switches the top bar icons to
        // white variants and lightens the counter text. getHeaderStyle must not return null here.
        if(appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {

            backImage.setImageResource(R.drawable.close_white);

            categoryNameText.setTextColor(Color.parseColor("#CFCFCF"));

            submitImage.setImageResource(R.drawable.write_comment_white);

            moreOptionsImage.setImageResource(R.drawable.more_category_white);

        }

        // Questions come from the shared current content, so answers stored on these objects stay
        // there after the activity closes.
        quizList = AppState.getInstance().getCurrentData().getQuizList();

        // Shuffled only in question mode "r" and never while showing answers. The seed comes from
        // System.nanoTime, so each launch gets a different order.
        if(AppState.getInstance().getCurrentData().getQuestion_mode().equals("r")&&! showAnswers){

            long seed = System.nanoTime();

            Collections.shuffle(quizList, new Random(seed));
        }


        // The counter starts at the first question, for example "1/5" after the question label
        // when there are five questions.
        categoryNameText.setText(getResources().getString(R.string.question)+" "+"1"+"/"+quizList.size());


        int height = topBarSection.getLayoutParams().height;

        // In landscape the content is narrowed to 70% of the screen width; in portrait it fills
        // the parent.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

            applyLandscapeWidth();

        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        }


		// The adapter gets the list straight from AppState rather than the quizList field.
		PagerAdapter quizPagerAdapter = new QuizPagerAdapter(AppState.getInstance().getCurrentData().getQuizList());
		
		// The page-change listener only runs on later page changes, so with a single question page
		// 0 is also the last page and its button label must be set here. In show-answers mode it
		// reads close_flash; otherwise it reads submit.
		if(AppState.getInstance().getCurrentData().getQuizList().size() == 1){
			
			if(showAnswers){

                nextButton.setText(getResources().getString(R.string.close_flash));

            }else{

                nextButton.setText(getResources().getString(R.string.submit));

            }
			
		}
		quizViewPager.setAdapter(quizPagerAdapter);
		
		quizViewPager.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Leaves a 10dp gap between neighbouring pages.
        quizViewPager.setPageMargin(Utils.dpToPx(this,10));

        // Keeping as many offscreen pages as there are questions means every page stays alive once
        // built. This keeps each page's widgets and listeners in place while the user swipes back
        // and forth.
        quizViewPager.setOffscreenPageLimit(quizPagerAdapter.getCount());

        quizViewPager.setClipChildren(false);

        // Asks the parent not to intercept this gesture, so an enclosing scroll view does not take
        // the swipe from the pager. Returning false lets the pager still handle the event itself.
        quizViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);



                return false;
            }


        });

        quizViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {

                    // The first page hides the previous control and makes it unclickable, so a tap
                    // where it sits does nothing.
                    if (position == 0) {

                        previousButtonLayout.setVisibility(View.INVISIBLE);
                        previousButton.setText("");
                        previousButton.setClickable(false);
                    } else {
                        previousButtonLayout.setVisibility(View.VISIBLE);
                        previousButton.setText(getResources().getString(R.string.previous));
                        previousButton.setVisibility(View.VISIBLE);
                        previousButton.setClickable(true);
                    }

                    // On the last page the next button becomes the submit action, or close_flash
                    // in show-answers mode. onClick compares this label text to decide whether a
                    // tap submits or advances.
                    if (position == quizList.size() - 1) {

                        if(showAnswers){

                            nextButton.setText(getResources().getString(R.string.close_flash));

                        }else {

                            nextButton.setText(getResources().getString(R.string.submit));

                        }
                    }
                    else{
                        nextButton.setText(getResources().getString(R.string.next));
                    }
                    // Saved only after the labels are updated; onClick relies on both agreeing
                    // when it checks for the last page.
                    currentPosition = position;

                    // Shows a 1-based index, so selecting position 2 of five questions shows
                    // "3/5".
                    categoryNameText.setText(getResources().getString(R.string.question)+" "+(currentPosition+1)+"/"+quizList.size());

                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Loads the top bar icon with Glide, showing the bundled logo until the icon loads or if
        // it fails.
        Glide.with(this).load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()).placeholder(R.drawable.topbar_logo).into(topBarLogo);

        // Repeated here because the listener does not run for the first page.
        previousButtonLayout.setVisibility(View.INVISIBLE);
        previousButton.setText("");

	}

    /**
     * Back never closes the screen directly; it asks for exit confirmation first.
     */
    @Override
    public void onBackPressed()
    {
        showSubmitConfirmation(false);
    }



	/**
	 * Handles taps for all views bound in bindClickListeners, picking the action by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.categoryNameSection:{
			showCategoryDialog();
			break;
		}
		case R.id.btnNext:{

            // Submits only when the user is on the last page and the button text, trimmed, equals
            // the submit string. The same button shows other labels elsewhere and then just moves
            // forward.
            if(currentPosition == quizList.size()-1
                    &&nextButton.getText().toString().trim().equals(getResources().getString(R.string.submit)))
            {

                // Both submit controls are disabled before the prompt opens, so a second tap
                // cannot open another prompt. The prompt's No and close buttons turn them back on,
                // and so does a timed-out submission.
                if(Utils.isNetworkUsable(this)) {

                    submitSection.setEnabled(false);
                    nextButton.setEnabled(false);
                    showSubmitConfirmation(true);

                } else {

                 // Without a usable network the user gets the no-connectivity message and the
                 // activity closes without submitting; the answers stay on the shared question
                 // objects.
                 String staticMsg = getResources().getString(R.string.no_connectivity);

                    NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage), staticMsg, 11, 0, false,"");

                    finish();

                }

            }
            else if(currentPosition == quizList.size()-1
                            &&nextButton.getText().toString().trim().equals(getResources().getString(R.string.ok))){

                    // A last-page button reading the ok string just closes the activity.
                    finish();

            }
            else {
                // Smooth-scrolls to the next page; the page-change listener then updates
                // currentPosition and the labels.
                quizViewPager.setCurrentItem((currentPosition + 1), true);
            }
			break;
		}
		case R.id.btnPrevious:{
			// The guard keeps the index from going below 0 even if the control is tapped on page
			// 0.
			if(currentPosition>0){
			quizViewPager.setCurrentItem((currentPosition-1), true);
			}
			break;
		}
		case R.id.backSection:{
                // The top bar back control gives the same exit prompt as the system back key.
                showSubmitConfirmation(false);
            break;
		}


        // Unlike the next button, the top bar submit control can submit from any page, not only
        // the last one.
        case R.id.submitSection:{

            if(Utils.isNetworkUsable(this)) {

                submitSection.setEnabled(false);
                nextButton.setEnabled(false);
                showSubmitConfirmation(true);

            } else {

              String staticMsg = getResources().getString(R.string.no_connectivity);

                NotificationHelper.handleNotification(this, getResources().getString(R.string.systemmessage), staticMsg, 11, 0, false,"");

                finish();

            }

            break;
        }
		}
	}

    /**
     * Opens a dialog listing every question with an answered or unanswered icon; tapping an entry
     * jumps the pager to that question and closes the dialog.
     */
    public final void showCategoryDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(QuizPagesActivity.this);
        View categoryListDialogView = getLayoutInflater().inflate(R.layout.category_list_dialog_quiz_questions, null);
        builder.setView(categoryListDialogView);

        final AlertDialog categoryListDialog = builder.create();
        ListView categoryListDialogListView = (ListView) categoryListDialogView.findViewById(R.id.lstv_Categories);
        TextView categoryListDialogTitle = (TextView)categoryListDialogView.findViewById(R.id.tv_title);

        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        categoryListDialogTitle.setTypeface(titleTypeface);
        // If building the list adapter throws, the dialog still opens, but with an empty list.
        try {
            categoryListDialogListView
                    .setAdapter(new QuestionListAdapter(
                            categoryListDialog, AppState.getInstance().getCurrentData().getQuizList()));
        } catch (Exception e) {
        }

        categoryListDialog.show();
    }

    /**
     * Builds the pages, one per question. Each page's widgets depend on the question type, and
     * user input is written straight into that question's answer map or subjective answer.
     */
    public class QuizPagerAdapter extends PagerAdapter {
        public ArrayList<QuizPagesVO> quizPages;
        public LayoutInflater layoutInflater;

        /**
         * Read once when the adapter is created, so a later rotation does not change the image
         * width used on pages built after it.
         */
        public int screenWidth;

        public QuizPagerAdapter(ArrayList<QuizPagesVO> quizList) {

            quizPages = quizList;

            ImageLoader imageLoader = new ImageLoader(QuizPagesActivity.this);

            Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");

            screenWidth =getWindowManager().getDefaultDisplay().getWidth();

        }

        @Override
        public int getCount() {

            return quizPages.size();

        }

        @Override
        public boolean isViewFromObject(View v, Object o) {

            // instantiateItem returns the page view itself as the key object, so a view belongs to
            // a key exactly when they are the same object.
            return v == o;
        }

        /**
         * Inflates the page layout and then fills exactly one input area by question type,
         * compared without case: MCQ uses radio buttons, MRQ checkboxes, dropdown a spinner, sub a
         * text field and rating a rating bar. Any other type shows only the title and image.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The question is read from AppState by position, not from quizPages, so page order
            // follows the order of AppState's list.
            final QuizPagesVO quizVo=AppState.getInstance().getCurrentData().getQuizList().get(position);

            View view = layoutInflater.inflate(R.layout.quizpage_d5, container, false);

            int h = QuizPagesActivity.this.getWindowManager().getDefaultDisplay().getHeight();

            int w = QuizPagesActivity.this.getWindowManager().getDefaultDisplay().getWidth();

            final String questionType=AppState.getInstance().getCurrentData().getQuizList().get(position).getqType();

            TextView title = (TextView) view.findViewById(com.cysaro.mondelezphil.R.id.title);

            ImageThumbLayout imageIcon = (ImageThumbLayout) view.findViewById(R.id.imageicon);

            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.imagelayout);

            ImageView topVerticle = (ImageView) view.findViewById(R.id.topVertical);

            ImageView middleVertical = (ImageView) view.findViewById(R.id.middleVertical);

            ImageView bottomVertical = (ImageView) view.findViewById(R.id.bottomVertical);


            // The three vertical strips use the survey colour when the content type is "s" and the
            // quiz colour for every other type.
            if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")){

                topVerticle.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                middleVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                bottomVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));

            }else{

                topVerticle.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                middleVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                bottomVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));

            }


            RadioGroup rg = (RadioGroup) view.findViewById(R.id.radiogroup);

            LinearLayout lv=(LinearLayout)view.findViewById(R.id.listView);

            RatingBar rt=(RatingBar)view.findViewById(R.id.ratingbar);

            ScrollView scroll = (ScrollView) view.findViewById(R.id.scroll);

            title.setTypeface(titleTypeface);

            // Builds a local image path under the app's files directory from the question id; for
            // id "q_3" the file name is "q_3.png".
            String path = getApplicationContext().getFilesDir() + "/dhq" + "/Images" + "/" + quizVo.getId() + ".png";

            imageIcon.setPath(path);

            // A 16:9 image area; a screen 1080 pixels wide gives a height of 607.
            int imgHeight = w * 9 / 16;


            String qTitle = quizVo.getQuestion();
            // The title is set only for a non-empty question, which must not be null for the
            // equals check.
            if (!qTitle.equals(""))
                title.setText(Utils.decodeUnicodeEscapes(qTitle));

            String descr = quizVo.getqType();
            if (!descr.equals(""))
                Utils.decodeUnicodeEscapes(descr);

            // The image area is sized only when the image URL is neither "NA" (case ignored) nor
            // empty; otherwise it collapses to 0 by 0 so the question text moves up.
            if(!quizVo.getQnurl().equalsIgnoreCase("NA")&&!quizVo.getQnurl().equalsIgnoreCase("")) {

                imageLayout.getLayoutParams().width = screenWidth;

                imageLayout.getLayoutParams().height = imgHeight;

                Glide.with(QuizPagesActivity.this).load(quizVo.getQnurl()).placeholder(R.drawable.noimage).into(imageIcon);

            } else {

                imageLayout.getLayoutParams().width = 0;

                imageLayout.getLayoutParams().height = 0;

            }
            imageIcon.setAdjustViewBounds(true);
            imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // answers saved at the last submission, shown in show-answers mode
            JSONArray previousAnswers = DBManager.getInstance().getQuizAnswers(quizVo.getId());

            ArrayList<Integer> intList = new ArrayList<>();

            if(previousAnswers!=null) {

                for (int index = 0; index < previousAnswers.length(); index++) {
                    try {

                        intList.add(Integer.parseInt(previousAnswers.getString(index)));

                    } catch (JSONException e) {

                        // An entry that cannot be read is logged and skipped, so the other saved
                        // answers still appear.
                        Utils.logException(e, "", "");

                    }
                }
            }

            // Correct options are matched by their text, so every option whose text equals a
            // correct option's text gets the right-answer icon.
            ArrayList<String> olist=new ArrayList<>();

            for(OptionsVO qvo:quizVo.getCorrectOptionList()){

                olist.add(qvo.get_O());
            }

            if (questionType.equalsIgnoreCase("MCQ")) {

                lv.setVisibility(View.GONE);

                int noOfQuestions = quizVo.getOptionList().size();

                for (int j = 0; j < noOfQuestions; j++) {

                    // A 1dp divider goes between options but not before the first one.
                    if(j>0){
                        View sp=new View(QuizPagesActivity.this);

                        sp.setLayoutParams(new RadioGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,Utils.dpToPx(QuizPagesActivity.this,1)));

                        sp.setBackgroundColor(getResources().getColor(R.color.bg_radio_mode_wise));

                        rg.addView(sp);
                    }

                    final OptionsVO qvo=quizVo.getOptionList().get(j);
                    RadioButton rb = new RadioButton(QuizPagesActivity.this);

                    String actualOptn=qvo.get_O();

                    actualOptn= Utils.decodeUnicodeEscapes(actualOptn);

                    rb.setTypeface(lightTypeface);
                    rb.setTextColor(getResources().getColor(R.color.txt_mode_wise));

                    rb.setTextSize(14);
                    rb.setText(actualOptn);

                    RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // These margins are raw pixels, not dp.
                    rprms.setMargins(10, 16, 10, 16);
                    rb.setLayoutParams(rprms);

                    // The button drawable depends on the content type; any type other than "s" or
                    // "q" keeps the default radio drawable.
                    if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")){

                        rb.setButtonDrawable(R.drawable.radio_button_selector_survey);

                    }else if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")){

                        rb.setButtonDrawable(R.drawable.radio_button_selector_quiz);

                    }

                    // In show-answers mode the option cannot be tapped. It is checked when its
                    // 1-based number is among the saved answers, and it gets a right or wrong icon
                    // on its right side.
                    if(showAnswers){

                    rb.setClickable(false);

                        if(intList.contains(j+1)){

                            rb.setChecked(true);

                        }

                        boolean isAck = false;

                        for(String option : olist){

                            if(option.equals(qvo.get_O())){

                                isAck = true;

                                break;

                            }

                        }

                        Drawable answerIcon;

                        submitSection.setEnabled(false);

                        if(isAck) {

                            answerIcon = getResources().getDrawable(R.mipmap.img_right_answer);

                            answerIcon.setBounds(0, 0, 24, 24);

                        } else {

                            answerIcon = getResources().getDrawable(R.mipmap.img_wrong_answer);

                            answerIcon.setBounds(0, 0, 24, 24);

                        }

                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, answerIcon, null);

                    } else {

                        // Checking an option replaces the whole answer map with one entry, index
                        // mapped to index + 1, so option index 0 gives {0: "1"}. Unchecking is not
                        // handled, because the group always checks another button in its place.
                        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {

                                if (isChecked) {

                                    quizVo.getAnswerMap().clear();
                                    quizVo.getAnswerMap().put(qvo.getIndex(), (qvo.getIndex() + 1) + "");
                                }

                            }
                        });
                    }
                    // RadioGroup gives a child without an id a generated one when it is added, so
                    // rb.getId() can only be passed to check after this call.
                    rg.addView(rb);

                    // Selected_Index_To_Show works as a one-time preselection: its first entry is
                    // compared with each option index, and the list is cleared once it matches so
                    // later rebuilds do not select it again. A negative first entry is ignored.
                    if(quizVo.getSelected_Index_To_Show().size()>0){

                        if (quizVo.getSelected_Index_To_Show().get(0) >= 0) {

                            if(quizVo.getSelected_Index_To_Show().get(0)== qvo.getIndex()){

                                rg.check(rb.getId());
                                quizVo.getSelected_Index_To_Show().clear();

                            }

                        }
                    }

                    // Brings back the selection already in the answer map. Through the listener
                    // set above, this may rewrite the same single entry.
                    if (quizVo.getAnswerMap().containsKey(qvo.getIndex())) {

                        rg.check(rb.getId());

                    }

                }
            } else if (questionType.equalsIgnoreCase("MRQ")) {

                // The radio group is hidden and the checkboxes go into the linear container
                // instead.
                rg.setVisibility(View.GONE);

                quizVo.getOptionList().clone();

                int noOfQuestions = quizVo.getOptionList().size();

                for (int i = 0; i < noOfQuestions; i++) {

                    if(i>0) {

                        View space = new View(QuizPagesActivity.this);

                        space.setLayoutParams(new RadioGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(QuizPagesActivity.this,1)));

                        space.setBackgroundColor(getResources().getColor(R.color.bg_radio_mode_wise));

                        lv.addView(space);

                    }

                    final OptionsVO qvo=quizVo.getOptionList().get(i);
                    final CheckBox chkBox = new CheckBox(QuizPagesActivity.this);

                    String actualOptn=qvo.get_O();

                    actualOptn=Utils.decodeUnicodeEscapes(actualOptn);

                    chkBox.setTextSize(18);
                    chkBox.setTypeface(lightTypeface);

                    chkBox.setTextColor(getResources().getColor(R.color.txt_mode_wise));

                    chkBox.setText(actualOptn);

                    chkBox.setBackgroundColor(getResources().getColor(R.color.white));

                    ViewGroup.LayoutParams rprms = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    chkBox.setLayoutParams(rprms);

                    // A 46dp left padding sets where the checkbox text starts.
                    chkBox.setPadding(Utils.dpToPx(QuizPagesActivity.this,46), 0, 0, 0);

                    if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")) {

                        chkBox.setButtonDrawable(R.drawable.checkbox_selector_survey);

                    } else if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")) {

                        chkBox.setButtonDrawable(R.drawable.checkbox_selector_quiz);

                    }

                    // Each preselected index is added to the answer map if it is not there yet.
                    // Its first occurrence is then removed from the preselection list, so every
                    // index is used only once.
                    if (quizVo.getSelected_Index_To_Show().contains(qvo.getIndex())) {

                        if (!quizVo.getAnswerMap().containsKey(qvo.getIndex())) {

                            quizVo.getAnswerMap().put(qvo.getIndex(), (qvo.getIndex() + 1) + "");

                        }


                        for (int j = 0; j < quizVo
                                .getSelected_Index_To_Show().size(); j++) {

                            if (quizVo
                                    .getSelected_Index_To_Show().get(j) == qvo
                                    .getIndex()) {

                                quizVo
                                        .getSelected_Index_To_Show().remove(j);

                                break;

                            }

                        }

                    }

                    // The checked state comes from the answer map before any listener is attached,
                    // so setting it here does not change the map.
                    if (quizVo.getAnswerMap().containsKey(qvo.getIndex())) {

                        chkBox.setChecked(true);

                    } else {

                        chkBox.setChecked(false);

                    }

                    lv.addView(chkBox);

                    // Saved answers in show-answers mode override the state from the answer map.
                    // The option is then marked right or wrong by the same text match as for radio
                    // buttons.
                    if(showAnswers){

                        chkBox.setClickable(false);

                        if(intList.contains(i+1)){

                            chkBox.setChecked(true);

                        }

                        boolean isAck = false;

                        for(String option : olist){

                            if(option.equals(qvo.get_O())){

                                isAck = true;

                                break;

                            }

                        }

                        Drawable answerIcon;

                        if(isAck) {

                            answerIcon = getResources().getDrawable(R.mipmap.img_right_answer);

                            answerIcon.setBounds(0, 0, 24, 24);

                        } else {

                            answerIcon = getResources().getDrawable(R.mipmap.img_wrong_answer);

                            answerIcon.setBounds(0, 0, 24, 24);

                        }

                        chkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, answerIcon, null);

                    } else {

                        // Checking adds index mapped to index + 1 if it is missing, and unchecking
                        // removes it. Checking options 0 and 2 gives {0: "1", 2: "3"}.
                        chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {

                                if (isChecked) {

                                    if (!quizVo.getAnswerMap().containsKey(qvo.getIndex())) {
                                        quizVo.getAnswerMap().put(qvo.getIndex(), (qvo.getIndex() + 1) + "");

                                    }
                                } else {
                                    quizVo.getAnswerMap().remove(qvo.getIndex());

                                }

                            }
                        });
                    }
                }
            } else if(questionType.equalsIgnoreCase("dropdown")){

                lv.setVisibility(View.GONE);

                rg.setVisibility(View.GONE);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

                spinner.setVisibility(View.VISIBLE);

                // Spinner entries are the option texts in option-list order, so a spinner position
                // is also an index into getOptionList.
                String[] spinnerValues=new String[quizVo.getOptionList().size()];

                for(int i=0;i<quizVo.getOptionList().size();i++){

                    spinnerValues[i]=quizVo.getOptionList().get(i).get_O();

                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(QuizPagesActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerValues);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(dataAdapter);
                // The chosen position is looked up in the option list. The map is replaced with
                // that option's single entry only when its index is not already a key, so choosing
                // the same option again changes nothing.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        try {

                            OptionsVO qvo = quizVo.getOptionList()
                                    .get(position);

                            if (!quizVo.getAnswerMap().containsKey(qvo.getIndex())) {
                                quizVo.getAnswerMap().clear();
                                quizVo.getAnswerMap().put(qvo.getIndex(), (qvo.getIndex() + 1) + "");

                            }

                        } catch (Exception e) {

                            Utils.logException(e, "onItemSelected", QuizPagesActivity.class.getSimpleName());

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });
                // A single stored answer is brought back by passing its map key to setSelection as
                // the spinner position.
                if (quizVo.getAnswerMap().size() == 1) {

                    try {
                        int key = 0;

                        for (Integer entry : quizVo.getAnswerMap()
                                .keySet()) {

                            key = entry;

                        }

                        spinner.setSelection(key);

                    } catch (Exception e) {

                        Utils.logException(e, "instantiateItem", QuizPagesActivity.class.getSimpleName());

                    }

                }
                else if (quizVo.getSelected_Index_To_Show().size()>0) {
                    if (quizVo.getSelected_Index_To_Show().get(0) >= 0) {
                        spinner.setSelection(quizVo.getSelected_Index_To_Show().get(0));
                        quizVo.getSelected_Index_To_Show().clear();
                    }
                }

            } else if (questionType.equalsIgnoreCase("sub")) {

                // The text field goes into the linear container, which stays visible for this type
                // while the radio group is hidden.
                rg.setVisibility(View.GONE);

                final EditText edittext = new EditText(QuizPagesActivity.this);

                edittext.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                edittext.setHint(Html.fromHtml("<small><i>Type your response...</i></small>"));

                edittext.setHintTextColor(getResources().getColor(R.color.txt_mode_wise));
                // Starts with the saved subjective answer. Every edit is written back through
                // setSubAns, so the text survives leaving the page.
                edittext.setText(quizVo.getSubAns());
                edittext.setSingleLine(true);
                edittext.setBackgroundColor(Color.WHITE);
                int topBottomMrgin=Utils.dpToPx(QuizPagesActivity.this, 5);
                int jj=Utils.dpToPx(QuizPagesActivity.this, 10);
                edittext.setPadding(jj,jj,jj,jj);
                edittext.setTypeface(lightTypeface);

                edittext.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        quizVo.setSubAns(s.toString());

                    }
                });

                lv.addView(edittext);

            } else if(questionType.equalsIgnoreCase("rating")){

                lv.setVisibility(View.GONE);

                rg.setVisibility(View.GONE);

                rt.setVisibility(View.VISIBLE);

                // Stores the rating cut to an int under key 0, replacing any earlier value, so 3.5
                // stars is stored as "3".
                rt.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        quizVo.getAnswerMap().clear();
                        quizVo.getAnswerMap().put(0, (int)rating+"");

                    }
                });
                // The listener is attached before the rating is restored, so restoring triggers it
                // and stores the same value again. A value that cannot be parsed leaves the bar at
                // its default.
                if(quizVo.getAnswerMap().size()>0){

                    try {
                        rt.setRating(Integer.parseInt(quizVo.getAnswerMap().get(0)));

                    } catch (Exception e) {
                    }

                }



            }


            // The page view is added to the pager and returned as its own key, matching
            // isViewFromObject.
            container.addView(view);

            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Because the offscreen limit covers every page, pages are normally kept rather than
            // removed here.
            container.removeView((View) object);
        }



    }

    /**
     * Feeds the jump-to-question dialog with one row per question. It uses its own items only for
     * the count, and takes each row's text and answered state from quizList.
     */
    public class QuestionListAdapter extends BaseAdapter {

        public ArrayList<QuizPagesVO> items;
        public LayoutInflater inflater;
        public AlertDialog parentDialog;

        /**
         * Builds one numbered entry per quiz question.
         *
         * @param parent_dialog
         *            Dialog which holds the question list
         * @param result
         *            Quiz questions to list
         */

        public QuestionListAdapter(AlertDialog parent_dialog, ArrayList<QuizPagesVO> result) {
            parentDialog = parent_dialog;
            inflater = LayoutInflater.from(QuizPagesActivity.this);
            // Each item is a fresh object labelled with the single_question string and a 1-based
            // number, such as "... 4" for the fourth question.
            items = new ArrayList<>();

            for (int i = 0; i < result.size(); i++) {
                QuizPagesVO qVO=new QuizPagesVO();
                String questionText = getResources().getString(R.string.single_question) + " " + (i+1);
                qVO.setQuestion(questionText);
                items.add(qVO);
            }

        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            QuizPagesVO qVO = (QuizPagesVO) getItem(position);

            // A new row is inflated on every call rather than reusing convertView.
            View view = inflater.inflate(R.layout.sliding_menu_item, null);
            TextView name = (TextView) view.findViewById(R.id.menu_description);
            ImageView list_icon = (ImageView) view.findViewById(R.id.menu_icon);

            name.setTypeface(lightTypeface);

            String questionText = getResources().getString(R.string.single_question) + " " + (position+1);

            // The row shows the question text from quizList at the same position, so quizList must
            // hold at least as many entries as this adapter.
            name.setText(quizList.get(position).getQuestion());

            // The icon shows attempted when the question's answer map has any entry, and unchecked
            // otherwise.
            if (quizList.get(position).getAnswerMap().isEmpty()) {

                list_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_button_unchecked_24_cms));
            } else {
                list_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_question_attempted));
            }

            name.setPadding(0, Utils.dpToPx(QuizPagesActivity.this, 5), 0, Utils.dpToPx(QuizPagesActivity.this, 5));


            // Tapping a row moves the pager to that question, hides the inline category list and
            // its container, and closes the dialog.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        quizViewPager.setCurrentItem(position);
                        categoryListView.setAnimation(AnimationUtils.loadAnimation(QuizPagesActivity.this,R.anim.slide_bottom_to_top));
                        categoryListView.setVisibility(View.GONE);

                        categoryListContainer.setVisibility(View.GONE);

                        parentDialog.dismiss();

                    } catch (Exception e) {
                    }
                }
            });

            return view;
        }

    }
    /**
     * Cancelling here stops counting while the activity is not in the foreground; onResume starts
     * a new Timer.
     */
    @Override
    public void onPause() {

        if(dronaTimer!=null)
        dronaTimer.cancel();

        Utils.handleActivityPause(this);

        super.onPause();
    }

    /**
     * Listens for the "finish_all_activities_close_app" action with priority 1, registered through
     * Utils.registerLocalReceiver. Any error while registering is swallowed.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Starts counting seconds again, sets up tracking and pause/resume handling, and registers the
     * finish receiver, all before the superclass call.
     */
    @Override
    public void onResume() {

        startTimer();

        Utils.initializeTracker();

        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);

        Utils.handlePauseResume(this, pauseResumePrefs);

        registerFinishReceiver();

        super.onResume();
    }

    /**
     * Removes the finish receiver registered in onResume.
     */
    @Override
    public void onDestroy() {

        Utils.unregisterLocalReceiver(this, finishReceiver);

        super.onDestroy();
    }

    // counts the seconds spent on the quiz
    public final void startTimer() {

        try {

            dronaTimer = new Timer();

            dronaTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    ++timeSpent;
                }

            }, 0, 1000);

        } catch (Exception e) {
            Utils.logException(e, "setDronaTimer",
                    "QuizPagesActivity");
        }

    }

    /**
     * Empties each question's answer list, answer map and subjective answer, stops the timer, and
     * sets the watched time to 0. saveProgress then stores this cleared state. timeSpent is zeroed
     * only when a timer exists; any error stops the work and is swallowed.
     */
    public final void clearAnswers(){

        try {
        for(int i=0;i<AppState.getInstance().getCurrentData().getQuizList().size();i++){

            AppState.getInstance().getCurrentData().getQuizList().get(i).getAnslist().clear();
            AppState.getInstance().getCurrentData().getQuizList().get(i).getAnswerMap().clear();
            AppState.getInstance().getCurrentData().getQuizList().get(i).setSubAns("");

        }
        if(dronaTimer != null) {
            dronaTimer.cancel();
            timeSpent = 0;
        }
        AppState.getInstance().getCurrentData().setSlideWatchedTime(0);

        saveProgress();

        }
        catch (Exception e){

        }


    }

    /**
     * Shows a yes/no prompt. submit true asks whether to submit the quiz, and false asks whether
     * to exit. The dialog is sized from the screen width and the top bar height.
     */
    public final void showSubmitConfirmation(final boolean submit) {

        try {

            confirmDialog =
                    new MessageDialog(QuizPagesActivity.this, android.R.style.Theme_Dialog);

            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

            int buttonContainerHeight = topBarSection.getLayoutParams().height;

        if (submit){

                confirmDialog.setup(getResources().getString(R.string.yes),
                        getResources().getString(R.string.no),
                        getResources().getString(R.string.submit_quiz),
                        getResources().getString(R.string.confirmation), false, screenWidth, buttonContainerHeight);

            } else {

                confirmDialog.setup(getResources().getString(R.string.yes),
                        getResources().getString(R.string.no),
                        getResources().getString(R.string.exit_quiz),
                        getResources().getString(R.string.confirmation), false, screenWidth, buttonContainerHeight);

            }

            // The network is checked again when Yes is tapped. Online with submit, the prompt
            // closes and a new SubmitQuizTask runs on the shared thread pool, not AsyncTask's
            // serial executor. Online with exit, the category list is closed or the activity
            // finishes. Offline, the activity finishes, with a no-connectivity message only for
            // submit.
            confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(Utils.isNetworkUsable(QuizPagesActivity.this)) {

                        if (submit) {

                            confirmDialog.dismiss();

                            if(submitTask!=null)
                                submitTask.cancel(true);

                            submitTask = new SubmitQuizTask(QuizPagesActivity.this);

                            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {

                          closeCategoryListOrFinish();

                        }

                    } else {

                        if (submit) {

                            String staticMsg = getResources().getString(R.string.no_connectivity);

                            NotificationHelper.handleNotification(QuizPagesActivity.this, getResources().getString(R.string.systemmessage), staticMsg, 11, 0, false,"");

                        }

                        finish();

                    }


                }
            });

            confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    confirmDialog.dismiss();
                    // Dismissing the prompt turns the submit controls back on, except while showing
                    // answers; they were disabled before the prompt was shown.
                    submitSection.setEnabled(!showAnswers);
                    nextButton.setEnabled(true);

                }
            });

            // The close button acts like No, including turning the submit controls back on.
            confirmDialog.getCloseButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    confirmDialog.dismiss();
                    submitSection.setEnabled(!showAnswers);
                    nextButton.setEnabled(true);

                }
            });

        } catch (Exception e) {
            Utils.logException(e, "showMessageForConfirmation", QuizPagesActivity.class.getSimpleName());
        }

    }

    /**
     * Sends the answers off the main thread and then decides on the main thread whether to close
     * the activity, based on the server's reply.
     */
    public class SubmitQuizTask extends AsyncTask<Void, Void, String> {
        public Context context;
        public String result;
        public CategoryManager apiClient;

        public SubmitQuizTask(Context context) {
            this.context = context;
            this.apiClient = new CategoryManager(this.context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Progress updates run on the main thread, so the submitting overlay is shown here
            // rather than in doInBackground.
            overlaySubmitting.setVisibility(View.VISIBLE);
            overlaySubmitting.setEnabled(false);
        }

        /**
         * Returns "offline" right away without a usable network. Otherwise it shows the overlay
         * and posts the JSON from getRequestJson, which also sorts quizList and writes the answers
         * to the database on this background thread. Any exception leaves result null.
         */
        @Override
        public String doInBackground(Void... params) {
            try {
                if (!Utils.isNetworkUsable(context)) {
                    return "offline";
                }
                publishProgress();
                result = apiClient.postRequest(getRequestJson(), "ContentAccessed.aspx", 9088);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Always hides the overlay, then handles the reply. "offline" and "timedout" are checked
         * as plain strings, and any other non-null reply is parsed as a JSON object.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            overlaySubmitting.setVisibility(View.GONE);

            try {
                if (result != null && !result.equals("offline") && !result.equals("timedout"))
                {
                    JSONObject jObj = new JSONObject(result);
                    // A reply with both "success" and "result" shows the result text, lowers the
                    // stored attempt count by one unless it is 0 (3 becomes 2), clears the
                    // answers, refreshes the pager and finishes.
                    if (jObj.has("success"))
                    {
                        if (jObj.has("result"))
                        {
                            String messageToDisplay = jObj.optString("result");
                            int quizAttempCount = DBManager.getInstance().getQuizAttemptCount(AppState.getInstance().getCurrentData().getCid());
                            if (quizAttempCount > 0)
                                DBManager.getInstance().updateQuizAttemptCount(AppState.getInstance().getCurrentData().getCid(), --quizAttempCount);
                            clearAnswers();
                            quizViewPager.getAdapter().notifyDataSetChanged();

                            // In quiz mode "p" the same message goes through handleNotification
                            // with a different code.
                            if(AppState.getInstance().getCurrentData().getQuiz_mode().equals("p")){

                                NotificationHelper.handleNotification(context, getResources().getString(R.string.systemmessage), messageToDisplay, 27, 0, false,"");

                            } else {

                            NotificationHelper.handleNotification(context, getResources().getString(R.string.systemmessage), messageToDisplay, 11, 0, false,"");

                            }
                            finish();
                        }
                        else
                        {
                            // A reply with "success" but no "result" is handled only for surveys
                            // (type "s"): the answers are cleared and a survey-completed message
                            // is shown before closing.
                            if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s"))
                            {
                                clearAnswers();
                                quizViewPager.getAdapter().notifyDataSetChanged();
                                String messageToDisplay = getResources().getString(R.string.survey_completed);
                                NotificationHelper.handleNotification(context, getResources().getString(R.string.systemmessage), messageToDisplay, 11, 0, false,"");
                                finish();
                                return;
                            }
                        }
                    }
                    else
                    {
                        // A reply without "success" but with "resp" tells the user the score will
                        // be submitted later and closes the activity.
                        if (jObj.has("resp"))
                        {
                            String staticMsg = getResources().getString(R.string.submit_score_later);
                            NotificationHelper.handleNotification(context, getResources().getString(R.string.systemmessage), staticMsg, 11, 0, false,"");
                            finish();
                        }
                    }
                } else if(result!=null) {
                    // Offline at send time gives the no-connectivity message and closes the
                    // activity.
                    if (result.equals("offline"))
                    {
                        String staticMsg = getResources().getString(R.string.no_connectivity);
                        NotificationHelper.handleNotification(context, getResources().getString(R.string.systemmessage), staticMsg, 11, 0, false,"");

                        finish();
                        return;
                    }
                    if (result.equals("timedout"))
                    {
                        String staticMsg = getResources().getString(R.string.connection_timeout_exception);
                        NotificationHelper.handleNotification(context, getResources().getString(R.string.systemmessage), staticMsg, 11, 0, false,"");
                        // On a timeout the activity stays open so the user can retry. The submit
                        // buttons are turned back on for that retry.
                        submitSection.setEnabled(true);
                        nextButton.setEnabled(true);
                        return;
                    }
                }
            }
            catch (Exception e) { }
        }
    }


    /**
     * Builds {"type": "quizWatched" or "surveyWatched", "data": {uid, channelid, cid, time_spent,
     * options_selected}}. time_spent is the stored watched time plus the current timeSpent, so 40
     * + 25 sends 65. It also sorts quizList in place and saves each non-subjective answer array to
     * the database, which is what show-answers mode reads later.
     */
    public final String getRequestJson() {

        JSONObject r = new JSONObject();
        JSONObject d = new JSONObject();

        try {
            d.put("uid",  DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(this)));
            d.put("channelid",DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
            d.put("cid", AppState.getInstance().getCurrentData().getCid());
            d.put("time_spent", AppState.getInstance().getCurrentData().getSlideWatchedTime()+timeSpent);
            JSONArray optionSelectedArray = new JSONArray();

            // order questions by the number after "_" in their id
            Collections.sort(quizList, new Comparator<QuizPagesVO>() {
                @Override
                public int compare(QuizPagesVO lhs, QuizPagesVO rhs) {
                    String[] lhsParts = lhs.getId().split("_");
                    String[] rhsParts = rhs.getId().split("_");
                    int lhsQuestion = Integer.parseInt(lhsParts[1]);
                    int rhsQuestion = Integer.parseInt(rhsParts[1]);
                    if (lhsQuestion < rhsQuestion) {
                        return -1;
                    }
                    else if (lhsQuestion > rhsQuestion) {
                        return 1;
                    }
                    else {
                        return 0;
                    }
                }
            });

            for(int i = 0;i<quizList.size();i++){

                JSONObject quizObj = new JSONObject();

                quizObj.put("qtype", quizList.get(i).getqType());

                JSONArray optionValues = new JSONArray();

                // A subjective question ("Sub", case ignored) sends its typed text as a
                // one-element array and is not saved to the answer table.
                if(quizList.get(i).getqType().equalsIgnoreCase("Sub"))
                {
                    optionValues.put(quizList.get(i).getSubAns());
                    quizObj.put("o", optionValues);
                }
                else
                {
                    // The sent values are the answer map's values, which are 1-based option
                    // numbers or a rating, in the map's key iteration order.
                    for(int key:quizList.get(i).getAnswerMap().keySet()){

                        optionValues.put(quizList.get(i).getAnswerMap().get(key));

                    }

                    quizObj.put("o", optionValues);

                    // Inserts a new saved row when none has entries for this question id, and
                    // otherwise replaces the stored answers.
                    if (DBManager.getInstance().getQuizAnswers(quizList.get(i).getId()).length() == 0) {
                        DBManager.getInstance().insertQuizAnswers(quizList.get(i).getId(), optionValues);
                    } else {
                        DBManager.getInstance().updateQuizAnswers(quizList.get(i).getId(), optionValues);
                    }
                }
                optionSelectedArray.put(quizObj);
            }

            d.put("options_selected", optionSelectedArray);

            // Only content type "q" (case ignored) is reported as a quiz; every other type is
            // reported as a survey.
            if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")) {

                r.put("type", "quizWatched");
            } else {
                r.put("type", "surveyWatched");
            }

            r.put("data", d);
        }

        catch (Exception e) {
            Utils.logException(e,
                    "putQuizSurveyRequestJson",
                    QuizPagesActivity.class.getSimpleName());
        }
        return r.toString();
    }

    /**
     * Finishes this activity when the close-app action arrives. The try block also covers an
     * intent with no action.
     */
    public class FinishAllReceiver extends BroadcastReceiver {
        public FinishAllReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app"))
                    finish();
            } catch (Exception e) {
            }
        }
    }

    /**
     * saveProgress must run before timeSpent is zeroed, because it adds timeSpent to the stored
     * watched time; zeroing afterwards keeps the next save from counting the same seconds again.
     * Nothing is saved when no timer was started.
     */
    @Override
    public void onStop() {
        try
        {

            if(dronaTimer != null)
            {
                saveProgress();
                dronaTimer.cancel();
                timeSpent = 0;
            }

        }
        catch (Exception e)
        {

        }

        super.onStop();
    }

    /**
     * Adds timeSpent to the current content's watched time and stores the content as temporary
     * JSON under its cid. With 30 seconds stored and 12 counted, the new value is 42. Each call
     * adds timeSpent again, so callers reset it afterwards.
     */
    public final void saveProgress()
    {

        AppState.getInstance().getCurrentData().setSlideWatchedTime(AppState.getInstance().getCurrentData().getSlideWatchedTime() + timeSpent);
        DBManager.getInstance().saveTempLongJson(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
        // also update the copy saved in downloads, if there is one
        if (DBManager.getInstance().rowExists(AppState.getInstance().getCurrentData().getCid(), "saveToDownloads", "_cid"))
            DBManager.getInstance().updateLongJson(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
    }

    /**
     * Applies the same width rule as init whenever the orientation changes while the activity
     * stays alive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

            applyLandscapeWidth();

        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        }

    }

    /**
     * Gives the content 70% of the screen width, truncated to an int, so a width of 1920 pixels
     * gives 1344.
     */
    public final void applyLandscapeWidth()
    {

        int w = QuizPagesActivity.this.getWindowManager().getDefaultDisplay().getWidth();

        w = (int) (w * 0.7);

        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(w,RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * The exit path on confirmation: an open inline category list is closed with a slide animation
     * first, and the activity finishes only when that list is not showing.
     */
    public final void closeCategoryListOrFinish() {

        if(categoryListView.getVisibility() == View.VISIBLE) {

            categoryListView.setAnimation(AnimationUtils.loadAnimation(QuizPagesActivity.this,R.anim.slide_bottom_to_top));
            categoryListView.setVisibility(View.GONE);
            categoryListContainer.setVisibility(View.GONE);

        } else {

            finish();

        }

    }

}
