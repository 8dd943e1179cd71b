/*
 * A Serializable holder for a user id, name and profile URL. NotificationsFeedsVO keeps this type
 * both as a single field and as a list.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class NotificationForUserVO implements Serializable {

    /**
     * These default to empty strings, so the getters return no null until a setter or the
     * three-argument constructor passes one in.
     */
    private String mUserId="";
    private String mUserName="";
    private String mUserProfileUrl="";

    public String getmUserId() {
        return mUserId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmUserProfileUrl() {
        return mUserProfileUrl;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setmUserProfileUrl(String mUserProfileUrl) {
        this.mUserProfileUrl = mUserProfileUrl;
    }
    public NotificationForUserVO()
    {

    }

    public NotificationForUserVO(String mUserId, String mUserName, String mUserProfileUrl) {
        this.mUserId = mUserId;
        this.mUserName = mUserName;
        this.mUserProfileUrl = mUserProfileUrl;
    }
}
