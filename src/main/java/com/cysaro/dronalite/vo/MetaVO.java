/*
 * Groups the app settings, the user details, two category lists and a migration flag, with a
 * getter and a setter for each. Getters return the stored objects themselves, so changes made
 * through them show in every later read of the same MetaVO.
 */
package com.cysaro.dronalite.vo;

import java.util.ArrayList;

/**
 * The app meta data: settings, user, categories and action buttons, stored as flexjson text. A new
 * MetaVO already holds an empty AppVO, an empty user and empty lists.
 */
public class MetaVO {

    /**
     * Both lists take CategoryVO elements but are separate; nothing here moves items between them
     * or stops one category from sitting in both.
     */
    private ArrayList<CategoryVO> actionarray = new ArrayList<>();
    private AppVO applicationVO = new AppVO();
    private ArrayList<CategoryVO> categoryarray = new ArrayList<>();
    /**
     * False on a new MetaVO, so it reads as not migrated until setMigrationDone(true) is called.
     */
    private boolean migrationDone;
    private UserRegistrationDetailsVO userVO = new UserRegistrationDetailsVO();

    public MetaVO() {
    }

    public ArrayList<CategoryVO> getActionarray() {
        return actionarray;
    }

    public AppVO getApplicationVO() {
        return applicationVO;
    }

    public ArrayList<CategoryVO> getCategoryarray() {
        return categoryarray;
    }

    public UserRegistrationDetailsVO getUserVO() {
        return userVO;
    }

    public boolean isMigrationDone() {
        return migrationDone;
    }

    public void setActionarray(ArrayList<CategoryVO> actionarray) {
        this.actionarray = actionarray;
    }

    public void setApplicationVO(AppVO applicationVO) {
        this.applicationVO = applicationVO;
    }

    public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
        this.categoryarray = categoryarray;
    }

    public void setMigrationDone(boolean migrationDone) {
        this.migrationDone = migrationDone;
    }

    public void setUserVO(UserRegistrationDetailsVO userVO) {
        this.userVO = userVO;
    }
}
