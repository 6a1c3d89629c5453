package com.syratec.crypto.customer.vault;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.crypto.DecryptionException;
import com.syratec.crypto.util.AsymmetricCryptor;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VaultCryptoTest {

	@Test
	void secretOnlyDecryptsWithItsContextAndKey() throws Exception {
		JdbcVaultProvider vault = new JdbcVaultProvider(1L, null, () -> null);
		byte[] key = new byte[JdbcVaultProvider.DATA_KEY_BYTES];
		String stored = vault.encrypt("pw".getBytes(StandardCharsets.UTF_8), key, "st1".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals("pw".getBytes(StandardCharsets.UTF_8), JdbcVaultProvider.decrypt(stored, key, "st1".getBytes(StandardCharsets.UTF_8)));
		assertThrows(VaultException.class, () -> JdbcVaultProvider.decrypt(stored, key, "st2".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void masterKeyRoundTripAndMissingKey(@TempDir Path dir) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		byte[] pkcs8 = generator.generateKeyPair().getPrivate().getEncoded();
		try (FileWriter w = new FileWriter(new File(dir.toFile(), "mk.pem"))) {
			w.write("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(pkcs8) + "\n-----END PRIVATE KEY-----\n");
		}
		byte[] dataKey = { 1, 2, 3, 4 };
		String encrypted = AsymmetricCryptor.encryptBytes(dataKey, "mk", Collections.singletonList(dir.toString()));
		assertArrayEquals(dataKey, AsymmetricCryptor.decryptBytes(encrypted, "mk", Collections.singletonList(dir.toString())));
		assertThrows(DecryptionException.class,
				() -> AsymmetricCryptor.decryptBytes(encrypted, "other", Collections.singletonList(dir.toString())));
	}
}
