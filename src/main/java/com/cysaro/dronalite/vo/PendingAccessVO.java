package com.cysaro.dronalite.vo;

import java.util.HashMap;

/**
 * Pending access entries, stored as flexjson text. The map starts empty.
 */
public class PendingAccessVO {

    private HashMap<String, String> map = new HashMap<>();

    public PendingAccessVO() {
    }

    /**
     * Returns the held map itself. Entries put through it stay in this object.
     */
    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
