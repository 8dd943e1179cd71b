/*
 * Keeps the details of one catalogue entry in plain fields, each with a getter and setter, and
 * hands out one shared object that is created on the first getInstance call. Screens write into
 * that shared object and read from it later, so whatever was set last stays until another setter
 * overwrites it.
 */
package com.cysaro.dronalite.vo;

/**
 * The catalogue entry currently shown, shared through getInstance(). There is one instance per
 * process, so a value set from one screen is what every other reader sees.
 */
public class CatalogueData {

    /**
     * Created lazily by getInstance and never reset here, so its values persist while the class
     * stays loaded; an object built with the public constructor is a separate one that getInstance
     * never returns.
     */
    private static CatalogueData instance;

    private double averageRating;
    /**
     * String fields start as "" so getters return "" rather than null before any setter runs;
     * setters store their argument as given, so passing null makes the matching getter return
     * null.
     */
    private String description = "";
    private String folderId = "";
    private String id = "";
    private String imageUrl = "";
    /**
     * The int fields and averageRating start at 0 until set; averageRating is a double, while
     * myRating and totalRating hold whole numbers only.
     */
    private int myFavourite;
    private int myRating;
    private String name = "";
    private String oldZipVersionCode = "";
    private String pluginDescription = "";
    private String supportEmail = "";
    private String supportPhone = "";
    private int totalRating;
    private String type = "";
    private String whatNew = "";
    private String zipVersionCode = "";

    public CatalogueData() {
    }

    public double getAverageRating() {
        return averageRating;
    }

    public String getDescription() {
        return description;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMyFavourite() {
        return myFavourite;
    }

    public int getMyRating() {
        return myRating;
    }

    public String getName() {
        return name;
    }

    public String getOldZipVersionCode() {
        return oldZipVersionCode;
    }

    public String getPluginDescription() {
        return pluginDescription;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public int getTotalRating() {
        return totalRating;
    }

    public String getType() {
        return type;
    }

    public String getWhatNew() {
        return whatNew;
    }

    public String getZipVersionCode() {
        return zipVersionCode;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMyFavourite(int myFavourite) {
        this.myFavourite = myFavourite;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOldZipVersionCode(String oldZipVersionCode) {
        this.oldZipVersionCode = oldZipVersionCode;
    }

    public void setPluginDescription(String pluginDescription) {
        this.pluginDescription = pluginDescription;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public void setTotalRating(int totalRating) {
        this.totalRating = totalRating;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWhatNew(String whatNew) {
        this.whatNew = whatNew;
    }

    public void setZipVersionCode(String zipVersionCode) {
        this.zipVersionCode = zipVersionCode;
    }

    /**
     * The synchronized lock covers only the null check and creation, so two threads calling at
     * once still get the same object; the getters and setters take no lock.
     */
    public static synchronized CatalogueData getInstance() {
        if (instance == null) {
            instance = new CatalogueData();
        }
        return instance;
    }
}
