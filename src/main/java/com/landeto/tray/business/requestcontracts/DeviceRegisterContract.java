/*
 * Builds the JSON body for a device registration request, adding hardware, platform, token,
 * certificate, posture and ZPA fields to those of DeviceBaseContract. One constructor fills the
 * full field set, including PKCE, the SMCA cookie and posture results. The other takes a device
 * key, marks the key type ES256 and fills the remaining final fields with empty values. csr,
 * currentCert, samlResponse, zpnId and the zpn sub-object are assigned only after construction;
 * the zpn sub-object is set through setZpaSubContract. toString masks the token, cookie,
 * certificate and identifier fields and omits the device key fields.
 */
package com.landeto.tray.business.requestcontracts;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.landeto.common.modelobjects.DevicePostureObject;
import com.landeto.common.modelobjects.ZpnObject;

import java.util.ArrayList;
import java.util.List;

public class DeviceRegisterContract extends DeviceBaseContract {

    @SerializedName("notification_key") public final String notificationKey;
    @SerializedName("owner") public String owner;
    @SerializedName("manufacturer") public final String manufacturer;
    @SerializedName("model") public final String model;
    @SerializedName("os") public final String operatingSystem;
    @SerializedName("code_verifier") public final String codeVerifier;
    @SerializedName("mac_Address") public final String macAddress;
    @SerializedName("device_locale") public final String deviceLocale;
    @SerializedName("machineHostname") public String machineHostname;
    @SerializedName("carrier") public final String carrier;
    @SerializedName("version") public final String version;
    @SerializedName("zpn_id") public String zpnId;
    @SerializedName("rooted") public final String rooted;
    @SerializedName("misc") public final String misc;
    @SerializedName("samlResponse") public String samlResponse;
    @SerializedName("currentCert") public String currentCert;
    @SerializedName("csr") public String csr;
    @SerializedName("deviceRegistrationToken") public final String deviceRegistrationToken;
    @SerializedName("smcaRegistrationCookie") public final String smcaRegistrationCookie;
    @SerializedName("enablePkce") public final boolean enablePkce;
    @SerializedName("deviceCategory") public final String deviceCategory;
    @SerializedName("zpn") public ZpaSubContract zpaSubContract;
    @SerializedName("postureVersion") public final long postureVersion;
    @SerializedName("devicePostureResult") public final List<DevicePostureObject> devicePostureResult;
    /**
     * These three fields have no public access, but Gson reads fields by reflection regardless of
     * access, so they are still written to the JSON.
     */
    @SerializedName("deviceKeyType") String deviceKeyType;
    /**
     * Field initializers run before either constructor body. miscflags is therefore "0" at
     * construction, and deviceKey stays "" unless the second constructor overwrites it.
     */
    @SerializedName("miscflags") String miscFlags = "0";
    @SerializedName("deviceKey") String deviceKey = "";
    @SerializedName("serialNumber") public String serialNumber;

    /**
     * Full registration form. deviceKeyType stays null, deviceKey stays empty and the inherited
     * deviceId is not set. deviceCategory is fixed to "1" rather than taken from a parameter.
     */
    public DeviceRegisterContract(String type, boolean enablePkce, String loginName, String udid, String hardwareFingerprint, String notificationKey, String owner,
                                  String manufacturer, String model, String operatingSystem, String macAddress, String deviceLocale, String carrier,
                                  String version, String rooted, String misc, String deviceRegistrationToken, String smcaRegistrationCookie, int appType,
                                  String deviceUid, String machineHostname, String codeVerifier, long postureVersion, List<DevicePostureObject> devicePostureResult, String serialNumber)
    {
        this.type = type;
        this.enablePkce = enablePkce;
        this.loginName = loginName;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        this.notificationKey = notificationKey;
        this.owner = owner;
        this.manufacturer = manufacturer;
        this.model = model;
        this.operatingSystem = operatingSystem;
        this.macAddress = macAddress;
        this.deviceLocale = deviceLocale;
        this.carrier = carrier;
        this.version = version;
        this.rooted = rooted;
        this.misc = misc;
        this.deviceRegistrationToken = deviceRegistrationToken;
        this.smcaRegistrationCookie = smcaRegistrationCookie;
        this.deviceCategory = "1";
        this.appType = appType;
        this.deviceUid = deviceUid;
        this.machineHostname = machineHostname;
        this.codeVerifier = codeVerifier;
        this.postureVersion = postureVersion;
        // The list reference is stored as given, so later changes to the caller's list show up in
        // the serialized body, and a null list is stored as null.
        this.devicePostureResult = devicePostureResult;
        this.serialNumber = serialNumber;
    }

    /**
     * Key-based form. It has no PKCE, SMCA cookie, misc, code verifier, notification key or
     * posture-list parameters, so those final fields get fixed empty values below, because Java
     * requires every final field to be assigned in each constructor.
     */
    public DeviceRegisterContract(
            String deviceKey,
            String loginName,
            String udid,
            String hardwareFingerprint,
            String owner,
            String manufacturer,
            String model,
            String operatingSystem,
            String macAddress,
            String deviceLocale,
            String carrier,
            String version,
            String rooted,
            String deviceRegistrationToken,
            int appType,
            String deviceUid,
            String machineHostname,
            long postureVersion,
            String type,
            String serialNumber)
    {

        this.deviceKey = deviceKey;
        this.loginName = loginName;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;

        this.owner = owner;
        this.manufacturer = manufacturer;
        this.model = model;
        this.operatingSystem = operatingSystem;
        this.macAddress = macAddress;
        this.deviceLocale = deviceLocale;
        this.carrier = carrier;
        this.version = version;
        this.rooted = rooted;
        this.deviceRegistrationToken = deviceRegistrationToken;
        this.appType = appType;
        this.deviceUid = deviceUid;
        this.machineHostname = machineHostname;
        this.postureVersion = postureVersion;
        this.type = type;
        // Only this form fixes the key type to ES256; the other constructor leaves it null.
        this.deviceKeyType = "ES256";
        deviceCategory = "1";
        // A new empty list rather than null, so toString prints {} for the posture result and the
        // JSON carries an empty array.
        devicePostureResult = new ArrayList<>();

        enablePkce = false;
        smcaRegistrationCookie = "";
        misc = "";
        codeVerifier = "";
        notificationKey = "";
        this.serialNumber = serialNumber;
    }

    /**
     * Replaces any earlier sub-object with a new one built from the ZpnObject's registration
     * cookie, org id and server. A null zpnObject makes this throw NullPointerException.
     */
    public void setZpaSubContract (ZpnObject zpnObject) {
        zpaSubContract = new ZpaSubContract();
        zpaSubContract.cookie = zpnObject.getZpaRegistrationCookie();
        zpaSubContract.orgId = zpnObject.getOrgId();
        zpaSubContract.server = zpnObject.getZpnServer();
    }

    @Override
    public String toString() {
        // Each posture object is wrapped in braces and followed by ", ", so two objects print as
        // {a}, {b}, with a trailing separator. An empty or null list adds nothing here.
        StringBuilder devicePostureResultString = new StringBuilder();
        if(devicePostureResult!=null && !devicePostureResult.isEmpty()) {
            for (DevicePostureObject postureObject : devicePostureResult) {
                devicePostureResultString.append("{").append(postureObject.toString()).append("}, ");
            }
        }

        // Non-null codeVerifier, zpnId, csr, currentCert, registration token and SMCA cookie
        // values print as HIDDEN. serialNumber prints an empty string when null or empty and
        // HIDDEN otherwise. deviceKey, deviceKeyType and miscFlags are not printed at all.
        return "DeviceRegisterBaseContract : {" + super.toString()
                + "}, notificationKey : " + notificationKey
                + ", owner : " + owner
                + ", manufacturer : " + manufacturer
                + ", codeVerifier : " + (codeVerifier != null ? "HIDDEN" : "null")
                + ", model : " + model
                + ", operatingSystem : " + operatingSystem
                + ", macAddress : " + macAddress
                + ", deviceLocale : " + deviceLocale
                + ", machineHostname : " + machineHostname
                + ", carrier : " + carrier
                + ", version : " + version
                + ", zpnId : " + (zpnId != null ? "HIDDEN" : "null")
                + ", rooted : " + rooted
                + ", misc : " + misc
                + ", samlResponse : " + samlResponse
                + ", csr : " + (csr != null ? "HIDDEN" : "null")
                + ", currentCert : " + (currentCert != null ? "HIDDEN" : "null")
                + ", deviceRegistrationToken : " + (deviceRegistrationToken != null ? "HIDDEN" : "null")
                + ", smcaRegistrationCookie : " + (smcaRegistrationCookie != null ? "HIDDEN" : "null")
                + ", enablePkce : " + enablePkce
                + ", deviceCategory : " + deviceCategory
                + ", zpaSubContract : " + (zpaSubContract != null ? "{" + zpaSubContract + "}" : "null")
                + ", postureVersion : " + postureVersion
                + ", devicePostureResult : " + (devicePostureResult != null ? "{" + devicePostureResultString + "}" : "null")
                + ", serialNumber : " + (TextUtils.isEmpty(serialNumber)? "" : "HIDDEN");
    }
}
