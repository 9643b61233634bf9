/*
 * Gson response body carrying identity-migration values; its toString lets logs show which values
 * arrived without printing the identifiers or the token.
 */
package com.landeto.tray.business.responsecontracts;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class IamMigrationInfoContract {

    @SerializedName("iamUserId")
    public String iamUserId;
    @SerializedName("iamDeviceId")
    public String iamDeviceId;
    @SerializedName("zccToken")
    public String zccToken;
    @SerializedName("iamTserviceId")
    public String iamTserviceId;
    @SerializedName("iamDomain")
    public String iamDomain;
    @SerializedName("iamRollback")
    public boolean iamRollback;
    /**
     * Stays 0 when the key is absent from the response.
     */
    @SerializedName("maDeviceId")
    public int maDeviceId;

    @NonNull
    @Override
    public String toString() {
        String hidden = "HIDDEN";
        // Strings print the mask when non-null. maDeviceId counts as present only when it is above
        // 0, so 0 or a negative id prints null. iamDomain and iamRollback print as they are.
        return "iamDeviceId : " + (iamDeviceId != null ? hidden : "null")
                + ", iamDomain : " + iamDomain
                + ", iamRollback : " + iamRollback
                + ", iamTserviceId : " + (iamTserviceId != null ? hidden : "null")
                + ", iamUserId : " + (iamUserId != null ? hidden : "null")
                + ", maDeviceId : " + (maDeviceId > 0 ? hidden : "null")
                + ", zccToken : " + (zccToken != null ? hidden : "null");
    }
}
