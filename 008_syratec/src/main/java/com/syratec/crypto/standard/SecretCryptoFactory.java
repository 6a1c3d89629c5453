package com.syratec.crypto.standard;

import com.syratec.crypto.CryptoFactory;
import com.syratec.crypto.DecryptionException;
import com.syratec.crypto.Decryptor;
import com.syratec.crypto.EncryptionException;
import com.syratec.crypto.Encryptor;
import com.syratec.crypto.EncryptorFactoryException;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption with a secret key: algorithm, mode and padding, optional parameters (e.g. the GCM
 * nonce and tag length) and additional authenticated data.
 */
public final class SecretCryptoFactory implements CryptoFactory {

	private final SecretKeySpec key;
	private final String transformation;
	private final AlgorithmParameterSpec parameterSpec;
	private final byte[] aad;

	private SecretCryptoFactory(Builder builder) {
		this.key = builder.key;
		this.transformation = builder.transformation;
		this.parameterSpec = builder.parameterSpec;
		this.aad = builder.aad;
	}

	public static Builder builder(DefaultAlgorithm algorithm, byte[] key) throws DecodeKeyException {
		if (key == null || key.length == 0) {
			throw new DecodeKeyException("No key");
		}
		return new Builder(algorithm, new SecretKeySpec(key, algorithm.getJcaName()));
	}

	public static final class Builder {
		private final SecretKeySpec key;
		private String transformation;
		private AlgorithmParameterSpec parameterSpec;
		private byte[] aad;

		private Builder(DefaultAlgorithm algorithm, SecretKeySpec key) {
			this.key = key;
			this.transformation = algorithm.getJcaName();
		}

		/** GCM pads nothing (it is a stream mode), so for GCM the padding given is not used. */
		public Builder transformation(DefaultMode mode, DefaultPadding padding) {
			String paddingName = mode == DefaultMode.GCM ? DefaultPadding.NO_PADDING.getJcaName() : padding.getJcaName();
			this.transformation = key.getAlgorithm() + "/" + mode.getJcaName() + "/" + paddingName;
			return this;
		}

		public Builder parameterSpec(AlgorithmParameterSpec parameterSpec) {
			this.parameterSpec = parameterSpec;
			return this;
		}

		/** Additional authenticated data (for AEAD modes); null for none. */
		public Builder aad(byte[] aad) {
			this.aad = aad;
			return this;
		}

		/** Checks the set-up by making a cipher of it. */
		public CryptoFactory build() throws EncryptorFactoryException {
			SecretCryptoFactory factory = new SecretCryptoFactory(this);
			try {
				factory.cipher(Cipher.ENCRYPT_MODE);
			} catch (GeneralSecurityException e) {
				throw new EncryptorFactoryException("Cannot set up " + transformation, e);
			}
			return factory;
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation);
		if (parameterSpec != null) {
			cipher.init(mode, key, parameterSpec);
		} else {
			cipher.init(mode, key);
		}
		if (aad != null) {
			cipher.updateAAD(aad);
		}
		return cipher;
	}

	@Override
	public Encryptor getEncryptor() {
		return new Encryptor() {
			@Override
			public byte[] encrypt(byte[] data) throws EncryptionException {
				try {
					return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
				} catch (GeneralSecurityException e) {
					throw new EncryptionException("Encryption failed (" + transformation + ")", e);
				}
			}
		};
	}

	@Override
	public Decryptor getDecryptor() {
		return new Decryptor() {
			@Override
			public byte[] decrypt(byte[] data) throws DecryptionException {
				try {
					return cipher(Cipher.DECRYPT_MODE).doFinal(data);
				} catch (GeneralSecurityException e) {
					throw new DecryptionException("Decryption failed (" + transformation + ")", e);
				}
			}
		};
	}
}
