package com.obvevo.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Android for Work checks.
 */
public class WorkProfileUtil {

    /**
     * True when this app runs as the profile owner of a work profile (Android for Work).
     */
    public static boolean isAFWEnabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isProfileOwnerApp(context.getPackageName());
    }
}
