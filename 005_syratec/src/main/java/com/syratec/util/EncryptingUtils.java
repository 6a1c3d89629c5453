/*
 * Encrypts strings to bytes or Base64 text and back with AES, using one fixed key that is set up
 * once in a static initializer. Strings become bytes through the fixed charset before encryption
 * and are rebuilt from the decrypted bytes with the same charset. Both shared Cipher objects are
 * used under the class lock, and any exception during encryption or decryption is logged and
 * turned into a null result.
 */
package com.syratec.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class EncryptingUtils
{
    private static final Logger LOG = Logger.getLogger(EncryptingUtils.class);

    private static final int[] AES_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * WARNING: DO NOT CHANGE THIS value
     */
    private static final String ENCODING_CHARSET = "UTF_16";

    /**
     * A Cipher keeps state between calls, so encryptAES and decryptAES are synchronized to keep
     * callers from using these shared instances at the same time.
     */
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;

    // initialization
    static
    {
        initAES();
    }

    public static synchronized byte[] encryptAES(String message)
    {
        try
        {
            // A null message yields null; a failed doFinal, or a cipher left null because initAES
            // failed, is logged at info level and also yields null.
            return (message != null) ? encryptCipher.doFinal(getBytes(message)) : null;
        }
        catch (Exception ex)
        {
            LOG.info("Encryption failed", ex);
            return null;
        }
    }

    public static synchronized String decryptAES(byte[] encodedMessage)
    {
        try
        {
            return (encodedMessage != null) ? getString(decryptCipher.doFinal(encodedMessage)) : null;
        }
        catch (Exception ex)
        {
            LOG.info("Decryption failed", ex);
            return null;
        }
    }

    public static String encrypt(String input)
    {
        return Base64.encode(encryptAES(input));
    }

    public static String decrypt(String input)
    {
        return decryptAES(Base64.decode(input));
    }

    private static void initAES()
    {
        try
        {
            byte[] byteKey = new byte[AES_KEY.length];

            // copy contents
            for (int i = 0; i < AES_KEY.length; i++)
            {
                // The cast keeps only the low eight bits of each int.
                byteKey[i] = (byte) AES_KEY[i];
            }

            SecretKeySpec key = new SecretKeySpec(byteKey, "AES");

            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);

            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        }
        catch (Exception e)
        {
            // A failure here is only logged, which leaves the ciphers null for later calls.
            LOG.error("Can't initialize encryption", e);
        }
    }

    private static byte[] getBytes(String message)
            throws UnsupportedEncodingException
    {
        return message.getBytes(ENCODING_CHARSET);
    }

    private static String getString(byte[] buffer)
            throws UnsupportedEncodingException
    {
        return new String(buffer, ENCODING_CHARSET);
    }

    private EncryptingUtils()
    {
    }

}
