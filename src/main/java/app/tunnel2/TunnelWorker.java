/*
 * Runnable that carries one tunnel command, plus a device id or a network status update depending
 * on the constructor. run maps the command onto one call into TunnelLibraryInterface and then
 * requests a status refresh. Only INIT uses the device id and only NETWORK_CHANGE uses the status
 * update. Exceptions are caught and logged inside processCommand, so the refresh in run happens
 * even when a command fails. SHUTDOWN_TUNNEL also shuts down the shared TunnelExecutor, so the
 * next submission there gets a new executor.
 */
package app.tunnel2;

import app.util.CommonUtilities;
import app.util.JsonManager;
import com.landeto.enums.TunnelCommandEnum;

import android.annotation.SuppressLint;
import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelConfigurationObject;
import com.landeto.zsvpn.managers.TunnelStateManager;
import com.landeto.zsvpn.managers.TunnelStatusManager;
import com.landeto.zsvpn.modelobjects.NetworkStatusUpdateObject;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import errors.ExceptionUtils;

import app.core.AppContext;

public class TunnelWorker implements Runnable {

    /**
     * deviceId is set only by the first constructor and statusUpdate only by the second. Each is
     * null otherwise.
     */
    private final TunnelCommandEnum command;
    private String deviceId;
    private NetworkStatusUpdateObject statusUpdate;

    @SuppressLint("DefaultLocale")
    public TunnelWorker(TunnelCommandEnum commandEnum, String deviceHardwareId) {
        final String data = "commandEnum : " + commandEnum + ", deviceHardwareId : " + deviceHardwareId;
        ZLogger.v(TunnelWorker.class.getSimpleName(), "TunnelWorker Data being send to TunnelLib : {" + data + "}");
        this.command = commandEnum;
        this.deviceId = deviceHardwareId;
    }

    @SuppressLint("DefaultLocale")
    public TunnelWorker(TunnelCommandEnum commandEnum, NetworkStatusUpdateObject statusUpdate) {
        // statusUpdate is dereferenced for the log line, so this constructor throws if it is null.
        final String data = "commandEnum : " + commandEnum + ", NetworkStatusUpdateObject : {" + statusUpdate.toString() + "}";
        ZLogger.v(TunnelWorker.class.getSimpleName(), "TunnelWorker Data being send to TunnelLib : {" + data + "}");
        this.command = commandEnum;
        this.statusUpdate = statusUpdate;
    }

    @SuppressLint("DefaultLocale")
    public TunnelWorker(TunnelCommandEnum commandEnum) {
        ZLogger.v(TunnelWorker.class.getSimpleName(), "TunnelWorker Data being send to TunnelLib : {commandEnum : " + commandEnum + "}");
        this.command = commandEnum;
    }

    @Override
    public void run() {
        ZLogger.i(TunnelWorker.class.getSimpleName(), "Start. Command = " + command.toString());
        processCommand();
        // Refresh status after command is processed
        TunnelStatusManager.getInstance().refreshStatusAsync();
        ZLogger.i(TunnelWorker.class.getSimpleName(), "End. Command = " + command.toString());
    }

    private void processCommand() {
        TunnelStateManager tunnelStateManager = TunnelStateManager.getInstance();
        // The config is read once, so every branch works on the same snapshot.
        TunnelConfigurationObject tunCfg = tunnelStateManager.getTunnelConfig();
        try {
            switch (command) {
                case INIT:
                    // Without a config the tunnel is never started and
                    // AppContext.prepareTunnelStart is not called.
                    if(tunCfg == null) {
                        ZLogger.e(TunnelWorker.class.getSimpleName(), "Empty tunnel config, skip INIT command.");
                        return;
                    }
                    AppContext.prepareTunnelStart();
                    String defaultInterface = tunnelStateManager.getActiveNwInterfaceDetails();
                    // An empty interface string is only logged and is still passed to startTunnel.
                    // A null one would throw here and land in the catch below.
                    if (defaultInterface.isEmpty()) {
                        ZLogger.e(TunnelWorker.class.getSimpleName(), "We don't have a default interface yet");
                    } else {
                        ZLogger.v(TunnelWorker.class.getSimpleName(), "SerializedNWObject : " + defaultInterface);
                    }
                    final String[] certs = CommonUtilities.getSystemCertificates();

                    final String tunConfigStr = JsonManager.toJson(tunCfg);
                    // The data path gets a trailing slash. For example, "/data/x" is sent as
                    // "/data/x/".
                    TunnelLibraryInterface.startTunnel(tunConfigStr, defaultInterface, deviceId, AppContext.getDataPath() + "/", AppContext.tunnelStartOption, certs);
                    break;
                case START:
                    TunnelLibraryInterface.startTunCore();
                    break;
                case RESTART:
                    TunnelLibraryInterface.restartTunCore();
                    break;
                case NETWORK_CHANGE:
                    // A missing update is sent as an empty string rather than null.
                    String json = statusUpdate != null ? JsonManager.toJson(statusUpdate) : "";
                    TunnelLibraryInterface.networkConnectivityChanged(json);
                    break;
                case UPDATE_TUNNEL_CONFIG:
                    // packet capture disabled by company policy: turn it off here as well
                    if (tunCfg != null && tunCfg.clientConfig.clientPolicy.companyInfo.userPrivacy.enablePacketCapture == 0) {
                        TunnelStateManager.getInstance().setPacketCapture(false);
                        TunnelLibraryInterface.packetCapture(false, AppContext.getDataPath() + "/");
                    }
                    TunnelLibraryInterface.updateConfig(JsonManager.toJson(tunCfg));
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
                case UPDATE_ZPA_SAML:
                    ZLogger.i(TunnelWorker.class.getSimpleName(), "update zpa saml");
                    // With no config the SAML update is skipped without an error log.
                    if (tunCfg != null) {
                        TunnelLibraryInterface.updateZPASamlAssertion(tunCfg.clientConfig.zpaAuthData.samlAssertion);
                    }
                    break;
                case VPN_NOT_REQUIRED:
                    TunnelLibraryInterface.setVpnNotRequired();
                    break;
                case STOP:
                    TunnelLibraryInterface.stopTunCore();
                    break;
                case START_PACKET_CAPTURE:
                    TunnelLibraryInterface.packetCapture(true, AppContext.getDataPath() + "/");
                    break;
                case STOP_PACKET_CAPTURE:
                    TunnelLibraryInterface.packetCapture(false, AppContext.getDataPath() + "/");
                    break;
                case SHUTDOWN_TUNNEL:
                    // The running flag is cleared before stopTunnel, and monitoring stops only
                    // after the tunnel call returns.
                    if (AppContext.isNativeTunnelRunning()) {
                        ZLogger.d(TunnelWorker.class.getSimpleName(), "Native Tunnel is Running, Shutting down Tunnel...");
                        ZLogger.d(TunnelWorker.class.getSimpleName(), "processCommand: SHUTDOWN_TUNNEL: setting Application.setNativeTunnelRunning : false");
                        AppContext.setNativeTunnelRunning(false);
                        TunnelLibraryInterface.stopTunnel();

                        TunnelStatusManager.getInstance().stopMonitoring();
                    } else {
                        ZLogger.d(TunnelWorker.class.getSimpleName(), "Native Tunnel is Already Down, Skipping Shutting down Tunnel!");
                    }
                    // Runs in both branches. Executor shutdown lets the current task finish, so
                    // run still performs its status refresh afterwards.
                    TunnelExecutor.getInstance().shutdown();
                    break;
                default:
                    ZLogger.d(TunnelWorker.class.getSimpleName(), "Invalid Tunnel Command");
                    break;
            }
        } catch (Exception e) {
            ZLogger.e(TunnelWorker.class.getSimpleName(), "Error in Processing command: " + e.getMessage());
            Log.e(TunnelWorker.class.getSimpleName(), "Exception: " + ExceptionUtils.getStackTraceString(e));
        }
    }
}
