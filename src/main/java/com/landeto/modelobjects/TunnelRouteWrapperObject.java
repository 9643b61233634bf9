/*
 * Wraps the desiredRoutes array of route entries so that it travels as one object.
 */
package com.landeto.modelobjects;

import x6.c_2;

public class TunnelRouteWrapperObject {
	@c_2("desiredRoutes")
	public TunnelRouteObject[] desiredRoutes;
}
