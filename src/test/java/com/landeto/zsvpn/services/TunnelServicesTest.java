package com.landeto.zsvpn.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.zsvpn.services.VPNServices.LandetoVPNService;
import com.landeto.zsvpn.services.messengerservices.LandetoService;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppContext;
import config.ClientConfiguration;
import store.ConfigStore;

/**
 * The tunnel jobs (JOBS.md 5, 5b, 9.5): the tray's TunnelConfigManager starts and binds LandetoService, which starts
 * and binds LandetoVPNService over the native tunnel stand-in. Both services are created as the host creates them in
 * the ":zsvpn" process, and each start or bind the program asks for is delivered to them.
 */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING) // services and stores are process-wide
public class TunnelServicesTest {
    private Application app;
    private ServiceController<LandetoService> tunnel;
    private ServiceController<LandetoVPNService> vpn;
    private final List<Intent> trayResults = new ArrayList<>();

    @Before
    public void signedInWithInternetAccess() {
        app = RuntimeEnvironment.getApplication();
        // The startup provider does not initialise WorkManager under Robolectric here: set up as the provider would.
        if (!androidx.work.WorkManager.isInitialized()) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
        ClientConfiguration config = new ClientConfiguration();
        config.clientPolicy.companyInfo.ziaEnabledForUser = true;
        ConfigStore.getInstance().saveClientConfiguration(config);
        AppPreferences.getInstance().setUserCredentials("user@example.com", "user@example.com");
        AppPreferences.getInstance().setZiaEnrolled(true);
        AppPreferences.getInstance().setLogged(true);
        DevicePreferences.getInstance().setZiaEnabled(true);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                trayResults.add(intent);
            }
        }, new IntentFilter("landeto_service_intent"), Context.RECEIVER_NOT_EXPORTED);

        // The ":zsvpn" process: its Application start takes the tunnel branch, then the host creates the services.
        ShadowApplication.setProcessName(app.getPackageName() + ":zsvpn");
        app.onCreate();
        tunnel = Robolectric.buildService(LandetoService.class).create();
        vpn = Robolectric.buildService(LandetoVPNService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LandetoService.class),
                new ComponentName(app, LandetoService.class), tunnel.get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LandetoVPNService.class),
                new ComponentName(app, LandetoVPNService.class), vpn.get().onBind(null));
    }

    @After
    public void stopMonitoring() {
        com.landeto.zsvpn.managers.TunnelStatusManager.getInstance().stopMonitoring();
    }

    /** Runs the main looper, handing each service start the program asks for to its service, until done. */
    private boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                String cls = started.getComponent().getClassName();
                if (started.getExtras() == null) continue; // Robolectric lists bindService intents here too
                if (cls.equals(LandetoService.class.getName())) tunnel.withIntent(started).startCommand(0, 1);
                else if (cls.equals(LandetoVPNService.class.getName())) vpn.withIntent(started).startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private Intent result(int code) {
        for (Intent i : trayResults) if (i.getIntExtra("result", -1) == code) return i;
        return null;
    }

    private static String proxyState() {
        return com.google.gson.JsonParser.parseString(TunnelLibraryInterface.getTunnelState()).getAsJsonObject()
                .get("proxyState").getAsString();
    }

    private Intent status(String proxyState) {
        for (Intent i : trayResults) {
            String json = i.getIntExtra("result", -1) == 11 ? i.getStringExtra("zccStatus") : null;
            if (json != null && json.contains("\"proxyState\":\"" + proxyState + "\"")) return i;
        }
        return null;
    }

    @Test
    public void startAndStopVpn_fromTheTray() throws Exception {
        TunnelConfigManager.getInstance().startLandetoAndVpnService();
        // The native tunnel runs and reports internet access connecting (2): under Robolectric
        // VpnService.Builder.establish() gives no descriptor, so the packet core cannot come up (1).
        assertTrue("tray hears the tunnel's status", await(() -> status("2") != null));
        assertEquals(-1, AppContext.getTunnelState());

        TunnelConfigManager.getInstance().stopVpnService();
        assertTrue("tray hears the VPN stopped", await(() -> result(2) != null));
        assertTrue("native tunnel stopped", await(() -> "0".equals(proxyState())));
    }

    @Test
    public void unknownCommand_refusedByService() throws Exception {
        // What earlier work left behind is drained first.
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(new Intent("ACTION_SEND_TO_SERVICE").setPackage(app.getPackageName()).putExtra("key", 99));
        // Nothing is started and nothing is answered to the tray for that code.
        assertFalse(await(() -> shadowOf(app).peekNextStartedService() != null || result(99) != null));
    }
}
