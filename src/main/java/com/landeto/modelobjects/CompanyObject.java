/*
 * Holds company and per-user entitlement settings, version counters and support info, built
 * through one of two constructors and read through getters. The second constructor routes the
 * posture-based profile flag through setEnablePostureBasedProfile, which also writes it into the
 * SessionManager singleton, so building such an object changes shared session state. toString
 * masks sensitive values, and getCookieBlob turns a missing blob into an empty string.
 */
package com.landeto.modelobjects;

import com.landeto.managers.SessionManager;

public class CompanyObject {

    private int companyOrgId;
    private int companyId;
    private int subscriptionStatus;
    private boolean aupEnabled;
    private boolean proxyEnabled;
    private boolean zpnEnabled;
    private boolean zpaEnabledForUser;
    private boolean zdxEnabled;
    private boolean zdxEnabledForUser;
    private boolean usePostureBasedEntitlement;
    private String authVersion;
    private String externalRedirect;
    private String cookieBlob;
    private int defaultAuthType;
    private String captiveDetectionUrl;
    private boolean enableZpaAuthUserName;
    private SupportInfoObject supportInfo = new SupportInfoObject();
    private boolean enablePostureBasedProfile;

    public boolean getUsePostureBasedEntitlement() {
        return usePostureBasedEntitlement;
    }

    /**
     * Reads the session's current flag before overwriting it. If the read came after
     * setPostureBasedProfileEnabled, the old and new values would always match and the switch from
     * disabled to enabled could never be detected.
     */
    public void setEnablePostureBasedProfile(boolean enablePostureBasedProfile) {
        boolean landetoEntitlement = SessionManager.getInstance().isPostureBasedProfileEnabled();
        this.enablePostureBasedProfile = enablePostureBasedProfile;

        SessionManager sessionManager = SessionManager.getInstance();
        // With the session false and the argument true, the just-enabled flag is set. With both
        // true, it is left alone. An argument of false never sets it and never clears it, because
        // this method has no path that writes false to it.
        sessionManager.setPostureBasedProfileEnabled(enablePostureBasedProfile);
        // Flag the switch from disabled to enabled
        if(!landetoEntitlement && enablePostureBasedProfile)
            sessionManager.setPostureBasedProfileJustEnabled(true);
    }

    /**
     * Version setters only store the given long and compare nothing with the current value, so a
     * lower version overwrites a higher one.
     */
    public void setCompanyConfigVersion(long companyConfigVersion) {
        this.companyConfigVersion = companyConfigVersion;
    }

    /**
     * Field initializers such as dropQuicTraffic = 0 and the new SupportInfoObject run before
     * either constructor body, wherever they sit in the class. The first constructor therefore
     * keeps these defaults, and the second overwrites them.
     */
    private int dropQuicTraffic = 0;

    private boolean autofillIDPUsername;
    private boolean ziaEnabledForUser;

    public void setPolicyVersion(long policyVersion) {
        this.policyVersion = policyVersion;
    }

    public void setPostureVersion(long postureVersion) {
        this.postureVersion = postureVersion;
    }

    private long postureVersion;
    private long companyConfigVersion;
    private long policyVersion;
    private boolean logoutZCCForZIAService;

    /**
     * Accepts null; toString then prints supportInfo as null, and getSupportInfo returns null to
     * callers.
     */
    public void setSupportInfo(SupportInfoObject supportInfo) {
        this.supportInfo = supportInfo;
    }

    public void setZdxEnabledForUser(boolean zdxEnabledForUser) {
        this.zdxEnabledForUser = zdxEnabledForUser;
    }

    public void setZiaEnabledForUser(boolean ziaEnabledForUser) {
        this.ziaEnabledForUser = ziaEnabledForUser;
    }

    public void setZpaEnabledForUser(boolean zpaEnabledForUser) {
        this.zpaEnabledForUser = zpaEnabledForUser;
    }

    public String getAuthVersion() {
        return authVersion;
    }

    public String getCaptiveDetectionUrl() {
        return captiveDetectionUrl;
    }

    public long getCompanyConfigVersion() {
        return companyConfigVersion;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getCompanyOrgId() {
        return companyOrgId;
    }

    /**
     * Returns an empty string for a null blob, so callers can append or compare without a null
     * check.
     */
    public String getCookieBlob() {
        return (cookieBlob != null) ? cookieBlob : "";
    }

    public int getDropQuicTraffic() {
        return dropQuicTraffic;
    }

    public boolean getEnableZpaAuthUserName() {
        return enableZpaAuthUserName;
    }

    public String getExternalRedirect() {
        return externalRedirect;
    }

    public long getPolicyVersion() {
        return policyVersion;
    }

    public long getPostureVersion() {
        return postureVersion;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public SupportInfoObject getSupportInfo() {
        return supportInfo;
    }

    public int getDefaultAuthType() {
        return defaultAuthType;
    }

    public boolean getAupEnabled() {
        return aupEnabled;
    }

    public boolean getAutofillIDPUsername() {
        return autofillIDPUsername;
    }

    public boolean getEnablePostureBasedProfile()
    {
        return enablePostureBasedProfile;
    }

    public boolean getProxyEnabled() {
        return proxyEnabled;
    }

    /**
     * Returns the same field as getProxyEnabled.
     */
    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public boolean getZdxEnabled() {
        return zdxEnabled;
    }

    public boolean getZdxEnabledForUser() {
        return zdxEnabledForUser;
    }

    public boolean getZiaEnabledForUser() {
        return ziaEnabledForUser;
    }

    public boolean getZpaEnabledForUser() {
        return zpaEnabledForUser;
    }

    public boolean getZpnEnabled() {
        return zpnEnabled;
    }

    /**
     * Copies zpnEnabled into zpaEnabledForUser and zdxEnabled into zdxEnabledForUser, so the
     * per-user flags start equal to the company flags. The ids, subscription status, the versions
     * other than postureVersion, ziaEnabledForUser and enablePostureBasedProfile stay at their
     * defaults, and SessionManager is not touched.
     */
    public  CompanyObject(boolean aupEnabled, boolean proxyEnabled, boolean zpnEnabled, boolean zdxEnabled, String authVersion,
             String externalRedirect, String cookieBlob, int defaultAuthType, boolean enableZpaAuthUserName, boolean autofillIDPUsername,
                          long postureVersion) {
        this.aupEnabled = aupEnabled;
        this.proxyEnabled = proxyEnabled;
        this.zpnEnabled = zpnEnabled;
        this.zpaEnabledForUser = zpnEnabled;
        this.zdxEnabled = zdxEnabled;
        this.zdxEnabledForUser = zdxEnabled;
        this.authVersion = authVersion;
        this.externalRedirect = externalRedirect;
        this.cookieBlob = cookieBlob;
        this.defaultAuthType = defaultAuthType;
        this.enableZpaAuthUserName = enableZpaAuthUserName;
        this.autofillIDPUsername = autofillIDPUsername;
        this.postureVersion = postureVersion;
    }

    /**
     * Takes the per-user flags separately and leaves aupEnabled, authVersion, externalRedirect,
     * cookieBlob and defaultAuthType at their defaults. Objects built this way therefore return an
     * empty string from getCookieBlob and false from getAupEnabled.
     */
    public CompanyObject(int companyOrgId, int companyId, int subscriptionStatus,
        boolean proxyEnabled, boolean zpnEnabled, boolean zpaEnabledForUser, boolean zdxEnabled, boolean zdxEnabledForUser,
        String captiveDetectionUrl, int dropQuicTraffic, boolean enableZpaAuthUserName,
        SupportInfoObject supportInfo, boolean enablePostureBasedProfile,
        long postureVersion, long companyConfigVersion, long policyVersion, boolean autofillIDPUsername,
        boolean ziaEnabledForUser, boolean usePostureBasedEntitlement, boolean logoutZCCForZIAService, boolean logoutZCCForZDXService) {
        this.companyOrgId = companyOrgId;
        this.companyId = companyId;
        this.subscriptionStatus = subscriptionStatus;
        this.proxyEnabled = proxyEnabled;
        this.zpnEnabled = zpnEnabled;
        this.zpaEnabledForUser = zpaEnabledForUser;
        this.zdxEnabled = zdxEnabled;
        this.zdxEnabledForUser = zdxEnabledForUser;
        this.captiveDetectionUrl = captiveDetectionUrl;
        this.dropQuicTraffic = dropQuicTraffic;
        this.enableZpaAuthUserName = enableZpaAuthUserName;
        this.supportInfo = supportInfo;
        // Calling the setter instead of assigning the field pushes the flag into SessionManager
        // and may raise the just-enabled flag, so every construction has that side effect even if
        // the object is then discarded.
        this.setEnablePostureBasedProfile(enablePostureBasedProfile);
        this.postureVersion = postureVersion;
        this.companyConfigVersion = companyConfigVersion;
        this.policyVersion = policyVersion;
        this.autofillIDPUsername = autofillIDPUsername;
        this.ziaEnabledForUser = ziaEnabledForUser;
        this.usePostureBasedEntitlement = usePostureBasedEntitlement;
        this.logoutZCCForZIAService = logoutZCCForZIAService;
        // logoutZCCForZDXService is declared further down the class, which Java allows because
        // field order does not limit access from constructors.
        this.logoutZCCForZDXService = logoutZCCForZDXService;
    }


    @Override
    public String toString() {
        // Always prints companyOrgId as HIDDEN and cookieBlob as HIDDEN or null. companyId, the
        // config and policy versions, usePostureBasedEntitlement, autofillIDPUsername and both
        // logout flags are not printed at all.
        return "companyOrgId : " + "HIDDEN" +
                ", subscriptionStatus : " + getSubscriptionStatus() +
                ", aupEnabled : " + getAupEnabled() +
                ", proxyEnabled : " + getProxyEnabled() +
                ", zpnEnabled : " + getZpnEnabled() +
                ", zpaEnabledForUser : " + getZpaEnabledForUser() +
                ", zdxEnabled : " + getZdxEnabled() +
                ", zdxEnabledForUser : " + getZdxEnabledForUser() +
                ", authVersion : " + getAuthVersion() +
                ", externalRedirect : " + getExternalRedirect() +
                ", cookieBlob : " + (cookieBlob != null ? "HIDDEN" : "null") +
                ", defaultAuthType : " + getDefaultAuthType() +
                ", dropQuicTraffic : " + getDropQuicTraffic() +
                ", captiveDetectionUrl : " + getCaptiveDetectionUrl() +
                ", enableZpaAuthUserName : " + getEnableZpaAuthUserName() +
                ", supportInfo: " + (getSupportInfo() != null ? getSupportInfo().toString() : "null") +
                ", enablePostureBasedProfile : " + getEnablePostureBasedProfile() +
                ", postureVersion : " + getPostureVersion() +
                ", ziaEnabledForUser : " + getZiaEnabledForUser();
    }

    private boolean logoutZCCForZDXService;

    public boolean getLogoutZCCForZDXService() {
        return logoutZCCForZDXService;
    }
    public boolean getLogoutZCCForZIAService() {
        return logoutZCCForZIAService;
    }
}
