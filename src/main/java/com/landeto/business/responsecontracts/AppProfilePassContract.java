/*
 * Gson-mapped holder for the hashes, and their salts, of the passwords and one-time codes that
 * gate actions such as exit, logout, uninstall, revert and disabling individual services. It has
 * no behaviour. Each field is filled from the JSON key in its SerializedName annotation and stays
 * null when that key is absent.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class AppProfilePassContract {

    @SerializedName("exitPasswordHash")
    public String exitPasswordHash;

    @SerializedName("logoutPasswordHash")
    public String logoutPasswordHash;

    @SerializedName("uninstallPasswordHash")
    public String uninstallPasswordHash;

    @SerializedName("disablePasswordHash")
    public String disablePasswordHash;

    @SerializedName("zccRevertPasswordHash")
    public String zccRevertPasswordHash;

    @SerializedName("zpaDisablePasswordHash")
    public String zpaDisablePasswordHash;

    @SerializedName("zdxDisablePasswordHash")
    public String zdxDisablePasswordHash;

    @SerializedName("zdpDisablePasswordHash")
    public String zdpDisablePasswordHash;

    @SerializedName("zadDisablePasswordHash")
    public String zadDisablePasswordHash;

    @SerializedName("logoutOtpHash")
    public String logoutOtpHash;

    @SerializedName("uninstallOtpHash")
    public String uninstallOtpHash;

    @SerializedName("exitOtpHash")
    public String exitOtpHash;

    @SerializedName("disableZiaOtpHash")
    public String disableZiaOtpHash;

    @SerializedName("disableZpaOtpHash")
    public String disableZpaOtpHash;

    @SerializedName("disableZdxOtpHash")
    public String disableZdxOtpHash;

    @SerializedName("disableZdpOtpHash")
    public String disableZdpOtpHash;

    @SerializedName("disableDeceptionOtpHash")
    public String disableDeceptionOtpHash;

    /**
     * Separate from servicePasswordSalt below, which is paired by name with servicePasswordHash.
     */
    @SerializedName("salt")
    public String salt;

    @SerializedName("servicePasswordHash")
    public String servicePasswordHash;

    @SerializedName("servicePasswordSalt")
    public String servicePasswordSalt;

    @SerializedName("antiTamperingOtpHash")
    public String antiTamperingOtpHash;

    @SerializedName("revertOtpHash")
    public String revertOtpHash;

}
