/*
 * One route entry: an address with an integer mask and an int isExclude flag.
 */
package com.landeto.modelobjects;

import x6.c_2;

public class TunnelRouteObject {
	@c_2("address")
	public String address;
	@c_2("mask")
	public int mask;
	@c_2("isExclude")
	public int isExclude;
}
