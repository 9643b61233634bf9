/*
 * User type reply whose response key holds a nested SamlResponseContract object rather than a
 * string, unlike the login and SAML redirect replies; it stays null when the key is missing.
 */
package com.landeto.business.responsecontracts;

import com.landeto.tray.business.responsecontracts.SamlResponseContract;

import com.google.gson.annotations.SerializedName;

public class UserTypeResponseContract
{
    @SerializedName("success")
    public String success;

    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("errorCode")
    public String errorCode;

    @SerializedName("response")
    public SamlResponseContract samlResponse;
}
