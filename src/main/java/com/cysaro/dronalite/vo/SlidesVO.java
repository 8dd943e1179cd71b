/*
 * Holds one slide as five text fields, an id, a title, text, an image link and HTML, each with a
 * getter and a setter and no logic. Every field starts empty, so a slide with only some parts set
 * still returns "" for the rest.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One slide of a slide deck item.
 */
public class SlidesVO implements Serializable {

    private String id = "";
    private String slideImageUrl = "";
    private String slideText = "";
    private String slideTitle = "";
    /**
     * Kept apart from slideText; nothing here derives one from the other.
     */
    private String slide_html = "";

    public SlidesVO() {
    }

    public String getId() {
        return id;
    }

    public String getSlide_html() {
        return slide_html;
    }

    public String getSlideImageUrl() {
        return slideImageUrl;
    }

    public String getSlideText() {
        return slideText;
    }

    public String getSlideTitle() {
        return slideTitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSlide_html(String slide_html) {
        this.slide_html = slide_html;
    }

    public void setSlideImageUrl(String slideImageUrl) {
        this.slideImageUrl = slideImageUrl;
    }

    public void setSlideText(String slideText) {
        this.slideText = slideText;
    }

    public void setSlideTitle(String slideTitle) {
        this.slideTitle = slideTitle;
    }
}
