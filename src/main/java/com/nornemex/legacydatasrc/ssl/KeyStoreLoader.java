/*
 * Reads a password from a file and loads JKS key and trust stores from disk, logging every alias
 * and the aliases that hold private keys after each load. loadKeyStore and loadTrustStore share
 * loadStore and differ only in the label written to the log.
 */
package com.nornemex.legacydatasrc.ssl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyStoreLoader {

	public Logger logger;

	public KeyStoreLoader(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Returns only the first line of the file, without its line terminator. A null path gives
	 * null, and an empty file also gives null because readLine returns null at end of stream. The
	 * reader is closed in finally even when readLine throws.
	 */
	public String loadPasswordFromFile(String passwordFilePath) throws IOException {
		BufferedReader input = null;
		try {
			String password = null;
			if (passwordFilePath != null) {
				input = new BufferedReader(new FileReader(passwordFilePath));
				password = input.readLine();
			}
			return password;
		} finally {
			if (input != null) {
				input.close();
			}
		}
	}

	public KeyStore loadKeyStore(String keyStorePath, String password) throws IOException, KeyStoreException, CertificateException, NoSuchAlgorithmException {
		KeyStore keyStore = this.loadStore(keyStorePath, password);

		printKeyStoreLog(keyStorePath, keyStore, "KeyStore");
		return keyStore;
	}

	public KeyStore loadTrustStore(String trustStorePath, String password) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
		KeyStore keyStore = this.loadStore(trustStorePath, password);

		printKeyStoreLog(trustStorePath, keyStore, "TrustStore");
		return keyStore;
	}

	private KeyStore loadStore(String keyStorePath, String password) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		FileInputStream storeis = new FileInputStream(keyStorePath);
		try {
			// The store type is fixed to JKS, so a file in another format fails inside load.
			KeyStore ks = KeyStore.getInstance("jks");
			// password must not be null here, as toCharArray is called on it directly.
			ks.load(storeis, password.toCharArray());
			return ks;
		} finally {
			if (storeis != null) {
				storeis.close();
			}
		}
	}

	private void printKeyStoreLog(String keyStorePath, KeyStore keyStore, String type) throws KeyStoreException {
		String[] aliases = getAliases(keyStore.aliases());
		// aliases() is called twice because an Enumeration can be walked only once, and each
		// helper drains its own.
		String[] aliasesWithPrivateKeys = getAliasesWithPrivateKeys(keyStore, keyStore.aliases());

		this.logger.log(Level.INFO, "Successfully loaded " + type + " with Aliases: " + Arrays.toString(aliases) + ", Aliases-with-Private-Keys: " + Arrays.toString(aliasesWithPrivateKeys) + ", Location"
				+ ": '" + keyStorePath + "'");
	}

	private String[] getAliases(Enumeration<String> aliasesEnum) {
		List<String> result = new ArrayList<String>();
		while (aliasesEnum.hasMoreElements()) {
			result.add(aliasesEnum.nextElement());
		}
		return result.toArray(new String[result.size()]);
	}

	private String[] getAliasesWithPrivateKeys(KeyStore keyStore, Enumeration<String> aliasesEnum) throws KeyStoreException {
		List<String> result = new ArrayList<String>();
		while (aliasesEnum.hasMoreElements()) {
			String alias = aliasesEnum.nextElement();
			// Only key entries are kept. For example, a store with a key entry "server" and a
			// certificate entry "ca" logs Aliases [server, ca] in enumeration order and
			// Aliases-with-Private-Keys [server].
			if (keyStore.isKeyEntry(alias)) {
				result.add(alias);
			}
		}
		return result.toArray(new String[result.size()]);
	}

}
