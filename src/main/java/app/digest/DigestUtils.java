/*
 * Computes MD5 and SHA-256 hashes of byte arrays, or of strings encoded as UTF-8 first, through
 * the JDK MessageDigest. Each hash call gets a fresh digest instance from getDigest, so no digest
 * state is shared between calls. getDigest turns the checked NoSuchAlgorithmException into an
 * unchecked IllegalArgumentException, so callers need no try block.
 */
package app.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.StringUtils;

public class DigestUtils {
    public static MessageDigest getDigest(String algorithm) {
        try {
            return createDigest(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest getMd5Digest() {
        return getDigest("MD5");
    }

    private static MessageDigest createDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    public static MessageDigest getSha256Digest() {
        return getDigest("SHA-256");
    }

    /**
     * Encoding as UTF-8 rather than the platform charset means the same text always hashes to the
     * same bytes on any device.
     */
    public static byte[] md5OfString(String str) {
        return md5OfBytes(StringUtils.getBytesUtf8(str));
    }

    public static byte[] md5OfBytes(byte[] bytes) {
        return getMd5Digest().digest(bytes);
    }

    public static byte[] sha256OfString(String str) {
        return sha256OfBytes(StringUtils.getBytesUtf8(str));
    }

    public static byte[] sha256OfBytes(byte[] bytes) {
        return getSha256Digest().digest(bytes);
    }
}
