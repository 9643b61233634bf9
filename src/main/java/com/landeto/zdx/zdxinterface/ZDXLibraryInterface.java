/*
 * Bridges a native library and the app. The static block loads the native libraries, and the
 * native static methods start, stop, configure and feed data to that library. The instance methods
 * pass events on to a single OnZDXEventListener, and one shared instance comes from getInstance.
 * startZDX must run before any event method, because it stores the listener those methods call;
 * until then listener is null and each forwarding call throws NullPointerException.
 */
package com.landeto.zdx.zdxinterface;

import androidx.annotation.Keep;

public class ZDXLibraryInterface {
    private static volatile ZDXLibraryInterface instance = null;

    private OnZDXEventListener listener;

    static {
        // c++_shared is loaded first, so it is already in the process when zdxlibrary loads.
        System.loadLibrary("c++_shared");
        System.loadLibrary("zdxlibrary");
    }

    private ZDXLibraryInterface() {
    }

    public int bindSocket(int socket) {
        return listener.onBindSocket(socket);
    }

    public void updateZDXState(String zdxStatus) {
        listener.updateZDXState(zdxStatus);
    }

    public void updateDeviceStats() {
        listener.updateDeviceStats();
    }

    public void sendNotification(String notificationString) {
        listener.onSendNotification(notificationString);
    }

    /**
     * Double-checked locking: the volatile field lets other threads see the fully built object
     * once it is assigned.
     */
    public static ZDXLibraryInterface getInstance() {
        if (instance == null) {
            synchronized (ZDXLibraryInterface.class) {
                if (instance == null) instance = new ZDXLibraryInterface();
            }
        }
        return instance;
    }

    public void startZDX(OnZDXEventListener zdxTunnelEventListener) {
        // The listener is stored before the native start, so events raised during startup find it
        // already set.
        this.listener = zdxTunnelEventListener;
        startZdx();
    }

    public interface OnZDXEventListener {
        @Keep
        int onBindSocket(int socket);

        @Keep
        void updateZDXState(String zdxStatus);

        @Keep
        void updateDeviceStats();

        @Keep
        void onSendNotification(String notificationString);


    }

    public static native void setNetworkDetails(String IP, String gatewayIP);

    public static native void setDeviceStats(String cpuUsage, String memoryUsage,
                                             String diskUsage, String batteryDetails, String networkSignal,
                                             float wifiRssi);

    public static native void updateConfig(String zdxConfig);

    public static native void stopZdx(boolean graceful, boolean clearDB);

    public static native void startZdx();

    public static native boolean clearZdxData();

    public static native void clearLogs();

    public static native boolean initZdx(String deviceSerialNumber, int deviceOwnerHash,
                                         int deviceModelHash, String[] userEmailSalt,
                                         String deviceModelName, String osVersion, String timeZone,
                                         String storageDirectoryPath, String deviceName,
                                         String appVersion, boolean isPathValid, String zdxConfigJSON);
}
