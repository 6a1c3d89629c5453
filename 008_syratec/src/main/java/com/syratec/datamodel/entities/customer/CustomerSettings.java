/*
 * Maps the customer_settings table, which holds one settings row per domain and uses the domain id
 * itself as the primary key. Three lazily loaded one-to-one links point to FileTransferCredentials
 * rows for recordings, reports and transcripts. All operations cascade to these credentials, so
 * they are saved and deleted together with the settings. Two many-to-one links select ANIGroup
 * rows for non-campaign and basic campaign calls; these are not cascaded and must already exist.
 * The remaining boolean and long columns are NOT NULL with a default of 0.
 */
package com.syratec.datamodel.entities.customer;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;

/**
 * dynamicUpdate is false, so every UPDATE writes all mapped columns, even those left unchanged.
 * The Hibernate table annotation declares an empty index list.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = false)
@Table(name = CustomerSettings.TABLE_Name)
@org.hibernate.annotations.Table(
        appliesTo = CustomerSettings.TABLE_Name,
        indexes = {
        }
)
@NamedQueries({
        // Because domainId is the @Id, this query returns at most one row per domain.
        @NamedQuery(name = CustomerSettings.FIND_BY_DOMAINID, query = "SELECT o FROM " + CustomerSettings.IDENTITY_NAME + " o WHERE o.domainId = :domainId"),
})
public class CustomerSettings implements Serializable {
    public static final String IDENTITY_NAME = "CustomerSettings";

    // These column-name constants are shared by the @Table and @JoinColumn annotations below so
    // the names stay consistent. The transcripts and ANI group join columns are written inline
    // instead.
    public static final String TABLE_Name = "customer_settings";
    public static final String COLUMN_DomainFK = "domain_fk";
    public static final String COLUMN_RecordingsCredentialsFK = "recordings_default_credentials_fk";
    public static final String COLUMN_ReportsCredentialsFK = "reports_credentials_fk";

    public static final String FIND_BY_DOMAINID = IDENTITY_NAME + ".findByDomainId";

    // The primary key is assigned rather than generated: it must be set to the owning domain's id
    // before persisting. updatable=false means a later change is never written back.
    private Long domainId;
    // Null until assigned; a null link stores a null foreign key. The fields are private and read
    // through property access, so Hibernate can return lazy proxies from the getters.
    private FileTransferCredentials recordingsCredentials = null;
    private FileTransferCredentials reportsCredentials = null;
    private FileTransferCredentials transcriptsCredentials = null;
    private ANIGroup aniGroupForNonCampCalls = null;
    private ANIGroup aniGroupForBasicCampCalls = null;
    // Primitive booleans mapped to NOT NULL TINYINT columns default to false both in Java and in
    // the database.
    private boolean applyGroupToManualCampCalls;
    private boolean agentDIDForNotCampCalls;
    private boolean agentDIDForBasicCampCalls;
    // A primitive long mapped to a NOT NULL BIGINT with default 0, so an unset value is stored as
    // 0.
    private long ftpUploadPausedTs;

    @Id
    @Column(name = COLUMN_DomainFK, nullable = false, updatable = false)
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    // With CascadeType.ALL, persisting, merging or removing the settings does the same to the
    // linked credentials row. Replacing the reference links a new row, but the old one is not
    // removed unless orphan removal is configured elsewhere.
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = CustomerSettings.COLUMN_RecordingsCredentialsFK)
    @ForeignKey(name = "fk_customer_settings_recordings_credentials")
    public FileTransferCredentials getRecordingsCredentials() {
        return recordingsCredentials;
    }

    public void setRecordingsCredentials(FileTransferCredentials recordingsCredentials) {
        this.recordingsCredentials = recordingsCredentials;
    }

    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = CustomerSettings.COLUMN_ReportsCredentialsFK)
    @ForeignKey(name = "fk_customer_settings_report_credentials")
    public FileTransferCredentials getReportsCredentials() {
        return reportsCredentials;
    }

    public void setReportsCredentials(FileTransferCredentials reportsCredentials) {
        this.reportsCredentials = reportsCredentials;
    }

    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "transcripts_credentials_fk")
    @ForeignKey(name = "fk_customer_settings_transcripts_credentials")
    public FileTransferCredentials getTranscriptsCredentials() {
        return transcriptsCredentials;
    }

    public void setTranscriptsCredentials(FileTransferCredentials transcriptsCredentials) {
        this.transcriptsCredentials = transcriptsCredentials;
    }

    // No cascade is set, so an assigned ANIGroup must already be persistent. Several settings rows
    // may point to the same group.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ani_group_not_camp_calls_fk")
    @ForeignKey(name = "fk_ani_group_not_camp_calls")
    public ANIGroup getANIGroupForNonCampCalls() {
        return aniGroupForNonCampCalls;
    }

    public void setANIGroupForNonCampCalls(ANIGroup aniGroup) {
        this.aniGroupForNonCampCalls = aniGroup;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ani_group_basic_camp_calls_fk")
    @ForeignKey(name = "fk_ani_group_basic_camp_calls")
    public ANIGroup getANIGroupForBasicCampCalls() {
        return aniGroupForBasicCampCalls;
    }

    public void setANIGroupForBasicCampCalls(ANIGroup aniGroup) {
        this.aniGroupForBasicCampCalls = aniGroup;
    }

    @Column(name = "apply_group_to_manual_camp_calls", nullable = false,
            columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getApplyGroupToManualCampCalls() {
        return applyGroupToManualCampCalls;
    }

    public void setApplyGroupToManualCampCalls(boolean applyGroupToManualCampCalls) {
        this.applyGroupToManualCampCalls = applyGroupToManualCampCalls;
    }

    @Column(name = "agent_did_for_not_camp_calls", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getAgentDIDForNotCampCalls() {
        return agentDIDForNotCampCalls;
    }

    public void setAgentDIDForNotCampCalls(boolean agentDIDForNotCampCalls) {
        this.agentDIDForNotCampCalls = agentDIDForNotCampCalls;
    }

    @Column(name = "agent_did_for_basic_camp_calls", nullable = false,
            columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getAgentDIDForBasicCampCalls() {
        return agentDIDForBasicCampCalls;
    }

    public void setAgentDIDForBasicCampCalls(boolean agentDIDForBasicCampCalls) {
        this.agentDIDForBasicCampCalls = agentDIDForBasicCampCalls;
    }

    @Column(name = "ftp_upload_paused_ts", nullable = false,
            columnDefinition = "BIGINT NOT NULL DEFAULT 0")
    public long getFtpUploadPausedTs() {
        return ftpUploadPausedTs;
    }

    public void setFtpUploadPausedTs(long ftpUploadPausedTs) {
        this.ftpUploadPausedTs = ftpUploadPausedTs;
    }

    // Marked @Transient so the identity-name accessor is not treated as a mapped property. This
    // class has no entity superclass, so the method overrides nothing.
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

}
