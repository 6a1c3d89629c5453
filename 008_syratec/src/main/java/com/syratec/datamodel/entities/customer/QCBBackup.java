/*
 * Persists a snapshot of one queued callback in qcb_backup, linked to its campaign only by the
 * plain campaign_fk number. That column is indexed for FIND_BY_CAMPAIGN_ID. The fields are plain
 * getter/setter pairs with no logic, and the mapping sits on the getters. Most columns are
 * declared not null. Only variables and session_uuid may be left empty, so every other string
 * setter must be given a value before the row is saved. The numeric fields are primitives, so one
 * never set is saved as 0 rather than rejected as null.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

/**
 * Hibernate entity for the backup of a queued callback (QCB) of a campaign: enough of the task to
 * queue the callback again after a restart. The route config, the call info and the call variables
 * are stored as XML.
 */
@SuppressWarnings("serial")
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "qcb_backup")
@NamedQueries({
        // Sorted ascending by createTime, so the earliest backup comes first. Rows with equal
        // createTime come back in no fixed order.
        @NamedQuery(name = QCBBackup.FIND_BY_CAMPAIGN_ID, query = "SELECT o FROM QCBBackup o WHERE o.campaignId = :campaignId ORDER BY o.createTime")
})
public class QCBBackup extends IdEntity {

    // Returned by getIdentityName; the JPQL queries above refer to the entity by its class name,
    // not by this constant.
    public static final String IDENTITY_NAME = "QCBBackup";
    public static final String FIND_BY_CAMPAIGN_ID = "QCBBackup.findByCampaignId";

    // A plain id, not a relation, so loading or deleting a campaign entity never loads or removes
    // its backups.
    private long campaignId;
    private String taskId;
    // The not-null constraint never catches a missing value here, because an unset primitive long
    // is written as 0.
    private long createTime;
    // Saved as given; nothing here checks its range. An unset priority is stored as 0.
    private int priority;
    private String number;
    private String config;
    private String info;
    private String variables;
    // A primitive required column, while sessionUUID below is a nullable string. A backup may
    // therefore carry the numeric session id without its UUID.
    private long sessionId;
    private String sessionUUID;
    private int callType;

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "campaign_fk", nullable = false)
    @Index(name = "campaign_fk")
    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    @Column(name = "task_id", nullable = false)
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Column(name = "create_time", nullable = false)
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Column(name = "priority", nullable = false)
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Column(name = "number", nullable = false)
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    // longtext is a MySQL-style column type, chosen so large serialized values fit. Config and
    // info must both be set.
    @Lob
    @Column(name = "config", columnDefinition = "longtext", nullable = false)
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    @Lob
    @Column(name = "info", columnDefinition = "longtext", nullable = false)
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    // Unlike config and info, this column may be null, so a backup can be saved without call
    // variables.
    @Lob
    @Column(name = "variables", columnDefinition = "longtext")
    public String getVariables() {
        return variables;
    }

    public void setVariables(String variables) {
        this.variables = variables;
    }

    @Column(name = "session_fk", nullable = false)
    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Column(name = "session_uuid")
    public String getSessionUUID() {
        return sessionUUID;
    }

    public void setSessionUUID(String sessionUUID) {
        this.sessionUUID = sessionUUID;
    }

    @Column(name = "call_type", nullable = false)
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }
}
