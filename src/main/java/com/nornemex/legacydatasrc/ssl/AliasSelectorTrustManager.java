/*
 * Wraps an X509TrustManager to pin server certificates to one trust store entry.
 * checkServerTrusted first lets the delegate validate the chain as usual. It then requires the
 * peer's leaf certificate, at index 0, to equal the certificate stored under acceptAlias. Client
 * checks and accepted issuers are delegated unchanged.
 */
package com.nornemex.legacydatasrc.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.X509TrustManager;

public class AliasSelectorTrustManager implements X509TrustManager {

	private X509TrustManager trustManager;
	private KeyStore trustStore;
	private String acceptAlias;
	private Logger logger;

	public AliasSelectorTrustManager(X509TrustManager trustManager, KeyStore trustStore, String acceptAlias, Logger logger) {
		this.trustManager = trustManager;
		this.trustStore = trustStore;
		this.acceptAlias = acceptAlias;
		this.logger = logger;
	}

	public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
		// Client certificates get only the delegate's validation; no alias pinning applies here.
		this.trustManager.checkClientTrusted(x509Certificates, authType);
	}

	public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
		try {
			// The delegate runs first, so a chain that fails normal validation is rejected with
			// the delegate's exception before any pin comparison.
			this.trustManager.checkServerTrusted(x509Certificates, authType);

			// The entry is read from the trust store on every handshake, not cached at
			// construction.
			Certificate certificate = this.trustStore.getCertificate(this.acceptAlias);
			/*
			 * We are extra paranoid here and check that the Certificate
			 * returned from the peer matches the entry from the keyStore we are
			 * expecting.
			 */
			if (!certificate.equals(x509Certificates[0])) {
				// Throwing here fails the handshake even though the chain itself validated.
				throw new CertificateException("TrustManager: Sorry we were not" + " expecting this certificate for this peer. " + "We only trust this Certificate Alias (AcceptAlias): '"
						+ this.acceptAlias + "'");
			}

			this.logger.log(Level.FINE, "TrustManager: Peer Certificate matches" + " trusted Certificate from " + "config with Certificate Alias (AcceptAlias): '" + this.acceptAlias + "'");

		} catch (KeyStoreException e) {
			// KeyStoreException is wrapped because this interface method may only throw
			// CertificateException.
			throw new CertificateException(e);
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return this.trustManager.getAcceptedIssuers();
	}

}
