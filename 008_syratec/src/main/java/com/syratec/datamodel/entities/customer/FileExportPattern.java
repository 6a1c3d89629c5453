/*
 * Links one file export rule to one FTP destination, with a long flags value and a pattern XML
 * text. The value methods copy these to and from FileExportPatternValue, where both relations
 * travel as ids; on the way in, setFileExportRuleId and setFTPDestinationId turn those ids back
 * into entity references. Named queries find patterns by rule id, by destination id, or by their
 * own id, or list them all.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;
import com.syratec.inf.interfaces.FileExportPatternValue;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

/**
 * The rule and destination queries join through the relation and compare its id; FIND_ID_BY_ID
 * returns only the id, which is enough for an existence check.
 */
@NamedQueries({
        @NamedQuery(name = FileExportPattern.FIND_ID_BY_ID, query = "SELECT o.id FROM " + FileExportPattern.IDENTITY_NAME + " o WHERE o.id = :id"),
        @NamedQuery(name = FileExportPattern.FIND_BY_RULE_ID, query = "SELECT o FROM " + FileExportPattern.IDENTITY_NAME + " o INNER JOIN o.fileExportRule r WHERE r.id = :fileExportRuleId"),
        @NamedQuery(name = FileExportPattern.FIND_BY_DESTINATION_ID, query = "SELECT o FROM " + FileExportPattern.IDENTITY_NAME + " o INNER JOIN o.ftpDestination d WHERE d.id = :ftpDestinationId"),
        @NamedQuery(name = FileExportPattern.FIND_ALL, query = "SELECT o FROM " + FileExportPattern.IDENTITY_NAME + " o")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "file_export_pattern")
public class FileExportPattern extends IdEntity {
    private static final long serialVersionUID = 1L;

    public static final String IDENTITY_NAME = "FileExportPattern";
    public static final String FIND_BY_RULE_ID = "FileExportPattern.findByRuleDomainId";
    public static final String FIND_BY_DESTINATION_ID = "FileExportPattern.findByDestinationDomainId";
    public static final String FIND_ID_BY_ID = "FileExportPattern.findIdById";
    public static final String FIND_ALL = "FileExportPattern.findByDomainId";

    // Defaults to 0 both in Java and in the column definition.
    private long flags;
    private String patternXml;
    private FileExportRule fileExportRule;
    private FTPDestination ftpDestination;

    public FileExportPattern() {
    }

    public FileExportPattern(long id) {
        super(id);
    }

    @Transient
    @Override
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "flags", columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0", nullable = false)
    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    // Kept as MEDIUMTEXT and declared lazily fetched, so the XML need not be read with the rest of
    // the row.
    @Column(name = "pattern_xml", columnDefinition = "MEDIUMTEXT")
    @Basic(fetch = FetchType.LAZY)
    public String getPatternXml() {
        return patternXml;
    }

    public void setPatternXml(String patternXml) {
        this.patternXml = patternXml;
    }

    // Each pattern points to exactly one rule through a non-null foreign key that may be changed
    // on update.
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "file_export_rule_fk", nullable = false, insertable = true, updatable = true)
    @ForeignKey(name = "file_export_pattern_fk_file_export_rule")
    public FileExportRule getFileExportRule() {
        return fileExportRule;
    }

    public void setFileExportRule(FileExportRule fileExportRule) {
        this.fileExportRule = fileExportRule;
    }

    // Many patterns may share a destination; this side owns the foreign key that
    // FTPDestination.fileExportPatterns maps.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ftp_destination_fk", nullable = false, insertable = true, updatable = true)
    @ForeignKey(name = "file_export_pattern_fk_ftp_destination")
    public FTPDestination getFtpDestination() {
        return ftpDestination;
    }

    public void setFtpDestination(FTPDestination ftpDestination) {
        this.ftpDestination = ftpDestination;
    }

    @Transient
    public FileExportPatternValue getFileExportPatternValue() {
        FileExportPatternValue patternValue = new FileExportPatternValue();
        patternValue.setId(getId());
        patternValue.setFlags(getFlags());
        patternValue.setPatternXml(getPatternXml());
        // Both relations are mapped as not null, so these reads assume a rule and a destination
        // are set; only their ids go into the value.
        patternValue.setFileExportRuleId(getFileExportRule().getId());
        patternValue.setFtpDestinationId(getFtpDestination().getId());

        return patternValue;
    }

    @Transient
    public void setFileExportRuleId(Session session, Long fileExportRuleId) {
        FileExportRule relation;
        // Without a session, a new FileExportRule holding only the id is attached and nothing is
        // checked against the database.
        if (session == null) {
            relation = new FileExportRule(fileExportRuleId);
        } else {
            // Session.load returns a reference, possibly an uninitialised proxy, without querying;
            // a missing row surfaces later, when the proxy is first used.
            relation = (FileExportRule) session.load(FileExportRule.class, fileExportRuleId);
        }

        setFileExportRule(relation);
    }

    @Transient
    public void setFTPDestinationId(Session session, Long ftpDestinationId) {
        FTPDestination relation;
        if (session == null) {
            relation = new FTPDestination(ftpDestinationId);
        } else {
            // Same as for the rule: a proxy from the session, or a bare FTPDestination carrying
            // only the id when no session is given.
            relation = (FTPDestination) session.load(FTPDestination.class, ftpDestinationId);
        }

        setFtpDestination(relation);
    }

    @Transient
    public void setFileExportPatternValue(Session session, FileExportPatternValue value) {
        // The id is not copied, so the entity keeps its own identity; only flags, XML and the two
        // relations change.
        setFlags(value.getFlags());
        setPatternXml(value.getPatternXml());
        setFileExportRuleId(session, value.getFileExportRuleId());
        setFTPDestinationId(session, value.getFtpDestinationId());
    }
}
