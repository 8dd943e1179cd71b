/*
 * Holds one quiz question: its text and link, the options offered, the options counted correct and
 * the answers given, with a getter and a setter for each. Getters return the stored lists and map
 * themselves, so answers recorded through them change this question in place. Nothing here ties
 * any list or map to the number of options.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One quiz question with its options and the answers given, kept by option index.
 */
public class QuizPagesVO implements Serializable {

    private HashMap<Integer, String> answerMap = new HashMap<>();
    /**
     * Answers as a list of Integer, held apart from answerMap; nothing keeps the two in step.
     */
    private ArrayList<Integer> anslist = new ArrayList<>();
    /**
     * Holds OptionsVO objects while anslist holds Integer values, so the two cannot be compared
     * directly; each OptionsVO carries its own index through getIndex().
     */
    private ArrayList<OptionsVO> correctOptionList = new ArrayList<>();
    private String id = "";
    /**
     * An int that reads 0 until set, kept apart from the String id above.
     */
    private int index;
    private ArrayList<OptionsVO> optionList = new ArrayList<>();
    private String qType = "";
    private String qnurl = "";
    private String question = "";
    private ArrayList<Integer> selected_Index_To_Show = new ArrayList<>();
    private String subAns = "";

    public QuizPagesVO() {
    }

    public ArrayList<Integer> getAnslist() {
        return anslist;
    }

    public HashMap<Integer, String> getAnswerMap() {
        return answerMap;
    }

    public ArrayList<OptionsVO> getCorrectOptionList() {
        return correctOptionList;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<OptionsVO> getOptionList() {
        return optionList;
    }

    public String getQnurl() {
        return qnurl;
    }

    public String getqType() {
        return qType;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<Integer> getSelected_Index_To_Show() {
        return selected_Index_To_Show;
    }

    public String getSubAns() {
        return subAns;
    }

    public void setAnslist(ArrayList<Integer> anslist) {
        this.anslist = anslist;
    }

    public void setAnswerMap(HashMap<Integer, String> answerMap) {
        this.answerMap = answerMap;
    }

    public void setCorrectOptionList(ArrayList<OptionsVO> correctOptionList) {
        this.correctOptionList = correctOptionList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOptionList(ArrayList<OptionsVO> optionList) {
        this.optionList = optionList;
    }

    public void setQnurl(String qnurl) {
        this.qnurl = qnurl;
    }

    /**
     * The accessor pair keeps the field's lowercase q, so it is named setqType and getqType, not
     * setQType.
     */
    public void setqType(String qType) {
        this.qType = qType;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
        this.selected_Index_To_Show = selected_Index_To_Show;
    }

    public void setSubAns(String subAns) {
        this.subAns = subAns;
    }
}
