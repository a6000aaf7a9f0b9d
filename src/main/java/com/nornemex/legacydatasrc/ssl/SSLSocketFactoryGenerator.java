/*
 * Builds SSL client and server socket factories from already loaded key and trust stores. Each
 * create call builds a fresh SSLContext. It takes the key and trust managers of the platform
 * default algorithms, swaps each X509 one for an alias-selecting wrapper when presentAlias or
 * acceptAlias is set, and then initialises a context for the protocol named by sslOptions.
 */
package com.nornemex.legacydatasrc.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class SSLSocketFactoryGenerator {

	private String presentAlias = null;
	private KeyStore keyStore = null;
	private KeyStore trustStore = null;
	private String acceptAlias;
	private String sslOptions;
	private Logger logger;
	private String keyStorePassword;

	/**
	 * Only stores its arguments; nothing is checked or loaded until a factory is created, despite
	 * the declared exceptions.
	 */
	public SSLSocketFactoryGenerator(String presentAlias, String acceptAlias, KeyStore keyStore, KeyStore trustStore, String keyStorePassword, String sslOptions, Logger logger) throws CertificateException,
			NoSuchAlgorithmException, KeyStoreException, IOException {
		this.presentAlias = presentAlias;
		this.acceptAlias = acceptAlias;
		this.sslOptions = sslOptions;
		this.logger = logger;
		this.keyStore = keyStore;
		this.trustStore = trustStore;
		this.keyStorePassword = keyStorePassword;
	}

	public SSLSocketFactory createSSLSocketFactory() throws IOException, GeneralSecurityException {
		return createSslContext().getSocketFactory();
	}

	public SSLServerSocketFactory createSSLServerSocketFactory() throws IOException, GeneralSecurityException {
		return createSslContext().getServerSocketFactory();
	}

	private SSLContext createSslContext() throws IOException, GeneralSecurityException {
		KeyManager[] keyManagers = getKeyManagers();
		TrustManager[] trustManagers = getTrustManagers();

		// With a null presentAlias the factory's managers keep their own alias selection; only
		// X509 instances are ever replaced, and any other managers stay in place.
		if (this.presentAlias != null) {
			for (int i = 0; i < keyManagers.length; i++) {
				if (keyManagers[i] instanceof X509KeyManager) {
					keyManagers[i] = new AliasSelectorKeyManager((X509KeyManager) keyManagers[i], this.presentAlias, this.logger);
				}
			}
		}

		if (this.acceptAlias != null) {
			for (int i = 0; i < trustManagers.length; i++) {
				if (trustManagers[i] instanceof X509TrustManager) {
					trustManagers[i] = new AliasSelectorTrustManager((X509TrustManager) trustManagers[i], this.trustStore, this.acceptAlias, this.logger);
				}
			}
		}

		// sslOptions is used as the protocol name, such as "TLS"; an unknown name makes
		// getInstance throw NoSuchAlgorithmException.
		SSLContext context = SSLContext.getInstance(this.sslOptions);
		this.logger.log(Level.INFO, "Creating new SSLContext using SSL Protocol: " + this.sslOptions);
		// A null SecureRandom makes the context use the platform default source.
		context.init(keyManagers, trustManagers, null);

		return context;
	}

	private KeyManager[] getKeyManagers() throws IOException, GeneralSecurityException {
		String algo = KeyManagerFactory.getDefaultAlgorithm();
		KeyManagerFactory kmFact = KeyManagerFactory.getInstance(algo);
		// The same password unlocks the store's key entries, so a key protected by a different
		// password makes init fail.
		kmFact.init(this.keyStore, this.keyStorePassword.toCharArray());

		return kmFact.getKeyManagers();
	}

	/**
	 * Protected so a subclass can supply other trust managers; createSslContext still wraps
	 * whatever X509 ones are returned.
	 */
	protected TrustManager[] getTrustManagers() throws IOException, GeneralSecurityException {
		String algo = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmFact = TrustManagerFactory.getInstance(algo);
		tmFact.init(this.trustStore);

		return tmFact.getTrustManagers();
	}

	/**
	 * Returns the same KeyStore instance passed to the constructor.
	 */
	public KeyStore getTrustStore() {
		return this.trustStore;
	}

}
