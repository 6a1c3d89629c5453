package com.syratec.inf.fileTransfer.protocol;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.PropUtil;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.HashSet;
import java.util.Set;

public class SFTP_JSch {
        
    /**
     * These static sets are shared by all callers and are guarded by the class lock.
     */
    private static Set<FTCredentials> encodedCredentials = new HashSet<>();
    private static Set<FTCredentials> reportedCredentials = new HashSet<>();

    /**
     * Once the encoded set grows past this size, both sets are cleared before the next add, which
     * bounds their memory. Defaults to 1024.
     */
    static int maxNumberOfEncoded = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.sftp.thresholdEncodedList", 1024);

    public static synchronized boolean isCredentialsMarkedAsEncoded(final FTCredentials credentials) {
        return encodedCredentials.contains(credentials);
    }

    public static synchronized boolean isCredentialsMarkedAsReported(final FTCredentials credentials) {
        return reportedCredentials.contains(credentials);
    }

    public static synchronized void markCredentialsAsReported(final FTCredentials credentials) {
        reportedCredentials.add(credentials);
    }

    /**
     * Clears both sets for every credential; the argument is not used.
     */
    public static synchronized void clearLists(final FTCredentials credentials) {
        encodedCredentials.clear();
        reportedCredentials.clear();
    }

    public static synchronized void clearListsIfNeededAndAdd(final FTCredentials credentials) {
        if(encodedCredentials.size() > maxNumberOfEncoded) {
            encodedCredentials.clear();
            reportedCredentials.clear();
        }
        encodedCredentials.add(credentials);
    }

    //class to map JBoss logger to the JSch implementation
    private static class SFTP_JschLogger implements Logger {

        final org.jboss.logging.Logger logger;
        final JSchLoggerHook hook;

        public SFTP_JschLogger(org.jboss.logging.Logger log, JSchLoggerHook hook) {
            logger = log;
            this.hook = hook;
        }

        /**
         * Level 1 is always reported as enabled; every other level goes through the mapping below.
         */
        public boolean isEnabled(final int i) {
            return i == 1 ? true : isEnabledReal(i);
        }

        /**
         * Levels are shifted down one step: JSch DEBUG maps to trace and JSch INFO maps to debug.
         */
        private boolean isEnabledReal(final int i) {
            switch (i) {
                case Logger.DEBUG:
                    return logger.isTraceEnabled();
                case Logger.INFO:
                    return logger.isDebugEnabled();
                case Logger.WARN:
                    return true;
                case Logger.ERROR:
                    return true;
                case Logger.FATAL:
                    return true;
                default:
                    return true;
            }
        }

        public void log(final int i, final String message) {
            // The hook sees every message, before any level filtering.
            if (hook != null) hook.onLog(i, message);
            // Nothing reaches the JBoss logger unless debug is enabled, and that includes warnings
            // and errors.
            if (logger.isDebugEnabled()) {
                if (isEnabledReal(i)) {
                    switch (i) {
                        case Logger.INFO:
                        case Logger.DEBUG:
                            logger.debug(message);
                            break;
                        case Logger.WARN:
                        case Logger.ERROR:
                        case Logger.FATAL:
                            logger.warn(message);
                            break;
                    }
                }
            }
        }
    }

    //receives every JSch log message before it is filtered by level
    public interface JSchLoggerHook{
        void onLog(final int level, final String loggerMessage);
    }

    public static Logger getJSchLogger(org.jboss.logging.Logger log, final JSchLoggerHook hook) {
        return new SFTP_JschLogger(log, hook);
    }

    /**
     * Makes a host key from the given key string
     * @param host
     * @param keyString
     * @param log - the logger - destination for error messages
     * @return host key correctly built, or null
     */
    public static HostKey getHostKey(final String host, final String keyString, final org.jboss.logging.Logger log)  throws InvalidKeyException {
        byte[] key = getKey(keyString);
        HostKey result = null;
        if(key == null){
            return result;
        }
        try {
            result = new HostKey(host, key);
            if(log.isTraceEnabled())
                log.trace("key[8]=" + (char)key[8] + ", fingerPrint = " + result.getFingerPrint(null) + ", key=" + result.getKey());
        } catch (Throwable e) {
            String message = "failed to construct the host key from the string '" + keyString + "'";
            if(keyString != null && keyString.toUpperCase().contains("PRIVATE KEY")){
                // the string itself is not logged, it may hold a private key
                message = "failed to construct the host key from the given string. Probably a private key was used where expected some public key";
            }
            // The stack trace is logged only when debug is enabled.
            if(log.isDebugEnabled())
                log.error(message, e);
            else
                log.error(message);
            throw new InvalidKeyException(e);
        }
        return result;
    }

    // This is the standard BASE64 alphabet in US-ASCII encoding (same as WIN-1252 for the given alphabet)
    private final static byte[] b64 = FTUtil.stringToByteArrayU8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");

    /**
     * Maps a base64 character to its 6-bit value. '=' and any character outside the alphabet map
     * to 0, so callers cannot tell 'A' from an invalid byte by the value alone.
     */
    private static byte val(byte foo) {
        if (foo == '=') {
            return 0;
        }

        for (int j = 0; j < b64.length; j++) {
            if (foo == b64[j]) {
                return (byte) j;
            }
        }
        return 0;
    }

    /**
     * Converts part of US-ASCII encoded string containing a base64 representation to a byte array
     *
     * @param buf
     * @param start - starting position of the base64 expression within the array buf
     * @param length - length of the base64 expression within the array buf
     * @return - a byte array containing the result of decoding
     */
    public static byte[] fromBase64(final byte[] buf, int start, int length) {
        // Sized at the input length, which is always at least the decoded length. Only the first j
        // bytes are copied out.
        byte[] foo = new byte[length];
        int j = 0;
        // Each pass decodes four input characters into up to three bytes, e.g. "TWFu" gives 3
        // bytes and "TQ==" stops after 1 byte. A padding '=' or the end of the range ends decoding
        // early.
        for (int i = start; i + 1 < start + length; i += 4) {
            foo[j] = (byte) (((val(buf[i])) << 2) | ((val(buf[i + 1]) & 0x30) >>> 4));
            if (i + 2 >= start + length || buf[i + 2] == '=') {
                j++;
                break;
            }
            foo[j + 1] = (byte) (((val(buf[i + 1]) & 0xf) << 4) | ((val(buf[i + 2]) & 0x3c) >>> 2));
            if (i + 3 >= start + length || buf[i + 3] == '=') {
                j += 2;
                break;
            }
            foo[j + 2] = (byte) (((val(buf[i + 2]) & 0x3) << 6) | (val(buf[i + 3]) & 0x3f));
            j += 3;
        }

        byte[] bar = new byte[j];
        // array index from 0 to j - 1 == length of target array - 1
        System.arraycopy(foo, 0, bar, 0, j);
        return bar;
    }

    // bounding strings around the base64 encoded key data in a key string
    private static class Signature {

        private final String begin;
        private final String end;
        private final String type;

        // constructs a signature of given type surrounded by the bounding strings
        public Signature(String type, String signature, String begin, String end) {
            this.type = type;
            this.signature = signature;
            this.begin = begin;
            this.end = end;
        }

        private final String signature;

        // the substring right after which the key might start
        public String getBegin() {
            return begin;
        }

        // the substring right before which the key might end
        public String getEnd() {
            return end;
        }
    }

    // checked in this order; in each pair { begin, end } the substring between them is assumed to be a base64 encoding of a binary key
    static final Signature[] signatures = {
        new Signature("SSHRSA", "SSHRSA", "rsa ", null),
        new Signature("SSHDSS", "SSHDSS", "dss ", null),
        new Signature("SSH key", "SSH key", "KEY-----", "-----END"),
        new Signature("SSH key", "SSH key", "KEY ----", "---- END")
    };

    /**
     * extracts a key from its representation with (base64) application-specific keywords
     * @param keyString
     * @return byte array containing the decoded base64 part of keyString, starting after the first matching signature, or throws an exception
     */
    public static byte[] getKey(String keyString) throws InvalidKeyException {
        int start = 0; // position where the base64 encoded key data begins
        // This value is overwritten on the first pass of the loop, so the search order comes only
        // from the signatures array.
        int methodSignature = keyString.indexOf("rsa ");
        for (int i = 0; i < signatures.length; i++) {
            Signature sgnt = signatures[i];
            methodSignature = keyString.indexOf(sgnt.getBegin());
            if (methodSignature < 0) {
                continue;
            }
            
            // Use the signature to try to strip the key
            start = methodSignature + sgnt.getBegin().length();
            int end = -1; //may span to the end of the string
            if (sgnt.getEnd() != null) {
                end = keyString.indexOf(sgnt.getEnd());
            }
            
            // without a usable end boundary take everything up to the end of the string
            if (end - 1 > start) {
                keyString = keyString.substring(start, end - 1);
            } else {
                keyString = keyString.substring(start);
            }
            // drop header lines ("Tag: value", with '\' continuations) of a bracketed key
            if (sgnt.getEnd() != null) {
                keyString = keyString.replaceAll("(?m)^[^:\\r\\n]*:(?:[^\\r\\n]*\\\\\\r?\\n)*[^\\r\\n]*", "");
            }
            break;
        }
        
        // The byte index i is also used as a char index into keyString, so the two line up only
        // while each character encodes to one byte.
        byte[] keyDirty = FTUtil.stringToByteArrayU8(keyString);
        
        // cleaned key string - only valid base64 characters in it
        StringBuilder sb = new StringBuilder(keyString.length());
        
        // now only keep the valid base64 characters, throwing away the others
        for (int i = 0; i < keyDirty.length; i++) {
            byte b = keyDirty[i];
            // this char is a valid base64 char
            if (b64[val(b)] == b) {
                sb.append(keyString.charAt(i));
            }
            // this char is a TERMINATOR
            if (b == ' ' || b == '=') {
                break;// jump out of the 'for' loop
            }
        }
        
        // Fewer than 10 base64 characters is treated as no key at all.
        if (sb.length() < 10) {
            throw new InvalidKeyException("Can't find the key in the string '" + keyString + "'");
        }
        
        String pureKey = sb.toString();
        return fromBase64(FTUtil.stringToByteArrayU8(pureKey), 0, pureKey.length());
    }
    
    /**
     * simply copies the stream from current position containing at most <i>length</i> characters, should be normally used for copying public keys files
     * @param is
     * @param maxLength
     * @return - a string representing the file content (e.g. a Public Key value for RSA) as US-ASCII characters
     * @throws IOException 
     */
    public static String getStreamAsString(final InputStream is, final int maxLength) throws IOException {
        // A single read call is made, so a stream that returns fewer bytes than are available
        // gives a truncated string. Each byte becomes one char with no charset decoding.
        StringBuilder sb = new StringBuilder(maxLength);
        byte[] fileContent = new byte[maxLength];
        // If the stream is already at its end, read returns -1 and the loop adds nothing.
        int rdLen = is.read(fileContent);
        for (int i = 0; i < rdLen; i++) {
            sb.append((char) fileContent[i]);
        }
        return sb.toString();
    }
    
    /**
     *
     * @param file
     * @return a string containing the whole file content
     * @throws IOException
     */
    public static String getKeyStringFromFile(final File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            // The int cast limits the buffer to the file size; files of 2 GB or more overflow it.
            return getStreamAsString(fis, (int) file.length());
        }
    }
    
    /**
     *
     * @param file
     * @return a byte array containing the key decoded from the content of the file
     * @throws IOException
     * @throws InvalidKeyException
     */
    public static byte[] getKeyFromFile(final File file) throws IOException, InvalidKeyException {
        return getKey(getKeyStringFromFile(file));
    }
}
