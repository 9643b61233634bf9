package com.landeto.knoxinterface;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.obvevo.admin.LicenseActivator;
import com.obvevo.api.KnoxApiInteractor;
import com.obvevo.util.KnoxStateManager;
import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.zsvpn.modelobjects.TunnelInfoObject;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.receivers.KnoxAdminActivationReceiver;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;
import app.util.JsonManager;
import com.landeto.utilities.PackageRetrievalUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * The Class ObveVoManager.
 */
public class ObveVoManager {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "ObveVoManager";

    /**
     * The Constant MIN_KNOX_VERSION.
     */
    private static final int MIN_KNOX_VERSION = 26;

    /**
     * The Constant KPE_KEY.
     */
    private static final String KPE_KEY = "YOUR_KPE_KEY";

    /**
     * The Constant KPE_BACKWARD_COMPATIBLE_KEY.
     */
    private static final String KPE_BACKWARD_COMPATIBLE_KEY = "YOUR_KPE_BACKWARD_COMPATIBLE_KEY";


    /**
     * The result code for "device admin enabled".
     */

    public static final int RESULT_ENABLE_ADMIN = 1;
    /**
     * The result code for "device admin disabled".
     */
    public static final int RESULT_DISABLE_ADMIN = 2;


    /**
     * The result code for "knox premium features activated".
     */

    public static final int RESULT_KPE_ACTIVATED = 4;

    /**
     * The request code to enable device admin
     */
    public static final int DEVICE_ADMIN_REQUEST = 5;

    /**
     * The Constant RESULT_KPE_ACTIVATION_FAILED.
     */
    public static final int RESULT_KPE_ACTIVATION_FAILED = 6;

    /**
     * The Constant RESULT_KPE_ACTIVATION_FAILED_USER_CANCELLED.
     */
    public static final int RESULT_KPE_ACTIVATION_FAILED_USER_CANCELLED = 7;

    /**
     * Checks if is devAdm active.
     *
     * @param context the context
     *
     * @return true, if is devAdm active
     */
    public static boolean isDevAdmActive(Context context) {
        return KnoxApiInteractor.isDeviceAdminActive(context, KnoxAdminActivationReceiver.class);
    }

    /**
     * Activate the Knox license
     *
     * @param context the context
     *
     * @return true, if successful
     */
    public static boolean activateLicense(Context context) {
        ZLogger.v(TAG, "knox API Level: " + KnoxApiInteractor.getAPILevel());
        ZLogger.v(TAG, "activateLicense called");
        LicenseActivator licenseActivator = new LicenseActivator(context, KPE_BACKWARD_COMPATIBLE_KEY, KPE_KEY);
        return licenseActivator.activate();
    }

    /**
     * Checks if the admin license is active.
     *
     * @param context the context
     *
     * @return true, if the license is active or Knox activation is still needed
     */
    public static boolean isAdminLicenseActive(Context context) {
        if (!(new KnoxStateManager(context).getKnoxActivationNeeded())) {
            return KnoxApiInteractor.isAdminLicenseActive(context);
        }
        return true;
    }

    /**
     * Updates device's Knox details (knoxVersion and isKnoxSupported)
     *
     * @return true, if knox is supported, otherwise false
     */

    public static boolean updateKnoxDetails() {
        // Stays false for non-Samsung devices, and no support flag is written for them.
        boolean isKnoxSupported = false;
        boolean isSamsungDevice = KnoxApiInteractor.isSamsungDevice();
        if (isSamsungDevice) {
            if (!KnoxApiInteractor.isKnoxSupported()) {
                // A nonzero stored version has already been probed and was too low, so it is not
                // probed again. Only a zero version triggers the getprop probe.
                if (KnoxApiInteractor.getKnoxVersion() != 0) {
                    return false;
                } else {
                    updateKnoxVersion();
                }
            }

            // The stored version is a two-digit code such as 37 for "3.7", so 26 means Knox 2.6.
            // Versions of at least 26 are supported.
            isKnoxSupported = KnoxApiInteractor.getKnoxVersion() >= MIN_KNOX_VERSION;
            KnoxApiInteractor.setKnoxSupport(isKnoxSupported);
        }

        return isKnoxSupported;
    }

    /**
     * Updates Knox version
     */
    private static synchronized void updateKnoxVersion() {
        // The probe is skipped unless the manufacturer string is "samsung", ignoring case. In that
        // case the stored version is left unchanged.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            Process process = null;
            String version = null;
            int versionCode = 0;

            try {
                // Stderr is merged into stdout so one reader drains all output. If the process
                // cannot start, the version stays 0.
                process = new ProcessBuilder().command("/system/bin/getprop").redirectErrorStream(true).start();
            } catch (IOException iex) {
                ZLogger.e(TAG, "Unable to create process for getprop");
            }
            if (process != null) {
                BufferedReader result = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                try {
                    while ((line = result.readLine()) != null) {
                        // getprop lines have the form "[key]: [value]". The value is taken after
                        // the first colon with its brackets and spaces removed. The first matching
                        // property wins.
                        if (line.contains("net.knox.shareddevice.version")) {
                            version = line.split(":")[1].replace("[", "").replace("]", "").trim();
                            break;
                        } else if (line.contains("ro.config.knox")) {
                            // This property's value has its first character dropped before
                            // parsing.
                            version = line.split(":")[1].replace("[", "").replace("]", "").trim().substring(1);
                            break;
                        }
                    }
                } catch (IOException e) {
                    ZLogger.d(TAG, "Exception while running getprop command : " + e.getMessage());
                } finally {
                    try {
                        result.close();
                    } catch (IOException ignored) {
                    }
                    process.destroy();
                }
            }

            ZLogger.d(TAG, " device is running knox version : " + version);
            // If no matching property is found, or reading fails before a match, versionCode stays
            // 0. It is still stored as 0.
            if (version != null) {
                String[] versions = version.split("[.]");
                int versionLength = versions.length;
                int i = 0;
                // Only the major and minor parts are used. For example, "3.7.1" gives 3*10+7 = 37,
                // and a lone "3" gives 3. A non-numeric part throws NumberFormatException out of
                // this method.
                for (int limit = 2; i < limit && i < versionLength; i++) {
                    int subVersion = Integer.parseInt(versions[i]);
                    versionCode = versionCode * 10 + subVersion;
                }
            }

            KnoxApiInteractor.setKnoxVersion(versionCode);
        }
    }

    /**
     * Activate firewall rules to change TCP packet routing for Knox admin
     *
     * @param context the context
     *
     * @return the int
     */
    public static int activateRerouteRules(Context context) {
        KnoxStateManager knoxStateManager = new KnoxStateManager(context);
        // Rules are added only when Knox is enabled and the firewall is usable. Otherwise the
        // method returns -1 and the SDK is not called.
        if (knoxStateManager.isDeviceObveVoEnabled() && knoxStateManager.canUseFW()) {
            /* go ahead and add rules */
            /* Obtain the API inteactor */
            final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
            KnoxApiInteractor obveVoAPIInteractor = new KnoxApiInteractor(context, adminComponent);
            int port = getTcpProxyPort();
            ZLogger.v(TAG, "Knox API level : " + KnoxApiInteractor.getAPILevel());
            String tunSubnetPrefix = getTunSubnetPrefix();
            // A TreeSet sorts the entries and drops packages that appear in both the messaging
            // list and the policy list.
            Set<String> appsToBypass = new TreeSet<>();
            ApplicationInfoObject applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
            //add message apps to bypass list
            if (applicationInfoObject.proxyPolicyObject.bypassMmsApps != 0) {
                appsToBypass.addAll(PackageRetrievalUtility.getMsgPackages(context));
            }

            if (applicationInfoObject.proxyPolicyObject.appsToBypass != null) {
                appsToBypass.addAll(applicationInfoObject.proxyPolicyObject.appsToBypass);
            }

            //Filter bypass list for non-installed apps
            final Iterator<String> bypassItter = appsToBypass.iterator();
            // Packages that are not installed are removed through the iterator, so the SDK only
            // receives installed packages. An empty set is still passed.
            while (bypassItter.hasNext()) {
                String packageName = bypassItter.next();
                if (!PackageRetrievalUtility.isPackageAvailable(Application.getAppContext(), packageName)) {
                    bypassItter.remove();
                }
            }
            //call function in KNOX SDK
            return obveVoAPIInteractor.activateRerouteRules(context, port, tunSubnetPrefix, appsToBypass);
        }
        return -1;
    }

    /**
     * Deactivate Knox firewall rules.
     *
     * @param context the context
     *
     * @return the int
     */
    public static int deactivateRerouteRules(Context context) {
        int result = 0;
        KnoxStateManager knoxStateManager = new KnoxStateManager(context);
        // Unlike activation, the not-applicable case returns 0 here, not -1.
        if (knoxStateManager.isDeviceObveVoEnabled() && knoxStateManager.canUseFW()) {
            /* Obtain the API interactor */
            final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
            KnoxApiInteractor obveVoAPIInteractor = new KnoxApiInteractor(context, adminComponent);
            int knoxAPI = KnoxApiInteractor.getAPILevel();
            ZLogger.v(TAG, "knox API Level: " + knoxAPI);
            ZLogger.v(TAG, "Removing fw rules");
            // Null rule inputs together with the true flag ask the SDK to remove the reroute
            // rules.
            result = obveVoAPIInteractor.setRerouteRules(null, null, true);
            ZLogger.v(TAG, "return value is " + result);
        }
        return result;
    }

    /**
     * Deactivate Knox firewall rules quickly ignoring current tunnel state
     *
     * @param context the context
     *
     * @return the int
     */
    public static int deactivateRerouteRulesFast(Context context) {

        final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
        KnoxApiInteractor obveVoAPIInteractor = new KnoxApiInteractor(context, adminComponent);

        int knoxAPI = KnoxApiInteractor.getAPILevel();

        // This skips the Knox-enabled and firewall checks and relies only on the SDK reporting a
        // nonzero API level. A zero level means the SDK is unavailable.
        if (knoxAPI == 0) {
            ZLogger.e(TAG, "Failed to remove firewall rules: failed to get samsung sdk version");
            return -1;
        }

        ZLogger.v(TAG, "knoxAPI Level: " + knoxAPI);

        int resultValue = obveVoAPIInteractor.removeRerouteRulesFast();
        ZLogger.v(TAG, "return value is " + resultValue);
        return resultValue;
    }

    /**
     * Activate firewall rules
     *
     * @param context the context
     */
    public static void activateFwRules(Context context) {
        ObveVoEvent firewallrulesactivationevent = new ObveVoEvent(context, true);
        // Runs asynchronously and returns before the rules change. The firewall-enabled flag is
        // set only in onPostExecute.
        firewallrulesactivationevent.execute();
    }

    /**
     * Deactivate firewall rules
     *
     * @param context the context
     */
    public static void deactivateFwRules(Context context) {
        ObveVoEvent firewallruledeactivationevent = new ObveVoEvent(context, false);
        firewallruledeactivationevent.execute();
    }

    /**
     * Install Landeto SSL root certs to Knox keystore.
     *
     * @param context the context
     *
     * @return true on success
     */
    public static boolean installLandetoSSLRootCerts(Context context) {
        final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
        KnoxApiInteractor knoxAPIInteractor = new KnoxApiInteractor(context, adminComponent);
        // An empty argument installs the Landeto roots. Only a result of 0 counts as success.
        int result = knoxAPIInteractor.installLandetoSSLRootCerts("");
        ZLogger.i(TAG, "installLandetoSSLRootCerts result: " + result);
        return result == 0;
    }

    /**
     * Remove Landeto SSL root certs from Knox keystore.
     *
     * @param context the context
     *
     * @return true on success
     */
    public static boolean uninstallLandetoSSLRootCerts(Context context) {
        final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
        KnoxApiInteractor knoxAPIInteractor = new KnoxApiInteractor(context, adminComponent);
        // The flag is false here and true for custom certs. Any non-negative result counts as
        // success.
        int result = knoxAPIInteractor.uninstallLandetoSSLRootCerts(false);
        ZLogger.i(TAG, "uninstallLandetoSSLRootCerts result: " + result);
        return result >= 0;
    }

    /**
     * Install custom SSL root certs to Knox keystore.
     *
     * @param context         the context
     * @param sha1Fingerprint the custom certificate argument passed to the Knox API
     *
     * @return true on success
     */
    public static boolean installCustomSSLRootCerts(Context context, String sha1Fingerprint) {
        final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
        KnoxApiInteractor knoxAPIInteractor = new KnoxApiInteractor(context, adminComponent);
        int result = knoxAPIInteractor.installLandetoSSLRootCerts(sha1Fingerprint);
        ZLogger.i(TAG, "installCustomSSLRootCerts result: " + result);
        return result == 0;
    }

    /**
     * Remove custom SSL root certs from Knox keystore.
     *
     * @param context the context
     *
     * @return true on success
     */
    public static boolean uninstallCustomSSLRootCerts(Context context) {
        final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
        KnoxApiInteractor knoxAPIInteractor = new KnoxApiInteractor(context, adminComponent);
        int result = knoxAPIInteractor.uninstallLandetoSSLRootCerts(true);
        ZLogger.i(TAG, "uninstallCustomSSLRootCerts result: " + result);
        return result >= 0;
    }

    /**
     * Gets the fw rules count.
     *
     * @param context the context
     *
     * @return the fw rules count
     */
    public static int getFwRulesCount(Context context) {
        int count = 0;
        try {
            KnoxStateManager knoxStateManager = new KnoxStateManager(context);
            // Returns 0 without calling the SDK when the stored firewall flag is off. It also
            // returns 0 if any exception is thrown.
            if (knoxStateManager.isFirewallRulesEnabled()) {
                final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
                KnoxApiInteractor knoxAPIInteractor = new KnoxApiInteractor(context, adminComponent);
                count = knoxAPIInteractor.getFwRulesCount();
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Failed to get fw rules count");
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Adds admin firewall rules for the app.
     *
     * @param context     the context
     * @param packageName the package name
     *
     * @return true, if successful
     */
    public static boolean addAdminFwRulesForApp(Context context, String packageName) {
        ZLogger.i(TAG, "addAdminFwRulesForApp is called.");
        final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
        KnoxApiInteractor knoxAPIInteractor = new KnoxApiInteractor(context, adminComponent);
        // The rules use the same proxy port as the reroute rules.
        int result = knoxAPIInteractor.addFwRulesForApp(packageName, getTcpProxyPort());
        ZLogger.i(TAG, "addAdminFwRulesForApp result: " + result);
        return result >= 0;
    }

    /**
     * Removes admin firewall rules for the app.
     *
     * @param context     the context
     * @param packageName the package name
     *
     * @return true, if successful
     */
    public static boolean removeAdminFwRulesForApp(Context context, String packageName) {
        ZLogger.i(TAG, "removeAdminFwRulesForApp is called.");
        final ComponentName adminComponent = new ComponentName(context, KnoxAdminActivationReceiver.class);
        KnoxApiInteractor knoxAPIInteractor = new KnoxApiInteractor(context, adminComponent);
        int result = knoxAPIInteractor.removeFwRulesForApp(packageName, getTcpProxyPort());
        ZLogger.i(TAG, "removeFwRulesForApp result: " + result);
        return result >= 0;
    }

    /**
     * Gets the tcp proxy port.
     *
     * @return the tcp proxy port
     */
    private static int getTcpProxyPort() {
        // 9000 is used when the tunnel state is null, empty or fails to parse. A successfully
        // parsed state's proxyPort is used as is.
        int port = 9000;
        String tunnelState = TunnelLibraryInterface.getTunnelState();
        if (tunnelState != null && !tunnelState.isEmpty()) {
            TunnelStatusObject tunnelStatusObject = JsonManager.fromJson(tunnelState, TunnelStatusObject.class);
            if (tunnelStatusObject != null) {
                port = tunnelStatusObject.proxyPort;
                ZLogger.v(TAG, "Proxy port is " + port);
            } else {
                ZLogger.v(TAG, "Failed to retrieve proxy port. Use default.");
            }
        }
        return port;
    }

    /**
     * Gets the tun subnet prefix.
     *
     * @return the tun subnet prefix
     */
    private static String getTunSubnetPrefix() {
        String tunSubnetPrefix = "100.64";
        TunnelInfoObject tunnelInfoObject = JsonManager.fromJson(TunnelLibraryInterface.getTunnelInfo(), TunnelInfoObject.class);
        if (tunnelInfoObject != null && tunnelInfoObject.tunIp != null) {
            String[] tunIp = tunnelInfoObject.tunIp.split("\\.");
            // Fewer than four dot-separated parts keeps the "100.64" default.
            if (tunIp.length < 4) {
                ZLogger.e(TAG, "Invalid tunIp: " + tunnelInfoObject.tunIp + " Length: " + tunIp.length);
            } else {
                tunSubnetPrefix = tunIp[0] + "." + tunIp[1]; // just take the first two octets
            }
        } else {
            ZLogger.e(TAG, "tunnelInfoObject is Null");
        }
        return tunSubnetPrefix;
    }
}
