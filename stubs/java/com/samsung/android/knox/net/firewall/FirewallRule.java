/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. One firewall rule; address, port and application default to "*".
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

public class FirewallRule {

    public enum RuleType {
        REDIRECT(4), REDIRECT_EXCEPTION(8);

        final int mask;

        RuleType(int mask) {
            this.mask = mask;
        }
    }

    public enum Status { ENABLED }

    private final RuleType ruleType;
    private final Firewall.AddressType addressType;
    private Status status;
    private String ipAddress = "*";
    private String portNumber = "*";
    private String targetIpAddress;
    private String targetPortNumber;
    private Firewall.Protocol protocol;
    private Firewall.PortLocation portLocation;
    private AppIdentity application = new AppIdentity("*", null);

    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
        this.ruleType = ruleType;
        this.addressType = addressType;
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    public Firewall.AddressType getAddressType() {
        return addressType;
    }

    Status getStatus() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public String getTargetIpAddress() {
        return targetIpAddress;
    }

    public void setTargetIpAddress(String targetIpAddress) {
        this.targetIpAddress = targetIpAddress;
    }

    public String getTargetPortNumber() {
        return targetPortNumber;
    }

    public void setTargetPortNumber(String targetPortNumber) {
        this.targetPortNumber = targetPortNumber;
    }

    public Firewall.Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Firewall.Protocol protocol) {
        this.protocol = protocol;
    }

    public void setPortLocation(Firewall.PortLocation portLocation) {
        this.portLocation = portLocation;
    }

    public AppIdentity getApplication() {
        return application;
    }

    public void setApplication(AppIdentity application) {
        this.application = application;
    }

    @Override
    public String toString() {
        return ruleType + " " + addressType + " " + ipAddress + ":" + portNumber + " -> " + targetIpAddress + ":"
                + targetPortNumber + " " + protocol + " " + portLocation + " " + application;
    }
}
