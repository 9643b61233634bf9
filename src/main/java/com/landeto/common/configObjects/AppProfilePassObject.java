package com.landeto.common.configObjects;

import json.JsonName;

/**
 * Holds salts and per-action password and OTP hashes. There is no toString override, so printing
 * an instance shows only the class name and identity hash, not field values. The OTP keys here are
 * camelCase, unlike OtpMapContract.
 */
public class AppProfilePassObject
{
    @JsonName("salt")
    public String salt;

    @JsonName("disablePasswordHash")
    public String disablePasswordHash;

    @JsonName("exitPasswordHash")
    public String exitPasswordHash;

    @JsonName("logoutPasswordHash")
    public String logoutPasswordHash;

    @JsonName("uninstallPasswordHash")
    public String uninstallPasswordHash;

    @JsonName("zccRevertPasswordHash")
    public String zccRevertPasswordHash;

    @JsonName("zpaDisablePasswordHash")
    public String zpaDisablePasswordHash;

    @JsonName("zadDisablePasswordHash")
    public String zadDisablePasswordHash;

    @JsonName("zdpDisablePasswordHash")
    public String zdpDisablePasswordHash;

    @JsonName("zdxDisablePasswordHash")
    public String zdxDisablePasswordHash;

    @JsonName("servicePasswordHash")
    public String servicePasswordHash;

    @JsonName("servicePasswordSalt")
    public String servicePasswordSalt;

    @JsonName("uninstallOtpHash")
    public String uninstallOtpHash;

    @JsonName("exitOtpHash")
    public String exitOtpHash;

    @JsonName("revertOtpHash")
    public String revertOtpHash;

    @JsonName("disableDeceptionOtpHash")
    public String disableDeceptionOtpHash;

    @JsonName("antiTamperingOtpHash")
    public String antiTamperingOtpHash;

    @JsonName("disableZdpOtpHash")
    public String disableZdpOtpHash;

    @JsonName("disableZiaOtpHash")
    public String disableZiaOtpHash;

    @JsonName("disableZdxOtpHash")
    public String disableZdxOtpHash;

    @JsonName("disableZpaOtpHash")
    public String disableZpaOtpHash;

    @JsonName("logoutOtpHash")
    public String logoutOtpHash;

}
