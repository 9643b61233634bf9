/*
 * Gson response body for a user's first name, last name and email, read from capitalised JSON
 * keys.
 */
package com.landeto.tray.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ZPARedirectAttributeContract {

    @SerializedName("FirstName")
    public String firstName;

    @SerializedName("LastName")
    public String lastName;

    @SerializedName("Email")
    public String email;

}
