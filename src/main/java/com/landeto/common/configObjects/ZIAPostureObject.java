package com.landeto.common.configObjects;

import w3.c_2;

public class ZIAPostureObject
{
    @c_2("low")
    public String low;

    /**
     * Annotated med but named medium.
     */
    @c_2("med")
    public String medium;

    @c_2("high")
    public String high;

    @Override
    public String toString()
    {
        // Prints in the order high, medium, low, the reverse of declaration order.
        return "high : " + ((high != null) ? high : "null") + ", medium : " + ((medium != null) ? medium : "null") + ", low : " + ((low != null) ? low : "null");
    }
}
