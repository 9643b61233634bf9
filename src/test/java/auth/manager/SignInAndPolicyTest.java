package auth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.codes.ApiErrorCode;
import app.codes.TrafficScope;
import com.landeto.business.requestcontracts.LoginRequestContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;
import callbacks.ResponseCallback;
import config.ClientConfiguration;
import requests.AppUploadRequest;
import deviceinfo.DeviceInfoRetriever;
import store.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native stand-in's sign-in and policy replies, reached through the real AuthLibraryInterface
 * bridge, parsed by the program's own managers.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAndPolicyTest {

    private static final String USER = "ann@example.com";
    private static final String CLOUD = "landeto.net";

    @Before
    public void userEntered() {
        AppPreferences.getInstance().setUserCredentials("ann", USER);
    }

    /** The configuration singleton outlives the test; a logout's clear() leaves none behind. */
    @After
    public void logOut() {
        ConfigStore.getInstance().clear();
    }

    private static ServerResponseObject signIn(String password) {
        LoginRequestContract contract = new LoginRequestContract(USER, password, "", "", CLOUD);
        contract.deviceId = "";
        contract.osInfo = "Android";
        contract.appVersion = "1.0";
        contract.deviceType = AuthManagerBase.DEVICE_TYPE;
        return new LoginManager(contract).execute();
    }

    /** Sign-in keeps the cookie; registering with it brings the policy the program then holds. */
    @Test
    public void signInCookieRegistersDeviceAndPolicyIsKept() {
        // The AUP step before sign-in, as the program runs it, leaves the configuration that
        // the cookie and the policy go into.
        boolean[] aupDone = {false};
        new AppUploadRequest(new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
                aupDone[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        }).getAup(USER, CLOUD, "mobile." + CLOUD);
        long end = System.currentTimeMillis() + 10_000;
        while (!aupDone[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(aupDone[0]);

        ServerResponseObject login = signIn("secret");
        assertTrue(login.isSuccess());
        assertEquals(ApiErrorCode.NO_ERROR.getCode(), login.getErrorCode());
        String cookie = ConfigStore.getInstance().getConfiguration().smcaRegistrationCookie;
        assertFalse(cookie == null || cookie.isEmpty());

        ServerResponseObject policy = new DeviceRegManager(TrafficScope.PROXY, USER,
                DeviceInfoRetriever.getInstance().getDeviceObject(), "", "1.0", "", cookie, CLOUD,
                "mobile." + CLOUD, "", false, 0).execute();
        assertTrue(policy.isSuccess());
        String deviceId = AppPreferences.getInstance().getUserObject().getDeviceId();
        assertFalse(deviceId == null || deviceId.isEmpty());
        ClientConfiguration kept = ConfigStore.getInstance().getConfiguration();
        assertEquals(deviceId, kept.clientPolicy.deviceInfo.deviceId);
    }

    /** A refused sign-in's error code reaches the manager's result. */
    @Test
    public void refusedSignInGivesTheCloudErrorCode() {
        ServerResponseObject login = signIn("");
        assertFalse(login.isSuccess());
        assertEquals(3032, login.getErrorCode());
    }
}
