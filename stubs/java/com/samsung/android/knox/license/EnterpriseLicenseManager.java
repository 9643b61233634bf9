/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. No licence is ever active here: every licence query is refused.
 */
package com.samsung.android.knox.license;

import android.content.Context;

import java.util.Map;

public class EnterpriseLicenseManager {

    private static final EnterpriseLicenseManager INSTANCE = new EnterpriseLicenseManager();

    private EnterpriseLicenseManager() {
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return INSTANCE;
    }

    /** Refuses: the caller holds no Knox licence. */
    public Map<String, Integer> getApiCallDataByAdmin(String packageName) {
        throw new SecurityException("Admin " + packageName + " has no active Knox license");
    }
}
