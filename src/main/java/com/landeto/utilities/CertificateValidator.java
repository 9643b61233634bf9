/*
 * Parses a certificate string into an X509Certificate and checks it in two ways: whether it is
 * present on the device, and whether it and the device CA store certificates sign one another.
 * validateCertificate needs the certificate to be installed, found in a local key store or through
 * KnoxApiInteractor, and then either the KnoxApiInteractor signing check or a CA store certificate
 * that verifies against its public key. validateOldCertificate skips the installation check and
 * needs the certificate to verify against some CA store certificate's key, or the
 * KnoxApiInteractor check. Both public checks log their outcome and return false, not an
 * exception, on parse or key store errors.
 */
package com.landeto.utilities;

import android.util.Base64;

import com.obvevo.api.KnoxApiInteractor;
import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CertificateValidator {
	private static final String TAG = "CertificateValidator";
	private static final String BEGIN_OF_CERT = "-----BEGIN CERTIFICATE-----";
	private static final String END_OF_CERT = "-----END CERTIFICATE-----";

	/**
	 * Passes when some CA store certificate was signed with the given certificate's key, so the
	 * given certificate acts as their issuer.
	 */
	private static boolean validateCACertChainIfSignedByGivenCACert(X509Certificate postureCACertificate) {
		return validateCertDeviceCA(postureCACertificate, true);
	}

	/**
	 * Passes when the given certificate was signed with the key of some CA store certificate.
	 */
	private static boolean validateIfCertSignedByDeviceCACerts (X509Certificate userCACertificate) {
		return validateCertDeviceCA(userCACertificate, false);
	}

	/**
	 * Tries each key store type in turn and returns true at the first alias whose certificate
	 * equals postureCert. A type that cannot be created or loaded is skipped and the next one is
	 * tried. A null postureCert never matches, because equals is only called on a non-null store
	 * certificate.
	 */
	public static boolean isCertificateInstalled (X509Certificate postureCert) {
		for (String keyStoreType : new String[]{"AndroidCAStore", "AndroidKeyStore", "BKS", "JKS", "PKCS12"}) {
			try {
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				if (keyStore != null) {
					// load(null) opens the store with no input stream and no password, which is
					// how the platform-provided stores are loaded.
					keyStore.load(null);
					Enumeration<String> aliases = keyStore.aliases();
					while (aliases.hasMoreElements()) {
						X509Certificate deviceCert = (X509Certificate) keyStore.getCertificate(aliases.nextElement());
						if (deviceCert != null && deviceCert.equals(postureCert)) {
							return true;
						}
					}
				}
			} catch (KeyStoreException e) {
			} catch (IOException e) {
			} catch (NoSuchAlgorithmException e) {
			} catch (CertificateException e) {
				// Only a CertificateException reaches this log line; the three catches above drop
				// their exceptions and go on to the next store type.
				ZLogger.e(TAG, "error while validating cert" + e.getMessage());
			}
		}

		return false;
	}

	/**
	 * Walks the CA store and returns true at the first certificate for which verify succeeds. The
	 * flag sets the direction: true checks each store certificate against certToBeValidated's key,
	 * and false checks certToBeValidated against each store certificate's key. A failed verify
	 * only moves on to the next alias, and key store errors are logged and give false.
	 */
	private static boolean validateCertDeviceCA(X509Certificate certToBeValidated, boolean useCertToBeValidatedPublicKey) {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
			if (keyStore != null) {
				keyStore.load(null);
				Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements()) {
					X509Certificate deviceCert = (X509Certificate) keyStore.getCertificate(aliases.nextElement());
					// Aliases whose entry has no certificate are skipped rather than verified.
					if (deviceCert == null) {
						continue;
					}
					try {
						if (useCertToBeValidatedPublicKey) {
							deviceCert.verify(certToBeValidated.getPublicKey());
							ZLogger.d(TAG, "cert is validated by : " + deviceCert.getSubjectAlternativeNames());
						} else {
							certToBeValidated.verify(deviceCert.getPublicKey());
							ZLogger.d(TAG, "cert is signed by : " + deviceCert.getSubjectAlternativeNames());
						}

						return true;
					} catch (CertificateException |NoSuchAlgorithmException |InvalidKeyException |NoSuchProviderException |SignatureException e) {
						continue;
					}
				}
			}
		} catch (KeyStoreException |NoSuchAlgorithmException |CertificateException |IOException e) {
			ZLogger.logErrorWithTrace(TAG, "failed to get aliases of certs stored. ", e);
		}

		return false;
	}

	/**
	 * Removes the PEM header and footer markers, Base64-decodes the remainder with default flags
	 * and parses the bytes as X.509. Returns null and logs the whole input when decoding or
	 * parsing fails.
	 */
	public static X509Certificate getCertObjectFromString(String certStr) {

		 InputStream inputStream = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			String certWithoutHeaderFooterStr = certStr.replaceAll(BEGIN_OF_CERT, "");
			certWithoutHeaderFooterStr = certWithoutHeaderFooterStr.replaceAll(END_OF_CERT, "");
			byte[] decodedString = Base64.decode(certWithoutHeaderFooterStr, 0);
			 inputStream = new ByteArrayInputStream(decodedString);
			X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
			inputStream.close();
			return cert;
		} catch (IOException | CertificateException e) {
			ZLogger.e(TAG, "Error while converting certificate from string " + certStr);
		} catch (IllegalArgumentException e) {
			ZLogger.e(TAG, "decoding failed for the certStr to Base64 : " + certStr);
		}
		return null;
	}

	/**
	 * A string that does not parse gives a null certificate, which can never pass the checks
	 * below.
	 */
	public static boolean validateCertificate(	String postureCertificateStr  ) {
		X509Certificate postureCertificate = CertificateValidator.getCertObjectFromString(postureCertificateStr);
		boolean postureCertInstalled = CertificateValidator
				.isCertificateInstalled(postureCertificate);

		if (!postureCertInstalled) {
			// The KnoxApiInteractor lookup runs only when no local key store holds the
			// certificate.
			if (KnoxApiInteractor.isCertInstalled(Application.getAppContext(), postureCertificate)) {
				postureCertInstalled = true;
			}
		}

		if (!postureCertInstalled) {
			ZLogger.e(TAG, "client certificate is not installed on device");
		}

		boolean result = false;
		// Both the parsed certificate and its installation are needed before either signing check
		// runs. The KnoxApiInteractor check is tried first, and the CA store walk runs only if it
		// fails.
		if (postureCertificate != null && postureCertInstalled) {
			if (KnoxApiInteractor.verifyUserCertSignedByPostureCertKnox(Application.getAppContext(),
					postureCertificate) || CertificateValidator.validateCACertChainIfSignedByGivenCACert(postureCertificate)) {
				result = true;
			}
		}

		ZLogger.i(TAG, "validateClientCertificate  of the postureCert  : " +
				(postureCertificate != null  ? postureCertificate.getIssuerDN(): "<null>")+ (result ? ", succeeded" : ", failed"));
		return result;
    }

	public static boolean validateOldCertificate(String userCertStr) {
		X509Certificate userPK12Cert = CertificateValidator.getCertObjectFromString(userCertStr);
		boolean result = false;
		// Here the CA store walk runs first and the KnoxApiInteractor check runs only when it
		// fails. Installation is not checked in this path.
		if  (userPK12Cert != null
				&& ( CertificateValidator.validateIfCertSignedByDeviceCACerts(userPK12Cert)
				|| KnoxApiInteractor.verifyPostureCertSignedByUserCertKnox(Application.getAppContext(), userPK12Cert))) {
				result = true;
			}

		ZLogger.i(TAG, "validateOldPostureCertificate of the postureCert : " +
				(userPK12Cert != null  ? userPK12Cert.getIssuerDN(): "<null>")+ (result ? ", succeeded" : ", failed"));
		return result;
	}
}
