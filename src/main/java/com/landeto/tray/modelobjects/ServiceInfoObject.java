package com.landeto.tray.modelobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object to hold Service info for controls
 */
public class ServiceInfoObject implements Parcelable {

    /**
     * userEmail never changes. zdxControl has no setter, so it comes only from the constructor or
     * a parcel.
     */
    private final String userEmail;
    private boolean webSecurityControl;
    private boolean privateAccessControl;
    private boolean zdxControl;

    public ServiceInfoObject(String userEmail, boolean webSecurityControl, boolean privateAccessControl, boolean zdxControl) {
        this.userEmail = userEmail;
        this.webSecurityControl = webSecurityControl;
        this.privateAccessControl = privateAccessControl;
        this.zdxControl = zdxControl;
    }

    /**
     * Usual constructor to init our object through Parcel
     */
    private ServiceInfoObject(Parcel inParcel) {
        userEmail = inParcel.readString();
        // Any non-zero byte reads as true, and writeToParcel only writes 1 or 0.
        webSecurityControl = inParcel.readByte() != 0;
        privateAccessControl = inParcel.readByte() != 0;
        zdxControl = inParcel.readByte() != 0;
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
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setPrivateAccessControl(boolean privateAccessControl) {
        this.privateAccessControl = privateAccessControl;
    }

    public void setWebSecurityControl(boolean webSecurityControl) {
        this.webSecurityControl = webSecurityControl;
    }

    /**
     * Write the object's data to the passed-in Parcel
     */
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Booleans are written as single bytes, 1 for true and 0 for false, after the email.
        outParcel.writeString(userEmail);
        outParcel.writeByte((byte) (webSecurityControl ? 1 : 0));
        outParcel.writeByte((byte) (privateAccessControl ? 1 : 0));
        outParcel.writeByte((byte) (zdxControl ? 1 : 0));
    }

    /**
     * After implementing the CREATOR Constant our Object can be passed
     * using a Parcel
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        /**
         * This method will be called by the unmarshaller, when needed
         */
        @Override
        public ServiceInfoObject createFromParcel(Parcel in) {
            // Delegates to the private constructor so the read order lives in one place.
            return new ServiceInfoObject(in);
        }

        /**
         * This method will be called by the unmarshaller, when needed
         */
        @Override
        public ServiceInfoObject[] newArray(int size) {
            return new ServiceInfoObject[size];
        }
    };
}
