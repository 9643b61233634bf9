/*
 * Minimal reply shape with a success flag and error fields; the JSON key error fills the field
 * named errorCode.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class CommonResponseContract {
    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("error")
    public String errorCode;

    @SerializedName("success")
    public String success;
}
