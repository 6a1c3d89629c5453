/*
 * Encrypts the passwords of one domain's stations with AES-GCM under the current data key, and
 * stores each ciphertext in secret_vault with the station's secret_fk pointing at it. encrypt
 * works in phases, each with its own connection where one is needed. It selects the domain's
 * stations that have a password but no secret_fk, loads the data key referenced by key_holder row
 * 1, and decrypts that key with a master key. It then encrypts every password in memory, using the
 * station id as associated data. Finally it inserts one vault row and updates one station per
 * password. Each phase's duration is logged at debug level, and the loops log progress at most
 * about once a second.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.crypto.CryptoFactory;
import com.syratec.crypto.DecryptionException;
import com.syratec.crypto.EncryptionException;
import com.syratec.crypto.EncryptorFactoryException;
import com.syratec.crypto.customer.vault.VaultException;
import com.syratec.crypto.standard.DecodeKeyException;
import com.syratec.crypto.standard.DefaultAlgorithm;
import com.syratec.crypto.standard.DefaultMode;
import com.syratec.crypto.standard.DefaultPadding;
import com.syratec.crypto.standard.SecretCryptoFactory;
import com.syratec.crypto.util.AsymmetricCryptor;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.crypto.spec.GCMParameterSpec;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptStationPasswordsHandler {

    private static final Logger LOG = LoggerFactory.getLogger(EncryptStationPasswordsHandler.class);
    private static final Charset charset = Charset.forName("UTF-8");
    /**
     * Nonce length in bytes, read from a system property with a default of 12. Every stored
     * ciphertext begins with a nonce of this length.
     */
    private static final int NONCE_LENGTH_BYTES = Integer.getInteger("five9.crypto.customer.vault.nonceLengthBytes", 12);
    /**
     * GCM authentication tag length in bits, read from a system property with a default of 128.
     */
    private static final int GCM_TAG_LENGTH_BITS = Integer.getInteger("five9.crypto.customer.vault.gcmTagLengthBits", 128);
    /**
     * A comma-separated property split on commas, with any whitespace around them dropped. For
     * example, "a , b" yields the entries "a" and "b".
     */
    private static final Collection<String> MASTER_KEY_DIRS = Arrays.asList(System.getProperty("five9.crypto.customer.vault.masterKeyDirs", "/home/five9inf/ssl,/etc/vcc/ssl,/home/five9inf/vcc/ssl,resource://master-keys").split("\\s*,\\s*"));

    private DataSource dataSource;

    public EncryptStationPasswordsHandler setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * Returns a new instance on every call. setDataSource must be called before encrypt.
     */
    public static EncryptStationPasswordsHandler get() {
        return new EncryptStationPasswordsHandler();
    }

    public void encrypt(long domainId) throws Exception {

        // Load Stations with passwords and without secret reference
        class PwdData {
            public final String id;
            public final String password;

            public PwdData(String id, String password) {
                this.id = id;
                this.password = password;
            }

            /**
             * Stays null until the encryption phase fills it in. The store phase then reads it.
             */
            private String encryptedPassword = null;

        }

        // 1000 is only an initial capacity; the list grows if the domain has more stations.
        List<PwdData> pwdDataList = new ArrayList<>(1000);

        try (Connection conn = dataSource.getConnection()) {
            long startTime = System.currentTimeMillis();
            // Selecting data for updating for target domain
            try (PreparedStatement ps = conn.prepareStatement("SELECT st.id,st.password FROM station st INNER JOIN station_group sg ON st.station_group_fk=sg.id INNER JOIN partition_domains pd ON sg.partition_fk=pd.partition_fk WHERE st.secret_fk IS NULL AND st.password IS NOT NULL AND pd.domain_fk=?")) {
                // domainId restricts the stations to those whose station group's partition is
                // mapped to this domain.
                ps.setLong(1, domainId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String id = rs.getString("id");
                        String password = rs.getString("password");

                        pwdDataList.add(new PwdData(id, password));
                    }
                }
            }
            long completeTime = System.currentTimeMillis();
            LOG.debug("domainId=" + domainId + " Select time: " + (completeTime - startTime) + " List size: " + pwdDataList.size());
        }


        // Selecting current data key
        long dataKeyId;
        String encryptedDataKey;
        String masterKeyName;
        {
            // The holder id is fixed at 1, so the "current" data key is whichever key key_holder
            // row 1 references.
            long holderId = 1;
            String q = "SELECT dk.id, dk.key_ciphertext, dk.master_key_name FROM data_key dk INNER JOIN key_holder kh ON kh.data_key_fk=dk.id WHERE kh.id=?";
            try (Connection conn = dataSource.getConnection()) {
                try (PreparedStatement stmt = conn.prepareStatement(q)) {
                    stmt.setLong(1, holderId);
                    try (ResultSet rs = stmt.executeQuery()) {
                        if (rs.next()) {
                            dataKeyId = rs.getLong(1);
                            encryptedDataKey = rs.getString(2);
                            masterKeyName = rs.getString(3);
                        } else {
                            // Thrown before any encryption or write, so no station is changed when
                            // no current key exists.
                            throw new VaultException("Unable to find current data key for holderId " + holderId);
                        }
                    }
                }
            }
        }

        byte[] dataKey;
        {
            long startTime = System.currentTimeMillis();
            // The data key is decrypted once and reused for every station in the list.
            dataKey = decryptDataKey(encryptedDataKey, masterKeyName);
            long completeTime = System.currentTimeMillis();
            LOG.debug("domainId=" + domainId + " Decrypt datakey time: " + (completeTime - startTime));
        }

        {
            long startTime = System.currentTimeMillis();
            long lastLogTime = System.currentTimeMillis();
            long index = 0;
            for (PwdData data : pwdDataList) {
                // The station id's UTF-8 bytes serve as GCM associated data, so a ciphertext
                // authenticates only together with that same id.
                data.encryptedPassword = encryptSecret(data.password.getBytes(charset), dataKey, toBytes(data.id));
                long curTime = System.currentTimeMillis();
                // Progress is logged only when more than 1000 ms have passed since the last log.
                // For example, with logs at t=0 and t=1001 ms, the next one comes after t=2001 ms.
                if (curTime - lastLogTime > 1000l) {
                    lastLogTime = System.currentTimeMillis();
                    LOG.debug("domainId=" + domainId + " Current index : " + index);
                }
                index++;
            }
            long completeTime = System.currentTimeMillis();
            LOG.debug("domainId=" + domainId + " Encrypt time: " + (completeTime - startTime));
        }

        // Storing encrypted data
        {
            long startTime = System.currentTimeMillis();
            long lastLogTime = System.currentTimeMillis();
            try (Connection conn = dataSource.getConnection()) {
                // The insert asks for generated keys so that each new secret_vault id can be read
                // back and linked to its station.
                try (
                        PreparedStatement psInsert = conn.prepareStatement("INSERT INTO secret_vault (ciphertext, data_key_fk) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
                        PreparedStatement psUpdate = conn.prepareStatement("UPDATE station SET secret_fk = ? WHERE id = ?");
                ) {
                    long index = 0;
                    for (PwdData data : pwdDataList) {

                        psInsert.setString(1, data.encryptedPassword);
                        psInsert.setLong(2, dataKeyId);
                        psInsert.executeUpdate();

                        long secretId;
                        try (ResultSet rs = psInsert.getGeneratedKeys()) {
                            // The first generated key is the id of the secret_vault row just
                            // inserted. It becomes the station's secret_fk in the next step.
                            rs.next();
                            secretId = rs.getLong(1);
                        }

                        psUpdate.setLong(1, secretId);
                        psUpdate.setString(2, data.id);
                        psUpdate.executeUpdate();

                        long curTime = System.currentTimeMillis();
                        if (curTime - lastLogTime > 1000l) {
                            lastLogTime = System.currentTimeMillis();
                            LOG.debug("domainId=" + domainId + " Current index : " + index);
                        }
                        index++;
                    }
                }
            }
            long completeTime = System.currentTimeMillis();
            LOG.debug("domainId=" + domainId + " Store encrypted time: " + (completeTime - startTime));
        }

    }

    private static byte[] toBytes(String id) {
        // Passes null through, so a null id gives null associated data instead of throwing.
        return id != null ? id.getBytes(charset) : null;
    }

    public static byte[] generateNonce() {
        byte[] nonce = new byte[NONCE_LENGTH_BYTES];
        // A fresh random nonce is drawn for every secret, so no two encryptions under the same
        // data key share a nonce unless the random bytes happen to repeat.
        new SecureRandom().nextBytes(nonce);
        return nonce;
    }

    public static String encryptSecret(byte[] secret, byte[] dataKey, byte[] aad) throws DecodeKeyException, EncryptionException, EncryptorFactoryException {
        byte[] nonce = generateNonce();

        // The cipher is keyed with the raw data-key bytes and configured with the tag length, this
        // call's nonce and the caller's associated data.
        CryptoFactory factory = SecretCryptoFactory.builder(DefaultAlgorithm.AES, dataKey)
                .transformation(DefaultMode.GCM, DefaultPadding.PKCS5_PADDING)
                .parameterSpec(new GCMParameterSpec(GCM_TAG_LENGTH_BITS, nonce))
                .aad(aad)
                .build();

        byte[] encryptedBytes = factory.getEncryptor().encrypt(secret);

        // The layout is the nonce followed by the encryptor output. With a 12-byte nonce and 21
        // bytes of output, result is 33 bytes and encodes to 44 Base64 characters.
        byte[] result = Arrays.copyOf(nonce, nonce.length + encryptedBytes.length);
        System.arraycopy(encryptedBytes, 0, result, nonce.length, encryptedBytes.length);

        return Base64.getEncoder().encodeToString(result);
    }

    public static byte[] decryptDataKey(String encryptedKey, String masterKeyName) throws DecryptionException {
        // The master key named masterKeyName is looked up through the configured master key
        // directories.
        return AsymmetricCryptor.decryptBytes(encryptedKey, masterKeyName, MASTER_KEY_DIRS);
    }

}
