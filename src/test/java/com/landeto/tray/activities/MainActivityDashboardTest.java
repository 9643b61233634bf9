package com.landeto.tray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.landeto.common.configObjects.UserPrivacyObject;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.zsvpn.managers.TunnelStatusManager;
import com.landeto.zsvpn.tuninterface.TunnelLibraryInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.codes.TrafficScope;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.tunnel.TunnelState;
import app.util.JsonManager;
import callbacks.ResponseCallback;
import config.ClientConfiguration;
import deviceinfo.DeviceInfoRetriever;
import requests.AppUploadRequest;
import store.ConfigStore;

/**
 * The signed-in dashboard. Sign-in is done as the program does it: the device is
 * registered for internet access with the native stand-in through AppUploadRequest/DeviceRegManager
 * (which stores the policy reply in ConfigStore), then the preferences are set as LoginActivity sets them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDashboardTest {

    static final String USER = "dana@example.com";
    static final String CLOUD = "cloud.example.net";
    /** The password USER's company sets on turning a service off (stubs/companies.ini). */
    static final String PASSWORD = "admin-pass-1";

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() {
        // Robolectric looks like an emulator and a rooted device: the managed configuration allows both.
        DevicePreferences.getInstance().setAllowRunningOnEmulator(true);
        DevicePreferences.getInstance().setAllowRunningOnRootedDevice(true);
        
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCloudName(CLOUD);
        prefs.setMaHostName("mobile." + CLOUD);
        prefs.setUserEmail(USER);
        // Before registration the sign-in holds the company's AUP reply (its privacy flags).
        ClientConfiguration initial = new ClientConfiguration();
        initial.aupData.userPrivacy = new UserPrivacyObject();
        ConfigStore.getInstance().saveClientConfiguration(initial);
        AtomicReference<ServerResponseObject> reply = new AtomicReference<>();
        new AppUploadRequest(new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onResponse(ServerResponseObject r) { reply.set(r); }

            @Override
            public void onError(Throwable e) { reply.set(new ServerResponseObject(false, -1, String.valueOf(e))); }
        }).registerDevice(TrafficScope.PROXY, USER, DeviceInfoRetriever.getInstance().getDeviceObject(), "", "1.0",
                "enrolment-token", "", CLOUD, "mobile." + CLOUD, "", false, 0);
        waitFor(() -> reply.get() != null);
        assertTrue("registration: " + reply.get().getErrorMessage(), reply.get().isSuccess());
        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        prefs.setDeviceId(config.clientPolicy.deviceInfo.deviceId);
        prefs.setZiaEnrolled(true);
        DevicePreferences.getInstance().setZiaEnabled(config.clientPolicy.companyInfo.ziaEnabledForUser);
        prefs.setLogged(true);
        DevicePreferences.getInstance().setWebsecurityTurnedOff(false);
        DevicePreferences.getInstance().setPrivateAccessTurnedOff(false);
    }

    /**
     * The next test's Application start finds the session this test leaves, with no managed configuration yet: on this
     * rooted host it logs that user out in the background, which can clear the next sign-in's configuration. The
     * session ends here instead, as that logout ends it.
     */
    @After
    public void signOut() {
        AppPreferences.getInstance().clearUserSession();
        ConfigStore.getInstance().clear();
    }

    private static MainActivity startDashboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web security tab (the dashboard opens on private access when the user is entitled to it).
        activity.selectOption(StringIds.option_internet_security);
        waitFor(() -> activity.findViewById(ViewIds.status) != null);
        return activity;
    }

    /** The status the service process sends the tray (TunnelStatusManager's broadcast). */
    private static void sendStatus(String zccStatus) {
        Intent intent = new Intent("landeto_service_intent");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("result", 11);
        intent.putExtra("zccStatus", zccStatus);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(int proxyState) {
        return "{\"networkState\":2,\"proxyTxBytes\":\"10\",\"proxyRxBytes\":\"20\",\"tunnelVersion\":\"3.7.0\","
                + "\"smeIp\":\"" + CLOUD + "\",\"smePort\":443,\"clientIp\":\"100.64.1.2\",\"zpnState\":\"0\","
                + "\"zpnAuthState\":-1,\"serviceStartTime\":\"1700000000\",\"zpaStartTime\":\"0\",\"proxyState\":\""
                + proxyState + "\",\"zpnTxBytes\":\"0\",\"zpnRxBytes\":\"0\"}";
    }

    @Test
    public void dashboardShowsInternetSecurityStateFromTunnelStatus() {
        MainActivity activity = startDashboard();
        // The service starts the stand-in tunnel with the tray's tunnel configuration; its status loop reports it.
        TunnelLibraryInterface.startTunnel(JsonManager.toJson(TunnelConfigManager.getTunnelConfig()), "{}",
                AppPreferences.getInstance().getUserObject().getDeviceId(), RuntimeEnvironment.getApplication().getFilesDir().getPath(), "0", null);
        try {
            TunnelStatusManager.getInstance().startMonitoring();
            String reported = TunnelLibraryInterface.getTunnelState();
            int proxyState = JsonParser.parseString(reported).getAsJsonObject().get("proxyState").getAsInt();
            String expected = activity.getString(TunnelState.fromCode(proxyState).getDescriptionResId());
            TextView status = activity.findViewById(ViewIds.status);
            waitFor(() -> expected.contentEquals(status.getText()));
            assertEquals(expected, status.getText().toString());
            assertEquals(TunnelState.CONNECTING, TunnelState.fromCode(proxyState));
        } finally {
            TunnelStatusManager.getInstance().stopMonitoring();
            TunnelLibraryInterface.stopTunnel();
        }
    }

    /** The company protects turning web security off with a password (PASSWORD) and asks for a reason. */
    private Dialog openZiaDisableDialog(MainActivity activity) {
        sendStatus(status(TunnelState.ON.getCode()));
        activity.findViewById(ViewIds.toggleContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(ViewIds.reason_input)).setText("on a call");
        return dialog;
    }

    @Test
    public void turningWebSecurityOffWithRightPasswordTurnsItOff() throws Exception {
        MainActivity activity = startDashboard();
        Dialog dialog = openZiaDisableDialog(activity);
        ((EditText) dialog.findViewById(ViewIds.password_input)).setText(PASSWORD);
        dialog.findViewById(ViewIds.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        waitFor(() -> DevicePreferences.getInstance().isWebsecurityTurnedOff());
        assertTrue(DevicePreferences.getInstance().isWebsecurityTurnedOff());
    }

    @Test
    public void turningWebSecurityOffWithWrongPasswordShowsError() throws Exception {
        MainActivity activity = startDashboard();
        Dialog dialog = openZiaDisableDialog(activity);
        ((EditText) dialog.findViewById(ViewIds.password_input)).setText("wrong");
        dialog.findViewById(ViewIds.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView warning = dialog.findViewById(ViewIds.dialog_error);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(activity.getString(StringIds.password_incorrect), warning.getText().toString());
        assertFalse(DevicePreferences.getInstance().isWebsecurityTurnedOff());
    }

    @Test
    public void logoutDeregistersAndReturnsToLoginWithSessionCleared() {
        MainActivity activity = startDashboard();
        android.app.Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        activity.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_logout));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_ok).performClick();
        // Deregistration (native deviceDeregister) follows 3 s after the logout tasks; its end clears the
        // session and restarts the app.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        AtomicReference<Intent> restart = new AtomicReference<>();
        waitFor(() -> { Intent i = shadowOf(app).getNextStartedActivity(); if (i != null) restart.set(i); return restart.get() != null; });
        assertNotNull("app restarted", restart.get());
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertEquals(null, ConfigStore.getInstance().getConfiguration());
        // The restarted dashboard finds no session and hands over to sign-in.
        Robolectric.buildActivity(MainActivity.class, restart.get()).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updatePolicyDownloadsNewerPolicyAndTellsSuccess() {
        MainActivity activity = startDashboard();
        long before = ConfigStore.getInstance().getConfiguration().clientPolicy.policyVersion;
        activity.updatePolicy();
        String success = activity.getString(app.tunnel.NotificationType.UPDATE_POLICY_SUCCESS.getMessageRes());
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        assertTrue(ConfigStore.getInstance().getConfiguration().clientPolicy.policyVersion > before);
    }

    @Test
    public void clearLogsDeletesLogAndCaptureFiles() throws Exception {
        MainActivity activity = startDashboard();
        java.io.File dir = new java.io.File(com.landeto.tray.application.Application.getCaptureDirectory());
        dir.mkdirs();
        java.io.File capture = new java.io.File(dir, "old.pcapng");
        java.io.File kept = new java.io.File(dir, "keep.txt");
        java.nio.file.Files.write(capture.toPath(), new byte[]{1});
        java.nio.file.Files.write(kept.toPath(), new byte[]{1});
        // Only files older than two minutes are cleared (ones still being written stay).
        long old = System.currentTimeMillis() - 10 * 60_000;
        capture.setLastModified(old);
        kept.setLastModified(old);
        activity.clearLogsAsync();
        waitFor(() -> !capture.exists());
        assertFalse(capture.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void packetCaptureSwitchStartsCapture() {
        MainActivity activity = startDashboard();
        activity.startOrStopPacketCapture(true);
        // The switch takes effect after the program's 3 s settle time.
        long end = System.currentTimeMillis() + 8_000;
        while (!DevicePreferences.getInstance().isPacketCaptureRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(DevicePreferences.getInstance().isPacketCaptureRunning());
    }
}
