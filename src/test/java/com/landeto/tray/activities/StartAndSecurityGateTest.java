package com.landeto.tray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringIds;

import com.landeto.tray.application.Application;
import com.landeto.tray.managers.DevicePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/**
 * The app start (Application, MainActivity, a signed-out user handed to LoginActivity) and the
 * security gate BaseActivity runs on every screen, each check fed the device state it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSecurityGateTest {

    @After
    public void clearDeviceState() {
        // DevicePreferences is a process-wide singleton: the next test starts from the defaults again.
        DevicePreferences.getInstance().setRootStatus(false);
        DevicePreferences.getInstance().setAllowRunningOnRootedDevice(false);
    }

    /**
     * RootBeer finds su on the host, so the Application's background check stores "rooted"; the managed config that
     * allows rooted devices lets a test reach the gate's later checks.
     */
    private static void allowRootedDevice() {
        DevicePreferences.getInstance().setAllowRunningOnRootedDevice(true);
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the gate shows a dialog", dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void start_signedOutUserIsSentFromMainToLogin() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        assertEquals(app, Application.getAppContext());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        allowRootedDevice();

        MainActivity main = startMain();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("MainActivity hands a signed-out user on", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("a device that passes the gate sees no gate dialog", null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gate_emulatorRefusedBeforeSignIn_andOkExitsTheProcess() {
        ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:13/TE1A/1:userdebug/test-keys");

        startMain();

        assertEquals(text(StringIds.emulator_not_allowed), shownMessage());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Integer.valueOf(0), exitStatusOnClick(dialog));
    }

    @Test
    public void gate_rootedDeviceRefused_fromTheStoredCheckResult() {
        DevicePreferences.getInstance().setRootStatus(true);

        startMain();

        assertEquals(text(StringIds.rooted_device_not_allowed), shownMessage());
    }

    @Test
    public void gate_debuggablePackageFailsIntegrityCheck() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        startMain();

        assertEquals(text(StringIds.integrity_check_failed), shownMessage());
    }

    @Test
    public void gate_missingNotificationPermission_isAskedForOnce() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        allowRootedDevice();

        MainActivity main = startMain();

        assertEquals(String.format(text(StringIds.missing_permissions_format), "Post Notification"),
                shownMessage());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(isCancelable(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission()
                .requestedPermissions[0]);
        assertFalse(dialog.isShowing());
        assertTrue(DevicePreferences.getInstance().isNotificationPermissionRequested());
    }

    private static boolean isCancelable(Dialog dialog) {
        return org.robolectric.util.ReflectionHelpers.getField(dialog, "mCancelable");
    }

    /** Clicks the dialog's OK with the process exit trapped, and gives the status the code exits with (null: none). */
    @SuppressWarnings("removal")
    private static Integer exitStatusOnClick(AlertDialog dialog) {
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException trapped) {
            // the code's exit path ran
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
