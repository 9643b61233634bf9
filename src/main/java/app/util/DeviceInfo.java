/*
 * Exposes the device manufacturer string from Build.MANUFACTURER.
 */
package app.util;

import android.os.Build;

public class DeviceInfo {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
