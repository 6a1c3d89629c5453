/*
 * Gathers facts about the time-zone data of the running JVM: the java.home and java.version
 * properties, the runtime TZDB version read by reflection, and the version and SHA-256 of
 * lib/tzdb.dat under java.home. empty() returns a shared instance whose file fields read
 * "undefined". create() reads the file inside a privileged action and falls back to those
 * "undefined" fields if reading or hashing fails.
 */
package com.syratec.tzdbinfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;

import javax.xml.bind.DatatypeConverter;

final class TZDBInfo {

    private final static TZDBInfo INSTANCE = new TZDBInfo();
    private final static String  javaHome = System.getProperty("java.home");
    private final static String javaVersion = System.getProperty("java.version");
    private final static String tzdbVersion;

    private final TZDBFileInfo fileInfo;

    static {
        // Any Throwable, for example a missing class or method, leaves the version as "unknown".
        String aTzdbVersion = "unknown";
        try {
            aTzdbVersion = Class.forName("sun.util.calendar.ZoneInfoFile").getMethod("getVersion").invoke(null).toString();
        } catch (Throwable e) {
            //Version stays unknown
        }
        tzdbVersion = aTzdbVersion;
    }

    private TZDBInfo() {
        // Only file info differs between instances; the JVM and runtime-version fields are static.
        this.fileInfo = TZDBFileInfo.INSTANCE;
    }

    private TZDBInfo(TZDBFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    String javaHome() {
        return javaHome;
    }

    String javaVersion() {
        return javaVersion;
    }

    String tzdbVersion() {
        return tzdbVersion;
    }

    TZDBFileInfo fileInfo() {
        return fileInfo;
    }

    /**
     * Returns the shared instance built without reading the file.
     */
    static TZDBInfo empty() {
        return INSTANCE;
    }

    /**
     * Version and SHA-256 of the tzdb.dat file.
     */
    final static class TZDBFileInfo {
        final static TZDBFileInfo INSTANCE = new TZDBFileInfo();

        private final String tzdbFileVersion;
        private final String sha256;

        TZDBFileInfo(String tzdbFileVersion, String sha256) {
            this.tzdbFileVersion = tzdbFileVersion;
            this.sha256 = sha256;
        }

        private TZDBFileInfo() {
            sha256 = "undefined";
            tzdbFileVersion = "undefined";
        }

        String tzdbFileVersion() {
            return tzdbFileVersion;
        }

        String sha256() {
            return sha256;
        }

        @Override
        public String toString() {
            return "TZDBFileInfo{" +
                    "tzdbFileVersion='" + tzdbFileVersion + '\'' +
                    ", sha256='" + sha256 + '\'' +
                    '}';
        }
    }


    static TZDBInfo create() {
        TZDBFileInfo fileInfo = AccessController.doPrivileged(new PrivilegedAction<TZDBFileInfo>() {
            @Override
            public TZDBFileInfo run() {
                DataInputStream tzdb = null;
                try {
                    String javaHomeLib = javaHome + File.separator + "lib";
                    tzdb = new DataInputStream(new BufferedInputStream(new FileInputStream(
                            new File(javaHomeLib, "tzdb.dat"))));

                    //Read file version
                    tzdb.mark(64);
                    String tzdbFileVersion = "unknown";
                    // The header must be a byte of value 1 followed by the UTF string "TZDB". A
                    // short count of version strings follows, and only the last one read is kept;
                    // a count of zero leaves "unknown".
                    if (tzdb.readByte() == 1
                            && "TZDB".equals(tzdb.readUTF())) {
                        short vLen = tzdb.readShort();
                        for (int i = 0; i < vLen; i++) {
                            tzdbFileVersion = tzdb.readUTF();
                        }
                    } else {
                        tzdbFileVersion = "tzdb.dat file format not recognised";
                    }

                    //Calculate SHA256 of file
                    tzdb.reset();
                    // reset rewinds to the mark set before the header was read, so the digest
                    // covers the file from its first byte.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    int bytesRead;
                    byte[] bytesBuffer = new byte[4096];
                    while ((bytesRead = tzdb.read(bytesBuffer)) != -1) {
                        digest.update(bytesBuffer, 0, bytesRead);
                    }
                    // The 32-byte digest becomes 64 uppercase hex characters.
                    String hash = DatatypeConverter.printHexBinary(digest.digest());

                    return new TZDBFileInfo(tzdbFileVersion, hash);
                } catch (NoSuchAlgorithmException | IOException e) {
                    // On failure the shared TZDBFileInfo whose version and hash are both
                    // "undefined" is returned.
                    return TZDBFileInfo.INSTANCE;
                } finally {
                    if (tzdb != null) {
                        try {
                            tzdb.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });

        return new TZDBInfo(fileInfo);
    }

    @Override
    public String toString() {
        return "TZDBInfo{" +
                "javaHome='" + javaHome + '\'' +
                ", javaVersion='" + javaVersion + '\'' +
                ", tzdbVersion='" + tzdbVersion + '\'' +
                ", fileInfo='" + fileInfo + '\'' +
                '}';
    }
}
