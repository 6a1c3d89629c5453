package com.syratec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;

/** Loading and merging of trust stores. */
public final class SSLUtils {

	/** Password of the stores when none is configured (the JDK's default). */
	static final String DEFAULT_PASSWORD = "changeit";

	private SSLUtils() {
	}

	/**
	 * The trust store the JVM uses: the file of {@code javax.net.ssl.trustStore} (type
	 * {@code javax.net.ssl.trustStoreType}, password {@code javax.net.ssl.trustStorePassword}), else
	 * {@code lib/security/jssecacerts} or {@code lib/security/cacerts} of the Java home.
	 */
	public static KeyStore loadSystemStore() throws IOException, GeneralSecurityException {
		String path = System.getProperty("javax.net.ssl.trustStore");
		// An empty property counts as unset.
		if (path == null || path.isEmpty()) {
			File security = new File(System.getProperty("java.home"), "lib" + File.separator + "security");
			File jsse = new File(security, "jssecacerts");
			// jssecacerts is preferred whenever it exists, the same order the JDK's default trust
			// manager uses.
			path = (jsse.isFile() ? jsse : new File(security, "cacerts")).getPath();
		}
		return load(path, System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()),
				System.getProperty("javax.net.ssl.trustStorePassword", DEFAULT_PASSWORD));
	}

	/**
	 * The store of the file (default type, default password), or null when no file is named.
	 *
	 * @throws IOException when the file cannot be read or is not a store
	 */
	public static KeyStore loadStoreFromFile(String path) throws IOException, GeneralSecurityException {
		if (path == null || path.trim().isEmpty())
			return null;
		return load(path.trim(), KeyStore.getDefaultType(), DEFAULT_PASSWORD);
	}

	private static KeyStore load(String path, String type, String password) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, password == null ? null : password.toCharArray());
		}
		return ks;
	}

	/**
	 * A new in-memory store with the certificates of both stores (null stores are skipped). When
	 * both have a different certificate under one alias, the second one's is kept under
	 * {@code <alias>-2} (or -3...), so neither is lost.
	 */
	public static KeyStore mergeStores(KeyStore first, KeyStore second) throws IOException, GeneralSecurityException {
		KeyStore merged = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) creates an empty store. A KeyStore must be loaded before it can be
		// used.
		merged.load(null, null);
		copyCertificates(first, merged);
		copyCertificates(second, merged);
		return merged;
	}

	private static void copyCertificates(KeyStore from, KeyStore to) throws GeneralSecurityException {
		if (from == null)
			return;
		for (String alias : Collections.list(from.aliases())) {
			Certificate cert = from.getCertificate(alias);
			// Entries without a certificate are skipped. Only certificates are copied, never
			// private keys.
			if (cert == null)
				continue;
			Certificate existing = to.getCertificate(alias);
			// An equal certificate under the same alias is just written again, so duplicates are
			// not added twice.
			if (existing != null && !existing.equals(cert)) {
				String other = alias + "-2";
				// Takes the first free suffix. With alias and alias-2 both taken, the certificate
				// goes to alias-3.
				for (int i = 3; to.containsAlias(other); i++)
					other = alias + "-" + i;
				alias = other;
			}
			to.setCertificateEntry(alias, cert);
		}
	}
}
