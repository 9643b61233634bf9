/*
 * Gson-mapped table of OTP hashes, one for each protected action.
 */
package com.landeto.common.business.responsecontracts.oneid;

import com.google.gson.annotations.SerializedName;

public class OtpMapContract
{
    /**
     * The JSON keys are the upper-case action names. Any action missing from the response leaves
     * its field null.
     */
    @SerializedName("UNINSTALL")
    public String uninstallOtpHash;

    @SerializedName("EXIT")
    public String exitOtpHash;

    @SerializedName("LOGOUT")
    public String logoutOtpHash;

    @SerializedName("REVERT")
    public String revertOtpHash;

    @SerializedName("DISABLE_ZPA")
    public String disableZpaOtpHash;

    @SerializedName("DISABLE_ZIA")
    public String disableZiaOtpHash;

    @SerializedName("DISABLE_ZDP")
    public String disableZdpOtpHash;

    @SerializedName("DISABLE_ANTI_TAMPERING")
    public String disableAntiTamperingOtpHash;

    @SerializedName("DISABLE_DECEPTION")
    public String disableDeceptionOtpHash;

    @SerializedName("DISABLE_ZDX")
    public String disableZdxOtpHash;
}
