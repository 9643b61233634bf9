/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. One certificate held in the stand-in key store.
 */
package com.samsung.android.knox.keystore;

import java.security.cert.Certificate;

public class CertificateInfo {

    private final Certificate certificate;
    private final boolean hasPrivateKey;
    final String alias;
    final int keystore;

    CertificateInfo(Certificate certificate, boolean hasPrivateKey, String alias, int keystore) {
        this.certificate = certificate;
        this.hasPrivateKey = hasPrivateKey;
        this.alias = alias;
        this.keystore = keystore;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public boolean getHasPrivateKey() {
        return hasPrivateKey;
    }
}
