/*
 * Shows a form as a ListView with one row per control and writes each answer straight into the
 * shared control list held by AppState. The inner adapter builds the widgets for each row type and
 * restores earlier answers. Submit and reset go through a confirmation dialog. A submit runs
 * validateForm, then SubmitFormTask, which builds the JSON with buildResponseJson and either posts
 * it or queues it as a pending submission when offline. A timer counts seconds on screen, and
 * saveWatchedState adds them to the stored total. The date and time pickers share three fields:
 * showPicker sets them and resetPicker clears them.
 */
package com.cysaro.dronalite.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.db.AppInitializer;
import app.db.DBManager;
import app.category.CategoryManager;
import app.dialog.MessageDialog;
import common.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the click listener for the back and submit sections, which setupClickListeners
 * registers after init has found those views.
 */
public class FormBuilderPagesActivity extends AbstractAppPauseActivity implements OnClickListener {

    private static final String TAG = FormBuilderPagesActivity.class.getSimpleName();


    /**
     * Taken from the top bar's layout height in init and used later as the back section's width.
     * getView shows a row's bottom submit section only when this is greater than zero.
     */
    int topBarHeight;
    ImageThumbLayout topBarLogo;
    RelativeLayout topBar;
    TextView categoryName;
    ImageView backButton;
    ImageView moreOptions;
    Typeface regularFont;
    Typeface lightFont, semiBoldFont;

    SharedPreferences prefs;
    AppVO appVO;
    /**
     * Layout sections found in init. contentLayout is resized for orientation, and
     * overlaySubmitting covers the screen while a submit runs.
     */
    RelativeLayout topBarSection, backSection, rlQuizView, quizViewpagerSection, submitSection, overlaySubmitting, contentLayout;
    LinearLayout bottomBarButtonContainer;
    TextView txtSubmitting, txtSubmittingYourAns;
    /**
     * Attached to the list in init, so it hides or shows the top bar as the user drags.
     */
    ScrollToggleListener gestureListener;
    ListView listView;
    GifImageView progressBar;
    /**
     * Incremented once per second on the timer thread. saveWatchedState adds it to the stored
     * watched time, and it is set back to zero after each save in onStop and in clearAnswers.
     */
    long secondsWatched = 0;
    Timer timer;
    /**
     * Holds the running submit task, so a new confirmation cancels the earlier one before starting
     * again.
     */
    SubmitFormTask submitTask = null;
    /**
     * True only when the dialog's next button started the submit. onPostExecute then also opens
     * the up-next content.
     */
    boolean submitting = false;
    MessageDialog dialog;
    CloseAppReceiver closeReceiver;
    /**
     * Shared picker state set by showPicker. pickerCalendar is the same Calendar object the row
     * captured, dateTimeTarget is the text field to update, and questionIndex is the control whose
     * subAns receives the result.
     */
    Calendar pickerCalendar;
    int questionIndex;
    TextView dateTimeTarget;

    /**
     * Reassigned every time getView inflates a row, so these fields point at the buttons of the
     * most recently built row.
     */
    Button submitButton, resetButton;

    /**
     * Copies the chosen year, month and day into the shared calendar, writes the formatted text to
     * the target field and into the target control's subAns, then clears the picker state. If the
     * state was already cleared, the exception is caught and logged.
     */
    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            // Changes the row's own Calendar in place, so reopening that row's picker starts from
            // the date chosen last.
            try {
                pickerCalendar.set(Calendar.YEAR, year);
                pickerCalendar.set(Calendar.MONTH, month);
                pickerCalendar.set(Calendar.DAY_OF_MONTH, day);
                updateDateField(dateTimeTarget, pickerCalendar);
                resetPicker();
            } catch (Exception e) {
                Utils.logException(e, "onDateSet", FormBuilderPagesActivity.getTag());
            }

        }
    };

    /**
     * Same flow as the date listener, but only hour and minute are changed before the field is
     * reformatted and the state is cleared.
     */
    final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int min) {
            try {
                // The dialog below is made in 24-hour mode, so the hour is the hour of the day.
                pickerCalendar.set(Calendar.HOUR_OF_DAY, hour);
                pickerCalendar.set(Calendar.MINUTE, min);
                updateTimeField(dateTimeTarget, pickerCalendar);
                resetPicker();
            } catch (Exception e) {
                Utils.logException(e, "onTimeSet", FormBuilderPagesActivity.getTag());
            }
        }
    };

    /**
     * Stores the target field, calendar and control index before calling showDialog. This order
     * matters because the listeners read these fields when the user confirms. Id 104 asks
     * onCreateDialog for a date picker and 105 for a time picker.
     */
    public void showPicker(TextView targetText, Calendar cal, int questionIndex, int pickerId) {
        dateTimeTarget = targetText;
        pickerCalendar = cal;
        this.questionIndex = questionIndex;
        showDialog(pickerId);
    }


    /**
     * Touch listener on the form list. On an upward drag it hides the top bar and on a downward
     * drag it shows it again, each with a slide animation, but only when the rows need more height
     * than the list has.
     */
    public class ScrollToggleListener extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {
                public ScrollToggleListener(Context context) {
                                this(context, null);
            }
                @Override
                public void onShowPress(MotionEvent motionEvent) {
                                super.onShowPress(motionEvent);
            }
                @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                return super.onFling(e1, e2, velocityX, velocityY);
            }
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                                // Only logs. Returning false leaves the scroll unconsumed, so the
                                // list keeps scrolling normally.
                                Utils.logByLevel("d", "on scroll", "gesture detector");
                                return false;
            }
                /**
                 * previousY is -1 until the first move of a gesture has been seen. After that it
                 * holds the raw Y of the last move event, which the next move is compared against.
                 */
                boolean scrollable;
                float previousY = -1, lastRawY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                                final int action = event.getAction();
                                switch (action) {
                                                case MotionEvent.ACTION_MOVE:
                                                                try {
                                                                                final ListAdapter adapter = listView.getAdapter();
                                                                                if (adapter != null) {
                                                                                                // Measures the list with no height limit, and the
                                                                                                // code treats the resulting measured height as the
                                                                                                // height of one row when estimating the total
                                                                                                // content height.
                                                                                                listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                                                                                int itemHeight = listView.getMeasuredHeight();
                                                                                                int count = adapter.getCount();
                                                                                                int viewHeight = listView.getHeight();
                                                                                                // Example: rows measured at 300 px, 5 items, 2 px
                                                                                                // dividers give 1500 + 10 = 1510, which is more than
                                                                                                // a 1200 px list, so the bar may toggle. A list that
                                                                                                // fits on screen never hides the bar.
                                                                                                scrollable = ((itemHeight * count) + (count * listView.getDividerHeight())) > viewHeight;
                                                                                                float rawY = event.getRawY();
                                                                                                lastRawY = rawY;
                                                                                                if(previousY!=-1) {
                                                                                                                // A finger moving up by more than 3 px since the
                                                                                                                // last move event hides the bar. For example,
                                                                                                                // previousY 500 and rawY 490 is a 10 px rise. Moves
                                                                                                                // of 3 px or less in either direction change
                                                                                                                // nothing, which filters jitter.
                                                                                                                if (previousY > rawY + 3) {
                                                                                                                                if ((scrollable) && (topBarSection.getVisibility() != View.GONE)) {
                                                                                                                                                topBarSection.setVisibility(View.GONE);
                                                                                                                                                topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_bottom_to_top));
                                                                                                                                }
                                                                                                                } else if ((previousY + 3) < rawY) {
                                                                                                                                if ((scrollable) && topBarSection.getVisibility() != View.VISIBLE) {
                                                                                                                                                topBarSection.setVisibility(View.VISIBLE);
                                                                                                                                                topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_top_to_bottom));
                                                                                                                                }
                                                                                                                }
                                                                                                }
                                                                                }
                                                                                // Stores this event's Y so each comparison is
                                                                                // between consecutive move events, not against where
                                                                                // the gesture started.
                                                                                previousY = lastRawY;
                                                                } catch (Exception e) {
                                                                                // Even when measuring fails, the last Y is kept so
                                                                                // the next move still has a baseline.
                                                                                previousY = lastRawY;
                                                                }
                                                                break;
                                                case MotionEvent.ACTION_UP:
                                                                // Lifting the finger clears the baseline, so the
                                                                // first move of the next drag never toggles the bar
                                                                // on its own.
                                                                previousY = -1;
                                                                break;
                                }
                                return false;
            }
                public ScrollToggleListener(Context context, GestureDetector gestureDetector) {
                                if (null == gestureDetector) {
                                                gestureDetector = new GestureDetector(context, this);
                                }
                }
    }

    private static String getTag() {
        return TAG;
    }

    /**
     * Registered on every resume through Utils as a local receiver for the close-all action, with
     * priority 1. Any registration error is ignored. onDestroy unregisters it.
     */
    private void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, closeReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Turns a slider position into an answer. Progress is used as the option index: the answer map
     * is cleared, then given one entry mapping that index to the option's text. When the control
     * is marked not applicable, position 0 stores nothing, and any higher position unchecks the
     * N/A box, whose listener clears the flag, and then stores the option. The label always shows
     * the option text. Example: options Low, Mid, High at progress 2 give the map {2: High}. An
     * index outside the option list is caught and logged.
     */
    public void setSliderValue(int viewPosition, int progress, SeekBar bar, TextView textView, TextView startText, CheckBox checkBox) {
        try {
            AppState.getInstance().getCurrentData().getControl_list().get(viewPosition).getAnswerMap().clear();
            if (!AppState.getInstance().getCurrentData().getControl_list().get(viewPosition).isNotApplicable()) {
                AppState.getInstance().getCurrentData().getControl_list().get(viewPosition).getAnswerMap().put(progress, AppState.getInstance().getCurrentData().getControl_list().get(viewPosition).getOption_list().get(progress).get_O());
            }
            else if (progress > 0) {
                checkBox.setChecked(false);
                AppState.getInstance().getCurrentData().getControl_list().get(viewPosition).getAnswerMap().put(progress, AppState.getInstance().getCurrentData().getControl_list().get(viewPosition).getOption_list().get(progress).get_O());
            }
            textView.setText(AppState.getInstance().getCurrentData().getControl_list().get(viewPosition).getOption_list().get(progress).get_O());
        } catch (Exception e) {
            Utils.logException(e, "setSliderValue", FormBuilderPagesActivity.getTag());

        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Resets every control to unanswered. The answer map is cleared, subAns becomes empty, the
     * not-applicable flag is set (so sliders show N/A), and every grid row answer becomes empty.
     * The timer is stopped, the watched time is set to zero and persisted, and the list is
     * redrawn. It runs on a confirmed reset, after a successful submit and in onDestroy.
     */
    private void clearAnswers() {
        try {
            for (int i = 0; i < AppState.getInstance().getCurrentData().getControl_list().size(); i++) {
                AppState.getInstance().getCurrentData().getControl_list().get(i).getAnswerMap().clear();
                AppState.getInstance().getCurrentData().getControl_list().get(i).setSubAns("");
                AppState.getInstance().getCurrentData().getControl_list().get(i).setNotApplicable(true);
                // Grid controls keep their answers per row, not in the answer map, so they need
                // this separate pass.
                if (AppState.getInstance().getCurrentData().getControl_list().get(i).getRow().size() > 0) {
                    ArrayList<GridRowVO> rowArr = AppState.getInstance().getCurrentData().getControl_list().get(i).getRow();
                    for (int j = 0; j < rowArr.size(); j++) {
                        rowArr.get(j).setAnswer("");
                    }
                    AppState.getInstance().getCurrentData().getControl_list().get(i).setRow(rowArr);
                }
            }
            // Stops counting. Nothing here restarts the timer; a new one is created only by the
            // next onResume.
            if (timer != null) {
                timer.cancel();
                secondsWatched = 0;
            }
            AppState.getInstance().getCurrentData().setSlideWatchedTime(0);
            // Persists the zeroed time. saveWatchedState adds secondsWatched, which the branch
            // above has just set to zero when a timer existed.
            saveWatchedState();
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            Utils.logException(e, "clearAnswerList", TAG);
        }
    }

    /**
     * Checks controls in list order and stops at the first incomplete one: it highlights and
     * scrolls to that row and returns false. Sections and any type not named below are never
     * checked. Textbox and textarea, when required, need non-blank text. Dropdown, when required,
     * needs a non-blank entry. Checkbox and radio reject any blank entry even when optional, such
     * as an empty other text, and need one entry when required. Slider applies the same rules only
     * while not marked N/A. Grid, when required, needs every row answered.
     */
    private boolean validateForm() {
        try {
            ArrayList<FormBuilderVO> formbuilderControlList = AppState.getInstance().getCurrentData().getControl_list();
            for (int index = 0; index < formbuilderControlList.size(); index++) {
                if (!formbuilderControlList.get(index).getType().equalsIgnoreCase("section")) {
                    if (formbuilderControlList.get(index).getType().equalsIgnoreCase("textbox") || formbuilderControlList.get(index).getType().equalsIgnoreCase("textarea")) {
                        if (formbuilderControlList.get(index).isRequired()) {
                            if (formbuilderControlList.get(index).getSubAns().trim().equals("")) {
                                takeUserToIncompleteQuestion(index);
                                return false;
                            }
                        }
                    }
                    else if (formbuilderControlList.get(index).getType().equalsIgnoreCase("dropdown")) {
                        if (formbuilderControlList.get(index).isRequired() && (formbuilderControlList.get(index).getAnswerMap().size() == 0)) {
                            takeUserToIncompleteQuestion(index);
                            return false;
                        }
                        if (formbuilderControlList.get(index).isRequired() && formbuilderControlList.get(index).getAnswerMap().size() > 0) {
                            for (int key : formbuilderControlList.get(index).getAnswerMap().keySet()) {
                                if (formbuilderControlList.get(index).getAnswerMap().get(key).trim().equalsIgnoreCase("")) {
                                    takeUserToIncompleteQuestion(index);
                                    return false;
                                }
                            }
                        }
                    }
                    else if (formbuilderControlList.get(index).getType().equalsIgnoreCase("checkbox") || formbuilderControlList.get(index).getType().equalsIgnoreCase("radio")) {
                        // This check runs whether or not the control is required. For example, a
                        // checked "other" option left as {3: ""} fails an optional checkbox.
                        for (int key : formbuilderControlList.get(index).getAnswerMap().keySet()) {
                            if (formbuilderControlList.get(index).getAnswerMap().get(key).trim().equals("")) {
                                takeUserToIncompleteQuestion(index);
                                return false;
                            }
                        }
                        if (formbuilderControlList.get(index).isRequired() && (formbuilderControlList.get(index).getAnswerMap().size() == 0)) {
                            takeUserToIncompleteQuestion(index);
                            return false;
                        }
                    }
                    else if (formbuilderControlList.get(index).getType().equalsIgnoreCase("slider")) {
                        for (int key : formbuilderControlList.get(index).getAnswerMap().keySet()) {
                            if (formbuilderControlList.get(index).isNotApplicable() == false) {
                                if (formbuilderControlList.get(index).getAnswerMap().get(key).trim().equals("")) {
                                    takeUserToIncompleteQuestion(index);
                                    return false;
                                }
                            }
                        }
                        if (formbuilderControlList.get(index).isNotApplicable() == false && formbuilderControlList.get(index).isRequired()) {
                            if (formbuilderControlList.get(index).getAnswerMap().size() == 0) {
                                takeUserToIncompleteQuestion(index);
                                return false;
                            }
                        }
                    }
                    else if (formbuilderControlList.get(index).getType().equalsIgnoreCase("grid")) {
                        ArrayList<GridRowVO> rowArr = formbuilderControlList.get(index).getRow();
                        // Every row of a required grid must have a non-blank answer. An optional
                        // grid is never rejected, even if partly answered.
                        for (int j = 0; j < rowArr.size(); j++) {
                            if (formbuilderControlList.get(index).isRequired()) {
                                if (rowArr.get(j).getAnswer().trim().equals("")) {
                                    takeUserToIncompleteQuestion(index);
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return true;

    }

    /**
     * Delegates to the adapter, which repaints the row's top section and scrolls it into view.
     */
    private void takeUserToIncompleteQuestion(int position) {
        try {
            if (listView.getAdapter() != null) {
                ((FormBuilderAdapter) listView.getAdapter()).highlightPosition(position);
            }
        } catch (Exception e) {
            Utils.logException(e, "takeUserToIncompleteQuestion", TAG);
        }
    }

    /**
     * Limits the content pane to 70% of the display width in landscape. For example, a 1280 px
     * wide display gives a 896 px pane that fills the parent's height.
     */
    private void adjustPaneWidth() {
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Builds {"formbuilder_response": [...]} with one object per non-section control, in list
     * order. Each object carries control_type, question (the header) and cid, plus a type-specific
     * answer. Textbox and textarea add value from subAns. Dropdown adds value from the map. Radio
     * and checkbox add a selectedOption array. Slider adds selectedOption, empty while N/A. Grid
     * adds grid_options. Controls of other types carry only the three common fields.
     */
    private JSONObject buildResponseJson() {


        JSONObject sendJsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {

            ArrayList<FormBuilderVO> formbuilderControlList = AppState.getInstance().getCurrentData().getControl_list();
            for (int i = 0; i < formbuilderControlList.size(); i++) {
                if (formbuilderControlList.get(i).getType().equalsIgnoreCase("section")) {

                } else {
                    JSONObject object = new JSONObject();
                    object.put("control_type", formbuilderControlList.get(i).getType());
                    object.put("question", formbuilderControlList.get(i).getHeader());
                    object.put("cid", formbuilderControlList.get(i).getCid());

                    if (formbuilderControlList.get(i).getType().equalsIgnoreCase("textbox") || formbuilderControlList.get(i).getType().equalsIgnoreCase("textarea")) {
                        object.put("value", formbuilderControlList.get(i).getSubAns());
                    }
                    else if (formbuilderControlList.get(i).getType().equalsIgnoreCase("dropdown")) {
                        try {
                            if (formbuilderControlList.get(i).getAnswerMap().size() > 0) {
                                // The spinner listener keeps at most one entry in the map, so the
                                // value of the first key in iteration order is the selected
                                // option's text. An empty map, or any lookup error, sends an empty
                                // string.
                                object.put("value", formbuilderControlList.get(i).getAnswerMap().get(formbuilderControlList.get(i).getAnswerMap().keySet().toArray()[0]));
                            }
                            else
                                object.put("value", "");
                        }
                        catch (Exception o) {
                            object.put("value", "");
                        }
                    }
                    else if (formbuilderControlList.get(i).getType().equalsIgnoreCase("radio") || formbuilderControlList.get(i).getType().equalsIgnoreCase("checkbox")) {
                        JSONArray selectedOption = new JSONArray();
                        // Sends the stored answer texts in the map's key iteration order. For an
                        // "other" option this is the typed text, not the option label.
                        for (int key : formbuilderControlList.get(i).getAnswerMap().keySet()) {
                            selectedOption.put(formbuilderControlList.get(i).getAnswerMap().get(key));
                        }
                        object.put("selectedOption", selectedOption);
                    }
                    else if (formbuilderControlList.get(i).getType().equalsIgnoreCase("slider")) {
                        JSONArray selectedOption = new JSONArray();
                        for (int key : formbuilderControlList.get(i).getAnswerMap().keySet()) {
                            // A slider marked not applicable sends an empty array even if the map
                            // still holds an entry.
                            if (!formbuilderControlList.get(i).isNotApplicable())
                                selectedOption.put(formbuilderControlList.get(i).getAnswerMap().get(key));
                        }
                        object.put("selectedOption", selectedOption);
                    }
                    else if (formbuilderControlList.get(i).getType().equalsIgnoreCase("grid")) {
                        JSONArray grid_options = new JSONArray();
                        try {
                            ArrayList<GridRowVO> rowArr = formbuilderControlList.get(i).getRow();
                            // One object per grid row pairs the row label with the option text
                            // chosen for it, which is empty when the row was never answered.
                            for (int j = 0; j < rowArr.size(); j++) {
                                JSONObject grid_option = new JSONObject();
                                grid_option.put("row_header", rowArr.get(j).getValue());
                                grid_option.put("option_selected", rowArr.get(j).getAnswer());
                                grid_options.put(grid_option);
                            }
                        } catch (Exception e) {
                            Utils.logException(e, "putFormBuilderResponse", TAG);
                        }
                        object.put("grid_options", grid_options);
                    }


                    jsonArray.put(object);
                }
            }
            sendJsonObject.put("formbuilder_response", jsonArray);


        } catch (Exception e) {
        }


        return sendJsonObject;
    }

    /**
     * Creates the managed dialogs requested through showDialog. 104 is a date picker and 105 is a
     * time picker opened in 24-hour mode. Each starts from the shared picker calendar, or from now
     * when none is set. Any other id returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 104: {
                if (pickerCalendar != null) {
                    return new DatePickerDialog(FormBuilderPagesActivity.this,
                            dateSetListener,
                            pickerCalendar.get(Calendar.YEAR),
                            pickerCalendar.get(Calendar.MONTH),
                            pickerCalendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    Calendar c = Calendar.getInstance();
                    return new DatePickerDialog(FormBuilderPagesActivity.this,
                            dateSetListener,
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                }
            }
            case 105: {
                if (pickerCalendar != null) {
                    return new TimePickerDialog(FormBuilderPagesActivity.this, timeSetListener, pickerCalendar.get(Calendar.HOUR_OF_DAY), pickerCalendar.get(Calendar.MINUTE), true);
                } else {
                    Calendar c = Calendar.getInstance();
                    return new TimePickerDialog(FormBuilderPagesActivity.this, timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                }
            }

        }
        return null;
    }

    /**
     * Counts whole seconds on screen. A new Timer is created on each call, and its task runs every
     * 1000 ms starting immediately. For example, 2.5 s after start the count is 3 (ticks at 0, 1
     * and 2 s). onPause, onStop and clearAnswers cancel it.
     */
    private void startTimer() {
        try {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    secondsWatched++;
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

/**
 * Adapter for the form list, with one row per control. getView always inflates a fresh row instead
 * of reusing the one passed in, so each redraw rebuilds the widgets and restores them from the
 * control's stored answers. Every widget listener writes back into AppState's control at the row's
 * position.
 */
public class FormBuilderAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Recomputed in every getView: columnWidth from the display width and orientation, topPadding
     * from the top bar height.
     */
    int columnWidth, topPadding;

    /**
     * Position of the row to paint as incomplete. -1 means none; highlightPosition sets it.
     */
    private ArrayList<FormBuilderVO> questions;int highlightIndex = -1;
    /**
     * Keeps the control list for getCount and getItem and obtains the layout inflater used by
     * getView.
     */
    public FormBuilderAdapter(ArrayList<FormBuilderVO> questions) {
        this.questions = questions;

        ImageLoader imageLoader = new ImageLoader(FormBuilderPagesActivity.this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int width = getWindowManager().getDefaultDisplay().getWidth();

    }

        /**
         * Marks the incomplete row, redraws so getView paints its top section in the highlight
         * colour (light mode only), then scrolls so that row sits 60 dp below the list's top edge.
         * Errors are ignored.
         */
        public void highlightPosition(int position) {
            try {
                highlightIndex = position;
                notifyDataSetChanged();

                listView.setSmoothScrollbarEnabled(true);

                listView.setSelectionFromTop(position, Utils.dpToPx(FormBuilderPagesActivity.this,60));
            } catch (Exception e) {

            }
        }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View rowView;
        try {
             rowView = inflater.inflate(R.layout.formbuilder_page, parent, false);
        } catch (Exception e) {

            return view;
        }

        TextView header;
        RadioGroup radioGroup;
        RadioButton radioButton;
        RelativeLayout seekbarSection;
        final RelativeLayout topsection;
        LinearLayout layout;
        SeekBar seekbar;
        final EditText otherRadioButtonOption;
        final EditText otherCheckboxOption;
        TextView txtStart;
        TextView txtEnd, txtProgress;
        Spinner spinner;
        Button upload;
        CheckBox chkboxNotApplicable;
        TextView helpText;

        try {
            int screenHeightToPass = getWindowManager().getDefaultDisplay().getHeight();
            // On tablets in landscape a row is 70% of the display width, matching adjustPaneWidth.
            // Phones and tablet portrait use the full width.
            if(getResources().getBoolean(R.bool.isTablet)){
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    columnWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    columnWidth = getWindowManager().getDefaultDisplay().getWidth();
                }
            }else {
                columnWidth = getWindowManager().getDefaultDisplay().getWidth();
            }
            // Offsets the first row by the top bar's height, so the first question starts below
            // the bar.
            topPadding = topBarSection.getLayoutParams().height;
            final String questionTypeToPass = AppState.getInstance().getCurrentData().getControl_list().get(position).getType();

            header = (TextView) rowView.findViewById(com.cysaro.mondelezphil.R.id.title);
            radioGroup = (RadioGroup) rowView.findViewById(R.id.radiogroup);
            layout = (LinearLayout) rowView.findViewById(R.id.listView);
            seekbarSection = (RelativeLayout) rowView.findViewById(R.id.seekbarSection);
            RelativeLayout linearLayout = (RelativeLayout) rowView.findViewById(R.id.main_activity_root);

            topsection = (RelativeLayout) rowView.findViewById(R.id.topSection);

            LinearLayout bottomSection=(LinearLayout)rowView.findViewById(R.id.submitSection);
            RelativeLayout mainActivityCard=(RelativeLayout)rowView.findViewById(R.id.main_activity_card_face_withBorder);

            rowView.findViewById(R.id.seperator);
            helpText = (TextView) rowView.findViewById(R.id.helpText);
            otherRadioButtonOption = (EditText) rowView.findViewById(R.id.includeOtherRadioButtonTextBox);
            otherCheckboxOption = (EditText) rowView.findViewById(R.id.includeOtherCheckBoxTextBox);

            submitButton = (Button)rowView.findViewById(R.id.btnSubmit);
            resetButton = (Button)rowView.findViewById(R.id.btnReset);
            // Applies the computed width to the row's root layout before the row is measured.
            linearLayout.getLayoutParams().width = columnWidth;

            if (Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
                linearLayout.setBackgroundColor(Color.parseColor("#252626"));
                mainActivityCard.setBackgroundColor(Color.parseColor("#252626"));
                getWindow().getDecorView().setBackgroundColor(Color.parseColor("#1D1D1D"));
            }

            // The first row gets top padding of the bar height plus 10 dp, and none at all in dark
            // mode. A form with a single control shows its submit section here, because the
            // last-row branch below is never reached for position 0.
            if (position == 0) {
                if (Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)) {
                    topPadding = 0;
                }
                if (Utils.isDarkModeEnabled(FormBuilderPagesActivity.this))
                    rowView.setPadding(0, 0,0,0);
                else
                    rowView.setPadding(Utils.dpToPx(FormBuilderPagesActivity.this, 10), topPadding + Utils.dpToPx(FormBuilderPagesActivity.this, 10), Utils.dpToPx(FormBuilderPagesActivity.this, 10),0);

                if (questions.size() == 1 && topBarHeight > 0)
                    bottomSection.setVisibility(View.VISIBLE);
            }
            else if (position == questions.size() - 1) {

                rowView.setPadding(Utils.dpToPx(FormBuilderPagesActivity.this, 10), 0, Utils.dpToPx(FormBuilderPagesActivity.this, 10), Utils.dpToPx(FormBuilderPagesActivity.this, 60));

                if (topBarHeight > 0)
                    bottomSection.setVisibility(View.VISIBLE);
            }

            header.setTypeface(semiBoldFont);
            helpText.setTypeface(lightFont);

            String headerText = AppState.getInstance().getCurrentData().getControl_list().get(position).getHeader();
            // Header text is decoded from escape sequences. Required controls, except sections,
            // get a red asterisk spanning just the one added character. For example, "Name"
            // becomes "Name*", with the span covering 4 to 5.
            if (!headerText.equals("")) {
                headerText = Utils.decodeUnicodeEscapes(headerText);
                if (AppState.getInstance().getCurrentData().getControl_list().get(position).isRequired() && !questionTypeToPass.equalsIgnoreCase("section")) {
                    Spannable spanString = new SpannableString(headerText + "*");
                    spanString.setSpan(new ForegroundColorSpan(Color.RED), headerText.length(), headerText.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    header.setText(spanString);
                }
                else
                    header.setText(headerText);
            }

            // Help text stays hidden unless the control has some. Sections restyle it further
            // below.
            String helpTextString = AppState.getInstance().getCurrentData().getControl_list().get(position).getHelp_text();
            if (!helpTextString.equals("")) {
                String helpTextToPass = Utils.decodeUnicodeEscapes(helpTextString);
                helpText.setText(helpTextToPass);

                helpText.setTextColor(Color.parseColor("#787878"));
                helpText.setVisibility(View.VISIBLE);

            }

             // Radio control: one RadioButton per option in the row's RadioGroup, with a 1 dp
             // separator before every option except the first. The checkbox container is hidden.
             if (questionTypeToPass.equalsIgnoreCase("radio")) {
                layout.setVisibility(View.GONE);

                int optionSize = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size();
                for (int i = 0; i < optionSize; i++) {
                    if (i > 0) {
                        final View sep = new View(FormBuilderPagesActivity.this);
                        sep.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(FormBuilderPagesActivity.this,1)));
                        sep.setBackgroundColor(Color.parseColor("#DEDEDE"));
                        radioGroup.addView(sep);
                    }
                    final int index = i;
                    final OptionsVO option = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(i);
                    radioButton = new RadioButton(FormBuilderPagesActivity.this);

                    String radioButtonText = option.get_O();
                    radioButtonText = Utils.decodeUnicodeEscapes(radioButtonText);
                    radioButton.setTypeface(regularFont);
                    radioButton.setTextColor(Color.BLACK);
                    radioButton.setTextSize(18);

                    radioButton.setText(radioButtonText);
                    int paddingPixel = Utils.dpToPx(FormBuilderPagesActivity.this,8);
                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(paddingPixel, 0, 0, 0);
                    radioButton.setLayoutParams(layoutParams);
                    radioButton.setButtonDrawable(R.drawable.radio_button_selector_quiz);
                    // A watcher is added once per option to the same "other" field. Each one
                    // clears the map and stores the text under its own option's index, in the
                    // order they were added, so after they all run the map holds only the typed
                    // text under the last option's index.
                    otherRadioButtonOption.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();

                            AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), s.toString());
                            // A negative offset scrolls the row up, keeping the "other" field near
                            // the bottom of the group on screen. For example, a 400 px group with
                            // 50 dp = 150 px places the row top 250 px above the list top.
                            listView.setSelectionFromTop(position, -(radioGroup.getHeight()-Utils.dpToPx(FormBuilderPagesActivity.this,50)));
                        }
                    });

                    otherRadioButtonOption.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {

                            if (hasFocus) {
                                listView.setSelectionFromTop(position, -(radioGroup.getHeight()-Utils.dpToPx(FormBuilderPagesActivity.this,50)));
                            }
                        }
                    });

                    // Checking an option replaces the whole map with one entry. The last option of
                    // an include-other control stores the field's current text and shows the
                    // field; any other option stores its label. Unchecking the last option hides
                    // the field but leaves the map as the new selection set it.
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();

                                if (index == optionSize - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
                                    otherRadioButtonOption.setVisibility(View.VISIBLE);
                                    AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), otherRadioButtonOption.getText().toString());
                                }
                                else {
                                    AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), buttonView.getText().toString());
                                }
                            } else {
                                if (index == optionSize - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
                                    otherRadioButtonOption.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    radioGroup.addView(radioButton);

                    // Refills the "other" field from a saved answer, looked up by the loop
                    // position of the last option.
                    if (index == optionSize - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(index) && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
                        otherRadioButtonOption.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(index));
                    }
                    // A preselection copied from the control's selected indexes by refreshAdapter
                    // is applied once. Checking the button fires its listener, which stores the
                    // answer, and clearing the list stops later redraws from overriding a user's
                    // choice.
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0) {
                        if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0) {
                            if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) == option.getIndex()) {
                                radioGroup.check(radioButton.getId());

                                AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
                            }
                        }
                    }

                    // Restores the saved choice on each redraw. check triggers the listener again,
                    // which rewrites the same single entry.
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex()))
                        radioGroup.check(radioButton.getId());

                } // for end...
            }
            // type is radio.
            else if (questionTypeToPass.equalsIgnoreCase("checkbox")) { // chekbox

                // Checkbox control: each option becomes a CheckBox in the vertical layout, with
                // separators coloured for dark or light mode. Any number of options may be stored
                // in the map at once.
                radioGroup.setVisibility(View.GONE);
                AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().clone();
                int optionSize = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size();
                for (int i = 0; i < optionSize; i++) {
                    if (i > 0) {
                        final View sep = new View(FormBuilderPagesActivity.this);
                        sep.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(FormBuilderPagesActivity.this,1)));
                        if (Utils.isDarkModeEnabled(FormBuilderPagesActivity.this))
                            sep.setBackgroundColor(Color.parseColor("#494949"));
                        else
                            sep.setBackgroundColor(Color.parseColor("#DEDEDE"));

                        layout.addView(sep);
                    }
                    final int index = i;
                    final OptionsVO option = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(i);
                    final CheckBox checkbox = new CheckBox(FormBuilderPagesActivity.this);

                    String checkBoxText = option.get_O();
                    checkBoxText = Utils.decodeUnicodeEscapes(checkBoxText);

                    checkbox.setTextSize(18);
                    checkbox.setTypeface(regularFont);
                    checkbox.setTextColor(Color.BLACK);

                    checkbox.setText(checkBoxText);

                    checkbox.setBackgroundColor(Color.WHITE);

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    checkbox.setLayoutParams(layoutParams);
                    checkbox.setPadding(Utils.dpToPx(FormBuilderPagesActivity.this,46), 0, 0, 0);
                    checkbox.setButtonDrawable(R.drawable.checkbox_selector_quiz);

                    // Applies a preselection once: the option's label is added to the map if
                    // absent, then its index is removed from the to-show list. For example, [0, 2]
                    // becomes [2] and then [], as options 0 and 2 are drawn.
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().contains(option.getIndex())) {
                        if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {
                            AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), checkBoxText);
                        }

                        for (int m = 0; m < AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size(); m++) {
                            if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(m) == option.getIndex()) {
                                AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().remove(m);
                                break;
                            }
                        }
                    }
                    // Set before the change listener is attached, so restoring the checked state
                    // does not write to the map.
                    checkbox.setChecked(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex()));
                    layout.addView(checkbox);

                    // Acts only while the field has focus, so text set in code when restoring or
                    // showing the field is not written back. Typing replaces the last option's
                    // entry with the typed text and scrolls the row to keep the field visible.
                    otherCheckboxOption.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if(otherCheckboxOption.hasFocus())
                            {
                                if (index == optionSize - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
                                    AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(option.getIndex());
                                    AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), s.toString());
                                }

                                listView.setSelectionFromTop(position, -(layout.getHeight()-Utils.dpToPx(FormBuilderPagesActivity.this,50)));
                            }
                        }
                    });

                    otherCheckboxOption.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {

                            if (hasFocus) {
                                listView.setSelectionFromTop(position, -(layout.getHeight()-Utils.dpToPx(FormBuilderPagesActivity.this,50)));
                            }
                        }
                    });

                    final int finalI = i;
                    // Checking the last option of an include-other control stores the field's text
                    // under its index, shows the field and fills it from the map. For other
                    // options the label is added unless already present. Unchecking removes the
                    // entry and, for the other option, hides the field.
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                if (finalI == optionSize - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
                                    if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {
                                        AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), otherCheckboxOption.getText().toString());
                                    }
                                    else{
                                        AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(option.getIndex());
                                        AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), otherCheckboxOption.getText().toString());
                                    }

                                    otherCheckboxOption.setVisibility(View.VISIBLE);
                                    otherCheckboxOption.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(option.getIndex()));
                                }
                                if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex()))
                                    AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), buttonView.getText().toString());
                            } else {
                                if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {
                                    AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(option.getIndex());
                                    if (finalI == optionSize - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
                                        otherCheckboxOption.setVisibility(View.GONE);
                                    }
                                }
                            }

                        }
                    });

                    // A saved answer for the other option, found by loop position, reopens the
                    // field with its text.
                    if (index == optionSize - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(index) && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()) {
                        otherCheckboxOption.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(index));
                        otherCheckboxOption.setVisibility(View.VISIBLE);
                    }

                }// for

            } // else type is checkbox...
          else if (questionTypeToPass.equalsIgnoreCase("dropdown")) {
                // Dropdown control: a Spinner lists every option's text in list order.
                layout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                spinner = (Spinner) rowView.findViewById(R.id.spinner);
                spinner.setVisibility(View.VISIBLE);

                String[] yesno = new String[AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size()];
                for (int k = 0; k < AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size(); k++) {
                    yesno[k] = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(k).get_O();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(FormBuilderPagesActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, yesno);
                adapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                        try{
                            OptionsVO question = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(i);
                            if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(question.getIndex())) {
                                AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
                                AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(question.getIndex(), question.get_O());
                            }
                        }
                        catch (Exception o){

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // A single saved entry restores the selection by using its key as the spinner
                // position. This relies on each option's index equalling its place in the list.
                // Otherwise a one-time preselection is applied and cleared.
                if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() == 1) {
                    try {
                        for (int i : AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().keySet()) {
                            spinner.setSelection(i);
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "getView", FormBuilderPagesActivity.getTag());
                    }
                }
                else if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0) {
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0) {
                        spinner.setSelection(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0));
                        AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
                    }
                }

            }
            else if (questionTypeToPass.equalsIgnoreCase("attachment")) {
                layout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                upload = (Button) rowView.findViewById(R.id.upload);
                upload.setVisibility(View.VISIBLE);
                upload.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, 1999);
                    }
                });

            } //attachment end...
            else if(questionTypeToPass.equalsIgnoreCase("textbox") || questionTypeToPass.equalsIgnoreCase("textarea")){
                radioGroup.setVisibility(View.GONE);
                final EditText editText = new EditText(FormBuilderPagesActivity.this);

                editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                if (AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null"))
                    editText.setHint(Html.fromHtml("<small> "+getResources().getString(R.string.type_your_response)+"</small>"));
                else
                    editText.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i></small>"));
                editText.setHintTextColor(getResources().getColor(R.color.light_gray_vertical));
                editText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns());
                if (Utils.isDarkModeEnabled(FormBuilderPagesActivity.this))
                    editText.setBackgroundColor(Color.parseColor("#252626"));
                else
                    editText.setBackgroundColor(Color.WHITE);
                // A textarea wraps text and is at least three lines tall; a textbox stays on one
                // line.
                if (questionTypeToPass.equalsIgnoreCase("textarea")) {
                    editText.setSingleLine(false);
                    editText.setMinLines(3);
                    editText.setGravity(10);
                } else {
                    editText.setSingleLine(true);
                }
                Utils.dpToPx(FormBuilderPagesActivity.this,5);
                int paddingTNNi = Utils.dpToPx(FormBuilderPagesActivity.this,10);
                editText.setPadding(paddingTNNi, paddingTNNi, paddingTNNi, paddingTNNi);
                editText.setTypeface(regularFont);
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit replaces subAns with the full current text, which
                        // validateForm and buildResponseJson read.
                        AppState.getInstance().getCurrentData().getControl_list().get(position).setSubAns(s.toString());
                    }
                });

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                                // Focusing a field scrolls its row to 60 dp below the list top,
                                // the same offset highlightPosition uses.
                                listView.setSelectionFromTop(position,  Utils.dpToPx(FormBuilderPagesActivity.this,60));
                        }
                    }
                });
                layout.addView(editText);
            }// textbox || textarea
            else if (questionTypeToPass.equalsIgnoreCase("slider")) {
                seekbar = (SeekBar) rowView.findViewById(R.id.seekbar);
                txtStart = (TextView) rowView.findViewById(R.id.txtStart);
                txtEnd = (TextView) rowView.findViewById(R.id.txtEnd);
                txtProgress = (TextView) rowView.findViewById(R.id.txtProgress);
                chkboxNotApplicable = (CheckBox) rowView.findViewById(R.id.chkboxNotApplicable);


                txtStart.setTypeface(regularFont);
                txtEnd.setTypeface(regularFont);
                txtProgress.setTypeface(regularFont);
                chkboxNotApplicable.setTypeface(regularFont);

                chkboxNotApplicable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking N/A sets the flag, moves the bar to 0 and hides the label. The
                        // flag makes setSliderValue leave the map empty for position 0. Unchecking
                        // only clears the flag and shows the label again.
                        if (isChecked) {
                            AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(isChecked);
                            seekbar.setProgress(0);
                            txtProgress.setVisibility(View.INVISIBLE);
                        } else {
                            AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(isChecked);
                            txtProgress.setVisibility(View.VISIBLE);
                        }
                    }

                });

                if (AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() > 0) {
                    txtStart.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(0).get_O());
                    txtEnd.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() - 1).get_O());
                    // The maximum is the option count minus one, so each step is an option index.
                    // For example, 5 options give 0 to 4.
                    seekbar.setMax(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() - 1);
                }
                layout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                seekbarSection.setVisibility(View.VISIBLE);


                final SeekBar finalSeekbar = seekbar;
                final TextView finaltxtProgress = txtProgress;
                final TextView finaltxtStart = txtStart;
                final CheckBox finalChkboxNotApplicable = chkboxNotApplicable;


                // Fires for changes made by the user and by code alike, so restoring progress also
                // rewrites the answer.
                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        setSliderValue(position, progress, finalSeekbar, finaltxtProgress, finaltxtStart, finalChkboxNotApplicable);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {


                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });


                try {
                    // A one-time preselection stores that option, sets the label and unchecks N/A.
                    // The checkbox listener also clears the flag. The index is then dropped from
                    // the to-show list.
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0) {
                        if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0) {
                            String answer = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0)).get_O();
                            AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
                            AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0), answer);
                            txtProgress.setText(answer);
                            chkboxNotApplicable.setChecked(false);
                            AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(false);
                            AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
                        }
                    }
                } catch (Exception e) {
                   Utils.logException(e, "getView", FormBuilderPagesActivity.getTag());
                }

                try {
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() > 0)
                    {
                        try {
                            // Restores the bar from the first stored key. A key that cannot be
                            // parsed as a number leaves the bar where it is.
                            seekbar.setProgress(Integer.parseInt(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().keySet().toArray()[0].toString()));



                        } catch (NumberFormatException e) {

                        }
                    }
                    // N/A shows as checked only when the flag is set and nothing is stored. For
                    // example, right after clearAnswers the row shows N/A checked with an empty
                    // map.
                    boolean naChk = (AppState.getInstance().getCurrentData().getControl_list().get(position).isNotApplicable())&& (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() == 0) ? true : false;
                    chkboxNotApplicable.setChecked(naChk);
                    // At position 0 the change listener may not run, so the label (and, when
                    // applicable, the option 0 answer) is set here directly.
                    if(seekbar.getProgress() == 0) {
                        setSliderValue(position, 0, finalSeekbar, finaltxtProgress, txtStart, finalChkboxNotApplicable);
                    }
                } catch (Exception e) {
                    return rowView;
                }
            }

       else if (questionTypeToPass.equalsIgnoreCase("section")) {
                ImageView topVertical = (ImageView) rowView.findViewById(R.id.topVertical);
                ImageView middleVertical = (ImageView) rowView.findViewById(R.id.middleVertical);
                ImageView middleVerticalBack = (ImageView) rowView.findViewById(R.id.middleVerticalBack);
                ImageView bottomVertical = (ImageView) rowView.findViewById(R.id.bottomVertical);
                topVertical.setVisibility(View.GONE);
                middleVertical.setVisibility(View.GONE);
                middleVerticalBack.setVisibility(View.GONE);
                bottomVertical.setVisibility(View.GONE);
                helpText.setBackgroundResource(R.drawable.listborder_form_section);
                int paddingSection = Utils.dpToPx(FormBuilderPagesActivity.this,10);
                helpText.setPadding(paddingSection, paddingSection, paddingSection, paddingSection);
            }
            else if (questionTypeToPass.equalsIgnoreCase("grid")) {
                layout.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.GONE);

                ArrayList<GridRowVO> rowArr = AppState.getInstance().getCurrentData().getControl_list().get(position).getRow();

                for (int j = 0; j < rowArr.size(); j++) {
                    if (j > 0) {
                        final View sep = new View(FormBuilderPagesActivity.this);
                        sep.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,  Utils.dpToPx(FormBuilderPagesActivity.this,1)));
                        if (Utils.isDarkModeEnabled(FormBuilderPagesActivity.this))
                            sep.setBackgroundColor(Color.parseColor("#494949"));
                        else
                            sep.setBackgroundColor(Color.parseColor("#DEDEDE"));

                        layout.addView(sep);
                    }
                    View gridRowView = inflater.inflate(R.layout.form_builder_gridlayout, null);
                    final TextView gridQuestion = (TextView) gridRowView.findViewById(R.id.gridQuestion);
                    final RadioGroup gridRadioGroup = (RadioGroup) gridRowView.findViewById(R.id.gridColumnRadiogroup);

                    GridRowVO objRow = rowArr.get(j);

                    gridQuestion.setText(objRow.getValue());
                    gridQuestion.setTypeface(semiBoldFont);

                    ArrayList<OptionsVO> optionList = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list();

                    for (int k = 0; k < optionList.size(); k++) {
                        if (k > 0) {
                            final View sep = new View(FormBuilderPagesActivity.this);
                            sep.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(FormBuilderPagesActivity.this,1)));
                            sep.setBackgroundColor(Color.parseColor("#DEDEDE"));
                            gridRadioGroup.addView(sep);
                        }
                        OptionsVO objOptions = optionList.get(k);
                        radioButton = new RadioButton(FormBuilderPagesActivity.this);

                        String radioButtonText = objOptions.get_O();

                        radioButton.setTypeface(regularFont);
                        radioButton.setTextColor(Color.BLACK);
                        radioButton.setTextSize(16);

                        radioButton
                                .setText(Utils.decodeUnicodeEscapes(radioButtonText));

                        int paddingPixel = Utils.dpToPx(FormBuilderPagesActivity.this,8);
                        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.MATCH_PARENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(paddingPixel, 0, 0, 0);
                        radioButton.setLayoutParams(layoutParams);
                        radioButton.setButtonDrawable(R.drawable.radio_button_selector_quiz);

                        final int finalJ = j;
                        radioButton
                                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView,
                                                                 boolean isChecked) {
                                        if (isChecked) {
                                            AppState.getInstance().getCurrentData().getControl_list().get(position).getRow().get(finalJ).setAnswer(buttonView.getText().toString());
                                        }
                                    }
                                });
                        gridRadioGroup.addView(radioButton);

                        // String.matches treats the decoded option text as a regular expression
                        // that must match the whole saved answer, so a plain-text option matches
                        // only an identical answer.
                        if (objRow.getAnswer()
                                .matches(Utils.decodeUnicodeEscapes(objOptions.get_O())))
                            gridRadioGroup.check(radioButton.getId());
                    }
                    layout.addView(gridRowView);
                }
            }
            else if (questionTypeToPass.equalsIgnoreCase("date")) {
                    radioGroup.setVisibility(View.GONE);
                    final TextView  datePicker=new TextView(FormBuilderPagesActivity.this);
                    datePicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null"))
                        datePicker.setHint(Html.fromHtml("<small><i>Select date...</i></small>"));
                    else
                        datePicker.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i></small>"));
                    datePicker.setHintTextColor(getResources().getColor(R.color.light_gray_vertical));
                    datePicker.setSingleLine(true);
                    if (Utils.isDarkModeEnabled(FormBuilderPagesActivity.this))
                        datePicker.setBackgroundColor(Color.parseColor("#252626"));
                    else
                        datePicker.setBackgroundColor(Color.WHITE);
                    int paddingTNNpicker = Utils.dpToPx(FormBuilderPagesActivity.this,10);
                    datePicker.setPadding(paddingTNNpicker, paddingTNNpicker, paddingTNNpicker, paddingTNNpicker);

                    // When there is no saved answer, the field shows today's date and also saves
                    // it as the answer of this row's question.
                    final Calendar c = Calendar.getInstance();
                    if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns().equals(""))
                        datePicker.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns());
                    else {
                        // updateDateField writes to the control at questionIndex, so the index is
                        // switched to this row for the write and restored afterwards. This keeps
                        // any picker already open aimed at its own row. For example, with row 3's
                        // picker open, drawing row 7 sets the index to 7 and then back to 3.
                        int pickerIndex = questionIndex;
                        questionIndex = position;
                        updateDateField(datePicker,c);
                        questionIndex = pickerIndex;
                    }

                    datePicker.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View view)
                        {
                            // Passes the Calendar made for this row, so the picker starts from the
                            // date last shown in it.
                            showPicker(datePicker,c,position,104);
                        }
                    });
                    layout.addView(datePicker);
            }
            else if (questionTypeToPass.equalsIgnoreCase("time")) {
                    radioGroup.setVisibility(View.GONE);
                    final TextView timePicker=new TextView(FormBuilderPagesActivity.this);
                    timePicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null"))
                        timePicker.setHint(Html.fromHtml("<small><i>Select time...</i></small>"));
                    else
                        timePicker.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i></small>"));
                    timePicker.setHintTextColor(getResources().getColor(R.color.light_gray_vertical));
                    timePicker.setSingleLine(true);
                    if (Utils.isDarkModeEnabled(FormBuilderPagesActivity.this))
                        timePicker.setBackgroundColor(Color.parseColor("#252626"));
                    else
                        timePicker.setBackgroundColor(Color.WHITE);
                    int paddingTNNTime = Utils.dpToPx(FormBuilderPagesActivity.this,10);
                    timePicker.setPadding(paddingTNNTime, paddingTNNTime, paddingTNNTime, paddingTNNTime);


                    // Defaults to the current time when no answer is saved. The same index switch
                    // as the date row aims the write at this row.
                    final Calendar c = Calendar.getInstance();
                    if (!AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns().equals(""))
                        timePicker.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns());
                    else {
                        int pickerIndex = questionIndex;
                        questionIndex = position;
                        updateTimeField(timePicker,c);
                        questionIndex = pickerIndex;
                    }

                    timePicker.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View view)
                        {
                            showPicker(timePicker,c,position,105);
                        }
                    });
                    layout.addView(timePicker);
            }
            else {
                // Types with no branch above are hidden instead of shown empty.
                rowView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            return rowView;
        }


        try{
            // Submit validates first. If the form passes, it asks for confirmation with action
            // 102; if not, it shows the all-fields-mandatory message, after validateForm has
            // already scrolled to the incomplete row.
            submitButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(validateForm()){
                        showConfirmation(getResources().getString(R.string.submit_form_confirmation), 102);
                    }
                    else{
                        NotificationHelper.handleNotification(FormBuilderPagesActivity.this, getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
                    }
                }
            });
            // Reset always asks first; a confirmed action 103 runs clearAnswers.
            resetButton.setOnClickListener(new OnClickListener() {
                @Override
                    public void onClick(View v) {
                        showConfirmation(getResources().getString(R.string.reset_form_confirmation), 103);
                    }
            });

            // The incomplete-row colour is used only in light mode; otherwise the top section
            // keeps its bordered background.
            if (!Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)) {
                if (highlightIndex == position) {
                    topsection.setBackgroundColor(Color.parseColor("#fadede"));
                } else {
                    topsection.setBackgroundResource(R.drawable.listborder_form_section);
                }

            }
        }catch (Exception e){

        }
        return rowView;
    }
}

    /**
     * Loads fonts, finds views and sets the title. The back section is made as wide as the top bar
     * is tall. The pane is sized for the orientation, and the header colour and style come from
     * the app settings. The quiz views are hidden in favour of the list, whose adapter is built by
     * refreshAdapter. Finally the logo is loaded and the touch listeners are attached.
     */
    public void init(){
        ImageLoader imageLoader = new ImageLoader(FormBuilderPagesActivity.this);

        lightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        semiBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        Typeface mysticFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");

        backSection = (RelativeLayout) findViewById(R.id.backSection);
        RelativeLayout mFullScreen_outer_lay = (RelativeLayout) findViewById(R.id.m_fullScreen_outer_lay);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        bottomBarButtonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
        submitSection = (RelativeLayout) findViewById(R.id.submitSection);
        quizViewpagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);
        rlQuizView = (RelativeLayout) findViewById(R.id.rl_quiz_view);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        categoryName = (TextView) findViewById(R.id.categoryname);
        txtSubmittingYourAns = (TextView) findViewById(R.id.txtSubmittingYourAns);
        txtSubmitting = (TextView) findViewById(R.id.txtSubmitting);
        listView = (ListView) findViewById(R.id.listView);
        topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
        moreOptions = (ImageView) findViewById(R.id.moreOptions);
        backButton = (ImageView) findViewById(R.id.back);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        overlaySubmitting = (RelativeLayout) findViewById(R.id.overlaySubmitting);

        moreOptions.setVisibility(View.GONE);

        categoryName.setTypeface(lightFont);
        txtSubmitting.setTypeface(lightFont);
        txtSubmittingYourAns.setTypeface(lightFont);

        ArrayList<FormBuilderVO> ques = AppState.getInstance().getCurrentData().getControl_list();
        categoryName.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getTitle()));

        topBarHeight = topBarSection.getLayoutParams().height;

        backSection.getLayoutParams().width = topBarHeight;

        // Landscape uses the 70% pane; portrait fills the parent.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustPaneWidth();
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(layoutParams);
        }

        // The app's header colour is used as a hex value with "#" added in front, unless it is
        // empty or "null". Dark mode paints the bar, window and list in its fixed dark colour
        // instead.
        if (!(appVO.getHeaderColor().equals(""))&&!(appVO.getHeaderColor().equalsIgnoreCase("null"))&& appVO.getHeaderColor() != null) {
            if (Utils.isDarkModeEnabled(this)) {
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
                getWindow().getDecorView().setBackgroundColor(Color.parseColor("#1D1D1D"));
                listView.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
            }
        }

        // A dark header style or dark mode switches to the white close icon and white title text.
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
            backButton.setImageResource(R.drawable.close_white);
            categoryName.setTextColor(getResources().getColor(R.color.white));
        }

        quizViewpagerSection.setVisibility(View.GONE);
        rlQuizView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // The list is as tall as the whole display.
        listView.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight();
        refreshAdapter();
        imageLoader.loadImage(topBarLogo,
                Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()),
                AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable
                        .topbar_logo, false);
        bottomBarButtonContainer.setVisibility(View.GONE);
        gestureListener = new ScrollToggleListener(this);
        listView.setOnTouchListener(gestureListener);
        // The submitting overlay consumes every touch, so the form cannot be changed while a
        // submit is running.
        overlaySubmitting.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });

    }
        
    /**
     * Redraws rows so getView recomputes the column width for the new orientation, then resizes
     * the pane the same way init does.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ((BaseAdapter) listView.getAdapter())
                .notifyDataSetChanged();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  // LANDSCAPE MODE
            adjustPaneWidth();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Formats as month-day-year with a trailing space and no zero padding. Calendar months start
     * at 0, so month index 0 with day 5 gives "1-5-" followed by the year and a space. The text is
     * also stored as subAns of the control at questionIndex. Errors, such as an index outside the
     * list, are ignored.
     */
    private void updateDateField(TextView text, Calendar c){
        try {
            text.setText(new StringBuilder()
                    // Month is 0 based, just add 1
                    .append(c.get(Calendar.MONTH) + 1).append("-")
                    .append(c.get(Calendar.DAY_OF_MONTH)).append("-")
                    .append(c.get(Calendar.YEAR)).append(" "));
            AppState.getInstance().getCurrentData().getControl_list().get(questionIndex).setSubAns(text.getText().toString());
        }
        catch (Exception e){

        }
    }
    /**
     * Formats as 24-hour hour:minute followed by two spaces, with no zero padding. For example,
     * hour 9 and minute 5 give "9:5  ". The text is stored as subAns of the control at
     * questionIndex.
     */
    private void updateTimeField(TextView text, Calendar c){
        try {
            text.setText(new StringBuilder()
                    .append(c.get(Calendar.HOUR_OF_DAY)).append(":")
                    .append(c.get(Calendar.MINUTE)).append(" ")
                    .append(" "));

            AppState.getInstance().getCurrentData().getControl_list().get(questionIndex).setSubAns(text.getText().toString());
        }
        catch (Exception e){

        }
    }
    /**
     * Clears the target and calendar after a pick. A listener firing again before the next
     * showPicker fails and is logged.
     */
    private void resetPicker(){
        dateTimeTarget=null;
        pickerCalendar=null;
    }

    /**
     * appVO must be set before init, which reads its header colour and style. The close receiver
     * is created here but registered in onResume. Phones are locked to portrait.
     * setupClickListeners needs the views that init finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_survey_screen);

        AppInitializer.initialize(FormBuilderPagesActivity.this);
        closeReceiver = new CloseAppReceiver();

        appVO = AppState.getInstance().getMeta().getApplicationVO();
        StatusBars.applyStatusBarStyle(this);

        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
        setupClickListeners();
    }

    /**
     * Routes back and submit taps to onClick and gives both sections a pressed-state background.
     */
    public void setupClickListeners(){
        backSection.setOnClickListener(FormBuilderPagesActivity.this);
        submitSection.setOnClickListener(FormBuilderPagesActivity.this);
        backSection.setBackgroundResource(R.drawable.button_pressed);
        submitSection.setBackgroundResource(R.drawable.button_pressed);
    }

    /**
     * Back asks to leave with action 101. The submit section validates first and then asks with
     * action 102, the same as the row's submit button.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.backSection) {
            showConfirmation(getResources().getString(R.string.exit_quiz),101);
        }
        else if (id == R.id.submitSection) {
            if(validateForm()){
                showConfirmation(getResources().getString(R.string.submit_form_confirmation), 102);
            }
            else{
                NotificationHelper.handleNotification(FormBuilderPagesActivity.this, getResources().getString(R.string.systemmessage),
                        getResources().getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
            }
        }
    }

    /**
     * Shows a yes/no confirmation and binds its buttons to the action code. 101 finishes the
     * activity, 102 shows the overlay and starts a submit with submitting false, and 103 clears
     * all answers. For a submit with a non-empty up-next cid that is not "null", the dialog is set
     * up with Submit/Cancel labels and an extra true argument. Its next button also submits, but
     * sets submitting true so the up-next content opens afterwards.
     */
    private void showConfirmation(String message, final int action){
        try{

            dialog = new MessageDialog(FormBuilderPagesActivity.this, android.R.style.Theme_Dialog);
            int wdth = getWindowManager().getDefaultDisplay().getWidth();
            int topBarHeight = topBarSection.getLayoutParams().height;
            String nextCid = AppState.getInstance().getCurrentData().getUpNextCid();
            if (action == 102 && !(AppState.getInstance().getCurrentData().getUpNextCid()).equalsIgnoreCase("null")
                    && !(AppState.getInstance().getCurrentData().getUpNextCid()).equals("")) {
                dialog.setup(
                        getResources().getString(R.string.submit), getResources().getString(R.string.cancel), message,
                        getResources().getString(R.string.confirmation), false, wdth, topBarHeight, true);
            }else{
                dialog.setup(getResources().getString(R.string.yes), getResources().getString(R.string.no), message,
                        getResources().getString(R.string.confirmation), false, wdth, topBarHeight);
            }

            dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (action == 101) { // Go back.
                        finishActivity();
                    }
                    else if (action == 102) { // Submit
                        //submit answer and quit if successful
                        overlaySubmitting.setVisibility(RelativeLayout.VISIBLE);
                        submitting = false;
                        // Cancels any earlier submit before starting a new one, so only the latest
                        // task's result is used. Tasks run on the thread pool executor rather than
                        // the serial one.
                        if (null != submitTask) {
                            submitTask.cancel(true);
                        }
                        submitTask = new SubmitFormTask(FormBuilderPagesActivity.this);
                        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (action == 103) { // reset
                        clearAnswers();
                    }
                    // The dialog closes after the chosen action starts; the submit itself carries
                    // on in the background.
                    dialog.dismiss();
                }
            });

            dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            dialog.getCloseButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getNextButton().setOnClickListener(new OnClickListener() { // next button
                @Override
                public void onClick(View v) {
                    overlaySubmitting.setVisibility(RelativeLayout.VISIBLE);
                    submitting = true;
                    if (null != submitTask) {
                        submitTask.cancel(true);
                    }
                    submitTask = new SubmitFormTask(FormBuilderPagesActivity.this);
                    submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    dialog.dismiss();
                }
            });
        }catch (Exception e){
            Utils.logException(e, "showMessageForConfirmation", TAG);
        }
    }

    /**
     * Back presses go through the same leave confirmation as the back section instead of closing
     * at once.
     */
    @Override
    public void onBackPressed() {
        showConfirmation(getResources().getString(R.string.exit_quiz),101);
    }

    /**
     * Starts a fresh counting timer, sets up tracking and pause/resume handling from its
     * preferences, and registers the close receiver, all before the base class resumes.
     */
    @Override
    public void onResume()
    {
        startTimer();
        Utils.initializeTracker();
        prefs = this.getSharedPreferences(("pause_resume_info_Pref"), Context.MODE_PRIVATE);
        Utils.handlePauseResume(FormBuilderPagesActivity.this, prefs);
        registerCloseReceiver();
        super.onResume();
    }

    /**
     * Stops counting but keeps secondsWatched and the timer reference, so onStop can still save
     * the time.
     */
    @Override
    public void onPause()
    {
        if (null!=timer) {
            timer.cancel();
            }
        Utils.handleActivityPause(FormBuilderPagesActivity.this);
        super.onPause();
    }
    /**
     * Clears every answer, which also persists the zeroed watched time, then unregisters the close
     * receiver.
     */
    @Override
    public void onDestroy() {
        clearAnswers();
        Utils.unregisterLocalReceiver(FormBuilderPagesActivity.this, closeReceiver);
        super.onDestroy();
    }

    /**
     * Finishes this activity when the close-all broadcast arrives. Any other action is ignored.
     */
    public class CloseAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(
                        "finish_all_activities_close_app")) {
                    FormBuilderPagesActivity.this.finish();
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", FormBuilderPagesActivity.getTag());
            }
        }
    }

    /**
     * Copies each control's selected indexes into its to-show list, clearing that list first.
     * getView applies each entry once and removes it. A new adapter is then set over the shared
     * control list. The progress bar shows only while this synchronous loop runs.
     */
    private void refreshAdapter() {
        progressBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < AppState.getInstance().getCurrentData().getControl_list().size(); i++) {
            AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_Index_To_Show().clear();
            for (int j = 0; j < AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_index().size(); j++) {
                AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_Index_To_Show().add(AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_index().get(j));
            }
        }
        progressBar.setVisibility(View.GONE);
        listView.setAdapter(new FormBuilderAdapter(AppState.getInstance().getCurrentData().getControl_list()));
    }

    /**
     * Saves the watched time only when a timer was started, then stops it and resets the count, so
     * the next visit counts from zero.
     */
    @Override
    public void onStop() {
        try {
            if (null != timer) {
                saveWatchedState();
                timer.cancel();
                secondsWatched = 0;
            }
        } catch (Exception e) {
            Utils.logException(e, "onStop", TAG);
        }
        super.onStop();
    }

    /**
     * Adds this visit's seconds to the stored total and saves the current data as temporary JSON
     * under its cid. A row for it in saveToDownloads is updated too. For example, a stored 30 plus
     * 12 watched gives 42.
     */
    private void saveWatchedState() {
        {
            AppState.getInstance().getCurrentData().setSlideWatchedTime(
                    AppState.getInstance().getCurrentData().getSlideWatchedTime()
                            + secondsWatched);
            DBManager.getInstance().saveTempLongJson(AppState.getInstance().getCurrentData().getCid(), AppState
                    .getInstance().getCurrentData());

            if (DBManager.getInstance().rowExists(
                    AppState.getInstance().getCurrentData().getCid(),
                    "saveToDownloads", "_cid"))
                DBManager.getInstance().updateLongJson(AppState
                        .getInstance().getCurrentData().getCid(), AppState
                        .getInstance().getCurrentData());
        }

    }

    /*******
     * Submit form code starts
     */
    public class SubmitFormTask extends AsyncTask<Void, Void, String> {

        /**
         * Created in the constructor with the task's context and used for the single post in
         * doInBackground.
         */
        CategoryManager networkClient;
        Context ctx;
        /**
         * Stays empty if building the request failed; the offline branch then queues nothing.
         */
        String requestJson = "";
        private String responseString;
        /**
         * Kept so that, when a queued request already exists offline, only this form response is
         * appended to it.
         */
        private JSONObject responseJson;

        protected void onPreExecute() {
            super.onPreExecute();

        }

        public SubmitFormTask(Context ctx) {
            this.ctx = ctx;
            networkClient = new CategoryManager(ctx);

        }

        /**
         * Builds {"type":"formSubmit","data":{uid, channelid, cid,
         * form_response_bunch:[response]}}, where uid and channelid come from the database by
         * device id. It posts to ContentAccessed.aspx when the network is usable and returns
         * "offline" otherwise. If building or posting throws, the result is null.
         */
        @Override
        protected String doInBackground(Void... voids) {

            try {
                JSONObject jObj = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                jObj.put("uid",DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this)));
                jObj.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this),FormBuilderPagesActivity.this));
                jObj.put("cid",AppState.getInstance().getCurrentData().getCid());
                JSONArray bunch = new JSONArray();
                responseJson = buildResponseJson();
                bunch.put(responseJson);
                jObj.put("form_response_bunch", bunch);
                jsonObject.put("data", jObj);
                jsonObject.put("type", "formSubmit");
                requestJson = jsonObject.toString();

                Utils.logByLevel("d","Form Submit Json",requestJson);
                if (Utils.isNetworkUsable(ctx)) {
                    responseString = networkClient.postRequest(requestJson, "ContentAccessed.aspx", 9088);
                } else {
                    responseString = "offline";
                }
            } catch (Exception e) {

            }

            return responseString; // Refer onPostExecute()
        }

        /**
         * Hides the overlay first. When the next button started the submit, the up-next content is
         * opened before the result is checked. Then success clears answers, shows the thank-you
         * title and text (or defaults) and finishes. A "resp" reply shows a submit-later message
         * and finishes. Offline queues the request, notifies and finishes. A timeout only shows a
         * message and keeps the form open.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try{
                overlaySubmitting.setVisibility(RelativeLayout.GONE);
                if (submitting) {
                    try {
                        // Points the base URL and saved cid info at the up-next cid, then opens
                        // the selected content. The last argument is true only when no data row
                        // exists yet for that cid.
                        AppState.getInstance().setBaseUrl(AppState.getInstance().getCurrentData().getUpNextCid());
                        SharedPreferences cidIdPrefs = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                        Utils.saveCidInfo(FormBuilderPagesActivity.this, cidIdPrefs, AppState.getInstance().getCurrentData().getUpNextCid(), "", -1, null);
                        if(DBManager.getInstance().rowExists(AppState.getInstance().getCurrentData().getUpNextCid(), "data", "_cid")){
                            Utils.openContent(null, AppState.getInstance().getSelectedData(), -1, FormBuilderPagesActivity.this, false);
                        }
                        else{
                            Utils.logByLevel("d","opening content of ","else statement");
                            Utils.openContent(null, AppState.getInstance().getSelectedData(), -1, FormBuilderPagesActivity.this, true);
                        }

                        // Finishes only if this activity is still on top and the opened content is
                        // not of type text.
                        if(Utils.getTopActivityName(FormBuilderPagesActivity.this).equals(FormBuilderPagesActivity.this.getClass().getName()) && !AppState.getInstance().getSelectedData().getType().equalsIgnoreCase("text"))
                            FormBuilderPagesActivity.this.finish();
                    } catch (Exception e) {
                        try {
                            Utils.logExceptionDetails(9087, "Error in youMightBeInterestedSection click SurveyPagesNewActivity :" + e.toString(), AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this), FormBuilderPagesActivity.this, e);
                        } catch (Exception ex) {
                            Utils.logException(ex, "onPostExecute", FormBuilderPagesActivity.getTag());
                            return;
                        }
                    }
                }

                // The label lets the success branch leave the online checks at once after
                // finishing.
                checkSubmission:
                if (result != null && !result.equals("offline") && !result.equals("timedout")) { // ON line
                    JSONObject rJB = null;
                    rJB = new JSONObject(result);
                    if (rJB.has("success")) {
                        clearAnswers();
                        // Empty or "null" thank-you values fall back to the default system-message
                        // title and the default thank-you text.
                        String notTitle = !AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("") &&
                                !AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("null") ?
                                Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle())
                                :getResources().getString(R.string.systemmessage);

                        String notMsg = !AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("") &&
                                !AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("null") ?
                                Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getText())
                                :getResources().getString(R.string.thankyou_page_text);
                        NotificationHelper.handleNotification(ctx,notTitle,notMsg, 11, 0, false, "");
                        FormBuilderPagesActivity.this.finish();
                        break checkSubmission;
                    } else if (rJB.has("resp")) {
                        NotificationHelper.handleNotification(ctx,getResources().getString(R.string.systemmessage),getResources().getString(R.string.submit_score_later), 11, 0, false, "");
                        FormBuilderPagesActivity.this.finish();
                    }
                }
                else if (result.equals("offline")) { // OFF line
                    // Offline queueing: with no pending submission for the base URL, the whole
                    // request is stored. Otherwise this response is appended to the first pending
                    // request's form_response_bunch and saved back. For example, a pending request
                    // holding one response ends up holding two, sent together later.
                    if (!requestJson.equalsIgnoreCase("")) {
                        ArrayList<String> list = DBManager.getInstance().getPendingSubmissions(AppState.getInstance().getBaseUrl(),"ContentAccessed.aspx");
                        if (list.size() == 0) {
                            DBManager.getInstance().insertPendingSubmission(AppState.getInstance().getBaseUrl(),"ContentAccessed.aspx",requestJson);
                        } else {
                            try{

                                JSONObject lastSubmittedObject = new JSONObject(list.get(0));
                                if(lastSubmittedObject.has("data"))
                                {
                                    JSONObject data = lastSubmittedObject.optJSONObject("data");
                                    if(data.has("form_response_bunch")){
                                        JSONArray bunch = data.optJSONArray("form_response_bunch");
                                        if (null != responseJson) {
                                            bunch.put(responseJson);
                                        }
                                        data.put("form_response_bunch",bunch);
                                        // The pending row is rewritten with the whole updated
                                        // request, keyed only by the base URL.
                                        DBManager.getInstance().updatePendingSubmissionData(AppState.getInstance().getBaseUrl(),lastSubmittedObject.toString());
                                    }
                                }

                            }
                            catch (Exception e){
                                Utils.logException(e,"onPostExecute", FormBuilderPagesActivity.getTag());
                            }
                        }
                    }
                    NotificationHelper.handleNotification(ctx, getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.answers_will_be_submitted_next_time), 11, 0, false, "");
                    FormBuilderPagesActivity.this.finish();
                } else if (result.equals("timedout")) {
                    // Times out without finishing, so the user can try to submit again.
                    NotificationHelper.handleNotification(ctx, getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                }

            }
            catch (Exception e){
                Utils.logException(e, "onPostExecute", FormBuilderPagesActivity.getTag());
            }

        }

    }

}
