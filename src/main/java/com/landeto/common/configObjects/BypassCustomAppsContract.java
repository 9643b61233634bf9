/*
 * Gson-mapped pair of a custom bypass app id and its hash code, printable as one line.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class BypassCustomAppsContract 
{
    @SerializedName("id")
    public int id;

    @SerializedName("hashcode")
    public long hashcode;

     @Override
    public String toString() {
        return "id : " + id + ", hashcode : " + hashcode;
    }
}
