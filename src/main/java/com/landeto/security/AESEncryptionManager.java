/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, giving and taking Base64
 * text. Both directions rebuild the same key on every call through generateKey, which uses the
 * first 16 bytes of the SHA-1 digest of the passphrase given to the constructor. Both use the
 * UTF-8 bytes of the stored init vector string as the IV. Two instances built with the same two
 * strings can therefore decrypt each other's output. The IV string must encode to exactly 16
 * bytes, or Cipher.init throws.
 */
package com.landeto.security;

import com.google.common.io.BaseEncoding;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption and decryption with a key derived from a passphrase.
 */
public class AESEncryptionManager {
    private static final String ALGORITHM = "AES";
    private static final String CIPHER_MODE = "AES/CBC/PKCS5Padding";
    private String  encryptionKey;
    private String  initVector;

    private static final String ENCODING = "UTF-8";

    public AESEncryptionManager(String p_encryptedPassword, String p_initVector) {
        encryptionKey = p_encryptedPassword;
        initVector = p_initVector;
    }

    /**
     * The plaintext is turned into bytes with the platform default charset, and decrypt rebuilds
     * the String the same way, so a round trip keeps non-ASCII text only where both sides share
     * that default.
     */
    public String encrypt(String p_password) throws Exception {
        Key l_key = generateKey();
        Cipher l_c = Cipher.getInstance(CIPHER_MODE);
        l_c.init(Cipher.ENCRYPT_MODE, l_key, new IvParameterSpec(initVector.getBytes(ENCODING)));

        byte[] l_encryptedVal = l_c.doFinal(p_password.getBytes());

        return BaseEncoding.base64().encode(l_encryptedVal);

    }

    /**
     * A wrong key or IV, or tampered input, usually fails the padding check in doFinal and throws
     * instead of returning garbage.
     */
    public String decrypt(String p_encryptedPassword) throws Exception {
        Key l_key = generateKey();
        Cipher l_c = Cipher.getInstance(CIPHER_MODE);
        l_c.init(Cipher.DECRYPT_MODE, l_key, new IvParameterSpec(initVector.getBytes(ENCODING)));


        byte[] l_decryptedVal = l_c.doFinal(BaseEncoding.base64().decode(p_encryptedPassword));

        return new String(l_decryptedVal);
    }

    /**
     * SHA-1 yields 20 bytes, so truncating gives a 128-bit AES key whatever the passphrase length.
     */
    private Key generateKey() throws Exception {
        byte[] l_byteKey = encryptionKey.getBytes(ENCODING);

        // derive the key material with SHA-1
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(l_byteKey);

        // keep the first 128 bits as the AES key
        sha = Arrays.copyOf(sha, 16);

        Key key = new SecretKeySpec(sha, ALGORITHM);
        return key;
    }
}
