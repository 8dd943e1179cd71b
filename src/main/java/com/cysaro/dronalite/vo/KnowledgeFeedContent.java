/*
 * Holds one feed item's text fields. A thirteen-argument constructor fills every field at once.
 * Afterwards each field can be read or replaced directly, since all fields are public, or through
 * its matching getter and setter. No method validates, parses or derives anything, so every value
 * comes back exactly as stored, null included.
 */
package com.cysaro.dronalite.vo;

public class KnowledgeFeedContent {

    /**
     * All seven are Strings that are set only by assignment. None is checked for null or emptiness
     * here, so callers must handle missing values themselves.
     */
    public String mFeedContentType,mFeedContentId,mModifyDate,mFeedContentTile,mAdminMessage,mFeedContentCategory,mFeedContentauthor;

    public String mOptionalName;

    /**
     * These are stored as Strings with no conversion. A caller that needs a number must parse the
     * value itself and handle text that is not a number.
     */
    public String mFeedContentLike,mFeedcontentComment,mFeedcontentView;

    /**
     * These are also plain Strings. Whatever flag text the source supplies is kept as is, and this
     * class gives it no boolean meaning.
     */
    public String mFeedcontentCanRecommend,mFeedcontentCanComment;

    /**
     * Every parameter is a String, so the compiler cannot catch two arguments passed in swapped
     * order. Callers must match this exact sequence: for example, the ninth argument lands in
     * mFeedContentLike and the thirteenth in mFeedcontentCanComment.
     */
    public KnowledgeFeedContent(String mFeedContentType, String mFeedContentId, String mModifyDate, String mFeedContentTile, String mAdminMessage, String mFeedContentCategory, String mFeedContentauthor, String mOptionalName, String mFeedContentLike, String mFeedcontentComment, String mFeedcontentView, String mFeedcontentCanRecommend, String mFeedcontentCanComment) {
        this.mFeedContentType = mFeedContentType;
        this.mFeedContentId = mFeedContentId;
        this.mModifyDate = mModifyDate;
        this.mFeedContentTile = mFeedContentTile;
        this.mAdminMessage = mAdminMessage;
        this.mFeedContentCategory = mFeedContentCategory;
        this.mFeedContentauthor = mFeedContentauthor;
        this.mOptionalName = mOptionalName;
        this.mFeedContentLike = mFeedContentLike;
        this.mFeedcontentComment = mFeedcontentComment;
        this.mFeedcontentView = mFeedcontentView;
        this.mFeedcontentCanRecommend = mFeedcontentCanRecommend;
        this.mFeedcontentCanComment = mFeedcontentCanComment;
    }

    /**
     * The getters and setters below read and write the same public fields. A value changed through
     * direct field access is therefore what the getter returns.
     */
    public String getmAdminMessage() {
        return mAdminMessage;
    }

    public String getmFeedContentCategory() {
        return mFeedContentCategory;
    }

    public String getmFeedContentId() {
        return mFeedContentId;
    }

    public String getmFeedContentLike() {
        return mFeedContentLike;
    }

    public String getmFeedContentTile() {
        return mFeedContentTile;
    }

    public String getmFeedContentType() {
        return mFeedContentType;
    }

    public String getmFeedContentauthor() {
        return mFeedContentauthor;
    }

    public String getmFeedcontentCanComment() {
        return mFeedcontentCanComment;
    }

    public String getmFeedcontentCanRecommend() {
        return mFeedcontentCanRecommend;
    }

    public String getmFeedcontentComment() {
        return mFeedcontentComment;
    }

    public String getmFeedcontentView() {
        return mFeedcontentView;
    }

    public String getmModifyDate() {
        return mModifyDate;
    }

    public String getmOptionalName() {
        return mOptionalName;
    }

    public void setmAdminMessage(String mAdminMessage) {
        this.mAdminMessage = mAdminMessage;
    }

    public void setmFeedContentCategory(String mFeedContentCategory) {
        this.mFeedContentCategory = mFeedContentCategory;
    }

    public void setmFeedContentId(String mFeedContentId) {
        this.mFeedContentId = mFeedContentId;
    }

    public void setmFeedContentLike(String mFeedContentLike) {
        this.mFeedContentLike = mFeedContentLike;
    }

    public void setmFeedContentTile(String mFeedContentTile) {
        this.mFeedContentTile = mFeedContentTile;
    }

    public void setmFeedContentType(String mFeedContentType) {
        this.mFeedContentType = mFeedContentType;
    }

    public void setmFeedContentauthor(String mFeedContentauthor) {
        this.mFeedContentauthor = mFeedContentauthor;
    }

    public void setmFeedcontentCanComment(String mFeedcontentCanComment) {
        this.mFeedcontentCanComment = mFeedcontentCanComment;
    }

    public void setmFeedcontentCanRecommend(String mFeedcontentCanRecommend) {
        this.mFeedcontentCanRecommend = mFeedcontentCanRecommend;
    }

    public void setmFeedcontentComment(String mFeedcontentComment) {
        this.mFeedcontentComment = mFeedcontentComment;
    }

    public void setmFeedcontentView(String mFeedcontentView) {
        this.mFeedcontentView = mFeedcontentView;
    }

    public void setmModifyDate(String mModifyDate) {
        this.mModifyDate = mModifyDate;
    }

    public void setmOptionalName(String mOptionalName) {
        this.mOptionalName = mOptionalName;
    }
}
