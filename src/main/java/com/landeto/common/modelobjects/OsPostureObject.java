/*
 * Immutable pair of an OS SDK version and a security patch date, both kept as strings as given.
 */
package com.landeto.common.modelobjects;

public class OsPostureObject {
    private final String sdkVersion;
    private final String securityPatchDate;

    public OsPostureObject(String sdkVersion, String securityPatchDate) {
        this.sdkVersion = sdkVersion;
        this.securityPatchDate = securityPatchDate;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSecurityPatchDate() {
        return securityPatchDate;
    }
}
