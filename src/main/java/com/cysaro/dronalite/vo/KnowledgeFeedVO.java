/*
 * Groups a feed id with its KnowledgeFeedsData header and a DataVO holding the feed's contents.
 * The constructor sets those three fields, and everything else is plain field access.
 */
package com.cysaro.dronalite.vo;

public class KnowledgeFeedVO {
    public String mFeedId;

    /**
     * The constructor does not set this, so it stays 0 until setmItemId is called.
     */
    public int mItemId;

    public KnowledgeFeedsData mKnowledgeFeedsData;

    public DataVO mKnowledgeFeedContents;

    /**
     * Both objects are stored by reference, so later changes made to them show through this
     * holder.
     */
    public KnowledgeFeedVO(String mFeedId, KnowledgeFeedsData mKnowledgeFeedsData, DataVO mKnowledgeFeedContents) {
        this.mFeedId = mFeedId;
        this.mKnowledgeFeedsData = mKnowledgeFeedsData;
        this.mKnowledgeFeedContents = mKnowledgeFeedContents;
    }

    public String getmFeedId() {
        return mFeedId;
    }

    public int getmItemId() {
        return mItemId;
    }

    public DataVO getmKnowledgeFeedContents() {
        return mKnowledgeFeedContents;
    }

    public KnowledgeFeedsData getmKnowledgeFeedsData() {
        return mKnowledgeFeedsData;
    }

    public void setmFeedId(String mFeedId) {
        this.mFeedId = mFeedId;
    }

    public void setmItemId(int mItemId) {
        this.mItemId = mItemId;
    }

    public void setmKnowledgeFeedContents(DataVO mKnowledgeFeedContents) {
        this.mKnowledgeFeedContents = mKnowledgeFeedContents;
    }

    public void setmKnowledgeFeedsData(KnowledgeFeedsData mKnowledgeFeedsData) {
        this.mKnowledgeFeedsData = mKnowledgeFeedsData;
    }
}
