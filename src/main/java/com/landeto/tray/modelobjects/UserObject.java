package com.landeto.tray.modelobjects;

import config.ClientConfiguration;

import app.util.CommonUtilities;

import store.ConfigStore;

import com.landeto.tray.managers.AppPreferences;

/**
 * Holds user object details for a ZS user
 */
public class UserObject {
    private final int userId;
    private final String loginName;
    private final String email;
    private final String ziaCloudName;
    private final String maHostName;
    private final String deviceId;
    private final String oneIdServiceId;
    /**
     * These prefixes are put in front of the cloud name to build host names.
     */
    private final String maHostNamePrefix = "mobile.";
    private final String altMAHostNamePrefix = "mobile6.";
    private final String caHostNamePrefix = "login.";
    private final String gwHostNamePrefix = "gateway.";

    public UserObject(int userId, String loginName, String email, String ziaCloudName, String maHostName, String deviceId, String oneIdServiceId) {
        this.userId = userId;
        this.loginName = loginName;
        this.email = email;
        this.ziaCloudName = ziaCloudName;
        this.maHostName = maHostName;
        this.deviceId = deviceId;
        this.oneIdServiceId = oneIdServiceId;
    }

    /**
     * The login, gateway and mobile host names use the cloud name from ConfigStore, not this
     * user's ziaCloudName.
     */
    public String getLoginHostName() {
        ConfigStore configStore = ConfigStore.getInstance();
        return ClientConfiguration.buildHostName(configStore.getCloudName(), caHostNamePrefix);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public String getGatewayHostName() {
        ConfigStore configStore = ConfigStore.getInstance();
        return ClientConfiguration.buildHostName(configStore.getCloudName(), gwHostNamePrefix);
    }

    public String getLoginName() {
        return loginName;
    }

    /** The login name, under the names other callers use. */
    public String getUserName() {
        return loginName;
    }

    /**
     * The full user name (user@domain) that the One ID calls send and split at '@'.
     */
    public String getUsername() {
        return email;
    }

    /**
     * The MA host name built from the given cloud name, as getDefaultMaHostName builds it from
     * this user's cloud.
     */
    public String getUserName(String cloudName) {
        return buildMaHostName(cloudName);
    }

    public String getMaHostname() {
        return getMaHostName();
    }

    public String getTserviceId() {
        return oneIdServiceId;
    }

    /**
     * The cloud name with its top-level domain.
     */
    public String getCloudHost() {
        return CommonUtilities.ensureTopLevelDomain(getCloudName());
    }

    /**
     * The stored user holds no session or device tokens: like the other missing values of
     * AppPreferences.getUserObject, they read as empty strings.
     */
    public String getSessionToken() {
        return "";
    }

    public String getSessionId() {
        return "";
    }

    public String getDeviceToken() {
        return "";
    }

    public String getUserToken() {
        return "";
    }

    public String getDefaultMaHostName() {
        return buildMaHostName(getCloudName());
    }

    /**
     * A null or empty input returns an empty string. Otherwise the top-level domain is ensured and
     * then "mobile6." is prepended when AppPreferences.isEnabledFlag is set, else "mobile.".
     */
    public String buildMaHostName(String maHostName) {
        String buildMaHostName = "";
        String cloudName = maHostName;

        if (cloudName != null && !cloudName.isEmpty()) {
            cloudName = CommonUtilities.ensureTopLevelDomain(cloudName);

            if (AppPreferences.isEnabledFlag) {
                buildMaHostName = altMAHostNamePrefix + cloudName;
            } else {
                buildMaHostName = maHostNamePrefix + cloudName;
            }
        }
        return buildMaHostName;
    }

    /**
     * Always uses the "mobile." prefix, whatever AppPreferences.isEnabledFlag says.
     */
    public String getMobileHostName() {
        ConfigStore configStore = ConfigStore.getInstance();
        return ClientConfiguration.buildHostName(configStore.getCloudName(), maHostNamePrefix);
    }

    /**
     * A stored maHostName wins. Only when it is null or empty is the name derived from
     * getCloudName.
     */
    public String getMaHostName() {
        String result = maHostName;
        if (result == null || result.isEmpty()) {
            result = buildMaHostName(getCloudName());
        }
        return result;
    }

    public String getOneIdServiceId() {
        return oneIdServiceId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Never returns null or empty. Because of this, getDefaultMaHostName always takes the
     * non-empty branch of buildMaHostName.
     */
    public String getCloudName() {
        String result = ziaCloudName;
        if (result == null || result.isEmpty()) {
            // cloudName cannot be empty
            result = "landeto";
        }
        return result;
    }
}
