/*
 * A user row with a name, picture URL and id, plus an isSelected flag. The constructor does not
 * set the flag, so it starts false.
 */
package com.cysaro.dronalite.vo;

public class UserListRow {

    private String userName;
    private String profilePicUrl;

    private String userId;

    /**
     * Takes the picture URL first and the id last, which differs from the field order above.
     */
    public UserListRow(String profilePicUrl, String userName, String userId) {
        this.profilePicUrl = profilePicUrl;
        this.userName = userName;
        this.userId = userId;
    }

    private boolean isSelected;

    public boolean getIsSelected() {
        return isSelected;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    @Override
    public boolean equals(Object object)
    {
        boolean isEqual= false;

        // Equality depends only on userId. Two rows with different names or selection state but
        // the same id are therefore equal. This row's userId must be non-null, or the call throws
        // NullPointerException.
        if (object != null && object instanceof UserListRow)
        {
            isEqual = (this.userId.equals(((UserListRow) object).getUserId()));
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every row, so equal rows always have equal hashes. Hash-based
        // collections then tell rows apart by equals alone.
        return 42; //any arbitrary constant will do
    }
}
