package com.landeto.zsvpn.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.util.JsonManager;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tunnel state from the native stand-in, read through the bridge by the program's status code. */
@RunWith(RobolectricTestRunner.class)
public class TunnelStatusManagerTest {

    @After
    public void stopTunnel() {
        TunnelLibraryInterface.stopTunnel();
    }

    @Test
    public void statusRefreshKeepsTheTunnelStateBeforeAndAfterStart() throws InterruptedException {
        TunnelLibraryInterface.stopTunnel();
        assertEquals("0", awaitProxyState("0").proxyState);

        TunnelLibraryInterface.startTunnel("{}", "{}", "device-1", "/tmp/", "0", new String[0]);
        TunnelLibraryInterface.startProxy();
        // Started with internet access on, while the packet core is not yet running: connecting.
        TunnelStatusObject started = awaitProxyState("2");
        assertEquals("2", started.proxyState);
        assertEquals("0", started.zpnState);
    }

    /** Refreshes the status as the program does and reads the kept state, for up to ten seconds. */
    private static TunnelStatusObject awaitProxyState(String proxyState) throws InterruptedException {
        TunnelStatusObject status = null;
        long end = System.currentTimeMillis() + 10_000;
        do {
            TunnelStatusManager.getInstance().refreshStatusAsync();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String kept = TunnelStateManager.getInstance().getTunStatus();
            status = kept == null ? null : JsonManager.fromJson(kept, TunnelStatusObject.class);
        } while ((status == null || !proxyState.equals(status.proxyState)) && System.currentTimeMillis() < end);
        return status;
    }
}
