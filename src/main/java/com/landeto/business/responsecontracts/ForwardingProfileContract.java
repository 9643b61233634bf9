/*
 * Gson-mapped forwarding profile: a named condition with DNS servers, search domains and a
 * hostname, plus trusted networks and three kinds of action. toString first flattens each of the
 * three lists into its own builder. It then assembles one line in which each list and the nested
 * ZPN action are wrapped in braces or printed as null.
 */
package com.landeto.business.responsecontracts;

import java.util.List;

import com.landeto.common.configObjects.ForwardingProfileZpaActionObject;
import com.landeto.common.modelobjects.TrustedNetwork;

import com.google.gson.annotations.SerializedName;

public class ForwardingProfileContract {

    @SerializedName("name")
    public String name;

    @SerializedName("conditionType")
    public int conditionType;

    /**
     * DNS servers, search domains and resolved IPs are each held in a single String, not a list.
     */
    @SerializedName("dnsServers")
    public String dnsServers;

    @SerializedName("dnsSearchDomains")
    public String dnsSearchDomains;

    @SerializedName("hostname")
    public String hostname;

    @SerializedName("resolvedIpsForHostname")
    public String resolvedIpsForHostname;

    @SerializedName("predefinedTrustedNetworks")
    public boolean predefinedTrustedNetworks;

    @SerializedName("forwardingProfileZPNAction")
    public ForwardingProfileZpnActionContract forwardingProfileZPNAction;

    @SerializedName("trustedNetworks")
    public List<TrustedNetwork> trustedNetworks;

    @SerializedName("forwardingProfileActions")
    public List<ForwardingProfileActionSubContract> forwardingProfileActions;

    @SerializedName("forwardingProfileZpaActions")
    public List<ForwardingProfileZpaActionObject> forwardingProfileZpaActions;

    @Override
    public String toString() {

        // All three lists are rendered the same way: each element becomes "{" + element.toString()
        // + "}, ". For example, trusted networks a and b give "{a}, {b}, ", with a trailing comma
        // and space.
        StringBuilder trustedNetworksBuilder = new StringBuilder();
        // A null or an empty list leaves its builder empty. The return statement later tells these
        // two apart: null prints "null" and an empty list prints "{}".
        if (trustedNetworks != null && !trustedNetworks.isEmpty()) {
            // Elements must be non-null, because toString is called on each one.
            for (TrustedNetwork eachTrustedNetworks : trustedNetworks) {
                trustedNetworksBuilder.append("{");
                trustedNetworksBuilder.append(eachTrustedNetworks.toString());
                trustedNetworksBuilder.append("}, ");
            }
        }

        StringBuilder forwardingProfileActionsBuilder = new StringBuilder();
        if (forwardingProfileActions != null && !forwardingProfileActions.isEmpty()) {
            for (ForwardingProfileActionSubContract eachProfileAction : forwardingProfileActions) {
                forwardingProfileActionsBuilder.append("{");
                forwardingProfileActionsBuilder.append(eachProfileAction.toString());
                forwardingProfileActionsBuilder.append("}, ");
            }
        }

        StringBuilder forwardingProfileZpaActionsBuilder = new StringBuilder();
        if (forwardingProfileZpaActions != null && !forwardingProfileZpaActions.isEmpty()) {
            for (ForwardingProfileZpaActionObject eachProfileAction : forwardingProfileZpaActions) {
                forwardingProfileZpaActionsBuilder.append("{");
                forwardingProfileZpaActionsBuilder.append(eachProfileAction.toString());
                forwardingProfileZpaActionsBuilder.append("}, ");
            }
        }

       // Lists are checked for null, not for emptiness, so an empty list renders as "{}" and a
       // list holding only network a renders as "{{a}, }".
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
