package com.landeto.security;

import com.google.common.io.BaseEncoding;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * SHA-1 hashing helpers.
 */
public class SHA1HashManager {

    public static String calculateSHA1Base64(String p_password) {
        //Use the Guava library to base 64 the string so we can read and understand it, and then convert byte back to string here
        return new String(BaseEncoding.base64().encode(DigestUtils.sha1(p_password)));
    }

    public static String calculateSHA1Hex(String p_password) {
        // hex-encode the digest and convert it to a string
        return new String(Hex.encodeHex(DigestUtils.sha1(p_password)));
    }

}
