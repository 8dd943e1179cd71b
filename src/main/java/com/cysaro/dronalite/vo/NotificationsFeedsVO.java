/*
 * Describes one notification. It holds four Strings for id, date, type and message, one
 * NotificationForContentVO, one NotificationFromUserVO, one NotificationForUserVO, a list of
 * NotificationForUserVO and two extra Strings. It is Serializable, and each object field's type is
 * Serializable too, ArrayList included, so the whole graph can be written out together.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationsFeedsVO implements Serializable {

    /**
     * These default to empty strings, so the no-argument constructor never yields null from their
     * getters.
     */
    private String mNotificationId = "",mNotificationDate="",mNotificationType="",mNotificationMessage="";

    /**
     * The three object fields have no initializer. They stay null unless a setter or the
     * seven-argument constructor supplies them.
     */
    private NotificationForContentVO mNotificationForContentVO;

    private NotificationFromUserVO mNotificationFromUserVO;

    private NotificationForUserVO mNotificationForUserVO;

    /**
     * Starts as an empty list rather than null, so callers can add to it straight away.
     * setNotificationForUserVOList can replace it, null included, and the getter returns this same
     * list, not a copy.
     */
    private ArrayList<NotificationForUserVO> notificationForUserVOList = new ArrayList<>();

    /**
     * No constructor sets these two. They stay empty strings until their setters run.
     */
    private String content_from= "", content_mode= "";


    public String getContent_from() {
        return content_from;
    }

    public String getContent_mode() {
        return content_mode;
    }

    public ArrayList<NotificationForUserVO> getNotificationForUserVOList() {
        return notificationForUserVOList;
    }

    public String getmNotificationDate() {
        return mNotificationDate;
    }

    public NotificationForContentVO getmNotificationForContentVO() {
        return mNotificationForContentVO;
    }

    public NotificationForUserVO getmNotificationForUserVO() {
        return mNotificationForUserVO;
    }

    public NotificationFromUserVO getmNotificationFromUserVO() {
        return mNotificationFromUserVO;
    }

    public String getmNotificationId() {
        return mNotificationId;
    }

    public String getmNotificationMessage() {
        return mNotificationMessage;
    }

    public String getmNotificationType() {
        return mNotificationType;
    }

    public void setContent_from(String content_from) {
        this.content_from = content_from;
    }

    public void setContent_mode(String content_mode) {
        this.content_mode = content_mode;
    }

    public void setNotificationForUserVOList(ArrayList<NotificationForUserVO> notificationForUserVOList) {
        this.notificationForUserVOList = notificationForUserVOList;
    }

    public void setmNotificationDate(String mNotificationDate) {
        this.mNotificationDate = mNotificationDate;
    }

    public void setmNotificationForContentVO(NotificationForContentVO mNotificationForContentVO) {
        this.mNotificationForContentVO = mNotificationForContentVO;
    }

    public void setmNotificationForUserVO(NotificationForUserVO mNotificationForUserVO) {
        this.mNotificationForUserVO = mNotificationForUserVO;
    }

    public void setmNotificationFromUserVO(NotificationFromUserVO mNotificationFromUserVO) {
        this.mNotificationFromUserVO = mNotificationFromUserVO;
    }

    public void setmNotificationId(String mNotificationId) {
        this.mNotificationId = mNotificationId;
    }

    public void setmNotificationMessage(String mNotificationMessage) {
        this.mNotificationMessage = mNotificationMessage;
    }

    public void setmNotificationType(String mNotificationType) {
        this.mNotificationType = mNotificationType;
    }

    public NotificationsFeedsVO()
    {

    }

    /**
     * Fills the seven listed fields only. notificationForUserVOList keeps its empty default, and
     * content_from and content_mode stay empty strings.
     */
    public NotificationsFeedsVO(String mNotificationId, String mNotificationDate, String mNotificationType, String mNotificationMessage, NotificationForContentVO mNotificationForContentVO, NotificationFromUserVO mNotificationFromUserVO, NotificationForUserVO mNotificationForUserVO) {
        this.mNotificationId = mNotificationId;
        this.mNotificationDate = mNotificationDate;
        this.mNotificationType = mNotificationType;
        this.mNotificationMessage = mNotificationMessage;
        this.mNotificationForContentVO = mNotificationForContentVO;
        this.mNotificationFromUserVO = mNotificationFromUserVO;
        this.mNotificationForUserVO = mNotificationForUserVO;
    }
}
