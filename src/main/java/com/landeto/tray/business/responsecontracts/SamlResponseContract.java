/*
 * Gson response body with single-sign-on values; the samlRequest key fills samlurl.
 */
package com.landeto.tray.business.responsecontracts;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class SamlResponseContract {

    @SerializedName("mobileSSO")
    public String mobileSSO;

    @SerializedName("saml")
    public String saml;

    @SerializedName("samlRequest")
    public String samlurl;

    @SerializedName("loginUrl")
    public String loginUrl;

    @NonNull
    @Override
    public String toString() {
        // Prints all four values unmasked and labels loginUrl as doLoginUrl, so log searches must
        // use that label.
        return "mobileSSO" + " : " + mobileSSO
                + ", saml" + " : " + saml
                + ", samlurl" + " : " + samlurl
                + ", doLoginUrl" + " : " + loginUrl;
    }
}
