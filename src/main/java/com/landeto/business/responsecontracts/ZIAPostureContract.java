package com.landeto.business.responsecontracts;

import i3.c_2;

public class ZIAPostureContract {
    @c_2("high")
    public String high;
    @c_2("med")
    public String medium;
    @c_2("low")
    public String low;

    /**
     * Null fields print as the text "null", so the output always carries all three labels.
     */
    @Override
    public String toString() {
        String result = "";
        result += "high : " + (high == null ? "null" : high);
        result += ", medium : " + (medium == null ? "null" : medium);
        result += ", low : " + (low == null ? "null" : low);
        return result;
    }
}
