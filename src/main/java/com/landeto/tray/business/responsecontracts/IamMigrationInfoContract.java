package com.landeto.tray.business.responsecontracts;

import androidx.annotation.NonNull;

import w3.c_2;

public class IamMigrationInfoContract {

    @c_2("iamUserId")
    public String iamUserId;
    @c_2("iamDeviceId")
    public String iamDeviceId;
    @c_2("zccToken")
    public String zccToken;
    @c_2("iamTserviceId")
    public String iamTserviceId;
    @c_2("iamDomain")
    public String iamDomain;
    @c_2("iamRollback")
    public boolean iamRollback;
    @c_2("maDeviceId")
    public int maDeviceId;

    /**
     * Identifiers and the token print as HIDDEN when present, while iamDomain and iamRollback
     * print in clear. An int cannot be null, so maDeviceId counts as absent when it is 0 or
     * negative.
     */
    @NonNull
    @Override
    public String toString() {
        String hidden = "HIDDEN";
        return "iamDeviceId : " + (iamDeviceId != null ? hidden : "null")
                + ", iamDomain : " + iamDomain
                + ", iamRollback : " + iamRollback
                + ", iamTserviceId : " + (iamTserviceId != null ? hidden : "null")
                + ", iamUserId : " + (iamUserId != null ? hidden : "null")
                + ", maDeviceId : " + (maDeviceId > 0 ? hidden : "null")
                + ", zccToken : " + (zccToken != null ? hidden : "null");
    }
}
