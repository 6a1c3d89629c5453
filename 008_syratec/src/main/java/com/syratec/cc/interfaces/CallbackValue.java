/*
 * Holds one callback: the number to call, its due date, flags and comments, and the ids of
 * campaign, CRM record, agent and user groups. Every field has a paired boolean marker that its
 * setter turns true and that the copy constructor copies from the source. This lets a reader tell
 * a field set to null or zero from one never touched. No method clears a marker once set, and no
 * setter checks its value; values are stored as given.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A callback: the number to call back, when, for which campaign and by whom. Each setter marks its
 * field as set, so an update can write only the fields that were given.
 */
public class CallbackValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ids are Long, so null can be stored, and a setter given null still marks its field as
     * set.
     */
    private Long id;
    private boolean idHasBeenSet;
    private String number;
    private boolean numberHasBeenSet;
    private Long campaignId;
    private boolean campaignIdHasBeenSet;
    /**
     * flags and dueDate are primitives, so an untouched one reads 0, and only its marker tells
     * that apart from a stored 0.
     */
    private long flags;
    private boolean flagsHasBeenSet;
    private long dueDate;
    private boolean dueDateHasBeenSet;
    private String comments;
    private boolean commentsHasBeenSet;
    /**
     * The marker of this field is spelled crmIdHasBeenSet, unlike the field, so a rename must keep
     * the setter, the marker getter and the copy constructor in step.
     */
    private Long CRMId;
    private boolean crmIdHasBeenSet;
    private Long agent;
    private boolean agentHasBeenSet;
    private Long userGroup;
    private boolean userGroupHasBeenSet;
    private Long callUserGroup;
    private boolean callUserGroupHasBeenSet;

    /**
     * Starts with every object field null, both primitives 0 and every marker false.
     */
    public CallbackValue() {
    }

    /**
     * Copies the fields and which of them have been set.
     */
    public CallbackValue(CallbackValue other) {
        // Copies the markers as well as the values, so the copy reports the same fields as set.
        // Long and String are immutable, so sharing their references needs no deeper copy.
        this.id = other.id;
        this.idHasBeenSet = other.idHasBeenSet;
        this.number = other.number;
        this.numberHasBeenSet = other.numberHasBeenSet;
        this.campaignId = other.campaignId;
        this.campaignIdHasBeenSet = other.campaignIdHasBeenSet;
        this.flags = other.flags;
        this.flagsHasBeenSet = other.flagsHasBeenSet;
        this.dueDate = other.dueDate;
        this.dueDateHasBeenSet = other.dueDateHasBeenSet;
        this.comments = other.comments;
        this.commentsHasBeenSet = other.commentsHasBeenSet;
        this.CRMId = other.CRMId;
        this.crmIdHasBeenSet = other.crmIdHasBeenSet;
        this.agent = other.agent;
        this.agentHasBeenSet = other.agentHasBeenSet;
        this.userGroup = other.userGroup;
        this.userGroupHasBeenSet = other.userGroupHasBeenSet;
        this.callUserGroup = other.callUserGroup;
        this.callUserGroupHasBeenSet = other.callUserGroupHasBeenSet;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        // The id is marked as set even when the new value is null or equals the old one; the other
        // setters behave the same way.
        idHasBeenSet = true;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
        numberHasBeenSet = true;
    }

    public boolean numberHasBeenSet() {
        return numberHasBeenSet;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
        campaignIdHasBeenSet = true;
    }

    public boolean campaignIdHasBeenSet() {
        return campaignIdHasBeenSet;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
        flagsHasBeenSet = true;
    }

    public boolean flagsHasBeenSet() {
        return flagsHasBeenSet;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
        dueDateHasBeenSet = true;
    }

    public boolean dueDateHasBeenSet() {
        return dueDateHasBeenSet;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
        commentsHasBeenSet = true;
    }

    public boolean commentsHasBeenSet() {
        return commentsHasBeenSet;
    }

    public Long getCRMId() {
        return CRMId;
    }

    public void setCRMId(Long CRMId) {
        this.CRMId = CRMId;
        crmIdHasBeenSet = true;
    }

    public boolean crmIdHasBeenSet() {
        return crmIdHasBeenSet;
    }

    public Long getAgent() {
        return agent;
    }

    public void setAgent(Long agent) {
        this.agent = agent;
        agentHasBeenSet = true;
    }

    public boolean agentHasBeenSet() {
        return agentHasBeenSet;
    }

    public Long getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(Long userGroup) {
        this.userGroup = userGroup;
        userGroupHasBeenSet = true;
    }

    public boolean userGroupHasBeenSet() {
        return userGroupHasBeenSet;
    }

    public Long getCallUserGroup() {
        return callUserGroup;
    }

    public void setCallUserGroup(Long callUserGroup) {
        this.callUserGroup = callUserGroup;
        callUserGroupHasBeenSet = true;
    }

    public boolean callUserGroupHasBeenSet() {
        return callUserGroupHasBeenSet;
    }

    @Override
    public String toString() {
        // Prints values only, not markers, so an unset field and one set to null or 0 look alike
        // here.
        return "{id=" + id + " number=" + number + " campaignId=" + campaignId + " flags=" + flags
                + " dueDate=" + dueDate + " CRMId=" + CRMId + " agent=" + agent + " userGroup=" + userGroup
                + " callUserGroup=" + callUserGroup + " comments=" + comments + '}';
    }
}
