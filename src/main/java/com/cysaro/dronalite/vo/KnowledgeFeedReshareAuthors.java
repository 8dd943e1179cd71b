package com.cysaro.dronalite.vo;

/**
 * A user who reshared a feed item; lists of these are stored as flexjson text.
 */
public class KnowledgeFeedReshareAuthors {

    /**
     * All three start empty, so an author with no profile URL still gives "" rather than null to
     * the stored text.
     */
    private String userId = "";
    private String userName = "";
    private String userProfileUrl = "";

    public KnowledgeFeedReshareAuthors() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }
}
