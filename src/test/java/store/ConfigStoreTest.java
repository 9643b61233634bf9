package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landeto.common.enums.TrayNotificationControlEnum;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;

import config.ClientConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the program saves through its stores (a signed-in user, a cloud name, a client
 * configuration) reads back the same once the stores and ConfigStore are created anew, as in a
 * new process; a logout's clear() drops the saved configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void savedSessionAndConfigurationReadBackAfterRestart() throws Exception {
        // Robolectric keeps the singletons of earlier tests in this JVM, bound to their storage.
        forget(AppPreferences.class);
        forget(DevicePreferences.class);
        AppPreferences.getInstance().setUserCredentials("ann", "ann@example.com");
        AppPreferences.getInstance().setCloudName("example.net");
        AppPreferences.getInstance().setLogged(true);
        DevicePreferences.getInstance().setUserDomain("example.com");

        ClientConfiguration saved = new ClientConfiguration();
        saved.clientPolicy.companyInfo.ziaCloudName = "acme.landeto.net";
        saved.clientPolicy.companyInfo.companyId = 1234;
        saved.clientPolicy.policyVersion = 42;
        saved.oneIdDataObject.setOneIdEnabled(true);
        saved.smcaRegistrationCookie = "cookie-1";
        saved.zpaReauthNotificationUserControl = TrayNotificationControlEnum.ENABLE;
        assertTrue(ConfigStore.getInstance().saveConfiguration(saved));

        forget(AppPreferences.class);
        forget(DevicePreferences.class);
        ConfigStore restarted = storeAfterRestart();

        AppPreferences app = AppPreferences.getInstance();
        assertTrue(app.isLogged());
        assertEquals("ann@example.com", app.getUserObject().getEmail());
        assertEquals("example.net", app.getCloudName());
        assertEquals("example.com", DevicePreferences.getInstance().getUserDomain());

        ClientConfiguration read = restarted.getConfiguration();
        assertNotSame(saved, read);
        assertEquals("acme.landeto.net", read.clientPolicy.companyInfo.ziaCloudName);
        assertEquals(1234, read.clientPolicy.companyInfo.companyId);
        assertEquals(42, read.clientPolicy.policyVersion);
        assertTrue(read.oneIdDataObject.isOneIdEnabled());
        assertEquals("cookie-1", read.smcaRegistrationCookie);
        assertEquals(TrayNotificationControlEnum.ENABLE, read.zpaReauthNotificationUserControl);
        assertEquals("acme.landeto.net", restarted.getCloudName());

        restarted.clear();
        assertNull(storeAfterRestart().getConfiguration());
        ConfigStore.getInstance().clear();
    }

    /** A ConfigStore as a new process makes it: nothing held in memory, everything read from storage. */
    private static ConfigStore storeAfterRestart() throws Exception {
        Constructor<ConfigStore> constructor = ConfigStore.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Drops a store's shared instance, as a new process starts without it. */
    private static void forget(Class<?> store) throws Exception {
        Field instance = store.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
