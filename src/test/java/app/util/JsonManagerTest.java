package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landeto.common.configObjects.AppProfilePassObject;
import com.landeto.common.configObjects.DeviceInfoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A policy reply's sections (JSON keys differ from the Java field names) parsed by the program's JsonManager. */
@RunWith(RobolectricTestRunner.class)
public class JsonManagerTest {

    @Test
    public void policyReplySectionsMapTheirJsonKeys() {
        String deviceInfo = "{\"device_id\":\"dev-42\",\"registration_timestamp\":\"1700000000\",\"loginName\":\"ann@example.com\","
                + "\"smca_response\":{\"user_id\":\"u-7\",\"proxy_username\":\"ann-proxy\",\"proxy_password\":\"pw\",\"smca_id\":\"s-9\"},"
                + "\"prezidmigration_device_id\":\"old-1\"}";
        DeviceInfoObject device = JsonManager.fromJson(deviceInfo, DeviceInfoObject.class);
        assertEquals("dev-42", device.deviceId);
        assertEquals("old-1", device.preZidMigrationDeviceId);
        assertEquals("s-9", device.smcaResponse.smcaId);
        assertTrue(device.smcaResponse.hasProxyUserName());

        DeviceInfoObject unregistered = JsonManager.fromJson("{\"smca_response\":{\"proxy_username\":\"\"}}", DeviceInfoObject.class);
        assertFalse(unregistered.smcaResponse.hasProxyUserName());

        AppProfilePassObject pass = JsonManager.fromJson(
                "{\"salt\":\"abc\",\"disablePasswordHash\":\"h1\",\"logoutPasswordHash\":\"h2\"}", AppProfilePassObject.class);
        assertEquals("abc", pass.salt);
        assertEquals("h1", pass.disablePasswordHash);
        assertEquals("h2", pass.logoutPasswordHash);
    }
}
