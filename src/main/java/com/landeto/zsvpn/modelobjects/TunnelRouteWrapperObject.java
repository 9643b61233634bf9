/*
 * Gson holder whose desiredRoutes array is read from the JSON key of the same name.
 */
package com.landeto.zsvpn.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelRouteWrapperObject
{
    @SerializedName("desiredRoutes")
    public TunnelRouteObject[] desiredRoutes;
}
