/*
 * Encrypts strings with a passphrase and computes a keyed hash. encrypt draws a fresh 32-byte salt
 * and a block-sized IV, then derives a 256-bit AES key with PBKDF2 at 1000 iterations. It emits
 * salt]iv]ciphertext, each part Base64 without line wraps. decrypt splits that text on "]" and
 * repeats the same key derivation. Encryption and decryption failures are logged and become empty
 * strings, while hmacSha256 throws.
 */
package app.util;

import android.util.Base64;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.utilities.SecurityConstantsInterface;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncryption {
    /**
     * These algorithm names and the hashing key are read once, at class initialization, and shared
     * by every call.
     */
    private static final String pbkdf2Algorithm = SecurityConstantsInterface.getPBKDF2DerivationAlgorithm();
    private static final String cipherAlgorithm = SecurityConstantsInterface.getCipherAlgorithm();
    private static final SecureRandom secureRandom = new SecureRandom();
    private static final String hashingKey = SecurityConstantsInterface.getKeyForHashing();
    private static final String hashingAlgorithm = SecurityConstantsInterface.getAlgorithmForHashing();

    // Method to decrypt the encrypted text
    public static String decrypt(String encryptedText, String passphrase) {
        // The Base64 alphabet contains no "]", so the separator is unambiguous. split drops
        // trailing empty strings, so "a]b]" gives two parts and throws; this exception is raised
        // outside the try block and reaches the caller.
        String[] parts = encryptedText.split("]");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid encrypted text format");
        }

        byte[] salt = base64Decode(parts[0]);
        byte[] initializationVector = base64Decode(parts[1]);
        byte[] encryptedData = base64Decode(parts[2]);

        // The same passphrase and the salt stored in the text reproduce the encryption key. If
        // derivation fails, the key is null, cipher.init then fails inside the try block, and the
        // method returns "".
        SecretKey key = deriveKey(passphrase, salt);
        try {
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(initializationVector));
            byte[] decryptedData = cipher.doFinal(encryptedData);
            return new String(decryptedData, StandardCharsets.UTF_8);
        }catch (Exception e) {
            ZLogger.logErrorWithTrace("StringEncryption", "Exception while decrypting", e);
            // An empty result cannot be told apart from an encrypted empty plaintext.
            return "";
        }
    }

    private static SecretKey deriveKey(String passphrase, byte[] salt) {
        try {
            // A length of 256 bits yields 32 key bytes, which selects AES-256.
            PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), salt, 1000, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(pbkdf2Algorithm);
            byte[] keyBytes = factory.generateSecret(keySpec).getEncoded();
            // The bytes are tagged as an AES key whatever the PBKDF2 algorithm is, so
            // cipherAlgorithm must be an AES transformation that accepts an IV.
            return new SecretKeySpec(keyBytes, "AES");
        }catch (Exception e) {
            ZLogger.logErrorWithTrace("StringEncryption", "Exception while deriving key", e);
            return null;
        }
    }

    // Method to encrypt a string using a passphrase
    public static String encrypt(String plainText, String passphrase) {

        byte[] salt = randomSalt();
        SecretKey key = deriveKey(passphrase, salt);
        try {
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            // The IV length follows the cipher's block size, which is 16 bytes for AES.
            byte[] initializationVector = randomIv(cipher.getBlockSize());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initializationVector));
            byte[] encryptedData = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // With a 32-byte salt and a 16-byte IV, the first two parts are 44 and 24 characters
            // long.
            return String.format("%s%s%s%s%s",
                    base64Encode(salt),
                    "]",
                    base64Encode(initializationVector),
                    "]",
                    base64Encode(encryptedData));
        }catch (Exception e) {
            ZLogger.logErrorWithTrace("StringEncryption", "Exception while encrypting", e);
            return "";
        }
    }


    // Helper method to decode a base64 string
    private static byte[] base64Decode(String encoded) {
        // NO_WRAP matches base64Encode. Malformed input throws IllegalArgumentException.
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    // Method to generate a random initialization vector of the cipher's block size
    private static byte[] randomIv(int blockSize) {
        byte[] iv = new byte[blockSize];
        secureRandom.nextBytes(iv);
        return iv;
    }

    // Method to generate a random 32-byte salt
    private static byte[] randomSalt() {
        byte[] salt = new byte[32];
        secureRandom.nextBytes(salt);
        return salt;
    }

    /**
     * The key is fixed, so equal inputs always give equal Base64 outputs. On failure, only the
     * message is carried into the RuntimeException, not the cause.
     */
    public static String hmacSha256(String originalString) {
        try {
            Mac mac = Mac.getInstance(hashingAlgorithm);
            SecretKeySpec secretKeySpec = new SecretKeySpec(hashingKey.getBytes(StandardCharsets.UTF_8), hashingAlgorithm);
            mac.init(secretKeySpec);
            byte[] hmacBytes = mac.doFinal(originalString.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hmacBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("HMAC generation error: " + e.getMessage());
        }
    }

    private static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
