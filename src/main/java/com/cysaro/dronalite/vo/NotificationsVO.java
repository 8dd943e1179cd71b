package com.cysaro.dronalite.vo;

/**
 * A notification stored for a content id; uniqueId is the row id it was stored under.
 */
public class NotificationsVO {

    private String desc = "";
    private String id = "";
    /**
     * Starts at 0 and holds whatever int is passed. Nothing here checks it.
     */
    private int uniqueId;

    public NotificationsVO() {
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
