/*
 * Gson-mapped AUP and login configuration response. It bundles AUP settings, proxy and ZPN server
 * details, auth options, device posture profiles, domain maps and a nested URL object.
 * isAupEnabled turns the string flag into a boolean. toString puts everything into one line and
 * hides the cookie blob's value.
 */
package com.landeto.common.configObjects;

import com.landeto.business.responsecontracts.DevicePostureContract;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AupInfoObject 
{
    @SerializedName("success")
    public String success;

    @SerializedName("error")
    public String errorCode;

    /**
     * Kept as the raw string. isAupEnabled reads it.
     */
    @SerializedName("aup_enabled")
    public String aupEnabled;

    @SerializedName("aup_type")
    public int aupType;

    @SerializedName("aup_days")
    public int aupDays;

    @SerializedName("aup_data")
    public String aupData;

    @SerializedName("pac_url")
    public String pacUrl;

    @SerializedName("proxy_enabled")
    public String proxyEnabled;

    @SerializedName("zpn_enabled")
    public String zpnEnabled;

    @SerializedName("upm_enabled")
    public String upmEnabled;

    @SerializedName("browser_auth")
    public String browserAuth;

    @SerializedName("companyId")
    public int companyId;

    @SerializedName("zpn_server")
    public String zpnServer;

    @SerializedName("zpnAuthRedirect")
    public String zpnAuthRedirect;

    @SerializedName("zpn_port")
    public String zpnPort;

    @SerializedName("zpn_cloud")
    public String zpnCloud;

    @SerializedName("zia_cloud_name")
    public String ziaCloudName;

    @SerializedName("authVersion")
    public String authVersion;

    /**
     * The initializer runs through the class's no-argument constructor, so a missing key leaves
     * "". An explicit JSON null still sets it to null, which toString allows for.
     */
    @SerializedName("cookieBlob")
    public String cookieBlob = "";

    @SerializedName("zpnServerV2")
    public String zpnServerV2;

    @SerializedName("defaultAuthType")
    public int defaultAuthType;

    @SerializedName("userPrivacy")
    public UserPrivacyObject userPrivacy;

    @SerializedName("enablePkce")
    public boolean enablePkce = false;

    @SerializedName("enableZpaAuthUserName")
    public boolean enableZpaAuthUserName;

    @SerializedName("autofillIDPUsername")
    public boolean autofillIDPUsername;

    @SerializedName("postureVersion")
    public long postureVersion;

    @SerializedName("devicePosture")
    public List<DevicePostureContract> devicePosture;

    /**
     * Defaults to "" when the key is missing, in the same way as cookieBlob.
     */
    @SerializedName("oneidDomain")
    public String oneidDomain = "";

    @SerializedName("autoFillUsingLoginHint")
    public boolean autoFillUsingLoginHint;

    @SerializedName("secureCipherData")
    public String secureCipherData;

    @SerializedName("enableSecureCipher")
    public boolean enableSecureCipher;

    @SerializedName("installWebView2")
    public boolean installWebView2;

    @SerializedName("useDefaultBrowser")
    public boolean useDefaultBrowser;

    @SerializedName("wbcUserAgentSuffix")
    public String wbcUserAgentSuffix;

    @SerializedName("zad_enabled")
    public boolean zad_enabled;

    /**
     * Stored as Gson's LinkedTreeMap, which keeps the keys in the order they were read. toString
     * prints it with the map's own format.
     */
    @SerializedName("landetoDomains")
    public LinkedTreeMap<String,String> landetoDomains;

    /**
     * The JSON key does not match the field name. Renaming the field leaves the mapping unchanged,
     * but changing the annotation breaks it.
     */
    @SerializedName("useIPv6ZscalerDomains")
    public boolean useIPv6LandetoDomains;

    @SerializedName("landetoURLs")
    public LandetoUrls landetoURLs;

    /**
     * True only for "1" in any case, such as "1". A null, "0" or "true" returns false.
     */
    public boolean isAupEnabled()
    {
        return "1".equalsIgnoreCase(this.aupEnabled);
    }

    /**
     * Same result as isAupEnabled.
     */
    public boolean isEnabled()
    {
        return isAupEnabled();
    }

    @Override
    public String toString() {
        // Each posture entry is wrapped in braces and followed by ", ", including the last one.
        // For example, two entries a and b give "{a}, {b}, ". An empty list leaves the builder
        // empty.
        StringBuilder sbPostureDeviceProfile = new StringBuilder();
        if(devicePosture != null && !devicePosture.isEmpty())
        {
            for (DevicePostureContract postureProfile : devicePosture)
            {
                sbPostureDeviceProfile.append("{").append(postureProfile.toString()).append("}").append(", ");
            }
        }

        // Nested objects are wrapped in braces, or shown as "null". The cookie blob prints
        // "HIDDEN" whenever it is non-null, even if it is the default "". devicePosture prints
        // "{}" for an empty list and "null" only when the list itself is null.
        return "success : " + success + ", " +
                "errorCode : " + errorCode + ", " +
                "aupEnabled : " + aupEnabled + ", " +
                "aupType : " + aupType + ", " +
                "aupDays : " + aupDays + ", " +
                "aupData : " + aupData + ", "+
                "pacUrl : " + pacUrl + ", "+
                "proxyEnabled : " + proxyEnabled + ", "+
                "zpnEnabled : " + zpnEnabled + ", "+
                "upmEnabled : " + upmEnabled + ", "+
                "browserAuth : " + browserAuth + ", "+
                "companyId : " + companyId + ", "+
                "zpnServer : " + zpnServer + ", "+
                "zpnAuthRedirect : " + zpnAuthRedirect + ", "+
                "zpnPort : " + zpnPort + ", "+
                "zpnCloud : " + zpnCloud + ", "+
                "ziaCloudName : " + ziaCloudName + ", "+
                "authVersion : " + authVersion + ", "+
                "cookieBlob : " + ((cookieBlob == null) ? "null" : "HIDDEN") + ", "+
                "zpnServerV2 : " + zpnServerV2 + ", "+
                "defaultAuthType : " + defaultAuthType + ", "+
                "userPrivacy : " + ((userPrivacy == null) ? "null" : ("{" + userPrivacy.toString() + "}")) + ", "+
                "enablePkce : " + enablePkce + ", "+
                "enableZpaAuthUserName : " + enableZpaAuthUserName + ", "+
                "autofillIDPUsername : " + autofillIDPUsername + ", "+
                "postureVersion : " + postureVersion + ", "+
                "devicePosture : " + ((devicePosture == null) ? "null" : ("{" + sbPostureDeviceProfile + "}")) + ", "+
                "oneidDomain : " + oneidDomain + ", "+
                "autoFillUsingLoginHint : " + autoFillUsingLoginHint + ", "+
                "secureCipherData : " + secureCipherData + ", "+
                "enableSecureCipher : " + enableSecureCipher + ", "+
                "installWebView2 : " + installWebView2  + ", "+
                "useDefaultBrowser : " + useDefaultBrowser + ", "+
                "wbcUserAgentSuffix : " + wbcUserAgentSuffix + ", "+
                "zad_enabled : " + zad_enabled + ", "+
                "landetoDomains : " + landetoDomains + ", "+
                "useIPv6LandetoDomains : " + useIPv6LandetoDomains + ", "+
                "landetoURLs : " + ((landetoURLs == null) ? "null" : ("{" + landetoURLs.toString() + "}"));
    }


    /**
     * Nested URL block. Its zpnServerV2 is read from inside landetoURLs and is separate from the
     * top-level field with the same name.
     */
    public static class LandetoUrls {
        @SerializedName("zpnServerV2")
        public String zpnServerV2;

        @Override
        public String toString() {
            return "zpnServerV2 : " + zpnServerV2;
        }
    }
}
