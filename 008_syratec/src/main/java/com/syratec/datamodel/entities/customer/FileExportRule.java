/*
 * Maps a domain's export rule to the file_export_rule table: a filter XML, its owned export
 * patterns and its runs, plus conversion to and from the FileExportRuleValue transfer object.
 * getFileExportRuleValue builds the outgoing value, exposing only patterns that have an FTP
 * destination and using the newest run as the last run. setFileExportRuleValue applies an incoming
 * value. New patterns (id null or 0) are created through the partition's local home, patterns
 * matched by id are updated in place, and FTP patterns missing from the input are dropped from the
 * collection, where orphan removal deletes them. The rule should already have an id, since every
 * incoming pattern value is stamped with it.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.impl.FileExportPatternLocalHome;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;
import com.syratec.inf.interfaces.FileExportPatternValue;
import com.syratec.inf.interfaces.FileExportRuleValue;
import com.syratec.util.CustomerLocalHomes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.AttributeOverride;
import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Index;

/**
 * Export rule of a domain: a filter together with the file export patterns it uses.
 */
@NamedQueries({
        // Both id queries return only the id. FIND_ID_BY_ID_DOMAINID yields no row when the id is
        // unknown or belongs to another domain.
        @NamedQuery(name = FileExportRule.FIND_ID_BY_NAME_DOMAINID, query = "SELECT o.id FROM FileExportRule o WHERE o.name = :name AND o.domainId = :domainId"),
        @NamedQuery(name = FileExportRule.FIND_ID_BY_ID_DOMAINID, query = "SELECT o.id FROM FileExportRule o WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = FileExportRule.FIND_BY_DOMAINID, query = "SELECT o FROM FileExportRule o WHERE o.domainId = :domainId")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "file_export_rule")
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false))
public class FileExportRule extends FlaggedNamedIdEntity {
    private static final long serialVersionUID = 1L;
    public static final String IDENTITY_NAME = "FileExportRule";
    public static final String FIND_ID_BY_NAME_DOMAINID = "FileExportRule.findIdByNameDomainId";
    public static final String FIND_ID_BY_ID_DOMAINID = "FileExportRule.findIdByIdDomainId";
    public static final String FIND_BY_DOMAINID = "FileExportRule.findByDomainId";

    private Long domainId;
    private String filterXml;
    // The pattern list starts empty so a new rule can take patterns at once. The run list stays
    // null until it is set or loaded, which getFileExportRuleValue tolerates.
    private List<FileExportPattern> fileExportPatterns = new ArrayList<FileExportPattern>();
    private List<FileExportRuleRun> fileExportRuleRuns;
    private Long modifiedTs;

    public FileExportRule() {
    }

    public FileExportRule(long id) {
        super(id);
    }

    public FileExportRule(long id, String name) {
        super(id, name);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "domain_fk", nullable = false)
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "filter_xml", columnDefinition = "MEDIUMTEXT")
    @Basic(fetch = FetchType.LAZY)
    public String getFilterXml() {
        return filterXml;
    }

    public void setFilterXml(String filterXml) {
        this.filterXml = filterXml;
    }

    // orphanRemoval makes Hibernate delete a pattern once it is taken out of this list, and
    // setFileExportRuleValue relies on this to remove patterns.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "fileExportRule", cascade = {javax.persistence.CascadeType.ALL,
            CascadeType.REMOVE}, orphanRemoval = true)
    public List<FileExportPattern> getFileExportPatterns() {
        return fileExportPatterns;
    }

    public void setFileExportPatterns(List<FileExportPattern> fileExportPatterns) {
        this.fileExportPatterns = fileExportPatterns;
    }

    // Runs load newest first by createdTimestamp, so element 0 is the latest run that
    // getFileExportRuleValue reports.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "fileExportRule", cascade = {javax.persistence.CascadeType.ALL,
            CascadeType.REMOVE}, orphanRemoval = true)
    @OrderBy("createdTimestamp DESC")
    @BatchSize(size = 1)
    public List<FileExportRuleRun> getFileExportRuleRuns() {
        return fileExportRuleRuns;
    }

    public void setFileExportRuleRuns(List<FileExportRuleRun> fileExportRuleRuns) {
        this.fileExportRuleRuns = fileExportRuleRuns;
    }

    @Column(name = "modified_ts")
    public Long getModifiedTs() {
        return modifiedTs;
    }

    public void setModifiedTs(Long modifiedTs) {
        this.modifiedTs = modifiedTs;
    }

    @Transient
    public FileExportRuleValue getFileExportRuleValue() {
        FileExportRuleValue value = new FileExportRuleValue();
        value.setId(getId());
        value.setFlags(getFlags());
        value.setName(getName());
        value.setFilterXml(getFilterXml());
        // A rule that was never modified reports 0 instead of null.
        value.setModifiedTs(getModifiedTs() != null ? getModifiedTs() : 0);

        List<FileExportPattern> pattern = getFileExportPatterns();
        if (pattern != null) {
            // Patterns without an FTP destination are skipped, so the value list can be shorter
            // than the entity list. For example, three patterns of which one has no FTP
            // destination give two values.
            ArrayList<FileExportPatternValue> patternValues = new ArrayList<FileExportPatternValue>(pattern.size());
            for (FileExportPattern p : pattern) {
                // only patterns with an FTP destination are exposed
                if (p.getFtpDestination() != null) {
                    patternValues.add(p.getFileExportPatternValue());
                }
            }
            value.setPatterns(patternValues);
        }

        List<FileExportRuleRun> ruleRuns = getFileExportRuleRuns();
        // With no runs, lastRun is simply not set on the value.
        if (ruleRuns != null && !ruleRuns.isEmpty()) {
            value.setLastRun(ruleRuns.get(0).getFileExportRuleRunValue());
        }

        return value;
    }

    @Transient
    public void setFileExportRuleValue(Session session, Long partitionId, FileExportRuleValue value) throws CreateException, FinderException, RemoveException {
        // Flags, name and filter XML are always overwritten from the value, even when the value
        // holds null for them.
        this.setFlags(value.getFlags());
        this.setName(value.getName());
        this.setFilterXml(value.getFilterXml());
        List<FileExportPatternValue> patternValues = value.getPatterns();

        // A null pattern list leaves the existing patterns untouched, while an empty list removes
        // every existing pattern that has an FTP destination.
        if (patternValues != null) {
            // Each incoming pattern value gets this rule's id before it is created or matched, so
            // the input does not need to carry it.
            Long id = this.getId();
            FileExportPatternLocalHome fileExportPatternLocalHome = CustomerLocalHomes.getFileExportPatternLocalHome(partitionId);

            List<FileExportPattern> oldPatterns = this.getFileExportPatterns();
            HashMap<Long, FileExportPatternValue> updatedPatterns = new HashMap<Long, FileExportPatternValue>(patternValues.size());

            for (FileExportPatternValue pv : patternValues) {
                pv.setFileExportRuleId(id);
                // An id of null or 0 marks a pattern to create. Any other id is matched against
                // existing patterns. If two values share an id, the later one wins in the map.
                if (pv.getId() == null || pv.getId() == 0l) {//new pattern
                    fileExportPatternLocalHome.create(pv);
                } else {
                    updatedPatterns.put(pv.getId(), pv);
                }
            }

            // Removals are collected first and applied after the loop, because removing from the
            // list during the for-each over it would throw ConcurrentModificationException.
            ArrayList<FileExportPattern> toDeletePatterns = new ArrayList<FileExportPattern>();
            FileExportPatternValue pv = null;
            // Existing patterns with an FTP destination whose id is absent from the incoming values
            // are removed; matched ones are updated in place from the incoming value.
            for (FileExportPattern p : oldPatterns) {
                pv = updatedPatterns.get(p.getId());
                if (pv == null) {                               //pattern has been removed
                    // Patterns without an FTP destination are never deleted here, which mirrors
                    // their absence from getFileExportRuleValue. Such a pattern is still updated
                    // if its id appears in the input.
                    if (p.getFtpDestination() != null) {
                        toDeletePatterns.add(p);
                    }
                } else {
                    p.setFileExportPatternValue(session, pv);
                }
            }
            for (FileExportPattern p : toDeletePatterns) {
                getFileExportPatterns().remove(p);
            }
            // The modification time only advances when a pattern list was supplied. Changing only
            // the name or filter leaves it unchanged.
            setModifiedTs(System.currentTimeMillis());
        }
    }
}
