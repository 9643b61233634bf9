/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. An in-memory key store: the keystore argument is a bit mask, so a
 * certificate installed for 5 is listed for 1 and for 4. Credential storage is always unlocked (1).
 */
package com.samsung.android.knox.keystore;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

public class CertificateProvisioning {

    private final List<CertificateInfo> installed = new ArrayList<>();

    public int getCredentialStorageStatus() {
        return 1;
    }

    public synchronized boolean installCertificateToKeystore(String type, byte[] value, String name, String password, int keystore) {
        if (value == null || name == null) {
            return false;
        }
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(value));
            installed.add(new CertificateInfo(certificate, false, name, keystore));
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    public synchronized List<CertificateInfo> getCertificatesFromKeystore(int keystore) {
        List<CertificateInfo> result = new ArrayList<>();
        for (CertificateInfo info : installed) {
            if ((info.keystore & keystore) != 0) {
                result.add(info);
            }
        }
        return result;
    }

    public synchronized boolean deleteCertificateFromKeystore(CertificateInfo certificate, int keystore) {
        return certificate != null && (certificate.keystore & keystore) != 0 && installed.remove(certificate);
    }
}
