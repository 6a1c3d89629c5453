package com.syratec.crypto.util;

import com.syratec.crypto.DecryptionException;
import com.syratec.crypto.EncryptionException;
import com.syratec.crypto.standard.Format;
import com.syratec.crypto.standard.KeyData;
import com.syratec.crypto.standard.util.KeyReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;

/**
 * RSA encryption with master keys kept in PEM files. A master key "name" is the file name.pem in
 * the first of the given directories that has it; a directory written "resource://dir" is looked
 * up on the class path. The file holds the private key (PKCS#8); the public key is the one in the
 * file, or else the one of the private key. Encrypted data is Base64 text.
 */
public final class AsymmetricCryptor {

	static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
	static final String RESOURCE_PREFIX = "resource://";
	static final String KEY_FILE_SUFFIX = ".pem";

	private AsymmetricCryptor() {
	}

	/** Decrypts with the private key of the key file; the result is UTF-8 text. */
	public static String decryptString(String encrypted, String keyFilename) throws DecryptionException {
		KeyReader reader;
		try {
			reader = KeyReader.of(new File(keyFilename));
		} catch (IOException e) {
			throw new DecryptionException("Cannot read key file " + keyFilename, e);
		}
		return new String(decrypt(encrypted, privateKey(reader, keyFilename)), StandardCharsets.UTF_8);
	}

	public static byte[] decryptBytes(String encrypted, String masterKeyName, Collection<String> keyDirs) throws DecryptionException {
		KeyReader reader;
		try {
			reader = findKey(masterKeyName, keyDirs);
		} catch (IOException e) {
			throw new DecryptionException(e.getMessage(), e);
		}
		return decrypt(encrypted, privateKey(reader, masterKeyName));
	}

	public static String encryptBytes(byte[] data, String masterKeyName, Collection<String> keyDirs) throws EncryptionException {
		try {
			KeyReader reader = findKey(masterKeyName, keyDirs);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey(reader, masterKeyName));
			return Base64.getEncoder().encodeToString(cipher.doFinal(data));
		} catch (IOException | GeneralSecurityException e) {
			throw new EncryptionException("Cannot encrypt with master key " + masterKeyName, e);
		}
	}

	private static byte[] decrypt(String encrypted, PrivateKey key) throws DecryptionException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new DecryptionException("Cannot decrypt", e);
		}
	}

	static KeyReader findKey(String masterKeyName, Collection<String> keyDirs) throws IOException {
		String fileName = masterKeyName + KEY_FILE_SUFFIX;
		for (String dir : keyDirs) {
			if (dir.startsWith(RESOURCE_PREFIX)) {
				String resource = dir.substring(RESOURCE_PREFIX.length()) + "/" + fileName;
				InputStream in = AsymmetricCryptor.class.getClassLoader().getResourceAsStream(resource);
				if (in != null) {
					try (InputStream stream = in) {
						return KeyReader.of(stream);
					}
				}
			} else {
				File file = new File(dir, fileName);
				if (file.isFile()) {
					return KeyReader.of(file);
				}
			}
		}
		throw new IOException("Master key " + masterKeyName + " not found in " + keyDirs);
	}

	private static PrivateKey privateKey(KeyReader reader, String keyName) throws DecryptionException {
		try {
			KeyData data = reader.read(Format.PKCS8PrivateKeyInfo);
			if (data == null) {
				throw new DecryptionException("No private key in " + keyName);
			}
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(data.getEncoded()));
		} catch (IOException | GeneralSecurityException e) {
			throw new DecryptionException("Bad private key in " + keyName, e);
		}
	}

	private static PublicKey publicKey(KeyReader reader, String keyName) throws IOException, GeneralSecurityException {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		KeyData data = reader.read(Format.SubjectPublicKeyInfo);
		if (data != null) {
			return factory.generatePublic(new X509EncodedKeySpec(data.getEncoded()));
		}
		data = reader.read(Format.PKCS8PrivateKeyInfo);
		if (data == null) {
			throw new IOException("No key in " + keyName);
		}
		PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(data.getEncoded()));
		if (!(privateKey instanceof RSAPrivateCrtKey)) {
			throw new IOException("The public key cannot be derived from the private key of " + keyName);
		}
		RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
		BigInteger modulus = crt.getModulus();
		return factory.generatePublic(new RSAPublicKeySpec(modulus, crt.getPublicExponent()));
	}
}
