/*
 * Maps one FTP export target owned by a domain: a name, filename prefix, time zone ID, connection
 * limit and a credentials row it owns. getFTPDestinationValue and setFTPDestinationValue convert
 * between the entity and FTPDestinationValue, turning the stored zone ID string into a TimeZone
 * and back. The named queries look destinations up by name or id within a domain, or list a
 * domain's destinations. Both converters call getFileTransferCredentials without a null check, so
 * credentials must be set before either is used.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.FTPDestinationValue;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * The two FIND_ID queries return only the id, so a caller can test whether a name or id exists
 * within a domain without loading the entity.
 */
@NamedQueries({
        @NamedQuery(name = FTPDestination.FIND_ID_BY_NAME_DOMAINID, query = "SELECT o.id FROM " + FTPDestination.IDENTITY_NAME + " o WHERE o.name = :name AND o.domainId = :domainId"),
        @NamedQuery(name = FTPDestination.FIND_ID_BY_ID_DOMAINID, query = "SELECT o.id FROM " + FTPDestination.IDENTITY_NAME + " o WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = FTPDestination.FIND_BY_DOMAINID, query = "SELECT o FROM " + FTPDestination.IDENTITY_NAME + " o WHERE o.domainId = :domainId")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "ftp_destination")
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false))
public class FTPDestination extends NamedIdEntity {
    private static final long serialVersionUID = 1L;

    public static final String IDENTITY_NAME = "FTPDestination";
    public static final String FIND_ID_BY_NAME_DOMAINID = "FTPDestination.findIdByNameDomainId";
    public static final String FIND_ID_BY_ID_DOMAINID = "FTPDestination.findIdByIdDomainId";
    public static final String FIND_BY_DOMAINID = "FTPDestination.findByDomainId";

    private Long domainId;
    private String filenamesPrefix;
    // Holds a TimeZone ID string, not an offset; null means no zone.
    private String timeZoneString;
    // A primitive int, so a new instance starts with a limit of 0.
    private int maxConnections;
    private FileTransferCredentials credentials;

    private Set<FileExportPattern> fileExportPatterns = new HashSet<>();

    public FTPDestination() {
    }

    public FTPDestination(long id) {
        super(id);

    }

    public FTPDestination(long id, String name) {
        super(id, name);
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    // Cascade ALL persists, merges and removes the credentials together with this destination;
    // updatable false means the foreign key is never rewritten on update, so credentials are
    // changed in place through setCredentials rather than by swapping in another object.
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "file_transfer_credentials_fk", nullable = false, insertable = true, updatable = false)
    @ForeignKey(name = "fk_file_transfer_credentials")
    public FileTransferCredentials getFileTransferCredentials() {
        return credentials;
    }

    public void setFileTransferCredentials(FileTransferCredentials credentials) {
        this.credentials = credentials;
    }

    @Column(name = "prefix")
    public String getFilenamesPrefix() {
        return filenamesPrefix;
    }

    public void setFilenamesPrefix(String filenamesPrefix) {
        this.filenamesPrefix = filenamesPrefix;
    }

    @Column(name = "time_zone")
    public String getTimeZoneString() {
        return timeZoneString;
    }

    public void setTimeZoneString(String timeZoneString) {
        this.timeZoneString = timeZoneString;
    }

    @Column(name = "max_connections")
    public int getMaxCommectons() {
        return maxConnections;
    }

    public void setMaxCommectons(int maxCommectons) {
        this.maxConnections = maxCommectons;
    }

    // The inverse side: FileExportPattern.ftpDestination holds the foreign key, so adding to this
    // set alone stores no link.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "ftpDestination")
    public Set<FileExportPattern> getFileExportPatterns() {
        return fileExportPatterns;
    }

    public void setFileExportPatterns(Set<FileExportPattern> fileExportPatterns) {
        this.fileExportPatterns = fileExportPatterns;
    }

    @Transient
    @Override
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Transient
    public FTPDestinationValue getFTPDestinationValue() {
        // The value carries this entity's id so it can be mapped back later.
        FTPDestinationValue ftpDestinationValue = new FTPDestinationValue(getId());
        ftpDestinationValue.setName(getName());
        ftpDestinationValue.setFilenamesPrefix(getFilenamesPrefix());

        String timeZone = getTimeZoneString();
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise; a null string stays
        // null.
        ftpDestinationValue.setTimeZone(timeZone != null ? TimeZone.getTimeZone(timeZone) : null);

        ftpDestinationValue.setCredentials(getFileTransferCredentials().getCredentials());
        ftpDestinationValue.setMaxConnections(getMaxCommectons());

        return ftpDestinationValue;
    }

    @Transient
    public void setFTPDestinationValue(FTPDestinationValue value, Session session) {
        // Neither the id nor domainId is taken from the value.
        setName(value.getName());
        setFilenamesPrefix(value.getFilenamesPrefix());
        // Round trip: a TimeZone with ID "UTC" is stored as "UTC" and read back through
        // TimeZone.getTimeZone.
        setTimeZoneString(value.getTimeZone() != null ? value.getTimeZone().getID() : null);
        // Updates the existing credentials object, passing the session on to it, because the
        // credentials foreign key is not updatable.
        getFileTransferCredentials().setCredentials(value.getCredentials(), session);
        setMaxCommectons(value.getMaxConnections());
    }
}
