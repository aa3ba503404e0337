/*
 * Copies a LoginResult, including antiAddiction, which the superclass constructor does not take,
 * so it can travel in a Parcel. writeToParcel and the Parcel constructor must agree on one order:
 * the seven constructor values, then antiAddiction.
 */
package com.abc.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.abc.sdk.LoginResult;

/**
 * A LoginResult that travels in an Intent.
 */
public class LoginResultParcelable extends LoginResult implements Parcelable {

    public LoginResultParcelable(LoginResult r) {
        super(r.userId, r.userName, r.isVIP, r.supportSmsPrices, r.timestamp, r.sign, r.phoneNumber);
        antiAddiction = r.antiAddiction;
    }

    /**
     * Java evaluates arguments left to right, so the reads follow writeToParcel's order;
     * reordering either side shifts every later field.
     */
    private LoginResultParcelable(Parcel in) {
        super(in.readString(), in.readString(), in.readInt(), in.readString(), in.readLong(),
                in.readString(), in.readString());
        // antiAddiction is set after super because the superclass constructor has no parameter for
        // it.
        antiAddiction = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(isVIP);
        dest.writeString(supportSmsPrices);
        dest.writeLong(timestamp);
        dest.writeString(sign);
        dest.writeString(phoneNumber);
        // Written last to match the read after the superclass constructor.
        dest.writeInt(antiAddiction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<LoginResultParcelable> CREATOR = new Creator<LoginResultParcelable>() {
        @Override
        public LoginResultParcelable createFromParcel(Parcel in) {
            return new LoginResultParcelable(in);
        }

        @Override
        public LoginResultParcelable[] newArray(int size) {
            return new LoginResultParcelable[size];
        }
    };
}
