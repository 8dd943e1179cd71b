/*
 * Holds a content item's expiry settings as two text values and a flag, with a getter and a setter
 * each and no logic.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * When a content item expires, and whether it is then deleted.
 */
public class PerishableVO implements Serializable {

    private boolean delete_on_perish;
    /**
     * Both times are kept as text, so nothing here parses, compares or checks them; either can
     * stay empty.
     */
    private String perishAfter = "";
    private String perishOn = "";

    public PerishableVO() {
    }

    public String getPerishAfter() {
        return perishAfter;
    }

    public String getPerishOn() {
        return perishOn;
    }

    public boolean isDelete_on_perish() {
        return delete_on_perish;
    }

    public void setDelete_on_perish(boolean delete_on_perish) {
        this.delete_on_perish = delete_on_perish;
    }

    public void setPerishAfter(String perishAfter) {
        this.perishAfter = perishAfter;
    }

    public void setPerishOn(String perishOn) {
        this.perishOn = perishOn;
    }
}
