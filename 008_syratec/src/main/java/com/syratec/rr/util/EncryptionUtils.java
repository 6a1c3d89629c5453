/*
 * Encrypts and decrypts strings and byte arrays with an AES key derived from a password, carrying
 * ciphertext as Base64 text. The constructor derives the key through getKeyFromPassword and sets
 * up one cipher for each direction. Every public method runs doFinal on one of those two ciphers,
 * so an instance built from a given password reverses output made with that same password. Checked
 * cryptography exceptions are rethrown as RuntimeException.
 */
package com.syratec.rr.util;

import com.google.common.base.Charsets;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    /**
     * The salt is fixed, so one password always derives the same key; changing it leaves values
     * encrypted earlier undecryptable.
     */
    private static final String SALT = "SALT_PLACEHOLDER";
    private static final String PBKDF_2_WITH_HMAC_SHA_256 = "PBKDF2WithHmacSHA256";
    private static final String AES = "AES";

    private final Cipher encryptionCipher;
    private final Cipher decryptionCipher;

    /**
     * The key is derived once for each cipher from identical inputs, so both ciphers hold the same
     * key.
     */
    public EncryptionUtils(String password) {
        try {
            encryptionCipher = Cipher.getInstance(AES);
            encryptionCipher.init(Cipher.ENCRYPT_MODE, getKeyFromPassword(password));

            decryptionCipher = Cipher.getInstance(AES);
            decryptionCipher.init(Cipher.DECRYPT_MODE, getKeyFromPassword(password));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException | InvalidKeyException e) {
            throw new RuntimeException("Exception during encryption init", e);
        }
    }

    /**
     * Same as encrypt but takes raw bytes; the result is Base64 text, for example 16 ciphertext
     * bytes become 24 characters.
     */
    public String encryptB(byte[] value) {
        try {
            return new String(
                    Base64.getEncoder().encode(encryptionCipher.doFinal(value)),
                    Charsets.UTF_8
            );
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new RuntimeException("Exception during encryption: ", e);
        }
    }

    public String encrypt(String value) {
        try {
            return new String(
                    Base64.getEncoder().encode(encryptionCipher.doFinal(
                            value.getBytes(Charsets.UTF_8)
                    )),
                    Charsets.UTF_8
            );
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new RuntimeException("Exception during encryption: ", e);
        }
    }

    /**
     * Reverses encrypt by Base64-decoding, decrypting, and reading the bytes as UTF-8. Malformed
     * Base64 raises the decoder's IllegalArgumentException, which is not caught here.
     */
    public String decrypt(String value) {
        try {
            return new String(
                    decryptionCipher.doFinal(
                            Base64.getDecoder().decode(value)
                    ),
                    Charsets.UTF_8
            );
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new RuntimeException("Exception during decryption: ", e);
        }
    }

    /**
     * Counterpart of encryptB: returns the plaintext bytes without UTF-8 decoding.
     */
    public byte[] decryptB(String value) {
        try {
            return decryptionCipher.doFinal(
                    Base64.getDecoder().decode(value)
            );
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new RuntimeException("Exception during decryption: ", e);
        }
    }

    /**
     * PBKDF2 with HMAC-SHA256 over the password and salt, at 65536 iterations, gives a 256-bit
     * (32-byte) key. Its encoded bytes are rewrapped as an AES SecretKeySpec so that Cipher
     * accepts them as an AES key.
     */
    private static SecretKey getKeyFromPassword(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(PBKDF_2_WITH_HMAC_SHA_256);
        KeySpec spec = new PBEKeySpec(password.toCharArray(), SALT.getBytes(Charsets.UTF_8), 65536, 256);
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), AES);
    }
}
