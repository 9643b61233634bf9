/*
 * Builds a human-readable, multi-line report of device, session, tunnel, network, installed-app
 * and resource state, one "Label : value" line per item. Tunnel configuration and tunnel status
 * lines appear only while the session is logged in. The block from KnoxApiInteractor appears only
 * when its device check passes. Any exception along the way, such as a null object or a
 * non-numeric state, throws away the partial report and returns an empty string.
 */
package com.landeto.utilities;

import android.content.Context;

import com.obvevo.api.KnoxApiInteractor;
import com.landeto.application.Application;
import com.landeto.enums.ServiceStateEnum;
import com.landeto.knoxinterface.ObveVoManager;
import com.landeto.managers.DeviceManager;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.InstalledAppInfo;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.retrievers.DeviceInfoRetriever;
import com.landeto.retrievers.NetworkConfigurationUtil;
import com.landeto.tuninterface.TunnelInteractionManager;
import com.landeto.tuninterface.TunnelLibraryInterface;

import java.util.List;

public class ZCommonUtilities {

    /**
     * The helpers are created from the application context on each call. The report reads current
     * state only and keeps nothing between calls.
     */
    public static String constructAppInfo() {
        try{
            Context mContext = Application.getContext();
            DeviceManager deviceManager = new DeviceManager(mContext);
            SessionManager sessionManager = new SessionManager(mContext);
            DeviceObject deviceInfo = DeviceInfoRetriever.getInstance(
                    mContext).getDeviceObject();
            TunnelConfigurationObject tunnelConfiguration;
            TunnelStatusObject tunnelStatusObject;
            NetworkConfigurationUtil netConfigUtil = NetworkConfigurationUtil
                    .getInstance(mContext);
            StringBuilder appInfo = new StringBuilder();
            if (sessionManager.isLoggedIn()) {
                // Each flag is the inverse of the stored turned-off setting. With web security
                // turned off, the first argument is false and the second depends only on the
                // private-access setting.
                tunnelConfiguration = TunnelInteractionManager
                        .getTunnelConfiguration(!deviceManager
                                        .getDeviceWebSecurityTurnedOff(),
                                !deviceManager
                                        .getDevicePrivateAccessTurnedOff());
                // The tunnel status is stored as JSON text. parseFromJSONToObject returns null
                // when it cannot be read, which is why the status lines below are guarded.
                tunnelStatusObject = (TunnelStatusObject) JsonManager
                        .parseFromJSONToObject(sessionManager.getTunStatus(),
                                TunnelStatusObject.class);
                appInfo.append(deviceInfo.getTimeZoneInfo());
                appInfo.append("\n");
                // tunnelProxyObject is dereferenced without a check; if it is null, the catch
                // below returns the empty string.
                appInfo.append("PacUrl : "
                        + tunnelConfiguration.tunnelProxyObject.pacUrl + "\n");
                appInfo.append("Proxy Enabled : "
                        + tunnelConfiguration.proxyEnabled + "\n");
                appInfo.append("ZPA Enabled : "
                        + tunnelConfiguration.zpnEnabled + "\n");
                // isFipsEnabled returns an int: 0 prints false and any other value prints true.
                appInfo.append("FIPS enabled : "
                        + ((TunnelLibraryInterface.isFipsEnabled() == 0) ? "false" : "true") + "\n");
                if(tunnelStatusObject != null) {
                    appInfo.append("ZApp Proxy : " + tunnelStatusObject.smeIp
                            + ":" + tunnelStatusObject.proxyPort + "\n");
                    // proxyState and zpnState are numeric strings. Integer.parseInt throws on null
                    // or non-numeric text, which ends the whole report with an empty string. A
                    // value such as "1" is mapped through ServiceStateEnum.fromInteger.
                    appInfo.append("Proxy State: "
                            + ServiceStateEnum
                            .fromInteger(Integer.parseInt(tunnelStatusObject.proxyState))
                            + "\n");
                    appInfo.append("ZPN State: "
                            + ServiceStateEnum
                            .fromInteger(Integer.parseInt(tunnelStatusObject.zpnState))
                            + "\n");
                }
            }

            appInfo.append("Landeto Client Connector version : " + Application.getAppVersionName() + "\n");
            appInfo.append("Android version : "
                    + deviceInfo.getOSVersion() + "\n");
            // These lines appear only when the KnoxApiInteractor device check passes; otherwise
            // the report goes straight to the manufacturer line.
            if(KnoxApiInteractor.isSamsungDevice()) {
                appInfo.append("Knox API level : "
                        + KnoxApiInteractor.getAPILevel() + "\n");
                appInfo.append("Knox version : "
                        + KnoxApiInteractor.getKnoxVersion() + "\n");
                appInfo.append("Knox supported : "
                        + (KnoxApiInteractor.isKnoxSupported() ? "Yes" : "No") + "\n");
                appInfo.append("FW Rules Count : " + ObveVoManager.getFwRulesCount(mContext) + "\n");
            }
            appInfo.append("Manufacturer : "
                    + deviceInfo.getManufacturer() + "\n");
            appInfo.append("Model : " + deviceInfo.getModel() + "\n");
            appInfo.append("HostName : " + deviceInfo.getDeviceHostname()
                    + "\n");
            appInfo.append("Carrier : " + deviceInfo.getCarrier()
                    + "\n");
            appInfo.append("Fingerprint : "
                    + deviceInfo.getFingerprint() + "\n");
            appInfo.append("UDID : " + deviceInfo.getUdid()
                    + "\n");
            appInfo.append("Hardware Id : "
                    + deviceInfo.getHardwareId() + "\n");
            appInfo.append("Serial number : "
                    + deviceInfo.getSerialNumber() + "\n");
            appInfo.append("Build Id : "
                    + deviceInfo.getBuildId() + "\n");
            appInfo.append("Locale : " + deviceInfo.getLocale()
                    + "\n");
            appInfo.append("Notification Key : "
                    + deviceInfo.getNotificationKey() + "\n");
            appInfo.append("Rooted device  : "
                    + deviceInfo.isRooted() + "\n");
            appInfo.append("VPN Service Active : "
                    + Application.isVpnServiceRunning.get() + "\n");
            // The user session object is read even when logged out, so it must be non-null then as
            // well, or the report comes back empty.
            appInfo.append("UserName : "
                    + sessionManager.getUserSessionObject().getEmail() + "\n");
            appInfo.append("CloudName : "
                    + sessionManager.getUserSessionObject().getCloudName()
                    + "\n");
            appInfo.append("Active Network : "
                    + NetworkConfigurationUtil
                    .getActiveInterfaceName() + "\n");
            // The system DNS list and the search domains come from the same
            // NetworkConfigurationUtil instance created at the start.
            appInfo.append("System DNS servers : "
                    + netConfigUtil.getDNSFromDefaultInterface(mContext) + "\n");
            appInfo.append("Search domain list : "
                    + netConfigUtil.getDomainList() + "\n");
            appInfo.append("System Proxy : " + DeviceInfoRetriever
                    .getInstance(mContext).getSystemProxy()
                    + "\n");
            appInfo.append("Network Interfaces : "
                    + netConfigUtil.getNetworkInterfaces() + "\n");
            appInfo.append("IPv6 Address : "
                    + netConfigUtil.isActiveAddressIPv6() + "\n");
            appInfo.append("Installed Apps : \n\n");
            List<InstalledAppInfo> appList = Application
                    .getInstalledApplicationList();
            // A null or empty list leaves the "Installed Apps" heading with no entries under it.
            // Otherwise each app takes one "name package" line.
            if (appList != null && appList.size() > 0) {
                for (InstalledAppInfo installedAppInfo : appList) {
                    appInfo.append(installedAppInfo.getAppName()
                            + " "
                            + installedAppInfo
                            .getPackageName()
                            + "\n");
                }
            }
            // The memory, CPU and netstat text is appended with no separators of its own, so the
            // line breaks between them come from those strings.
            appInfo.append("\nMemory info : \n\n").append(Application.getMemoryInfo().getMemoryInfoString());
            appInfo.append(Application.getCpuUsage());
            appInfo.append(Application.getNetstatInfo());
            return appInfo.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
