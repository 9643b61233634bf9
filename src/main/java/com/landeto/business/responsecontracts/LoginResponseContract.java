/*
 * Login reply; the JSON key response is stored in the field named cookie, next to success and
 * error details.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class LoginResponseContract {

    @SerializedName("success")
    public String success;

    @SerializedName("errorCode")
    public String errorCode;

    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("response")
    public String cookie;
}
