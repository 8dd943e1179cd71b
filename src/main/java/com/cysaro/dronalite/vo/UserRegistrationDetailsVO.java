/*
 * Plain holder of the signed-in user's profile and account fields, all as text: identity, contact
 * details, channel, group, location, about text, profile image and an editability flag. Every
 * member is a getter or setter that reads or writes one field, with no checks, conversion or
 * derived values, so callers must parse anything that is not text themselves.
 */
package com.cysaro.dronalite.vo;

/**
 * The signed-in user, as held in MetaVO. readOnly is text ("1" means the profile cannot be edited).
 */
public class UserRegistrationDetailsVO {

    /**
     * Every field starts as "", so a fresh object's getters return "" rather than null; a setter
     * given null stores null, and string calls on that getter's result would then throw.
     */
    private String channel = "";
    private String channel_id = "";
    private String designation = "";
    private String emailID = "";
    private String name = "";
    /**
     * password is kept in an ordinary String field and returned as is by getPassword, so any code
     * holding this object can read it.
     */
    private String password = "";
    /**
     * readOnly is plain text, and a fresh object holds "", which is not "1".
     */
    private String readOnly = "";
    private String userId = "";
    private String user_about = "";
    private String user_curr_city = "";
    private String user_curr_country = "";
    private String user_group = "";
    private String user_profile_image = "";

    public UserRegistrationDetailsVO() {
    }

    public String getChannel() {
        return channel;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getReadOnly() {
        return readOnly;
    }

    public String getUser_about() {
        return user_about;
    }

    public String getUser_curr_city() {
        return user_curr_city;
    }

    public String getUser_curr_country() {
        return user_curr_country;
    }

    public String getUser_group() {
        return user_group;
    }

    public String getUser_profile_image() {
        return user_profile_image;
    }

    public String getUserId() {
        return userId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }

    public void setUser_about(String user_about) {
        this.user_about = user_about;
    }

    public void setUser_curr_city(String user_curr_city) {
        this.user_curr_city = user_curr_city;
    }

    public void setUser_curr_country(String user_curr_country) {
        this.user_curr_country = user_curr_country;
    }

    public void setUser_group(String user_group) {
        this.user_group = user_group;
    }

    public void setUser_profile_image(String user_profile_image) {
        this.user_profile_image = user_profile_image;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
