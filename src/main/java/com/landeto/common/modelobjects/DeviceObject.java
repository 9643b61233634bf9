/*
 * Holds one device's identity, hardware, OS and network details as one record filled through the
 * constructor. Most fields are final and set once. udid, zpnId, tunInterface and the three chrome
 * fields can change later through setters. toString joins every field into one line, but writes
 * zpnId only as HIDDEN or null, so its actual value does not appear in that text.
 */
package com.landeto.common.modelobjects;

import java.util.ArrayList;
import java.util.List;

public class DeviceObject {
    /**
     * Not final, unlike most identity fields, because setUdid can replace it after construction.
     */
    private String udid;

    // Network info
    private final String macAddress;

    private final String notificationKey;

    // Device info
    private final String manufacturer;
    private final String model;
    private final String carrier;
    private final String OSVersion;

    private final boolean rooted;
    private final String locale;
    private final String miscellaneousInfo;
    private final String hardwareId;
    private final String owner;
    private final String buildId;
    private final String fingerprint;
    private String zpnId;
    private final String deviceUid;
    private final String deviceHostname;

    /**
     * tunInterface is not a constructor argument, so it stays null until setTunInterface is
     * called, and toString prints null until then.
     */
    private String tunInterface;

    // Chrome specific fields
    private String chromeDeviceIp = "";
    /**
     * The chrome fields start as an empty string and an empty list rather than null, so their
     * getters return non-null values until a setter replaces them.
     */
    private String chromeGatewayIp = "";
    private List<String> chromeDeviceDNS = new ArrayList<>();

    /**
     * Takes the constructor-set fields in declared order; tunInterface and the chrome fields keep
     * their initial values.
     */
    public DeviceObject(String udid,
                        String macAddress,
                        String notificationKey,
                        String manufacturer,
                        String model,
                        String carrier,
                        String OSVersion,
                        boolean rooted,
                        String locale,
                        String miscellaneousInfo,
                        String hardwareId,
                        String owner,
                        String buildId,
                        String fingerprint,
                        String zpnId,
                        String deviceUid,
                        String deviceHostname) {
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

    /**
     * setZpnId may replace the constructor's value, including with null, which toString then shows
     * as null rather than HIDDEN.
     */
    public void setZpnId(String zpnId) {
        this.zpnId = zpnId;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getCarrier() {
        return carrier;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this object's list.
     */
    public List<String> getChromeDeviceDNS() {
        return chromeDeviceDNS;
    }

    public String getChromeDeviceIp() {
        return chromeDeviceIp;
    }

    public String getChromeGatewayIp() {
        return chromeGatewayIp;
    }

    public String getDeviceHostname() {
        return deviceHostname;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getLocale() {
        return locale;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMiscellaneousInfo() {
        return miscellaneousInfo;
    }

    public String getModel() {
        return model;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getOwner() {
        return owner;
    }

    public String getTunInterface() {
        return tunInterface;
    }

    public String getUdid() {
        return udid;
    }

    public String getZpnId() {
        return zpnId;
    }

    @Override
    public String toString() {
        // chromeDeviceDNS is wrapped in braces around the list's own text, e.g. a list holding a
        // and b prints as {[a, b]}; a null list stored through setChromeDeviceDNS prints as null.
        return "udid : " + getUdid()
                + ", macAddress : " + getMacAddress()
                + ", notificationKey : " + getNotificationKey()
                + ", manufacturer : " + getManufacturer()
                + ", model : " + getModel()
                + ", carrier : " + getCarrier()
                + ", OSVersion : " + getOSVersion()
                + ", rooted : " + isRooted()
                + ", locale : " + getLocale()
                + ", miscellaneousInfo : " + getMiscellaneousInfo()
                + ", hardwareId : " + getHardwareId()
                + ", owner : " + getOwner()
                + ", buildId : " + getBuildId()
                + ", fingerprint : " + getFingerprint()
                + ", zpnId : " + ((zpnId!=null)?"HIDDEN":"null")
                + ", deviceUid : " + getDeviceUid()
                + ", deviceHostname : " + getDeviceHostname()
                + ", TunInterface : " + getTunInterface()
                + ", chromeDeviceIp : " + getChromeDeviceIp()
                + ", chromeGatewayIp : " + getChromeGatewayIp()
                + ", chromeDeviceDNS : " + ((getChromeDeviceDNS()!=null)?"{"+getChromeDeviceDNS()+"}":"null");
    }

    public boolean isRooted() { return rooted; }

    /**
     * Stores the caller's list by reference; a null argument is accepted and later shown as null
     * by toString.
     */
    public void setChromeDeviceDNS(List<String> chromeDeviceDNS) {
        this.chromeDeviceDNS = chromeDeviceDNS;
    }

    public void setChromeDeviceIp(String chromeDeviceIp) {
        this.chromeDeviceIp = chromeDeviceIp;
    }

    public void setChromeGatewayIp(String chromeGatewayIp) {
        this.chromeGatewayIp = chromeGatewayIp;
    }

    public void setTunInterface(String tunInterface) {
        this.tunInterface = tunInterface;
    }

    public void setUdid(String udid) { this.udid = udid; }
}
