/*
 * Wraps an X509KeyManager so that TLS key selection always returns one configured alias or none at
 * all. chooseClientAlias accepts the alias when the delegate holds a private key under it, or when
 * the delegate lists it among its client aliases for any of the offered key types.
 * chooseServerAlias accepts it only when it appears in the delegate's server aliases for the
 * single requested key type. Returning null means no alias was chosen. Every other method passes
 * straight through to the wrapped manager.
 */
package com.nornemex.legacydatasrc.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.X509KeyManager;

public class AliasSelectorKeyManager implements X509KeyManager {

	private X509KeyManager keyManager = null;
	/**
	 * The only alias this manager ever returns, compared with equals, so case and spelling must
	 * match the store entry exactly.
	 */
	private String presentAlias;
	private Logger logger;

	public AliasSelectorKeyManager(X509KeyManager keyManager, String presentAlias, Logger logger) {
		this.keyManager = keyManager;
		this.presentAlias = presentAlias;
		this.logger = logger;

	}

	/*
	 * Is this method ever called for the ConflationHandler? i.e. the Client
	 * Socket/ChannelFactories or the ServerSocket/ChannelFactory?
	 */
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {

		this.logger.log(Level.FINE, "KeyManager: chooseClientAlias called with " + "PresentAlias: '" + this.presentAlias + "' " + "KeyTypes: '" + Arrays.toString(keyTypes) + "' " + "Issuers: '" + Arrays.toString(issuers)
				+ "'");

		// Both checks always run, with no short-circuit, so the logs show the key lookup and the
		// alias lists even when one check alone would decide.
		boolean containsPrivateKey = containsPrivateKey();
		boolean containsClientAlias = containsClientAlias(keyTypes, issuers);

		// Either check is enough. For example, if the delegate lists the alias only for "RSA" but
		// keyTypes is ["EC"], containsClientAlias is false while containsPrivateKey is true, so
		// the alias is still returned.
		boolean foundAlias = containsClientAlias || containsPrivateKey;

		if (foundAlias) {
			this.logger.log(Level.FINE, "KeyManager: Found and Using Client Alias (PresentAlias): '" + presentAlias + "'");
			return this.presentAlias;
		} else {
			this.logger.log(Level.SEVERE, "KeyManager: Did not find Client Alias (PresentAlias): '" + presentAlias + "'");
			// Null tells the caller that no client alias was chosen for this handshake.
			return null;
		}
	}

	private boolean containsPrivateKey() {

		PrivateKey privateKey = this.keyManager.getPrivateKey(this.presentAlias);
		if (privateKey != null) {
			this.logger.log(Level.FINE, "KeyManager: Found " + "PrivateKey for PresentAlias '" + this.presentAlias + "' with algorithm: " + privateKey.getAlgorithm());
			return true;

		} else {
			this.logger.log(Level.WARNING, "KeyManager: Did not find " + "PrivateKey for " + "PresentAlias '" + this.presentAlias + "''");
			return false;
		}
	}

	private boolean containsClientAlias(String[] keyTypes, Principal[] issuers) {
		String[] validAliases;
		// Key types are tried in the order given, and the first one whose alias list contains
		// presentAlias ends the search; a null list for a type is skipped.
		for (String keyType : keyTypes) {
			validAliases = this.keyManager.getClientAliases(keyType, issuers);
			this.logger.log(Level.FINE, "KeyManager: KeyType: '" + keyType + "' Client Aliases: " + Arrays.toString(validAliases) + "");
			if (validAliases != null && containsValidAlias(validAliases, this.presentAlias)) {
				return true;
			}
		}
		return false;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		this.logger.log(Level.FINEST, "KeyManager: chooseServerAlias called with " + "PresentAlias: '" + this.presentAlias + "' " + "KeyType: '" + keyType + "' " + "Issuers: " + Arrays.toString(issuers) + "");

		// Unlike the client path, there is no private-key fallback: the alias must be listed for
		// this exact key type.
		boolean foundAlias = containsServerAlias(keyType, issuers);

		if (foundAlias) {
			this.logger.log(Level.INFO, "KeyManager: Found and Using Server Alias (PresentAlias): '" + this.presentAlias + "'");
			return this.presentAlias;
		} else {
			this.logger.log(Level.SEVERE, "KeyManager: Did not find Server Alias (PresentAlias): '" + this.presentAlias + "'");
			return null;
		}

	}

	private boolean containsServerAlias(String keyType, Principal[] issuers) {
		String[] validAliases;
		validAliases = this.keyManager.getServerAliases(keyType, issuers);
		this.logger.log(Level.FINE, "KeyManager: KeyType: '" + keyType + "' Server Aliases: " + Arrays.toString(validAliases));
		if (validAliases != null && containsValidAlias(validAliases, this.presentAlias)) {
			return true;
		}
		return false;
	}

	private boolean containsValidAlias(String[] validAliases, String presentAlias) {
		for (String alias : validAliases) {
			if (alias.equals(presentAlias)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * These lookups accept any alias, not only presentAlias, because they go straight to the
	 * wrapped manager.
	 */
	public X509Certificate[] getCertificateChain(String alias) {
		return this.keyManager.getCertificateChain(alias);
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return this.keyManager.getClientAliases(keyType, issuers);
	}

	public PrivateKey getPrivateKey(String alias) {
		return this.keyManager.getPrivateKey(alias);
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return this.keyManager.getServerAliases(keyType, issuers);
	}

}
