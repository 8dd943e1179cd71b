package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One option of a form control or quiz question, by its index.
 */
public class OptionsVO implements Serializable {

    /**
     * Both strings start empty and index starts at 0, so an option with nothing set still reads
     * without null.
     */
    private String _O = "";
    private String _R = "";
    private int index;

    public OptionsVO() {
    }

    public String get_O() {
        return _O;
    }

    public String get_R() {
        return _R;
    }

    public int getIndex() {
        return index;
    }

    public void set_O(String _O) {
        this._O = _O;
    }

    public void set_R(String _R) {
        this._R = _R;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
