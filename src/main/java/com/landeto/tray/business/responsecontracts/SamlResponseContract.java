package com.landeto.tray.business.responsecontracts;

import androidx.annotation.NonNull;

import w3.c_2;

public class SamlResponseContract {

    @c_2("mobileSSO")
    public String mobileSSO;

    @c_2("saml")
    public String saml;

    @c_2("samlRequest")
    public String samlurl;

    @c_2("loginUrl")
    public String loginUrl;

    /**
     * All four values print unmasked. loginUrl is labelled doLoginUrl in this text.
     */
    @NonNull
    @Override
    public String toString() {
        return "mobileSSO" + " : " + mobileSSO
                + ", saml" + " : " + saml
                + ", samlurl" + " : " + samlurl
                + ", doLoginUrl" + " : " + loginUrl;
    }
}
