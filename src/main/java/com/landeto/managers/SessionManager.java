/*
 * Stores the signed-in user's session and a few app flags in one private preference file. Every
 * setter writes through the editor inherited from SharedPreferenceManager and commits
 * synchronously, so the value is written when the call returns. Getters fall back to fixed
 * defaults (false, 0 or null) when a key was never written. getInstance builds a fresh manager
 * over the application context on each call, and because every instance opens the same file name
 * they read and write the same data.
 */
package com.landeto.managers;

import android.content.Context;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.modelobjects.UserObject;

public class SessionManager extends SharedPreferenceManager {

    // Sharedpref file name
    private static final String SHARED_PREFERENCE_FILE = "LandetoAppPreferences";

    // All Shared Preferences Keys
    private static final String KEY_USERID = "userId";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_USEREMAIL = "userEmail";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_CLOUD_NAME = "cloudName";
    private static final String KEY_TUNNEL_STATUS = "tunStatus";
    private static final String KEY_UNINSTALL_REQUIRED = "uninstallRequired";
    private static final String KEY_IS_ZPA_REGISTER_REQUIRED = "isZPARegisterRequired";
    /**
     * Read by isLoggedIn and written only by setLoggedIn; storing a name and email does not change
     * it, so signing in also needs setLoggedIn(true).
     */
    private static final String KEY_IS_LOGGED = "isLogged";
    private static final String KEY_CRASHLYTICS_ENABLED = "crashlyticsEnabled";
    private static final String KEY_POSTURE_BASED_PROFILE_ENABLED = "postureBasedProfileEnabled";
    private static final String KEY_POSTURE_BASED_PROFILE_JUST_ENABLED = "postureBasedProfileJustEnabled";

    // Constructor
    public SessionManager(Context context) {
        // Every instance opens the same file, so changes made through one are seen by the others.
        super(context, SHARED_PREFERENCE_FILE);
    }

    /**
     * Create login session
     */
    public void createUserLoginSession(String userName, String userEmail) {
        // Storing name in pref
        editor.putString(KEY_USERNAME, userName);

        // Storing email in pref
        editor.putString(KEY_USEREMAIL, userEmail);

        // commit changes
        editor.commit();
    }

    /**
     * Clear session details User Preferences
     */
    public void clearUserSession() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // Commits the clear above, which removes every key in this file, including the uninstall,
        // registration and posture flags, not just the user fields.
        editor.commit();
    }

    /**
     * get stored session data as User Object
     */
    public UserObject getUserSessionObject() {
        // Missing keys give user id 0 and null strings; the fifth and seventh constructor
        // arguments are always null here.
        return new UserObject(
                sharedPreferences.getInt(KEY_USERID, 0),
                sharedPreferences.getString(KEY_USERNAME, null),
                sharedPreferences.getString(KEY_USEREMAIL, null),
                sharedPreferences.getString(KEY_CLOUD_NAME, null),
                null,
                sharedPreferences.getString(KEY_DEVICE_ID, null), null);

    }

    /**
     * Quick check for login return true if User is logged in
     **/
    public boolean isLoggedIn() {
        // Check login status
        return sharedPreferences.getBoolean(KEY_IS_LOGGED, false);
    }

    /**
     * Only writer of the logged-in flag; createUserLoginSession stores the name and email but
     * leaves this flag unchanged.
     */
    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED, isLoggedIn);
        editor.commit();
    }

    /**
     * return current status of uninstall
     **/
    public boolean isUninstallRequired() {
        ZLogger.v("SessionManager", "is uninstall called");
        // Returns false until setUninstallRequired(true) has been committed.
        return sharedPreferences.getBoolean(KEY_UNINSTALL_REQUIRED, false);
    }

    public void setUninstallRequired(boolean isUninstallRequired) {
        ZLogger.v("SessionManager", "set uninstall called " + isUninstallRequired);
        editor.putBoolean(KEY_UNINSTALL_REQUIRED, isUninstallRequired);
        editor.commit();
    }


    /**
     * return status of zpa register
     **/
    public boolean isZPARegisterRequired() {
        // Returns false until setRegisterZPARequired(true) has been committed.
        return sharedPreferences.getBoolean(KEY_IS_ZPA_REGISTER_REQUIRED, false);
    }

    public void setUserId(int userId) {
        editor.putInt(KEY_USERID, userId);
        editor.commit();
    }

    public void setUserEmail(String userEmail) {
        editor.putString(KEY_USEREMAIL, userEmail);
        editor.commit();
    }

    public void setRegisterZPARequired(boolean registerZPARequired) {
        ZLogger.v("SessionManager", "set registerZPARequired called: " + registerZPARequired);
        editor.putBoolean(KEY_IS_ZPA_REGISTER_REQUIRED, registerZPARequired);
        editor.commit();
    }


    public void setCloud(String cloudName) {
        editor.putString(KEY_CLOUD_NAME, cloudName);
        editor.commit();
    }

    /**
     * The argument is stored under the device-id key, which getUserSessionObject reads back as the
     * device id.
     */
    public void setDeviceId(String cloudName) {
        editor.putString(KEY_DEVICE_ID, cloudName);
        editor.commit();
    }
    public String getTunStatus() {
        // Returns the raw string last given to setTunStatus, or null if it was never set.
        return sharedPreferences.getString(KEY_TUNNEL_STATUS, null);
    }

    public void setTunStatus(String status) {
        editor.putString(KEY_TUNNEL_STATUS, status);
        editor.commit();
    }

    /**
     * Set crashlytics flag for user login session
     */
    public void setCrashlyticsEnabled(boolean enabled){
        editor.putBoolean(KEY_CRASHLYTICS_ENABLED, enabled);
        editor.commit();
    }

    /**
     * A session over the application context, for callers that have none of their own.
     */
    public static SessionManager getInstance() {
        // Not cached: each call opens a new manager, but all of them share the same preference
        // file.
        return new SessionManager(Application.getAppContext());
    }

    public boolean isPostureBasedProfileEnabled() {
        return sharedPreferences.getBoolean(KEY_POSTURE_BASED_PROFILE_ENABLED, false);
    }

    public void setPostureBasedProfileEnabled(boolean enabled) {
        editor.putBoolean(KEY_POSTURE_BASED_PROFILE_ENABLED, enabled);
        editor.commit();
    }

    /**
     * Set when posture-based profiles switch from disabled to enabled.
     */
    public void setPostureBasedProfileJustEnabled(boolean justEnabled) {
        editor.putBoolean(KEY_POSTURE_BASED_PROFILE_JUST_ENABLED, justEnabled);
        editor.commit();
    }
}
