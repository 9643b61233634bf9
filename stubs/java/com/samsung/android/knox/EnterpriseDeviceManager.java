/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. This host is no Samsung device, so the Knox API level is 0; the
 * policies it hands out keep their state in memory for the life of the process, and admin state
 * comes from the platform DevicePolicyManager.
 */
package com.samsung.android.knox;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.net.firewall.Firewall;

public class EnterpriseDeviceManager {

    private static EnterpriseDeviceManager instance;

    private final Context context;
    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
    private final CertificateProvisioning certificateProvisioning = new CertificateProvisioning();
    private final Firewall firewall = new Firewall();
    private boolean adminRemovable = true;

    private EnterpriseDeviceManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseDeviceManager(context);
        }
        return instance;
    }

    /** No Knox on this device. */
    public static int getAPILevel() {
        return 0;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public CertificateProvisioning getCertificateProvisioning() {
        return certificateProvisioning;
    }

    public Firewall getFirewall() {
        return firewall;
    }

    public boolean isAdminActive(ComponentName admin) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(admin);
    }

    public boolean setAdminRemovable(boolean removable) {
        adminRemovable = removable;
        return true;
    }
}
