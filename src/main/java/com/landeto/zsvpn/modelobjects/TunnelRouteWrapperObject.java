package com.landeto.zsvpn.modelobjects;

import w3.c_2;

/**
 * Carries the route list under the desiredRoutes key. The array stays null until it is set.
 */
public class TunnelRouteWrapperObject
{
    @c_2("desiredRoutes")
    public TunnelRouteObject[] desiredRoutes;
}
