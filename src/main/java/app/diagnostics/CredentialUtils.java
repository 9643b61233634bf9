package app.diagnostics;

import com.landeto.common.Logger.ZLogger;
import com.landeto.security.SHA2HashManager;

/**
 * Hashes a credential the way the policy stores it: one-time passwords as the hex SHA-256 of the
 * password, profile passwords as the authentication library's salted SHA-256.
 */
public final class CredentialUtils {

    private CredentialUtils() {
    }

    public static String hash(String credential) {
        return SHA2HashManager.calculateSHA2Hex(credential);
    }

    /**
     * Null when the library cannot hash, so that nothing matches.
     */
    public static String hashWithSalt(String credential, String salt) {
        try {
            return SHA2HashManager.calculateSHA2HashAuthLib(credential, salt);
        } catch (Exception e) {
            ZLogger.e("CredentialUtils", "hashWithSalt failed: " + e.getLocalizedMessage());
            return null;
        }
    }
}
