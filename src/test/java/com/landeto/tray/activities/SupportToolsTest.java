package com.landeto.tray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.resources.StringIds;
import app.resources.ViewIds;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.common.modelobjects.NotificationObject;
import com.landeto.database.DatabaseHandler;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;

import config.ClientConfiguration;
import store.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Export logs, report an issue, notifications and the app shortcuts, each started where the
 * program starts it, for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportToolsTest {

    private static final String AUTHORITY = "landeto.com.landeto.zapp_content_provider";

    private Application app;
    private AppPreferences prefs;

    @Before
    public void signIn() throws Exception {
        // Let the start-up root check finish before signing in (it logs a signed-in user out).
        waitFor(() -> DevicePreferences.getInstance().isRootStatus());
        Thread.sleep(500);
        app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs = AppPreferences.getInstance();
        // Robolectric looks like a rooted emulator; the managed config lets the app run there.
        Bundle managed = new Bundle();
        managed.putString("allowRunningOnRootedDevice", "1");
        managed.putString("allowRunningOnEmulator", "1");
        shadowOf((android.content.RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(managed);
        DevicePreferences.getInstance().setAllowRunningOnRootedDevice(true);
        prefs.setLogged(true);
        prefs.setUserCredentials("Alice User", "alice@corp.example");
        ClientConfiguration config = new ClientConfiguration();
        config.clientPolicy.companyInfo.supportAdminEmail = "support@corp.example";
        config.clientPolicy.companyInfo.zappLogsFileExtension = "zip";
        config.clientPolicy.companyInfo.zappLogsPublicKey = "key";
        config.clientPolicy.companyInfo.supportEnabled = 1;
        ConfigStore.getInstance().saveConfiguration(config);
    }

    /** Ends the session before the next test's Application start (see MainActivityDashboardTest.signOut). */
    @After
    public void signOut() {
        prefs.clearUserSession();
        ConfigStore.getInstance().clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (cls == null ? Intent.ACTION_CHOOSER.equals(i.getAction())
                        : i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent shortcut(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), ShortcutHandlingActivity.class)
                .setData(Uri.parse(id));
    }

    @Test
    public void exportLogsShortcutSharesZipTheProviderOpens() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("message/rfc822");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);

        Robolectric.buildActivity(ShortcutHandlingActivity.class, shortcut("shortcut_id_export_logs")).setup();
        Intent chooser = nextStarted(null);
        assertNotNull("no share chooser", chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        Uri uri = uris.get(0);
        assertEquals(AUTHORITY, uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertEquals("PK", new String(head));
        }
    }

    @Test
    public void providerRefusesDatabaseOutsideLogFolder() throws Exception {
        File outside = new File(new File(Application.getLogDirPath()).getParentFile(), "outside.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(outside, null);
        db.execSQL("CREATE TABLE cpu (timestamp INTEGER, value TEXT)");
        db.execSQL("INSERT INTO cpu VALUES (1, 'secret')");
        db.close();
        Uri escape = Uri.parse("content://" + AUTHORITY + "/deviceinfo/" + Uri.encode("../outside") + "-cpu");
        Cursor cursor = app.getContentResolver().query(escape, null, null, null, null);
        assertNull(cursor);
    }

    private Activity fillReport(String title) {
        Activity activity = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
        ((EditText) activity.findViewById(ViewIds.issue_title)).setText(title);
        ((EditText) activity.findViewById(ViewIds.description_text)).setText("Apps behind the tunnel time out");
        ((Button) activity.findViewById(ViewIds.send_button)).performClick();
        return activity;
    }

    @Test
    public void reportIssueSendShowsSuccessMessage() throws Exception {
        fillReport("VPN down");
        String expected = app.getString(StringIds.report_issue_verify_result);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d == null ? null : d.findViewById(ViewIds.result_message);
            return msg != null && msg.getText().length() > 0;
        });
        TextView msg = ShadowDialog.getLatestDialog().findViewById(ViewIds.result_message);
        assertEquals(expected, msg.getText().toString());
        assertTrue(prefs.getLastReportIssueTime() > 0);
    }

    @Test
    public void reportIssueRefusesBlankTitle() throws Exception {
        Activity activity = fillReport("");
        EditText title = activity.findViewById(ViewIds.issue_title);
        assertEquals(app.getString(StringIds.cant_be_blank), String.valueOf(title.getError()));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getLastReportIssueTime());
    }

    @Test
    public void notificationBroadcastStoresHistoryAndOpensItsTab() throws Exception {
        prefs.setShowNotificationsForUser(true);
        DevicePreferences.getInstance().setZpnEnabled(true);
        String text = "Access to payroll.corp blocked by policy";
        String message = "{\"notificationFields\":{\"message\":\"" + text + "\",\"componentCategory\":2}}";
        JsonObject json = new JsonObject();
        json.addProperty("event", 17); // ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED
        json.addProperty("message", message);
        Intent broadcast = new Intent("landeto.tray.notification").setPackage(app.getPackageName())
                .putExtra("notifyObject", json.toString());
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();

        List<NotificationObject> rows = new DatabaseHandler(app).getNotifications(prefs.getUserObject().getUserId(), "0");
        NotificationObject row = null;
        for (NotificationObject r : rows) {
            if (text.equals(r.getNotificationText())) row = r;
        }
        assertNotNull("no history row", row);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (text.contentEquals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) posted = n;
        }
        assertNotNull("no alert posted", posted);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Bundle option = open.getBundleExtra("OPTION_TAG");
        assertEquals(StringIds.optionZpa, option.getInt("OPTION_TAG"));

        Activity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(app, NotificationDetailActivity.class).putExtra("notification", row)).setup().get();
        assertEquals(text, ((TextView) detail.findViewById(ViewIds.notification_text)).getText().toString());
    }

    @Test
    public void reauthenticateAndAuthenticateEarlyShortcutsOpenReauth() throws Exception {
        for (String id : new String[]{"shortcut_id_reauthenticate", "shortcut_id_authenticate_early"}) {
            prefs.setReauthRequested(false);
            Robolectric.buildActivity(ShortcutHandlingActivity.class, shortcut(id)).setup();
            assertNotNull(id, nextStarted(ReauthActivity.class));
        }
    }

    @Test
    public void reportIssueShortcutOpensReportForm() throws Exception {
        Robolectric.buildActivity(ShortcutHandlingActivity.class, shortcut("shortcut_id_report_issue")).setup();
        assertNotNull(nextStarted(ReportIssueActivity.class));
    }

    @Test
    public void zpaReauthWithCloudTokenAuthenticates() throws Exception {
        DevicePreferences.getInstance().setZpnEnabled(true);
        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        config.zpnObject.setZpnSignedCert("stand-in signed certificate");
        ConfigStore.getInstance().saveConfiguration(config);
        prefs.setReauthRequested(true);
        // The token the sign-in page hands back is the cloud's own signed RelayState.
        String reply = AuthLibraryInterface.getUserType("corp.example.net", "alice@corp.example", "", "", "", "", "",
                "", "", "", "", "");
        String samlUrl = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("response")
                .get("samlRequest").getAsString();
        String token = Uri.parse(samlUrl).getQueryParameter("RelayState");

        Activity reauth = Robolectric.buildActivity(ReauthActivity.class,
                new Intent(app, ReauthActivity.class).setData(Uri.parse("zsa://token?zpatoken=" + token))).setup().get();
        waitFor(reauth::isFinishing);
        assertTrue("reauth did not complete", reauth.isFinishing());
        assertEquals(false, prefs.isReauthRequired());
        assertNotNull(ConfigStore.getInstance().getConfiguration().zpnObject.getRegistrationToken());
        String success = app.getString(app.getResources().getIdentifier("zpn_authentication_success", "string", app.getPackageName()));
        boolean stored = false;
        for (NotificationObject r : new DatabaseHandler(app).getNotifications(prefs.getUserObject().getUserId(), "0")) {
            stored |= success.equals(r.getNotificationText());
        }
        assertTrue("no success notification", stored);
    }

    @Test
    public void cloudNameDialogChecksNameAgainstPatterns() throws Exception {
        ReauthActivity screen = Robolectric.buildActivity(ReauthActivity.class,
                new Intent(app, ReauthActivity.class).setData(Uri.parse("zsa://none"))).setup().get();
        screen.showCloudNameDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(ViewIds.dialogEditText);
        TextView error = dialog.findViewById(ViewIds.dialogErrorText);

        name.setText("not a cloud!");
        dialog.findViewById(ViewIds.dialogPositiveButton).performClick();
        assertEquals(android.view.View.VISIBLE, error.getVisibility());
        assertEquals("", DevicePreferences.getInstance().getAdHocCloudName());

        name.setText(" LandetoBeta ");
        dialog.findViewById(ViewIds.dialogPositiveButton).performClick();
        assertEquals("landetobeta", DevicePreferences.getInstance().getAdHocCloudName());
    }

    @Test
    public void helpPageLoadsHelpSite() {
        Activity help = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        android.webkit.WebView web = help.findViewById(ViewIds.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://help."));
    }
}
