/*
 * Carries the user name, cloud, redirect URL, MAC address, UDID, display name and device token for
 * the user type request, all set by the constructor. The remaining public fields start null, and
 * the caller must assign them after construction.
 */
package com.landeto.business.requestcontracts;

/**
 * Class that contains the user type parameters
 */
@SuppressWarnings({"CanBeFinal"})
public class UserTypeRequestContract {

    public String userName;

    public String cloudName;

    public String redirectUrl;

    public String macAddress;

    public String UDID;

    public String displayName;

    public String deviceToken;

    // Domain and device details the program's UserTypeManager sends with the request.
    public String domain;

    public String deviceType;

    public String deviceId;

    public String osVersion;

    public String appVersion;

    public String manufacturer;

    public String model;

    public String hostname;

    public String language;

    public String clientId;

    // The udid argument is stored in the upper-case UDID field.
    public UserTypeRequestContract(String userName, String cloudName, String redirectUrl, String macAddress, String udid, String displayName, String deviceToken) {
        this.userName = userName;
        this.cloudName = cloudName;
        this.redirectUrl = redirectUrl;
        this.macAddress = macAddress;
        this.UDID = udid;
        this.displayName = displayName;
        this.deviceToken = deviceToken;
    }
}
