/*
 * Implements the vault over JDBC for one key holder, and each public call opens its own connection
 * from the supplier and closes it. prepareDbSchema creates the three tables; if the holder has no
 * key_holder row, it makes a random data key, stores it encrypted under the named master key and
 * points the holder at it. Adding or updating a secret encrypts it under the holder's current data
 * key and stores that key's id beside the ciphertext. Reading decrypts with the key named on the
 * row, not the current one. The context is passed to the cipher as additional authenticated data.
 */
package com.syratec.crypto.customer.vault;

import com.syratec.crypto.CryptoFactory;
import com.syratec.crypto.DecryptionException;
import com.syratec.crypto.EncryptionException;
import com.syratec.crypto.EncryptorFactoryException;
import com.syratec.crypto.standard.DecodeKeyException;
import com.syratec.crypto.standard.DefaultAlgorithm;
import com.syratec.crypto.standard.DefaultMode;
import com.syratec.crypto.standard.DefaultPadding;
import com.syratec.crypto.standard.SecretCryptoFactory;
import com.syratec.crypto.util.AsymmetricCryptor;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.spec.GCMParameterSpec;

/**
 * The vault in the tables data_key (data keys encrypted under a master key), key_holder (the
 * current data key of an owner) and secret_vault (the secrets). A secret is stored as Base64 of
 * the nonce followed by its AES/GCM ciphertext and tag.
 */
class JdbcVaultProvider implements CustomerVaultProvider {

	/**
	 * 32 random bytes, the size of an AES-256 key.
	 */
	static final int DATA_KEY_BYTES = 32;
	/**
	 * The nonce and tag sizes can be set by system properties, with defaults of 12 bytes and 128
	 * bits. Stored text does not record the nonce size, so decrypt splits at this same length.
	 */
	static final int NONCE_LENGTH_BYTES = Integer.getInteger("five9.crypto.customer.vault.nonceLengthBytes", 12);
	static final int GCM_TAG_LENGTH_BITS = Integer.getInteger("five9.crypto.customer.vault.gcmTagLengthBits", 128);
	/**
	 * A comma-separated list, split at commas with any surrounding whitespace, of the places where
	 * AsymmetricCryptor looks for master keys.
	 */
	static final Collection<String> MASTER_KEY_DIRS = Arrays.asList(System.getProperty("five9.crypto.customer.vault.masterKeyDirs",
			"/home/five9inf/ssl,/etc/vcc/ssl,/home/five9inf/vcc/ssl,resource://master-keys").split("\\s*,\\s*"));

	/**
	 * With IF NOT EXISTS, running these again leaves existing tables as they are.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE IF NOT EXISTS data_key (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, domain_fk BIGINT NULL,"
					+ " key_ciphertext TEXT NOT NULL, master_key_name VARCHAR(255) NOT NULL)",
			"CREATE TABLE IF NOT EXISTS key_holder (id BIGINT NOT NULL PRIMARY KEY, data_key_fk BIGINT NOT NULL)",
			"CREATE TABLE IF NOT EXISTS secret_vault (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, ciphertext TEXT NOT NULL,"
					+ " data_key_fk BIGINT NOT NULL)" };

	/**
	 * The key_holder row id whose data_key_fk names the current data key.
	 */
	private final long holderId;
	/**
	 * Written to data_key.domain_fk; null becomes SQL NULL, as for the main vault.
	 */
	private final Long domainId;
	private final ConnectionSupplier connections;
	private final SecureRandom random = new SecureRandom();

	JdbcVaultProvider(long holderId, Long domainId, ConnectionSupplier connections) {
		this.holderId = holderId;
		this.domainId = domainId;
		this.connections = connections;
	}

	/**
	 * Pairs a data_key row id with the decrypted key bytes, so writes can record which key
	 * encrypted a secret.
	 */
	private static final class DataKey {
		final long id;
		final byte[] key;

		DataKey(long id, byte[] key) {
			this.id = id;
			this.key = key;
		}
	}

	@Override
	public void prepareDbSchema(String masterKeyName) throws VaultException {
		try (Connection conn = connections.get()) {
			try (Statement st = conn.createStatement()) {
				for (String ddl : SCHEMA) {
					st.executeUpdate(ddl);
				}
			}
			// A holder that already has a key_holder row keeps its key; only the tables are
			// created.
			if (currentDataKeyRow(conn) != null) {
				return;
			}
			byte[] key = new byte[DATA_KEY_BYTES];
			random.nextBytes(key);
			String ciphertext = AsymmetricCryptor.encryptBytes(key, masterKeyName, MASTER_KEY_DIRS);
			long dataKeyId;
			try (PreparedStatement ps = conn.prepareStatement(
					"INSERT INTO data_key (domain_fk, key_ciphertext, master_key_name) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
				if (domainId == null) {
					ps.setNull(1, Types.BIGINT);
				} else {
					ps.setLong(1, domainId);
				}
				ps.setString(2, ciphertext);
				ps.setString(3, masterKeyName);
				ps.executeUpdate();
				// The generated data_key id is what the key_holder row below points to.
				dataKeyId = generatedId(ps);
			}
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO key_holder (id, data_key_fk) VALUES (?, ?)")) {
				ps.setLong(1, holderId);
				ps.setLong(2, dataKeyId);
				ps.executeUpdate();
			}
		} catch (SQLException | EncryptionException e) {
			throw new VaultException("Cannot prepare the vault of key holder " + holderId, e);
		}
	}

	@Override
	public long addNewSecret(byte[] secret, byte[] context) throws VaultException {
		try (Connection conn = connections.get()) {
			// Fails with VaultException until prepareDbSchema has set up the holder.
			DataKey dataKey = currentDataKey(conn);
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO secret_vault (ciphertext, data_key_fk) VALUES (?, ?)",
					Statement.RETURN_GENERATED_KEYS)) {
				// encrypt draws a fresh nonce on each call, so the same secret stored twice gives
				// different text.
				ps.setString(1, encrypt(secret, dataKey.key, context));
				ps.setLong(2, dataKey.id);
				ps.executeUpdate();
				return generatedId(ps);
			}
		} catch (SQLException e) {
			throw new VaultException("Cannot add a secret", e);
		}
	}

	@Override
	public byte[] getSecret(long secretId, byte[] context) throws VaultException {
		try (Connection conn = connections.get()) {
			String ciphertext;
			long dataKeyId;
			try (PreparedStatement ps = conn.prepareStatement("SELECT ciphertext, data_key_fk FROM secret_vault WHERE id=?")) {
				ps.setLong(1, secretId);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						// Thrown inside the try but not a SQLException, so it reaches the caller
						// unwrapped.
						throw new VaultException("No secret " + secretId);
					}
					ciphertext = rs.getString(1);
					dataKeyId = rs.getLong(2);
				}
			}
			// Uses the data key recorded on the row, which may differ from the holder's current
			// key.
			return decrypt(ciphertext, dataKey(conn, dataKeyId), context);
		} catch (SQLException e) {
			throw new VaultException("Cannot read secret " + secretId, e);
		}
	}

	@Override
	public void updateSecret(long secretId, byte[] secret, byte[] context) throws VaultException {
		try (Connection conn = connections.get()) {
			DataKey dataKey = currentDataKey(conn);
			try (PreparedStatement ps = conn.prepareStatement("UPDATE secret_vault SET ciphertext=?, data_key_fk=? WHERE id=?")) {
				// Re-encrypts under the current key with a new nonce and repoints data_key_fk to
				// it.
				ps.setString(1, encrypt(secret, dataKey.key, context));
				ps.setLong(2, dataKey.id);
				ps.setLong(3, secretId);
				// No updated row means no secret with that id.
				if (ps.executeUpdate() == 0) {
					throw new VaultException("No secret " + secretId);
				}
			}
		} catch (SQLException e) {
			throw new VaultException("Cannot update secret " + secretId, e);
		}
	}

	@Override
	public void deleteSecret(long secretId) throws VaultException {
		try (Connection conn = connections.get();
				PreparedStatement ps = conn.prepareStatement("DELETE FROM secret_vault WHERE id=?")) {
			ps.setLong(1, secretId);
			// Deleting an id that does not exist changes no row and raises no error.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new VaultException("Cannot delete secret " + secretId, e);
		}
	}

	/**
	 * Needs a statement prepared with RETURN_GENERATED_KEYS, and reads only the first generated
	 * key.
	 */
	private static long generatedId(PreparedStatement ps) throws SQLException {
		try (ResultSet keys = ps.getGeneratedKeys()) {
			if (!keys.next()) {
				throw new SQLException("No id generated");
			}
			return keys.getLong(1);
		}
	}

	/** Id of the holder's current data key, or null. */
	private Long currentDataKeyRow(Connection conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT data_key_fk FROM key_holder WHERE id=?")) {
			ps.setLong(1, holderId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : null;
			}
		}
	}

	private DataKey currentDataKey(Connection conn) throws SQLException, VaultException {
		Long id = currentDataKeyRow(conn);
		if (id == null) {
			throw new VaultException("Unable to find current data key for holderId " + holderId);
		}
		return new DataKey(id, dataKey(conn, id));
	}

	/**
	 * Reads any data_key row by id, whatever its holder.
	 */
	private static byte[] dataKey(Connection conn, long dataKeyId) throws SQLException, VaultException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT key_ciphertext, master_key_name FROM data_key WHERE id=?")) {
			ps.setLong(1, dataKeyId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new VaultException("No data key " + dataKeyId);
				}
				// Decrypts with the master key named on the row itself, so keys under different
				// master keys can coexist.
				return AsymmetricCryptor.decryptBytes(rs.getString(1), rs.getString(2), MASTER_KEY_DIRS);
			}
		} catch (DecryptionException e) {
			throw new VaultException("Cannot decrypt data key " + dataKeyId, e);
		}
	}

	/**
	 * Builds AES/GCM with the given nonce and tag length and the context as AAD. Decrypting with a
	 * different context or key fails the tag check.
	 */
	private static CryptoFactory cipher(byte[] key, byte[] nonce, byte[] context) throws VaultException {
		try {
			return SecretCryptoFactory.builder(DefaultAlgorithm.AES, key)
					.transformation(DefaultMode.GCM, DefaultPadding.PKCS5_PADDING)
					.parameterSpec(new GCMParameterSpec(GCM_TAG_LENGTH_BITS, nonce))
					.aad(context)
					.build();
		} catch (DecodeKeyException | EncryptorFactoryException e) {
			throw new VaultException("Cannot set up the secret cipher", e);
		}
	}

	String encrypt(byte[] secret, byte[] key, byte[] context) throws VaultException {
		byte[] nonce = new byte[NONCE_LENGTH_BYTES];
		random.nextBytes(nonce);
		try {
			byte[] encrypted = cipher(key, nonce, context).getEncryptor().encrypt(secret);
			// Lays out the nonce first and the encryptor's output after it. With the default
			// 12-byte nonce, result[0..11] is the nonce and the output starts at index 12.
			byte[] result = Arrays.copyOf(nonce, nonce.length + encrypted.length);
			System.arraycopy(encrypted, 0, result, nonce.length, encrypted.length);
			return Base64.getEncoder().encodeToString(result);
		} catch (EncryptionException e) {
			throw new VaultException("Cannot encrypt the secret", e);
		}
	}

	static byte[] decrypt(String ciphertext, byte[] key, byte[] context) throws VaultException {
		byte[] data = Base64.getDecoder().decode(ciphertext);
		// Data only as long as the nonce, for example 12 bytes by default, has nothing left to
		// decrypt.
		if (data.length <= NONCE_LENGTH_BYTES) {
			throw new VaultException("Secret data too short");
		}
		byte[] nonce = Arrays.copyOf(data, NONCE_LENGTH_BYTES);
		byte[] encrypted = Arrays.copyOfRange(data, NONCE_LENGTH_BYTES, data.length);
		try {
			return cipher(key, nonce, context).getDecryptor().decrypt(encrypted);
		} catch (DecryptionException e) {
			// A wrong context or data key ends here, as does tampered data.
			throw new VaultException("Cannot decrypt the secret (wrong context?)", e);
		}
	}
}
