/*
 * Value holder for one network interface's name, IPv4 address and DNS server, compared
 * case-insensitively field by field so that a repeated report of the same network counts as
 * unchanged.
 */
package com.landeto.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NetworkInterfaceInfo {
  public String ifaceName;
  public String ipaddress;
  public String dns;

  public NetworkInterfaceInfo(String ifaceName, String ipaddress, String dns) {
    this.ifaceName = ifaceName;
    this.ipaddress = ipaddress;
    this.dns = dns;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    NetworkInterfaceInfo otherObject = (NetworkInterfaceInfo) obj;
    if (obj == null) return false;
    // A null field on either side makes the objects unequal, so two snapshots with a null DNS
    // never match.
    return otherObject.ifaceName != null
        && ifaceName != null
        && ifaceName.equalsIgnoreCase(otherObject.ifaceName)
        && otherObject.ipaddress != null
        && ipaddress != null
        && ipaddress.equalsIgnoreCase(otherObject.ipaddress)
        && otherObject.dns != null
        && dns != null
        && dns.equalsIgnoreCase(otherObject.dns);
  }

  /**
   * True for a null or empty name or an empty address; a null address alone does not count as
   * empty.
   */
  public boolean isEmpty() {
    return (ifaceName == null
        || ifaceName == null
        || (ifaceName != null && ifaceName.isEmpty())
        || (ipaddress != null && ipaddress.isEmpty()));
  }

  @NonNull
  @Override
  public String toString() {
    return "Interface : " + ifaceName + ", address : " + ipaddress + ", Dns :" + dns;
  }
}
