package com.landeto.tray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.StringIds;
import app.resources.ViewIds;
import auth.manager.MobileIdpAutoEnrollManager;
import com.google.android.material.navigation.NavigationView;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.security.SHA2HashManager;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import store.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Sign-in and enrollment through the screens and managers against the
 * native stand-in: classic password sign-in, a wrong password, the acceptable-use policy, the
 * screen's own refusals, a refused redirect token, and MDM auto-enrollment from managed configuration; and the
 * licences a new user opens from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** Each test starts as a new user: the tests share one process, so the last one's session is dropped. */
    @Before
    public void newUser() {
        AppPreferences.getInstance().clearUserSession();
        ConfigStore.getInstance().clear();
        DevicePreferences.getInstance().setCloudName("");
    }

    /** Idles the main looper until done (background requests run on real threads), at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    private static String shownError() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no error dialog", dialog);
        TextView message = dialog.findViewById(ViewIds.message_text);
        return message.getText().toString();
    }

    /** User name → cloud mapping → AUP → user type → password → ZIA, then ZPA token → MainActivity. */
    @Test
    public void classicSignInWithPasswordLandsOnMainSignedInWithStoredPolicy() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(ViewIds.username);
        EditText password = login.findViewById(ViewIds.password);
        user.setText("alice@corp.example");
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> password.getVisibility() == View.VISIBLE);
        assertEquals("non-SAML user gets the password step", View.VISIBLE, password.getVisibility());

        password.setText("secret");
        login.findViewById(ViewIds.loginButton).performClick();
        Intent idp = nextStarted();
        // ZIA registered: the policy the stand-in computed for this user is stored.
        ClientPolicyObject policy = ConfigStore.getInstance().getConfiguration().clientPolicy;
        assertEquals("corp.example policy", policy.policyInfo.policyName);
        assertTrue(policy.companyInfo.zpaEnabledForUser);
        // Private access is entitled, so the ZPA IdP page follows.
        assertEquals(IDPAuthActivity.class.getName(), idp.getComponent().getClassName());
        assertFalse(AppPreferences.getInstance().isLogged());
        // Its address is the private-access sign-in page the AUP reply named.
        assertTrue(idp.getStringExtra("samlUrl"), idp.getStringExtra("samlUrl").startsWith("https://auth.pa."));

        // The IdP hands back the sign-in's RelayState token as the private-access token.
        String relay = Uri.parse(AppPreferences.getInstance().getDoLoginUrl()).getQueryParameter("RelayState");
        Robolectric.buildActivity(IDPAuthActivity.class,
                new Intent(app, IDPAuthActivity.class).setData(Uri.parse("zsa://token?zpatoken=" + relay))).setup();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().isLogged());
        // The private-access certificate names this device: its ZPA id, made from the device's Android id.
        String udid = UUID.nameUUIDFromBytes(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes()).toString();
        assertTrue(ConfigStore.getInstance().getConfiguration().clientPolicy.companyInfo.zpnSignedCert
                .contains("CN=" + SHA2HashManager.calculateSHA2Base64(udid) + "@corp.example\n"));
    }

    /** A password the user's company does not hold is refused on the password field, with the screen's message. */
    @Test
    public void wrongPasswordIsRefusedWithTheScreensMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(ViewIds.password);
        ((EditText) login.findViewById(ViewIds.username)).setText("alice@corp.example");
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> password.getVisibility() == View.VISIBLE);

        password.setText("not-alices-password");
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> password.getError() != null);
        assertEquals(login.getString(StringIds.loginFailed), String.valueOf(password.getError()));
        assertFalse(AppPreferences.getInstance().isZiaEnrolled());
    }

    /** A company with the acceptable-use policy on shows it during sign-in; accepting it goes on to the password step. */
    @Test
    public void aupShownAndAcceptedDuringSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.username)).setText("erin@acme.example");
        login.findViewById(ViewIds.loginButton).performClick();
        Intent aup = nextStarted();
        assertEquals(AupActivity.class.getName(), aup.getComponent().getClassName());
        assertTrue(aup.getStringExtra("AUP_DATA_KEY").startsWith("<p>Acme devices"));

        AupActivity shown = Robolectric.buildActivity(AupActivity.class, aup).setup().get();
        shown.findViewById(ViewIds.aupAcceptButton).performClick();
        Intent back = nextStarted();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().getAupAcceptedTime() > 0);
        LoginActivity resumed = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        EditText password = resumed.findViewById(ViewIds.password);
        waitFor(() -> password.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, password.getVisibility());
    }

    /** The screen refuses an empty and a malformed user name with its own messages, asking no server. */
    @Test
    public void userNameCheckedByTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(ViewIds.username);
        login.findViewById(ViewIds.loginButton).performClick();
        assertEquals(login.getString(StringIds.emptyUsername), String.valueOf(user.getError()));

        user.setText("alice");
        login.findViewById(ViewIds.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(StringIds.invalidUsername), String.valueOf(user.getError()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** A new user opens the drawer's licences, then a third-party entry, and reads its licence text. */
    @Test
    public void drawerLicencesShowThirdPartyLicenceText() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        NavigationView drawer = login.findViewById(ViewIds.navigationView);
        drawer.getMenu().performIdentifierAction(ViewIds.navLicense, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.third_party_button).performClick();
        ListView list = dialog.findViewById(ViewIds.license_list);
        int poco = 0;
        while (!"POCO".equals(list.getItemAtPosition(poco))) poco++;
        list.performItemClick(null, poco, poco);
        WebView web = dialog.findViewById(ViewIds.license_web_view);
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        String shown = shadowOf(web).getLastLoadData().data;
        assertTrue(shown, shown.contains("POCO License")
                && shown.contains("machine-executable object code generated by"));
    }

    /**
     * A SAML user is sent to the IdP page; the redirect handler refuses a token the cloud
     * did not issue (redirect-failed dialog) and registers with ZIA on the IdP's token.
     */
    @Test
    public void samlSignInRedirectHandlerRegistersWithZia() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.username)).setText("carol@sso.corp.example");
        login.findViewById(ViewIds.loginButton).performClick();
        Intent idpPage = nextStarted();
        assertEquals(IDPAuthActivity.class.getName(), idpPage.getComponent().getClassName());
        String samlUrl = idpPage.getStringExtra("samlUrl");
        assertTrue(samlUrl, samlUrl.startsWith("https://idp.sso.corp.example/saml?"));

        IDPAuthActivity refused = Robolectric.buildActivity(IDPAuthActivity.class,
                new Intent(app, IDPAuthActivity.class).setData(Uri.parse("zsa://token?token=not-a-token"))).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(ViewIds.message_text) != null);
        assertEquals(refused.getString(StringIds.redirect_failed) + " (3008)", shownError());
        assertFalse(AppPreferences.getInstance().isZiaEnrolled());

        String token = Uri.parse(samlUrl).getQueryParameter("RelayState");
        Robolectric.buildActivity(IDPAuthActivity.class,
                new Intent(app, IDPAuthActivity.class).setData(Uri.parse("zsa://token?token=" + token))).setup();
        waitFor(() -> AppPreferences.getInstance().isZiaEnrolled());
        assertTrue(AppPreferences.getInstance().isZiaEnrolled());
        assertEquals("carol@sso.corp.example", ConfigStore.getInstance().getConfiguration().clientPolicy.deviceInfo.loginName);
    }

    /** An MDM app hands its managed configuration to the main screen: the user name and the device identifier are kept apart. */
    @Test
    public void managedConfigFromTheCallingAppStoresTheUserNameAndTheDeviceIdentifier() {
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("zcc_managed_config_text", "{\"userName\":\"bob\",\"deviceIdentifier\":\"asset-42\"}");
        Robolectric.buildActivity(MainActivity.class, intent).create();
        assertEquals("bob", DevicePreferences.getInstance().getUserName());
        assertEquals("asset-42", DevicePreferences.getInstance().getExternalDeviceId());
    }

    /** Managed configuration (as an MDM pushes it) → auto-enrollment with Mobile Admin as IdP → signed in. */
    @Test
    public void mdmAutoEnrollmentFromManagedConfiguration() throws Exception {
        Bundle managed = new Bundle();
        managed.putString("cloudName", "landeto");
        managed.putString("userName", "bob");
        managed.putString("userDomain", "mdm.corp.example");
        managed.putString("autoEnrollWithMDM", "1");
        // The host counts as rooted/emulated; the MDM allows it, as the refusal rule reads.
        managed.putString("allowRunningOnRootedDevice", "1");
        managed.putString("allowRunningOnEmulator", "1");
        RestrictionsManager restrictions = (RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(restrictions).setApplicationRestrictions(managed);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        DevicePreferences device = DevicePreferences.getInstance();
        assertEquals("landeto", device.getCloudName());
        assertEquals("mdm.corp.example", device.getUserDomain());
        assertEquals(1, device.getAutoEnrollment());

        new MobileIdpAutoEnrollManager().fetchAup();
        waitFor(() -> AppPreferences.getInstance().isLogged());
        assertTrue(AppPreferences.getInstance().isLogged());
        ClientPolicyObject policy = ConfigStore.getInstance().getConfiguration().clientPolicy;
        assertEquals("bob@mdm.corp.example", policy.deviceInfo.loginName);
    }
}
