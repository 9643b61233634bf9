package com.landeto.zsvpn.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonParser;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.zsvpn.managers.TunnelStatusManager;
import com.landeto.zsvpn.services.VPNServices.LandetoVPNService;
import com.landeto.zsvpn.services.messengerservices.LandetoService;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import config.ClientConfiguration;
import store.ConfigStore;

/**
 * A signed-in device with internet access (ZIA) on, whose tunnel side runs as the host runs the ":zsvpn" process:
 * LandetoService and LandetoVPNService are created there and each start or bind the program asks for is delivered to
 * them. One test class a JVM: the process-wide state of the tunnel side is fresh for each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostVpnBuilder.class)
public abstract class TunnelProcessHarness {
    protected Application app;
    protected ServiceController<LandetoService> tunnel;
    protected ServiceController<LandetoVPNService> vpn;
    protected final List<Intent> trayResults = new CopyOnWriteArrayList<>();

    /** The signed-in user's configuration and settings, changed by a test before the tunnel side starts. */
    protected void configure(ClientConfiguration config) {
    }

    /** The tunnel process's WorkManager configuration. */
    protected androidx.work.Configuration.Builder workManager() {
        return new androidx.work.Configuration.Builder();
    }

    @Before
    public void signedInWithInternetAccess() {
        app = RuntimeEnvironment.getApplication();
        ClientConfiguration config = new ClientConfiguration();
        config.clientPolicy.companyInfo.ziaEnabledForUser = true;
        config.clientPolicy.deviceInfo.loginName = "user@example.com";
        // RootBeer finds su on the host: the device's MDM allows running there, as on the other tests' devices.
        DevicePreferences.getInstance().setAllowRunningOnRootedDevice(true);
        AppPreferences.getInstance().setUserCredentials("user@example.com", "user@example.com");
        AppPreferences.getInstance().setZiaEnrolled(true);
        AppPreferences.getInstance().setLogged(true);
        DevicePreferences.getInstance().setZiaEnabled(true);
        ShadowVpnService.setPrepareResult(null); // the user gave VPN consent at sign-in
        configure(config);
        ConfigStore.getInstance().saveClientConfiguration(config);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                trayResults.add(intent);
            }
        }, new IntentFilter("landeto_service_intent"), Context.RECEIVER_NOT_EXPORTED);

        // The ":zsvpn" process: its Application start takes the tunnel branch, then the host creates the services.
        ShadowApplication.setProcessName(app.getPackageName() + ":zsvpn");
        // One JVM holds both processes: the tunnel process gets a WorkManager of its own here (the start-up
        // provider's belongs to the main process).
        androidx.work.Configuration work = workManager().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, work, new WorkManagerTaskExecutor(work.getTaskExecutor())));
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
        TunnelStatusManager.getInstance().stopMonitoring();
    }

    /** Runs the main looper, handing each service start the program asks for to its service, until done (≤ 20 s). */
    protected boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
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

    protected Intent result(int code) {
        for (Intent i : trayResults) if (i.getIntExtra("result", -1) == code) return i;
        return null;
    }

    /** A tunnel status the tray heard (result 11) with this internet-access state. */
    protected Intent status(String proxyState) {
        for (Intent i : trayResults) {
            String json = i.getIntExtra("result", -1) == 11 ? i.getStringExtra("zccStatus") : null;
            if (json != null && json.contains("\"proxyState\":\"" + proxyState + "\"")) return i;
        }
        return null;
    }

    /** A field of the state the native tunnel reports now. */
    protected static String tunnelState(String field) {
        return JsonParser.parseString(TunnelLibraryInterface.getTunnelState()).getAsJsonObject().get(field).getAsString();
    }
}
