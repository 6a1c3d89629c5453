/*
 * Persists the file-transfer connection settings of one domain and converts them to and from the
 * FTCredentials transfer object. Host, user, port and protocol are stored in columns. The password
 * and each private key are kept in a secret store, and only their secret ids are stored here.
 * setCredentials writes those secrets and copies the option booleans into the flags column through
 * FlagsUtil; getCredentials reads the secrets back and rebuilds the booleans from the same flag
 * constants. Each of the two methods opens its own SecretStore through CustomerVaultUtils, and
 * setCredentials persists new keys through a Session when one is passed.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.util.FlagsUtil;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = FileTransferCredentials.TABLE_Name)
@NamedQueries({
        // Matches on id and domain together, so an id that belongs to another domain returns no
        // result.
        @NamedQuery(name = FileTransferCredentials.FIND_BY_ID_DOMAINID,
                query = "SELECT o FROM FileTransferCredentials o WHERE o.id = :id AND o.domainId = :domainId")
})
public class FileTransferCredentials extends IdEntity {
    public static final String IDENTITY_NAME = "FileTransferCredentials";
    public static final String TABLE_Name = "file_transfer_credentials";
    public static final String COLUMN_DomainFK = "domain_fk";
    public static final String COLUMN_Host = "host";
    public static final String COLUMN_Username = "username";
    public static final String COLUMN_Password = "password";
    public static final String COLUMN_Flags = "flags";

    public static final String FIND_BY_ID_DOMAINID = "FileTransferCredentials.findByIdDomainId";


    // flag constants
    public static final int USE_IDENTITIES_FLAG = 0; //do not change
    public static final int WINDOWS_NAMING_CONVENTIONS_FLAG = 1; //do not change
    public static final int REWRITE_EXISTING_FILES = 2; //do not change
    // Constants 3 to 6 are stored in the same persisted flags value as 0 to 2, so each of the
    // seven flag constants must stay distinct.
    public static final int IMPLICIT_FTPS = 3;
    public static final int FTPS_ACCEPT_ALL_CERTIFICATES = 4;
    public static final int X_AMZ_SERVER_SIDE_ENCRYPTION_FLAG = 5;
    public static final int NOT_TRANSLATE_REMOTE_FILENAME_FLAG = 6;


    // Gathers every referencing foreign key from dispositions, campaigns, customer settings and
    // FTP destinations into one fk column; UNION ALL keeps duplicates and null rows, so a caller
    // matching a given id sees one row per reference.
    public static final String SQL_IN_USE =
            "SELECT file_transfer_credentials_fk fk FROM pd_disposition " +
                    "  UNION ALL" +
                    " SELECT file_transfer_credentials_fk fk FROM pd_campaign " +
                    "  UNION ALL" +
                    " SELECT transcripts_credentials_fk fk FROM pd_campaign " +
                    "  UNION ALL" +
                    " SELECT recordings_default_credentials_fk fk FROM customer_settings " +
                    "  UNION ALL" +
                    " SELECT reports_credentials_fk fk FROM customer_settings " +
                    "  UNION ALL" +
                    " SELECT transcripts_credentials_fk fk FROM customer_settings " +
                    "  UNION ALL" +
                    " SELECT file_transfer_credentials_fk fk FROM ftp_destination ";


    private String hostname;
    private String username;
    private String password;
    private Long domainId;
    // Id of the password entry in the secret store; it stays null until setCredentials writes one
    // for the first time.
    private Long secretId;
    private Integer port;
    private FTCredentials.Protocol protocol;

    // Starts at 0 so the first FlagsUtil.set call has a base value and a new row satisfies the
    // not-null flags column.
    private Long flags = 0L;

    @Transient
    private Set<SecurityKey> securityKeys = new HashSet<>();

    private FTPDestination ftpDestination;

    public FileTransferCredentials() {
    }

    // Sets the remote-filename flag after setCredentials because setCredentials does not touch
    // that bit; unlike setCredentials, this constructor needs a non-null ftCredentials, since it
    // calls isNotTranslateRemoteFilename on it.
    public FileTransferCredentials(Long domainId, FTCredentials ftCredentials, Session session) {
        setDomainId(domainId);
        setCredentials(ftCredentials, session);
        setFlags(FlagsUtil.set(getFlags(), NOT_TRANSLATE_REMOTE_FILENAME_FLAG, ftCredentials.isNotTranslateRemoteFilename()));
    }

    @Column(name = COLUMN_Host, nullable = false)
    public String getHost() {
        return hostname;
    }

    public void setHost(String host) {
        this.hostname = host;
    }

    @Column(name = COLUMN_Username)
    public String getUser() {
        return username;
    }

    public void setUser(String username) {
        this.username = username;
    }


    @Column(name = COLUMN_Password)
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    @Transient
    public FTCredentials getCredentials() {
        // Each call opens a new secret store and reads the password plus one secret per key, so
        // every call does store reads.
        Set<SecurityKey> securityKeys = getSecurityKeys();
        SecretStore store = CustomerVaultUtils.createCurrentSecretStore();
        // The password comes from the secret under secretId, not from the password column; a null
        // secretId gives a null password.
        FTCredentials result = new FTCredentials(getProtocol(), getHost(), getUser(), getSecret(getSecretId(), store), null, getPort());
        result.setUseIdentities(getUseIdentities());
        if (securityKeys != null && securityKeys.size() > 0) {
            for (final SecurityKey skey : securityKeys) {
                // Each key pairs its SecurityKey id with the secret text read through that key's
                // own secret id.
                result.getUserKeys().add(new FTCredentials.Key(skey.getId(), getSecret(skey.getKeySecretId(), store)));
            }

        }
        result.setId(getId());
        // Each option is read with FlagsUtil.isSet at the same constant that setCredentials writes
        // with, so the two methods must keep using matching constants.
        result.setWindowsNamingConventions(FlagsUtil.isSet(getFlags(), WINDOWS_NAMING_CONVENTIONS_FLAG));
        result.setRewriteExistingFiles(FlagsUtil.isSet(getFlags(), REWRITE_EXISTING_FILES));
        result.setImplicitFTPS(FlagsUtil.isSet(getFlags(), IMPLICIT_FTPS));
        result.setAcceptAllCertificates(FlagsUtil.isSet(getFlags(), FTPS_ACCEPT_ALL_CERTIFICATES));
        result.setXAmzServerSideEncryption(FlagsUtil.isSet(getFlags(), X_AMZ_SERVER_SIDE_ENCRYPTION_FLAG));
        result.setNotTranslateRemoteFilename(FlagsUtil.isSet(getFlags(), NOT_TRANSLATE_REMOTE_FILENAME_FLAG));
        return result;
    }

    // Returns null without a store call when no id is given, which is how a record with no stored
    // secret reads back.
    private static String getSecret(Long secretId, SecretStore store) {
        if (secretId != null) {
            return store.readSecret(secretId, null);
        }
        return null;
    }

    @Transient
    public void setCredentials(FTCredentials ftCredentials, Session s) {
        // A null argument leaves every field, secret and key unchanged.
        if (ftCredentials == null) return;
        setHost(ftCredentials.getHost());
        setUser(ftCredentials.getUser());
        SecretStore store = CustomerVaultUtils.createCurrentSecretStore();
        // Updates the existing password secret in place when an id is already set; otherwise it
        // writes a new secret and keeps the id that comes back.
        setSecretId(setDecrypted(getSecretId(), ftCredentials.getPassword(), store));
        setPort(ftCredentials.getPort());
        setProtocol(ftCredentials.getProtocol());
        setUseIdentities(ftCredentials.isUseIdentities());
        // The flags are rewritten one option at a time, and each call starts from the value the
        // previous call left, so the bits already set are kept.
        setFlags(FlagsUtil.set(getFlags(), WINDOWS_NAMING_CONVENTIONS_FLAG, ftCredentials.isWindowsNamingConventions()));
        setFlags(FlagsUtil.set(getFlags(), REWRITE_EXISTING_FILES, ftCredentials.isRewriteExistingFiles()));
        setFlags(FlagsUtil.set(getFlags(), IMPLICIT_FTPS, ftCredentials.isImplicitFTPS()));
        setFlags(FlagsUtil.set(getFlags(), FTPS_ACCEPT_ALL_CERTIFICATES, ftCredentials.isAcceptAllCertificates()));
        setFlags(FlagsUtil.set(getFlags(), X_AMZ_SERVER_SIDE_ENCRYPTION_FLAG, ftCredentials.isXAmzServerSideEncryption()));
        // Old key secrets are deleted from the store before the set is cleared, because their ids
        // can't be reached afterwards; orphanRemoval then drops the old SecurityKey rows when the
        // session flushes.
        for (final SecurityKey skey : getSecurityKeys()) {
            if (skey.getKeySecretId() != null) {
                store.deleteSecret(skey.getKeySecretId());
            }
        }
        getSecurityKeys().clear();
        // Every incoming key is written as a new secret and a new SecurityKey, even if it is the
        // same as an old one, so key ids change on each update.
        if (ftCredentials.getUserKeys() != null) {
            for (final FTCredentials.Key key : ftCredentials.getUserKeys()) {
                SecurityKey skey = new SecurityKey(setDecrypted(null, key.getTextRepresentation(), store));
                // Without a session, the new keys are only added to the set and are saved through
                // the PERSIST cascade when this entity is persisted.
                if (s != null)
                    s.persist(skey);
                getSecurityKeys().add(skey);
            }
        }
    }

    private static Long setDecrypted(Long secretId, String decrypted, SecretStore store) {
        // A null value is stored as an empty string, so the secret entry is still created or
        // updated.
        final String source = decrypted == null ? "" : decrypted;
        // For example, a null id writes a new secret and returns the id the store gives it, while
        // an existing id of 7 is updated in place and 7 is returned.
        if (secretId == null) {
            return store.writeSecret(source, null);
        }
        store.updateSecret(secretId, source, null);
        return secretId;
    }

    @Column(name = COLUMN_DomainFK)
    @Index(name = COLUMN_DomainFK)
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }


    @Column(name = COLUMN_Flags, nullable = false)
    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    @Column(name = "port")
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    // With no @Enumerated, the protocol is stored as its enum ordinal in a TINYINT, so reordering
    // the Protocol constants changes how existing rows are read.
    @Column(name = "protocol", columnDefinition = "TINYINT(4) NOT NULL DEFAULT 0", nullable = false)
    public FTCredentials.Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(FTCredentials.Protocol protocol) {
        this.protocol = protocol;
    }

    // Kept as the USE_IDENTITIES_FLAG bit of the flags column rather than in a column of its own.
    @Transient
    public boolean getUseIdentities() {
        return FlagsUtil.isSet(getFlags(), USE_IDENTITIES_FLAG);
    }

    @Transient
    public void setUseIdentities(boolean useIdentities) {
        setFlags(FlagsUtil.set(getFlags(), USE_IDENTITIES_FLAG, useIdentities));
    }

    // Keys are linked through a join table and fetched eagerly, since getCredentials and
    // setCredentials walk the whole set; PERSIST saves new keys together with this entity.
    @OneToMany(cascade = {CascadeType.PERSIST, CascadeType.REMOVE, CascadeType.REFRESH}, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinTable(name = "file_transfer_credentials_security_key", joinColumns = {
            @JoinColumn(name = "file_transfer_credentials_fk")},
            inverseJoinColumns = {
                    @JoinColumn(name = "security_key_fk")})
    public Set<SecurityKey> getSecurityKeys() {
        return securityKeys;
    }

    public void setSecurityKeys(Set<SecurityKey> securityKeys) {
        this.securityKeys = securityKeys;
    }

    @Column(name = "secret_fk")
    public Long getSecretId() {
        return secretId;
    }

    public void setSecretId(Long secretId) {
        this.secretId = secretId;
    }

    // Inverse side, owned by FTPDestination.fileTransferCredentials; removing these credentials
    // also removes the linked destination.
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE, mappedBy = "fileTransferCredentials", orphanRemoval = true, optional = true)
    public FTPDestination getFtpDestination() {
        return ftpDestination;
    }

    public void setFtpDestination(final FTPDestination ftpDestination) {
        this.ftpDestination = ftpDestination;
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }
}
