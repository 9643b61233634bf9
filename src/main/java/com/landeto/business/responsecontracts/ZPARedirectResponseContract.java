/*
 * Reply to a ZPA redirect: success and error text, then the name ID, SAML assertion, server,
 * nested attributes, cookie and org ID.
 */
package com.landeto.business.responsecontracts;

import com.landeto.tray.business.responsecontracts.ZPARedirectAttributeContract;

import com.google.gson.annotations.SerializedName;

public class ZPARedirectResponseContract
{
    @SerializedName("success")
    public String success;

    @SerializedName("error")
    public String error;

    @SerializedName("nameid")
    public String nameid;

    @SerializedName("samlassertion")
    public String samlAssertion;

    @SerializedName("server")
    public String server;

    /**
     * Nested object from the attributes key, left null when that key is absent.
     */
    @SerializedName("attributes")
    public ZPARedirectAttributeContract attributeContract;


    @SerializedName("cookie")
    public String cookie;

    /**
     * orgId is a String here, while PolicyBaseResponseContract keeps companyOrgId as an int.
     */
    @SerializedName("orgId")
    public String orgId;
}
