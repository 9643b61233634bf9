package com.landeto.modelobjects;

/**
 * SMCA registration details kept in the app info: the registration cookie from sign-in and the
 * proxy credentials from the policy.
 */
public class SmcaInfoObject {

    private String smcaId;
    private String userId;
    private String proxyUserName;
    private String proxyPassword;
    private String smcaRegistrationCookie;

    public void setSmcaId(String smcaId) {
        this.smcaId = smcaId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getSmcaRegistrationCookie() {
        return smcaRegistrationCookie;
    }

    public void setSmcaRegistrationCookie(String smcaRegistrationCookie) {
        this.smcaRegistrationCookie = smcaRegistrationCookie;
    }
}
