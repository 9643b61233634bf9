/*
 * Models one forwarding profile: a name, a condition type, DNS and hostname match data, and the
 * actions to apply, built by one of two constructors and read back through getters. The two
 * constructors fill different subsets. The first sets the single ZPN action object and leaves the
 * ZPA action list, the trusted network list and the predefined flag at null or false. The second
 * sets those and leaves the ZPN action null. toString walks each list and nests every element's
 * own toString in braces, so the whole profile prints on one line.
 */
package com.landeto.modelobjects;

import java.util.List;

public class ForwardingProfileObject
{
    private String name;

    private int conditionType;

    /**
     * DNS servers, search domains and the resolved IPs are each kept as one string and passed
     * through unchanged, not split into lists.
     */
    private String dnsServers;

    private String dnsSearchDomains;

    private String hostname;

    private String resolvedIpsForHostname;

    // BOOLEAN
    private boolean predefinedTrustedNetworks;

    /**
     * Null when the first constructor is used, and toString then prints trustedNetworks : null
     * rather than an empty brace pair.
     */
    private List<TrustedNetwork> trustedNetworks;

    private List<ForwardingProfileActionObject> forwardingProfileActions;

    /**
     * Set only by the first constructor; with the second it stays null and toString prints
     * forwardingProfileZPNAction : null.
     */
    private ForwardingProfileZpnAction forwardingProfileZPNAction;

    private List<ForwardingProfileZpaActionObject> forwardingProfileZpaActions;

    /**
     * The lists are stored by reference, so later changes to a caller's list show up in this
     * profile and in its toString.
     */
    public ForwardingProfileObject(String name, int conditionType, String dnsServers, String dnsSearchDomains,
        String hostname, String resolvedIpsForHostname,
        List<ForwardingProfileActionObject> forwardingProfileActions,
        ForwardingProfileZpnAction forwardingProfileZPNAction)
    {
        this.name = name;
        this.conditionType = conditionType;
        this.dnsServers = dnsServers;
        this.dnsSearchDomains = dnsSearchDomains;
        this.hostname = hostname;
        this.resolvedIpsForHostname = resolvedIpsForHostname;
        this.forwardingProfileActions = forwardingProfileActions;
        this.forwardingProfileZPNAction = forwardingProfileZPNAction;
    }


    /**
     * Here predefinedTrustedNetworks and trustedNetworks come from the caller, while
     * forwardingProfileZPNAction stays null.
     */
    public ForwardingProfileObject(String name, int conditionType, String dnsServers, String dnsSearchDomains,
        String hostname, String resolvedIpsForHostname,
        List<ForwardingProfileActionObject> forwardingProfileActions,
        List<ForwardingProfileZpaActionObject> forwardingProfileZpaActions, boolean predefinedTrustedNetworks,
        List<TrustedNetwork> trustedNetworks)
    {
        this.name = name;
        this.conditionType = conditionType;
        this.dnsServers = dnsServers;
        this.dnsSearchDomains = dnsSearchDomains;
        this.hostname = hostname;
        this.resolvedIpsForHostname = resolvedIpsForHostname;
        this.forwardingProfileActions = forwardingProfileActions;
        this.forwardingProfileZpaActions = forwardingProfileZpaActions;
        this.predefinedTrustedNetworks = predefinedTrustedNetworks;
        this.trustedNetworks = trustedNetworks;
    }


    public int getConditionType()
    {
        return conditionType;
    }


    public String getDnsSearchDomains()
    {
        return dnsSearchDomains;
    }


    public String getDnsServers()
    {
        return dnsServers;
    }


    public List<ForwardingProfileActionObject> getForwardingProfileActions()
    {
        return forwardingProfileActions;
    }


    public ForwardingProfileZpnAction getForwardingProfileZPNAction()
    {
        return forwardingProfileZPNAction;
    }


    public List<ForwardingProfileZpaActionObject> getForwardingProfileZpaActions()
    {
        return forwardingProfileZpaActions;
    }


    public String getHostname()
    {
        return hostname;
    }


    public String getName()
    {
        return name;
    }


    public boolean getPredefinedTrustedNetworks()
    {
        return predefinedTrustedNetworks;
    }


    public String getResolvedIpsForHostname()
    {
        return resolvedIpsForHostname;
    }


    public List<TrustedNetwork> getTrustedNetworks()
    {
        return trustedNetworks;
    }

    public String toString()
    {
        // Each element becomes its text in braces followed by a comma and space, so two networks
        // give {a}, {b}, with a trailing separator, and an empty list leaves the builder empty.
        StringBuilder sbTrustedNetworks = new StringBuilder();

        // The null check keeps the loop from throwing, and the isEmpty check only skips a loop
        // that would add nothing anyway.
        if (getTrustedNetworks() != null && !getTrustedNetworks().isEmpty())
        {
            for (TrustedNetwork trustedNetwork : getTrustedNetworks())
            {
                sbTrustedNetworks.append("{");
                sbTrustedNetworks.append(trustedNetwork.toString());
                sbTrustedNetworks.append("}, ");
            }
        }

        StringBuilder sbForwardingProfileActions = new StringBuilder();

        if (getForwardingProfileActions() != null && !getForwardingProfileActions().isEmpty())
        {
            for (ForwardingProfileActionObject forwardingProfileAction : getForwardingProfileActions())
            {
                sbForwardingProfileActions.append("{");
                sbForwardingProfileActions.append(forwardingProfileAction.toString());
                sbForwardingProfileActions.append("}, ");
            }
        }

        StringBuilder sbForwardingProfileZpaActions = new StringBuilder();

        if (getForwardingProfileZpaActions() != null && !getForwardingProfileZpaActions().isEmpty())
        {
            for (ForwardingProfileZpaActionObject forwardingProfileZpaAction : getForwardingProfileZpaActions())
            {
                sbForwardingProfileZpaActions.append("{");
                sbForwardingProfileZpaActions.append(forwardingProfileZpaAction.toString());
                sbForwardingProfileZpaActions.append("}, ");
            }
        }

        // A null list prints as null, while an empty list prints as {} because its builder is
        // empty; outer braces wrap the already braced elements. For one ZPA action with codes 1
        // and 2 this yields forwardingProfileZpaActions : {{actionType : 1, networkType : 2}, }.
        return "name : " + getName() + ", " + "conditionType : " + getConditionType() + ", " + "dnsServers : "
            + getDnsServers() + ", " + "dnsSearchDomains : " + getDnsSearchDomains() + ", " + "hostname : "
            + getHostname() + ", " + "resolvedIpsForHostname : " + getResolvedIpsForHostname() + ", "
            + "predefinedTrustedNetworks : " + getPredefinedTrustedNetworks() + ", " + "trustedNetworks : "
            + ((getTrustedNetworks() != null) ? ("{" + sbTrustedNetworks + "}") : "null") + ", "
            + "forwardingProfileActions : " + ((getForwardingProfileActions() != null) ? ("{" + sbForwardingProfileActions + "}") : "null") + ", "
            + "forwardingProfileZPNAction : " + ((getForwardingProfileZPNAction() != null) ? ("{" + getForwardingProfileZPNAction().toString() + "}") : "null") + ", "
            + "forwardingProfileZpaActions : " + ((getForwardingProfileZpaActions() != null) ? ("{" + sbForwardingProfileZpaActions + "}") : "null");
    }
}
