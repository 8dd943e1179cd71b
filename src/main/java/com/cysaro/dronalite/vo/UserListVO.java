/*
 * Holds one user's entry for a selectable user list and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor form a pair: the four strings, then the
 * four booleans as boxed values, then the int, all in one fixed order. The static CREATOR hands
 * parcels to that constructor. The no-argument constructor leaves the field defaults in place.
 */
package com.cysaro.dronalite.vo;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.SelectableItem;

public class UserListVO implements SelectableItem, Parcelable {
  private String fuid, name,designation,lastActivityTime;
  /**
   * Starts true for an object built with the no-argument constructor; the Parcel constructor
   * overwrites it with whatever was written.
   */
  private boolean isRecommendongAllowed = true;
  /**
   * The "= true" initialiser applies only to exists; isChecked and hide start false.
   */
  private boolean isChecked,exists= true,hide;
  private int actualIndex;

    public int getActualIndex() {
        return actualIndex;
    }

    public void setActualIndex(int actualIndex) {
        this.actualIndex = actualIndex;
    }

    public String getFuid() {
        return fuid;
  }

  public String getDesignation() {
    return designation;
  }

  public void setDesignation(String designation) {
    this.designation = designation;
  }

  public String getLastActivityTime() {
    return lastActivityTime;
  }

  public void setLastActivityTime(String lastActivityTime) {
    this.lastActivityTime = lastActivityTime;
  }

  public void setFuid(String fuid) {
    this.fuid = fuid;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean isChecked() {
    return isChecked;
  }

  public boolean isHide() {
    return hide;
  }

  public void setHide(boolean hide) {
    this.hide = hide;
  }

  @Override
  public void setChecked(boolean checked) {
    isChecked = checked;
  }

  public void setExists(boolean exist) {
    this.exists = exist;
  }

  public boolean isExists() {
      return exists;
  }

    public boolean isRecommendongAllowed() {
        return isRecommendongAllowed;
    }

    public void setRecommendongAllowed(boolean recommendongAllowed) {
        isRecommendongAllowed = recommendongAllowed;
    }

    /**
     * Building CREATOR needs one extra UserListVO, made when the class initialises, to serve as
     * the outer instance of MyCreator.
     */
    public static final Parcelable.Creator<UserListVO> CREATOR = new UserListVO().new MyCreator();

    /**
     * Non-static inner class, so an instance can only be made through an existing UserListVO; the
     * static CREATOR field above holds one such instance.
     */
    public class MyCreator implements Parcelable.Creator<UserListVO> {

        @Override
        public UserListVO createFromParcel(Parcel source) {
            return new UserListVO(source);
        }

        @Override
        public UserListVO[] newArray(int size) {
            return new UserListVO[size];
        }
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
       // The write order here must match the read order in UserListVO(Parcel) exactly; moving or
       // adding a field on one side only would shift every later value.
       dest.writeString(fuid);
        dest.writeString(name);
       dest.writeString(designation);
      dest.writeString(lastActivityTime);
        // writeValue boxes each boolean and writes a type tag before it, which is why the
        // constructor reads these four with readValue rather than a primitive read.
        dest.writeValue(isRecommendongAllowed);
        dest.writeValue(isChecked);
        dest.writeValue(exists);
        dest.writeValue(hide);
        dest.writeInt(actualIndex);
    }

    public UserListVO(Parcel parcel) {
        fuid = parcel.readString();
        name = parcel.readString();
        designation = parcel.readString();
        lastActivityTime = parcel.readString();
        // The boxed Boolean is unboxed into the primitive field; writeToParcel always writes a
        // non-null value here, so the cast and unboxing hold for parcels it produced.
        isRecommendongAllowed = (Boolean) parcel.readValue(null);
        isChecked = (Boolean) parcel.readValue(null);
        exists = (Boolean) parcel.readValue(null);
        hide = (Boolean) parcel.readValue(null);
        actualIndex = parcel.readInt();
    }

    /**
     * Leaves the strings null, actualIndex 0, isChecked and hide false, and exists and
     * isRecommendongAllowed true.
     */
    public UserListVO () {

    }
}
