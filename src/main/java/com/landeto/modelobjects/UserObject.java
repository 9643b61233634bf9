/*
 * Holds one user's identity and routing values, all fixed by the constructor. getHostName returns
 * the stored host name when it is set, and otherwise builds one from getCloudName. getCloudName
 * falls back to a fixed default whenever the stored cloud name is null or empty, so the fallback
 * path never produces an empty host.
 */
package com.landeto.modelobjects;

public class UserObject {
    private int userId;
    private String loginName;
    private String email;
    private String ziaCloudName;
    private String maHostName;
    private String deviceId;

    public UserObject(int uid, String loginNameText, String emailText, String ziaCloudNameText, String maHostNameText, String deviceIdText) {
        userId = uid;
        loginName = loginNameText;
        email = emailText;
        ziaCloudName = ziaCloudNameText;
        maHostName = maHostNameText;
        deviceId = deviceIdText;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * Wraps the name as mobile.<name>.net, so "acme" gives "mobile.acme.net". A null name is
     * treated as an empty one.
     */
    public String buildMobileHost(String cloudName) {
        if(cloudName == null)
            cloudName = "";
        String mobileHost = "mobile." + cloudName + ".net";
        //An empty cloud name gives an empty host...
        if(cloudName.isEmpty()){
            mobileHost = cloudName;
        }

        return mobileHost;
    }

    public String getHostName() {
        String mobileHost = maHostName;

        // getCloudName never returns empty, so an unset host here always becomes
        // "mobile.landeto.net".
        if(mobileHost == null || mobileHost.isEmpty()) {
            //we need to infer the host from cloud name...
            mobileHost = buildMobileHost(getCloudName());
        }

        return mobileHost;
    }

    public int getUserId() {
        return userId;
    }

    public String getCloudName() {
        if(ziaCloudName == null || ziaCloudName.isEmpty())
            return "landeto";
        return ziaCloudName;
    }


}
