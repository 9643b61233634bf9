/*
 * Runnable that carries one TunnelCommandEnum and the payload its constructor took, and runs the
 * matching TunnelLibraryInterface call. run logs start and end around processCommand. Some
 * commands read current state when they run, not when the worker was built: the network status for
 * INIT and NETWORK_CHANGE, and ApplicationInfo for UPDATE_ZPA_SAML and UPDATE_CONFIG. Every
 * exception is caught and printed, so a failed command never reaches the executing thread. INIT
 * and UPDATE_CONFIG need the three-argument constructor, and START needs the fd constructor.
 */
package com.landeto.tuninterface;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.enums.TunnelCommandEnum;
import com.landeto.managers.DeviceManager;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.NetworkStatusUpdateObject;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.retrievers.NetworkConfigurationUtil;
import com.landeto.utilities.JsonManager;

public class TunnelWorker implements Runnable {
    private static final String TAG = "TunnelWorker";

    private TunnelCommandEnum   commandEnum;
    private String              deviceHardwareId;
    private TunnelConfigurationObject tunnelConfigurationObject;
    private NetworkStatusUpdateObject networkStatusUpdateObject;
    /**
     * Stays 0 unless the fd constructor was used, and only START reads it.
     */
    private int                 fd;

    public TunnelWorker(TunnelCommandEnum p_command, String p_deviceHardwareId, TunnelConfigurationObject p_tunnelConfigurationObject) {
        commandEnum = p_command;
        deviceHardwareId = p_deviceHardwareId;
        tunnelConfigurationObject = p_tunnelConfigurationObject;
    }

    public TunnelWorker(TunnelCommandEnum p_command, NetworkStatusUpdateObject p_networkStatusUpdateObject) {
        commandEnum = p_command;
        networkStatusUpdateObject = p_networkStatusUpdateObject;
    }

    public TunnelWorker(TunnelCommandEnum p_command, int p_fd) {
        commandEnum = p_command;
        fd = p_fd;
    }

    public TunnelWorker(TunnelCommandEnum p_command) {
        commandEnum = p_command;
    }

    @Override
    public void run() {
        com.landeto.Logger.ZLogger.i(TAG, "Start. Command = " + (int) commandEnum.getValue());

        processCommand();

        ZLogger.i(TAG, "End.");
    }

    private void processCommand() {
        try {
            // This lookup runs for every command, so a failure here skips whichever command was
            // requested.
            NetworkConfigurationUtil networkConfigurationUtil = NetworkConfigurationUtil.getInstance(Application.getContext());
            switch (commandEnum) {
                case INIT:
                    // The tunnel library is initialized before startTunnel. startTunnel gets the
                    // configuration JSON, the freshly read network status, the hardware id and the
                    // internal files directory with a trailing "/".
                    Application.initTunnelLibrary();
                    networkStatusUpdateObject = networkConfigurationUtil.getNetworkStatusObject();
                    TunnelLibraryInterface.startTunnel(JsonManager.parseObjectToJsonString(tunnelConfigurationObject),
                            JsonManager.parseObjectToJsonString(networkStatusUpdateObject),
                            deviceHardwareId, Application.getInternalFilePath() + "/",
                            TunnelLibraryInterface.tuninterface(), Application.getSystemCaCertificates());
                    break;
                case UPDATE_ZPA_SAML:
                    ApplicationInfoObject applicationInfoObj = ApplicationInfo.getInstance().getApplicationInfoObject();
                    ZLogger.i(TAG, "update zpa saml");
                    // Takes the SAML assertion from the current application info. A null zpnObject
                    // ends in the catch block below.
                    TunnelLibraryInterface.updateZPASamlAssertion(applicationInfoObj.zpnObject.getSamlAssertion());
                    break;
                case START:
                    TunnelLibraryInterface.startTunCore(fd);
                    break;
                case VPN_NOT_REQUIRED:
                    TunnelLibraryInterface.setVpnNotRequired();
                    break;
                case NETWORK_CHANGE:
                    networkStatusUpdateObject = networkConfigurationUtil.getNetworkStatusObject();
                    // A null status is sent to the native layer as an empty string, not as JSON.
                    boolean ntwrdy= networkStatusUpdateObject != null;
                    String networkChangeJson = ntwrdy? JsonManager.parseObjectToJsonString(networkStatusUpdateObject) : "";

                    TunnelLibraryInterface.networkConnectivityChanged(networkChangeJson);
                    break;
                case START_PACKET_CAPTURE:
                    // Capture is started and stopped in the same internal files directory that
                    // INIT passes to the tunnel.
                    TunnelLibraryInterface.packetCapture(true, Application.getInternalFilePath() + "/");
                    break;
                case STOP_PACKET_CAPTURE:
                    TunnelLibraryInterface.packetCapture(false, Application.getInternalFilePath() + "/");
                    break;
                case STOP:
                    TunnelLibraryInterface.stopTunCore();
                    break;
                case UPDATE_CONFIG:
                    ApplicationInfoObject appInfoObj = ApplicationInfo.getInstance().getApplicationInfoObject();

                    // Packet capture is not allowed anymore: make sure it is stopped
                    if (!appInfoObj.userPrivacyObject.isEnablePacketCapture()) {
                        // The persisted capture state is cleared and native capture stopped before
                        // the new configuration is pushed.
                        DeviceManager deviceManager = new DeviceManager(Application.getContext());
                        deviceManager.setPacketCaptureState(false);
                        TunnelLibraryInterface.packetCapture(false, Application.getInternalFilePath() + "/");
                    }
                    // Serializes the configuration given at construction, which the other
                    // constructors leave null.
                    TunnelLibraryInterface.updateConfig(JsonManager.parseObjectToJsonString(tunnelConfigurationObject));
                    break;
                case START_ZPN:
                    TunnelLibraryInterface.startZpn();
                    break;
                case STOP_ZPN:
                    TunnelLibraryInterface.stopZpn();
                    break;
                case START_PROXY:
                    TunnelLibraryInterface.startProxy();
                    break;
                case STOP_PROXY:
                    TunnelLibraryInterface.stopProxy();
                    break;
                // Commands with no case here do nothing.
                default:
                    break;
            }

        } catch (Exception e) {
            // The exception is only printed. run still logs "End." and the executor thread goes on
            // to the next task.
            e.printStackTrace();
        }
    }
}
