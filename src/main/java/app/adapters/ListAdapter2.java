/*
 * Supplies the rows of a ListActivity feed from a LinkedList of DataVO items, inflating a new row
 * layout for each item type and wiring like, bookmark, comment, recommend, delete and open actions
 * onto it. The list is the caller's own object, so addToTop, refreshItems, removeAt, deleteAt and
 * the update methods change what the caller holds. Row taps publish the chosen item, its cid and
 * the list to the AppState singleton before content or the comments screen opens. Like and
 * bookmark changes are written to DBManager before their network request is sent. Inbox mode, read
 * from AppState on every bind, adds read markers, time labels and delete and recommender controls.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.mondelezphil.R;

import app.notification.AppState;
import app.notification.PlayerViews;
import app.db.DBManager;
import common.imageloader.ImageLoader;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * getView keeps no recycling state: every call inflates a new layout. The layout-size fields below
 * are recomputed there on each bind, except avatarSize, which only the constructors set.
 */
public class ListAdapter2 extends BaseAdapter {
    /**
     * The owning screen. Its topBar, mainListView, status text, filter and category lists and
     * adapter are read and changed directly, both here and from the row click listeners.
     */
    public ListActivity activity;
    public LayoutInflater inflater;
    /**
     * One ImageLoader per adapter, built from the constructor's context and handed to
     * categoryManager.bindItemView for every row.
     */
    public ImageLoader thumbnails;
    /**
     * This is the same list object the constructor receives, cast rather than copied. Edits made
     * here change the caller's list, and edits the caller makes show up here.
     */
    public LinkedList<DataVO> items;
    public Context context;
    public AppVO appInfo;
    /**
     * Pixel sizes passed to categoryManager.bindItemView. screenWidth is the display width; the
     * other three are Utils.dpToPx of 45, 35 and 38.
     */
    public int screenWidth, continueBarMargin, headerInset, avatarSize;

    /**
     * The anonymous click listeners use this to reach the owning activity through
     * ListAdapter2.this.
     */
    public static ListActivity getActivity(ListAdapter2 listAdapter) {
        return listAdapter.activity;
    }

    /**
     * Sizes the list view and the top padding from the display, stores the data and app info, and
     * precomputes the binding sizes. allData must really be a LinkedList.
     */
    public ListAdapter2(ListActivity mainActivity, Context context, int activityIndex, List<DataVO> allData, AppVO appVO) {
        this.activity = mainActivity;
        this.inflater = LayoutInflater.from(context);
        this.thumbnails = new ImageLoader(context);
        // topBarHeight is first set to the full display height in pixels. getView replaces it with
        // the topBar's own layout height on every bind, so this value only shapes the list padding
        // until the first row is drawn.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.activity.topBarHeight = displayMetrics.heightPixels;
        // Both constructors cast here, so a List of any other type throws ClassCastException and
        // the adapter is not created.
        this.items = (LinkedList<DataVO>) allData;
        this.context = context;
        this.appInfo = appVO;
        int padding = Utils.dpToPx(this.activity, 5);
        // The top padding is 8% of the display height plus the 5-unit value. For a 1920-pixel-tall
        // display, (int)(1920 * 0.08) gives 153, and Utils.dpToPx(5) is added to that. The right
        // padding is a fixed 10 pixels.
        this.activity.mainListView.setPadding(0, (int)(this.activity.topBarHeight*0.08) + padding, 10, 0);
        this.screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        this.continueBarMargin = Utils.dpToPx(context, 45);
        this.headerInset = Utils.dpToPx(context, 35);
        this.avatarSize = Utils.dpToPx(context, 38);

        SharedPreferences readUnreadInbox = this.activity.getSharedPreferences("inbox_read_unread_Pref", Context.MODE_PRIVATE);

        try {
            AppState.getInstance().isInbox();
        } catch (Exception e) {
        }

    }

    /**
     * This constructor is for bookmark lists. It sets context, which getView uses for dp
     * conversions.
     */
    public ListAdapter2(ListActivity mainActivity, Context context, int activityIndex, List<DataVO> allData, boolean bookmarks, AppVO appVO) {
        this.activity = mainActivity;
        this.inflater = LayoutInflater.from(context);
        this.thumbnails = new ImageLoader(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Like the other constructor, this stores the full display height as topBarHeight until
        // getView resets it.
        mainActivity.topBarHeight = displayMetrics.heightPixels;
        this.items = (LinkedList<DataVO>) allData;
        this.context = context;
        this.appInfo = appVO;
        int padding = Utils.dpToPx(mainActivity, 5);
        // This top padding is the whole display height plus the 5-unit value, with no 8% factor.
        // getView later recomputes it from the topBar height.
        mainActivity.mainListView.setPadding(0, mainActivity.topBarHeight + padding, 10, 0);
        this.screenWidth = mainActivity.getWindowManager().getDefaultDisplay().getWidth();
        this.continueBarMargin = Utils.dpToPx(context, 45);
        this.headerInset = Utils.dpToPx(context, 35);
        this.avatarSize = Utils.dpToPx(context, 38);
        // Every item passed in is recorded as bookmarked (status 1) in DBManager, so
        // DBManager.isBookmarked reports true for each of them when their rows are bound.
        for (int i = 0; i < items.size(); i++) {
            DBManager.getInstance().saveBookmark(items.get(i).getCid(), 1);
        }
        mainActivity.getSharedPreferences("inbox_read_unread_Pref", Context.MODE_PRIVATE);
    }

    /**
     * Puts the item at index 0 and does not call notifyDataSetChanged. Any exception is logged
     * with code 9078 and the device id instead of being thrown.
     */
    public void addToTop(DataVO dataVO){
        try{
            items.addFirst(dataVO);
        }catch (Exception e){
            Utils.logExceptionDetails(9078,
                    "Error in AddToTop ListActivity:"
                            + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);

        }
    }
    /**
     * Merges a fresh batch into items by cid. When the activity's newItemsCount is 10 or more, the
     * activity's displayItems and items are both cleared and the list redraws empty instead of
     * merging. Otherwise, items present in both lists are replaced in place, items missing from
     * newItems are dropped, and new cids are appended unless they appear in deletedItems. Example:
     * items [A, B, C] and newItems [B2 with B's cid, D] give [B2] after removal and [B2, D] after
     * insertion. Any exception ends the merge silently.
     */
    public void refreshItems(LinkedList<DataVO> newItems,LinkedList<DataVO> deletedItems) {
        try {
            if (activity.newItemsCount >= 10) {
                activity.displayItems.clear();
                items.clear();
                // The redraw goes through the activity's current adapter. The null check skips it
                // when the activity has no adapter set.
                if(activity.getListAdapter()!=null)
                    activity.getListAdapter().notifyDataSetChanged();
            } else {
                // Remove those items, which are not in newItem

                LinkedList<DataVO> removedItems = new LinkedList<>();
                // Items whose cid is absent from newItems are only collected here, not removed
                // inside this loop. Removing by index while iterating would shift later items and
                // skip one.
                for (int i = 0; i < items.size(); i++) {
                    if (!Utils.containsCid(newItems, items.get(i).getCid())) {
                        removedItems.add(items.get(i));
                    } else {
                        try {
                            // The entry is swapped for the incoming object with the same cid at
                            // the same index, so the row keeps its position but shows the new
                            // data. Remove followed by add at i leaves the size unchanged, so the
                            // outer index stays valid.
                            for (int j = 0; j < newItems.size(); j++) {
                                if (newItems.get(j).getCid().equals(items.get(i).getCid())) {
                                    items.remove(i);
                                    items.add(i, newItems.get(j));
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // List.remove(Object) takes out the first element equal to each collected item.
                // This runs only after the scan has finished.
                for (int i = 0; i < removedItems.size(); i++) {
                    items.remove(removedItems.get(i));
                }

                // Insert those items, whic hare not in current list.
                for (int i = 0; i < newItems.size(); i++) {
                    if (!Utils.containsCid(items, newItems.get(i).getCid())) {
                        if(!Utils.containsCid(deletedItems, newItems.get(i).getCid())) {
                            items.add(newItems.get(i));
                        }
                    }
                }

            }
        } catch (Exception ex) {
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * An index outside the list returns null instead of throwing. getView then fails at
     * vo.getType() and falls back to its placeholder row.
     */
    @Override
    public DataVO getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so a row's id changes whenever an item is inserted or
        // removed above it.
        return position;
    }

    /**
     * Does nothing unless ListActivity.bookmarkMode is set. Any exception, such as a bad position,
     * is swallowed.
     */
    public void removeAt(int position) {
        try {
            if (ListActivity.bookmarkMode) {
                items.remove(position);
                activity.getListAdapter().notifyDataSetChanged();
                // The count is read from the activity's adapter after the redraw. Removing the
                // last bookmark (count 1 becomes 0) shows
                // R.string.no_bookmarkedContents_available; any other count hides the status text.
                if (activity.getListAdapter().getCount() == 0) {
                    activity.showStatusMessage(
                            activity.getResources().getString(R.string.no_bookmarkedContents_available));
                } else {
                    activity.statusInfoText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    public void deleteAt(int position) {
        try {
            // The inbox id is read before items.remove, so the database row and the list entry
            // refer to the same item. Reversing the order would delete the next item's row. The
            // arguments are the inbox id, the table inbox_cache_table and the column _cid.
            DBManager.getInstance().deleteFromTable(items.get(position).getInbox_id(), "inbox_cache_table", "_cid");
            items.remove(position);
            activity.getListAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the item's comments count and redraws. Nothing is written to the database here.
     */
    public void updateComments(int position, int commentsCount) {
        try {
            Utils.logByLevel("e", "refereshCommentsData", "setting data");
            items.get(position).setComments(commentsCount);
            activity.getListAdapter().notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    public void updateLikes(int position, int likesCount) {
        try {
            Utils.logByLevel("d", "refereshLikesData", "setting data");
            // Negative counts are clamped, so updateLikes(3, -1) stores 0 likes on the item at
            // index 3.
            if (likesCount < 0)
                likesCount = 0;
            items.get(position).setLikes(likesCount);
            activity.getListAdapter().notifyDataSetChanged();
            // The record to persist is chosen in order: the saved-downloads copy if its cid
            // matches the item's (case-insensitive), then the temp-cache copy if its cid matches,
            // else the list item itself. When a stored copy is used, it is also removed from and
            // appended to the AppState content list, or simply appended if that list has no entry
            // with its cid.
            DataVO mDataVO = new DataVO();
            LongJsonVODownloadsDb mLongJsonVODownloadsDb = DBManager.getInstance().getLongJsonFromSavedDownloads(items.get(position).getCid());
            LongJsonVO mLongJsonVO = DBManager.getInstance().getLongJsonFromTempCacheTable(items.get(position).getCid());


            if (mLongJsonVODownloadsDb != null && mLongJsonVODownloadsDb.getCidFromDB().equalsIgnoreCase(items.get(position).getCid())) {
                try {
                    mDataVO = mLongJsonVODownloadsDb.fnGetDataVO();
                    LinkedList<DataVO> mainList = AppState.getInstance().getContent().getMap();

                    if (Utils.containsCid(mainList, mDataVO.getCid())) {
                        mainList.remove(mDataVO);
                        mainList.add(mDataVO);
                    } else {
                        mainList.add(mDataVO);
                    }
                } catch (Exception e) {
                }

            } else if (mLongJsonVO != null && mLongJsonVO.getCidFromDB().equalsIgnoreCase(items.get(position).getCid())) {

                try {
                    mDataVO = mLongJsonVO.fnGetDataVO();

                    LinkedList<DataVO> mainList = AppState.getInstance().getContent().getMap();

                    if (Utils.containsCid(mainList, mDataVO.getCid())) {
                        mainList.remove(mDataVO);
                        mainList.add(mDataVO);
                    } else {
                        mainList.add(mDataVO);
                    }
                } catch (Exception e) {
                }
            } else {
                // Neither stored copy matched, so the list item itself is the record persisted
                // below.
                mDataVO = items.get(position);
            }

            // The item is written to the temp cache and its like count copied into the stored
            // feed record, as CmsListAdapter does.
            mDataVO.setLikes(likesCount);
            DBManager.getInstance().saveTempLongJson(mDataVO.getCid(), mDataVO);
            // If getKnowledgeFeed returns null, vo.setLikes throws and the outer catch only logs.
            // By then the temp-cache write above has already happened.
            DataVO vo = DBManager.getInstance().getKnowledgeFeed(mDataVO.getCid());
            vo.setLikes(mDataVO.getLikes());
            DBManager.getInstance().updateKnowledgeFeed(mDataVO.getCid(), vo);
        } catch (Exception ex) {
            // Only a fixed message is logged, without the exception. The in-memory count set at
            // the start stays as it is.
            Utils.logByLevel("e",
                    "ListAdapter",
                    "refereshLikesData: ");

        }

    }

    /**
     * Changes only items whose feed author is not the current user. When isMe is true, the current
     * user is added to the item's reshare authors unless their user id is already listed. The list
     * is then saved under the item's feed id (held in inboxId) and cid, and userPlusCount becomes
     * its size as text: two stored authors plus the current user gives "3".
     */
    public void updateSeenBy(int position, boolean isMe) {
        Utils.logByLevel("d", "inside alsoSeenByCount", "setting data");
        try {
            String inboxId = items.get(position).getFeed_id();
            String cid = items.get(position).getCid();
            if (!items.get(position).getFeedAuthorUserId().equals(AppState.getInstance().getUserId())) {
                List<KnowledgeFeedReshareAuthors> reshareAuthorsList = DBManager.getInstance().getReshareAuthors(cid);
                if (isMe) {
                    boolean already = false;
                    // The scan covers the whole list. A single match is enough to skip the add.
                    for (int i = 0; i < reshareAuthorsList.size(); i++) {
                        if (reshareAuthorsList.get(i).getUserId().equals(AppState.getInstance().getUserId()))
                            already = true;
                    }
                    if (!already) {
                        KnowledgeFeedReshareAuthors reshareAuthors = new KnowledgeFeedReshareAuthors();
                        reshareAuthors.setUserId(AppState.getInstance().getUserId());
                        reshareAuthors.setUserName(AppState.getInstance().getMeta().getUserVO().getName());
                        reshareAuthors.setUserProfileUrl(AppState.getInstance().getMeta().getUserVO().getUser_profile_image());
                        reshareAuthorsList.add(reshareAuthors);

                    }
                }
                // The list is saved even when isMe is false, rewriting the same authors, and its
                // size is still shown.
                DBManager.getInstance().saveReshareAuthors(inboxId, cid, reshareAuthorsList);
                items.get(position).setUserPlusCount("" + reshareAuthorsList.size());
                activity.getListAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flips the stored bookmark flag between 1 and 0 by cid, then redraws. Unlike the bookmark
     * button in getView, this does not touch the item's own bookMarked field or send anything to
     * the server.
     */
    public void toggleBookmark(int position) {
        try {
            if (DBManager.getInstance().isBookmarked(items.get(position).getCid())) {
                DBManager.getInstance().saveBookmark(items.get(position).getCid(), 0);
            } else {
                DBManager.getInstance().saveBookmark(items.get(position).getCid(), 1);
            }
            activity.getListAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new row on each call. The passed convertView is replaced by a layout chosen from
     * the item's type, and a PlayerViews holder is filled with that layout's views. Shared labels
     * and buttons are then styled, categoryManager.bindItemView fills in the content, and click
     * listeners are attached. Listeners capture position and vo at bind time but read
     * items.get(position) when tapped. Any exception inside gives a collapsed placeholder row.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            final Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            // Rows are forced to the full display width, with height following their content.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(size.x,
                    AbsListView.LayoutParams.WRAP_CONTENT);

            Utils.logByLevel("e", "List Activity", "Getview Called");
            // The topBar's layout height replaces the value the constructor stored, and the list's
            // top padding is recomputed from it on every bind.
            activity.topBarHeight = activity.topBar.getLayoutParams().height;
            int padding = Utils.dpToPx(activity, 5);
            activity.mainListView.setPadding(0, activity.topBarHeight + padding, 10, 0);
            // These sizes are recomputed on every bind, so a change in display width is picked up
            // the next time a row is drawn.
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            continueBarMargin = Utils.dpToPx(context, 45);
            headerInset = Utils.dpToPx(context, 35);

            // A fresh holder is created for each bind. convertView is always replaced, so no
            // holder is carried over between binds.
            final PlayerViews viewHolder = new PlayerViews();
            final DataVO vo = getItem(position);
            // In inbox mode, the activity's lastItemCount is set to the current size on every
            // bind.
            if(AppState.getInstance().isInbox()) {
                activity.lastItemCount = getCount();
            }

            // The type string is upper-cased with Locale.ROOT and mapped to the enum, so "pdf"
            // selects PDF whatever the device locale. A type with no matching constant throws
            // IllegalArgumentException, which the outer catch turns into the placeholder row.
            Utils.TypeEnumaration type = Utils.TypeEnumaration.valueOf(vo.getType().toUpperCase(Locale.ROOT));
            // In inbox mode, a notification item takes the NOTIFICATION branch whatever its own
            // type is.
            if (vo.isNotification() && AppState.getInstance().isInbox()) {
                type = Utils.TypeEnumaration.valueOf("NOTIFICATION");
            }
            switch (type) {
                case TEXT:
                    // Text items with subtype app_noti reuse the survey layout, along with its
                    // strip and app-icon views. The else-if below covers every other subtype.
                    if (vo.getTextSubtype().equalsIgnoreCase("app_noti")) {
                        convertView = inflater.inflate(
                                R.layout.listlayout_survey_new, parent, false);
                        RelativeLayout mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                                .findViewById(R.id.main_activity_root);
                        // A failure to apply the width is swallowed, and binding continues with
                        // the layout's own size.
                        try {
                            mainRoot.setLayoutParams(param);
                        } catch (Exception ex) {
                        }

                        viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                                (R.id.minsAgo);
                        viewHolder.separatorLine = convertView
                                .findViewById(R.id.seperatorLine);
                        viewHolder.modifyDateLabel = (TextView) convertView
                                .findViewById(R.id.contentModifyDate);

                        viewHolder.thumbTitleLabel =
                                (TextView) convertView.findViewById(R.id
                                        .thumbTitle);
                        viewHolder.topStripImage =
                                (ImageView) convertView.findViewById(R.id.topVertical);
                        viewHolder.middleStripImage =
                                (ImageView) convertView.findViewById(R.id.middleVertical);
                        viewHolder.bottomStripImage =
                                (ImageView) convertView.findViewById(R.id.bottomVertical);
                        viewHolder.notiAppIcon =
                                (ImageView) convertView.findViewById(R.id.notiAppIcon);

                    } else if (!vo.getTextSubtype().equalsIgnoreCase(
                            "app_noti")) {
                        convertView = inflater.inflate(
                                R.layout.listlayout_text_new, parent, false);
                        RelativeLayout mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                                .findViewById(R.id.main_activity_root);
                        try {
                            mainRoot.setLayoutParams(param);
                        } catch (Exception ex) {
                        }

                        viewHolder.adminMessageLabel = (TextView) convertView.findViewById
                                (R.id.adminMessage);
                        // Plain text rows turn email addresses, phone numbers, web URLs and map
                        // addresses in the admin message into links.
                        viewHolder.adminMessageLabel.setAutoLinkMask(Linkify.EMAIL_ADDRESSES
                                | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);

                        viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                                (R.id.minsAgo);
                        viewHolder.modifyDateLabel = (TextView) convertView
                                .findViewById(R.id.contentModifyDate);
                    }
                    break;
                // Surveys look up the same views as app_noti text rows, using the survey layout.
                case S:
                    convertView = inflater.inflate(
                            R.layout.listlayout_survey_new, parent, false);
                    RelativeLayout mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                    }
                    viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                            (R.id.minsAgo);

                    viewHolder.modifyDateLabel = (TextView) convertView
                            .findViewById(R.id.contentModifyDate);

                    viewHolder.thumbTitleLabel =
                            (TextView) convertView.findViewById(R.id
                                    .thumbTitle);

                    viewHolder.topStripImage =
                            (ImageView) convertView.findViewById(R.id.topVertical);
                    viewHolder.middleStripImage =
                            (ImageView) convertView.findViewById(R.id.middleVertical);
                    viewHolder.bottomStripImage =
                            (ImageView) convertView.findViewById(R.id.bottomVertical);
                    viewHolder.notiAppIcon =
                            (ImageView) convertView.findViewById(R.id.notiAppIcon);
                    break;
                // Forms look up the same views as surveys but inflate the form layout.
                case FORM:
                    convertView = inflater.inflate(
                            R.layout.listlayout_form_new, parent, false);
                    mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                    }

                    viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                            (R.id.minsAgo);

                    viewHolder.modifyDateLabel = (TextView) convertView
                            .findViewById(R.id.contentModifyDate);

                    viewHolder.thumbTitleLabel =
                            (TextView) convertView.findViewById(R.id
                                    .thumbTitle);

                    viewHolder.topStripImage =
                            (ImageView) convertView.findViewById(R.id.topVertical);
                    viewHolder.middleStripImage =
                            (ImageView) convertView.findViewById(R.id.middleVertical);
                    viewHolder.bottomStripImage =
                            (ImageView) convertView.findViewById(R.id.bottomVertical);
                    viewHolder.notiAppIcon =
                            (ImageView) convertView.findViewById(R.id.notiAppIcon);
                    break;
                // Quizzes add the question count and questions label views and have no app-icon
                // view.
                case Q:
                    convertView = inflater.inflate(
                            R.layout.listlayout_quiz_new, parent, false);
                    mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                    }

                    viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                            (R.id.minsAgo);

                    viewHolder.modifyDateLabel = (TextView) convertView
                            .findViewById(R.id.contentModifyDate);

                    viewHolder.thumbTitleLabel =
                            (TextView) convertView.findViewById(R.id
                                    .thumbTitle);

                    viewHolder.questionCountLabel =
                            (TextView) convertView.findViewById(R.id.no_of_Questions);

                    viewHolder.questionsLabel =
                            (TextView) convertView.findViewById(R.id.questionsText);

                    viewHolder.topStripImage =
                            (ImageView) convertView.findViewById(R.id.topVertical);
                    viewHolder.middleStripImage =
                            (ImageView) convertView.findViewById(R.id.middleVertical);
                    viewHolder.bottomStripImage =
                            (ImageView) convertView.findViewById(R.id.bottomVertical);

                    break;
                // The audio layout carries player views, but tapping its play section opens the
                // content through the same path as a row tap rather than playing inside the row.
                case AUDIO:
                    convertView = inflater.inflate(
                            R.layout.listlayout_audio_new, parent, false);
                    mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                    }

                    viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                            (R.id.minsAgo);

                    viewHolder.modifyDateLabel = (TextView) convertView
                            .findViewById(R.id.contentModifyDate);

                    viewHolder.thumbTitleLabel =
                            (TextView) convertView.findViewById(R.id
                                    .thumbTitle);
                    viewHolder.playButtonSection = (RelativeLayout) convertView
                            .findViewById(R.id.playButtonSection);
                    viewHolder.seekbarRow = (RelativeLayout) convertView
                            .findViewById(R.id.seekbarSection);
                    viewHolder.bufferingLabel = (TextView) convertView
                            .findViewById(R.id.buffering);
                    viewHolder.progressLabel = (TextView) convertView
                            .findViewById(R.id.progressText);
                    viewHolder.totalDurationLabel = (TextView) convertView
                            .findViewById(R.id.duration);
                    viewHolder.playAudioIcon = (ImageView) convertView
                            .findViewById(R.id.btnPlayAudio);
                    ProgressBar progressbar = (ProgressBar) convertView
                            .findViewById(R.id.progressbar);
                    viewHolder.progressBar = (SeekBar) convertView
                            .findViewById(R.id.seekbar);

                    // Publishes the item to AppState: the opened-from-list flag, current cid, item
                    // and whole list. It then saves the cid and position in cidInfoPref before
                    // Utils.openContent.
                    viewHolder.playButtonSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.getInstance().setOpenedFromList(true);
                            String cid = items.get(position).getCid();
                            AppState.getInstance().setCurrentCid(cid);
                            AppState.getInstance().setCurrentData(items.get(position));
                            AppState.getInstance().setDataList(items);
                            SharedPreferences pref = getActivity(ListAdapter2.this).getSharedPreferences("cidInfoPref", getActivity(ListAdapter2.this).MODE_PRIVATE);
                            Utils.saveCidInfo(getActivity(ListAdapter2.this), pref, vo.getCid(), "", position, items);
                            Utils.openContent(v, vo, position, getActivity(ListAdapter2.this), true);
                        }
                    });

                    break;
                // Videos bind imagelayout twice, as imageLayout and as bottomBar, and attach the
                // open action to the play icon rather than to the whole play section.
                case V:
                    convertView = inflater.inflate(
                            R.layout.listlayout_video_new, parent, false);
                    mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                    }

                    viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                            (R.id.minsAgo);

                    viewHolder.modifyDateLabel = (TextView) convertView
                            .findViewById(R.id.contentModifyDate);

                    viewHolder.thumbTitleLabel =
                            (TextView) convertView.findViewById(R.id
                                    .thumbTitle);
                    viewHolder.seekbarRow = (RelativeLayout) convertView
                            .findViewById(R.id.seekbarSection);
                    viewHolder.bufferingLabel = (TextView) convertView
                            .findViewById(R.id.buffering);
                    viewHolder.progressLabel = (TextView) convertView
                            .findViewById(R.id.progressText);
                    viewHolder.totalDurationLabel = (TextView) convertView
                            .findViewById(R.id.duration);
                    // The video layout's play icon uses the id play, not btnPlayAudio as in the
                    // audio layout.
                    viewHolder.playAudioIcon = (ImageView) convertView
                            .findViewById(R.id.play);
                    progressbar = (ProgressBar) convertView
                            .findViewById(R.id.progressbar);
                    viewHolder.progressBar = (SeekBar) convertView
                            .findViewById(R.id.seekbar);
                    viewHolder.imageLayout = (RelativeLayout) convertView
                            .findViewById(R.id.imagelayout);
                    viewHolder.imageThumb = (ImageThumbLayout) convertView
                            .findViewById(R.id.imageicon);
                    viewHolder.fullScreenIcon = (ImageView) convertView
                            .findViewById(R.id.btnFullScreen);
                    viewHolder.thumbImageSection = (RelativeLayout) convertView
                            .findViewById(R.id.thumbImageSection);
                    viewHolder.bottomBar = (RelativeLayout) convertView
                            .findViewById(R.id.imagelayout);
                    viewHolder.playButtonSection = (RelativeLayout) convertView
                            .findViewById(R.id.playButtonSection);
                    viewHolder.playAudioIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppState.getInstance().setOpenedFromList(true);
                            String cid = items.get(position).getCid();
                            AppState.getInstance().setCurrentCid(cid);
                            AppState.getInstance().setCurrentData(items.get(position));
                            AppState.getInstance().setDataList(items);
                            SharedPreferences pref = getActivity(ListAdapter2.this).getSharedPreferences("cidInfoPref", getActivity(ListAdapter2.this).MODE_PRIVATE);
                            Utils.saveCidInfo(getActivity(ListAdapter2.this), pref, vo.getCid(), "", position, items);
                            Utils.openContent(v, vo, position, getActivity(ListAdapter2.this), true);
                        }
                    });
                    break;
                // Image galleries expose the gallery frame; imagelayout again serves as both
                // imageLayout and bottomBar.
                case IG:
                    convertView = inflater.inflate(
                            R.layout.listlayout_imagegallery_new, parent, false);
                    mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                    }

                    viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                            (R.id.minsAgo);

                    viewHolder.modifyDateLabel = (TextView) convertView
                            .findViewById(R.id.contentModifyDate);

                    viewHolder.thumbTitleLabel =
                            (TextView) convertView.findViewById(R.id
                                    .thumbTitle);

                    viewHolder.imageLayout = (RelativeLayout) convertView
                            .findViewById(R.id.imagelayout);
                    viewHolder.imageThumb = (ImageThumbLayout) convertView
                            .findViewById(R.id.imageicon);
                    viewHolder.imageGallerySection =(FrameLayout) convertView
                            .findViewById(R.id.imageGallerySection);
                    viewHolder.bottomBar = (RelativeLayout) convertView
                            .findViewById(R.id.imagelayout);
                    break;
                // Presentations add the first two slide titles and the slide count and unit views.
                case P:
                    convertView = inflater.inflate(
                            R.layout.listlayout_presentation_new, parent, false);
                    mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                    }

                    viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                            (R.id.minsAgo);

                    viewHolder.modifyDateLabel = (TextView) convertView
                            .findViewById(R.id.contentModifyDate);

                    viewHolder.thumbTitleLabel =
                            (TextView) convertView.findViewById(R.id
                                    .thumbTitle);

                    viewHolder.slideOneTitleLabel = (TextView)
                            convertView.findViewById(R.id.listSlide1_Title);
                    viewHolder.slideTwoTitleLabel = (TextView) convertView.findViewById
                            (R.id.listSlide2_Title);
                    viewHolder.slideCountLabel = (TextView) convertView.findViewById
                            (R.id.no_of_Slides);
                    viewHolder.slideUnitLabel = (TextView) convertView.findViewById
                            (R.id.slidesText);
                    break;
                // PDF rows only need the shared labels.
                case PDF:
                    convertView = inflater.inflate(
                            R.layout.listlayout_pdf_new, parent, false);
                    mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                    }

                    viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                            (R.id.minsAgo);

                    viewHolder.modifyDateLabel = (TextView) convertView
                            .findViewById(R.id.contentModifyDate);

                    viewHolder.thumbTitleLabel =
                            (TextView) convertView.findViewById(R.id
                                    .thumbTitle);
                    break;
                // NOTIFICATION, N and ARTICLE share one branch. A thumbnail url that is non-blank
                // after trimming picks the layout with the image; a blank one picks the text-only
                // article layout.
                case NOTIFICATION:
                case N:
                case ARTICLE:
                    if (!TextUtils.isEmpty(vo.getThumburl().trim())) {
                        convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new, parent, false);
                        mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                                .findViewById(R.id.main_activity_root);
                        try {
                            mainRoot.setLayoutParams(param);
                        } catch (Exception ex) {
                            Utils.logException(ex, "getView", "ListAdapter");
                        }

                        viewHolder.imageLayout = (RelativeLayout) convertView
                                .findViewById(R.id.imagelayout);
                        viewHolder.bottomBar = (RelativeLayout) convertView
                                .findViewById(R.id.textLinkSection);
                        viewHolder.minsReadSection = (RelativeLayout) convertView
                                .findViewById(R.id.minsReadSection);
                        viewHolder.listImageOverlay = convertView
                                .findViewById(R.id.overlay_list_image);
                        viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                                (R.id.minsAgo);

                        viewHolder.modifyDateLabel = (TextView) convertView
                                .findViewById(R.id.contentModifyDate);

                        viewHolder.minsReadOverlayLabel = (TextView) convertView
                                .findViewById(R.id.minsReadOverlay);
                        viewHolder.adminMessageLabel = (TextView) convertView
                                .findViewById(R.id.adminMessage);

                        viewHolder.imageThumb = (ImageThumbLayout) convertView
                                .findViewById(R.id.imageicon);
                        viewHolder.thumbTitleLabel =
                                (TextView) convertView.findViewById(R.id
                                        .thumbTitle);
                        viewHolder.thumbLinkLabel =
                                (TextView) convertView.findViewById(R.id
                                        .thumbLink);
                        viewHolder.thumbImageSection = (RelativeLayout) convertView
                                .findViewById(R.id.thumbImageSection);
                        viewHolder.topStripImage =
                                (ImageView) convertView.findViewById(R.id.topVertical);
                        viewHolder.middleStripImage =
                                (ImageView) convertView.findViewById(R.id.middleVertical);
                        viewHolder.bottomStripImage =
                                (ImageView) convertView.findViewById(R.id.bottomVertical);
                        viewHolder.notiAppIcon =
                                (ImageView) convertView.findViewById(R.id.notiAppIcon);
                        // Only the article and embed branches store the holder as the view's tag.
                        convertView.setTag(viewHolder);
                    } else {
                        // This makes the same lookups as the thumbnail variant, against the
                        // article layout without the image.
                        convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new_article, parent, false);
                        mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                                .findViewById(R.id.main_activity_root);
                        try {
                            mainRoot.setLayoutParams(param);
                        } catch (Exception ex) {
                            Utils.logException(ex, "getView", "ListAdapter");
                        }

                        viewHolder.imageLayout = (RelativeLayout) convertView
                                .findViewById(R.id.imagelayout);
                        viewHolder.bottomBar = (RelativeLayout) convertView
                                .findViewById(R.id.textLinkSection);
                        viewHolder.minsReadSection = (RelativeLayout) convertView
                                .findViewById(R.id.minsReadSection);
                        viewHolder.listImageOverlay = convertView
                                .findViewById(R.id.overlay_list_image);
                        viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                                (R.id.minsAgo);

                        viewHolder.modifyDateLabel = (TextView) convertView
                                .findViewById(R.id.contentModifyDate);

                        viewHolder.minsReadOverlayLabel = (TextView) convertView
                                .findViewById(R.id.minsReadOverlay);
                        viewHolder.adminMessageLabel = (TextView) convertView
                                .findViewById(R.id.adminMessage);

                        viewHolder.imageThumb = (ImageThumbLayout) convertView
                                .findViewById(R.id.imageicon);
                        viewHolder.thumbTitleLabel =
                                (TextView) convertView.findViewById(R.id
                                        .thumbTitle);
                        viewHolder.thumbLinkLabel =
                                (TextView) convertView.findViewById(R.id
                                        .thumbLink);
                        viewHolder.thumbImageSection = (RelativeLayout) convertView
                                .findViewById(R.id.thumbImageSection);
                        viewHolder.topStripImage =
                                (ImageView) convertView.findViewById(R.id.topVertical);
                        viewHolder.middleStripImage =
                                (ImageView) convertView.findViewById(R.id.middleVertical);
                        viewHolder.bottomStripImage =
                                (ImageView) convertView.findViewById(R.id.bottomVertical);
                        viewHolder.notiAppIcon =
                                (ImageView) convertView.findViewById(R.id.notiAppIcon);
                        convertView.setTag(viewHolder);
                    }
                    break;
                // Embeds follow the article rule, using their own layout when there is no
                // thumbnail.
                case EMBED:
                    if (!TextUtils.isEmpty(vo.getThumburl().trim())) {
                        convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new, parent, false);
                        mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                                .findViewById(R.id.main_activity_root);
                        try {
                            mainRoot.setLayoutParams(param);
                        } catch (Exception ex) {
                            Utils.logException(ex, "getView", "ListAdapter");
                        }

                        viewHolder.imageLayout = (RelativeLayout) convertView
                                .findViewById(R.id.imagelayout);
                        viewHolder.bottomBar = (RelativeLayout) convertView
                                .findViewById(R.id.textLinkSection);
                        viewHolder.minsReadSection = (RelativeLayout) convertView
                                .findViewById(R.id.minsReadSection);
                        viewHolder.listImageOverlay = convertView
                                .findViewById(R.id.overlay_list_image);
                        viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                                (R.id.minsAgo);

                        viewHolder.modifyDateLabel = (TextView) convertView
                                .findViewById(R.id.contentModifyDate);

                        viewHolder.minsReadOverlayLabel = (TextView) convertView
                                .findViewById(R.id.minsReadOverlay);
                        viewHolder.adminMessageLabel = (TextView) convertView
                                .findViewById(R.id.adminMessage);

                        viewHolder.imageThumb = (ImageThumbLayout) convertView
                                .findViewById(R.id.imageicon);
                        viewHolder.thumbTitleLabel =
                                (TextView) convertView.findViewById(R.id.thumbTitle);
                        viewHolder.thumbLinkLabel =
                                (TextView) convertView.findViewById(R.id.thumbLink);
                        viewHolder.thumbImageSection = (RelativeLayout) convertView
                                .findViewById(R.id.thumbImageSection);
                        viewHolder.topStripImage =
                                (ImageView) convertView.findViewById(R.id.topVertical);
                        viewHolder.middleStripImage =
                                (ImageView) convertView.findViewById(R.id.middleVertical);
                        viewHolder.bottomStripImage =
                                (ImageView) convertView.findViewById(R.id.bottomVertical);
                        viewHolder.notiAppIcon =
                                (ImageView) convertView.findViewById(R.id.notiAppIcon);
                        convertView.setTag(viewHolder);
                    } else {
                        convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new_embed, parent, false);
                        mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                                .findViewById(R.id.main_activity_root);
                        try {
                            mainRoot.setLayoutParams(param);
                        } catch (Exception ex) {
                            Utils.logException(ex, "getView", "ListAdapter");
                        }

                        viewHolder.imageLayout = (RelativeLayout) convertView
                                .findViewById(R.id.imagelayout);
                        viewHolder.bottomBar = (RelativeLayout) convertView
                                .findViewById(R.id.textLinkSection);
                        viewHolder.minsReadSection = (RelativeLayout) convertView
                                .findViewById(R.id.minsReadSection);
                        viewHolder.listImageOverlay = convertView
                                .findViewById(R.id.overlay_list_image);
                        viewHolder.minsAgoLabel = (TextView) convertView.findViewById
                                (R.id.minsAgo);

                        viewHolder.modifyDateLabel = (TextView) convertView
                                .findViewById(R.id.contentModifyDate);

                        viewHolder.minsReadOverlayLabel = (TextView) convertView
                                .findViewById(R.id.minsReadOverlay);
                        viewHolder.adminMessageLabel = (TextView) convertView
                                .findViewById(R.id.adminMessage);

                        viewHolder.imageThumb = (ImageThumbLayout) convertView
                                .findViewById(R.id.imageicon);
                        viewHolder.thumbTitleLabel =
                                (TextView) convertView.findViewById(R.id.thumbTitle);
                        viewHolder.thumbLinkLabel =
                                (TextView) convertView.findViewById(R.id.thumbLink);
                        viewHolder.thumbImageSection = (RelativeLayout) convertView
                                .findViewById(R.id.thumbImageSection);
                        viewHolder.topStripImage =
                                (ImageView) convertView.findViewById(R.id.topVertical);
                        viewHolder.middleStripImage =
                                (ImageView) convertView.findViewById(R.id.middleVertical);
                        viewHolder.bottomStripImage =
                                (ImageView) convertView.findViewById(R.id.bottomVertical);
                        viewHolder.notiAppIcon =
                                (ImageView) convertView.findViewById(R.id.notiAppIcon);
                        convertView.setTag(viewHolder);
                    }
                    break;
                // Any other enum constant gets an article layout set to GONE. The shared lookups
                // below still run against it.
                default:
                    convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new, parent, false);
                    mainRoot = viewHolder.rootLayout = (RelativeLayout) convertView
                            .findViewById(R.id.main_activity_root);
                    try {
                        mainRoot.setLayoutParams(param);
                    } catch (Exception ex) {
                        Utils.logException(ex, "getView", "ListAdapter");
                    }
                    convertView.setVisibility(View.GONE);

                    break;
            }

            // From here on, views are looked up the same way for every layout. findViewById
            // returns null for an id the layout does not contain, and any exception that follows
            // ends in the placeholder row.
            viewHolder.headerSection = (RelativeLayout) convertView
                    .findViewById(R.id.headerSection);
            viewHolder.coverImage = (ImageView) convertView
                    .findViewById(R.id.imageicon);
            viewHolder.highlightBar = convertView
                    .findViewById(R.id.topVertical);
            viewHolder.listEndIndicator = (ImageView) convertView
                    .findViewById(R.id.listEndIndicator);
            ImageView mImageView = (ImageView) convertView
                    .findViewById(R.id.read_unread_overlay);
            viewHolder.readUnreadLabel = (TextView) convertView
                    .findViewById(R.id.read_unread_textview);
            viewHolder.deleteCardSection = (RelativeLayout) convertView
                    .findViewById(R.id.deleteCardSecton);
            viewHolder.hoursAgoLabel = (TextView) convertView
                    .findViewById(R.id.hoursAgo);
            viewHolder.typeTagLabel = (TextView) convertView
                    .findViewById(R.id.tv_type_tag);
            // The type tag label is only styled when the layout has one.
            if (viewHolder.typeTagLabel != null)
                viewHolder.typeTagLabel.setTypeface(ListActivity.lightFont);
            viewHolder.recommendUserLayout = (RelativeLayout) convertView
                    .findViewById(R.id.recommendUserLayout);
            // In inbox rows, non-notification items show the unread label until they are read,
            // while notification items hide the time and delete controls. Outside the inbox, both
            // the delete section and the hours label are hidden.
            if (AppState.getInstance().isInbox()) {
                if (!vo.isNotification()) {
                    if (!vo.isRead()) {
                        viewHolder.readUnreadLabel.setVisibility(View.VISIBLE);
                    } else if (vo.isRead()) {
                        viewHolder.readUnreadLabel.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.hoursAgoLabel.setVisibility(View.GONE);
                    viewHolder.deleteCardSection.setVisibility(View.GONE);
                }
                viewHolder.commentByUserLayout = (RelativeLayout) convertView
                        .findViewById(R.id.commentByLayoutUser);
                RelativeLayout containerLayout = (RelativeLayout) convertView
                        .findViewById(R.id.containerLayout);
                viewHolder.userImageSectionOne = (RelativeLayout) convertView
                        .findViewById(R.id.userImageSection1);
                viewHolder.userImageSectionTwo = (RelativeLayout) convertView
                        .findViewById(R.id.userImageSection2);
                viewHolder.commentByUserImageSection = (RelativeLayout) convertView
                        .findViewById(R.id.commentByUserImageSection);
                viewHolder.recommendSeparator = convertView
                        .findViewById(R.id.recommendSeperator);
                viewHolder.userImageOne = (ImageThumbLayout) convertView
                        .findViewById(R.id.userImage1);
                viewHolder.userImageTwo = (ImageThumbLayout) convertView
                        .findViewById(R.id.userImage2);
                viewHolder.commentByUserImage = (ImageThumbLayout) convertView
                        .findViewById(R.id.commentByUserImage);
                viewHolder.recommendPlusCountLabel = (TextView) convertView
                        .findViewById(R.id.recommend_user_plus_count);
                viewHolder.recommendIcon = (ImageView) convertView
                        .findViewById(R.id.imgRecommend);
                viewHolder.commentText = (TextView) convertView
                        .findViewById(R.id.txtComment);
                // An empty modify date hides the hours label instead of showing time-ago text.
                if (!vo.getModify_date().equals("")) {
                    viewHolder.hoursAgoLabel.setText(Utils.getTimeAgo(activity, vo.getModify_date()));
                }else {
                    viewHolder.hoursAgoLabel.setVisibility(View.GONE);
                }
            } else {
                viewHolder.deleteCardSection.setVisibility(View.GONE);
                viewHolder.hoursAgoLabel.setVisibility(View.GONE);
            }

            viewHolder.likesCommentSection = (RelativeLayout) convertView
                    .findViewById(R.id.likesCommentSection);
            viewHolder.commentsCountLabel = (TextView) convertView
                    .findViewById(R.id.commentsText);
            viewHolder.likesCountLabel = (TextView) convertView
                    .findViewById(R.id.LikesText);
            viewHolder.commentLabel = (TextView) convertView
                    .findViewById(R.id.tvCommentLabel);
            viewHolder.likesLabel = (TextView) convertView
                    .findViewById(R.id.tv_likes);
            viewHolder.bottomLayout = (LinearLayout) convertView
                    .findViewById(R.id.bottomLinearLayout);

            viewHolder.commentSection = (RelativeLayout) convertView
                    .findViewById(R.id.commentSection);
            viewHolder.likeSection = (RelativeLayout) convertView
                    .findViewById(R.id.likeSection);
            viewHolder.bookmarkIcon = (ImageView) convertView
                    .findViewById(R.id.btnBookmark);
            viewHolder.likeIcon = (ImageView) convertView
                    .findViewById(R.id.btnLike);

            viewHolder.bookmarkSection = (RelativeLayout) convertView
                    .findViewById(R.id.bookmarkSection);
            viewHolder.recommendSection = (RelativeLayout) convertView
                    .findViewById(R.id.recommendSection);
            viewHolder.bottomBarLayout = (RelativeLayout) convertView
                    .findViewById(R.id.newBottomBarLayout);
            viewHolder.separatorLine = convertView
                    .findViewById(R.id.seperator);
            // Each tappable section gets the pressed-state drawable as its background.
            viewHolder.commentSection
                    .setBackgroundResource(R.drawable.button_pressed);
            viewHolder.recommendSection
                    .setBackgroundResource(R.drawable.button_pressed);
            viewHolder.likeSection
                    .setBackgroundResource(R.drawable.button_pressed);
            viewHolder.bookmarkSection
                    .setBackgroundResource(R.drawable.button_pressed);
            viewHolder.likesCommentSection
                    .setBackgroundResource(R.drawable.button_pressed);
            viewHolder.deleteCardSection
                    .setBackgroundResource(R.drawable.button_pressed);

            viewHolder.commentsCountLabel.setTypeface(ListActivity.regularFont);
            viewHolder.likesCountLabel.setTypeface(ListActivity.regularFont);
            // The label follows the count: 1 gives "Comment" and 2 or more gives "Comments"; at 0
            // the layout's own text stays. Likes follow the same rule with "Like" and "Likes".
            if (vo.getComments() == 1) {
                viewHolder.commentLabel.setText("Comment");
            } else if (vo.getComments() > 0) {
                viewHolder.commentLabel.setText("Comments");
            }
            if (vo.getLikes() == 1) {
                viewHolder.likesLabel.setText("Like");
            } else if (vo.getLikes() > 0) {
                viewHolder.likesLabel.setText("Likes");
            }

            viewHolder.commentLabel.setTypeface(ListActivity.regularFont);
            viewHolder.likesLabel.setTypeface(ListActivity.regularFont);

            // The social bar is shown when there is no AppVO. Otherwise it is shown only when the
            // app allows social features.
            if (appInfo != null) {
                if (appInfo.isAllowSocial())
                    viewHolder.bottomBarLayout.setVisibility(View.VISIBLE);
                else
                    viewHolder.bottomBarLayout.setVisibility(View.GONE);
            } else {
                viewHolder.bottomBarLayout.setVisibility(View.VISIBLE);
            }
            viewHolder.hoursAgoLabel.setTypeface(ListActivity.regularFont);

            viewHolder.modifyDateLabel.setTypeface(ListActivity.regularFont);

            // Only the first row gets a top padding of topBarHeight plus half the 5-unit value,
            // placing it below the top bar. Other rows keep their layout padding.
            if (position == 0) {
                convertView.setPadding(0, activity.topBarHeight + padding / 2, 0, 0);
            }
            // Content, thumbnails and the rest of the holder's views are filled by the activity's
            // categoryManager, using the sizes computed above and the inbox flag.
            activity.categoryManager.bindItemView(convertView, vo, vo.getType(),
                    thumbnails, activity, AppState.getInstance().isInbox(), viewHolder,
                    screenWidth, continueBarMargin, headerInset,
                    avatarSize);

            // Comments row click listener
            if (vo.getLikes() > 0) {
                // The likes-and-comments summary is visible when either count is positive. When
                // both are 0 it is INVISIBLE, so it keeps its space in the layout instead of
                // collapsing.
                viewHolder.likesCommentSection.setVisibility(View.VISIBLE);
            } else {
                if (vo.getComments() <= 0)
                    viewHolder.likesCommentSection.setVisibility(View.INVISIBLE);
                else
                    viewHolder.likesCommentSection.setVisibility(View.VISIBLE);
            }

            // Opens CommentsDialogThemeActivity with request code 20, passing uid, cid,
            // channel_id, both counts as strings and the row position. The uid is looked up from
            // the device id at tap time and also stored on the activity as screenName. In the
            // knowledge feed the intent gets FLAG_ACTIVITY_MULTIPLE_TASK; otherwise startActivity
            // is used if startActivityForResult throws.
            viewHolder.likesCommentSection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent cmntIntent = new Intent(getActivity(ListAdapter2.this),
                            CommentsDialogThemeActivity.class);
                    getActivity(ListAdapter2.this).screenName = DBManager.getInstance().getUserIdByDevice(getActivity(ListAdapter2.this).deviceId);

                    String cid = vo.getCid();
                    // The cid comes from the bound vo, while the current data comes from items at
                    // tap time.
                    AppState.getInstance().setCurrentCid(cid);
                    AppState.getInstance().setCurrentData(items.get(position));

                    cmntIntent.putExtra("uid", getActivity(ListAdapter2.this).screenName);
                    cmntIntent.putExtra("cid", AppState.getInstance().getCurrentCid());
                    cmntIntent.putExtra("channel_id", getActivity(ListAdapter2.this).channelId);
                    cmntIntent.putExtra("likesCount", vo.getLikes() + "");
                    cmntIntent.putExtra("commentsCount", vo.getComments() + "");
                    cmntIntent.putExtra("listItemPosition", position + "");
                    if (AppState.getInstance().isKnowledgeFeed()) {
                        cmntIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        getActivity(ListAdapter2.this).startActivityForResult(cmntIntent, 20);
                    } else {
                        try {
                            getActivity(ListAdapter2.this).startActivityForResult(cmntIntent, 20);
                        } catch (Exception e) {
                            getActivity(ListAdapter2.this).startActivity(cmntIntent);
                        }
                    }
                }
            });

            // bookmark section

            if (ListActivity.bookmarkMode) {
                // In bookmark mode, every row shows the filled icon without asking DBManager;
                // otherwise the stored flag decides.
                viewHolder.bookmarkIcon
                        .setImageResource(R.drawable.ic_bookmark_filled_new);
            } else {
                if (DBManager.getInstance().isBookmarked(
                        items.get(position).getCid())) {
                    viewHolder.bookmarkIcon
                            .setImageResource(R.drawable.ic_bookmark_filled_new);
                } else {
                    viewHolder.bookmarkIcon
                            .setImageResource(R.drawable.ic_bookmark_outline_new);
                }
            }

            // The like icon reflects DBManager.isBookmarkFavourite for the cid, the same flag the
            // like button toggles.
            if (DBManager.getInstance().isBookmarkFavourite(
                    items.get(position).getCid())) {
                viewHolder.likeIcon.setImageResource(R.drawable.ic_like_filled);
            } else {
                viewHolder.likeIcon.setImageResource(R.drawable.ic_like_outline);
            }

            // Uses the same intent and request code as the summary row, but also sets
            // Utils.commentsOpened and starts for result in both branches.
            viewHolder.commentSection
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent cmntIntent = new Intent(getActivity(ListAdapter2.this),
                                    CommentsDialogThemeActivity.class);
                            getActivity(ListAdapter2.this).screenName = DBManager.getInstance()
                                    .getUserIdByDevice(getActivity(ListAdapter2.this).deviceId);

                            String cid = vo.getCid();
                            AppState.getInstance().setCurrentCid(cid);
                            AppState.getInstance().setCurrentData(items.get(position));

                            cmntIntent.putExtra("uid",
                                    getActivity(ListAdapter2.this).screenName);
                            cmntIntent.putExtra("cid", AppState.getInstance().getCurrentCid());
                            cmntIntent.putExtra("channel_id",
                                    getActivity(ListAdapter2.this).channelId);
                            cmntIntent.putExtra("likesCount", vo.getLikes() + "");
                            cmntIntent.putExtra("commentsCount", vo.getComments()
                                    + "");
                            cmntIntent.putExtra("listItemPosition", position + "");
                            Utils.commentsOpened = true;
                            if (AppState.getInstance().isKnowledgeFeed()) {
                                Utils.logByLevel("d", "onClick",
                                        "starting commentdialog activity for knowledgefeed"
                                                + AppState.getInstance().isKnowledgeFeed());
                                getActivity(ListAdapter2.this).startActivityForResult(cmntIntent, 20);
                            } else {
                                try {
                                    getActivity(ListAdapter2.this).startActivityForResult(cmntIntent, 20);
                                } catch (Exception e) {
                                    getActivity(ListAdapter2.this).startActivityForResult(cmntIntent, 20);
                                }
                            }

                        }
                    });

            viewHolder.recommendSection
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only items marked can_recommend open UserListActivity, with the cid
                            // passed as ContentId. Other items show a short toast.
                            if (vo.isCan_recommend()) {
                                Intent intent = new Intent(getActivity(ListAdapter2.this),
                                        UserListActivity.class);
                                intent.putExtra("ContentId", items
                                        .get(position).getCid());
                                getActivity(ListAdapter2.this).startActivity(intent);
                            } else {
                                Toast.makeText(
                                        getActivity(ListAdapter2.this),
                                        getActivity(ListAdapter2.this).getResources()
                                                .getString(
                                                        R.string.content_not_recommendable),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

            viewHolder.likeSection

                    .setOnClickListener(new View.OnClickListener() {

                        // Holds the new like count between the branch that computes it and the
                        // updateLikes call at the end.
                        long likes;

                        @Override
                        public void onClick(View v) {
                            // Without a usable network, the tap does nothing: no icon, database or
                            // request change.
                            if (Utils
                                    .isNetworkUsable(getActivity(ListAdapter2.this)
                                            .getApplicationContext())) {
                                int typeLike = 0;
                                // typeLike is 1 for a new like and 0 for an unlike. The count
                                // moves by one and is clamped at zero: unliking an item showing 0
                                // likes gives -1, which is stored as 0.
                                if (DBManager.getInstance()
                                        .isBookmarkFavourite(items.get(position).getCid())) {   // Liked conttent, move to unlike
                                    viewHolder.likeIcon
                                            .setImageResource(R.drawable.detail_likes);
                                    items.get(position).setFav(false);
                                    typeLike = 0;
                                    likes = items.get(position).getLikes();
                                    likes--;
                                    likes = (likes >= 0 ? likes : 0);
                                    items.get(position).setLikes(likes);
                                } else {
                                    viewHolder.likeIcon
                                            .setImageResource(R.drawable.ic_like_filled);
                                    items.get(position).setFav(true);
                                    typeLike = 1;
                                    likes = items.get(position).getLikes();
                                    likes++;
                                    likes = likes >= 0 ? likes : 0;
                                    items.get(position).setLikes(likes);
                                }

                                // The steps run in this order: the new flag and count go to the
                                // database, the list redraws, the request goes out with the flag
                                // as a string, and finally updateLikes writes the count into the
                                // cached records. The long count is cast to int for the last step.
                                DBManager.getInstance().saveBookmark(
                                        items.get(position).getCid(),
                                        typeLike, (int) items.get(position).getLikes());

                                getActivity(ListAdapter2.this).getListAdapter()
                                        .notifyDataSetChanged();

                                // screenName and channelId are whatever the activity holds at tap
                                // time. This listener does not look screenName up again, unlike
                                // the comment listeners.
                                Utils.sendLikeRequest(getActivity(ListAdapter2.this), items.get(position).getCid(),
                                        getActivity(ListAdapter2.this).screenName,
                                        getActivity(ListAdapter2.this).channelId, "" + typeLike, "setLike");

                                getActivity(ListAdapter2.this).getListAdapter().updateLikes(position,
                                        (int) likes);
                            }
                        }
                    });


            // bookmark section
            viewHolder.bookmarkSection

                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (Utils
                                    .isNetworkUsable(getActivity(ListAdapter2.this)
                                            .getApplicationContext())) {
                                // Bookmark toggling also needs a usable network. In both branches,
                                // the icon, the item's bookMarked field and DBManager are updated
                                // before the request is built.
                                if (DBManager.getInstance().isBookmarked(
                                        items.get(position).getCid())) {        // bookmarked
                                    viewHolder.bookmarkIcon
                                            .setImageResource(R.drawable.ic_bookmark_outline_new);
                                    items.get(position).setBookMarked(false);
                                    DBManager.getInstance().saveBookmark(
                                            items.get(position).getCid(),
                                            0);

                                    // The request body is {type: setBookmark, data: {channel_id,
                                    // uid, cid, bookmark_status}}, with status "0" here for
                                    // removal. If building the JSON throws, requestJson stays
                                    // empty and is still passed on.
                                    JSONObject mainObj = null;
                                    String requestJson = "";
                                    try {
                                        mainObj = new JSONObject();
                                        mainObj.put("type", "setBookmark");

                                        JSONObject dataObj = new JSONObject();
                                        dataObj.put("channel_id",
                                                getActivity(ListAdapter2.this).channelId);
                                        dataObj.put("uid",
                                                getActivity(ListAdapter2.this).screenName);
                                        dataObj.put("cid",
                                                items.get(position).getCid());
                                        dataObj.put("bookmark_status", "0");

                                        mainObj.put("data", dataObj);

                                        requestJson = mainObj.toString();
                                        Utils.logByLevel("d", "request json", "=="
                                                + requestJson);
                                    } catch (Exception e) {
                                    }
                                    // Goes to Community.aspx with code 276, together with the item
                                    // itself and the row position.
                                    Utils.sendBookmarkRequest(
                                            items.get(position),
                                            getActivity(ListAdapter2.this),
                                            requestJson,
                                            "Community.aspx",
                                            276,
                                            position);
                                } else {
                                    viewHolder.bookmarkIcon
                                            .setImageResource(R.drawable.ic_bookmark_filled_new);
                                    items.get(position).setBookMarked(true);
                                    DBManager.getInstance().saveBookmark(
                                            items.get(position).getCid(),
                                            1);

                                    JSONObject mainObj = null;
                                    String requestJson = "";
                                    try {
                                        mainObj = new JSONObject();
                                        mainObj.put("type", "setBookmark");

                                        JSONObject dataObj = new JSONObject();
                                        dataObj.put("channel_id",
                                                getActivity(ListAdapter2.this).channelId);
                                        dataObj.put("uid",
                                                getActivity(ListAdapter2.this).screenName);
                                        dataObj.put("cid",
                                                items.get(position).getCid());
                                        // Same body as the removal branch, with status "1" for
                                        // adding.
                                        dataObj.put("bookmark_status", "1");

                                        mainObj.put("data", dataObj);

                                        requestJson = mainObj.toString();
                                        Utils.logByLevel("d", "request json", "=="
                                                + requestJson);
                                    } catch (Exception e) {
                                    }

                                    Utils.sendBookmarkRequest(
                                            items.get(position),
                                            getActivity(ListAdapter2.this),
                                            requestJson,
                                            "Community.aspx",
                                            276,
                                            position);
                                }
                            }
                        }
                    });


            viewHolder.deleteCardSection

                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Delete only works in inbox mode. It asks the activity to confirm
                            // deletion of this item's inbox id at this position rather than
                            // deleting directly.
                            if (AppState.getInstance().isInbox())
                                getActivity(ListAdapter2.this).showDeleteConfirmation(getActivity(ListAdapter2.this), true,
                                        items.get(position).getInbox_id(), position);
                        }
                    });

            // Tapping the row hides the training overlay if it is shown and publishes the item,
            // its cid and the whole list to AppState. Content opens only when neither the
            // categories list nor the filter list is visible. Otherwise the tap just closes
            // whichever panel is open.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity(ListAdapter2.this).overlayTrainingScreen.getVisibility() == View.VISIBLE)
                        getActivity(ListAdapter2.this).overlayTrainingScreen.setVisibility(View.GONE);

                    String cid = items.get(position).getCid();
                    AppState.getInstance().setCurrentCid(cid);
                    AppState.getInstance().setCurrentData(items.get(position));
                    AppState.getInstance().setDataList(items);

                    if (getActivity(ListAdapter2.this).categoriesList.getVisibility() != View.VISIBLE
                            && getActivity(ListAdapter2.this).filterList.getVisibility() != View.VISIBLE) {
                        SharedPreferences cidInfo = getActivity(ListAdapter2.this).getSharedPreferences(
                                "cidInfoPref",
                                Context.MODE_PRIVATE);

                        Utils.saveCidInfo(getActivity(ListAdapter2.this), cidInfo,
                                vo.getCid(), "", position, items);
                        Utils.openContent(v, vo, position,
                                getActivity(ListAdapter2.this), true);
                    } else {
                        // Each open panel gets the slide_bottom_to_top animation before being set
                        // to GONE.
                        if (getActivity(ListAdapter2.this).filterList.getVisibility() == View.VISIBLE) {
                            getActivity(ListAdapter2.this).filterList.setAnimation(AnimationUtils.loadAnimation(
                                    getActivity(ListAdapter2.this),
                                    R.anim.slide_bottom_to_top));
                            getActivity(ListAdapter2.this).filterList.setVisibility(View.GONE);

                        }
                        if (getActivity(ListAdapter2.this).categoriesList.getVisibility() == View.VISIBLE) {
                            getActivity(ListAdapter2.this).categoriesList.setAnimation(AnimationUtils.loadAnimation(
                                    getActivity(ListAdapter2.this),
                                    R.anim.slide_bottom_to_top));
                            getActivity(ListAdapter2.this).categoriesList.setVisibility(View.GONE);
                        }
                    }

                    // In the inbox, the tapped item is marked read and its unread label hidden
                    // immediately, then the list redraws. Failures are logged with code 9078.
                    try {
                        if (AppState.getInstance().isInbox()) {
                            items.get(position).setRead(true);
                            viewHolder.readUnreadLabel.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Utils.logExceptionDetails(9078,
                                "Error in set isReadinbox setOnClickListener ListActivity:"
                                        + e.toString(),
                                AppState.getInstance().getDeviceId(activity),
                                activity, e);
                    }
                }
            });
            // Taps on the recommender layout in the inbox: notification items open the comments
            // screen with request code 10 and a commentsCount of "1". Other items copy their
            // recommended-by list into the activity's recommendedByList and show the
            // reshared-author dialog for the cid and position.
            if (AppState.getInstance().isInbox()) {
                viewHolder.recommendUserLayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                if (vo.isNotification()) {
                                    Intent cmntIntent = new Intent(
                                            getActivity(ListAdapter2.this),
                                            CommentsDialogThemeActivity.class);
                                    getActivity(ListAdapter2.this).screenName = DBManager
                                            .getInstance()
                                            .getUserIdByDevice(getActivity(ListAdapter2.this).deviceId);

                                    String cid = vo.getCid();
                                    AppState.getInstance().setCurrentCid(cid);
                                    AppState.getInstance().setCurrentData(items.get(position));

                                    cmntIntent
                                            .putExtra(
                                                    "uid",
                                                    getActivity(ListAdapter2.this).screenName);
                                    cmntIntent
                                            .putExtra(
                                                    "cid",
                                                    AppState.getInstance().getCurrentCid());
                                    cmntIntent
                                            .putExtra(
                                                    "channel_id",
                                                    getActivity(ListAdapter2.this).channelId);
                                    cmntIntent
                                            .putExtra(
                                                    "likesCount",
                                                    vo.getLikes()
                                                            + "");
                                    cmntIntent
                                            .putExtra(
                                                    "commentsCount",
                                                    "1");
                                    cmntIntent.putExtra(
                                            "listItemPosition",
                                            position + "");
                                    // FLAG_ACTIVITY_NEW_TASK is added outside the knowledge feed,
                                    // and FLAG_ACTIVITY_MULTIPLE_TASK when the app is not in the
                                    // foreground; both can apply together. startActivity is used
                                    // if startActivityForResult throws.
                                    if (!AppState.getInstance().isKnowledgeFeed())
                                        cmntIntent
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (!AppState.getInstance().isAppInForeground())
                                        cmntIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try {
                                        getActivity(ListAdapter2.this)
                                                .startActivityForResult(
                                                        cmntIntent,
                                                        10);
                                    } catch (Exception ex) {
                                        getActivity(ListAdapter2.this).startActivity(cmntIntent);
                                    }
                                } else {

                                    // The activity's list is cleared before copying, so afterwards
                                    // it holds only this item's entries.
                                    getActivity(ListAdapter2.this).recommendedByList.clear();
                                    for (int i = 0; i < vo.getRecommendedBYList().size(); i++) {
                                        getActivity(ListAdapter2.this).recommendedByList.add(
                                                vo.getRecommendedBYList()
                                                        .get(i));
                                    }
                                    getActivity(ListAdapter2.this).showResharedAuthorDialog(items.get(position)
                                            .getCid(), position);
                                }

                            }
                        });
                // Inbox rows never show modifyDateLabel. It is INVISIBLE, keeping its space, when
                // minsAgoLabel is visible, and GONE otherwise.
                if (viewHolder.minsAgoLabel.getVisibility() == View.VISIBLE) {
                    viewHolder.modifyDateLabel.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.modifyDateLabel.setVisibility(View.GONE);
                }
            } else {
                // Outside the inbox, text and notification rows hide the date, and other rows show
                // time-ago text from the modify date. With no date, the label is hidden only when
                // minsAgoLabel is not visible either.
                if (type == Utils.TypeEnumaration.TEXT
                        || type == Utils.TypeEnumaration.NOTIFICATION) {
                    viewHolder.modifyDateLabel.setVisibility(View.GONE);
                } else {
                    if (!vo.getModify_date().equals("")) {
                        viewHolder.modifyDateLabel.setText(Utils.getTimeAgo(activity, vo
                                .getModify_date()));
                    } else {
                        if (viewHolder.minsAgoLabel.getVisibility() != View.VISIBLE) {
                            viewHolder.modifyDateLabel.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return convertView;
        }
        catch(Exception ex)
        {
            // Item could not be rendered: show a collapsed placeholder row instead
            try {
                // Builds the placeholder row: an article layout with width 1. At position 0 it is
                // INVISIBLE with the top bar height plus the 5-unit value, so it still fills the
                // space above the next row. Later positions shrink to 1 unit and are GONE. Errors
                // while building it are ignored.
                convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new, parent, false);
                convertView.getLayoutParams().width = 1;
                if (position == 0) {
                    convertView.getLayoutParams().height = activity.topBarHeight
                            + Utils.dpToPx(activity, 5);
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.getLayoutParams().height = Utils.dpToPx(activity, 1);
                    convertView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            // The exception is logged twice: once through logException and once with code 9078,
            // its text and the device id.
            Utils.logException(ex,"","");

            Utils.logExceptionDetails(9078, "Error in setOnClickListener ListActivity:"
                            + ex.toString(),
                    AppState.getInstance().getDeviceId(activity), activity, ex);
        }
        // Returns the placeholder. If the placeholder could not be built, it returns whatever
        // convertView held when the exception was thrown.
        return convertView;
    }


}
