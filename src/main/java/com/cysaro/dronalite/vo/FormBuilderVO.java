/*
 * Holds one form control as plain fields, each with a getter and a setter and no logic between
 * them. Strings start as empty text and the three flags as false, so a new control reads as not
 * required, applicable and without an other choice. Collection getters hand back the stored object
 * itself, so a caller that adds to the result changes this control directly, while a collection
 * setter swaps in the object it is given.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One control of a form. The answers are kept by option index; the map and lists start empty.
 */
public class FormBuilderVO implements Serializable {

    /**
     * Keys are Integer, so an int index autoboxes on put and get; putting a second answer for the
     * same index replaces the first.
     */
    private HashMap<Integer, String> answerMap = new HashMap<>();
    private String cid = "";
    private String header = "";
    private String help_text = "";
    private boolean include_other;
    private String include_other_text = "";
    private boolean notApplicable;
    /**
     * OptionsVO implements Serializable, so this list goes along when the control is serialized.
     */
    private ArrayList<OptionsVO> option_list = new ArrayList<>();
    private String place_holder = "";
    private boolean required;
    /**
     * GridRowVO implements Serializable too, so grid rows serialize with the control.
     */
    private ArrayList<GridRowVO> row = new ArrayList<>();
    /**
     * Kept apart from selected_index below; nothing here keeps the two lists, or either of them
     * and option_list, in step.
     */
    private ArrayList<Integer> selected_Index_To_Show = new ArrayList<>();
    private ArrayList<Integer> selected_index = new ArrayList<>();
    private String subAns = "";
    private String tooltip_text = "";
    private String type = "";

    public FormBuilderVO() {
    }

    public HashMap<Integer, String> getAnswerMap() {
        return answerMap;
    }

    public String getCid() {
        return cid;
    }

    public String getHeader() {
        return header;
    }

    public String getHelp_text() {
        return help_text;
    }

    public String getInclude_other_text() {
        return include_other_text;
    }

    public ArrayList<OptionsVO> getOption_list() {
        return option_list;
    }

    public String getPlace_holder() {
        return place_holder;
    }

    public ArrayList<GridRowVO> getRow() {
        return row;
    }

    public ArrayList<Integer> getSelected_index() {
        return selected_index;
    }

    public ArrayList<Integer> getSelected_Index_To_Show() {
        return selected_Index_To_Show;
    }

    public String getSubAns() {
        return subAns;
    }

    public String getTooltip_text() {
        return tooltip_text;
    }

    public String getType() {
        return type;
    }

    public boolean isInclude_other() {
        return include_other;
    }

    public boolean isNotApplicable() {
        return notApplicable;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Stores the given map itself, not a copy; a null argument replaces the empty default, and
     * getAnswerMap() then returns null.
     */
    public void setAnswerMap(HashMap<Integer, String> answerMap) {
        this.answerMap = answerMap;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHelp_text(String help_text) {
        this.help_text = help_text;
    }

    public void setInclude_other(boolean include_other) {
        this.include_other = include_other;
    }

    public void setInclude_other_text(String include_other_text) {
        this.include_other_text = include_other_text;
    }

    public void setNotApplicable(boolean notApplicable) {
        this.notApplicable = notApplicable;
    }

    public void setOption_list(ArrayList<OptionsVO> option_list) {
        this.option_list = option_list;
    }

    public void setPlace_holder(String place_holder) {
        this.place_holder = place_holder;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * As with the other collection setters, the list given becomes the one getRow() returns.
     */
    public void setRow(ArrayList<GridRowVO> row) {
        this.row = row;
    }

    public void setSelected_index(ArrayList<Integer> selected_index) {
        this.selected_index = selected_index;
    }

    public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
        this.selected_Index_To_Show = selected_Index_To_Show;
    }

    public void setSubAns(String subAns) {
        this.subAns = subAns;
    }

    public void setTooltip_text(String tooltip_text) {
        this.tooltip_text = tooltip_text;
    }

    public void setType(String type) {
        this.type = type;
    }
}
