/*
 * Shows a selectable, paged list of users fetched from a server, then sends a recommendation of
 * one content item to the users picked. The content item's id arrives in the launching intent.
 * GetUserListTask posts a getUserList JSON request to Community.aspx, and parseUserList turns the
 * reply into UserListRow objects; its onPostExecute either appends them to the EndlessUserListView
 * or clears the adapter first during a search or search reset. Paging state lives in shared
 * fields: startIndex moves by 20 in onLoadMore, loadedCount holds the size of the last page,
 * loadCount tracks load-more calls, and searchText, resetPending and serverMessage decide how each
 * reply is shown. Row taps toggle selection in the adapter, the done button starts
 * SetRecommendTask with the selected ids, and a local broadcast receiver registered on resume
 * finishes the activity on two actions.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.views.EndlessUserListView;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.NotificationHelper;
import app.notification.StatusBars;
import app.db.AppInitializer;
import app.db.DBManager;
import app.adapters.UserListAdapter;
import app.category.CategoryManager;
import common.imageloader.ImageLoader;
import app.sheets.SuccessBottomSheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own load-more, click and item-click listener, so the list view, the top-bar buttons
 * and the rows all call back into the methods below.
 */
public class UserListActivity extends AbstractAppPauseActivity implements EndlessUserListView.OnLoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener {

    public Typeface fontLight;
    public Typeface fontSemiBold;
    public Typeface fontMedium;
    public RelativeLayout backButtonLayout;
    public TextView topBarTitle;
    public EndlessUserListView userListView;
    /**
     * Static, so each init call overwrites it with the current instance's view; the task callbacks
     * make it visible again once a progress indicator is hidden.
     */
    public static RelativeLayout searchMainLayout;
    public RelativeLayout noUserFoundStrip;
    public TextView noUserFoundText;
    public TextView noUsersFoundView;
    /**
     * Backing list handed to UserListAdapter in onCreate; init replaces it with a new empty list
     * before the adapter is built, so the adapter receives that fresh list.
     */
    public List<UserListRow> userRows = new ArrayList<UserListRow>();
    public UserListAdapter userAdapter;
    /**
     * Mirrors the size of userAdapter.selectedIds after each row tap and decides the top-bar
     * title.
     */
    public int selectedCount;
    /**
     * Read from the top bar's layout params in setupTopBar and reused as the done button's width,
     * which makes that button square.
     */
    public int topBarHeight;
    public RelativeLayout doneLayout;
    public ImageView doneIcon;
    public RelativeLayout topBar;
    public ImageThumbLayout topBarLogo;
    public static RelativeLayout searchContainer;
    public ImageView searchNowIcon;
    public RelativeLayout closeSearchLayout;
    public EditText searchEditText;
    /**
     * Layout height of the search container, passed to UserListAdapter when it is built; it is
     * only set once setupTopBar has run.
     */
    public int searchContainerHeight;
    /**
     * Most recently started list request; a non-empty search cancels it before starting a new one.
     */
    public GetUserListTask userListTask;
    public SetRecommendTask recommendTask;
    public GifImageView thumbProgress;
    public GifImageView footerProgress;
    /**
     * Opened on each resume and handed to Utils.handlePauseResume.
     */
    public SharedPreferences pauseResumePrefs;
    public FinishReceiver finishReceiver;
    public AppVO appVO;

    /**
     * Returns null instead of throwing when the body is not valid JSON; parseUserList then throws
     * a NullPointerException, which doInBackground catches and turns into a null result, handled
     * like a lost connection.
     */
    public JSONObject toJsonObject(String responseBody) {
        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(responseBody);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return jsonResponse;
    }

    /**
     * Reads each entry's fields with getString, so a missing key throws a JSONException out of the
     * method. Entries with an empty name are skipped but still counted: a reply of 20 entries with
     * 2 nameless ones yields 18 rows, yet loadedCount becomes 20 and onLoadMore still treats it as
     * a full page.
     */
    public final List<UserListRow> parseUserList(JSONObject jsonResponse) throws JSONException, NullPointerException {

        List<UserListRow> rows = new ArrayList<UserListRow>();
        if (jsonResponse.optJSONArray("user_list") != null) {
            JSONArray array = jsonResponse.getJSONArray("user_list");
            Utils.logByLevel("d", "userlist size", "=" + array.length());
            for (int i = 0; i < array.length(); i++) {
                String uId = array.getJSONObject(i).getString("uid");
                String jabberId = array.getJSONObject(i).getString("jabber_id");
                String userName = array.getJSONObject(i).getString("user_name");
                String userProfileSrc = array.getJSONObject(i).getString("user_profile_url");
                if (!userName.equalsIgnoreCase("")) {
                    rows.add(new UserListRow(userProfileSrc, userName, uId));
                }
            }
            // A full page of 20 here is what lets the next onLoadMore fetch more; a shorter page
            // ends paging.
            loadedCount = array.length();
            serverMessage = "";
        } else {
            // A reply without a user_list array keeps its resp text instead; onPostExecute treats
            // the value 2 specially and clears this after showing a search or reset result.
            serverMessage = jsonResponse.optString("resp");
        }


        return rows;
    }

    /**
     * Wraps uid, cid, channel_id and a JSON array of target uids in an envelope with type
     * setRecommend and the payload under data. The parameter order is uid before channelId, the
     * reverse of buildUserListRequest. A JSONException is logged and the envelope built so far is
     * returned.
     */
    public JSONObject buildSetRecommendRequest(String uid, String channelId, String contentId, String[] recomToUid) {

        JSONObject insertSetRecommendData = new JSONObject();
        JSONArray dataArray = new JSONArray();
        JSONObject insertObject = new JSONObject();
        try {


            // Targets keep the order of the adapter's selection; an empty array would still be
            // sent as an empty recomm_to_uid list.
            for (int i = 0; i < recomToUid.length; i++) {
                dataArray.put(recomToUid[i]);
            }
            insertSetRecommendData.put("uid", uid);
            insertSetRecommendData.put("cid", contentId);
            insertSetRecommendData.put("channel_id", channelId);
            insertSetRecommendData.put("recomm_to_uid", dataArray);

            insertObject.put("type", "setRecommend");
            insertObject.put("data", insertSetRecommendData);


        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return insertObject;

    }

    /**
     * All paging values travel as strings, for example start_index "20" and expected_size "20" for
     * the second page; an empty start_with_alphabet or search_text is sent as an empty string
     * rather than left out.
     */
    public JSONObject buildUserListRequest(String channelId, String uid, String startIndex, String expectedSize, String startWithAlphabet, String searchText) {
        JSONObject userListData = new JSONObject();
        JSONObject userListObject = new JSONObject();
        try {
            userListData.put("channel_id", channelId);
            userListData.put("uid", uid);
            userListData.put("start_index", startIndex);
            userListData.put("expected_size", expectedSize);
            userListData.put("start_with_alphabet", startWithAlphabet);
            userListData.put("search_text", searchText);

            userListObject.put("type", "getUserList");
            userListObject.put("data", userListData);


        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return userListObject;
    }


    /**
     * The animation changes no bounds itself: each frame only requests a layout, and on the last
     * frame the view is set to GONE. Duration is one millisecond per density-independent pixel of
     * measured height, so a 96-pixel view at density 2 runs 48 ms; an unmeasured view has height 0
     * and gets a zero duration.
     */
    public static void collapseView(final View view) {
        final int viewHeight = view.getMeasuredHeight();


        Animation anim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime reaches exactly 1 only on the final frame, the one point where
                // visibility changes.
                if (interpolatedTime == 1) {

                    view.setVisibility(View.GONE);
                } else {
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that layout may change while the animation
                // runs.
                return true;
            }
        };

        anim.setDuration((int) (viewHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }


    /**
     * Routes the back, done, search and clear-search views to onClick; the keyboard's search
     * action and every text change go through the two listener fields below. Must run after init,
     * which finds these views.
     */
    public final void bindClickListeners() {
        backButtonLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);

        searchNowIcon.setOnClickListener(this);
        closeSearchLayout.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Reads heights from layout params rather than measured sizes, so it works before the first
     * layout pass. The searchContainerHeight stored here is passed to the adapter later in
     * onCreate, so this must run before the adapter is built.
     */
    public final void setupTopBar() {
        topBarHeight = topBar.getLayoutParams().height;
        doneLayout.getLayoutParams().width = topBarHeight;
        searchContainerHeight = searchContainer.getLayoutParams().height;
        searchContainer.setPadding(0, Utils.dpToPx(this, 4), 0, 0);
        // Loads the top-bar icon named in the application meta into topBarLogo, passing both its
        // file name without extension and the full value.
        new ImageLoader(this).loadImage(topBarLogo, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()), AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo, false);
    }

    /**
     * Needs the fonts that init loads from assets; called before init, every typeface here would
     * be null.
     */
    public final void applyTypefaces() {
        topBarTitle.setTypeface(fontSemiBold);
        searchEditText.setTypeface(fontMedium);
        noUserFoundText.setTypeface(fontLight);
        noUsersFoundView.setTypeface(fontLight);
    }


    /**
     * Empty after a reply that carried a user list, otherwise that reply's resp value;
     * GetUserListTask reads and resets it through the static accessors.
     */
    public String serverMessage = "";

    @Override
    public void onLoadMore() {
        // user scrolled down the list - load the next page when the last one was full
        System.out.println("Load data");
        // loadCount only grows; once it passes 10 the list task starts showing and hiding the
        // footer progress.
        loadCount = loadCount + 10;
        // With loadedCount 20 and startIndex "0", this resets loadedCount, moves startIndex to
        // "20" and fetches; a shorter last page leaves loadedCount under 20, so further scrolling
        // fetches nothing. Resetting to 0 first stops repeated scroll callbacks from firing a
        // second request before the reply arrives.
        if (loadedCount >= 20) {
            loadedCount = 0;
            try {
                startIndex = "" + (Integer.parseInt(startIndex) + 20);
            } catch (Exception e) {
                // A non-numeric index restarts paging from the first page.
                startIndex = "0";
            }
            GetUserListTask task = new GetUserListTask();
            userListTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Raw entry count of the last parsed page, where 20 means more may follow. Set back to 20
     * after a failed request so the same page is retried on the next scroll.
     */
    public int loadedCount = 0;
    /**
     * Starts at 1 and grows by 10 per load-more call, so any value above 10 means at least one
     * extra page was requested.
     */
    public int loadCount = 1;
    /**
     * Server offset kept as a string and moved in steps of 20; the value "0" marks the first page
     * in every progress and clearing check.
     */
    public String startIndex = "0";

    /**
     * Trimmed text committed by the search icon or keyboard action, not the live field text; empty
     * means the full list.
     */
    public String searchText = "";

    /**
     * Only toggles the clear button, visible while the field holds any text and hidden when it is
     * empty; typing never starts a search by itself.
     */
    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                closeSearchLayout.setVisibility(View.VISIBLE);
            } else {
                closeSearchLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Sends the keyboard's search action down the same path as tapping the search icon; returning
     * false leaves the event to default handling as well.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onClick(searchNowIcon);
            }
            return false;
        }
    };

    /**
     * Created on the UI thread, where the constructor looks up the full-screen progress view and
     * builds the HTTP client. It reads startIndex and searchText through the static accessors when
     * it runs, so the values set on those fields before executing decide which page and query it
     * fetches.
     */
    public class GetUserListTask extends AsyncTask<String, Void, List<UserListRow>> {

        public String responseBody;
        public CategoryManager client;

        public GetUserListTask() {
            thumbProgress = (GifImageView) findViewById(R.id.aul_thumbnailprogress);
            client = new CategoryManager(UserListActivity.this);
        }


        @Override
        public List<UserListRow> doInBackground(String... params) {

            // Channel and user ids are looked up by device id on the background thread for every
            // request.
            String channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
            String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext()));
            String start_index = getStartIndex(UserListActivity.this);
            String searchText = getSearchText(UserListActivity.this);
            // Each request asks for 20 entries from the current start index, with no
            // starting-letter filter.
            JSONObject requestObject = buildUserListRequest(channelId, uid, start_index, "20", "", searchText);
            try {
                Utils.logByLevel("d", "user list json", requestObject.toString());
                // A null body yields a null result, which onPostExecute handles like a lost
                // connection.
                responseBody = client.postRequest(requestObject.toString(), "Community.aspx", 276);
                if (responseBody != null) {
                    List<UserListRow> userList = parseUsers(UserListActivity.this, toJsonObject(responseBody));
                    return userList;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Any failure, including a malformed reply, is logged and reported as a null
                // result.
                Utils.logException(e, "", "");
                Utils.logExceptionDetails(9086, "Error in GetUserListAsync UserListActivity :Community.aspx" + e.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
                return null;
            }
        }


        @Override
        public void onPreExecute() {
            // Runs synchronously on the UI thread inside executeOnExecutor; the full-screen
            // progress appears only for a plain first-page load with startIndex "0", no search
            // text and no pending reset.
            super.onPreExecute();
            if ((getStartIndex(UserListActivity.this).equals("0")) && (getSearchText(UserListActivity.this).equalsIgnoreCase("")) && (!isResetPending(UserListActivity.this))) {
                thumbProgress.setVisibility(View.VISIBLE);
                if (!getSearchText(UserListActivity.this).equalsIgnoreCase("")) {
                    searchMainLayout.setVisibility(View.GONE);
                }
            }


            try {
                // Footer handling begins only after a load-more call; the footer is hidden for a
                // later page of a search and shown in every other case.
                if (loadCount > 10) {
                    try {
                        if (!getSearchText(UserListActivity.this).equals("") && !getStartIndex(UserListActivity.this).equals("0")) {
                            footerProgress.setVisibility(View.GONE);
                        } else {
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        }

        /**
         * > Updates the UI with the list of user rows.
         * Handles loading more, clearing/appending data, and showing user-friendly messages
         * based on search status and server response.
         */
        @Override
        public void onPostExecute(List<UserListRow> userRows) {
            try {
                if (userRows != null) {
                    super.onPostExecute(userRows);
                    try {
                        if (loadCount > 10) {
                            try {
                                // Hiding the footer also makes the search bar visible again.
                                if (footerProgress.getVisibility() == View.VISIBLE) {
                                    footerProgress.setVisibility(View.GONE);
                                    searchMainLayout.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                Utils.logException(e, "", "");
                            }
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }

                    // Only a first-page reply ends the full-screen progress.
                    if (getStartIndex(UserListActivity.this).equals("0")) {
                        if (thumbProgress.getVisibility() == View.VISIBLE) {
                            thumbProgress.setVisibility(View.GONE);
                            searchMainLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    for (int i = 0; i < userAdapter.selectedIds.size(); i++) {
                        Utils.logByLevel("d", "selected items stored", "=" + userAdapter.selectedIds.get(i));
                    }

                    // Plain listing with no search and no reset: rows are appended without
                    // clearing, so pages accumulate. A resp of 2 only hides the no-user strip, and
                    // an empty page shows the generic error toast.
                    if ((getSearchText(UserListActivity.this).equalsIgnoreCase("")) && (!isResetPending(UserListActivity.this))) {
                        if (getServerMessage(UserListActivity.this).equalsIgnoreCase("2")) {
                            getNoUserFoundStrip(UserListActivity.this).setVisibility(View.GONE);
                        } else {
                            if (userRows.size() > 0) {
                                userListView.appendRows(userRows);
                            } else {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        // Searches and cleared searches land here; the reset flag is consumed by
                        // the first reply after the search is closed.
                        if (isResetPending(UserListActivity.this)) {
                            setResetPending(UserListActivity.this, false);
                        }
                        try {
                            // Only a first-page reply replaces the list: index "0" clears the
                            // adapter, "20" appends to it. An unparsable index also clears.
                            if (Integer.parseInt(getStartIndex(UserListActivity.this)) < 20) {
                                userAdapter.clear();
                            }
                        } catch (Exception e) {
                            userAdapter.clear();
                        }


                        Utils.logByLevel("d", "STARTINDEX VALUE", getStartIndex(UserListActivity.this));

                        Utils.logByLevel("d", "other server response", "==" + getServerMessage(UserListActivity.this));

                        if (getServerMessage(UserListActivity.this).equalsIgnoreCase("2")) {
                            getNoUserFoundStrip(UserListActivity.this).setVisibility(View.GONE);
                        } else {
                            // An empty page in this branch shows the error toast; the empty-search
                            // text is handled after both branches.
                            if (userRows.size() > 0) {

                                if (!userRows.isEmpty()) {
                                    userListView.appendRows(userRows);
                                } else {

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                        }
                        // Refresh once after clearing and appending so the list redraws with the
                        // final rows.
                        userAdapter.notifyDataSetChanged();
                        if (!getServerMessage(UserListActivity.this).equalsIgnoreCase("")) {

                            setServerMessage(UserListActivity.this, "");
                        }
                    }
                } else {
                    // A null result means the request failed, so a system notification reports no
                    // connectivity.
                    NotificationHelper.handleNotification(UserListActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                    footerProgress.setVisibility(View.GONE);
                    // Undoes the advance made by onLoadMore: startIndex "40" goes back to "20" and
                    // loadedCount becomes 20, so the next scroll asks for "40" again.
                    if (!getStartIndex(UserListActivity.this).equals("0")) {
                        startIndex = "" + (Integer.parseInt(startIndex) - 20);
                        loadedCount = 20;
                    }
                    if (thumbProgress.getVisibility() == View.VISIBLE) {
                        thumbProgress.setVisibility(View.GONE);
                        searchMainLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Runs after success and failure alike: the empty-search text appears only when
                // the adapter has no rows and a search is active, and any rows hide it.
                if (userAdapter.rows.size() == 0) {
                    if (!getSearchText(UserListActivity.this).equalsIgnoreCase("")) {

                        getNoUsersFoundView(UserListActivity.this).setVisibility(View.VISIBLE);
                    }
                } else {

                    getNoUsersFoundView(UserListActivity.this).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Utils.logExceptionDetails(9086, "Error in PostExecute GetUserListAsync UserListActivity :Community.aspx" + e.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
            }

        }

    }

    public static boolean searchOpen;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aul_back_btn_top_bar_logo_lay:
                finish();
                break;
            case R.id.aul_searchnow_iv:
                // A search always restarts at the first page with the trimmed field text.
                searchText = searchEditText.getText().toString().trim();
                startIndex = "0";

                searchText = searchEditText.getText().toString().trim();
                startIndex = "0";

                // non-empty search text: restart the query with it
                if (!searchText.equalsIgnoreCase("")) {
                    noUserFoundStrip.setVisibility(View.GONE);
                    // Cancelling the running request means its onPostExecute is not run, so its
                    // reply cannot land after the new search's; cancel(true) may also interrupt it
                    // mid-request.
                    if (userListTask != null) {
                        userListTask.cancel(true);
                    }
                    userListTask = new GetUserListTask();


                    userListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    // Empty search text returns to the full list; the adapter is emptied here
                    // because the plain-listing branch of onPostExecute only appends.
                    userAdapter.clear();
                    noUsersFoundView.setVisibility(View.GONE);
                    noUserFoundStrip.setVisibility(View.GONE);
                    userListTask = new GetUserListTask();

                    userListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.aul_close_search_lay:
                // Reloads the first page with resetPending set, so onPreExecute skips the
                // full-screen progress and onPostExecute clears the old search results before
                // showing the reply. setText("") also fires the text watcher, which hides this
                // clear button.
                searchText = "";
                searchEditText.setText("");
                startIndex = "0";
                noUserFoundStrip.setVisibility(View.GONE);
                resetPending = true;
                userListTask = new GetUserListTask();
                userListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                break;
            // Done button: if users are selected, starts the recommendation via SetRecommendTask
            // and shows a success sheet; otherwise shows a toast.
            case R.id.aul_done_main_lay:
                // The success sheet appears at once, before the server answers; a failure is only
                // reported later by a toast from SetRecommendTask.
                if (userAdapter.selectedIds.size() > 0) {
                    recommendTask = new SetRecommendTask();
                    recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    showSuccessSheet("Your recommendation is on its way!");

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_user_selected), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * This method shows a bottom sheet with a success message passed to it.
     *
     * @param successMessage it is the message that can be displayed in the bottom sheet.
     */

    public void showSuccessSheet(String successMessage) {
        Bundle bundle = new Bundle();
        // The message is passed to the sheet under the whatsNewData argument key.
        bundle.putString("whatsNewData", successMessage);
        SuccessBottomSheet successBottomSheet = new SuccessBottomSheet();
        successBottomSheet.setArguments(bundle);
        successBottomSheet.show(getSupportFragmentManager(), "SuccessBottomSheet");

        Handler handler = new Handler();
        //Handler to close the bottom sheet after 5 seconds.
        handler.postDelayed(() -> {
            // The visibility check avoids dismissing a sheet the user already closed within the 5
            // seconds.
            if (successBottomSheet.isVisible()) {
                successBottomSheet.dismiss();
            }
        }, 5000);
    }

    /**
     * Finds the views used in UserListActivity (top bar, search bar, progress indicators),
     * loads the fonts and picks the done icon for dark headers.
     */
    public final void init() {

        userRows = new ArrayList<>();
        backButtonLayout = (RelativeLayout) findViewById(R.id.aul_back_btn_top_bar_logo_lay);
        topBarTitle = (TextView) findViewById(R.id.aul_top_bar_title_tv);
        topBarLogo = (ImageThumbLayout) findViewById(R.id.aul_top_bar_logo);
        topBar = (RelativeLayout) findViewById(R.id.aul_topbar);
        doneLayout = (RelativeLayout) findViewById(R.id.aul_done_main_lay);
        searchMainLayout = (RelativeLayout) findViewById(R.id.aul_search_main_lay);
        searchContainer = (RelativeLayout) findViewById(R.id.container_search_layout);
        searchNowIcon = (ImageView) findViewById(R.id.aul_searchnow_iv);
        searchEditText = (EditText) findViewById(R.id.aul_txtSearch);
        noUserFoundStrip = (RelativeLayout) findViewById(R.id.aul_no_user_found_strip_lay);

        noUserFoundText = (TextView) findViewById(R.id.aul_no_user_found_tv);
        noUsersFoundView = (TextView) findViewById(R.id.noUsersFound);
        closeSearchLayout = (RelativeLayout) findViewById(R.id.aul_close_search_lay);
        ImageView backIcon = (ImageView) findViewById(R.id.aul_back_iv);

        doneIcon = (ImageView) findViewById(R.id.aul_done_iv);
        footerProgress = (GifImageView) findViewById(R.id.progressFooter);

        fontLight = Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");
        fontSemiBold = Typeface.createFromAsset(getAssets(),
                "Montserrat_SemiBold.ttf");
        fontMedium = Typeface.createFromAsset(getAssets(),
                "Montserrat_Medium.ttf");
        // Needs appVO, which onCreate sets before calling init; a dark header style or dark mode
        // switches to the white done icon.
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(UserListActivity.this)) {
            doneIcon.setImageResource(R.drawable.write_comment_white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Order matters here: appVO before init, init before the typefaces, listeners and top
            // bar, and setupTopBar before the adapter that takes searchContainerHeight. The first
            // list task starts before userAdapter is assigned; its onPostExecute, which uses the
            // adapter, can only run after onCreate returns, since both run on the UI thread.
            super.onCreate(savedInstanceState);
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            setContentView(R.layout.all_user_list);
            appVO = AppState.getInstance().getMeta().getApplicationVO();
            StatusBars.applyStatusBarStyle(this);
            // Phones are locked to portrait, while the isTablet resource leaves tablets free to
            // rotate.
            if(!getResources().getBoolean(R.bool.isTablet))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            AppInitializer.initialize(this);
            finishReceiver = new FinishReceiver();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Without the extra, contentId stays empty and is still sent with any
                // recommendation.
                contentId = extras.getString("ContentId");
            }
            // Keeps the keyboard hidden when the screen opens, even though the search field is
            // present.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            userListView = (EndlessUserListView) findViewById(R.id.aul_users_lists);

            init();
            applyTypefaces();
            bindClickListeners();
            setupTopBar();

            GetUserListTask task = new GetUserListTask();
            userListTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            userAdapter = new UserListAdapter(this, userRows, R.layout.all_user_list_item, searchContainerHeight);
            userListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            userListView.showFooter(R.layout.loading_layout);
            userListView.setRowAdapter(userAdapter);
            // Scrolling to the end of the list then calls onLoadMore on this activity.
            userListView.setLoadMoreListener(this, getApplicationContext());



            userListView.setOnItemClickListener(this);

        } catch (Exception e) {
            // Any setup failure is logged and the activity stays open with whatever was set up
            // before the exception.
            Utils.logExceptionDetails(9086, "Error in UserListActivity :" + e.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
        }
    }

    /**
     * This method is called when the activity is destroyed, it unregisters the finish activities receiver.
     */
    @Override
    public void onDestroy() {

        // Unregisters the receiver that onResume registers.
        Utils.unregisterLocalReceiver(UserListActivity.this, finishReceiver);
        super.onDestroy();
    }

    /**
     * Both handled actions end the same way, by finishing this activity.
     */
    public class FinishReceiver extends BroadcastReceiver {

        /**
         * It receives the close-app or dismiss-bottom-sheet broadcast and finishes this activity.
         *
         * @param finishActivitiesContext it is the context in which the receiver is running.
         * @param intent                  it is the intent which contains the action.
         */

        @Override
        public void onReceive(Context finishActivitiesContext, Intent intent) {
            try {
                // An intent without an action throws here, and the exception is only printed.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("action_dismiss_success_bottom_sheet")) {
                    finish();
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }


    }

    /**
     * This method registers the broadcast receiver that finishes this activity on the close-app
     * and dismiss-bottom-sheet broadcasts.
     */

    private void registerFinishReceiver() {
        try {
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.setPriority(1);
            localIntentFilter.addAction("finish_all_activities_close_app");
            localIntentFilter.addAction("action_dismiss_success_bottom_sheet");
            // Called from every onResume, so the receiver is registered through Utils each time
            // the activity returns to the front.
            Utils.registerLocalReceiver(this, localIntentFilter, finishReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * > Handles item click events in the user list.
     * Toggles selection state and updates UI:
     * - Updates selected count and top bar title.
     * - Shows or hides the "Done" button.
     * - Notifies the adapter to refresh item states.
     *
     * @param parent   The AdapterView where the click occurred.
     * @param view     The view within the AdapterView that was clicked.
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        userAdapter.toggleSelection(position);
        // The count is taken after the toggle: selecting a third user sets the title to "3 " plus
        // the users string and shows the done button, while deselecting the last one restores the
        // default title and hides it.
        selectedCount = userAdapter.selectedIds.size();
        if (selectedCount == 0) {
            topBarTitle.setText(getResources().getString(R.string.select_user_list));
            doneLayout.setVisibility(View.GONE);
        } else {

            topBarTitle.setText(selectedCount + " " + getResources().getString(R.string.users));
            doneLayout.setVisibility(View.VISIBLE);
        }
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Id of the content being recommended, taken from the ContentId extra; empty when the activity
     * is launched without it.
     */
    public String contentId = "";

    /**
     * > Initiates the asynchronous task to send the content for recommendation to selected users.
     * Builds the JSON request using channel ID, user ID, content ID, and selected user IDs.
     * Sends the request to the Community API endpoint.
     * Shows progress view during processing and hides it after completion.
     * Displays a toast message if the recommendation request fails.
     */
    public class SetRecommendTask extends AsyncTask<String, String, String> {
        /**
         * Stays empty if the request throws, and onPostExecute then reports a failure because the
         * success marker is missing.
         */
        public String recommendResult = "";
        /**
         * Field initialisers run when onClick constructs the task on the UI thread, so the lookup
         * happens there; this reuses the list task's full-screen progress view.
         */
        public GifImageView progressView = (GifImageView) findViewById(R.id.aul_thumbnailprogress);
        public CategoryManager client = new CategoryManager(UserListActivity.this);

        @Override
        public String doInBackground(String... uri) {
            try {
                String channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                String uid = DBManager.getInstance().getUserIdByDevice(AppState.getInstance().getDeviceId(getApplicationContext()));

                // Snapshot of the selected ids taken on the background thread when the task runs.
                String[] recomToUid = new String[userAdapter.selectedIds.size()];
                recomToUid = userAdapter.selectedIds.toArray(recomToUid);
                Utils.logByLevel("d", "array value", "=" + Arrays.toString(recomToUid));
                JSONObject requestObject = buildSetRecommendRequest(uid, channelId, contentId, recomToUid);
                Utils.logByLevel("d", "recomm list json", requestObject.toString());
                recommendResult = client.postRequest(requestObject.toString(), "Community.aspx", 276);
            } catch (Exception e) {
                Utils.logExceptionDetails(9086, "Error in SetRecommendAsync UserListActivity :Community.aspx" + e.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
            }
            return recommendResult;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }

                // Success is judged by the raw text containing "success":"1" exactly, without JSON
                // parsing; any other reply, including one with spaces around the colon, shows the
                // failure toast.
                if (!result.contains("\"success\":\"1\"")) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.recommendation_unsuccessfull), Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (Exception e) {
                Utils.logExceptionDetails(9086, "Error in PostExecute SetRecommendAsync UserListActivity :Community.aspx" + e.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
            }
        }
    }

    /**
     * Static accessors used by the inner tasks to read and write this instance's state; each one
     * reads or assigns the field on the activity it is given.
     */
    public static RelativeLayout getNoUserFoundStrip(UserListActivity userListActivity) {
        return userListActivity.noUserFoundStrip;
    }

    public static TextView getNoUsersFoundView(UserListActivity userListActivity) {
        return userListActivity.noUsersFoundView;
    }

    public static RelativeLayout getCloseSearchLayout(UserListActivity userListActivity) {
        return userListActivity.closeSearchLayout;
    }

    public static ImageView getSearchNowIcon(UserListActivity userListActivity) {
        return userListActivity.searchNowIcon;
    }

    public static String getServerMessage(UserListActivity userListActivity) {
        return userListActivity.serverMessage;
    }

    /**
     * Returns the value just stored.
     */
    public static String setServerMessage(UserListActivity userListActivity, String serverMessage) {
        userListActivity.serverMessage = serverMessage;
        return userListActivity.serverMessage;
    }

    public static String getStartIndex(UserListActivity userListActivity) {
        return userListActivity.startIndex;
    }

    public static String getSearchText(UserListActivity userListActivity) {
        return userListActivity.searchText;
    }

    public static boolean isResetPending(UserListActivity userListActivity) {
        return userListActivity.resetPending;
    }

    public static boolean setResetPending(UserListActivity userListActivity, boolean resetPending) {
        userListActivity.resetPending = resetPending;
        return userListActivity.resetPending;
    }

    /**
     * Raw List return type; callers receive the rows from parseUserList unchanged, along with its
     * exceptions.
     */
    public static List parseUsers(UserListActivity userListActivity, JSONObject jsonResponse) throws JSONException, NullPointerException {
        return userListActivity.parseUserList(jsonResponse);
    }

    @Override
    public void onPause() {
        // Records the pause through Utils before the platform pause runs.
        Utils.handleActivityPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Applies the stored pause/resume info and registers the finish receiver before calling
        // super.onResume.
        Utils.initializeTracker();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handlePauseResume(this, pauseResumePrefs);
        registerFinishReceiver();

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Set when the search is closed and consumed by the next list reply; while set, a first-page
     * load skips the full-screen progress and replaces the current rows.
     */
    public boolean resetPending = false;
}
