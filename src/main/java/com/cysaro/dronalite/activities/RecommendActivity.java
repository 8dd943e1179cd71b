/*
 * Lets the user pick groups and users and then either recommend a content item to them or share a
 * local file with them, and hands the picked users back to the caller on exit. onCreate reads the
 * intent extras and starts a UserListTask. That task posts a paged user-list request and, back on
 * the main thread, parses the reply into setUserListTask (every user seen) and filteredUsers (the
 * current search's rows). It then binds RecommendAdapter, a two-section expandable list of groups
 * and users. Typing in the search box hides non-matching groups locally and restarts the server
 * search, and scrolling to the end of the users section fetches the next page of five. Row
 * checkboxes record selection in the items' checked flags, in applyUserListResponse and in
 * selectedUsers, and the send button hands these to SendRecommendationTask, which merges them into
 * one fuid list and either posts the recommendation or queues the file upload.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.GroupsVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.dronalite.vo.UserListVO;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.NotificationHelper;
import app.dialog.RecommendUserPicker;
import app.db.DBManager;
import app.download.UploadManager;
import app.category.CategoryManager;
import app.dialog.MessageDialog;
import common.imageloader.ImageLoader;
import app.model.SelectableItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the clear, back and send controls through onClick. The public fields
 * below are shared with the inner adapter and task classes, which read and write them directly
 * rather than through accessors.
 */
public class RecommendActivity extends AbstractAppPauseActivity implements
        View.OnClickListener {

    /**
     * The contentStats text view. UserListTask hides it whenever a load starts and shows it again
     * only when a load on this screen ends with a null result and no rows to list.
     */
    public TextView setGroupsAllChecked;
    public ExpandableListView listView;
    /**
     * The search box. Its TextWatcher drives both the local group filter and the server-side user
     * search, and the clear button empties it.
     */
    public EditText getAdapter;
    public RecommendAdapter adapter;
    public Button clearButton;
    public ImageView backButton;
    public Typeface getStatsView;
    public ImageLoader addGroupPanel;
    /**
     * Root layout that buildAddGroupPanel adds the picker container to, starting hidden.
     */
    public RelativeLayout fullScreen;
    /**
     * The add or edit group picker. It stays null until the first non-empty user list arrives,
     * which is why handleBackPress checks it before reading its container.
     */
    public RecommendUserPicker getUsers;
    /**
     * JSON text from the contentdetails extra. When set, the screen shares a file: the title and
     * send label change, no note dialog or progress dialog is shown, and SendRecommendationTask
     * takes its upload branch.
     */
    public String contentDetails;
    /**
     * Fuids preselected by the caller, parsed from the filledChoices extra. Entries after the
     * first may keep a leading space, which getChildView trims away before comparing.
     */
    public String[] filledChoices;
    /**
     * Every user parsed from every page and every search, in arrival order. It is only ever
     * appended to, and its checked flags are what syncCheckedState writes and what collectFuids
     * and onSendClicked read.
     */
    public ArrayList<UserListVO> setUserListTask = new ArrayList<UserListVO>();
    /**
     * Select-all flags for the groups section (getFilteredUsers) and the users section
     * (getExtraUserIds), flipped by the header check listener in getGroupView; filterGroups clears
     * the groups flag when it unhides a group.
     */
    public boolean getFilteredUsers = false;
    public boolean getExtraUserIds = false;
    public String contentId;
    /**
     * The rows of the users section for the current search, and the list handed to the picker. A
     * search replaces it and paging appends to it.
     */
    public ArrayList<UserListVO> filteredUsers = new ArrayList<UserListVO>();
    /**
     * Device id read in onCreate and passed to DBManager.getChannel when building both kinds of
     * request.
     */
    public String getUserListTask;
    /**
     * Fuids whose row checkbox has changed an odd number of times. toggleSelectedId adds or
     * removes one entry per change, so two changes cancel out; getChildView, onSendClicked and
     * collectFuids all read it.
     */
    public ArrayList<String> applyUserListResponse = new ArrayList<String>();
    public Button getContentId;
    /**
     * Total user count the server reports for the current search. A value of -1 means unknown,
     * which blocks paging in onScroll and drops the count from the users header; the text watcher
     * resets it before each new search.
     */
    public long resultCount = -1;
    /**
     * Users whose rows have been bound or made checked, returned to the caller by handleBackPress.
     * Entries are the filteredUsers objects themselves, kept free of duplicates by contains
     * checks.
     */
    public ArrayList<UserListVO> selectedUsers = new ArrayList<UserListVO>();
    public SharedPreferences getSearchText;
    /**
     * True while a page load is in flight. onScroll will not start another load until
     * UserListTask.onPostExecute sets it back to false.
     */
    public boolean getTypeface;
    /**
     * The most recently started user-list task. A new search or page sets stopRequested on it
     * first, so its late reply is ignored.
     */
    public UserListTask userListTask;
    /**
     * Footer row holding a progress bar, shown during searches and paging and hidden when a load
     * finishes on this screen.
     */
    public LinearLayout footerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.getInstance().getMeta().getApplicationVO();
        // Phones are locked to portrait; devices whose isTablet resource is true keep the default
        // orientation.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getUserListTask = AppState.getInstance().getDeviceId(this);
        if (this.getIntent().getExtras() != null) {
            contentId = this.getIntent().getExtras().getString("cid");
            if (this.getIntent().getExtras().containsKey("contentdetails")) {
                contentDetails = this.getIntent().getExtras()
                        .getString("contentdetails");
            }
            // The extra is a bracketed, comma-separated list: "[u1, u2]" becomes the array {"u1",
            // " u2"}, with the space kept until getChildView trims it.
            if (this.getIntent().getExtras().containsKey("filledChoices")) {
                filledChoices = this.getIntent().getExtras()
                        .getString("filledChoices").replace("[", "")
                        .replace("]", "").split(",");
            }
        }
        this.setContentView(R.layout.recommendnewwlayout);
        // The soft keyboard stays hidden when the screen opens, until the user taps the search
        // box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        new ImageLoader(this);
        getStatsView = Typeface.createFromAsset(this.getAssets(),
                "Montserrat_Regular.ttf");
        initViews();
        // Marks a load in flight before the first request, so onScroll cannot start paging before
        // the first page has arrived.
        getTypeface = true;
        // First load: empty search key, start index 0, page size 5, appended rather than
        // replacing, and shown with the blocking progress dialog instead of the list footer.
        userListTask = new UserListTask(this, "", 0, 5, false, true);
        userListTask.execute("");
    }

    /**
     * Binds the views, applies the Montserrat font and the listeners, and adds the progress
     * footer. It runs before any adapter exists, so the text watcher checks for a null adapter
     * before notifying it.
     */
    public final void initViews() {
        getAdapter = (EditText) this.findViewById(R.id.searchtext);
        clearButton = (Button) this.findViewById(R.id.clear);
        backButton = (ImageView) this.findViewById(R.id.back);
        TextView categoryName = (TextView) this
                .findViewById(R.id.categoryname);
        listView = (ExpandableListView) this
                .findViewById(R.id.listView);
        getContentId = (Button) this.findViewById(R.id.send);
        RelativeLayout topBar = (RelativeLayout) this
                .findViewById(R.id.topBar);
        fullScreen = (RelativeLayout) this
                .findViewById(R.id.fullScreen);
        setGroupsAllChecked = (TextView) this
                .findViewById(R.id.contentStats);
        Utils.applyTopBarStyle(topBar, this);
        backButton.setScaleType(ImageView.ScaleType.FIT_START);
        categoryName.setTypeface(getStatsView);
        getContentId.setTypeface(getStatsView);
        setGroupsAllChecked.setTypeface(getStatsView);
        // The title size comes from AppState.getCurrentPage and is applied as raw pixels.
        categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState
                .getInstance().getCurrentPage());
        getAdapter.setHint(this.getResources().getString(
                R.string.search_users));
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        getContentId.setOnClickListener(this);
        getAdapter.addTextChangedListener(new TextWatcher() {
            // Each edit restarts the search: the old task is told to ignore its reply, the current
            // rows are dropped, groups are filtered locally, and a new task asks for the first
            // page. Because filteredUsers was just cleared, the start index passed below is always
            // 0.
            public void afterTextChanged(Editable s) {
                if (userListTask != null)
                    userListTask.setStopRequested(true);
                filteredUsers.clear();
                String editable = getAdapter.getEditableText().toString();
                filterGroups(editable);
                // The total stays unknown until the new reply arrives, which also keeps onScroll
                // from paging in the meantime.
                resultCount = -1;
                if (listView.getExpandableListAdapter() != null)
                    ((RecommendAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
                // appendMode true makes parseUserList clear filteredUsers again before adding the
                // page; showProgress false uses the footer spinner instead of a blocking dialog.
                userListTask = new UserListTask(RecommendActivity.this, editable,
                        filteredUsers.size(), 5, true, false);
                userListTask.execute();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // The footer is added once here; UserListTask toggles its visibility rather than adding or
        // removing it.
        footerLayout = new LinearLayout(RecommendActivity.this);
        AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        footerLayout.setLayoutParams(layoutParam);
        ProgressBar pb = new ProgressBar(RecommendActivity.this);
        footerLayout.addView(pb);
        listView.addFooterView(footerLayout);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fetches the next page only when the last row is visible, no load is in flight,
                // the total is known and larger than the loaded count, and the users section is
                // expanded. With a total of 12, pages start at 5 and then at 10; once 12 users are
                // loaded the test fails and paging stops.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                        && !getTypeface
                        && resultCount > filteredUsers.size()
                        && listView.isGroupExpanded(1)
                        && resultCount != -1) {
                    // Set before the task starts so that further scroll callbacks during this load
                    // are rejected.
                    getTypeface = true;
                    if (userListTask != null)
                        userListTask.setStopRequested(true);
                    // Paging keeps the current search text and adds to the list (appendMode
                    // false), starting at the current row count.
                    userListTask = new UserListTask(RecommendActivity.this, getAdapter
                            .getEditableText().toString(), filteredUsers.size(),
                            5, false, false);
                    userListTask.execute();
                }
            }
        });
        // Share mode swaps the title and send button label; it is known here because onCreate read
        // the extras before calling initViews.
        if (contentDetails != null) {
            categoryName.setText(this.getResources().getString(
                    R.string.share_with_user));
            getContentId
                    .setText(this.getResources().getString(R.string.share));
        }

    }

    /**
     * Fills setUserListTask and filteredUsers from one page of the user_list reply. It is called
     * from UserListTask.onPostExecute, so both lists change on the main thread. A JSON
     * error stops the loop part-way, and users parsed before the error stay in both lists.
     */
    public final void parseUserList(JSONObject jsWithResp, boolean isGroup) {
        try {
            JSONArray jsUsers = jsWithResp.getJSONArray("user_list");
            // result_count arrives as text. An unparsable value is printed and leaves resultCount
            // as it was.
            String resultCountVal = jsWithResp.optString("result_count");
            if (resultCountVal != null && resultCountVal.length() > 0) {
                try {
                    resultCount = Long.parseLong(resultCountVal);
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
            if (jsUsers != null) {
                // The flag receives UserListTask.appendMode: true for search tasks, which replace
                // filteredUsers with this page, and false for the first load and paging, which add
                // to it. setUserListTask is appended to in both cases.
                if (isGroup)
                    filteredUsers.clear();
                for (int i = 0; i < jsUsers.length(); i++) {
                    JSONObject jsUser = (JSONObject) jsUsers.get(i);
                    UserListVO listVO = new UserListVO();
                    listVO.setDesignation(jsUser.optString("designation"));
                    listVO.setName(jsUser.optString("name"));
                    listVO.setFuid(jsUser.optString("fuid"));
                    listVO.setLastActivityTime(jsUser
                            .optString("last_activity_time"));
                    // actualIndex is this user's position in setUserListTask, which keeps growing
                    // across pages and searches.
                    listVO.setActualIndex(setUserListTask.size());
                    String recommendAttr = jsUser
                            .optString("is_recommend_allowed");
                    // Only an exact "0" (any case) marks a user as not recommendable here;
                    // getChildView then disables that user's checkbox.
                    if (recommendAttr != null
                            && recommendAttr.equalsIgnoreCase("0"))
                        listVO.setRecommendongAllowed(false);
                    setUserListTask.add(listVO);
                    // A separate copy goes into filteredUsers, so checking a row in the list
                    // changes that copy and not the matching setUserListTask entry.
                    UserListVO listVOFiltered = new UserListVO();
                    listVOFiltered.setDesignation(listVO.getDesignation());
                    listVOFiltered.setName(listVO.getName());
                    listVOFiltered.setFuid(listVO.getFuid());
                    listVOFiltered.setLastActivityTime(listVO
                            .getLastActivityTime());
                    listVOFiltered.setRecommendongAllowed(listVO
                            .isRecommendongAllowed());
                    listVOFiltered.setActualIndex(listVO.getActualIndex());
                    filteredUsers.add(listVOFiltered);
                }
            }

        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Creates a picker over filteredUsers, adds its container to fullScreen hidden, and keeps it
     * in getUsers. UserListTask calls this on every non-empty reply, so getUsers refers to the
     * newest picker.
     */
    public final void buildAddGroupPanel() {
        getUsers = new RecommendUserPicker(this, filteredUsers);
        getUsers.setupView(R.layout.addgroupslayout);
        fullScreen.addView(getUsers.getContainer());
        getUsers.getContainer().setVisibility(View.GONE);
    }

    /**
     * Drops the adapter's cached visible lists and notifies it, so the next getChildrenCount and
     * header bind rebuild them from the current hide flags. Requires an adapter to be set on
     * listView.
     */
    public void refreshAdapters() {
        ((RecommendAdapter) listView.getExpandableListAdapter())
                .clearVisibleGroups();
        ((RecommendAdapter) listView.getExpandableListAdapter())
                .clearVisibleUsers();
        ((RecommendAdapter) listView.getExpandableListAdapter())
                .notifyDataSetChanged();
    }

    /**
     * Two fixed sections: index 0 lists the application's groups and index 1 the current search's
     * users, each filtered by its items' hide flags. Row and header views are inflated fresh on
     * each call rather than reusing convertView.
     */
    public class RecommendAdapter extends BaseExpandableListAdapter {

        public LayoutInflater inflater;
        /**
         * Caches rebuilt by getChildrenCount and read by getChild, so a section's count must be
         * taken before its children are fetched. Both are null after refreshAdapters.
         */
        public ArrayList<GroupsVO> visibleGroups;
        public ArrayList<UserListVO> visibleUsers;
        public Context context;

        public RecommendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Stores a new ImageLoader in the activity's addGroupPanel field.
            addGroupPanel = new ImageLoader(context);
            this.context = context;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Section 0 yields a GroupsVO and section 1 a UserListVO; both are handled here
            // through SelectableItem.
            final SelectableItem item = (SelectableItem) getChild(groupPosition, childPosition);
            View v;
            final TextView categoryName;
            v = inflater.inflate(R.layout.parentrecommendlayout, parent, false);
            categoryName = (TextView) v.findViewById(com.cysaro.mondelezphil.R.id.title);
            final CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
            ImageView edit = (ImageView) v.findViewById(R.id.edit);
            categoryName.setTypeface(getStatsView);
            // The edit icon shows only on group rows, and its click listener below casts the item
            // to GroupsVO.
            if (groupPosition == 0) {
                edit.setVisibility(View.VISIBLE);
            } else {
                edit.setVisibility(View.GONE);
            }
            // Users the server marks as not recommendable get a disabled checkbox and skip the
            // checked-state rebuild below.
            if (groupPosition == 1 && !((UserListVO) item).isRecommendongAllowed()) {
                checkBox.setEnabled(false);
            } else {
                if (item instanceof UserListVO) {
                    UserListVO user = (UserListVO) item;
                    String fuid = user.getFuid();
                    Boolean isSelected = false;
                    // On every bind, a user's checked state is rebuilt from filledChoices and the
                    // fuids toggled in applyUserListResponse. A preset match (trimmed fuid) is
                    // checked unless toggled, and any other user is checked only if toggled.
                    if(filledChoices != null){
                        for (int i = 0; i < filledChoices.length; i++) {
                            String choicevalue = filledChoices[i];
                            if (choicevalue.trim().equals(user.getFuid()))
                                isSelected = true;
                        }
                    }
                    // Example: with filledChoices holding "u1", an unflipped u1 is checked (true
                    // != false) and after one flip it is cleared (true != true). An unlisted u2 is
                    // checked only after a flip.
                    item.setChecked(isSelected != applyUserListResponse.contains(fuid));
                }
                // Group rows keep whatever checked flag they already carry, for example from the
                // select-all header.
                if (item.isChecked()) {
                    checkBox.setChecked(true);
                    // Binding a checked user row also records it in selectedUsers. The contains test
                    // keeps the list free of duplicates when rows are rebound.
                    if (item instanceof UserListVO && !selectedUsers.contains((UserListVO) item))
                        selectedUsers.add((UserListVO) item);
                } else {
                    checkBox.setChecked(false);
                }
            }
            // The listener is attached after the box state is set on a freshly inflated view, so
            // binding never fires it; only user taps and the title click below do.
            checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Every change to a user row flips its fuid in applyUserListResponse,
                            // whichever way the box moved.
                            if (item instanceof UserListVO) {
                                String fuid = ((UserListVO) item).getFuid();
                                toggleSelectedId(fuid);
                            }
                            if (isChecked) {
                                item.setChecked(true);
                                if (item instanceof UserListVO && !selectedUsers
                                        .contains((UserListVO) item))
                                    selectedUsers.add((UserListVO) item);
                            } else {
                                item.setChecked(false);
                                if (item instanceof UserListVO && selectedUsers.contains((UserListVO) item))
                                    selectedUsers.remove((UserListVO) item);
                            }
                        }
                    });
            // Tapping the title flips the box, which also fires the listener above. The
            // selectedUsers updates here repeat that work, and the contains checks keep them from
            // adding duplicates.
            categoryName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!item.isChecked()) {
                        checkBox.setChecked(true);
                        if (item instanceof UserListVO && !selectedUsers.contains((UserListVO) item))
                            selectedUsers.add((UserListVO) item);
                    } else {
                        checkBox.setChecked(false);
                        if (item instanceof UserListVO && selectedUsers.contains((UserListVO) item))
                            selectedUsers.remove((UserListVO) item);
                    }
                }

            });
            // Opens the picker in edit mode: it binds the group, marks its members checked in
            // setUserListTask, fills in the group name, labels the action button as edit and
            // refreshes the picker list before showing it.
            edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    GroupsVO group = (GroupsVO) item;
                    getUsers.setGroup(group);
                    syncCheckedState(group.getUsersOfGroup());
                    ((EditText) getUsers.getContainer().findViewById(
                            R.id.groupname)).setText(group.getName());
                    ((Button) getUsers.getContainer()
                            .findViewById(R.id.type)).setText(context
                            .getResources().getString(R.string.edit_group));
                    ListView l = (ListView) getUsers.getContainer()
                            .findViewById(R.id.listView);
                    ((BaseAdapter) l.getAdapter()).notifyDataSetChanged();
                    getUsers.getContainer().setVisibility(
                            View.VISIBLE);
                }
            });
            categoryName.setText(item.getName());
            return v;
        }

        @Override
        public long getChildId(int i, int j) {
            return 0;
        }

        /**
         * Rebuilds the section's visible list on every call as a side effect, so getChild
         * positions match the most recent count.
         */
        @Override
        public int getChildrenCount(int i) {
            if (i == 0)
                return filterVisibleGroups(AppState.getInstance().getMeta()
                        .getApplicationVO().getGroupList());
            else
                return filterVisibleUsers(filteredUsers);
        }

        /**
         * Copies the users whose hide flag is false into visibleUsers, keeping their order, and
         * returns how many there are; an empty input gives 0.
         */
        public final int filterVisibleUsers(ArrayList<UserListVO> originalUsers) {
            if (visibleUsers == null)
                visibleUsers = new ArrayList<UserListVO>();
            visibleUsers.clear();
            for (int index = 0; index < originalUsers.size(); index++) {
                UserListVO user = originalUsers.get(index);
                if (!user.isHide())
                    visibleUsers.add(user);
            }
            return visibleUsers.size();
        }

        /**
         * Same as filterVisibleUsers but for groups, whose hide flags are set by filterGroups.
         */
        public final int filterVisibleGroups(ArrayList<GroupsVO> originalGroups) {
            if (visibleGroups == null)
                visibleGroups = new ArrayList<GroupsVO>();
            visibleGroups.clear();
            for (int index = 0; index < originalGroups.size(); index++) {
                GroupsVO group = originalGroups.get(index);
                if (!group.isHide())
                    visibleGroups.add(group);
            }
            return visibleGroups.size();
        }

        @Override
        public Object getGroup(int index) {
            return null;
        }

        /**
         * Always two sections: groups first, then users.
         */
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public long getGroupId(int index) {
            return index;
        }

        /**
         * Builds a section header with a blue background, a white title and the section name plus
         * a count. The groups count is the number left visible after filtering; the users count is
         * the server total, shown only once it is known.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View v = null;
            TextView categoryName;
            v = inflater
                    .inflate(R.layout.parentrecommendlayout, parent, false);
            categoryName = (TextView) v.findViewById(com.cysaro.mondelezphil.R.id.title);
            CheckBox hdpiCheckBok = (CheckBox) v.findViewById(R.id.check);
            CheckBox check = (CheckBox) v.findViewById(R.id.checkall);
            check.setVisibility(View.GONE);
            ImageView edit = (ImageView) v.findViewById(R.id.edit);
            v.setBackgroundColor(Color.parseColor("#018cc8"));
            categoryName.setTextColor(Color.WHITE);
            // On hdpi screens the row's item checkbox is made invisible, which keeps its space in
            // the layout; on other densities it is removed from the layout.
            if (Utils.getDensityName(RecommendActivity.this).equalsIgnoreCase(
                    "hdpi"))
                hdpiCheckBok.setVisibility(View.INVISIBLE);
            else
                hdpiCheckBok.setVisibility(View.GONE);
            categoryName.setTypeface(getStatsView);
            check.setTypeface(getStatsView);
            categoryName.setPadding(50, 0, 0, 0);
            check.setVisibility(View.GONE);
            if (groupPosition == 0) {
                if (getFilteredUsers)
                    check.setChecked(true);
                // A null cache, as left by refreshAdapters, is rebuilt through getChildrenCount so
                // the count is current.
                if (visibleGroups == null)
                    categoryName.setText(RecommendActivity.this.getResources()
                            .getString(R.string.groups)
                            + "("
                            + getChildrenCount(groupPosition) + ")");
                else
                    categoryName.setText(RecommendActivity.this.getResources()
                            .getString(R.string.groups)
                            + "(" + visibleGroups.size() + ")");

            } else {
                if (getExtraUserIds)
                    check.setChecked(true);
                edit.setVisibility(View.INVISIBLE);
                // Example: before the first reply the header reads just the users label; after a
                // reply with result_count 12 it reads the label followed by (12), even when only 5
                // rows are loaded.
                if (resultCount == -1)
                    categoryName.setText(RecommendActivity.this.getResources()
                            .getString(R.string.users));
                else
                    categoryName.setText(RecommendActivity.this.getResources()
                            .getString(R.string.users)
                            + "("
                            + resultCount
                            + ")");
                // Expands the users section on each header bind, which onScroll relies on, since
                // it pages only while this section is expanded.
                listView.expandGroup(1);
            }
            // The header edit icon opens the picker in create mode: every user is unchecked, an
            // empty new group is bound and the name box is cleared.
            edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    syncCheckedState(new ArrayList<UserListVO>());
                    getUsers.setGroup(new GroupsVO());
                    ((EditText) getUsers.getContainer().findViewById(
                            R.id.groupname)).setText("");
                    ((Button) getUsers.getContainer()
                            .findViewById(R.id.type)).setText(context
                            .getResources().getString(R.string.create_group));
                    ListView l = (ListView) getUsers.getContainer()
                            .findViewById(R.id.listView);
                    ((BaseAdapter) l.getAdapter()).notifyDataSetChanged();
                    getUsers.getContainer().setVisibility(
                            View.VISIBLE);
                }
            });
            // Tapping anywhere on a header, or on its title, expands or collapses that section.
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleGroupExpanded(groupPosition);
                }
            });
            categoryName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleGroupExpanded(groupPosition);
                }
            });
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean selected) {
                    // Select-all for one section: checking while its flag is clear sets the flag
                    // and checks every visible item, and any change while the flag is set clears
                    // it and unchecks them. Unchecking while the flag is already clear does
                    // nothing.
                    if (groupPosition == 1) {
                        if (selected && !getExtraUserIds) {
                            getExtraUserIds = true;
                            for (int i = 0; i < visibleUsers.size(); i++) {
                                visibleUsers.get(i).setChecked(true);
                                notifyDataSetChanged();
                            }
                        } else if (getExtraUserIds) {
                            getExtraUserIds = false;
                            for (int i = 0; i < visibleUsers.size(); i++) {
                                visibleUsers.get(i).setChecked(false);
                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (selected && !getFilteredUsers) {
                            getFilteredUsers = true;
                            for (int i = 0; i < visibleGroups.size(); i++) {
                                visibleGroups.get(i).setChecked(true);
                                notifyDataSetChanged();
                            }
                        } else if (getFilteredUsers) {
                            getFilteredUsers = false;
                            for (int i = 0; i < visibleGroups.size(); i++) {
                                visibleGroups.get(i).setChecked(false);
                                notifyDataSetChanged();
                            }
                        }
                    }

                }
            });
            return v;
        }

        /**
         * Setting a cache to null makes the next header bind or count rebuild it from scratch.
         */
        public void clearVisibleGroups() {
            visibleGroups = null;
        }

        public void clearVisibleUsers() {
            visibleUsers = null;
        }

        @Override
        public boolean isChildSelectable(int i, int j) {
            return true;
        }

        /**
         * Positions count visible items only, taken from the caches that getChildrenCount built.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0)
                return visibleGroups.get(childPosition);
            else
                return visibleUsers.get(childPosition);

        }

        public final void toggleGroupExpanded(int groupPosition) {
            if (listView.isGroupExpanded(groupPosition))
                listView.collapseGroup(groupPosition);
            else
                listView.expandGroup(groupPosition);
        }

        /**
         * Adds the fuid if absent and removes it if present. Example: flipping u1 twice leaves the
         * list without u1.
         */
        public void toggleSelectedId(String fuid) {
            if (applyUserListResponse.contains(fuid))
                applyUserListResponse.remove(fuid);
            else
                applyUserListResponse.add(fuid);
        }

        /**
         * Clears every entry in setUserListTask, then checks those whose fuid matches one in the
         * given list, ignoring case; an empty list leaves everyone unchecked. The parameter hides
         * the activity's selectedUsers field, which is not touched here.
         */
        public void syncCheckedState(ArrayList<UserListVO> selectedUsers) {
            for (int index = 0; index < setUserListTask.size(); index++) {
                setUserListTask.get(index).setChecked(false);
                for (int i = 0; i < selectedUsers.size(); i++) {
                    if (selectedUsers.get(i).getFuid()
                            .equalsIgnoreCase(
                                    setUserListTask.get(index)
                                            .getFuid())) {
                        setUserListTask.get(index).setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Hides groups whose name does not contain the search text, ignoring case. Pattern.quote makes
     * the text match literally, so characters such as '.' or '(' have no regex meaning. Empty text
     * unhides every group. Example: with "sal", "Sales" stays visible and "HR" is hidden.
     */
    public final void filterGroups(String editable) {
        boolean refreshAdapter = false;
        ArrayList<GroupsVO> groupsToFilter = AppState.getInstance().getMeta()
                .getApplicationVO().getGroupList();
        for (int index = 0; index < groupsToFilter.size(); index++) {
            GroupsVO group = groupsToFilter.get(index);
            Pattern pattern = Pattern.compile(Pattern.quote(editable),
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(group.getName());
            // find() looks for the text anywhere in the name, not only at the start.
            if (!matcher.find() && !editable.equalsIgnoreCase("")) {
                if (!group.isHide()) {
                    group.setHide(true);
                    refreshAdapter = true;
                }
            } else {
                if (group.isHide()) {
                    group.setHide(false);
                    refreshAdapter = true;
                    if (getFilteredUsers)
                        getFilteredUsers = false;
                }
            }
        }
        // The adapter is refreshed only when at least one hide flag actually changed.
        if (refreshAdapter)
            refreshAdapters();
    }

    /**
     * Requires getUsers to be set, that is, a non-empty user list must have arrived.
     */
    public void hideAddGroupPanel() {
        getUsers.getContainer().setVisibility(View.GONE);
    }

    /**
     * Back first closes an open picker. Otherwise the screen finishes with RESULT_OK and
     * selectedUsers in the EditedResults extra.
     */
    public final void handleBackPress() {
        if (getUsers != null
                && getUsers.getContainer().getVisibility() == View.VISIBLE)
            hideAddGroupPanel();
        else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("com.drona.EditedResults",
                    selectedUsers);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Sending needs at least one pick from three sources: a checked entry in setUserListTask, a
     * flipped fuid in applyUserListResponse, or a checked group in the application's group list.
     * The groups are scanned only when the first two found nothing.
     */
    public final void onSendClicked() {
        boolean preCondition = false;
        for (int i = 0; i < setUserListTask.size(); i++) {
            if (setUserListTask.get(i).isChecked()) {
                preCondition = true;
                break;
            }
        }
        if (applyUserListResponse.size() > 0)
            preCondition = true;
        if (!preCondition) {
            AppVO appInfo = AppState.getInstance().getMeta().getApplicationVO();
            for (int index = 0; index < appInfo.getGroupList().size(); index++) {
                GroupsVO group = appInfo.getGroupList().get(index);
                if (group.isChecked()) {
                    preCondition = true;
                    break;
                }
            }
        }
        // Recommendations ask for an optional note first; shares skip the dialog and send an empty
        // message.
        if (preCondition && contentDetails == null) {
            showNoteDialog(
                    this.getResources().getString(
                            R.string.add_note_message), this
                            .getResources().getString(R.string.add_note), this
                            .getResources().getString(R.string.send), this
                            .getResources().getString(R.string.cancel));
        }
        else if (preCondition) {
            new SendRecommendationTask(RecommendActivity.this)
                    .execute("");
        } else
            NotificationHelper
                    .handleNotification(this, this.getResources().getString(
                            R.string.systemmessage), this.getResources()
                            .getString(R.string.not_selected_any_answer), 11, 0, false, "");
    }

    /**
     * Shows a dialog with a description, a note box and two buttons. It cannot be cancelled, so
     * only the buttons close it; the first starts SendRecommendationTask with the typed note,
     * which becomes user_message, and the second just closes.
     */
    public void showNoteDialog(String message, String title, String btn1Text,
                               String btn2Text) {
        final MessageDialog dialog = new MessageDialog(this,
                android.R.style.Theme_Dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow()
                .setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                        R.drawable.icon);
        dialog.setTitle(title);
        final Button yesButton = (Button) dialogView.findViewById(R.id.yes);
        Button noButton = (Button) dialogView.findViewById(R.id.no);
        TextView desc = (TextView) dialogView.findViewById(R.id.description);
        final EditText editText = (EditText) dialogView
                .findViewById(R.id.edittext);
        editText.setGravity(Gravity.TOP);
        desc.setTypeface(getStatsView);
        editText.setTypeface(getStatsView);
        desc.setText(message);
        editText.setVisibility(View.VISIBLE);
        yesButton.setTypeface(getStatsView);
        noButton.setTypeface(getStatsView);
        yesButton.setText(btn1Text);
        noButton.setText(btn2Text);
        editText.setHint(this.getResources().getString(R.string.enter_message));
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new SendRecommendationTask(RecommendActivity.this)
                        .execute(editText.getText().toString());
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * System back takes the same path as the back icon.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Clearing the text fires the text watcher, which restarts the search with an
                // empty key and unhides every group.
                getAdapter.setText("");
                break;
            case R.id.back:
                handleBackPress();
                break;
            case R.id.send:
                onSendClicked();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause and resume bookkeeping is delegated to Utils; here Utils runs before super, while
        // onResume runs its Utils calls with the pause_resume_info_Pref preferences before calling
        // super.
        Utils.handleActivityPause(RecommendActivity.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Utils.initializeTracker();
        getSearchText = getSharedPreferences("pause_resume_info_Pref",
                Context.MODE_PRIVATE);
        Utils.handlePauseResume(RecommendActivity.this, getSearchText);
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Runs the send off the main thread. With no contentDetails it posts a recommendContent
     * request and reports the reply; with contentDetails it records and queues a file upload and
     * opens the upload screen.
     */
    public class SendRecommendationTask extends AsyncTask<String, String, String> {
        public Dialog progressDialog;
        public CategoryManager apiClient;
        public Activity activity;

        /**
         * progressDialog exists only in recommend mode, and onPreExecute and onPostExecute test
         * contentDetails the same way before touching it.
         */
        public SendRecommendationTask(
                Context context) {
            activity = (Activity) context;
            apiClient = new CategoryManager(context);
            if (contentDetails == null)
                progressDialog = new Dialog(context);
        }

        @Override
        public String doInBackground(String... message) {
            String recommdationStatus = null;
            if (apiClient == null)
                apiClient = new CategoryManager(activity);
            // Without a usable network the task returns "offline", which onPostExecute turns into
            // the no-connectivity message.
            if (Utils.isNetworkUsable(activity)) {
                JSONArray userIds = new JSONArray();
                // The recipient list is built once and used by both the recommend and the share
                // branch.
                collectFuids(userIds);
                if (contentDetails == null) {
                    try {
                        JSONObject jsonObjectMessage = new JSONObject();
                        jsonObjectMessage
                                .put("uid",
                                        DBManager
                                                .getInstance()
                                                .getUserIdByDevice(
                                                        AppState
                                                                .getInstance()
                                                                .getDeviceId(getApplicationContext())));
                        jsonObjectMessage.put("cid", contentId);
                        jsonObjectMessage.put("user_message", message[0]);
                        jsonObjectMessage.accumulate("fuid_list", userIds);
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("data", jsonObjectMessage);
                        jsonData.put("type", "recommendContent");
                        jsonData.put("channel", DBManager.getInstance().getChannel(
                                getUserListTask, activity));
                        // The request is wrapped in a one-element array and the outer brackets are
                        // then cut off, so the posted text is that single object: "[{...}]"
                        // becomes "{...}".
                        JSONArray mainArray = new JSONArray();
                        mainArray.put(0, jsonData);
                        String mainData = mainArray
                                .toString()
                                .substring(
                                        mainArray.toString().indexOf("[") + 1,
                                        mainArray.toString().lastIndexOf("]"));
                        recommdationStatus = apiClient.postRequest(
                                mainData, "Community.aspx", 276).toString();
                        // Parsing and re-serialising the reply confirms that it is JSON; a plain
                        // status word throws here and is returned by the catch below.
                        return new JSONObject(recommdationStatus).toString();
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                        // a non-JSON reply (e.g. "timedout") is passed on for the error dialogs
                        return recommdationStatus;
                    }
                } else {
                    try {
                        // Upload ids join the file name, a timestamp in this pattern and
                        // AppState's unique id with double underscores, for example
                        // "pic.jpg__<timestamp>__<id>". In the pattern, "hh" is the 12-hour field.
                        String uploadDate = new SimpleDateFormat(
                                "yy-MM-dd_hh-mm-ss").format(new Date());
                        String cid = "";
                        // The file name is the text after the last '/', or the whole path when
                        // there is none, since lastIndexOf then returns -1 and the substring
                        // starts at 0.
                        String filepath = getIntent().getExtras().getString("filepath");
                        String filename = filepath.substring(
                                filepath.lastIndexOf("/") + 1, filepath.length());
                        // contentDetails must hold a JSON object with a data object inside. The
                        // note goes into data as share_message and the recipients as user_list,
                        // while the outer type decides how upload_id is written.
                        JSONObject jsonData = new JSONObject(contentDetails);
                        String outerType = jsonData.optString("type");
                        JSONObject jsonObject = jsonData.getJSONObject("data");
                        String content_type = jsonObject
                                .optString("content_type");
                        jsonObject.put("share_message", message[0]);
                        jsonObject.put("user_list", userIds);
                        // createContent takes a single id string, and createGalleryContent takes
                        // an array holding one id and caption object. Any other type gets no
                        // upload_id, and cid stays empty.
                        if (outerType.equalsIgnoreCase("createContent")) {
                            cid = filename + "__" + uploadDate + "__"
                                    + AppState.getInstance().getUniqueId();
                            jsonObject.put("upload_id", cid);
                        } else if (outerType
                                .equalsIgnoreCase("createGalleryContent")) {
                            JSONArray jsonAttachmentIds = new JSONArray();
                            JSONObject jsonChild = new JSONObject();
                            for (int i = 0; i < 1; i++) {
                                cid = filename + "__" + uploadDate + "__"
                                        + AppState.getInstance().getUniqueId();
                                jsonChild.put("id", cid);
                                jsonChild.put("caption", "");
                                jsonAttachmentIds.put(jsonChild);
                            }
                            jsonObject.put("upload_id", jsonAttachmentIds);
                        }
                        // The record and upload are created only if the file is still on disk. The
                        // record starts at 0 bytes, marked as uploading, and carries the whole
                        // modified contentDetails JSON.
                        File file = new File(filepath);
                        if (file.exists()) {
                            UploadedVO vo = new UploadedVO();
                            vo.setBytes(0);
                            vo.setCid(cid);
                            vo.setUploading(true);
                            vo.setType(content_type);
                            vo.setFilePath(filepath);
                            vo.setJsonObject(jsonData.toString());
                            DBManager.getInstance().saveFileUploading(vo);
                            UploadManager uploadManager = new UploadManager(
                                    RecommendActivity.this);
                            if (DBManager.getInstance().isSecurityEnabled(
                                    AppState.getInstance().getDeviceId(RecommendActivity.this)))
                                uploadManager
                                        .enqueue(
                                                null,
                                                vo.getCid(),
                                                vo.getPercentage(),
                                                "https://api.service.example/interface/v3/interface/MultipartUpload.aspx",
                                                vo);
                            else
                                uploadManager
                                        .enqueue(
                                                null,
                                                vo.getCid(),
                                                vo.getPercentage(),
                                                "https://api.service.example/interface/v3/interface/MultipartUpload.aspx",
                                                vo);
                            // Opens the download manager screen on its combined uploads view,
                            // flagged as coming from a notification.
                            Intent intent = new Intent(RecommendActivity.this,
                                    DownloadManagerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "upload_combined_all");
                            bundle.putBoolean("notification", true);
                            intent.putExtra("bundle", bundle);
                            Utils.startActivitySafely(RecommendActivity.this,
                                    intent, true);
                        } else {
                            NotificationHelper
                                    .handleNotification(activity,
                                            RecommendActivity.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.systemmessage),
                                            RecommendActivity.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.content_deleted_by_user),
                                            11, 0, false, "");
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                }
            } else {
                recommdationStatus = "offline";
                return recommdationStatus;
            }
            // The share branch ends here on success or failure, so onPostExecute receives null and
            // shows nothing further.
            return null;
        }

        @Override
        public void onPreExecute() {
            if (contentDetails == null) {
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        -16777216);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(activity);
                progressDialog.setContentView(progressBar);
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(String responseMessage) {
            if (contentDetails == null)
                progressDialog.dismiss();
            if (responseMessage != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseMessage);
                    if (contentDetails == null) {
                        // success means the recommendation went through; a resp key gets no
                        // message in this mode.
                        if (jsonObject.has("success")) {
                            NotificationHelper
                                    .handleNotification(activity,
                                            RecommendActivity.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.systemmessage),
                                            RecommendActivity.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.recommend_successfull),
                                            11, 0, false, "");
                        } else if (jsonObject.has("resp")) {

                        }
                    } else {
                        // For share replies, cid means the file was sent; otherwise the resp codes
                        // map to specific errors, and codes not listed here show nothing.
                        if (jsonObject.has("cid")) {
                            NotificationHelper
                                    .handleNotification(activity,
                                            RecommendActivity.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.systemmessage),
                                            RecommendActivity.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.file_sent_succesfully),
                                            11, 0, false, "");
                        } else if (jsonObject.has("resp")) {
                            String resp = jsonObject.optString("resp");
                            if (resp.equalsIgnoreCase("0")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.server_exception),
                                                11, 0, false, "");
                            } else if (resp.equalsIgnoreCase("2")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.no_right_ugc),
                                                11, 0, false, "");
                            } else if (resp.equalsIgnoreCase("3")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.ugc_title_exists),
                                                11, 0, false, "");
                            } else if (resp.equalsIgnoreCase("4")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.file_extension_unsupported),
                                                11, 0, false, "");
                            } else if (resp.equalsIgnoreCase("5")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.contenttype_unsupported),
                                                11, 0, false, "");
                            } else if (resp.equalsIgnoreCase("6")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.conversion_failed),
                                                11, 0, false, "");
                            } else if (resp.equalsIgnoreCase("7")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.ugc_upload_failed),
                                                11, 0, false, "");
                            } else if (resp.equalsIgnoreCase("9")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.ugc_push_licence_expired),
                                                11, 0, false, "");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Plain status words: timedout, wrongsettings (which uses a different title
                    // and passes 16 instead of 11), offline, and anything else, which is shown as
                    // a server exception.
                    if (responseMessage.equalsIgnoreCase("timedout")) {
                        NotificationHelper
                                .handleNotification(activity,
                                        RecommendActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.systemmessage),
                                        RecommendActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.connection_timeout_exception),
                                        11, 0, false, "");
                    } else if (responseMessage
                            .equalsIgnoreCase("wrongsettings")) {
                        NotificationHelper
                                .handleNotification(activity,
                                        RecommendActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.server_connection_error),
                                        RecommendActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.wrongproxysettings),
                                        16, 0, false, "");
                    } else if (responseMessage.equalsIgnoreCase("offline")) {
                        NotificationHelper
                                .handleNotification(activity,
                                        RecommendActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.systemmessage),
                                        RecommendActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.no_connectivity),
                                        11, 0, false, "");
                    }
                    else {
                        NotificationHelper
                                .handleNotification(activity,
                                        RecommendActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.systemmessage),
                                        RecommendActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.server_exception),
                                        11, 0, false, "");
                    }
                    Utils.logException(e, "", "");
                }
            }
        }

        /**
         * Merges recipients in three passes without duplicates: members of every checked group,
         * every checked entry in setUserListTask, then every fuid in applyUserListResponse.
         * Example: a checked group with u1 and u2, checked user u2 and flipped u3 give [u1, u2,
         * u3]. Duplicates are matched exactly, not ignoring case.
         */
        public final void collectFuids(JSONArray userIds) {
            ArrayList<String> filteredFUids = new ArrayList<String>();
            AppVO appInfo = AppState.getInstance().getMeta().getApplicationVO();
            for (int i = 0; i < appInfo.getGroupList().size(); i++) {
                GroupsVO group = appInfo.getGroupList().get(i);
                if (group.isChecked()) {
                    for (int j = 0; j < group.getUsersOfGroup().size(); j++) {
                        UserListVO user = group.getUsersOfGroup().get(j);
                        if (!filteredFUids.contains(user.getFuid()))
                            filteredFUids.add(user.getFuid());
                    }
                }
            }
            for (int k = 0; k < setUserListTask.size(); k++) {
                if (setUserListTask.get(k).isChecked()) {
                    UserListVO user = setUserListTask.get(k);
                    if (!filteredFUids.contains(user.getFuid()))
                        filteredFUids.add(user.getFuid());
                }
            }
            for (int l = 0; l < applyUserListResponse.size(); l++) {
                if (!filteredFUids.contains(applyUserListResponse.get(l)))
                    filteredFUids.add(applyUserListResponse.get(l));
            }
            for (int i = 0; i < filteredFUids.size(); i++)
                userIds.put(filteredFUids.get(i));
        }
    }

    /**
     * Fetches one page of users for a search key. doInBackground only stores the parsed reply; the
     * lists change in onPostExecute on the main thread, and a task whose stopRequested is set
     * leaves them alone.
     */
    public class UserListTask extends AsyncTask<String, String, String> {
        public CategoryManager apiClient;
        public Dialog progressDialog;
        public Activity activity;
        public String searchKey;
        public int startIndex;
        public int pageSize;
        public boolean stopRequested;
        public boolean appendMode;
        public boolean showProgress;
        /**
         * Reply holding user_list, set in doInBackground and read in onPostExecute; AsyncTask
         * makes fields written in the background visible to onPostExecute.
         */
        private JSONObject pendingUserList;

        public UserListTask(Context context, String searchKey, int startIndex,
                            int pageSize, boolean appendMode, boolean showProgress) {
            activity = (Activity) context;
            apiClient = new CategoryManager(context);
            progressDialog = new Dialog(context);
            this.searchKey = searchKey;
            this.startIndex = startIndex;
            this.pageSize = pageSize;
            this.appendMode = appendMode;
            this.showProgress = showProgress;
        }

        @Override
        public String doInBackground(String... message) {
            if (apiClient == null)
                apiClient = new CategoryManager(activity);
            JSONObject jsUserListTask = null;
            String userListTaskStr = null;
            JSONObject jsonData = null;
            JSONArray userListArr = null;
            try {
                JSONObject jsonObjectMessage = new JSONObject();
                jsonObjectMessage
                        .put("uid",
                                DBManager
                                        .getInstance()
                                        .getUserIdByDevice(
                                                AppState.getInstance()
                                                        .getDeviceId(getApplicationContext())));
                jsonObjectMessage.put("list_type", "recommend");
                // The start index and page size are sent as strings.
                jsonObjectMessage.put("start_index", startIndex + "");
                jsonObjectMessage.put("page_size", pageSize + "");
                jsonObjectMessage.put("search_key", searchKey);
                jsonData = new JSONObject();
                jsonData.put("data", jsonObjectMessage);
                jsonData.put("type", "getUserListNew");
                jsonData.put("channel", DBManager.getInstance().getChannel(
                        getUserListTask, activity));
                userListArr = new JSONArray();
                userListArr.put(0, jsonData);
            } catch (JSONException e) {
                Utils.logException(e, "", "");
            }
            if (userListArr != null) {
                // As in SendRecommendationTask, the array's outer brackets are cut so that the
                // posted text is the single request object.
                String userListMsg = userListArr
                        .toString()
                        .substring(
                                userListArr.toString().indexOf("[") + 1,
                                userListArr.toString().lastIndexOf("]"));
                if (Utils.isNetworkUsable(activity)) {
                    try {
                        String responseStr = apiClient.postRequest(userListMsg,
                                "Community.aspx", 276).toString();
                        jsUserListTask = new JSONObject(responseStr);
                        // The stop flag is checked only after the network call, so a superseded
                        // request still completes but its reply is dropped.
                        if (stopRequested) {
                            return "stop";
                        } else {
                            if (jsUserListTask.has("user_list")) {
                                pendingUserList = jsUserListTask;
                            } else if (jsUserListTask.has("resp")) {
                                String response = jsUserListTask
                                        .getString("resp");
                                return response;
                            }
                            return responseStr;
                        }

                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                } else {
                    userListTaskStr = "offline";
                    return userListTaskStr;
                }
            }
            return userListTaskStr;
        }

        @Override
        public void onPreExecute() {
            if (showProgress) {
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        -16777216);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(activity);
                progressDialog.setContentView(progressBar);
                progressDialog.show();
            } else
                footerLayout.setVisibility(View.VISIBLE);
            if (setGroupsAllChecked.getVisibility() == View.VISIBLE)
                setGroupsAllChecked.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(String responseMessage) {
            if (showProgress)
                progressDialog.dismiss();
            // The reply is applied only while this screen is the top activity; otherwise the
            // loading flag and the footer are left as they are.
            if (Utils.getTopActivityName(activity).equalsIgnoreCase(RecommendActivity.this.getClass().getName())) {
                // Cleared before the stop check, so a superseded task still lets paging resume.
                getTypeface = false;
                if (!stopRequested) {
                    if (pendingUserList != null)
                        parseUserList(pendingUserList, appendMode);
                    // Any rows at all show the send button, rebuild the picker and either create
                    // the adapter (first non-empty reply) or refresh it.
                    if (filteredUsers.size() > 0) {
                        getContentId.setVisibility(View.VISIBLE);
                        buildAddGroupPanel();
                        if (listView.getAdapter() == null) {
                            adapter = new RecommendAdapter(RecommendActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Errors are reported only for an empty search key, so a search that finds
                        // nothing stays silent. Example: a reply with an empty user_list for key
                        // "" shows the no-users message.
                        if (responseMessage != null
                                && searchKey.length() == 0) {
                            if (responseMessage.equalsIgnoreCase("2")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.view_user_disallowed),
                                                11, 0, false, "");
                            } else if (responseMessage
                                    .equalsIgnoreCase("timedout")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.connection_timeout_exception),
                                                11, 0, false, "");
                            } else if (responseMessage
                                    .equalsIgnoreCase("wrongsettings")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.server_connection_error),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.wrongproxysettings),
                                                16, 0, false, "");
                            } else if (responseMessage
                                    .equalsIgnoreCase("offline")) {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.no_connectivity),
                                                11, 0, false, "");
                            } else {
                                NotificationHelper
                                        .handleNotification(activity,
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                RecommendActivity.this
                                                        .getResources()
                                                        .getString(
                                                                R.string.no_usersfor_recommendation),
                                                11, 0, false, "");
                            }
                        } else if (responseMessage == null)
                            setGroupsAllChecked.setVisibility(View.VISIBLE);
                    }

                }
                // The footer is hidden after every reply handled on this screen, including
                // superseded ones.
                footerLayout.setVisibility(View.GONE);
            }

        }

        /**
         * Setting it at any time before onPostExecute runs makes this task discard its reply.
         */
        public void setStopRequested(boolean stopRequested) {
            this.stopRequested = stopRequested;
        }

    }
}
