/*
 * Carries a feed's id, time and type as Strings, along with one KnowledgeFeedAuthor and a list of
 * KnowledgeFeedReshareAuthors. It can be built empty and filled by setters, or filled all at once
 * by the five-argument constructor.
 */
package com.cysaro.dronalite.vo;

import java.util.ArrayList;

public class KnowledgeFeedsData {
    //Feed
    public String feedId, feedTime, feedType;
    //Feed author
    public KnowledgeFeedAuthor knowledgeFeedAuthor;
    // Knowledge Feed Reshare Authors
    public ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList;

    /**
     * Leaves every field null, the list included, so callers must set it or null-check it before
     * iterating.
     */
    public KnowledgeFeedsData() {
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedTime() {
        return feedTime;
    }

    public String getFeedType() {
        return feedType;
    }

    public KnowledgeFeedAuthor getKnowledgeFeedAuthor() {
        return knowledgeFeedAuthor;
    }

    /**
     * Returns the stored list itself, so adding to it or removing from it changes this object.
     */
    public ArrayList<KnowledgeFeedReshareAuthors> getKnowledgeFeedReshareAuthorsList() {
        return knowledgeFeedReshareAuthorsList;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedTime(String feedTime) {
        this.feedTime = feedTime;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    /**
     * Assigns the single knowledgeFeedAuthor field. It takes one author object, not a list.
     */
    public void setKnowledgeFeedAuthorsList(KnowledgeFeedAuthor knowledgeFeedAuthor) {
        this.knowledgeFeedAuthor = knowledgeFeedAuthor;
    }

    public void setKnowledgeFeedReshareAuthorsList(ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList) {
        this.knowledgeFeedReshareAuthorsList = knowledgeFeedReshareAuthorsList;
    }

    /**
     * Stores the given list by reference, so the caller and this object share it afterwards.
     */
    public KnowledgeFeedsData(String feedId, String feedTime, String feedType, KnowledgeFeedAuthor knowledgeFeedAuthor, ArrayList<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList) {
        this.feedId = feedId;
        this.feedTime = feedTime;
        this.feedType = feedType;
        this.knowledgeFeedAuthor = knowledgeFeedAuthor;
        this.knowledgeFeedReshareAuthorsList = knowledgeFeedReshareAuthorsList;
    }
}
