package com.galrotor.base.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Specifies a runtime permission request.
 */
final class RequestPermissions implements Parcelable {

  public static final Parcelable.Creator<RequestPermissions> CREATOR = new Parcelable.Creator<RequestPermissions>() {
    @Override
    public RequestPermissions createFromParcel(Parcel in) {
      return new RequestPermissions(in);
    }

    @Override
    public RequestPermissions[] newArray(int size) {
      return new RequestPermissions[size];
    }

  };

  /** True if the request is for a group of permissions. */
  public final boolean isGroupPermissions;

  /**
   * The unique code associated with this request.
   */
  public final int requestCode;

  /**
   * The array of permissions to request to the user.
   */
  public final String[] permissions;

  /**
   * The title to set on the interstitial view while asking for permissions.
   */
  public final String rationaleTitle;

  /**
   * The description to set on the interstitial view while asking for permissions.
   */
  public final String rationaleDescription;

  /**
   * Requests a single runtime permission.
   */
  public RequestPermissions(int requestCode,
                            String permission,
                            String rationaleTitle,
                            String rationaleDescription) {
    this.isGroupPermissions = false;
    // A single permission is wrapped in a one-element array and marked non-group, which is what
    // dispatchResults relies on.
    this.permissions = new String[]{permission};
    this.requestCode = requestCode;
    this.rationaleTitle = rationaleTitle;
    this.rationaleDescription = rationaleDescription;
  }

  /**
   * Requests a group of runtime permissions.
   */
  public RequestPermissions(int requestCode,
                            String[] permissions,
                            String rationaleTitle,
                            String rationaleDescription) {
    this.isGroupPermissions = true;
    this.requestCode = requestCode;
    this.permissions = permissions;
    this.rationaleTitle = rationaleTitle;
    this.rationaleDescription = rationaleDescription;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (this.isGroupPermissions ? 1 : 0));
    dest.writeInt(this.requestCode);
    dest.writeStringArray(this.permissions);
    dest.writeString(this.rationaleTitle);
    dest.writeString(this.rationaleDescription);
  }

  public RequestPermissions(Parcel in) {
    this.isGroupPermissions = in.readByte() != 0;
    this.requestCode = in.readInt();
    this.permissions = in.createStringArray();
    this.rationaleTitle = in.readString();
    this.rationaleDescription = in.readString();
  }

  @Override
  public String toString() {
    return "RequestPermissions{" +
        "isGroupPermissions=" + isGroupPermissions +
        ", requestCode=" + requestCode +
        ", permissions=" + Arrays.toString(permissions) +
        ", rationaleTitle='" + rationaleTitle + '\'' +
        ", rationaleDescription='" + rationaleDescription + '\'' +
        '}';
  }
}
