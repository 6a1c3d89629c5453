/*
 * Hashes a stream by feeding it to a MessageDigest in 64 KiB chunks and writing the digest bytes
 * as lower-case hex, two characters per byte, so MD5 gives 32 characters. An unknown algorithm or
 * a read error becomes a HashGenerationException that keeps the original cause.
 */
package com.syratec.cc.geo.hash;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of streams as lower-case hexadecimal strings.
 */
public final class HashGeneratorUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashGeneratorUtils() {
    }

    /**
     * The MD5 of the rest of the stream, which is read to its end but not closed.
     */
    public static String generateMD5(InputStream inputStream) throws HashGenerationException {
        return hash(inputStream, "MD5");
    }

    private static String hash(InputStream inputStream, String algorithm) throws HashGenerationException {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[64 * 1024];
            // read may return fewer bytes than the buffer holds, so only the first read bytes go
            // to the digest; -1 ends the loop.
            for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                digest.update(buffer, 0, read);
            }
            byte[] hash = digest.digest();
            char[] hex = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // The high nibble is written first, and the mask after the shift drops the sign
                // bits: byte 0xA5 (-91) gives 'a' and then '5'.
                hex[2 * i] = HEX[(hash[i] >> 4) & 0xF];
                hex[2 * i + 1] = HEX[hash[i] & 0xF];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new HashGenerationException("Could not compute the " + algorithm + " hash", e);
        }
    }
}
