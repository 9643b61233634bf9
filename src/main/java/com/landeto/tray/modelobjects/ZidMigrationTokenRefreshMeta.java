/*
 * Mutable bag of the values used for a token refresh during migration: company id, MA host, MA
 * device id and cloud name. It is filled through setters, and two extra setters write the host and
 * cloud fields under the names other callers use.
 */
package com.landeto.tray.modelobjects;

public class ZidMigrationTokenRefreshMeta {

    /**
     * Defaults to 0, and the strings to null, until a setter runs.
     */
    private int companyId;
    private String maHost;
    private String maDeviceId;
    private String cloud;

    /* Getters */
    public String getCloud() {
        return cloud;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getMaDeviceId() {
        return maDeviceId;
    }

    public String getMaHost() {
        return maHost;
    }

    /* Setters */
    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setMaDeviceId(String maDeviceId) {
        this.maDeviceId = maDeviceId;
    }

    public void setMaHost(String maHost) {
        this.maHost = maHost;
    }

    /* The same setters under the names other callers use */
    public void setMaHostname(String maHostname) {
        this.maHost = maHostname;
    }

    /**
     * Overwrites the same cloud field that setCloud sets.
     */
    public void setZiaCloudName(String ziaCloudName) {
        this.cloud = ziaCloudName;
    }
}
