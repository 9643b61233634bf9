/*
 * Holds SAML sign-in settings: two flags and two URLs set once by the constructor and read back
 * through getters, with no validation of the URLs or of nulls.
 */
package com.landeto.modelobjects;

public class SamlObject {

    private boolean samlEnabled;
    private String samlUrl;
    private boolean mobileSSO;
    private String loginUrl;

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
