/*
 * Carries four per-user boolean flags that Gson fills from the JSON keys named in the annotations,
 * and joins them into a single readable line; a key missing from the JSON leaves its flag false.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class EntitlementInfoObject {

    @SerializedName("upmEnabledForUser")
    public boolean upmEnabledForUser;

    @SerializedName("zadEnabledForUser")
    public boolean zadEnabledForUser;

    @SerializedName("ziaEnabledForUser")
    public boolean ziaEnabledForUser;

    @SerializedName("zpaEnabledForUser")
    public boolean zpaEnabledForUser;

    @Override
    public String toString() {
        return "upmEnabledForUser : " + this.upmEnabledForUser +
                ", zadEnabledForUser : " + this.zadEnabledForUser +
                ", ziaEnabledForUser : " + this.ziaEnabledForUser +
                ", zpaEnabledForUser : " + this.zpaEnabledForUser;
    }
}
