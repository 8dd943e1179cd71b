/*
 * Holds the server's description of one category-like item in plain fields, each with a getter and
 * setter, and can nest itself: actionarray and categoryarray hold child CategoryVOs, and
 * prodDetailsVO, betaDetailsVO and devDetailsVO each hold another CategoryVO. catvoToString turns
 * the whole tree into Gson text, and clone gives a copy whose lists and nested objects are the
 * same ones the source holds. Every setter stores the reference it is given, and every list getter
 * returns the live list, so changes made through either are seen by everything holding this
 * object.
 */
package com.cysaro.dronalite.vo;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category, action button or micro app. The prod, beta and dev details are CategoryVOs too and
 * stay null until the server sends that environment. Strings start as "" and lists start empty.
 */
public class CategoryVO implements Cloneable, Serializable {

    /**
     * Child items use this same type, so a category, its buttons and their own children form a
     * tree that Gson and Java serialization walk all the way down.
     */
    private ArrayList<CategoryVO> actionarray = new ArrayList<>();
    private boolean appUninstalled;
    private double averageRating;
    /**
     * The three per-environment detail objects start null; Gson leaves null fields out of its
     * output by default, so an environment that was never set has no key at all in catvoToString
     * text.
     */
    private CategoryVO betaDetailsVO;
    private String bottomBarColor = "";
    private String cat_modify_date = "";
    /**
     * Nested categories, handled like actionarray: the getter returns this very list, so adding to
     * it changes this object and every shallow clone of it.
     */
    private ArrayList<CategoryVO> categoryarray = new ArrayList<>();
    private String categoryId = "";
    /**
     * deleteCategory starts false; this class only records the flag and removes nothing itself.
     */
    private boolean deleteCategory;
    private String description = "";
    private String designation = "";
    private CategoryVO devDetailsVO;
    private boolean disableCopy;
    private boolean disableScreenshot;
    /**
     * Stored as a String rather than a number; if it is sorted as text, "10" comes before "9".
     */
    private String displayIndex = "";
    private boolean downloadImage;
    private boolean downloadZip;
    /**
     * Strings naming environments; the list starts empty and holds whatever a caller adds, with no
     * check against which detail objects are set.
     */
    private ArrayList<String> envList = new ArrayList<>();
    private String folderCatId = "";
    private boolean hide;
    private String imageUrl = "";
    private String image_path = "";
    private boolean inFolder;
    /**
     * An int kept alongside the boolean hide; the two are separate fields, and setting one does
     * not change the other.
     */
    private int isHidden;
    /**
     * The four orientation values are ints starting at 0; nothing here restricts them to 0 and 1.
     */
    private int isPhoneLandscape;
    private int isPhonePortrait;
    private int isTabletLandscape;
    private int isTabletPortrait;
    private String last_add_content_date = "";
    /**
     * Both widths start at 0, and nothing here checks that minWidth is at most maxWidth.
     */
    private int maxWidth;
    private int minWidth;
    private String minWidthMsg = "";
    /**
     * Spelt myFavorite here but myFavourite in CatalogueData, so Gson text from one type does not
     * fill this field in the other by name.
     */
    private int myFavorite;
    private int myRating;
    private String name = "";
    private String nativeDownloadURL = "";
    /**
     * newCatContent, newCategory and newVersion all start false and change only through their
     * setters or through deserialization.
     */
    private boolean newCatContent;
    private boolean newCategory;
    private boolean newVersion;
    /**
     * Both version codes are Strings starting as ""; nothing here compares them, so any ordering
     * between the old code and the new one is up to the caller.
     */
    private String oldZipVersionCode = "";
    private String openCode = "";
    private String packageId = "";
    private String package_checksum = "";
    private String plugin_description = "";
    private CategoryVO prodDetailsVO;
    /**
     * The two screenshot logging flags and disableScreenshot are independent booleans starting
     * false; nothing here ties one to another.
     */
    private boolean screenshotImageLoggingEnabled;
    private boolean screenshotLoggingEnabled;
    private boolean seen;
    private String statusBarContentStyle = "";
    private String statusBarGradientColor = "";
    private String statusBarTextVisibility = "";
    /**
     * status_bar_color and the other status bar Strings are kept as the text given; no parsing or
     * colour check happens here.
     */
    private String status_bar_color = "";
    private String status_bar_visibility = "";
    private String subType = "";
    private String supportEmail = "";
    private String supportPhone = "";
    private int totalRating;
    private String type = "";
    private boolean updateAlertFlag;
    private String whats_new = "";
    private String zipDownloadType = "";
    /**
     * zipSize and zip_download_count are ints starting at 0; an int holds at most 2147483647, so
     * larger values cannot be stored in them.
     */
    private int zipSize;
    private String zipVersionCode = "";
    private String zipWebLink = "";
    private int zip_download_count;

    /**
     * Gson builds instances through this no-argument constructor, so the field initializers run
     * and keys missing from the text keep "" or an empty list; a key present with JSON null still
     * sets its field to null.
     */
    public CategoryVO() {
    }

    public ArrayList<CategoryVO> getActionarray() {
        return actionarray;
    }

    public double getAverageRating() {
        return averageRating;
    }

    /**
     * Null until setBetaDetailsVO is given an object, so callers must check before reading from
     * it.
     */
    public CategoryVO getBetaDetailsVO() {
        return betaDetailsVO;
    }

    public String getBottomBarColor() {
        return bottomBarColor;
    }

    public String getCat_modify_date() {
        return cat_modify_date;
    }

    /**
     * Returns the list itself; iterating it while another holder adds or removes items can make
     * ArrayList's iterator throw ConcurrentModificationException.
     */
    public ArrayList<CategoryVO> getCategoryarray() {
        return categoryarray;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getDesignation() {
        return designation;
    }

    public CategoryVO getDevDetailsVO() {
        return devDetailsVO;
    }

    public String getDisplayIndex() {
        return displayIndex;
    }

    /**
     * Returns the stored list itself; it is empty rather than null unless setEnvList was passed
     * null.
     */
    public ArrayList<String> getEnvList() {
        return envList;
    }

    public String getFolderCatId() {
        return folderCatId;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public int getIsPhoneLandscape() {
        return isPhoneLandscape;
    }

    public int getIsPhonePortrait() {
        return isPhonePortrait;
    }

    public int getIsTabletLandscape() {
        return isTabletLandscape;
    }

    public int getIsTabletPortrait() {
        return isTabletPortrait;
    }

    public String getLast_add_content_date() {
        return last_add_content_date;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public String getMinWidthMsg() {
        return minWidthMsg;
    }

    public int getMyFavorite() {
        return myFavorite;
    }

    public int getMyRating() {
        return myRating;
    }

    public String getName() {
        return name;
    }

    public String getNativeDownloadURL() {
        return nativeDownloadURL;
    }

    public String getOldZipVersionCode() {
        return oldZipVersionCode;
    }

    public String getOpenCode() {
        return openCode;
    }

    public String getPackage_checksum() {
        return package_checksum;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPlugin_description() {
        return plugin_description;
    }

    /**
     * Null until set, like the beta and dev details; the object returned is shared, not copied.
     */
    public CategoryVO getProdDetailsVO() {
        return prodDetailsVO;
    }

    public String getStatus_bar_color() {
        return status_bar_color;
    }

    public String getStatus_bar_visibility() {
        return status_bar_visibility;
    }

    public String getStatusBarContentStyle() {
        return statusBarContentStyle;
    }

    public String getStatusBarGradientColor() {
        return statusBarGradientColor;
    }

    public String getStatusBarTextVisibility() {
        return statusBarTextVisibility;
    }

    public String getSubType() {
        return subType;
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

    public String getWhats_new() {
        return whats_new;
    }

    public int getZip_download_count() {
        return zip_download_count;
    }

    public String getZipDownloadType() {
        return zipDownloadType;
    }

    public int getZipSize() {
        return zipSize;
    }

    public String getZipVersionCode() {
        return zipVersionCode;
    }

    public String getZipWebLink() {
        return zipWebLink;
    }

    public boolean isAppUninstalled() {
        return appUninstalled;
    }

    public boolean isDeleteCategory() {
        return deleteCategory;
    }

    public boolean isDisableCopy() {
        return disableCopy;
    }

    public boolean isDisableScreenshot() {
        return disableScreenshot;
    }

    public boolean isDownloadImage() {
        return downloadImage;
    }

    public boolean isDownloadZip() {
        return downloadZip;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isInFolder() {
        return inFolder;
    }

    public boolean isNewCatContent() {
        return newCatContent;
    }

    public boolean isNewCategory() {
        return newCategory;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public boolean isScreenshotImageLoggingEnabled() {
        return screenshotImageLoggingEnabled;
    }

    public boolean isScreenshotLoggingEnabled() {
        return screenshotLoggingEnabled;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isUpdateAlertFlag() {
        return updateAlertFlag;
    }

    /**
     * Stores the caller's list itself, so later edits the caller makes to that list show up here
     * too; passing null makes getActionarray return null.
     */
    public void setActionarray(ArrayList<CategoryVO> actionarray) {
        this.actionarray = actionarray;
    }

    public void setAppUninstalled(boolean appUninstalled) {
        this.appUninstalled = appUninstalled;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public void setBetaDetailsVO(CategoryVO betaDetailsVO) {
        this.betaDetailsVO = betaDetailsVO;
    }

    public void setBottomBarColor(String bottomBarColor) {
        this.bottomBarColor = bottomBarColor;
    }

    public void setCat_modify_date(String cat_modify_date) {
        this.cat_modify_date = cat_modify_date;
    }

    public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
        this.categoryarray = categoryarray;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDeleteCategory(boolean deleteCategory) {
        this.deleteCategory = deleteCategory;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDevDetailsVO(CategoryVO devDetailsVO) {
        this.devDetailsVO = devDetailsVO;
    }

    public void setDisableCopy(boolean disableCopy) {
        this.disableCopy = disableCopy;
    }

    public void setDisableScreenshot(boolean disableScreenshot) {
        this.disableScreenshot = disableScreenshot;
    }

    public void setDisplayIndex(String displayIndex) {
        this.displayIndex = displayIndex;
    }

    public void setDownloadImage(boolean downloadImage) {
        this.downloadImage = downloadImage;
    }

    public void setDownloadZip(boolean downloadZip) {
        this.downloadZip = downloadZip;
    }

    public void setEnvList(ArrayList<String> envList) {
        this.envList = envList;
    }

    public void setFolderCatId(String folderCatId) {
        this.folderCatId = folderCatId;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInFolder(boolean inFolder) {
        this.inFolder = inFolder;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public void setIsPhoneLandscape(int isPhoneLandscape) {
        this.isPhoneLandscape = isPhoneLandscape;
    }

    public void setIsPhonePortrait(int isPhonePortrait) {
        this.isPhonePortrait = isPhonePortrait;
    }

    public void setIsTabletLandscape(int isTabletLandscape) {
        this.isTabletLandscape = isTabletLandscape;
    }

    public void setIsTabletPortrait(int isTabletPortrait) {
        this.isTabletPortrait = isTabletPortrait;
    }

    public void setLast_add_content_date(String last_add_content_date) {
        this.last_add_content_date = last_add_content_date;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinWidthMsg(String minWidthMsg) {
        this.minWidthMsg = minWidthMsg;
    }

    public void setMyFavorite(int myFavorite) {
        this.myFavorite = myFavorite;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNativeDownloadURL(String nativeDownloadURL) {
        this.nativeDownloadURL = nativeDownloadURL;
    }

    public void setNewCatContent(boolean newCatContent) {
        this.newCatContent = newCatContent;
    }

    public void setNewCategory(boolean newCategory) {
        this.newCategory = newCategory;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setOldZipVersionCode(String oldZipVersionCode) {
        this.oldZipVersionCode = oldZipVersionCode;
    }

    public void setOpenCode(String openCode) {
        this.openCode = openCode;
    }

    public void setPackage_checksum(String package_checksum) {
        this.package_checksum = package_checksum;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPlugin_description(String plugin_description) {
        this.plugin_description = plugin_description;
    }

    /**
     * The objects reachable through the detail fields and child lists must not lead back to this
     * one, since catvoToString follows every reference.
     */
    public void setProdDetailsVO(CategoryVO prodDetailsVO) {
        this.prodDetailsVO = prodDetailsVO;
    }

    public void setScreenshotImageLoggingEnabled(boolean screenshotImageLoggingEnabled) {
        this.screenshotImageLoggingEnabled = screenshotImageLoggingEnabled;
    }

    public void setScreenshotLoggingEnabled(boolean screenshotLoggingEnabled) {
        this.screenshotLoggingEnabled = screenshotLoggingEnabled;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setStatus_bar_color(String status_bar_color) {
        this.status_bar_color = status_bar_color;
    }

    public void setStatus_bar_visibility(String status_bar_visibility) {
        this.status_bar_visibility = status_bar_visibility;
    }

    public void setStatusBarContentStyle(String statusBarContentStyle) {
        this.statusBarContentStyle = statusBarContentStyle;
    }

    public void setStatusBarGradientColor(String statusBarGradientColor) {
        this.statusBarGradientColor = statusBarGradientColor;
    }

    public void setStatusBarTextVisibility(String statusBarTextVisibility) {
        this.statusBarTextVisibility = statusBarTextVisibility;
    }

    public void setSubType(String subType) {
        this.subType = subType;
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

    /**
     * type and subType are free-form Strings; nothing in this class checks them against a fixed
     * set of values.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateAlertFlag(boolean updateAlertFlag) {
        this.updateAlertFlag = updateAlertFlag;
    }

    public void setWhats_new(String whats_new) {
        this.whats_new = whats_new;
    }

    public void setZip_download_count(int zip_download_count) {
        this.zip_download_count = zip_download_count;
    }

    public void setZipDownloadType(String zipDownloadType) {
        this.zipDownloadType = zipDownloadType;
    }

    /**
     * Any int is accepted, including negatives.
     */
    public void setZipSize(int zipSize) {
        this.zipSize = zipSize;
    }

    public void setZipVersionCode(String zipVersionCode) {
        this.zipVersionCode = zipVersionCode;
    }

    public void setZipWebLink(String zipWebLink) {
        this.zipWebLink = zipWebLink;
    }

    /**
     * Shallow copy: the copy shares the lists and details objects of this one, so only its own
     * plain fields can change independently.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone succeeds only because the class implements Cloneable, and would otherwise
        // throw CloneNotSupportedException; the result is typed Object, so callers cast it to
        // CategoryVO.
        return super.clone();
    }

    /**
     * Gson text of this category, the form DBManager stores and reads back with Gson.
     */
    public String catvoToString() {
        // Builds a new Gson with default settings on each call, so null fields are left out, false
        // and 0 values are still written, and the nested CategoryVOs in the lists and detail
        // fields are written inline as JSON objects.
        return new Gson().toJson(this);
    }
}
