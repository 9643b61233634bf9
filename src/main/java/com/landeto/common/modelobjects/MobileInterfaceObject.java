/*
 * Flags for mobile and roaming plus a list of interface names, with no accessors.
 */
package com.landeto.common.modelobjects;

import java.util.List;

public class MobileInterfaceObject {
    private boolean isMobile;
    private boolean isRoaming;
    private List<String> mobileInterfaces;
}
