package com.landeto.tray.receivers;

import static com.landeto.tray.receivers.BackgroundJobsTest.CLOUD;
import static com.landeto.tray.receivers.BackgroundJobsTest.MA_HOST;
import static com.landeto.tray.receivers.BackgroundJobsTest.request;
import static com.landeto.tray.receivers.BackgroundJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.OneIdDataObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdKeepAliveCompletionImpl;
import com.landeto.zsvpn.services.messengerservices.LandetoService;
import com.landeto.zsvpn.workers.KeepAliveWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.codes.AppUploadCommand;
import app.tunnel.ServiceCommand;
import app.util.JsonManager;
import app.worker.CommandWorker;
import config.ClientConfiguration;
import store.ConfigStore;

/**
 * Background jobs of a signed-in device: ZDX started in the tunnel
 * process, the installed-app upload, and the move of an older device to its company's identity
 * tenant (ZID to One ID migration) with its rollback. The device signs in against the stand-in
 * cloud as in {@link BackgroundJobsTest}; the cloud decides from the user's domain whether ZDX is
 * entitled and whether the company has moved to One ID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZdxAndMigrationTest.DeviceActivityManager.class)
public class ZdxAndMigrationTest {
    /** A device reports each process's memory; Robolectric's ActivityManager gives null. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) infos[i] = new Debug.MemoryInfo();
            return infos;
        }
    }

    private Context context;

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the device of user for internet access and stores the user as the sign-in screens do. */
    private ClientPolicyObject signIn(String user) {
        assertTrue(request(r -> r.getAup(user, CLOUD, MA_HOST)).isSuccess());
        if (user.contains("@oneid.")) {
            // A device of a company that has since moved to its identity tenant enrolled before the
            // move, when its AUP named no tenant.
            OneIdManager.getInstance().setOneIdEnabled(false, "");
        }
        return BackgroundJobsTest.register(user);
    }

    @Test
    public void zdxStartedInTheTunnelProcessReportsZdxOn() throws Exception {
        // A 64-bit phone: ZDX runs only on the ABIs its library is built for.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        assertTrue(signIn("eva@example.org").companyInfo.upmEnabledForUser);

        List<ZDXStatusObject> statuses = startZdxInTheTunnel();

        waitFor(() -> statuses.stream().anyMatch(s -> s.upmServiceState == 1));
        ZDXStatusObject on = statuses.stream().filter(s -> s.upmServiceState == 1).findFirst().get();
        assertNotEquals("0.0.0.0", on.tpgServerIp);
        assertEquals(0, on.upmAuthState);
    }

    /**
     * Creates the tunnel service as the host does and sends it the tray's START_ZDX with the ZDX
     * config, as TunnelConfigManager sends it once the service runs. Returns the ZDX statuses the
     * tray is sent (broadcast result 12), as they arrive.
     */
    private List<ZDXStatusObject> startZdxInTheTunnel() throws Exception {
        List<ZDXStatusObject> statuses = new CopyOnWriteArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra("result", -1) == 12) {
                    statuses.add(JsonManager.fromJson(intent.getStringExtra("zdxStatus"), ZDXStatusObject.class));
                }
            }
        }, new IntentFilter("landeto_service_intent"), Context.RECEIVER_NOT_EXPORTED);
        LandetoService tunnel = Robolectric.buildService(LandetoService.class).create().get();
        Message start = Message.obtain(null, 3, ServiceCommand.START_ZDX.getCode(), 0);
        Bundle data = new Bundle();
        data.putString("zdxConfigStr", TunnelConfigManager.buildZdxConfig());
        start.setData(data);
        new Messenger(tunnel.onBind(new Intent(context, LandetoService.class))).send(start);
        return statuses;
    }

    @Test
    public void installedAppsAreUploadedAfterTheWorkersDelay() throws Exception {
        signIn("ana@example.com");
        File log = appLog();

        // As MainActivity starts it for an upload_apps intent; the worker waits 20 s before it uploads.
        Thread worker = new Thread(new CommandWorker(AppUploadCommand.UPLOAD_APPS));
        worker.start();
        worker.join(30_000);

        waitFor(() -> read(log).contains("Uploaded installed apps to server"));
    }

    @Test
    public void keepAliveMovesTheDeviceOfAMigratedCompanyToOneIdAndRollbackRestoresIt() {
        ClientPolicyObject policy = signIn("mia@oneid.example.com");
        String zidDeviceId = policy.deviceInfo.deviceId;
        String zidCloud = policy.companyInfo.ziaCloudName;

        // The periodic keep-alive; the cloud's reply carries the migration to the company's tenant.
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(KeepAliveWorker.class));
        waitFor(() -> {
            ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
            return config.oneIdDataObject.isOneIdEnabled() && !config.isZidMigrating;
        });
        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        OneIdDataObject oneId = config.oneIdDataObject;
        assertTrue(oneId.getOneIdCloudHost().endsWith("." + CLOUD));
        assertEquals(oneId.getOneIdCloudHost(), config.aupData.oneidDomain);
        assertTrue(oneId.getPublicKey().contains("PUBLIC KEY"));
        assertTrue(oneId.getPrivateKey().contains("PRIVATE KEY"));
        assertFalse(oneId.getAccessToken() == null || oneId.getAccessToken().isEmpty());
        assertEquals(zidDeviceId, AppPreferences.getInstance().getPreMigrationDeviceId());
        // The keep-alive's policy download, in One ID form now, has been applied, and the work it
        // started has stopped changing the configuration.
        waitFor(() -> AppPreferences.getInstance().getOldPolicyVersion() == policy.policyVersion + 1);
        String[] seen = {""};
        long[] since = {0};
        waitFor(() -> {
            String now = JsonManager.toJson(ConfigStore.getInstance().getConfiguration());
            if (!now.equals(seen[0])) {
                seen[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });

        // The One ID keep-alive's reply when the company is moved back.
        new IOneIdKeepAliveCompletionImpl(null).onKeepAliveCompletion("{\"success\":true,\"postureVersion\":"
                + policy.postureVersion + ",\"policyVersion\":" + (policy.policyVersion + 1) + ",\"companyConfigVersion\":"
                + policy.companyConfigVersion + ",\"logFetchTs\":0,\"zidMigrationRollback\":true,\"error\":0}");
        shadowOf(Looper.getMainLooper()).idle();

        config = ConfigStore.getInstance().getConfiguration();
        assertFalse(config.oneIdDataObject.isOneIdEnabled());
        assertEquals("", config.aupData.oneidDomain);
        assertEquals(zidDeviceId, config.clientPolicy.deviceInfo.deviceId);
        assertEquals(zidDeviceId, AppPreferences.getInstance().getUserObject().getDeviceId());
        assertEquals(zidCloud, config.clientPolicy.companyInfo.ziaCloudName);
    }

    /** The app's log: the file the native logger holds open (it stays open across the tests of this JVM). */
    private static File appLog() {
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds == null ? new File[0] : fds) {
            try {
                java.nio.file.Path target = Files.readSymbolicLink(fd.toPath());
                if (target.toString().endsWith("/" + Application.processName + ".log")) return target.toFile();
            } catch (Exception e) {
                // not a link to a file
            }
        }
        return new File(Application.getMetaDirPath(), Application.processName + ".log");
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
