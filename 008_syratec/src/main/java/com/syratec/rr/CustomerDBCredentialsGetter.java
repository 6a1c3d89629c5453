/*
 * Resolves the Customer DB user name, encrypted password and key file path from JVM system
 * properties once, at construction, and decrypts the password on demand through a pluggable
 * Decryptor. A non-empty vcc.ds.CustomerDB.username selects the CustomerDB-specific properties;
 * otherwise the MainDB ones are used. Each falls back to a general vcc.db or vcc.crypto property.
 * Callers obtain an instance from get(), then call getUserName() and getPassword().
 */
package com.syratec.rr;

import com.syratec.crypto.DecryptionException;
import com.syratec.crypto.util.AsymmetricCryptor;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CustomerDBCredentialsGetter {
    private final String userName;
    private final String encryptedPassword;
    private final String keyFilePath;
    private final Decryptor decriptor;

    /**
     * Package-private so a caller in the package can supply its own Decryptor. The empty-string
     * default for the username property matters: all three resolvers call isEmpty() on it, so it
     * must never be null.
     */
    CustomerDBCredentialsGetter(Decryptor decriptor) {
        String customerDBUserName = System.getProperty("vcc.ds.CustomerDB.username", "");
        this.userName = getUserName(customerDBUserName);
        this.encryptedPassword = getEncryptedPassword(customerDBUserName);
        this.keyFilePath = getKeyFilePath(customerDBUserName);
        this.decriptor = decriptor;
    }

    public static CustomerDBCredentialsGetter get() {
        return new CustomerDBCredentialsGetter(AsymmetricCryptor::decryptString);
    }

    private static String getUserName(String customerDBUserName) {
        if (!customerDBUserName.isEmpty())
            return customerDBUserName;

        // Example: with both the CustomerDB and MainDB usernames unset, vcc.db.username is
        // returned, or null if that is absent too.
        return System.getProperty("vcc.ds.MainDB.username", System.getProperty("vcc.db.username"));
    }

    private static String getEncryptedPassword(String customerDBUserName) {
        if (!customerDBUserName.isEmpty())
            return System.getProperty("vcc.ds.CustomerDB.encrypted-password", System.getProperty("vcc.db.encrypted-password"));

        return System.getProperty("vcc.ds.MainDB.encrypted-password", System.getProperty("vcc.db.encrypted-password"));
    }

    private static String getKeyFilePath(String customerDBUserName) {
        if (!customerDBUserName.isEmpty())
            return System.getProperty("vcc.ds.CustomerDB.master-key", System.getProperty("vcc.crypto.master-key"));

        return System.getProperty("vcc.ds.MainDB.master-key", System.getProperty("vcc.crypto.master-key"));
    }

    public String getUserName() {
        log.info("getUserName() userName=" + userName);
        return userName;
    }

    /**
     * Decryption runs on every call rather than at construction. A DecryptionException is logged
     * and turned into null, so callers must handle a null password.
     */
    public String getPassword() {
        log.info("getPassword(encryptedPassword=" + encryptedPassword + ", keyFilePath=" + keyFilePath + ")");
        try {
            return decriptor.decrypt(encryptedPassword, keyFilePath);
        } catch (DecryptionException e) {
            log.error("getPassword() Cannot decript password", e);
            return null;
        }
    }

    @FunctionalInterface
    public interface Decryptor {
        String decrypt(String encodedStr, String encryptionKeyPath) throws DecryptionException;
    }

}
