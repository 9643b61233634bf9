/*
 * Carries one device's identity, platform and network details as private fields read through
 * getters. The seventeen constructor arguments set most fields, and afterwards only tunInterface,
 * udid and zpnId change through setters. The chrome IP fields start as empty strings and the DNS
 * list as a new empty list, which its getter hands out directly so callers can fill it in place.
 * toString prints every field as a labeled pair, masking only zpnId.
 */
package com.landeto.modelobjects;

import java.util.ArrayList;
import java.util.List;

public class DeviceObject
{
    private String udid;

    private String macAddress;

    private String notificationKey;

    private String manufacturer;

    private String model;

    private String carrier;

    private String OSVersion;

    private boolean rooted;

    private String locale;

    private String miscellaneousInfo;

    private String hardwareId;

    private String owner;

    private String buildId;

    private String fingerprint;

    private String zpnId;

    private String deviceUid;

    private String deviceHostname;

    /**
     * Not a constructor argument, so it stays null until setTunInterface is called.
     */
    private String tunInterface;

    /**
     * These start as empty strings rather than null, so toString prints an empty value after their
     * labels instead of null.
     */
    private String chromeDeviceIp = "";

    private String chromeGatewayIp = "";

    /**
     * Each instance gets its own empty list; getChromeDeviceDNS returns this same list, so entries
     * a caller adds appear in later toString output.
     */
    private List<String> chromeDeviceDNS = new ArrayList<String>();


    /**
     * Assigns every argument straight to its field with no checks, so nulls are stored as given.
     */
    public DeviceObject(String udid, String macAddress, String notificationKey, String manufacturer, String model,
            String carrier, String OSVersion, boolean rooted, String locale, String miscellaneousInfo,
            String hardwareId, String owner, String buildId, String fingerprint,
            String zpnId, String deviceUid, String deviceHostname)
    {
        this.udid = udid;
        this.macAddress = macAddress;

        this.notificationKey = notificationKey;

        this.manufacturer = manufacturer;
        this.model = model;
        this.carrier = carrier;
        this.OSVersion = OSVersion;
        this.rooted = rooted;
        this.locale = locale;

        this.miscellaneousInfo = miscellaneousInfo;
        this.hardwareId = hardwareId;
        this.owner = owner;
        this.buildId = buildId;
        this.fingerprint = fingerprint;
        this.zpnId = zpnId;
        this.deviceUid = deviceUid;
        this.deviceHostname = deviceHostname;
    }


    public String getBuildId()
    {
        return buildId;
    }


    public String getCarrier()
    {
        return carrier;
    }


    public List<String> getChromeDeviceDNS()
    {
        // Returns the live list held by this object, not a copy.
        return chromeDeviceDNS;
    }


    public String getChromeDeviceIp()
    {
        return chromeDeviceIp;
    }


    public String getChromeGatewayIp()
    {
        return chromeGatewayIp;
    }


    public String getDeviceHostname()
    {
        return deviceHostname;
    }


    public String getDeviceUid()
    {
        return deviceUid;
    }


    public String getFingerprint()
    {
        return fingerprint;
    }


    public String getHardwareId()
    {
        return hardwareId;
    }


    public String getLocale()
    {
        return locale;
    }


    public String getMacAddress()
    {
        return macAddress;
    }


    public String getManufacturer()
    {
        return manufacturer;
    }


    public String getMiscellaneousInfo()
    {
        return miscellaneousInfo;
    }


    public String getModel()
    {
        return model;
    }


    public String getNotificationKey()
    {
        return notificationKey;
    }


    public String getOSVersion()
    {
        return OSVersion;
    }


    public String getOwner()
    {
        return owner;
    }


    public String getTunInterface()
    {
        return tunInterface;
    }


    public String getUdid()
    {
        return udid;
    }


    public String getZpnId()
    {
        return zpnId;
    }

    public String toString()
    {
        return "udid : " + getUdid() + ", " + "macAddress : " + getMacAddress() + ", " + "notificationKey : "
                + getNotificationKey() + ", " + "manufacturer : " + getManufacturer() + ", " + "model : " + getModel()
                + ", " + "carrier : " + getCarrier() + ", " + "OSVersion : " + getOSVersion() + ", " + "rooted : "
                + getRooted() + ", " + "locale : " + getLocale() + ", " + "miscellaneousInfo : "
                + getMiscellaneousInfo() + ", " + "hardwareId : " + getHardwareId() + ", " + "owner : " + getOwner()
                + ", " + "buildId : " + getBuildId() + ", " + "fingerprint : " + getFingerprint() + ", " + "zpnId : "
                + ((zpnId != null) ? "HIDDEN" : "null") + ", " + "deviceUid : " + getDeviceUid() + ", "
                + "deviceHostname : " + getDeviceHostname() + ", " + "TunInterface : " + getTunInterface() + ", "
                + "chromeDeviceIp : " + getChromeDeviceIp() + ", " + "chromeGatewayIp : " + getChromeGatewayIp() + ", "
                + "chromeDeviceDNS : " + ((getChromeDeviceDNS() != null) ? ("{" + getChromeDeviceDNS() + "}") : "null");
    }


    /**
     * Returns the rooted flag fixed at construction; nothing in this class changes it later.
     */
    public boolean getRooted()
    {
        return rooted;
    }


    /**
     * The only way tunInterface gets a value; until then toString shows TunInterface : null.
     */
    public void setTunInterface(String tunInterface)
    {
        this.tunInterface = tunInterface;
    }


    /**
     * Overwrites the udid passed to the constructor, and toString and getUdid reflect the new
     * value.
     */
    public void setUdid(String udid)
    {
        this.udid = udid;
    }


    /**
     * Replaces zpnId, which toString still reports only as HIDDEN or null.
     */
    public void setZpnId(String zpnId)
    {
        this.zpnId = zpnId;
    }

};
