package com.landeto.common.configObjects;

import forwardingprofile.ForwardingProfileAction;
import forwardingprofile.TrustedNetworkObject;

import java.util.List;

import json.JsonKey;

public class ForwardingProfileObject {

    @JsonKey("actions")
    public List<Object> actions;

    @JsonKey("conditionType")
    public int conditionType;

    @JsonKey("dnsSearchDomains")
    public String dnsSearchDomains;

    @JsonKey("dnsServers")
    public String dnsServers;

    @JsonKey("enableAllDefaultAdaptersTN")
    public int enableAllDefaultAdaptersTN;

    @JsonKey("enableLWFDriver")
    public int enableLWFDriver;

    @JsonKey("enableSplitVpnTN")
    public int enableSplitVpnTN;

    @JsonKey("forwardingProfileActions")
    public List<ForwardingProfileAction> forwardingProfileActions;

    @JsonKey("forwardingProfileZPNAction")
    public ForwardingProfileZpnAction forwardingProfileZPNAction;

    @JsonKey("forwardingProfileZpaActions")
    public List<ForwardingProfileZpaActionObject> forwardingProfileZpaActions;

    @JsonKey("hostname")
    public String hostname;

    @JsonKey("name")
    public String name;

    @JsonKey("predefinedTrustedNetworks")
    public boolean predefinedTrustedNetworks;

    @JsonKey("trustedDhcpServers")
    public String trustedDhcpServers;

    @JsonKey("trustedEgressIps")
    public String trustedEgressIps;

    @JsonKey("trustedNetworks")
    public List<TrustedNetworkObject> trustedNetworks;

    @JsonKey("resolvedIpsForHostname")
    public String resolvedIpsForHostname;

    @JsonKey("skipTrustedCriteriaMatch")
    public int skipTrustedCriteriaMatch;

    @JsonKey("trustedSubnets")
    public String trustedSubnets;

    @JsonKey("trustedGateways")
    public String trustedGateways;

    /**
     * A null list prints as null and an empty one as {}. Each element is wrapped in braces and
     * followed by ", ", so two networks give {{a}, {b}, } with the separator left trailing.
     */
    @Override
    public String toString() {

        StringBuilder trustedNetworkString = new StringBuilder();
        if (this.trustedNetworks != null && !this.trustedNetworks.isEmpty()) {
            for (TrustedNetworkObject trustedNetworkObject : this.trustedNetworks) {
                // Each element's toString is called directly, so a null element in any of these
                // lists throws NullPointerException.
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

        // actions uses List's own toString inside the braces, giving {[x, y]} rather than
        // per-element braces. Primitive fields print bare, and an unset int shows 0.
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
