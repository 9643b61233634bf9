/*
 * A certificate criterion for device posture: certificate name, a non-exportable flag held as an
 * int and a CA certificate, with the older cert field marked deprecated.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class PostureProfileCertContract {

    @SerializedName("cert")
    @Deprecated
    public String cert;

    @SerializedName("certName")
    public String certName;

    @SerializedName("nonExportable")
    public int nonExportable;

    @SerializedName("CACert")
    public String CACert;
}
