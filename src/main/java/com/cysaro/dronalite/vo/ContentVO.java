package com.cysaro.dronalite.vo;

import java.util.LinkedList;

/**
 * The loaded content list and its filtered counterpart. Both lists start empty, never null.
 */
public class ContentVO {

    private LinkedList<DataVO> filtermap = new LinkedList<>();
    private LinkedList<DataVO> map = new LinkedList<>();

    public ContentVO() {
    }

    /**
     * Returns the live list, so callers that add or remove change this object. The setters store
     * the given list itself, null included.
     */
    public LinkedList<DataVO> getFiltermap() {
        return filtermap;
    }

    public LinkedList<DataVO> getMap() {
        return map;
    }

    public void setFiltermap(LinkedList<DataVO> filtermap) {
        this.filtermap = filtermap;
    }

    public void setMap(LinkedList<DataVO> map) {
        this.map = map;
    }
}
