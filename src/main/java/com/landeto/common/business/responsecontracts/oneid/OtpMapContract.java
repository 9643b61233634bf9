package com.landeto.common.business.responsecontracts.oneid;

import json.JsonName;

/**
 * The JSON keys are upper-case action names, not camelCase. Each JsonName value must match the
 * server key exactly, even if the field is renamed.
 */
public class OtpMapContract
{
    @JsonName("UNINSTALL")
    public String uninstallOtpHash;

    @JsonName("EXIT")
    public String exitOtpHash;

    @JsonName("LOGOUT")
    public String logoutOtpHash;

    @JsonName("REVERT")
    public String revertOtpHash;

    @JsonName("DISABLE_ZPA")
    public String disableZpaOtpHash;

    @JsonName("DISABLE_ZIA")
    public String disableZiaOtpHash;

    @JsonName("DISABLE_ZDP")
    public String disableZdpOtpHash;

    @JsonName("DISABLE_ANTI_TAMPERING")
    public String disableAntiTamperingOtpHash;

    @JsonName("DISABLE_DECEPTION")
    public String disableDeceptionOtpHash;

    @JsonName("DISABLE_ZDX")
    public String disableZdxOtpHash;
}
