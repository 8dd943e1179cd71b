package com.cysaro.dronalite.vo;

/**
 * One stored notification of a micro app: its payload text and the row id it was read from.
 */
public class AppNotificationVO {

    /**
     * The payload starts as "" and the id as 0 until set.
     */
    private String notiAppData = "";
    private int notiId;

    public AppNotificationVO() {
    }

    public String getNotiAppData() {
        return notiAppData;
    }

    public int getNotiId() {
        return notiId;
    }

    public void setNotiAppData(String notiAppData) {
        this.notiAppData = notiAppData;
    }

    public void setNotiId(int notiId) {
        this.notiId = notiId;
    }
}
