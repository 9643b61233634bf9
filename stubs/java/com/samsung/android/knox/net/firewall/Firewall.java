/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. Keeps the rules and the enabled flag in memory; rule types are picked
 * by bit mask (4 = redirect, 8 = redirect exception).
 */
package com.samsung.android.knox.net.firewall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Firewall {

    public enum AddressType { IPV4 }

    public enum PortLocation { REMOTE }

    public enum Protocol { TCP }

    private final List<FirewallRule> rules = new ArrayList<>();
    private boolean enabled;

    public synchronized FirewallResponse[] addRules(FirewallRule[] newRules) {
        FirewallResponse[] responses = new FirewallResponse[newRules.length];
        for (int i = 0; i < newRules.length; i++) {
            FirewallRule rule = newRules[i];
            boolean redirect = rule != null && rule.getRuleType() == FirewallRule.RuleType.REDIRECT;
            if (rule == null || rule.getRuleType() == null
                    || (redirect && (rule.getTargetIpAddress() == null || rule.getTargetPortNumber() == null))) {
                responses[i] = new FirewallResponse(FirewallResponse.Result.FAILED,
                        FirewallResponse.ErrorCode.INVALID_PARAMETER_ERROR, "Invalid rule");
            } else {
                rule.setStatus(FirewallRule.Status.ENABLED);
                rules.add(rule);
                responses[i] = new FirewallResponse(FirewallResponse.Result.SUCCESS,
                        FirewallResponse.ErrorCode.NO_ERROR, "Rule added");
            }
        }
        return responses;
    }

    public synchronized FirewallResponse[] clearRules(int ruleTypes) {
        Iterator<FirewallRule> it = rules.iterator();
        while (it.hasNext()) {
            if ((it.next().getRuleType().mask & ruleTypes) != 0) {
                it.remove();
            }
        }
        return new FirewallResponse[] {new FirewallResponse(FirewallResponse.Result.SUCCESS,
                FirewallResponse.ErrorCode.NO_ERROR, "Rules cleared")};
    }

    public synchronized FirewallRule[] getRules(int ruleTypes, FirewallRule.Status status) {
        List<FirewallRule> result = new ArrayList<>();
        for (FirewallRule rule : rules) {
            if ((rule.getRuleType().mask & ruleTypes) != 0 && rule.getStatus() == status) {
                result.add(rule);
            }
        }
        return result.toArray(new FirewallRule[0]);
    }

    public synchronized FirewallResponse enableFirewall(boolean enable) {
        enabled = enable;
        return new FirewallResponse(FirewallResponse.Result.SUCCESS, FirewallResponse.ErrorCode.NO_ERROR,
                enable ? "Firewall enabled" : "Firewall disabled");
    }

    public synchronized boolean isFirewallEnabled() {
        return enabled;
    }
}
