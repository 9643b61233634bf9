/*
 * Three int settings for route collection read by Gson from the annotated keys: an interval in
 * minutes and two switches, one for network changes and one for issue reports; toString prints all
 * three.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class TraceroutePolicyObject
{
    @SerializedName("collectRouteInfoMinutes")
    public int collectRouteInfoMinutes;

    @SerializedName("collectRouteInfoOnNetworkChangeEnabled")
    public int collectRouteInfoOnNetworkChangeEnabled;

    @SerializedName("collectRouteInfoOnReportAnIssueEnabled")
    public int collectRouteInfoOnReportAnIssueEnabled;

    @Override
    public String toString()
    {
        return "collectRouteInfoMinutes : " + collectRouteInfoMinutes + ", collectRouteInfoOnNetworkChangeEnabled : " + collectRouteInfoOnNetworkChangeEnabled + ", collectRouteInfoOnReportAnIssueEnabled : " + collectRouteInfoOnReportAnIssueEnabled;
    }
}
