/*
 * Holds one set of application settings as plain fields, each with exactly one getter and one
 * setter. Nothing is validated or converted, so a getter returns exactly what the last setter
 * stored, or the initial value if the setter was never called.
 */
package com.cysaro.dronalite.vo;

import java.util.ArrayList;

/**
 * Application settings held in MetaVO. Strings start as "" and the group list starts empty;
 * categoryVO stays null until it is set. oem and screenshotDisabled are read through get*, not is*.
 */
public class AppVO {

    private String aboutUs = "";
    /**
     * Every boolean setting is false on a new instance until its setter is called.
     */
    private boolean allowDownload;
    private boolean allowSocial;
    private String bannerUrl = "";
    private boolean biometriceEnabled;
    private String catListType = "";
    private CategoryVO categoryVO;
    /**
     * This is a new empty list per instance, so two AppVO objects never share their default group
     * list.
     */
    private ArrayList<GroupsVO> groupList = new ArrayList<>();
    private String headerColor = "";
    private String headerStyle = "";
    private String launchScreen = "";
    private boolean mpinEnabled;
    private boolean oem;
    private boolean screenshotDisabled;
    private boolean showStatusApp;
    private String splashAppIconUrl = "";
    private String splashLogoUrl = "";
    private String statusbarColor = "";
    private String statusbarStyle = "";
    private String supportEmail = "";
    private String supportUrl = "";
    private boolean switchChannelVisible;
    private String timestamp = "";
    private String topBarIcon = "";
    private String topBarText = "";

    /**
     * Takes no arguments; all state comes from the field initialisers and later setter calls.
     */
    public AppVO() {
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public CategoryVO getCategoryVO() {
        return categoryVO;
    }

    public String getCatListType() {
        return catListType;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that adds or removes groups changes
     * this object.
     */
    public ArrayList<GroupsVO> getGroupList() {
        return groupList;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public String getHeaderStyle() {
        return headerStyle;
    }

    public String getLaunchScreen() {
        return launchScreen;
    }

    public boolean getOem() {
        return oem;
    }

    public boolean getScreenshotDisabled() {
        return screenshotDisabled;
    }

    public String getSplashAppIconUrl() {
        return splashAppIconUrl;
    }

    public String getSplashLogoUrl() {
        return splashLogoUrl;
    }

    public String getStatusbarColor() {
        return statusbarColor;
    }

    public String getStatusbarStyle() {
        return statusbarStyle;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTopBarIcon() {
        return topBarIcon;
    }

    public String getTopBarText() {
        return topBarText;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public boolean isAllowSocial() {
        return allowSocial;
    }

    public boolean isBiometriceEnabled() {
        return biometriceEnabled;
    }

    public boolean isMpinEnabled() {
        return mpinEnabled;
    }

    public boolean isShowStatusApp() {
        return showStatusApp;
    }

    public boolean isSwitchChannelVisible() {
        return switchChannelVisible;
    }

    /**
     * Every setter stores its argument as given, including null. A null string therefore replaces
     * the "" default, and callers reading it back must allow for that.
     */
    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public void setAllowSocial(boolean allowSocial) {
        this.allowSocial = allowSocial;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBiometriceEnabled(boolean biometriceEnabled) {
        this.biometriceEnabled = biometriceEnabled;
    }

    public void setCategoryVO(CategoryVO categoryVO) {
        this.categoryVO = categoryVO;
    }

    public void setCatListType(String catListType) {
        this.catListType = catListType;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here. Passing null replaces the empty default with null.
     */
    public void setGroupList(ArrayList<GroupsVO> groupList) {
        this.groupList = groupList;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public void setHeaderStyle(String headerStyle) {
        this.headerStyle = headerStyle;
    }

    public void setLaunchScreen(String launchScreen) {
        this.launchScreen = launchScreen;
    }

    public void setMpinEnabled(boolean mpinEnabled) {
        this.mpinEnabled = mpinEnabled;
    }

    public void setOem(boolean oem) {
        this.oem = oem;
    }

    public void setScreenshotDisabled(boolean screenshotDisabled) {
        this.screenshotDisabled = screenshotDisabled;
    }

    public void setShowStatusApp(boolean showStatusApp) {
        this.showStatusApp = showStatusApp;
    }

    public void setSplashAppIconUrl(String splashAppIconUrl) {
        this.splashAppIconUrl = splashAppIconUrl;
    }

    public void setSplashLogoUrl(String splashLogoUrl) {
        this.splashLogoUrl = splashLogoUrl;
    }

    public void setStatusbarColor(String statusbarColor) {
        this.statusbarColor = statusbarColor;
    }

    public void setStatusbarStyle(String statusbarStyle) {
        this.statusbarStyle = statusbarStyle;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public void setSwitchChannelVisible(boolean switchChannelVisible) {
        this.switchChannelVisible = switchChannelVisible;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTopBarIcon(String topBarIcon) {
        // Like the other string setters, this does no trimming or format check; the value is
        // stored exactly as received.
        this.topBarIcon = topBarIcon;
    }

    public void setTopBarText(String topBarText) {
        this.topBarText = topBarText;
    }
}
