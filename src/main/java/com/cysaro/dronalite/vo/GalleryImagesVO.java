/*
 * Holds one gallery image as text fields plus an int position, each with a getter and a setter and
 * no logic. Every field is a String or an int, so the object can be written with Java
 * serialization as it stands.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One image of an image gallery item.
 */
public class GalleryImagesVO implements Serializable {

    private String id = "";
    private String image_caption = "";
    /**
     * A display index kept as text, apart from the int index below; nothing here converts between
     * them or keeps them equal.
     */
    private String image_disp_index = "";
    private String image_id = "";
    private String image_thumb_url = "";
    private String image_url = "";
    /**
     * Reads 0 until set, the same as an image explicitly placed at position 0.
     */
    private int index;

    public GalleryImagesVO() {
    }

    public String getId() {
        return id;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public String getImage_disp_index() {
        return image_disp_index;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getImage_thumb_url() {
        return image_thumb_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getIndex() {
        return index;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_caption(String image_caption) {
        this.image_caption = image_caption;
    }

    public void setImage_disp_index(String image_disp_index) {
        this.image_disp_index = image_disp_index;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public void setImage_thumb_url(String image_thumb_url) {
        this.image_thumb_url = image_thumb_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
