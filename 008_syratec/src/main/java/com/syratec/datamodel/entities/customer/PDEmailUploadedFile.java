/*
 * Maps an uploaded file used by emails, either as an attachment or as a template, to the
 * "email_uploaded_file" table and scopes it to a partition. The named queries find files by
 * partition, flags, id or name, total stored size per partition, and list the disposition ids of
 * the emails that use a file. Two inverse collections mirror PDEmail's attachment set and template
 * link; they are read-only from the mapping's point of view. Two value conversions exist: a
 * summary form without the filename and a full form that includes it.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.PDEmailUploadedFileFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "email_uploaded_file")
@NamedQueries( {
        // The two disposition queries join through the inverse collections to each email and
        // return the id of that email's disposition, one row per using email, so a disposition can
        // appear more than once.
        @NamedQuery(name = PDEmailUploadedFile.FIND_PDDISPOSITIONS_WITH_ATTACHMENTS,
                query = "SELECT u.PDDisposition.id FROM PDEmailUploadedFile o INNER JOIN o.PDEmails u WHERE o.id = :id"),
        @NamedQuery(name = PDEmailUploadedFile.FIND_PDDISPOSITIONS_WITH_TEMPLATE,
                query = "SELECT u.PDDisposition.id FROM PDEmailUploadedFile o INNER JOIN o.PDEmailsWithTemplate u WHERE o.id = :id"),
        @NamedQuery(name = PDEmailUploadedFile.FIND_BY_PARTITIONID,
                query = "SELECT o FROM PDEmailUploadedFile o WHERE o.partitionId = :partitionId"),
        @NamedQuery(name = PDEmailUploadedFile.FIND_BY_PARTITIONID_FLAGS,
                query = "SELECT o FROM PDEmailUploadedFile o WHERE o.partitionId = :partitionId AND o.flags = :flags"),
        @NamedQuery(name = PDEmailUploadedFile.FIND_ID_BY_ID_PARTITIONID,
                query = "SELECT o.id FROM PDEmailUploadedFile o WHERE o.id = :id AND o.partitionId = :partitionId"),
        @NamedQuery(name = PDEmailUploadedFile.FIND_BY_ID_PARTITIONID,
                query = "SELECT o FROM PDEmailUploadedFile o WHERE o.id = :id AND o.partitionId = :partitionId"),
        @NamedQuery(name = PDEmailUploadedFile.FIND_ID_BY_PARTITIONID_NAME,
                query = "SELECT o.id FROM PDEmailUploadedFile o WHERE o.partitionId = :partitionId AND o.name = :name"),
        @NamedQuery(name = PDEmailUploadedFile.SELECT_STORAGE_SIZE,
                query = "SELECT SUM(o.size) FROM PDEmailUploadedFile o WHERE o.partitionId = :partitionId"),
})
public class PDEmailUploadedFile extends FlaggedNamedIdEntity {

    public static final String IDENTITY_NAME = "PDEmailUploadedFile";

    // Each query name is prefixed with IDENTITY_NAME, giving names such as
    // "PDEmailUploadedFile.findByPartitionId" that must match the names in the @NamedQuery
    // annotations.
    public static final String FIND_PDDISPOSITIONS_WITH_ATTACHMENTS = IDENTITY_NAME + ".findPDDispositionsWithAttachment";
    public static final String FIND_PDDISPOSITIONS_WITH_TEMPLATE = IDENTITY_NAME + ".findPDDispositionsWithTemplate";
    public static final String FIND_BY_PARTITIONID = IDENTITY_NAME + ".findByPartitionId";
    public static final String FIND_BY_PARTITIONID_FLAGS = IDENTITY_NAME + ".findByPartitionIdFlags";
    public static final String FIND_ID_BY_ID_PARTITIONID = IDENTITY_NAME + ".findIdByIdPartitionId";
    public static final String FIND_BY_ID_PARTITIONID = IDENTITY_NAME + ".findByIdPartitionId";
    public static final String FIND_ID_BY_PARTITIONID_NAME = IDENTITY_NAME + ".findByPartitionIdName";
    // The sum query returns null rather than zero when the partition has no files, since SUM over
    // no rows yields null.
    public static final String SELECT_STORAGE_SIZE = IDENTITY_NAME + ".selectStorageSize";

    // Indexed because every partition-scoped query filters on this column.
    private Long partitionId;
    // Inverse side of PDEmail's attachments; adding to this set alone writes no join row, which is
    // why PDEmail updates both sides.
    private Set<PDEmail> pdEmails = new HashSet<PDEmail>();
    // Inverse side of PDEmail's template column, giving the emails that use this file as their
    // template.
    private Set<PDEmail> pdEmailsWithTemplate = new HashSet<PDEmail>();
    // An int size caps each file at about 2 GB, and the column is NOT NULL, so a new entity stores
    // 0 until set.
    private int size;
    private String filename;

    public PDEmailUploadedFile() {
        super();
    }

    public PDEmailUploadedFile(long recordId) {
        super(recordId);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "partition_fk")
    @Index(name = "partition_fk")
    public Long getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(Long partitionId) {
        this.partitionId = partitionId;
    }

    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "attachments")
    public Set<PDEmail> getPDEmails() {
        return pdEmails;
    }

    public void setPDEmails(Set<PDEmail> pdEmails) {
        this.pdEmails = pdEmails;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "template")
    public Set<PDEmail> getPDEmailsWithTemplate() {
        return pdEmailsWithTemplate;
    }

    public void setPDEmailsWithTemplate(Set<PDEmail> pdEmailsWithTemplate) {
        this.pdEmailsWithTemplate = pdEmailsWithTemplate;
    }

    @Column(name = "size", nullable = false)
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Column(name = "filename")
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Transient
    public PDEmailUploadedFileValue getPDEmailUploadedFileValue() {
        // Summary form carries id, name, size and flags but not the filename; use the full value
        // when the filename is needed.
        return new PDEmailUploadedFileValue(getId(), getName(), getSize(), getFlags());
    }

    @Transient
    public void setPDEmailUploadedFileValue(Session s, PDEmailUploadedFileValue v) {
        // The session argument is unused here; only name, size and flags are copied, leaving
        // partition, filename and relations untouched.
        setName(v.getName());
        setSize(v.getSize());
        setFlags(v.getFlags());
    }

    @Transient
    public PDEmailUploadedFileFullValue getPDEmailUploadedFileFullValue() {
        return new PDEmailUploadedFileFullValue(getId(), getName(), getSize(), getFlags(), getFilename());
    }

    @Transient
    public void setPDEmailUploadedFileFullValue(Session s, PDEmailUploadedFileFullValue v) {
        // Same as the summary setter plus the filename, again leaving the partition and the email
        // links as they were.
        setName(v.getName());
        setSize(v.getSize());
        setFlags(v.getFlags());
        setFilename(v.getFilename());
    }
}
