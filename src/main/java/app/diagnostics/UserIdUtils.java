package app.diagnostics;

import android.util.Patterns;

/**
 * Checks and splits the user ids the app handles: e-mail addresses of the form user@domain.
 */
public final class UserIdUtils {

    private UserIdUtils() {
    }

    /**
     * Blanks around the address are ignored, so " b@example.com" from a comma-separated list
     * passes. A null address is not valid.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A login name is the user's e-mail address.
     */
    public static boolean isValidLoginName(String loginName) {
        return isValidEmail(loginName);
    }

    /**
     * The text after the last "@", or "" when the id has none.
     */
    public static String getDomain(String email) {
        if (email == null || email.lastIndexOf('@') < 0) {
            return "";
        }
        return email.substring(email.lastIndexOf('@') + 1);
    }
}
