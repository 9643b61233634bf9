/*
 * Holds high, medium and low posture values that Gson maps from the JSON keys high, med and low,
 * and renders absent ones as the literal null.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ZIAPostureContract {
    @SerializedName("high")
    public String high;
    @SerializedName("med")
    public String medium;
    @SerializedName("low")
    public String low;

    @Override
    public String toString() {
        String result = "";
        result += "high : " + (high == null ? "null" : high);
        result += ", medium : " + (medium == null ? "null" : medium);
        result += ", low : " + (low == null ? "null" : low);
        return result;
    }
}
