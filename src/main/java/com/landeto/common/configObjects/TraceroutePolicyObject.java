package com.landeto.common.configObjects;

import w3.c_2;

/**
 * All three values are ints, including the two whose names end in Enabled.
 */
public class TraceroutePolicyObject
{
    @c_2("collectRouteInfoMinutes")
    public int collectRouteInfoMinutes;

    @c_2("collectRouteInfoOnNetworkChangeEnabled")
    public int collectRouteInfoOnNetworkChangeEnabled;

    @c_2("collectRouteInfoOnReportAnIssueEnabled")
    public int collectRouteInfoOnReportAnIssueEnabled;

    @Override
    public String toString()
    {
        // Prints every field as it is, with 0 for any field never assigned.
        return "collectRouteInfoMinutes : " + collectRouteInfoMinutes + ", collectRouteInfoOnNetworkChangeEnabled : " + collectRouteInfoOnNetworkChangeEnabled + ", collectRouteInfoOnReportAnIssueEnabled : " + collectRouteInfoOnReportAnIssueEnabled;
    }
}
