/*
 * SAML redirect reply with success and error fields, where the JSON key response is stored as
 * responseCookie.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class SamlRedirectResponseContract
{
    @SerializedName("success")
    public String success;

    @SerializedName("error")
    public String errorCode;

    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("response")
    public String responseCookie;
}
