/*
 * Shows a list of content records in a RecyclerView, one title per row, and lets the host activity
 * edit that list in place: merge in a fresh batch, delete, bookmark, and update like, comment and
 * reshare counts. Edits change the shared list and then ask the activity's content adapter to
 * redraw; several also write the change through DBManager so it outlasts the list. The items and
 * originalItems fields point at one list, so a change made through either is what getItemCount and
 * onBindViewHolder see. Each edit method catches its exceptions, so a bad position or a failed
 * database call leaves the list partly or wholly unchanged and no error reaches the caller.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.DBManager;
import app.notification.AppState;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CmsListActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.mondelezphil.R;

import java.util.LinkedList;
import java.util.List;

public class CmsListAdapter extends RecyclerView.Adapter<CmsListAdapter.ItemViewHolder> {
    /**
     * List that every edit method reads and mutates; the positions passed to those methods index
     * into it.
     */
    public LinkedList<DataVO> items;
    /**
     * Same list object as items under a second name; the row count and the bound text are read
     * from it.
     */
    public LinkedList<DataVO> originalItems;
    /**
     * Host screen; supplies newItemCount, visibleItems, the content adapter to redraw and the
     * status message views.
     */
    public CmsListActivity activity;


    /**
     * Only the activity and the contents list are kept; contents must be a LinkedList, otherwise
     * the casts throw ClassCastException.
     */
    public CmsListAdapter(CmsListActivity activity, Context cxt, int resourceId, List<DataVO> contents, AppVO appInfo) {
        this.activity = activity;
        this.items = (LinkedList<DataVO>) contents;
        this.originalItems = (LinkedList<DataVO>) contents;
    }

    /**
     * When the activity counts ten or more new items, the list is emptied instead and the view
     * reset. Otherwise old records whose cid is absent from newItems are dropped, matching ones
     * are replaced in place, and unseen newItems are appended unless their cid is in pen. Example:
     * items [A, B] and newItems [B2, C], where B2 shares B's cid and pen is empty, give [B2, C].
     * This branch does not redraw, so the caller must.
     */
    public void mergeItems(LinkedList<DataVO> newItems, LinkedList<DataVO> pen) {
        try {
            if (activity.newItemCount >= 10) {
                activity.visibleItems.clear();
                items.clear();

                if (activity.getContentAdapter() != null) {
                    activity.getContentAdapter().notifyDataSetChanged();
                }
            } else {
                // Removals are collected and applied after the scan, because removing inside the
                // loop would shift later records under index j and skip one.
                LinkedList<DataVO> delList = new LinkedList<>();

                //            Iterate over items: delete from items if doesnt contain cid or updates items if contains cid
                int startIndex = 0;
                for (int j = 0; j < items.size(); j++) {
                    if (!Utils.containsCid(newItems, items.get(j).getCid())) {
                        delList.add(items.get(j));
                    } else {
                        try {
                            for (int i = 0; i < newItems.size(); i++) {
                                if (newItems.get(i).getCid().equals(items.get(j).getCid())) {
                                    // Removing and then adding at the same index swaps the record
                                    // without changing the list size, so the outer index stays
                                    // valid.
                                    items.remove(j);
                                    items.add(j, newItems.get(i));
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                // remove(Object) finds each stale record by equals and drops its first occurrence.
                for (int j = 0; j < delList.size(); j++) {
                    items.remove(delList.get(j));
                }

                //            ADD new items which are not in existing items
                //            and whose cid is not in pen either
                for (int i = startIndex; i < newItems.size(); i++) {
                    // Checking items here also skips repeats within newItems, since an earlier
                    // copy of that cid has already been appended.
                    if (!Utils.containsCid(items, newItems.get(i).getCid()) && !Utils.containsCid(pen, newItems.get(i).getCid())) {
                        items.add(newItems.get(i));
                    }
                }

            }
        } catch (Exception e){

        }
    }

    /**
     * Acts only in bookmark mode. After removing the row, it shows the empty-bookmarks message
     * when the adapter's size reaches zero, otherwise it hides the status text.
     */
    public void removeBookmarkedItem(int position) {
        try {
            if (CmsListActivity.isBookmarkMode) {
                items.remove(position);
                activity.getContentAdapter().notifyDataSetChanged();


                if (activity.getContentAdapter().getSize() == 0) {
                    activity.showStatusMessage(activity.getResources().getString(R.string.no_bookmarkedContents_available));
                } else {
                    activity.statusInfoText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * Reads originalItems, which is the same list as items, so removals made through items are
     * counted.
     */
    public int getSize() {
        return originalItems.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.title.setText(originalItems.get(position).getText());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cms_quiz_layout, parent, false);

        return new ItemViewHolder(itemLayoutView);
    }

    @Override
    public int getItemCount() {
        return originalItems.size();
    }

    /**
     * Holds the title view found by R.id.name in the inflated cms_quiz_layout row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
            {
        public TextView title;

        public ItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            title = (TextView) itemLayoutView.findViewById(R.id.name);
            ImageView progress = itemLayoutView.findViewById(com.cysaro.mondelezphil.R.id.image);
        }
                    }

    public void deleteItem(int pos) {
        try {
            // The database row is deleted first, matching the record's inbox id against the _cid
            // column; if that throws, the catch skips the list removal, so list and table stay in
            // step.
            DBManager.getInstance().deleteFromTable(items.get(pos).getInbox_id(), "inbox_cache_table", "_cid");
            items.remove(pos);
            activity.getContentAdapter().notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Sets the comment count on the record at pos and redraws; nothing is written to the database.
     */
    public void updateCommentCount(int pos, int commentCount) {
        try {
            Utils.logByLevel("e", "refereshCommentsData", "setting data");
            items.get(pos).setComments(commentCount);
            activity.getContentAdapter().notifyDataSetChanged();
        } catch (Exception e){

        }
    }

    /**
     * Clamps a negative count to zero (for example -1 becomes 0) and applies it to the listed
     * record. It then copies the count into the stored forms of that record: the temp cache JSON
     * and the knowledge-feed row.
     */
    public void updateLikes(int pos, int likeCount) {
        try {
            Utils.logByLevel("d", "refereshLikesData", "setting data");

            if (likeCount < 0) {
                likeCount = 0;
            }

            items.get(pos).setLikes(likeCount);
            activity.getContentAdapter().notifyDataSetChanged();

            DataVO out = new DataVO();
            // Both stored copies are fetched first. The saved-downloads copy wins when its cid
            // matches the record's cid ignoring case, the temp-cache copy is next, and the listed
            // record itself is the fallback.
            LongJsonVODownloadsDb reOutSavedDownloads = DBManager.getInstance().getLongJsonFromSavedDownloads(items.get(pos).getCid());
            LongJsonVO reOutTempCache = DBManager.getInstance().getLongJsonFromTempCacheTable(items.get(pos).getCid());

            if (reOutSavedDownloads.getCidFromDB().equalsIgnoreCase(items.get(pos).getCid()) && reOutSavedDownloads != null) {
                try {
                    out = reOutSavedDownloads.fnGetDataVO();


                    // A record rebuilt from the database goes to the end of the app-wide content
                    // list, after an existing entry is removed when that cid is already present.
                    LinkedList<DataVO> contentList = AppState.getInstance().getContent().getMap();

                    if (Utils.containsCid(contentList, out.getCid())) {
                        contentList.remove(out);
                        contentList.add(out);
                    } else {
                        contentList.add(out);
                    }
                } catch (Exception e) {

                }
            } else {
                if (reOutTempCache.getCidFromDB().equalsIgnoreCase(items.get(pos).getCid()) && reOutTempCache != null) {
                    try {
                        out = reOutTempCache.fnGetDataVO();


                        LinkedList<DataVO> contentList = AppState.getInstance().getContent().getMap();

                        if (Utils.containsCid(contentList, out.getCid())) {
                            contentList.remove(out);
                            contentList.add(out);
                        } else {
                            contentList.add(out);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    out = items.get(pos);
                }
            }

            // The chosen copy gets the new count and is saved to the temp cache under its cid.
            out.setLikes(likeCount);
            DBManager.getInstance().saveTempLongJson(out.getCid(), out);


            // The knowledge-feed row is read, changed only in its likes field and written back, so
            // its other fields are kept.
            DataVO prevDataVo = DBManager.getInstance().getKnowledgeFeed(out.getCid());
            prevDataVo.setLikes(out.getLikes());
            DBManager.getInstance().updateKnowledgeFeed(out.getCid(), prevDataVo);
        } catch (Exception e) {
            Utils.logByLevel("e", "CMSListAdapter", "refereshLikesData: ");
        }
    }

    /**
     * Skipped when the record's feed author is the current screen name. With addUser true, the
     * current user is appended once to the stored reshare authors. The list is saved back either
     * way, and its size becomes the record's plus count, so three authors give "3".
     */
    public void updateAlsoSeenBy(int pos, boolean addUser) {
        Utils.logByLevel("d", "inside alsoSeenByCount" , "setting data");

        try {

            String feedId = items.get(pos).getFeed_id();
            String cid = items.get(pos).getCid();

            if (!items.get(pos).getFeedAuthorUserId().equals(AppState.getInstance().getScreenName())) {
                List<KnowledgeFeedReshareAuthors> reshareAuthors = DBManager.getInstance().getReshareAuthors(cid);

                if (addUser) {
                    // Set when the current screen name already appears in the list, so the user is
                    // not added twice.
                    boolean flag = false;

                    for (int i = 0; i < reshareAuthors.size(); i++) {
                        if (reshareAuthors.get(i).getUserId().equals(AppState.getInstance().getScreenName())) {
                            flag = true;
                        }
                    }

                    if (!flag) {
                        KnowledgeFeedReshareAuthors obj = new KnowledgeFeedReshareAuthors();
                        obj.setUserId(AppState.getInstance().getScreenName());
                        obj.setUserName(AppState.getInstance().getMeta().getUserVO().getName());
                        obj.setUserProfileUrl(AppState.getInstance().getMeta().getUserVO().getUser_profile_image());

                        reshareAuthors.add(obj);
                    }
                }

                DBManager.getInstance().saveReshareAuthors(feedId, cid, reshareAuthors);

                items.get(pos).setUserPlusCount(reshareAuthors.size() + "");

                activity.getContentAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Flips the stored bookmark flag for the record's cid between 1 and 0, then redraws so the
     * rows reflect the new state.
     */
    public void toggleBookmark(int pos) {
        try {
            if (DBManager.getInstance().isBookmarked(items.get(pos).getCid())) {
                DBManager.getInstance().saveBookmark(items.get(pos).getCid(), 0);
            } else {
                DBManager.getInstance().saveBookmark(items.get(pos).getCid(), 1);
            }

            activity.getContentAdapter().notifyDataSetChanged();
        } catch (Exception e){

        }
    }
}
