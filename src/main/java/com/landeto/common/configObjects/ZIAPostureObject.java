/*
 * Three strings read by Gson from the low, med and high keys, with med landing in medium; toString
 * prints them from high to low, with null for any missing one.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class ZIAPostureObject
{
    @SerializedName("low")
    public String low;

    @SerializedName("med")
    public String medium;

    @SerializedName("high")
    public String high;

    @Override
    public String toString()
    {
        return "high : " + ((high != null) ? high : "null") + ", medium : " + ((medium != null) ? medium : "null") + ", low : " + ((low != null) ? low : "null");
    }
}
