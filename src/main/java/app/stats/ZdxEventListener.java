/*
 * Receives callbacks from the ZDX library and forwards them to the app. Socket protection goes to
 * TunnelIntManager, notification text to NotificationSender, and stats refresh requests to
 * DeviceStatsUpdater. Status JSON goes to a broadcast, to TunnelStateManager, and to the
 * start/stop control of stats updates. The class is a lazily created singleton whose enabled flag
 * and prior service state are static volatile fields.
 */
package app.stats;

import app.tunnel.ClientState;

import android.content.Intent;
import android.text.TextUtils;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.zdx.zdxinterface.ZDXLibraryInterface;
import com.landeto.zsvpn.managers.TunnelStateManager;
import app.core.AppContext;
import app.tunnel2.TunnelIntManager;
import app.util.JsonManager;
import brasavia.NotificationSender;

public class ZdxEventListener implements ZDXLibraryInterface.OnZDXEventListener {
    private static volatile ZdxEventListener instance;
    private static volatile boolean zdxEnabled;
    /**
     * Prior service state that updateZDXState compares against. It is cleared after each non-empty
     * status, so a transition is detected only when setUpmState supplied a state before that call.
     */
    private static volatile ClientState upmState;

    private ZdxEventListener() {

    }

    public static ZdxEventListener getInstance() {
        if (instance == null) {
            synchronized (ZdxEventListener.class) {
                if (instance == null) {
                    instance = new ZdxEventListener();
                }
            }
        }
        return instance;
    }

    /**
     * @return true if ZDX is enabled.
     */
    public static boolean isZdxEnabled() {
        return zdxEnabled;
    }

    /**
     * Sets whether ZDX is enabled.
     *
     * @param zdxEnabled the new enabled flag
     */
    public static void setZdxEnabled(boolean zdxEnabled) {
        ZdxEventListener.zdxEnabled = zdxEnabled;
    }

    public void setUpmState(ClientState state) {
        upmState = state;
    }

    @Override
    public int onBindSocket(int socketFd) {
        // The protectSocket result is returned unchanged to the library.
        int bindSocketRet = TunnelIntManager.protectSocket(socketFd);
        ZLogger.d("ZDXEventListener", "onBindSocket bindSocketRet:" + bindSocketRet);
        return bindSocketRet;
    }

    @Override
    public void onSendNotification(String message) {
        ZLogger.d("ZDXEventListener", "onSendNotification: " + message);
        NotificationSender.sendNotification(new NotificationInfoObject(message));
    }

    @Override
    public void updateDeviceStats() {
        DeviceStatsUpdater.updateStats();
    }

    /**
     * Ignores null or empty status. Otherwise it broadcasts the status to this app's own package
     * with result code 12, stores it, and parses it. ON to OFF stops stats updates, and OFF to ON
     * starts them with true.
     */
    @Override
    public void updateZDXState(String zdxStatus) {
        ZLogger.d("ZDXEventListener", "updateZDXState");
        if (!TextUtils.isEmpty(zdxStatus)) {
            Intent intent = new Intent("landeto_service_intent");
            intent.setPackage(AppContext.getContext().getPackageName());
            intent.putExtra("result", 12);
            intent.putExtra("zdxStatus", zdxStatus);
            AppContext.getContext().sendBroadcast(intent);

            TunnelStateManager.getInstance().setZdxStatus(zdxStatus);
            ZDXStatusObject zdxStatusObject = JsonManager.fromJson(zdxStatus, ZDXStatusObject.class);
            if (zdxStatusObject != null) {
                ClientState newupmState = ClientState.fromCode(zdxStatusObject.upmServiceState);
                if (upmState == ClientState.ON && newupmState == ClientState.OFF)
                    DeviceStatsUpdater.stopUpdates();
                if (upmState == ClientState.OFF && newupmState == ClientState.ON)
                    DeviceStatsUpdater.startUpdates(true);
            }
            upmState = null;
        }
    }
}
