package com.cysaro.dronalite.vo;

/**
 * The three values the micro app widget shows for an app; Gson fills it from stored preference text,
 * so the field names are the JSON keys.
 */
public class CategoryVOForMicroAppWidget {

    private String categoryIcon = "";
    private String categoryId = "";
    private String categoryName = "";

    /**
     * Gson builds the object through this no-arg constructor, so a key missing from the stored
     * text leaves its field at "".
     */
    public CategoryVOForMicroAppWidget() {
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
