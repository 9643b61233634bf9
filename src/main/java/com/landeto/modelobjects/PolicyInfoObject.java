/*
 * Pairs a login name with a device id, both fixed by the constructor and exposed only through
 * getters.
 */
package com.landeto.modelobjects;

public class PolicyInfoObject
{
    private String loginName;

    private String deviceId;


    public PolicyInfoObject(String loginName, String deviceId)
    {
        this.loginName = loginName;
        this.deviceId = deviceId;
    }


    public String getDeviceId()
    {
        return deviceId;
    }


    public String getLoginName()
    {
        return loginName;
    }

}
