package com.landeto.common.configObjects;

import posture.PostureProfileData;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import json.JsonName;

/**
 * Response holding the acceptable-use and login settings. Flags come in mixed forms: strings such
 * as aupEnabled, booleans, and ints. Check each field's type before comparing it.
 */
public class AupInfoObject 
{
    @JsonName("success")
    public String success;

    @JsonName("error")
    public String errorCode;

    @JsonName("aup_enabled")
    public String aupEnabled;

    @JsonName("aup_type")
    public int aupType;

    @JsonName("aup_days")
    public int aupDays;

    @JsonName("aup_data")
    public String aupData;

    @JsonName("pac_url")
    public String pacUrl;

    @JsonName("proxy_enabled")
    public String proxyEnabled;

    @JsonName("zpn_enabled")
    public String zpnEnabled;

    @JsonName("upm_enabled")
    public String upmEnabled;

    @JsonName("browser_auth")
    public String browserAuth;

    @JsonName("companyId")
    public int companyId;

    @JsonName("zpn_server")
    public String zpnServer;

    @JsonName("zpnAuthRedirect")
    public String zpnAuthRedirect;

    @JsonName("zpn_port")
    public String zpnPort;

    @JsonName("zpn_cloud")
    public String zpnCloud;

    @JsonName("zia_cloud_name")
    public String ziaCloudName;

    @JsonName("authVersion")
    public String authVersion;

    /**
     * Starts as an empty string rather than null. toString reports it as HIDDEN in that case too.
     */
    @JsonName("cookieBlob")
    public String cookieBlob = "";

    @JsonName("zpnServerV2")
    public String zpnServerV2;

    @JsonName("defaultAuthType")
    public int defaultAuthType;

    @JsonName("userPrivacy")
    public UserPrivacyObject userPrivacy;

    /**
     * Explicitly false, which is the same as Java's default for a boolean.
     */
    @JsonName("enablePkce")
    public boolean enablePkce = false;

    @JsonName("enableZpaAuthUserName")
    public boolean enableZpaAuthUserName;

    @JsonName("autofillIDPUsername")
    public boolean autofillIDPUsername;

    @JsonName("postureVersion")
    public long postureVersion;

    @JsonName("devicePosture")
    public List<PostureProfileData> devicePosture;

    /**
     * Starts as an empty string, so reading it before assignment does not give null.
     */
    @JsonName("oneidDomain")
    public String oneidDomain = "";

    @JsonName("autoFillUsingLoginHint")
    public boolean autoFillUsingLoginHint;

    @JsonName("secureCipherData")
    public String secureCipherData;

    @JsonName("enableSecureCipher")
    public boolean enableSecureCipher;

    @JsonName("installWebView2")
    public boolean installWebView2;

    @JsonName("useDefaultBrowser")
    public boolean useDefaultBrowser;

    @JsonName("wbcUserAgentSuffix")
    public String wbcUserAgentSuffix;

    @JsonName("zad_enabled")
    public boolean zad_enabled;

    /**
     * Typed as Gson's internal LinkedTreeMap, which keeps insertion order. toString prints the map
     * through its own toString.
     */
    @JsonName("landetoDomains")
    public LinkedTreeMap<String,String> landetoDomains;

    @JsonName("useIPv6ZscalerDomains")
    public boolean useIPv6LandetoDomains;

    @JsonName("landetoURLs")
    public LandetoUrls landetoURLs;

    /**
     * Only "1", compared ignoring case, means enabled. A null value, "0", "true" or any other text
     * means disabled.
     */
    public boolean isAupEnabled()
    {
        return "1".equalsIgnoreCase(this.aupEnabled);
    }

    @Override
    public String toString() {
        // Each profile is wrapped in braces and followed by ", ", so a trailing ", " remains. For
        // example, profiles a and b give "{a}, {b}, ". A null list and an empty list both leave
        // this builder empty.
        StringBuilder sbPostureDeviceProfile = new StringBuilder();
        if(devicePosture != null && !devicePosture.isEmpty())
        {
            for (PostureProfileData postureProfile : devicePosture)
            {
                sbPostureDeviceProfile.append("{").append(postureProfile.toString()).append("}").append(", ");
            }
        }

        // cookieBlob is shown only as null or HIDDEN, never as its value. devicePosture prints
        // "null" for a null list but "{}" for an empty one.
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
     * This zpnServerV2 is separate from the top-level field of the same name. The two are read
     * from different JSON locations and can differ.
     */
    public static class LandetoUrls {
        @JsonName("zpnServerV2")
        public String zpnServerV2;

        @Override
        public String toString() {
            return "zpnServerV2 : " + zpnServerV2;
        }
    }
}
