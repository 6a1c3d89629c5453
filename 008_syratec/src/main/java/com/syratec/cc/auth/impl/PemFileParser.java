/*
 * The text is scanned for BEGIN/END blocks whose labels match. The first block labelled PRIVATE
 * KEY or RSA PRIVATE KEY is Base64-decoded and turned into a key; other blocks, such as
 * certificates, are skipped. PKCS#8 bytes go to the JDK key factories, trying RSA and then EC.
 * PKCS#1 RSA bytes are unpacked by a small DER reader into the nine integers of the CRT form and
 * rebuilt as an RSA key.
 */
package com.syratec.cc.auth.impl;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an unencrypted private key from PEM text: PKCS#8 ("PRIVATE KEY", RSA or EC) or PKCS#1
 * ("RSA PRIVATE KEY").
 */
final class PemFileParser {

    /**
     * The backreference \1 requires the END label to equal the BEGIN label; the body excludes '-',
     * so Base64 text and line breaks match but the next marker does not.
     */
    private static final Pattern PEM = Pattern.compile(
            "-----BEGIN ([A-Z ]+)-----([^-]+)-----END \\1-----");

    private PemFileParser() {
    }

    static PrivateKey loadPrivateKeyFromPemFile(String pemContent) throws GeneralSecurityException, IOException {
        if (pemContent == null) {
            throw new IOException("PEM content is empty");
        }
        Matcher m = PEM.matcher(pemContent);
        while (m.find()) {
            String label = m.group(1);
            // The MIME decoder ignores line breaks and other characters outside the Base64
            // alphabet, so wrapped PEM lines decode as one block.
            byte[] der = Base64.getMimeDecoder().decode(m.group(2).trim());
            if ("PRIVATE KEY".equals(label)) {
                return loadPkcs8(der);
            }
            if ("RSA PRIVATE KEY".equals(label)) {
                return loadPkcs1Rsa(der);
            }
        }
        throw new IOException("No unencrypted private key found in PEM content");
    }

    private static PrivateKey loadPkcs8(byte[] der) throws GeneralSecurityException {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(der);
        GeneralSecurityException last = null;
        // Both factories take the same PKCS#8 spec; an EC key fails under RSA and then succeeds
        // under EC, and if both fail the EC failure is thrown.
        for (String algorithm : new String[]{"RSA", "EC"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(spec);
            } catch (GeneralSecurityException e) {
                last = e;
            }
        }
        throw last;
    }

    /**
     * RSAPrivateKey ::= SEQUENCE { version, modulus, publicExponent, privateExponent, prime1,
     * prime2, exponent1, exponent2, coefficient }
     */
    private static PrivateKey loadPkcs1Rsa(byte[] der) throws GeneralSecurityException, IOException {
        // The outer reader consumes the SEQUENCE header; its content gets a fresh reader, so the
        // fields are read from position 0.
        DerReader seq = new DerReader(new DerReader(der).readSequence());
        // The version is read only to step past it.
        seq.readInteger(); // version
        BigInteger modulus = seq.readInteger();
        BigInteger publicExp = seq.readInteger();
        BigInteger privateExp = seq.readInteger();
        BigInteger p = seq.readInteger();
        BigInteger q = seq.readInteger();
        BigInteger dp = seq.readInteger();
        BigInteger dq = seq.readInteger();
        BigInteger qInv = seq.readInteger();
        return KeyFactory.getInstance("RSA").generatePrivate(
                new RSAPrivateCrtKeySpec(modulus, publicExp, privateExp, p, q, dp, dq, qInv));
    }

    private static final class DerReader {
        private final byte[] data;
        private int pos;

        DerReader(byte[] data) {
            this.data = data;
        }

        byte[] readSequence() throws IOException {
            return read(0x30);
        }

        BigInteger readInteger() throws IOException {
            // BigInteger's byte[] constructor reads big-endian two's complement, as DER INTEGER is
            // encoded, so the leading 0x00 of a high-bit modulus keeps it positive.
            return new BigInteger(read(0x02));
        }

        private byte[] read(int expectedTag) throws IOException {
            if (pos + 2 > data.length || (data[pos] & 0xff) != expectedTag) {
                throw new IOException("Malformed DER: expected tag " + expectedTag + " at " + pos);
            }
            pos++;
            // A length byte up to 0x7f is the length itself; above that, its low 7 bits count the
            // following big-endian length bytes, e.g. 0x82 0x01 0x00 gives 256.
            int len = data[pos++] & 0xff;
            if (len > 0x7f) {
                int n = len & 0x7f;
                len = 0;
                for (int i = 0; i < n; i++) {
                    len = (len << 8) | (data[pos++] & 0xff);
                }
            }
            // A length whose top bit lands in the int sign bit shows up as negative; the bound
            // check keeps the copy within data.
            if (len < 0 || pos + len > data.length) {
                throw new IOException("Malformed DER: bad length at " + pos);
            }
            byte[] out = new byte[len];
            System.arraycopy(data, pos, out, 0, len);
            pos += len;
            return out;
        }
    }
}
