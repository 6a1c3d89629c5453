/*
 * Creates and checks password hashes in two formats: a legacy unsalted SHA-1 digest in Base64, and
 * a salted PBKDF2 string "iterations:salt:hash". System properties, read once when the class
 * loads, choose which format new hashes use and set the iteration count, key length and salt
 * length. verifyPassword tells the two formats apart by looking for a colon. For the PBKDF2 form
 * it re-derives the key with the stored iterations, salt and length, then compares the bytes.
 */
package com.syratec.auth;

import com.syratec.util.Base64;

import de.rtner.security.auth.spi.PBKDF2Engine;
import de.rtner.security.auth.spi.PBKDF2Parameters;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class HashUtils {
    /**
     * New hashes use PBKDF2 unless the system property is "true"; changing the property after
     * class load has no effect.
     */
    private static final boolean USE_NEW_ALGORITHM = !Boolean.getBoolean("vcc.passwordHash.useOldAlgorithm");

    /**
     * Defaults are 1,300,000 iterations, a 64-byte key and a 16-byte salt; each can be overridden
     * by an integer system property.
     */
    private static final int NUM_ITERATIONS = Integer.getInteger("vcc.passwordHash.numIterations", 1300000);
    private static final int DERIVED_KEY_LEN_BYTES = Integer.getInteger("vcc.passwordHash.derivedKeyLenBytes", 64);
    private static final int SALT_LEN_BYTES = Integer.getInteger("vcc.passwordHash.saltLenBytes", 16);

    private static final String OLD_PASSWORD_HASH_ALGORITHM = "SHA-1";
    /**
     * Null makes createPasswordDigest use the platform default charset.
     */
    private static final String OLD_PASSWORD_HASH_CHARSET = null;

    public static String createPasswordHash(String password) throws NoSuchAlgorithmException {
        if (!USE_NEW_ALGORITHM) {
            return createPasswordDigest(OLD_PASSWORD_HASH_ALGORITHM, OLD_PASSWORD_HASH_CHARSET, password);
        }
        final byte[] salt = getSalt();
        final byte[] hash = calculatePBKDF2(salt, NUM_ITERATIONS, DERIVED_KEY_LEN_BYTES, password);
        // Storing the count lets verifyPassword check old hashes after the iteration property
        // changes, e.g. "1300000:<salt>:<key>".
        return NUM_ITERATIONS + ":" + Base64.encode(salt) + ":" + Base64.encode(hash);
    }

    public static boolean isOldPasswordHash(final String passwordHash) {
        // A colon marks the PBKDF2 form; a null argument throws NullPointerException here.
        return !passwordHash.contains(":");
    }

    public static boolean verifyPassword(final String expectedPasswordHash, final String enteredPassword) throws NoSuchAlgorithmException {
        if (enteredPassword == null) {
            return false;
        }

        if (isOldPasswordHash(expectedPasswordHash)) {
            final String testHash = createPasswordDigest(OLD_PASSWORD_HASH_ALGORITHM, OLD_PASSWORD_HASH_CHARSET, enteredPassword);
            return expectedPasswordHash.equals(testHash);
        }

        final String[] parts = expectedPasswordHash.split(":");

        // Iterations, salt and key length all come from the stored string. A string with fewer
        // than three parts or a non-numeric count throws instead of returning false.
        final int iterations = Integer.parseInt(parts[0]);
        final byte[] salt = Base64.decode(parts[1]);
        final byte[] hash = Base64.decode(parts[2]);

        final byte[] testHash = calculatePBKDF2(salt, iterations, hash.length, enteredPassword);
        // Prevent timing attack
        int diff = hash.length ^ testHash.length;
        for (int i = 0; i < hash.length && i < testHash.length; i++) {
            diff |= hash[i] ^ testHash[i];
        }
        return diff == 0;
    }

    private static String createPasswordDigest(
            final String hashAlgorithm,
            final String hashCharset,
            final String password
    ) throws NoSuchAlgorithmException {
        byte[] passwordBytes;
        try {
            // An unknown charset name falls back to the default charset instead of failing.
            passwordBytes = hashCharset != null ? password.getBytes(hashCharset) : password.getBytes();
        } catch (UnsupportedEncodingException e) {
            passwordBytes = password.getBytes();
        }

        MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
        md.update(passwordBytes);
        return Base64.encode(md.digest());
    }


    private static byte[] calculatePBKDF2(byte[] salt, int iterations, int derivedKeyLengthBytes, String input) {
        // The password is encoded as UTF-8 and fed to HMAC-SHA1.
        PBKDF2Parameters params = new PBKDF2Parameters("HMacSHA1", "UTF-8", salt, iterations);
        PBKDF2Engine engine = new PBKDF2Engine(params);
        return engine.deriveKey(input, derivedKeyLengthBytes);
    }

    private static byte[] getSalt() {
        // A fresh random salt per call means hashing the same password twice gives different
        // strings.
        SecureRandom sr = new SecureRandom();
        byte[] salt = new byte[SALT_LEN_BYTES];
        sr.nextBytes(salt);
        return salt;
    }

}
