/*
 * Maps one execution of an export rule to file_export_rule_run. It records the time window, state,
 * interruption reason, progress counters and heartbeat, and converts itself to a
 * FileExportRuleRunValue. Named queries find the latest run of a rule within a domain, find runs
 * stuck in a state whose heartbeat is older than a given time, and adjust the progress counters
 * with bulk updates. The state it reports comes from getRunState1, which shows state 3 as state 2
 * while exported records are still below records to export. Each run belongs to a rule through a
 * non-null foreign key, set directly or by id through a Hibernate session.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.FlaggedIdEntity;
import com.syratec.inf.interfaces.FileExportRuleRunValue;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * The latest-run query returns ids newest first, so its first row is the latest run. The two
 * UPDATE queries are bulk statements that change the database row directly. A run already loaded
 * in a session keeps its old counter values until it is refreshed.
 */
@NamedQueries(value = {
    @NamedQuery(name = FileExportRuleRun.FIND_LATEST_BY_RULE_ID_AND_DOMAINID, query = "SELECT fileExportRuleRun.id " +
            "FROM FileExportRuleRun fileExportRuleRun INNER JOIN fileExportRuleRun.fileExportRule AS fileExportRule " +
            " WHERE fileExportRule.id = :ruleId AND fileExportRule.domainId = :domainId " +
            "ORDER BY fileExportRuleRun.createdTimestamp DESC"),
    @NamedQuery(name = FileExportRuleRun.FIND_IN_STATE_NOT_UPDATED_SINCE, query = "SELECT fileExportRuleRun.id " +
            "FROM FileExportRuleRun fileExportRuleRun " +
            "WHERE fileExportRuleRun.runState = :stateValue " +
            "AND fileExportRuleRun.domainId = :domainId " +
            "AND fileExportRuleRun.lastHeartbeatTimestamp < :sinceTimeStamp"),
            @NamedQuery(name = FileExportRuleRun.UPDATE_RECORDS_TO_EXPORT, query = "UPDATE FileExportRuleRun fileExportRuleRun " +
                    "SET fileExportRuleRun.recordsToExport = fileExportRuleRun.recordsToExport + :count " +
                    "WHERE fileExportRuleRun.id = :runId"),
            @NamedQuery(name = FileExportRuleRun.INCREMENT_EXPORTED_RECORDS, query = "UPDATE FileExportRuleRun fileExportRuleRun " +
                    "SET fileExportRuleRun.exportedRecords = fileExportRuleRun.exportedRecords + 1 " +
                    "WHERE fileExportRuleRun.id = :runId")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "file_export_rule_run")
public class FileExportRuleRun extends FlaggedIdEntity {
    public static final String IDENTITY_NAME = "FileExportRuleRun";
    public static final String FIND_LATEST_BY_RULE_ID_AND_DOMAINID = "FileExportRuleRun.findLatestByRuleIdDomainId";
    public static final String FIND_IN_STATE_NOT_UPDATED_SINCE = "FileExportRuleRun.findInStateNotUpdatedSince";
    public static final String UPDATE_RECORDS_TO_EXPORT = "FileExportRuleRun.updateRecordsToExport";
    public static final String INCREMENT_EXPORTED_RECORDS = "FileExportRuleRun.incrementExportedRecords";

    // Orders the runs of a rule, and the newest run is taken as its last run.
    private Long createdTimestamp;
    private FileExportRule fileExportRule;
    // The domain is stored on the run itself, so the stuck-run query can filter by domain without
    // joining the rule.
    private Long domainId;
    private Long fromTime;
    private Long toTime;
    private Integer runState;
    private Integer interruptionReason;
    private Long lastExportedCDRSessionId;
    // Compared against :sinceTimeStamp to find runs that stopped reporting progress while in a
    // given state.
    private Long lastHeartbeatTimestamp;
    private Long lastExportedCDRSessionTimestamp;
    private Long recordsToExport;
    private Long exportedRecords;
    private boolean processed;

    @Column(name = "created_timestamp")
    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "file_export_rule_fk", nullable = false)
    @ForeignKey(name = "file_export_rule_run_fk_file_export_rule")
    public FileExportRule getFileExportRule() {
        return fileExportRule;
    }

    public void setFileExportRule(FileExportRule fileExportRule) {
        this.fileExportRule = fileExportRule;
    }

    @Column(name = "domain_fk", nullable = false)
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "from_time")
    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(Long fromTime) {
        this.fromTime = fromTime;
    }

    @Column(name = "to_time")
    public Long getToTime() {
        return toTime;
    }

    public void setToTime(Long toTime) {
        this.toTime = toTime;
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "run_state", nullable = false)
    public Integer getRunState() {
        return runState;
    }

    /**
     * Run state as reported: state 3 with records still left to export is reported as state 2.
     */
    @Transient
    public Integer getRunState1() {
        // runState is unboxed for the comparison, so a null state throws. The column is declared
        // not null.
        Integer state = getRunState();
        if (state == 3) {
            Long exported = getExportedRecords();
            Long toExport = getRecordsToExport();
            // exported is never null, because getExportedRecords already maps null to 0. A null
            // target counts as 0, so a state-3 run with no target stays in state 3.
            long e = exported == null ? 0 : exported;
            long t = toExport == null ? 0 : toExport;
            
            // For example, state 3 with 40 of 100 records exported reports 2. With 100 of 100
            // exported it reports 3.
            if (e < t) {
                return 2;
            }
        }
        
        return state; 
    }
    
    public void setRunState(Integer runState) {
        this.runState = runState;
    }
    
    @Column(name = "interruption_reason")
    public Integer getInterruptionReason() {
        return interruptionReason;
    }

    public void setInterruptionReason(Integer interruptionReason) {
        this.interruptionReason = interruptionReason;
    }

    @Column(name = "last_exported_cdr_session_id")
    public Long getLastExportedCDRSessionId() {
        return lastExportedCDRSessionId;
    }

    public void setLastExportedCDRSessionId(Long lastExportedCDRSessionId) {
        this.lastExportedCDRSessionId = lastExportedCDRSessionId;
    }

    @Column(name = "last_heartbeat_timestamp")
    public Long getLastHeartbeatTimestamp() {
        return lastHeartbeatTimestamp;
    }

    public void setLastHeartbeatTimestamp(Long lastHeartbeatTimestamp) {
        this.lastHeartbeatTimestamp = lastHeartbeatTimestamp;
    }

    @Column(name = "last_exported_cdr_session_timestamp")
    public Long getLastExportedCDRSessionTimestamp() {
        return lastExportedCDRSessionTimestamp;
    }

    public void setLastExportedCDRSessionTimestamp(Long lastExportedCDRSessionTimestamp) {
        this.lastExportedCDRSessionTimestamp = lastExportedCDRSessionTimestamp;
    }

    @Column(name = "records_to_export")
    public Long getRecordsToExport() {
        return recordsToExport;
    }

    public void setRecordsToExport(Long recordsToProcess) {
        this.recordsToExport = recordsToProcess;
    }

    @Column(name = "exported_records")
    public Long getExportedRecords() {
        // A run with no exported count yet reports 0, which keeps getRunState1's comparison free
        // of nulls.
        return exportedRecords != null ? exportedRecords : 0;
    }

    public void setExportedRecords(Long exportedRecords) {
        this.exportedRecords = exportedRecords;
    }

    @Transient
    public FileExportRuleRunValue getFileExportRuleRunValue() {
        FileExportRuleRunValue fileExportRuleRunValue = new FileExportRuleRunValue();
        fileExportRuleRunValue.setId(getId());
        fileExportRuleRunValue.setFlags(getFlags());
        fileExportRuleRunValue.setFrom(getFromTime());
        fileExportRuleRunValue.setTo(getToTime());
        fileExportRuleRunValue.setDomainId(getDomainId());
        // The adjusted state from getRunState1 is passed on, not the stored column value, so
        // callers see state 2 until every record is exported.
        fileExportRuleRunValue.setFileExportRuleRunState(FileExportRuleRunValue.FileExportRuleRunState.valueOf(getRunState1().intValue()));
        // The interruption reason is only set when the run has one.
        if (getInterruptionReason() != null) {
            fileExportRuleRunValue.setInterruptionReason(FileExportRuleRunValue.InterruptionReason.valueOf(getInterruptionReason().intValue()));
        }
        FileExportRule rule = getFileExportRule();
        // The rule reference must be set, matching the non-null join column. A null rule makes
        // this line throw.
        fileExportRuleRunValue.setRuleId(rule.getId());

        fileExportRuleRunValue.setRecordsToExport(getRecordsToExport());
        fileExportRuleRunValue.setExportedRecords(getExportedRecords());
        fileExportRuleRunValue.setProcessed(getProcessed());
        return fileExportRuleRunValue;
    }

    @Transient
    public void setFileExportRuleId(Long ruleId, Session session) {
        // session.load returns a proxy without querying the database. An id with no matching row
        // only fails once the proxy is initialized, not here.
        FileExportRule exportRule = (FileExportRule) session.load(FileExportRule.class, ruleId);
        setFileExportRule(exportRule);
    }
    
    @Column(name = "processed", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getProcessed() {
        // Stored as a non-null TINYINT that defaults to 0, so rows inserted without it read as
        // false.
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
