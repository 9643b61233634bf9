/*
 * Immutable holder for SAML sign-in settings: whether SAML is enabled, the SAML URL, a mobile SSO
 * flag and a login URL, all set once in the constructor.
 */
package com.landeto.tray.modelobjects;

/**
 * Model object for SAML info
 */
public class SamlObject {

    private final boolean samlEnabled;
    private final String samlUrl;
    private final boolean mobileSSO;
    private final String loginUrl;

    public SamlObject(boolean samlEnabled, String samlUrl, boolean mobileSSO, String loginUrl) {
        this.samlEnabled = samlEnabled;
        this.samlUrl = samlUrl;
        this.mobileSSO = mobileSSO;
        this.loginUrl = loginUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getSamlUrl() {
        return samlUrl;
    }

    public boolean isMobileSSO() {
        return mobileSSO;
    }

    public boolean isSamlEnabled() {
        return samlEnabled;
    }
}
