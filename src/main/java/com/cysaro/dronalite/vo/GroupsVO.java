/*
 * Holds one user group as a SelectableItem, so code working through that interface can read its
 * name and read or change its checked state. The member list is returned as the stored object
 * itself, so changes made through it change the group.
 */
package com.cysaro.dronalite.vo;

import app.model.SelectableItem;
import java.util.ArrayList;

/**
 * A group of users that can be checked as a whole in the recommend lists, like UserListVO.
 */
public class GroupsVO implements SelectableItem {

    private int actualIndex;
    private boolean checked;
    private boolean hide;
    private String name = "";
    private ArrayList<UserListVO> usersOfGroup = new ArrayList<>();

    public GroupsVO() {
    }

    public int getActualIndex() {
        return actualIndex;
    }

    @Override
    public String getName() {
        return name;
    }

    public ArrayList<UserListVO> getUsersOfGroup() {
        return usersOfGroup;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public boolean isHide() {
        return hide;
    }

    public void setActualIndex(int actualIndex) {
        this.actualIndex = actualIndex;
    }

    /**
     * Only this group's flag changes; the UserListVO entries in usersOfGroup keep their own state.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsersOfGroup(ArrayList<UserListVO> usersOfGroup) {
        this.usersOfGroup = usersOfGroup;
    }
}
