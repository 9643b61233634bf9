package com.landeto.tray.activities;

import static com.landeto.tray.activities.MainActivityDashboardTest.CLOUD;
import static com.landeto.tray.activities.MainActivityDashboardTest.PASSWORD;
import static com.landeto.tray.activities.MainActivityDashboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.resources.StringIds;
import app.resources.ViewIds;
import app.screens.InstallCertDialogFragment;
import app.screens.OptionsFragment;
import app.tunnel.TunnelState;
import store.ConfigStore;

/**
 * Service tabs and the More tab's jobs. Signed in as
 * MainActivityDashboardTest signs in (registration with the native stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardServicesTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Each test runs in a fresh app folder; the native logger of this JVM follows it, as it does
        // for a new process.
        ZLogger.init(Application.processName, Application.getMetaDirPath());
        new MainActivityDashboardTest().signIn();
    }

    @After
    public void restoreLogMode() {
        AuthLibraryInterface.setLogMode(4);
    }

    @After
    public void signOut() {
        new MainActivityDashboardTest().signOut();
    }

    private static MainActivity dashboard(int option) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectOption(option);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(MainActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String log() throws Exception {
        return new String(Files.readAllBytes(new File(Application.getMetaDirPath(), "ZCC_Tray.log").toPath()),
                StandardCharsets.UTF_8);
    }

    private static void broadcast(int result, String key, String json) {
        Intent intent = new Intent("landeto_service_intent");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("result", result);
        intent.putExtra(key, json);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logLevelChoiceSetsNativeLogModeAndStoresIt() throws Exception {
        MainActivity activity = dashboard(StringIds.option_more);
        Spinner spinner = activity.findViewById(ViewIds.log_mode_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(spinner.isEnabled());
        spinner.setSelection(2);
        String changed = activity.getString(StringIds.log_mode_changed);
        waitFor(() -> ShadowToast.showedToast(changed));
        assertTrue(ShadowToast.showedToast(changed));
        assertEquals(2, AppPreferences.getInstance().getUserLogMode());
        // The native core now writes info and above, no debug lines.
        String marker = "log-level-" + System.nanoTime();
        ZLogger.d("DashboardServicesTest", marker + "-debug");
        ZLogger.i("DashboardServicesTest", marker + "-info");
        assertTrue(log().contains(marker + "-info"));
        assertFalse(log().contains(marker + "-debug"));
    }

    @Test
    public void installCertificatesRowOpensDialogAndRootCertDownloadInBrowser() {
        MainActivity activity = dashboard(StringIds.option_more);
        // A browser on the device.
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, viewFilter());
        row(activity, ViewIds.certificateListView, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(shown instanceof InstallCertDialogFragment);
        Dialog dialog = ((DialogFragment) shown).getDialog();
        assertTrue(dialog.isShowing());
        assertTapOpensPage(dialog.findViewById(ViewIds.INSTALL_ROOT_CERT),
                "https://mobile.vendor.example/downloads/rootca2048_sha256.crt");
        assertFalse(dialog.isShowing());
    }

    /** Taps the view and checks that the page at url is what it opens. */
    private void assertTapOpensPage(View view, String url) {
        while (shadowOf(app).getNextStartedActivity() != null) { }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    private static IntentFilter viewFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        return filter;
    }

    @Test
    public void customCertificateIsOfferedForInstallFromSecuritySettings() throws Exception {
        // The company's custom root certificate came with the policy.
        MainActivity activity = dashboard(StringIds.option_more);
        row(activity, ViewIds.certificateListView, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        options.findViewById(ViewIds.INSTALL_CUSTOM_CERT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof AlertDialog && info.isShowing() && info != options);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, started.getAction());
    }

    @Test
    public void updateAppWhenPlayStoreAnswersNotFoundShowsUpdateFailed() {
        MainActivity activity = dashboard(StringIds.option_more);
        row(activity, ViewIds.listViewActions, 0).performClick();
        String failed = activity.getString(StringIds.update_failed);
        waitFor(() -> ShadowToast.showedToast(failed));
        assertTrue(ShadowToast.showedToast(failed));
    }

    private static String tunnelStatus(int proxyState, int zpnState) {
        return "{\"networkState\":2,\"proxyTxBytes\":\"10\",\"proxyRxBytes\":\"20\",\"tunnelVersion\":\"3.7.0\","
                + "\"smeIp\":\"" + CLOUD + "\",\"smePort\":443,\"clientIp\":\"100.64.1.2\",\"zpnState\":\"" + zpnState
                + "\",\"zpnAuthState\":-1,\"serviceStartTime\":\"1700000000\",\"zpaStartTime\":\"1700000000\",\"proxyState\":\""
                + proxyState + "\",\"zpnTxBytes\":\"0\",\"zpnRxBytes\":\"0\"}";
    }

    @Test
    public void turningPrivateAccessOffNeedsPasswordAndReasonAndTellsTheCloud() throws Exception {
        // The company protects turning private access off with PASSWORD and asks for a reason.
        MainActivity activity = dashboard(StringIds.option_private_access);
        broadcast(11, "zccStatus", tunnelStatus(TunnelState.ON.getCode(), TunnelState.ON.getCode()));
        activity.findViewById(ViewIds.warning_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(ViewIds.password_input)).setText(PASSWORD);
        dialog.findViewById(ViewIds.dialog_ok).performClick();
        // The reason is required as well.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(StringIds.reason_empty),
                ((android.widget.TextView) dialog.findViewById(ViewIds.dialog_error)).getText().toString());
        ((EditText) dialog.findViewById(ViewIds.reason_input)).setText("on a call");
        dialog.findViewById(ViewIds.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(DevicePreferences.getInstance().isZpaDisabledByUser());
        // The reason went to the cloud through native updateServices, which accepted it.
        waitFor(() -> { try { return updateServicesAccepted(); } catch (Exception e) { return false; } });
        assertTrue(updateServicesAccepted());
    }

    private static boolean updateServicesAccepted() throws Exception {
        return log().lines().anyMatch(l -> l.contains("/MainActivity(") && l.endsWith("UpdateService successful"));
    }

    @Test
    public void turningDigitalExperienceOnFromItsTabStartsIt() {
        DevicePreferences.getInstance().setZdxDisabledByUser(true);
        MainActivity activity = dashboard(StringIds.option_digital_experience);
        broadcast(12, "zdxStatus", "{\"upmServiceState\":0,\"upmAuthState\":0,\"tpgServerIp\":\"\",\"zdxStartTime\":0}");
        activity.findViewById(ViewIds.TOGGLE_CONTAINER).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DevicePreferences.getInstance().isZdxDisabledByUser());
    }

    @Test
    public void captivePortalDetectedByPrivateAccessShowsItsLoginAndTheStatusOpensIt() {
        // Private access is turned off by the user, and the tunnel last reported it off.
        DevicePreferences.getInstance().setZpaDisabledByUser(true);
        AppPreferences.getInstance().updateTunnelStatus(tunnelStatus(TunnelState.ON.getCode(), TunnelState.OFF.getCode()));
        MainActivity activity = dashboard(StringIds.option_private_access);
        // Private access comes up behind a captive portal.
        broadcast(11, "zccStatus", tunnelStatus(TunnelState.ON.getCode(), TunnelState.CAPTIVE_PORTAL_DETECTED.getCode()));
        TextView status = activity.findViewById(ViewIds.status_text);
        assertEquals(activity.getString(StringIds.captive_portal_login), status.getText().toString());
        // Tapping the status opens the portal's login page.
        assertTapOpensPage(activity.findViewById(ViewIds.warning_view), "http://gateway." + CLOUD + "/generate_204");
    }

    @Test
    public void policyThatNewlyEntitlesPrivateAccessEnablesItsTab() {
        MainActivity activity = dashboard(StringIds.option_internet_security);
        // Before this policy the device was not entitled to private access.
        DevicePreferences.getInstance().setZpaEnabled(false);
        DevicePreferences.getInstance().setZdxEnabled(
                ConfigStore.getInstance().getConfiguration().clientPolicy.companyInfo.upmEnabledForUser);
        activity.updatePolicy();
        String enabled = activity.getString(StringIds.zpa_access_enabled);
        waitFor(() -> ShadowToast.showedToast(enabled));
        assertTrue(ShadowToast.showedToast(enabled));
        assertTrue(DevicePreferences.getInstance().isZpaEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment options = activity.getSupportFragmentManager().findFragmentById(ViewIds.options_container);
        assertTrue(options instanceof OptionsFragment);
        assertTrue(options.getArguments().getBooleanArray("services")[1]);
    }
}
