/*
 * Maps one forwarding profile from JSON through Gson's serialized names: trusted-network criteria
 * held mostly as plain strings, nested action lists, and integer switches. The nested types come
 * from ForwardingProfileAction, ForwardingProfileZpnAction, ForwardingProfileZpaActionObject and
 * TrustedNetwork, and toString calls each of their toString methods to build one flat line for
 * logging. Nothing here parses the string fields or checks the integer switches; callers read the
 * public fields directly.
 */
package com.landeto.common.configObjects;

import config.ForwardingProfileAction;
import com.landeto.common.modelobjects.TunnelConfigurationObject.ClientConfig.ClientPolicy.PolicyInfo.OnNetPolicy.TrustedNetwork;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ForwardingProfileObject {

    /**
     * Declared as List<Object>, so Gson fills it with generic maps, lists, numbers and strings
     * rather than a typed class; toString prints it only through the list's own toString.
     */
    @SerializedName("actions")
    public List<Object> actions;

    @SerializedName("conditionType")
    public int conditionType;

    @SerializedName("dnsSearchDomains")
    public String dnsSearchDomains;

    @SerializedName("dnsServers")
    public String dnsServers;

    @SerializedName("enableAllDefaultAdaptersTN")
    public int enableAllDefaultAdaptersTN;

    @SerializedName("enableLWFDriver")
    public int enableLWFDriver;

    @SerializedName("enableSplitVpnTN")
    public int enableSplitVpnTN;

    @SerializedName("forwardingProfileActions")
    public List<ForwardingProfileAction> forwardingProfileActions;

    @SerializedName("forwardingProfileZPNAction")
    public ForwardingProfileZpnAction forwardingProfileZPNAction;

    @SerializedName("forwardingProfileZpaActions")
    public List<ForwardingProfileZpaActionObject> forwardingProfileZpaActions;

    @SerializedName("hostname")
    public String hostname;

    @SerializedName("name")
    public String name;

    @SerializedName("predefinedTrustedNetworks")
    public boolean predefinedTrustedNetworks;

    @SerializedName("trustedDhcpServers")
    public String trustedDhcpServers;

    @SerializedName("trustedEgressIps")
    public String trustedEgressIps;

    /**
     * The element type is a nested class of TunnelConfigurationObject, so the JSON shape of each
     * entry is defined there rather than in this package.
     */
    @SerializedName("trustedNetworks")
    public List<TrustedNetwork> trustedNetworks;

    @SerializedName("resolvedIpsForHostname")
    public String resolvedIpsForHostname;

    @SerializedName("skipTrustedCriteriaMatch")
    public int skipTrustedCriteriaMatch;

    @SerializedName("trustedSubnets")
    public String trustedSubnets;

    @SerializedName("trustedGateways")
    public String trustedGateways;

    @Override
    public String toString() {

        // Each element goes inside braces followed by ", ", trailing separator included; two
        // networks A and B give "{A}, {B}, ".
        StringBuilder trustedNetworkString = new StringBuilder();
        // A null list and an empty list both leave the builder empty; the return expression tells
        // them apart, printing "null" for null and "{}" for an empty list.
        if (this.trustedNetworks != null && !this.trustedNetworks.isEmpty()) {
            for (TrustedNetwork trustedNetworkObject : this.trustedNetworks) {
                trustedNetworkString.append("{").append(trustedNetworkObject.toString()).append("}, ");
            }
        }

        StringBuilder forwardingProfileActionsString = new StringBuilder();
        if (this.forwardingProfileActions != null && !this.forwardingProfileActions.isEmpty()) {
            for (ForwardingProfileAction forwardingProfileAction : this.forwardingProfileActions) {
                forwardingProfileActionsString.append("{").append(forwardingProfileAction.toString()).append("}, ");
            }
        }

        StringBuilder forwardingProfileZpaActionsString = new StringBuilder();
        if (this.forwardingProfileZpaActions != null && !this.forwardingProfileZpaActions.isEmpty()) {
            for (ForwardingProfileZpaActionObject forwardingProfileZpaAction : this.forwardingProfileZpaActions) {
                forwardingProfileZpaActionsString.append("{").append(forwardingProfileZpaAction.toString()).append("}, ");
            }
        }

        // Each list field gets one more pair of braces, so two trusted networks print as
        // "trustedNetworks : {{A}, {B}, }"; the nested ZPN action is null-checked because calling
        // toString on null would throw a NullPointerException.
        return "name : " + this.name +
                ", conditionType : " + this.conditionType +
                ", dnsServers : " + this.dnsServers +
                ", dnsSearchDomains : " + this.dnsSearchDomains +
                ", hostname : " + this.hostname +
                ", resolvedIpsForHostname : " + this.resolvedIpsForHostname +
                ", predefinedTrustedNetworks : " + this.predefinedTrustedNetworks +
                ", trustedNetworks : " + (this.trustedNetworks != null ? "{" + trustedNetworkString + "}" : "null") +
                ", forwardingProfileActions : " + (this.forwardingProfileActions != null ? "{" + forwardingProfileActionsString + "}" : "null") +
                ", forwardingProfileZPNAction : " + (this.forwardingProfileZPNAction != null ? "{" + this.forwardingProfileZPNAction.toString() + "}" : "null") +
                ", forwardingProfileZpaActions : " + (this.forwardingProfileZpaActions != null ? "{" + forwardingProfileZpaActionsString + "}" : "null") +
                ", enableSplitVpnTN : " + this.enableSplitVpnTN +
                ", enableAllDefaultAdaptersTN : " + this.enableAllDefaultAdaptersTN +
                ", skipTrustedCriteriaMatch : " + this.skipTrustedCriteriaMatch +
                ", enableLWFDriver : " + this.enableLWFDriver +
                ", trustedSubnets : " + this.trustedSubnets +
                ", trustedGateways : " + this.trustedGateways +
                ", trustedDhcpServers : " + this.trustedDhcpServers +
                ", trustedEgressIps : " + this.trustedEgressIps +
                ", actions : " + (this.actions != null ? "{" + this.actions + "}" : "null");
    }
}
