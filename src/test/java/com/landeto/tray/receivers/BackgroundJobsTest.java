package com.landeto.tray.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.PostureProfileTunnelObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.zsvpn.workers.KeepAliveWorker;
import com.landeto.zsvpn.workers.PostureCheckWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.codes.TrafficScope;
import app.tunnel.NotificationType;
import callbacks.ResponseCallback;
import auth.manager.CustomAppsDownloadManager;
import deviceinfo.DeviceInfoRetriever;
import events.NotificationEvents;
import keystore.AndroidCAStoreProvider;
import requests.AppUploadRequest;
import store.ConfigStore;

/**
 * Background jobs of a signed-in device: keep-alive with policy sync, the
 * device-retired path and an entitlement the company takes away, and the posture check. The device
 * signs in as the program does: the AUP fetch and the internet-access registration run against the
 * stand-in cloud, and the user is then stored as the sign-in screens store it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final String USER = "ana@example.com";
    static final String CLOUD = "landeto.net";
    static final String MA_HOST = "mobile.landeto.net";
    /** The CA of USER's company, whose posture profile checks for it (stubs/companies.ini). */
    private static final String POSTURE_CA = "MIIBgTCCASegAwIBAgIUeeIO2zAZlGhwo0Lpqvpa//6msAwwCgYIKoZIzj0EAwIwFTETMBEGA1UEAwwKUG9zdHVyZSBDQTAgFw0yNjEyMTcwODAxMTFaGA8yMTI2MTEyMzA4MDExMVowFTETMBEGA1UEAwwKUG9zdHVyZSBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABJXOG33hk/1kVeFc5Q3ZBVophMOcKGB5pYnXl+c1JKjdedzFPDOuhAb6eVgcarX4NFOelMphfx2EUiaF4aDOFUejUzBRMB0GA1UdDgQWBBSYYVwGEjTJSz5hr+kHNeE2RZgWkTAfBgNVHSMEGDAWgBSYYVwGEjTJSz5hr+kHNeE2RZgWkTAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCICmXbXja0LoTi4gLTC4g2CfrEsY0tYJIT/bDRue6uPaNAiEAkrsiVxIEhMjNaM5wcDgRl9zynhUDuRd78NNCR5qQQYg=";

    private Context context;
    private ClientPolicyObject signedInPolicy;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        AndroidCAStoreProvider.install();
        // A fresh install, whose first keep-alive is forced (the preferences outlive a test in this JVM).
        DevicePreferences.getInstance().setSelectiveZpnSupported(false);
        // Start-up work posted by Application.onCreate runs before the user is stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request(r -> r.getAup(USER, CLOUD, MA_HOST)).isSuccess());
        signedInPolicy = register(USER);
    }

    /** Ends the session before the next test's Application start (see MainActivityDashboardTest.signOut). */
    @After
    public void signOut() {
        AppPreferences.getInstance().clearUserSession();
        ConfigStore.getInstance().clear();
    }

    /** After the AUP fetch: registers the user's device for internet access and stores the user as the sign-in screens do. */
    static ClientPolicyObject register(String user) {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setUserEmail(user);
        prefs.setCloudName(CLOUD);
        prefs.setMaHostName(MA_HOST);
        ServerResponseObject registered = request(r -> r.registerDevice(TrafficScope.PROXY, user,
                DeviceInfoRetriever.getInstance().getDeviceObject(), "", Application.getAppVersionName(),
                "enrolment-token", "", CLOUD, MA_HOST, "", false, 0));
        assertTrue("registration: " + registered.getErrorMessage(), registered.isSuccess());
        ClientPolicyObject policy = (ClientPolicyObject) registered.getResponseObject();
        prefs.setUserEmail(policy.deviceInfo.loginName);
        prefs.setZiaEnrolled(true);
        prefs.setDeviceId(policy.deviceInfo.deviceId);
        DevicePreferences.getInstance().setZiaEnabled(policy.companyInfo.ziaEnabledForUser);
        DevicePreferences.getInstance().setZdxEnabled(policy.companyInfo.upmEnabledForUser);
        prefs.setLogged(true);
        return policy;
    }

    @Test
    public void keepAliveWorkerAppliesTheNewerPolicyOfAForcedKeepAlive() {
        long signedInVersion = ConfigStore.getInstance().getConfiguration().clientPolicy.policyVersion;
        assertEquals(signedInPolicy.policyVersion, signedInVersion);

        // The first keep-alive after sign-in is forced (versions sent as -1): the cloud raises the version.
        runWorker(OneTimeWorkRequest.from(KeepAliveWorker.class));

        waitFor(() -> AppPreferences.getInstance().getOldPolicyVersion() == signedInVersion + 1);
        assertEquals(signedInVersion + 1, ConfigStore.getInstance().getConfiguration().clientPolicy.policyVersion);
        assertTrue(AppPreferences.getInstance().isLogged());
    }

    @Test
    public void keepAliveOfARetiredDeviceClearsTheSessionAndNotifies() {
        // The administrator retires the device in the cloud.
        assertTrue(request(r -> r.deregisterDevice(TrafficScope.ALL, USER, DeviceInfoRetriever.getInstance().getDeviceObject(),
                signedInPolicy.deviceInfo.deviceId, CLOUD, MA_HOST, "", 0)).isSuccess());

        List<Short> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        NotificationEvents.getInstance().observe().subscribe(events::add);

        runWorker(OneTimeWorkRequest.from(KeepAliveWorker.class));

        waitFor(() -> !AppPreferences.getInstance().isLogged());
        assertFalse(DevicePreferences.getInstance().isZiaEnabled());
        waitFor(() -> events.contains(NotificationType.DEVICE_RETIRED.getValue()));
    }

    @Test
    public void postureCheckReportsACertificateSignedByAnInstalledCa() throws Exception {
        AndroidCAStoreProvider.addUserCertificate(CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(POSTURE_CA))));

        assertEquals(1, runPostureCheck().getResultCode());
    }

    @Test
    public void postureCheckReportsFailureWhenTheCaIsNotInstalled() {
        assertEquals(0, runPostureCheck().getResultCode());
    }

    @Test
    public void postureCheckFailsAFilePathPostureWhenAnyOfItsFilesIsMissing() throws Exception {
        // The company's posture asks for two files; only the second is on the device.
        Path present = Files.createTempFile("posture", ".txt");
        Path missing = present.resolveSibling(present.getFileName() + ".missing");
        withCompanies("[example.com]", "[example.com]\ndevicePosture = [{\"name\":\"Work files\",\"type\":2,\"udid\":\"p-1\",\"postureId\":7,"
                + "\"filePaths\":[{\"path\":\"" + missing + "\"},{\"path\":\"" + present + "\"}]}]", () -> {
            register(USER);

            assertEquals(0, runPostureCheck().getResultCode());
        });
    }

    @Test
    public void customAppBypassedByPolicyStoresItsRoutesAndFollowsItsChange() throws Exception {
        // The company's policy bypasses custom app 258: sign-in downloads its addresses.
        assertTrue(CustomAppsDownloadManager.downloadCustomApps());
        waitFor(() -> String.valueOf(AppPreferences.getInstance().getExcludeCustomAppIpv4Routes()).contains("198.18.1.2"));
        assertEquals(Collections.singletonMap(99L, 258L), AppPreferences.getInstance().getBypassCustomAppsMap());

        // The administrator bypasses app 300 in its place; the keep-alive fetches that policy.
        withCompanies("[{\"id\":258,\"hashcode\":99}]", "[{\"id\":300,\"hashcode\":7}]", () -> {
            runWorker(OneTimeWorkRequest.from(KeepAliveWorker.class));

            // The addresses the VPN is built to exclude.
            waitFor(() -> String.valueOf(AppPreferences.getInstance().getExcludeCustomAppIpv4Routes()).contains("198.18.1.44"));
            assertFalse(String.valueOf(AppPreferences.getInstance().getExcludeCustomAppIpv4Routes()).contains("198.18.1.2"));
        });
    }

    @Test
    public void adminLogRequestUploadsTheLogs() {
        // The administrator of this user's company has asked for the devices' logs; the keep-alive hears of it.
        register("eva@example.org");

        runWorker(OneTimeWorkRequest.from(KeepAliveWorker.class));

        waitFor(() -> DevicePreferences.getInstance().isLogFetchCalled());
        assertTrue(DevicePreferences.getInstance().getLogFetchUrl().startsWith("https://support.example.org/tickets/"));
        assertEquals(0, DevicePreferences.getInstance().getLogFetchTimestamp());
    }

    @Test
    public void keepAliveAfterTheCompanyTakesInternetSecurityAwayTurnsItOff() throws Exception {
        // The administrator takes internet security away from the company's users.
        List<Short> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        NotificationEvents.getInstance().observe().subscribe(events::add);
        withCompanies("[example.com]", "[example.com]\nziaEnabledForUser = 0", () -> {
            runWorker(OneTimeWorkRequest.from(KeepAliveWorker.class));

            waitFor(() -> !DevicePreferences.getInstance().isZiaEnabled());
            waitFor(() -> events.contains(NotificationType.INTERNET_SECURITY_DISABLED.getValue()));
            assertFalse(ConfigStore.getInstance().getConfiguration().clientPolicy.companyInfo.ziaEnabledForUser);
        });
    }

    @Test
    public void keepAliveAfterTheCompanyTakesPrivateAccessAwayNotifiesOnce() throws Exception {
        // Private access is on (as its registration leaves it); the administrator takes it away.
        DevicePreferences.getInstance().setZpnEnabled(true);
        short disabled = NotificationType.ZPA_ACCESS_DISABLED.getValue();
        List<Short> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        NotificationEvents.getInstance().observe().subscribe(events::add);
        withCompanies("[example.com]", "[example.com]\nzpaEnabledForUser = 0", () -> {
            runWorker(OneTimeWorkRequest.from(KeepAliveWorker.class));

            waitFor(() -> events.contains(disabled));
        });
        // Time for the private-access deregistration's reply, whose completion notifies.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(events, disabled));
    }

    /** Runs the steps while the cloud reads a copy of the companies file with the target text replaced. */
    private static void withCompanies(String target, String replacement, Runnable steps) throws Exception {
        String companies = System.getProperty("standin.companies");
        Path changed = Files.createTempFile("companies", ".ini");
        Files.writeString(changed, Files.readString(Path.of(companies)).replace(target, replacement));
        System.setProperty("standin.companies", changed.toString());
        try {
            steps.run();
        } finally {
            System.setProperty("standin.companies", companies);
        }
    }

    @Test
    public void reauthReminderNotifiesWhilePrivateAccessNeedsSignIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // Private access is on (as its registration leaves it) and the tunnel reports that it needs sign-in.
        DevicePreferences.getInstance().setZpnEnabled(true);
        AppPreferences.getInstance().getTunnelStatus().zpnAuthState = 1;
        new ReauthNotificationTimerReceiver().startReauthTimer();
        android.app.AlarmManager alarms = context.getSystemService(android.app.AlarmManager.class);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        String reminder = context.getString(NotificationType.ZPA_REAUTH_REQUIRED.getMessageResId());
        android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
        boolean shown = false;
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            shown |= String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains(reminder);
        }
        assertTrue(shown);
    }

    /**
     * Runs the posture worker on the posture profile of the company's policy (a certificate
     * posture) and returns the result the receiver saved for the tunnel.
     */
    private PostureProfileTunnelObject runPostureCheck() {
        ConfigStore.getInstance().getConfiguration().postureProfileTunnelObjects = Collections.emptyList();

        runWorker(new OneTimeWorkRequest.Builder(PostureCheckWorker.class)
                .setInputData(new Data.Builder().putBoolean("trigger", true).build()).build());

        waitFor(() -> !ConfigStore.getInstance().getConfiguration().postureProfileTunnelObjects.isEmpty());
        List<PostureProfileTunnelObject> results = ConfigStore.getInstance().getConfiguration().postureProfileTunnelObjects;
        assertEquals(1, results.size());
        assertEquals(7, results.get(0).getPostureId());
        return results.get(0);
    }

    private void runWorker(OneTimeWorkRequest work) {
        WorkManager.getInstance(context).enqueue(work);
    }

    /** Sends one request through the program's AppUploadRequest and waits for its reply. */
    static ServerResponseObject request(Consumer<AppUploadRequest> send) {
        AtomicReference<Object> result = new AtomicReference<>();
        send.accept(new AppUploadRequest(new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onResponse(ServerResponseObject response) {
                result.set(response);
            }

            @Override
            public void onError(Throwable e) {
                result.set(e);
            }
        }));
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        assertNotNull(result.get());
        return (ServerResponseObject) result.get();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }
}
