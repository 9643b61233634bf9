/*
 * Reads every certificate in the Android system CA store and returns each one as a PEM-style
 * string. Any exception is logged and ends the scan, and certificates collected before the
 * exception are still returned. The method returns null, not an empty array, when nothing was
 * collected.
 */
package app.util;

import android.util.Base64;

import com.landeto.common.Logger.ZLogger;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CertUtility {

    public static String[] getSystemCaCertificates() {
        List<String> certList = new ArrayList<>();
        ZLogger.i("CertUtility", "Getting system CA certificates.");

        try {
            KeyStore ks = KeyStore.getInstance("AndroidCAStore");
            if (ks != null) {
                // The AndroidCAStore must be loaded, with no stream or password, before its
                // aliases can be listed.
                ks.load(null, null);
                ArrayList<String> aliases = Collections.list(ks.aliases());
                for (String alias : aliases) {
                    X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                    if (cert != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("-----BEGIN CERTIFICATE-----\n");
                        // Flag 0 is Base64.DEFAULT, which wraps lines and ends with a newline, so
                        // the END marker lands on its own line.
                        sb.append(Base64.encodeToString(cert.getEncoded(), 0));
                        sb.append("-----END CERTIFICATE-----");
                        certList.add(sb.toString());
                    }
                }
            } else {
                ZLogger.i("CertUtility", "Failed to open AndroidCAStore");
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace("CertUtility", "Exception while getting system certificates", e);
        }

        if(!certList.isEmpty()) {
            String[] certs = new String[certList.size()];
            certs = certList.toArray(certs);
            return certs;
        } else {
            return null;
        }
    }

}
