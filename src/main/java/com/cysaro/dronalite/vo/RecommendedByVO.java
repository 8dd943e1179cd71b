/*
 * Holds the id, name and profile link of one recommending user as text, each with a getter and a
 * setter and no logic. All three start empty rather than null, and with only String fields the
 * object works with Java serialization as it stands.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * A user who recommended a content item.
 */
public class RecommendedByVO implements Serializable {

    private String recomm_uid = "";
    private String recomm_user_name = "";
    private String recomm_user_profile_url = "";

    public RecommendedByVO() {
    }

    public String getRecomm_uid() {
        return recomm_uid;
    }

    public String getRecomm_user_name() {
        return recomm_user_name;
    }

    public String getRecomm_user_profile_url() {
        return recomm_user_profile_url;
    }

    public void setRecomm_uid(String recomm_uid) {
        this.recomm_uid = recomm_uid;
    }

    public void setRecomm_user_name(String recomm_user_name) {
        this.recomm_user_name = recomm_user_name;
    }

    public void setRecomm_user_profile_url(String recomm_user_profile_url) {
        this.recomm_user_profile_url = recomm_user_profile_url;
    }
}
