/*
 * Gson-mapped profile of password and OTP hashes for protected client actions, such as disable,
 * exit, logout, uninstall and revert. There is no toString override, so printing an instance shows
 * only the default object identity and never the stored hashes.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class AppProfilePassObject
{
    /**
     * Salt that goes with the password hashes in this object.
     */
    @SerializedName("salt")
    public String salt;

    @SerializedName("disablePasswordHash")
    public String disablePasswordHash;

    @SerializedName("exitPasswordHash")
    public String exitPasswordHash;

    @SerializedName("logoutPasswordHash")
    public String logoutPasswordHash;

    @SerializedName("uninstallPasswordHash")
    public String uninstallPasswordHash;

    @SerializedName("zccRevertPasswordHash")
    public String zccRevertPasswordHash;

    @SerializedName("zpaDisablePasswordHash")
    public String zpaDisablePasswordHash;

    @SerializedName("zadDisablePasswordHash")
    public String zadDisablePasswordHash;

    @SerializedName("zdpDisablePasswordHash")
    public String zdpDisablePasswordHash;

    @SerializedName("zdxDisablePasswordHash")
    public String zdxDisablePasswordHash;

    /**
     * The service password has its own salt, separate from the shared salt field above.
     */
    @SerializedName("servicePasswordHash")
    public String servicePasswordHash;

    @SerializedName("servicePasswordSalt")
    public String servicePasswordSalt;

    /**
     * OTP hashes, stored one per action. Their JSON keys match the field names, unlike the
     * upper-case keys of the oneid OTP map.
     */
    @SerializedName("uninstallOtpHash")
    public String uninstallOtpHash;

    @SerializedName("exitOtpHash")
    public String exitOtpHash;

    @SerializedName("revertOtpHash")
    public String revertOtpHash;

    @SerializedName("disableDeceptionOtpHash")
    public String disableDeceptionOtpHash;

    @SerializedName("antiTamperingOtpHash")
    public String antiTamperingOtpHash;

    @SerializedName("disableZdpOtpHash")
    public String disableZdpOtpHash;

    @SerializedName("disableZiaOtpHash")
    public String disableZiaOtpHash;

    @SerializedName("disableZdxOtpHash")
    public String disableZdxOtpHash;

    @SerializedName("disableZpaOtpHash")
    public String disableZpaOtpHash;

    @SerializedName("logoutOtpHash")
    public String logoutOtpHash;

}
