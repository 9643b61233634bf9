package com.landeto.common.configObjects;

import w3.c_2;

/**
 * The field names keep the underscore form of their annotation keys.
 */
public class ZadInfoObject {
    @c_2("cmc_host_name")
    public String cmc_host_name;

    @c_2("cmc_reg_key")
    public String cmc_reg_key;

    @c_2("service_display_name")
    public String service_display_name;

    @c_2("service_name")
    public String service_name;

    @Override
    public String toString()
    {
        // Every field prints as it is, cmc_reg_key included.
        return "cmc_host_name : " + cmc_host_name + ", cmc_reg_key : " + cmc_reg_key + ", service_display_name : " + service_display_name + ", service_name : " + service_name;
    }
}
