/*
 * A Serializable holder for a content id, title and type.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class NotificationForContentVO implements Serializable {
    /**
     * With these empty-string defaults, an object built by the no-argument constructor returns ""
     * rather than null from every getter. The setters and the three-argument constructor can still
     * store null.
     */
    private String mContentId="";
    private String mContentTitle="";
    private String mContentType="";

    public String getmContentId() {
        return mContentId;
    }

    public String getmContentTitle() {
        return mContentTitle;
    }

    public String getmContentType() {
        return mContentType;
    }

    public void setmContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public void setmContentTitle(String mContentTitle) {
        this.mContentTitle = mContentTitle;
    }

    public void setmContentType(String mContentType) {
        this.mContentType = mContentType;
    }

    /**
     * Leaves all three fields at their empty-string defaults.
     */
    public NotificationForContentVO()
    {

    }

    public NotificationForContentVO(String mContentId, String mContentTitle, String mContentType) {
        this.mContentId = mContentId;
        this.mContentTitle = mContentTitle;
        this.mContentType = mContentType;
    }
}
