package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One row of a grid control in a form: its label value and the answer given.
 */
public class GridRowVO implements Serializable {

    /**
     * Both start empty, so a row with no answer yet reads as "" rather than null.
     */
    private String answer = "";
    private String value = "";

    public GridRowVO() {
    }

    public String getAnswer() {
        return answer;
    }

    public String getValue() {
        return value;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
