/*
 * Holds SAML login data read through JsonKey annotations, with samlurl taken from the samlRequest
 * key. toString prints every field unmasked and labels loginUrl as doLoginUrl.
 */
package com.landeto.business.responsecontracts;

import json.JsonKey;

public class SamlResponseContract {

    @JsonKey("mobileSSO")
    public String mobileSSO;

    @JsonKey("saml")
    public String saml;

    @JsonKey("samlRequest")
    public String samlurl;

    @JsonKey("loginUrl")
    public String loginUrl;

    @Override
    public String toString() {
        return "mobileSSO : " + mobileSSO + ", saml : " + saml + ", samlurl : " + samlurl +
                ", doLoginUrl : " + loginUrl;
    }
}
