/*
 * Computes SHA-256 digests of a string, encoded as Base64 or lowercase hex, and forwards a user
 * name and password to AuthLibraryInterface for its hash.
 */
package com.landeto.security;

import com.google.common.io.BaseEncoding;
import com.landeto.tray.authinterface.AuthLibraryInterface;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * SHA-256 hashing helpers.
 */
public class SHA2HashManager {

    /**
     * The 32-byte digest always encodes to 44 Base64 characters ending in one '=' pad.
     */
    public static String calculateSHA2Base64(String p_password){
        return new String(BaseEncoding.base64().encode(DigestUtils.sha256(p_password)));
    }

    /**
     * The result is always 64 lowercase hex characters.
     */
    public static String calculateSHA2Hex(String p_password){
        // hex-encode the digest and convert it to a string
        return new String(Hex.encodeHex(DigestUtils.sha256(p_password)));
    }

    public static String calculateSHA2HashAuthLib(String p_user_name, String p_password) throws Exception {
        return AuthLibraryInterface.getSHA2Hash(p_user_name, p_password);
    }
}
