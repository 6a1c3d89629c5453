/*
 * Static helpers that turn remote file names into forms a target server accepts, build an X.509
 * trust manager, pick an upload name that does not clash, and look up a domain's host name. quote
 * chooses between Windows-style sanitizing and translation followed by length trimming, driven by
 * the destination's credentials and its name. Trust material comes from one supplied certificate
 * or, when none is given, from the JVM cacerts store loaded once at class initialization.
 * getRemoteFile asks the client whether names exist to append "(n)" counters.
 */
package com.syratec.filetransfer.common;

import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferUtil {
    private static final Logger log = LoggerFactory.getLogger(FileTransferUtil.class);

    /**
     * Limit per path component, applied by trimFilenames and quoteWin32File.
     */
    final static int MAX_FILENAME_LENGTH = 255;
    /**
     * Limit for the whole path built by quoteWindowsNamingConventions.
     */
    final static int WINDOWS_API_MAX_PATH = 260;
    private static final char[] windowsReservedCharacters = new char[] { '<', '>', ':', '"', '/', '\\', '|', '?', '*' };
    private static final String[] windowsReservedNames = new String[] { "CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4",
            "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4",
            "LPT5", "LPT6", "LPT7", "LPT8", "LPT9" };

    /**
     * Loaded once when the class initializes; null if loading failed, in which case a blank
     * certificate leads to TrustManagerFactory.init(null), which uses the provider's default trust
     * source.
     */
    private static final KeyStore defaultJvmKeystore = initDefaultJvmKeystore();

    private FileTransferUtil() {
    }

    /**
     * Backslashes become '/' before splitting, so both separator styles work; each component is
     * cleaned on its own, e.g. "a\\b:c/CON.txt" gives "a/b-c/-CON-.txt". split drops trailing
     * empty parts, so "a/b/" becomes "a/b", and the result is cut to 260 characters.
     */
    public static String quoteWindowsNamingConventions(String remote) {
        if (remote == null || remote.isEmpty()) return remote;
        char separator = '/';
        final StringBuilder sb = new StringBuilder(remote.length());
        final String[] dir = remote.replace('\\', '/').split(String.valueOf(separator));
        for (int i = 0; i < dir.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(quoteWin32File(dir[i]));
        }
        if (sb.length() < WINDOWS_API_MAX_PATH)
            return sb.toString();
        else
            return sb.substring(0, WINDOWS_API_MAX_PATH);
    }

    private static String quoteWin32File(String filename) {
        char to = '-';

        // replace reserved characters
        char[] buf = filename.toCharArray();
        for (int i = 0; i < buf.length; i++) {
            for (char c : windowsReservedCharacters) {
                if (buf[i] == c) {
                    buf[i] = to;
                    break;
                }
            }
            // Character codes 0 to 31 are replaced as well.
            if (buf[i] <= 31) // control characters
                buf[i] = to;
        }
        // no dots at the end
        if (buf.length > 1 && buf[buf.length - 1] == '.') {
            buf[buf.length - 1] = to;
        }

        // replace reserved names
        String basename = new String(buf);
        String extension = "";
        // The base name ends at the first dot, so "con.tar.gz" has base "con" and extension
        // ".tar.gz", and still matches a reserved name.
        for (int i = 0; i < buf.length; i++) {
            if (buf[i] == '.') {
                basename = new String(buf, 0, i);
                extension = new String(buf, i, buf.length - i);
                break;
            }
        }
        for (String reserved : windowsReservedNames) {
            // Case-insensitive match wrapped in dashes, e.g. "nul.txt" becomes "-nul-.txt".
            if (reserved.equalsIgnoreCase(basename)){
                basename = '-' + basename + '-';
                break;
            }
        }
        String result = basename + extension;
        if (result.length() <= MAX_FILENAME_LENGTH)
            return result;
        else
            return result.substring(0, MAX_FILENAME_LENGTH);
    }

    public static String quote(String remote, boolean windowsNamingConventions) {
        if (windowsNamingConventions)
            return quoteWindowsNamingConventions(remote);
        else
            return trimFilenames(FileNameFormat.translateRemoteFilename(remote));
    }

    /**
     * Returns the input unchanged when remote, the destination or its credentials are null. The
     * name flags override the credentials flag, and "tr=1" is checked first, so a name containing
     * both flags translates.
     */
    public static String quote(String remote, FTPDestinationValue ftpDestinationValue) {
        if (remote == null || ftpDestinationValue == null || ftpDestinationValue.getCredentials() == null) return remote;

        if (ftpDestinationValue.getCredentials().isWindowsNamingConventions()) {
            return quoteWindowsNamingConventions(remote);
        } else {
            String name = ftpDestinationValue.getName();
            if (name != null && name.contains("tr=1"))
                return trimFilenames(FileNameFormat.translateRemoteFilename(remote));
            else if (name != null && name.contains("tr=0"))
                return trimFilenames(remote);

            // Translation is the default unless the credentials set isNotTranslateRemoteFilename.
            if (!ftpDestinationValue.getCredentials().isNotTranslateRemoteFilename())
                return trimFilenames(FileNameFormat.translateRemoteFilename(remote));

            return trimFilenames(remote);
        }
    }

    /**
     * Truncates too long file names
     * @param remote original name
     * @return file name where all subnames length are less than 256
     */
    protected static String trimFilenames(String remote) {
        final String separator = "/";
        final StringBuilder sb = new StringBuilder(remote.length());
        // Limit -1 keeps empty components, so "/a//b/" keeps all its slashes, unlike the Windows
        // path splitting.
        final String[] dir = remote.split(separator, -1);
        for (int i = 0; i < dir.length; i++) {
            if (i > 0)
                sb.append(separator);
            if (dir[i].length()<=MAX_FILENAME_LENGTH) {
                sb.append(dir[i]);
            } else {
                sb.append(dir[i].substring(0, MAX_FILENAME_LENGTH));
            }
        }
        return sb.toString();
    }

    /**
     * e.g. ("in", "/") gives "in/", "in/" stays as is, and null or "" give "".
     */
    public static String normalizePrefix(String prefix, String separator) {
        if (prefix == null || prefix.isEmpty())
            return "";
        else if (prefix.endsWith(separator))
            return prefix;
        else
            return prefix + separator;
    }



    public static String getHostNameByDomainId(Long domainId) throws FinderException, CreateException {
        // Resolves the domain by id, then asks the HA status bean for that domain's host.
        HAStatusLocal haStatusLocal = LocalHomes.getHAStatusHome().create();
        DomainLocalHome domainLocalHome = LocalHomes.getDomainHome(false);
        return haStatusLocal.getDomainHostForDomain(domainLocalHome.findById(domainId)).getHostName();
    }

    public static X509TrustManager getTrustManager(String serverCertificate) {
        final KeyStore keyStore = createKeystoreFromCert(serverCertificate);
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // Uses the first trust manager the factory returns, cast to the X.509 type.
            return (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (KeyStoreException | NoSuchAlgorithmException e) {
            throw new FileTransferException("Unable to init trust manager!", e);
        }
    }

    private static KeyStore createKeystoreFromCert(String certificateText) {
        // A null or blank certificate falls back to the shared JVM keystore.
        if (StringUtils.isNotBlank(certificateText)) {
            try {
                final InputStream certStream = IOUtils.toInputStream(certificateText, Charsets.UTF_8);
                final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                final Certificate serverCertificate = cf.generateCertificate(certStream);
                final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty keystore, so the supplied certificate under
                // alias "server" is the only trusted entry.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("server", serverCertificate);
                return keyStore;
            } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
                throw new FileTransferException("Unable to load server certificate!", e);
            }
        }
        return defaultJvmKeystore;
    }

    private static KeyStore initDefaultJvmKeystore() {
        // Builds <java.home>/lib/security/cacerts; the separator replace applies only to the
        // literal suffix.
        final File cacerts = new File(System.getProperty("java.home") + "/lib/security/cacerts".replace('/', File.separatorChar));
        try {
            final KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (cacerts.exists()) {
                try (final InputStream keyStream = new FileInputStream(cacerts)) {
                    keystore.load(keyStream, "changeit".toCharArray());
                }
            } else {
                // A missing cacerts file yields an empty keystore.
                keystore.load(null, null);
            }
            return keystore;
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            log.error("Unable to init default jvm keystore!", e);
            return null;
        }
    }

    /**
     * Returns remote unchanged when overwriting is allowed or the name is free; otherwise it tries
     * name(1).ext, name(2).ext and so on.
     */
    public static String getRemoteFile(String remote, FTPDestinationValue ftpDestinationValue, FileTransferClient client) throws IOException {
        if (ftpDestinationValue.getCredentials().isRewriteExistingFiles() || !client.exists(remote)) {
            return remote;
        }

        String basename = remote, extension = "";
        final int dotIndex = remote.lastIndexOf(".");
        // A dot counts as an extension start only after the last slash, not as the name's first or
        // last character, e.g. "out/report.csv" gives "out/report(1).csv", while ".bashrc" and
        // "dir.v2/file" get "(1)" appended at the end.
        if (dotIndex > remote.lastIndexOf('/') + 1 && dotIndex < remote.length() - 1){
            basename = remote.substring(0, dotIndex);
            extension = remote.substring(dotIndex);
        }
        int suffix = 1;
        String candidate = basename + "(" + suffix + ")" + extension;
        // Stops probing once suffix reaches 10000, and the candidate reached then is returned
        // without a further check.
        while (client.exists(candidate) && suffix < 10000){
            candidate = basename + "(" + ++suffix + ")" + extension;
        }
        return candidate;
    }
}
