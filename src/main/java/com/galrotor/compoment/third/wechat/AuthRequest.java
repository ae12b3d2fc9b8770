/*
 * Carries one optional state string through an Android Parcel so the login activity can copy it
 * into the WeChat auth request. The no-argument constructor leaves state null. The private Parcel
 * constructor restores the field in the same single-string order that writeToParcel writes it.
 */
package com.galrotor.compoment.third.wechat;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthRequest implements Parcelable {
    final String state;

    public AuthRequest() {
        state = null;
    }

    public AuthRequest(String state) {
        this.state = state;
    }

    @Override public String toString() {
        return "AuthRequest{"
                + "state='"
                + state
                + '\''
                + '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.state);
    }

    /**
     * Reads exactly what writeToParcel wrote, one string; a null state is written and read back as
     * null.
     */
    private AuthRequest(Parcel in) {
        this.state = in.readString();
    }

    public static final Parcelable.Creator<AuthRequest> CREATOR = new Parcelable.Creator<AuthRequest>() {
        @Override public AuthRequest createFromParcel(Parcel source) {
            return new AuthRequest(source);
        }

        @Override public AuthRequest[] newArray(int size) {
            return new AuthRequest[size];
        }
    };
}
