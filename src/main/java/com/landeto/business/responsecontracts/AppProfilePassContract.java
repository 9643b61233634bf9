package com.landeto.business.responsecontracts;

import json.JsonKey;

/**
 * Holds only hashes and salts. It has no toString override, and PolicyInfoContract logs it only as
 * "HIDDEN".
 */
public class AppProfilePassContract {

    @JsonKey("exitPasswordHash")
    public String exitPasswordHash;

    @JsonKey("logoutPasswordHash")
    public String logoutPasswordHash;

    @JsonKey("uninstallPasswordHash")
    public String uninstallPasswordHash;

    @JsonKey("disablePasswordHash")
    public String disablePasswordHash;

    @JsonKey("zccRevertPasswordHash")
    public String zccRevertPasswordHash;

    @JsonKey("zpaDisablePasswordHash")
    public String zpaDisablePasswordHash;

    @JsonKey("zdxDisablePasswordHash")
    public String zdxDisablePasswordHash;

    @JsonKey("zdpDisablePasswordHash")
    public String zdpDisablePasswordHash;

    @JsonKey("zadDisablePasswordHash")
    public String zadDisablePasswordHash;

    @JsonKey("logoutOtpHash")
    public String logoutOtpHash;

    @JsonKey("uninstallOtpHash")
    public String uninstallOtpHash;

    @JsonKey("exitOtpHash")
    public String exitOtpHash;

    @JsonKey("disableZiaOtpHash")
    public String disableZiaOtpHash;

    @JsonKey("disableZpaOtpHash")
    public String disableZpaOtpHash;

    @JsonKey("disableZdxOtpHash")
    public String disableZdxOtpHash;

    @JsonKey("disableZdpOtpHash")
    public String disableZdpOtpHash;

    @JsonKey("disableDeceptionOtpHash")
    public String disableDeceptionOtpHash;

    /**
     * The salt is shared by the hashes above. The service password has its own salt.
     */
    @JsonKey("salt")
    public String salt;

    @JsonKey("servicePasswordHash")
    public String servicePasswordHash;

    @JsonKey("servicePasswordSalt")
    public String servicePasswordSalt;

    @JsonKey("antiTamperingOtpHash")
    public String antiTamperingOtpHash;

    @JsonKey("revertOtpHash")
    public String revertOtpHash;

}
