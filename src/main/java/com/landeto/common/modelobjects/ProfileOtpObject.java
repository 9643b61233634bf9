/*
 * Holds one-time password hashes, one per guarded action such as logout, uninstall or disabling a
 * service, as public mutable strings.
 */
package com.landeto.common.modelobjects;

public class ProfileOtpObject {
    public String logoutOtpHash;
    public String disableZiaOtpHash;
    public String disableZpaOtpHash;
    public String disableZdxOtpHash;
    public String disableDeceptionOtpHash;
    public String antiTamperingOtpHash;
    public String uninstallOtpHash;
    public String exitOtpHash;
    public String revertOtpHash;
    public String disableZdpOtpHash;

    /**
     * Starts every hash as an empty string instead of null, so readers can call string methods
     * without a null check.
     */
    public ProfileOtpObject() {
        this.logoutOtpHash = "";
        this.disableZiaOtpHash = "";
        this.disableZpaOtpHash = "";
        this.disableZdxOtpHash = "";
        this.disableDeceptionOtpHash = "";
        this.antiTamperingOtpHash = "";
        this.uninstallOtpHash = "";
        this.exitOtpHash = "";
        this.revertOtpHash = "";
        this.disableZdpOtpHash = "";
    }
}
