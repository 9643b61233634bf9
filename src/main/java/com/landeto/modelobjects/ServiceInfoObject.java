/*
 * Carries a user email and three on/off service flags, and implements Android's Parcelable so it
 * can be passed inside an Intent or Bundle. writeToParcel and the private Parcel constructor must
 * use the same field order, the string first and then three bytes. The two setters let the
 * web-security and private-access flags change after creation.
 */
package com.landeto.modelobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceInfoObject implements Parcelable{

    private String userEmail;
    private boolean webSecurityControl;
    private boolean privateAccessControl;
    private boolean zdxControl;

    public ServiceInfoObject(String userEmail, boolean webSecurityControl, boolean privateAccessControl, boolean zdxControl) {
        this.userEmail = userEmail;
        this.webSecurityControl = webSecurityControl;
        this.privateAccessControl = privateAccessControl;
        this.zdxControl = zdxControl;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public boolean isPrivateAccessControl() {
        return privateAccessControl;
    }

    public boolean isWebSecurityControl() {
        return webSecurityControl;
    }

    public boolean isZdxControl() {
        return zdxControl;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any byte other than 0 becomes true.
     */
    private ServiceInfoObject(Parcel in) {
        userEmail = in.readString();
        webSecurityControl = in.readByte() != 0;
        privateAccessControl = in.readByte() != 0;
        zdxControl = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable: the framework looks up this static field to rebuild single instances
     * and arrays.
     */
    public static final Creator<ServiceInfoObject> CREATOR = new Creator<ServiceInfoObject>() {
        @Override
        public ServiceInfoObject createFromParcel(Parcel in) {
            return new ServiceInfoObject(in);
        }

        @Override
        public ServiceInfoObject[] newArray(int size) {
            return new ServiceInfoObject[size];
        }
    };

    public void setPrivateAccessControl(boolean privateAccessControl) {
        this.privateAccessControl = privateAccessControl;
    }

    public void setWebSecurityControl(boolean webSecurityControl) {
        this.webSecurityControl = webSecurityControl;
    }

    /**
     * Booleans are written as 1 or 0 bytes and flags is ignored; adding a field means appending it
     * here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userEmail);
        dest.writeByte((byte) (webSecurityControl ? 1 : 0));
        dest.writeByte((byte) (privateAccessControl ? 1 : 0));
        dest.writeByte((byte) (zdxControl ? 1 : 0));
    }
}
