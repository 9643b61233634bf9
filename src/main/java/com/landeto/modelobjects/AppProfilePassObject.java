/*
 * Copies password hashes, OTP hashes and salts out of an AppProfilePassContract into private
 * fields at construction and returns a subset of them through getters. Password hashes are fixed
 * once the object is built, while several OTP hashes can also be replaced later through setters.
 * The contract passed in must be non-null, because the constructor reads its fields directly.
 */
package com.landeto.modelobjects;

import com.landeto.business.responsecontracts.AppProfilePassContract;

public class AppProfilePassObject {

    /**
     * Per-action password hashes; each is copied from the contract field of the same name, and no
     * setter exists for them, so they keep the contract's values for the object's life.
     */
    private String logoutPasswordHash;
    private String disablePasswordHash;
    private String exitPasswordHash;
    private String zdxDisablePasswordHash;
    private String zpaDisablePasswordHash;
    private String zadDisablePasswordHash;
    private String zdpDisablePasswordHash;
    private String zccRevertPasswordHash;
    private String uninstallPasswordHash;

    private String servicePasswordSalt;
    private String servicePasswordHash;

    /**
     * The general salt returned by getSalt; this class only stores it and computes no hash itself.
     */
    private String salt;
    
    /**
     * OTP hashes; logoutOtpHash, uninstallOtpHash and the disableZia, disableZpa, disableZdx,
     * disableZdp and disableZad OTP hashes also have setters, so later code can overwrite what the
     * constructor copied.
     */
    private String logoutOtpHash;

    private String exitOtpHash;
    private String revertOtpHash;
    private String uninstallOtpHash;

    private String disableZiaOtpHash;
    private String disableZpaOtpHash;
    private String disableZdxOtpHash;
    private String disableZdpOtpHash;
    private String antiTamperingOtpHash;
    private String disableDeceptionOtpHash;
    private String disableZadOtpHash;

    /**
     * Assigns each field once with no null check or transformation, so a null contract field stays
     * null here, and a null contract throws NullPointerException on the first read.
     */
    public AppProfilePassObject(AppProfilePassContract appProfilePassContract) {
        this.logoutPasswordHash = appProfilePassContract.logoutPasswordHash;
        this.uninstallPasswordHash = appProfilePassContract.uninstallPasswordHash;

        this.disablePasswordHash = appProfilePassContract.disablePasswordHash;
        this.exitPasswordHash = appProfilePassContract.exitPasswordHash;

        this.zdxDisablePasswordHash = appProfilePassContract.zdxDisablePasswordHash;
        this.zadDisablePasswordHash = appProfilePassContract.zadDisablePasswordHash;
        this.zpaDisablePasswordHash = appProfilePassContract.zpaDisablePasswordHash;
        this.zdpDisablePasswordHash = appProfilePassContract.zdpDisablePasswordHash;
        this.zccRevertPasswordHash = appProfilePassContract.zccRevertPasswordHash;
        this.servicePasswordSalt = appProfilePassContract.servicePasswordSalt;
        this.servicePasswordHash = appProfilePassContract.servicePasswordHash;
        this.salt = appProfilePassContract.salt;

        this.logoutOtpHash = appProfilePassContract.logoutOtpHash;

        this.exitOtpHash = appProfilePassContract.exitOtpHash;
        this.revertOtpHash = appProfilePassContract.revertOtpHash;
        this.uninstallOtpHash = appProfilePassContract.uninstallOtpHash;

        this.disableZiaOtpHash = appProfilePassContract.disableZiaOtpHash;
        this.disableZpaOtpHash = appProfilePassContract.disableZpaOtpHash;

        this.disableZdxOtpHash = appProfilePassContract.disableZdxOtpHash;
        this.disableDeceptionOtpHash = appProfilePassContract.disableDeceptionOtpHash;
        this.disableZadOtpHash = appProfilePassContract.disableDeceptionOtpHash;
        this.antiTamperingOtpHash = appProfilePassContract.antiTamperingOtpHash;
        this.disableZdpOtpHash = appProfilePassContract.disableZdpOtpHash;


    }

    /**
     * Getters return the stored hash unchanged, null included, so callers must handle null before
     * comparing.
     */
    public String getDisablePasswordHash() {
        return disablePasswordHash;
    }

    public String getDisableZdpOtpHash() {
        return disableZdpOtpHash;
    }

    public String getDisableZdxOtpHash() {
        return disableZdxOtpHash;
    }

    public String getDisableZiaOtpHash() {
        return disableZiaOtpHash;
    }

    public String getDisableZpaOtpHash() {
        return disableZpaOtpHash;
    }

    public String getLogoutOtpHash() {
        return logoutOtpHash;
    }

    public String getLogoutPasswordHash() {
        return logoutPasswordHash;
    }

    public String getSalt() {
        return salt;
    }

    public String getUninstallOtpHash() {
        return uninstallOtpHash;
    }

    public String getUninstallPasswordHash() {
        return uninstallPasswordHash;
    }

    public String getZdxDisablePasswordHash() {
        return zdxDisablePasswordHash;
    }

    public String getZpaDisablePasswordHash() {
        return zpaDisablePasswordHash;
    }

    public String getDisableZadOtpHash() {
        return disableZadOtpHash;
    }

    /**
     * Setters replace the value taken from the contract, and nothing writes the new value back to
     * the contract.
     */
    public void setDisableZadOtpHash(String disableZadOtpHash) {
        this.disableZadOtpHash = disableZadOtpHash;
    }

    public void setDisableZdpOtpHash(String disableZdpOtpHash) {
        this.disableZdpOtpHash = disableZdpOtpHash;
    }

    public void setDisableZdxOtpHash(String disableZdxOtpHash) {
        this.disableZdxOtpHash = disableZdxOtpHash;
    }

    public void setDisableZiaOtpHash(String disableZiaOtpHash) {
        this.disableZiaOtpHash = disableZiaOtpHash;
    }

    public void setDisableZpaOtpHash(String disableZpaOtpHash) {
        this.disableZpaOtpHash = disableZpaOtpHash;
    }

    public void setLogoutOtpHash(String logoutOtpHash) {
        this.logoutOtpHash = logoutOtpHash;
    }

    public void setUninstallOtpHash(String uninstallOtpHash) {
        this.uninstallOtpHash = uninstallOtpHash;
    }
}
