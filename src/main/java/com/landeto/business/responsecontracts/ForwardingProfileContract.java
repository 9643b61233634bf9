package com.landeto.business.responsecontracts;

import java.util.List;

import contracts.ForwardingAction;
import contracts.TrustedNetwork;
import contracts.ZpaForwardingAction;

import json.JsonKey;

/**
 * Forwarding profile decoded from the "onNetPolicy" key of a policy.
 */
public class ForwardingProfileContract {

    @JsonKey("name")
    public String name;

    @JsonKey("conditionType")
    public int conditionType;

    @JsonKey("dnsServers")
    public String dnsServers;

    @JsonKey("dnsSearchDomains")
    public String dnsSearchDomains;

    @JsonKey("hostname")
    public String hostname;

    @JsonKey("resolvedIpsForHostname")
    public String resolvedIpsForHostname;

    @JsonKey("predefinedTrustedNetworks")
    public boolean predefinedTrustedNetworks;

    @JsonKey("forwardingProfileZPNAction")
    public ForwardingProfileZpnActionContract forwardingProfileZPNAction;

    @JsonKey("trustedNetworks")
    public List<TrustedNetwork> trustedNetworks;

    @JsonKey("forwardingProfileActions")
    public List<ForwardingAction> forwardingProfileActions;

    @JsonKey("forwardingProfileZpaActions")
    public List<ZpaForwardingAction> forwardingProfileZpaActions;

    /**
     * Each list element is wrapped in braces and followed by ", ". For example, two trusted
     * networks a and b give "{{a}, {b}, }". An empty list gives "{}" and a null list gives "null".
     * Elements must be non-null, because toString is called on each one.
     */
    @Override
    public String toString() {

        StringBuilder trustedNetworksBuilder = new StringBuilder();
        if (trustedNetworks != null && !trustedNetworks.isEmpty()) {
            for (TrustedNetwork eachTrustedNetworks : trustedNetworks) {
                trustedNetworksBuilder.append("{");
                trustedNetworksBuilder.append(eachTrustedNetworks.toString());
                trustedNetworksBuilder.append("}, ");
            }
        }

        StringBuilder forwardingProfileActionsBuilder = new StringBuilder();
        if (forwardingProfileActions != null && !forwardingProfileActions.isEmpty()) {
            for (ForwardingAction eachProfileAction : forwardingProfileActions) {
                forwardingProfileActionsBuilder.append("{");
                forwardingProfileActionsBuilder.append(eachProfileAction.toString());
                forwardingProfileActionsBuilder.append("}, ");
            }
        }

        StringBuilder forwardingProfileZpaActionsBuilder = new StringBuilder();
        if (forwardingProfileZpaActions != null && !forwardingProfileZpaActions.isEmpty()) {
            for (ZpaForwardingAction eachProfileAction : forwardingProfileZpaActions) {
                forwardingProfileZpaActionsBuilder.append("{");
                forwardingProfileZpaActionsBuilder.append(eachProfileAction.toString());
                forwardingProfileZpaActionsBuilder.append("}, ");
            }
        }

       // Only the lists and the nested ZPN action are guarded against null. Scalar fields print
       // as-is.
       return "name : " + name + ", conditionType : " + conditionType +
               ", dnsServers : " + dnsServers + ", dnsSearchDomains : " +
               dnsSearchDomains + ", hostname : " + hostname + ", resolvedIpsForHostname : " +
                resolvedIpsForHostname + ", predefinedTrustedNetworks : " + predefinedTrustedNetworks +
               ", trustedNetworks : " + ((trustedNetworks != null) ? "{" +
               trustedNetworksBuilder + "}" : "null") +
               ", forwardingProfileActions : " + ((forwardingProfileActions != null) ? "{" +
               forwardingProfileActionsBuilder + "}" : "null") +
               ", forwardingProfileZPNAction : " +((forwardingProfileZPNAction != null) ? "{" +
               forwardingProfileZPNAction.toString() + "}" : "null") +
               ", forwardingProfileZpaActions : " + ((forwardingProfileZpaActions != null) ? "{" +
               forwardingProfileZpaActionsBuilder + "}" : "null");
    }
}
