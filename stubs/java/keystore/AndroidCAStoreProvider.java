package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host stand-in for the device's CA certificate store. Robolectric has no "AndroidCAStore" key
 * store, which the posture certificate checks read. This JCA provider of that name lists, read
 * only as on a device, the CA certificates a user has installed: addUserCertificate stands for the
 * user installing one in the settings. The start harness and the tests call install().
 */
public final class AndroidCAStoreProvider extends Provider {
    public static final String NAME = "AndroidCAStore";

    private static final Map<String, Certificate> certificates = new ConcurrentHashMap<>();

    public AndroidCAStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the device CA certificate store");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new Store();
            }
        });
    }

    /**
     * Puts a fresh provider with an empty store in place of any earlier one.
     */
    public static void install() {
        certificates.clear();
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidCAStoreProvider());
    }

    /**
     * Lists the certificate under a "user:" alias, as a user-installed CA is listed on a device.
     */
    public static void addUserCertificate(Certificate certificate) {
        certificates.put("user:" + Integer.toHexString(certificate.hashCode()) + ".0", certificate);
    }

    private static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = certificates.get(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certificates.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("The CA store is read only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("The CA store is read only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("The CA store is read only");
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            throw new KeyStoreException("The CA store is read only");
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certificates.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certificates.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
                if (entry.getValue().equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The CA store is read only");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to read: the certificates live in this provider's memory.
        }
    }
}
