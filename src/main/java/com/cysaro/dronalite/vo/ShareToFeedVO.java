package com.cysaro.dronalite.vo;

/**
 * A link shared into the app, to be posted to the feed.
 */
public class ShareToFeedVO {

    private String title = "";
    /**
     * Starts empty. setUrl stores any text without checking it.
     */
    private String url = "";

    public ShareToFeedVO() {
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
