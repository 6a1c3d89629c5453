/*
 * Maps the per-campaign state of one PDList in the "pd_list_state" table, one row per campaign and
 * list pair as the unique constraint requires. Each row holds ordering and dialing settings plus
 * progress data such as the penetrated number and the last considered CRM data. Two value forms
 * are offered: a basic one with the ids and dialing settings, and an extended one that adds flags,
 * progress data and idx. Both setters change only the scalar settings and never change which
 * campaign or list the row links to.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.PDListStateExtValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.datamodel.entities.FlaggedIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(
        name = "pd_list_state",
        uniqueConstraints = {@UniqueConstraint(columnNames = {"pd_campaign_fk", "pd_list_fk"})}
)
@org.hibernate.annotations.Table(appliesTo = "pd_list_state", indexes = {
        @Index(name = "pd_campaign_index", columnNames = {"pd_campaign_fk"}),
        @Index(name = "pd_list_index", columnNames = {"pd_list_fk"})
})
public class PDListState extends FlaggedIdEntity {

    public static final String IDENTITY_NAME = "PDListState";


    // Both are NOT NULL ints, so a new entity writes 0 for each until set.
    private int priority;
    private int idx;

    private PDCampaign campaign;
    private PDList pdList;
    // A nullable Byte, so null means no value stored, while a set value lies from -128 to 127.
    private Byte penetratedNumber;
    private String lastConsideredCRMData;
    // Both dialing settings start at 1 in Java, matching the column default of 1 for rows inserted
    // outside Hibernate.
    private int dialingRatio = 1;
    private int dialingPriority = 1;

    public PDListState() {
        super();
    }

    public PDListState(long recordId) {
        super(recordId);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "priority", nullable = false)
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Column(name = "idx", nullable = false)
    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pd_campaign_fk")
    @ForeignKey(name = "fk_pd_list_state_pd_campaign")
    public PDCampaign getCampaign() {
        return campaign;
    }

    public void setCampaign(PDCampaign campaign) {
        this.campaign = campaign;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pd_list_fk")
    @ForeignKey(name = "fk_pd_list_state_pd_list")
    public PDList getPDList() {
        return pdList;
    }

    public void setPDList(PDList pdList) {
        this.pdList = pdList;
    }

    @Column(name = "penetrated_number", nullable = true)
    public Byte getPenetratedNumber() {
        return penetratedNumber;
    }

    public void setPenetratedNumber(Byte penetratedNumber) {
        this.penetratedNumber = penetratedNumber;
    }

    // MEDIUMTEXT allows a far larger string than a plain VARCHAR column would.
    @Column(name = "last_considered_crm_data", nullable = true, columnDefinition = "MEDIUMTEXT")
    public String getLastConsideredCRMData() {
        return lastConsideredCRMData;
    }

    public void setLastConsideredCRMData(String lastConsideredCRMData) {
        this.lastConsideredCRMData = lastConsideredCRMData;
    }

    @Column(name = "dialing_ratio", nullable = false, columnDefinition = "INT NOT NULL DEFAULT 1")
    public int getDialingRatio() {
        return dialingRatio;
    }

    public void setDialingRatio(int v) {
        this.dialingRatio = v;
    }

    @Column(name = "dialing_priority", nullable = false, columnDefinition = "INT NOT NULL DEFAULT 1")
    public int getDialingPriority() {
        return dialingPriority;
    }

    public void setDialingPriority(int v) {
        this.dialingPriority = v;
    }

    @Transient
    public PDListStateValue getPDListStateValue() {
        // A missing campaign or list gives a null id in the value rather than an exception.
        return new PDListStateValue(getId(), getCampaign() != null ? getCampaign().getId() : null,
                getPDList() != null ? getPDList().getId() : null, getPriority(), getDialingPriority(), getDialingRatio());
    }

    @Transient
    public void setPDListStateValue(Session session, PDListStateValue v) {
        // Only priority, dialing priority and dialing ratio are copied; flags, idx, progress data
        // and the campaign and list links are left as they were.
        this.setPriority(v.getPriority());
        this.setDialingPriority(v.getDialingPriority());
        this.setDialingRatio(v.getDialingRatio());
    }

    @Transient
    public PDListStateExtValue getPDListStateExtValue() {
        // Unlike the basic value, this one carries no id of the state row itself.
        return new PDListStateExtValue(getCampaign() != null ? getCampaign().getId() : null,
                getPDList() != null ? getPDList().getId() : null, getFlags(), getPenetratedNumber(),
                getLastConsideredCRMData(), getPriority(), getDialingPriority(), getDialingRatio(), getIdx());
    }

    @Transient
    public void setPDListStateExtValue(Session session, PDListStateExtValue v) {
        // Copies every scalar field carried by the extended value; the campaign and list ids it
        // holds are not applied, and the session argument is unused.
        this.setFlags(v.getFlags());
        this.setPenetratedNumber(v.getPenetratedNumber());
        this.setLastConsideredCRMData(v.getLastConsideredCRMData());
        this.setPriority(v.getPriority());
        this.setDialingPriority(v.getDialingPriority());
        this.setDialingRatio(v.getDialingRatio());
        this.setIdx(v.getIdx());
    }
}
