/*
 * Builds the device registration request body. The constructor fills the shared base fields plus
 * device, OS and network details, and setZpaSubContract can add a nested zpn object built from a
 * ZpnObject. Fields the constructor never touches, such as deviceId, csr, currentCert,
 * samlResponse and zpnId, stay null until a caller assigns them directly. They are public, so
 * nothing else controls when they are set.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;
import com.landeto.modelobjects.ZpnObject;

/**
 * device registration / re-registration object
 */
@SuppressWarnings({"CanBeFinal"})
public class DeviceRegisterContract extends DeviceRegisterBaseContract {

    @SerializedName("notification_key")
    public String notificationKey;

    @SerializedName("owner")
    public String owner;

    @SerializedName("manufacturer")
    public String manufacturer;

    @SerializedName("model")
    public String model;

    @SerializedName("os")
    public String operatingSystem;

    // Gson writes exactly this mixed-case key, so changing the annotation string changes the key
    // in the request.
    @SerializedName("mac_Address")
    public String macAddress;

    @SerializedName("device_locale")
    public String deviceLocale;

    @SerializedName("carrier")
    public String carrier;

    @SerializedName("version")
    public String version;

    @SerializedName("csr")
    public String csr;

    @SerializedName("currentCert")
    public String currentCert;

    @SerializedName("smcaRegistrationCookie")
    public String smcaRegistrationCookie;

    @SerializedName("deviceCategory")
    public String deviceCategory;

    @SerializedName("rooted")
    public String rooted;

    @SerializedName("misc")
    public String misc;

    @SerializedName("samlResponse")
    public String samlResponse;

    // Null until setZpaSubContract is called.
    @SerializedName("zpn")
    public ZpaSubContract zpaSubContract;

    @SerializedName("deviceRegistrationToken")
    public String deviceRegistrationToken;

    /**
     * id used to register the device in ZPA
     */
    @SerializedName("zpn_id")
    public String zpnId;

    @SerializedName("machineHostname")
    public String machineHostname;

    public DeviceRegisterContract(String type, String loginName, String udid, String hardwareFp, String notificationKey,
                                  String owner, String manufacturer, String model, String operSystem, String macAddress,
                                  String deviceLocale, String carrier, String version, String rooted, String misc,
                                  String deviceRegToken, String cookie, int appType, String deviceUid, String mHostName) {

        this.type = type;
        this.loginName = loginName;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFp;
        this.notificationKey = notificationKey;
        this.owner = owner;
        this.manufacturer = manufacturer;
        this.model = model;
        this.operatingSystem = operSystem;
        this.macAddress = macAddress;
        this.deviceLocale = deviceLocale;
        this.carrier = carrier;
        this.version = version;
        this.rooted = rooted;
        this.misc = misc;
        // The cookie parameter fills smcaRegistrationCookie. The ZPA registration cookie travels
        // separately, through setZpaSubContract.
        this.deviceRegistrationToken = deviceRegToken;
        this.smcaRegistrationCookie = cookie;
        // deviceCategory is always "1" from this constructor, whatever the arguments.
        this.deviceCategory = "1";
        this.appType = appType;
        this.deviceUid = deviceUid;
        this.machineHostname = mHostName;
    }

    /**
     * sets the zpa registration object
     * @param zpnObject object holding the zpa registration info
     */
    public void setZpaSubContract(ZpnObject zpnObject) {
        // Each call replaces any earlier sub-object and copies only the cookie, org id and server,
        // not the name id or SAML assertion. A null zpnObject throws NullPointerException after
        // zpaSubContract has already been reset to an empty object.
        this.zpaSubContract = new ZpaSubContract();
        this.zpaSubContract.cookie = zpnObject.getZpaRegistrationCookie();
        this.zpaSubContract.orgId = zpnObject.getOrgId();
        this.zpaSubContract.server = zpnObject.getZpnServer();
    }
}
