/*
 * Four strings read by Gson whose field names match their snake_case JSON keys exactly; toString
 * prints all four unmasked, registration key included.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class ZadInfoObject {
    @SerializedName("cmc_host_name")
    public String cmc_host_name;

    @SerializedName("cmc_reg_key")
    public String cmc_reg_key;

    @SerializedName("service_display_name")
    public String service_display_name;

    @SerializedName("service_name")
    public String service_name;

    @Override
    public String toString()
    {
        return "cmc_host_name : " + cmc_host_name + ", cmc_reg_key : " + cmc_reg_key + ", service_display_name : " + service_display_name + ", service_name : " + service_name;
    }
}
