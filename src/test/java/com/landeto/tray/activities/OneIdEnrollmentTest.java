package com.landeto.tray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.landeto.tray.activities.MainActivityDashboardTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.codes.TrafficScope;
import app.resources.ViewIds;
import com.landeto.tray.managers.AppPreferences;
import config.ClientConfiguration;
import store.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/**
 * OneID enrollment from the sign-in screen through OneIdManager and
 * the oneidentity completion handlers against the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OneIdEnrollmentTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newUser() {
        new SignInTest().newUser();
        // The host has no device id of its own.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1d7e5b4a60");
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    /** The IdP page's redirect, as the WebView hands it to the page's client. */
    private static WebResourceRequest redirect(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Sign-in screen → AUP naming a OneID domain → OpenID discovery → the IdP page; gives its start intent. */
    private Intent openIdpPage() throws Exception {
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = first.get();
        ((EditText) login.findViewById(ViewIds.username)).setText("dave@oneid.corp.example");
        login.findViewById(ViewIds.loginButton).performClick();
        Intent discovered = nextStarted();
        assertTrue("OpenID configuration fetched", discovered.getBooleanExtra("fetch_success", false));
        assertTrue(ConfigStore.getInstance().getConfiguration().oneIdDataObject.isOneIdEnabled());

        first.newIntent(discovered);
        Intent idp = nextStarted();
        assertEquals(IDPAuthActivity.class.getName(), idp.getComponent().getClassName());
        assertTrue(idp.getBooleanExtra("oneId", false));
        return idp;
    }

    /** The IdP page redirects to the app's OneID return address; gives the sign-in screen it reopens. */
    private ActivityController<LoginActivity> redirectBack(Intent idp, String code, String state) throws Exception {
        Uri authUrl = Uri.parse(idp.getStringExtra("samlUrl"));
        IDPAuthActivity page = Robolectric.buildActivity(IDPAuthActivity.class, idp).setup().get();
        WebView webView = page.findViewById(ViewIds.saml_web_view);
        String back = authUrl.getQueryParameter("redirect_uri") + "?code=" + Uri.encode(code) + "&state=" + state;
        assertTrue(new SamlWebViewClient(page, page, TrafficScope.UNKNOWN, webView)
                .shouldOverrideUrlLoading(webView, redirect(back)));
        Intent returned = nextStarted();
        assertEquals(back, returned.getStringExtra("one_id_saml_done"));
        return Robolectric.buildActivity(LoginActivity.class, returned).setup();
    }

    /**
     * The AUP reply names a OneID domain → OpenID discovery → IdP page → redirect with code and
     * state → user token → MA cloud discovery → OneID AUP → entitlements → device registration → token
     * exchange → ZIA + ZPA registration → SAML assertion → device policy → MainActivity, signed in.
     */
    @Test
    public void oneIdEnrollmentRegistersDeviceAndLandsSignedIn() throws Exception {
        Intent idp = openIdpPage();
        String state = Uri.parse(idp.getStringExtra("samlUrl")).getQueryParameter("state");
        ActivityController<LoginActivity> login = redirectBack(idp, "dave@oneid.corp.example", state);
        Intent maClouds = nextStarted();
        assertTrue("MA clouds discovered", maClouds.getBooleanExtra("ma_discovery_success", false));
        assertFalse(AppPreferences.getInstance().isLogged());

        login.newIntent(maClouds);
        Intent policy = nextStarted();
        assertNotNull("device policy fetched", policy.getStringExtra("policy_response"));
        login.newIntent(policy);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().isLogged());
        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        assertEquals("dave@oneid.corp.example", config.clientPolicy.deviceInfo.loginName);
        assertFalse(config.oneIdDataObject.getDeviceId().isEmpty());
        assertTrue(config.zpnObject.getZpnSignedCert().contains("CN="));
    }

    /**
     * A redirect whose state is not the one the sign-in sent is refused by the identity
     * server; the sign-in screen shows the server's reason and code, and nothing is registered.
     */
    @Test
    public void oneIdRedirectWithForeignStateShowsServerError() throws Exception {
        Intent idp = openIdpPage();
        ActivityController<LoginActivity> login = redirectBack(idp, "dave@oneid.corp.example", "0123456789abcdef");
        Intent error = nextStarted();
        assertEquals(3005, error.getIntExtra("one_id_show_error", 0));
        login.newIntent(error);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no error dialog", dialog);
        TextView message = dialog.findViewById(ViewIds.message_text);
        assertEquals("Authorization code or state not valid (3005)", message.getText().toString());
        assertFalse(AppPreferences.getInstance().isLogged());
        assertTrue(TextUtils.isEmpty(ConfigStore.getInstance().getConfiguration().oneIdDataObject.getDeviceId()));
    }
}
